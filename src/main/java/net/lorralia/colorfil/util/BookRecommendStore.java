/*
 * Keeps one shared list of integer book recommendations in memory and persists it as JSON through
 * AppPreferences, so it survives process restarts. getRecommend restores the list from preferences
 * while the field is null, and returns null if nothing was ever stored.
 */
package net.lorralia.colorfil.util;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

import net.lorralia.colorfil.util.preferences.AppPreferences;

public class BookRecommendStore {
    private static BookRecommendStore instance;

    private ArrayList<Integer> recommend;
    private Gson gson;

    private BookRecommendStore() {

    }

    public static BookRecommendStore getInstance() {
        if (instance == null) {
            instance = new BookRecommendStore();
        }

        return instance;
    }

    public void setRecommend(ArrayList<Integer> recommend) {
        // A null or empty input is ignored and leaves the stored list unchanged. A non-empty list
        // is kept by reference and saved to preferences at once.
        if (recommend != null && recommend.size() > 0) {
            this.recommend = recommend;

            AppPreferences.getInstance().setBookRecommend(getGson().toJson(this.recommend));
        }
    }

    public ArrayList<Integer> getRecommend() {
        if (recommend == null) {
            String recommendString = AppPreferences.getInstance().getBookRecommend();
            if (recommendString != null && recommendString.length() > 0) {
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
