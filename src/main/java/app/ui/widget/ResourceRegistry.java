package app.ui.widget;

import app.ui.graphics.Layer;
import app.ui.graphics.sprite.SpriteLayers;

public final class ResourceRegistry
{

	private static ResourceRegistry instance = null;

	public static SpriteLayers tileSets[];
	public static Layer uiLayers[];

	public static ResourceRegistry getInstance()
	{
		if (instance == null)
			instance = new ResourceRegistry();
		return instance;
	}

        
	/**
	 * Allocates the shared 50-slot arrays. The load methods need getInstance called first, because
	 * the arrays are null until then.
	 */
	private ResourceRegistry()
	{
                tileSets  = new SpriteLayers[50];
                uiLayers = new Layer[50];
	}

	/**
	 * Loads the entries at the given indices from /bin/uires.bin
	 * @param index the indices of the entries to load
	 */
	public static void loadUiResources(int[] index)
	{
                SpriteLayers.load("/bin/uires.bin", index, tileSets, uiLayers);
	}

	public static void unloadUiResources(int[] index)
	{
		SpriteLayers.unload(index, tileSets, uiLayers);
	}

}
