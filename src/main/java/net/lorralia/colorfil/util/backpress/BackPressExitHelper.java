/*
 * Implements a press-back-twice-to-exit gesture. The first back press records the time and shows a
 * short toast. A second press within 2000 ms cancels that toast and finishes the held activity.
 */
package net.lorralia.colorfil.util.backpress;

import android.app.Activity;
import android.widget.Toast;

import net.lorralia.colorfil.App;
import net.lorralia.colorfil.R;

public class BackPressExitHelper {
    private long lastBackPressTime = 0;
    private Toast toast;
    private Activity activity;

    public BackPressExitHelper(Activity activity) {
        this.activity = activity;
    }

    /**
     * Returns true only on the press that finishes the activity. A first press, or one more than
     * 2000 ms after the last recorded press, restarts the window and returns false.
     */
    public boolean onBackPressed() {
        if (System.currentTimeMillis() > lastBackPressTime + 2000) {
            lastBackPressTime = System.currentTimeMillis();
            showExitToast();
        } else if (System.currentTimeMillis() <= lastBackPressTime + 2000) {
            if (toast != null) {
                toast.cancel();
            }
            if (activity != null) {
                activity.finish();
            }
            return true;
        }
        return false;
    }

    private void showExitToast() {
        toast = Toast.makeText(activity, App.getContext().getString(R.string.back_exit), Toast.LENGTH_SHORT);
        if (toast != null) {
            toast.show();
        }
    }


}
