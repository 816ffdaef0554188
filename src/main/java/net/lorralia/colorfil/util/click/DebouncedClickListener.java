/*
 * Click listener base that forwards a click to onOneClick only when more than 900 ms have passed
 * since the last accepted click.
 */
package net.lorralia.colorfil.util.click;

import android.os.SystemClock;
import android.view.View;

public abstract class DebouncedClickListener implements View.OnClickListener {
    private long lastClickTime = 0;

    @Override
    public void onClick(View v) {
        // elapsedRealtime is monotonic, so changes to the wall clock do not affect the debounce.
        long currentTime = SystemClock.elapsedRealtime();
        long clickTimeInterval = currentTime - lastClickTime;
        // ignore clicks that follow the previous one within 900 ms
        if (clickTimeInterval > 900L) {
            // Only accepted clicks move the timestamp, so steady rapid tapping still lets one
            // click through each time 900 ms have passed since the last accepted one.
            lastClickTime = currentTime;
            onOneClick(v);
        }
    }

    abstract public void onOneClick(View view);
}
