/*
 * Downloads the zip again from the address that downloadZip last stored in manager.zipUrl. It
 * writes the zip to the thumbnail zip file, extracts it in place and deletes it. Unlike the first
 * download, it sends no onDownloadStart and has no size limit. On a successful reply the listener
 * gets onComplete and pendingCount drops to zero. Errors are printed, and both streams are closed
 * in finally.
 */
package net.lorralia.colorfil.util.resource;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import net.lorralia.colorfil.Server.ThumZipRequest;
import net.lorralia.colorfil.util.painting.file.PaintingFileManager;

import okhttp3.Response;

class ResourcePackDownloadManager$6 implements Runnable
{
    final ResourcePackDownloadManager manager;

    ResourcePackDownloadManager$6(ResourcePackDownloadManager manager)
    {
        this.manager = manager;
    }

    @Override
    public void run()
    {
        InputStream is = null;
        OutputStream os = null;

        ThumZipRequest thumZipRequest = new ThumZipRequest(manager.zipUrl);

        try
        {
            Response response = thumZipRequest.run();
            is = response.body().byteStream();
            if(response.isSuccessful())
            {
                PaintingFileManager paintingFileManager = PaintingFileManager.getInstance();

                File outputFile = paintingFileManager.getThumbZipFile();
                os = new FileOutputStream(outputFile);

                int count = 0;
                long total = 0;
                byte[] data = new byte[2048];

                // read returns the number of bytes filled, which can be fewer than 2048, so only
                // that many are written and counted; -1 ends the loop.
                while ((count = is.read(data)) != -1) {
                    total += count;
                    if(manager.listener != null)
                        manager.listener.onProgress(total);
                    os.write(data, 0, count);
                }

                os.flush();
                // Extraction keeps the names' case (false) and deletes the zip afterward (true).
                manager.unzip(paintingFileManager.getThumbZipFile().getAbsolutePath(), paintingFileManager.getThumbZipFile().getParent(), false, true);

                if(manager.listener != null)
                    manager.listener.onComplete();

                manager.pendingCount = 0;
            }
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            try
            {
                if(os != null)
                    os.close();

                if(is != null)
                    is.close();
            }
            catch(IOException e)
            {
                e.printStackTrace();
            }
        }
    }
}
