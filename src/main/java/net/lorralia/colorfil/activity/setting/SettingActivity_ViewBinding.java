/*
 * Connects SettingActivity's layout to the activity. The constructor stores two OnOffButton
 * widgets in the target's fields and puts click listeners on two other container views. Those
 * listeners call target.toggleNotification() and target.toggleJuniPen(). The container views are
 * kept in fields so unbind() can detach their listeners, and unbind() clears everything and may
 * run only once per binding.
 */
package net.lorralia.colorfil.activity.setting;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import net.lorralia.colorfil.R;
import net.lorralia.colorfil.view.OnOffButton;

public class SettingActivity_ViewBinding<T extends SettingActivity> implements Unbinder {
  protected T target;

  private View notificationView;

  private View junipenView;

  @UiThread
  public SettingActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType throws if the id is absent or the view is not an OnOffButton; the
    // quoted text only names the field in that error.
    target.toggleNotification = Utils.findRequiredViewAsType(source, R.id.notification_toggle, "field 'toggleNotification'", OnOffButton.class);
    target.toggleJuniPen = Utils.findRequiredViewAsType(source, R.id.junipen_toggle, "field 'toggleJuniPen'", OnOffButton.class);
    view = Utils.findRequiredView(source, R.id.notification, "method 'toggleNotification'");
    notificationView = view;
    // DebouncingOnClickListener filters rapid repeated clicks before handing a click to doClick.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.toggleNotification();
      }
    });
    view = Utils.findRequiredView(source, R.id.junipen, "method 'toggleJuniPen'");
    junipenView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.toggleJuniPen();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second unbind() reaches this check because the first call nulled target at its end.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.toggleNotification = null;
    target.toggleJuniPen = null;

    notificationView.setOnClickListener(null);
    notificationView = null;
    junipenView.setOnClickListener(null);
    junipenView = null;

    this.target = null;
  }
}
