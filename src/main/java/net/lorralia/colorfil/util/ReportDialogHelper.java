/*
 * Collects a moderation report on a post, comment or user profile through one reusable dialog and
 * submits it in the background. The constructor builds the dialog once. Callers then set the
 * target with setPost, setComment, or setProfileInfo plus setUserPk, pick a type with
 * setReportType, and call showReportDialog. The OK handler turns the checked radio button into a
 * reason code and dispatches to the sender matching reportType. Each sender posts on a new thread
 * and reports the outcome through showMessage, which shows nothing unless bIsActive is true.
 */
package net.lorralia.colorfil.util;

import android.app.Activity;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.Gson;

import dmax.dialog.SpotsDialog;

import net.lorralia.colorfil.App;
import net.lorralia.colorfil.R;
import net.lorralia.colorfil.api.CommentReport;
import net.lorralia.colorfil.api.PostReport;
import net.lorralia.colorfil.api.ProfileReport;
import net.lorralia.colorfil.model.Comment;
import net.lorralia.colorfil.model.Post;
import net.lorralia.colorfil.model.RemainCountResponse;
import net.lorralia.colorfil.model.UserProfile;
import net.lorralia.colorfil.util.json.JsonUtils;
import net.lorralia.colorfil.util.preferences.AppPreferences;

import okhttp3.Response;

public class ReportDialogHelper {
    /**
     * Values for reportType that pick the sender in the OK handler; the default 0 matches none of
     * them, so OK then dismisses the dialog without sending anything.
     */
    public static final int TYPE_REPORT_POST = 1;
    public static final int TYPE_REPORT_COMMENT = 2;
    public static final int TYPE_REPORT_PROFILE = 3;

    /**
     * Gate read by showMessage: while it is false, result dialogs are built but not shown. It
     * starts false, so setIsActive(true) is needed before any feedback appears.
     */
    public boolean bIsActive = false;

    private Activity activity;

    /**
     * Created once by initDialog and reused across showings; after destoryDialog nulls it,
     * showReportDialog does nothing.
     */
    private MaterialDialog reportDialog;
    private SpotsDialog progressDialog;
    /**
     * Views found in the dialog's custom layout; they stay null if the dialog has no custom view,
     * and showReportDialog then returns without showing anything.
     */
    private RadioGroup reasonGroup;
    private LinearLayout reasonLayout;
    private EditText reasonEdit;

    /**
     * Report targets; each sender returns silently when its target is null. The profile report
     * sends userPk, while profile is used only for its isValidated check.
     */
    private Comment comment;
    private Post post;
    private int reportType = 0;
    private int userPk;
    private UserProfile profile;

    public ReportDialogHelper(Activity activity) {
        this.activity = activity;

        initDialog();
    }

    public void setIsActive(boolean isActive) {
        this.bIsActive = isActive;
    }

    public void setProfileInfo(UserProfile value) {
        this.profile = value;
    }

    public void setPost(Post post) {
        this.post = post;
    }

    public void setComment(Comment comment) {
        this.comment = comment;
    }

    public void setUserPk(int value) {
        this.userPk = value;
    }

    public void setReportType(int value) {
        this.reportType = value;
    }

    /**
     * Can be called from any thread because the work is posted to the UI thread. Clearing the
     * check, hiding the free-text row and emptying its text makes each showing start blank, even
     * though the same dialog instance is reused.
     */
    public void showReportDialog() {
        if (null != this.activity) {
            this.activity.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    if (null == reportDialog || null == reasonGroup || null == reasonLayout || null == reasonEdit)
                        return;

                    // clearCheck fires the change listener with -1, which matches no case there,
                    // so the row is hidden explicitly on the next line.
                    reasonGroup.clearCheck();
                    reasonLayout.setVisibility(View.GONE);
                    reasonEdit.setText("");
                    reportDialog.show();
                }
            });
        }
    }

    /**
     * Builds the dialog and wires its views; it is called only from the constructor, so activity
     * is already set when the builder uses it.
     */
    private void initDialog() {
        // autoDismiss(false) keeps the dialog open after either button, so the positive handler
        // can leave it up for invalid input and the negative handler must dismiss it itself.
        reportDialog = new MaterialDialog.Builder(this.activity)
                .title(null)
                .customView(R.layout.dialog_report, true)
                .positiveText(R.string.ok)
                .negativeText(R.string.main_page_item_click_menu_cancel)
                .autoDismiss(false)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        if (null == reasonGroup)
                            return;

                        // 0 means no reason selected; 5 is the free-text "etc" reason
                        int reason = 0;

                        // Maps the checked button to a reason code from 1 to 5; with nothing
                        // checked getCheckedRadioButtonId returns -1 and reason stays 0. For
                        // example rb_drug gives 3.
                        switch(reasonGroup.getCheckedRadioButtonId()) {
                            case R.id.rb_porno:
                                reason = 1;
                                break;
                            case R.id.rb_violence:
                                reason = 2;
                                break;
                            case R.id.rb_drug:
                                reason = 3;
                                break;
                            case R.id.rb_kill:
                                reason = 4;
                                break;
                            case R.id.rb_etc:
                                reason = 5;
                                break;
                        }

                        // Free text is read only for reason 5; the other reasons are sent with a
                        // null report.
                        String report = null;
                        if (reason == 5 && null != reasonEdit) {
                            report = reasonEdit.getText().toString();
                        }

                        // Invalid input shows a short toast and leaves the dialog open: either no
                        // choice, or rb_etc with empty text. For example rb_etc with "spam" sends
                        // (5, "spam") and dismisses, while rb_etc with "" only toasts.
                        if (reason == 0) {
                            Toast.makeText(activity, R.string.friend_profile_report_title, Toast.LENGTH_SHORT).show();
                        } else if (reason == 5) {
                            if (null == report || report.length() == 0) {
                                Toast.makeText(activity, R.string.friend_profile_report_title, Toast.LENGTH_SHORT).show();
                            } else {
                                if (reportType == TYPE_REPORT_POST) {
                                    sendPostReport(reason, report);
                                } else if (reportType == TYPE_REPORT_COMMENT) {
                                    sendCommentReport(reason, report);
                                } else if (reportType == TYPE_REPORT_PROFILE) {
                                    sendProfileReport(reason, report);
                                }

                                // Dismissal follows dispatch at once; the send runs on its own
                                // thread, so the dialog closes before any result arrives.
                                reportDialog.dismiss();
                            }
                        } else {
                            // Reasons 1 to 4 need no text and are sent straight away with report
                            // null.
                            if (reportType == TYPE_REPORT_POST) {
                                sendPostReport(reason, report);
                            } else if (reportType == TYPE_REPORT_COMMENT) {
                                sendCommentReport(reason, report);
                            } else if (reportType == TYPE_REPORT_PROFILE) {
                                sendProfileReport(reason, report);
                            }

                            reportDialog.dismiss();
                        }
                    }
                })
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        dialog.dismiss();
                    }
                })
                .build();

        // getCustomView can return null, in which case the view fields stay null.
        View mCustomView = reportDialog.getCustomView();
        if (null != mCustomView) {
            reasonLayout = (LinearLayout) mCustomView.findViewById(R.id.ll_reason);
            reasonEdit = (EditText) mCustomView.findViewById(R.id.et_reason);
            reasonGroup = (RadioGroup) mCustomView.findViewById(R.id.rg);
            // Shows the free-text row only when rb_etc is checked and hides it for the four fixed
            // reasons.
            reasonGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup radioGroup, int i) {
                    switch(i) {
                        case R.id.rb_porno:
                            reasonLayout.setVisibility(View.GONE);
                            break;
                        case R.id.rb_violence:
                            reasonLayout.setVisibility(View.GONE);
                            break;
                        case R.id.rb_drug:
                            reasonLayout.setVisibility(View.GONE);
                            break;
                        case R.id.rb_kill:
                            reasonLayout.setVisibility(View.GONE);
                            break;
                        case R.id.rb_etc:
                            reasonLayout.setVisibility(View.VISIBLE);
                            break;
                    }
                }
            });
        }
    }

    /**
     * Reports the user identified by userPk. A profile with isValidated == 1 gets the completed
     * message at once, and no request is made.
     */
    private void sendProfileReport(final int reason, final String report) {
        if (null == profile) return;

        if (profile.isValidated == 1) {
            showMessage(App.getContext().getString(R.string.friend_profile_report_completed));
            return;
        }

        try {
            // The request runs on a new thread so the network call stays off the UI thread;
            // showMessage moves back to the UI thread for results.
            new Thread(new Runnable() {

                @Override
                public void run() {
                    AppPreferences appPrefs = AppPreferences.getInstance();
                    String uid = appPrefs.getUid();
                    Log.e("test", "requestProfileReport " + uid + " " + userPk + " " + reason + " " + report);
                    // userPk is read when the thread runs, so it reflects the field at that moment
                    // rather than at dispatch.
                    ProfileReport request = new ProfileReport(uid, userPk, reason, report);
                    try {
                        Response response = request.run();
                        // The body is read as a string before the status check; it is parsed only
                        // when the HTTP status is successful and the text is valid JSON.
                        String jsonData = response.body().string();
                        Log.e("test", "requestProfileReport " + jsonData);
                        if (response.isSuccessful() && JsonUtils.isJSONValid(jsonData)) {
                            Gson gson = new Gson();
                            RemainCountResponse result = gson.fromJson(jsonData, RemainCountResponse.class);
                            // Only sucess == 1 or a message containing "exist" produces feedback.
                            // Any other reply, a non-JSON body or an HTTP error ends silently; an
                            // exception shows the need-network message.
                            if (result.sucess == 1) {
                                showMessage(App.getContext().getString(R.string.friend_profile_report_completed));
                            } else if (result.message != null && result.message.contains("exist")) {
                                showMessage(App.getContext().getString(R.string.friend_profile_report_already));
                            }
                        }
                    } catch(Exception e) {
                        e.printStackTrace();
                        showMessage(App.getContext().getString(R.string.need_network));
                    }
                }
            }).start();
        } catch(InternalError e) {
            e.printStackTrace();
        }
    }

    /**
     * Same flow as sendProfileReport, keyed by post.pk. The post field is read again inside the
     * thread, so the post set at that moment is the one reported.
     */
    private void sendPostReport(final int reason, final String report) {
        if (null == post) return;

        if (post.isValidated == 1) {
            showMessage(App.getContext().getString(R.string.friend_profile_report_completed));
            return;
        }

        try {
            new Thread(new Runnable() {

                @Override
                public void run() {
                    AppPreferences appPrefs = AppPreferences.getInstance();
                    String uid = appPrefs.getUid();
                    Log.e("test", "requestPostReport " + uid + " " + post.pk + " " + reason + " " + report);
                    PostReport request = new PostReport(uid, post.pk, reason, report);
                    try {
                        Response response = request.run();
                        String jsonData = response.body().string();
                        Log.e("test", "requestPostReport " + jsonData);
                        if (response.isSuccessful() && JsonUtils.isJSONValid(jsonData)) {
                            Gson gson = new Gson();
                            RemainCountResponse result = gson.fromJson(jsonData, RemainCountResponse.class);
                            if (result.sucess == 1) {
                                showMessage(App.getContext().getString(R.string.friend_profile_report_completed));
                            } else if (result.message != null && result.message.contains("exist")) {
                                showMessage(App.getContext().getString(R.string.friend_profile_report_already));
                            }
                        }
                    } catch(Exception e) {
                        e.printStackTrace();
                        showMessage(App.getContext().getString(R.string.need_network));
                    }
                }
            }).start();
        } catch(InternalError e) {
            e.printStackTrace();
        }
    }

    /**
     * Same flow for comments, keyed by comment.pk, which is likewise read when the thread runs
     * rather than at dispatch.
     */
    private void sendCommentReport(final int reason, final String report) {
        if (null == comment) return;

        if (comment.isValidated == 1) {
            showMessage(App.getContext().getString(R.string.friend_profile_report_completed));
            return;
        }

        try {
            new Thread(new Runnable() {

                @Override
                public void run() {
                    AppPreferences appPrefs = AppPreferences.getInstance();
                    String uid = appPrefs.getUid();
                    Log.e("test", "requestCommentReport " + uid + " " + comment.pk + " " + reason + " " + report);
                    CommentReport request = new CommentReport(uid, comment.pk, reason, report);
                    try {
                        Response response = request.run();
                        String jsonData = response.body().string();
                        Log.e("test", "requestCommentReport " + jsonData);
                        if (response.isSuccessful() && JsonUtils.isJSONValid(jsonData)) {
                            Gson gson = new Gson();
                            RemainCountResponse result = gson.fromJson(jsonData, RemainCountResponse.class);
                            if (result.sucess == 1) {
                                showMessage(App.getContext().getString(R.string.friend_profile_report_completed));
                            } else if (result.message != null && result.message.contains("exist")) {
                                showMessage(App.getContext().getString(R.string.friend_profile_report_already));
                            }
                        }
                    } catch(Exception e) {
                        e.printStackTrace();
                        showMessage(App.getContext().getString(R.string.need_network));
                    }
                }
            }).start();
        } catch(InternalError e) {
            e.printStackTrace();
        }
    }

    /**
     * Posts to the UI thread and builds an alert with a single OK button. It is shown only while
     * bIsActive is true; a BadTokenException, thrown when the activity's window is no longer
     * valid, is caught and printed.
     */
    private void showMessage(final String message) {
        if (null != activity) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    AlertDialog dialog = new AlertDialog.Builder(activity, R.style.MyAlertDialogStyle)
                            .setMessage(message)
                            .setPositiveButton(App.getContext().getString(R.string.ok), new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            })
                            .create();

                    try {
                        if (bIsActive)
                            dialog.show();
                    } catch (WindowManager.BadTokenException e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * Dismisses and drops each dialog only if it is currently showing; a dialog that is not
     * showing keeps its reference. Once reportDialog is null, showReportDialog returns early.
     */
    public void destoryDialog() {
        if (null != reportDialog) {
            if (reportDialog.isShowing()) {
                reportDialog.dismiss();
                reportDialog = null;
            }
        }

        if (null != progressDialog) {
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
                progressDialog = null;
            }
        }
    }
}
