/*
 * Shows a toast built from the view_white_toast layout as soon as a WhiteToast is constructed,
 * with the message placed in its txt TextView. WhiteToast has no fields, so constructing it is the
 * whole use.
 */
package net.lorralia.colorfil.util;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import net.lorralia.colorfil.App;
import net.lorralia.colorfil.R;

public class WhiteToast {

  public WhiteToast(String msg, int duration) {
    CustomToast toast = new CustomToast(App.mContext);
    toast.showText(msg, duration);
  }

  private class CustomToast extends Toast {
    private Context context;

    public CustomToast(Context context) {
      super(context);
      this.context = context;
    }

    public void showText(String message, int duration) {
      LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
      // Inflating with a null root means layout params on the layout's top view are not applied.
      View view = inflater.inflate(R.layout.view_white_toast, null);
      TextView textView = view.findViewById(R.id.txt);
      textView.setText(message);
      showToast(this, view, duration);
    }

    private void showToast(Toast toast, View view, int duration) {
      toast.setDuration(duration);
      toast.setView(view);
      toast.show();
    }
  }
}
