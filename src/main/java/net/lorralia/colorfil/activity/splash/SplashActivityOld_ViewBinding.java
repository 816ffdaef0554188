/*
 * Binds the logo ImageView of SplashActivityOld to its ivLogo field from a root view and clears
 * that field again on unbind.
 */
package net.lorralia.colorfil.activity.splash;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import net.lorralia.colorfil.R;

public class SplashActivityOld_ViewBinding implements Unbinder {
  private SplashActivityOld target;

  @UiThread
  public SplashActivityOld_ViewBinding(SplashActivityOld target) {
    // Uses the window's decor view as the root for the lookup.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public SplashActivityOld_ViewBinding(SplashActivityOld target, View source) {
    this.target = target;

    target.ivLogo = Utils.findRequiredViewAsType(source, R.id.logo, "field 'ivLogo'", ImageView.class);
  }

  @Override
  public void unbind() {
    SplashActivityOld target = this.target;
    // Calling unbind a second time throws because the first call already cleared the target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ivLogo = null;
  }
}
