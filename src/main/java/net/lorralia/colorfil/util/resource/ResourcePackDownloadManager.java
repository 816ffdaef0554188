/*
 * Drives a background refresh chain that brings painting categories, items, popular ids and
 * thumbnails from the server into the local Realm store and the painting files. checkUpdate starts
 * it, and each step runs on a new thread and starts the next one. The order is version check,
 * categories, items, popular list, then the sync thread, which opens the shared realm field and
 * calls verifyDownloads and runPostSync. Fetched lists wait in package fields until runPostSync
 * saves and nulls them. The same pass also rotates the featured ad among stored paintings and
 * downloads changed thumbnails as a zip.
 */
package net.lorralia.colorfil.util.resource;

import com.google.gson.Gson;

import io.realm.Realm;
import io.realm.RealmResults;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import net.lorralia.colorfil.App;
import net.lorralia.colorfil.Server.Item;
import net.lorralia.colorfil.Server.ThumItem;
import net.lorralia.colorfil.model.PopularItems;
import net.lorralia.colorfil.model.painting.PaintingCategory;
import net.lorralia.colorfil.model.painting.PaintingItem;
import net.lorralia.colorfil.model.painting.PaintingItemForRealm;
import net.lorralia.colorfil.util.AdsManager.LimitFreeManager;
import net.lorralia.colorfil.util.File.FileManager;
import net.lorralia.colorfil.util.network.NetworkUtils;
import net.lorralia.colorfil.util.PropertyManager.AppProperty;
import net.lorralia.colorfil.util.painting.file.PaintingFileManager;

/**
 * Manages downloading resource packages (categories, paintings) from server.
 */
public class ResourcePackDownloadManager
{
    /**
     * Single shared manager; every helper Runnable works on this one object's fields.
     */
    private static ResourcePackDownloadManager instance;

    /**
     * The fetch threads fill these lists and the sync thread reads them later; each save step sets
     * its list back to null once it is stored.
     */
    ArrayList<PaintingCategory> categories = null;
    ArrayList<Integer> popularIds = null;
    ArrayList<Item> items = null;
    ArrayList<ThumItem> thumbItems = null;

    /**
     * Address of the last thumbnail zip, set when the downloadZip runnable starts and reused by
     * downloadPaintingZip.
     */
    String zipUrl;
    /**
     * Version reported by the server; it stays 0 until a numeric reply arrives, and runPostSync
     * saves it only when it is above 0.
     */
    long remoteVersion;
    /**
     * Version stored before this update; saveItems rebuilds only server items whose version is
     * above it.
     */
    long localVersion;
    /**
     * Valid only while the sync thread runs, which opens and closes it; every Realm-using method
     * below reads it.
     */
    Realm realm;
    /**
     * Number of thumbnails in the last list, reported through onDownloadStart and reset to 0 after
     * an extraction completes.
     */
    int pendingCount;
    /**
     * Gets callbacks from the download threads, so they arrive on those threads and not on the
     * caller's.
     */
    OnFinishListener listener;
    /**
     * When true, saveItems builds new items with a download time of 0 instead of the current time.
     */
    private boolean skipLocalTime = false;

    private ResourcePackDownloadManager()
    {
    }

    public void setOnFinishListener(OnFinishListener listener)
    {
        this.listener = listener;
    }

    public static ResourcePackDownloadManager getInstance()
    {
        // The instance is created lazily on the first call; later calls return the same object.
        if (instance == null)
        {
            instance = new ResourcePackDownloadManager();
        }
        return instance;
    }

    public void setSkipLocalTime(boolean skip)
    {
        this.skipLocalTime = skip;
    }

    private Gson gson = new Gson();

    final Gson getGson()
    {
        // The shared Gson is recreated only if the field is null.
        if (gson == null)
        {
            gson = new Gson();
        }
        return gson;
    }

    public void checkUpdate()
    {
        requestVersion();
    }

    /**
     * Starts the version check thread; if starting it throws InternalError, the chain goes on as
     * if there were no update.
     */
    private void requestVersion()
    {
        try
        {
            new Thread(new ResourcePackDownloadManager$1(this)).start();
        }
        catch (InternalError e)
        {
            e.printStackTrace();
            onVersionChecked(false);
        }
    }

    /**
     * true fetches categories and then items before the popular list, while false goes straight to
     * the popular list; both paths reach the sync step unless the category fetch ends the chain.
     */
    public void onVersionChecked(boolean updateAvailable)
    {
        if (updateAvailable)
        {
            fetchCategories();
        }
        else
        {
            fetchPopular();
        }
    }

    private void fetchCategories()
    {
        try
        {
            new Thread(new ResourcePackDownloadManager$2(this)).start();
        }
        catch (InternalError e)
        {
            e.printStackTrace();
        }
    }

    /**
     * If the thread fails to start, the chain falls back to fetchPopular so the sync still runs.
     */
    void fetchItems(final int limit)
    {
        try
        {
            new Thread(new ResourcePackDownloadManager$3(this, limit)).start();
        }
        catch (InternalError e)
        {
            e.printStackTrace();
            fetchPopular();
        }
    }

    private void fetchThumbZipUrl()
    {
        try
        {
            new Thread(new ResourcePackDownloadManager$4(this)).start();
        }
        catch (InternalError e)
        {
            e.printStackTrace();
        }
    }

    /**
     * The address passed here becomes zipUrl once the runnable starts.
     */
    void downloadZip(final String url)
    {
        try
        {
            new Thread(new ResourcePackDownloadManager$5(this, url)).start();
        }
        catch (InternalError e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Extracts every entry of the zip into targetFolderName, lowercasing names when asked,
     * creating folders and writing each file with copyStream. Read errors reach the caller. The
     * streams are closed in finally, and the zip is deleted there when isDeleteZip is set, even
     * after a failure.
     */
    final void unzip(final String zipFileName, final String targetFolderName, final boolean isToLowercase, final boolean isDeleteZip)
            throws IOException
    {
        FileInputStream fileInputStream = null;
        ZipInputStream zipInputStream = null;

        try
        {
            fileInputStream = new FileInputStream(zipFileName);
            zipInputStream = new ZipInputStream(fileInputStream);

            // The trailing separator matters for the prefix test below: with target /data/thumbs,
            // an entry resolving to /data/thumbs2/a.png would still match the bare prefix
            // /data/thumbs.
            String targetPath = new File(targetFolderName, "").getCanonicalPath() + File.separator;

            ZipEntry entry;
            File sourceFile;
            while ((entry = zipInputStream.getNextEntry()) != null)
            {
                String fileName = entry.getName();
                if (isToLowercase)
                {
                    // Lowercasing happens before the path is built and checked, so the file is
                    // written under the lowercase name.
                    fileName = fileName.toLowerCase();
                }
                sourceFile = new File(targetFolderName, fileName);
                // entries that would end up outside the target folder are skipped
                if (!sourceFile.getCanonicalPath().startsWith(targetPath))
                {
                    continue;
                }
                if (entry.isDirectory())
                {
                    File dir = new File(sourceFile.getAbsolutePath());
                    dir.mkdirs();
                }
                else
                {
                    // Parent folders are created because a zip can list a file before its
                    // directory entry, or without one.
                    sourceFile.getParentFile().mkdirs();
                    sourceFile = copyStream(zipInputStream, sourceFile);

                    // onFileExtracted fires once for each file written, never for directories or
                    // skipped entries.
                    if (listener != null)
                    {
                        listener.onFileExtracted();
                    }
                }
            }
        }
        finally
        {
            try
            {
                if (zipInputStream != null)
                {
                    zipInputStream.close();
                }
                if (fileInputStream != null)
                {
                    fileInputStream.close();
                }

                // Deletion runs after both streams close, and also when extraction failed.
                if (isDeleteZip)
                {
                    FileManager.deleteFile(zipFileName);
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }

    /**
     * Copies the current zip entry into targetFile in 2 KB chunks. ZipInputStream.read returns -1
     * at the end of the entry, not of the archive, so only that entry is written. The output
     * closes even on failure, and the same File is returned.
     */
    private File copyStream(ZipInputStream zipInputStream, File targetFile) throws IOException
    {
        OutputStream outputStream = null;
        try
        {
            outputStream = new FileOutputStream(targetFile);
            byte buffer[] = new byte[2 * 1024];
            int len;
            while ((len = zipInputStream.read(buffer)) != -1)
            {
                outputStream.write(buffer, 0, len);
            }
        }
        finally
        {
            if (outputStream != null)
            {
                outputStream.close();
            }
        }
        return targetFile;
    }

    /**
     * Starts a repeat download of the zip at zipUrl on a new thread.
     */
    public void downloadPaintingZip()
    {
        try
        {
            new Thread(new ResourcePackDownloadManager$6(this)).start();
        }
        catch (InternalError e)
        {
            e.printStackTrace();
        }
    }

    /**
     * If the thread fails to start, the chain falls back to startSync directly so the sync still
     * happens.
     */
    final void fetchPopular()
    {
        try
        {
            new Thread(new ResourcePackDownloadManager$8(this)).start();
        }
        catch (InternalError e)
        {
            e.printStackTrace();
            startSync();
        }
    }

    /**
     * Starts the sync thread, which opens realm and runs verifyDownloads and runPostSync.
     */
    final void startSync()
    {
        Thread t = new Thread(new ResourcePackDownloadManager$9(this));
        t.start();
    }

    /**
     * Resets download flags for stored paintings whose files are gone, in two passes, each inside
     * its own transaction. It must run on the sync thread after realm is opened.
     */
    final void verifyDownloads()
    {
        PaintingFileManager paintingFileManager = PaintingFileManager.getInstance();

        RealmResults<PaintingItemForRealm> results = realm.where(PaintingItemForRealm.class)
                .equalTo("isImgDownloadComplete", true).findAll();
        if (realm != null)
        {
            realm.beginTransaction();
            for (PaintingItemForRealm item : results)
            {
                File thumb = paintingFileManager.getThumbFile(item.id);

                // An item marked complete whose thumbnail file is missing gets the flag and both
                // local times reset, so it counts as not downloaded.
                if (!thumb.exists())
                {
                    if (realm != null)
                    {
                        item.isImgDownloadComplete = false;
                        item.localDownloadTime = 0;
                        item.localUnZipTime = 0;
                    }
                }
            }
            if (realm != null)
            {
                realm.commitTransaction();
            }
        }

        RealmResults<PaintingItemForRealm> resultsForPainting =
                realm.where(PaintingItemForRealm.class).equalTo("isUnzip", true).findAll();
        if (realm != null)
        {
            realm.beginTransaction();
            for (PaintingItemForRealm item : resultsForPainting)
            {
                LinkedList<Integer> regions = paintingFileManager.getRegionIndices(item.id);

                boolean hasTheRightFiles = false;

                // every region file from 1 up to the last index has to exist
                if (regions.size() != 0)
                {
                    hasTheRightFiles = true;
                    // Example: a last index of 5 means files 1 to 5 must all exist, so a gap at 3
                    // stops the check and resets isUnzip; an empty index list also counts as
                    // wrong.
                    for (int j = 1; j <= regions.getLast(); j++)
                    {
                        File region = paintingFileManager.getRegionFile(item.id, j);

                        if (!region.exists())
                        {
                            hasTheRightFiles = false;
                            break;
                        }
                    }
                }

                if (!hasTheRightFiles)
                {
                    if (realm != null)
                    {
                        item.isUnzip = false;
                        item.localUnZipTime = 0;
                    }
                }
            }

            if (realm != null)
            {
                realm.commitTransaction();
            }
        }
    }

    final void placeholderStep()
    {

    }

    /**
     * Saves each fetched category through its own save method, then drops the list; a null or
     * empty list leaves nothing to do.
     */
    private void saveCategories()
    {
        if (categories != null && categories.size() > 0)
        {
            for (PaintingCategory category : categories)
            {
                category.save();
            }

            categories = null;
        }
    }

    /**
     * Must run inside an open transaction, as it does in saveItems; an id with no stored row is
     * ignored.
     */
    private void markItemDownloaded(int primaryKey)
    {
        RealmResults<PaintingItemForRealm> placeholderResults = realm.where(PaintingItemForRealm.class)
                .equalTo("id", String.valueOf(primaryKey)).findAll();

        if (placeholderResults.size() != 0)
        {
            PaintingItemForRealm placeholder = placeholderResults.get(0);
            placeholder.state = 2;
        }
    }

    /**
     * Stores the fetched item list in two transactions. The first walks the list against a running
     * index that starts at 1 and marks the skipped ids. It also turns every item newer than
     * localVersion into a PaintingItem. The second writes those items into Realm by the rules
     * below. clearNewFlags runs at the end whether or not there were items.
     */
    private void saveItems()
    {
        if (items != null && items.size() > 0)
        {
            ArrayList<PaintingItem> mItemsList = new ArrayList<PaintingItem>();

            realm.beginTransaction();
            int itemIndex = 1;

            for (Item item : items)
            {
                // ids skipped by the sorted server list get state 2
                int oId = item.primaryKey;
                // Example: sorted keys 1, 2 and 5 mark ids 3 and 4 before key 5 is handled, and
                // itemIndex ends at 6.
                while (oId != itemIndex)
                {
                    markItemDownloaded(itemIndex);
                    itemIndex++;
                }

                long version = item.version;

                // An item at or below the stored version is only counted, not rebuilt.
                if (localVersion >= version)
                {
                    itemIndex++;
                }
                else
                {
                    long localDownloadTime = 0;
                    if (!skipLocalTime)
                    {
                        localDownloadTime = System.currentTimeMillis();
                    }
                    // buildForAPI receives the server item, 0 and the chosen download time.
                    PaintingItem parsedItem = (new PaintingItem.Builder())
                            .buildForAPI(item, 0, localDownloadTime);
                    mItemsList.add(parsedItem);
                    itemIndex++;

                }
            }
            realm.commitTransaction();

            // The first transaction is already committed, so the marks from markItemDownloaded
            // stay even if this one fails.
            realm.beginTransaction();
            for (PaintingItem item : mItemsList)
            {
                RealmResults<PaintingItemForRealm> itemRs = realm.where(PaintingItemForRealm.class).equalTo("id", item.id)
                        .findAll();

                PaintingItemForRealm rItem = null;
                boolean isNewItem = false;

                boolean passconditions = false;

                // A new item is stored only when its state is at least App.SHOW_ITEM_STATE. An
                // existing item is updated only when the server version is higher.
                if (itemRs.size() == 0)
                {
                    isNewItem = true;
                    if (item.state < App.SHOW_ITEM_STATE)
                    {
                        passconditions = true;
                    }
                    else
                    {
                        rItem = realm.createObject(PaintingItemForRealm.class, item.id);
                    }
                }
                else
                {
                    rItem = itemRs.first();
                    // The empty branch means the row is updated; an equal or lower version leaves
                    // the stored row as it is.
                    if (item.version > rItem.version)
                    {

                    }
                    else
                    {
                        passconditions = true;
                    }
                }

                // rItem is always set when this branch runs: it was either just created or found.
                if (!passconditions)
                {
                    // Empty strings from the server do not wipe stored addresses; only non-empty
                    // ones replace them.
                    if (item.imgUrl.length() != 0)
                    {
                        rItem.imgUrl = item.imgUrl;
                    }
                    if (item.paintingUrl.length() != 0)
                    {
                        rItem.paintingUrl = item.paintingUrl;
                    }
                    if (item.thumbUrl.length() != 0)
                    {
                        rItem.thumbUrl = item.thumbUrl;
                    }
                    rItem.version = item.version;
                    rItem.state = item.state;
                    rItem.category = item.category;
                    rItem.isUnzip = item.isUnzip;
                    rItem.isImgDownloadComplete = item.isImgDownloadComplete;
                    rItem.isPaintingDownloadComplete = item.isPaintingDownloadComplete;
                    rItem.localDownloadTime = item.localDownloadTime;
                    rItem.localUnZipTime = item.localUnZipTime;
                    rItem.check = item.check;
                    rItem.adTime = item.adTime;


                    // newTime is set only for new rows, so an update never restarts the new-item
                    // window that clearNewFlags ends after three days.
                    if (isNewItem)
                    {
                        rItem.newTime = item.newTime;
                    }
                    if (item.link != null && item.link.length() != 0)
                    {
                        rItem.link = item.link;
                    }

                    realm.copyToRealmOrUpdate(rItem);
                }
            }
            realm.commitTransaction();
            // The list is cleared only after a non-empty list is stored; an empty list stays in
            // the field.
            items = null;
        }

        clearNewFlags();
    }

    // gives items without a link a fixed shop link by id
    final void fillMissingUrls()
    {
        // Goes over every fetched item that still has no link and sets one by primary key. Each id
        // from 1331 to 1354 and from 1379 to 1384 has its own fixed address, ids 1355 to 1374
        // share one, and ids 1391 to 1396 share another. Other ids keep a null link, and items
        // that already have a link are left alone.
        if(("colorfil").equalsIgnoreCase("colorfil"))
        {
            if (items != null && items.size() > 0)
            {
                for (Item item : items)
                {
                    if (item.link == null)
                    {
                        if (item.primaryKey == 1331)
                        {

                            item.link = "http://www.shop-one.example/?acc=AFFILIATE_ID_PLACEHOLDER";
                        }
                        else if (item.primaryKey == 1332)
                        {

                            item.link = "http://www.shop-one.example/iza-corset-shirt-a-18115.html?acc=AFFILIATE_ID_PLACEHOLDER";
                        }
                        else if (item.primaryKey == 1333)
                        {

                            item.link = "http://www.shop-one.example/?acc=AFFILIATE_ID_PLACEHOLDER";
                        }
                        else if (item.primaryKey == 1334)
                        {

                            item.link = "http://www.shop-one.example/della-off-the-shoulder-top.html?acc=AFFILIATE_ID_PLACEHOLDER";
                        }
                        else if (item.primaryKey == 1335)
                        {

                            item.link = "http://www.shop-one.example/?acc=AFFILIATE_ID_PLACEHOLDER";
                        }
                        else if (item.primaryKey == 1336)
                        {

                            item.link = "http://www.shop-one.example/?acc=AFFILIATE_ID_PLACEHOLDER";
                        }
                        else if (item.primaryKey == 1337)
                        {

                            item.link = "http://www.shop-one.example/?acc=AFFILIATE_ID_PLACEHOLDER";
                        }
                        else if (item.primaryKey == 1338)
                        {

                            item.link = "http://www.shop-one.example/vivian-ruched-sleeve-top-13292.html?acc=AFFILIATE_ID_PLACEHOLDER";
                        }
                        else if (item.primaryKey == 1339)
                        {

                            item.link = "http://www.shop-one.example/abigail-tiered-ruffles-smock-dress.html?acc=AFFILIATE_ID_PLACEHOLDER";
                        }
                        else if (item.primaryKey == 1340)
                        {

                            item.link = "http://www.shop-one.example/amelia-denim-cold-shoulder-set.html?acc=AFFILIATE_ID_PLACEHOLDER";
                        }
                        else if (item.primaryKey == 1341)
                        {

                            item.link = "http://www.shop-one.example/angelay-double-ribbon-blouse.html?acc=AFFILIATE_ID_PLACEHOLDER";
                        }
                        else if (item.primaryKey == 1342)
                        {

                            item.link = "http://www.shop-one.example/charlotte-stripe-off-the-shoulder-dress.html?acc=AFFILIATE_ID_PLACEHOLDER";
                        }
                        else if (item.primaryKey == 1343)
                        {

                            item.link = "http://www.shop-one.example/cheryl-stripe-midi-deesses.html?acc=AFFILIATE_ID_PLACEHOLDER";
                        }
                        else if (item.primaryKey == 1344)
                        {

                            item.link = "http://www.shop-one.example/clyde-elegant-blouse.html?acc=AFFILIATE_ID_PLACEHOLDER";
                        }
                        else if (item.primaryKey == 1345)
                        {

                            item.link = "http://www.shop-one.example/donna-off-the-shoulder-dress.html?acc=AFFILIATE_ID_PLACEHOLDER";
                        }
                        else if (item.primaryKey == 1346)
                        {

                            item.link = "http://www.shop-one.example/dora-tweed-jacket.html?acc=AFFILIATE_ID_PLACEHOLDER";
                        }
                        else if (item.primaryKey == 1347)
                        {

                            item.link = "http://www.shop-one.example/gemma-flowy-top-b.html?acc=AFFILIATE_ID_PLACEHOLDER";
                        }
                        else if (item.primaryKey == 1348)
                        {

                            item.link = "http://www.shop-one.example/gemma-flowy-top-a.html?acc=AFFILIATE_ID_PLACEHOLDER";
                        }
                        else if (item.primaryKey == 1349)
                        {

                            item.link = "http://www.shop-one.example/in-trouble-off-the-shoulder-top.html?acc=AFFILIATE_ID_PLACEHOLDER";
                        }
                        else if (item.primaryKey == 1350)
                        {

                            item.link = "http://www.shop-one.example/julia-one-shoulder-blouse-a.html?acc=AFFILIATE_ID_PLACEHOLDER";
                        }
                        else if (item.primaryKey == 1351)
                        {

                            item.link = "http://www.shop-one.example/?acc=AFFILIATE_ID_PLACEHOLDER";
                        }
                        else if (item.primaryKey == 1352)
                        {

                            item.link = "http://www.shop-one.example/miranda-lettering-top.html?acc=AFFILIATE_ID_PLACEHOLDER";
                        }
                        else if (item.primaryKey == 1353)
                        {

                            item.link = "http://www.shop-one.example/nathalie-ruffle-off-the-shoulder-blouse-a.html?acc=AFFILIATE_ID_PLACEHOLDER";
                        }
                        else if (item.primaryKey == 1354)
                        {

                            item.link = "http://www.shop-one.example/?acc=AFFILIATE_ID_PLACEHOLDER";
                        }
                        else if (item.primaryKey == 1379)
                        {
                            item.link = "http://www.shop-one.example/ruby-mesh-lace-skirt-a.html?acc=AFFILIATE_ID_PLACEHOLDER";
                        }
                        else if (item.primaryKey == 1380)
                        {
                            item.link = "http://www.shop-one.example/stella-ruffle-unbalance-skirt.html?acc=AFFILIATE_ID_PLACEHOLDER";
                        }
                        else if (item.primaryKey == 1381)
                        {
                            item.link = "http://www.shop-one.example/vivian-ruched-sleeve-top.html?acc=AFFILIATE_ID_PLACEHOLDER";
                        }
                        else if (item.primaryKey == 1382)
                        {
                            item.link = "http://www.shop-one.example/wendy-punching-cold-shoulder-top.html?acc=AFFILIATE_ID_PLACEHOLDER";
                        }
                        else if (item.primaryKey == 1383)
                        {
                            item.link = "http://www.shop-one.example/wendy-waist-belt-shirt.html?acc=AFFILIATE_ID_PLACEHOLDER";
                        }
                        else if (item.primaryKey == 1384)
                        {
                            item.link = "http://www.shop-one.example/wrap-up-shorts-18725.html?acc=AFFILIATE_ID_PLACEHOLDER";
                        }
                        else if (item.primaryKey >=1355 && item.primaryKey <=1374)
                        {
                            item.link ="http://www.shop-two.example";
                        }
                        else if (item.primaryKey >=1391 && item.primaryKey <=1396)
                        {
                            item.link ="http://shop-three.example";
                        }
                    }
                }
            }
        }
    }

    /**
     * Compares each fetched thumbnail address with every stored painting of the same id and
     * replaces the stored one when they differ, ignoring case. A change commits the write and
     * starts the zip download chain. No change, or no fetched list, calls onComplete at once. If
     * thumbnails were fetched but no painting is stored, neither happens. The list is cleared in
     * every case.
     */
    private void updateThumbs()
    {
        if (thumbItems != null && thumbItems.size() > 0)
        {
            // Set before any download so that onDownloadStart can report the number of thumbnails.
            pendingCount = thumbItems.size();
            RealmResults<PaintingItemForRealm> results = realm.where(PaintingItemForRealm.class)
                    .findAll();
            if (results.size() > 0)
            {
                boolean changed = false;
                for (PaintingItemForRealm item : results)
                {
                    for (ThumItem thumb : thumbItems)
                    {
                        if (String.valueOf(thumb.primaryKey).equalsIgnoreCase(
                                item.id))
                        {
                            if (!thumb.thumbnail
                                    .equalsIgnoreCase(item.thumbUrl))
                            {
                                // The transaction opens at the first difference only, so an
                                // unchanged list writes nothing.
                                if (!changed)
                                {
                                    realm.beginTransaction();
                                    changed = true;
                                }
                                item.thumbUrl = thumb.thumbnail;
                            }
                        }
                    }
                }

                if (changed)
                {
                    realm.commitTransaction();
                    // Runs after commit, so the new addresses are stored before the zip download
                    // starts.
                    fetchThumbZipUrl();
                }
                else
                {
                    if (listener != null)
                    {
                        listener.onComplete();
                    }
                }
            }
        }
        else
        {
            if (listener != null)
            {
                listener.onComplete();
            }
        }
        thumbItems = null;
    }

    /**
     * Hands a non-empty popular list to PopularItems and drops it; otherwise the popular list held
     * there is not replaced.
     */
    private void savePopularItems()
    {
        if (popularIds != null && popularIds.size() > 0)
        {
            PopularItems.getInstance().setPopularIds(popularIds);
            popularIds = null;
        }
    }

    /**
     * Order matters: categories, then items (which also clears old new-item flags), then popular
     * ids, ad upkeep, thumbnail updates and, last, the remote version. Saving the version last
     * means a pass that throws earlier keeps the old version, so the next check sees a difference
     * and fetches again.
     */
    final void runPostSync()
    {
        saveCategories();
        saveItems();
        savePopularItems();
        // The two literals differ, so ad scheduling and expiry run on every pass.
        if (!("sandbox").equalsIgnoreCase("colorfil"))
        {
            checkAdSchedule();
            expireAds();
        }
        // The returned instance is not used here.
        LimitFreeManager.getInstance();
        updateThumbs();

        // A value of 0 means no numeric version arrived, so the stored one is kept.
        if (remoteVersion > 0)
        {
            AppProperty.getInstance().setResourceVersion(
                    Long.valueOf(remoteVersion).longValue());
        }
    }

    /**
     * Marks pending ads, then rotates at most once per 12 hours (43,200,000 ms). A stored check
     * time of -1 means no check yet, so rotation is tried at once with network time. Otherwise the
     * local clock acts as a first filter, and the network time must also be more than 12 hours
     * past the stored check. Rotation needs a positive network time, so a result of 0 or less
     * skips it.
     */
    private void checkAdSchedule()
    {
        markAdsPending();
        long lastAdssignTime = AppProperty.getInstance().getSaveCheck();
        if (lastAdssignTime == -1)
        {
            long now = NetworkUtils.getCurrentNetworkTime();
            if (now > 0)
            {
                rotateAds(now);
            }
        }
        else
        {
            long timeSinceLastCheck = System.currentTimeMillis() - lastAdssignTime;
            // Example: a check stored at 1,000,000 ms and a local clock at 44,300,000 ms give
            // 43,300,000, just over the limit, so network time is fetched.
            if (timeSinceLastCheck > 1000 * 60 * 60 * 12)
            {
                long now = NetworkUtils.getCurrentNetworkTime();
                long rotationTimeDifference = now - lastAdssignTime;

                if (rotationTimeDifference > 1000 * 60 * 60 * 12 && now > 0)
                {
                    rotateAds(now);
                }
            }
        }
    }

    private void markAdsPending()
    {
        // Any item that has an ad time but state 0 moves to state 1, so rotateAds treats it as a
        // live ad.
        RealmResults<PaintingItemForRealm> results = realm.where(PaintingItemForRealm.class).notEqualTo("adTime", 0).equalTo(
                "adState", 0).findAll();
        if (results.size() > 0)
        {
            realm.beginTransaction();
            for (PaintingItemForRealm item : results)
            {
                item.adState = 1;
            }
            realm.commitTransaction();
        }
    }

    /**
     * Any ad in the first query younger than 12 hours relative to now blocks rotation. An adTime
     * of -1 is not above 0 and is left out. Otherwise, expired ads are reset and one random
     * pool item gets adState 1 and adTime -1. The check time is then saved.
     */
    private void rotateAds(long now)
    {
        boolean canRotate = true;
        RealmResults<PaintingItemForRealm> adNotExpired = realm.where(PaintingItemForRealm.class).greaterThan(
                "adTime", 0).equalTo("adState", 1).findAll();
        for (PaintingItemForRealm adHasNotExpired : adNotExpired)
        {
            // Example: with now at 50,000,000, a live ad with adTime 10,000,000 is 40,000,000 ms
            // old, under 12 hours, so rotation is blocked.
            if (now - adHasNotExpired.adTime < 1000 * 60 * 60 * 12)
            {
                canRotate = false;
            }
        }
        if (canRotate)
        {
            // The pool is the items with state 4 and no ad time.
            RealmResults<PaintingItemForRealm> poolResults = realm.where(PaintingItemForRealm.class).equalTo(
                    "state", 4).equalTo("adTime", 0).findAll();
            // This also catches the previous pick, whose adTime is -1, so that pick is reset along
            // with the rest.
            RealmResults<PaintingItemForRealm> expiredAds = realm.where(PaintingItemForRealm.class).equalTo(
                    "adState", 1).notEqualTo("adTime", 0).findAll();
            ArrayList<Integer> randomList = new ArrayList<Integer>(poolResults.size());
            for (int i = 0; i < poolResults.size(); i++)
            {
                randomList.add(i);
            }
            // Shuffled indices make the single pick random; an empty pool picks nothing, but
            // expired ads are still reset and the check time is still saved.
            Collections.shuffle(randomList);
            realm.beginTransaction();
            for (PaintingItemForRealm expiredItem : expiredAds)
            {
                expiredItem.adTime = 0;
                expiredItem.adState = 0;
            }
            // one random item from the pool becomes the new ad
            for (int i = 0; i < 1; i++)
            {
                if (i < randomList.size())
                {
                    poolResults.get(randomList.get(i)).adState = 1;
                    poolResults.get(randomList.get(i)).adTime = -1;
                }
            }
            realm.commitTransaction();
            // Saved only after a rotation, so a blocked attempt is tried again on the next pass.
            AppProperty.getInstance().setSaveCheck(now);
            App.refreshAds();
        }
    }

    /**
     * Clears newTime on items older than three days (259,200,000 ms), ending their new mark; the
     * transaction opens even when no item qualifies.
     */
    private void clearNewFlags()
    {
        RealmResults<PaintingItemForRealm> results = realm.where(PaintingItemForRealm.class).notEqualTo("newTime", 0).findAll();
        realm.beginTransaction();
        for (PaintingItemForRealm result : results)
        {
            long now = System.currentTimeMillis();
            if (now - result.newTime > 1000 * 60 * 60 * 24 * 3)
            {
                result.newTime = 0;
            }
        }
        realm.commitTransaction();
    }

    /**
     * Items in ad state 2 whose adTime is at least 12 hours old go back to state 0 with no ad
     * time.
     */
    private void expireAds()
    {
        RealmResults<PaintingItemForRealm> results =
                realm.where(PaintingItemForRealm.class).equalTo("adState", 2).findAll();

        realm.beginTransaction();
        for(PaintingItemForRealm item: results)
        {
            long now = System.currentTimeMillis();
            if(now - item.adTime >= 1000 * 60 * 60 * 12)
            {
                item.adState = 0;
                item.adTime = 0;
            }
        }
        realm.commitTransaction();
    }

    /**
     * onProgress gets the running byte total, and onDownloadStart gets the reported size (-1 if
     * unknown) and pendingCount. onFileExtracted fires for each file written.
     */
    public interface OnFinishListener
    {
        public void onProgress(Long downloaded);

        public void onDownloadStart(Long totalSize, int count);

        void onComplete();

        void onFileExtracted();
    }
}
