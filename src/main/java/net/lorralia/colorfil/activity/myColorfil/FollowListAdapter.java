/*
 * Feeds a RecyclerView with a paged list of follower or following users: one profile row per
 * FriendUser, plus a trailing progress row while more pages remain on the server. Callers append
 * each page through setData, which first decides whether a progress row belongs at the end, and
 * they empty the list with clearAll. Row taps become OnFollowListener callbacks (profile, follow,
 * unfollow) by reading the row's current adapter position at tap time, and setData reports each
 * appended page through onLoadFinished. Profile pictures load through one Glide request manager
 * tied to the activity.
 */
package net.lorralia.colorfil.activity.myColorfil;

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
import net.lorralia.colorfil.GlideUtils;
import net.lorralia.colorfil.GlideRequest;
import net.lorralia.colorfil.GlideRequests;
import net.lorralia.colorfil.R;
import net.lorralia.colorfil.model.FriendUser;
import net.lorralia.colorfil.util.transform.ProfileTransformation;
import net.lorralia.colorfil.util.click.DebouncedClickListener;
import net.lorralia.colorfil.util.preferences.AppPreferences;

public class FollowListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Activity activity;
    private GlideRequests requestManager;
    /**
     * Rebuilt on every profile bind; each request is used only for the row that built it, right
     * after it is built.
     */
    private GlideRequest<Drawable> requestBuilder;

    /**
     * Page size used for paging: setData keeps a progress row while more than one page remains,
     * and getCurrentItemCount uses half of it as a threshold.
     */
    public static final int PAGE_ITEM_COUNT = 20;

    /**
     * Profile rows plus any progress row, which is marked by FriendUser.isProgressbar; indexes
     * here are adapter positions.
     */
    private ArrayList<FriendUser> items;
    private OnFollowListener listener;

    public void setOnItemListener(OnFollowListener listener) {
        this.listener = listener;
    }

    /**
     * Each callback is skipped while no listener is set.
     */
    public interface OnFollowListener {
        void onLoadFinished();

        void onProfile(int pk);

        void onFollow(FriendUser friend);

        void onUnFollow(FriendUser friend);
    }

    public FollowListAdapter(Activity activity) {
        super();
        this.activity = activity;

        this.items = new ArrayList<>();

        requestManager = GlideUtils.with(this.activity);
    }

    /**
     * Recreates the manager from the activity when the field is null, so a bind never uses a null
     * manager.
     */
    private GlideRequests getRequestManager() {
        if (requestManager == null) {
            requestManager = GlideUtils.with(activity);
        }

        return requestManager;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // viewType comes from getItemViewType: 0 is a profile row, 1 a progress row, and any other
        // value an ad row.
        if (viewType == 0) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_follower_following, parent, false);
            return new ProfileViewHolder(view);

        } else if (viewType == 1) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_progressbar, parent, false);
            return new ProgressViewHolder(view);

        } else {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_native_ad, parent, false);
            return new AdViewHolder(view);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int itemViewType = getItemViewType(position);

        if (itemViewType == 0) {
            bindProfileItem(holder, position);

        } else if (itemViewType == 1) {
            bindProgressItem(holder, position);

        } else {
            bindAdItem(holder, position);
        }
    }

    private void bindProfileItem(RecyclerView.ViewHolder holder, int position) {
        // Returns early on a null list or a null FriendUser, leaving a recycled row's old contents
        // on screen.
        if (items == null) {
            return;
        }
        FriendUser profile = items.get(position);
        if (profile == null) {
            return;
        }

        ProfileViewHolder vh = (ProfileViewHolder) holder;

        // url stays null when there is no image string or it lacks "http"; a null url or a hidden
        // profile (isProfileVisible 0) loads the bundled default picture instead.
        String url = null;
        if (profile.userProfileImage != null && profile.userProfileImage.contains("http")) {
            url = profile.userProfileImage;
            if (profile.userProfileImage.contains("https:")) {
                url = profile.userProfileImage.replace("https:", "http:");
            }
        }

        // Clears a recycled row's previous bitmap so it does not show while the new image loads.
        vh.profileImage.setImageBitmap(null);

        if (url != null && profile.isProfileVisible != 0) {
            requestBuilder = this.getRequestManager().load(url).diskCacheStrategy(DiskCacheStrategy.ALL);
            // Both branches crop to the same pixel size, with 0 as the next argument and all
            // corners; only the image source differs.
            requestBuilder = requestBuilder.apply(bitmapTransform(new ProfileTransformation(
                    App.getContext().getResources().getDimensionPixelSize(R.dimen.item_follower_following_profile_size)
                    , 0, ProfileTransformation.CornerType.ALL)));

        } else {
            requestBuilder = this.getRequestManager().load(R.drawable.img_mycolorfil_profile_default).diskCacheStrategy(DiskCacheStrategy.ALL);
            requestBuilder = requestBuilder.apply(bitmapTransform(new ProfileTransformation(
                    App.getContext().getResources().getDimensionPixelSize(R.dimen.item_follower_following_profile_size)
                    , 0, ProfileTransformation.CornerType.ALL)));
        }
        requestBuilder.into(vh.profileImage);

        // A hidden profile shows the fixed text "Nickname" instead of the real nick, but only when
        // a nick exists; a null nick blanks the text.
        if (profile.userNick != null) {
            if (profile.isProfileVisible == 0) {
                vh.nickText.setText("Nickname");

            } else {
                vh.nickText.setText(profile.userNick);
            }
        } else {
            vh.nickText.setText("");
        }

        // Both buttons are hidden first because holders are recycled. A followed row then shows
        // the following button; any other row shows follow unless its userPk equals the signed-in
        // user's pk, which shows neither.
        vh.followLayout.setVisibility(View.INVISIBLE);
        vh.followingLayout.setVisibility(View.INVISIBLE);

        if (profile.isFollowing == 1) { // 팔로잉 상태
            vh.followingLayout.setVisibility(View.VISIBLE);

        } else {
            int pk = AppPreferences.getInstance().getUser();
            if (profile.userPk != pk) {
                vh.followLayout.setVisibility(View.VISIBLE);
            }
        }

        // GONE rather than INVISIBLE lets the badge's space collapse.
        if (profile.isSubscription == 1) {
            vh.subscribeBadge.setVisibility(View.VISIBLE);

        } else {
            vh.subscribeBadge.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        if (items != null) {
            return items.size();
        }

        return 0;
    }

    @Override
    public int getItemViewType(int position) {
        return getType(position);
    }

    /**
     * Any FriendUser flagged isProgressbar is type 1; everything else, including an out-of-range
     * position where getItem returns null, is type 0.
     */
    public int getType(int position) {
        int type = 0; // 리스트
        FriendUser item = (FriendUser) getItem(position);
        if (item != null && item.isProgressbar) {
            type = 1; // Progressbar
        }

        return type;
    }

    /**
     * Returns null rather than throwing for negative or too-large positions; getType and the tap
     * handlers rely on this.
     */
    public Object getItem(int position) {
        if (items != null && position > -1 && position < items.size()) {
            return items.get(position);
        }

        return null;
    }

    public boolean isProgressbar(int index) {
        boolean isProgress = false;
        int viewType = getType(index);
        if (viewType == 1) {
            isProgress = true;
        }

        return isProgress;
    }

    /**
     * Counts real rows by leaving out a trailing progress row, but only once the list holds more
     * than half a page. Example: 21 rows ending in a progress row give 20, while 8 rows ending in
     * one give 8.
     */
    public int getCurrentItemCount() {
        int curItemCount = 0;
        if (items != null) {
            int count = getItemCount();
            if (count > PAGE_ITEM_COUNT / 2 && isProgressbar(count - 1)) { // 프로그래스바 체크
                curItemCount = count - 1; // 프로그래스바
            } else {
                curItemCount = count;
            }
        }

        return curItemCount;
    }

    /**
     * Walks backward so a removal never shifts indexes still to be checked, and notifies only if
     * something was removed.
     */
    public void removeProgressbar() {
        if (items != null) {
            boolean change = false;
            int removeItemCount = getItemCount() - 1;
            for (int i = removeItemCount; i >= 0; --i) {
                if (isProgressbar(i)) {
                    items.remove(i);
                    change = true;
                }
            }

            if (change) {
                notifyDataSetChanged();
            }
        }
    }

    /**
     * Total count from the last non-empty setData call.
     */
    private int itemTotal;

    /**
     * A null or empty page is ignored, with no notify and no onLoadFinished. The check uses the
     * row count before this page is added: with totalCount 50 and 20 rows shown, 30 remain, which
     * is more than 20, so the old progress row is dropped and a new one is appended to collect
     * itself and lands at the end of items. With 40 shown, 10 remain, so the progress row is only
     * removed.
     */
    public void setData(int totalCount, ArrayList<FriendUser> collect) {
        if (collect != null && collect.size() > 0) {
            this.itemTotal = totalCount;
            int currentItemCount = getCurrentItemCount();
            if ((itemTotal - currentItemCount) > PAGE_ITEM_COUNT) {
                FriendUser progressBar = new FriendUser();
                progressBar.isProgressbar = true;
                removeProgressbar();
                collect.add(progressBar);
            } else {
                removeProgressbar();
            }
            items.addAll(collect);

            notifyDataSetChanged();

            if (listener != null) {
                listener.onLoadFinished();
            }
        }
    }

    /**
     * Empties the same list object and notifies whenever the list exists.
     */
    public void clearAll() {
        if (items != null) {
            items.clear();

            notifyDataSetChanged();
        }
    }

    /**
     * Leaves the list alone and redraws every row; bindProfileItem reads the FriendUser's fields
     * again, so changes made to the same object appear.
     */
    public void changeFriendItem(FriendUser item) {
        if (item != null) {
            notifyDataSetChanged();
        }
    }

    public class ProgressViewHolder extends RecyclerView.ViewHolder {
        ProgressViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Inflates an app-install and a content native ad view with no parent, registers their asset
     * views with the ad SDK, and adds both to the row, whose root must be a ViewGroup.
     */
    public class AdViewHolder extends RecyclerView.ViewHolder {
        LinearLayout layout;
        NativeAppInstallAdView appInstallAdView;
        NativeContentAdView contentAdView;

        AdViewHolder(View itemView) {
            super(itemView);

            layout = itemView.findViewById(R.id.layout);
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

            ((ViewGroup) itemView).addView(appInstallAdView);
            ((ViewGroup) itemView).addView(contentAdView);
        }
    }

    public class ProfileViewHolder extends RecyclerView.ViewHolder {
        RelativeLayout rootLayout;
        RelativeLayout profileLayout;
        ImageView profileImage;
        TextView nickText;
        LinearLayout followLayout;
        LinearLayout followingLayout;
        ImageView subscribeBadge;

        ProfileViewHolder(View itemView) {
            super(itemView);

            rootLayout = itemView.findViewById(R.id.rl_root);
            profileLayout = itemView.findViewById(R.id.rl_profile);
            profileImage = itemView.findViewById(R.id.iv_profile);
            nickText = itemView.findViewById(R.id.tv_nick);
            followLayout = itemView.findViewById(R.id.ll_follow);
            followingLayout = itemView.findViewById(R.id.ll_following);
            subscribeBadge = itemView.findViewById(R.id.iv_badge_subsrib);

            // Tap handlers read getAdapterPosition at click time instead of using the bind
            // position, and do nothing for NO_POSITION, when the row is gone or not yet laid out.
            profileLayout.setOnClickListener(new DebouncedClickListener() {
                @Override
                public void onOneClick(View view) {
                    int index = getAdapterPosition();
                    if (index != RecyclerView.NO_POSITION) {
                        FriendUser item = (FriendUser) getItem(index);
                        if (item != null && listener != null) {
                            int pk = AppPreferences.getInstance().getUser();
                            // A tap on the signed-in user's own row fires no callback.
                            if (item.userPk == pk) { // 자신

                            } else {
                                listener.onProfile(item.userPk);
                            }
                        }
                    }
                }
            });

            nickText.setOnClickListener(new DebouncedClickListener() {
                @Override
                public void onOneClick(View view) {
                    int index = getAdapterPosition();
                    if (index != RecyclerView.NO_POSITION) {
                        FriendUser item = (FriendUser) getItem(index);
                        if (item != null && listener != null) {
                            int pk = AppPreferences.getInstance().getUser();
                            if (item.userPk == pk) { // 자신

                            } else {
                                listener.onProfile(item.userPk);
                            }
                        }
                    }
                }
            });

            followLayout.setOnClickListener(new DebouncedClickListener() {
                @Override
                public void onOneClick(View view) {
                    int index = getAdapterPosition();
                    if (index != RecyclerView.NO_POSITION) {
                        FriendUser item = (FriendUser) getItem(index);
                        // Follow fires only while isFollowing is 0 and unfollow only while it is
                        // 1, so a tap on a row whose state has already changed is ignored.
                        if (item != null && item.isFollowing == 0 && listener != null) {
                            listener.onFollow(item);
                        }
                    }
                }
            });

            followingLayout.setOnClickListener(new DebouncedClickListener() {
                @Override
                public void onOneClick(View view) {
                    int index = getAdapterPosition();
                    if (index != RecyclerView.NO_POSITION) {
                        FriendUser item = (FriendUser) getItem(index);
                        if (item != null && item.isFollowing == 1 && listener != null) {
                            listener.onUnFollow(item);
                        }
                    }
                }
            });
        }
    }

    private void bindProgressItem(RecyclerView.ViewHolder holder, int position) {
    }

    private void bindAdItem(RecyclerView.ViewHolder holder, int position) {
    }
}
