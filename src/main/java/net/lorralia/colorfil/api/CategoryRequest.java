/*
 * Builds a GET request for the CATEGORY address, loading the stored config first if needed.
 */
package net.lorralia.colorfil.api;

import net.lorralia.colorfil.util.http.GetRequest;

public class CategoryRequest extends GetRequest {

	public CategoryRequest() {
        AppConfig.initCheck(AppConfig.CATEGORY);
        this.urlString = AppConfig.CATEGORY;
	}
}
