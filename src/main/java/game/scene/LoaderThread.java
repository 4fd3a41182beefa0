package game.scene;

/**
 * Loads a level beside the frame loop: steps LevelIntroScreen.advance until its frame reaches 100,
 * a step each 20 ms, so the frame that opened the loading screen ends before the level's data go.
 */
final class LoaderThread extends Thread {
    private final LevelIntroScreen screen;

    LoaderThread(LevelIntroScreen screen) {
        this.screen = screen;
    }

    public void run() {
        while (LevelIntroScreen.getFrame(screen) < 100) {
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return;
            }
            LevelIntroScreen.advance(screen);
        }
    }
}
