/*
 * Backs a RecyclerView of user rows, each showing a profile image, nickname, subscription badge,
 * follow or following button and up to four post thumbnails, with a marker row that shows a
 * progress bar while more pages remain. Pages arrive through setData, which appends them to one
 * shared list, decides from the total count whether a trailing progress marker is needed, then
 * refreshes the whole list and calls onLoadFinished. Row clicks are passed to a
 * UserActionListener, which is expected to do the follow or unfollow work and then report back
 * through changeUserFollow. getShortTopUsers copies up to six not-yet-followed users out of the
 * same list.
 */
package net.lorralia.colorfil.activity.inspiration;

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
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.gms.ads.formats.NativeAppInstallAdView;
import com.google.android.gms.ads.formats.NativeContentAdView;

import java.util.ArrayList;
import java.util.Collections;

import net.lorralia.colorfil.App;
import net.lorralia.colorfil.GlideRequest;
import net.lorralia.colorfil.GlideRequests;
import net.lorralia.colorfil.GlideUtils;
import net.lorralia.colorfil.R;
import net.lorralia.colorfil.model.FriendUser;
import net.lorralia.colorfil.model.Post;
import net.lorralia.colorfil.model.TopUser;
import net.lorralia.colorfil.util.DisplayUtils;
import net.lorralia.colorfil.util.transform.ProfileTransformation;
import net.lorralia.colorfil.util.click.DebouncedClickListener;
import net.lorralia.colorfil.util.preferences.AppPreferences;

public class TopUserAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Page size used by the two-argument setData: a progress marker is added only when more than
     * this many items are still unloaded.
     */
    public static final int PAGE_ITEM_COUNT = 30;

    /**
     * Created in the constructor; getRequestManager recreates it if it is ever null.
     */
    private GlideRequests requestManager;

    /**
     * May stay null; every callback site checks it before calling.
     */
    private UserActionListener listener;

    public void setOnItemListener(UserActionListener listener) {
        this.listener = listener;
    }

    /**
     * Receives row actions and load completion; the adapter only changes follow state itself when
     * changeUserFollow is called.
     */
    public interface UserActionListener {
        void onFollow(TopUser user);
        void onUnFollow(TopUser user);
        void onProfile(int userPk);
        void onLoadFinished();
    }

    private Activity activity;
    /**
     * Total reported by the last two-argument setData call with a non-empty page; the paging
     * decision compares it with the items already held.
     */
    private int totalItemCount;
    /**
     * Holds user rows and progress markers together; a marker is a TopUser whose isProgressbar
     * flag is set.
     */
    private ArrayList<TopUser> items;
    /**
     * Scratch field shared by all binds: each image load overwrites it and calls into() right
     * away, so it only ever holds the latest request.
     */
    private GlideRequest<Drawable> imageRequestBuilder;

    public TopUserAdapter(Activity activity) {
        this.activity = activity;
        this.items = new ArrayList<>();
        requestManager = GlideUtils.with(this.activity);
    }

    private GlideRequests getRequestManager() {
        if (requestManager == null) {
            requestManager = GlideUtils.with(activity);
        }
        return requestManager;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Type 0 is a user row and type 1 is the progress marker, matching getType; any other
        // value falls through to the native ad layout.
        if (viewType == 0) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_top_user, parent, false);
            return new UserViewHolder(view);
        }

        if (viewType == 1) {
            View progress = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_progressbar, parent, false);
            return new ProgressViewHolder(progress);
        }

        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_native_ad, parent, false);
        return new AdViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int viewType = getItemViewType(position);
        if (viewType == 0) {
            bindUserViewHolder(holder, position);
        } else if (viewType == 1) {
            bindProgressViewHolder(holder, position);
        } else {
            bindAdViewHolder(holder, position);
        }
    }

    /**
     * Fills one user row from the item at the same position; recycled holders keep old state, so
     * every view below is set or cleared explicitly.
     */
    private void bindUserViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (items == null) {
            return;
        }

        TopUser item = items.get(position);
        if (item == null) {
            return;
        }

        UserViewHolder userViewHolder = (UserViewHolder) holder;

        // Profile Image
        String profileUrl = null;
        // Only strings containing "http" count as remote URLs; anything else, including null,
        // falls back to the default drawable below.
        if (item.profileImage != null && item.profileImage.contains("http")) {
            profileUrl = item.profileImage;
            if (item.profileImage.contains("https:")) {
                profileUrl = item.profileImage.replace("https:", "http:");
            }
        }
        // Clears the previous bitmap so a recycled row does not show another user's picture while
        // the new load runs.
        userViewHolder.profileImage.setImageBitmap(null);
        // A remote image is used only when the profile is visible; a hidden profile, flag 0, gets
        // the default drawable even if it has a URL.
        if (profileUrl != null && item.isProfileVisible != 0) {
            imageRequestBuilder = getRequestManager()
                    .load(profileUrl)
                    .diskCacheStrategy(DiskCacheStrategy.ALL);

            // Both branches apply the same ProfileTransformation sized from the profile dimension,
            // so remote and default images look alike.
            imageRequestBuilder = imageRequestBuilder.apply(RequestOptions.bitmapTransform(new ProfileTransformation(App.getContext().getResources().getDimensionPixelSize(R.dimen.item_follower_following_profile_size), 0, ProfileTransformation.CornerType.ALL)));
        } else {
            imageRequestBuilder = getRequestManager()
                    .load(R.drawable.img_mycolorfil_profile_default)
                    .diskCacheStrategy(DiskCacheStrategy.ALL);

            imageRequestBuilder = imageRequestBuilder.apply(RequestOptions.bitmapTransform(new ProfileTransformation(App.getContext().getResources().getDimensionPixelSize(R.dimen.item_follower_following_profile_size), 0, ProfileTransformation.CornerType.ALL)));

        }
        imageRequestBuilder.into(userViewHolder.profileImage);

        // User Name
        if (item.userNick != null) {
            // A hidden profile shows the literal "Nickname" instead of the real nick; a null nick
            // always shows empty text.
            if (item.isProfileVisible == 0) {
                userViewHolder.nickText.setText("Nickname");
            } else {
                userViewHolder.nickText.setText(item.userNick);
            }
        } else {
            userViewHolder.nickText.setText("");
        }

        // Subscription Badge
        if (item.isSubscription == 1) {
            userViewHolder.subscriptionBadge.setVisibility(View.VISIBLE);
        } else {
            userViewHolder.subscriptionBadge.setVisibility(View.GONE);
        }

        // Follow or Following
        userViewHolder.followLayout.setVisibility(View.INVISIBLE);
        // Both buttons start INVISIBLE, not GONE, so the row keeps its layout space even when
        // neither button shows.
        userViewHolder.followingLayout.setVisibility(View.INVISIBLE);
        if (item.isFollowing == 1) {
            userViewHolder.followingLayout.setVisibility(View.VISIBLE);
        } else {
            // Rows that are not followed show the follow button unless the row belongs to the
            // signed-in user, so no one is offered to follow themselves.
            int user = AppPreferences.getInstance().getUser();
            if (item.userPk != user) {
                userViewHolder.followLayout.setVisibility(View.VISIBLE);
            }
        }

        // Post Images
        if (item.postsArrayList != null) {
            userViewHolder.sheetsLayout.setVisibility(View.VISIBLE);
            int skipCount = 0;
            // Arrays let one loop handle the four fixed thumbnail slots in order.
            ImageView[] postImages = {userViewHolder.postImage1, userViewHolder.postImage2, userViewHolder.postImage3, userViewHolder.postImage4};
            RelativeLayout[] postLayouts = {userViewHolder.sheetLayout1, userViewHolder.sheetLayout2, userViewHolder.sheetLayout3, userViewHolder.sheetLayout4};

            // Each slot is cleared and hidden first, then shown only if a post with a thumbnail
            // exists at that index.
            for (int i = 0; i < 4; i++) {
                postImages[i].setImageBitmap(null);
                postLayouts[i].setVisibility(View.INVISIBLE);

                if (item.postsArrayList.size() > i) {
                    Post post = item.postsArrayList.get(i);
                    if (post != null) {
                        if (post.thumImage != null) {
                            imageRequestBuilder = getRequestManager()
                                    .load(post.thumImage)
                                    .diskCacheStrategy(DiskCacheStrategy.ALL);

                            imageRequestBuilder = imageRequestBuilder.apply(RequestOptions.bitmapTransform(new RoundedCorners(App.getContext().getResources().getDimensionPixelSize(R.dimen.border_radius_add_store))));

                            imageRequestBuilder.into(postImages[i]);

                            postLayouts[i].setVisibility(View.VISIBLE);
                        } else {
                            postImages[i].setImageBitmap(null);
                            postLayouts[i].setVisibility(View.INVISIBLE);
                        }
                    } else {
                        postImages[i].setImageBitmap(null);
                        postLayouts[i].setVisibility(View.INVISIBLE);
                    }
                } else {
                    // skipCount counts slots past the end of the post list; it reaches 4 only for
                    // an empty list. With 2 posts, slots 0 and 1 load, slots 2 and 3 stay
                    // invisible, skipCount ends at 2 and the strip stays visible.
                    skipCount++;
                    postImages[i].setImageBitmap(null);
                    postLayouts[i].setVisibility(View.INVISIBLE);

                    if (skipCount == 4) {
                        // An empty post list hides the whole strip; slots that are null or have no
                        // thumbnail only hide themselves.
                        userViewHolder.sheetsLayout.setVisibility(View.GONE);
                    }
                }
            }
        } else {
            userViewHolder.sheetsLayout.setVisibility(View.GONE);
        }
    }

    private void bindProgressViewHolder(RecyclerView.ViewHolder holder, int position) {

    }

    private void bindAdViewHolder(RecyclerView.ViewHolder holder, int position) {

    }

    @Override
    public int getItemCount() {
        return items != null ? items.size() : 0;
    }

    @Override
    public int getItemViewType(int position) {
        return getType(position);
    }

    /**
     * Returns 1 for a progress marker and 0 otherwise, including out-of-range positions, where
     * getItem yields null.
     */
    public int getType(int position) {
        int resource = 0;
        TopUser item = (TopUser) getItem(position);
        if (item != null && item.isProgressbar) {
            resource = 1;
        }

        return resource;
    }

    public Object getItem(int position) {
        // Bounds-checked lookup: negative or too-large positions return null instead of throwing.
        if (items != null && (position > -1 && position < items.size())) {
            return items.get(position);
        }
        return null;
    }

    public boolean isProgressbar(int position) {
        return getType(position) == 1;
    }

    /**
     * Counts real items by leaving out a trailing progress marker, but only when more than 10
     * items are held. With 31 items ending in a marker it returns 30; with 8 items ending in a
     * marker it returns 8.
     */
    public int getCurrentItemCount() {
        if (items != null) {
            int itemCount = getItemCount();

            if (itemCount > 10) {
                int position = itemCount -1;
                if (isProgressbar(position)) {
                    return position;
                }
            }
            return itemCount;
        }
        return 0;
    }

    public void removeProgressbar() {
        if (items != null) {
            boolean needUpdate = false;
            // Walks from the end so removing a marker does not shift the indices still to be
            // checked.
            for (int i = getItemCount() - 1; i >= 0; i--) {
                if (isProgressbar(i)) {
                    items.remove(i);
                    needUpdate = true;
                }
            }
            if (needUpdate) {
                notifyDataSetChanged();
            }
        }
    }

    /**
     * Appends one page. The new items are ignored if the page is null or empty, and then
     * totalItemCount is left as it was. Example: totalCount 100 with 30 real items held gives 70 >
     * 30, so a marker goes at the end of the page; with 80 held, 20 is not above 30 and no marker
     * is added.
     */
    public void setData(int totalCount, ArrayList<TopUser> items) {
        if (items != null && items.size() > 0) {
            this.totalItemCount = totalCount;
            // Read before removeProgressbar runs, so a trailing marker is left out of the count
            // only through getCurrentItemCount's own rule.
            int currentItemCount = getCurrentItemCount();

            if ((this.totalItemCount - currentItemCount) > PAGE_ITEM_COUNT) {
                TopUser topUser = new TopUser();
                topUser.isProgressbar = true;
                removeProgressbar();
                // The marker is added to the caller's list, after its users, so addAll below puts
                // it last in the adapter.
                items.add(topUser);
            } else {
                removeProgressbar();
            }

            this.items.addAll(items);
            notifyDataSetChanged();

            if (listener != null) {
                listener.onLoadFinished();
            }
        }
    }

    /**
     * Appends without any paging or marker handling; an empty but non-null list still triggers a
     * refresh and onLoadFinished.
     */
    public void setData(ArrayList<TopUser> items) {
        if (items != null) {
            this.items.addAll(items);
            notifyDataSetChanged();

            if (listener != null) {
                listener.onLoadFinished();
            }
        }
    }

    public void clearAll() {
        if (items != null) {
            items.clear();
            notifyDataSetChanged();
        }
    }

    /**
     * Reorders every entry in place, progress markers included, then redraws all rows.
     */
    public void shuffle() {
        if (items != null) {
            Collections.shuffle(items);
            notifyDataSetChanged();
        }
    }

    /**
     * Sets the follow flag locally after a follow or unfollow. Non-positive ids are ignored. The
     * loop stops at the first row with this id whose flag differs; rows that already match are
     * skipped.
     */
    public void changeUserFollow(int userPk, boolean isFollow) {
        if (userPk > 0) {
            boolean updated = false;
            for (TopUser user : items) {
                if (user.userPk == userPk) {
                    if (user.isFollowing != (isFollow ? 1 : 0)) {
                        user.isFollowing = (isFollow ? 1 : 0);
                        updated = true;
                        break;
                    }
                }
            }

            // A full refresh runs only if a flag actually changed, so repeated calls with the same
            // state cost nothing.
            if (updated) {
                notifyDataSetChanged();
            }
        }
    }

    /**
     * Scans from the end of the list and collects up to six users that are not progress markers
     * and are not followed, copying each one's profile image, nick, id, visibility and validation
     * flags into a new FriendUser.
     */
    public ArrayList<FriendUser> getShortTopUsers() {
        if (items != null) {
            ArrayList<FriendUser> friendUserList = new ArrayList<>();
            for (int i = items.size() -1; i >= 0; i--) {
                TopUser topUser = items.get(i);
                if (!topUser.isProgressbar && topUser.isFollowing == 0 && friendUserList.size() < 6) {
                    FriendUser friendUser = new FriendUser();
                    friendUser.userProfileImage = topUser.profileImage;
                    friendUser.userNick = topUser.userNick;
                    friendUser.userPk = topUser.userPk;
                    friendUser.isProfileVisible = topUser.isProfileVisible;
                    friendUser.isProfileValidated = topUser.isProfileValidated;
                    friendUserList.add(friendUser);
                }
            }

            return friendUserList;
        }
        // The caller must handle null, returned only when the backing list is null.
        return null;
    }

    public class ProgressViewHolder extends RecyclerView.ViewHolder {
        ProgressViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Builds both native ad layouts once per holder and registers their asset views, so ad content
     * can later be filled into whichever one is used.
     */
    public class AdViewHolder extends RecyclerView.ViewHolder {
        LinearLayout container;
        NativeAppInstallAdView appInstallAdView;
        NativeContentAdView contentAdView;

        AdViewHolder(View itemView) {
            super(itemView);
            container = itemView.findViewById(R.id.layout);

            // Inflated with no parent, then attached to the item root below; both ad views become
            // children of the same row.
            appInstallAdView = (NativeAppInstallAdView) activity.getLayoutInflater().inflate(R.layout.ad_app_install, null);
            appInstallAdView.setHeadlineView(appInstallAdView.findViewById(R.id.appinstall_headline));
            appInstallAdView.setImageView(appInstallAdView.findViewById(R.id.appinstall_image));
            appInstallAdView.setBodyView(appInstallAdView.findViewById(R.id.appinstall_body));
            appInstallAdView.setCallToActionView(appInstallAdView.findViewById(R.id.appinstall_call_to_action));
            appInstallAdView.setIconView(appInstallAdView.findViewById(R.id.appinstall_app_icon));

            contentAdView = (NativeContentAdView) activity.getLayoutInflater().inflate(R.layout.ad_content, null);
            contentAdView.setHeadlineView(contentAdView.findViewById(R.id.contentad_headline));
            contentAdView.setImageView(contentAdView.findViewById(R.id.contentad_image));
            contentAdView.setBodyView(contentAdView.findViewById(R.id.contentad_body));
            contentAdView.setCallToActionView(contentAdView.findViewById(R.id.contentad_call_to_action));

            ViewGroup viewGroup = (ViewGroup) itemView;
            viewGroup.addView(appInstallAdView);
            viewGroup.addView(contentAdView);
        }
    }

    /**
     * Looks up all row views once and attaches click handlers that read the row's current item
     * when clicked, not the one bound at creation.
     */
    public class UserViewHolder extends RecyclerView.ViewHolder {
        RelativeLayout userLayout;

        RelativeLayout profileLayout;
        ImageView profileImage;
        ImageView subscriptionBadge;
        TextView nickText;
        LinearLayout followLayout;
        LinearLayout followingLayout;

        LinearLayout sheetsLayout;
        RelativeLayout sheetLayout1;
        RelativeLayout sheetLayout2;
        RelativeLayout sheetLayout3;
        RelativeLayout sheetLayout4;
        ImageView postImage1;
        ImageView postImage2;
        ImageView postImage3;
        ImageView postImage4;

        UserViewHolder(View itemView) {
            super(itemView);
            userLayout = itemView.findViewById(R.id.rl_user);

            profileLayout = itemView.findViewById(R.id.rl_profile);
            profileImage = itemView.findViewById(R.id.iv_profile);
            nickText = itemView.findViewById(R.id.tv_nick);
            subscriptionBadge = itemView.findViewById(R.id.iv_badge_subsrib);

            followLayout = itemView.findViewById(R.id.ll_follow);
            followingLayout = itemView.findViewById(R.id.ll_following);

            sheetsLayout = itemView.findViewById(R.id.ll_sheets);
            sheetLayout1 = itemView.findViewById(R.id.rl_sheet_01);
            sheetLayout2 = itemView.findViewById(R.id.rl_sheet_02);
            sheetLayout3 = itemView.findViewById(R.id.rl_sheet_03);
            sheetLayout4 = itemView.findViewById(R.id.rl_sheet_04);

            postImage1 = itemView.findViewById(R.id.iv_image1);
            postImage2 = itemView.findViewById(R.id.iv_image2);
            postImage3 = itemView.findViewById(R.id.iv_image3);
            postImage4 = itemView.findViewById(R.id.iv_image4);

            // Square sheets: four per row, sized from the display width minus paddings and margins
            ViewGroup.LayoutParams params1 = sheetLayout1.getLayoutParams();
            // Four square slots share one row: the display width minus two side paddings and three
            // gaps between slots, divided by 4. For example, width 1080, padding 32 and margin 16
            // give (1080 − 64 − 48) / 4 = 242, used as each slot's height.
            int width = (DisplayUtils.getDisplayWidth() -
                    (App.getContext().getResources().getDimensionPixelSize(R.dimen.artist_recyclerview_padding) * 2) -
                    (App.getContext().getResources().getDimensionPixelSize(R.dimen.item_artist_featured_sheet_margin_left) * 3)) / 4;
            params1.height = width;
            sheetLayout1.setLayoutParams(params1);

            ViewGroup.LayoutParams params2 = sheetLayout2.getLayoutParams();
            params2.height = width;
            sheetLayout2.setLayoutParams(params2);

            ViewGroup.LayoutParams params3 = sheetLayout3.getLayoutParams();
            params3.height = width;
            sheetLayout3.setLayoutParams(params3);

            ViewGroup.LayoutParams params4 = sheetLayout4.getLayoutParams();
            params4.height = width;
            sheetLayout4.setLayoutParams(params4);

            // DebouncedClickListener is used for every button, so only onOneClick runs the action.
            profileLayout.setOnClickListener(new DebouncedClickListener() {

                @Override
                public void onOneClick(View v) {
                    int pos = getAdapterPosition();
                    // NO_POSITION means the holder is not bound to an item, for example during a
                    // data change, so the click is dropped.
                    if (pos != RecyclerView.NO_POSITION) {
                        TopUser item = (TopUser) getItem(pos);
                        if (item != null && listener != null) {
                            int user = AppPreferences.getInstance().getUser();
                            // Opening a profile is skipped for the signed-in user's own row.
                            if (item.userPk != user) {
                                listener.onProfile(item.userPk);
                            }
                        }
                    }
                }
            });

            followLayout.setOnClickListener(new DebouncedClickListener() {

                @Override
                public void onOneClick(View v) {
                    int pos = getAdapterPosition();
                    if (pos != RecyclerView.NO_POSITION) {
                        TopUser item = (TopUser) getItem(pos);
                        // Re-checks the flag at click time so the follow action fires only for a
                        // row that is still unfollowed.
                        if (item != null && item.isFollowing == 0 && listener != null) {
                            listener.onFollow(item);
                        }
                    }
                }
            });

            followingLayout.setOnClickListener(new DebouncedClickListener() {

                @Override
                public void onOneClick(View v) {
                    int pos = getAdapterPosition();
                    if (pos != RecyclerView.NO_POSITION) {
                        TopUser item = (TopUser) getItem(pos);
                        // The unfollow action fires only while the row is still marked as
                        // followed.
                        if (item != null && item.isFollowing == 1 && listener != null) {
                            listener.onUnFollow(item);
                        }
                    }
                }
            });

            // Tapping the thumbnail strip opens the same profile as tapping the avatar, with the
            // same own-user check.
            sheetsLayout.setOnClickListener(new DebouncedClickListener() {

                @Override
                public void onOneClick(View v) {
                    int pos = getAdapterPosition();
                    if (pos != RecyclerView.NO_POSITION) {
                        TopUser item = (TopUser) getItem(pos);
                        if (item != null && listener != null) {
                            int user = AppPreferences.getInstance().getUser();
                            if (item.userPk != user) {
                                listener.onProfile(item.userPk);
                            }
                        }
                    }
                }
            });
        }
    }
}
