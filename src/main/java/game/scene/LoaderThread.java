package game.scene;

/**
 * Loads a level beside the frame loop: steps LevelIntroScreen.advance until its frame reaches 100.
 */
final class LoaderThread extends Thread {
    private final LevelIntroScreen screen;

    LoaderThread(LevelIntroScreen screen) {
        this.screen = screen;
    }

    public void run() {
        while (LevelIntroScreen.getFrame(screen) < 100) {
            LevelIntroScreen.advance(screen);
        }
    }
}
