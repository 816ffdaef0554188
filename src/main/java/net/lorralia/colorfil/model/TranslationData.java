/*
 * Wraps the translations array of a translation reply.
 */
package net.lorralia.colorfil.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class TranslationData {
    @SerializedName("translations")
    public ArrayList<Translation> translations;
}
