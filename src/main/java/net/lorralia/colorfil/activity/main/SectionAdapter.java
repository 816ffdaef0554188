/*
 * Backs a RecyclerView that shows one section as either painting tiles or book tiles, with
 * promotional store entries and native-ad placeholder rows mixed into the same list. setData picks
 * the mode from the first element's type, inserts store entries and then native-ad placeholders
 * into that list in place, and notifies. getItemViewType maps each row to painting (0), book (1)
 * or native ad (3), and onBindViewHolder dispatches to the matching bind method. Native ads arrive
 * separately through setNativeAdList and are matched to placeholders by their stored insertion
 * order. The remaining public methods update reward-ad state, refresh saved images or strip ad
 * rows, then call notifyDataSetChanged.
 */
package net.lorralia.colorfil.activity.main;

import android.app.Activity;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.signature.ObjectKey;
import com.google.android.gms.ads.VideoController;
import com.google.android.gms.ads.formats.MediaView;
import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.lorralia.colorfil.App;
import net.lorralia.colorfil.GlideRequest;
import net.lorralia.colorfil.GlideRequests;
import net.lorralia.colorfil.GlideUtils;
import net.lorralia.colorfil.R;
import net.lorralia.colorfil.activity.more.BookListDetailActivity;
import net.lorralia.colorfil.api.AppConfig;
import net.lorralia.colorfil.model.ContentItem;
import net.lorralia.colorfil.model.StoreItem;
import net.lorralia.colorfil.model.book.Book;
import net.lorralia.colorfil.model.painting.PaintingItem;
import net.lorralia.colorfil.util.DisplayUtils;
import net.lorralia.colorfil.util.NativeAdPositioner;
import net.lorralia.colorfil.util.PaintingMenuHelper;
import net.lorralia.colorfil.util.banner.AdsManager;
import net.lorralia.colorfil.util.click.DebouncedClickListener;
import net.lorralia.colorfil.util.config.ConfigManager;
import net.lorralia.colorfil.util.painting.file.PaintingFileManager;
import net.lorralia.colorfil.util.transform.ProfileTransformation;

import static com.bumptech.glide.request.RequestOptions.bitmapTransform;

/**
 * Exactly one of paintingItems or bookItems is used at a time, chosen by bookMode. Every row
 * lookup indexes directly into that list, so ad rows are real elements of it, not offsets computed
 * on the fly.
 */
public class SectionAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * gridMode decides which layouts are inflated and how holders size themselves. bookMode
     * decides which list backs the rows.
     */
    private boolean gridMode = false, bookMode = false;
    /**
     * In gallery mode no ads are inserted, and notifyAdapterDataSetChanged rebuilds the list from
     * saved files.
     */
    private boolean myGalleryMode = false;


    private Activity activity;
    /**
     * After setData this refers to the same list object as paintingItems or bookItems, so
     * items.size() includes any entries inserted later.
     */
    private ArrayList<? extends ContentItem> items;
    private ArrayList<PaintingItem> paintingItems;
    private ArrayList<Book> bookItems;
    private GlideRequests imageManager;
    /**
     * Reused by both bind methods for the request being built; it only carries state within a
     * single bind call.
     */
    private GlideRequest<Drawable> imageRequest;

    /**
     * Loaded native ads. Placeholders pick one by adposition modulo this list's size.
     */
    List<UnifiedNativeAd> nativeAds;

    private SectionListener listener;

    /**
     * Leaves both lists null, so getItemCount returns 0 until setData is called.
     */
    public SectionAdapter(Activity activity) {
        this.activity = activity;
        imageManager = GlideUtils.with(this.activity);
    }

    /**
     * Picks the mode from the first element only, so an empty list throws
     * IndexOutOfBoundsException at get(0). This path does not set items or myGalleryMode and
     * inserts no ads.
     */
    public SectionAdapter(Activity activity, ArrayList<? extends ContentItem> items, boolean gridMode) {
        this.activity = activity;
        imageManager = GlideUtils.with(this.activity);



        ContentItem item = items.get(0);

        if (item instanceof PaintingItem) {
            // This is an unchecked cast. The list is kept by reference, so later insertions change
            // the caller's list too.
            this.paintingItems = (ArrayList<PaintingItem>) items;
            this.bookMode = false;
        } else if (item instanceof Book) {
            this.bookItems = (ArrayList<Book>) items;
            this.bookMode = true;
        }

        this.gridMode = gridMode;
    }

    public void setOnSectionGalleryListener(SectionListener listener) {
        this.listener = listener;
    }

    /**
     * Returns without notifying if the same list is passed again or null is passed. An empty list
     * is stored, but the modes are left as they were and no refresh happens.
     */
    public void setData(ArrayList<? extends ContentItem> items,
                        boolean gridMode, boolean insertAds, boolean myGalleryMode) {
        if (this.items == items) return;
        if (items == null) return;
        this.items = items;
        if (items.size() <= 0) return;

        ContentItem item = items.get(0);

        if (item instanceof PaintingItem) {
            this.paintingItems = (ArrayList<PaintingItem>) items;
            this.bookMode = false;
        } else if (item instanceof Book) {
            this.bookItems = (ArrayList<Book>) items;
            this.bookMode = true;
        }

        this.gridMode = gridMode;
        this.myGalleryMode = myGalleryMode;

        // Store entries go in before native placeholders, so insertNativeAds works from a size
        // that already counts them. The hasAdItem and hasNativeAdItem guards keep repeat calls on
        // an already-filled list from adding duplicates.
        if(!myGalleryMode) {
            if (!hasAdItem()) insertAdItems();
            if (insertAds) {
                if (!hasNativeAdItem()) insertNativeAds();
            }
        }



        notifyDataSetChanged();
    }

    /**
     * Recreates the Glide request manager on first use if a constructor did not leave one.
     */
    private GlideRequests getImageManager() {
        if (imageManager == null) {
            imageManager = GlideUtils.with(activity);
        }
        return imageManager;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;

        // The view types are 0, 1 and 3 from getType. Any value other than 0 or 1 inflates the
        // native-ad layout.
        if (viewType == 0) { //painting
            if (gridMode) {
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_section_single_grid, parent, false);
            } else {
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_section_single, parent, false);
            }
            return new PaintingHolder(view);
        } else if (viewType == 1) { //book list

            if (gridMode) {
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_section_singlebook_grid, parent, false);
            } else {
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_section_singlebook, parent, false);
            }

            return new BookHolder(view);
        } else {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.ad_unified, parent, false);
            return new NativeAdHolder(view);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Re-deriving the type here keeps binding consistent with the holder that
        // onCreateViewHolder chose for the same position.
        int viewType = getItemViewType(position);

        if (viewType == 0) {
            bindPaintingHolder(holder, position);
        } else if (viewType == 1) {
            bindBookHolder(holder, position);
        } else {
            bindNativeAdHolder(holder, position);
        }
    }

    private void bindBookHolder(RecyclerView.ViewHolder holder, final int position) {
        if (bookItems == null) return;

        final Book item = bookItems.get(position);

        BookHolder mHolder = (BookHolder) holder;


        // A fresh listener is set on every bind because holders are recycled and must capture the
        // current row's item.
        mHolder.layout.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onOneClick(View v) {
                if (item == null) return;
                // Store-ad entries report their link to the listener. Ordinary books open the
                // detail screen for result with the Book as the "bookItem" extra, which compiles
                // only because Book is a Serializable or Parcelable type.
                if(item.ads != null){
                    if(listener != null) {
                        listener.onBanner(item.ads.link, true);
                    }

                }else {
                    Intent intent = new Intent(activity, BookListDetailActivity.class);
                    intent.putExtra("bookItem", item);
                    activity.startActivityForResult(intent, PaintingMenuHelper.BOOK_DETAIL_REQUEST);
                }


            }
        });

        String imageurl = null;

        // The URL is used only if it contains "http", and an https: scheme is rewritten to http:.
        // Otherwise imageurl stays null and Glide gets a null model, which shows the error
        // drawable.
        if(item.thumbUrl != null && item.thumbUrl.contains("http")){
            imageurl = item.thumbUrl;
            if(item.thumbUrl.contains("https:")){
                imageurl = item.thumbUrl.replace("https:", "http:");
            }
        }

        if(item.ads != null) {
            // Ad images are built from the configured base URL plus "ads/" plus the ad's image
            // name plus ".image", with no version signature and no corner transform.
            imageurl = AppConfig.IMAGE_URL + "ads/" + item.ads.image + ".image";
            imageRequest = getImageManager().load(imageurl).error(R.drawable.img_network_error)
                    .diskCacheStrategy(DiskCacheStrategy.ALL);
        }else {
            // Clearing first keeps a recycled holder from showing the previous book while the new
            // load runs.
            mHolder.image.setImageBitmap(null);
            imageRequest = getImageManager().load(imageurl).error(R.drawable.img_network_error)
                    .diskCacheStrategy(DiskCacheStrategy.ALL);

            // Keying the cache on the book version makes a version change fetch a new image
            // instead of reusing the disk cache entry.
            imageRequest = imageRequest.signature(new ObjectKey(String.valueOf(item.version)));

            // Rounds only the top corners, with radius 6, so the image meets the name bar
            // underneath.
            imageRequest = imageRequest.apply(bitmapTransform(new ProfileTransformation(6, 0, ProfileTransformation.CornerType.TOP)));

        }

        imageRequest.into(mHolder.image);

            String name = item.name;

            String nameTextColor = item.nameTextColor;
            String nameBgColor = item.nameBgColor;

            // A store ad's own name and colours replace the book's values one field at a time, and
            // only when the ad's field is non-null.
            if(item.ads != null){
                if(item.ads.name != null) {
                    name = item.ads.name;
                }
                if(item.ads.nameTextColor != null) {
                    nameTextColor = item.ads.nameTextColor;
                }
                if(item.ads.nameBgColor != null) {
                    nameBgColor = item.ads.nameBgColor;
                }
            }



            mHolder.nameText.setText(name);

            // The colours captured when the holder was created are restored first, so a recycled
            // holder never keeps the previous row's custom colours.
            mHolder.nameText.setTextColor(mHolder.defaultTextColors);
            // mutate gives this view its own drawable copy, so the setColor call below does not
            // change other views built from the same constant state.
            ViewCompat.setBackground(mHolder.bottomLayout, mHolder.defaultBottomBackground.newDrawable().mutate());

            if (nameTextColor != null) {
                try {
                    //# sign 이 없으면 추가
                    if(!nameTextColor.contains("#")){
                        nameTextColor = "#" + nameTextColor;
                    }
                    int textColor = Color.parseColor(nameTextColor);
                    mHolder.nameText.setTextColor(textColor);
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                }
            }

            if(nameBgColor != null){
                GradientDrawable bottomBackground = (GradientDrawable) mHolder.bottomLayout.getBackground();
                try {
                    //# sign 이 없으면 추가
                    if(!nameBgColor.contains("#")){
                        nameBgColor = "#" + nameBgColor;
                    }
                    int bgColor = Color.parseColor(nameBgColor);
                    bottomBackground.setColor(bgColor);
                }catch(IllegalArgumentException e) {
                    e.printStackTrace();
                }
            }



    }

    private void bindPaintingHolder(RecyclerView.ViewHolder h, int position) {
        if (paintingItems == null) return;

        final PaintingItem item = paintingItems.get(position);

        PaintingHolder holder = (PaintingHolder) h;

        PaintingFileManager paintingFileManager = PaintingFileManager.getInstance();


        // The listener is rebound per row. Nothing happens on click when no SectionListener is
        // set.
        holder.layout.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onOneClick(View v) {
                if (item == null) return;

                if (listener != null) {
                    if(item.ads != null){ //for ad image
                        listener.onBanner(item.ads.link, true);
                    }else {
                        listener.onGoDetail(item);
                    }
                }


            }
        });


        // May reset and save an expired reward unlock before the badge below reads adTime.
        refreshExpiredAdTime(item);


        // The new badge is set first. A state-4 item with a live unlock (adTime > 0) then
        // overrides it with the open badge.
        if (item.isNew) {
            holder.stateImage.setVisibility(View.VISIBLE);
            holder.stateImage.setImageResource(R.drawable.img_badge_new);
        }else{
            holder.stateImage.setImageBitmap(null);
            holder.stateImage.setVisibility(View.GONE);
        }
        if (item.state == 4) {
            if (item.adTime > 0) {
                holder.stateImage.setVisibility(View.VISIBLE);
                holder.stateImage.setImageResource(R.drawable.img_badge_open);
            }
        }

        // The pay mark shows only for state-4 items, and never while a subscription or coupon is
        // active.
        if (App.hasSubscription || App.couponAlive) {
            holder.paymark.setVisibility(View.GONE);
        } else {
            holder.paymark.setVisibility(item.state == 4 ? View.VISIBLE : View.GONE);
        }

        File imageFile = null;
        String imageurl = null;

        // Source priority is: an existing saved painting file, then a thumbnail URL containing
        // "http", then an existing thumbnail file, then item.img as a fallback with no existence
        // check.
        if(item.imgSave != null  && item.imgSave.exists()){
            imageFile = item.imgSave;
        }
        else if( item.thumbUrl != null && item.thumbUrl.contains("http") ){

            imageurl = item.thumbUrl;

            if(item.thumbUrl.contains("https:")){
                imageurl = item.thumbUrl.replace("https:", "http:");
            }


        }else if(item.thumb != null && item.thumb.exists()){

            imageFile = item.thumb;

        }else{

            imageFile = item.img;

        }




        holder.image.setImageBitmap(null);  //clear previous image

        if(item.ads != null){
            imageurl = AppConfig.IMAGE_URL + "ads/" + item.ads.image + ".image";
            imageRequest = getImageManager().load(imageurl).error(R.drawable.img_network_error).diskCacheStrategy(DiskCacheStrategy.ALL);
        }else {

            // Only when no URL was chosen does the request load the local file, and that branch
            // sets no error drawable.
            if(imageurl == null){
                imageRequest = getImageManager().load(imageFile).diskCacheStrategy(DiskCacheStrategy.ALL);
            }else{
                imageRequest = getImageManager().load(imageurl).error(R.drawable.img_network_error).diskCacheStrategy(DiskCacheStrategy.ALL);
            }

            // A saved painting is keyed by its file's last-modified time, so re-saving the
            // painting invalidates the cached thumbnail. Other images are keyed by the item
            // version.
            if(item.imgSave != null && item.imgSave.exists()) {

                imageRequest = imageRequest.signature(new ObjectKey(String.valueOf(paintingFileManager.loadSaveImageFile(item.saveId).lastModified())));
            }else{
                imageRequest = imageRequest.signature(new ObjectKey(String.valueOf(item.version)));

            }
        }

        // All three sources, ads included, get 6-pixel rounded corners here.
        imageRequest = imageRequest.apply(bitmapTransform(new RoundedCorners(6)));
        imageRequest.into(holder.image);
    }

    private void bindNativeAdHolder(final RecyclerView.ViewHolder holder, final int position) {
        int width, height, adposition;
        // Placeholder rows carry the size and order recorded by insertNativeAdItem, read from
        // whichever list backs the current mode.
        if (bookMode) {
            Book item = bookItems.get(position);
            width = item.adviewWidth;
            height = item.adviewHeight;
            adposition = item.adposition;
        } else {
            PaintingItem item = paintingItems.get(position);
            width = item.adviewWidth;
            height = item.adviewHeight;
            adposition = item.adposition;
        }

        NativeAdHolder mHolder = (NativeAdHolder) holder;

        ViewGroup.LayoutParams layoutParams = mHolder.container.getLayoutParams();
        // The container takes the exact pixel size computed in insertNativeAds.
        layoutParams.width = width;
        layoutParams.height = height;
        mHolder.container.setLayoutParams(layoutParams);

        try {
            ImageView image = (ImageView) mHolder.adView.getImageView();
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) image.getLayoutParams();
            // The image area is two thirds of the row height, so 702 becomes 468. The same params
            // object is then shared by the media view.
            params.height = (int) ((double) height / 1.5);

             try {
                image.setLayoutParams(params);
                MediaView mediaView = (MediaView) mHolder.adView.findViewById(R.id.appinstall_media);
                mediaView.setLayoutParams(params);
            }catch (Exception e){
                e.printStackTrace();
                return;
            }

            // Before setNativeAdList supplies ads, the placeholder keeps its size but shows no ad
            // content.
            if(nativeAds != null) {
                int size = nativeAds.size();
                if (size <= 0) return;

                // adposition is the insertion order from insertNativeAds, starting at 0, and is
                // used as the index. Past the end of the list it wraps: adposition 5 with 3
                // loaded ads gives 5 % 3 = 2.
                int p = adposition;

                if (p >= size) p = p % size;
                UnifiedNativeAd item = nativeAds.get(p);
                // Empty slots in the list leave the row unpopulated rather than failing.
                if (item == null) return;
                populateNativeAdView(item, mHolder.adView);
            }


        }catch(Exception e) {
            e.printStackTrace();
        }

    }


    /**
     * Fills the holder's registered asset views from one ad, then attaches the ad to the view
     * last, after every asset is in place.
     */
    private void populateNativeAdView(UnifiedNativeAd nativeAd, UnifiedNativeAdView adView) {
        VideoController vc = nativeAd.getVideoController();


        TextView headlineView = (TextView) adView.getHeadlineView();
        headlineView.setText(nativeAd.getHeadline());
        TextView  bodyView = (TextView) adView.getBodyView();
        bodyView.setText(nativeAd.getBody());
        Button callToActionView =(Button) adView.getCallToActionView();
        callToActionView.setText(nativeAd.getCallToAction());
        // Below API 21 the button tint is applied through ViewCompat with the app's primary
        // colour.
        if(Build.VERSION.SDK_INT < 21){
            ViewCompat.setBackgroundTintList(callToActionView, ColorStateList.valueOf(ContextCompat.getColor(App.getContext(), R.color.colorPrimary)));
        }


        MediaView mediaView = (MediaView) adView.findViewById(R.id.appinstall_media);

        ImageView mainImageView = (ImageView) adView.findViewById(R.id.appinstall_image);

        // Show the MediaView for video ads, otherwise the first image.
        if (vc.hasVideoContent()) {
            // Exactly one of the media view and the image view is registered and visible for a
            // given ad, and this is redone on every bind since holders are reused for different
            // ads.
            adView.setMediaView(mediaView);
            mainImageView.setVisibility(View.GONE);
            mediaView.setVisibility(View.VISIBLE);
        } else {
            adView.setImageView(mainImageView);
            mediaView.setVisibility(View.GONE);
            mainImageView.setVisibility(View.VISIBLE);
            List<NativeAd.Image> images = nativeAd.getImages();
            // An ad with no images keeps whatever drawable the image view already held.
            if (images.size() > 0) {
                mainImageView.setImageDrawable(images.get(0).getDrawable());
            }
        }

        // Optional assets are hidden when missing.

        NativeAd.Image icon =  nativeAd.getIcon();

        if (icon == null) {
            // INVISIBLE, not GONE, keeps the icon's space so the layout does not shift between
            // ads.
            adView.getIconView().setVisibility(View.INVISIBLE);
        } else {
            ((ImageView) adView.getIconView()).setImageDrawable(icon.getDrawable());
            adView.getIconView().setVisibility(View.VISIBLE);
        }

        // NativeAdHolder registers no price, store, star-rating or advertiser view, so these null
        // checks let the method run when those views are absent.
        if (adView.getPriceView() != null) {
            if (nativeAd.getPrice() == null) {
                adView.getPriceView().setVisibility(View.INVISIBLE);
            } else {
                adView.getPriceView().setVisibility(View.VISIBLE);
                ((TextView) adView.getPriceView()).setText(nativeAd.getPrice());
            }
        }

        if (adView.getStoreView() != null) {
            if (nativeAd.getStore() == null) {
                adView.getStoreView().setVisibility(View.INVISIBLE);
            } else {
                adView.getStoreView().setVisibility(View.VISIBLE);
                ((TextView) adView.getStoreView()).setText(nativeAd.getStore());
            }
        }

        if (adView.getStarRatingView() != null) {
            if (nativeAd.getStarRating() == null) {
                adView.getStarRatingView().setVisibility(View.INVISIBLE);
            } else {
                ((RatingBar) adView.getStarRatingView())
                        .setRating(nativeAd.getStarRating().floatValue());
                adView.getStarRatingView().setVisibility(View.VISIBLE);
            }
        }

        if (adView.getAdvertiserView() != null) {
            if (nativeAd.getAdvertiser() == null) {
                adView.getAdvertiserView().setVisibility(View.INVISIBLE);
            } else {
                ((TextView) adView.getAdvertiserView()).setText(nativeAd.getAdvertiser());
                adView.getAdvertiserView().setVisibility(View.VISIBLE);
            }
        }

        // Assign native ad object to the native view.
        adView.setNativeAd(nativeAd);
        adView.setVisibility(View.VISIBLE);


    }

    /**
     * Passing the list that is already held does nothing. The first list always triggers a
     * refresh; a later one refreshes only when insertAds is true.
     */
    public void setNativeAdList(List<UnifiedNativeAd> list, boolean insertAds) {
        if(nativeAds == list) return;

        boolean notify = insertAds;
        if(nativeAds == null) notify = true;

        nativeAds = list;
        // Shuffles the passed list in place, so which ad fills each placeholder changes between
        // lists.
        Collections.shuffle(nativeAds);







        if(notify)notifyDataSetChanged();
    }

    /**
     * Creates an empty item flagged as a native placeholder and inserts it at index rand in the
     * active list, shifting later rows down by one.
     */
    private void insertNativeAdItem(int width, int height, int rand, int adposition){
        if (bookMode) {
            Book item = new Book();
            item.adviewWidth = width;
            item.adviewHeight = height;
            item.adposition = adposition;
            item.isNativeAdview = true;
            bookItems.add(rand, item);
        } else {
            PaintingItem item = new PaintingItem();
            item.adviewWidth = width;
            item.adviewHeight = height;
            item.adposition = adposition;
            item.isNativeAdview = true;
            paintingItems.add(rand, item);
        }
    }

    private void insertNativeAds() {
        // Subscribers get no placeholders. getItemViewType would not report them as ads anyway.
        if (App.hasSubscription) return;

        int paintingSize = 0;
        int bookSize = 0;

        if (bookMode) bookSize = items.size();
        else paintingSize = items.size();

        List<Integer> list;
        // The mode's list size is passed in the book or painting slot, with the other slot left at
        // 0, and the positioner returns the indexes where placeholders go.
        list = NativeAdPositioner.setNativeAdPosition(bookSize, paintingSize, 0, true);

        if(list == null) return;
        if(list.size() <= 0) return;


        // Half of the width left after the two side paddings. For example, width 1080 with padding
        // 20 gives (1080 - 40) / 2 = 520.
        int width = (DisplayUtils.getDisplayWidth() - App.getContext().getResources().getDimensionPixelSize(R.dimen.section_recyclerView_grid)*2)/2;

        // Placeholders use the full padded width minus two gaps. With gap 10 this is 1040 - 20 =
        // 1020 pixels.
        int bWidth = (DisplayUtils.getDisplayWidth() - App.getContext().getResources().getDimensionPixelSize(R.dimen.section_recyclerView_grid)*2) - App.getContext().getResources().getDimensionPixelSize(R.dimen.book_grid_gap) * 2;

        // The height is 1.35 times the half width: 520 gives 702. On 7-inch and 10-inch tablet
        // screen types it equals the half width, so 520.
        int adHeight = (int) ((double) width * 1.35);
        if("tablet7".equals(App.getContext().getString(R.string.screen_type)) || "tablet10".equals(App.getContext().getString(R.string.screen_type))){
            adHeight = width;
        }

        // Positions are inserted in the order returned. The loop index becomes adposition, which
        // later selects the native ad. Because each insertion shifts later rows, each index
        // applies to the list as it stands after the earlier insertions.
        for (int i = 0; i < list.size(); i++) {
            int rand = list.get(i);

            insertNativeAdItem(bWidth, adHeight, rand, i);
        }

    }

    /**
     * Returns true if the active list already holds any native placeholder. This keeps setData
     * from inserting a second set.
     */
    private boolean hasNativeAdItem() {
        if (bookMode) {
            if (bookItems != null) {
                for (Book book : bookItems) {
                    if (book.isNativeAdview) return true;
                }
            }
        } else {
            if (paintingItems != null) {
                for (PaintingItem item : paintingItems) {
                    if (item.isNativeAdview) return true;
                }
            }
        }

        return false;
    }

    /**
     * Returns true if the active list already holds any store-ad entry.
     */
    private boolean hasAdItem() {
        if (bookMode) {
            if (bookItems != null) {
                for (Book item : bookItems) {
                    if (item.ads != null) return true;
                }
            }
        } else {
            if (paintingItems != null) {
                for (PaintingItem item : paintingItems) {
                    if (item.ads != null) return true;
                }
            }
        }

        return false;
    }

    /**
     * Inserts store-ad entries only into lists longer than 8 rows, with at most one entry per full
     * 9 rows. For example, 20 paintings give maxLength 20 / 9 = 2. The first entry goes to a
     * random index from 1 to 5. The second goes to entry 1 of the shuffled indexes 8 to 19. Any
     * index not below the current size is skipped.
     */
    private void insertAdItems(){
       if(App.hasSubscription) return;
        ArrayList<StoreItem> storeItems;

        if(bookMode) {
            storeItems = AdsManager.getInstance().getNativeAdsForBook(0);
        }else{
            storeItems = AdsManager.getInstance().getNativeAds(0);
        }


        if(storeItems == null) return;
        if(storeItems.size() <= 0) return;


        if(bookMode){
            if(bookItems == null) return;
            ArrayList<Integer> indexs = new ArrayList<>();
            if(bookItems.size() > 8) {  //9번째 정도부터 적용

                for(int i=8;i<bookItems.size();i++){
                    indexs.add(i);
                }

                Collections.shuffle(indexs);

                // The cap uses the size before any insertion, so adding entries does not raise it.
                int maxLength = bookItems.size()/9;

                for (int i = 0; i < storeItems.size(); i++) {
                    if(i == maxLength) break;
                    int rand = 0;
                    if(i == 0){
                        rand = (int) (Math.random() * 5) + 1;  //첫번째 삽입위치는 랜덤하게 선정
                    }else if(i < indexs.size()){
                        rand = indexs.get(i);
                    }

                    if(rand < bookItems.size()) {
                        Book item = new Book();
                        item.ads = storeItems.get(i);
                        bookItems.add(rand, item);
                    }
                }
            }

        }else{
            if(paintingItems == null) return;
            ArrayList<Integer> indexs = new ArrayList<>();

            if(paintingItems.size() > 8) {  //9번재 정도부터 삽입
                for(int i=8;i<paintingItems.size();i++){
                    indexs.add(i);
                }

                Collections.shuffle(indexs);

                int maxLength = paintingItems.size()/9;

                for (int i = 0; i < storeItems.size(); i++) {
                    if(i == maxLength) break;
                    int rand = 0;
                    if(i == 0){
                        rand = (int) (Math.random() * 5) + 1;  //첫번째 삽입위치는 랜덤하게 선정
                    }else if(i < indexs.size()){
                        rand = indexs.get(i);
                    }

                    if(rand < paintingItems.size()) {
                        PaintingItem item = new PaintingItem();
                        item.ads = storeItems.get(i);
                        paintingItems.add(rand, item);
                    }
                }
            }
        }

    }


    @Override
    public int getItemCount() {
        if (bookMode) {
            return (bookItems != null) ? bookItems.size() : 0;
        } else {
            return (paintingItems != null) ? paintingItems.size() : 0;
        }
    }

    @Override
    public int getItemViewType(int position) {


        // With a subscription every row is content, so native placeholders are not given the ad
        // view type.
        if(App.hasSubscription) {
            if (bookMode) {
                return 1;
            } else {
                return 0;
            }
        }else{
            return getType(position);
        }
    }


    //type  0: painting, 1: book, 3: native ad view


    public int getType(int position) {

        if (bookMode) {
            Book item = (Book) getItemForBook(position);
            if (item == null) return 1;
            if (item.isNativeAdview) return 3;
            return 1;

        } else {
            PaintingItem item = (PaintingItem) getItemForSheet(position);
            if (item == null) return 0;
            if (item.isNativeAdview) return 3;
        }

        return 0;
    }
    /**
     * Returns null for a null list or a position at or past the end, so getType can handle stale
     * positions.
     */
    public Object getItemForSheet(int position) {
        if (paintingItems == null || position >= paintingItems.size()) return null;

        return paintingItems.get(position);
    }

    public Object getItemForBook(int position) {
        if (bookItems == null || position >= bookItems.size()) return null;

        return bookItems.get(position);
    }


    /**
     * In gallery mode the list is emptied and rebuilt from saves in the order listSavesLatest
     * returns, dropping any save the builder cannot turn into an item. This path requires
     * paintingItems to be non-null.
     */
    public void notifyAdapterDataSetChanged(boolean onResume) {

        if(myGalleryMode){
            paintingItems.clear();
            PaintingFileManager paintingFileManager = PaintingFileManager.getInstance();
            String[] saveIds = paintingFileManager.listSavesLatest();

            for (String saveId : saveIds) {
                PaintingItem item = new PaintingItem.Builder().buildMyGallery(saveId);
                if (item != null) {
                    paintingItems.add(item);
                }
            }
            notifyDataSetChanged();

        }else {

            // In book mode outside the gallery, this method does nothing and does not notify.
            if (!bookMode) {
                if (onResume) {   //onResume 상황에서만 최신 파일 로드
                    if (paintingItems != null) {

                        PaintingFileManager paintingFileManager = PaintingFileManager.getInstance();

                        // Each painting with an id is pointed at its newest save, so the
                        // saved-image branch and its last-modified signature in bindPaintingHolder
                        // pick up edits made elsewhere.
                        for (int i = 0; i < paintingItems.size(); i++) {
                            PaintingItem item = paintingItems.get(i);
                            if (item.id != null) {
                                String saveId = paintingFileManager.getLastSaveId(item.id);
                                item.imgSave = paintingFileManager.loadSaveImageFile(saveId);  //saveId에 해당하는 파일을 읽어서 imgSave에 설정
                                item.saveId = saveId;
                            }
                        }
                    }
                }

                notifyDataSetChanged();
            }
        }
    }


    /**
     * Copies adState and adTime onto every row whose id matches, ignoring case. Rows without an id
     * are skipped.
     */
    public void adSateChange(PaintingItem item) {
        if (paintingItems == null) return;
        if (item == null) return;
        for (PaintingItem items : paintingItems) {
            if (items.id == null) continue;
            if (items.id.equalsIgnoreCase(item.id)) {
                items.adState = item.adState;
                items.adTime = item.adTime;
            }
        }

        notifyDataSetChanged();
    }

    /**
     * Only the last matching row is reset, because each match overwrites item. The method notifies
     * only when a match is found.
     */
    public void adLimitRemoveChange(String id) {
        if (paintingItems == null || id == null) return;

        PaintingItem item = null;
        for (PaintingItem pitem : paintingItems) {
            if (pitem.id == null) continue;
            if (pitem.id.equalsIgnoreCase(id)) {
                item = pitem;
            }
        }

        if (item != null) {
            item.adTime = 0;
            item.adState = 0;
            notifyDataSetChanged();
        }

    }

    /**
     * Applies the same reset as adLimitRemoveChange, matching on the given item's id.
     */
    public void adFinishedRefresh(PaintingItem itm) {
        if (paintingItems == null || itm == null) return;

        PaintingItem item = null;
        for (PaintingItem pitem : paintingItems) {
            if (pitem.id == null) continue;
            if (pitem.id.equalsIgnoreCase(itm.id)) {
                item = pitem;
            }
        }

        if (item != null) {
            item.adTime = 0;
            item.adState = 0;
            notifyDataSetChanged();
        }

    }


    /**
     * adTime is compared with the current time in milliseconds. For example, with a limit of 3000,
     * an unlock 4000 ms old is expired: the state is cleared and saved without a version check,
     * while an unlock 2000 ms old is kept.
     */
    private void refreshExpiredAdTime(PaintingItem item) {
        long aTime = item.adTime;
        if (aTime > 0) {
            long sTime = System.currentTimeMillis();
            long mTime = sTime - aTime;
            long diff = ConfigManager.getInstance().getConfignLongValue("sheet_reward_open_limit_time");
            if (mTime > diff) {
                item.adTime = 0;
                item.adState = 0;
                item.saveWithoutVersionCheck();
            }

        }
    }

    /**
     * Walking backwards lets rows be removed without skipping the row that slides into a freed
     * index. Placeholders, store entries and rows with an ad view are dropped. Remaining paintings
     * also lose their reward state; books do not.
     */
    public void removeAd() {
        if (paintingItems != null && paintingItems.size() > 0) {

            for (int i = paintingItems.size() - 1; i >= 0; i--) {
                if (paintingItems.get(i).adView != null) {
                    paintingItems.remove(i);
                } else if (paintingItems.get(i).ads != null) {  //광고썸네일 이미지 로드해온 것 (Ads)
                    paintingItems.remove(i);
                } else if (paintingItems.get(i).isNativeAdview) {
                    paintingItems.remove(i);
                } else {
                    paintingItems.get(i).adTime = 0;
                    paintingItems.get(i).adState = 0;
                }
            }
            notifyDataSetChanged();
        }


        if (bookItems != null && bookItems.size() > 0) {
            for (int i = bookItems.size() - 1; i >= 0; i--) {
                if (bookItems.get(i).adView != null) {
                    bookItems.remove(i);
                } else if (bookItems.get(i).ads != null) {
                    bookItems.remove(i);
                } else if (bookItems.get(i).isNativeAdview) {
                    bookItems.remove(i);
                }
            }
            notifyDataSetChanged();
        }


    }


    /**
     * Empties only the painting list. Book rows are left as they are.
     */
    public void clearAll() {
        if (paintingItems == null) return;
        paintingItems.clear();
        notifyDataSetChanged();
    }


    /**
     * Both holders call onBanner with isNative set to true for store-ad entries. onGoDetail is
     * called only for painting rows.
     */
    public interface SectionListener {

       void onGoDetail(PaintingItem item);
       void onBanner(String link, boolean isNative);
    }


    /**
     * Sizes the square tile once at creation from the screen width, so a change to gridMode after
     * holders exist does not resize them.
     */
    public class PaintingHolder extends RecyclerView.ViewHolder {
        ImageView paymark;
        ImageView image;
        ImageView stateImage;
        RelativeLayout layout;
        RelativeLayout background;


        PaintingHolder(View itemView) {
            super(itemView);

            layout = itemView.findViewById(R.id.layout);
            image = itemView.findViewById(R.id.image);
            paymark = itemView.findViewById(R.id.paymark);
            stateImage = itemView.findViewById(R.id.iv_state);
            background = itemView.findViewById(R.id.rl_back);

            int width;
            if (gridMode) {
                // Grid tiles take half of the width left after two paddings and four gaps: (1080 -
                // 40 - 40) / 2 = 500 with padding 20 and gap 10.
                width = (DisplayUtils.getDisplayWidth() - App.getContext().getResources().getDimensionPixelSize(R.dimen.section_recyclerView_grid)*2 - App.getContext().getResources().getDimensionPixelSize(R.dimen.book_grid_gap) * 4)/2;
            } else {
                // List tiles take four ninths of the width left after one padding and five gaps:
                // (1080 - 20 - 50) * 4 / 9 = 448. The multiplication runs before the integer
                // division.
                width = (DisplayUtils.getDisplayWidth() - App.getContext().getResources().getDimensionPixelSize(R.dimen.section_recyclerView_grid) - App.getContext().getResources().getDimensionPixelSize(R.dimen.book_grid_gap) * 5)  * 4/9;
            }

            ViewGroup.LayoutParams layoutParams = layout.getLayoutParams();
            layoutParams.width = width;
            layoutParams.height = width;
            layout.setLayoutParams(layoutParams);
            background.setLayoutParams(layoutParams);
        }


    }

    /**
     * Records the layout's original text colours and bottom background, so every bind can restore
     * them before applying per-item colours.
     */
    public class BookHolder extends RecyclerView.ViewHolder {
        RelativeLayout layout;
        ImageView image;
        LinearLayout bottomLayout;
        TextView nameText;

        RelativeLayout background;
        ImageView borderImage;
        View dummyView;
        ColorStateList defaultTextColors;
        Drawable.ConstantState defaultBottomBackground;

        BookHolder(View itemView) {
            super(itemView);

            layout = itemView.findViewById(R.id.layout);
            image = itemView.findViewById(R.id.image);
            bottomLayout = itemView.findViewById(R.id.ll_bottom);
            nameText = itemView.findViewById(R.id.tv_name);
            background = itemView.findViewById(R.id.rl_back);
            borderImage = itemView.findViewById(R.id.iv_image_border);
            dummyView = itemView.findViewById(R.id.dummy);
            defaultTextColors = nameText.getTextColors();
            defaultBottomBackground = bottomLayout.getBackground().getConstantState();

            int width;
            int height;

            if (gridMode) {
                // In grid mode the width left after two paddings and six gaps is split three ways:
                // (1080 - 40 - 60) / 3 = 326. The tile is then taller than it is wide by the
                // bottom-bar size.
                int gapWidth = App.getContext().getResources().getDimensionPixelSize(R.dimen.book_grid_gap) * 6;
                width = (DisplayUtils.getDisplayWidth() - App.getContext().getResources().getDimensionPixelSize(R.dimen.section_recyclerView_grid)*2 - gapWidth) / 3;
                height = width + App.getContext().getResources().getDimensionPixelSize(R.dimen.book_grid_bottom_size);
            } else {
                // In list mode the width left after one padding and seven gaps is multiplied by 4
                // / 13: (1080 - 20 - 70) * 4 / 13 = 304.
                width = (DisplayUtils.getDisplayWidth() - App.getContext().getResources().getDimensionPixelSize(R.dimen.section_recyclerView_grid) - (App.getContext().getResources().getDimensionPixelSize(R.dimen.book_grid_gap) * 7))*4/13;
                height = width + App.getContext().getResources().getDimensionPixelSize(R.dimen.book_grid_bottom_size);
            }


            ViewGroup.LayoutParams layoutParams = layout.getLayoutParams();
            layoutParams.width = width;
            layoutParams.height = height;
            layout.setLayoutParams(layoutParams);
            background.setLayoutParams(layoutParams);

            // The cover image and its border are kept square at the tile width, leaving the extra
            // height for the name bar.
            ViewGroup.LayoutParams imageParams = image.getLayoutParams();
            imageParams.width = width;
            imageParams.height = width;
            image.setLayoutParams(imageParams);
            borderImage.setLayoutParams(imageParams);

            ViewGroup.LayoutParams dummyParams = dummyView.getLayoutParams();
            // The dummy view is 5 pixels shorter than the square image.
            dummyParams.height = width - 5;
            dummyView.setLayoutParams(dummyParams);
        }
    }




     /**
      * Registers the headline, image, body, call-to-action, icon and media asset views once per
      * holder. populateNativeAdView then fills them for whichever ad is bound.
      */
     public class NativeAdHolder extends RecyclerView.ViewHolder {
        LinearLayout container;
        UnifiedNativeAdView adView;

        NativeAdHolder(View itemView) {
            super(itemView);
            container = itemView.findViewById(R.id.layout);
            adView = itemView.findViewById(R.id.ad_view);

            adView.setMediaView((MediaView) adView.findViewById(R.id.appinstall_media));

            // Register the view used for each individual asset.
            adView.setHeadlineView(adView.findViewById(R.id.appinstall_headline));
            adView.setImageView(adView.findViewById(R.id.appinstall_image));
            adView.setBodyView(adView.findViewById(R.id.appinstall_body));
            adView.setCallToActionView(adView.findViewById(R.id.appinstall_call_to_action));
            adView.setIconView(adView.findViewById(R.id.appinstall_app_icon));
        }
    }








}
