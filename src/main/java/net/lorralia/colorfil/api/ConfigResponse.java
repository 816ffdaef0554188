/*
 * Gson model of the remote config: mostly strings such as base URLs, list addresses and coin
 * settings, plus a nested AppVersionInfo and a FileInfo for saved colours. Several Java names
 * differ from their JSON keys, so the @SerializedName values, not the field names, define the
 * mapping.
 */
package net.lorralia.colorfil.api;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import net.lorralia.colorfil.model.BaseResponse;
import net.lorralia.colorfil.model.FileInfo;

public class ConfigResponse extends BaseResponse implements Serializable {

    @SerializedName("version")
    public String version;
    @SerializedName("base_url")
    public String base_url;
    @SerializedName("base_coin_url")
    public String base_coin_url;

    @SerializedName("coin_price_type")
    public String coin_price_type;
    @SerializedName("coin_plus")
    public String coin_plus;
    @SerializedName("coin_minus")
    public String coin_minus;

    @SerializedName("limit_free")
    public String limit_free;
    /**
     * Key "coupon_api" fills the field named coupon.
     */
    @SerializedName("coupon_api")
    public String coupon;
    @SerializedName("support")
    public String support;
    @SerializedName("popular")
    public String popular;
    /**
     * Any of "name1", "need_update" or "app_version" fills this field.
     */
    @SerializedName(value = "name1", alternate = {"need_update", "app_version"})
    public AppVersionInfo needUpdate;

    @SerializedName("server_type")
    public String server_type;

    @SerializedName("ads_list")
    public String ads_list;
    @SerializedName("book_list")
    public String book_list;
    /**
     * Accepts "name" and both spellings of the category list key.
     */
    @SerializedName(value = "name", alternate = {"categroy_list", "category_list"})
    public String categroy_list;
    @SerializedName("artists_list")
    public String artists_list;
    @SerializedName("items")
    public String items;
    @SerializedName("user_info")
    public String user_info;
    @SerializedName("project")
    public String project;
    /**
     * Key "painting_count" fills count; key "sale_purchase" below fills discount.
     */
    @SerializedName("painting_count")
    public String count;

    @SerializedName("sale_purchase")
    public String discount;

    @SerializedName("save_colors")
    public FileInfo configSaveColors;
}
