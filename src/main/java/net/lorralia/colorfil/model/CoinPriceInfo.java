/*
 * Gson maps the JSON array under "priceType" into the priceTypes int array.
 */
package net.lorralia.colorfil.model;

import com.google.gson.annotations.SerializedName;

public class CoinPriceInfo {

    @SerializedName("priceType")
    public int[] priceTypes;
}
