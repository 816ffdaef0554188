/*
 * Asks the server where the thumbnail zip lives and passes that address to downloadZip, which
 * starts the download on another thread. Every double quote is removed from the reply first, so a
 * JSON-quoted string becomes a bare address; on failure nothing is downloaded.
 */
package net.lorralia.colorfil.util.resource;

import net.lorralia.colorfil.Server.ThumZipUrlRequest;

import okhttp3.Response;

class ResourcePackDownloadManager$4 implements Runnable
{
    final ResourcePackDownloadManager manager;

    ResourcePackDownloadManager$4(ResourcePackDownloadManager manager)
    {
        this.manager = manager;
    }

    @Override
    public void run()
    {
        ThumZipUrlRequest thumzipurlrequest = new ThumZipUrlRequest();
        try
        {
            Response response = thumzipurlrequest.run();
            String s = response.body().string();
            if(response.isSuccessful())
            {
                String s1 = s.replaceAll("\"", "");
                manager.downloadZip(s1);
            }
        }
        catch(Exception exception)
        {
            exception.printStackTrace();
        }
    }
}
