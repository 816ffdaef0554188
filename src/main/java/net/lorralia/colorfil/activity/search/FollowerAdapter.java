/*
 * Feeds a RecyclerView list of follower or following users, where each FriendUser becomes a
 * profile row with avatar, nickname, a follow or following button and a subscription badge. The
 * same backing list also carries a loading indicator: addProgressbar puts a marker FriendUser at
 * index 0, getType reports it as type 1, and removeProgressbar and setData take it out before new
 * users are appended. Row taps become calls on the FollowListener set through setOnItemListener,
 * and each tap looks its item up again by adapter position. Images load through a Glide request
 * manager built from the hosting Activity.
 */
package net.lorralia.colorfil.activity.search;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.android.gms.ads.formats.NativeAppInstallAdView;
import com.google.android.gms.ads.formats.NativeContentAdView;

import java.util.ArrayList;

import net.lorralia.colorfil.App;
import net.lorralia.colorfil.GlideRequest;
import net.lorralia.colorfil.GlideRequests;
import net.lorralia.colorfil.GlideUtils;
import net.lorralia.colorfil.R;
import net.lorralia.colorfil.model.FriendUser;
import net.lorralia.colorfil.util.click.DebouncedClickListener;
import net.lorralia.colorfil.util.preferences.AppPreferences;
import net.lorralia.colorfil.util.transform.ProfileTransformation;

import static com.bumptech.glide.request.RequestOptions.bitmapTransform;

public class FollowerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Backing list shared by binding, type lookup and the click handlers; it can hold a progress
     * marker at index 0 next to real users. It is created empty in the constructor and is only
     * changed in place afterwards.
     */
    private ArrayList<FriendUser> items;

    private GlideRequests requestManager;
    /**
     * Holds the request last built in bindProfile; every bind builds a new one, so nothing carries
     * over between rows.
     */
    private GlideRequest<Drawable> requestBuilder;

    private Activity activity;

    /**
     * Receives follow, unfollow and profile taps; while it is null, the click handlers do nothing.
     */
    private FollowListener listener;

    public interface FollowListener{
        void onFollow(FriendUser item);

        void onUnFollow(FriendUser item);

        void onProfile(int userPk);

        void onLoadFinished();

    }

    public void setOnItemListener(FollowListener listener) {
        this.listener = listener;
    }

    public FollowerAdapter(Activity activity) {
        this.activity = activity;
        items = new ArrayList<>();

        requestManager= GlideUtils.with(this.activity);

    }

    /**
     * Rebuilds the Glide manager from the stored Activity whenever the field is null, so binding
     * still has a manager to use.
     */
    private GlideRequests getRequestManager(){
        if (requestManager==null){
            requestManager= GlideUtils.with(activity);
        }
        return requestManager;
    }

    // view types: 0 = profile, 1 = progress bar, anything else = native ad
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if(viewType== 0){
            final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_follower_following, parent, false);
            return new ProfileViewHolder(view);
        }else if(viewType== 1){
            final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_progressbar, parent, false);
            return new ProgressViewHolder(view);

        }else{
            final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_native_ad, parent, false);
            return new NativeAdViewHolder(view);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Dispatches on the same type that getItemViewType reported, so the holder made in
        // onCreateViewHolder matches the cast inside each bind method.
        final int viewType=getItemViewType(position);

        if(viewType==0){
            bindProfile(holder,position);
        }else if(viewType==1){
            bindProgressbar(holder,position);
        }else{
            bindNativeAd(holder,position);
        }

    }

        private void bindProgressbar(RecyclerView.ViewHolder holder, int position) {

    }


    private void bindProfile(RecyclerView.ViewHolder holder, int position){
        if(items==null){
            return;
        }

        // The position comes from RecyclerView and lies within getItemCount, so a direct get is in
        // range; a null entry leaves the recycled row unchanged.
        FriendUser item=items.get(position);
        if(item==null){
            return;
        }

        ProfileViewHolder profileViewHolder = (ProfileViewHolder)holder;

        String profile_image_path=null;
        // Only strings containing "http" count as remote image addresses; anything else, null
        // included, falls back to the default avatar below.
        if(item.userProfileImage!=null&&item.userProfileImage.contains("http")){
            profile_image_path=item.userProfileImage;
            if(item.userProfileImage.contains("https:")){
                profile_image_path=item.userProfileImage.replace("https:", "http:" );
            }
        }

        // Clears whatever image a recycled holder still shows, so the previous user's avatar does
        // not flash while Glide loads the new one.
        profileViewHolder.profileImage.setImageBitmap(null);
        // An isProfileVisible of 0 shows the default avatar even when an address exists. Both
        // branches apply the same transformation sized from item_follower_following_profile_size,
        // so default and real avatars look alike.
        if(profile_image_path!=null&&item.isProfileVisible!=0) {
            requestBuilder = getRequestManager().load(profile_image_path).diskCacheStrategy(DiskCacheStrategy.ALL);
            requestBuilder = requestBuilder.apply(bitmapTransform(new ProfileTransformation(App.getContext().getResources().getDimensionPixelSize(R.dimen.item_follower_following_profile_size), 0, ProfileTransformation.CornerType.ALL)));

        }else{
            requestBuilder=getRequestManager().load(R.drawable.img_mycolorfil_profile_default).diskCacheStrategy(DiskCacheStrategy.ALL);
            requestBuilder=requestBuilder.apply(bitmapTransform(new ProfileTransformation(App.getContext().getResources().getDimensionPixelSize(R.dimen.item_follower_following_profile_size), 0, ProfileTransformation.CornerType.ALL)));

        }

        requestBuilder.into(profileViewHolder.profileImage);




        // Setting an empty string stops a recycled row from keeping the previous user's nickname.
        if(item.userNick!=null){
            profileViewHolder.nickText.setText(item.userNick);
        }else{
            profileViewHolder.nickText.setText("");
        }

        //버튼
        profileViewHolder.followButton.setVisibility(View.INVISIBLE);
        // Both buttons start hidden on every bind because holders are reused. Example: with the
        // current user pk 7, an item with userPk 7 and isFollowing 0 shows neither button, userPk
        // 9 with isFollowing 0 shows only follow, and isFollowing 1 shows only following.
        // INVISIBLE keeps the buttons' space, so the row does not shift.
        profileViewHolder.followingButton.setVisibility(View.INVISIBLE);
        if(item.isFollowing==1){
            profileViewHolder.followingButton.setVisibility(View.VISIBLE);
        }else {//follow 이거나 본인이거나.
            int myUserPk= AppPreferences.getInstance().getUser();
            if(item.userPk!= myUserPk) {//내가 아닐때만 follow 버튼
                profileViewHolder.followButton.setVisibility(View.VISIBLE);
            }
        }

        //뱃지
        if(item.isSubscription==1){
            profileViewHolder.subscribeBadge.setVisibility(View.VISIBLE);
        }else{
            // GONE rather than INVISIBLE frees the badge's space for users without a subscription.
            profileViewHolder.subscribeBadge.setVisibility(View.GONE);
        }

    }

    private void bindNativeAd(RecyclerView.ViewHolder holder, int position){

    }

    @Override
    public int getItemCount() {
        // The count includes the progress marker, since it sits in the same list.
        if(items!=null){
            return items.size();
        }
        return 0;
    }

    @Override
    public int getItemViewType(int position) {
        return getType(position);
    }

    public int getType(int pos){
        // getItem returns null for out-of-range positions, and those fall through to type 0.
        FriendUser item= (FriendUser) getItem(pos);
        if(item!=null&&item.isProgressbar){
            return 1;
        }

        return 0;

    }

    public Object getItem(int position) {
        // Bounds-checked lookup: a stale or negative position, such as one a click handler passes,
        // yields null instead of an exception.
        if(items!=null&&position>-1&&position<items.size()) {
            return items.get(position);
        }
        return null;
    }

    public boolean isProgressbar(int position) {
        if (getType(position) == 1) {
            return true;
        } else {
            return false;
        }
    }

    public void removeProgressbar(){
        // Only index 0 is checked, because addProgressbar inserts its marker there. Example:
        // [marker, A, B] becomes [A, B], and RecyclerView is told that row 0 was removed.
        if(items!=null&&items.size()>0){
            boolean is_changed=false;
            if(isProgressbar(0)){
                items.remove(0);
                is_changed=true;
            }
            if(is_changed){
                notifyItemRemoved(0);
            }
        }
    }

    public void addProgressbar(){
        if(items!=null){

            // Removing any current marker first keeps repeated calls from stacking markers at the
            // top.
            removeProgressbar();

            FriendUser item=new FriendUser();
            item.isProgressbar=true;

            removeProgressbar();

            // The marker goes to the top and is announced as a single inserted row.
            items.add(0,item);
            notifyItemInserted(0);
        }
    }

    public void setData(ArrayList<FriendUser> array){
        if(array!=null){
            // Drops the marker so it does not stay above the new page. New users are appended
            // after the existing ones rather than replacing them. A null array leaves both the
            // list and the marker untouched.
            removeProgressbar();
            items.addAll(array);
            notifyDataSetChanged();
        }
    }

    public void clearAll(){
        if(items!=null){
            // Empties the list, marker included, and redraws every row.
            items.clear();
            notifyDataSetChanged();
        }
    }

    public void changeFriendItem(FriendUser item){
        // The argument only gates the refresh; every row is rebound, so changes already made to
        // that item's fields appear on screen.
        if(item!=null){
            notifyDataSetChanged();
        }
    }



    /**
     * Holds the views of one profile row. Its listeners look the item up by the current adapter
     * position instead of capturing it at bind time, so they still act on the right user after
     * rows move.
     */
    public class ProfileViewHolder extends RecyclerView.ViewHolder {
        RelativeLayout root;
        RelativeLayout profileLayout;
        ImageView profileImage;
        TextView nickText;

        LinearLayout followButton;

        LinearLayout followingButton;

        ImageView subscribeBadge;

        ProfileViewHolder(View v) {
            super(v);

            root=(RelativeLayout)v.findViewById(R.id.rl_root);

            profileLayout=(RelativeLayout)v.findViewById(R.id.rl_profile);
            profileImage=(ImageView)v.findViewById(R.id.iv_profile);
            nickText=(TextView)v.findViewById(R.id.tv_nick);

            followButton=(LinearLayout) v.findViewById(R.id.ll_follow);
            followingButton=(LinearLayout)v.findViewById(R.id.ll_following);

            subscribeBadge=(ImageView)v.findViewById(R.id.iv_badge_subsrib);

            profileLayout.setOnClickListener(new DebouncedClickListener() {
                @Override
                public void onOneClick(View v) {
                    // NO_POSITION means the row is being removed or the list is mid-update, so the
                    // tap is dropped.
                    final int position = getAdapterPosition();
                    if (position == RecyclerView.NO_POSITION) return;

                    FriendUser item= (FriendUser) getItem(position);
                    if(item!=null&&listener!=null){
                        // Tapping your own row does nothing, in line with bindProfile hiding the
                        // follow button for yourself.
                        int myUserPk= AppPreferences.getInstance().getUser();
                        if(item.userPk!= myUserPk) {//내가 아닐때만
                            listener.onProfile(item.userPk);
                        }

                    }
                }
            });

            // The nickname is a second tap target with the same rule as the profile area.
            nickText.setOnClickListener(new DebouncedClickListener() {
                @Override
                public void onOneClick(View v) {
                    final int position = getAdapterPosition();
                    if (position == RecyclerView.NO_POSITION) return;

                    FriendUser item= (FriendUser) getItem(position);
                    if(item!=null&&listener!=null){
                        int myUserPk= AppPreferences.getInstance().getUser();
                        if(item.userPk!= myUserPk) {//내가 아닐때만
                            listener.onProfile(item.userPk);
                        }
                    }
                }
            });


            followButton.setOnClickListener(new DebouncedClickListener() {
                @Override
                public void onOneClick(View v) {
                    final int position = getAdapterPosition();
                    if (position == RecyclerView.NO_POSITION) return;

                    FriendUser item = (FriendUser) getItem(position);
                    // Rechecks isFollowing, so a tap on a stale button does not send follow for a
                    // user already followed.
                    if (item != null && item.isFollowing==0 && listener != null) {
                        listener.onFollow(item);

                    }
                }

            });

            followingButton.setOnClickListener(new DebouncedClickListener() {
                @Override
                public void onOneClick(View v) {
                    final int position = getAdapterPosition();
                    if (position == RecyclerView.NO_POSITION) return;

                    FriendUser item = (FriendUser) getItem(position);
                    // Unfollow is sent only while the item is still marked as followed.
                    if (item != null && item.isFollowing==1 && listener != null) {
                        listener.onUnFollow(item);

                    }
                }
            });




        }
    }

    /**
     * Builds an app-install ad view and a content ad view once per holder and adds both to the
     * row.
     */
    public class NativeAdViewHolder extends RecyclerView.ViewHolder{
        LinearLayout layout;

        //admob
        NativeAppInstallAdView appInstallAdView;
        NativeContentAdView contentAdView;

        NativeAdViewHolder(View v) {
            super(v);
            layout=(LinearLayout)v.findViewById(R.id.layout);

            //admob
            //install ad
            appInstallAdView = (NativeAppInstallAdView) activity.getLayoutInflater()
                    .inflate(R.layout.ad_app_install, null);
            // Registering each subview tells the ad view which child shows the headline, image,
            // body, call to action and icon.
            appInstallAdView.setHeadlineView(appInstallAdView.findViewById(R.id.appinstall_headline));
            appInstallAdView.setImageView(appInstallAdView.findViewById(R.id.appinstall_image));
            appInstallAdView.setBodyView(appInstallAdView.findViewById(R.id.appinstall_body));
            appInstallAdView.setCallToActionView(appInstallAdView.findViewById(R.id.appinstall_call_to_action));
            appInstallAdView.setIconView(appInstallAdView.findViewById(R.id.appinstall_app_icon));


            //content ad
            contentAdView= (NativeContentAdView) activity.getLayoutInflater()
                    .inflate(R.layout.ad_content, null);
            contentAdView.setHeadlineView(contentAdView.findViewById(R.id.contentad_headline));
            contentAdView.setImageView(contentAdView.findViewById(R.id.contentad_image));
            contentAdView.setBodyView(contentAdView.findViewById(R.id.contentad_body));
            contentAdView.setCallToActionView(contentAdView.findViewById(R.id.contentad_call_to_action));



            // The item layout's root must be a ViewGroup for this cast; both ad views become its
            // children.
            ViewGroup root = (ViewGroup) v;
            root.addView(appInstallAdView);
            root.addView(contentAdView);
        }

    }

    public class ProgressViewHolder extends RecyclerView.ViewHolder {
        ProgressViewHolder(View v) {
            super(v);
        }
    }
}
