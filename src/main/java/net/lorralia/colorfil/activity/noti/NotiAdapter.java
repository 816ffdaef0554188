/*
 * Backs the notification RecyclerView with a list of Notification2 items, where an item flagged
 * isProgressbar serves as a load-more row at the tail. getType maps that flag to view type 1 and
 * every other item to 0, which chooses both the inflated layout and the bind method. setData
 * appends each fetched page and decides from totalCount whether a progress row should follow it;
 * clearAll empties the list for a restart. NotiHolder turns taps on its profile, post or text area
 * into OnNotiItemListener callbacks, looking up the item by the holder's current adapter position.
 */
package net.lorralia.colorfil.activity.noti;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.text.method.LinkMovementMethod;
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

import net.lorralia.colorfil.App;
import net.lorralia.colorfil.GlideRequest;
import net.lorralia.colorfil.GlideRequests;
import net.lorralia.colorfil.GlideUtils;
import net.lorralia.colorfil.R;
import net.lorralia.colorfil.model.Notification2;
import net.lorralia.colorfil.util.transform.ProfileTransformation;
import net.lorralia.colorfil.util.click.DebouncedClickListener;
import net.lorralia.colorfil.util.date.DateTimeUtils;
import net.lorralia.colorfil.util.preferences.AppPreferences;

public class NotiAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Activity activity;
    private ArrayList<Notification2> items;
    private OnNotiItemListener onItemListener = null;
    private GlideRequests requestManager;
    /**
     * Overwritten on each bind; every bind builds a fresh request and stores it here before
     * loading it into a view.
     */
    private GlideRequest<Drawable> imageRequest;

    /**
     * The server's total, which setData compares with the number of real items already held.
     */
    private int totalCount;
    /**
     * Page size used by setData: a progress row is kept only when more than this many items remain
     * beyond those already held.
     */
    public static final int PAGE_ITEM_COUNT = 15;

    /**
     * Callbacks into the activity; onLoadFinished fires after each non-empty setData.
     */
    public interface OnNotiItemListener {
        public void onLoadFinished();

        public void onProfile(int userpk);

        public void onPost(int postPk);
    }

    public void setOnItemListener(OnNotiItemListener listener) {
        this.onItemListener = listener;
    }


    public NotiAdapter(Activity activity) {
        this.activity = activity;
        this.items = new ArrayList<Notification2>();
        this.requestManager = GlideUtils.with(activity);
    }

    /**
     * The constructor already sets the manager; this rebuilds it only if the field has become
     * null.
     */
    private GlideRequests getRequestManager() {
        if (requestManager == null) {
            requestManager = GlideUtils.with(activity);
        }
        return requestManager;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {


        // Type 0 is a notification row and 1 a progress row; any other value gets the ad layout.
        if (viewType == 0) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_noti, parent, false);
            return new NotiHolder(view);
        } else if (viewType == 1) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_progressbar, parent, false);
            return new ProgressHolder(view);
        } else {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_native_ad, parent, false);
            return new NativeAdHolder(view);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Dispatches on the same type as onCreateViewHolder, so the cast in each bind method
        // matches the holder that was created.
        int viewType = getItemViewType(position);

        if (viewType == 0) {
            this.bindNotiItem(holder, position);
        } else if (viewType == 1) {
            this.bindProgressItem(holder, position);
        } else {
            this.bindAdItem(holder, position);
        }
    }

    private void bindNotiItem(RecyclerView.ViewHolder holder, int position) {
        if (items == null) {
            return;
        }

        Notification2 item = items.get(position);
        // Null items and type 0 items return here, leaving the recycled row's views as they were.
        if (item == null || item.type == 0) {
            return;
        }

        NotiHolder notiHolder = (NotiHolder) holder;


        // Both areas are reset first because holders are recycled. The profile area becomes
        // INVISIBLE and still takes space, the post area GONE, and then the one matching the type
        // is shown.
        notiHolder.profileLayout.setVisibility(View.INVISIBLE);
        notiHolder.postLayout.setVisibility(View.GONE);

        if (item.type == 1 || item.type == 2) {
            notiHolder.postLayout.setVisibility(View.VISIBLE);

            String postImg = null;

            // Only strings containing "http" are loaded, with "https:" rewritten to "http:".
            // Anything else leaves postImg null, and Glide then shows the error drawable.
            if (item.postImage != null && item.postImage.contains("http")) {
                postImg = item.postImage;

                if (item.postImage.contains("https:")) {
                    postImg = item.postImage.replace("https:", "http:");
                }
            }

            // Clearing the bitmap first keeps the previous row's image from showing while the new
            // one loads.
            notiHolder.postImage.setImageBitmap(null);
            imageRequest = getRequestManager()
                    .load(postImg)
                    .error(R.drawable.img_network_error)
                    .diskCacheStrategy(DiskCacheStrategy.ALL);

            // Rounds the thumbnail's corners with a 6 pixel radius.
            imageRequest = imageRequest.apply(RequestOptions.bitmapTransform(new RoundedCorners(6)));
            imageRequest.into(notiHolder.postImage);
        } else {

            notiHolder.profileLayout.setVisibility(View.VISIBLE);

            String profileImg = null;
            if (item.profileImage != null && item.profileImage.contains("http")) {
                profileImg = item.profileImage;

                if (item.profileImage.contains("https:")) {
                    profileImg = item.profileImage.replace("https:", "http:");
                }
            }

            notiHolder.profileImage.setImageBitmap(null);
            // Without a usable profile URL, the default profile drawable gets the same
            // ProfileTransformation, so both cases render at the same size and shape.
            if (profileImg == null) {
                imageRequest = getRequestManager().load(R.drawable.img_mycolorfil_profile_default)
                        .diskCacheStrategy(DiskCacheStrategy.ALL);

                imageRequest = imageRequest.apply(RequestOptions.bitmapTransform(new ProfileTransformation(
                        App.getContext().getResources().getDimensionPixelSize(R.dimen.item_follower_following_profile_size),
                        0,
                        ProfileTransformation.CornerType.ALL)));

            } else {
                imageRequest = getRequestManager()
                        .load(profileImg)
                        .diskCacheStrategy(DiskCacheStrategy.ALL);

                imageRequest = imageRequest.apply(RequestOptions.bitmapTransform(new ProfileTransformation(
                        App.getContext().getResources().getDimensionPixelSize(R.dimen.item_follower_following_profile_size),
                        0,
                        ProfileTransformation.CornerType.ALL)));
            }
            imageRequest.into(notiHolder.profileImage);
        }

        // spContent is null when no template matched the type; setting empty text still clears the
        // recycled row.
        if (item.spContent != null) {
            notiHolder.nickText.setText(item.spContent);
        } else {
            notiHolder.nickText.setText("");
        }
        if (item.createDate != null) {
            // Shows the creation time relative to now, as formatted by DateTimeUtils.
            notiHolder.dateText.setText(DateTimeUtils.relativeTime(item.createDate));
        } else {
            notiHolder.dateText.setText("");
        }
    }

    private void bindProgressItem(RecyclerView.ViewHolder holder, int position) {
    }

    private void bindAdItem(RecyclerView.ViewHolder holder, int position) {
    }


    @Override
    public int getItemCount() {
        return (items != null ? items.size() : 0);
    }

    @Override
    public int getItemViewType(int position) {
        return getType(position);
    }

    /**
     * Returns 1 for an item flagged isProgressbar and 0 otherwise, including out-of-range
     * positions, where getItem gives null.
     */
    public int getType(int position) {

        Notification2 item = (Notification2) getItem(position);

        int result = 0;
        if (item != null && item.isProgressbar) {
            result = 1;
        }
        return result;
    }

    /**
     * Bounds-checked lookup: any position outside 0 to size-1 gives null instead of throwing,
     * which getType and the click handlers rely on.
     */
    public Object getItem(int position) {

        Object result = null;
        if (items != null && position > -1 && position < items.size()) {
            result = (Notification2) items.get(position);
        }
        return result;
    }

    public boolean isProgressbar(int position) {

        return (getType(position) == 1);
    }

    /**
     * Counts real items held. The trailing progress row is subtracted, but only when more than 10
     * rows exist: 16 rows ending in a progress row give 15, while 5 rows give 5 whatever the last
     * is.
     */
    public int getCurrentItemCount() {
        int itemCount = 0;
        if (items != null) {
            itemCount = getItemCount();
            if (itemCount > 10) {
                int lastPosition = itemCount - 1;
                if (isProgressbar(lastPosition)) {
                    itemCount = lastPosition;
                }
            }
        }
        return itemCount;
    }

    public void removeProgressbar() {

        if (items != null) {

            boolean isChanged = false;
            int itemCount = getItemCount();

            // Walks backwards so that removing an index does not shift the positions still to be
            // checked.
            for (int i = itemCount - 1; i >= 0; i--) {

                if (isProgressbar(i)) {
                    items.remove(i);
                    isChanged = true;
                }
            }

            // Only notifies the view when something was actually removed.
            if (isChanged) {
                notifyDataSetChanged();
            }
        }
    }

    /**
     * Worked example with total 40. Page one sees 0 held, and 40 > 15, so a progress row is
     * appended. Page two sees 16 rows counted as 15, and 25 > 15 keeps the row. Page three sees 31
     * rows counted as 30, and 10 is not above 15, so the old row is only removed. A null or empty
     * page changes nothing.
     */
    public void setData(int totalCount, ArrayList<Notification2> items) {
        if (items != null && items.size() > 0) {
            this.totalCount = totalCount;

            int currentItemCount = getCurrentItemCount();
            if ((this.totalCount - currentItemCount) > PAGE_ITEM_COUNT) {
                Notification2 progressItem = new Notification2();
                progressItem.isProgressbar = true;

                removeProgressbar();
                // The marker is appended to the incoming list, so the caller's list also ends with
                // it. After addAll it sits at the very end, behind the new page.
                items.add(progressItem);

            } else {

                removeProgressbar();
            }

            this.items.addAll(items);
            notifyDataSetChanged();

            if (onItemListener != null) {
                onItemListener.onLoadFinished();
            }
        }
    }


    public void clearAll() {

        if (items != null) {
            this.items.clear();
            notifyDataSetChanged();
        }
    }

    public class ProgressHolder extends RecyclerView.ViewHolder {

        ProgressHolder(View itemView) {
            super(itemView);
        }
    }

    public class NativeAdHolder extends RecyclerView.ViewHolder {

        NativeAppInstallAdView appInstallAd;
        NativeContentAdView contentAd;
        LinearLayout layout;

        /**
         * Inflates an app-install ad view and a content ad view, registers their headline, image,
         * body and call-to-action children (plus the icon for app-install), and adds both to the
         * row.
         */
        NativeAdHolder(View itemView) {
            super(itemView);

            layout = itemView.findViewById(R.id.layout);
            appInstallAd = (NativeAppInstallAdView) activity.getLayoutInflater()
                    .inflate(R.layout.ad_app_install, null);
            appInstallAd.setHeadlineView(appInstallAd.findViewById(R.id.appinstall_headline));
            appInstallAd.setImageView(appInstallAd.findViewById(R.id.appinstall_image));
            appInstallAd.setBodyView(appInstallAd.findViewById(R.id.appinstall_body));
            appInstallAd.setCallToActionView(appInstallAd.findViewById(R.id.appinstall_call_to_action));
            appInstallAd.setIconView(appInstallAd.findViewById(R.id.appinstall_app_icon));


            contentAd = (NativeContentAdView) activity.getLayoutInflater()
                    .inflate(R.layout.ad_content, null);
            contentAd.setHeadlineView(contentAd.findViewById(R.id.contentad_headline));
            contentAd.setImageView(contentAd.findViewById(R.id.contentad_image));
            contentAd.setBodyView(contentAd.findViewById(R.id.contentad_body));
            contentAd.setCallToActionView(contentAd.findViewById(R.id.contentad_call_to_action));

            ((ViewGroup) itemView).addView(appInstallAd);
            ((ViewGroup) itemView).addView(contentAd);

        }
    }

    public class NotiHolder extends RecyclerView.ViewHolder {

        LinearLayout contentLayout;
        RelativeLayout rootLayout;
        RelativeLayout profileLayout;
        RelativeLayout postLayout;
        TextView nickText;
        ImageView profileImage;
        ImageView postImage;

        TextView dateText;


        NotiHolder(View itemView) {
            super(itemView);

            rootLayout = (RelativeLayout) itemView.findViewById(R.id.rl_root);
            profileLayout = (RelativeLayout) itemView.findViewById(R.id.rl_profile);

            postLayout = (RelativeLayout) itemView.findViewById(R.id.rl_post);
            profileImage = (ImageView) itemView.findViewById(R.id.iv_profile);
            postImage = (ImageView) itemView.findViewById(R.id.iv_post);

            nickText = itemView.findViewById(R.id.tv_nick);

            dateText = (TextView) itemView.findViewById(R.id.tv_date);

            contentLayout = (LinearLayout) itemView.findViewById(R.id.ll_content);


            // LinkMovementMethod lets clickable spans in the nickname text react to taps.
            nickText.setMovementMethod(LinkMovementMethod.getInstance());

            // A profile-area tap opens the profile only when the item's key differs from the
            // signed-in user's key in AppPreferences.
            profileLayout.setOnClickListener(new DebouncedClickListener() {
                @Override
                public void onOneClick(View v) {

                    int position = getAdapterPosition();
                    // getAdapterPosition gives -1, the same value as View.NO_ID, while the holder
                    // has no position, for example during a data change; such taps are ignored.
                    if (position != View.NO_ID) {
                        Notification2 item = (Notification2) getItem(position);
                        if (item != null && onItemListener != null) {
                            int user = AppPreferences.getInstance().getUser();
                            if (item.postOrUserPk != user)
                                onItemListener.onProfile(item.postOrUserPk);
                        }
                    }
                }
            });
            postLayout.setOnClickListener(new DebouncedClickListener() {
                @Override
                public void onOneClick(View v) {

                    int position = getAdapterPosition();
                    if (position != View.NO_ID) {
                        Notification2 item = (Notification2) getItem(position);
                        if (item != null && onItemListener != null) {
                            onItemListener.onPost(item.postOrUserPk);
                        }
                    }
                }
            });
            // Text-area taps route by type: follow (3) opens the profile and like or comment (1,
            // 2) open the post, while other types do nothing. Here the key is passed without the
            // self-check used by the profile area.
            contentLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    int position = getAdapterPosition();
                    if (position != View.NO_ID) {
                        Notification2 item = (Notification2) getItem(position);
                        if (item != null) {
                            if (item.type == 3) {
                                if (onItemListener != null) {
                                    onItemListener.onProfile(item.postOrUserPk);
                                }
                            } else if (item.type == 2 || item.type == 1) {
                                if (onItemListener != null) {
                                    onItemListener.onPost(item.postOrUserPk);
                                }
                            }
                        }
                    }
                }
            });
        }
    }
}
