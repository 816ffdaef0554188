/*
 * Drives a RecyclerView of comments that is filled page by page. setData appends each page and,
 * while the server total says more than PAGE_ITEM_COUNT remain, a placeholder Comment flagged
 * isProgressbar that shows as a progress row. Comments the user posts are put at the top and
 * tracked apart, and removed server comments are counted, so getCurrentItemCount and
 * getItemSizeAddLocal can derive offsets and totals. Row, popup menu, profile and translate taps
 * are resolved to the Comment at the current adapter position and passed to the OnItemListener the
 * caller sets.
 */
package net.lorralia.colorfil.activity.comment;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.view.ContextThemeWrapper;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.gms.ads.formats.NativeAppInstallAdView;
import com.google.android.gms.ads.formats.NativeContentAdView;

import java.util.ArrayList;

import net.lorralia.colorfil.App;
import net.lorralia.colorfil.GlideRequest;
import net.lorralia.colorfil.GlideRequests;
import net.lorralia.colorfil.GlideUtils;
import net.lorralia.colorfil.R;
import net.lorralia.colorfil.model.Comment;
import net.lorralia.colorfil.util.click.DebouncedClickListener;
import net.lorralia.colorfil.util.date.DateTimeUtils;
import net.lorralia.colorfil.util.transform.ProfileTransformation;
import net.lorralia.colorfil.util.preferences.AppPreferences;

public class CommentAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

  /**
   * This is the page size used to decide whether another page remains and whether a trailing
   * progress row is dropped from the count.
   */
  public static final int PAGE_ITEM_COUNT = 10;
  private Activity activity;
  private ArrayList<Comment> comments;
  /**
   * The server-reported total, replaced on every non-empty setData call.
   */
  private int totalCount;
  /**
   * Comments posted in this session, newest first. It is null until the first addComment, and
   * clearAll sets it back to null.
   */
  private ArrayList<Comment> localComments;
  /**
   * Counts removed comments that were not in localComments; getItemSizeAddLocal subtracts it.
   */
  private int deletedCount;
  private OnItemListener onItemListener;

  private GlideRequests requestManager;
  /**
   * A shared builder that each bindComment replaces before it loads into that holder's image.
   */
  private GlideRequest<Drawable> requestBuilder;

  public void setOnItemListener(OnItemListener onItemListener) {
    this.onItemListener = onItemListener;
  }

  public CommentAdapter(Activity activity) {
    this.activity = activity;
    comments = new ArrayList<>();
    requestManager = GlideUtils.with(this.activity);
    deletedCount = 0;

  }


  /**
   * Recreates the Glide request manager for the activity if it is null.
   */
  private GlideRequests getRequestManager() {
    if (requestManager == null) {
      requestManager = GlideUtils.with(activity);
    }
    return requestManager;
  }

  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    // Type 0 is a comment row and type 1 the progress row; any other type inflates an ad row.
    if (viewType == 0) {
      View commentView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_comment, parent, false);
      return new CommentViewHolder(commentView);
    } else if (viewType == 1) {
      View progressView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_progressbar, parent, false);
      return new ProgressViewHolder(progressView);
    } else {
      View adView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_native_ad, parent, false);
      return new AdViewHolder(adView);
    }
  }

  @Override
  public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
    int type = getItemViewType(position);
    if (type == 0) {
      bindComment(holder, position);
    } else if (type == 1) {
      bindProgress(holder, position);
    } else {
      bindAd(holder, position);
    }
  }

  private void bindProgress(RecyclerView.ViewHolder holder, int position) {
  }

  private void bindAd(RecyclerView.ViewHolder holder, int position) {
  }


  private void bindComment(RecyclerView.ViewHolder holder, int position) {
    if (comments == null) {
      return;
    }
    Comment comment = comments.get(position);
    final CommentViewHolder vh = (CommentViewHolder) holder;

    String profileImage = null;
    // Only a value containing "http" is used as a URL; null or anything else falls back to the
    // default drawable below.
    if (comment.userProfileImage != null && comment.userProfileImage.contains("http")) {
      profileImage = comment.userProfileImage;
      if (comment.userProfileImage.contains("https:")) {
        profileImage = comment.userProfileImage.replace("https:", "http:");
      }
    }

    // Recycled holders still show the last row's image, so it is cleared before the new load.
    vh.profileImage.setImageBitmap(null);
    // A comment with isProfileVisible 0 gets the default image even when it has a valid URL.
    if (profileImage != null && comment.isProfileVisible != 0) {
      requestBuilder = getRequestManager().load(profileImage).diskCacheStrategy(DiskCacheStrategy.ALL);

      requestBuilder = requestBuilder
              .apply(RequestOptions.bitmapTransform(new ProfileTransformation(App.getContext().getResources().getDimensionPixelSize(R.dimen.item_follower_following_profile_size),
                      0,
                      ProfileTransformation.CornerType.ALL)));
    } else {
      requestBuilder = getRequestManager().load(R.drawable.img_mycolorfil_profile_default).diskCacheStrategy(DiskCacheStrategy.ALL);

      requestBuilder = requestBuilder
              .apply(RequestOptions.bitmapTransform(new ProfileTransformation(App.getContext().getResources().getDimensionPixelSize(R.dimen.item_follower_following_profile_size),
                      0,
                      ProfileTransformation.CornerType.ALL)));
    }

    requestBuilder.into(vh.profileImage);

    // The text is set to empty rather than left alone, so a recycled holder does not keep another
    // comment's text.
    if (comment.spContent != null) {
      vh.contentText.setText(comment.spContent);
    } else {
      vh.contentText.setText("");
    }

    if (comment.createDate != null) {
      vh.dateText.setText(DateTimeUtils.relativeTime(comment.createDate));
    } else {
      vh.dateText.setText("");
    }

    vh.moreButton.setVisibility(View.VISIBLE);

    // Own comments offer "delete", other users' comments offer "report".
    vh.popupMenu.getMenu().getItem(0).setVisible(false);
    vh.popupMenu.getMenu().getItem(1).setVisible(false);
    // Both items are hidden first because holders move between own and other users' comments; only
    // the matching one is shown again.
    int user = AppPreferences.getInstance().getUser();
    if (comment.userPk == user) {
      vh.popupMenu.getMenu().getItem(0).setVisible(true);
    } else {
      vh.popupMenu.getMenu().getItem(1).setVisible(true);
    }

    // transType values 0, 1 and 2 choose the translate, translating and show-original labels. Any
    // other value leaves the label from the holder's previous bind.
    if (comment.transType == 0) {
      vh.translateText.setText(R.string.activity_comment_translate);
    } else if (comment.transType == 1) {
      vh.translateText.setText(R.string.activity_comment_translate_ing);
    } else if (comment.transType == 2) {
      vh.translateText.setText(R.string.activity_comment_translate_original);
    }

    // Only isVisible 1 shows the translate label; every other value hides it without keeping its
    // space.
    if (comment.isVisible == 1) {
      vh.translateText.setVisibility(View.VISIBLE);
    } else {
      vh.translateText.setVisibility(View.GONE);
    }

  }


  @Override
  public int getItemCount() {
    if (comments != null) {
      return comments.size();
    } else {
      return 0;
    }
  }

  @Override
  public int getItemViewType(int position) {
    // The type comes from the item itself, so the progress placeholder yields type 1 wherever it
    // sits in the list.
    return getType(position);
  }

  /**
   * Positions out of range, and the null item they give, fall through to type 0.
   */
  public int getType(int position) {
    int type = 0;
    Comment item = (Comment) getItem(position);
    if (item != null) {
      if (item.isProgressbar) {
        type = 1;
      }
    }
    return type;
  }

  /**
   * Returns null instead of throwing for a negative position or one at or past the end.
   */
  public Object getItem(int position) {
    Object object = null;
    if (comments != null && position > -1) {
      if (position < comments.size()) {
        object = comments.get(position);
      }
    }
    return object;
  }

  public boolean isProgressbar(int position) {
    return getType(position) == 1;
  }

  // Number of loaded items, without locally added comments and the trailing progress row.
  public int getCurrentItemCount() {
    int count = 0;
    if (comments != null) {
      count = getItemCount();
      if (localComments != null && localComments.size() > 0) {
        count -= localComments.size();
      }
      // The row checked is the last row of the full list. Example: 21 rows, no local
      // comments, progress row last gives 21 - 1 = 20. With 10 or fewer rows nothing is
      // subtracted.
      if (count > PAGE_ITEM_COUNT && isProgressbar((getItemCount() - 1))) {
        count -= 1;
      }
    }
    return count;
  }


  /**
   * Scans from the end so each removal does not shift indices still to be checked. It notifies
   * only if a row was actually removed.
   */
  public void removeProgressbar() {
    if (comments != null) {
      boolean isChanged = false;
      int size = getItemCount();
      for (int i = size - 1; i >= 0; i--) {
        if (isProgressbar(i)) {
          comments.remove(i);
          isChanged = true;
        }
      }
      if (isChanged) {
        notifyDataSetChanged();
      }
    }
  }


  public void setData(int count, ArrayList<Comment> commentList) {
    // A null or empty page changes nothing, not even totalCount, and onLoadFinished is not called.
    if (commentList != null && commentList.size() > 0) {
      this.totalCount = count;

      // The loaded count is taken before the new page is added. Example with totalCount 25: the
      // first call sees 0 loaded and 25 > 10, so a progress row follows. The second sees 10 (11
      // rows less the progress row) and 15 > 10, so a progress row follows again. The third sees
      // 20, only 5 remain, and none is added.
      int pageItemCount = getCurrentItemCount();
      boolean isNext = (totalCount - pageItemCount) > PAGE_ITEM_COUNT;
      if (isNext) {
        Comment data = new Comment();
        data.isProgressbar = true;
        // The old progress row is removed before the new page is appended, so at most one
        // placeholder stays, at the end.
        removeProgressbar();
        commentList.add(data);
      } else {
        removeProgressbar();
      }

      // The new page, with any placeholder, goes after the existing rows in server order.
      comments.addAll(commentList);
      notifyDataSetChanged();

      if (onItemListener != null) {
        onItemListener.onLoadFinished();
      }
    }
  }


  /**
   * Also resets the local and deleted tallies, so totals start over from the next setData.
   */
  public void clearAll() {
    if (comments != null) {
      comments.clear();
      deletedCount = 0;
      localComments = null;
      notifyDataSetChanged();
    }
  }

  public void addComment(Comment comment) {
    // The local list is created even when comment is null, so it is non-null after any call.
    if (localComments == null) {
      localComments = new ArrayList<>();
    }

    if (comments != null && comment != null) {
      // New comments go to the top of both lists. This shifts every server row down, and
      // getCurrentItemCount subtracts them back out.
      comments.add(0, comment);
      localComments.add(0, comment);
      notifyDataSetChanged();
    }
  }


  public void deleteComment(Comment comment) {
    if (comments != null && comment != null) {
      comments.remove(comment);

      // A comment found in localComments only leaves that list. Any other comment, including one
      // not found in comments, raises deletedCount.
      if (localComments == null || !localComments.remove(comment)) {
        deletedCount++;
      }
      notifyDataSetChanged();
    }
  }

  /**
   * Example: totalCount 30 with two local comments and one deleted server comment gives 30 + 2 - 1
   * = 31.
   */
  public int getItemSizeAddLocal() {
    int size = totalCount;
    if (localComments != null) {
      size += localComments.size();
    }
    size = size - deletedCount;
    return size;
  }


  /**
   * Listeners are wired once per holder, and each one looks up its Comment by adapter position at
   * tap time. They therefore act on whatever row the holder is bound to at that moment.
   */
  public class CommentViewHolder extends RecyclerView.ViewHolder {
    RelativeLayout rootLayout;
    RelativeLayout profileLayout;
    ImageView profileImage;
    TextView contentText;
    TextView dateText;
    ImageView moreButton;
    ImageView dummyMoreButton;
    PopupMenu popupMenu;
    TextView translateText;

    CommentViewHolder(View itemView) {
      super(itemView);
      rootLayout = itemView.findViewById(R.id.rl_root);
      profileLayout = itemView.findViewById(R.id.rl_profile);
      profileImage = itemView.findViewById(R.id.iv_profile);
      contentText = itemView.findViewById(R.id.tv_nick_content);
      dateText = itemView.findViewById(R.id.tv_date);
      moreButton = itemView.findViewById(R.id.iv_more);
      dummyMoreButton = itemView.findViewById(R.id.iv_dummy_more);
      translateText = itemView.findViewById(R.id.tv_translate);

      contentText.setMovementMethod(LinkMovementMethod.getInstance());

      // The popup is themed through a wrapper context and anchored to moreButton. One menu
      // instance per holder is reused on every bind, and bindComment toggles its items.
      Context wrapper = new ContextThemeWrapper(activity, R.style.PopupMenu);
      popupMenu = new PopupMenu(wrapper, moreButton);
      popupMenu.inflate(R.menu.comment_menu);
      popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
        @Override
        public boolean onMenuItemClick(MenuItem menuItem) {
          // Taps that come while the holder has no adapter position, such as during a change, are
          // ignored by both cases.
          int pos = getAdapterPosition();
          switch (menuItem.getItemId()) {
            case R.id.item_delete:
              if (pos != RecyclerView.NO_POSITION) {
                Comment comment = (Comment) getItem(pos);
                if (comment != null) {
                  if (onItemListener != null) {
                    onItemListener.onDelete(comment);
                  }
                }
              }
              break;
            case R.id.item_report:
              if (pos != RecyclerView.NO_POSITION) {
                Comment comment = (Comment) getItem(pos);
                if (comment != null) {
                  if (onItemListener != null) {
                    onItemListener.onReport(comment);
                  }
                }
              }
              break;
            default:
              break;
          }
          // Returning false reports the menu click as not consumed.
          return false;
        }
      });

      // A tap on the row background asks the listener to hide the input, with no debounce.
      rootLayout.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          if (onItemListener != null) {
            onItemListener.onHideInput();
          }
        }
      });

      profileLayout.setOnClickListener(new DebouncedClickListener() {
        @Override
        public void onOneClick(View view) {
          int pos = getAdapterPosition();
          if (pos != RecyclerView.NO_POSITION) {
            Comment comment = (Comment) getItem(pos);
            if (comment != null && onItemListener != null) {
              int userPk = AppPreferences.getInstance().getUser();
              // Tapping your own profile does nothing; only other users' profiles are passed on.
              if (comment.userPk != userPk) {
                onItemListener.onProfile(comment.userPk);
              }
            }
          }
        }
      });

      moreButton.setOnClickListener(new DebouncedClickListener() {
        @Override
        public void onOneClick(View view) {
          if (popupMenu != null) {
            popupMenu.show();
          }
        }
      });

      // The dummy button opens the same popup without debouncing.
      dummyMoreButton.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          if (popupMenu != null) {
            popupMenu.show();
          }
        }
      });

      translateText.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          // The position is read at tap time, so it stays correct after local comments were
          // inserted above this row.
          int pos = getAdapterPosition();
          if (pos != RecyclerView.NO_POSITION) {
            Comment comment = (Comment) getItem(pos);
            if (comment != null) {
              if (onItemListener != null) {
                onItemListener.onTranslate(comment, pos);
              }
            }
          }
        }
      });

    }
  }


  /**
   * Holder for the progress row; bindProgress does nothing with it, so the layout alone is shown.
   */
  public class ProgressViewHolder extends RecyclerView.ViewHolder {
    ProgressViewHolder(View itemView) {
      super(itemView);
    }
  }


  public class AdViewHolder extends RecyclerView.ViewHolder {
    LinearLayout layout;
    NativeAppInstallAdView appInstallAdView;
    NativeContentAdView contentAdView;
    /**
     * Inflates both native ad layouts with no parent, registers their asset views, and adds both
     * to the row's root view.
     */
    AdViewHolder(final View v) {
      super(v);
      layout = v.findViewById(R.id.layout);
      // appinstall ad
      appInstallAdView = (NativeAppInstallAdView) activity.getLayoutInflater().inflate(R.layout.ad_app_install, null);
      appInstallAdView.setHeadlineView(appInstallAdView.findViewById(R.id.appinstall_headline));
      appInstallAdView.setImageView(appInstallAdView.findViewById(R.id.appinstall_image));
      appInstallAdView.setBodyView(appInstallAdView.findViewById(R.id.appinstall_body));
      appInstallAdView.setCallToActionView(appInstallAdView.findViewById(R.id.appinstall_call_to_action));
      appInstallAdView.setIconView(appInstallAdView.findViewById(R.id.appinstall_app_icon));
      // contentad
      contentAdView = (NativeContentAdView) activity.getLayoutInflater().inflate(R.layout.ad_content, null);
      contentAdView.setHeadlineView(contentAdView.findViewById(R.id.contentad_headline));
      contentAdView.setImageView(contentAdView.findViewById(R.id.contentad_image));
      contentAdView.setBodyView(contentAdView.findViewById(R.id.contentad_body));
      contentAdView.setCallToActionView(contentAdView.findViewById(R.id.contentad_call_to_action));
      ViewGroup root = (ViewGroup) v;
      root.addView(appInstallAdView);
      root.addView(contentAdView);
    }
  }


  /**
   * The caller's callbacks. onLoadFinished fires after each non-empty setData, and the others pass
   * the Comment or user behind a tapped row.
   */
  public interface OnItemListener {
    void onLoadFinished();
    void onHideInput();
    void onDelete(final Comment comment);
    void onReport(final Comment comment);
    void onTranslate(final Comment comment, int pos);
    void onProfile(int userPk);
  }


}
