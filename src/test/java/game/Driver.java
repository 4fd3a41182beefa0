/*
 * Starts the emulator and the game once per test run, then gives tests ways to wait, press keys,
 * tap, switch screens and read pixels. Methods that touch game state, such as show and screenshot,
 * go through onGame so they run on the emulator's event thread between frames. The other helpers
 * only wait by sleeping or polling Game.screenId.
 */
package game;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Starts the game once for all tests, as the host does (MicroEmulator headless, the MIDlet
 * game.CMIDlet, the record store in memory), and plays it through key events and taps.
 */
public final class Driver {
    /**
     * Set once screen 0 is first seen during start. logoMillis is the time from that sighting
     * until screen 32 appeared.
     */
    static boolean logoShown;
    static long logoMillis;
    private static boolean started;

    static synchronized void start() throws Exception {
        if (started) {
            return;
        }
        // Set before the host starts, so a second call returns at once instead of launching a
        // second emulator.
        started = true;
        Thread host = new Thread(new Runnable() {
            public void run() {
                org.microemu.app.Headless.main(new String[]{"--resizableDevice", "640", "360",
                        "--appclassloader", "system", "--rms", "memory", "game.CMIDlet"});
            }
        });
        // Daemon, so the emulator thread does not keep the JVM alive after the tests finish.
        host.setDaemon(true);
        host.start();
        // Both waits below share one 20 s limit. When it runs out, start returns without throwing.
        long deadline = System.currentTimeMillis() + 20000;
        long logoStart = 0;
        while (System.currentTimeMillis() < deadline && CMIDlet.midlet == null) {
            Thread.sleep(5);
        }
        while (System.currentTimeMillis() < deadline && !(Game.instance != null && Game.screenId == 32)) {
            if (Game.instance != null && Game.screenId == 0 && logoStart == 0) {
                logoShown = true;
                logoStart = System.currentTimeMillis();
            }
            Thread.sleep(5);
        }
        logoMillis = System.currentTimeMillis() - logoStart;
    }

    static void frames(int n) throws InterruptedException {
        // Sleeps 70 ms per frame plus 40 ms of slack. For example, frames(3) sleeps 250 ms.
        Thread.sleep(n * 70L + 40);
    }

    /**
     * Holds the key for three frames, so the frame loop sees it once as pressed.
     */
    static void key(int code) throws InterruptedException {
        Game.instance.keyPressed(code);
        frames(3);
        Game.instance.keyReleased(code);
        frames(2);
    }

    static void tap(int x, int y) throws InterruptedException {
        Game.instance.pointerPressed(x, y);
        frames(3);
        Game.instance.pointerReleased(x, y);
        frames(2);
    }

    /**
     * Runs r on the emulator's event thread, between two frames.
     */
    static void onGame(final Runnable r) throws InterruptedException {
        // Slot 0 is set to the marker t0 when r has finished, whether or not it threw. Slot 1
        // holds whatever r threw.
        final Throwable[] done = new Throwable[2];
        Display.getDisplay(CMIDlet.midlet).callSerially(new Runnable() {
            public void run() {
                try {
                    r.run();
                } catch (Throwable t) {
                    done[1] = t;
                } finally {
                    synchronized (done) {
                        done[0] = t0;
                        done.notifyAll();
                    }
                }
            }
        });
        synchronized (done) {
            // Waits at most 20 × 500 ms = 10 s. The null check also covers a notify that came
            // before this wait began.
            for (int i = 0; i < 20 && done[0] == null; i++) {
                done.wait(500);
            }
        }
        // Throws r's failure, or a timeout message if the event thread never ran r.
        if (done[1] != null || done[0] == null) {
            throw new AssertionError(done[1] == null ? "the game did not answer" : done[1]);
        }
    }

    /**
     * A non-null marker only, so slot 0 can tell "finished" from "not yet".
     */
    private static final Throwable t0 = new Throwable();

    static void waitFor(int screen) throws InterruptedException {
        // Polls every 25 ms for up to 400 tries, about 10 s. Afterwards it waits one more frame so
        // the new screen has run.
        for (int i = 0; i < 400 && Game.screenId != screen; i++) {
            Thread.sleep(25);
        }
        if (Game.screenId != screen) {
            throw new AssertionError("screen " + Game.screenId + " instead of " + screen);
        }
        frames(1);
    }

    static void show(final int screen) throws InterruptedException {
        onGame(new Runnable() {
            public void run() {
                Game.setScreen(screen);
            }
        });
        frames(2);
    }

    /**
     * The screen as the current scene draws it now.
     */
    static int[] screenshot() throws InterruptedException {
        // Paints into an off-screen image, not the display, so the pixels come from one paint
        // call. getRGB fills the array row by row, 640 values per row.
        final Image image = Image.createImage(640, 360);
        onGame(new Runnable() {
            public void run() {
                Game.instance.paint(image.getGraphics());
            }
        });
        int[] rgb = new int[640 * 360];
        image.getRGB(rgb, 0, 640, 0, 0, 640, 360);
        return rgb;
    }
}
