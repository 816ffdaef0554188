package net.lorralia.colorfil.activity.main;

import android.app.Activity;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.bumptech.glide.signature.ObjectKey;
import com.crashlytics.android.Crashlytics;
import com.google.android.gms.ads.VideoController;
import com.google.android.gms.ads.formats.MediaView;
import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;

import io.fabric.sdk.android.Fabric;
import io.realm.RealmResults;
import io.realm.Sort;
import io.realm.Realm;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.lorralia.colorfil.App;
import net.lorralia.colorfil.GlideRequest;
import net.lorralia.colorfil.GlideRequests;
import net.lorralia.colorfil.GlideUtils;
import net.lorralia.colorfil.R;
import net.lorralia.colorfil.api.AppConfig;
import net.lorralia.colorfil.activity.more.BookListDetailActivity;
import net.lorralia.colorfil.activity.more.MoreDetailActivity;
import net.lorralia.colorfil.model.ContentItem;
import net.lorralia.colorfil.model.HomeSection;
import net.lorralia.colorfil.model.PopularManager;
import net.lorralia.colorfil.model.StoreItem;
import net.lorralia.colorfil.model.book.Book;
import net.lorralia.colorfil.model.book.BookRealm;
import net.lorralia.colorfil.model.painting.PaintingCategoryForRealm;
import net.lorralia.colorfil.model.painting.PaintingItem;
import net.lorralia.colorfil.model.painting.PaintingItemForRealm;
import net.lorralia.colorfil.util.BookRecommendStore;
import net.lorralia.colorfil.util.DisplayUtils;
import net.lorralia.colorfil.util.DynamicHeightImageView;
import net.lorralia.colorfil.util.NativeAdPositioner;
import net.lorralia.colorfil.util.PaintingMenuHelper;
import net.lorralia.colorfil.util.banner.AdsManager;
import net.lorralia.colorfil.util.click.DebouncedClickListener;
import net.lorralia.colorfil.util.config.ConfigManager;
import net.lorralia.colorfil.util.painting.file.PaintingFileManager;
import net.lorralia.colorfil.util.transform.ProfileTransformation;

import static com.bumptech.glide.request.RequestOptions.bitmapTransform;

/**
 * Only one of items and sections is created, so in -5 mode items stays null and in every other
 * mode sections stays null; methods that touch one of them either check for null or run only in
 * the matching mode.
 */
public class MainGalleryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Callbacks to the host screen; onLoadFinished hands back the position given to the
     * constructor so the host can tell which page finished loading.
     */
    public interface GalleryListener {
        void onGoCreator(int listType);
        void onGoDetail(View view, int index);
        void onGoDetaiForSection(PaintingItem item);
        void onBanner();
        void onBanner(String link, boolean inApp);
        void onLoadFinished(int position);
    }

    private Activity activity;
    private RecyclerView.RecycledViewPool sharedViewPool;

    /**
     * Rows for every mode except -5; for -2 it is a synchronized list because the loader thread
     * adds to it.
     */
    private List<PaintingItem> items;
    private List<HomeSection> sections;
    public int category;
    /**
     * Store banner whose image and link fill the banner row; set by addBanner or addDefaultBanner,
     * and null when no store banner was found.
     */
    private StoreItem bannerAd;

    /**
     * Column count used by insertNativeAdViews to size ad tiles; it is read on the loader thread,
     * so a change made after construction only affects later calls to reAddAdmob or rebuildItems.
     */
    public int iGridNumColums = 2;

    /**
     * 1 once a category has a book strip, then raised by one for each store ad tile placed before
     * the sheets; notifyAdapterDataSetChanged uses it to find the first sheet row.
     */
    private int bookSlots = 0;
    /**
     * 1 when the category has a free-sheet strip, else 0.
     */
    private int hasFreeSection = 0;
    /**
     * Number of sheet rows in the category, excluding the title row, plus any store ad tiles
     * placed among the sheets.
     */
    private int sheetCount = 0;
    /**
     * 1 while a banner row sits at index 0 of items, which pushes every content row down by one
     * position.
     */
    private int bannerOffset = 0;
    /**
     * These hold bookSlots and sheetCount from before ad tiles were placed.
     */
    private int baseBookSlots = 0;
    /**
     * Let reAddAdmob undo the growth that insertNativeAds adds to bookSlots and sheetCount before
     * placing ads again.
     */
    private int baseSheetCount = 0;

    /**
     * Native ads shuffled by setNativeAdList; each native ad row picks one by its adposition,
     * wrapped by the list size.
     */
    List<UnifiedNativeAd> nativeAds;

    private GlideRequests imageLoader;
    /**
     * Shared by every bind method; each bind builds a new request into it before calling into, so
     * no value carries over from one row to the next.
     */
    private GlideRequest<Drawable> glideRequest;

    private GalleryListener listener;

    private int loadPosition = 0;
    /**
     * Set only on the UI thread, after the loader thread has filled the lists.
     */
    public boolean isLoaded = false;

    /**
     * Starts loading at once; until the UI thread runnable runs, getItemCount reports the empty
     * lists made here.
     */
    public MainGalleryAdapter(Activity activity, int category, int position) {

        this.activity = activity;
        this.category = category;
        this.loadPosition = position;

        sharedViewPool = new RecyclerView.RecycledViewPool();

        imageLoader = GlideUtils.with(activity);

        // Sheets of the -2 mode are added under a lock from the loader thread, so that list alone
        // is synchronized.
        if (this.category == -2) {
            items = Collections.synchronizedList(new ArrayList<>());
        } else if (this.category == -5) {
            sections = new ArrayList<>();
        } else {
            items = new ArrayList<>();
        }

        // Realm queries and file listing run off the main thread; each add method opens and closes
        // its own Realm instance on this thread.
        Thread thread = new Thread(new Runnable() {
            public void run() {

                if (category == -2) {
                    loadMyGallery();
                    activity.runOnUiThread(new Runnable() {
                        public void run() {
                            isLoaded = true;
                            if (listener != null) {
                                listener.onLoadFinished(loadPosition);
                            }
                            notifyDataSetChanged();
                        }
                    });
                } else if (category == -5) {
                    // Sections appear in this order, except that a default banner section, when
                    // added, is placed first at index 0.
                    addNewDiscoverySection();
                    addFeaturedSection();
                    addPopularSection();
                    addFreeSection();
                    addBookSection(-1);
                    addDefaultBanner();

                    // Sized after every section, banner included, is in the list, so bindSection
                    // can index it by position.
                    sectionAdapters = new SectionAdapter[sections.size()];

                    activity.runOnUiThread(new Runnable() {
                        public void run() {
                            isLoaded = true;
                            if (listener != null) {
                                listener.onLoadFinished(loadPosition);
                            }
                            notifyDataSetChanged();
                        }
                    });
                } else {
                    // The book strip and free strip go in first, then the title row and sheets;
                    // addBanner then inserts at index 0, shifting all of them down by one.
                    addBookSection(category);
                    addFreeSheetSection(category);
                    addCategorySheets(category);

                    addBanner(category);
                    if (category == 39) {
                        addDefaultBanner();
                    }

                    // Saved before any ad is placed, so reAddAdmob can return the counters to pure
                    // content counts.
                    baseBookSlots = bookSlots;
                    baseSheetCount = sheetCount;
                    // Store ad tiles go in first and raise the counters; the native ad views are
                    // then placed using the raised counts.
                    insertNativeAds();
                    insertNativeAdViews();

                    // One slot per horizontal strip that bindHorizontalSection may record; strips
                    // are indexed from 0 after subtracting bannerOffset.
                    sectionAdapters = new SectionAdapter[hasFreeSection + bookSlots];

                    // notifyDataSetChanged must run on the main thread, and the listener hears of
                    // the load before the view refreshes.
                    activity.runOnUiThread(new Runnable() {
                        public void run() {
                            isLoaded = true;
                            if (listener != null) {
                                listener.onLoadFinished(loadPosition);
                            }
                            notifyDataSetChanged();
                        }
                    });
                }
            }
        });
        thread.start();
    }

    public void setOnGalleryListener(GalleryListener listener) {
        this.listener = listener;
    }

    /**
     * Creates the Glide request manager again if it has been cleared, so binds never use a null
     * loader.
     */
    private GlideRequests getImageLoader() {
        if (imageLoader == null) {
            imageLoader = GlideUtils.with(activity);
        }
        return imageLoader;
    }

    /**
     * Turns each save name from listSavesLatest into a sheet, skipping names for which the builder
     * returns null; the final count goes to Crashlytics only if Fabric has been initialised.
     */
    private void loadMyGallery() {
        String[] saveFiles = PaintingFileManager.getInstance().listSavesLatest();
        for (String saveName : saveFiles) {
            PaintingItem item = new PaintingItem.Builder().buildMyGallery(saveName);
            if (item != null) {
                synchronized (items) {
                    items.add(item);
                }
            }
        }

        if (Fabric.isInitialized()) {
            Crashlytics.setInt("MyGallery", items.size());
        }
    }

    /**
     * Keeps items whose state is at least SHOW_ITEM_STATE, whose newTime is not 0 and whose
     * newException is not 2, sorted by check descending and then newException ascending; the
     * section is added only when at least one item matches.
     */
    private void addNewDiscoverySection() {
        Realm realm = Realm.getDefaultInstance();

        RealmResults<PaintingItemForRealm> realmResults = realm.where(PaintingItemForRealm.class).greaterThanOrEqualTo("state", App.SHOW_ITEM_STATE).notEqualTo("newTime", 0).notEqualTo("newException", 2).findAll().sort("check", Sort.DESCENDING, "newException", Sort.ASCENDING);
        if (realmResults != null && realmResults.size() > 0) {
            ArrayList<PaintingItem> temp = new ArrayList<>();

            for (PaintingItemForRealm realmItem : realmResults) {
                PaintingItem item = new PaintingItem.Builder().build(realmItem);
                // The query only rules out newTime 0, so an item with a negative newTime is listed
                // but gets no new badge.
                if (item.newTime > 0) {
                    item.isNew = true;
                }
                temp.add(item);
            }

            HomeSection section = new HomeSection();
            section.title = App.getContext().getResources().getString(R.string.library_new_discovery);
            section.imageRes = R.drawable.img_main_title_new;
            section.itemsList = temp;
            sections.add(section);
        }

        realm.close();
    }

    /**
     * Builds a book for each recommended id and keeps those with state 3 or more; a null list or a
     * list where no book passes adds no section.
     */
    private void addFeaturedSection() {
        ArrayList<Integer> recommendBooks = BookRecommendStore.getInstance().getRecommend();
        if (recommendBooks != null) {

            ArrayList<ContentItem> temp = new ArrayList<>();

            for (Integer id : recommendBooks) {
                Book book = new Book.BookBuilder().build(id.intValue());
                if (book.state >= 3) {
                    if (book.newTime > 0) {
                        book.isNew = true;
                    }
                    temp.add(book);
                }
            }

            if (temp.size() > 0) {

                HomeSection section = new HomeSection();
                section.title = App.getContext().getResources().getString(R.string.library_featured_books);
                section.imageRes = R.drawable.img_main_title_featured;
                section.itemsList = temp;
                sections.add(section);
            }
        }
    }

    /**
     * Popular ids are built through their string form, and null results or items below
     * SHOW_ITEM_STATE are dropped.
     */
    private void addPopularSection() {
        ArrayList<Integer> popularItems = PopularManager.getInstance().getPopular();
        if (popularItems != null) {

            ArrayList<PaintingItem> temp = new ArrayList<>();

            for (int id : popularItems) {
                PaintingItem item = new PaintingItem.Builder().build(String.valueOf(id));
                if (item != null && item.state >= App.SHOW_ITEM_STATE) {
                    temp.add(item);
                }
            }

            if (temp.size() > 0) {
                HomeSection section = new HomeSection();
                section.title = App.getContext().getResources().getString(R.string.library_popular_sheets);
                section.imageRes = R.drawable.img_main_title_popular;
                section.itemsList = temp;
                sections.add(section);
            }
        }
    }

    /**
     * Collects items whose state equals SHOW_ITEM_STATE, leaving out any whose category is hidden,
     * up to 30 of them, and without a subscription puts unlocked paid items ahead of them.
     */
    private void addFreeSection() {
        Realm realm = Realm.getDefaultInstance();

        ArrayList<Integer> exceptCategory = new ArrayList<>();
        // items of categories below the shown state are left out
        RealmResults<PaintingCategoryForRealm> realmCategory = realm.where(PaintingCategoryForRealm.class).lessThan("state", App.SHOW_ITEM_STATE).findAll().sort("index");

        for (PaintingCategoryForRealm c : realmCategory) {
            exceptCategory.add(c.id);
        }

        RealmResults<PaintingItemForRealm> realmResults = realm.where(PaintingItemForRealm.class).equalTo("state", App.SHOW_ITEM_STATE).findAll().sort("check", Sort.DESCENDING, "version", Sort.DESCENDING);
        ArrayList<PaintingItem> temp = new ArrayList<>();
        for (PaintingItemForRealm realmItem : realmResults) {
            PaintingItem item = new PaintingItem.Builder().build(realmItem);
            if (item.newTime > 0) {
                item.isNew = true;
            }

            boolean add = true;
            // An item is dropped when its category id is in the hidden list; every id is checked
            // even after a match.
            for (Integer id : exceptCategory) {
                if (id == item.category) {
                    add = false;
                }
            }
            if (add) {
                // The cap counts only kept items, so from 35 eligible items the first 30 in sort
                // order are kept.
                if (temp.size() < 30) {
                    temp.add(item);
                }
            }
        }

        // State 4 items with adState above 0 and a nonzero adTime are each inserted at index 0, so
        // they end up in reverse of their check order and are not counted against the cap of 30;
        // with 30 free items and 2 such items the section holds 32.
        if (!App.hasSubscription) {
            RealmResults<PaintingItemForRealm> items = realm.where(PaintingItemForRealm.class).equalTo("state", 4).greaterThan("adState", 0).notEqualTo("adTime", 0).findAll().sort("check", Sort.DESCENDING);

            for (PaintingItemForRealm realmItem : items) {
                PaintingItem item = new PaintingItem.Builder().build(realmItem);
                temp.add(0, item);
            }
        }

        if (temp.size() > 0) {
            HomeSection section = new HomeSection();
            section.title = App.getContext().getResources().getString(R.string.library_free_sheets);
            section.imageRes = R.drawable.img_main_title_free;
            section.itemsList = temp;
            sections.add(section);
        }

        realm.close();
    }

    /**
     * With a positive category, all books of that category become one PaintingItem row of listType
     * 5 (a horizontal strip) and bookSlots becomes 1; in -5 mode all shown books become a
     * HomeSection of listType 1 (a 3-column grid); any other category adds nothing.
     */
    private void addBookSection(int category) {

        Realm realm = Realm.getDefaultInstance();

        if (category > 0) {
            RealmResults<BookRealm> items = realm.where(BookRealm.class).equalTo("category", category)
                    .greaterThanOrEqualTo("state", App.SHOW_ITEM_STATE)
                    .findAll().sort("check", Sort.DESCENDING, "id", Sort.DESCENDING);

            // No book strip and no change to bookSlots when the category has no shown books.
            if (items != null && items.size() > 0) {

                bookSlots = 1;
                ArrayList<ContentItem> temp = new ArrayList<>();

                for (BookRealm bookRealm : items) {
                    Book book = new Book.BookBuilder().build(bookRealm);
                    if (book.newTime > 0) {
                        book.isNew = true;
                    }
                    temp.add(book);
                }

                PaintingItem item = new PaintingItem();
                item.title = App.getContext().getResources().getString(R.string.library_books);
                item.itemsList = temp;
                item.listType = 5;
                this.items.add(item);
            }
        } else if (sections != null) {
            RealmResults<BookRealm> items = realm.where(BookRealm.class)
                    .greaterThanOrEqualTo("state", App.SHOW_ITEM_STATE)
                    .findAll().sort("check", Sort.DESCENDING, "id", Sort.DESCENDING);

            if (items != null && items.size() > 0) {

                ArrayList<ContentItem> temp = new ArrayList<>();

                for (BookRealm bookRealm : items) {
                    Book book = new Book.BookBuilder().build(bookRealm);
                    if (book.newTime > 0) {
                        book.isNew = true;
                    }
                    temp.add(book);
                }

                HomeSection section = new HomeSection();
                section.listType = 1;
                section.title = App.getContext().getResources().getString(R.string.library_books);
                section.imageRes = category > 0 ? 0 : R.drawable.img_main_title_books;
                section.itemsList = temp;
                sections.add(section);
            }
        }

        realm.close();
    }

    /**
     * Adds a title row of listType 3 and then one row of listType 2 per sheet; sheetCount is the
     * number of sheets only, not counting the title row.
     */
    private void addCategorySheets(int category) {

        Realm realm = Realm.getDefaultInstance();

        RealmResults<PaintingItemForRealm> realmResults = realm.where(PaintingItemForRealm.class)
                .equalTo("category", category)
                .greaterThanOrEqualTo("state", App.SHOW_ITEM_STATE)
                .findAll()
                .sort("check", Sort.DESCENDING, "version", Sort.DESCENDING);

        if (realmResults != null && realmResults.size() > 0) {

            // Set before the header is added, so a category with 12 sheets adds 13 rows but
            // records sheetCount 12.
            this.sheetCount = realmResults.size();

            PaintingItem header = new PaintingItem();
            header.title = App.getContext().getResources().getString(R.string.library_sheets);
            header.listType = 3;
            items.add(header);

            for (PaintingItemForRealm realmItem : realmResults) {
                PaintingItem item = new PaintingItem.Builder().build(realmItem);
                if (item.newTime > 0) {
                    item.isNew = true;
                }
                item.listType = 2;
                items.add(item);
            }
        }

        realm.close();
    }

    /**
     * Picks items of the category whose state is exactly SHOW_ITEM_STATE and stores up to 30 of
     * them inside one strip row of listType 5; these items are also listed among the sheets, which
     * take every state from SHOW_ITEM_STATE up.
     */
    private void addFreeSheetSection(int category) {

        Realm realm = Realm.getDefaultInstance();
        RealmResults<PaintingItemForRealm> freeItems = realm.where(PaintingItemForRealm.class)
                .equalTo("category", category)
                .equalTo("state", App.SHOW_ITEM_STATE)
                .findAll()
                .sort("check", Sort.DESCENDING, "version", Sort.DESCENDING);
        if (freeItems != null && freeItems.size() > 0) {

            hasFreeSection = 1;
            ArrayList<PaintingItem> temp = new ArrayList<>();
            for (PaintingItemForRealm realmItem : freeItems) {
                PaintingItem item = new PaintingItem.Builder().build(realmItem);
                if (item.newTime > 0) {
                    item.isNew = true;
                }
                if (temp.size() < 30) {
                    temp.add(item);
                }
            }

            PaintingItem section = new PaintingItem();
            section.title = App.getContext().getResources().getString(R.string.library_free_sheets);
            section.itemsList = temp;
            section.listType = 5;
            items.add(section);
        }

        realm.close();
    }

    /**
     * Each code maps to one layout; codes 3 and 6 share the horizontal section layout and differ
     * only in how they are bound.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        if (viewType == 0) {

            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_section_single_grid, parent, false);
            return new SheetViewHolder(view);

        } else if (viewType == 2) {

            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_banner, parent, false);
            return new BannerViewHolder(view);

        } else if (viewType == 4) {

            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_section_singlebook_grid, parent, false);
            return new BookViewHolder(view);

        } else if (viewType == 3 || viewType == 6) {

            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_section_sheet_horizontal, parent, false);
            return new SectionViewHolder(view);

        } else if (viewType == 5) {

            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_section_title_vertical, parent, false);
            return new TitleViewHolder(view);

        } else {

            // Codes 1 and any code not matched above get the native ad layout.
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.ad_unified, parent, false);

            return new NativeAdViewHolder(view);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        // The type is worked out again from the position, so it must agree with what
        // getItemViewType returned when the holder was created.
        int viewType = getItemViewType(position);
        if (viewType == 0) {
            bindSheetHolder(holder, position);
        } else if (viewType == 2) {
            bindBannerHolder(holder, position);
        } else if (viewType == 4) {
            bindBookHolder(holder, position);
        } else if (viewType == 3) {
            bindSection(holder, position);
        } else if (viewType == 6) {
            bindHorizontalSection(holder, position);
        } else if (viewType == 5) {
            bindTitleHolder(holder, position);
        } else {
            bindNativeAdHolder(holder, position);
        }
    }

    /**
     * Holds the first inner adapter bound at each slot, so notifyAdapterDataSetChanged and
     * removeAdmob can reach the nested lists; null until loading finishes, and a slot is never
     * replaced once filled.
     */
    private SectionAdapter[] sectionAdapters;

    /**
     * Binds a strip row from items: title without icon, a horizontal list of the row's itemsList,
     * and a More button only when there are more than 6 entries.
     */
    private void bindHorizontalSection(RecyclerView.ViewHolder holder, int position) {
        PaintingItem item = items.get(position);
        SectionViewHolder sectionHolder = (SectionViewHolder) holder;

        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) sectionHolder.titleText.getLayoutParams();
        params.leftMargin = App.getContext().getResources().getDimensionPixelSize(R.dimen.item_section_image_margin_left);
        sectionHolder.titleIcon.setVisibility(View.GONE);

        sectionHolder.titleText.setLayoutParams(params);
        sectionHolder.titleText.setText(item.title);

        sectionHolder.recyclerView.setNestedScrollingEnabled(false);

        // Clears a margin decoration if one is present, since horizontal strips use only left
        // padding.
        if (sectionHolder.recyclerView.getItemDecorationCount() > 0) {
            sectionHolder.recyclerView.removeItemDecorationAt(0);
        }

        int paddingLeft = App.getContext().getResources().getDimensionPixelSize(R.dimen.section_recyclerView_horizontal);
        sectionHolder.recyclerView.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false));

        if (item.itemsList != null && item.itemsList.size() > 6) {
            sectionHolder.moreButton.setVisibility(View.VISIBLE);
        } else {
            sectionHolder.moreButton.setVisibility(View.GONE);
        }

        sectionHolder.recyclerView.setPadding(paddingLeft, 0, 0, 0);
        sectionHolder.sectionAdapter.setData(item.itemsList, false, false, false);

        if (sectionAdapters != null) {
            // Strips start right after any banner, so with a banner at 0, the book strip at
            // position 1 goes to slot 0 and the free strip at position 2 goes to slot 1; a
            // negative result is clamped to 0 and a result past the array is not recorded.
            int adjust = position - bannerOffset;
            if (adjust < 0) {
                adjust = 0;
            }
            if (adjust < sectionAdapters.length) {
                if (sectionAdapters[adjust] == null) {
                    sectionAdapters[adjust] = sectionHolder.sectionAdapter;
                }
            }
        }
    }

    /**
     * Binds one home section: an icon appears when imageRes is set, and listType picks a 3-column
     * book grid (1), a 2-column sheet grid (2) or a horizontal strip (anything else).
     */
    private void bindSection(RecyclerView.ViewHolder holder, int position) {

        HomeSection section = sections.get(position);

        SectionViewHolder sectionHolder = (SectionViewHolder)holder;

        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) sectionHolder.titleText.getLayoutParams();
        if (section.imageRes > 0) {

            params.leftMargin = App.getContext().getResources().getDimensionPixelSize(R.dimen.item_section_title_margin_left);
            sectionHolder.titleIcon.setVisibility(View.VISIBLE);
            sectionHolder.titleIcon.setBackgroundResource(section.imageRes);
        } else {
            params.leftMargin = App.getContext().getResources().getDimensionPixelSize(R.dimen.item_section_image_margin_left);
            sectionHolder.titleIcon.setVisibility(View.GONE);
        }

        sectionHolder.titleText.setLayoutParams(params);
        sectionHolder.titleText.setText(section.title);

        sectionHolder.recyclerView.setNestedScrollingEnabled(false);

        boolean grid = false;

        // A recycled holder may still carry the decoration from its last bind; removing it first
        // keeps margins from stacking when a grid decoration is added again.
        if (sectionHolder.recyclerView.getItemDecorationCount() > 0) {
            sectionHolder.recyclerView.removeItemDecorationAt(0);
        }

        int paddingLeft = 0;
        int paddingRight = 0;

        if (section.listType == 1) {
            grid = true;
            // Grid sections show all their entries in place, so the More button is hidden for both
            // grid types.
            sectionHolder.recyclerView.setLayoutManager(new GridLayoutManager(activity, 3));

            paddingLeft = App.getContext().getResources().getDimensionPixelSize(R.dimen.section_recyclerView_grid);
            paddingRight = App.getContext().getResources().getDimensionPixelSize(R.dimen.section_recyclerView_grid);

            MarginItemDecoration m = new MarginItemDecoration(activity, R.dimen.book_grid_gap);
            sectionHolder.recyclerView.addItemDecoration(m);

            sectionHolder.moreButton.setVisibility(View.GONE);

        } else if (section.listType == 2) {
            grid = true;
            sectionHolder.recyclerView.setLayoutManager(new GridLayoutManager(activity, 2));

            paddingLeft = App.getContext().getResources().getDimensionPixelSize(R.dimen.section_recyclerView_grid);
            paddingRight = App.getContext().getResources().getDimensionPixelSize(R.dimen.section_recyclerView_grid);

            MarginItemDecoration m = new MarginItemDecoration(activity, R.dimen.sheet_grid_gap);
            sectionHolder.recyclerView.addItemDecoration(m);

            sectionHolder.moreButton.setVisibility(View.GONE);

        } else {
            // Horizontal sections pad only on the left, while grids pad both sides.
            paddingLeft = App.getContext().getResources().getDimensionPixelSize(R.dimen.section_recyclerView_horizontal);
            sectionHolder.recyclerView.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false));

            if (section.itemsList != null && section.itemsList.size() > 6) {
                sectionHolder.moreButton.setVisibility(View.VISIBLE);
            } else {
                sectionHolder.moreButton.setVisibility(View.GONE);
            }
        }

        sectionHolder.recyclerView.setPadding(paddingLeft, 0, paddingRight, 0);
        sectionHolder.sectionAdapter.setData(section.itemsList, grid, false, false);

        if (sectionAdapters != null) {
            // Home sections are recorded by their plain position, because sectionAdapters was
            // sized to the full sections list, banner section included.
            if (sectionAdapters[position] == null) {
                sectionAdapters[position] = sectionHolder.sectionAdapter;
            }
        }
    }

    /**
     * Base network load used for thumbnails and ad images: it shows the network-error image when
     * the load fails and caches both source and result on disk.
     */
    private GlideRequest<Drawable> loadBaseImage(String url) {
        return getImageLoader()
                .load(url)
                .error(R.drawable.img_network_error)
                .diskCacheStrategy(DiskCacheStrategy.ALL);
    }

    /**
     * Binds a sheet tile: it first drops an expired reward unlock, then sets badges and the paid
     * mark, chooses an image source and loads it with a cache signature.
     */
    private void bindSheetHolder(RecyclerView.ViewHolder holder, int position) {

        if (items == null) return;
        if (items.get(position) == null) return;
        PaintingItem item = items.get(position);
        SheetViewHolder sheetHolder = (SheetViewHolder)holder;

        PaintingFileManager fileManager = PaintingFileManager.getInstance();

        // Runs before the badges are set so that a sheet whose unlock has just expired no longer
        // shows the open badge.
        resetExpiredReward(item);

        if (item.isNew) {
            sheetHolder.stateIcon.setVisibility(View.VISIBLE);
            sheetHolder.stateIcon.setImageResource(R.drawable.img_badge_new);
        } else {
            sheetHolder.stateIcon.setImageBitmap(null);
            sheetHolder.stateIcon.setVisibility(View.GONE);
        }

        String thumbnail = null;
        File file = null;

        // The open badge replaces the new badge for an unlocked paid sheet, because it is set
        // after the new badge.
        if (item.state == 4 && item.adTime > 0) {
            sheetHolder.stateIcon.setVisibility(View.VISIBLE);
            sheetHolder.stateIcon.setImageResource(R.drawable.img_badge_open);
        }

        // The paid mark shows only for state 4 sheets and only when there is neither a
        // subscription nor a live coupon.
        if (App.hasSubscription || App.couponAlive) {
            sheetHolder.paymark.setVisibility(View.GONE);
        } else {
            sheetHolder.paymark.setVisibility((item.state == 4) ? View.VISIBLE : View.GONE);
        }

        // Source order: the user's saved image, then an http thumbnail URL with https rewritten to
        // http, then a local thumbnail, and finally the full image file.
        if (item.imgSave != null && item.imgSave.exists()) {
            file = item.imgSave;
        } else if (item.thumbUrl != null && item.thumbUrl.contains("http")) {

            thumbnail = item.thumbUrl;
            if (item.thumbUrl.contains("https:")) {
                thumbnail = item.thumbUrl.replace("https:", "http:");
            }
        } else if (item.thumb != null && item.thumb.exists()) {
            file = item.thumb;
        } else {
            file = item.img;
        }

        // Clears the recycled image so the previous sheet does not show while the new one loads.
        sheetHolder.image.setImageBitmap(null);

        // A store ad tile shows its ad image from the image server and skips the cache signatures
        // below.
        if (item.ads != null) {
            String url = AppConfig.IMAGE_URL + "ads/" + item.ads.image + ".image";

            glideRequest = loadBaseImage(url);
        } else {
            if (thumbnail == null) {
                glideRequest = getImageLoader().load(file).diskCacheStrategy(DiskCacheStrategy.ALL);
            } else {

                glideRequest = loadBaseImage(thumbnail);
            }

            // A saved image is keyed by its file's last-modified time, so a new save loads fresh
            // instead of from cache; other sheets are keyed by item version.
            if (item.imgSave != null && item.imgSave.exists()) {
                glideRequest = glideRequest.signature(new ObjectKey(String.valueOf(fileManager.loadSaveImageFile(item.saveId).lastModified())));
            } else {
                glideRequest = glideRequest.signature(new ObjectKey(String.valueOf(item.version)));
            }
        }

        glideRequest = glideRequest.apply(bitmapTransform(new RoundedCorners(6)));
        glideRequest.into(sheetHolder.image);
    }

    /**
     * Binds a book tile: it resets colors to the holder's defaults, fills in a store ad if the row
     * has one, and for a real book loads the cover, name and custom colors.
     */
    private void bindBookHolder(RecyclerView.ViewHolder holder, int position) {
        if (items == null) return;
        if (items.get(position) == null) return;
        Book item = items.get(position).bookItem;

        BookViewHolder viewHolder = (BookViewHolder)holder;
        // Earlier binds may have recolored this recycled view, so the defaults saved in the holder
        // are put back first; mutate gives a private copy so the setColor calls below affect only
        // this tile.
        viewHolder.nameText.setTextColor(viewHolder.defaultNameColors);
        if (viewHolder.defaultBottomBg != null) {
            ViewCompat.setBackground(viewHolder.bottomLayout, viewHolder.defaultBottomBg.newDrawable().mutate());
        }

        StoreItem adItem = items.get(position).ads;
        if (adItem != null) {

            // Store ad tiles in the book area load their image without rounding and take their
            // name and colors from the StoreItem.
            String url = AppConfig.IMAGE_URL + "ads/" + adItem.image + ".image";
            glideRequest = getImageLoader().load(url).error(R.drawable.img_network_error).diskCacheStrategy(DiskCacheStrategy.ALL);

            viewHolder.cover.setImageBitmap(null);
            glideRequest.into(viewHolder.cover);

            viewHolder.nameText.setText(adItem.name);

            if (adItem.nameTextColor != null) {
                try {
                    int textColor;
                    String colorString = adItem.nameTextColor;
                    // Colors may arrive without '#', so "FF0000" becomes "#FF0000". An
                    // unreadable color leaves the current color.
                    if (!adItem.nameTextColor.contains("#")) {
                        colorString = "#" + adItem.nameTextColor;
                    }
                    textColor = Color.parseColor(colorString);
                    viewHolder.nameText.setTextColor(textColor);
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                }
            }

            if (adItem.nameBgColor != null) {
                // The cast relies on the bottom layout's background being a GradientDrawable,
                // which holds for the copy made from the default background.
                GradientDrawable background = (GradientDrawable) viewHolder.bottomLayout.getBackground();
                try {
                    int textBgColor;
                    String bgString = adItem.nameBgColor;
                    if (!adItem.nameBgColor.contains("#")) {
                        bgString = "#" + adItem.nameBgColor;
                    }
                    textBgColor = Color.parseColor(bgString);
                    background.setColor(textBgColor);
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                }
            }
        }

        // Rows that carry only a store ad have no bookItem and stop here.
        if (item == null) return;

        String thumbnail = null;

        if (item.thumbUrl != null && item.thumbUrl.contains("http")) {

            thumbnail = item.thumbUrl;
            if (item.thumbUrl.contains("https:")) {
                thumbnail = item.thumbUrl.replace("https:", "http:");
            }
        }

        viewHolder.cover.setImageBitmap(null);
        // When the book has no http thumbnail URL, thumbnail stays null and the request keeps only
        // the error image setting.
        glideRequest = loadBaseImage(thumbnail);

        glideRequest = glideRequest.signature(new ObjectKey(String.valueOf(item.version)));

        // Only the top corners are rounded (radius 6), so the cover meets the name strip squarely.
        glideRequest = glideRequest.apply(bitmapTransform(new ProfileTransformation(6, 0, ProfileTransformation.CornerType.TOP)));
        glideRequest.into(viewHolder.cover);

        viewHolder.nameText.setText(item.name);

        if (item.nameTextColor != null) {
            try {
                int textColor;
                String colorString = item.nameTextColor;
                if (!item.nameTextColor.contains("#")) {
                    colorString = "#" + item.nameTextColor;
                }
                textColor = Color.parseColor(colorString);
                viewHolder.nameText.setTextColor(textColor);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
        }

        if (item.nameBgColor != null) {
            GradientDrawable background = (GradientDrawable) viewHolder.bottomLayout.getBackground();
            try {
                int textBgColor;
                String bgString = item.nameBgColor;
                if (!item.nameBgColor.contains("#")) {
                    bgString = "#" + item.nameBgColor;
                }
                textBgColor = Color.parseColor(bgString);
                background.setColor(textBgColor);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * A null title is shown as empty text so a recycled row does not keep its old title.
     */
    private void bindTitleHolder(RecyclerView.ViewHolder holder, int position) {

        if (items == null) return;
        PaintingItem temp = items.get(position);
        if (temp == null) return;
        TitleViewHolder titleHolder = (TitleViewHolder) holder;

        if (temp.title != null) {
            titleHolder.titleText.setText(temp.title);
        } else {
            titleHolder.titleText.setText("");
        }
    }

    /**
     * With a store banner, and a category other than 39, loads the banner image and sizes the view
     * to the image's shape; otherwise the view keeps what the holder constructor set.
     */
    private void bindBannerHolder(RecyclerView.ViewHolder holder, int position) {

        BannerViewHolder bannerHolder = (BannerViewHolder) holder;

        if (bannerAd != null && category != 39) {

            String url = AppConfig.IMAGE_URL + "ads/" + bannerAd.image + ".image";
            glideRequest = getImageLoader().load(url).error(R.drawable.img_network_error).diskCacheStrategy(DiskCacheStrategy.ALL);

            glideRequest.into(new SimpleTarget<Drawable>() {

                @Override
                public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
                    // Height over width of the loaded image; a 720 by 100 image gives about
                    // 0.1389, about the same as the default ratio set in the holder.
                    double hRatio = (float) resource.getIntrinsicHeight() / resource.getIntrinsicWidth();
                    bannerHolder.bannerImage.setHeightRatio(hRatio);
                    bannerHolder.bannerImage.setImageDrawable(resource);
                }
            });
        }

        // A store banner opens its link outside the app (inApp false), and does nothing if it has
        // no link; without a store banner the plain onBanner callback fires.
        bannerHolder.bannerImage.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onOneClick(View v) {
                if (listener != null) {
                    if (bannerAd != null && category != 39) {
                        String link = bannerAd.link;
                        if (link != null) {
                            listener.onBanner(link, false);
                        }
                    } else {
                        listener.onBanner();
                    }
                }
            }
        });
    }

    /**
     * Sizes the ad container from the width and height stored on the row, makes the main image and
     * media view two thirds of that height (450 becomes 300), then binds one of the loaded native
     * ads.
     */
    private void bindNativeAdHolder(RecyclerView.ViewHolder holder, int position) {
        int width;
        int height;
        PaintingItem item = items.get(position);

        NativeAdViewHolder adHolder = (NativeAdViewHolder)holder;

        width = item.adviewWidth;
        height = item.adviewHeight;
        ViewGroup.LayoutParams layoutParams = adHolder.container.getLayoutParams();
        layoutParams.width = width;
        layoutParams.height = height;
        adHolder.container.setLayoutParams(layoutParams);

        // Any exception while sizing or binding is printed and leaves the row as laid out, so a
        // bad ad row does not stop the list.
        try {
            ImageView mainImageView = (ImageView) adHolder.adView.getImageView();
            LinearLayout.LayoutParams imgParams = (LinearLayout.LayoutParams) mainImageView.getLayoutParams();
            imgParams.height = (int) (item.adviewHeight / 1.5);
            mainImageView.setLayoutParams(imgParams);

            MediaView mMediaView = (MediaView) adHolder.adView.findViewById(R.id.appinstall_media);
            mMediaView.setLayoutParams(imgParams);

            if (nativeAds != null) {
                int size = nativeAds.size();
                if (size > 0) {
                    // The ad index is adposition, clamped at 0 and wrapped by the ad
                    // count. With 3 ads, adposition 4 gives 4 % 3 = 1.
                    int ad = item.adposition;
                    if (ad < 0) ad = 0;
                    if (ad >= size) {
                        ad = ad % size;
                    }

                    UnifiedNativeAd nativeAd = nativeAds.get(ad);
                    if (nativeAd != null) {
                        bindNativeAd(nativeAd, adHolder.adView);
                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fills the native ad view's registered asset views and then hands the ad to the view with
     * setNativeAd, after every asset is in place.
     */
    private void bindNativeAd(UnifiedNativeAd nativeAd, UnifiedNativeAdView adView) {
        VideoController vc = nativeAd.getVideoController();

        ((TextView) adView.getHeadlineView()).setText(nativeAd.getHeadline());
        ((TextView) adView.getBodyView()).setText(nativeAd.getBody());
        Button ad_cta = (Button) adView.getCallToActionView();
        ad_cta.setText(nativeAd.getCallToAction());

        // Older platforms do not tint the button from the theme, so it gets the primary color
        // through ViewCompat.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            ViewCompat.setBackgroundTintList(ad_cta, ColorStateList.valueOf(ContextCompat.getColor(App.getContext(), R.color.colorPrimary)));
        }

        MediaView mediaView = adView.findViewById(R.id.appinstall_media);
        ImageView mainImageView = adView.findViewById(R.id.appinstall_image);

        // Video ads use the MediaView and hide the still image; other ads show the first image, if
        // there is one, and hide the MediaView.
        if (vc.hasVideoContent()) {
            adView.setMediaView(mediaView);
            mainImageView.setVisibility(View.GONE);
            mediaView.setVisibility(View.VISIBLE);
        } else {
            adView.setImageView(mainImageView);
            mediaView.setVisibility(View.GONE);
            mainImageView.setVisibility(View.VISIBLE);

            List<NativeAd.Image> images = nativeAd.getImages();

            if (images.size() > 0) {
                mainImageView.setImageDrawable(images.get(0).getDrawable());
            }
        }

        NativeAd.Image icon = nativeAd.getIcon();
        // A missing icon is made INVISIBLE rather than GONE, so the layout keeps its space.
        if (icon == null) {
            adView.getIconView().setVisibility(View.INVISIBLE);
        } else {
            ((ImageView) adView.getIconView()).setImageDrawable(icon.getDrawable());
            adView.getIconView().setVisibility(View.VISIBLE);
        }

        adView.setNativeAd(nativeAd);
        adView.setVisibility(View.VISIBLE);
    }

    /**
     * Counts sections in -5 mode and items in every other mode; it is 0 until loading has
     * finished.
     */
    @Override
    public int getItemCount() {

        if (category == -2) {
            return items.size();
        } else if (category == -5) {
            return sections.size();
        } else {
            return items.size();
        }
    }

    /**
     * When subscribed, -2 rows are all sheets, category 39 puts a banner at 0 only while
     * bannerOffset is 1, and home rows are all sections. When not subscribed, position 0 is a
     * banner for -5 when a default banner exists, for category 39, and for categories that
     * AdsManager reports via isExitBanner. Every other row takes its type from its listType.
     */
    @Override
    public int getItemViewType(int position) {

        if (App.hasSubscription) {
            if (category == -2) {
                return 0;
            }

            if (category == 39) {
                if (position == 0 && bannerOffset == 1) {
                    return 2;
                }
            }

            if (category == -5) {
                return 3;
            }

            return resolveViewType(position);
        } else {

            // Saved paintings never show banners or ad tiles, so every row is a sheet.
            if (category == -2) {
                return 0;
            }

            if ((category == -5 && AdsManager.getInstance().getDefaultBanner() != null)
                    || category == 39 || AdsManager.getInstance().isExitBanner(category)) {

                if (position == 0) {
                    return 2;
                }

                if (category == -5) {
                    return 3;
                }

                return resolveViewType(position);
            }

            if (category == -5) {
                return 3;
            }
        }

        return resolveViewType(position);
    }

    /**
     * Maps a row's listType to a view code: 2 sheet to 0, 1 book to 4, 3 title to 5, 4 native ad
     * to 1, 5 strip to 6; a null row or any other listType falls back to 0.
     */
    private int resolveViewType(int position) {

        if (category != -5) {
            PaintingItem item = (PaintingItem)getItem(position);
            if (item != null) {
                if (item.listType == 2)
                    return 0;
                else if (item.listType == 1)
                    return 4;
                else if (item.listType == 3)
                    return 5;
                else if (item.listType == 4)
                    return 1;
                else if (item.listType == 5)
                    return 6;
            }
        }
        return 0;
    }

    /**
     * Returns null for an index past the end, so click handlers that read a stale position get
     * null instead of an exception.
     */
    public Object getItem(int index) {
        if (category == -2) {
            if (index < items.size()) {
                return items.get(index);
            }
        } else if (category == -5) {
            if (index < sections.size()) {
                return sections.get(index);
            }
        } else {
            if (index < items.size()) {
                return items.get(index);
            }
        }
        return null;
    }

    /**
     * Refreshes after paintings change: -2 re-reads the saved list on the calling thread, -5
     * refreshes only the inner section adapters, and other modes refresh the inner adapters,
     * reload each row's latest save and redraw the rows after the strips and banner.
     */
    public void notifyAdapterDataSetChanged() {

        if (category == -2) {

            items.clear();

            PaintingFileManager fileManager = PaintingFileManager.getInstance();
            String[] saves = fileManager.listSavesLatest();

            for (String saveName : saves) {
                PaintingItem item = new PaintingItem.Builder().buildMyGallery(saveName);
                if (item != null) {
                    items.add(item);
                }
            }

            notifyDataSetChanged();

        } else if (category == -5) {

            if (sectionAdapters == null) return;
            for (SectionAdapter adapter : sectionAdapters) {
                if (adapter != null) {
                    adapter.notifyAdapterDataSetChanged(true);
                }
            }
        } else {

            // First row after the strips and banner; with bookSlots 1, hasFreeSection 1 and
            // bannerOffset 1 it is 3, and a list of 40 rows redraws positions 3 through 39.
            int updatePos = bookSlots + hasFreeSection + bannerOffset;

            if (sectionAdapters != null) {
                for (SectionAdapter adapter : sectionAdapters) {
                    if (adapter != null)
                        adapter.notifyAdapterDataSetChanged(true);
                }
            }

            PaintingFileManager fileManager = PaintingFileManager.getInstance();
            for (int i = 0; i < items.size(); i++) {
                PaintingItem temp = items.get(i);
                // Rows without an id (titles, banners, ad tiles) keep their fields; the others get
                // the file and id of their latest save.
                if (temp.id != null) {
                    String saveId = fileManager.getLastSaveId(temp.id);
                    temp.imgSave = fileManager.loadSaveImageFile(saveId);
                    temp.saveId = saveId;
                }
            }

            notifyItemRangeChanged(updatePos, items.size() - updatePos);
        }
    }

    /**
     * Copies adState and adTime onto every row whose id matches, ignoring case, and redraws the
     * whole list; in -3 mode, when no row matches, the list is rebuilt from Realm first.
     */
    public void adSateChange(PaintingItem item) {

        if (items == null || item == null) return;

        if (category == -3) {

            boolean exception = false;

            for (PaintingItem temp : items) {
                if (temp == null) continue;
                if (temp.id != null && temp.id.equalsIgnoreCase(item.id)) {

                    temp.adState = item.adState;
                    temp.adTime = item.adTime;
                    exception = true;
                }
            }

            if (!exception) {
                rebuildItems();
            }
            notifyDataSetChanged();

        } else {

            for (PaintingItem temp : items) {
                if (temp == null) continue;
                if (temp.id != null && temp.id.equalsIgnoreCase(item.id)) {

                    temp.adState = item.adState;
                    temp.adTime = item.adTime;
                }
            }

            notifyDataSetChanged();
        }

    }

    /**
     * Replaces items with a new list of sheets whose state equals SHOW_ITEM_STATE, sorted by check
     * and version, puts unlocked paid sheets at the front when not subscribed, and places native
     * ad views using the current counters.
     */
    private void rebuildItems() {

        items = new ArrayList<>();

        Realm realm = Realm.getDefaultInstance();
        RealmResults<PaintingItemForRealm> realmResults = realm.where(PaintingItemForRealm.class).equalTo("state", App.SHOW_ITEM_STATE).findAll().sort("check", Sort.DESCENDING, "version", Sort.DESCENDING);
        for (PaintingItemForRealm realmItem : realmResults) {
            PaintingItem item = new PaintingItem.Builder().build(realmItem);
            if (item.newTime > 0) {
                item.isNew = true;
            }
            items.add(item);
        }

        if (!App.hasSubscription) {
            RealmResults<PaintingItemForRealm> exception = realm.where(PaintingItemForRealm.class).equalTo("state", 4).greaterThan("adState", 0).notEqualTo("adTime", 0).findAll().sort("check", Sort.DESCENDING);

            for (PaintingItemForRealm t : exception) {
                PaintingItem item = new PaintingItem.Builder().build(t);
                items.add(0, item);
            }
        }

        insertNativeAdViews();

        realm.close();
    }

    /**
     * Finds the last row with the given id; in -3 mode it rebuilds the list, otherwise it clears
     * that row's unlock, and it refreshes only when a row was found.
     */
    public void adLimitRemoveChange(String id) {

        if (items == null || id == null) return;
        PaintingItem t = null;
        for (PaintingItem item : items) {
            if (item.id != null && item.id.equalsIgnoreCase(id)) {
                t = item;
            }
        }
        if (t != null) {
            if (category == -3) {
                rebuildItems();
            } else {
                t.adTime = 0;
                t.adState = 0;
            }
            notifyDataSetChanged();
        }
    }

    /**
     * Same rule as adLimitRemoveChange, but it matches on the id of the given item.
     */
    public void adFinishedRefresh(PaintingItem item) {

        if (items == null || item == null) return;
        PaintingItem t = null;
        for (PaintingItem p : items) {
            if (p.id != null && p.id.equalsIgnoreCase(item.id)) {
                t = p;
            }
        }
        if (t != null) {
            if (category == -3) {
                rebuildItems();
            } else {
                t.adTime = 0;
                t.adState = 0;
            }
            notifyDataSetChanged();
        }
    }

    /**
     * Ignored when subscribed; the first list received always refreshes the view, and later lists
     * refresh only when update is true.
     */
    public void setNativeAdList(List<UnifiedNativeAd> nativeAds, boolean update) {
        if (!App.hasSubscription) {
            if (this.nativeAds == null) {
                update = true;
            }
            this.nativeAds = nativeAds;
            // Collections.shuffle reorders the caller's list itself, which is also the list stored
            // here.
            Collections.shuffle(this.nativeAds);

            if (update) {
                notifyDataSetChanged();
            }
        }
    }

    /**
     * For the home mode, a banner section goes to index 0 only when AdsManager has a default
     * banner; for other modes a banner row goes to index 0 and bannerOffset becomes 1 even with no
     * default banner, in which case the row shows the holder's fixed image.
     */
    private void addDefaultBanner() {

        if (App.hasSubscription) return;

        if (category == -5) {
            // Without a store banner the home shows no banner row (getItemViewType binds none).
            if (AdsManager.getInstance().getDefaultBanner() == null) return;

            HomeSection section = new HomeSection();
            section.isBanner = true;
            sections.add(0, section);
        } else {

            PaintingItem item = new PaintingItem();
            item.isBanner = true;
            items.add(0, item);
            bannerOffset = 1;
        }

        bannerAd = AdsManager.getInstance().getDefaultBanner();
    }

    /**
     * Puts a banner row at index 0 only when AdsManager has a banner for this category, and keeps
     * that banner for binding.
     */
    private void addBanner(int category) {

        if (App.hasSubscription) return;

        StoreItem ad = AdsManager.getInstance().getBanner(category);
        if (ad != null) {
            PaintingItem item = new PaintingItem();
            item.isBanner = true;
            items.add(0, item);
            bannerAd = ad;
            bannerOffset = 1;
        }
    }

    /**
     * Places store ad tiles at the indexes chosen by NativeAdPositioner; it is skipped when
     * subscribed and for categories below -1.
     */
    private void insertNativeAds() {
        if (App.hasSubscription || category < -1) return;

        // This local list of ads shadows the field, so insertions below go through this.items.
        List<StoreItem> items = NativeAdPositioner.setOurNativeAdPosition(bookSlots, sheetCount, category, bannerOffset);

        // Index where sheets begin; with bookSlots 1 and bannerOffset 1 it is 1 + 1 + 1 + 0 = 3,
        // and with 20 sheets totalCount is 23.
        int bannerSheetPosition = bookSlots + 1 + bannerOffset + (bookSlots / 10);
        int totalCount = bannerSheetPosition + sheetCount;
        if (items != null) {
            for (StoreItem item : items) {
                int position = item.index;
                // Index 0 and indexes at or past totalCount are skipped; both bounds are fixed
                // before the loop, so counters raised during the loop do not move them.
                if (position > 0 && position < totalCount) {
                    PaintingItem painting = new PaintingItem();
                    painting.ads = item;
                    // An ad at index 2 in the example becomes a book tile and raises bookSlots,
                    // and one at index 10 becomes a sheet tile and raises sheetCount.
                    if (position < bannerSheetPosition) {
                        painting.listType = 1;
                        bookSlots++;
                    } else {
                        painting.listType = 2;
                        sheetCount++;
                    }
                    // A counter is still raised when its index lies past the end of the list and
                    // no tile is inserted.
                    if (position < this.items.size()) {
                        this.items.add(position, painting);
                    }
                }
            }
        }
    }

    /**
     * Creates a native ad row (listType 4, shown as code 1) at index; an index at or past the end
     * adds nothing, since the row is never appended.
     */
    private void insertNativeAdItem(int width, int height, int index, int position) {
        PaintingItem admobNative = new PaintingItem();
        admobNative.adviewWidth = width;
        admobNative.adviewHeight = height;
        admobNative.adposition = position;
        admobNative.isNativeAdview = true;
        admobNative.listType = 4;
        if (index < items.size()) {
            items.add(index, admobNative);
        }
    }

    /**
     * Places native ad rows at the indexes from NativeAdPositioner, numbering them 0, 1, 2 and so
     * on so that each one takes a different ad from the shuffled list.
     */
    private void insertNativeAdViews() {

        if (App.hasSubscription) return;

        List<Integer> list =  NativeAdPositioner.setNativeAdPosition(bookSlots, sheetCount, hasFreeSection, bannerOffset,false);

        if (list != null && list.size() > 0) {
            // With a 1080 display and 20 grid padding, the column is (1080 - 40) / 2 = 520, and
            // the height below is 520 * 1.35 = 702.
            int width = DisplayUtils.getDisplayWidth() - App.getContext().getResources().getDimensionPixelSize(R.dimen.section_recyclerView_grid) * 2;
            int nativeAdWidth = width/ iGridNumColums;
            // The row width is the display minus both paddings and two book gaps; with an 8 gap,
            // 1080 - 40 - 16 = 1024.
            width = DisplayUtils.getDisplayWidth() - App.getContext().getResources().getDimensionPixelSize(R.dimen.section_recyclerView_grid) * 2 - App.getContext().getResources().getDimensionPixelSize(R.dimen.book_grid_gap) * 2;
            int height = (int) (nativeAdWidth * 1.35);

            String screenType = App.getContext().getString(R.string.screen_type);

            // phones use the taller ad height
            if (!"tablet7".equals(screenType) && !"tablet10".equals(screenType)) {
                nativeAdWidth = height;
            }

            for (int i = 0; i < list.size(); i++) {
                int index = list.get(i);
                // The row gets the full width computed above and, as its height, 702 in the
                // example on phones or the 520 column width on tablets.
                insertNativeAdItem(width, nativeAdWidth, index, i);
            }
        }
    }

    /**
     * Drops a reward unlock older than the configured limit; System.currentTimeMillis is in
     * milliseconds, so with a limit of 3,600,000 an unlock from two hours ago (7,200,000) is
     * cleared and saved.
     */
    private void resetExpiredReward(PaintingItem item) {
        if (item.adTime > 0) {
            long currentTime = System.currentTimeMillis();
            long limit = ConfigManager.getInstance().getConfignLongValue("sheet_reward_open_limit_time");
            if ((currentTime - item.adTime) > limit) {
                item.adTime = 0;
                item.adState = 0;
                item.saveWithoutVersionCheck();
            }
        }
    }

    /**
     * Applies the expiry check to every row with the given id, ignoring case; it does not redraw
     * the view.
     */
    public void chekAdItemForId(String itemId) {
        if (items == null || items.size() <= 0) return;

        for (PaintingItem item : items) {
            if (item.id != null) {
                if (item.id.equalsIgnoreCase(itemId)) {
                    resetExpiredReward(item);
                }
            }
        }
    }

    /**
     * Removes every ad row and places ads again from the saved base counters; it does not refresh
     * the view, so the caller must do so.
     */
    public void reAddAdmob() {

        if (items == null || items.size() <= 0 || category == -2) return;

        int size = items.size() - 1;

        // Walks from the end so each removal leaves the indexes still to be visited unchanged.
        for (int i = size; i >= 0; i--) {
            if (items.get(i).adView != null) {
                items.remove(i);
            } else if (items.get(i).ads != null) {
                items.remove(i);
            } else if (items.get(i).isNativeAdview) {
                items.remove(i);
            }
        }

        bookSlots = baseBookSlots;
        sheetCount = baseSheetCount;
        insertNativeAds();
        insertNativeAdViews();
    }

    /**
     * Strips ads after a purchase: ad rows, ad-carrying book rows, unlocked rows in -1 mode and
     * banner rows outside category 39 are removed, other rows lose their unlock fields, and the
     * inner adapters and home banner sections are cleared too.
     */
    public void removeAdmob() {
        boolean needshow = false;
        if (items != null && items.size() > 0 && category != -2) {
            needshow = true;
            int size = items.size() - 1;

            for (int i = size; i >= 0; i--) {
                if (items.get(i).adView != null) {
                    items.remove(i);
                } else if (items.get(i).ads != null) {
                    items.remove(i);
                } else if (items.get(i).isNativeAdview) {
                    items.remove(i);
                } else if (items.get(i).bookItem != null) {
                    if (items.get(i).bookItem.adView != null) {
                        items.remove(i);
                    } else if (items.get(i).bookItem.ads != null) {
                        items.remove(i);
                    } else if (items.get(i).bookItem.isNativeAdview) {
                        items.remove(i);
                    }
                } else if (category == -1 && items.get(i).adTime != 0) {
                    items.remove(i);
                } else if (category != 39 && items.get(i).isBanner) {
                    items.remove(i);
                    // Content rows move up once the banner is gone, so the offset must go back to
                    // 0.
                    bannerOffset = 0;
                } else {
                    items.get(i).adTime = 0;
                    items.get(i).adState = 0;
                }
            }
        }

        if (sectionAdapters != null) {
            for (SectionAdapter adapter : sectionAdapters) {
                if (adapter != null)
                    adapter.removeAd();
            }
        }

        if (sections != null && sections.size() > 0 && category == -5) {
            int size = sections.size() - 1;
            for (int i = size; i >= 0; i--) {
                if (sections.get(i).isBanner) {
                    sections.remove(i);
                    needshow = true;
                }
            }
        }

        // Set whenever the items list had rows or a home banner was removed, so nothing is redrawn
        // when neither list had anything to change.
        if (needshow) {
            notifyDataSetChanged();
        }
    }

    /**
     * Empties items and redraws; in -5 mode items is null, so this does nothing.
     */
    public void clearAll() {
        if (items == null) return;

        items.clear();
        notifyDataSetChanged();
    }

    /**
     * Banner row; the image height follows the ratio 0.13888 until a loaded store image sets its
     * own ratio.
     */
    public class BannerViewHolder extends RecyclerView.ViewHolder {

        DynamicHeightImageView bannerImage;

        BannerViewHolder(View itemView) {
            super(itemView);
            bannerImage = itemView.findViewById(R.id.iv_banner);
            bannerImage.setHeightRatio(0.13888);

            // culture portal
            if (category == 39) {
                bannerImage.setImageResource(R.drawable.img_banner_cultureportal);
            }
        }
    }

    /**
     * Native ad row; the constructor registers each asset view with the UnifiedNativeAdView once,
     * and bindNativeAd later picks either the image or the media view.
     */
    public class NativeAdViewHolder extends RecyclerView.ViewHolder {

        LinearLayout container;
        UnifiedNativeAdView adView;

        NativeAdViewHolder(View itemView) {
            super(itemView);

            container = itemView.findViewById(R.id.layout);
            // admob
            adView = itemView.findViewById(R.id.ad_view);
            adView.setMediaView((MediaView) adView.findViewById(R.id.appinstall_media));
            adView.setHeadlineView(adView.findViewById(R.id.appinstall_headline));
            adView.setImageView(adView.findViewById(R.id.appinstall_image));
            adView.setBodyView(adView.findViewById(R.id.appinstall_body));
            adView.setCallToActionView(adView.findViewById(R.id.appinstall_call_to_action));
            adView.setIconView(adView.findViewById(R.id.appinstall_app_icon));
        }
    }

    /**
     * Square sheet tile; a click is passed on only while the holder still has a position, and it
     * opens a store ad's link in the app or reports a detail request with the image view and
     * position.
     */
    public class SheetViewHolder extends RecyclerView.ViewHolder {

        RelativeLayout root;
        ImageView image;
        ImageView paymark;
        ImageView stateIcon;
        RelativeLayout backLayout;

        SheetViewHolder(View itemView) {
            super(itemView);
            root = itemView.findViewById(R.id.layout);
            image = itemView.findViewById(R.id.image);
            paymark = itemView.findViewById(R.id.paymark);
            stateIcon = itemView.findViewById(R.id.iv_state);

            root.setOnClickListener(new DebouncedClickListener() {
                @Override
                public void onOneClick(View view) {

                    int adapterPosition = getAdapterPosition();

                    if (adapterPosition != RecyclerView.NO_POSITION) {

                        Object object = getItem(getAdapterPosition());
                        if (object instanceof PaintingItem) {
                            PaintingItem temp = (PaintingItem) object;
                            if (temp != null) {

                                if (listener != null) {
                                    if (temp.ads != null) {
                                        listener.onBanner(temp.ads.link, true);
                                    } else {
                                        listener.onGoDetail(image, adapterPosition);
                                    }
                                }
                            }
                        }
                    }
                }
            });

            backLayout = itemView.findViewById(R.id.rl_back);

            // set layout
            int widthParent = DisplayUtils.getDisplayWidth() - App.getContext().getResources().getDimensionPixelSize(R.dimen.section_recyclerView_grid) * 2 - App.getContext().getResources().getDimensionPixelSize(R.dimen.book_grid_gap) * 4;
            int width = widthParent / 2;
            int height = widthParent / 2;

            ViewGroup.LayoutParams layoutParams = root.getLayoutParams();
            layoutParams.width = width;
            layoutParams.height = height;
            root.setLayoutParams(layoutParams);
            backLayout.setLayoutParams(layoutParams);
        }
    }

    /**
     * Book tile; the default bottom background and name colors are saved here so bindBookHolder
     * can undo the custom colors of earlier binds.
     */
    public class BookViewHolder extends RecyclerView.ViewHolder {

        RelativeLayout root;
        ImageView cover;
        ImageView borderImage;
        LinearLayout bottomLayout;
        Drawable.ConstantState defaultBottomBg;
        TextView nameText;
        ColorStateList defaultNameColors;
        RelativeLayout backLayout;
        View dummyView;

        BookViewHolder(View itemView) {
            super(itemView);

            root = itemView.findViewById(R.id.layout);
            cover = itemView.findViewById(R.id.image);
            bottomLayout = itemView.findViewById(R.id.ll_bottom);
            if (bottomLayout.getBackground() != null) {
                defaultBottomBg = bottomLayout.getBackground().getConstantState();
            }
            nameText = itemView.findViewById(R.id.tv_name);
            defaultNameColors = nameText.getTextColors();
            root.setOnClickListener(new DebouncedClickListener() {
                @Override
                public void onOneClick(View view) {

                    if (getAdapterPosition() != RecyclerView.NO_POSITION) {
                        PaintingItem item = (PaintingItem) getItem(getAdapterPosition());
                        if (item != null) {
                            if (item.ads != null) {
                                if (listener != null) {
                                    listener.onBanner(item.ads.link, true);
                                }
                            } else if (item.bookItem != null) {
                                // Opens the book list screen for a result, passing the book under
                                // the extra "bookItem".
                                Intent intent = new Intent(activity, BookListDetailActivity.class);
                                intent.putExtra("bookItem", item.bookItem);
                                activity.startActivityForResult(intent, PaintingMenuHelper.BOOK_DETAIL_REQUEST);
                            }
                        }
                    }
                }
            });

            backLayout = itemView.findViewById(R.id.rl_back);
            borderImage = itemView.findViewById(R.id.iv_image_border);
            dummyView = itemView.findViewById(R.id.dummy);

            // set layout
            int widthParent = DisplayUtils.getDisplayWidth() - App.getContext().getResources().getDimensionPixelSize(R.dimen.section_recyclerView_grid) * 2 - App.getContext().getResources().getDimensionPixelSize(R.dimen.book_grid_gap) * 6;
            int width = widthParent / 3;
            int height = widthParent / 3 + App.getContext().getResources().getDimensionPixelSize(R.dimen.book_grid_bottom_size);

            ViewGroup.LayoutParams layoutParams = root.getLayoutParams();
            layoutParams.width = width;
            layoutParams.height = height;
            root.setLayoutParams(layoutParams);
            backLayout.setLayoutParams(layoutParams);

            // The cover and its border are square at the tile width, and the dummy view is 5
            // pixels shorter than that.
            layoutParams = cover.getLayoutParams();
            layoutParams.width = width;
            layoutParams.height = width;
            cover.setLayoutParams(layoutParams);

            borderImage.setLayoutParams(layoutParams);

            layoutParams = dummyView.getLayoutParams();
            layoutParams.height = width - 5;
            dummyView.setLayoutParams(layoutParams);
        }
    }

    /**
     * Title row; the icon and More text are always hidden, and the title keeps a fixed left
     * margin.
     */
    public class TitleViewHolder extends RecyclerView.ViewHolder {

        ImageView icon;
        TextView titleText;
        TextView moreText;

        TitleViewHolder(View itemView) {
            super(itemView);
            icon = (ImageView) itemView.findViewById(R.id.iv_title);
            titleText = (TextView) itemView.findViewById(R.id.tv_title);
            moreText = (TextView) itemView.findViewById(R.id.tv_more);

            icon.setVisibility(View.GONE);
            moreText.setVisibility(View.GONE);

            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) titleText.getLayoutParams();
            params.leftMargin = App.getContext().getResources().getDimensionPixelSize(R.dimen.item_section_image_margin_left);
            titleText.setLayoutParams(params);
        }
    }

    /**
     * Row holding a nested list; each holder keeps one SectionAdapter for its whole life, and all
     * nested lists share one view pool so inner item views can be reused between rows.
     */
    public class SectionViewHolder extends RecyclerView.ViewHolder {

        ImageView titleIcon;
        TextView titleText;
        TextView moreButton;
        RecyclerView recyclerView;
        SectionAdapter sectionAdapter;

        SectionViewHolder(View itemView) {
            super(itemView);
            titleIcon = itemView.findViewById(R.id.iv_title);
            titleText = itemView.findViewById(R.id.tv_title);
            moreButton = itemView.findViewById(R.id.tv_more);
            recyclerView = itemView.findViewById(R.id.recycler_view_list);
            recyclerView.setRecycledViewPool(sharedViewPool);

            sectionAdapter = new SectionAdapter(activity);
            // Inner clicks go to the host: a sheet becomes onGoDetaiForSection, and a banner
            // always opens in the app, whatever isBookList says.
            sectionAdapter.setOnSectionGalleryListener(new SectionAdapter.SectionListener() {
                @Override
                public void onGoDetail(PaintingItem painting) {
                    if (listener != null) {
                        listener.onGoDetaiForSection(painting);
                    }
                }

                @Override
                public void onBanner(String link, boolean isBookList) {
                    if (listener != null) {
                        listener.onBanner(link, true);
                    }
                }
            });
            recyclerView.setAdapter(sectionAdapter);

            moreButton.setOnClickListener(new DebouncedClickListener() {
                @Override
                public void onOneClick(View view) {
                    // With a positive category the row is read as a PaintingItem and both its
                    // title and the category are passed on; otherwise it is read as a HomeSection
                    // and only its title is sent.
                    if (category > 0) {
                        if (getAdapterPosition() != RecyclerView.NO_POSITION) {
                            PaintingItem item = (PaintingItem) getItem(getAdapterPosition());
                            if (item != null) {
                                Intent intent = new Intent(activity, MoreDetailActivity.class);
                                intent.putExtra("title", item.title);
                                intent.putExtra("category", category);
                                activity.startActivityForResult(intent, PaintingMenuHelper.MORE_DETAIL_REQUEST);
                            }
                        }
                    } else {
                        if (getAdapterPosition() != RecyclerView.NO_POSITION) {
                            HomeSection item = (HomeSection) getItem(getAdapterPosition());
                            if (item != null) {
                                Intent intent = new Intent(activity, MoreDetailActivity.class);
                                intent.putExtra("title", item.title);
                                activity.startActivityForResult(intent, PaintingMenuHelper.MORE_DETAIL_REQUEST);
                            }
                        }
                    }
                }
            });
        }
    }
}
