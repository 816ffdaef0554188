package net.lorralia.colorfil.model.filter;

/**
 * Plain holder for one filter entry; the constructor below is the only one and sets every field.
 */
public class FilterItem {
    public int image;
    public String filterName;
    public int filterType;
    public int filterRes;
    public float filterFloat;
    /**
     * This false default is always overwritten, since the constructor assigns isPaid too.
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
}
