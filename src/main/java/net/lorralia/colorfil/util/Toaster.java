/*
 * Shows a toast with a custom white layout as a side effect of construction. The constructor
 * builds an inner Toast subclass on the application context, inflates the layout, puts the message
 * in its text view and shows it.
 */
package net.lorralia.colorfil.util;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import net.lorralia.colorfil.App;
import net.lorralia.colorfil.R;

public class Toaster {

    /**
     * length is passed to setDuration, so Toast.LENGTH_SHORT or Toast.LENGTH_LONG is expected.
     * Because a Toast is created here, construct this on a thread with a Looper, such as the UI
     * thread.
     */
    public Toaster(String msg, int length ) {
        CustomToast t = new CustomToast(App.mContext);
        t.showToast(msg, length);
    }

    private class CustomToast extends Toast {
        private Context context;

        public CustomToast(Context context) {
            super(context);
            this.context = context;
        }

        public void showToast(String msg, int toastDuration) {
            LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View customView = inflater.inflate(R.layout.view_white_toast, null);

            TextView textView = (TextView)customView.findViewById(R.id.txt);
            textView.setText(msg);

            showView(this, customView, toastDuration);
        }

        private void showView(Toast toast, View view, int toastDuration) {
            toast.setDuration(toastDuration);
            toast.setView(view);
            toast.show();
        }
    }
}
