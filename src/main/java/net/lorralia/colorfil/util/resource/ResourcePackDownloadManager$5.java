/*
 * Downloads the thumbnail zip from the given address into the painting file manager's zip file,
 * then extracts it beside that file and deletes the zip. The address is first saved in
 * manager.zipUrl so that downloadPaintingZip can fetch it again later. The listener hears of the
 * start with the size and pendingCount, of the running byte total after each chunk, and of
 * completion. pendingCount is then reset to zero. Replies over the size limit are skipped.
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
import okhttp3.ResponseBody;

class ResourcePackDownloadManager$5 implements Runnable
{
    final ResourcePackDownloadManager manager;

    ResourcePackDownloadManager$5(ResourcePackDownloadManager manager, final String url)
    {
        this.manager = manager;
        this.url = url;
    }

    @Override
    public void run()
    {
        manager.zipUrl = url;
        ThumZipRequest thumZipRequest = new ThumZipRequest(url);
        InputStream is = null;
        OutputStream os = null;
        try
        {
            Response response = thumZipRequest.run();
            ResponseBody responseBody = response.body();
            is = responseBody.byteStream();
            if(response.isSuccessful())
            {
                // OkHttp reports -1 when the size is unknown, and that value passes the limit
                // check below.
                final Long totalLength = responseBody.contentLength();
                if(manager.listener != null)
                    manager.listener.onDownloadStart(totalLength, manager.pendingCount);

                // The limit is 20,000,000 bytes; a larger reply is dropped after onDownloadStart,
                // with no onComplete.
                if(totalLength < 20*1000*1000) {
                    PaintingFileManager paintingFileManager = PaintingFileManager.getInstance();
                    File outputFile = paintingFileManager.getThumbZipFile();

                    os = new FileOutputStream(outputFile);
                    int count = 0;
                    long total = 0;
                    byte[] data = new byte[2048];
                    while ((count = is.read(data)) != -1) {
                        total += count;
                        if(manager.listener != null)
                            manager.listener.onProgress(total);
                        os.write(data, 0, count);
                    }
                    // The data is flushed before unzip so the reader sees every byte; the stream
                    // itself closes only in finally.
                    os.flush();

                    // Names keep their case (false), and the zip is deleted after extraction
                    // (true).
                    manager.unzip(paintingFileManager.getThumbZipFile().getAbsolutePath(), paintingFileManager.getThumbZipFile().getParent(), false, true);
                    if(manager.listener != null)
                        manager.listener.onComplete();

                    manager.pendingCount = 0;
                }
            }
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            // Both streams close here on every path; a failure while closing is printed, not
            // thrown.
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

    final String url;
}
