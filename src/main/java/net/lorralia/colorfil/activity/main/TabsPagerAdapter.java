/*
 * Builds the list of gallery tabs for the main screen and supplies one page per tab, each a grid
 * RecyclerView backed by a PageRecyclerViewAdapter. The category list is fixed once in the
 * constructor from built-in categories plus categories read from Realm. The two parallel arrays
 * pageAdapters and recyclerViews are sized to that list, so slot i always belongs to tab i.
 * instantiateItem fills a slot and destroyItem empties it, so every broadcast method (reload, span
 * change, ad state) reaches only pages that are currently alive. The grid shape depends on
 * App.useSimpleGrid, the current spanCount and whether the category id is -3 or -5.
 */
package net.lorralia.colorfil.activity.main;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdSize;

import io.realm.Realm;

import java.util.ArrayList;
import java.util.List;

import net.lorralia.colorfil.App;
import net.lorralia.colorfil.R;
import net.lorralia.colorfil.activity.purchase.PurchaseActivity;
import net.lorralia.colorfil.model.painting.PaintingCategory;
import net.lorralia.colorfil.model.painting.PaintingCategoryForRealm;
import net.lorralia.colorfil.model.painting.PaintingItem;
import net.lorralia.colorfil.model.painting.PaintingItemForRealm;

public class TabsPagerAdapter extends PagerAdapter {

    /**
     * Tab order is My Gallery first, then the built-in tabs, then the optional New tab, then Realm
     * categories; it never changes after construction, so getCount stays constant.
     */
    private List<PaintingCategory> categories;
    /**
     * Indexed by tab position; an entry is non-null only between instantiateItem and destroyItem
     * for that position, and the same holds for recyclerViews.
     */
    private PageRecyclerViewAdapter[] pageAdapters;
    private RecyclerView[] recyclerViews;
    /**
     * Holds only the manager most recently made by configureLayoutManager; each RecyclerView gets
     * its own new instance.
     */
    private GridLayoutManager layoutManager;
    /**
     * Columns per row; the span lookups read this field when they run, so a later change also
     * reaches grids that are already built.
     */
    int spanCount = 2;
    Activity activity;

    TabsPagerAdapter(Activity activity, int spanCount) {
        this.activity = activity;
        this.spanCount = spanCount;
        initCategories();
    }

    private void initCategories() {

        categories = new ArrayList<>();

        categories.add(new PaintingCategory.Builder().buildMyGallery());

        // The two literals are equal, so this branch runs and Free and Popular follow My Gallery.
        if ("colorfil".equalsIgnoreCase("colorfil")) {
            categories.add(new PaintingCategory.Builder().buildFree());
            categories.add(new PaintingCategory.Builder().buildPopular());
        } else if ("sandbox".equalsIgnoreCase("colorfil")) {
            categories.add(new PaintingCategory.Builder().buildCreator());
            categories.add(new PaintingCategory.Builder().buildRecommend());
        }

        // One default Realm instance serves both queries below and is closed only after every
        // category has been read.
        Realm realm = Realm.getDefaultInstance();

        // new
        if ("colorfil".equalsIgnoreCase("colorfil")) {
            boolean hasNew = false;
            // Realm pre-filters to items whose newTime is not zero; each is rebuilt through
            // PaintingItem.Builder and only a positive newTime counts, so the New tab is added
            // when at least one such item exists.
            for (PaintingItemForRealm itemForRealm : realm.where(PaintingItemForRealm.class)
                    .notEqualTo("newTime", Integer.valueOf(0)).findAll()) {
                PaintingItem itemOriginal = new PaintingItem.Builder().build(itemForRealm.id);
                if (itemOriginal.newTime > 0) {
                    hasNew = true;
                }
            }
            if (hasNew) {
                categories.add(new PaintingCategory.Builder().buildNew());
            }
        }

        //all
        for (PaintingCategoryForRealm categoryForRealm : realm.where(PaintingCategoryForRealm.class)
                .greaterThanOrEqualTo("state", App.SHOW_ITEM_STATE).findAll().sort("index")) {
            // Only categories whose state is at least App.SHOW_ITEM_STATE are added, in ascending
            // order of their index field, after all built-in tabs.
            categories.add(categoryForRealm.getOriginal());
        }

        // Sized after every category is added, so array slot i matches tab position i.
        pageAdapters = new PageRecyclerViewAdapter[categories.size()];
        recyclerViews = new RecyclerView[categories.size()];

        realm.close();
    }

    // tab
    @Override
    public CharSequence getPageTitle(int position) {
        return categories.get(position).name;
    }

    // recycler view
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        LayoutInflater inflater = activity.getLayoutInflater();
        final View itemView = inflater.inflate(R.layout.page_drawings, container, false);

        // A fresh adapter is made on every instantiation and replaces whatever the slot held,
        // which destroyItem normally cleared.
        final PageRecyclerViewAdapter adapter = new PageRecyclerViewAdapter(activity, categories.get(position).id, spanCount);
        pageAdapters[position] = adapter;

        final RecyclerView recyclerView = (RecyclerView) itemView.findViewById(R.id.rv);

        if (activity != null) {
            // Bottom padding adds the smart banner's height and the admob_banner_line_height
            // dimension, so the last grid row can scroll above that strip.
            recyclerView.setPadding(0, 0, 0,
                    AdSize.SMART_BANNER.getHeightInPixels(activity) + App.getContext().getResources().getDimensionPixelSize(R.dimen.admob_banner_line_height));
        }

        final int galleryType = categories.get(position).id;
        // Ids -3 and -5 get the layout in which the first cell spans a full row when the simple
        // grid is off.
        configureLayoutManager(recyclerView, (galleryType == -3 || galleryType == -5));
        recyclerView.setAdapter(adapter);
        adapter.setGalleryListener(new PageRecyclerViewAdapter.onGalleryListener() {
            @Override
            public void onItemClick(View view, int position) {
                // A null item opens nothing; a non-null one is cast to PaintingItem and handed to
                // MainActivity, so this adapter must be built with a MainActivity.
                Object object = adapter.getItem(position);
                if (object != null)
                    ((MainActivity) activity).openPainting((PaintingItem) object);
            }

            @Override
            public void onBannerClick() {
                // This comparison is false, so a banner tap starts PurchaseActivity with request
                // code 14, whose result comes back to the activity's onActivityResult.
                if ("sandbox".equalsIgnoreCase("colorfil")) {
                    ((MainActivity) activity).handleBannerClick();
                } else {
                    activity.startActivityForResult(new Intent(activity, PurchaseActivity.class), 14);
                }
            }
        });

        recyclerViews[position] = recyclerView;

        container.addView(itemView);


        // The inflated view itself is the page key, which is why isViewFromObject compares by
        // identity.
        return itemView;
    }

    // destroy
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Guards the array index; nulling both slots makes later broadcasts skip this page while
        // the other pages keep working.
        if (position < pageAdapters.length) {
            PageRecyclerViewAdapter pageAdapter = pageAdapters[position];
            RecyclerView recyclerView = recyclerViews[position];
            if (recyclerView != null) {
                recyclerView.setAdapter(null);
                recyclerView.removeAllViews();
            }
            if (pageAdapter != null) {
                pageAdapter.clear();
            }

            recyclerViews[position] = null;
            pageAdapters[position] = null;
        }
        container.removeView((View) object);
    }

    // pages
    @Override
    public int getCount() {
        return categories.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return object == view;
    }

    // data set changed
    @Override
    public void notifyDataSetChanged() {
        // ViewPager is told first, then every live page reloads its data; the methods below that
        // update pages themselves call super.notifyDataSetChanged() instead, to avoid this reload.
        super.notifyDataSetChanged();

        for (PageRecyclerViewAdapter item: pageAdapters) {
            if (item != null)
                item.reload();
        }
    }

    public void setSpanCount(int spanCount) {
        // Stored first because configureLayoutManager and the span lookups read the field.
        this.spanCount = spanCount;
        if (pageAdapters != null && recyclerViews != null) {
            for (int i = 0; i < pageAdapters.length; i++) {
                PageRecyclerViewAdapter pageAdapter = pageAdapters[i];
                if (i < recyclerViews.length) {
                    RecyclerView recyclerView = recyclerViews[i];
                    // Both must be live; in simple-grid mode a new GridLayoutManager is required
                    // because its column count is fixed when it is created.
                    if (pageAdapter != null && recyclerView != null) {
                        pageAdapter.spanCount = spanCount;
                        // Here the adapter's own galleryType decides the layout, while
                        // instantiateItem and removeAds use the category id.
                        final int galleryType = pageAdapter.galleryType;
                        final boolean isSpecial = (galleryType == -3 || galleryType == -5);
                        configureLayoutManager(recyclerView, isSpecial);
                    }
                }
            }

            // Only ViewPager is notified; a span change does not reload the page adapters.
            super.notifyDataSetChanged();
        }
    }

    /**
     * In simple mode the grid has spanCount equal columns. Otherwise it has 12 spans and each
     * cell's width comes from the lookup: with spanCount 3 a cell takes 12 / 3 = 4 spans, three
     * per row. Integer division means spanCount 5 gives 2 spans, six per row.
     */
    private void configureLayoutManager(final RecyclerView recyclerView, final boolean isSpecial) {
        if (App.useSimpleGrid){
            layoutManager = new GridLayoutManager(activity, spanCount);
        }else {
            final int itemDecaySize = 12;
            layoutManager = new GridLayoutManager(activity, itemDecaySize);

            layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    int spanSizesDecay = itemDecaySize;
                    if (isSpecial) {
                        // This comparison is false, so special pages take the branch where
                        // position 0 fills all 12 spans, its own row, and every other cell gets 12
                        // / spanCount, whatever spanCount is.
                        if ("sandbox".equalsIgnoreCase("colorfil")) {
                            spanSizesDecay = itemDecaySize / spanCount;
                        } else {
                            if (spanCount == 2) {
                                if (position == 0) {
                                    spanSizesDecay = itemDecaySize;
                                } else {
                                    spanSizesDecay = itemDecaySize / spanCount;
                                }
                            } else if (spanCount == 3) {
                                if (position == 0) {
                                    spanSizesDecay = itemDecaySize;
                                } else {
                                    spanSizesDecay = itemDecaySize / spanCount;
                                }
                            } else if (spanCount == 4) {
                                if (position == 0) {
                                    spanSizesDecay = itemDecaySize;
                                } else {
                                    spanSizesDecay = itemDecaySize / spanCount;
                                }
                            } else {
                                if (position == 0) {
                                    spanSizesDecay = itemDecaySize;
                                } else {
                                    spanSizesDecay = itemDecaySize / spanCount;
                                }
                            }
                        }
                    } else {
                        // Each spanCount case gives the same 12 / spanCount, e.g. 2 gives 6 spans,
                        // two cells per row.
                        if (spanCount == 2) {
                            spanSizesDecay = itemDecaySize / spanCount;
                        } else if (spanCount == 3) {
                            spanSizesDecay = itemDecaySize / spanCount;
                        } else if (spanCount == 4) {
                            spanSizesDecay = itemDecaySize / spanCount;
                        } else {
                            spanSizesDecay = itemDecaySize / spanCount;
                        }
                    }

                    return spanSizesDecay;
                }
            });
        }

        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(false);
    }

    /**
     * Hands the item to each live page adapter, then notifies only ViewPager, skipping the reload
     * that the overridden notifyDataSetChanged would trigger.
     */
    public void resetAdState(PaintingItem item) {
        for (PageRecyclerViewAdapter itemAdapter : pageAdapters) {
            if (itemAdapter != null) {
                itemAdapter.resetAdState(item);
            }
        }
        super.notifyDataSetChanged();
    }


    /**
     * Same broadcast pattern as resetAdState.
     */
    public void updateAdState(PaintingItem item) {
        for (PageRecyclerViewAdapter itemAdapter : pageAdapters) {
            if (itemAdapter != null) {
                itemAdapter.updateAdState(item);
            }
        }
        super.notifyDataSetChanged();
    }

    /**
     * Same broadcast pattern, matched by painting id.
     */
    public void resetAdStateById(String paintingId) {
        for (PageRecyclerViewAdapter pageAdapter : pageAdapters) {
            if (pageAdapter != null) {
                pageAdapter.resetAdStateById(paintingId);
            }
        }
        super.notifyDataSetChanged();
    }

    /**
     * After the page adapters drop their ads, every live grid gets a new layout manager, so cell
     * spans are computed again for the changed item list.
     */
    public void removeAds() {
        for (PageRecyclerViewAdapter pageAdapter : pageAdapters) {
            if (pageAdapter != null) {
                pageAdapter.removeAds();
            }
        }
        for (int i = 0; i < recyclerViews.length; i++) {
            RecyclerView recyclerView = recyclerViews[i];
            if (recyclerView != null) {
                // Each live list keeps the layout that matches its own category id.
                final int galleryType = categories.get(i).id;
                configureLayoutManager(recyclerView, (galleryType == -3 || galleryType == -5));
            }
        }
        super.notifyDataSetChanged();
    }

    /**
     * Returns the position of the first tab whose category id equals type; an unknown type or a
     * null list gives 0, the My Gallery tab.
     */
    public int getCategoryIndex(int type) {
        int index = 0;
        if (categories != null) {
            for (int i = 0; i < categories.size(); i++) {
                if (categories.get(i).id == type) {
                    index = i;
                    break;
                }
            }
        }
        return index;
    }

    /**
     * Same search, fixed to id -6; it gives 0 when no tab has that id.
     */
    public int getRecommendUserIndex() {
        int index = 0;
        if (categories != null) {
            for (int i = 0; i < categories.size(); i++) {
                if (categories.get(i).id == -6) {
                    index = i;
                    break;
                }
            }
        }
        return index;
    }

    /**
     * Same broadcast pattern as resetAdStateById.
     */
    public void expireAdById(String paintingId) {
        for (PageRecyclerViewAdapter pageAdapter : pageAdapters) {
            if (pageAdapter != null) {
                pageAdapter.expireAdById(paintingId);
            }
        }
        super.notifyDataSetChanged();
    }
}
