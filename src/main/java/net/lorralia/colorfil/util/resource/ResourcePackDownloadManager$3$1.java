/*
 * Gson type token for an ArrayList of Item; subclassing keeps the element type at runtime for
 * fromJson.
 */
package net.lorralia.colorfil.util.resource;

import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

import net.lorralia.colorfil.Server.Item;

class ResourcePackDownloadManager$3$1 extends TypeToken<ArrayList<Item>>
{

    final ResourcePackDownloadManager$3 owner;

    ResourcePackDownloadManager$3$1(ResourcePackDownloadManager$3 owner)
    {
        this.owner = owner;
    }
}
