/*
 * Thin wrappers over one java.util.logging logger named player: trace logs at FINER, debug at
 * FINE, warn at WARNING and err at SEVERE. With the default logging setup, only INFO and above
 * reach the console.
 */
package util;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The player's log, on java.util.logging.
 */
public class SysLogger {

    private static final Logger LOGGER = Logger.getLogger("player");

    public static void trace(String msg) {
        LOGGER.log(Level.FINER, msg);
    }

    public static void debug(String msg) {
        LOGGER.log(Level.FINE, msg);
    }

    public static void info(String msg) {
        LOGGER.log(Level.INFO, msg);
    }

    public static void warn(String msg) {
        LOGGER.log(Level.WARNING, msg);
    }

    public static void warn(String msg, Throwable t) {
        LOGGER.log(Level.WARNING, msg, t);
    }

    public static void err(String msg) {
        LOGGER.log(Level.SEVERE, msg);
    }

    public static void err(String msg, Throwable t) {
        LOGGER.log(Level.SEVERE, msg, t);
    }
}
