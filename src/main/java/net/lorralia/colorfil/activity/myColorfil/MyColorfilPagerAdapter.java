/*
 * Builds a two-page pager for the user's own works and published posts. Page 0 is a two-column
 * grid backed by a SectionAdapter; page 1 is a list backed by a PostAdapter that asks for more
 * posts when scrolled to its progress row. instantiateItem takes a page view from a pool or
 * inflates one, creates the page's adapter if needed, wires its RecyclerView, and adds a spinner
 * and an empty-state text to the page's rl_root; destroyItem tears all of that down. Data that
 * reaches setMyItem or setPublishedItem before its page exists is parked and applied on the next
 * instantiateItem, and item events are forwarded to one MyColorfilListener.
 */
package net.lorralia.colorfil.activity.myColorfil;

import android.app.Activity;
import android.support.v4.util.Pools;
import android.support.v4.view.PagerAdapter;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

import net.lorralia.colorfil.App;
import net.lorralia.colorfil.GlideUtils;
import net.lorralia.colorfil.R;
import net.lorralia.colorfil.activity.main.MarginItemDecoration;
import net.lorralia.colorfil.activity.main.SectionAdapter;
import net.lorralia.colorfil.model.ContentItem;
import net.lorralia.colorfil.model.Post;
import net.lorralia.colorfil.model.painting.PaintingItem;

public class MyColorfilPagerAdapter extends PagerAdapter {
    private Activity activity;
    /**
     * Holds detached page views for reuse; the SynchronizedPool keeps at most 10.
     */
    private Pools.SimplePool<View> viewPool;

    /**
     * Per-page views indexed by pager position (0 works, 1 published); a null slot means that page
     * must be wired again.
     */
    private RecyclerView[] recyclerViews;
    private ProgressBar[] progressBars;
    private TextView[] emptyTexts;

    private SectionAdapter myWorkAdapter;
    private PostAdapter publishedAdapter;
    /** Works and published posts that came back before their page was made; instantiateItem hands them on. */
    private ArrayList<? extends ContentItem> pendingMy;
    private ArrayList<Post> pendingPublished;
    /**
     * Stored with pendingPublished so the deferred setData gets the same total count.
     */
    private int pendingPublishedTotal;

    private GridLayoutManager gridLayoutManager;
    private LinearLayoutManager linearLayoutManager;

    private int pageCount = 2; // 기본
    /**
     * The last view handed out by instantiateItem; each call overwrites it.
     */
    private View currentPageView;

    /**
     * Receives all forwarded events; each forward is skipped while it is null.
     */
    private MyColorfilListener followAdapter;

    public void setOnPageAdapterListener(MyColorfilListener listener) {
        this.followAdapter = listener;
    }

    public interface MyColorfilListener {
        void onGoDetail(PaintingItem item);

        void postsMoreLoad();

        void onLike(Post post);

        void onUnLike(Post post);

        void onComment(int postPk);

        void onDelete(Post post);

        void onLikeList(int postPk);
    }

    MyColorfilPagerAdapter(Activity activity, int pageType) {
        this.activity = activity;

        this.pageCount = pageCount;

        this.viewPool = new Pools.SynchronizedPool<>(10);

        // Arrays are sized to pageCount and indexed directly by pager position.
        this.recyclerViews = new RecyclerView[pageCount];
        this.progressBars = new ProgressBar[pageCount];
        this.emptyTexts = new TextView[pageCount];
    }

    /**
     * Reuses a pooled view when one is free; otherwise inflates page_drawings unattached, because
     * instantiateItem adds it to the container itself.
     */
    private View obtainPageView(ViewGroup parent) {
        View pageView = this.viewPool.acquire();
        if (pageView == null) {
            pageView = activity.getLayoutInflater().inflate(R.layout.page_drawings, parent, false);
        }

        return pageView;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        currentPageView = this.obtainPageView(container);

        // An adapter lives until destroyItem nulls it, so a page created again after a destroy
        // gets a fresh, empty adapter.
        if (position == 0) {
            if (myWorkAdapter == null) {
                myWorkAdapter = new SectionAdapter(activity);
                myWorkAdapter.setOnSectionGalleryListener(new SectionAdapter.SectionListener() {
                    @Override
                    public void onBanner(String url, boolean enforced) {
                    }

                    @Override
                    public void onGoDetail(PaintingItem item) {
                        if (followAdapter != null) {
                            followAdapter.onGoDetail(item);
                        }
                    }
                });
            }

        } else if (position == 1) {
            if (publishedAdapter == null) {
                publishedAdapter = new PostAdapter(activity, true, true);
                publishedAdapter.setOnItemListener(new PostAdapter.OnItemListener() {
                    @Override
                    public void onProfile(int userPk) {
                    }

                    @Override
                    public void onComment(Post item) {
                        if (followAdapter != null && item != null) {
                            followAdapter.onComment(item.pk);
                        }
                    }

                    @Override
                    public void onReport(Post item) {
                    }

                    @Override
                    public void onLoadFinished() {
                        // A finished post load hides page 1's spinner and shows its list.
                        setLoadFinished(1);
                    }

                    @Override
                    public void onLike(Post item) {
                        if (followAdapter != null) {
                            followAdapter.onLike(item);
                        }
                    }

                    @Override
                    public void onUnLike(Post item) {
                        if (followAdapter != null) {
                            followAdapter.onUnLike(item);
                        }
                    }

                    @Override
                    public void onDelete(Post item) {
                        if (followAdapter != null) {
                            followAdapter.onDelete(item);
                        }
                    }

                    @Override
                    public void onLikeList(int postPk) {
                        if (followAdapter != null) {
                            followAdapter.onLikeList(postPk);
                        }
                    }

                    @Override
                    public void onGoDrawing(int colorPk, int painingPk) {

                    }
                });
            }
        }

        // Views are wired only when the slot is empty; destroyItem clears the slot, so every fresh
        // instantiate rewires even a pooled view.
        RecyclerView recyclerView = this.recyclerViews[position];
        if (recyclerView == null) {
            recyclerView = (RecyclerView) currentPageView.findViewById(R.id.rv);
            if (position == 0) {
                int gridLeftMargin = App.getContext().getResources().getDimensionPixelSize(R.dimen.section_recyclerView_grid);
                int gridRightMargin = App.getContext().getResources().getDimensionPixelSize(R.dimen.section_recyclerView_grid);
                int gridTopMargin = App.getContext().getResources().getDimensionPixelSize(R.dimen.section_recyclerView_grid);
                // Removes one existing decoration first so a pooled view that already has the
                // margin decoration does not get it twice.
                if (recyclerView.getItemDecorationCount() > 0) {
                    recyclerView.removeItemDecorationAt(0);
                }
                recyclerView.addItemDecoration(new MarginItemDecoration(activity, R.dimen.sheet_grid_gap));

                recyclerView.setPadding(gridLeftMargin, gridTopMargin, gridRightMargin, 0);
                recyclerView.setHasFixedSize(false);

                gridLayoutManager = new GridLayoutManager(activity, 2);
                recyclerView.setLayoutManager(gridLayoutManager);

            } else if (position == 1) {
                linearLayoutManager = new LinearLayoutManager(activity);
                recyclerView.setLayoutManager(linearLayoutManager);

                // Clearing first leaves a reused view with exactly one paging listener.
                recyclerView.clearOnScrollListeners();
                addPagingScrollListener(recyclerView);
            }

            if (position == 0) {
                recyclerView.setAdapter(myWorkAdapter);

            } else if (position == 1) {
                recyclerView.setAdapter(publishedAdapter);
            }
            this.recyclerViews[position] = recyclerView;

            if (this.progressBars[position] == null) {
                RelativeLayout rootLayout = (RelativeLayout) currentPageView.findViewById(R.id.rl_root);

                ProgressBar progressBar = new ProgressBar(activity, null, android.R.attr.progressBarStyle);
                progressBar.setIndeterminate(true);
                progressBar.setVisibility(View.VISIBLE);
                // The list stays hidden behind the spinner until setLoadFinished or the
                // adapter-count check below reveals it.
                recyclerView.setVisibility(View.GONE);
                RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
                lp.topMargin = App.getContext().getResources().getDimensionPixelSize(R.dimen.artist_cover_image_height);
                progressBar.setLayoutParams(lp);
                // Every child of rl_root after the first is removed before adding.
                // This keeps a reused page view from stacking another overlay.
                int childIndex = rootLayout.getChildCount();
                while (childIndex > 1) {
                    rootLayout.removeViewAt(--childIndex);
                }
                rootLayout.addView(progressBar);
                this.progressBars[position] = progressBar;
            }

            if (this.emptyTexts[position] == null) {
                RelativeLayout rootLayout = (RelativeLayout) currentPageView.findViewById(R.id.rl_root);

                TextView textView = new TextView(activity);
                textView.setVisibility(View.GONE);
                textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, App.getContext().getResources().getDimensionPixelSize(R.dimen.my_colorfil_recyclerview_text_size));
                if (position == 0) {
                    textView.setText(R.string.my_colorfil_work_no_image);

                } else if (position == 1) {
                    textView.setText(R.string.my_colorfil_published_no_image);
                }

                recyclerView.setVisibility(View.GONE);
                RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
                lp.topMargin = App.getContext().getResources().getDimensionPixelSize(R.dimen.artist_cover_image_height);
                textView.setLayoutParams(lp);

                // When the spinner block above has just run, rl_root holds its first child plus
                // the spinner, so the last child is removed only when more than two are present.
                // This leaves one spinner and one empty text.
                int childIndex = rootLayout.getChildCount();
                if (childIndex > 2) {
                    rootLayout.removeViewAt(childIndex - 1);
                }
                rootLayout.addView(textView);
                this.emptyTexts[position] = textView;
            }
        }

        // If the adapter already holds items, the list is shown at once instead of waiting for a
        // load callback.
        if (position == 0) {
            if (myWorkAdapter != null && myWorkAdapter.getItemCount() > 0) {
                ProgressBar progressBar = this.progressBars[position];
                recyclerView.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
            }

        } else if (position == 1) {
            if (publishedAdapter != null && publishedAdapter.getItemCount() > 0) {
                ProgressBar progressBar = this.progressBars[position];
                recyclerView.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
            }
        }

        // Parked data is applied only after the adapter and views exist, so setMyItem and
        // setPublishedItem take their adapter branch instead of parking the data again.
        if (position == 0 && pendingMy != null) {
            setMyItem(pendingMy);
            pendingMy = null;
        }

        if (position == 1 && pendingPublished != null) {
            setPublishedItem(pendingPublishedTotal, pendingPublished);
            pendingPublished = null;
        }

        container.addView(currentPageView);

        return currentPageView;
    }

    /**
     * Asks for the next page when the last item is fully visible and the published adapter reports
     * that index as its progress row; an empty list (last index -1) never triggers it.
     */
    private void addPagingScrollListener(RecyclerView recyclerView) {
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                int lastVisibleItemPosition = layoutManager.findLastCompletelyVisibleItemPosition();
                int totalLastItemIndex = recyclerView.getAdapter().getItemCount() - 1;
                // 추가 로딩체크
                if (totalLastItemIndex > -1 && lastVisibleItemPosition == totalLastItemIndex) {
                    if (publishedAdapter != null) {
                        if (publishedAdapter.isProgressbar(totalLastItemIndex)) {
                            if (followAdapter != null) {
                                followAdapter.postsMoreLoad(); // more load
                            }
                        }
                    }
                }
            }
        });
    }

    /**
     * Clears and drops the page's adapter so the next instantiateItem rebuilds it. It also clears
     * the cached list, progress bar and empty text, then returns the view to the pool before removing it from
     * the container.
     */
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        if (position == 0) {
            if (myWorkAdapter != null) {
                myWorkAdapter.clearAll();
            }
            myWorkAdapter = null;

        } else if (position == 1) {
            if (publishedAdapter != null) {
                publishedAdapter.clearAll();
            }
            publishedAdapter = null;
        }

        RecyclerView recyclerView = this.recyclerViews[position];
        if (recyclerView != null) {
            recyclerView.setAdapter(null);
            recyclerView.removeAllViews();
        }
        this.recyclerViews[position] = null;

        this.progressBars[position] = null;
        this.emptyTexts[position] = null;

        GlideUtils.get(activity).clearMemory();

        this.viewPool.release((View) object);
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        return this.pageCount;
    }

    /**
     * pageType indexes the per-page arrays directly, so it must be 0 or 1. The visibility changes
     * run on the calling thread, while the pager-wide notifyDataSetChanged is posted through
     * runOnUiThread.
     */
    public void setLoadFinished(int pageType) {
        ProgressBar progressBar = this.progressBars[pageType];
        if (progressBar != null) {
            progressBar.setVisibility(View.GONE);
        }

        RecyclerView recyclerView = this.recyclerViews[pageType];
        if (recyclerView != null) {
            recyclerView.setVisibility(View.VISIBLE);
        }

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                notifyDataSetChanged();
            }
        });
    }

    /**
     * true selects the works page (0) and false the published page (1). The list background turns
     * gray_hr while the empty text shows and bg while it is hidden; each step is skipped if its
     * view does not exist yet.
     */
    public void setNoImageVisible(boolean workOrPublished, boolean visible) {
        int pageType = 0; // work
        if (!workOrPublished) {
            pageType = 1; // published
        }

        TextView textView = this.emptyTexts[pageType];
        if (textView != null) {
            if (visible) {
                textView.setVisibility(View.VISIBLE);

            } else {
                textView.setVisibility(View.GONE);
            }
        }

        RecyclerView recyclerView = this.recyclerViews[pageType];
        if (recyclerView != null) {
            if (!visible) {
                recyclerView.setBackgroundResource(R.color.bg); // 있으면 배경색

            } else {
                recyclerView.setBackgroundResource(R.color.gray_hr); // 없다면 배경색 구분
            }
        }
    }

    /**
     * Can only turn the empty text on, when the works adapter ends up with zero items; it never
     * hides it.
     */
    public void notifyMyItemAdapterDataSetChanged() {
        if (myWorkAdapter != null) {
            myWorkAdapter.notifyAdapterDataSetChanged(false);
            if (myWorkAdapter.getItemCount() == 0) {
                setNoImageVisible(true, true);
            }
        }

        super.notifyDataSetChanged();
    }

    /**
     * Without an adapter the list is parked for page 0's next instantiateItem. An empty, non-null
     * list requests the empty text either way, which does nothing before the text view exists; a
     * null list is only stored or passed on.
     */
    public void setMyItem(ArrayList<? extends ContentItem> collect) {
        if (myWorkAdapter != null) {
            myWorkAdapter.setData(collect, true, true, true);

            setLoadFinished(0);
        } else {
            pendingMy = collect;
        }

        if (collect != null && collect.size() == 0) {
            setNoImageVisible(true, true);
        }
    }

    /**
     * Hides the empty text after handing the page to PostAdapter, even when collect is empty.
     * Parked data replaces any earlier parked page rather than adding to it.
     */
    public void setPublishedItem(int totalCount, ArrayList<Post> collect) {
        if (publishedAdapter != null) {
            publishedAdapter.setData(totalCount, collect);

            setLoadFinished(1);
            setNoImageVisible(false, false);
        } else {
            pendingPublishedTotal = totalCount;
            pendingPublished = collect;
        }
    }

    /**
     * Restores the normal empty message, since notSignInPublishedItem may have swapped in another,
     * then shows it over the cleared list. Does nothing while page 1 has no adapter.
     */
    public void clearPublishedItem() {
        if (publishedAdapter != null) {
            publishedAdapter.clearAll();
            TextView publishedTextView = this.emptyTexts[1];
            if (publishedTextView != null) {
                publishedTextView.setText(R.string.my_colorfil_published_no_image);
            }

            setLoadFinished(1);
            setNoImageVisible(false, true);
        }
    }

    /**
     * Unlike clearPublishedItem, this runs its view updates even without an adapter; each one is
     * skipped when its view is null.
     */
    public void notSignInPublishedItem() {
        if (publishedAdapter != null) {
            publishedAdapter.clearAll();
        }
        TextView publishedTextView = this.emptyTexts[1];
        if (publishedTextView != null) {
            publishedTextView.setText(R.string.my_colorfil_published_not_sign_in);
        }

        setLoadFinished(1);
        setNoImageVisible(false, true);
    }

    /**
     * instantiateItem returns the page view itself as the key, so an identity check is enough.
     */
    @Override
    public boolean isViewFromObject(View view, Object object) {
        return object == view;
    }

    /**
     * These forward to the works adapter and are dropped while page 0 has no adapter.
     */
    public void adSateChange(PaintingItem item) {
        if (myWorkAdapter != null) {
            myWorkAdapter.adSateChange(item);
        }
    }

    public void adLimitRemoveChange(String filePath) {
        if (myWorkAdapter != null) {
            myWorkAdapter.adLimitRemoveChange(filePath);
        }
    }

    public void adFinishedRefresh(PaintingItem item) {
        if (myWorkAdapter != null) {
            myWorkAdapter.adFinishedRefresh(item);
        }
    }

    /**
     * Post updates go to the published adapter and are dropped while page 1 has no adapter.
     */
    public void changePostItem() {
        if (publishedAdapter != null) {
            publishedAdapter.notifyDataSetChanged();
        }
    }

    public void deletePostItem(Post post) {
        if (publishedAdapter != null) {
            publishedAdapter.removeItem(post);
        }
    }

    public void chagneCommentCount(int pos, int count) {
        if (publishedAdapter != null) {
            publishedAdapter.changeCommentCount(pos, count);
        }
    }
}
