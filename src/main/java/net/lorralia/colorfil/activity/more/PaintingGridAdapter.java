/*
 * A RecyclerView adapter that shows painting thumbnails as square cells, with the first position
 * drawn full width and every other position at half width. setData stores the list, inserts native
 * ad entries unless the user has a subscription, and refreshes. Binding checks whether an ad
 * unlock has expired, sets the badge and pay mark, picks an image source by priority and loads it
 * through Glide with a cache signature and rounded corners. Clicks go to OnGalleryListener: ad
 * entries to onBanner, paintings to onGoDetail. Several public methods change adTime/adState on
 * matching items and then refresh the whole list.
 */
package net.lorralia.colorfil.activity.more;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.signature.ObjectKey;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

import net.lorralia.colorfil.App;
import net.lorralia.colorfil.GlideRequest;
import net.lorralia.colorfil.GlideRequests;
import net.lorralia.colorfil.GlideUtils;
import net.lorralia.colorfil.R;
import net.lorralia.colorfil.api.AppConfig;
import net.lorralia.colorfil.model.StoreItem;
import net.lorralia.colorfil.model.painting.PaintingItem;
import net.lorralia.colorfil.util.DisplayUtils;
import net.lorralia.colorfil.util.banner.AdsManager;
import net.lorralia.colorfil.util.click.DebouncedClickListener;
import net.lorralia.colorfil.util.config.ConfigManager;
import net.lorralia.colorfil.util.painting.file.PaintingFileManager;

public class PaintingGridAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Stays null until setData or the two-argument constructor supplies a list, and getItemCount
     * reports 0 while it is null. The caller's list object is kept as is, so ad placeholders
     * inserted by addNativeAds and removals by removeAd or clearAll change that same list.
     */
    private ArrayList<PaintingItem> items;
    /**
     * Rebuilt on every bind and read only within the bind that built it.
     */
    private GlideRequest<Drawable> currentRequest;

    public void setOnGalleryListener(PaintingGridAdapter.OnGalleryListener listener) {
        this.listener = listener;
    }

    /**
     * May be null, and clicks are then ignored.
     */
    private PaintingGridAdapter.OnGalleryListener listener;

    private GlideRequests imageLoader;

    private Activity activity;

    public PaintingGridAdapter(Activity activity) {
        this.activity = activity;
        imageLoader = GlideUtils.with(this.activity);
    }

    /**
     * Keeps the list without inserting ads, because only setData runs addNativeAds.
     */
    public PaintingGridAdapter(Activity activity, ArrayList<PaintingItem> items) {
        this.activity = activity;
        imageLoader = GlideUtils.with(this.activity);
        this.items = items;
    }

    public void setData(ArrayList<PaintingItem> items) {
        // Compares references, so passing the same list object again does nothing. This stops ads
        // from being inserted twice, but edits made in place to that list need
        // notifyAdapterDataSetChanged or notifyDataSetChanged to show.
        if (this.items != items) {
            this.items = items;
            addNativeAds();
            notifyDataSetChanged();
        }
    }

    /**
     * Creates the loader on demand if the field is null.
     */
    private GlideRequests getImageLoader() {
        if (imageLoader == null) {
            imageLoader = GlideUtils.with(activity);
        }
        return imageLoader;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Type 0 inflates the half-width cell and any other type inflates the full-width cell.
        // getItemViewType returns 1 only for position 0.
        if (viewType == 0) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_section_single_grid, parent, false);
            return new GridViewHolder(view);
        } else {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_section_single_grid_big, parent, false);
            return new LargeViewHolder(view);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int viewType = getItemViewType(position);
        if (viewType == 0) {
            bindGridViewHolder(holder, position);
        } else if (viewType == 1) {
            bindLargeViewHolder(holder, position);
        }
    }

    private void bindGridViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (items == null) {
            return;
        }

        PaintingItem item = items.get(position);
        GridViewHolder gvHolder = ((GridViewHolder)holder);
        PaintingFileManager pm = PaintingFileManager.getInstance();

        // Runs before the badge logic, so an unlock that has passed its time limit is cleared here
        // and the open badge is not shown for it.
        checkAdExpiry(item);

        if(item.isNew){
            gvHolder.state.setVisibility(ViewGroup.VISIBLE);
            ((GridViewHolder) holder).state.setImageResource(R.drawable.img_badge_new);
        } else {
            gvHolder.state.setImageBitmap(null);
            gvHolder.state.setVisibility(ViewGroup.GONE);
        }

        // Comes after the new-badge branch, so a state-4 item with an active unlock shows the open
        // badge even when it is also new.
        if(item.state == 4 && item.adTime > 0) {
            gvHolder.state.setVisibility(ViewGroup.VISIBLE);
            ((GridViewHolder) holder).state.setImageResource(R.drawable.img_badge_open);
        }

        // With a subscription or live coupon, every pay mark is hidden. Otherwise only state-4
        // items show one.
        if(App.hasSubscription || App.couponAlive){
            gvHolder.payMark.setVisibility(View.GONE);
        }else{
            gvHolder.payMark.setVisibility(item.state == 4 ? View.VISIBLE : View.GONE);
        }

        // Prefer the saved image, then the remote thumbnail, then the local thumbnail, then the original
        File target = null;
        String url = null;
        // An existing saved image comes first. Next is a thumbnail URL containing "http", then an
        // existing local thumbnail file, and last the original image file.
        if (item.imgSave != null && item.imgSave.exists()) {
            target = item.imgSave;
        } else if (item.thumbUrl != null && item.thumbUrl.contains("http")) {
            url = item.thumbUrl;
            if (item.thumbUrl.contains("https:")) {
                url = item.thumbUrl.replace("https:", "http:");
            }
        } else if (item.thumb != null && item.thumb.exists()) {
            target = item.thumb;
        } else {
            target = item.img;
        }
        ((GridViewHolder) holder).image.setImageBitmap(null);

        // Ad entries skip the chosen source and load from AppConfig.IMAGE_URL + "ads/" + image +
        // ".image". For example, image "abc" gives IMAGE_URL followed by "ads/abc.image". They get
        // no signature.
        if (item.ads != null) {
            url = AppConfig.IMAGE_URL + "ads/" + item.ads.image + ".image";
            currentRequest = getImageLoader().load(url).error(R.drawable.img_network_error)
                    .diskCacheStrategy(DiskCacheStrategy.ALL);
        } else {
            if (url == null) {
                // A local file load has no error placeholder, unlike the URL loads.
                currentRequest = getImageLoader().load(target).diskCacheStrategy(DiskCacheStrategy.ALL);
            } else {
                currentRequest = getImageLoader().load(url).error(R.drawable.img_network_error)
                        .diskCacheStrategy(DiskCacheStrategy.ALL);
            }
            // The signature is part of Glide's cache key. Using the save file's lastModified means
            // a re-saved painting gets a new key and is not served from the stale cache. Otherwise
            // the item version is used, so a version change also forces a reload.
            if (item.imgSave != null && item.imgSave.exists()) {
                File f = pm.loadSaveImageFile(item.saveId);
                currentRequest = currentRequest.signature(new ObjectKey(String.valueOf(f.lastModified())));
            } else {
                currentRequest = currentRequest.signature(new ObjectKey(String.valueOf(item.version)));
            }
        }

        // A 6-pixel corner radius is applied to every cell, ad entries included.
        currentRequest = currentRequest.apply(RequestOptions.bitmapTransform(new RoundedCorners(6)));

        currentRequest.into(((GridViewHolder) holder).image);

        return;
    }

    /**
     * Applies the same expiry, badge, pay-mark, source-priority and signature rules as
     * bindGridViewHolder to the full-width cell.
     */
    private void bindLargeViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (items == null) {
            return;
        }

        PaintingItem item = items.get(position);
        LargeViewHolder lvHolder = ((LargeViewHolder)holder);
        PaintingFileManager pm = PaintingFileManager.getInstance();

        checkAdExpiry(item);

        if(item.isNew){
            lvHolder.state.setVisibility(ViewGroup.VISIBLE);
            ((LargeViewHolder) holder).state.setImageResource(R.drawable.img_badge_new);
        } else {
            lvHolder.state.setImageBitmap(null);
            lvHolder.state.setVisibility(ViewGroup.GONE);
        }

        if(item.state == 4 && item.adTime > 0) {
            lvHolder.state.setVisibility(ViewGroup.VISIBLE);
            ((LargeViewHolder) holder).state.setImageResource(R.drawable.img_badge_open);
        }

        if(App.hasSubscription || App.couponAlive){
            lvHolder.payMark.setVisibility(View.GONE);
        }else{
            lvHolder.payMark.setVisibility(item.state == 4 ? View.VISIBLE : View.GONE);
        }

        File target = null;
        String url = null;
        if (item.imgSave != null && item.imgSave.exists()) {
            target = item.imgSave;
        } else if (item.thumbUrl != null && item.thumbUrl.contains("http")) {
            url = item.thumbUrl;
            if (item.thumbUrl.contains("https:")) {
                url = item.thumbUrl.replace("https:", "http:");
            }
        } else if (item.thumb != null && item.thumb.exists()) {
            target = item.thumb;
        } else {
            target = item.img;
        }
        ((LargeViewHolder) holder).image.setImageBitmap(null);

        if (item.ads != null) {
            url = AppConfig.IMAGE_URL + "ads/" + item.ads.image + ".image";
            currentRequest = getImageLoader().load(url).error(R.drawable.img_network_error)
                    .diskCacheStrategy(DiskCacheStrategy.ALL);
        } else {
            if (url == null) {
                currentRequest = getImageLoader().load(target).diskCacheStrategy(DiskCacheStrategy.ALL);
            } else {
                currentRequest = getImageLoader().load(url).error(R.drawable.img_network_error)
                        .diskCacheStrategy(DiskCacheStrategy.ALL);
            }
            if (item.imgSave != null && item.imgSave.exists()) {
                File f = pm.loadSaveImageFile(item.saveId);
                currentRequest = currentRequest.signature(new ObjectKey(String.valueOf(f.lastModified())));
            } else {
                currentRequest = currentRequest.signature(new ObjectKey(String.valueOf(item.version)));
            }
        }

        currentRequest = currentRequest.apply(RequestOptions.bitmapTransform(new RoundedCorners(6)));
        currentRequest.into(((LargeViewHolder) holder).image);

    }

    @Override
    public int getItemCount() {
        return items != null ? items.size() : 0;
    }

    /**
     * Only the upper bound is checked, and the method returns null at or past the end. The click
     * handlers rely on that null to ignore stale positions.
     */
    public Object getItem(int position){
        if(position < items.size()){
            return items.get(position);
        }
        return null;
    }

    // Inserts native ad items at shuffled positions, at most one per nine items
    private void addNativeAds() {
        // Subscribers get no ads. Native ads are shown even when only a coupon is active.
        if(App.hasSubscription){
            return;
        }
        ArrayList<StoreItem> ads = AdsManager.getInstance().getNativeAds(0);
        if(ads != null && ads.size() > 0 && items != null) {
            ArrayList<Integer> numbers = new ArrayList<>();
            // Lists of eight items or fewer get no ads.
            if(items.size() > 8) {
                // The candidate slots are positions 8 to the last index, in shuffled order.
                for (int i = 8; i < items.size(); i++) {
                    numbers.add(i);
                }

                Collections.shuffle(numbers);

                // The cap uses the size before any insertion. For example, 20 items give 20 / 9 =
                // 2 ads at most, and 17 items give 1.
                int maxAdCount = items.size() / 9;
                for (int i = 0; i < ads.size(); i++) {
                    if(i == maxAdCount){
                        break;
                    }
                    int random = 0;
                    if(i == 0){
                        // The first ad goes at position 1 to 5, because 1 + random × 5 is
                        // truncated. Later ads take shuffled slot i, so slot 0 of the shuffled
                        // list is never used.
                        random = (int) (1 + Math.random() * 5);
                    }else{
                        if(i < numbers.size()){
                            random = numbers.get(i);
                        }
                    }

                    // Each insertion grows the list, so later positions refer to the list as it
                    // stands after earlier inserts. With 20 items, one ad lands at 1–5 and the
                    // second at the shuffled value from 8–19 in the 21-item list.
                    if(random < items.size()){
                        // The placeholder has only ads set, so its id is null and every
                        // id-matching method below skips it.
                        PaintingItem item = new PaintingItem();
                        item.ads = ads.get(i);
                        items.add(random, item);
                    }
                }
            }
        }
    }

    /**
     * Re-reads the latest save for each item with an id, so the next bind picks up a new saved
     * image and its lastModified signature. Ad placeholders have no id and are skipped.
     */
    public void notifyAdapterDataSetChanged(){
        PaintingFileManager pm = PaintingFileManager.getInstance();
        for (int i = 0; i < items.size(); i++) {
            PaintingItem pi = items.get(i);
            if (pi.id != null) {
                String last = pm.getLastSaveId(pi.id);
                pi.imgSave = pm.loadSaveImageFile(last);
                pi.saveId = last;
            }
        }
        notifyDataSetChanged();
    }

    public class GridViewHolder extends RecyclerView.ViewHolder {

        RelativeLayout layout;
        ImageView image;
        ImageView payMark;
        ImageView state;
        RelativeLayout back;

        GridViewHolder(View itemView) {
            super(itemView);

            layout =  (RelativeLayout) itemView.findViewById(R.id.layout);
            image = (ImageView) itemView.findViewById(R.id.image);
            payMark = (ImageView) itemView.findViewById(R.id.paymark);
            state = (ImageView) itemView.findViewById(R.id.iv_state);

            // The position is read at click time, and NO_POSITION, which occurs while the item is
            // being removed or changed, is ignored.
            layout.setOnClickListener(new DebouncedClickListener() {
                @Override
                public void onOneClick(View v) {
                    int position = getAdapterPosition();
                    if (position != RecyclerView.NO_POSITION) {
                        PaintingItem item = (PaintingItem) getItem(position);
                        if (item != null && listener != null) {
                            // Ad entries open their link with inApp true, and all other entries
                            // open the painting's detail.
                            if(item.ads != null) {
                                listener.onBanner(item.ads.link, true);
                            } else {
                                listener.onGoDetail(item);
                            }
                        }
                    }
                }
            });

            back = (RelativeLayout) itemView.findViewById(R.id.rl_back);

            // Two square cells per row
            int left = App.getContext().getResources().getDimensionPixelSize(R.dimen.section_recyclerView_grid);
            int bookgap = App.getContext().getResources().getDimensionPixelSize(R.dimen.book_grid_gap);
            // The outer margin is subtracted twice and the gap four times, and the result is
            // halved. For example, a 1080 px display with a 16 px margin and an 8 px gap gives
            // (1080 − 32 − 32) / 2 = 508 px squares.
            int displayWidth = DisplayUtils.getDisplayWidth() - (left * 2)- (bookgap*4);
            int imageDefaultSize = displayWidth / 2;

            ViewGroup.LayoutParams layoutParams = layout.getLayoutParams();
            layoutParams.width = imageDefaultSize;
            layoutParams.height = imageDefaultSize;
            layout.setLayoutParams(layoutParams);
            // The same LayoutParams object is given to both the cell and its back view, so both
            // get the same square size.
            back.setLayoutParams(layoutParams);

        }
    }

    /**
     * Receives cell clicks. onBanner gets an ad link, and onGoDetail gets a painting entry.
     */
    public interface OnGalleryListener {
        void onGoDetail(PaintingItem item);
        void onBanner(String url, boolean inApp);
    }

    public class LargeViewHolder extends RecyclerView.ViewHolder {

        RelativeLayout layout;
        ImageView image;

        ImageView payMark;
        ImageView state;
        RelativeLayout back;

        LargeViewHolder(View itemView) {
            super(itemView);

            layout =  (RelativeLayout) itemView.findViewById(R.id.layout);
            image = (ImageView) itemView.findViewById(R.id.image);
            payMark = (ImageView) itemView.findViewById(R.id.paymark);
            state = (ImageView) itemView.findViewById(R.id.iv_state);

            layout.setOnClickListener(new DebouncedClickListener() {
                @Override
                public void onOneClick(View v) {
                    int position = getAdapterPosition();
                    if (position != RecyclerView.NO_POSITION) {
                        PaintingItem item = (PaintingItem) getItem(position);
                        if (item != null && listener != null) {
                            if(item.ads != null) {
                                listener.onBanner(item.ads.link, true);
                            } else {
                                listener.onGoDetail(item);
                            }
                        }
                    }
                }
            });

            back = (RelativeLayout) itemView.findViewById(R.id.rl_back);

            // One square cell spanning the row
            int left = App.getContext().getResources().getDimensionPixelSize(R.dimen.section_recyclerView_grid);
            int bookgap = App.getContext().getResources().getDimensionPixelSize(R.dimen.book_grid_gap);
            // Only two gaps are subtracted and the width is not halved. With the same example
            // numbers, that gives 1080 − 32 − 16 = 1032 px.
            int displayWidth = DisplayUtils.getDisplayWidth() - (left * 2)- (bookgap*2);
            int imageDefaultSize = displayWidth;

            ViewGroup.LayoutParams layoutParams = layout.getLayoutParams();
            layoutParams.width = imageDefaultSize;
            layoutParams.height = imageDefaultSize;
            layout.setLayoutParams(layoutParams);
            back.setLayoutParams(layoutParams);

        }
    }

    /**
     * Copies adState and adTime to every entry whose id matches ignoring case, then refreshes even
     * if nothing matched.
     */
    public void adSateChange(PaintingItem item){
        if (items != null && item != null){
            for(PaintingItem pi : items){
                if (pi.id != null && pi.id.equalsIgnoreCase(item.id)){
                    pi.adState = item.adState;
                    pi.adTime = item.adTime;
                }
            }
            notifyDataSetChanged();
        }
    }

    /**
     * The loop keeps the last match, so only one entry is reset even if several share the id. It
     * refreshes only when a match is found.
     */
    public void adLimitRemoveChange(String id){
        if (items != null && id != null){
            PaintingItem sItem = null;
            for(PaintingItem pi : items){
                if (pi.id != null && pi.id.equalsIgnoreCase(id)){
                    sItem = pi;
                }
            }
            if(sItem != null) {
                sItem.adTime = 0;
                sItem.adState = 0;

                notifyDataSetChanged();
            }
        }
    }

    /**
     * Works like adLimitRemoveChange but matches on pricedItem's id. Nothing is persisted here.
     */
    public void adFinishedRefresh(PaintingItem pricedItem){
        if (items != null && pricedItem != null){
            PaintingItem sItem = null;
            for(PaintingItem pi : items){
                if (pi.id != null && pi.id.equalsIgnoreCase(pricedItem.id)){
                    sItem = pi;
                }
            }

            if(sItem != null) {
                sItem.adTime = 0;
                sItem.adState = 0;

                notifyDataSetChanged();
            }
        }
    }

    // Resets the reward-ad unlock once the configured limit time has passed
    private void checkAdExpiry(PaintingItem item){
        // adTime is a wall-clock millisecond timestamp, and 0 means no unlock. For example, with a
        // limit of 3600000 ms and an unlock made two hours earlier, the difference exceeds the
        // limit, so the unlock is cleared and saved. Because binding calls this, scrolling can
        // write to storage.
        long adT = item.adTime;
        if (adT > 0) {
            long current = System.currentTimeMillis();
            long limitTime = ConfigManager.getInstance().getConfignLongValue("sheet_reward_open_limit_time");
            if ((current - adT) > limitTime ) {
                item.adTime = 0;
                item.adState = 0;
                item.saveWithoutVersionCheck();
            }
        }
    }

    /**
     * Runs the expiry check for matching entries without refreshing, so any reset shows on the
     * next bind.
     */
    public void chekAdItemForId(String id) {
        if(items != null && items.size() > 0) {
            for(PaintingItem item : items) {
                if(item.id != null && item.id.equalsIgnoreCase(id)) {
                    checkAdExpiry(item);
                }
            }
        }
    }

    public void removeAd() {

        if(items != null && items.size() > 0) {
            // Walks backwards so removing an entry does not shift the indexes still to be visited.
            for(int i = items.size() - 1; i >= 0; i--) {
                PaintingItem item = items.get(i);
                if(item.adView != null) {
                    items.remove(i);
                } else if(item.ads != null) {
                    items.remove(i);
                } else if(item.isNativeAdview) {
                    items.remove(i);
                } else{
                    // Painting entries stay in the list, and their unlock is cleared in memory
                    // only, unlike checkAdExpiry, which saves.
                    items.get(i).adTime = 0;
                    items.get(i).adState = 0;
                }
            }

            notifyDataSetChanged();
        }
    }

    public void clearAll() {
        if(items != null) {
            // Empties the caller's list object itself, not a copy.
            items.clear();

            notifyDataSetChanged();
        }
    }

    // The first item uses the large layout
    @Override
    public int getItemViewType(int position) {
        // Only position 0 uses the full-width layout, so whatever sits first, an ad placeholder
        // included, is drawn large.
        if(position==0){
            return 1;
        } else {
            return 0;
        }
    }
}
