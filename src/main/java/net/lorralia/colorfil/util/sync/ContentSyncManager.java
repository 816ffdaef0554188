/*
 * Synchronises coloring content with the server and writes it into the local Realm database on
 * background threads. start() parses the server resource version and picks one of two paths. The
 * full path chains five request threads: categories, paintings of one category, books, artists,
 * then popular artist ids. The short path fetches only the popular ids. Each fetch starts the next
 * from its finally or catch block, so the chain goes on after a failed step. Parsed responses wait
 * in instance fields until applyToDatabase opens one Realm instance, repairs download flags, saves
 * each kind of content, refreshes ad and reward state and calls onGoMain.
 */
package net.lorralia.colorfil.util.sync;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import io.realm.Realm;
import io.realm.RealmResults;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;

import net.lorralia.colorfil.App;
import net.lorralia.colorfil.api.ArtistListRequest;
import net.lorralia.colorfil.api.AppConfig;
import net.lorralia.colorfil.api.ArtistRequest;
import net.lorralia.colorfil.api.BookListRequest;
import net.lorralia.colorfil.api.CategoryRequest;
import net.lorralia.colorfil.api.ContentItem;
import net.lorralia.colorfil.api.ItemsRequest;
import net.lorralia.colorfil.model.PopularManager;
import net.lorralia.colorfil.model.artist.Artist;
import net.lorralia.colorfil.model.artist.ArtistItem;
import net.lorralia.colorfil.model.artist.ArtistListResponse;
import net.lorralia.colorfil.model.artist.ArtistRealm;
import net.lorralia.colorfil.model.artist.RecommendedArtist;
import net.lorralia.colorfil.model.book.Book;
import net.lorralia.colorfil.model.book.BookItem;
import net.lorralia.colorfil.model.book.BookListResponse;
import net.lorralia.colorfil.model.book.BookRealm;
import net.lorralia.colorfil.model.book.BookSheetItem;
import net.lorralia.colorfil.model.book.RecommendedBook;
import net.lorralia.colorfil.model.painting.PaintingCategory;
import net.lorralia.colorfil.model.painting.PaintingItem;
import net.lorralia.colorfil.model.painting.PaintingItemForRealm;
import net.lorralia.colorfil.util.ArtistRecommendStore;
import net.lorralia.colorfil.util.BookRecommendStore;
import net.lorralia.colorfil.util.banner.AdsManager;
import net.lorralia.colorfil.util.banner.RemoteCountManager;
import net.lorralia.colorfil.util.config.ConfigManager;
import net.lorralia.colorfil.util.json.JsonUtils;
import net.lorralia.colorfil.util.network.NetworkUtils;
import net.lorralia.colorfil.util.painting.file.PaintingFileManager;
import net.lorralia.colorfil.util.preferences.AppPreferences;

import okhttp3.Response;

public class ContentSyncManager {
    /**
     * Fetch threads fill these fields and the database thread reads them. A null field means that
     * step produced nothing; its save method then skips the writing but still sends its progress
     * tick. Most save methods set the field back to null after use.
     */
    private ArrayList<PaintingCategory> categories = null;
    private ArrayList<Integer> popularArtistIds = null;
    private ArrayList<ContentItem> paintingItems = null;

    private ArrayList<Object> placeholderList = null;
    private ArtistListResponse artistResponse = null;
    /**
     * Holds both the book list and the main recommended books from one response; saveBooks and its
     * helpers read it.
     */
    private BookListResponse bookResponse;

    /**
     * When true, goDownImageUpdate always takes the full network path, and saveUpdatedPaintings
     * does not give newly created paintings a newTime.
     */
    private boolean emptyFile = false;

    /**
     * Opened in applyToDatabase and used by every cleanup, save and ad method afterwards. A Realm
     * instance belongs to the thread that opened it, so these methods must run only on that
     * database thread and before its finally block closes the instance.
     */
    private Realm realm;

    // 리소스 버전
    private long localResourceVersion;
    /**
     * Holds milliseconds once checkVersion has run. It is compared with the stored version, and
     * runUpdateSteps stores it if it is above zero.
     */
    private long serverResourceVersion;

    private Gson gson = new Gson();

    /**
     * Progress contract: onMax sets the total step count, onMaxPlus enlarges it, onProgressPlus
     * advances it by one, and onGoMain runs once when the database steps end, also when one fails.
     */
    public interface SyncProgressListener {
        void onMax(int maxNum);

        void onMaxPlus(int plusMaxNum);

        void onProgressPlus();

        void onGoMain();
    }

    private SyncProgressListener listener;

    /**
     * Set this before start(). Every callback runs on whichever worker thread is active, so a
     * listener that touches the UI has to pass the work to its own thread.
     */
    public void setOnFinishListener(SyncProgressListener listener) {
        this.listener = listener;
    }

    private static ContentSyncManager instance;

    private ContentSyncManager() {
    }

    /**
     * Created on the first call. The fetched data, the listener and the emptyFile flag live in its
     * fields, so all callers share one sync state.
     */
    public static ContentSyncManager getInstance() {
        if (instance == null) {
            instance = new ContentSyncManager();
        }
        return instance;
    }

    /**
     * Read when the path is chosen and again while paintings are saved, so set it before start().
     */
    public void setEmptyFile(boolean isEmpty) {
        emptyFile = isEmpty;
    }

    /**
     * Builds a new converter only if the field has been cleared; all fetch threads share the same
     * instance.
     */
    private Gson getGson() {
        if (gson == null) {
            gson = new Gson();
        }
        return gson;
    }

    /**
     * Returns at once; the version check and every later step run on background threads.
     */
    public void start() {
        checkVersion();
    }

    // 리소스 버전 체크 및 다운로드 상태 체크
    private void checkVersion() {
        // The decision is made off the calling thread, and each branch of run() ends in a
        // goDownImageUpdate call.
        try {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    String serverVersion = AppConfig.VERSION;
                    if (serverVersion != null) {
                        // Only digits with an optional decimal part count as a version. For
                        // example, "1712345678.5" parses to 1712345678 because the cast drops the
                        // fraction. Any other text skips the network and uses the stored data.
                        if (serverVersion.matches("\\d+(?:\\.\\d+)?")) {
                            //숫자로(소숫점도 포함) 이루어졌는지 판단
                            serverResourceVersion = (long) Double.parseDouble(serverVersion);
                        } else {
                            goDownImageUpdate(false);
                            return;
                        }

                        // The length tells seconds from milliseconds. "1712345678" has 10
                        // characters and becomes 1712345678000, while a 13-digit millisecond value
                        // is kept. The length includes any decimal part, so "1.5" becomes 1 and
                        // then 1000.
                        if(serverVersion.length() <= 10){
                            //초단위 버전을 밀리초단위로 바꿔야하므로 *1000해준다
                            serverResourceVersion *= 1000;
                        }

                        localResourceVersion = AppPreferences.getInstance().getResourceVesrion();
                        // When the versions are equal, the network path runs only if the continue
                        // flag is still set. runUpdateSteps clears that flag at its end.
                        if (serverResourceVersion == AppPreferences.getInstance().getResourceVesrion()) {
                            // 버전이 같을 경우 이전 다운로드가 미완료 인지 체크
                            boolean continueDown = AppPreferences.getInstance().getContinewFirstUpdate();
                            if (continueDown) {
                                goDownImageUpdate(true);
                            } else {
                                goDownImageUpdate(false);
                            }
                        } else {
                            // 버전이 틀린 경우 새로 다운로드 필요
                            goDownImageUpdate(true);
                        }
                    } else {
                        // No version is configured, so only the stored data is used.
                        goDownImageUpdate(false);
                    }
                }
            }).start();
        } catch (InternalError e) {
            e.printStackTrace();
            goDownImageUpdate(false);
        }
    }


    /**
     * Sets the step total before any step reports. The full chain sends 15 ticks: five fetches
     * plus ten database ticks. The short path sends 8: one fetch plus seven database ticks,
     * because the painting, book and artist responses are then null and their steps send fewer
     * ticks. Only the full path asks the ad manager for its list here.
     */
    public void goDownImageUpdate(boolean loadNetwork) {
        if (loadNetwork || emptyFile) {
            if (listener != null) {
                listener.onMax(15);
            }

            fetchCategories();
            AdsManager.getInstance().requestAdsList();
        } else {
            if (listener != null) {
                listener.onMax(8);
            }
            // An empty artist table forces the full chain even on the local path. onMax is called
            // again so the total of 8 becomes 15.
            if (isArtistTableEmpty()) {
                if (listener != null) {
                    listener.onMax(15);
                }
                fetchCategories();
            } else {
                // Only the popular artist ids are refreshed; the database steps then work on the
                // rows already stored.
                fetchPopularArtists();
            }
        }
    }

    /**
     * Opens its own default instance because it runs on the version-check thread, not the database
     * thread, and closes it on both return paths.
     */
    private boolean isArtistTableEmpty(){
        Realm realm = Realm.getDefaultInstance();

        RealmResults<ArtistRealm> artistRealms = realm.where(ArtistRealm.class).findAll();
        if(artistRealms.size() == 0){
            if(realm != null) {
                try {
                    realm.close();
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
            return true;
        }
        if(realm != null) {
            try {
                realm.close();
            }catch (Exception e){
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * Fetches the categories; the chain then continues, also after a failure, with paintings,
     * books, artists and the popular list before the database is updated.
     */
    private void fetchCategories() {
        try {

            new Thread(new Runnable() {
                @Override
                public void run() {
                    CategoryRequest categoryRequest = new CategoryRequest();
                    try {
                        // The body is read before the progress tick. If the request or the read
                        // throws, this step sends no tick, but the chain still continues below.
                        Response response = categoryRequest.run();
                        String responseString = response.body().string();

                        if (listener != null) {
                            listener.onProgressPlus();
                        }

                        // A failed status or a body that is not JSON leaves the categories field
                        // unchanged.
                        if (response.isSuccessful() && JsonUtils.isJSONValid(responseString)) {
                            categories = getGson().fromJson(responseString, new TypeToken<ArrayList<PaintingCategory>>() {
                            }.getType());
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // fetch paintings with fixed category num, also after a failed category step
                    fetchPaintings(1440);
                }
            }).start();
        } catch (InternalError e) {
            e.printStackTrace();
            fetchPaintings(1440);
        }
    }

    /**
     * Fetches the paintings of the given category. fetchBooks is called from the finally block, so
     * books are requested whatever happens here.
     */
    private void fetchPaintings(final int categoryId) {
        try {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    ItemsRequest itemsRequest = new ItemsRequest(categoryId);
                    try {
                        Response response = itemsRequest.run();
                        String responseString = response.body().string();

                        if (listener != null) {
                            listener.onProgressPlus();
                        }

                        if (response.isSuccessful() && JsonUtils.isJSONValid(responseString)) {

                            paintingItems = getGson().fromJson(responseString, new TypeToken<ArrayList<ContentItem>>() {
                            }.getType());
                            if (paintingItems != null && paintingItems.size() > 0) {
                                // Sorted by ContentItem's own ordering, so the save loop later
                                // walks the items in that order.
                                Collections.sort(paintingItems);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        fetchBooks();
                    }
                }
            }).start();
        } catch (InternalError e) {
            e.printStackTrace();
            fetchBooks();
        }
    }

    /**
     * This is the last fetch on both paths. After reading the popular artist ids, the finally
     * block starts the database steps.
     */
    private void fetchPopularArtists() {
        try {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    ArtistListRequest artistListRequest = new ArtistListRequest();
                    try {
                        Response response = artistListRequest.run();
                        String responseString = response.body().string();

                        if (listener != null) {
                            listener.onProgressPlus();
                        }

                        // A failed response leaves popularArtistIds unchanged, and
                        // savePopularArtists then stores nothing new.
                        if (response.isSuccessful() && JsonUtils.isJSONValid(responseString)) {
                            popularArtistIds = getGson().fromJson(responseString, new TypeToken<ArrayList<Integer>>() {
                            }.getType());
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        applyToDatabase();
                    }

                }
            }).start();
        } catch (InternalError e) {
            e.printStackTrace();
            applyToDatabase();
        }
    }

    /**
     * Parses the book response, then hands on to fetchArtists from the finally block.
     */
    private void fetchBooks() {
        try {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    BookListRequest bookListRequest = new BookListRequest();
                    try {
                        Response response = bookListRequest.run();
                        String responseString = response.body().string();

                        if (listener != null) {
                            listener.onProgressPlus();
                        }

                        if (response.isSuccessful() && JsonUtils.isJSONValid(responseString)) {
                            bookResponse = getGson().fromJson(responseString, BookListResponse.class);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        fetchArtists();
                    }
                }
            }).start();
        } catch (InternalError e) {
            e.printStackTrace();
            fetchArtists();
        }
    }

    /**
     * Parses the artist list and the recommended artists, then calls fetchPopularArtists, which
     * ends the network chain.
     */
    private void fetchArtists() {
        try {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    ArtistRequest artistRequest = new ArtistRequest();
                    try {
                        Response response = artistRequest.run();
                        String responseString = response.body().string();

                        if (listener != null) {
                            listener.onProgressPlus();
                        }

                        if (response.isSuccessful() && JsonUtils.isJSONValid(responseString)) {
                            artistResponse = getGson().fromJson(responseString, ArtistListResponse.class);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        fetchPopularArtists();
                    }
                }
            }).start();
        } catch (InternalError e) {
            e.printStackTrace();
            fetchPopularArtists();
        }
    }


    /**
     * Runs every database step on a new thread that shares one Realm instance through the field.
     * If a step throws, the listener still gets onGoMain so the caller is not left waiting. The
     * instance is closed in every case.
     */
    private void applyToDatabase() {
        new Thread(new Runnable() {
            @Override
            public void run() {

                try {
                    realm = Realm.getDefaultInstance();

                    // Download flags are checked against the files on disk before any content is
                    // saved.
                    cleanupDownloadState();

                    verifyFlavor();

                    runUpdateSteps();
                } catch (Exception e) {
                    e.printStackTrace();
                    if (listener != null) {
                        listener.onGoMain();
                    }
                } finally {
                    try {
                        if (realm != null) realm.close();
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
            }
        }).start();
    }

    /**
     * Resets the download and unzip flags of paintings whose local files are missing.
     */
    private void cleanupDownloadState() {
        PaintingFileManager fileManager = PaintingFileManager.getInstance();

        // First pass: a painting marked as downloaded whose image file no longer exists has its
        // download flag and both local times reset.
        RealmResults<PaintingItemForRealm> results = realm.where(PaintingItemForRealm.class)
                .equalTo("isImgDownloadComplete", true).findAll();
        if (realm != null) {
            realm.beginTransaction();
        }
        for (PaintingItemForRealm painting : results) {
            if (!fileManager.loadDownloadImageFile(painting.id).exists()) {
                if (realm != null) {
                    painting.isImgDownloadComplete = false;
                    painting.localDownloadTime = 0;
                    painting.localUnZipTime = 0;
                }
            }
        }
        if (realm != null) {
            realm.commitTransaction();
        }

        // Second pass: an unzipped painting counts as complete only if every area file from 1 up
        // to the last listed area number exists.
        RealmResults<PaintingItemForRealm> resultsForPainting = realm.where(PaintingItemForRealm.class)
                .equalTo("isUnzip", true).findAll();
        if (realm != null) {
            realm.beginTransaction();
        }
        for (PaintingItemForRealm painting : resultsForPainting) {
            boolean unZipComplete = false;
            LinkedList<Integer> areaNums = fileManager.loadPaintingAreaNumbers(painting.id);
            // For example, if the listed areas end at 5 and file 3 is missing, isUnzip and the
            // unzip time are reset. An empty area list leaves unZipComplete false, so the painting
            // is reset as well.
            if (areaNums.size() != 0) {
                int firstAreaNum = 1;
                int lastAreaNum = areaNums.getLast();
                unZipComplete = true;
                for (int i = firstAreaNum; i <= lastAreaNum; i++) {
                    if (!fileManager.loadPaintingAreaFile(painting.id, i).exists()) {
                        unZipComplete = false;
                        break;
                    }
                }
            }

            if (!unZipComplete) {
                if (realm != null) {

                    painting.isUnzip = false;
                    painting.localUnZipTime = 0;
                }
            }
        }
        if (realm != null) {
            realm.commitTransaction();
        }

        // One tick covers the whole cleanup, whatever was reset.
        if (listener != null) {
            listener.onProgressPlus();
        }
    }

    /**
     * Each category writes itself through its own save(). The list is then dropped, so a later run
     * does not save it again. The tick is sent even when nothing was fetched.
     */
    private void saveCategories() {

        if (categories != null && categories.size() > 0) {
            for (PaintingCategory category : categories) {
                category.save();
            }
            categories = null;
        }

        if (listener != null) {
            listener.onProgressPlus();
        }
    }

    /**
     * The fetched list defines what still exists. Every stored painting whose id is not in it, and
     * whose state is not 1, is set to state 1. Ids are compared as strings built from pk. With no
     * fetched paintings, nothing is marked and no tick is sent.
     */
    private void markRemovedPaintings() {
        //1. 초기화 할 리스트 불러와서 "id" 를 key 로 사용할 List 구성
        if (paintingItems != null && paintingItems.size() > 0) {
            String[] ids = new String[paintingItems.size()];
            for (int i = 0; i < paintingItems.size(); i++) {
                ids[i] = String.valueOf(paintingItems.get(i).pk);
            }

            RealmResults<PaintingItemForRealm> removedPaintings = realm.where(PaintingItemForRealm.class)
                    .not().in("id", ids).notEqualTo("state",1).findAll();
            if (listener != null) {
                listener.onProgressPlus();
            }

            if (removedPaintings.size() > 0) {
                realm.beginTransaction();
                for (PaintingItemForRealm tempPainting : removedPaintings) {
                    tempPainting.state = 1;
                }
                realm.commitTransaction();
            }
        }
    }

    /**
     * Marks removed paintings, upserts the fetched ones in one transaction, then expires new
     * flags. It reports up to three ticks, plus one extra tick for every ten paintings.
     */
    private void saveUpdatedPaintings() {
        markRemovedPaintings();

        if (paintingItems != null && paintingItems.size() > 0) {
            ArrayList<PaintingItem> paintingList = new ArrayList<>();
            for (ContentItem item : paintingItems) {
                PaintingItem painting = new PaintingItem.Builder().buildForAPI(item, 0, 0);
                paintingList.add(painting);
            }

            realm.beginTransaction();
            int currentProgress = 0;
            // Long lists add extra ticks. With 95 paintings, 95 / 10 = 9 is first added to the
            // total, and then a tick is sent at the 10th, 20th, up to the 90th item. The last five
            // items add no tick. Fewer than ten paintings add none.
            int addMaxNum = (paintingList.size() / 10);
            if (addMaxNum > 0) {
                if (listener != null) {
                    listener.onMaxPlus(addMaxNum);
                }
            }
            for (PaintingItem painting : paintingList) {
                currentProgress++;

                RealmResults<PaintingItemForRealm> userResults =
                        realm.where(PaintingItemForRealm.class).equalTo("id", painting.id).findAll();
                PaintingItemForRealm userPainting = null;

                boolean isNew = false;
                boolean isContinue = false;
                // A painting not yet stored is created only if its state is at least
                // App.SHOW_ITEM_STATE; a lower state skips it entirely. A painting that already
                // exists is updated whatever its state.
                if (userResults.size() == 0) {

                    if(painting.state < App.SHOW_ITEM_STATE) {
                        isContinue = true;
                    }else{
                        userPainting = realm.createObject(PaintingItemForRealm.class, painting.id);
                    }

                    // Unless emptyFile is set, a painting seen for the first time gets newTime set
                    // to now. clearNewPaintingFlags resets it after three days.
                    if (!emptyFile) {
                        isNew = true;
                    }
                } else {
                    userPainting = userResults.first();
                }

                if (!isContinue) {
                    // An empty URL from the server keeps the stored one. Every other field,
                    // including the download and unzip flags, takes the value of the built item.
                    if (painting.imgUrl.length() != 0) {
                        userPainting.imgUrl = painting.imgUrl;
                    }
                    if (painting.paintingUrl.length() != 0) {
                        userPainting.paintingUrl = painting.paintingUrl;
                    }
                    if (painting.thumbUrl.length() != 0) {
                        userPainting.thumbUrl = painting.thumbUrl;
                    }

                    userPainting.version = painting.version;
                    userPainting.state = painting.state;
                    userPainting.artist = painting.artist;
                    userPainting.category = painting.category;
                    userPainting.isUnzip = painting.isUnzip;
                    userPainting.isImgDownloadComplete = painting.isImgDownloadComplete;
                    userPainting.isPaintingDownloadComplete = painting.isPaintingDownloadComplete;
                    userPainting.localDownloadTime = painting.localDownloadTime;
                    userPainting.localUnZipTime = painting.localUnZipTime;
                    userPainting.check = painting.check;
                    userPainting.adTime = painting.adTime;
                    if (isNew) {
                        userPainting.newTime = System.currentTimeMillis();
                    }
                    userPainting.link = painting.link;
                    userPainting.link2 = painting.link2;
                    userPainting.linkImage = painting.linkImage;
                    userPainting.linkImage2 = painting.linkImage2;
                    userPainting.areas = painting.areas;
                    userPainting.newException = painting.newException;

                    realm.copyToRealmOrUpdate(userPainting);
                }

                if (currentProgress % 10 == 0) {
                    if (addMaxNum > 0) {
                        if (listener != null) {
                            listener.onProgressPlus();
                        }
                    }
                }
            }

            realm.commitTransaction();
            paintingItems = null;

            // Deletes all downloaded files once. The stored flag is set right afterwards, so later
            // syncs skip this.
            if(!AppPreferences.getInstance(). getUpdateManager()) {
                PaintingFileManager.getInstance().deleteAllDownload();
                AppPreferences.getInstance().setUpdateManager(true);
            }
        }

        // These two ticks are sent in every case, before and after the expiry pass, whether or not
        // paintings were fetched.
        if (listener != null) {
            listener.onProgressPlus();
        }

        clearNewPaintingFlags();

        if (listener != null) {
            listener.onProgressPlus();
        }
    }

    /**
     * The ids are shuffled before storing, so the popular order changes with each sync. The list
     * is then dropped.
     */
    private void savePopularArtists() {
        if (popularArtistIds != null && popularArtistIds.size() > 0) {
            Collections.shuffle(popularArtistIds);

            PopularManager.getInstance().setPouplar(popularArtistIds);
            popularArtistIds = null;
        }

        if (listener != null) {
            listener.onProgressPlus();
        }
    }

    /**
     * Recommended ids are stored first and the artist rows second. artistResponse is cleared only
     * after both have used it.
     */
    private void saveArtists() {
        if (artistResponse != null) {
            saveRecommendArtists();
            saveArtistItems();
            artistResponse = null;
        }

        if (listener != null) {
            listener.onProgressPlus();
        }
    }

    /**
     * runUpdateSteps calls this after the painting and book saves, so each artist's sheets and
     * books lists are rebuilt from the rows just written.
     */
    private void saveArtistItems() {
        if (artistResponse != null) {
            ArrayList<ArtistItem> artistItemArrayList = artistResponse.artistItemArrayList;
            markRemovedArtists(artistItemArrayList);
            if (artistItemArrayList != null && artistItemArrayList.size() > 0) {
                ArrayList<Artist> artistList = new ArrayList<>();
                for (ArtistItem item : artistItemArrayList) {
                    Artist artist = new Artist.ArtistBuilder().buildForAPI(item, 0);
                    artistList.add(artist);
                }

                realm.beginTransaction();

                for (Artist artist : artistList) {
                    RealmResults<ArtistRealm> userResults =
                            realm.where(ArtistRealm.class).equalTo("id", artist.id).findAll();
                    ArtistRealm userArtist = null;

                    boolean isNew = false;
                    // Unlike paintings, a missing artist is created whatever its state. Only new
                    // rows take newTime from the server item.
                    if (userResults.size() == 0) {
                        userArtist = realm.createObject(ArtistRealm.class, artist.id);
                        isNew = true;
                    } else {
                        userArtist = userResults.first();
                    }

                    userArtist.nick = artist.nick;
                    userArtist.popular = artist.popular;

                    userArtist.profileImage = artist.profileImage;
                    userArtist.coverImage = artist.coverImage;
                    userArtist.sns = artist.sns;
                    userArtist.portfolio = artist.portfolio;
                    userArtist.shop = artist.shop;
                    userArtist.intro = artist.intro;
                    userArtist.state = artist.state;

                    if (isNew) {
                        userArtist.newTime = artist.newTime;
                    }

                    // The sheet and book links are replaced, not merged. Only rows of this artist
                    // with state at least App.SHOW_ITEM_STATE are kept.
                    RealmResults<PaintingItemForRealm> items = realm.where(PaintingItemForRealm.class)
                            .equalTo("artist", artist.id)
                            .greaterThanOrEqualTo("state", App.SHOW_ITEM_STATE).findAll();

                    userArtist.sheets.clear();
                    userArtist.sheets.addAll(items);

                    RealmResults<BookRealm> books = realm.where(BookRealm.class)
                            .equalTo("artist", artist.id)
                            .greaterThanOrEqualTo("state", App.SHOW_ITEM_STATE).findAll();

                    userArtist.books.clear();
                    userArtist.books.addAll(books);

                    realm.copyToRealmOrUpdate(userArtist);
                }

                realm.commitTransaction();
            }
        }

        if (listener != null) {
            listener.onProgressPlus();
        }

        // New-artist flags expire only when an artist response was fetched, because saveArtists
        // calls this method only then.
        clearNewArtistFlags();
    }

    /**
     * Keeps only the artist ids of the recommendations. An absent or empty list leaves the stored
     * recommendation as it was.
     */
    private void saveRecommendArtists() {

        if (artistResponse != null) {

            ArrayList<RecommendedArtist> recommendArtists = artistResponse.recommendArtistItemArrayList;
            if (recommendArtists != null && recommendArtists.size() > 0) {
                ArrayList<Integer> recommends = new ArrayList<>();
                for(RecommendedArtist item : recommendArtists){
                    recommends.add(item.artist);
                }

                ArtistRecommendStore.getInstance().setRecommend(recommends);

            }
        }
    }

    /**
     * A null list hides every stored artist. A non-empty list hides the artists not in it that are
     * not hidden already. An empty list changes nothing. markRemovedBooks handles null and empty
     * lists the other way round.
     */
    private void markRemovedArtists(ArrayList<ArtistItem> artistItemArrayList) {
        if (artistItemArrayList == null) {
            RealmResults<ArtistRealm> removedArtist = realm.where(ArtistRealm.class).findAll();

            if (removedArtist.size() > 0) {
                realm.beginTransaction();
                for (ArtistRealm tempArtist : removedArtist) {
                    tempArtist.state = Artist.STATE_NO_VISIBLE;
                }
                realm.commitTransaction();
            }
        } else {
            //1. 초기화 할 리스트 불러와서 "id" 를 key 로 사용할 List 구성
            if (artistItemArrayList != null && artistItemArrayList.size() > 0) {
                Integer[] ids = new Integer[artistItemArrayList.size()];
                for (int i = 0; i < artistItemArrayList.size(); i++) {
                    ids[i] = artistItemArrayList.get(i).id;
                }

                RealmResults<ArtistRealm> removedArtist = realm.where(ArtistRealm.class)
                        .not().in("id", ids).notEqualTo("state", Artist.STATE_NO_VISIBLE).findAll();

                if (removedArtist.size() > 0) {
                    realm.beginTransaction();
                    for (ArtistRealm tempArtist : removedArtist) {
                        tempArtist.state = Artist.STATE_NO_VISIBLE;
                    }
                    realm.commitTransaction();
                }
            }
        }
    }

    /**
     * Recommendations are saved before the items. Unlike saveArtists, this method does not clear
     * bookResponse; saveBookItems clears it, and only when the book list is non-empty.
     */
    private void saveBooks() {
        if (bookResponse != null) {
            saveMainRecommendBooks();
            saveBookItems();
        }

        if (listener != null) {
            listener.onProgressPlus();
        }
    }

    /**
     * A null list changes nothing. An empty list sets every stored book to state 1. Otherwise,
     * only books missing from the list and not already at state 1 are set to 1.
     */
    private void markRemovedBooks(ArrayList<BookItem> bookItemArrayList) {
        if (bookItemArrayList != null) {
            if (bookItemArrayList.size() > 0) {
                //1. 초기화 할 리스트 불러와서 "id" 를 key 로 사용할 List 구성
                Integer[] ids = new Integer[bookItemArrayList.size()];
                for (int i = 0; i < bookItemArrayList.size(); i++) {
                    ids[i] = bookItemArrayList.get(i).id;
                }

                RealmResults<BookRealm> removedBooks = realm.where(BookRealm.class)
                        .not().in("id", ids).notEqualTo("state",1).findAll();

                if (removedBooks.size() > 0) {
                    realm.beginTransaction();
                    for (BookRealm tempBooks : removedBooks) {
                        tempBooks.state = 1;
                    }
                    realm.commitTransaction();
                }
            } else {
                //리스트 사이즈가 0 인경우 Book을 모두 state=1 로 변경해준다
                RealmResults<BookRealm> removedBooks = realm.where(BookRealm.class).findAll();
                if (removedBooks.size() > 0) {
                    realm.beginTransaction();
                    for (BookRealm tempBooks : removedBooks) {
                        tempBooks.state = 1;
                    }
                    realm.commitTransaction();
                }
            }
        }
    }

    private void saveBookItems() {
        if (bookResponse != null) {
            ArrayList<BookItem> bookItemArrayList = bookResponse.bookItemArrayList;
            markRemovedBooks(bookItemArrayList);

            if (bookItemArrayList != null && bookItemArrayList.size() > 0) {
                ArrayList<Book> bookList = new ArrayList<>();
                for (BookItem item : bookItemArrayList) {
                    // Each book's sheet ids become a JSON array string before the book is built.
                    // For example, sheets 12 and 40 give "[12,40]".
                    item.paintingItemList = toSheetIdJson(item.bookSheetItemArrayList);
                    bookList.add(new Book.BookBuilder().buildForAPI(item, 0));
                }

                realm.beginTransaction();
                for (Book book : bookList) {
                    RealmResults<BookRealm> userResults =
                            realm.where(BookRealm.class).equalTo("id", book.id).findAll();
                    BookRealm bookRealm = null;

                    boolean isNew = false;
                    boolean isContinue = false;
                    // As with paintings, a missing book below App.SHOW_ITEM_STATE is not created.
                    // But isNew is set for every missing book whatever emptyFile is, and a new row
                    // copies newTime from the server.
                    if (userResults.size() == 0) {
                        if(book.state < App.SHOW_ITEM_STATE) {
                            isContinue = true;
                        }else{
                            bookRealm = realm.createObject(BookRealm.class, book.id);
                        }
                        isNew = true;
                    } else {
                        bookRealm = userResults.first();
                    }

                    if (!isContinue) {
                        // An empty thumbnail URL keeps the stored one; the other fields are
                        // overwritten.
                        if (book.thumbUrl.length() != 0) {
                            bookRealm.thumbUrl = book.thumbUrl;
                        }

                        bookRealm.version = book.version;
                        bookRealm.state = book.state;
                        bookRealm.artist = book.artist;
                        bookRealm.category = book.category;
                        bookRealm.check = book.check;

                        if (isNew) {
                            bookRealm.newTime = book.newTime;
                        }
                        bookRealm.name = book.name;

                        bookRealm.paintingItemList = book.paintingItemList;
                        bookRealm.nameBgColor = book.nameBgColor;
                        bookRealm.nameTextColor = book.nameTextColor;

                        realm.copyToRealmOrUpdate(bookRealm);
                    }
                }
                realm.commitTransaction();

                bookResponse = null;
            }
        }

        if (listener != null) {
            listener.onProgressPlus();
        }

        // New-book flags expire only when a book response existed, because saveBooks calls
        // saveBookItems only then.
        clearNewBookFlags();
    }

    /**
     * Keeps only the book ids of the main recommendations. An absent or empty list leaves the
     * stored one as it was.
     */
    private void saveMainRecommendBooks() {
        if (bookResponse != null) {

            ArrayList<RecommendedBook> recommendBooks = bookResponse.mainRecommendBookItemArrayList;
            if (recommendBooks != null && recommendBooks.size() > 0) {
                ArrayList<Integer> recommends = new ArrayList<>();
                for(RecommendedBook item : recommendBooks){
                    recommends.add(item.bookPk);
                }

                BookRecommendStore.getInstance().setRecommend(recommends);
            }
        }
    }

    /**
     * Builds the string stored in paintingItemList. A null or empty sheet list returns null rather
     * than an empty array.
     */
    private String toSheetIdJson(ArrayList<BookSheetItem> bookSheetItems) {
        if (bookSheetItems != null && bookSheetItems.size() > 0) {
            ArrayList<Integer> sheetIdList = new ArrayList<>();
            for (BookSheetItem item : bookSheetItems) {
                sheetIdList.add(item.itemPk);
            }
            return getGson().toJson(sheetIdList);
        }
        return null;
    }

    private void verifyFlavor() {
        if("colorfil".equalsIgnoreCase("colorfil")){
            return;
        }
    }


    /**
     * Writes the fetched data into realm, refreshes the ad state
     * and then moves on to the main screen.
     */
    private void runUpdateSteps() {

        // Categories and paintings are saved before books and artists. saveArtistItems reads the
        // painting and book rows written by the earlier steps.
        saveCategories();

        saveUpdatedPaintings();

        savePopularArtists();

        saveBooks();

        saveArtists();

        /**
         * 광고 로직 실행
         */
        if("colorfil".equalsIgnoreCase("colorfil")){
            scheduleAdRotation();
            expireRewardSheets();
        }

        if("sandbox".equalsIgnoreCase("colorfil")){
            App.removeLocalPushForAdFree();
        }

        if("colorfil".equalsIgnoreCase("colorfil") || "sandbox".equalsIgnoreCase("colorfil")) {
            // The ad list is requested only if none is loaded yet, for example on the short path,
            // which did not request it in goDownImageUpdate.
            AdsManager adsManager = AdsManager.getInstance();
            if (!adsManager.isExistAdsList()) {
                adsManager.requestAdsList();
            }
        }

        RemoteCountManager.getInstance();

        // Reaching this line means every earlier step finished without an exception. Only then are
        // the version and the cleared continue flag stored.
        if (serverResourceVersion > 0) {
            AppPreferences.getInstance().setResourceVesrion(serverResourceVersion);
            AppPreferences.getInstance().setContinewFirstUpdate(false);
        }
        if (listener != null) {
            listener.onGoMain();
        }
    }

    /**
     * Rotates the ad sheet once more than 12 hours have passed since the last saved check.
     */
    private void scheduleAdRotation() {
        // Shown ads are reset first. A saved check of -1 means no rotation has been recorded yet,
        // so the first rotation needs only a positive network time.
        resetAdShown();
        long saveTime = AppPreferences.getInstance().getSaveCheck();
        if (saveTime == -1) {
            long networkTime = NetworkUtils.getCurrentNetworkTime();
            if (networkTime > 0) {
                rotateAdItems(networkTime);
            }
        } else {
            // Later rotations need both the device clock and the network time to be more than
            // 43,200,000 ms (12 hours) past the saved time. For example, with a saved time of
            // 1,000,000, both must exceed 44,200,000. A network time of zero or less skips
            // rotation.
            long nowTime = System.currentTimeMillis();
            if (nowTime - saveTime > 12 * 60 * 60 * 1000) {
                long networkTime = NetworkUtils.getCurrentNetworkTime();
                if ((networkTime - saveTime) > 12 * 60 * 60 * 1000) {
                    if (networkTime > 0) {
                        rotateAdItems(networkTime);
                    }
                }
            }
        }
    }

    /**
     * Every painting with a non-zero adTime and adState 0 is moved to adState 1.
     */
    private void resetAdShown() {
        RealmResults<PaintingItemForRealm> items = realm.where(PaintingItemForRealm.class)
                .notEqualTo("adTime",0)
                .equalTo("adState", 0).findAll();
        if (items.size() > 0) {
            realm.beginTransaction();
            for (PaintingItemForRealm item : items) {
                item.adState = 1;
            }
            realm.commitTransaction();
        }
    }

    /**
     * Picks a new random ad sheet unless a current one is younger than 12 hours.
     * @param saveTime network time to start rotation (epoch)
     */
    private void rotateAdItems(long saveTime) {
        // Rotation is skipped if any current ad, meaning adState 1 with a positive adTime, is less
        // than 43,200,000 ms older than saveTime.
        boolean isNeedNext = true;

        RealmResults<PaintingItemForRealm> current = realm.where(PaintingItemForRealm.class)
                .greaterThan("adTime",0)
                .equalTo("adState", 1).findAll();

        for (PaintingItemForRealm item : current) {
            if (saveTime - item.adTime < (43200 * 1000)) {
                isNeedNext = false;
            }
        }

        if (isNeedNext) {

            // Candidates are paintings with state 4 and an adTime of 0. The shuffled index list
            // picks one at random, and the loop uses only the first index, so at most one painting
            // becomes the new ad, with adState 1 and adTime -1.
            RealmResults<PaintingItemForRealm> allActive = realm.where(PaintingItemForRealm.class)
                    .equalTo("state", 4)
                    .equalTo("adTime", 0).findAll();

            RealmResults<PaintingItemForRealm> currnetAds = realm.where(PaintingItemForRealm.class)
                    .equalTo("adState", 1)
                    .notEqualTo("adTime",0).findAll();


            ArrayList<Integer> indexList = new ArrayList<>(allActive.size());
            for (int i = 0; i < allActive.size(); i++) {
                indexList.add(i);
            }

            Collections.shuffle(indexList);

            // Old ads with adState 1 and a non-zero adTime are cleared in the same transaction,
            // before the new ad is set.
            realm.beginTransaction();

            for (PaintingItemForRealm item : currnetAds) {
                item.adTime = 0;
                item.adState = 0;
            }

            for (int i = 0; i < (1); i++) {
                int randomIndex = i;
                if (randomIndex < indexList.size()) {
                    allActive.get(indexList.get(randomIndex)).adState = 1;
                    allActive.get(indexList.get(randomIndex)).adTime = -1;
                }
            }

            realm.commitTransaction();

            // The check time is saved and the local push is set even when no candidate existed.
            AppPreferences.getInstance().setSaveCheck(saveTime);

            App.setLocalPushForAdFree();
        }
    }


    private void clearNewPaintingFlags() {
        // 3 days is 259,200,000 ms, which still fits in int before it is widened to long. Each
        // painting whose newTime is further in the past than that is reset to 0.
        long criteria = 3 * 24 * 60 * 60 * 1000;

        RealmResults<PaintingItemForRealm> newPaintings = realm.where(PaintingItemForRealm.class)
                .notEqualTo("newTime",0).findAll();

        realm.beginTransaction();

        for (PaintingItemForRealm item : newPaintings) {
            long current = System.currentTimeMillis();
            long saveCurrent = item.newTime;
            if (current - saveCurrent > criteria) {
                item.newTime = 0;
            }
        }

        realm.commitTransaction();
    }

    private void clearNewBookFlags() {
        // Books follow the same three-day rule; a transaction is opened even when no book has a
        // newTime.
        long criteria = 3 * 24 * 60 * 60 * 1000;

        RealmResults<BookRealm> newBooks = realm.where(BookRealm.class)
                .notEqualTo("newTime",0).findAll();

        realm.beginTransaction();

        for (BookRealm item : newBooks) {
            long current = System.currentTimeMillis();
            long saveCurrent = item.newTime;
            if (current - saveCurrent > criteria) {
                item.newTime = 0;
            }
        }

        realm.commitTransaction();
    }

    private void clearNewArtistFlags() {
        // Artists follow the same three-day rule; a flag set less than three days ago is kept.
        long criteria = 3 * 24 * 60 * 60 * 1000;

        RealmResults<ArtistRealm> newArtists = realm.where(ArtistRealm.class)
                .notEqualTo("newTime",0).findAll();

        realm.beginTransaction();

        for (ArtistRealm item : newArtists) {
            long current = System.currentTimeMillis();
            long saveCurrent = item.newTime;
            if (current - saveCurrent > criteria) {
                item.newTime = 0;
            }
        }

        realm.commitTransaction();
    }

    /**
     * Resets rewarded sheets whose open time limit has passed.
     */
    private void expireRewardSheets() {
        // A rewarded sheet (adState 2) is reset once its adTime is at least the configured limit
        // in the past. For example, with a limit of 3,600,000 ms, an adTime 61 minutes old resets
        // the sheet, and one 59 minutes old keeps it.
        RealmResults<PaintingItemForRealm> rewarded = realm.where(PaintingItemForRealm.class)
                .equalTo("adState",2).findAll();

        realm.beginTransaction();

        for (PaintingItemForRealm item : rewarded) {
            long current = System.currentTimeMillis();
            long saveCurrent = item.adTime;
            if (current - saveCurrent >= ConfigManager.getInstance().getConfignLongValue("sheet_reward_open_limit_time")) {
                item.adState = 0;
                item.adTime = 0;
            }
        }

        realm.commitTransaction();
    }
}
