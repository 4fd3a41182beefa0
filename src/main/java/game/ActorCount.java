package game;

/**
 * Counts live actors and reports broken assumptions of the actor lists.
 */
public final class ActorCount {
    public static boolean debug = false;
    public static int activeCount;

    /**
     * Prints the message when the condition fails; the caller goes on either way.
     */
    public static void check(boolean condition, String message) {
        if (!condition) {
            trace(message);
        }
    }

    public static void trace(String message) {
        System.out.println(message);
    }

    public static void update() {
        activeCount++;
        if (debug) {
            trace(" ++ _active_actors_count " + activeCount);
        }
    }
}
