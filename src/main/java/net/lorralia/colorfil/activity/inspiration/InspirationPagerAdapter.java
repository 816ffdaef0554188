/*
 * Supplies the pages of a three-tab pager: a two-column grid of popular posts, a list of top users
 * and a list of followed users' posts, each built from a pooled layout holding one RecyclerView.
 * When a page is instantiated without an adapter, its adapter is created, its item callbacks are
 * forwarded to the OnPageAdapterListener, and onRequest(position) asks the host to fetch data. The
 * host then pushes results through setPopularPost, setTopUser or setPublishedItem, which fill the
 * adapter and call setLoadFinished to hide the spinner and show the list. destroyItem drops the
 * page's adapter and cached views, so the next instantiation starts over and requests again.
 */
package net.lorralia.colorfil.activity.inspiration;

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

import com.google.android.gms.ads.formats.UnifiedNativeAd;

import java.util.ArrayList;
import java.util.List;

import net.lorralia.colorfil.App;
import net.lorralia.colorfil.GlideUtils;
import net.lorralia.colorfil.R;
import net.lorralia.colorfil.activity.main.MarginItemDecoration;
import net.lorralia.colorfil.activity.myColorfil.PostAdapter;
import net.lorralia.colorfil.model.FriendUser;
import net.lorralia.colorfil.model.Post;
import net.lorralia.colorfil.model.TopUser;

public class InspirationPagerAdapter extends PagerAdapter {
  private Activity activity;
  /**
   * Holds page layouts released by destroyItem so obtainPageView can reuse them instead of
   * inflating; the pool created in the constructor keeps at most 10 and guards acquire and release
   * with a lock.
   */
  private Pools.SimplePool<View> viewPool;

  /**
   * Indexed by page position; a null slot means the page has not been set up since creation or
   * since the last destroyItem, which instantiateItem uses to decide whether to configure it.
   */
  private ProgressBar[]    progressBars;
  private RecyclerView[]   recyclerViews;
  private GridLayoutManager   gridLayoutManager;
  private LinearLayoutManager linearLayoutManager;

  private PopularPostAdapter popularAdapter;
  private TopUserAdapter topUserAdapter;
  private PostAdapter publishedAdapter;

  /**
   * Empty-state message for the following page only; it is cleared in destroyItem, and
   * setNoImageVisible and the text setters skip it while it is null.
   */
  private TextView       noImageText;
  private OnPageAdapterListener listener;

  /**
   * getCount returns this value, so it sets how many tabs the pager shows.
   */
  private int pageCount = 3;

  /**
   * Callbacks to the host: onRequest asks it to load data for a page position, postsMoreLoad asks
   * for the next batch of followed posts, and the rest forward taps from the three inner adapters.
   */
  public interface OnPageAdapterListener {
    void onRequest(int pos);
    void onPostDetail(int id);
    void onProfile(int id);
    void onLike(Post post);
    void onComment(Post post);
    void onGoDrawing(int postId, int imageId);
    void onReport(Post post);
    void onUnLike(Post post);
    void onLikeList(int postId);
    void postsMoreLoad();
    void onFollow(TopUser topUser);
    void onUnFollow(TopUser topUser);
  }

  InspirationPagerAdapter(Activity activity, int pageCount) {
    this.activity = activity;
    this.pageCount = this.pageCount;
    viewPool = new Pools.SynchronizedPool<>(10);
    recyclerViews = new RecyclerView[this.pageCount];
    progressBars = new ProgressBar[this.pageCount];
  }

  public void setOnPageAdapterListener(OnPageAdapterListener listener) {
    this.listener = listener;
  }

  /**
   * Returns a pooled page view if one is free, otherwise inflates page_drawings with attachToRoot
   * false because instantiateItem adds it to the container itself.
   */
  private View obtainPageView(ViewGroup container) {
    View view = viewPool.acquire();
    if (view == null) {
      view = activity.getLayoutInflater().inflate(R.layout.page_drawings, container, false);
    }
    return view;
  }

  @Override
  public CharSequence getPageTitle(int position) {
    // Positions other than 0, 1 and 2 get this empty title.
    String title = "";
    if (position == 0) {
      title = App.getContext().getResources().getString(R.string.inspiration_tab_popular);
    } else if (position == 1) {
      title = App.getContext().getResources().getString(R.string.inspiration_tab_top_users);
    } else if (position == 2) {
      title = App.getContext().getResources().getString(R.string.inspiration_tab_following);
    }

    return title;
  }

  @Override
  public Object instantiateItem(ViewGroup container, final int position) {

    View view = obtainPageView(container);

    // An adapter is created only when missing, so the fetch request fires once per page lifetime;
    // a page re-instantiated before destroyItem keeps its adapter and asks for nothing.
    if (position == 0) {
      if (popularAdapter == null) {
        popularAdapter = new PopularPostAdapter(activity);
        popularAdapter.setOnItemListener(new PopularPostAdapter.OnItemListener() {
          @Override
          public void onLoadFinished() {
            // position is captured, so each adapter reports completion for its own page.
            setLoadFinished(position);
          }

          @Override
          public void onPostDetail(int id) {
            if (listener != null) {
              listener.onPostDetail(id);
            }
          }
        });
        // With no listener set yet, no request is sent and the page stays on its spinner until a
        // setter pushes data.
        if (listener != null) {
          listener.onRequest(position);
        }
      }
    } else if (position == 1) {
      if (topUserAdapter == null) {
        topUserAdapter = new TopUserAdapter(activity);
        topUserAdapter.setOnItemListener(new TopUserAdapter.UserActionListener() {
          @Override
          public void onLoadFinished() {
            setLoadFinished(position);
          }

          @Override
          public void onProfile(int id) {
            if (listener != null) {
              listener.onProfile(id);
            }
          }

          @Override
          public void onFollow(TopUser topUser) {
            if (listener != null) {
              listener.onFollow(topUser);
            }
          }

          @Override
          public void onUnFollow(TopUser topUser) {
            if (listener != null) {
              listener.onUnFollow(topUser);
            }
          }
        });
        if (listener != null) {
          listener.onRequest(position);
        }
      }
    } else if (position == 2) {
      if (publishedAdapter == null) {
        publishedAdapter = new PostAdapter(activity, false, false);
        publishedAdapter.setOnItemListener(new PostAdapter.OnItemListener() {
          @Override
          public void onLoadFinished() {
            setLoadFinished(position);
          }

          @Override
          public void onProfile(int id) {
            if (listener != null) {
              listener.onProfile(id);
            }
          }

          @Override
          public void onDelete(Post post) {

          }

          @Override
          public void onLike(Post post) {
            if (listener != null) {
              listener.onLike(post);
            }
          }

          @Override
          public void onUnLike(Post post) {
            if (listener != null) {
              listener.onUnLike(post);
            }
          }

          @Override
          public void onComment(Post post) {
            // Null posts are dropped here so the host never receives them.
            if (listener != null && post != null) {
              listener.onComment(post);
            }
          }

          @Override
          public void onGoDrawing(int postId, int imageId) {
            // Only positive ids are forwarded; a zero or negative post or image id is ignored.
            if (listener != null && postId > 0 && imageId > 0) {
              listener.onGoDrawing(postId, imageId);
            }
          }

          @Override
          public void onReport(Post post) {
            if (listener != null && post != null) {
              listener.onReport(post);
            }
          }

          @Override
          public void onLikeList(int postId) {
            if (listener != null) {
              listener.onLikeList(postId);
            }
          }
        });
        if (listener != null) {
          listener.onRequest(position);
        }
      }
    }

    // Setup below runs only when no RecyclerView is cached for this position; a pooled view may
    // come from any page, so its earlier configuration is undone first.
    RecyclerView rv = recyclerViews[position];
    if (rv == null) {
      rv = view.findViewById(R.id.rv);
      // Removes listeners left by the page this view last served, such as page 2's load-more
      // listener, so they do not stack up.
      rv.clearOnScrollListeners();
      // The view's own padding is stored in its tag the first time it is seen; e.g. a view once
      // padded for the grid gets that stored padding back when reused for the user list.
      if (rv.getTag() == null) {
        rv.setTag(new int[]{rv.getPaddingLeft(), rv.getPaddingTop(), rv.getPaddingRight(), rv.getPaddingBottom()});
      }
      int[] basePadding = (int[]) rv.getTag();
      rv.setPadding(basePadding[0], basePadding[1], basePadding[2], basePadding[3]);
      // Drops a decoration left from earlier grid use so the list pages get no grid gaps.
      if (rv.getItemDecorationCount() > 0) {
        rv.removeItemDecorationAt(0);
      }
      if (position == 0) {
        int padding = App.getContext().getResources().getDimensionPixelSize(R.dimen.section_recyclerView_grid);
        int paddingL = App.getContext().getResources().getDimensionPixelSize(R.dimen.section_recyclerView_grid);
        int paddingT = App.getContext().getResources().getDimensionPixelSize(R.dimen.section_recyclerView_grid);
        if (rv.getItemDecorationCount() > 0) {
          rv.removeItemDecorationAt(0);
        }
        // Two-column grid with sheet_grid_gap margins between cells and no bottom padding.
        rv.addItemDecoration(new MarginItemDecoration(activity, R.dimen.sheet_grid_gap));
        rv.setPadding(padding, paddingT, paddingL, 0);
        rv.setHasFixedSize(false);
        gridLayoutManager = new GridLayoutManager(activity, 2);
        rv.setLayoutManager(gridLayoutManager);
      } else if (position == 1) {
        linearLayoutManager = new LinearLayoutManager(activity);
        rv.setLayoutManager(linearLayoutManager);
      } else if (position == 2) {
        linearLayoutManager = new LinearLayoutManager(activity);
        rv.setLayoutManager(linearLayoutManager);
        // Only the following page loads in batches, so only it gets the load-more listener.
        addScrollListener(rv);
      }
      if (position == 0) {
        rv.setAdapter(popularAdapter);
      } else if (position == 1) {
        rv.setAdapter(topUserAdapter);
      } else if (position == 2) {
        rv.setAdapter(publishedAdapter);
      }
      // Caching the RecyclerView marks this page configured until destroyItem clears the slot.
      recyclerViews[position] = rv;

      // A newly configured page starts with a centered indeterminate spinner and a hidden list;
      // setLoadFinished reverses this.
      ProgressBar progressBar = progressBars[position];
      if (progressBar == null) {
        RelativeLayout rl = view.findViewById(R.id.rl_root);
        progressBar = new ProgressBar(activity, null, android.R.attr.progressBarStyle);
        progressBar.setIndeterminate(true);
        progressBar.setVisibility(View.VISIBLE);
        rv.setVisibility(View.GONE);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.addRule(RelativeLayout.CENTER_IN_PARENT);
        progressBar.setLayoutParams(lp);
        // When the layout holds more than one child, its last child is treated as a view added for
        // an earlier page and removed before the spinner is added.
        if (rl.getChildCount() > 1) {
          rl.removeViewAt(rl.getChildCount() - 1);
        }
        rl.addView(progressBar);
        progressBars[position] = progressBar;
      }

      if (position == 2 && noImageText == null) {
        RelativeLayout rl = view.findViewById(R.id.rl_root);
        noImageText = new TextView(activity);
        noImageText.setVisibility(View.GONE);
        noImageText.setTextSize(TypedValue.COMPLEX_UNIT_PX, App.getContext().getResources().getDimensionPixelSize(R.dimen.my_colorfil_recyclerview_text_size));
        noImageText.setText(R.string.inspiration_following_no_image);
        rv.setVisibility(View.GONE);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.addRule(RelativeLayout.CENTER_IN_PARENT);
        noImageText.setLayoutParams(lp);
        // Removes a trailing child left by an earlier page, unless it is the spinner just added
        // above.
        if (rl.getChildCount() > 1 && rl.getChildAt(rl.getChildCount() - 1) != progressBars[position]) {
          rl.removeViewAt(rl.getChildCount() - 1);
        }
        rl.addView(noImageText);
      }
    }

    // A page whose adapter already has items, e.g. page 0 re-instantiated with posts loaded, shows
    // its list at once; an empty adapter leaves the spinner until setLoadFinished.
    if (position == 0) {
      if (popularAdapter != null && popularAdapter.getItemCount() > 0) {
        ProgressBar pb = progressBars[position];
        rv.setVisibility(View.VISIBLE);
        pb.setVisibility(View.GONE);
      }
    } else if (position == 1) {
      if (topUserAdapter != null && topUserAdapter.getItemCount() > 0) {
        ProgressBar pb = progressBars[position];
        rv.setVisibility(View.VISIBLE);
        pb.setVisibility(View.GONE);
      }
    } else if (position == 2) {
      if (publishedAdapter != null && publishedAdapter.getItemCount() > 0) {
        ProgressBar pb = progressBars[position];
        rv.setVisibility(View.VISIBLE);
        pb.setVisibility(View.GONE);
      }
    }

    // The page view itself is returned as the key object, matching the identity check in
    // isViewFromObject.
    container.addView(view);

    return view;
  }

  private void addScrollListener(RecyclerView rv) {
    rv.addOnScrollListener(new RecyclerView.OnScrollListener() {
      @Override
      public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        LinearLayoutManager lm = (LinearLayoutManager) recyclerView.getLayoutManager();
        // Only a fully visible last item counts, so a partly shown last row does not trigger
        // loading.
        int lastVisiblePosition = lm.findLastCompletelyVisibleItemPosition();
        // With an empty adapter this is -1 and the check below is skipped.
        int lastItemPosition = recyclerView.getAdapter().getItemCount() - 1;
        // Load more once the trailing progress row is fully visible
        if (lastItemPosition > -1) {
          if (lastVisiblePosition == lastItemPosition) {
            // More posts are requested only when that last item is the adapter's progress row;
            // this runs on every scroll callback while the row stays fully visible.
            if (publishedAdapter != null && publishedAdapter.isProgressbar(lastItemPosition)) {
              if (listener != null) {
                listener.postsMoreLoad();
              }
            }
          }
        }
      }
    });
  }

  @Override
  public void destroyItem(ViewGroup container, int position, Object object) {
    // Clearing and nulling the adapter means the next instantiateItem for this position builds a
    // new one and sends onRequest again.
    if (position == 0) {
      if (popularAdapter != null) {
        popularAdapter.clearAll();
      }
      popularAdapter = null;
    } else if (position == 1) {
      if (topUserAdapter != null) {
        topUserAdapter.clearAll();
      }
      topUserAdapter = null;
    } else if (position == 2) {
      if (publishedAdapter != null) {
        publishedAdapter.clearAll();
      }
      publishedAdapter = null;
    }
    RecyclerView rv = recyclerViews[position];
    if (rv != null) {
      // Detaching the adapter and child views before the layout goes to the pool keeps a reused
      // view from showing this page's rows.
      rv.setAdapter(null);
      rv.removeAllViews();
    }
    // Nulling these slots makes the next instantiateItem reconfigure the page from scratch.
    recyclerViews[position] = null;
    progressBars[position] = null;
    if (position == 2) {
      noImageText = null;
    }
    GlideUtils.get(activity).clearMemory();
    // The layout returns to the pool and leaves the container; when the pool already holds 10
    // views it is not kept.
    viewPool.release((View) object);
    container.removeView((View) object);
  }

  @Override
  public int getCount() {
    return pageCount;
  }

  @Override
  public boolean isViewFromObject(View view, Object object) {
    return object == view;
  }

  /**
   * Swaps the spinner for the list of page pos when they exist, then posts notifyDataSetChanged to
   * the UI thread so the pager refreshes.
   */
  public void setLoadFinished(int pos) {
    ProgressBar pb = progressBars[pos];
    if (pb != null) {
      pb.setVisibility(View.GONE);
    }
    RecyclerView rv = recyclerViews[pos];
    if (rv != null) {
      rv.setVisibility(View.VISIBLE);
    }

    activity.runOnUiThread(new Runnable() {
      @Override
      public void run() {
        notifyDataSetChanged();
      }
    });
  }

  /**
   * Data for a page with no adapter (never instantiated or destroyed) is dropped and the spinner
   * is left alone.
   */
  public void setPopularPost(ArrayList<Post> list) {
    if (popularAdapter != null) {
      popularAdapter.setData(list);
      setLoadFinished(0);
    }
  }

  public void setTopUser(ArrayList<TopUser> list) {
    if (topUserAdapter != null) {
      topUserAdapter.setData(list);
      setLoadFinished(1);
    }
  }

  /**
   * Shows or hides the following page's empty-state text and switches its list background between
   * bg when hidden and gray_hr when shown.
   */
  public void setNoImageVisible(boolean visible) {
    if (noImageText != null) {
      noImageText.setVisibility(visible ? View.VISIBLE : View.GONE);
    }
    RecyclerView rv = recyclerViews[2];
    if (rv != null) {
      if (!visible) {
        rv.setBackgroundResource(R.color.bg);
      } else {
        rv.setBackgroundResource(R.color.gray_hr);
      }
    }
  }

  /**
   * pos is passed straight to PostAdapter.setData; any successful load hides the empty message.
   */
  public void setPublishedItem(int pos, ArrayList<Post> list) {
    if (publishedAdapter != null) {
      publishedAdapter.setData(pos, list);
      setLoadFinished(2);
      setNoImageVisible(false);
    }
  }

  /**
   * Empty result: clears posts, resets the message to the no-image text, since it may still hold
   * the sign-in text, and shows it.
   */
  public void clearPublishedItem() {
    if (publishedAdapter != null) {
      publishedAdapter.clearAll();
      if (noImageText != null) {
        noImageText.setText(R.string.inspiration_following_no_image);
      }
      setLoadFinished(2);
      setNoImageVisible(true);
    }
  }

  /**
   * Unlike clearPublishedItem, the visibility steps run even when the adapter is null; the message
   * changes only if page 2's text view exists.
   */
  public void notSignInPublishedItem() {
    if (publishedAdapter != null) {
      publishedAdapter.clearAll();
    }
    if (noImageText != null) {
      noImageText.setText(R.string.my_colorfil_published_not_sign_in);
    }
    setLoadFinished(2);
    setNoImageVisible(true);
  }

  public void notifyDataSetChangedForFollowingPost() {
    if (publishedAdapter != null) {
      publishedAdapter.notifyDataSetChanged();
    }
  }

  public void notifyDataSetChangedForTopUser() {
    if (topUserAdapter != null) {
      topUserAdapter.notifyDataSetChanged();
    }
  }

  /**
   * Shuffles whichever of the popular and top-user pages are instantiated; the following page is
   * never shuffled.
   */
  public void shuffle() {
    if (topUserAdapter != null) {
      topUserAdapter.shuffle();
    }
    if (popularAdapter != null) {
      popularAdapter.shuffle();
    }
  }

  public void changeCommentCount(int position, int count) {
    if (publishedAdapter != null) {
      publishedAdapter.changeCommentCount(position, count);
    }
  }

  public void changeUserFollow(int position, boolean follow) {
    if (topUserAdapter != null) {
      topUserAdapter.changeUserFollow(position, follow);
    }
  }

  /**
   * Returns null when the top-user page has no adapter, so callers must check.
   */
  public ArrayList<FriendUser> getShortTopUsers() {
    if (topUserAdapter != null) {
      return topUserAdapter.getShortTopUsers();
    }
    return null;
  }

  /**
   * Native ads go to the popular page only and are dropped when it has no adapter.
   */
  public void setNativeAdList(List<UnifiedNativeAd> list, boolean remove) {
    if (popularAdapter != null) {
      popularAdapter.setNativeAdList(list, remove);
    }
  }
}
