/*
 * Fetches the category list after a version change and stores it in manager.categories for the
 * later save. Only a successful, valid-JSON, non-empty reply moves on to fetchItems with a limit
 * of 1440. Any other outcome, or an exception, starts no further step.
 */
package net.lorralia.colorfil.util.resource;

import java.util.ArrayList;

import net.lorralia.colorfil.Server.CategoryRequest;
import net.lorralia.colorfil.util.json.JsonUtils;

import okhttp3.Response;

class ResourcePackDownloadManager$2 implements Runnable
{
    final ResourcePackDownloadManager manager;

    ResourcePackDownloadManager$2(ResourcePackDownloadManager manager)
    {
        this.manager = manager;
    }

    @Override
    public void run()
    {
        CategoryRequest categoryrequest = new CategoryRequest();
        try
        {
            Response response = categoryrequest.run();
            String s = response.body().string();
            if(response.isSuccessful() && JsonUtils.isJSONValid(s))
            {
                manager.categories = (ArrayList)manager.getGson().fromJson(s, new ResourcePackDownloadManager$2$1(this).getType());
                if(manager.categories != null && manager.categories.size() > 0)
                    manager.fetchItems(24 * 60);
            }
        }
        catch(Exception exception)
        {
            exception.printStackTrace();
        }
    }
}
