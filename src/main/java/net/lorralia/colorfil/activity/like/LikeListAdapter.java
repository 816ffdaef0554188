/*
 * Backs a RecyclerView list of users who liked something, with paging support. `setData` appends
 * each page to one shared `items` list. While more than `PAGE_ITEM_COUNT` entries remain unloaded,
 * it ends that list with a placeholder `FriendUser` whose `isProgressbar` flag is set. `getType`
 * turns each entry into a view type, and `onCreateViewHolder` and `onBindViewHolder` branch on it.
 * Row click handlers look up the current entry by adapter position and report follow, unfollow and
 * profile taps through `OnLikeItemListener`.
 */
package net.lorralia.colorfil.activity.like;

import static com.bumptech.glide.request.RequestOptions.bitmapTransform;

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
import net.lorralia.colorfil.util.date.DateTimeUtils;
import net.lorralia.colorfil.util.preferences.AppPreferences;
import net.lorralia.colorfil.util.transform.ProfileTransformation;

public class LikeListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Holds real users and progress placeholders in one list, so an index here is also the adapter
     * position.
     */
    private ArrayList<FriendUser> items;
    private GlideRequests glideRequests;
    /**
     * Rebuilt on every user-row bind, so it only ever holds the request for the row bound last.
     */
    private GlideRequest<Drawable> requestBuilder;
    private Activity activity;
    /**
     * Set by `setData` and compared with the loaded row count to decide whether another page is
     * expected; `clearAll` does not reset it.
     */
    private int totalCount;
    private OnLikeItemListener itemListener;
    /**
     * Remaining-item threshold: a progress row is added only while more than this many items are
     * still unloaded.
     */
    public static final int PAGE_ITEM_COUNT = 30;

    public interface OnLikeItemListener {
        void onFollow(FriendUser friendUser);
        void onUnFollow(FriendUser friendUser);
        void onProfile(int userPk);
        void onLoadFinished();
    }

    public void setOnItemListener(OnLikeItemListener listener) {
        itemListener = listener;
    }

    /**
     * The activity is kept for creating Glide requests and for the layout inflater that
     * `AdViewHolder` uses.
     */
    public LikeListAdapter(Activity activity) {
        this.activity = activity;
        items = new ArrayList<>();
        this.glideRequests = GlideUtils.with(this.activity);
    }

    /**
     * Recreates the Glide request manager from the stored activity if the field has been cleared.
     */
    private GlideRequests getRequestManager() {
        if(glideRequests == null) {
            glideRequests = GlideUtils.with(activity);
        }
        return glideRequests;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // View type 0 is a user row and 1 is a progress row, as produced by `getType`; any other
        // value inflates the native ad layout.
        if(viewType == 0) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_like, parent, false);
            return new LikeViewHolder(view);
        } else if(viewType == 1) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_progressbar, parent, false);
            return new ProgressViewHolder(view);
        } else {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_native_ad, parent, false);
            return new AdViewHolder(view);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int type = getItemViewType(position);
        if (type == 0) {
            bindUserItem(holder, position);
        } else if(type == 1) {
            bindProgressItem(holder, position);
        } else {
            bindAdItem(holder, position);
        }
    }

    /**
     * Fills a user row from `items` at the same position; the holder is cast to `LikeViewHolder`,
     * which is the holder that `onCreateViewHolder` builds for type 0.
     */
    private void bindUserItem(RecyclerView.ViewHolder holder, int position) {

        if(items == null)
            return;

        FriendUser item = items.get(position);

        LikeViewHolder viewHolder = (LikeViewHolder) holder;

        // Only absolute URLs are loaded; https is rewritten to http
        String userProfileImage = null;
        if(item.userProfileImage != null && item.userProfileImage.contains("http")) {
            userProfileImage = item.userProfileImage;
            if(item.userProfileImage.contains("https:")) {
                userProfileImage = item.userProfileImage.replace("https:", "http:");
            }
        }

        // Clears the previous bitmap first, so a recycled row does not show another user's picture
        // while Glide loads the new one.
        viewHolder.profileImage.setImageBitmap(null);
        // A missing or non-http URL, or a hidden profile (`isProfileVisible` 0), falls back to the
        // bundled default image; both branches apply the same `ProfileTransformation` sized by the
        // follower/following profile dimension.
        if(userProfileImage == null || item.isProfileVisible == 0) {
            requestBuilder = getRequestManager().load(R.drawable.img_mycolorfil_profile_default)
                    .diskCacheStrategy(DiskCacheStrategy.ALL);
            requestBuilder = requestBuilder.apply(bitmapTransform(new ProfileTransformation(
                    App.getContext().getResources().getDimensionPixelSize(R.dimen.item_follower_following_profile_size),
                    0, ProfileTransformation.CornerType.ALL)));
        } else {
            requestBuilder = getRequestManager().load(userProfileImage)
                    .diskCacheStrategy(DiskCacheStrategy.ALL);
            requestBuilder = requestBuilder.apply(bitmapTransform(new ProfileTransformation(
                    App.getContext().getResources().getDimensionPixelSize(R.dimen.item_follower_following_profile_size),
                    0, ProfileTransformation.CornerType.ALL)));
        }
        requestBuilder.into(viewHolder.profileImage);

        if(item.userNick != null) {
            // A hidden profile shows a fixed placeholder nickname instead of the real one.
            if (item.isProfileVisible == 0) {
                viewHolder.nickText.setText("NickName");
            } else {
                viewHolder.nickText.setText(item.userNick);
            }
        } else {
            viewHolder.nickText.setText("");
        }

        // Both buttons are hidden first because holders are recycled; then at most one is shown,
        // and `INVISIBLE` keeps their space in the layout.
        viewHolder.followLayout.setVisibility(View.INVISIBLE);
        viewHolder.followingLayout.setVisibility(View.INVISIBLE);
        if(item.isFollowing == 1) {
            viewHolder.followingLayout.setVisibility(View.VISIBLE);
        } else {
            // A user who is not followed gets the follow button unless the row is the signed-in
            // user, so the user's own row shows neither button.
            int myUserPk = AppPreferences.getInstance().getUser();
            if(item.userPk != myUserPk)
                viewHolder.followLayout.setVisibility(View.VISIBLE);
        }

        if(item.createDate != null) {
            viewHolder.dateText.setText(DateTimeUtils.relativeTime(item.createDate));
        } else {
            viewHolder.dateText.setText("");
        }

        if(item.isSubscription == 1) {
            viewHolder.subscribeBadge.setVisibility(View.VISIBLE);
        } else {
            viewHolder.subscribeBadge.setVisibility(View.GONE);
        }
    }

    private void bindProgressItem(RecyclerView.ViewHolder holder, int position) {

    }

    private void bindAdItem(RecyclerView.ViewHolder holder, int position) {

    }

    @Override
    public int getItemCount() {
        if(items != null)
            return items.size();
        return 0;
    }

    @Override
    public int getItemViewType(int position) {
        return getType(position);
    }

    /**
     * An out-of-range position gives a null item and falls through to type 0; only entries flagged
     * `isProgressbar` give type 1.
     */
    public int getType(int position) {
        FriendUser item = (FriendUser)getItem(position);
        if(item != null) {
            if(item.isProgressbar) {
                return 1;
            } else {
                return 0;
            }
        } else {
            return 0;
        }
    }

    /**
     * Returns null rather than throwing for a negative or too-large position; `getType` and the
     * click handlers rely on this.
     */
    public Object getItem(int position) {
        if(items != null && position > -1 && position < items.size()) {
            return items.get(position);
        }
        return null;
    }

    public boolean isProgressbar(int position) {
        if(getType(position) == 1) {
            return true;
        }
        return false;
    }

    // Item count without a trailing progress item
    public int getCurrentItemCount() {
        int currentCount = 0;
        if(items != null) {
            currentCount = getItemCount();
            if (currentCount > 10) {
                int lastIndex = currentCount - 1;
                if (isProgressbar(lastIndex)) {
                    return lastIndex;
                }
            }
        }
        return currentCount;
    }

    public void removeProgressbar() {
        if(items != null) {
            boolean isRemove = false;
            // Walks backwards so that removing an entry does not shift the indices still to be
            // checked.
            for (int i = getItemCount() - 1; i >= 0; i--) {
                if(isProgressbar(i)) {
                    items.remove(i);
                    isRemove = true;
                }
            }
            if(isRemove) {
                notifyDataSetChanged();
            }
        }
    }

    /**
     * Example: with totalCount 100 and 30 rows loaded, 100 - 30 = 70 > 30, so a progress row goes
     * after the new page. A null or empty page changes nothing and does not call `onLoadFinished`.
     */
    public void setData(int totalCount, ArrayList<FriendUser> friendUsers) {
        if(friendUsers != null && friendUsers.size() > 0) {
            this.totalCount = totalCount;
            int currentCount = getCurrentItemCount();
            if((this.totalCount - currentCount) > PAGE_ITEM_COUNT) {
                FriendUser progressbar = new FriendUser();
                progressbar.isProgressbar = true;
                removeProgressbar();
                // The placeholder is appended to the caller's list before `addAll`, so it lands
                // last in `items` after any old progress row has been removed.
                friendUsers.add(progressbar);
            } else {
                removeProgressbar();
            }
            items.addAll(friendUsers);
            notifyDataSetChanged();
            if(itemListener != null) {
                itemListener.onLoadFinished();
            }
        }
    }

    /**
     * Only the rows are cleared; `totalCount` keeps its last value until the next `setData`.
     */
    public void clearAll() {
        if(items != null) {
            items.clear();
            notifyDataSetChanged();
        }
    }

    /**
     * A non-null argument triggers a full redraw; rows re-read every field from the objects in
     * `items`, so changes made to those stored objects become visible.
     */
    public void changeFriendItem(FriendUser changeItem) {
        if(changeItem != null) {
            notifyDataSetChanged();
        }
    }

    /**
     * Caches the row's child views and attaches click handlers once per holder, not once per bind.
     */
    public class LikeViewHolder extends RecyclerView.ViewHolder {

        RelativeLayout rootLayout;
        RelativeLayout profileLayout;
        ImageView profileImage;
        TextView nickText;
        TextView dateText;
        LinearLayout followLayout;
        LinearLayout followingLayout;
        ImageView subscribeBadge;

        LikeViewHolder(View view) {
            super(view);

            rootLayout = view.findViewById(R.id.rl_root);
            profileLayout = view.findViewById(R.id.rl_profile);
            profileImage = view.findViewById(R.id.iv_profile);
            nickText = view.findViewById(R.id.tv_nick);
            dateText = view.findViewById(R.id.tv_date);
            followLayout = view.findViewById(R.id.ll_follow);
            followingLayout = view.findViewById(R.id.ll_following);
            subscribeBadge = view.findViewById(R.id.iv_badge_subsrib);

            // The item is read at click time from `getAdapterPosition`, so the handler stays
            // correct after the holder is recycled. Clicks during a pending layout (`NO_POSITION`)
            // and clicks on the user's own row are ignored.
            profileLayout.setOnClickListener(new DebouncedClickListener() {
                @Override
                public void onOneClick(View v) {
                    int pos = getAdapterPosition();
                    if(pos != RecyclerView.NO_POSITION) {
                        FriendUser item = (FriendUser)getItem(pos);
                        if(item != null && itemListener != null) {
                            int myUserPk = AppPreferences.getInstance().getUser();
                            if(item.userPk != myUserPk)
                                itemListener.onProfile(item.userPk);
                        }
                    }
                }
            });

            // The nickname opens the profile under the same rules as the profile picture.
            nickText.setOnClickListener(new DebouncedClickListener() {
                @Override
                public void onOneClick(View v) {
                    int pos = getAdapterPosition();
                    if(pos != RecyclerView.NO_POSITION) {
                        FriendUser item = (FriendUser)getItem(pos);
                        if(item != null && itemListener != null) {
                            int myUserPk = AppPreferences.getInstance().getUser();
                            if(item.userPk != myUserPk)
                                itemListener.onProfile(item.userPk);
                        }
                    }
                }
            });

            // Reports a follow only when the item is not yet followed, matching the rule that
            // shows this button.
            followLayout.setOnClickListener(new DebouncedClickListener() {
                @Override
                public void onOneClick(View v) {
                    int pos = getAdapterPosition();
                    if(pos != RecyclerView.NO_POSITION) {
                        FriendUser item = (FriendUser)getItem(pos);
                        if(item != null && item.isFollowing == 0 && itemListener != null) {
                            itemListener.onFollow(item);
                        }
                    }
                }
            });

            // Reports an unfollow only for an item that is currently followed.
            followingLayout.setOnClickListener(new DebouncedClickListener() {
                @Override
                public void onOneClick(View v) {
                    int pos = getAdapterPosition();
                    if(pos != RecyclerView.NO_POSITION) {
                        FriendUser item = (FriendUser)getItem(pos);
                        if(item != null && item.isFollowing == 1 && itemListener != null) {
                            itemListener.onUnFollow(item);
                        }
                    }
                }
            });
        }
    }

    public class ProgressViewHolder extends RecyclerView.ViewHolder {

        ProgressViewHolder(View view) {
            super(view);

        }
    }

    /**
     * Builds both native ad view kinds once per holder and registers their child views with each
     * ad view.
     */
    public class AdViewHolder extends RecyclerView.ViewHolder {

        LinearLayout rootLayout;
        NativeAppInstallAdView appInstallAdView;
        NativeContentAdView contentAdView;

        AdViewHolder(View view) {
            super(view);

            rootLayout = view.findViewById(R.id.layout);
            // Inflated without a parent and added to the holder's root afterwards, so both ad
            // views end up stacked inside the inflated `item_native_ad` view.
            appInstallAdView = (NativeAppInstallAdView)activity.getLayoutInflater()
                    .inflate(R.layout.ad_app_install, null);
            appInstallAdView.setHeadlineView(appInstallAdView.
                    findViewById(R.id.appinstall_headline));
            appInstallAdView.setImageView(appInstallAdView.findViewById(R.id.appinstall_image));
            appInstallAdView.setBodyView(appInstallAdView.findViewById(R.id.appinstall_body));
            appInstallAdView.setCallToActionView(appInstallAdView.
                    findViewById(R.id.appinstall_call_to_action));
            appInstallAdView.setIconView(appInstallAdView.findViewById(R.id.appinstall_app_icon));
            contentAdView = (NativeContentAdView)activity.getLayoutInflater()
                    .inflate(R.layout.ad_content, null);
            contentAdView.setHeadlineView(contentAdView.findViewById(R.id.contentad_headline));
            contentAdView.setImageView(contentAdView.findViewById(R.id.contentad_image));
            contentAdView.setBodyView(contentAdView.findViewById(R.id.contentad_body));
            contentAdView.setCallToActionView(contentAdView.findViewById(R.id.contentad_call_to_action));

            ViewGroup parent = (ViewGroup) view;
            parent.addView(appInstallAdView);
            parent.addView(contentAdView);
        }
    }

}
