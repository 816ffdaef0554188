/*
 * An EditText that tells a listener when back is pressed while it has input focus, before the
 * input method handles the key.
 */
package net.lorralia.colorfil.util;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.EditText;

public class CustomEditText extends EditText {

    private OnBackKeyboardListener backKeyboardListener;

    public void setOnBackKeyboardListener(OnBackKeyboardListener backKeyboardListener) {
        this.backKeyboardListener = backKeyboardListener;
    }

    public CustomEditText(Context context) {
        super(context);
    }

    public CustomEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event)
    {
        // Only the key-down of back triggers the callback, so one press gives one call. Returning
        // false leaves the event unconsumed, so normal back handling still runs afterwards.
        if (event.getAction() == KeyEvent.ACTION_DOWN &&
                keyCode == KeyEvent.KEYCODE_BACK)

        {
            if (backKeyboardListener != null) {
                backKeyboardListener.onBackSoftKeyboard();
            }
            return false;
        }
        else
            return super.onKeyPreIme(keyCode, event);
    }

    public interface OnBackKeyboardListener {
        void onBackSoftKeyboard();
    }
}
