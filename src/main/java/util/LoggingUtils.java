package util;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Error log of the player's methods, on java.util.logging.
 */
public class LoggingUtils {

    private static final Logger LOGGER = Logger.getLogger("player.errors");

    /**
     * Marks the start of a log entry for the given class and method.
     */
    public static void logStart(String classMethod) {
        LOGGER.log(Level.FINE, "start: " + classMethod);
    }

    public static void log(Level level, String msg, Throwable t) {
        LOGGER.log(level, msg, t);
    }
}
