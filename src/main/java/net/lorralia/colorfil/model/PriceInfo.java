/*
 * Holds the priceType int array read from JSON.
 */
package net.lorralia.colorfil.model;

import com.google.gson.annotations.SerializedName;

public class PriceInfo {
    @SerializedName("priceType")
    public int[] priceType;
}
