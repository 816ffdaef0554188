/*
 * Shows an account settings screen that offers sign-out and account deletion. The activity adds a
 * toolbar, then puts AccountSettingFragment into the window content. Each preference click opens a
 * confirmation dialog. Confirming it shows a spinner and hands the work to a SignInManager. The
 * manager's onSignOutOrDelete callback takes one of two paths: after a sign-out it only dismisses
 * the spinner, and after a deletion it calls the activity's removeComplete, which clears the
 * stored user data, reports RESULT_OK and finishes. The fragment passes its resumed or paused
 * state to the manager and closes both its own dialog and the manager's dialog in onDestroy.
 */
package net.lorralia.colorfil.activity.myColorfil;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import butterknife.ButterKnife;

import dmax.dialog.SpotsDialog;

import net.lorralia.colorfil.App;
import net.lorralia.colorfil.R;
import net.lorralia.colorfil.activity.BaseSettingActivity;
import net.lorralia.colorfil.model.UserProfile;
import net.lorralia.colorfil.util.auth.SignInManager;
import net.lorralia.colorfil.util.preferences.AppPreferences;

public class AccountSettingActivity extends BaseSettingActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ButterKnife.bind(this);
        sendGAScreen("AccountSettingActivity");

        setupActionBar();

        // replace rather than add, so any fragment already in the content container is removed
        // before the new one goes in.
        getFragmentManager().beginTransaction().replace(android.R.id.content,
                new AccountSettingFragment()).commit();
    }

    /**
     * Inflates app_bar_layout into action_bar_root and makes its toolbar the support action bar.
     * If that root view is absent, no toolbar is added and only the ActionBar flags below apply.
     */
    private void setupActionBar() {
        ViewGroup root = (ViewGroup) findViewById(R.id.action_bar_root);
        if (root != null) {
            LayoutInflater inflater = getLayoutInflater();
            View toolbar2Layout = inflater.inflate(R.layout.app_bar_layout, root, false);
            // Index 0 puts the toolbar ahead of the root's existing children, so it sits above the
            // content.
            root.addView(toolbar2Layout, 0); //add to the beginning

            // The lookup depends on the just-inflated app_bar_layout containing R.id.toolbar;
            // without it, toolbar is null and the calls below throw.
            Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
            setSupportActionBar(toolbar);
            setTitle(App.getContext().getString(R.string.account_setting_title));
            toolbar.setTitleTextColor(App.getContext().getResources().getColor(R.color.white));
            toolbar.setNavigationIcon(App.getContext().getResources().getDrawable(R.drawable.btn_top_back));
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // This path finishes without calling setResult, so the caller gets the default
                    // cancelled result, unlike the RESULT_OK from removeComplete.
                    finish();
                }
            });
        }

        ActionBar actionBar = getSupportActionBar();

        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Runs after the account has been deleted. It removes the stored user, uid and coupon-use
     * entries first and only then calls App.checkCouponTime, so that check runs against the
     * cleared preferences. RESULT_OK with an empty intent tells the caller the account is gone.
     */
    public void removeComplete() {
        AppPreferences.getInstance().removeUser();
        AppPreferences.getInstance().removeUid();
        AppPreferences.getInstance().removeCouponUse();
        App.checkCouponTime();
        Intent intent = new Intent();
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    /**
     * Must be hosted by AccountSettingActivity, because the delete callback casts its activity to
     * that type.
     */
    public static class AccountSettingFragment extends PreferenceFragment {
        /**
         * Created lazily by setupAccountManager and kept for the fragment's lifetime, so sign-out
         * and delete both use the same manager.
         */
        private SignInManager accountManager;
        /**
         * Replaced by a new spinner on each showProgressDialog call.
         */
        private SpotsDialog progressDialog;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);

            // The XML must be loaded before the setup calls, since they look up preferences by
            // key; a missing key would leave findPreference returning null.
            addPreferencesFromResource(R.xml.pref_account_setting);
            setupAccountManager();
            setupSignOutPreference();
            setupWithdrawalPreference();
        }

        @Override
        public void onPause() {
            super.onPause();

            // Passes the fragment's visibility to the manager, which is marked inactive while
            // paused and active again in onResume.
            if (accountManager != null) {
                accountManager.setIsActive(false);
            }
        }

        @Override
        public void onResume() {
            super.onResume();

            if (accountManager != null) {
                accountManager.setIsActive(true);
            }
        }

        @Override
        public void onDestroy() {
            // Exceptions from closing either dialog are caught, so super.onDestroy always runs.
            try {
                if (accountManager != null) {
                    accountManager.destoryDialog();
                }
                destoryDialog();
            } catch (Exception e) {
                e.printStackTrace();
            }

            super.onDestroy();
        }

        private void setupAccountManager() {
            final Activity activity = getActivity();

            // The null check keeps it to one manager. It is called again on every confirmation, so
            // a manager still gets built if getActivity was null during onCreate.
            if (activity != null && accountManager == null) {
                accountManager = new SignInManager(activity);
                accountManager.setOnFinishListener(new SignInManager.SignInListener() {
                    @Override
                    public void onSignInComplete(UserProfile user) {

                    }

                    @Override
                    public void onNickChagned() {

                    }

                    @Override
                    public void onSignOutOrDelete(boolean delete) {
                        // delete is true after account deletion, which ends the screen through
                        // removeComplete; after a sign-out only the spinner is closed and the
                        // screen stays open.
                        if (delete) {
                            ((AccountSettingActivity) activity).removeComplete();
                        } else {
                            dismissProgressDialog();
                        }
                    }
                });
            }
        }

        private void showProgressDialog() {
            final Activity activity = getActivity();

            if (activity != null) {
                // Posting to the UI thread lets this method be called from any thread.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        progressDialog = new SpotsDialog(activity, R.style.spotsDialogUpdating);

                        // The activity window may already be gone, so a failed show is logged and
                        // does not crash the click handler.
                        try {
                            progressDialog.show();
                        } catch (WindowManager.BadTokenException e) {
                            e.printStackTrace();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        }

        /**
         * Clears the reference only when the spinner is currently showing; a hidden spinner keeps
         * its reference.
         */
        public void destoryDialog() {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
                progressDialog = null;
            }
        }

        private void dismissProgressDialog() {
            final Activity activity = getActivity();

            if (activity != null) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (progressDialog != null) {
                            progressDialog.dismiss();
                        }
                    }
                });
            }
        }

        /**
         * Analytics records the click before the dialog opens, so cancelled attempts are counted
         * too. Returning true marks the click as handled.
         */
        private void setupSignOutPreference() {
            Preference signOut = findPreference(getString(R.string.pref_key_sign_out));
            signOut.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    final Activity activity = getActivity();

                    if (activity != null) {
                        ((App) activity.getApplication()).sendEvent("AccountSetting", "signOut", null, null);

                        AlertDialog alertDialog = new AlertDialog.Builder(activity, R.style.MyAlertDialogStyle)
                                .setMessage(App.getContext().getResources().getString(R.string.sign_out_warning))
                                .setNegativeButton(App.getContext().getString(R.string.main_page_item_click_menu_cancel), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                })
                                .setPositiveButton(App.getContext().getString(R.string.ok), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                        // The spinner is shown before signOut, so the manager's
                                        // callback always has a spinner to dismiss.
                                        showProgressDialog();
                                        setupAccountManager();

                                        if (accountManager != null) {
                                            accountManager.signOut();
                                        }
                                    }
                                })
                                .create();

                        try {
                            alertDialog.show();
                        } catch (WindowManager.BadTokenException e) {
                            e.printStackTrace();
                        }
                    }
                    return true;
                }
            });
        }

        /**
         * Same flow as sign-out, but the confirmation calls userDelete. Its callback then reports
         * delete as true, which leads to removeComplete.
         */
        private void setupWithdrawalPreference() {
            Preference withdrawal = findPreference(getString(R.string.pref_key_membership_withdrawal));
            withdrawal.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    final Activity activity = getActivity();

                    if (activity != null) {
                        ((App) activity.getApplication()).sendEvent("AccountSetting", "membership_withdrawal", null, null);

                        AlertDialog alertDialog = new AlertDialog.Builder(activity, R.style.MyAlertDialogStyle)
                                .setMessage(App.getContext().getResources().getString(R.string.sign_delete_warning))
                                .setNegativeButton(App.getContext().getString(R.string.main_page_item_click_menu_cancel), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                })
                                .setPositiveButton(App.getContext().getString(R.string.ok), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                        showProgressDialog();
                                        setupAccountManager();
                                        if (accountManager != null) {
                                            accountManager.userDelete();
                                        }
                                    }
                                })
                                .create();

                        try {
                            alertDialog.show();
                        } catch (WindowManager.BadTokenException e) {
                            e.printStackTrace();
                        }
                    }
                    return true;
                }
            });
        }
    }
}
