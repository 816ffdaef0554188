/*
 * Gson type token for an ArrayList of Integer, used to parse the popular ids.
 */
package net.lorralia.colorfil.util.resource;

import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

class ResourcePackDownloadManager$8$1 extends TypeToken<ArrayList<Integer>>
{

    final ResourcePackDownloadManager$8 owner;

    ResourcePackDownloadManager$8$1(ResourcePackDownloadManager$8 owner)
    {
        this.owner = owner;
    }
}
