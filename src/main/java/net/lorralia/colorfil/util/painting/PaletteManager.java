/*
 * Builds and holds every color palette the painting code reads: fixed built-in and hue tables, a
 * flat recommend list, custom and favorite grids stored in AppPreferences, linear and radial
 * gradient lists parsed from raw JSON resources, and collage pattern URLs, thumbnail IDs and
 * names. getInstance creates a single instance on first use. Its constructor reads custom and then
 * favorite colors from preferences and parses both gradient resources. When the
 * "show_paid_palette" config flag or App.hasSubscription is set, it also swaps in the paid
 * gradient files and rebuilds the pattern tables as 4 by 11 grids. Getters return the fields
 * themselves, so every caller shares the same arrays and lists, and both custom-color setters
 * write each change to preferences under "Palette:Custom:row:column" keys.
 */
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

    /**
     * Null until the first getInstance call, then kept for the life of the process.
     */
    private static PaletteManager instance = null;

    /**
     * After loadGradientPalettes, each PaletteColor in palettes that have a color list holds
     * parsed intColors, and its colors strings are set to null.
     */
    private ArrayList<Palette> gradientPalettes;
    /**
     * Filled by loadRadialPalettes with the same string-to-int conversion as the linear list.
     */
    private ArrayList<Palette> gradientRadialPalettes;
    /**
     * Default one-row table of eleven URLs. It is kept only when paid content is off; otherwise
     * buildPatternUrls replaces it with a 4 by 11 grid.
     */
    private String[][] patternUrls = new String[][]{ { "http://cdn.example/img_collage_01.jpg", "http://cdn.example/img_collage_02.jpg", "http://cdn.example/img_collage_03.jpg", "http://cdn.example/img_collage_04.jpg", "http://cdn.example/img_collage_05.jpg", "http://cdn.example/img_collage_06.jpg", "http://cdn.example/img_collage_07.jpg", "http://cdn.example/img_collage_08.jpg", "http://cdn.example/img_collage_09.jpg", "http://cdn.example/img_collage_10.jpg", "http://cdn.example/img_collage_11.jpg" } };
    /**
     * Thumbnail resource IDs laid out like patternUrls, so [i][j] here belongs to the URL at
     * [i][j].
     */
    private int[][] patternThumbIds = new int[][]{ { R.drawable.img_collage_thumb_01, R.drawable.img_collage_thumb_02, R.drawable.img_collage_thumb_03, R.drawable.img_collage_thumb_04, R.drawable.img_collage_thumb_05, R.drawable.img_collage_thumb_06, R.drawable.img_collage_thumb_07, R.drawable.img_collage_thumb_08, R.drawable.img_collage_thumb_09, R.drawable.img_collage_thumb_10, R.drawable.img_collage_thumb_11 } };
    /**
     * Default names for the one-row pattern table; buildPatternNames replaces the array when the
     * paid tables are built.
     */
    private String[] patternNames = new String[]{ "Collage 01" };

    /**
     * Built-in palettes, one row per palette, each row eleven ARGB ints with alpha 0xFF. A row's
     * name sits at the same index in originalPaletteNames.
     */
    private int[][] originalPalettes = new int[][]{
            { 0xFFFF0000, 0xFFFF8C00, 0xFFE6FF00, 0xFF59FF00, 0xFF00FF33, 0xFF00FFBF, 0xFF00B2FF, 0xFF0026FF, 0xFF6600FF, 0xFFF200FF, 0xFFFF0080 },
            { 0xFFF04242, 0xFFF09942, 0xFFF0F042, 0xFF99F042, 0xFF42F042, 0xFF42F099, 0xFF42F0F0, 0xFF4299F0, 0xFF4242F0, 0xFF9942F0, 0xFFF042F0 },
            { 0xFFFF0000, 0xFFFF7700, 0xFFFFEE00, 0xFF99FF00, 0xFF22FF00, 0xFF00FF55, 0xFF00FFCC, 0xFF00BBFF, 0xFF0044FF, 0xFF3300FF, 0xFFAA00FF },
            { 0xFFF1C6C6, 0xFFF1DDC6, 0xFFECF1C6, 0xFFD5F1C6, 0xFFC6F1CE, 0xFFC6F1E6, 0xFFC6E4F1, 0xFFC6CCF1, 0xFFD7C6F1, 0xFFEFC6F1, 0xFFF1C6DB },
            { 0xFFC91D1D, 0xFFC97B1D, 0xFFB8C91D, 0xFF59C91D, 0xFF1DC93F, 0xFF1DC99E, 0xFF1D95C9, 0xFF1D37C9, 0xFF621DC9, 0xFFC01DC9, 0xFFC91D73 },
            { 0xFF1AFFFF, 0xFF1AA3FF, 0xFF1A47FF, 0xFF471AFF, 0xFFA31AFF, 0xFFFF1AFF, 0xFFFF1AA3, 0xFFFF1A47, 0xFFFF471A, 0xFFFFA31A, 0xFFFFFF1A },
            { 0xFF26D926, 0xFF26D959, 0xFF26D98B, 0xFF26D9BE, 0xFF26C1D9, 0xFF268ED9, 0xFF265CD9, 0xFF2629D9, 0xFF5626D9, 0xFF8826D9, 0xFFBB26D9 },
            { 0xFFE27036, 0xFFE2A336, 0xFFE2D736, 0xFFBAE236, 0xFF87E236, 0xFF53E236, 0xFF36E24D, 0xFF36E281, 0xFF36E2B4, 0xFF36DDE2, 0xFF36A9E2 },
            { 0xFFF28CBF, 0xFFF28C9D, 0xFFF29D8C, 0xFFF2BF8C, 0xFFF2E18C, 0xFFE1F28C, 0xFFBFF28C, 0xFF9DF28C, 0xFF8CF29D, 0xFF8CF2BF, 0xFF8CF2E1 },
            { 0xFFF4BED0, 0xFFEFA6BC, 0xFFEB8EA7, 0xFFE77691, 0xFFE35F79, 0xFFDE4760, 0xFFDA2F46, 0xFFCA2434, 0xFFB21F29, 0xFF9A1B1F, 0xFF821717 },
            { 0xFF99BD75, 0xFF89B96D, 0xFF77B464, 0xFF64B05B, 0xFF53AC56, 0xFF4FA45D, 0xFF4B9B63, 0xFF469267, 0xFF428A6B, 0xFF3E816D, 0xFF3A786E },
            { 0xFF93ECDD, 0xFF86EAE3, 0xFF79E4E7, 0xFF6CD5E5, 0xFF5FC4E3, 0xFF52B1E0, 0xFF459CDE, 0xFF3884DC, 0xFF2B6BDA, 0xFF2552D0, 0xFF223DC3 },
            { 0xFFDBDB70, 0xFFC9D760, 0xFFB4D350, 0xFF9DCF3F, 0xFF82C832, 0xFF67B82E, 0xFF4FA72A, 0xFF3A9726, 0xFF288722, 0xFF1E7622, 0xFF196626 },
            { 0xFFDBC9BD, 0xFFD2BDAC, 0xFFC9B29C, 0xFFC1A78B, 0xFFB89C7A, 0xFFAF926A, 0xFFA68859, 0xFF957D50, 0xFF857147, 0xFF74653E, 0xFF635836 },
            { 0xFF8F2424, 0xFF8F5F24, 0xFF848F24, 0xFF498F24, 0xFF248F39, 0xFF248F74, 0xFF246F8F, 0xFF24348F, 0xFF4F248F, 0xFF89248F, 0xFF8F2459 },
            { 0xFFAC7339, 0xFFAC8A39, 0xFFACA139, 0xFFA1AC39, 0xFF8AAC39, 0xFF73AC39, 0xFF5CAC39, 0xFF45AC39, 0xFF39AC45, 0xFF39AC5C, 0xFF39AC73 },
            { 0xFFD99F8C, 0xFFD9C98C, 0xFFBED98C, 0xFF94D98C, 0xFF8CD9AF, 0xFF8CD9D9, 0xFF8CAFD9, 0xFF948CD9, 0xFFBE8CD9, 0xFFD98CC9, 0xFFD98C9F },
            { 0xFF2E5CB8, 0xFF2A4AA9, 0xFF263A99, 0xFF232B8A, 0xFF1F1F7B, 0xFF221B6C, 0xFF23175D, 0xFF22134E, 0xFF1F103F, 0xFF1B0C30, 0xFF140821 },
            { 0xFFEBEBEB, 0xFFD3D3D3, 0xFFBCBCBC, 0xFFA4A4A4, 0xFF8D8D8D, 0xFF757575, 0xFF5E5E5E, 0xFF464646, 0xFF2F2F2F, 0xFF171717, 0xFF000000 }
    };
    /**
     * Read by row index through getPALETTE_ORIGINAL_NAME(int); an index outside 0–18 throws
     * ArrayIndexOutOfBoundsException.
     */
    private String[] originalPaletteNames = new String[]{ "Vivid", "Kids", "Rainbow", "Marshmallow", "Television", "Neon Sign", "Aurora", "Califonia", "Candy", "Rose", "Succulent", "Summer Dream", "Leaves", "Memory", "", "Nature", "", "Midnight", "Mono"};
    /**
     * Twenty hue palettes of eleven colors each; hueNames holds their names at the same row index.
     */
    private int[][] huePalettes = new int[][]{
            { 0xFFF7BABA, 0xFFF49C9C, 0xFFF17E7E, 0xFFED6161, 0xFFEA4343, 0xFFE72525, 0xFFD31717, 0xFFB51414, 0xFF971111, 0xFF7A0E0E, 0xFF5C0A0A },
            { 0xFFF0C2C9, 0xFFE9A7B2, 0xFFE28D9B, 0xFFDC7284, 0xFFD5586D, 0xFFCF3D55, 0xFFBC2F46, 0xFFA1283C, 0xFF872232, 0xFF6C1B29, 0xFF52141F },
            { 0xFFFBD9B6, 0xFFFAC897, 0xFFF8B877, 0xFFF6A758, 0xFFF59638, 0xFFF38619, 0xFFDF750C, 0xFFBF650A, 0xFFA05408, 0xFF804407, 0xFF613305 },
            { 0xFFF5E2BC, 0xFFF1D69F, 0xFFEDC982, 0xFFE9BD65, 0xFFE5B148, 0xFFE1A42B, 0xFFCD931D, 0xFFB07E19, 0xFF936915, 0xFF765411, 0xFF59400D },
            { 0xFFFFF9B2, 0xFFFFF691, 0xFFFFF370, 0xFFFFF04F, 0xFFFFEE2E, 0xFFFFEB0D, 0xFFEBD700, 0xFFC9B900, 0xFFA89A00, 0xFF877C00, 0xFF665E00 },
            { 0xFFFBF0B6, 0xFFFAE997, 0xFFF8E277, 0xFFF6DC58, 0xFFF5D538, 0xFFF3CF19, 0xFFDFBC0C, 0xFFBFA10A, 0xFFA08708, 0xFF806C07, 0xFF615205 },
            { 0xFFE2F4BE, 0xFFD5EFA2, 0xFFC8EA86, 0xFFBCE569, 0xFFAFE04D, 0xFFA2DB31, 0xFF91C723, 0xFF7CAB1E, 0xFF688F19, 0xFF537314, 0xFF3F570F },
            { 0xFFE4F0C2, 0xFFD9E9A7, 0xFFCDE28D, 0xFFC1DC72, 0xFFB6D558, 0xFFAACF3D, 0xFF98BC2F, 0xFF83A128, 0xFF6D8722, 0xFF586C1B, 0xFF425214 },
            { 0xFFC4EEC4, 0xFFAAE6AA, 0xFF90DF90, 0xFF77D777, 0xFF5DD05D, 0xFF43C843, 0xFF35B635, 0xFF2D9C2D, 0xFF268226, 0xFF1E691E, 0xFF174F17 },
            { 0xFFC2F0E8, 0xFFA7E9DE, 0xFF8DE2D4, 0xFF72DCCA, 0xFF58D5C0, 0xFF3DCFB6, 0xFF2FBCA4, 0xFF28A18D, 0xFF228776, 0xFF1B6C5F, 0xFF145247 },
            { 0xFFBCCFF5, 0xFF9FBAF1, 0xFF82A6ED, 0xFF6591E9, 0xFF487CE5, 0xFF2B68E1, 0xFF1D58CD, 0xFF194CB0, 0xFF153F93, 0xFF113376, 0xFF0D2659 },
            { 0xFFBEF4EF, 0xFFA2EFE8, 0xFF86EAE1, 0xFF69E5DA, 0xFF4DE0D3, 0xFF31DBCD, 0xFF23C7BA, 0xFF1EAB9F, 0xFF198F85, 0xFF14736B, 0xFF0F5751 },
            { 0xFFDCC6EC, 0xFFCDADE4, 0xFFBE94DB, 0xFFAE7BD3, 0xFF9F62CB, 0xFF9049C2, 0xFF7F3BB0, 0xFF6D3297, 0xFF5B2A7E, 0xFF492265, 0xFF371A4D },
            { 0xFFE0C9E8, 0xFFD3B2DE, 0xFFC69BD4, 0xFFB984CA, 0xFFAB6DC0, 0xFF9E55B6, 0xFF8D46A4, 0xFF793C8D, 0xFF653276, 0xFF51295F, 0xFF3D1F47 },
            { 0xFFF7BACF, 0xFFF49CBA, 0xFFF17EA5, 0xFFED6190, 0xFFEA437B, 0xFFE72566, 0xFFD31756, 0xFFB5144A, 0xFF97113E, 0xFF7A0E32, 0xFF5C0A25 },
            { 0xFFF9B8EE, 0xFFF79AE7, 0xFFF47BE0, 0xFFF25CD9, 0xFFEF3ED2, 0xFFED1FCB, 0xFFD912B8, 0xFFBA0F9E, 0xFF9C0D84, 0xFF7D0A6A, 0xFF5E0850 },
            { 0xFFEAD6C8, 0xFFE1C4B0, 0xFFD8B297, 0xFFCFA07F, 0xFFC58F67, 0xFFBC7D4F, 0xFFAA6D41, 0xFF925D37, 0xFF7A4E2E, 0xFF623F25, 0xFF4A2F1C },
            { 0xFFEADCC8, 0xFFE1CCB0, 0xFFD8BD97, 0xFFCFAE7F, 0xFFC59E67, 0xFFBC8F4F, 0xFFAA7E41, 0xFF926C37, 0xFF7A5A2E, 0xFF624925, 0xFF4A371C },
            { 0xFFBFBFBF, 0xFFACACAC, 0xFF999999, 0xFF868686, 0xFF737373, 0xFF606060, 0xFF4D4D4D, 0xFF393939, 0xFF262626, 0xFF131313, 0xFF000000 },
            { 0xFFA8998A, 0xFF9C8B7A, 0xFF907D6A, 0xFF806F5E, 0xFF6F6152, 0xFF5F5346, 0xFF4F453B, 0xFF3F372F, 0xFF2F2923, 0xFF1F1B17, 0xFF0F0D0B }
    };
    private String[] hueNames = new String[]{"Red", "Garnet", "Orange", "Topaz", "Yellow", "Forsyhia", "Yellow Green", "Peridot", "Greens", "Blue Green", "Blue", "Turquoise", "Purples", "Amethyst", "Pink", "Fuchsia", "Brown", "Camel", "Black", "Morion"};
    /**
     * Ten custom palettes of eleven slots. The constructor's first step, initCustomPalettes,
     * overwrites every slot from preferences before getInstance returns.
     */
    private int[][] customPalettes = new int[10][11];
    private String[] customPaletteNames = new String[] { "Custom Palette 01", "Custom Palette 02", "Custom Palette 03", "Custom Palette 04", "Custom Palette 05", "Custom Palette 06", "Custom Palette 07", "Custom Palette 08", "Custom Palette 09", "Custom Palette 10" };
    /**
     * A one-dimensional list of 44 colors, written as four groups of eleven, unlike the
     * two-dimensional palette tables.
     */
    private int[] recommendPalettes = new int[]{
            0xFFEC9393, 0xFFECC493, 0xFFE3EC93, 0xFFB2EC93, 0xFF93ECA4, 0xFF93ECD6, 0xFF93D1EC, 0xFF93A0EC, 0xFFB693EC, 0xFFE793EC, 0xFFEC93BF,
            0xFFEE2B2B, 0xFFEE962B, 0xFFDAEE2B, 0xFF6FEE2B, 0xFF2BEE52, 0xFF2BEEBD, 0xFF2BB3EE, 0xFF2B48EE, 0xFF792BEE, 0xFFE42BEE, 0xFFEE2B8C,
            0xFFB81414, 0xFFB86E14, 0xFFA7B814, 0xFF4EB814, 0xFF14B835, 0xFF14B88F, 0xFF1487B8, 0xFF142DB8, 0xFF5614B8, 0xFFAF14B8, 0xFFB81466,
            0xFF661919, 0xFF664419, 0xFF5E6619, 0xFF346619, 0xFF196629, 0xFF196653, 0xFF194F66, 0xFF192566, 0xFF381966, 0xFF621966, 0xFF661940 };
    /**
     * Four favorite palettes of eleven slots, filled by loadFavortieColor from
     * "Palette:Favorite:row:column" keys.
     */
    private int[][] favoritePalettes = new int[4][11];
    private String[] favoritePaletteNames = new String[] { "My Palette 01", "My Palette 02", "My Palette 03", "My Palette 04", "My Palette 05" };
    /**
     * Default labels, replaced by buildLinearGradientNames with exactly one label per loaded
     * linear palette.
     */
    private String[] linearGradientNames = new String[] { "Linear Gradient 01", "Linear Gradient 02", "Linear Gradient 03", "Linear Gradient 04", "Linear Gradient 05", "Linear Gradient 06", "Linear Gradient 07", "Linear Gradient 08", "Linear Gradient 09", "Linear Gradient 10", "Linear Gradient 11" };
    /**
     * Default labels, replaced by buildRadialGradientNames with one label per loaded radial
     * palette.
     */
    private String[] radialGradientNames = new String[] { "Radial Gradient 01", "Radial Gradient 02", "Radial Gradient 03", "Radial Gradient 04", "Radial Gradient 05", "Radial Gradient 06", "Radial Gradient 07", "Radial Gradient 08", "Radial Gradient 09", "Radial Gradient 10", "Radial Gradient 11" };

    // 유료로 표시되는 그라디언트 인덱스
    private int[] paidGradientIndexes = new int[]{2, 6, 8, 9, 12, 15, 16};

    /**
     * Preferences are read first, then resources. Each gradient loader checks the config flag
     * itself, while the pattern rebuild below checks it here. When the condition is false, the
     * field initializers' one-row pattern defaults stay in place.
     */
    private PaletteManager() {
        initCustomPalettes();
        loadFavortieColor();
        loadGradientPalettes();
        loadRadialPalettes();

        ConfigManager cm = ConfigManager.getInstance();

        // The same OR of config flag and subscription decides paid gradients and paid patterns, so
        // both are on or both are off.
        if(cm.getConfignBooleanValue("show_paid_palette") || App.hasSubscription) {
            buildPatternUrls(); //유료
            buildPatternThumbIds(); //유료
            buildPatternNames(); //유료
        }
    }

    /**
     * The first call runs the constructor, which reads resources and preferences. Later calls
     * return that object unchanged, so a flag or subscription change after the first call does not
     * rebuild the gradient or pattern tables.
     */
    public static PaletteManager getInstance() {
        if(instance == null) {
            instance = new PaletteManager();
        }

        return instance;
    }

    /**
     * Always parses the free linear resource and converts its colors. If paid content is on, it
     * parses the paid resource, and the new list replaces gradientPalettes entirely, dropping the
     * free parse. Names are built last from whichever list remains.
     */
    private void loadGradientPalettes() {

        boolean showPaidPalette = ConfigManager.getInstance().getConfignBooleanValue("show_paid_palette");

        String jsonString = JsonUtils.JSONResourceReader(App.getContext().getResources(), R.raw.gradientlinear);
        Gson gson = new Gson();
        // The TypeToken subclass carries the generic type ArrayList<Palette> to Gson at runtime,
        // so elements come back as Palette objects rather than generic maps.
        gradientPalettes = gson.fromJson(jsonString, new TypeToken<ArrayList<Palette>>(){}.getType());

        for(Palette palette : gradientPalettes){
            // A palette with no color list is left as parsed and gets no intColors.
            if(palette.paletteColorArrayList == null) continue;

            for(PaletteColor paletteColor : palette.paletteColorArrayList){
                // Each PaletteColor must have a non-null colors array; a missing "colors" entry in
                // the JSON throws NullPointerException here and stops the load.
                int colorsLength = paletteColor.colors.length;
                paletteColor.intColors = new int[colorsLength];
                for(int i=0; i<colorsLength; i++){
                    try {
                        // The JSON strings lack a leading '#', so one is added. For example
                        // "FF8800" becomes "#FF8800", which Color.parseColor turns into 0xFFFF8800
                        // with full alpha. If a string fails to parse, the exception is printed
                        // and that slot keeps 0, which is transparent black.
                        paletteColor.intColors[i] = Color.parseColor("#" + paletteColor.colors[i]);
                    } catch(Exception e){
                        e.printStackTrace();
                    }
                }
                // Once converted, the strings are dropped, so code reading these palettes must use
                // intColors.
                paletteColor.colors = null;
            }
        }

        if(showPaidPalette || App.hasSubscription) {

            jsonString = JsonUtils.JSONResourceReader(App.getContext().getResources(), R.raw.gradientlinear_paid);
            gradientPalettes = gson.fromJson(jsonString, new TypeToken<ArrayList<Palette>>(){}.getType());
            // An index loop rather than for-each, because position j is compared with
            // paidGradientIndexes.
            for(int j=0; j<gradientPalettes.size(); j++){

                Palette palette = gradientPalettes.get(j);

                if(palette.paletteColorArrayList == null) continue;

                // Scans the small index array. For example, j = 6 matches the second entry and
                // sets isPaid, while j = 3 matches nothing and isPaid keeps its parsed value.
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
        // Runs after the final list is chosen, so the name count matches the size returned by
        // getGradient.
        buildLinearGradientNames();
    }
    /**
     * Mirrors loadGradientPalettes using the radial resources. Its paid branch marks the same
     * positions from paidGradientIndexes and fully replaces the free list.
     */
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

            // As in the linear loader, j is kept for the paid-index match.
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
        // Runs after the paid swap, so the radial name count matches getGradientRadial.
        buildRadialGradientNames();
    }

    /**
     * Labels are 1-based and padded to two digits below 10: a list of 12 palettes gives "Linear
     * Gradient 01" through "Linear Gradient 12". A null list leaves the default names in place.
     */
    private void buildLinearGradientNames() {
        if(gradientPalettes != null) {
            linearGradientNames = new String[gradientPalettes.size()];
            // i runs from 1 to size for the label, while the array slot is i - 1.
            for (int i = 1; i < gradientPalettes.size()+1; i++) {
                String index = "";
                if (i < 10) index = "0" + i;
                else index = "" + i;

                linearGradientNames[i - 1] = "Linear Gradient " + index;
            }
        }
    }


    /**
     * Same numbering as the linear names. For example, 3 radial palettes give "Radial Gradient 01"
     * to "Radial Gradient 03".
     */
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

    /**
     * Fills a 4 by 11 grid in row-major order with numbers 1 to 44.
     */
    private void buildPatternUrls() {
        patternUrls = new String[4][11]; //유료

        for(int i=0; i<4; i++){
            for(int j=0; j<11; j++){
                // Example: i = 2, j = 4 gives 2*11 + 4 + 1 = 27, so the file is
                // img_collage_27.jpg. Row 0, column 3 gives 4, padded to "04".
                int idx = ((i*11)+j+1);
                String tagIndex = "";
                if(idx < 10) tagIndex = "0" + idx;
                else tagIndex = "" + idx;
                patternUrls[i][j] = "http://cdn.example/img_collage_" + tagIndex + ".jpg";
            }
        }
    }

    /**
     * Uses the same 1 to 44 numbering as buildPatternUrls, so the thumbnail at [i][j] matches the
     * URL at [i][j]. Each ID is looked up by resource name at runtime; getIdentifier returns 0
     * when no drawable has that name.
     */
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

    /**
     * Makes one name per row of patternThumbIds, not one per image, so the 4-row grid yields
     * "Collage 01" to "Collage 04". It reads patternThumbIds, which is why the constructor calls
     * it after buildPatternThumbIds.
     */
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

    /**
     * Returns the live table; changes made by a caller are seen by every other caller.
     */
    public String[][] getPALETTE_PATTERN() {
        return patternUrls;
    }

    public int[][] getPALETTE_PATTERN_THUM() {
        return patternThumbIds;
    }

    public String[] getPALETTE_PATTERN_NAME() {
        return patternNames;
    }

    /**
     * Depending on the paid condition at construction, this is either the free list or the paid
     * list with isPaid flags, with colors already in intColors.
     */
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

    /**
     * Reads all 10 × 11 slots; each slot takes whatever AppPreferences.getCustomColors returns for
     * a key like "Palette:Custom:3:7".
     */
    private void initCustomPalettes() {

        for (int i = 0; i < 10; i++) {
            for (int j = 0; j < 11; j++) {
                String key = "Palette:"+"Custom"+":"+i+":"+j;
                int color = AppPreferences.getInstance().getCustomColors(key);
                customPalettes[i][j] = color;
            }
        }
    }

    /**
     * Updates memory and preferences together, so the next initCustomPalettes load matches the
     * current table. index1 must be 0–9 and index2 0–10; an out-of-range index throws on the array
     * write before anything is saved.
     */
    public void setCustomColor(int index1, int index2, int color) {
        customPalettes[index1][index2] = color;

        String key = "Palette:"+"Custom"+":"+index1+":"+index2;
        AppPreferences.getInstance().setCustomColors(key, color);
    }

    /**
     * Pushes a color onto the front of custom palette 0 and drops its last color. The loop runs
     * from the last slot down, so each value is copied before its slot is overwritten; copying
     * upward would repeat slot 0 across the row. Example: [A, B, …, K] plus X becomes [X, A, …,
     * J], and K is lost. Each shifted value is saved under its new slot's key.
     */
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

    /**
     * Returns the constant table itself, not a copy.
     */
    public int[][] getPALETTE_ORIGNAL() {
        return originalPalettes;
    }

    /**
     * index must match a row of getPALETTE_ORIGNAL().
     */
    public String getPALETTE_ORIGINAL_NAME(int index) {
        return originalPaletteNames[index];
    }

    public int[][] getPALETTE_HUE() {
        return huePalettes;
    }

    /**
     * index must be 0–19, matching a huePalettes row.
     */
    public String getPALETTE_HUE_NAME(int index) {
        return hueNames[index];
    }

    public int[][] getPALETTE_CUSTOM() {
        return customPalettes;
    }

    public int[][] getPALETTE_FAVORITE() {
        return favoritePalettes;
    }

    /**
     * One flat array of 44 colors, not split into rows.
     */
    public int[] getPALETTE_RECOMMEND() {
        return recommendPalettes;
    }

    /**
     * index must be 0–9, matching a customPalettes row.
     */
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

    /**
     * Public, so it can be called again to reload favorites. It writes into the existing array in
     * place, so arrays already obtained from getPALETTE_FAVORITE see the reloaded values.
     */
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
