/*
 * Supplies a RecyclerView grid of paintings whose contents depend on galleryType. The values -1 to
 * -6 select special pages, and any other value is read as a category id. The constructor fills an
 * in-memory PaintingItem list once, from saved files or from Realm queries, and then closes its
 * Realm instance. onBindViewHolder sizes each square cell, sets the new, paid, ad and open marks,
 * and loads the thumbnail through Glide. The remaining public methods change the list or the
 * items' adTime and adState fields and then call notifyDataSetChanged. For galleryType -3 without
 * premium, a banner placeholder sits at position 0 and getItemViewType reports it as view type 2.
 */
package net.lorralia.colorfil.activity.main;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.balysv.materialripple.MaterialRippleLayout;
import com.bumptech.glide.DrawableRequestBuilder;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.signature.StringSignature;
import com.crashlytics.android.Crashlytics;

import io.fabric.sdk.android.Fabric;
import io.realm.Realm;
import io.realm.RealmQuery;
import io.realm.RealmResults;
import io.realm.Sort;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import net.lorralia.colorfil.App;
import net.lorralia.colorfil.R;
import net.lorralia.colorfil.model.PopularItems;
import net.lorralia.colorfil.model.painting.PaintingCategory;
import net.lorralia.colorfil.model.painting.PaintingCategoryForRealm;
import net.lorralia.colorfil.model.painting.PaintingItem;
import net.lorralia.colorfil.model.painting.PaintingItemForRealm;
import net.lorralia.colorfil.util.Click.OnOneClickListener;
import net.lorralia.colorfil.util.Display;
import net.lorralia.colorfil.util.DynamicHeightImageView;
import net.lorralia.colorfil.util.PropertyManager.AppProperty;
import net.lorralia.colorfil.util.painting.file.PaintingFileManager;

public class PageRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Used as the Glide request context for every thumbnail load.
     */
    private Activity activity;

    public int galleryType;

    /**
     * Backing list whose indices are the adapter positions; reloadFromRealm replaces the whole
     * list object rather than clearing it.
     */
    private List<PaintingItem> items;
    onGalleryListener galleryListener;

    /**
     * Only the constructor uses this instance, and it closes it before returning; reloadFromRealm
     * opens its own instance.
     */
    private Realm realm;

    /**
     * Number of grid columns; onBindViewHolder divides the usable screen width by it to get each
     * cell's side length.
     */
    public int spanCount = 2;

    public interface onGalleryListener {
        /**
         * The id argument receives the adapter position of the clicked cell, and v is its
         * thumbnail view.
         */
        void onItemClick(View v, int id);
        void onBannerClick();
    }

    public void setGalleryListener(onGalleryListener listener) {
        this.galleryListener = listener;
    }

    public PageRecyclerViewAdapter(Activity activity, int galleryType, int spanCount) {
        this.activity = activity;
        this.galleryType = galleryType;
        this.items = new ArrayList<>();
        this.spanCount = spanCount;
        realm = Realm.getDefaultInstance();

        // Page -2 is built from the saved painting files; filenames for which buildMyGallery
        // returns null are skipped, and the count is sent to Crashlytics only when Fabric is
        // initialized.
        if (galleryType == -2) {
            String[] filenameArray = PaintingFileManager.getInstance().getSaveFileNames();
            for (String filename : filenameArray) {
                PaintingItem item = new PaintingItem.Builder().buildMyGallery(filename);
                if (item != null) {
                    items.add(item);
                }
            }
            if (Fabric.isInitialized()) {
                Crashlytics.setInt("MyGallery", items.size());
            }
        } else if (galleryType == -1) {
            // Popular page. Entries below App.SHOW_ITEM_STATE are dropped. If the id list is null, the
            // page stays empty and nothing is inserted.
            ArrayList<Integer> list = PopularItems.getInstance().getPopularIds();
            if (list != null) {
                for (int data : list) {
                    PaintingItem item = new PaintingItem.Builder().build(String.valueOf(data));
                    if (item != null && item.state >= App.SHOW_ITEM_STATE) {
                        items.add(item);
                    }
                }
                // Pool of state-4 items to mix into the popular list, ordered by check descending
                // and then version ascending.
                RealmQuery<PaintingItemForRealm> r = realm.where(PaintingItemForRealm.class);
                RealmResults<PaintingItemForRealm> realmResults = r.equalTo("state", Integer.valueOf(4)).findAll().sort("check", Sort.DESCENDING, "version", Sort.ASCENDING);

                if (realmResults.size() > 0) {
                    ArrayList<String> noList = new ArrayList<>();
                    // Takes every third result (indices 0, 3, 6, ...) and stops collecting at five
                    // ids; for example, 20 results yield the ids at indices 0, 3, 6, 9 and 12.
                    for (int i = 0; i < realmResults.size(); i++) {
                        if (i % 3 == 0) {
                            if (noList.size() < 5) {
                                noList.add(realmResults.get(i).id);
                            }
                        }

                    }
                    if (noList.size() > 0) {
                        // insert positions: 3, 7, 12, ...
                        int count = 2;
                        int idx = 0;
                        for (String no : noList) {
                            // Continuing the existing sequence, the fourth and fifth positions are
                            // 18 and 25; idx advances even when an id is skipped, and each
                            // position counts the entries already inserted before it.
                            idx = count + 1 + idx;
                            count++;
                            boolean newItem = true;
                            for (PaintingItem item : items) {
                                // The duplicate check is case-insensitive and also compares
                                // against items inserted by earlier passes of this loop.
                                if (String.valueOf(no).equalsIgnoreCase(item.id)) {
                                    newItem = false;
                                }
                            }
                            if (newItem) {
                                PaintingItem item = new PaintingItem.Builder().build(String.valueOf(no));
                                // Insertion happens only strictly inside the list, so with fewer
                                // than idx + 1 popular items the id is dropped rather than
                                // appended.
                                if (idx < items.size()) {
                                    items.add(idx, item);
                                }
                            }
                        }
                    }
                }
            }
        } else if (galleryType == -3) {

            RealmQuery<PaintingItemForRealm> r = realm.where(PaintingItemForRealm.class);
            // Page -3 lists items whose state equals SHOW_ITEM_STATE exactly, newest check and
            // version first, and marks an item as new when its newTime is positive.
            RealmResults<PaintingItemForRealm> realmResults = r.equalTo("state", Integer.valueOf(App.SHOW_ITEM_STATE)).findAll().sort("check", Sort.DESCENDING, "version", Sort.DESCENDING);
            for (PaintingItemForRealm realmItem : realmResults) {
                PaintingItem item = new PaintingItem.Builder().build(realmItem.id);

                //new
                if (item.newTime > 0) {
                    item.isNew = true;
                }

                items.add(item);
            }

            // Without premium, state-4 items with adState above 0 and a nonzero adTime go to the
            // front one at a time, which reverses the query order: results A, B, C become C, B, A
            // at the head of the list.
            if (!App.isPremium) {
                RealmResults<PaintingItemForRealm> realmResults2 = realm.where(PaintingItemForRealm.class)
                        .equalTo("state", Integer.valueOf(4))
                        .greaterThan("adState", 0)
                        .notEqualTo("adTime", Integer.valueOf(0)).findAll()
                        .sort("check", Sort.DESCENDING);

                for (PaintingItemForRealm realmItem : realmResults2) {
                    PaintingItem item = new PaintingItem.Builder().build(realmItem.id);
                    items.add(0, item);
                }
            }

            // The banner is added after the prepends, so it lands at position 0, where
            // getItemViewType expects it.
            addBannerItem();

        } else if (galleryType == -4) {

            //업데이트된 그림만
            RealmResults<PaintingItemForRealm> realmResults = realm.where(PaintingItemForRealm.class)
                    .notEqualTo("newTime", Integer.valueOf(0)).findAll()
                    .sort("check", Sort.DESCENDING, "version", Sort.DESCENDING);
            // Page -4 holds only items with a nonzero newTime, across all categories and states.
            for (PaintingItemForRealm realmItem : realmResults) {
                PaintingItem item = new PaintingItem.Builder().build(realmItem.id);

                //new
                if (item.newTime > 0) {
                    item.isNew = true;
                }

                items.add(item);
            }
        } else if (galleryType == -5) {
            RealmResults<PaintingCategoryForRealm> realmResults = realm.where(PaintingCategoryForRealm.class).findAll().sort("index");
            // Page -5 creates category placeholders that carry a name, an image and a category id
            // but no item id, so the id-based methods below skip them.
            for (PaintingCategoryForRealm realmForItem : realmResults) {
                PaintingCategory category = realmForItem.getOriginal();
                PaintingItem item = new PaintingItem();
                item.categoryName = category.name;
                item.categoryUrl = category.image;
                item.category = category.id;
                items.add(item);
            }
        } else if (galleryType == -6) {
            // Page -6 holds items whose check equals 1.
            RealmResults<PaintingItemForRealm> realmResults = realm.where(PaintingItemForRealm.class).equalTo("check", Integer.valueOf(1)).findAll()
                    .sort("check", Sort.DESCENDING, "version", Sort.DESCENDING);
            for (PaintingItemForRealm realmForItem : realmResults) {
                PaintingItem item = new PaintingItem.Builder().build(realmForItem.id);
                if (item.newTime > 0) {
                    item.isNew = true;
                }
                items.add(item);
            }
        } else {

            // Category page without premium: items with a nonzero adTime come first, sorted by
            // check, followed by the adTime-0 items sorted by check descending, state ascending
            // and version descending; only this second group receives the new flag.
            if (!App.isPremium) {
                String sort[] = {"check", "state", "version"};
                Sort sortType[] = {Sort.DESCENDING, Sort.ASCENDING, Sort.DESCENDING};

                //광고
                RealmResults<PaintingItemForRealm> realmResults1 = realm.where(PaintingItemForRealm.class)
                        .equalTo("category", Integer.valueOf(galleryType))
                        .greaterThanOrEqualTo("state", App.SHOW_ITEM_STATE)
                        .notEqualTo("adTime", Integer.valueOf(0)).findAll()
                        .sort("check", Sort.DESCENDING);
                for (PaintingItemForRealm realmItem : realmResults1) {
                    PaintingItem item = new PaintingItem.Builder().build(realmItem.id);
                    items.add(item);
                }


                //일반
                RealmResults<PaintingItemForRealm> realmResults = realm.where(PaintingItemForRealm.class)
                        .equalTo("category", Integer.valueOf(galleryType))
                        .greaterThanOrEqualTo("state", App.SHOW_ITEM_STATE)
                        .equalTo("adTime", Integer.valueOf(0)).findAll()
                        .sort(sort, sortType);
                for (PaintingItemForRealm realmItem : realmResults) {
                    PaintingItem item = new PaintingItem.Builder().build(realmItem.id);

                    //new
                    if (item.newTime > 0) {
                        item.isNew = true;
                    }
                    items.add(item);
                }

            } else {
                //업데이트순
                RealmResults<PaintingItemForRealm> realmResults = realm.where(PaintingItemForRealm.class)
                        .equalTo("category", Integer.valueOf(galleryType))
                        .greaterThanOrEqualTo("state", App.SHOW_ITEM_STATE).findAll()
                        .sort("check", Sort.DESCENDING, "version", Sort.DESCENDING);
                // With premium, adTime is ignored, and every shown item in the category is ordered
                // by check and then version, both descending.
                for (PaintingItemForRealm realmItem : realmResults) {
                    PaintingItem item = new PaintingItem.Builder().build(realmItem.id);
                    //new
                    if (item.newTime > 0) {
                        item.isNew = true;
                    }
                    items.add(item);
                }


            }
        }

        // All queries have run by this point; later Realm work in reloadFromRealm opens and closes
        // a separate instance.
        if (realm != null) {
            realm.close();
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder vh;
        //Create View
        if (viewType == 0) {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_main_grid, parent, false);
            vh = new GalleryViewHolder(v);

        } else if (viewType == 2) {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_banner, parent, false);
            vh = new BannerViewHolder(v);

        } else {

            View layoutView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_native_ad, parent, false);
            vh = new NativeExpressAdViewHolder(layoutView);

        }
        return vh;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        int viewType = getItemViewType(position);

        final PaintingItem item = items.get(position);

        File ninePatchFile = null;
        String imageUrl = null;

        if (viewType == 0) {

            final GalleryViewHolder galleryHolder = (GalleryViewHolder) holder;
            final PaintingFileManager manager = PaintingFileManager.getInstance();

            //set size
            int realWidth = Display.getDisplayWidth() - (App.getContext().getResources().getDimensionPixelSize(R.dimen.gridview__margin) * 2);
            // Integer division truncates. For example, with a 1080 px display, a 16 px margin and
            // 2 columns: (1080 - 32) / 2 = 524 px per square cell.
            int imageViewWidth = realWidth / spanCount;

            ViewGroup.LayoutParams params = galleryHolder.container.getLayoutParams();
            params.width = imageViewWidth;
            params.height = imageViewWidth;
            galleryHolder.container.setLayoutParams(params);

            // The listener captures the position of this bind; callers receive it through
            // onItemClick together with the thumbnail view.
            galleryHolder.rippleLayout.setOnClickListener(new OnOneClickListener() {
                @Override
                public void onOneClick(View v) {
                    if (galleryListener != null) {
                        galleryListener.onItemClick(galleryHolder.thumbnail, position);
                    }
                }
            });

            // Expiry runs before the marks are chosen, so an ad that has just expired already
            // shows neither the ad mark nor the open mark in this bind.
            expireAd(item);

            //new
            if (item.isNew) {
                galleryHolder.newMark.setVisibility(View.VISIBLE);
            } else {
                galleryHolder.newMark.setVisibility(View.GONE);
            }


            //paid
            if (App.isPremium) {
                galleryHolder.payMark.setVisibility(View.GONE);
            } else {
                // Only state-4 items get the paid mark, and only for non-premium users.
                galleryHolder.payMark.setVisibility(item.state == 4 ? View.VISIBLE : View.GONE);
            }

            //ad or Open서비스
            if (App.isPremium) {
                galleryHolder.adMark.setVisibility(View.GONE);
                galleryHolder.openMark.setVisibility(View.GONE);
            } else {
                galleryHolder.adMark.setVisibility(View.GONE);
                galleryHolder.openMark.setVisibility(View.GONE);
                // An adTime of -1 shows the ad mark, a positive adTime (a timestamp checked by
                // expireAd) shows the open mark, and 0 shows neither.
                if (item.adTime == -1) {
                    galleryHolder.adMark.setVisibility(View.VISIBLE);
                } else if (item.adTime > 0) {
                    galleryHolder.openMark.setVisibility(View.VISIBLE);
                }

            }

            // Source priority: an existing saved painting, then a remote thumbUrl containing
            // "http", then an existing local thumb file, then img as a fallback whether or not it
            // exists.
            if (item.imgSave != null && item.imgSave.exists()) {
                ninePatchFile = item.imgSave;
            } else if (item.thumbUrl != null && item.thumbUrl.contains("http")) {
                imageUrl = item.thumbUrl;
            } else if (item.thumb != null && item.thumb.exists()) {
                ninePatchFile = item.thumb;
            } else {
                ninePatchFile = item.img;
            }


            if (imageUrl == null) {
                glideRequest = Glide.with(activity).load(ninePatchFile).diskCacheStrategy(DiskCacheStrategy.ALL);
            } else {
                // Only remote loads set an error drawable; local file loads have none.
                glideRequest = Glide.with(activity).load(imageUrl).error(R.drawable.img_network_error).diskCacheStrategy(DiskCacheStrategy.ALL);
            }

            // The signature is keyed to the save file's modification time, so re-saving a painting
            // makes Glide skip its cached copy instead of showing the old image.
            if (item.imgSave != null && item.imgSave.exists()) {
                File f = manager.getSaveFile(item.saveId);
                glideRequest = glideRequest.signature(new StringSignature(String.valueOf(f.lastModified())));
            }

            glideRequest.into(galleryHolder.thumbnail);

        } else if (viewType == 2) {

            BannerViewHolder bannerHolder = (BannerViewHolder) holder;
            bannerHolder.bannerImage.setOnClickListener(new OnOneClickListener() {
                @Override
                public void onOneClick(View v) {
                    if (galleryListener != null) {
                        galleryListener.onBannerClick();
                    }
                }
            });

        }

    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {

        // Every position is a grid cell except position 0 on the non-premium -3 page, which relies
        // on addBannerItem having put the banner there.
        if (App.isPremium || galleryType != -3) {
            return 0;
        }

        if (position == 0) {
            return 2;
        } else {
            return 0;
        }
    }

    /**
     * Returns null at or beyond the end of the list; a negative position still reaches items.get
     * and throws.
     */
    public Object getItem(int position) {
        if (position < items.size()) {
            return items.get(position);
        } else {
            return null;
        }
    }

    /**
     * Shared builder that each grid bind replaces before use; no value carries over between binds.
     */
    private DrawableRequestBuilder glideRequest;

    /**
     * On page -2 the list is rebuilt from the saved files. On other pages the same items are kept,
     * and each item with an id gets fresh imgSave and saveId values, so banners and categories are
     * left untouched.
     */
    public void reload() {
        if (galleryType == -2) {


            items.clear();


            String[] filenameArray = PaintingFileManager.getInstance().getSaveFileNames();
            for (String filename : filenameArray) {
                PaintingItem item = new PaintingItem.Builder().buildMyGallery(filename);
                if (item != null) {
                    items.add(item);
                }
            }
        } else {
            final PaintingFileManager manager = PaintingFileManager.getInstance();

            for (int i = 0; i < items.size(); i++) {
                PaintingItem item = items.get(i);
                if (item.id != null) {
                    String fileName = manager.getSaveId(item.id);
                    File saveFile = manager.getSaveFile(fileName);
                    item.imgSave = saveFile;
                    item.saveId = fileName;
                }
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Copies adState and adTime to every item whose id matches, ignoring case. On page -3, if
     * nothing matched, the list is rebuilt from Realm so that an item that has just gained ad
     * status can appear at the front.
     */
    public void updateAdState(PaintingItem updateItem) {
        if (items == null || updateItem == null) return;
        if (galleryType == -3) {
            boolean isExistAD = false;
            for (PaintingItem item : items) {
                if (item.id != null && item.id.equalsIgnoreCase(updateItem.id)) {
                    item.adState = updateItem.adState;
                    item.adTime = updateItem.adTime;
                    isExistAD = true;
                }
            }
            if (!isExistAD) {
                reloadFromRealm();
            }
            notifyDataSetChanged();
        } else {
            for (PaintingItem item : items) {
                if (item.id != null && item.id.equalsIgnoreCase(updateItem.id)) {
                    item.adState = updateItem.adState;
                    item.adTime = updateItem.adTime;
                }
            }
            notifyDataSetChanged();
        }
    }

    /**
     * Repeats the constructor's -3 query: shown items, then ad items prepended in reverse order,
     * then the banner. It is called only from -3 paths, and it replaces the list rather than
     * clearing it.
     */
    private void reloadFromRealm() {
        items = new ArrayList<>();
        Realm realm = Realm.getDefaultInstance();
        RealmResults<PaintingItemForRealm> realmResults = realm.where(PaintingItemForRealm.class).equalTo("state", Integer.valueOf(App.SHOW_ITEM_STATE)).findAll().sort("check", Sort.DESCENDING, "version", Sort.DESCENDING);
        for (PaintingItemForRealm realmItem : realmResults) {
            PaintingItem item = new PaintingItem.Builder().build(realmItem.id);

            //new
            if (item.newTime > 0) {
                item.isNew = true;
            }

            items.add(item);
        }

        if (!App.isPremium) {
            RealmResults<PaintingItemForRealm> realmResults2 = realm.where(PaintingItemForRealm.class)
                    .equalTo("state", Integer.valueOf(4))
                    .greaterThan("adState", 0)
                    .notEqualTo("adTime", Integer.valueOf(0)).findAll()
                    .sort("check", Sort.DESCENDING);

            for (PaintingItemForRealm realmItem : realmResults2) {
                PaintingItem item = new PaintingItem.Builder().build(realmItem.id);
                items.add(0, item);
            }
        }

        addBannerItem();
        realm.close();
    }

    public void resetAdStateById(String id) {
        if (items == null || id == null) return;
        // If several items match, the last one wins; with no match, nothing changes and no notify
        // is sent.
        PaintingItem updateItem = null;
        for (PaintingItem item : items) {
            if (item.id != null && item.id.equalsIgnoreCase(id)) {
                updateItem = item;
            }
        }

        if (updateItem != null) {
            // On page -3 the whole list is rebuilt, so an item that has lost ad status drops out
            // of the prepended ad block; elsewhere only the in-memory fields are reset.
            if (galleryType == -3) {
                //신착만 처리
                reloadFromRealm();
            } else {
                //신착 이외
                updateItem.adTime = 0;
                updateItem.adState = 0;

            }
            notifyDataSetChanged();
        }
    }

    /**
     * Does the same as resetAdStateById, but keyed by updateItem.id; a null updateItem.id matches
     * nothing.
     */
    public void resetAdState(PaintingItem updateItem) {
        if (items == null || updateItem == null) return;
        PaintingItem resetItem = null;
        for (PaintingItem item : items) {
            if (item.id != null && item.id.equalsIgnoreCase(updateItem.id)) {
                resetItem = item;
            }
        }

        if (resetItem != null) {
            if (galleryType == -3) {
                //신착만 처리
                reloadFromRealm();
            } else {
                //신착 이외
                resetItem.adTime = 0;
                resetItem.adState = 0;

            }
            notifyDataSetChanged();
        }
    }

    /**
     * The banner is a placeholder item with isBanner set and no id, always inserted at index 0 and
     * only for non-premium users.
     */
    private void addBannerItem() {
        if (!App.isPremium) {
            PaintingItem bannerItem = new PaintingItem();
            bannerItem.isBanner = true;
            items.add(0, bannerItem);
        }
    }

    private void expireAd(PaintingItem item) {

        //기한 만료 12시간
        long adTime = item.adTime;
        // Only positive timestamps can expire, so -1 and 0 are left alone. For example, an adTime
        // set 13 hours ago exceeds the 43,200,000 ms limit, so both fields are zeroed and saved.
        if (adTime > 0) {
            if ((System.currentTimeMillis() - adTime) > (DateUtils.HOUR_IN_MILLIS * 12)) {
                item.adTime = 0;
                item.adState = 0;
                item.saveWithoutVersionCheck();
            }
        }
    }

    /**
     * Expires every matching item but does not notify; the change shows on the next bind.
     */
    public void expireAdById(String id) {
        if (items == null || items.size() <= 0) {
            return;
        }
        for (PaintingItem item : items) {
            if (item.id != null && item.id.equalsIgnoreCase(id)) {
                expireAd(item);
            }
        }
    }

    public void removeAds() {
        // Does nothing for page -2. The loop runs backwards so that each removal shifts only
        // indices that have already been visited.
        if (items == null || items.size() <= 0 || galleryType == -2) return;

        //Remove all..
        for (int i = items.size() - 1; i >= 0; i--) {
            // Items holding an adView are removed, as are ad-timed items on page -1 and the banner
            // on page -3; every other item keeps its place with adTime and adState set to 0.
            if (items.get(i).adView != null) {
                items.remove(i);
            } else if (galleryType == -1 && items.get(i).adTime != 0) {
                items.remove(i);
            } else if (galleryType == -3 && items.get(i).isBanner) {
                items.remove(i);
            } else {
                items.get(i).adTime = 0;
                items.get(i).adState = 0;
            }
        }

        notifyDataSetChanged();
    }

    public void clear() {
        if (items != null) {
            items.clear();
            notifyDataSetChanged();
        }
    }

    public class BannerViewHolder extends RecyclerView.ViewHolder {
        DynamicHeightImageView bannerImage;

        /**
         * The banner image is chosen once, when the holder is created, so a later change to
         * isSaleShow reaches only holders created after it.
         */
        BannerViewHolder(View v) {
            super(v);
            bannerImage = (DynamicHeightImageView) v.findViewById(R.id.iv_banner);
            bannerImage.setHeightRatio(0.13888);

            if (AppProperty.getInstance().isSaleShow()) {
                bannerImage.setImageResource(R.drawable.img_banner_sale);
            } else {
                bannerImage.setImageResource(R.drawable.img_banner_promotion);
            }


        }
    }

    public class GalleryViewHolder extends RecyclerView.ViewHolder {
        ImageView thumbnail;
        ImageView newMark;
        ImageView payMark;
        ImageView adMark;
        ImageView openMark;

        RelativeLayout container;

        MaterialRippleLayout rippleLayout;

        /**
         * Looks up the views once per holder, so onBindViewHolder can set marks and load images
         * without repeating findViewById.
         */
        GalleryViewHolder(View v) {
            super(v);
            container = (RelativeLayout) v.findViewById(R.id.layout);
            thumbnail = (ImageView) v.findViewById(R.id.image);

            newMark = (ImageView) v.findViewById(R.id.isNew);
            payMark = (ImageView) v.findViewById(R.id.paymark);
            adMark = (ImageView) v.findViewById(R.id.isAd);
            openMark = (ImageView) v.findViewById(R.id.isOpen);

            rippleLayout = (MaterialRippleLayout) v.findViewById(R.id.ripple);

        }
    }

    public class NativeExpressAdViewHolder extends RecyclerView.ViewHolder {
        NativeExpressAdViewHolder(View v) {
            super(v);
        }
    }

    public class CreatorViewHolder extends RecyclerView.ViewHolder {
        protected CreatorViewHolder() {
            super(null);
        }
    }

}
