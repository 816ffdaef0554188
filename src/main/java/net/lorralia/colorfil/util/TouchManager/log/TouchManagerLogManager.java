/*
 * Holds one process-wide TouchManagerLoggerDefault instance and hands it out through getLogger, so
 * every caller shares the same logger.
 */
package net.lorralia.colorfil.util.TouchManager.log;

public final class TouchManagerLogManager {
    private static TouchManagerLogger logger = new TouchManagerLoggerDefault();

    public static TouchManagerLogger getLogger() {
        return logger;
    }

}
