/*
 * Asks the server for the resource version on a background thread and passes the outcome to the
 * manager's onVersionChecked. It reports true only when a successful numeric reply differs from
 * the stored version. A failed request, a non-numeric body or a thrown exception reports false,
 * which sends the manager straight to the popular-list step instead of fetching categories.
 */
package net.lorralia.colorfil.util.resource;

import net.lorralia.colorfil.Server.ServerVersionRequest;
import net.lorralia.colorfil.util.PropertyManager.AppProperty;

import okhttp3.Response;

class ResourcePackDownloadManager$1 implements Runnable
{
    final ResourcePackDownloadManager manager;

    ResourcePackDownloadManager$1(ResourcePackDownloadManager manager)
    {
        this.manager = manager;
    }

    @Override
    public void run()
    {
        ServerVersionRequest serverversionrequest = new ServerVersionRequest();
        try
        {
            Response response = serverversionrequest.run();
            String s = response.body().string();
            // Only a digit string can reach parsing; an empty body or any other text is treated as
            // no update.
            if(response.isSuccessful() && s.matches("\\d+(?:\\.\\d+)?"))
            {
                manager.remoteVersion = Long.parseLong(s);
                manager.localVersion = AppProperty.getInstance().getResourceVersion();
                // Equal versions mean the stored packs are current, but remoteVersion is kept
                // either way so runPostSync can save it.
                if(manager.remoteVersion == AppProperty.getInstance().getResourceVersion())
                    manager.onVersionChecked(false);
                else
                    manager.onVersionChecked(true);
            }
            else
            {

                manager.onVersionChecked(false);
            }
        }
        catch(Exception exception)
        {
            exception.printStackTrace();
            manager.onVersionChecked(false);
        }
    }
}
