/*
 * Creates one realized Player for each of the two sound slots in init, then rewinds and restarts a
 * slot on each start. A slot whose data is missing or fails to load stays null, and start and stop
 * then do nothing. The musicOn and soundOn switches only gate new starts; they do not stop a
 * player that is already running.
 */
package app.ui.system;

import game.Game;
import game.data.GameData;

import java.io.ByteArrayInputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;

/**
 * Music (id 0) and sound (id 1), played from GameData.sounds through javax.microedition.media.
 * A sound that cannot be loaded or played is skipped.
 */
public final class Display {
    public static boolean musicOn = true;
    public static boolean soundOn = true;
    /**
     * Indexed by id: 0 music, 1 sound; null until init runs.
     */
    private static Player[] players;

    public static void init() {
        players = new Player[2];
        for (int id = 0; id < players.length; id++) {
            try {
                if (GameData.sounds[id] != null) {
                    // The bytes are played as WAV from memory.
                    players[id] = Manager.createPlayer(new ByteArrayInputStream(GameData.sounds[id]), "audio/x-wav");
                    players[id].realize();
                }
            } catch (Exception e) {
                players[id] = null;
            }
        }
    }

    /**
     * loops -1 repeats until stop; Game.playerUpdate rewinds the media at its end.
     */
    public static void start(int id, int loops) {
        Player p = players == null ? null : players[id];
        if (p == null) {
            return;
        }
        try {
            // A started player is stopped first, so a new start replays from the beginning instead
            // of being ignored.
            if (p.getState() == Player.STARTED) {
                p.stop();
            }
            p.setMediaTime(0L);
            p.setLoopCount(loops);
            // Removing the listener before adding it keeps Game.instance registered once, however
            // often start is called.
            p.removePlayerListener(Game.instance);
            p.addPlayerListener(Game.instance);
            p.start();
        } catch (Exception e) {
        }
    }

    public static void stop(int id) {
        Player p = players == null ? null : players[id];
        if (p == null) {
            return;
        }
        try {
            p.stop();
        } catch (Exception e) {
        }
    }

    public static void playMusic(int id) {
        if (musicOn) {
            start(id, -1);
        }
    }

    public static void playSound(int id, int loops) {
        if (soundOn) {
            start(id, loops);
        }
    }
}
