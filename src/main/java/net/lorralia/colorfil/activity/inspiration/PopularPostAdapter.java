/*
 * Feeds a two-column RecyclerView grid from a list of Post rows. Each row is drawn as a rounded
 * Glide thumbnail, a native AdMob ad, or a progress footer, chosen by flags on the Post. Pages
 * arrive through setData, which appends them and decides whether to keep a progress row at the end
 * by comparing the caller's total with the count of non-ad rows already held. Ad objects arrive
 * separately through setNativeAdList and are matched to ad rows by each Post's adIndex, wrapped
 * into range. Clicks on a thumbnail report the post's pk to the OnItemListener, which is also told
 * when each page has been appended.
 */
package net.lorralia.colorfil.activity.inspiration;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.gms.ads.VideoController;
import com.google.android.gms.ads.formats.MediaView;
import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.lorralia.colorfil.App;
import net.lorralia.colorfil.GlideRequest;
import net.lorralia.colorfil.GlideRequests;
import net.lorralia.colorfil.GlideUtils;
import net.lorralia.colorfil.R;
import net.lorralia.colorfil.model.Post;
import net.lorralia.colorfil.util.DisplayUtils;
import net.lorralia.colorfil.util.click.DebouncedClickListener;

public class PopularPostAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Activity activity;
    private ArrayList<Post> items;
    private GlideRequests requestManager;
    /**
     * Holds the last Glide request built; each thumbnail bind overwrites it, so no state carries
     * over between rows.
     */
    private GlideRequest<Drawable> requestBuilder;
    /**
     * Total post count passed to the two-argument setData; it is compared with getCurrentItemCount
     * to decide whether a progress footer is kept.
     */
    private int totalCount;
    private OnItemListener onItemListener;
    /**
     * Stays null until setNativeAdList first runs for a non-subscriber; while it is null or empty,
     * ad rows bind nothing and keep their hidden badge and bottom bar.
     */
    List<UnifiedNativeAd> nativeAds;

    public PopularPostAdapter(Activity activity) {
        this.activity = activity;
        items = new ArrayList<>();

        requestManager = GlideUtils.with(this.activity);
    }

    /**
     * Recreates the Glide request manager if the field is null, so loadThumbnail always has one to
     * load with.
     */
    private GlideRequests getRequestManager() {
        if (requestManager == null) {
            requestManager = GlideUtils.with(activity);
        }

        return requestManager;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // View type codes used across the adapter: 0 is a thumbnail, 2 a native ad, and any other
        // value (getType returns 1) gets the progress footer.
        RecyclerView.ViewHolder viewHolder = null;
        if (viewType == 0) {
            View view;
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_section_single_grid, parent, false);
            viewHolder = new ItemViewHolder(view);
        } else if (viewType == 2) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.ad_unified_new, parent, false);
            viewHolder = new NativeAdViewHolder(view);
        } else {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_progressbar, parent, false);
            viewHolder = new ProgressViewHolder(view);
        }

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int type = getItemViewType(position);
        // Progress rows need no binding because their layout has nothing row-specific.
        if (type == 0) {
            loadThumbnail(holder, position);
        } else if (type == 2) {
            bindNativeAd(holder, position);
        }
    }

    private void loadThumbnail(RecyclerView.ViewHolder holder, int position) {
        if (items == null) {
            return;
        }

        Post post = items.get(position);
        if (post == null) {
            return;
        }

        ItemViewHolder itemViewHolder = (ItemViewHolder) holder;
        // path stays null unless thumImage contains "http"; Glide is then given null and falls
        // back to the error drawable.
        String path = null;
        if (post.thumImage != null) {
            if (post.thumImage.contains("http")) {
                path = post.thumImage;
                // Every "https:" in the address is replaced with "http:", so an address starting
                // "https:" is loaded as "http:".
                if (post.thumImage.contains("https:")) {
                    path = path.replace("https:", "http:");
                }
            }
        }

        // Clearing the recycled image first stops the previous row's picture from showing while
        // the new load runs.
        itemViewHolder.image.setImageBitmap(null);

        requestBuilder = getRequestManager().load(path)
                .error(R.drawable.img_network_error)
                .diskCacheStrategy(DiskCacheStrategy.ALL);

        // The corner radius is the border_radius_add_store dimension in pixels, read again on
        // every bind.
        requestBuilder = requestBuilder.apply(RequestOptions.bitmapTransform(new RoundedCorners(App.getContext().getResources().getDimensionPixelSize(R.dimen.border_radius_add_store))));
        requestBuilder.into(itemViewHolder.image);
    }

    public void setOnItemListener(OnItemListener onItemListener) {
        this.onItemListener = onItemListener;
    }

    public interface OnItemListener {
        void onPostDetail(int postId);
        void onLoadFinished();
    }

    /**
     * Does nothing for subscribers. Otherwise the caller's list object itself is stored and
     * shuffled in place, so the caller sees the new order too; doUI decides whether the grid
     * redraws.
     */
    public void setNativeAdList(List<UnifiedNativeAd> nativeAds, boolean doUI) {
        //Admob
        if (!App.hasSubscription) {
            // the first ad list always refreshes the view
            if (this.nativeAds == null) {
                doUI = true;
            }

            this.nativeAds = nativeAds;

            // Because of the shuffle, the same adIndex can map to a different ad after each new
            // list.
            Collections.shuffle(this.nativeAds);

            if (doUI) {
                notifyDataSetChanged();
            }
        }

    }

    private void bindNativeAd(RecyclerView.ViewHolder holder, int position) {
        if (items == null) {
            return;
        }

        Post post = items.get(position);
        if (post == null) {
            return;
        }

        if (post.isNativeAdview == false) {
            return;
        }

        NativeAdViewHolder adViewHolder = (NativeAdViewHolder) holder;

        try {
            if (nativeAds != null) {
                int nativeadTCount = nativeAds.size();
                if (nativeadTCount > 0) {
                    // Negative indexes become 0 and large ones wrap; with 3 ads, adIndex 7 uses 7
                    // % 3 = 1 and adIndex -2 uses 0.
                    int adIndex = post.adIndex;
                    if (adIndex < 0) {
                        adIndex = 0;
                    }

                    if (adIndex >= nativeadTCount) {
                        adIndex = (adIndex % nativeadTCount);
                    }

                    UnifiedNativeAd nativeAd = nativeAds.get(adIndex);
                    if (nativeAd != null) {

                        adViewHolder.adBadge.setVisibility(View.VISIBLE);
                        adViewHolder.bottomLayout.setVisibility(View.VISIBLE);

                        populateAdView(nativeAd, adViewHolder.adView);
                    } else {
                        // A null entry hides the badge and bottom bar without populating the ad
                        // view.
                        adViewHolder.adBadge.setVisibility(View.INVISIBLE);
                        adViewHolder.bottomLayout.setVisibility(View.INVISIBLE);
                    }

                }
            }
        } catch (Exception e) {
            // Any exception during binding, such as a failed cast, is printed and the row is left
            // as it was.
            e.printStackTrace();
        }
    }

    /**
     * Registers the headline, media and image views with the UnifiedNativeAdView once, and sizes
     * the ad and its background to a square grid cell.
     */
    public class NativeAdViewHolder extends RecyclerView.ViewHolder {
        RelativeLayout backLayout;
        UnifiedNativeAdView adView;
        ImageView adBadge;
        LinearLayout bottomLayout;

        NativeAdViewHolder(View itemView) {
            super(itemView);

            backLayout = itemView.findViewById(R.id.rl_back);
            adView = itemView.findViewById(R.id.ad_view);
            adBadge = itemView.findViewById(R.id.iv_adbadge);
            bottomLayout = itemView.findViewById(R.id.ll_bottom);
            // Badge and bottom bar start invisible and appear only when bindNativeAd finds a
            // non-null ad.
            adBadge.setVisibility(View.INVISIBLE);
            bottomLayout.setVisibility(View.INVISIBLE);
            adView.setMediaView((MediaView) adView.findViewById(R.id.appinstall_media));
            adView.setHeadlineView(adView.findViewById(R.id.appinstall_headline));
            adView.setImageView(adView.findViewById(R.id.appinstall_image));

            // Cell side is the screen width minus twice section_recyclerView_grid and four times
            // book_grid_gap, halved for two columns; 1080 px with 24 px grid padding and 8 px gaps
            // gives (1080 - 48 - 32) / 2 = 500 px.
            int screenWidth = DisplayUtils.getDisplayWidth();
            int gap = App.getContext().getResources().getDimensionPixelSize(R.dimen.section_recyclerView_grid) * 2;
            int itemGapSize = App.getContext().getResources().getDimensionPixelSize(R.dimen.book_grid_gap)*4;

            screenWidth -= gap;
            screenWidth -= itemGapSize;

            int w = screenWidth / 2;

            // These casts require the ad view to sit in a RelativeLayout and the back layout in a
            // FrameLayout; another parent type throws ClassCastException here.
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) adView.getLayoutParams();
            params.width = w;
            params.height = w;
            adView.setLayoutParams(params);
            FrameLayout.LayoutParams params1 = (FrameLayout.LayoutParams)backLayout.getLayoutParams();
            params1.width = w;
            params1.height = w;
            backLayout.setLayoutParams(params1);
        }
    }

    /**
     * Shows either the video MediaView or the first static image, never both, then attaches the ad
     * to its view.
     */
    private void populateAdView(UnifiedNativeAd nativeAd, UnifiedNativeAdView adView) {
        VideoController videoController = nativeAd.getVideoController();

        ((TextView) adView.getHeadlineView()).setText(nativeAd.getHeadline());
        MediaView mediaView = (MediaView) adView.findViewById(R.id.appinstall_media);
        ImageView mainImageView = (ImageView) adView.findViewById(R.id.appinstall_image);


        // hasVideoContent decides which of the two asset views is registered and made visible.
        if (videoController.hasVideoContent()) {
            adView.setMediaView(mediaView);
            mainImageView.setVisibility(View.GONE);
            mediaView.setVisibility(View.VISIBLE);
        } else {
            adView.setImageView(mainImageView);
            mediaView.setVisibility(View.GONE);
            mainImageView.setVisibility(View.VISIBLE);

            List<NativeAd.Image> images = nativeAd.getImages();
            // With an empty image list no drawable is set.
            if (images.size() > 0) {
                mainImageView.setImageDrawable(images.get(0).getDrawable());
            }
        }

        // setNativeAd comes after the asset views are chosen and made visible.
        adView.setNativeAd(nativeAd);
        adView.setVisibility(View.VISIBLE);

    }



    @Override
    public int getItemCount() {
        // The count includes thumbnail, ad and progress rows alike.
        if (items != null) {
            return items.size();
        } else {
            return 0;
        }
    }

    @Override
    public int getItemViewType(int position) {
        return getType(position);
    }

    /**
     * isProgressbar is checked before isNativeAdview, so a Post with both flags is a footer; a
     * null Post or an out-of-range position gives 0.
     */
    public int getType(int position) {
        Post post = (Post) getItem(position);
        if (post != null) {
            if (post.isProgressbar) {
                return 1;
            } else if (post.isNativeAdview) {
                return 2;
            }
        }

        return 0;
    }

    /**
     * Returns null rather than throwing for positions at or past the end; negative positions are
     * not checked.
     */
    public Object getItem(int position) {
        if (items != null) {
            if (position < items.size()) {
                return items.get(position);
            }
        }

        return null;
    }

    public boolean isProgressbar(int position) {
        return getType(position) == 1 ? true : false;
    }

    // one ad slot for every started block of 11 items
    private int computeAdCount() {
        // Subscribers get no ad slots, so every row counts as a post.
        if (App.hasSubscription)
            return 0;

        int count = 0;
        int itemCount = getItemCount();

        if (itemCount > 0) {
            // For 23 rows, 23 / 11 = 2 with remainder 1, giving 3 slots; 22 rows give exactly 2.
            count = itemCount / 11;
            if (itemCount % 11 != 0) {
                ++count;
            }
        }

        return count;
    }

    /**
     * Estimates how many posts are loaded by subtracting the estimated ad slots from the row
     * count, then drops the progress row when one is last.
     */
    public int getCurrentItemCount() {
        int count = 0;
        if (items != null) {
            count = getItemCount() - computeAdCount();
            // At 10 or fewer, a trailing progress row is not subtracted.
            if (count > 10) {
                // This checks the last row of the full list, ad rows included. Example: 23
                // rows with 3 ad slots gives 20; if row 22 is the progress row, 20 becomes 19.
                int index = count - 1;
                if (isProgressbar(getItemCount() - 1)) {
                    count = index;
                }
            }
        }

        return count;
    }

    /**
     * Walks backwards so that each removal does not shift the indexes still to be visited, and
     * notifies only when a row was removed.
     */
    public void removeProgressbar() {
        boolean notChanged = false;

        if (items != null) {
            for (int i = getItemCount() - 1; i >= 0; --i) {
                if (isProgressbar(i)) {
                    items.remove(i);
                    notChanged = true;
                }
            }

            if (notChanged) {
                notifyDataSetChanged();
            }
        }
    }

    /**
     * A null or empty page is ignored and the listener is not called. The footer decision uses
     * counts from before this page is appended; a total of 50 with 20 loaded gives 30 > 10, so a
     * footer is kept.
     */
    public void setData(int totalCount, ArrayList<Post> items) {
        if (items != null && items.size() > 0) {
            this.totalCount = totalCount;
            int currentCount = getCurrentItemCount();

            if (this.totalCount - currentCount > 10) {
                Post progressItem = new Post();
                progressItem.isProgressbar = true;
                // Removing the old footer first keeps at most one progress row, placed at the end
                // after addAll.
                removeProgressbar();
                // The footer is added to the caller's page list, so that list also gains the extra
                // Post.
                items.add(progressItem);
            } else {
                removeProgressbar();
            }

            this.items.addAll(items);
            // removeProgressbar may already have notified; this refresh covers the appended page.
            notifyDataSetChanged();

            if (onItemListener != null) {
                onItemListener.onLoadFinished();
            }
        }
    }

    /**
     * Appends without touching progress rows or totalCount; an empty list still triggers a refresh
     * and onLoadFinished.
     */
    public void setData(ArrayList<Post> items) {
        if (items != null) {
            this.items.addAll(items);
            notifyDataSetChanged();

            if (onItemListener != null) {
                onItemListener.onLoadFinished();
            }
        }
    }

    /**
     * Only rows are cleared; nativeAds and totalCount are kept.
     */
    public void clearAll() {
        if (items != null) {
            items.clear();
            notifyDataSetChanged();
        }
    }

    /**
     * Progress and ad rows are shuffled along with posts, so the footer can leave the end.
     */
    public void shuffle() {
        if (items != null) {
            Collections.shuffle(items);
            notifyDataSetChanged();
        }
    }

    public class ItemViewHolder extends RecyclerView.ViewHolder {
        RelativeLayout itemLayout;
        ImageView image;
        ImageView payMark;
        ImageView stateIcon;
        RelativeLayout backLayout;

        ItemViewHolder(View v) {
            super(v);

            itemLayout = (RelativeLayout) v.findViewById(R.id.layout);
            image = (ImageView) v.findViewById(R.id.image);
            payMark = (ImageView) v.findViewById(R.id.paymark);
            stateIcon = (ImageView) v.findViewById(R.id.iv_state);

            itemLayout.setOnClickListener(new DebouncedClickListener() {
                @Override
                public void onOneClick(View v) {
                    // The position is read at click time, so it reflects shuffles and removals;
                    // NO_POSITION while a layout is pending skips the click.
                    int position = getAdapterPosition();
                    if (position != RecyclerView.NO_POSITION) {
                        Post post = (Post) getItem(position);
                        if (post != null) {
                            if (onItemListener != null) {
                                onItemListener.onPostDetail(post.pk);
                            }
                        }
                    }
                }
            });

            backLayout = (RelativeLayout) v.findViewById(R.id.rl_back);

            int screenWidth = DisplayUtils.getDisplayWidth();
            int gap = App.getContext().getResources().getDimensionPixelSize(R.dimen.section_recyclerView_grid) * 2;
            int itemGapSize = App.getContext().getResources().getDimensionPixelSize(R.dimen.book_grid_gap) * 4;

            screenWidth -= gap;
            screenWidth -= itemGapSize;

            int w = screenWidth / 2;

            // The same params object goes to both layouts, so they share one square size.
            ViewGroup.LayoutParams params=itemLayout.getLayoutParams();
            params.width=w;
            params.height=w;
            itemLayout.setLayoutParams(params);
            backLayout.setLayoutParams(params);

            // State icon and pay mark are always hidden in this grid.
            stateIcon.setVisibility(View.GONE);
            payMark.setVisibility(View.GONE);
        }
    }

    /**
     * The footer holder needs no fields because nothing in it is bound.
     */
    public class ProgressViewHolder extends RecyclerView.ViewHolder {
        ProgressViewHolder(View v) {
            super(v);
        }
    }
}
