/*
 * Fetches the popular painting ids into manager.popularIds, which savePopularItems hands on and
 * clears during the sync. A failed or invalid reply leaves the field as it was. Because startSync
 * sits in finally, the sync step runs after this request whatever its outcome.
 */
package net.lorralia.colorfil.util.resource;

import java.util.ArrayList;

import net.lorralia.colorfil.Server.PopularRequest;
import net.lorralia.colorfil.util.json.JsonUtils;

import okhttp3.Response;

class ResourcePackDownloadManager$8 implements Runnable
{
    final ResourcePackDownloadManager manager;

    ResourcePackDownloadManager$8(ResourcePackDownloadManager manager)
    {
        this.manager = manager;
    }

    @Override
    public void run()
    {
        PopularRequest popularrequest = new PopularRequest();
        try
        {
            Response response = popularrequest.run();
            String s = response.body().string();
            if(response.isSuccessful() && JsonUtils.isJSONValid(s))
            {
                manager.popularIds = (ArrayList)manager.getGson().fromJson(s, new ResourcePackDownloadManager$8$1(this).getType());
            }
            return;
        }
        catch(Exception exception)
        {
            exception.printStackTrace();
        }
        finally
        {
            manager.startSync();
        }
    }
}
