/*
 * Top level of a translation reply: the data object, with no BaseResponse fields.
 */
package net.lorralia.colorfil.model;

import com.google.gson.annotations.SerializedName;

public class TranslationResponse {
    @SerializedName("data")
    public TranslationData data;
}
