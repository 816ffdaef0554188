/*
 * Holds and shows a list of ColorRecommend swatches for one palette category, in one of two modes
 * picked by comparing the category with the favorite-colors string resource. In favorite mode the
 * list holds the favorite grid from PaletteManager, and addFavorite inserts or removes colors. In
 * the other mode the list holds PaletteManager's recommended colors with a favorite flag, and
 * addFavorite only changes flags. A tap on a bound swatch goes to the FavoriteListener.
 * saveFavorite writes the list through AppPreferences and then has PaletteManager reload, but only
 * in favorite mode.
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
import net.lorralia.colorfil.util.click.DebouncedClickListener;
import net.lorralia.colorfil.util.painting.PaletteManager;
import net.lorralia.colorfil.util.preferences.AppPreferences;

public class ColorRecommendAdapter extends RecyclerView.Adapter<ColorRecommendAdapter.ColorViewHolder> {

    private Activity activity;
    private List<ColorRecommend> colors;

    /**
     * Public and read again on every addFavorite and saveFavorite call, so changing it after
     * construction changes how those calls behave but does not rebuild the list.
     */
    public String category;
    private FavoriteListener listener;

    /**
     * Only one listener is kept, and a later call replaces it; null is allowed because the click
     * handler checks for it.
     */
    public void setOnGalleryListener(FavoriteListener listener) {
        this.listener = listener;
    }

    @Override
    public ColorRecommendAdapter.ColorViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_color_recommend, parent, false);
        return new ColorViewHolder(view);
    }

    public ColorRecommendAdapter(Activity activity, String category) {
        this.activity = activity;
        this.category = category;
        this.colors = new ArrayList<>();

        // Favorite mode walks the grid row by row and keeps each entry other than -1, so rows
        // {a,-1} and {b} give [a, b], all flagged.
        if(category.equalsIgnoreCase(App.getContext().getString(R.string.activity_painting_palette_recommend_colors_favorite))){
            int favoriteColors[][] = PaletteManager.getInstance().getPALETTE_FAVORITE();
            for(int i=0;i<favoriteColors.length;i++){
                for(int j=0;j<favoriteColors[i].length;j++){
                    if(favoriteColors[i][j]!=-1){
                        ColorRecommend colorRecommend = new ColorRecommend();
                        colorRecommend.color = favoriteColors[i][j];
                        colorRecommend.isFavorite = true;
                        this.colors.add(colorRecommend);
                    }
                }
            }
        }else{
            // Recommended mode adds every recommended color unflagged, in array order; the
            // favorites are collected only to set flags.
            int favoriteColors[][] = PaletteManager.getInstance().getPALETTE_FAVORITE();
            int colorArray[] = PaletteManager.getInstance().getPALETTE_RECOMMEND();
            for(int color : colorArray){
                ColorRecommend colorRecommend = new ColorRecommend();
                colorRecommend.color = color;
                colorRecommend.isFavorite = false;
                this.colors.add(colorRecommend);
            }

            ArrayList<ColorRecommend> favorites = new ArrayList<>();
            for(int i=0;i<favoriteColors.length;i++){
                for(int j=0;j<favoriteColors[i].length;j++){
                    if(favoriteColors[i][j]!=-1){
                        ColorRecommend colorRecommend = new ColorRecommend();
                        colorRecommend.color = favoriteColors[i][j];
                        colorRecommend.isFavorite = true;
                        favorites.add(colorRecommend);
                    }
                }
            }

            // mark recommended colours that are already favorites
            for(ColorRecommend scolorRecommend : favorites){
                // Each entry with an equal int color is flagged, so duplicates in the recommended
                // array are all marked, and favorites missing from it add nothing.
                for(ColorRecommend ecolorRecommend : this.colors){
                    if(ecolorRecommend.color==scolorRecommend.color){
                        ecolorRecommend.isFavorite = true;
                    }
                }
            }
        }
    }

    @Override
    public void onBindViewHolder(ColorViewHolder holder, int position) {
        final ColorRecommend color = this.colors.get(position);
        holder.colorLayout.setBackgroundColor(color.color);
        // The listener is read at click time, so setting it after binding still works; the item
        // passed on is the list's own object.
        holder.colorLayout.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onOneClick(View v) {
                if (listener != null) {
                    listener.onFavorite(color);
                }
            }
        });
        // Both branches set the state because holders are recycled and would otherwise keep the
        // previous item's selection.
        if (color.isFavorite) {
            holder.favoriteIcon.setSelected(true);
        } else {
            holder.favoriteIcon.setSelected(false);
        }
    }

    /**
     * In favorite mode, a color already present is removed and the passed item is unflagged;
     * otherwise the item is flagged and put first. In recommended mode, each matching entry gets
     * the opposite of the passed item's flag, so passing a flagged list entry unflags it.
     */
    public void addFavorite(ColorRecommend colorRecommend) {
        if(category.equalsIgnoreCase(App.getContext().getString(R.string.activity_painting_palette_recommend_colors_favorite))){
            if(this.colors!=null){
                ColorRecommend removeColorRecommend = null;
                boolean isRemove = false;
                // The loop does not stop at a match, so with duplicate colors the last match is
                // removed.
                for(ColorRecommend cr : this.colors){
                    if(cr.color==colorRecommend.color){
                        removeColorRecommend = cr;
                        isRemove = true;
                    }
                }
                if(isRemove){
                    if(removeColorRecommend!=null){
                        colorRecommend.isFavorite = false;
                        this.colors.remove(removeColorRecommend);
                    }
                }else{
                    colorRecommend.isFavorite = true;
                    // keep the list bounded by dropping the last entry
                    if(this.colors.size()>43){
                        // A list of 44 drops to 43 and the insert brings it back to 44; smaller
                        // lists just grow.
                        this.colors.remove(this.colors.size()-1);
                    }
                    this.colors.add(0,colorRecommend);
                }
            }
        }else{
            for(ColorRecommend cr : this.colors){
                if(cr.color==colorRecommend.color){
                    cr.isFavorite = !colorRecommend.isFavorite;
                }
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return this.colors.size();
    }

    /**
     * Returns null for a position at or past the end; a negative position still reaches List.get.
     */
    public Object getItem(int position) {
        if (position < this.colors.size()) {
            return this.colors.get(position);
        } else {
            return null;
        }
    }

    public void notifyAdapterDataSetChanged(){
        notifyDataSetChanged();
    }

    public class ColorViewHolder extends RecyclerView.ViewHolder {
        RelativeLayout colorLayout;
        ImageView favoriteIcon;

        ColorViewHolder(View itemView) {
            super(itemView);
            colorLayout = (RelativeLayout) itemView.findViewById(R.id.rl_color);
            favoriteIcon = (ImageView) itemView.findViewById(R.id.iv_favorite);
        }
    }

    public void clearAll(){
        if(this.colors!=null){
            this.colors.clear();
            notifyDataSetChanged();
        }
    }

    /**
     * The list is written before PaletteManager reloads, and a list emptied by clearAll is written
     * as empty.
     */
    public void saveFavorite(){
        if(category.equalsIgnoreCase(App.getContext().getString(R.string.activity_painting_palette_recommend_colors_favorite))){
            AppPreferences.getInstance().saveFavorite(this.colors);
            PaletteManager.getInstance().loadFavortieColor();
        }
    }

    public interface FavoriteListener {
        void onFavorite(ColorRecommend colorRecommend);
    }
}
