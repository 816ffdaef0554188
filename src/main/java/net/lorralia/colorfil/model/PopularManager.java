/*
 * Keeps one process-wide list of integers, held in memory and saved as JSON through
 * AppPreferences. setPouplar stores and persists a non-empty list; getPopular returns the
 * in-memory list or, the first time it is null, restores it from preferences.
 */
package net.lorralia.colorfil.model;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

import net.lorralia.colorfil.util.preferences.AppPreferences;

public class PopularManager {
    private static PopularManager instance;

    private PopularManager() {
    }

    private Gson gson;

    public static PopularManager getInstance() {
        if (instance == null) {
            instance = new PopularManager();
        }
        return instance;
    }

    private ArrayList<Integer> popularList;

    public void setPouplar(ArrayList<Integer> popularList) {
        // Null or empty input is ignored, so the previous list stays both in memory and in
        // preferences.
        if (popularList == null || popularList.size() <= 0) {
            return;
        }

        // Stores the caller's list itself, so later changes the caller makes to it show up in
        // memory but not in the saved JSON.
        this.popularList = popularList;
        AppPreferences.getInstance().setPopular(getGson().toJson(this.popularList));
    }

    public ArrayList<Integer> getPopular() {
        if (popularList == null) {
            String saved = AppPreferences.getInstance().getPopular();
            if (saved != null && saved.length() > 0) {
                // The TypeToken keeps the Integer element type, so Gson yields Integers rather
                // than Doubles.
                popularList = getGson().fromJson(saved, new TypeToken<ArrayList<Integer>>() {
                }.getType());
            }
        }
        // Returns null when nothing was set and nothing non-empty was saved.
        return popularList;
    }

    private Gson getGson() {
        if (gson == null) {
            gson = new Gson();
        }
        return gson;
    }


}
