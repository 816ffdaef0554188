/*
 * Shows a list of artists in a RecyclerView, loading them from the default Realm on a background
 * thread that the constructor starts. That thread queries visible artists in popularity or id
 * order, flags those with new sheets or books, and posts the results to the UI thread. There they
 * are appended to items before isLoaded is set and the listener's onLoadFinished is called.
 * Binding fills each row with badges, a nickname and two Glide loads: the cover, drawn as a
 * background, and the rounded profile image. Row clicks look up the artist by adapter position and
 * pass it to onGoDetail.
 */
package net.lorralia.colorfil.activity.artist;

import static com.bumptech.glide.request.RequestOptions.bitmapTransform;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;

import io.realm.RealmResults;
import io.realm.Sort;
import io.realm.Realm;

import java.util.ArrayList;

import net.lorralia.colorfil.App;
import net.lorralia.colorfil.GlideRequest;
import net.lorralia.colorfil.GlideRequests;
import net.lorralia.colorfil.GlideUtils;
import net.lorralia.colorfil.R;
import net.lorralia.colorfil.model.artist.Artist;
import net.lorralia.colorfil.model.artist.ArtistRealm;
import net.lorralia.colorfil.util.DisplayUtils;
import net.lorralia.colorfil.util.transform.ProfileTransformation;

public class ArtistAdapter2 extends RecyclerView.Adapter<ArtistAdapter2.ArtistViewHolder> {

    /**
     * Read on the UI thread both when loading ends and on each click, so a listener set after
     * construction but before loading finishes still receives onLoadFinished.
     */
    private OnArtistListener listener;
    private Activity activity;
    private ArrayList<Artist> items;
    /**
     * Zero selects popularity order; any other value selects id order.
     */
    private int sortMode = 0;
    /**
     * Scratch builder that each step of onBindViewHolder overwrites; it carries nothing from one
     * bind to the next.
     */
    private GlideRequest<Drawable> requestBuilder;
    private GlideRequests requestManager;
    /**
     * Stays false while the background load runs and becomes true on the UI thread once the loaded
     * items have been added.
     */
    public boolean isLoaded = false;

    public ArtistAdapter2(Activity activity, int sortMode) {
        this.activity = activity;
        items = new ArrayList<>();
        this.sortMode = sortMode;
        requestManager = GlideUtils.with(this.activity);

        // The Realm queries run off the main thread, and every change to items, isLoaded and the
        // adapter notifications is posted back with runOnUiThread.
        new Thread(new Runnable() {

            @Override
            public void run() {
                // For example, sortMode 1 calls loadArtists(false) and sorts by id; after that,
                // both branches do the same UI-thread step.
                if (sortMode == 0) {
                    loadArtists(true);
                    // loadArtists has already posted its own addAll, and posts from one background
                    // thread run in order, so the items are in place before isLoaded turns true.
                    // When no artist matched, nothing was added and the listener still fires, with
                    // an empty list.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            isLoaded = true ;
                            if(listener != null) {
                                listener.onLoadFinished(ArtistAdapter2.this.sortMode);
                            }

                            notifyDataSetChanged();
                        }
                    });
                } else {
                    loadArtists(false);
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            isLoaded = true ;
                            if(listener != null) {
                                listener.onLoadFinished(ArtistAdapter2.this.sortMode);
                            }
                            notifyDataSetChanged();
                        }
                    });
                }
            }
        }).start();
    }

    public void setOnArtistListener(OnArtistListener listener) {
        this.listener = listener;
    }

    // true sorts by "popular", false by "id"
    private void loadArtists(boolean isNewOrder) {
        // Opened on the calling background thread and closed at the end on that same thread,
        // because a Realm instance belongs to the thread that opened it.
        Realm db = Realm.getDefaultInstance();

        RealmResults<ArtistRealm> artistRealms = null;
        if (isNewOrder) {
            // Only rows with state 0 are listed, and both orders are descending, so the most
            // popular artist or the highest id comes first.
            artistRealms = db.where(ArtistRealm.class)
                    .equalTo("state", 0)
                    .findAll()
                    .sort("popular", Sort.DESCENDING);
        } else {
            artistRealms = db.where(ArtistRealm.class)
                    .equalTo("state", 0)
                    .findAll()
                    .sort("id", Sort.DESCENDING);
        }

        if (artistRealms != null && artistRealms.size() > 0) {
            final ArrayList<Artist> loaded = new ArrayList<>();
            for (ArtistRealm artistRealm : artistRealms) {
                // Each Artist is built from the row's id alone; a positive newTime on the result
                // gives it the NEW badge.
                Artist artist = new Artist.ArtistBuilder().build(artistRealm.realmGet$id());
                if (artist.newTime > 0) {
                    artist.isNewArtist = true;
                }

                loaded.add(artist);
            }

            // Runs on this background thread before the list reaches the UI thread, so the
            // isNewItem flags are set before any row binds.
            markNewItems(loaded);
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The list is built off-thread but appended only here on the UI thread, so the
                    // adapter's data changes only on the main thread.
                    items.addAll(loaded);
                    notifyDataSetChanged();
                }
            });
        }

        db.close();
    }

    private void markNewItems(ArrayList<Artist> artists) {
        if (artists == null || artists.size() <= 0)
            return;

        Realm db = Realm.getDefaultInstance();
        // Selects artists using the state and newTime fields of their linked sheets and books,
        // compared against App.SHOW_ITEM_STATE.
        RealmResults<ArtistRealm> artistRealmRealmResults = db.where(ArtistRealm.class)
                .greaterThanOrEqualTo("sheets.state", App.SHOW_ITEM_STATE)
                .notEqualTo("sheets.newTime", 0).or()
                .greaterThanOrEqualTo("books.state", App.SHOW_ITEM_STATE)
                .notEqualTo("books.newTime", 0).findAll();

        if (artistRealmRealmResults != null && artistRealmRealmResults.size() > 0) {

            // Each matching artist is checked against every loaded artist by id, so the cost grows
            // with the product of the two counts.
            for (ArtistRealm artistRealm : artistRealmRealmResults) {
                for (Artist artist : artists) {
                    if (artist.id == artistRealm.realmGet$id()) {
                        artist.isNewItem = true;
                    }
                }
            }
        }

        db.close();
    }

    @Override
    public ArtistViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_artist, parent, false);
        return new ArtistViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ArtistViewHolder holder, int position) {
        if (items == null)
            return;

        if (items.get(position) == null) {
            return;
        }

        Artist item = items.get(position);

        // NEW?
        if (item.isNewArtist) {
            // Each visual state is set in both branches because holders are recycled and would
            // otherwise keep the previous artist's badge, nickname or icon.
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
        if (item.coverImage == null || (item.coverImage != null && item.coverImage.length() < 4)) {
            holder.gradientImage.setVisibility(View.VISIBLE);
            holder.nickText.setTextColor(Color.WHITE);
        } else {
            holder.gradientImage.setVisibility(View.VISIBLE); // item 을 그냥 다 감추려면 INVISIBLE
            holder.nickText.setTextColor(Color.WHITE);
        }

        // COVER IMAGE
        String coverUrl = null;
        if (item.coverImage != null && item.coverImage.contains("http")) {
            coverUrl = item.coverImage;
            if (item.coverImage.contains("https:"))
                coverUrl = item.coverImage.replace("https:", "http:");
        }
        // Cleared first so a recycled holder does not show the previous artist's cover while the
        // new one loads.
        holder.coverImage.setBackgroundDrawable(null);
        if (coverUrl == null || (coverUrl != null && coverUrl.length() < 1)) {
            // Without a usable URL, the default profile drawable is loaded as the cover, and the
            // corner transformation used for real covers is not applied.
            requestBuilder =
                    getRequestManager()
                            .load(R.drawable.img_mycolorfil_profile_default)
                            .diskCacheStrategy(DiskCacheStrategy.ALL);
        } else {
            requestBuilder = getRequestManager().load(coverUrl).diskCacheStrategy(DiskCacheStrategy.ALL);
            requestBuilder = requestBuilder.apply(bitmapTransform(new ProfileTransformation(6, 0,
                    ProfileTransformation.CornerType.ALL)));
        }
        // The target from this holder's previous bind is cleared so that a late result from that
        // request cannot set the background after this bind.
        if (holder.coverTarget != null) {
            getRequestManager().clear(holder.coverTarget);
        }
        // A SimpleTarget is needed because the drawable goes into the background of coverImage,
        // not its image; keeping it on the holder lets the next bind clear it.
        holder.coverTarget = new SimpleTarget<Drawable>() {
            @Override
            public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
                holder.coverImage.setBackgroundDrawable(resource);
            }
        };
        requestBuilder.into(holder.coverTarget);

        // PROFILE IMAGE
        String profileUrl = null;
        // Follows the same rule as the cover URL, but no default is substituted: a missing or
        // non-http profile leaves profileUrl null, and that null is still passed to load.
        if (item.profileImage != null && item.profileImage.contains("http")) {
            profileUrl = item.profileImage;
            if (item.profileImage.contains("https:"))
                profileUrl = item.profileImage.replace("https:", "http:");
        }
        holder.profileImage.setImageDrawable(null);
        requestBuilder = getRequestManager().load(profileUrl).diskCacheStrategy(DiskCacheStrategy.ALL);

        // rounded corners
        requestBuilder = requestBuilder.apply(bitmapTransform(new ProfileTransformation(100, 0,
                ProfileTransformation.CornerType.ALL)));
        requestBuilder.into(holder.profileImage);
    }

    private GlideRequests getRequestManager() {
        if (requestManager == null) {
            requestManager = GlideUtils.with(activity);
        }

        return requestManager;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Returns null instead of throwing for positions at or past the end; the click handler checks
     * for that null.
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

    public interface OnArtistListener {
        void onGoDetail(Artist artist);
        void onLoadFinished(int sortMode);
    }

    public class ArtistViewHolder extends RecyclerView.ViewHolder {
        RelativeLayout rootLayout;
        ImageView coverImage;
        ImageView stateIcon;
        ImageView profileImage;
        ImageView newIcon;
        ImageView gradientImage;
        TextView nickText;
        SimpleTarget<Drawable> coverTarget;

        ArtistViewHolder(View view) {
            super(view);

            rootLayout = (RelativeLayout) view.findViewById(R.id.rl_root);
            coverImage = (ImageView) view.findViewById(R.id.iv_cover);
            stateIcon = (ImageView) view.findViewById(R.id.iv_state);
            profileImage = (ImageView) view.findViewById(R.id.iv_profile);
            newIcon = (ImageView) view.findViewById(R.id.iv_new_icon);
            gradientImage = (ImageView) view.findViewById(R.id.iv_gradient);
            nickText = (TextView) view.findViewById(R.id.tv_nick);

            ViewGroup.LayoutParams paramRootLayout = rootLayout.getLayoutParams();
            int rootWidth = DisplayUtils.getDisplayWidth() -

                    (App.getContext().getResources().getDimensionPixelSize(R.dimen.artist_recyclerview_padding) * 2);
            // Row width is the display width minus the RecyclerView padding on both sides, and the
            // height is that width times 0.4285, truncated, so 1000 px gives 428.
            int rootHeight = (int) (rootWidth * 0.4285f);
            paramRootLayout.width = rootWidth;
            paramRootLayout.height = rootHeight;
            rootLayout.setLayoutParams(paramRootLayout);

            ViewGroup.LayoutParams paramCover = coverImage.getLayoutParams();
            paramCover.width = rootWidth;
            paramCover.height = rootHeight;

            coverImage.setLayoutParams(paramCover);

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
