/*
 * Shows featured artists in a RecyclerView using a list passed in through setData; it does no
 * loading of its own. Each bound row gets the NEW badge, the nickname, the new-item icon, a
 * gradient and text color chosen by the cover string, a cover drawn as a background, a rounded
 * profile image and up to four painting thumbnails. The view holder sizes the card, cover and
 * sheet slots from the display width once, when it is created. Clicks pass the artist at the
 * holder's position to onGoDetail.
 */
package net.lorralia.colorfil.activity.artist;

import static com.bumptech.glide.request.RequestOptions.bitmapTransform;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.target.ViewTarget;
import com.bumptech.glide.request.transition.Transition;

import java.util.ArrayList;

import net.lorralia.colorfil.App;
import net.lorralia.colorfil.GlideRequest;
import net.lorralia.colorfil.GlideRequests;
import net.lorralia.colorfil.GlideUtils;
import net.lorralia.colorfil.R;
import net.lorralia.colorfil.model.artist.Artist;
import net.lorralia.colorfil.model.painting.PaintingItem;
import net.lorralia.colorfil.util.DisplayUtils;
import net.lorralia.colorfil.util.transform.ProfileTransformation;

public class FeaturedArtistAdapter extends RecyclerView.Adapter<FeaturedArtistAdapter.FeaturedArtistViewHolder> {

    private OnFeaturedArtistListener listener;
    private Activity activity;
    /**
     * After setData this holds the caller's own list, not a copy, so clearAll also empties the
     * list the caller passed in.
     */
    private ArrayList<Artist> items;
    private GlideRequest<Drawable> requestBuilder;
    private GlideRequests requestManager;

    public void setOnArtistListener(OnFeaturedArtistListener listener) {
        this.listener = listener;
    }

    public FeaturedArtistAdapter(Activity activity) {
        this.activity = activity;
        items = new ArrayList<>();
        requestManager = GlideUtils.with(this.activity);
    }

    public void setData(ArrayList<Artist> artists) {
        // Passing null or the list already held does nothing; after changing that same list in
        // place, call notifyAdapterDataSetChanged instead.
        if (items != artists && artists != null) {
            this.items = artists;
            notifyDataSetChanged();
        }
    }

    private GlideRequests getRequestManager() {
        if (requestManager == null) {
            requestManager = GlideUtils.with(activity);
        }

        return requestManager;
    }

    @Override
    public FeaturedArtistViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_artist_featured, parent, false);
        return new FeaturedArtistViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final FeaturedArtistViewHolder holder, int position) {
        if (items == null)
            return;

        if (items.get(position) == null) {
            // A null entry keeps its space in the layout but is hidden; the next line makes it
            // visible again because the holder may be reused for a non-null artist.
            holder.itemView.setVisibility(View.INVISIBLE);
            return;
        }
        holder.itemView.setVisibility(View.VISIBLE);

        Artist item = items.get(position);

        // NEW?
        if (item.isNewArtist) {
            holder.stateIcon.setVisibility(View.VISIBLE);
            holder.stateIcon.setImageResource(R.drawable.img_badge_new);
        } else {
            holder.stateIcon.setImageBitmap(null);
            holder.stateIcon.setVisibility(View.GONE);
        }

        // NICK
        if (item.nick != null) {
            holder.nickText.setText(item.nick);
            holder.nickText.setVisibility(View.VISIBLE);
        } else {
            holder.nickText.setVisibility(View.GONE);
        }

        // NEW ITEM
        if (item.isNewItem) {
            holder.newIcon.setVisibility(View.VISIBLE);
        } else {
            holder.newIcon.setVisibility(View.GONE);
        }

        // GRADIENT
        if (item.coverImage != null && item.coverImage.length() >= 4) {
            holder.gradientImage.setVisibility(View.VISIBLE);
            holder.nickText.setTextColor(Color.WHITE);
        } else {
            holder.gradientImage.setVisibility(View.GONE);
            holder.nickText.setTextColor(ContextCompat.getColor(App.getContext(), R.color.gray));
        }

        // COVER IMAGE
        String coverUrl = null;
        // Only a string containing "http" is used, with https: rewritten to http:. Otherwise
        // coverUrl stays null and is still passed to load, because no default cover is substituted
        // here.
        if (item.coverImage != null && item.coverImage.contains("http")) {
            coverUrl = item.coverImage;
            if (item.coverImage.contains("https:"))
                coverUrl = item.coverImage.replace("https:", "http:");
        }

        // Cleared so a recycled holder does not show the previous artist's cover while the new
        // request runs.
        holder.coverImage.setBackgroundDrawable(null);

        requestBuilder = getRequestManager().load(coverUrl).diskCacheStrategy(DiskCacheStrategy.ALL);

        requestBuilder = requestBuilder.apply(bitmapTransform(new ProfileTransformation(6, 0,
                ProfileTransformation.CornerType.ALL)));

        // A ViewTarget bound to coverImage ties the request to that view, so the next into on the
        // same view replaces this request. Its onResourceReady puts the drawable in the background
        // rather than the image.
        requestBuilder.into(new ViewTarget<ImageView, Drawable>(holder.coverImage) {
            @Override
            public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
                holder.coverImage.setBackgroundDrawable(resource);
            }
        });

        // PROFILE IMAGE
        String profileUrl = null;
        if (item.profileImage != null && item.profileImage.contains("http")) {
            profileUrl = item.profileImage;
            if (item.profileImage.contains("https:"))
                profileUrl = item.profileImage.replace("https:", "http:");
        }

        // Cleared before loading so the previous artist's profile does not stay in a recycled
        // holder.
        holder.profileImage.setImageDrawable(null);

        requestBuilder = getRequestManager().load(profileUrl).diskCacheStrategy(DiskCacheStrategy.ALL);

        // rounded corners
        requestBuilder = requestBuilder.apply(bitmapTransform(new ProfileTransformation(100, 0,
                ProfileTransformation.CornerType.ALL)));
        requestBuilder.into(holder.profileImage);

        // SHEETS
        if (item.paintingItemArrayList != null) {
            holder.sheetsLayout.setVisibility(View.VISIBLE);
            // The four thumbnail views and their slot layouts go into arrays so that one loop can
            // fill slot i from painting i.
            ImageView[] imageViews = new ImageView[4];
            RelativeLayout[] sheetLayouts = new RelativeLayout[4];

            imageViews[0] = holder.image1;
            imageViews[1] = holder.image2;
            imageViews[2] = holder.image3;
            imageViews[3] = holder.image4;

            sheetLayouts[0] = holder.sheet1Layout;
            sheetLayouts[1] = holder.sheet2Layout;
            sheetLayouts[2] = holder.sheet3Layout;
            sheetLayouts[3] = holder.sheet4Layout;

            int invalid_sheets = 0; // slots without a painting item
            // Each slot starts empty and INVISIBLE. It is shown only if the list has a non-null
            // painting at that index with a thumbUrl. Thumbnails load without a corner
            // transformation.
            for (int i = 0; i < 4; i++) {
                imageViews[i].setImageBitmap(null);
                sheetLayouts[i].setVisibility(View.INVISIBLE);

                if (item.paintingItemArrayList.size() > i) {
                    PaintingItem paintingItem = item.paintingItemArrayList.get(i);
                    if (paintingItem != null) {
                        if(paintingItem.thumbUrl != null) {
                            requestBuilder = getRequestManager().load(paintingItem.thumbUrl).diskCacheStrategy(DiskCacheStrategy.ALL);

                            requestBuilder.into(imageViews[i]);
                            sheetLayouts[i].setVisibility(View.VISIBLE);
                        } else {
                            imageViews[i].setImageBitmap(null);
                            sheetLayouts[i].setVisibility(View.INVISIBLE);
                        }
                    } else {
                        imageViews[i].setImageBitmap(null);
                        sheetLayouts[i].setVisibility(View.INVISIBLE);
                    }
                } else {
                    // invalid_sheets counts only slots past the end of the list, so it reaches 4
                    // only for an empty list, which hides the whole row. With two paintings, slots
                    // 2 and 3 are invisible, the count ends at 2 and the row stays visible. A list
                    // holding only null paintings keeps the row visible with every slot invisible.
                    ++invalid_sheets;
                    imageViews[i].setImageBitmap(null);
                    sheetLayouts[i].setVisibility(View.INVISIBLE);

                    // hide the whole sheet row when there are no sheets at all
                    if (invalid_sheets == 4)
                        holder.sheetsLayout.setVisibility(View.GONE);
                }
            }
        } else {
            // A null painting list hides the row in the same way as an empty one.
            holder.sheetsLayout.setVisibility(View.GONE);
        }
    }


    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Positions at or past the end return null instead of throwing; the click handler checks for
     * that null.
     */
    public Object getItem(int position) {
        if (position < items.size())
            return items.get(position);

        return null;
    }

    public void notifyAdapterDataSetChanged() {
        notifyDataSetChanged();
    }

    public void clearAll() {
        if (items != null) {
            items.clear();
            notifyDataSetChanged();
        }
    }

    public interface OnFeaturedArtistListener {
        void onGoDetail(Artist artist);
    }

    public class FeaturedArtistViewHolder extends RecyclerView.ViewHolder {
        RelativeLayout rootLayout;
        RelativeLayout mainLayout;
        ImageView coverImage;
        ImageView coverBorder;
        ImageView stateIcon;
        ImageView profileImage;
        ImageView newIcon;
        ImageView gradientImage;
        TextView nickText;

        LinearLayout sheetsLayout;
        RelativeLayout sheet1Layout;
        RelativeLayout sheet2Layout;
        RelativeLayout sheet3Layout;
        RelativeLayout sheet4Layout;

        ImageView image1;
        ImageView image2;
        ImageView image3;
        ImageView image4;

        FeaturedArtistViewHolder(View view) {
            super(view);

            rootLayout = (RelativeLayout) view.findViewById(R.id.rl_root);
            mainLayout = (RelativeLayout) view.findViewById(R.id.rl_main);
            coverImage = (ImageView) view.findViewById(R.id.iv_cover);
            coverBorder = (ImageView) view.findViewById(R.id.iv_cover_border);
            stateIcon = (ImageView) view.findViewById(R.id.iv_state);
            profileImage = (ImageView) view.findViewById(R.id.iv_profile);
            newIcon = (ImageView) view.findViewById(R.id.iv_new_icon);
            gradientImage = (ImageView) view.findViewById(R.id.iv_gradient);
            nickText = (TextView) view.findViewById(R.id.tv_nick);

            sheetsLayout = (LinearLayout) view.findViewById(R.id.ll_sheets);
            sheet1Layout = (RelativeLayout) view.findViewById(R.id.rl_sheet_01);
            sheet2Layout = (RelativeLayout) view.findViewById(R.id.rl_sheet_02);
            sheet3Layout = (RelativeLayout) view.findViewById(R.id.rl_sheet_03);
            sheet4Layout = (RelativeLayout) view.findViewById(R.id.rl_sheet_04);

            image1 = (ImageView) view.findViewById(R.id.iv_image1);
            image2 = (ImageView) view.findViewById(R.id.iv_image2);
            image3 = (ImageView) view.findViewById(R.id.iv_image3);
            image4 = (ImageView) view.findViewById(R.id.iv_image4);

            ViewGroup.LayoutParams paramMainLayout = mainLayout.getLayoutParams();
            // Card width is the display width minus the RecyclerView padding on both sides, and
            // the height is 0.4285 of that width, truncated, so 1000 px gives 428.
            int rootWidth = DisplayUtils.getDisplayWidth() -
                    (App.getContext().getResources().getDimensionPixelSize(R.dimen.artist_recyclerview_padding) * 2);
            int rootHeight = (int) (rootWidth * 0.4285f);
            paramMainLayout.width = rootWidth;
            paramMainLayout.height = rootHeight;
            mainLayout.setLayoutParams(paramMainLayout);

            ViewGroup.LayoutParams paramRootLayout = rootLayout.getLayoutParams();
            // Only the root's width is set here; its height is left to the layout.
            paramRootLayout.width = rootWidth;
            rootLayout.setLayoutParams(paramRootLayout);

            ViewGroup.LayoutParams paramCover = coverImage.getLayoutParams();
            paramCover.width = rootWidth;
            paramCover.height = rootHeight;

            coverImage.setLayoutParams(paramCover);
            // The cover and its border share one LayoutParams object, so both get the same width
            // and height.
            coverBorder.setLayoutParams(paramCover);

            ViewGroup.LayoutParams paramSheet1Layout = sheet1Layout.getLayoutParams();
            // Slot height is the width left after the side padding and three gaps, split four ways
            // with integer division. For example, display 1080, padding 20 and margin 10 give
            // (1080 - 40 - 30) / 4 = 252.
            int sheetWidth = (DisplayUtils.getDisplayWidth() -
                    (App.getContext().getResources().getDimensionPixelSize(R.dimen.artist_recyclerview_padding) * 2) -
                    App.getContext().getResources().getDimensionPixelSize(R.dimen.item_artist_featured_sheet_margin_left) * 3) / 4;
            // Only the heights of the slots are set; each slot's width comes from the layout.
            paramSheet1Layout.height = sheetWidth;
            sheet1Layout.setLayoutParams(paramSheet1Layout);

            ViewGroup.LayoutParams paramSheet2Layout = sheet2Layout.getLayoutParams();
            paramSheet2Layout.height = sheetWidth;
            sheet2Layout.setLayoutParams(paramSheet2Layout);

            ViewGroup.LayoutParams paramSheet3Layout = sheet3Layout.getLayoutParams();
            paramSheet3Layout.height = sheetWidth;
            sheet3Layout.setLayoutParams(paramSheet3Layout);

            ViewGroup.LayoutParams paramSheet4Layout = sheet4Layout.getLayoutParams();
            paramSheet4Layout.height = sheetWidth;
            sheet4Layout.setLayoutParams(paramSheet4Layout);

            rootLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Clicks are ignored while the holder has no current position, as during a
                    // removal.
                    int position = getAdapterPosition();
                    if (position != RecyclerView.NO_POSITION) {
                        Artist artist = (Artist) getItem(position);
                        if (artist != null && listener != null) {
                            listener.onGoDetail(artist);
                        }
                    }
                }
            });
        }

    }
}
