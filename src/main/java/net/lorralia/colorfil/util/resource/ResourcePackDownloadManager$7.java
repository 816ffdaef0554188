/*
 * Fetches the thumbnail list into manager.thumbItems, where updateThumbs later compares each entry
 * with the stored thumbnail address. Only a successful, valid-JSON reply replaces the field. The
 * finally block starts fetchPopular on every path, so the chain goes on to startSync even when
 * this request fails.
 */
package net.lorralia.colorfil.util.resource;

import java.util.ArrayList;

import net.lorralia.colorfil.Server.ThumItemRequest;
import net.lorralia.colorfil.util.json.JsonUtils;

import okhttp3.Response;

class ResourcePackDownloadManager$7
    implements Runnable
{

    ResourcePackDownloadManager$7()
    {
    }

    @Override
    public void run()
    {
        ThumItemRequest thumitemrequest = new ThumItemRequest();
        try
        {
            Response response = thumitemrequest.run();
            String s = response.body().string();
            if(response.isSuccessful() && JsonUtils.isJSONValid(s))
            {
                manager.thumbItems = (ArrayList)manager.getGson().fromJson(s, new ResourcePackDownloadManager$7$1(this).getType());
                if(manager.thumbItems != null)
                    manager.thumbItems.size();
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

    ResourcePackDownloadManager manager;
}
