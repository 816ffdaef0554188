/*
 * Forwards each call to android.util.Log at the matching level and returns the int that Log
 * returns, unchanged.
 */
package net.lorralia.colorfil.util.TouchManager.log;

import android.util.Log;

public class TouchManagerLoggerDefault implements TouchManagerLogger {

    @Override
    public int d(String tag, String msg) {
        return Log.d(tag, msg);
    }

    @Override
    public int i(String tag, String msg) {
        return Log.i(tag, msg);
    }

}
