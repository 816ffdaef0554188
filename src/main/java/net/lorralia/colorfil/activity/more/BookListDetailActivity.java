/*
 * Shows the paintings of one book in a two-column grid whose first cell is full width, with an
 * optional AdMob banner at the bottom. onCreate reads the Book from the launching intent, titles
 * the toolbar with it, creates the adapter, fills it from the book's JSON id list, then sets up
 * the grid layout, the PaintingMenuHelper and the banner. The helper's callbacks push changes into
 * the adapter and set the mainRefresh and removeAd flags. Lifecycle, permission and
 * activity-result calls are forwarded to the helper, and both flags go back to the caller when the
 * user leaves.
 */
package net.lorralia.colorfil.activity.more;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.Serializable;
import java.util.ArrayList;

import net.lorralia.colorfil.App;
import net.lorralia.colorfil.R;
import net.lorralia.colorfil.activity.BaseActivity;
import net.lorralia.colorfil.activity.main.MarginItemDecoration;
import net.lorralia.colorfil.model.book.Book;
import net.lorralia.colorfil.model.painting.PaintingItem;
import net.lorralia.colorfil.util.LocaleUtil;
import net.lorralia.colorfil.util.PaintingMenuHelper;

public class BookListDetailActivity extends BaseActivity {
    /**
     * Intent extra key under which the caller puts a Serializable Book; without it the screen has
     * no title and an empty grid.
     */
    public static final String BOOK_ITEM = "bookItem";
    private GridLayoutManager layoutManager;

    private PaintingMenuHelper functionDialog;
    private PaintingGridAdapter paintingAdapter;

    /**
     * Set when a helper callback changes a painting's state; returned under the mainRefresh extra
     * on back so the caller can refresh.
     */
    private boolean mainRefresh = false;
    /**
     * Set once the helper reports that ads were removed; returned under the removeAd extra.
     */
    private boolean removeAd = false;
    private LinearLayout bannerLayout;
    /**
     * Created lazily by loadAdView and reused on later setupBanner calls; it is paused, resumed
     * and destroyed along with the activity.
     */
    private AdView adView;

    private Book book;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (functionDialog != null) {
            functionDialog.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (functionDialog != null) {
            functionDialog.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_more);

        sendGAScreen("BookListDetailActivity");

        // Must run before the setup calls below, which read mRecyclerView and mIVmainPurchase.
        ButterKnife.bind(this);

        // Order matters: the book is needed for the toolbar title and the painting list, and the
        // adapter must exist before loadPaintings fills it.
        readBookItem();
        setupToolbar();
        setupAdapter();
        loadPaintings();
        setupRecyclerView();
        setupFunctionDialog();
        setupBanner();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (functionDialog != null) {
            // Gives the helper the base class's current bIsActive value on each pause and resume.
            functionDialog.setIsActive(bIsActive);
            functionDialog.adsMediationPause();
        }
        if (adView != null) {
            adView.pause();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (functionDialog != null) {
            functionDialog.setIsActive(bIsActive);
            functionDialog.adsMediationResume();
        }
        if (adView != null) {
            adView.resume();
        }
    }

    @Override
    protected void onDestroy() {
        // Teardown errors are printed and swallowed so that super.onDestroy is still reached.
        try {
            if (functionDialog != null) {
                functionDialog.destoryDialog();
            }
            if (adView != null) {
                adView.destroy();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        super.onDestroy();
    }

    @BindView(R.id.iv_purchase)
    ImageView mIVmainPurchase;

    @BindView(R.id.recycler_view_list)
    RecyclerView mRecyclerView;

    @BindView(R.id.progressBar)
    ProgressBar mProgressBar;

    /**
     * Sizes the bottom banner strip and pads the grid's bottom by the same height so the last row
     * stays above it. It runs again from onRemoveAd, so it must cope with an adView that already
     * exists.
     */
    private void setupBanner() {
        bannerLayout = (LinearLayout) findViewById(R.id.ll_banner);
        final LinearLayout adContainer = (LinearLayout) findViewById(R.id.ll_adview);
        // Subscribers get a zero-height strip and no bottom padding, and no ad is requested.
        if (App.hasSubscription) {
            ViewGroup.LayoutParams params = bannerLayout.getLayoutParams();
            params.height = 0;
            bannerLayout.setLayoutParams(params);
            if(mRecyclerView != null) {
                mRecyclerView.setPadding(mRecyclerView.getPaddingLeft(), mRecyclerView.getPaddingTop(), mRecyclerView.getPaddingRight(), params.height);
            }
        } else {
            ViewGroup.LayoutParams params = bannerLayout.getLayoutParams();
            // The height is the smart banner's pixel height for this screen plus a divider line
            // dimension; for example, a 150 px banner and a 3 px line give a 153 px strip and 153
            // px of bottom padding.
            params.height = AdSize.SMART_BANNER.getHeightInPixels(this) + App.getContext().getResources().getDimensionPixelSize(R.dimen.admob_banner_line_height);
            bannerLayout.setLayoutParams(params);

            mIVmainPurchase.setVisibility(View.GONE);

            if(mRecyclerView != null) {
                mRecyclerView.setPadding(mRecyclerView.getPaddingLeft(), mRecyclerView.getPaddingTop(), mRecyclerView.getPaddingRight(), params.height);
            }

            loadAdView(adView, mIVmainPurchase, adContainer);
        }
    }

    /**
     * Puts the banner AdView into adContainer, hidden, and requests an ad; the view becomes
     * visible only when an ad loads. Any exception is printed and the screen carries on without an
     * ad.
     */
    private void loadAdView(AdView bannerView, final ImageView imageView, final LinearLayout adContainer) {
        try {
            // Created once and stored in the adView field so later calls reuse the same view.
            if (bannerView == null) {
                bannerView = new AdView(this);
                bannerView.setAdSize(AdSize.SMART_BANNER);
                bannerView.setAdUnitId(App.getContext().getString(R.string.adm_id_book_detail));
                adView = bannerView;
            }
            ViewGroup vg = (ViewGroup) bannerView.getParent();
            // A view can have only one parent, so it is detached from its old container before
            // being added again; this clears every child of that old container.
            if (vg != null) {
                ((ViewGroup) bannerView.getParent()).removeAllViews();
            }
            adContainer.addView(bannerView);
            // Kept hidden until onAdLoaded so that an empty slot is not shown.
            bannerView.setVisibility(View.GONE);


            AdRequest.Builder builder = new AdRequest.Builder();
            // Debug builds register the listed devices as test devices so they are served test
            // ads.
            if (LocaleUtil.getIsDebug()) {
                builder.addTestDevice("02348B2089D15A33E19DBC1846A1E7EB");
                builder.addTestDevice("2D34F99FDAA5E4BAE07FB77308DEB6B5");
                builder.addTestDevice("ED2CDAE4E471F79DCBB37F1016D131AD");
                builder.addTestDevice("EB00F9C123379116C3908F611DFEF864");
                builder.addTestDevice("5CDE62AC301C9F5E7EED649705DFAF57");
            }

            final AdView _bannerView = bannerView;
            bannerView.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    // Swaps the purchase image for the banner; if no image view was passed, the
                    // banner stays hidden.
                    if (imageView != null) {
                        imageView.setVisibility(View.GONE);
                        _bannerView.setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public void onAdFailedToLoad(int errorCode) {
                    // When loading fails, the whole banner strip is hidden.
                    if (bannerLayout != null) {
                        // hide banner
                        bannerLayout.setVisibility(View.GONE);
                        _bannerView.setVisibility(View.GONE);
                    }
                }
            });
            bannerView.loadAd(builder.build());
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    /**
     * Each callback that changes state marks mainRefresh and pushes the change into the adapter;
     * these callbacks do nothing while no adapter exists.
     */
    private void setupFunctionDialog() {
        functionDialog = new PaintingMenuHelper(this);
        functionDialog.setOnFunctionListener(new PaintingMenuHelper.FunctionListener() {
            @Override
            public void onRefresh(boolean result) {
                if (paintingAdapter != null) {
                    mainRefresh = true;
                    paintingAdapter.notifyAdapterDataSetChanged();
                }
            }

            @Override
            public void onAdLimitRemoveChange(String paintingId) {
                if (paintingAdapter != null) {
                    mainRefresh = true;
                    paintingAdapter.adLimitRemoveChange(paintingId);
                }
            }

            @Override
            public void onAdFinishedRefresh(PaintingItem paintingItem) {
                if (paintingItem != null) {
                    if (paintingAdapter != null) {
                        mainRefresh = true;
                        paintingAdapter.adFinishedRefresh(paintingItem);
                    }
                }
            }

            @Override
            public void onRemoveAd() {
                // Drops ads from the grid and reruns setupBanner, which collapses the strip only
                // if App.hasSubscription is now set.
                if (paintingAdapter != null) {
                    removeAd = true;
                    paintingAdapter.removeAd();
                    setupBanner();
                }
            }

            @Override
            public void onPublishedRefreshed() {

            }

            @Override
            public void onAdsPopupDialogDismiss() {

            }

            @Override
            public void onAdStateChange(PaintingItem paintingItem) {
                if (paintingAdapter != null) {
                    mainRefresh = true;
                    paintingAdapter.adSateChange(paintingItem);
                }
            }
        });
    }

    private void readBookItem() {
        // Leaves book null when the extra is missing, and every later use checks for null. An
        // extra of another type fails the cast with a ClassCastException.
        Intent intent = getIntent();
        if(intent != null) {
            Serializable serializable = intent.getSerializableExtra(BOOK_ITEM);
            if(serializable != null) {
                book = (Book) serializable;
            }
        }
    }

    private void setupAdapter() {
        paintingAdapter = new PaintingGridAdapter(this);
        paintingAdapter.setOnGalleryListener(new PaintingGridAdapter.OnGalleryListener() {
            @Override
            public void onGoDetail(PaintingItem paintingItem) {
                if(paintingItem != null) {
                    // Tags the item with this book's id before the helper acts on it.
                    if(book != null) paintingItem.bookId = book.id;
                    functionDialog.onItemClick(paintingItem);
                }
            }

            @Override
            public void onBanner(String url, boolean isWeb) {
                // Null URLs are ignored.
                if(url != null && functionDialog != null) {
                    functionDialog.goBannerLink(url, isWeb);
                }
            }
        });

        mRecyclerView.setAdapter(paintingAdapter);
    }

    private void setupRecyclerView() {
        layoutManager = new GridLayoutManager(this, 2);
        // Position 0 takes both columns, so five items lay out as rows [0], [1,2], [3,4].
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                if (position == 0) { // first item spans both columns
                    return 2;
                } else {
                    return 1;
                }
            }
        });

        mRecyclerView.setLayoutManager(layoutManager);
        // Spacing between cells comes from the book_grid_gap dimension.
        MarginItemDecoration itemDecoration = new MarginItemDecoration(this, R.dimen.book_grid_gap);
        mRecyclerView.addItemDecoration(itemDecoration);
    }

    private void loadPaintings() {
        // book.paintingItemList holds a JSON array of integer painting ids; for example "[12,40]"
        // yields ids 12 and 40, and each item is built from its string form "12" or "40".
        if(book != null && book.paintingItemList != null) {
            Gson gson = new Gson();
            java.lang.reflect.Type type = new TypeToken<ArrayList<Integer>>() {
            }.getType();
            ArrayList<Integer> books = gson.fromJson(this.book.paintingItemList, type);

            // A null or empty id list leaves the adapter untouched.
            if(books != null && books.size() > 0) {
                ArrayList<PaintingItem> paintingItems = new ArrayList<>();
                for(int paintingId : books) {
                    PaintingItem paintingItem = new PaintingItem.Builder().build(String.valueOf(paintingId));
                    // Items the builder cannot produce, or whose state is below
                    // App.SHOW_ITEM_STATE, are left out; if every item is filtered out, the
                    // adapter gets an empty list.
                    if(paintingItem != null && paintingItem.state >= App.SHOW_ITEM_STATE) {
                        paintingItems.add(paintingItem);
                    }
                }
                paintingAdapter.setData(paintingItems);
            }
        }
    }

    private void setupToolbar() {
        // Inflates the app bar layout as the first child of action_bar_root and makes its toolbar
        // the support action bar. If that root is missing, only the up-arrow flag is set on
        // whatever action bar exists.
        ViewGroup rootView = (ViewGroup) findViewById(R.id.action_bar_root);

        if (rootView != null) {
            View view = getLayoutInflater().inflate(R.layout.app_bar_layout, rootView, false);
            rootView.addView(view, 0);
            Toolbar tb = (Toolbar) findViewById(R.id.toolbar);

            setSupportActionBar(tb);
            if(book != null) {
                setTitle(book.name);
            }
            tb.setTitleTextColor(App.getContext().getResources().getColor(R.color.white));
            tb.setNavigationIcon(App.getContext().getResources().getDrawable(R.drawable.btn_top_back));
            // The toolbar's back icon goes through onBackPressed so that the menu check and the
            // result extras apply.
            tb.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onBackPressed();
                }
            });
        }

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    @Override
    public void onBackPressed() {
        // An open painting menu takes the back press and closes, instead of leaving the screen.
        if(functionDialog != null && functionDialog.getIsMenuShown()) {
            functionDialog.closeMenu();
            return;
        }

        // Reports both flags to the launching activity as extras, with result code 0.
        Intent intent = new Intent();
        intent.putExtra("mainRefresh", mainRefresh);
        intent.putExtra("removeAd", removeAd);
        setResult(0, intent);
        super.onBackPressed();
    }
}
