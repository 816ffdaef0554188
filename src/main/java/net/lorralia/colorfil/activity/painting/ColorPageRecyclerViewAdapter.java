/*
 * Supplies the color swatches for one page of the painting palette, in one of two modes chosen by
 * comparing key with the favorites title string. In favorites mode the list holds only saved
 * favorite colors, toggling adds or removes entries, and saveFavorites writes them back. In the
 * other mode the list holds the recommended colors with any that are also favorites flagged, and
 * toggling only flips that flag. A tap on a swatch goes to the listener, which
 * ColorTabsPagerAdapter uses to toggle the same ColorRecommend on every live page.
 */
package net.lorralia.colorfil.activity.painting;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.List;

import net.lorralia.colorfil.App;
import net.lorralia.colorfil.R;
import net.lorralia.colorfil.model.painting.ColorRecommend;
import net.lorralia.colorfil.util.Click.OnOneClickListener;
import net.lorralia.colorfil.util.PropertyManager.AppProperty;
import net.lorralia.colorfil.util.painting.PaletteColors;

public class ColorPageRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Set after construction; a tap before setListener, or with a null listener, does nothing.
     */
    onGalleryListener listener;
    private Activity activity;
    private List<ColorRecommend> colors;
    /**
     * The page title string; the constructor, toggleFavorite and saveFavorites each compare it
     * case-insensitively to pick the mode.
     */
    public String key;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHolder((GalleryViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return onCreateGalleryViewHolder(parent, viewType);
    }

    public interface onGalleryListener {
        void onColorSelected(ColorRecommend color);
    }

    public void setListener(onGalleryListener listener) {
        this.listener = listener;
    }

    public ColorPageRecyclerViewAdapter(Activity activity, String key) {
        super();

        this.activity = activity;
        this.key = key;

        colors = new ArrayList<>();

        if (key.equalsIgnoreCase(App.getContext().getString(R.string.activity_painting_palette_recommend_colors_favorite))) {
            // Favorites mode takes every non-empty slot of the 2D favorite palette, row by row,
            // each flagged as favorite.
            int[][] palette = PaletteColors.getInstance().getFavoriteColors();
            for (int p = 0; p < palette.length; p++) {
                for (int c = 0; c < palette[p].length; c++) {
                    int color = palette[p][c];
                    // -1 marks an empty favorite slot
                    if (color != -1) {
                        ColorRecommend colorRecommend = new ColorRecommend();
                        colorRecommend.color = color;
                        colorRecommend.isFavorite = true;
                        colors.add(colorRecommend);
                    }
                }
            }
        } else {
            // Recommended colors come first, in their given order; favorites are then used only to
            // flag matches, so a favorite that is not a recommended color does not appear on this
            // page.
            int[][] palette = PaletteColors.getInstance().getFavoriteColors();

            // colors
            for (int color: PaletteColors.getInstance().getRecommendColors()) {
                ColorRecommend colorRecommend = new ColorRecommend();
                colorRecommend.color = color;
                colorRecommend.isFavorite = false;
                colors.add(colorRecommend);
            }

            // favorites
            ArrayList<ColorRecommend> favorites = new ArrayList<>();
            for (int p = 0; p < palette.length; p++) {
                for (int c = 0; c < palette[p].length; c++) {
                    int color = palette[p][c];
                    if (color != -1) {
                        ColorRecommend colorRecommend = new ColorRecommend();
                        colorRecommend.color = color;
                        colorRecommend.isFavorite = true;
                        favorites.add(colorRecommend);
                    }
                }
            }

            // sync
            for (ColorRecommend favorite : favorites) {
                // Every recommended entry with the same color value is flagged, so duplicate
                // colors all show the icon.
                for (ColorRecommend color : colors) {
                    if (color.color == favorite.color) {
                        color.isFavorite = true;
                    }
                }
            }
        }
    }

    public class GalleryViewHolder extends RecyclerView.ViewHolder {
        RelativeLayout colorView;
        ImageView favoriteIcon;

        GalleryViewHolder(View itemView) {
            super(itemView);
            colorView = (RelativeLayout) itemView.findViewById(R.id.rl_color);
            favoriteIcon = (ImageView) itemView.findViewById(R.id.iv_favorite);
        }
    }

    public GalleryViewHolder onCreateGalleryViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_color_recommend, parent, false);
        return new ColorPageRecyclerViewAdapter.GalleryViewHolder(v);
    }

    public void bindHolder(GalleryViewHolder holder, final int position) {

        // The item is captured at bind time, so the click reports this row's ColorRecommend
        // object.
        final ColorRecommend color = colors.get(position);
        holder.colorView.setBackgroundColor(color.color);

        holder.colorView.setOnClickListener(new OnOneClickListener() {
            @Override
            public void onOneClick(View view) {
                if (listener != null) {
                    listener.onColorSelected(color);
                }
            }
        });

        // The icon's selected state mirrors isFavorite; rebinding after notifyDataSetChanged keeps
        // it current.
        if (color.isFavorite) {
            holder.favoriteIcon.setSelected(true);
        } else {
            holder.favoriteIcon.setSelected(false);
        }
    }

    /**
     * In favorites mode the color is removed if any entry has the same value; otherwise the passed
     * object itself goes to the front. In the other mode every matching entry gets the opposite of
     * the passed object's current flag, so the order in which pages receive the same object
     * matters.
     */
    public void toggleFavorite(ColorRecommend colorRecommend) {
        if (key.equalsIgnoreCase(App.getContext().getString(R.string.activity_painting_palette_recommend_colors_favorite))) {
            if (colors != null) {
                boolean exists = false;
                ColorRecommend existedFavorite = null;
                // The loop does not stop at a match, so with duplicate values the last matching
                // entry is the one removed.
                for (ColorRecommend existed: colors) {
                    if (existed.color == colorRecommend.color) {
                        exists = true;
                        existedFavorite = existed;
                    }
                }

                if (exists) {
                    if (existedFavorite != null) {
                        colorRecommend.isFavorite = false;
                        colors.remove(existedFavorite);
                    }
                } else {
                    colorRecommend.isFavorite = true;

                    // Caps the list when adding: a list of 44 drops its last entry and returns to
                    // 44, while a list of 43 simply grows to 44.
                    if (colors.size() > 43) {
                        colors.remove(colors.size() - 1);
                    }
                    colors.add(0, colorRecommend);
                }
            }
        } else {
            for (ColorRecommend color : colors) {
                if (color.color == colorRecommend.color) {
                    color.isFavorite = !colorRecommend.isFavorite;
                }
            }
        }

        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return colors.size();
    }

    public void refresh() {
        notifyDataSetChanged();
    }

    /**
     * Called when the page is destroyed; the list stays empty until a new adapter is built.
     */
    public void clearColors() {
        if (colors != null) {
            colors.clear();
            notifyDataSetChanged();
        }
    }

    /**
     * Only favorites mode writes; the list is saved first and PaletteColors reloaded after, so
     * adapters built later read the new favorites from getFavoriteColors.
     */
    public void saveFavorites(){
        if (key.equalsIgnoreCase(App.getContext().getString(R.string.activity_painting_palette_recommend_colors_favorite))) {
            AppProperty.getInstance().saveFavoritePalette(colors);
            PaletteColors.getInstance().reloadFavorites();
        }
    }
}
