/*
 * Connects the credits screen's close button to CreditActivity.close through ButterKnife; unbind
 * removes that listener so the button no longer refers to the activity.
 */
package net.lorralia.colorfil.activity.setting;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import net.lorralia.colorfil.R;

public class CreditActivity_ViewBinding implements Unbinder {
    private CreditActivity target;

    private View closeButton;

    public CreditActivity_ViewBinding(CreditActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    public CreditActivity_ViewBinding(CreditActivity target, View source) {
        this.target = target;

        View view;
        // Throws when btn_close is missing from the layout, naming the bound method in the
        // message.
        view = Utils.findRequiredView(source, R.id.btn_close, "method 'close'");
        closeButton = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.close();
            }
        });
    }

    @Override
    public void unbind() {
        // A second unbind throws instead of passing silently.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        target = null;


        closeButton.setOnClickListener(null);
        closeButton = null;


    }
}
