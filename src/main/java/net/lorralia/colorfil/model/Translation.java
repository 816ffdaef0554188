/*
 * One translated text with its detected source language, as read from JSON.
 */
package net.lorralia.colorfil.model;

import com.google.gson.annotations.SerializedName;

public class Translation {

    @SerializedName("translatedText")
    public String translatedText;
    @SerializedName("detectedSourceLanguage")
    public String detectedSourceLanguage;

}
