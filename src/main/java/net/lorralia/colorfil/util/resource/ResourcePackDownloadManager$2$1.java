/*
 * Gson type token for an ArrayList of PaintingCategory, so the parsed list holds real category
 * objects instead of maps.
 */
package net.lorralia.colorfil.util.resource;

import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

import net.lorralia.colorfil.model.painting.PaintingCategory;

class ResourcePackDownloadManager$2$1 extends TypeToken<ArrayList<PaintingCategory>>
{

    final ResourcePackDownloadManager$2 owner;

    ResourcePackDownloadManager$2$1(ResourcePackDownloadManager$2 owner)
    {
        this.owner = owner;
    }
}
