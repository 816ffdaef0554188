/*
 * Keeps one shared list of integer artist recommendations in memory and mirrors it to app
 * preferences as a JSON string, so it can be restored after the process restarts. setRecommend
 * writes both copies, while getRecommend reads preferences only while the in-memory list is still
 * null.
 */
package net.lorralia.colorfil.util;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

import net.lorralia.colorfil.util.preferences.AppPreferences;

public class ArtistRecommendStore {
    private static ArtistRecommendStore instance;

    private ArrayList<Integer> recommend;
    private Gson gson;

    private ArtistRecommendStore() {

    }

    public static ArtistRecommendStore getInstance() {
        if (instance == null) {
            instance = new ArtistRecommendStore();
        }

        return instance;
    }

    public void setRecommend(ArrayList<Integer> recommend) {
        // A null or empty list is ignored, so an earlier non-empty list stays in memory and in
        // preferences. A non-empty list is kept by reference, not copied.
        if (recommend != null && recommend.size() > 0) {
            this.recommend = recommend;

            AppPreferences.getInstance().setArtistRecommend(getGson().toJson(this.recommend));
        }
    }
    
    public ArrayList<Integer> getRecommend() {
        if (recommend == null) {
            String recommendString = AppPreferences.getInstance().getArtistRecommend();
            if (recommendString != null && recommendString.length() > 0) {
                // The TypeToken gives Gson the generic element type, so the JSON array comes back
                // as an ArrayList of Integer. If nothing was ever stored, the method returns null.
                recommend = getGson().fromJson(recommendString, new TypeToken<ArrayList<Integer>>() {}.getType());
            }
        }

        return recommend;
    }

    private Gson getGson() {
        if (gson == null) {
            gson = new Gson();
        }

        return gson;
    }
}
