/*
 * Gson type token for an ArrayList of ThumItem, used to parse the thumbnail list.
 */
package net.lorralia.colorfil.util.resource;

import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

import net.lorralia.colorfil.Server.ThumItem;

class ResourcePackDownloadManager$7$1 extends TypeToken<ArrayList<ThumItem>>
{

    final ResourcePackDownloadManager$7 owner;

    ResourcePackDownloadManager$7$1(ResourcePackDownloadManager$7 owner)
    {
        this.owner = owner;
    }
}
