/*
 * Builds a RecyclerView list for one ad page: a header cell describing the ad, a grid of painting
 * thumbnails loaded from Realm for the ad's category, and an optional download footer. The
 * constructor queries Realm once and copies the matching paintings into a plain list. It then adds
 * an empty placeholder at the front and, when at least one painting was found, another at the end.
 * getItemViewType maps positions to three cell kinds (1 header, 0 painting, 2 footer),
 * onCreateViewHolder inflates the matching layout, and onBindViewHolder loads thumbnails through a
 * shared Glide request manager. Taps reach the GalleryListener given to setOnGalleryListener and
 * are dropped while none is set.
 */
package net.lorralia.colorfil.activity.Ads;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.balysv.materialripple.MaterialRippleLayout;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.bumptech.glide.signature.ObjectKey;

import io.realm.Realm;
import io.realm.RealmResults;
import io.realm.Sort;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import net.lorralia.colorfil.App;
import net.lorralia.colorfil.GlideRequest;
import net.lorralia.colorfil.GlideRequests;
import net.lorralia.colorfil.GlideUtils;
import net.lorralia.colorfil.R;
import net.lorralia.colorfil.model.painting.PaintingItem;
import net.lorralia.colorfil.model.painting.PaintingItemForRealm;
import net.lorralia.colorfil.model.EventBanner;
import net.lorralia.colorfil.util.DynamicHeightImageView;
import net.lorralia.colorfil.util.DisplayUtils;
import net.lorralia.colorfil.util.click.DebouncedClickListener;
import net.lorralia.colorfil.util.painting.file.PaintingFileManager;

public class GalleryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>  {

    private Activity activity;
    /**
     * Holds the header placeholder at index 0, then the paintings in query order, then an optional
     * footer placeholder; indexes here are adapter positions.
     */
    private List<PaintingItem> items;

    private GlideRequests requestManager;
    /**
     * Reassigned on every thumbnail bind, so it only holds the request built most recently.
     */
    private GlideRequest<Drawable> currentRequest;

    /**
     * Supplies the category filter, header content and footer button data; the constructor and
     * getItemViewType dereference it, so it must be non-null.
     */
    private EventBanner pageAd;

    /**
     * Divisor for the painting cell width in onBindViewHolder; zero would throw
     * ArithmeticException.
     */
    public int iGridNumColums = 2;

    public interface GalleryListener {
        void onSelected(PaintingItem painting);
        void onGoLink(String link);
    }
    private GalleryListener listener;

    public void setOnGalleryListener(GalleryListener listener) {
        this.listener = listener;
    }

    /**
     * Creates the Glide request manager only if it is null; the constructor already sets it, so
     * this normally returns that instance.
     */
    private GlideRequests getRequestManager() {
        if (requestManager == null) {
            requestManager = GlideUtils.with(activity);
        }
        return requestManager;
    }

    public GalleryAdapter(Activity activity, EventBanner pageAd) {
        super();

        this.activity = activity;
        this.pageAd = pageAd;
        this.items = new ArrayList<>();

        requestManager = GlideUtils.with(activity);

        // Keeps paintings in the ad's category whose state is at least App.SHOW_ITEM_STATE,
        // ordered by check descending, ties broken by version descending.
        Realm realm = Realm.getDefaultInstance();
        RealmResults<PaintingItemForRealm> realmItems = realm.where(PaintingItemForRealm.class)
                .equalTo("category", pageAd.categoryPk)
                .greaterThanOrEqualTo("state", App.SHOW_ITEM_STATE)
                .findAll()
                .sort("check", Sort.DESCENDING, "version", Sort.DESCENDING);
        // Each result becomes a PaintingItem built from its id; the loop must finish before
        // realm.close(), because RealmResults can't be read from a closed Realm instance.
        for(PaintingItemForRealm realmItem : realmItems){
            PaintingItem paint = new PaintingItem.Builder()
                    .build(realmItem.id);
            // Any positive newTime flags the painting as new; zero or a negative value leaves
            // isNew untouched.
            if(paint.newTime > 0){
                paint.isNew = true;
            }
            items.add(paint);
        }
        realm.close();

        // The header shifts every painting down one position. The size check runs after the header
        // is added, so a footer is added only when at least one painting exists; e.g. 5 paintings
        // give 7 items.
        addHeaderItem();
        if(items.size() > 1) {
            addFooterItem();
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int type) {
        // Type values come from getItemViewType: 0 is a painting cell, 1 the ad header, anything
        // else the download footer.
        if(type == 0) {
            return new PaintingViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_main_grid, viewGroup, false));
        }else if(type == 1) {
            return new AdHeaderViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_page_ads_header, viewGroup, false));
        }else {
            return new AdDownloadViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_page_ads_download, viewGroup, false));
        }
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder ho, int index) {

        int type = getItemViewType(index);

        // Header and footer positions fetch their placeholder too; only the painting branch uses
        // it.
        final PaintingItem item = items.get(index);

        if(type == 0) {
            final PaintingViewHolder holder = (PaintingViewHolder) ho;

            PaintingFileManager.getInstance();

            // Cells are square with side (display width - 2 * gridview margin) / iGridNumColums;
            // e.g. 1080 px, a 16 px margin and 2 columns give (1080 - 32) / 2 = 524 px.
            int width = (DisplayUtils.getDisplayWidth() - App.getContext().
                    getResources().getDimensionPixelSize(R.dimen.gridview__margin) * 2) / iGridNumColums;

            ViewGroup.LayoutParams lp = holder.layout.getLayoutParams();
            lp.width = width; lp.height = width;
            holder.layout.setLayoutParams(lp);

            // A new listener is attached on each bind so a tap reports the item currently bound to
            // this recycled holder.
            holder.ripple.setOnClickListener(new DebouncedClickListener() {
                @Override
                public void onOneClick(View v) {
                    if(listener != null) {
                        listener.onSelected(item);
                    }
                }
            });

            // Holders are recycled, so every badge is reset to hidden; nothing below turns one
            // back on.
            holder.isNewMark.setVisibility(View.GONE);
            holder.payMark.setVisibility(View.GONE);
            holder.isAdMark.setVisibility(View.GONE);
            holder.isOpenMark.setVisibility(View.GONE);

            String url = null;
            File res = null;

            //load thumb
            if(item.thumbUrl != null && item.thumbUrl.contains("http")) {
                url = item.thumbUrl;
                if(item.thumbUrl.contains("https:")) url = item.thumbUrl.replace("https:", "http:");
            }else{
                if (item.thumb != null && item.thumb.exists()) res = item.thumb;
                else res = item.img;
            }

            // Clearing the bitmap keeps a recycled cell from showing the previous painting while
            // the new load is pending.
            holder.image.setImageBitmap(null);

            // Only the remote branch sets an error drawable; a failed local load shows no error
            // image.
            if(url == null) {
                currentRequest = getRequestManager()
                        .load(res)
                        .diskCacheStrategy(DiskCacheStrategy.ALL);
            }else {
                currentRequest = getRequestManager()
                        .load(url)
                        .error(R.drawable.img_network_error)
                        .diskCacheStrategy(DiskCacheStrategy.ALL);
            }
            // Keying the cache on item.version makes Glide treat a new version as a different
            // image, so an updated painting is fetched again instead of served from the disk
            // cache.
            currentRequest = currentRequest.signature(new ObjectKey(String.valueOf(item.version)));
            currentRequest.into(holder.image);


        }else if(type == 1) {
            // The header is filled once in its constructor, so binding needs no work.
            final AdHeaderViewHolder holder = (AdHeaderViewHolder) ho;

        }else {
            final AdDownloadViewHolder holder = (AdDownloadViewHolder) ho;
            // The link is read at tap time and forwarded only when both a listener and pageAd
            // exist.
            holder.downloadLayout.setOnClickListener(new DebouncedClickListener() {
                @Override
                public void onOneClick(View v) {
                    if(listener != null && pageAd != null) {
                        listener.onGoLink(pageAd.btnLink);
                    }
                }
            });

        }

    }

    /**
     * Empty PaintingItem that only reserves position 0 for the ad header.
     */
    private void addHeaderItem() {
        PaintingItem paint = new PaintingItem();
        items.add(0, paint);
    }

    /**
     * Empty PaintingItem that reserves the last position for the download footer.
     */
    private void addFooterItem() {
        PaintingItem paint = new PaintingItem();
        items.add(paint);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Position 0 is always the header. The last position is typed as the footer only when
        // btnLink is longer than 5 characters; otherwise every other position, the last included,
        // is typed as a painting cell.
        if(position == 0) {
            return 1;
        }else {
            if(pageAd.btnLink != null && pageAd.btnLink.length() > 5) {
                if(position == items.size()-1) {
                    return 2;
                }else {
                    return 0;
                }
            }else {
                return 0;
            }
        }

    }

    public class PaintingViewHolder extends RecyclerView.ViewHolder  {
        RelativeLayout layout;
        ImageView image;
        ImageView isNewMark;
        ImageView payMark;
        ImageView isAdMark;
        ImageView isOpenMark;
        MaterialRippleLayout ripple;

        PaintingViewHolder(View itemView) {
            super(itemView);
            layout = (RelativeLayout) itemView.findViewById(R.id.layout);
            image = (ImageView) itemView.findViewById(R.id.image);
            isNewMark = (ImageView) itemView.findViewById(R.id.isNew);
            payMark = (ImageView) itemView.findViewById(R.id.paymark);
            isAdMark = (ImageView) itemView.findViewById(R.id.isAd);
            isOpenMark = (ImageView) itemView.findViewById(R.id.isOpen);
            ripple = (MaterialRippleLayout) itemView.findViewById(R.id.ripple);
        }

    }

    /**
     * Header views are filled from pageAd once, when the holder is created, not on later binds.
     */
    public class AdHeaderViewHolder extends RecyclerView.ViewHolder {
        DynamicHeightImageView adImage;
        LinearLayout youtubeLayout;
        ImageView logoImage;
        TextView contentText;

        AdHeaderViewHolder(View itemView) {
            super(itemView);
            adImage = (DynamicHeightImageView) itemView.findViewById(R.id.iv_image);
            youtubeLayout = (LinearLayout) itemView.findViewById(R.id.ll_youtube);
            logoImage = (ImageView) itemView.findViewById(R.id.iv_logo);
            contentText = (TextView) itemView.findViewById(R.id.tv_content);

            if(pageAd != null) {
                setupAdImage();
                setupLogo();
                setupContent();
            }
        }

        /**
         * A youtube link longer than 5 characters hides both the image and the youtube layout.
         * Otherwise an image URL longer than 10 characters is shown, and the youtube layout is
         * hidden either way.
         */
        private void setupAdImage() {
            String youtubeLink = pageAd.youtubeLink;

            if(youtubeLink != null && youtubeLink.length() > 5) {
                youtubeLayout.setVisibility(View.GONE);
                adImage.setVisibility(View.GONE);
            }else {
                String imageUrl = pageAd.imageUrl;

                if(imageUrl != null && imageUrl.length() > 10) {
                    adImage.setVisibility(View.VISIBLE);
                    getRequestManager()
                            .load(imageUrl)
                            .error(R.drawable.img_network_error)
                            .diskCacheStrategy(DiskCacheStrategy.ALL).into(new SimpleTarget<Drawable>() {
                        @Override
                        public void onResourceReady(Drawable drawable, Transition<? super Drawable> transition) {
                            // Passes the image's height/width ratio to setHeightRatio before
                            // showing it; a 1200 x 600 drawable gives 0.5.
                            adImage.setHeightRatio((float) drawable.getIntrinsicHeight() / (float) drawable.getIntrinsicWidth());
                            adImage.setImageDrawable(drawable);
                        }
                    });
                }else {
                    adImage.setVisibility(View.GONE);
                }
                youtubeLayout.setVisibility(View.GONE);
            }
        }

        /**
         * Logo URLs of 10 characters or fewer hide the logo view; longer ones load, showing the
         * network error image on failure.
         */
        private void setupLogo() {
            String logoUrl = pageAd.logoUrl;

            if(logoUrl != null && logoUrl.length() > 10) {
                getRequestManager()
                        .load(logoUrl)
                        .error(R.drawable.img_network_error)
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .into(logoImage);
            }else {
                logoImage.setVisibility(View.GONE);
            }
        }

        private void setupContent() {
            if(pageAd != null && pageAd.content != null && pageAd.content.length() > 0) {
                // Rewrites inline span colors into font tags that Html.fromHtml renders as text
                // color: <span style="color:ff0000">x</span> becomes <font
                // color="#ff0000">x</font>, so the value must come without a leading #.
                String contentStr = pageAd.content.replace("span style=\"color:", "font color=\"#")
                        .replace("</span>", "</font>");
                // From Android N the two-argument fromHtml is used with the legacy flag, which
                // matches the one-argument call used on older versions.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    contentText.setText(Html.fromHtml(contentStr, Html.FROM_HTML_MODE_LEGACY));
                } else {
                    contentText.setText(Html.fromHtml(contentStr));
                }

                // contentColor must be hex without #; parseColor throws on a bad value, which is
                // logged, and the layout's text color stays.
                if(pageAd.contentColor != null) {
                    try {
                        int color = Color.parseColor("#" + pageAd.contentColor);
                        contentText.setTextColor(color);
                    }catch(Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }
        }
    }


    /**
     * Footer views are filled once at creation from pageAd, while the click listener is set on
     * each bind.
     */
    public class AdDownloadViewHolder extends RecyclerView.ViewHolder {
        LinearLayout downloadLayout;
        TextView downloadText;
        TextView contentText;

        AdDownloadViewHolder(View itemView) {
            super(itemView);
            downloadLayout = (LinearLayout) itemView.findViewById(R.id.ll_download);
            downloadText = (TextView) itemView.findViewById(R.id.tv_download);
            contentText = (TextView) itemView.findViewById(R.id.tv_content);

            setEventText();
            setupDownloadButton();
        }

        /**
         * Event text gets the same span-to-font rewrite as the header and shares the header's
         * contentColor; without event text the view keeps its layout visibility.
         */
        private void setEventText() {
            if (pageAd != null && pageAd.eventText != null && pageAd.eventText.length() > 0) {
                String contentStr = pageAd.eventText.replace("span style=\"color:", "font color=\"#")
                        .replace("</span>", "</font>");
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    contentText.setText(Html.fromHtml(contentStr, Html.FROM_HTML_MODE_LEGACY));
                } else {
                    contentText.setText(Html.fromHtml(contentStr));
                }

                contentText.setVisibility(View.VISIBLE);
                if (pageAd.contentColor != null) {
                    try {
                        int color = Color.parseColor("#" + pageAd.contentColor);
                        contentText.setTextColor(color);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }
        }

        /**
         * The button starts hidden and becomes visible for any non-null btnLink; with no pageAd or
         * link it stays hidden.
         */
        private void setupDownloadButton() {
            downloadLayout.setVisibility(View.GONE);
            if(pageAd == null) return;
            if(pageAd.btnLink == null) return;

            downloadLayout.setVisibility(View.VISIBLE);

            // Pink is the fallback when btnColor is missing or not a valid hex color.
            int c = ContextCompat.getColor(App.getContext(), R.color.pink);
            if(pageAd.btnColor != null) {
                try {
                    c = Color.parseColor("#" + pageAd.btnColor);
                }catch(IllegalArgumentException ex) {
                    ex.printStackTrace();
                }
            }
            int r = App.getContext().getResources().getDimensionPixelSize(R.dimen.page_ads_item_download_btn_radius);

            // Fill and the 3 px stroke use one color, so the button appears as a single solid
            // rounded shape.
            GradientDrawable border = new GradientDrawable();
            border.setColor(c); //background color
            border.setCornerRadius(r); //radius
            border.setStroke(3, c); //stroke thickness and color

            downloadLayout.setBackgroundDrawable(border);

            // The text color is applied only when btnText is set; otherwise the layout's text and
            // color stay.
            if(pageAd.btnText != null) {
                downloadText.setText(pageAd.btnText);
                if(pageAd.btnTextColor != null) {
                    try {
                        int color = Color.parseColor("#" + pageAd.btnTextColor);
                        downloadText.setTextColor(color);
                    }catch(IllegalArgumentException ex) {
                        ex.printStackTrace();
                    }
                }
            }
        }
    }


    /**
     * Returns null at or past the end, including after clearAll; a negative position still throws
     * from the list.
     */
    public Object getItem(int position) {
        if(position < items.size()) {
            return items.get(position);
        }else {
            return null;
        }
    }

    public void notifyAdapterDataSetChanged() {
        notifyDataSetChanged();
    }

    /**
     * Also removes the header and footer placeholders, so nothing is shown afterwards.
     */
    public void clearAll() {
        if (items != null) {
            items.clear();
            notifyDataSetChanged();
        }
    }
}
