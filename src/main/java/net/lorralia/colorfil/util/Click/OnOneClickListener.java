/*
 * Click listener that drops clicks arriving within 900 ms of the last accepted one and passes the
 * rest to onOneClick, which subclasses implement.
 */
package net.lorralia.colorfil.util.Click;

import android.os.SystemClock;
import android.view.View;

public abstract class OnOneClickListener implements View.OnClickListener {
    private long lastClickTime = 0;

    @Override
    public void onClick(View v) {
        // elapsedRealtime counts time since boot, so changes to the wall clock cannot affect the
        // interval.
        long currentClickTime = SystemClock.elapsedRealtime();
        long elapsedTime = currentClickTime - lastClickTime;

        // 중복 클릭인 경우
        if (elapsedTime <= 900) {
            return;
        }
        // Only accepted clicks move the timestamp: clicks at 1000, 1500 and 2000 ms give 1000
        // accepted, 1500 dropped (500 ms), and 2000 accepted (1000 ms after 1000).
        lastClickTime = currentClickTime;
        onOneClick(v);
    }

    public abstract void onOneClick(View v);
}
