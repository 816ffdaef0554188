/*
 * Gson type token for an ArrayList of Item; subclassing keeps the element type at runtime, so
 * fromJson builds Item objects.
 */
package net.lorralia.colorfil.util.resource;

import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

import net.lorralia.colorfil.Server.Item;

class ResourcePackDownloadManager$10$1 extends TypeToken<ArrayList<Item>>
{

    final ResourcePackDownloadManager$10 owner;

    ResourcePackDownloadManager$10$1(ResourcePackDownloadManager$10 owner)
    {
        this.owner = owner;
    }
}
