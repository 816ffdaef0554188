/*
 * Cached GET request for the daily popular post list at its fixed URL.
 */
package net.lorralia.colorfil.api;

import net.lorralia.colorfil.util.http.CacheGetRequest;

public class PopularPostDailyListRequest extends CacheGetRequest {

	public PopularPostDailyListRequest() {
		urlString = AppConfig.POPULAR_POST_DAILY_LIST_URL;
	}
}
