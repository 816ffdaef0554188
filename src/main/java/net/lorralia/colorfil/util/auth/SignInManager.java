/*
 * Runs the app's account flow on Firebase Auth and FirebaseUI. signIn opens the FirebaseUI picker,
 * and the hosting activity must pass its results to onActivityResult. That method stores the uid
 * and calls fetchUserInfo, which loads the profile from the app's server on a worker thread. If
 * the server has no nickname, the user goes through email verification and the nickname dialog,
 * and saveNick posts the entered name back. Sign-out and deletion clear the stored user data
 * through removeData, outcomes reach the caller through the SignInListener, and the loading and
 * input dialogs are shared fields that several threads touch through runOnUiThread.
 */
package net.lorralia.colorfil.util.auth;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.support.v7.app.AlertDialog;
import android.text.InputType;
import android.util.Log;
import android.view.WindowManager;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;
import com.firebase.ui.auth.AuthUI;
import com.firebase.ui.auth.IdpResponse;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseAuthException;
import com.google.firebase.auth.FirebaseUser;
import com.google.gson.Gson;

import dmax.dialog.SpotsDialog;

import java.util.Arrays;
import java.util.List;

import net.lorralia.colorfil.App;
import net.lorralia.colorfil.R;
import net.lorralia.colorfil.api.NickUpdateRequest;
import net.lorralia.colorfil.api.MyListRequest;
import net.lorralia.colorfil.model.UserProfile;
import net.lorralia.colorfil.model.UserSummary;
import net.lorralia.colorfil.model.MyPageInfo;
import net.lorralia.colorfil.util.json.JsonUtils;
import net.lorralia.colorfil.util.preferences.AppPreferences;

import okhttp3.Response;

/**
 * Holds one activity for its whole life; every dialog, toast and activity launch goes through it,
 * so most UI methods return early when it is null.
 */
public class SignInManager {
    /**
     * Built from the server reply in fetchUserInfo and reused by saveNick, which sets the new
     * nickname on it before passing it to onSignInComplete; it stays null until a fetch gets valid
     * page data.
     */
    private UserProfile userProfile;
    private Activity activity;
    /**
     * May be null, so each call site checks it first. Callbacks made from fetchUserInfo and
     * saveNick run on their worker thread, not the UI thread.
     */
    public  SignInListener mListener;
    /**
     * Replaced on each showLoading call; hideLoading dismisses whichever instance is stored when
     * its posted task runs.
     */
    private SpotsDialog loadingDialog;
    public  boolean bIsActive = false;
    /**
     * Kept so saveNick can close the nickname dialog once the server accepts the name, and so
     * destoryDialog can close it.
     */
    private MaterialDialog inputDialog;

    /**
     * Counts the email-state reloads made by checkSign; it goes back to zero only after reaching
     * three.
     */
    private int   retryCount = 0;

    /**
     * Result of checkValidEmail: NO_SIGN_IN covers no user, an anonymous user or a user with no
     * providers; NO_EMAIL means the first provider is not the password one; VALID_EMAIL and
     * NOT_VALID_EMAIL split password accounts by their verified flag.
     */
    public enum EmailState{
        NO_SIGN_IN, NO_EMAIL, VALID_EMAIL, NOT_VALID_EMAIL;
    }

    /**
     * The activity is used to launch sign-in, show dialogs and post work to the UI thread.
     */
    public SignInManager(Activity activity){
        this.activity = activity;
    }

    public void setOnFinishListener(SignInListener listener){
        mListener = listener;
    }
    public void setIsActive(boolean value){
        bIsActive = value;
    }

    /**
     * Opens the FirebaseUI sign-in screen for email, Google and Facebook; the result arrives only
     * through the activity's onActivityResult, which must forward it to this class.
     */
    public void signIn(){
        if(null == activity){
            return;
        }

        // If the Play services check fails, nothing is launched, no result comes back and the
        // listener is never called.
        if(!App.checkGooglePlayService(activity)){
            return;
        }

        // With anonymous auto-upgrade enabled, signing into an account that already exists can end
        // in a merge conflict, which onActivityResult passes to showAlreadyData. Smart Lock is
        // turned off, so no saved credentials are offered.
        List<AuthUI.IdpConfig> providers = Arrays.asList(
                new AuthUI.IdpConfig.EmailBuilder().build(),
                new AuthUI.IdpConfig.GoogleBuilder().build(),
                new AuthUI.IdpConfig.FacebookBuilder().build()
        );

        // sign-in request code, checked again in onActivityResult
        activity.startActivityForResult(
                AuthUI.getInstance()
                        .createSignInIntentBuilder()
                        .setAvailableProviders(providers)
                        .setIsSmartLockEnabled(false)
                        .enableAnonymousUsersAutoUpgrade()
                        .setLogo(R.mipmap.ic_launcher)
                        .build(),
                200);

    }

    /**
     * Signs out through AuthUI only for a user with at least one provider; with no user or an
     * empty provider list nothing changes and the listener is not called.
     */
    public void signOut(){
        if(null == activity){
            return;
        }

        if(!App.checkGooglePlayService(activity)){
            return;
        }

        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
        if(null != user){
            List<String> providers = user.getProviders();

            if(null != providers && providers.size() > 0){
                AuthUI.getInstance().signOut(activity)
                        .addOnCompleteListener(new OnCompleteListener<Void>() {
                            @Override
                            public void onComplete(Task<Void> task) {

                                if(task.isSuccessful()) {

                                    AppPreferences.getInstance().setNoAnonymously(true);

                                    // Local data is cleared only if no user is signed in when the
                                    // task completes; removeData then reports true to the
                                    // listener.
                                    FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
                                    if(null==user) {
                                        removeData();
                                    }
                                }
                            }
                        });
            }
        }
    }

    /**
     * Deletes the Firebase account of a user that has providers. Success clears local data the
     * same way signOut does. Failure first reports false to the listener, and a
     * requires-recent-login error also shows a dialog asking the user to sign in again.
     */
    public void userDelete() {

        if(null == activity){
            return;
        }

        if(!App.checkGooglePlayService(activity)){
            return;
        }

        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
        if(null!=user) {
            List<String> providers = user.getProviders();

            if (null != providers && providers.size() > 0) {

                user.delete()
                        .addOnCompleteListener(new OnCompleteListener<Void>() {

                            @Override
                            public void onComplete(Task<Void> task) {

                                if (task.isSuccessful()) {

                                    AppPreferences.getInstance().setNoAnonymously(true);
                                    FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
                                    if(null==user) {
                                        removeData();
                                    }
                                } else {
                                    if(null!= mListener) {
                                        mListener.onSignOutOrDelete(false);
                                    }
                                    // Only a FirebaseAuthException carries an error code; any
                                    // other failure stops after the false callback.
                                    FirebaseAuthException ex = task.getException() instanceof FirebaseAuthException ? (FirebaseAuthException) task.getException() : null;

                                    if (null != ex) {

                                        if (ex.getErrorCode().equalsIgnoreCase("ERROR_REQUIRES_RECENT_LOGIN")) {
                                            onShowNeedReAuthentication();
                                        }
                                    }
                                }
                            }
                        });
            }
        }
    }

    /**
     * Clears the stored nick, profile image, user, uid and coupon entries, then reruns the coupon
     * check so it sees no coupon, and finally reports true to the listener.
     */
    public void removeData(){
        AppPreferences.getInstance().removeNick();
        AppPreferences.getInstance().removeProfileImage();

        AppPreferences.getInstance().removeUser();
        AppPreferences.getInstance().removeUid();

        AppPreferences.getInstance().removeCouponUse();
        App.checkCouponTime();

        if(null!= mListener) {
            mListener.onSignOutOrDelete(true);
        }
    }

    /**
     * Acts only on request code 200, the code signIn uses; any other code is ignored, so the
     * activity can route all of its results here.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        if (requestCode == 200) {
            IdpResponse response = IdpResponse.fromResultIntent(data);
            if (resultCode == Activity.RESULT_OK) {
                // On RESULT_OK the current user is read without a null check. Its uid must be
                // stored before fetchUserInfo runs, because fetchUserInfo reads the uid back from
                // preferences.
                FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();

                onShowSuccess();
                AppPreferences.getInstance().setUid(user.getUid());
                fetchUserInfo();
            }else{
                // A cancelled sign-in gives a null response and nothing happens; only error code 5
                // is acted on, and any other error is dropped without notice.
                if(null != response) {
                    response.getCredentialForLinking();
                    if (response.getError().getErrorCode() == 5) {

                        Log.e("test","fail ANONYMOUS_UPGRADE_MERGE_CONFLICT");
                        // A non-anonymous account already exists with the same email as the anonymous user

                        showAlreadyData(response);
                    }
                }
            }
        }
    }

    /**
     * Posts through runOnUiThread so that callers on any thread can use it.
     */
    public void onShowSuccess(){
        if(null == activity){
            return;
        }

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(activity, "Success", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Shown after a deletion is refused because it needs a recent login. OK only closes the
     * dialog, so the user must sign in again and start the deletion again.
     */
    public void onShowNeedReAuthentication(){
        if(null == activity){
            return;
        }

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                AlertDialog alertDialog = new AlertDialog.Builder(activity, R.style.MyAlertDialogStyle)
                        .setMessage(App.getContext().getResources().getString(R.string.sign_delete_need_sign_in))
                        .setPositiveButton(App.getContext().getString(R.string.ok), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        })
                        .create();

                // show throws BadTokenException when the activity's window is gone; the exception
                // is printed and the dialog is dropped.
                try {
                    alertDialog.show();
                } catch (WindowManager.BadTokenException e) {
                    e.printStackTrace();
                }
            }
        });

    }

    /**
     * Asks whether to switch to the account that already exists. Continue signs in with the
     * linking credential from the FirebaseUI response. Cancel only closes the dialog and leaves
     * the current session as it is.
     */
    public void showAlreadyData(final IdpResponse response){
        if(null == activity){
            return;
        }

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                AlertDialog alertDialog = new AlertDialog.Builder(activity, R.style.MyAlertDialogStyle)
                        .setMessage(App.getContext().getResources().getString(R.string.sign_in_already_data))
                        .setNegativeButton(App.getContext().getString(R.string.main_page_item_click_menu_cancel), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        })
                        .setPositiveButton(App.getContext().getString(R.string.sign_in_already_data_continue), new DialogInterface.OnClickListener(){
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                                // The credential belongs to the existing account that FirebaseUI
                                // reported, so signing in with it replaces the current session
                                // with that account.
                                AuthCredential  credential = response.getCredentialForLinking();
                                FirebaseAuth.getInstance().signInWithCredential(credential).addOnSuccessListener(new OnSuccessListener<AuthResult>() {
                                    @Override
                                    public void onSuccess(AuthResult authResult) {
                                        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
                                        onShowSuccess();
                                        // Follows the RESULT_OK branch of onActivityResult: show
                                        // the toast, store the uid, then fetch the profile.
                                        AppPreferences.getInstance().setUid(user.getUid());
                                        fetchUserInfo();
                                    }
                                });

                                // The dialog closes at once, before the credential sign-in
                                // finishes; a failed sign-in has no listener and shows nothing.
                                dialog.dismiss();
                            }
                        })
                        .create();

                try {
                    alertDialog.show();
                } catch (WindowManager.BadTokenException e) {
                    e.printStackTrace();
                }
            }
        });

    }

    /**
     * Returns true only for a non-anonymous user with at least one provider. As a side effect it
     * stores that user's uid, so later calls such as saveNick read the current one.
     */
    public boolean checkSignIn(){
        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();

        if(null != user){
            if(user.isAnonymous()) {

                return false;

            }else{
                List<String> providers = user.getProviders();

                if (null != providers && providers.size() > 0) {

                    AppPreferences.getInstance().setUid(user.getUid());
                    return true;
                } else {
                    return false;
                }
            }
        }

        return false;
    }

    /**
     * Looks only at the first provider. A user whose list starts with Google and also contains
     * password gets NO_EMAIL, even when the email is unverified.
     */
    public EmailState checkValidEmail(){
        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();

        if(null != user){
            if(user.isAnonymous()) {
                return EmailState.NO_SIGN_IN;
            }else{
                List<String> providers = user.getProviders();

                if (null != providers && providers.size() > 0) {

                    String provider = providers.get(0);
                    if("password".equalsIgnoreCase(provider)){
                        if(user.isEmailVerified()){
                            return EmailState.VALID_EMAIL;
                        }else{
                            return  EmailState.NOT_VALID_EMAIL;
                        }
                    }else{
                        return EmailState.NO_EMAIL;
                    }

                } else {
                    return EmailState.NO_SIGN_IN;
                }
            }
        }

        return EmailState.NO_SIGN_IN;
    }

    /**
     * Asks the user to verify the email. The send button asks Firebase to mail a new verification
     * link for the current user, which is assumed to be non-null, and OK only closes the dialog.
     */
    private void showEmailVerifyDialog(){

        if(null == activity){
            return;
        }

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                AlertDialog alertDialog = new AlertDialog.Builder(activity, R.style.MyAlertDialogStyle)
                        .setMessage(App.getContext().getResources().getString(R.string.sign_need_email_valid))
                        .setNegativeButton(App.getContext().getString(R.string.sign_email_send), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                                FirebaseAuth.getInstance().getCurrentUser().sendEmailVerification();
                            }
                        })
                        .setPositiveButton(App.getContext().getString(R.string.ok), new DialogInterface.OnClickListener(){
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        })
                        .create();

                try {
                    alertDialog.show();
                } catch (WindowManager.BadTokenException e) {
                    e.printStackTrace();
                }
            }
        });

    }

    /**
     * Returns true only when the user is signed in, the email is verified or not password-based,
     * and a nickname is stored. In every other case it starts the missing step (sign-in, the
     * nickname dialog or the verification check) and returns false, even if that step later
     * succeeds.
     */
    public boolean checkSign(){
        if(checkSignIn()) {


            EmailState state = checkValidEmail();
            // Treats NO_EMAIL the same as VALID_EMAIL, so Google and Facebook accounts skip email
            // verification.
            if(EmailState.VALID_EMAIL == state || EmailState.NO_EMAIL == state) {
                String            nick = AppPreferences.getInstance().getNick();

                if (null == nick || nick.length() <= 0) {
                    showNickInputDialog(false);
                }else{
                    return true;
                }

            }else if(EmailState.NOT_VALID_EMAIL == state){

                if(null == activity){
                    return false;
                }

                // The reload is started from the UI thread. Its success listener opens the
                // nickname dialog if the email is now verified, or shows the verification dialog
                // again.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        final FirebaseAuth auth = FirebaseAuth.getInstance();
                        final FirebaseUser user = auth.getCurrentUser();
                        if(null==user) return;

                        // reload the user up to three times to refresh the verification state
                        if(retryCount < 3) {
                            retryCount++;
                            user.reload()
                                    .addOnSuccessListener(new OnSuccessListener<Void>() {
                                        @Override
                                        public void onSuccess(Void aVoid) {
                                            // Reads the flag from the user after the reload,
                                            // because the cached verification state changes only
                                            // when the user is reloaded.
                                            boolean isVerified = auth.getCurrentUser().isEmailVerified();
                                            if (isVerified) {
                                                showNickInputDialog(false);
                                            } else {
                                                showEmailVerifyDialog();
                                            }
                                        }
                                    });
                        }else{
                            // When the counter is at three, the fourth unverified call only resets
                            // it and shows nothing, and the fifth call reloads again; trace: calls
                            // 1 to 3 reload, call 4 resets, call 5 reloads.
                            retryCount = 0;
                        }
                    }
                });

            }else if(EmailState.NO_SIGN_IN == state){
                signIn();
            }
        }else{
            signIn();
        }

        return false;
    }

    /**
     * Loads the page data for the stored uid on a new thread and copies it into preferences and
     * userProfile. If the server has a nickname, sign-in finishes through the listener; if not,
     * the UI thread either sends a verification email and shows the reminder, or opens the
     * nickname dialog. It runs only when the stored uid is longer than five characters.
     */
    private void fetchUserInfo(){

        showLoading();
        final String uid = AppPreferences.getInstance().getUid();

        if(null != uid && uid.length() > 5) {

            try {
                new Thread(new Runnable() {
                    @Override
                    public void run() {

                        MyListRequest request = new MyListRequest(uid);
                        try {

                            Response response = request.run();

                            // The body is read before the status check, so it is consumed on every
                            // reply; an error reply is then ignored except that the loading dialog
                            // is hidden.
                            String result = response.body().string();

                            if (response.isSuccessful()) {

                                if (JsonUtils.isJSONValid(result)) {

                                    Gson gson = new Gson();
                                    MyPageInfo pageData = gson.fromJson(result, MyPageInfo.class);

                                   if(null != pageData) {

                                       AppPreferences.getInstance().setUser(pageData.userPk);

                                       // Coupon time left is the end time minus the server time,
                                       // both taken from the same reply: endTime 1000 and
                                       // serverTime 400 store 600. A negative difference, such as
                                       // serverTime 1200, stores nothing and keeps any earlier
                                       // value; an endTime of zero or less removes the entry.
                                       if (pageData.endTime > 0){
                                           int endTime = pageData.endTime ;
                                           int servTime = pageData.serverTime;

                                           int saveTime = endTime - servTime;
                                           if (saveTime >= 0)
                                               AppPreferences.getInstance().setCouponUse(saveTime);
                                       }else{
                                           AppPreferences.getInstance().removeCouponUse();
                                       }

                                       // Runs after the coupon entry is updated, so the check
                                       // reads the new value.
                                       App.checkCouponTime();

                                        userProfile = new UserProfile();
                                        userProfile.userNick = pageData.userNick;
                                        userProfile.userProfileImage = pageData.userPhoto;
                                        userProfile.follower = pageData.follower;
                                        userProfile.following = pageData.following;
                                        userProfile.intro = pageData.userIntro;

                                            // A nickname of at least one character means the
                                            // account is set up, so sign-in finishes here, with
                                            // the listener called on this worker thread.
                                            if (null != pageData.userNick && pageData.userNick.length() >= 1) {

                                                AppPreferences.getInstance().setNick(pageData.userNick);
                                                if (null != mListener) {
                                                    mListener.onSignInComplete(userProfile);
                                                }

                                            } else {

                                                // Posted because the dialogs must be built on the UI
                                                // thread; the email state is read there, after the
                                                // network reply has arrived.
                                                activity.runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {

                                                        EmailState state = checkValidEmail();

                                                        // An unverified password account gets a new
                                                        // verification email right away plus the reminder
                                                        // dialog. Every other state goes straight to the
                                                        // nickname dialog, and saving a name there calls
                                                        // onSignInComplete.
                                                        if (EmailState.NOT_VALID_EMAIL == state) {

                                                            FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
                                                            if (null != user) {
                                                                user.sendEmailVerification();
                                                            }

                                                            showEmailVerifyDialog();
                                                        } else {
                                                            showNickInputDialog(false);
                                                        }
                                                    }
                                                });

                                            }
                                            // The photo path is converted by
                                            // UserProfile.getResoureForType and the result stored;
                                            // this runs whether or not a nickname was found.
                                            String url = pageData.userPhoto;
                                            if (null != url && url.length() > 0) {
                                                String imageUrl = UserProfile.getResoureForType(url);
                                                AppPreferences.getInstance().setProfileImage(imageUrl);
                                            }
                                       }

                                    }
                                }

                            // Reached after every reply that does not throw, including an
                            // unsuccessful status, invalid JSON or null page data, so the loading
                            // dialog is hidden in each of those cases.
                            hideLoading();

                        } catch (Exception e) {
                            e.printStackTrace();
                            hideLoading();
                        }
                    }
                }).start();
            }catch(InternalError e){
                // If creating or starting the thread throws InternalError, it is caught here so
                // the loading dialog still closes.
                e.printStackTrace();
                hideLoading();
            }
        }

    }

    /**
     * Creates and shows a new SpotsDialog on the UI thread and stores it for hideLoading and
     * destoryDialog.
     */
    private void showLoading(){
        if(null == activity){
            return;
        }

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                loadingDialog = new SpotsDialog(activity, R.style.spotsDialogUpdating);
                try {
                    loadingDialog.show();
                } catch (WindowManager.BadTokenException e) {
                    e.printStackTrace();
                }catch(Exception e){
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Posted to the UI thread so the worker threads in fetchUserInfo and saveNick can call it; the
     * field is read when the post runs, not when the call is made.
     */
    private void hideLoading(){
        if(null == activity){
            return;
        }

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(null != loadingDialog){
                    loadingDialog.dismiss();
                }
            }
        });
    }

    /**
     * Closes the loading and nickname dialogs if they are showing and clears those fields; a
     * dialog that is not showing keeps its reference. A later hideLoading that finds null does
     * nothing.
     */
    public void destoryDialog(){
        if(null!=loadingDialog && loadingDialog.isShowing()){
            loadingDialog.dismiss();
            loadingDialog = null;
        }

        if(null!=inputDialog && inputDialog.isShowing()){
            inputDialog.dismiss();
            inputDialog = null;
        }
    }

    /**
     * Shows the nickname prompt and passes isNickChange on to saveNick, which uses it to choose
     * between a rename and finishing sign-in. Input must be 1 to 30 characters. autoDismiss is
     * off, so the dialog stays open until saveNick succeeds, and the user can try another name
     * after a rejection.
     */
    public void showNickInputDialog(final boolean isNickChange){

        try {

            if (null == this.activity) return;


            inputDialog = new MaterialDialog.Builder(this.activity)
                    .widgetColorRes(R.color.colorPrimary)
                    .positiveColorRes(R.color.colorPrimary)
                    .title(null)
                    .content(R.string.sign_nick_input)
                    .contentColorRes(R.color.text_color_black)
                    .inputType(InputType.TYPE_CLASS_TEXT)
                    .inputRange(1, 30, Color.RED)
                    .input(null, null, false, new MaterialDialog.InputCallback() {
                        @Override
                        public void onInput(MaterialDialog dialog, CharSequence input) {
                            String nick = input.toString();
                            // The input range already requires one character; this check also
                            // keeps an empty string away from saveNick.
                            if (nick.length() > 0) {
                                saveNick(nick, isNickChange);
                            }
                        }
                    }).cancelable(true)
                    .autoDismiss(false)
                    .theme(Theme.LIGHT)
                    .show();

        }catch(Exception e){
            e.printStackTrace();
        }
    }


    /**
     * Sends the nickname to the server on a new thread. A first nickname also sends the Firebase
     * display name and email; a rename sends null for both. Like fetchUserInfo, it needs a stored
     * uid longer than five characters.
     */
    private void saveNick(final String nick, final boolean isNickChange){

        showLoading();
        final String uid = AppPreferences.getInstance().getUid();

        String userName = null;
        String userEmail = null;

        if(!isNickChange) {
            FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
            if (null != user) {

                userName = user.getDisplayName();
                userEmail = user.getEmail();
            }
        }

        if(null != uid && uid.length() > 5) {

           final String finalUserName = userName;
           final String finalUserEmail = userEmail;
            try {
                new Thread(new Runnable() {
                    @Override
                    public void run() {

                        NickUpdateRequest request = new NickUpdateRequest(uid,   finalUserName, finalUserEmail, null, nick, null);
                        try {

                            Response response = request.run();

                            String result = response.body().string();

                            if (response.isSuccessful()) {

                                if (JsonUtils.isJSONValid(result)) {
                                    Gson gson = new Gson();
                                    UserSummary userSummary = gson.fromJson(result, UserSummary.class);
                                    if(null != userSummary) {
                                        // The server accepts the name only when sucess equals 1;
                                        // any other value is a rejection, explained in message.
                                        if(1==userSummary.sucess) {

                                            AppPreferences.getInstance().setNick(nick);
                                            // A rename only calls onNickChagned. A first nickname
                                            // updates userProfile and completes sign-in, and
                                            // passes null if fetchUserInfo never built a profile.
                                            if(isNickChange) {
                                                if (null != mListener) {
                                                    mListener.onNickChagned();
                                                }
                                            }else{
                                                if(null != userProfile){
                                                    userProfile.userNick = nick;
                                                }
                                                if (null != mListener) {
                                                    mListener.onSignInComplete(userProfile);
                                                }
                                            }

                                            if(null != activity) {
                                                activity.runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        if (null != inputDialog) {
                                                            inputDialog.dismiss();
                                                        }
                                                    }
                                                });
                                            }


                                        }else{
                                            // Only messages containing Nick or probed_bad_user
                                            // produce a toast; any other rejection leaves the
                                            // dialog open with no message.
                                            if(null != userSummary.message){
                                               if(userSummary.message.contains("Nick")){
                                                   if(null != activity) {
                                                       activity.runOnUiThread(new Runnable() {
                                                           @Override
                                                           public void run() {
                                                               Toast.makeText(activity, App.getContext().getString(R.string.sign_nick_already_exits), Toast.LENGTH_SHORT).show();
                                                           }
                                                       });
                                                   }
                                               }else{
                                                   if(userSummary.message.contains("probed_bad_user")){
                                                       if(null != activity) {
                                                           activity.runOnUiThread(new Runnable() {
                                                               @Override
                                                               public void run() {
                                                                   Toast.makeText(activity, App.getContext().getString(R.string.my_colorfil_modify_block), Toast.LENGTH_SHORT).show();
                                                               }
                                                           });
                                                       }
                                                   }
                                               }
                                            }

                                        }
                                    }
                                }

                                // Success and rejection both hide the loading dialog here; an
                                // unsuccessful HTTP status shows a try-again toast first and then
                                // hides it.
                                hideLoading();
                            } else {
                                if(null != activity) {
                                   activity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            Toast.makeText(activity, App.getContext().getString(R.string.sign_nick_try_again), Toast.LENGTH_SHORT).show();
                                        }
                                    });
                                }
                                hideLoading();
                            }

                        } catch (Exception e) {
                            // Any failure in the request or in parsing hides the loading dialog
                            // and leaves the nickname dialog open.
                            e.printStackTrace();
                            hideLoading();
                        }
                    }
                }).start();
            }catch(InternalError e){
                e.printStackTrace();
                hideLoading();
            }
        }

    }

    public void signAnonymously(){
    }

    /**
     * onSignInComplete fires once a nickname exists, onNickChagned fires after a rename is saved,
     * and onSignOutOrDelete gets true after local data is cleared or false when deletion fails.
     */
    public interface SignInListener{
        void onSignInComplete(UserProfile userProfile);
        void onNickChagned();
        void onSignOutOrDelete(boolean bResult);
    }

}
