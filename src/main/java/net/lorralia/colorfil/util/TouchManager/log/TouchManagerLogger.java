/*
 * Logging contract taking a tag and a message; TouchManagerLoggerDefault implements it by
 * forwarding to android.util.Log.
 */
package net.lorralia.colorfil.util.TouchManager.log;

public interface TouchManagerLogger {
    int d(String tag, String msg);
    int i(String tag, String msg);
}
