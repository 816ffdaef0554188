/*
 * Runs the sync step on its own thread. It opens a default Realm into the shared manager.realm
 * field, checks the downloaded files, then saves what the earlier requests fetched through
 * runPostSync. The manager's Realm-using methods depend on this field, so they only work inside
 * this run. The instance is closed in finally, even after an exception.
 */
package net.lorralia.colorfil.util.resource;

import io.realm.Realm;

class ResourcePackDownloadManager$9 implements Runnable
{
    final ResourcePackDownloadManager manager;

    ResourcePackDownloadManager$9(ResourcePackDownloadManager manager)
    {
        this.manager = manager;
    }

    @Override
    public void run()
    {
        try
        {
            manager.realm = Realm.getDefaultInstance();
            manager.verifyDownloads();
            manager.placeholderStep();
            manager.runPostSync();
        }
        catch(Exception exception)
        {
            exception.printStackTrace();
        }
        finally
        {
            try
            {
                if(manager.realm != null)
                    manager.realm.close();
            }
            catch(Exception e)
            {
                e.printStackTrace();
            }
        }
    }
}
