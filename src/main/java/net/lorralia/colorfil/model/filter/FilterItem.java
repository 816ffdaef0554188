package net.lorralia.colorfil.model.filter;

/**
 * Plain holder for one filter entry; each constructor sets every field.
 */
public class FilterItem {
    public int image;
    public String filterName;
    public int filterType;
    public int filterRes;
    public float filterFloat;
    /**
     * This false default is always overwritten, since the constructors assign isPaid too.
     */
    public boolean isPaid = false;

    public FilterItem(int image, String filterName, int filterType, int filterRes, float filterFloat, boolean isPaid) {
        this.image = image;
        this.filterName = filterName;
        this.filterType = filterType;
        this.filterRes = filterRes;
        this.filterFloat = filterFloat;
        this.isPaid = isPaid;
    }

    /**
     * A free entry, as the older lists in data.filter.FilterDatas build them.
     */
    public FilterItem(int image, String filterName, int filterType, int filterRes, float filterFloat) {
        this(image, filterName, filterType, filterRes, filterFloat, false);
    }
}
