/*
 * Feeds a two-column RecyclerView grid from one list of Post rows, where flags on each Post make
 * the row a picture, a native ad slot or a loading spinner. setData appends each page of posts and
 * moves the spinner row to the end while more than ten posts remain to be fetched. setNativeAdList
 * supplies a shuffled pool of ads that ad rows draw from by their adIndex. Binding goes through
 * getItemViewType: pictures load through Glide with rounded corners, ad rows are filled from the
 * pool, and spinner rows are left as inflated. While App.hasSubscription is true, setNativeAdList
 * ignores new ads and getAdCount counts none.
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

import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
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
import net.lorralia.colorfil.util.text.TextFormatUtils;

public class InspirationAdapter3 extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Holds every row, including spinner and ad rows, so positions here are adapter positions.
     */
    private ArrayList<Post> items;
    private GlideRequests requestManager;
    /**
     * Written by setData only; it keeps the server-side total from the latest page.
     */
    private int totalCount;
    /**
     * Only used inside bindImageItem, where each bind overwrites it.
     */
    private GlideRequest<Drawable> requestBuilder;

    /**
     * Stays null until setNativeAdList first runs while unsubscribed, and ad rows stay empty until
     * then.
     */
    List<UnifiedNativeAd> nativeAds;

    private Activity activity;

    private ItemListener listener;
    public void setOnItemListener(ItemListener listener) {
        this.listener = listener;
    }

    public InspirationAdapter3(Activity activity) {
        this.activity = activity;
        items = new ArrayList<>();
        // Built eagerly here; getRequestManager rebuilds it from the activity if it is ever null.
        requestManager = GlideUtils.with(activity);
    }

    private GlideRequests getRequestManager() {
        if (requestManager == null)
            requestManager = GlideUtils.with(activity);
        return requestManager;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;

        View v1;
        // Type 0 is a picture and 2 is an ad; any other type, in practice 1 from getType, gets the
        // spinner layout.
        if (viewType == 0) {
            v1 = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_section_single_grid, parent, false);
            viewHolder = new ItemViewHolder(v1);
        } else if (viewType == 2) {
            v1 = LayoutInflater.from(parent.getContext()).inflate(R.layout.ad_unified_new, parent, false);
            viewHolder = new NativeAdViewHolder(v1);
        } else {
            v1 = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_progressbar, parent, false);
            viewHolder = new ProgressViewHolder(v1);
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        // Spinner rows (type 1) need no binding, so only types 0 and 2 are handled.
        int type = getItemViewType(position);
        if (type == 0) {
            bindImageItem(holder, position);
        } else if (type == 2) {
            bindNativeAdItem(holder, position);
        }

    }

    private void bindImageItem(RecyclerView.ViewHolder holder, int position) {
        if (items == null)
            return;

        Post item = items.get(position);
        if (item == null)
            return;

        ItemViewHolder viewHolder = (ItemViewHolder) holder;

        String imageUrl = null;
        // Only values containing "http" are loaded. Otherwise imageUrl stays null and Glide is
        // handed no URL.
        if (item.thumImage != null && item.thumImage.contains("http")) {
            imageUrl = item.thumImage;
            if (item.thumImage.contains("https:")) {
                imageUrl = item.thumImage.replace("https:", "http:");
            }
        }

        // Clears the picture a recycled holder still shows, so it does not flash before the new
        // load finishes.
        viewHolder.image.setImageBitmap(null);

        requestBuilder = getRequestManager().load(imageUrl)
                .error(R.drawable.img_network_error)
                .diskCacheStrategy(DiskCacheStrategy.ALL);

        // Rounds the corners by 6 pixels after loading; with ALL caching, both the source and the
        // transformed result are cached on disk.
        requestBuilder = requestBuilder.apply(RequestOptions.bitmapTransform(new RoundedCorners(6)));
        requestBuilder.into(viewHolder.image);
    }

    public void setNativeAdList(List<UnifiedNativeAd> nativeAds, boolean loadFinished) {
        // The first list always refreshes the grid, because ad rows bound earlier had no pool to
        // draw from. Later lists refresh only when the caller passes loadFinished.
        if (App.hasSubscription == false) {
            boolean isAtBottom = false;
            if (this.nativeAds == null) {
                isAtBottom = true;
            } else {
                isAtBottom = loadFinished;
            }
            this.nativeAds = nativeAds;
            // Shuffles the stored list itself, so the order ad rows see is the shuffled one.
            Collections.shuffle(nativeAds);

            if (isAtBottom == true) {
                notifyDataSetChanged();
            }
        }
    }

    private void bindNativeAdItem(RecyclerView.ViewHolder holder, final int position) {
        if (items == null)
            return;

        Post item = items.get(position);
        if (item == null)
            return;

        // Guards against a Post that is not an ad row reaching here through a stale view type.
        if (item.isNativeAdview == false)
            return;

        NativeAdViewHolder viewHolder = (NativeAdViewHolder) holder;
        try {
            if (nativeAds != null) {
                int size = nativeAds.size();
                if (size > 0) {
                    int index = 0;
                    // A negative adIndex falls back to ad 0, and an index past the pool wraps
                    // around: adIndex 7 with 3 ads gives 7 % 3 = 1.
                    if (item.adIndex < 0) {
                    } else if (item.adIndex >= size) {
                        index = item.adIndex % size;
                    } else {
                        index = item.adIndex;
                    }

                    UnifiedNativeAd nativeAd = nativeAds.get(index);
                    // A null ad hides the badge and the bottom bar, so an empty slot shows no ad
                    // labelling.
                    if (nativeAd != null) {
                        viewHolder.adBadge.setVisibility(View.VISIBLE);
                        viewHolder.bottomLayout.setVisibility(View.VISIBLE);
                        populateNativeAd(nativeAd, viewHolder.adView);
                    } else {
                        viewHolder.adBadge.setVisibility(View.INVISIBLE);
                        viewHolder.bottomLayout.setVisibility(View.INVISIBLE);
                    }
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void populateNativeAd(UnifiedNativeAd nativeAd, UnifiedNativeAdView adView) {
        // Chooses between video and still image; only the asset view used is registered and shown.
        VideoController videoController = nativeAd.getVideoController();
        ((TextView) adView.getHeadlineView()).setText(nativeAd.getHeadline());
        MediaView mediaView = (MediaView) adView.findViewById(R.id.appinstall_media);
        ImageView mainImageView = (ImageView) adView.findViewById(R.id.appinstall_image);

        if (videoController.hasVideoContent()) {
            adView.setMediaView(mediaView);
            mainImageView.setVisibility(View.GONE);
            mediaView.setVisibility(View.VISIBLE);
        } else {
            adView.setImageView(mainImageView);
            mediaView.setVisibility(View.GONE);
            mainImageView.setVisibility(View.VISIBLE);

            List<NativeAd.Image> images = nativeAd.getImages();
            // The first image is used when there is one; with none, the image view stays visible
            // but empty.
            if (images.size() > 0)
                mainImageView.setImageDrawable(images.get(0).getDrawable());
        }

        // Comes after the asset views are registered, so the ad view is bound to the ones set
        // above.
        adView.setNativeAd(nativeAd);
        adView.setVisibility(View.VISIBLE);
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

    public int getType(int position) { // NO_UCD (use default)
        // Out-of-range positions give null and so fall through to type 0.
        Object obj = getItem(position);
        if (obj != null) {
            Post item = (Post) obj;
            if (item.isProgressbar) {
                return 1;
            } else if (item.isNativeAdview) {
                return 2;
            }
        }
        return 0;
    }

    public Object getItem(int position) {
        if (items != null && position > -1 && position < items.size()) {
            return items.get(position);
        }
        return null;
    }

    public boolean isProgressbar(int position) {
        int type = this.getType(position);
        if (type == 1)
            return true;
        return false;
    }

    // one ad slot is counted for every started block of 11 items
    private int getAdCount() {
        // Subscribers get no ad slots, so getCurrentItemCount then subtracts nothing.
        if (App.hasSubscription == true)
            return 0;

        int size = this.getItemCount();
        if (size > 0) {
            // Example: 23 rows give 23 / 11 = 2 with rest 1, so 3 slots; 22 rows give exactly 2.
            int adIndex = size / 11;
            int rest = size % 11;
            if (rest == 0) {
            } else {
                adIndex++;
            }
            return adIndex;
        }
        return 0;
    }

    public int getCurrentItemCount() {
        if (items != null) {
            // Worked example: 23 rows minus 3 ad slots gives 20; if row 22 is the progress row, 19
            // is returned so the spinner row is not counted.
            int size = getItemCount() - getAdCount();
            // The spinner row is only subtracted when more than 10 rows remain; at 10 or fewer,
            // the difference is returned as is.
            if (size > 10) {
                int index = size - 1;
                if (isProgressbar(getItemCount() - 1)) {
                    return index;
                }
            }
            return size;
        }
        return 0;
    }

    public void removeProgressbar() {
        if (items == null)
            return;

        boolean removed = false;
        // Walks backwards so that removing a row does not shift the indices still to be visited.
        for (int i = this.getItemCount() - 1; i >= 0; --i) {
            if (isProgressbar(i)) {
                items.remove(i);
                removed = true;
            }
        }
        if (removed) {
            notifyDataSetChanged();
        }
    }

    public void setData(int total, ArrayList<Post> items) {
        if (items != null && items.size() > 0) {
            totalCount = total;
            // Measured before the new batch is added, so it counts posts already shown.
            int currentSize = getCurrentItemCount();

            // Example: total 100 with 40 shown leaves 60, so a spinner row follows; total 45 with
            // 40 shown leaves 5, so no spinner row is added.
            if (totalCount - currentSize > 10) {
                Post item = new Post();
                item.isProgressbar = true;
                removeProgressbar();
                // The marker goes onto the incoming list, so after addAll it sits after the new
                // posts, and the caller's list gains it too. Any older spinner row has just been
                // removed, so at most one remains.
                items.add(item);
            } else {
                removeProgressbar();
            }
            this.items.addAll(items);
            notifyDataSetChanged();

            // Runs only when a non-empty batch was added; null or empty input changes nothing and
            // fires no callback.
            if (this.listener != null)
                this.listener.onLoadFinished();
        }
    }

    public void clearAll() {
        if (items != null) {
            items.clear();
            notifyDataSetChanged();
        }
    }

    public void changePostItem(Post item) {
        if (item == null)
            return;

        if (items == null)
            return;

        boolean updated = false;
        for (Post post : items) {
            // Only the first Post with a matching pk is updated. The counts are copied, and the
            // display strings are rebuilt from them.
            if (post.pk == item.pk) {
                post.likeCount = item.likeCount;
                post.commentCount = item.commentCount;
                post.drawingCount = item.drawingCount;
                post.isLiking = item.isLiking;

                post.likeString = TextFormatUtils.changeNumberToSns(post.likeCount);
                post.commentString = TextFormatUtils.changeNumberToSns(post.commentCount);
                post.drawingString = TextFormatUtils.changeNumberToSns(post.drawingCount);

                updated = true;
                break;
            }
        }
        if (updated) {
            notifyDataSetChanged();
        }
    }

    public class ItemViewHolder extends RecyclerView.ViewHolder {
        RelativeLayout backLayout;
        RelativeLayout contentLayout;
        ImageView image, stateIcon, paymark;

        ItemViewHolder(final View view) {
            super(view);
            contentLayout = (RelativeLayout) view.findViewById(R.id.layout);
            image = (ImageView) view.findViewById(R.id.image);
            paymark = (ImageView) view.findViewById(R.id.paymark);
            stateIcon = (ImageView) view.findViewById(R.id.iv_state);
            // Debounced so that rapid taps open one detail screen.
            contentLayout.setOnClickListener(new DebouncedClickListener() {
                @Override
                public void onOneClick(View v) {
                    int pos = getAdapterPosition();
                    // NO_POSITION means the holder is no longer bound to a row, for example during
                    // a layout change, so the tap is dropped.
                    if (pos != RecyclerView.NO_POSITION) {
                        Post item = (Post) getItem(pos);
                        if (item != null && listener != null) {
                            listener.onDetailList(item);
                        }
                    }
                }
            });

            backLayout = (RelativeLayout) view.findViewById(R.id.rl_back);

            // Square side for two columns: (width - 2*padding - 2*margin - 4*gap) / 2. For
            // example, 1080 px with padding 20, margin 10 and gap 5 gives (1080 - 40 - 20 - 20) /
            // 2 = 500.
            int mediaImageSize = (DisplayUtils.getDisplayWidth()
                    - App.getContext().getResources().getDimensionPixelSize(R.dimen.inspiration_popup_padding_left_right) * 2
                    - App.getContext().getResources().getDimensionPixelSize(R.dimen.inspiration_popup_recyclerView_margin_left_right) * 2
                    - App.getContext().getResources().getDimensionPixelSize(R.dimen.item_inspiration_gap)*4) / 2;

            ViewGroup.LayoutParams viewParams = contentLayout.getLayoutParams();
            viewParams.width = mediaImageSize;
            viewParams.height = mediaImageSize;
            contentLayout.setLayoutParams(viewParams);

            // The same params object is handed to backLayout, so both layouts share one size.
            backLayout.setLayoutParams(viewParams);


            // Grid cells here never show the state icon or pay mark.
            stateIcon.setVisibility(View.GONE);
            paymark.setVisibility(View.GONE);
        }
    }

    public class ProgressViewHolder extends RecyclerView.ViewHolder {
        ProgressViewHolder(View view) {
            super(view);
        }
    }

    public interface ItemListener {
        /**
         * Called with the tapped picture's Post.
         */
        void onDetailList(Post item);
        /**
         * Called after setData has appended a non-empty batch and refreshed the grid.
         */
        void onLoadFinished();
    }

    public class NativeAdViewHolder extends RecyclerView.ViewHolder {
        LinearLayout bottomLayout;
        UnifiedNativeAdView adView;
        RelativeLayout backLayout;
        ImageView adBadge;

        NativeAdViewHolder(View view) {
            super(view);

            backLayout = (RelativeLayout) view.findViewById(R.id.rl_back);
            adView = (UnifiedNativeAdView) view.findViewById(R.id.ad_view);
            adBadge = view.findViewById(R.id.iv_adbadge);
            bottomLayout = view.findViewById(R.id.ll_bottom);

            // Stays hidden until bindNativeAdItem finds a non-null ad for this slot.
            adBadge.setVisibility(View.INVISIBLE);
            bottomLayout.setVisibility(View.INVISIBLE);

            // Registers the asset views with the ad view; populateNativeAd later picks which of
            // the media and image views is shown.
            adView.setMediaView((MediaView) adView.findViewById(R.id.appinstall_media));
            adView.setHeadlineView(adView.findViewById(R.id.appinstall_headline));
            adView.setImageView(adView.findViewById(R.id.appinstall_image));

            int mediaImageSize = (DisplayUtils.getDisplayWidth()
                    - App.getContext().getResources().getDimensionPixelSize(R.dimen.inspiration_popup_padding_left_right) * 2
                    - App.getContext().getResources().getDimensionPixelSize(R.dimen.inspiration_popup_recyclerView_margin_left_right) * 2
                    - App.getContext().getResources().getDimensionPixelSize(R.dimen.item_inspiration_gap)*4) / 2;

            // The cast needs the ad view's parent to be a RelativeLayout, and the cast below needs
            // backLayout's parent to be a FrameLayout. This sizes ads to the same square as
            // picture cells.
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) adView.getLayoutParams();
            layoutParams.width = mediaImageSize;
            layoutParams.height = mediaImageSize;
            adView.setLayoutParams(layoutParams);

            FrameLayout.LayoutParams backLayoutParams = (FrameLayout.LayoutParams) backLayout.getLayoutParams();
            backLayoutParams.width = mediaImageSize;
            backLayoutParams.height = mediaImageSize;
            backLayout.setLayoutParams(backLayoutParams);

        }
    }
}
