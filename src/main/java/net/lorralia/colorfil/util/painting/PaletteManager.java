package net.lorralia.colorfil.util.painting;

import android.graphics.Color;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

import net.lorralia.colorfil.App;
import net.lorralia.colorfil.R;
import net.lorralia.colorfil.model.PaletteColor;
import net.lorralia.colorfil.model.Palette;
import net.lorralia.colorfil.util.json.JsonUtils;
import net.lorralia.colorfil.util.config.ConfigManager;
import net.lorralia.colorfil.util.preferences.AppPreferences;

public class PaletteManager {

    private static PaletteManager instance = null;

    private ArrayList<Palette> gradientPalettes;
    private ArrayList<Palette> gradientRadialPalettes;
    private String[][] patternUrls = new String[][]{ { "http://cdn.example/img_collage_01.jpg", "http://cdn.example/img_collage_02.jpg", "http://cdn.example/img_collage_03.jpg", "http://cdn.example/img_collage_04.jpg", "http://cdn.example/img_collage_05.jpg", "http://cdn.example/img_collage_06.jpg", "http://cdn.example/img_collage_07.jpg", "http://cdn.example/img_collage_08.jpg", "http://cdn.example/img_collage_09.jpg", "http://cdn.example/img_collage_10.jpg", "http://cdn.example/img_collage_11.jpg" } };
    private int[][] patternThumbIds = new int[][]{ { R.drawable.img_collage_thumb_01, R.drawable.img_collage_thumb_02, R.drawable.img_collage_thumb_03, R.drawable.img_collage_thumb_04, R.drawable.img_collage_thumb_05, R.drawable.img_collage_thumb_06, R.drawable.img_collage_thumb_07, R.drawable.img_collage_thumb_08, R.drawable.img_collage_thumb_09, R.drawable.img_collage_thumb_10, R.drawable.img_collage_thumb_11 } };
    private String[] patternNames = new String[]{ "Collage 01" };

    private int[][] originalPalettes = new int[][]{};
    private String[] originalPaletteNames = new String[]{ "Vivid", "Kids", "Rainbow", "Marshmallow", "Television", "Neon Sign", "Aurora", "Califonia", "Candy", "Rose", "Succulent", "Summer Dream", "Leaves", "Memory", "", "Nature", "", "Midnight", "Mono"};
    private int[][] huePalettes = new int[][]{};
    private String[] hueNames = new String[]{"Red", "Garnet", "Orange", "Topaz", "Yellow", "Forsyhia", "Yellow Green", "Peridot", "Greens", "Blue Green", "Blue", "Turquoise", "Purples", "Amethyst", "Pink", "Fuchsia", "Brown", "Camel", "Black", "Morion"};
    private int[][] customPalettes = new int[10][11];
    private String[] customPaletteNames = new String[] { "Custom Palette 01", "Custom Palette 02", "Custom Palette 03", "Custom Palette 04", "Custom Palette 05", "Custom Palette 06", "Custom Palette 07", "Custom Palette 08", "Custom Palette 09", "Custom Palette 10" };
    private int[] recommendPalettes = new int[]{};
    private int[][] favoritePalettes = new int[4][11];
    private String[] favoritePaletteNames = new String[] { "My Palette 01", "My Palette 02", "My Palette 03", "My Palette 04", "My Palette 05" };
    private String[] linearGradientNames = new String[] { "Linear Gradient 01", "Linear Gradient 02", "Linear Gradient 03", "Linear Gradient 04", "Linear Gradient 05", "Linear Gradient 06", "Linear Gradient 07", "Linear Gradient 08", "Linear Gradient 09", "Linear Gradient 10", "Linear Gradient 11" };
    private String[] radialGradientNames = new String[] { "Radial Gradient 01", "Radial Gradient 02", "Radial Gradient 03", "Radial Gradient 04", "Radial Gradient 05", "Radial Gradient 06", "Radial Gradient 07", "Radial Gradient 08", "Radial Gradient 09", "Radial Gradient 10", "Radial Gradient 11" };

    // 유료로 표시되는 그라디언트 인덱스
    private int[] paidGradientIndexes = new int[]{2, 6, 8, 9, 12, 15, 16};

    private PaletteManager() {
        initCustomPalettes();
        loadFavortieColor();
        loadGradientPalettes();
        loadRadialPalettes();

        ConfigManager cm = ConfigManager.getInstance();

        if(cm.getConfignBooleanValue("show_paid_palette") || App.hasSubscription) {
            buildPatternUrls(); //유료
            buildPatternThumbIds(); //유료
            buildPatternNames(); //유료
        }
    }

    public static PaletteManager getInstance() {
        if(instance == null) {
            instance = new PaletteManager();
        }

        return instance;
    }

    private void loadGradientPalettes() {

        boolean showPaidPalette = ConfigManager.getInstance().getConfignBooleanValue("show_paid_palette");

        String jsonString = JsonUtils.JSONResourceReader(App.getContext().getResources(), R.raw.gradientlinear);
        Gson gson = new Gson();
        gradientPalettes = gson.fromJson(jsonString, new TypeToken<ArrayList<Palette>>(){}.getType());

        for(Palette palette : gradientPalettes){
            if(palette.paletteColorArrayList == null) continue;

            for(PaletteColor paletteColor : palette.paletteColorArrayList){
                int colorsLength = paletteColor.colors.length;
                paletteColor.intColors = new int[colorsLength];
                for(int i=0; i<colorsLength; i++){
                    try {
                        paletteColor.intColors[i] = Color.parseColor("#" + paletteColor.colors[i]);
                    } catch(Exception e){
                        e.printStackTrace();
                    }
                }
                paletteColor.colors = null;
            }
        }

        if(showPaidPalette || App.hasSubscription) {

            jsonString = JsonUtils.JSONResourceReader(App.getContext().getResources(), R.raw.gradientlinear_paid);
            gradientPalettes = gson.fromJson(jsonString, new TypeToken<ArrayList<Palette>>(){}.getType());
            for(int j=0; j<gradientPalettes.size(); j++){

                Palette palette = gradientPalettes.get(j);

                if(palette.paletteColorArrayList == null) continue;

                for(int index : paidGradientIndexes){
                    if(index == j){
                        palette.isPaid = true;
                        break;
                    }
                }

                for(PaletteColor paletteColor : palette.paletteColorArrayList){
                    int colorsLength = paletteColor.colors.length;
                    paletteColor.intColors = new int[colorsLength];
                    for(int i=0; i<colorsLength; i++){
                        try {
                            paletteColor.intColors[i] = Color.parseColor("#" + paletteColor.colors[i]);
                        } catch(Exception e){
                            e.printStackTrace();
                        }
                    }
                    paletteColor.colors = null;
                }
            }
        }
        buildLinearGradientNames();
    }
    private void loadRadialPalettes() {

        boolean showPaidPalette = ConfigManager.getInstance().getConfignBooleanValue("show_paid_palette");

        String jsonString = JsonUtils.JSONResourceReader(App.getContext().getResources(), R.raw.gradientradial);
        Gson gson = new Gson();
        gradientRadialPalettes = gson.fromJson(jsonString, new TypeToken<ArrayList<Palette>>(){}.getType());

        for(Palette palette : gradientRadialPalettes){
            if(palette.paletteColorArrayList == null) continue;

            for(PaletteColor paletteColor : palette.paletteColorArrayList){
                int colorsLength = paletteColor.colors.length;
                paletteColor.intColors = new int[colorsLength];
                for(int i=0; i<colorsLength; i++){
                    try {
                        paletteColor.intColors[i] = Color.parseColor("#" + paletteColor.colors[i]);
                    } catch(Exception e){
                        e.printStackTrace();
                    }
                }
                paletteColor.colors = null;
            }
        }

        if(showPaidPalette || App.hasSubscription) {

            jsonString = JsonUtils.JSONResourceReader(App.getContext().getResources(), R.raw.gradientradial_paid);
            gradientRadialPalettes = gson.fromJson(jsonString, new TypeToken<ArrayList<Palette>>() {
            }.getType());

            for (int j = 0; j < gradientRadialPalettes.size(); j++) {

                Palette palette = gradientRadialPalettes.get(j);

                if (palette.paletteColorArrayList == null) continue;

                for (int index : paidGradientIndexes) {
                    if (index == j) {
                        palette.isPaid = true;
                        break;
                    }
                }

                for (PaletteColor paletteColor : palette.paletteColorArrayList) {
                    int colorsLength = paletteColor.colors.length;
                    paletteColor.intColors = new int[colorsLength];
                    for (int i = 0; i < colorsLength; i++) {
                        try {
                            paletteColor.intColors[i] = Color.parseColor("#" + paletteColor.colors[i]);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    paletteColor.colors = null;
                }
            }
        }
        buildRadialGradientNames();
    }

    private void buildLinearGradientNames() {
        if(gradientPalettes != null) {
            linearGradientNames = new String[gradientPalettes.size()];
            for (int i = 1; i < gradientPalettes.size()+1; i++) {
                String index = "";
                if (i < 10) index = "0" + i;
                else index = "" + i;

                linearGradientNames[i - 1] = "Linear Gradient " + index;
            }
        }
    }


    private void buildRadialGradientNames() {
        if(gradientRadialPalettes != null) {
            radialGradientNames = new String[gradientRadialPalettes.size()];
            for (int i = 1; i < gradientRadialPalettes.size()+1; i++) {
                String index = "";
                if (i < 10) index = "0" + i;
                else index = "" + i;

                radialGradientNames[i - 1] = "Radial Gradient " + index;
            }
        }
    }

    private void buildPatternUrls() {
        patternUrls = new String[4][11]; //유료

        for(int i=0; i<4; i++){
            for(int j=0; j<11; j++){
                int idx = ((i*11)+j+1);
                String tagIndex = "";
                if(idx < 10) tagIndex = "0" + idx;
                else tagIndex = "" + idx;
                patternUrls[i][j] = "http://cdn.example/img_collage_" + tagIndex + ".jpg";
            }
        }
    }

    private void buildPatternThumbIds() {
        patternThumbIds = new int[4][11]; //유료

        for(int i=0; i<4; i++){
            for(int j=0; j<11; j++){
                int idx = ((i*11)+j+1);
                String tagIndex = "";
                if(idx < 10) tagIndex = "0" + idx;
                else tagIndex = "" + idx;
                String thumbImageId = "img_collage_thumb_" + tagIndex;
                int drawableId = App.getContext().getResources().getIdentifier(thumbImageId, "drawable", App.getContext().getPackageName());
                patternThumbIds[i][j] = drawableId;
            }
        }
    }

    private void buildPatternNames() {
        if(patternThumbIds != null) {
            patternNames = new String[patternThumbIds.length];
            patternNames = new String[patternThumbIds.length];
            for (int i = 1; i < patternThumbIds.length+1; i++) {
                String index = "";
                if (i < 10) index = "0" + i;
                else index = "" + i;

                patternNames[i - 1] = "Collage " + index;
            }
        }
    }

    public String[][] getPALETTE_PATTERN() {
        return patternUrls;
    }

    public int[][] getPALETTE_PATTERN_THUM() {
        return patternThumbIds;
    }

    public String[] getPALETTE_PATTERN_NAME() {
        return patternNames;
    }

    public ArrayList<Palette> getGradient() {
        return gradientPalettes;
    }

    public String[] getPALETTE_GRADIENT_NAME() {
        return linearGradientNames;
    }

    public ArrayList<Palette> getGradientRadial() {
        return gradientRadialPalettes;
    }

    public String[] getPALETTE_GRADIENT_RADIAL_NAME() {
        return radialGradientNames;
    }

    private void initCustomPalettes() {

        for (int i = 0; i < 10; i++) {
            for (int j = 0; j < 11; j++) {
                String key = "Palette:"+"Custom"+":"+i+":"+j;
                int color = AppPreferences.getInstance().getCustomColors(key);
                customPalettes[i][j] = color;
            }
        }
    }

    public void setCustomColor(int index1, int index2, int color) {
        customPalettes[index1][index2] = color;

        String key = "Palette:"+"Custom"+":"+index1+":"+index2;
        AppPreferences.getInstance().setCustomColors(key, color);
    }

    public void addCustomColor(int color) {
        for(int i=customPalettes[0].length-1; i>0; i--) {
            customPalettes[0][i] = customPalettes[0][i-1];
            String key = "Palette:"+"Custom"+":0:"+i;
            AppPreferences.getInstance().setCustomColors(key, customPalettes[0][i-1]);
        }
        customPalettes[0][0] = color;
        String key = "Palette:"+"Custom"+":0:0";
        AppPreferences.getInstance().setCustomColors(key, color);
    }

    public int[][] getPALETTE_ORIGNAL() {
        return originalPalettes;
    }

    public String getPALETTE_ORIGINAL_NAME(int index) {
        return originalPaletteNames[index];
    }

    public int[][] getPALETTE_HUE() {
        return huePalettes;
    }

    public String getPALETTE_HUE_NAME(int index) {
        return hueNames[index];
    }

    public int[][] getPALETTE_CUSTOM() {
        return customPalettes;
    }

    public int[][] getPALETTE_FAVORITE() {
        return favoritePalettes;
    }

    public int[] getPALETTE_RECOMMEND() {
        return recommendPalettes;
    }

    public String getPALETTE_CUSTOM_NAME(int index) {
        return customPaletteNames[index];
    }

    public String[] getPALETTE_ORIGINAL_NAME() {
        return originalPaletteNames;
    }

    public String[] getPALETTE_HUE_NAME() {
        return hueNames;
    }

    public String[] getPALETTE_CUSTOM_NAME() {
        return customPaletteNames;
    }

    public String[] getPALETTE_FAVORITE_NAME() {
        return favoritePaletteNames;
    }

    public void loadFavortieColor() {
        for (int i = 0; i < 4; i++) {
            for (int j = 0; j < 11; j++) {
                String key = "Palette:" + "Favorite" + ":" + i + ":" + j;
                int color = AppPreferences.getInstance().getCustomColors(key);
                favoritePalettes[i][j] = color;
            }
        }
    }

    public void changeCreatorOrder(String creator) {

    }
}
