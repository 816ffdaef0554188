/*
 * Loads the item list with the given limit, sorts it and fills in missing shop links before the
 * sync step uses it. The return inside try still runs finally. fetchPopular is therefore started
 * exactly once, whether the request succeeds, fails or throws, which keeps the chain moving toward
 * startSync.
 */
package net.lorralia.colorfil.util.resource;

import java.util.ArrayList;
import java.util.Collections;

import net.lorralia.colorfil.Server.ItemsRequest;
import net.lorralia.colorfil.util.json.JsonUtils;

import okhttp3.Response;

class ResourcePackDownloadManager$3
    implements Runnable
{

    ResourcePackDownloadManager$3(ResourcePackDownloadManager manager, int limit)
    {
        this.manager = manager;
        this.limit = limit;
    }

    @Override
    public void run()
    {
        ItemsRequest itemrequest = new ItemsRequest(limit);
        try
        {
            Response response = itemrequest.run();
            String s = response.body().string();
            if(response.isSuccessful() && JsonUtils.isJSONValid(s))
            {
                manager.items = (ArrayList)manager.getGson().fromJson(s, new ResourcePackDownloadManager$3$1(this).getType());
                if(manager.items != null && manager.items.size() > 0)
                {
                    // The list is sorted here because saveItems walks it in order against a
                    // running index.
                    Collections.sort(manager.items);
                    manager.fillMissingUrls();
                }
            }
            return;
        }
        catch(Exception exception)
        {
            exception.printStackTrace();
        }
        finally
        {
            manager.fetchPopular();
        }
    }

    final ResourcePackDownloadManager manager;

    final int limit;
}
