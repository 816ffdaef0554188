/*
 * Drives the detail screen for one published post as a RecyclerView adapter over a flat list of
 * FeedItem rows, where each row's type field picks the layout: post, related-posts strip, likes
 * strip, comment title, comment, or native ad. Callers build the list in a set order. setPostData
 * appends the post row, setRelatedPosts inserts at index 1, setLikeDatas or setLikeData go after
 * it, and setCommentDatas appends the title and comments. Later methods rely on that order, since
 * updateCommentCount and changeCommentCount read index 0 and the related-posts click reads index
 * 1. View holders attach their listeners once at creation and look up the current row by adapter
 * position at click time. They report likes, deletes, reports and navigation to the
 * InspirationListener, and the host changes rows through the public mutators, each of which ends
 * in a full notifyDataSetChanged. Sharing copies the on-screen images, builds a watermarked PNG on
 * a worker thread and opens a system chooser.
 */
package net.lorralia.colorfil.activity.inspiration;

import android.animation.Animator;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v7.view.ContextThemeWrapper;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.text.method.LinkMovementMethod;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.crashlytics.android.Crashlytics;
import com.google.android.gms.ads.formats.NativeAppInstallAdView;
import com.google.android.gms.ads.formats.NativeContentAdView;

import dmax.dialog.SpotsDialog;

import io.fabric.sdk.android.Fabric;

import java.io.File;
import java.util.ArrayList;

import net.lorralia.colorfil.App;
import net.lorralia.colorfil.GlideRequest;
import net.lorralia.colorfil.GlideRequests;
import net.lorralia.colorfil.GlideUtils;
import net.lorralia.colorfil.R;
import net.lorralia.colorfil.model.Comment;
import net.lorralia.colorfil.model.FeedItem;
import net.lorralia.colorfil.model.FriendUser;
import net.lorralia.colorfil.model.PagedPostResponse;
import net.lorralia.colorfil.model.Post;
import net.lorralia.colorfil.util.DisplayUtils;
import net.lorralia.colorfil.util.click.DebouncedClickListener;
import net.lorralia.colorfil.util.date.DateTimeUtils;
import net.lorralia.colorfil.util.transform.ProfileTransformation;
import net.lorralia.colorfil.util.painting.file.PaintingFileManager;
import net.lorralia.colorfil.util.preferences.AppPreferences;
import net.lorralia.colorfil.util.share.ShareBitmapMaker;
import net.lorralia.colorfil.util.text.TextFormatUtils;

public class InspirationAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Callbacks for the host screen. The click handlers in this adapter report user intents here
     * and do not edit the row list themselves; rows change only through the adapter's public
     * mutators.
     */
    public interface InspirationListener {
        void onLoadFinished();
        void onPost(int postPk);
        void onProfile(int userPk);
        void onRelatedPostMore();
        void onLikeList();
        void onLike(Post post);
        void onUnLike(Post post);
        void onComment();
        void onDelete(Post post);
        void onReport(Post post);
        void onCommentDelete(Comment comment);
        void onCommentReport(Comment comment);
        void onGoDrawing(int postPk, int itemPk);
        /**
         * The position passed is the adapter position read when the translate text was tapped, so
         * it can be stale if rows move before the host acts on it.
         */
        void onTranslate(Comment comment, int position);
    }
    /**
     * May stay null. Every call site checks it first, so taps made before setOnItemListener are
     * silently dropped.
     */
    private InspirationListener listener;
    public void setOnItemListener(InspirationListener listener) {
        this.listener = listener;
    }

    private Activity activity;
    /**
     * Rows owned by this adapter, created empty in the constructor. setData copies the caller's
     * elements into this list rather than keeping the caller's list. Index 0 is expected to hold
     * the post row, and index 1 the related-posts row when there is one.
     */
    private ArrayList<FeedItem> items;
    /**
     * Replaced with a new dialog on each showProgressDialog call and read by
     * dismissProgressDialog. Both touch it only inside runOnUiThread blocks.
     */
    private SpotsDialog progressDialog;
    private GlideRequests requestManager;
    /**
     * Scratch field reused by every bind method to build a Glide request before into(). It is
     * written and read only during binding on the main thread, so no value needs to survive
     * between binds.
     */
    private GlideRequest<Drawable> glideRequest;

    public InspirationAdapter(Activity activity) {
        this.activity = activity;
        this.items = new ArrayList<>();
        this.requestManager = GlideUtils.with(activity);
    }

    /**
     * Recreates the Glide request manager from the activity if the field is null, so the bind
     * methods never dereference null.
     */
    private GlideRequests getRequestManager() {
        if (requestManager == null) {
            requestManager = GlideUtils.with(activity);
        }
        return requestManager;
    }

    /**
     * Holds the views of the single post row. Its constructor sizes the image, styles the divider
     * and attaches all click handlers once, so binding only has to fill in data.
     */
    public class PostViewHolder extends RecyclerView.ViewHolder {
        RelativeLayout profileLayout;
        ImageView profileImage;
        TextView nickText;
        TextView dateText;
        ImageView image;
        ImageView imageBorder;
        LinearLayout likeLayout;
        LinearLayout commentLayout;
        LinearLayout drawingLayout;
        LinearLayout bottomLine;
        ImageView likeIcon;
        TextView likeText;
        TextView commentText;
        TextView drawingText;
        ImageView deleteButton;
        ImageView reportButton;
        ImageView shareButton;
        ImageView subscribeBadge;
        LottieAnimationView animationView;
        PopupMenu popupMenu;

        PostViewHolder(View itemView) {
            super(itemView);
            profileLayout = itemView.findViewById(R.id.rl_profile);
            profileImage = itemView.findViewById(R.id.iv_profile);
            nickText = itemView.findViewById(R.id.tv_nick);
            dateText = itemView.findViewById(R.id.tv_date);
            image = itemView.findViewById(R.id.iv_image);
            imageBorder = itemView.findViewById(R.id.iv_image_border);
            likeLayout = itemView.findViewById(R.id.ll_like);
            commentLayout = itemView.findViewById(R.id.ll_comment);
            drawingLayout = itemView.findViewById(R.id.ll_drawing);
            bottomLine = itemView.findViewById(R.id.ll_bottom_line);
            likeIcon = itemView.findViewById(R.id.iv_like);
            likeText = itemView.findViewById(R.id.tv_like);
            commentText = itemView.findViewById(R.id.tv_comment);
            drawingText = itemView.findViewById(R.id.tv_drawing);
            deleteButton = itemView.findViewById(R.id.iv_delete);
            reportButton = itemView.findViewById(R.id.iv_report);
            shareButton = itemView.findViewById(R.id.iv_share);
            subscribeBadge = itemView.findViewById(R.id.iv_badge_subsrib);
            animationView = itemView.findViewById(R.id.animation_view);
            // The Lottie animation is loaded once per holder, plays at double speed and is rewound
            // to its first frame. bindPost then decides whether to play it for the bound post.
            animationView.setAnimation("animation-w450-h450.json");
            animationView.setSpeed(2f);
            animationView.setProgress(0);

            ViewGroup.LayoutParams ivParams = image.getLayoutParams();
            // The image becomes a square as wide as the screen minus the side padding on both
            // sides. For example, a 1080 px display with 30 px padding gives 1080 - 60 = 1020, so
            // the image is 1020 x 1020.
            ivParams.width = DisplayUtils.getDisplayWidth() - App.getContext().getResources().getDimensionPixelSize(R.dimen.item_follower_following_padding_left_right) * 2;
            ivParams.height = DisplayUtils.getDisplayWidth() - App.getContext().getResources().getDimensionPixelSize(R.dimen.item_follower_following_padding_left_right) * 2;
            image.setLayoutParams(ivParams);
            // The same LayoutParams object goes to both the image and its border overlay, so the
            // clickable border always matches the image's size.
            imageBorder.setLayoutParams(ivParams);

            // The cast requires the divider's parent to be a RelativeLayout. Any other parent
            // throws ClassCastException when the holder is created.
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) bottomLine.getLayoutParams();
            layoutParams.height = App.getContext().getResources().getDimensionPixelSize(R.dimen.item_published_detail_bottom_line);
            int marginLeftRight = App.getContext().getResources().getDimensionPixelSize(R.dimen.item_follower_following_padding_left_right);
            layoutParams.setMargins(marginLeftRight, 0, marginLeftRight, 0);
            bottomLine.setLayoutParams(layoutParams);
            bottomLine.setBackgroundColor(ContextCompat.getColor(App.getContext(), R.color.gray));

            // The popup uses the PopupMenu theme and is anchored to the report button, so it opens
            // next to that button.
            ContextThemeWrapper wrapper = new ContextThemeWrapper(activity, R.style.PopupMenu);
            popupMenu = new PopupMenu(wrapper, reportButton);
            popupMenu.inflate(R.menu.comment_menu);
            // Hides the first entry of the shared comment menu for post rows. The click handler
            // below reacts only to item_report.
            popupMenu.getMenu().getItem(0).setVisible(false);
            popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    // The position is read at click time because a holder is reused for different
                    // rows. NO_POSITION appears when the row was removed or a layout is pending,
                    // and the handler then does nothing.
                    final int position = PostViewHolder.this.getAdapterPosition();
                    if (item.getItemId() == R.id.item_report) {
                        if (position != RecyclerView.NO_POSITION) {
                            FeedItem feedItem = (FeedItem) getItem(position);
                            if (feedItem != null) {
                                Post post = feedItem.post;
                                if (post != null && listener != null) {
                                    listener.onReport(post);
                                }
                            }
                        }
                    }
                    return false;
                }
            });
            reportButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (popupMenu != null) {
                        popupMenu.show();
                    }
                }
            });

            profileLayout.setOnClickListener(new DebouncedClickListener() {
                @Override
                public void onOneClick(View v) {
                    final int position = PostViewHolder.this.getAdapterPosition();
                    if (position != RecyclerView.NO_POSITION) {
                        FeedItem feedItem = (FeedItem) getItem(position);
                        if (feedItem != null) {
                            Post post = feedItem.post;
                            if (post != null && listener != null) {
                                // Tapping the author area on the current user's own post does
                                // nothing. Ownership is decided by comparing the post's userPk
                                // with the user stored in AppPreferences.
                                int userPk = AppPreferences.getInstance().getUser();
                                if (post.userPk != userPk) {
                                    listener.onProfile(post.userPk);
                                }
                            }
                        }
                    }
                }
            });
            // A tap on the image only likes. When isLiking is already nonzero the tap is ignored,
            // and unliking is left to the long press below or to the heart icon.
            imageBorder.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final int position = PostViewHolder.this.getAdapterPosition();
                    if (position != RecyclerView.NO_POSITION) {
                        FeedItem feedItem = (FeedItem) getItem(position);
                        if (feedItem != null) {
                            Post post = feedItem.post;
                            if (post != null) {
                                if (post.isLiking == 0) {
                                    if (listener != null) {
                                        listener.onLike(post);
                                    }
                                }
                            }
                        }
                    }
                }
            });
            imageBorder.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    final int position = PostViewHolder.this.getAdapterPosition();
                    if (position != RecyclerView.NO_POSITION) {
                        FeedItem feedItem = (FeedItem) getItem(position);
                        if (feedItem != null) {
                            Post post = feedItem.post;
                            if (post != null) {
                                // The long press unlikes only when isLiking is exactly 1.
                                // Returning true consumes the gesture, so no tap-to-like follows
                                // it.
                                if (post.isLiking == 1) {
                                    if (listener != null) {
                                        listener.onUnLike(post);
                                    }
                                }
                            }
                        }
                    }
                    return true;
                }
            });

            likeIcon.setOnClickListener(new DebouncedClickListener() {
                @Override
                public void onOneClick(View v) {
                    final int position = PostViewHolder.this.getAdapterPosition();
                    if (position != RecyclerView.NO_POSITION) {
                        FeedItem feedItem = (FeedItem) getItem(position);
                        if (feedItem != null) {
                            Post post = feedItem.post;
                            if (post != null) {
                                // The heart icon toggles. isLiking 0 sends onLike, and any other
                                // value sends onUnLike.
                                if (post.isLiking == 0) {
                                    if (listener != null) {
                                        listener.onLike(post);
                                    }
                                } else {
                                    if (listener != null) {
                                        listener.onUnLike(post);
                                    }
                                }
                            }
                        }
                    }
                }
            });
            likeText.setOnClickListener(new DebouncedClickListener() {
                @Override
                public void onOneClick(View v) {
                    final int position = PostViewHolder.this.getAdapterPosition();
                    if (position != RecyclerView.NO_POSITION) {
                        FeedItem feedItem = (FeedItem) getItem(position);
                        if (feedItem != null) {
                            Post post = feedItem.post;
                            // With a like count of 0 the likes list is not opened, so tapping "0"
                            // does nothing.
                            if (post != null && post.likeCount > 0) {
                                if (listener != null) {
                                    listener.onLikeList();
                                }
                            }
                        }
                    }
                }
            });
            commentLayout.setOnClickListener(new DebouncedClickListener() {
                @Override
                public void onOneClick(View v) {
                    if (listener != null) {
                        // Comments belong to the whole screen, so this handler does not look up
                        // the row position.
                        listener.onComment();
                    }
                }
            });
            drawingLayout.setOnClickListener(new DebouncedClickListener() {
                @Override
                public void onOneClick(View v) {
                    final int position = PostViewHolder.this.getAdapterPosition();
                    if (position != RecyclerView.NO_POSITION) {
                        FeedItem feedItem = (FeedItem) getItem(position);
                        if (feedItem != null) {
                            Post post = feedItem.post;
                            if (post != null) {
                                int userPk = AppPreferences.getInstance().getUser();
                                // Starting a drawing from the current user's own post is
                                // suppressed. Otherwise the post pk and item pk are handed over.
                                if (post.userPk != userPk) {
                                    if (listener != null) {
                                        listener.onGoDrawing(post.pk, post.itemPk);
                                    }
                                }
                            }
                        }
                    }
                }
            });

            deleteButton.setOnClickListener(new DebouncedClickListener() {
                @Override
                public void onOneClick(View v) {
                    final int position = PostViewHolder.this.getAdapterPosition();
                    if (position != RecyclerView.NO_POSITION) {
                        FeedItem feedItem = (FeedItem) getItem(position);
                        if (feedItem != null) {
                            Post post = feedItem.post;
                            if (post != null) {
                                if (listener != null) {
                                    // Any non-null post is passed to the listener here without an
                                    // ownership check.
                                    listener.onDelete(post);
                                }
                            }
                        }
                    }
                }
            });

            shareButton.setOnClickListener(new DebouncedClickListener() {
                @Override
                public void onOneClick(View v) {
                    final int position = PostViewHolder.this.getAdapterPosition();
                    if (position != RecyclerView.NO_POSITION) {
                        FeedItem feedItem = (FeedItem) getItem(position);
                        if (feedItem != null) {
                            Post post = feedItem.post;
                            if (post != null) {
                                // The progress dialog is created first. Because this handler runs
                                // on the UI thread, runOnUiThread inside showProgressDialog runs
                                // at once, and the dialog exists before the worker thread can
                                // dismiss it.
                                showProgressDialog();
                                image.setDrawingCacheEnabled(true);
                                profileImage.setDrawingCacheEnabled(true);
                                // Turning the drawing cache on lets getDrawingCache return the
                                // bitmaps currently rendered in the two views. It can return null
                                // for a view that has not been drawn, and shareImage then only
                                // dismisses the dialog.
                                Bitmap drawingBitmap = image.getDrawingCache();
                                Bitmap profileBitmap = profileImage.getDrawingCache();
                                // Both views are passed along so shareImage can turn their drawing
                                // caches off again on the UI thread when it finishes.
                                shareImage(image, profileImage, profileBitmap, drawingBitmap, post.itemPk, post.userNick);
                            }
                        }
                    }
                }
            });
        }
    }

    /**
     * Holds the related-posts strip: four equal tiles, of which the first three open a post and
     * the fourth opens the full related list.
     */
    public class RelatedPostsViewHolder extends RecyclerView.ViewHolder {
        RelativeLayout rootLayout;
        RelativeLayout mainLayout;
        TextView postCountText;
        LinearLayout sheetsLayout;
        RelativeLayout sheet1Layout;
        RelativeLayout sheet2Layout;
        RelativeLayout sheet3Layout;
        RelativeLayout sheet4Layout;
        ImageView image1;
        ImageView image2;
        ImageView image3;
        ImageView image4;

        RelatedPostsViewHolder(View itemView) {
            super(itemView);
            rootLayout = itemView.findViewById(R.id.rl_root);
            mainLayout = itemView.findViewById(R.id.rl_main);
            postCountText = itemView.findViewById(R.id.tv_post_count);
            sheetsLayout = itemView.findViewById(R.id.ll_sheets);
            sheet1Layout = itemView.findViewById(R.id.rl_sheet_01);
            sheet2Layout = itemView.findViewById(R.id.rl_sheet_02);
            sheet3Layout = itemView.findViewById(R.id.rl_sheet_03);
            sheet4Layout = itemView.findViewById(R.id.rl_sheet_04);
            image1 = itemView.findViewById(R.id.iv_image1);
            image2= itemView.findViewById(R.id.iv_image2);
            image3= itemView.findViewById(R.id.iv_image3);
            image4= itemView.findViewById(R.id.iv_image4);

            ViewGroup.LayoutParams sheetParams = sheet1Layout.getLayoutParams();
            // Fits four tiles and three gaps into the padded row width. For example, width 1080,
            // padding 30 and gap 10 give (1080 - 60 - 30) / 4 = 990 / 4 = 247, with integer
            // division dropping the remainder.
            int sheetSize = (DisplayUtils.getDisplayWidth() - (App.getContext().getResources().getDimensionPixelSize(R.dimen.item_follower_following_padding_left_right) * 2) - (App.getContext().getResources().getDimensionPixelSize(R.dimen.item_artist_featured_sheet_margin_left) * 3)) / 4;
            sheetParams.height = sheetSize;
            sheet1Layout.setLayoutParams(sheetParams);

            sheetParams = sheet2Layout.getLayoutParams();
            sheetParams.height = sheetSize;
            sheet2Layout.setLayoutParams(sheetParams);

            sheetParams = sheet3Layout.getLayoutParams();
            sheetParams.height = sheetSize;
            sheet3Layout.setLayoutParams(sheetParams);

            sheetParams = sheet4Layout.getLayoutParams();
            sheetParams.height = sheetSize;
            sheet4Layout.setLayoutParams(sheetParams);

            // One listener serves all four tiles and tells them apart by view identity. Field
            // initializers run right after super(), so sheetClickListener is already set when
            // these calls run.
            sheet1Layout.setOnClickListener(sheetClickListener);
            sheet2Layout.setOnClickListener(sheetClickListener);
            sheet3Layout.setOnClickListener(sheetClickListener);
            sheet4Layout.setOnClickListener(sheetClickListener);
        }

        View.OnClickListener sheetClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (items == null) return;
                // The tile index decides the action. Tile index 3 calls onRelatedPostMore whatever
                // post it shows; indexes 0 to 2 open the post at that index.
                int sheetPosition = 0;
                if (v == sheet1Layout) {
                    sheetPosition = 0;
                } else if (v == sheet2Layout) {
                    sheetPosition = 1;
                } else if (v == sheet3Layout) {
                    sheetPosition = 2;
                } else if (v == sheet4Layout) {
                    sheetPosition = 3;
                }

                if (sheetPosition == 3) {
                    if (listener != null) {
                        listener.onRelatedPostMore();
                    }
                } else {
                    // Reads the related-posts row from fixed index 1, where setRelatedPosts
                    // inserts it, instead of from this holder's adapter position.
                    FeedItem feedItem = items.get(1);
                    if (feedItem == null) return;
                    PagedPostResponse postResponse = feedItem.relatePosts;
                    if (postResponse == null) return;
                    ArrayList<Post> posts = postResponse.postArrayList;
                    if (posts == null) return;
                    // Taps on tiles past the end of the list, for example tile 2 when only two
                    // posts came back, are ignored.
                    if (posts.size() > sheetPosition) {
                        Post post = posts.get(sheetPosition);
                        if (post == null) return;
                        if (listener != null) {
                            listener.onPost(post.pk);
                        }
                    }
                }
            }
        };
    }

    /**
     * Holds the horizontal strip of liker avatars. The number of slots is fixed when the holder is
     * created from the screen width, and extra likers are reached through the "more" text.
     */
    public class LikesViewHolder extends RecyclerView.ViewHolder {
        LinearLayout likesLayout;
        TextView moreText;
        View[] likeViews;
        ImageView[] likeImages;

        LikesViewHolder(View itemView) {
            super(itemView);
            likesLayout = itemView.findViewById(R.id.ll_likes);
            moreText = itemView.findViewById(R.id.tv_title_more);

            int displayWidth = DisplayUtils.getDisplayWidth() - (App.getContext().getResources().getDimensionPixelSize(R.dimen.item_follower_following_padding_left_right) * 2);
            int layoutMargin = App.getContext().getResources().getDimensionPixelSize(R.dimen.item_published_detail_like_profile_marign_left);
            int profileSize = App.getContext().getResources().getDimensionPixelSize(R.dimen.item_comment_profile_image_size);
            // Fits n avatars of size s with gaps m into width W, which needs n*s + (n-1)*m <= W,
            // so n = (W + m) / (s + m). For example, W = 1020, s = 100 and m = 10 give 1030 / 110
            // = 9 slots, taking 980 px.
            int layoutCount = (displayWidth + layoutMargin) / (profileSize + layoutMargin);
            likeViews = new RelativeLayout[layoutCount];
            likeImages = new ImageView[layoutCount];

            for (int i = 0; i < layoutCount; i++) {
                ImageView likeImage = createLikeImage();
                likeImages[i] = likeImage;
                // Each slot keeps its index i, so a tap on slot i later reads likes.get(i) from
                // whatever row the holder is bound to.
                View like = createLikeLayout(likeImage, false, i);
                likesLayout.addView(like);
                likeViews[i] = like;
            }

            moreText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onLikeList();
                    }
                }
            });
        }

        private ImageView createLikeImage() {
            ImageView imageView = new ImageView(activity);
            RelativeLayout.LayoutParams rlParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.MATCH_PARENT);
            imageView.setLayoutParams(rlParams);
            return imageView;
        }

        /**
         * Builds one avatar slot as a RelativeLayout. Later children draw on top, so the stack
         * from bottom to top is the avatar, then the dimmed overlay with ">" when isMoreButton is
         * set, then the round border.
         */
        private View createLikeLayout(ImageView imageView, boolean isMoreButton, final int index) {
            RelativeLayout layout = new RelativeLayout(activity);
            int profileSize = App.getContext().getResources().getDimensionPixelSize(R.dimen.item_comment_profile_image_size);
            int marginLeftRight = App.getContext().getResources().getDimensionPixelSize(R.dimen.item_published_detail_like_profile_marign_left);

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(profileSize, profileSize);
            // The right margin separates slots and matches the margin used in the slot count. A
            // more-button slot gets no margin.
            if (!isMoreButton) {
                params.setMargins(0, 0, marginLeftRight, 0);
            }
            layout.setLayoutParams(params);

            if (imageView != null) {
                layout.addView(imageView);
            }

            // This single params object is shared by the overlay and the border so both fill the
            // slot.
            RelativeLayout.LayoutParams rlParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.MATCH_PARENT);

            if (isMoreButton) {
                ImageView backgroundImage = new ImageView(activity);
                backgroundImage.setId(R.id.iv_dummy_more);
                backgroundImage.setAlpha(0.8f);
                backgroundImage.setBackgroundResource(R.drawable.profile_more_alpha_image);
                backgroundImage.setLayoutParams(rlParams);
                layout.addView(backgroundImage);

                TextView textView = new TextView(activity);
                textView.setId(R.id.tv_more);

                RelativeLayout.LayoutParams textParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                        RelativeLayout.LayoutParams.WRAP_CONTENT);
                textParam.addRule(RelativeLayout.CENTER_IN_PARENT);
                textView.setLayoutParams(textParam);
                textView.setText(">");
                textView.setTextColor(App.getContext().getResources().getColor(R.color.lighter_purple));
                textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (App.getContext().getResources().getDimensionPixelSize(R.dimen.item_published_detail_like_more_text_size)));
                layout.addView(textView);
            }

            ImageView borderImage = new ImageView(activity);
            borderImage.setLayoutParams(rlParams);
            borderImage.setBackgroundResource(R.drawable.artist_profile_border);
            layout.addView(borderImage);

            layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final int adapterPosition = LikesViewHolder.this.getAdapterPosition();
                    if (adapterPosition != RecyclerView.NO_POSITION) {
                        FeedItem item = (FeedItem) getItem(adapterPosition);
                        // The slot index is captured when the slot is built, but the likes list is
                        // read from the row bound at tap time. A null user, a userPk of 0 or less,
                        // or an index past the list size is ignored.
                        if (item == null) return;
                        ArrayList<FriendUser> friendUsers = item.likes;
                        if (friendUsers == null) return;
                        if (friendUsers.size() > index) {
                            FriendUser friendUser = friendUsers.get(index);
                            if (friendUser == null) return;
                            if (friendUser.userPk <= 0) return;
                            if (listener != null) {
                                listener.onProfile(friendUser.userPk);
                            }
                        }
                    }
                }
            });

            return layout;
        }
    }

    /**
     * Holds the comment section title. Its "more" link is hidden when created and shown by
     * bindCommentMore when the row's showCommentMore flag is set.
     */
    public class TitleViewHolder extends RecyclerView.ViewHolder {
        TextView titleText;
        TextView moreText;

        TitleViewHolder(View itemView) {
            super(itemView);
            titleText = itemView.findViewById(R.id.tv_title);
            moreText = itemView.findViewById(R.id.tv_more);
            moreText.setVisibility(View.GONE);
            moreText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onComment();
                    }
                }
            });
        }
    }

    public class CommentViewHolder extends RecyclerView.ViewHolder {
        RelativeLayout rootLayout;
        RelativeLayout profileLayout;
        ImageView profileImage;
        TextView nickText;
        TextView dateText;
        ImageView moreButton;
        ImageView dummyMoreButton;
        TextView translateText;
        PopupMenu popupMenu;

        CommentViewHolder(View itemView) {
            super(itemView);
            rootLayout = itemView.findViewById(R.id.rl_root);
            profileLayout = itemView.findViewById(R.id.rl_profile);
            profileImage = itemView.findViewById(R.id.iv_profile);
            nickText = itemView.findViewById(R.id.tv_nick_content);
            dateText = itemView.findViewById(R.id.tv_date);
            moreButton = itemView.findViewById(R.id.iv_more);
            dummyMoreButton = itemView.findViewById(R.id.iv_dummy_more);
            translateText = itemView.findViewById(R.id.tv_translate);
            // LinkMovementMethod makes clickable spans in the comment text respond to taps instead
            // of being plain text.
            nickText.setMovementMethod(LinkMovementMethod.getInstance());

            ContextThemeWrapper wrapper = new ContextThemeWrapper(activity, R.style.PopupMenu);
            popupMenu = new PopupMenu(wrapper, moreButton);
            popupMenu.inflate(R.menu.comment_menu);
            // This menu keeps both entries. A delete goes out only for a comment with a positive
            // pk, while a report goes out for any non-null comment.
            popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    final int position = CommentViewHolder.this.getAdapterPosition();
                    if (item.getItemId() == R.id.item_delete) {
                        if (position != RecyclerView.NO_POSITION) {
                            FeedItem feedItem = (FeedItem) getItem(position);
                            if (feedItem != null) {
                                Comment comment = feedItem.comment;
                                if (comment != null && comment.pk > 0 && listener != null) {
                                    listener.onCommentDelete(comment);
                                }
                            }
                        }
                    } else if (item.getItemId() == R.id.item_report) {
                        if (position != RecyclerView.NO_POSITION) {
                            FeedItem feedItem = (FeedItem) getItem(position);
                            if (feedItem != null) {
                                Comment comment = feedItem.comment;
                                if (comment != null && listener != null) {
                                    listener.onCommentReport(comment);
                                }
                            }
                        }
                    }
                    return false;
                }
            });

            profileLayout.setOnClickListener(new DebouncedClickListener() {
                @Override
                public void onOneClick(View v) {
                    final int position = CommentViewHolder.this.getAdapterPosition();
                    if (position != RecyclerView.NO_POSITION) {
                        FeedItem feedItem = (FeedItem) getItem(position);
                        if (feedItem != null) {
                            Comment comment = feedItem.comment;
                            if (comment != null && listener != null) {
                                int userPk = AppPreferences.getInstance().getUser();
                                // Opens the commenter's profile unless the comment belongs to the
                                // current user.
                                if (comment.userPk != userPk) {
                                    listener.onProfile(comment.userPk);
                                }
                            }
                        }
                    }
                }
            });
            // bindComment makes this button visible only on the current user's comments, and an
            // INVISIBLE view receives no taps.
            moreButton.setOnClickListener(new DebouncedClickListener() {
                @Override
                public void onOneClick(View v) {
                    if (popupMenu != null) {
                        popupMenu.show();
                    }
                }
            });
            // The dummy button opens the same popup. bindComment does not change its visibility.
            dummyMoreButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (popupMenu != null) {
                        popupMenu.show();
                    }
                }
            });

            translateText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The row's position goes to onTranslate along with the comment so the host
                    // knows which row was tapped.
                    int position = CommentViewHolder.this.getAdapterPosition();
                    if (position == RecyclerView.NO_POSITION) return;
                    FeedItem feedItem = (FeedItem) getItem(position);
                    if (feedItem == null) return;
                    Comment comment = feedItem.comment;
                    if (comment == null) return;
                    if (listener != null) {
                        listener.onTranslate(comment, position);
                    }
                }
            });

        }
    }

    /**
     * Holder for the loading-indicator row. It has no views to bind.
     */
    public class ProgressViewHolder extends RecyclerView.ViewHolder {
        ProgressViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Holder for a native ad row. It inflates both the app-install and the content ad layouts into
     * the row and registers their headline, image, body, call-to-action and icon views with the ad
     * views.
     */
    public class AdViewHolder extends RecyclerView.ViewHolder {
        LinearLayout adContainer;
        NativeAppInstallAdView installAdView;
        NativeContentAdView contentAdView;

        AdViewHolder(View v) {
            super(v);
            adContainer = v.findViewById(R.id.layout);
            // Inflating with a null root drops the ad layout's own root layout parameters. addView
            // below then gives the ad views the row root's default parameters.
            installAdView = (NativeAppInstallAdView) activity.getLayoutInflater().inflate(R.layout.ad_app_install, null);
            installAdView.setHeadlineView(installAdView.findViewById(R.id.appinstall_headline));
            installAdView.setImageView(installAdView.findViewById(R.id.appinstall_image));
            installAdView.setBodyView(installAdView.findViewById(R.id.appinstall_body));
            installAdView.setCallToActionView(installAdView.findViewById(R.id.appinstall_call_to_action));
            installAdView.setIconView(installAdView.findViewById(R.id.appinstall_app_icon));
            contentAdView = (NativeContentAdView) activity.getLayoutInflater().inflate(R.layout.ad_content, null);
            contentAdView.setHeadlineView(contentAdView.findViewById(R.id.contentad_headline));
            contentAdView.setImageView(contentAdView.findViewById(R.id.contentad_image));
            contentAdView.setBodyView(contentAdView.findViewById(R.id.contentad_body));
            contentAdView.setCallToActionView(contentAdView.findViewById(R.id.contentad_call_to_action));

            // Both ad views are appended to the row's root, which must be a ViewGroup for this
            // cast to work.
            ViewGroup viewGroup = (ViewGroup) v;
            viewGroup.addView(installAdView);
            viewGroup.addView(contentAdView);
        }
    }

    // Row types: 0 post, 1 related posts, 2 likes, 3 comment title, 4 comment, 5 progress, anything else an ad
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Each layout is inflated against the parent without attaching it, so the RecyclerView
        // supplies correct LayoutParams and attaches the view itself.
        if (viewType == 0) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_published, parent, false);
            return new PostViewHolder(view);
        } else if (viewType == 1) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_inspiration_detail_related_post, parent, false);
            return new RelatedPostsViewHolder(view);
        } else if (viewType == 2) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_inspiration_detail_like_horizontal, parent, false);
            return new LikesViewHolder(view);
        } else if (viewType == 3) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_inspiration_detail_title, parent, false);
            return new TitleViewHolder(view);
        } else if (viewType == 4) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_comment, parent, false);
            return new CommentViewHolder(view);
        } else if (viewType == 5) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_progressbar, parent, false);
            return new ProgressViewHolder(view);
        } else {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_native_ad, parent, false);
            return new AdViewHolder(view);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Uses the same getItemViewType mapping that chose the holder in onCreateViewHolder, so
        // the cast inside each bind method matches the holder it receives.
        final int row_type = getItemViewType(position);
        if (row_type == 0) {
            bindPost(holder, position);
        } else if (row_type == 1) {
            bindRelatedPosts(holder, position);
        } else if (row_type == 2) {
            bindLikes(holder, position);
        } else if (row_type == 3) {
            bindCommentMore(holder, position);
        } else if (row_type == 4) {
            bindComment(holder, position);
        } else if (row_type == 5) {
            bindProgress(holder, position);
        } else {
            bindAd(holder, position);
        }
    }

    private void bindPost(RecyclerView.ViewHolder holder, int position) {
        if (items == null) return;
        FeedItem feedItem = items.get(position);
        if (feedItem == null) return;
        // Besides the null checks, each bind method compares feedItem.type again before its cast,
        // so a row whose type changed since the holder was created is left as it was instead of
        // being cast wrongly.
        if (feedItem.type != 0) return;
        Post post = feedItem.post;
        if (post == null) return;

        PostViewHolder viewHolder = (PostViewHolder) holder;

        // Only values containing "http" are loaded. Anything else becomes a null model, which
        // Glide treats as a failed load, so the network-error drawable set below is shown.
        final String imageUrl = (post.fullImage != null && post.fullImage.contains("http"))
                ? post.fullImage
                : null;
        // Clears the bitmap left by the row this recycled holder showed before, so it does not
        // flash while the new load runs.
        viewHolder.image.setImageBitmap(null);
        if (post.isVisible == 1) {
            glideRequest = getRequestManager().load(imageUrl).error(R.drawable.img_network_error).diskCacheStrategy(DiskCacheStrategy.ALL);
            // RoundedCorners(6) rounds the corners with a 6 px radius in the decoded bitmap.
            glideRequest = glideRequest.apply(RequestOptions.bitmapTransform(new RoundedCorners(6)));
            glideRequest.into(viewHolder.image);
        } else {
            // When the post image is not visible, clearing cancels any pending load on this view,
            // so an older request cannot later fill the recycled view.
            getRequestManager().clear(viewHolder.image);
        }

        final String profileImageUrl = (post.profileImage != null && post.profileImage.contains("http"))
                ? post.profileImage
                : null;
        viewHolder.profileImage.setImageBitmap(null);
        // Falls back to the default avatar when the URL is missing or not http, or when the
        // author's profile is hidden (isProfileVisible 0).
        if (profileImageUrl != null && post.isProfileVisible != 0) {
            glideRequest = getRequestManager().load(profileImageUrl).diskCacheStrategy(DiskCacheStrategy.ALL);
            glideRequest = glideRequest.apply(RequestOptions.bitmapTransform(new ProfileTransformation(App.getContext().getResources().getDimensionPixelSize(R.dimen.item_follower_following_profile_size), 0, ProfileTransformation.CornerType.ALL)));

        } else {
            glideRequest = getRequestManager().load(R.drawable.img_mycolorfil_profile_default).diskCacheStrategy(DiskCacheStrategy.ALL);
            glideRequest = glideRequest.apply(RequestOptions.bitmapTransform(new ProfileTransformation(App.getContext().getResources().getDimensionPixelSize(R.dimen.item_follower_following_profile_size), 0, ProfileTransformation.CornerType.ALL)));
        }
        glideRequest.into(viewHolder.profileImage);

        if (post.userNick != null) {
            // A hidden profile shows the literal placeholder "Nickname", but only when a nickname
            // exists. A null nickname shows empty text.
            if (post.isProfileVisible == 0) {
                viewHolder.nickText.setText("Nickname");
            } else {
                viewHolder.nickText.setText(post.userNick);
            }
        } else {
            viewHolder.nickText.setText("");
        }

        if (post.createDate != null)
            viewHolder.dateText.setText(DateTimeUtils.relativeTime(post.createDate));
        else
            viewHolder.dateText.setText("");

        // The counts arrive as preformatted strings. A null string shows "0" so the recycled view
        // never keeps another post's count.
        if (post.likeString != null)
            viewHolder.likeText.setText(post.likeString);
        else
            viewHolder.likeText.setText("0");

        if (post.commentString != null)
            viewHolder.commentText.setText(post.commentString);
        else
            viewHolder.commentText.setText("0");

        if (post.drawingString != null)
            viewHolder.drawingText.setText(post.drawingString);
        else
            viewHolder.drawingText.setText("0");

        if (post.isLiking == 1) {
            viewHolder.likeIcon.setImageResource(R.drawable.btn_published_one_like_tab);
        } else {
            viewHolder.likeIcon.setImageResource(R.drawable.btn_published_one_like);
        }

        // The holder is reused, so earlier listeners are removed first. Otherwise they would pile
        // up, and an old listener would still clear isNeedAnimation on a post that is no longer
        // bound.
        viewHolder.animationView.removeAllAnimatorListeners();
        viewHolder.animationView.addAnimatorListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                viewHolder.animationView.setVisibility(View.VISIBLE);
                // Clearing the flag when playback starts keeps the animation from replaying when
                // this row is bound again, for example after notifyDataSetChanged.
                post.isNeedAnimation = false;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // When playback ends the view rewinds to its first frame and hides, ready for the
                // next like.
                viewHolder.animationView.setSpeed(2);
                viewHolder.animationView.setProgress(0);
                viewHolder.animationView.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });

        // Plays only when the post asks for it and the view is not already playing. Otherwise a
        // running animation left from another post is cancelled and the view hidden.
        if (post.isNeedAnimation) {
            if (!viewHolder.animationView.isAnimating()) {
                viewHolder.animationView.playAnimation();
            }
        } else {
            if (viewHolder.animationView.isAnimating()) {
                viewHolder.animationView.cancelAnimation();
            }
            viewHolder.animationView.setVisibility(View.GONE);
        }

        if (post.isSubscription == 1) {
            viewHolder.subscribeBadge.setVisibility(View.VISIBLE);
        } else {
            viewHolder.subscribeBadge.setVisibility(View.GONE);
        }

        // The report button is hidden on the current user's own post.
        if (post.userPk == AppPreferences.getInstance().getUser()) {
            viewHolder.reportButton.setVisibility(View.GONE);
        } else {
            viewHolder.reportButton.setVisibility(View.VISIBLE);
        }
    }

    private void bindRelatedPosts(RecyclerView.ViewHolder holder, int position) {
        if (items == null) return;
        FeedItem feedItem = items.get(position);
        if (feedItem == null) return;
        if (feedItem.type != 1) return;
        PagedPostResponse relatePosts = feedItem.relatePosts;
        if (relatePosts == null) return;

        RelatedPostsViewHolder viewHolder = (RelatedPostsViewHolder) holder;

        // The related total is shown with a leading space, to follow the label beside it in the
        // layout.
        viewHolder.postCountText.setText(" " + relatePosts.totalString);

        if (relatePosts.postArrayList != null) {
            viewHolder.sheetsLayout.setVisibility(View.VISIBLE);
            ArrayList<Post> posts = relatePosts.postArrayList;

            // The arrays let the loop address the four tiles and images by index.
            ImageView[] imageViews = { viewHolder.image1, viewHolder.image2, viewHolder.image3, viewHolder.image4 };
            RelativeLayout[] relativeLayouts = { viewHolder.sheet1Layout, viewHolder.sheet2Layout, viewHolder.sheet3Layout, viewHolder.sheet4Layout };
            // cnt counts slots past the end of the list, and only when all four are past the end,
            // that is an empty list, is the whole strip hidden. With two posts, slots 2 and 3 turn
            // INVISIBLE, cnt ends at 2 and the strip stays.
            int cnt = 0;
            for (int i = 0; i < 4; i++) {
                if (posts.size() > i) {
                    Post post = posts.get(i);
                    if (post != null) {
                        if (post.thumImage != null) {
                            glideRequest = getRequestManager().load(post.thumImage).diskCacheStrategy(DiskCacheStrategy.ALL);
                            glideRequest = glideRequest.apply(RequestOptions.bitmapTransform(new RoundedCorners(6)));
                            glideRequest.into(imageViews[i]);
                        } else {
                            imageViews[i].setImageBitmap(null);
                            // INVISIBLE rather than GONE keeps the tile's space, so the remaining
                            // tiles keep their width and position.
                            relativeLayouts[i].setVisibility(View.INVISIBLE);
                        }
                    } else {
                        imageViews[i].setImageBitmap(null);
                        relativeLayouts[i].setVisibility(View.INVISIBLE);
                    }
                } else {
                    cnt++;
                    imageViews[i].setImageBitmap(null);
                    relativeLayouts[i].setVisibility(View.INVISIBLE);
                    if (cnt == 4) {
                        viewHolder.sheetsLayout.setVisibility(View.GONE);
                    }
                }
            }
        } else {
            viewHolder.sheetsLayout.setVisibility(View.GONE);
        }
    }

    private void bindLikes(RecyclerView.ViewHolder holder, int position) {
        if (items == null) return;
        FeedItem feedItem = items.get(position);
        if (feedItem == null) return;
        if (feedItem.type != 2) return;
        ArrayList<FriendUser> likeArrayList = feedItem.likes;
        if (likeArrayList == null) return;

        LikesViewHolder viewHolder = (LikesViewHolder) holder;

        final View[] likeViews = viewHolder.likeViews;
        final ImageView[] likeImages = viewHolder.likeImages;

        // If either array is missing, the whole strip is hidden rather than binding a partial row.
        if (likeViews == null || likeImages == null) {
            viewHolder.likesLayout.setVisibility(View.GONE);
            return;
        }

        // Same counting as the related strip. Slots past the end of the likes list turn INVISIBLE,
        // and the strip is hidden only when every slot is past the end, that is when the list is
        // empty.
        int cnt = 0;
        int length = likeViews.length;
        for (int i = 0; i < length; i++) {
            if (likeArrayList.size() > i) {
                FriendUser friendUser = likeArrayList.get(i);
                if (friendUser == null) {
                    likeImages[i].setImageBitmap(null);
                    likeViews[i].setVisibility(View.INVISIBLE);
                    continue;
                }
                // Loads the liker's avatar, or the default avatar when the liker has no image or a
                // hidden profile. Either way the slot is made visible again in case a previous
                // bind hid it.
                if (friendUser.userProfileImage != null && friendUser.isProfileVisible != 0) {
                    glideRequest = getRequestManager().load(friendUser.userProfileImage).diskCacheStrategy(DiskCacheStrategy.ALL);
                    glideRequest = glideRequest.apply(RequestOptions.bitmapTransform(new ProfileTransformation(App.getContext().getResources().getDimensionPixelSize(R.dimen.item_follower_following_profile_size), 0, ProfileTransformation.CornerType.ALL)));
                    glideRequest.into(likeImages[i]);
                    likeViews[i].setVisibility(View.VISIBLE);
                } else {
                    glideRequest = getRequestManager().load(R.drawable.img_mycolorfil_profile_default).diskCacheStrategy(DiskCacheStrategy.ALL);
                    glideRequest = glideRequest.apply(RequestOptions.bitmapTransform(new ProfileTransformation(App.getContext().getResources().getDimensionPixelSize(R.dimen.item_follower_following_profile_size), 0, ProfileTransformation.CornerType.ALL)));
                    glideRequest.into(likeImages[i]);
                    likeViews[i].setVisibility(View.VISIBLE);
                }
            } else {
                cnt++;
                likeImages[i].setImageBitmap(null);
                likeViews[i].setVisibility(View.INVISIBLE);
                if (cnt == length) {
                    viewHolder.likesLayout.setVisibility(View.GONE);
                }
            }
        }

        // The "more" text appears only when there are more likers than slots. With 9 slots and 12
        // likes it shows; with 9 likes it stays hidden.
        if (length < likeArrayList.size()) {
            viewHolder.moreText.setVisibility(View.VISIBLE);
        } else {
            viewHolder.moreText.setVisibility(View.GONE);
        }
    }

    private void bindCommentMore(RecyclerView.ViewHolder holder, int position) {
        if (items == null) return;
        FeedItem feedItem = items.get(position);
        if (feedItem == null) return;
        if (feedItem.type != 3) return;

        TitleViewHolder viewHolder = (TitleViewHolder) holder;
        // The flag is kept up to date by setCommentDatas and updateCommentMoreVisibility.
        viewHolder.moreText.setVisibility(feedItem.showCommentMore ? View.VISIBLE : View.GONE);
    }

    private void bindComment(RecyclerView.ViewHolder holder, int position) {
        if (items == null) return;
        FeedItem feedItem = items.get(position);
        if (feedItem == null) return;
        if (feedItem.type != 4) return;
        Comment comment = feedItem.comment;
        if (comment == null) return;

        CommentViewHolder viewHolder = (CommentViewHolder) holder;

        // As in bindPost, a profile image counts only if it contains "http". Otherwise the default
        // avatar is loaded through the same circular transformation.
        final String profileImageUrl = (comment.userProfileImage != null && comment.userProfileImage.contains("http"))
                ? comment.userProfileImage
                : null;
        viewHolder.profileImage.setImageBitmap(null);
        if (profileImageUrl == null) {
            glideRequest = getRequestManager().load(R.drawable.img_mycolorfil_profile_default).diskCacheStrategy(DiskCacheStrategy.ALL);
            glideRequest = glideRequest.apply(RequestOptions.bitmapTransform(new ProfileTransformation(App.getContext().getResources().getDimensionPixelSize(R.dimen.item_follower_following_profile_size), 0, ProfileTransformation.CornerType.ALL)));
        } else {
            glideRequest = getRequestManager().load(profileImageUrl).diskCacheStrategy(DiskCacheStrategy.ALL);
            glideRequest = glideRequest.apply(RequestOptions.bitmapTransform(new ProfileTransformation(App.getContext().getResources().getDimensionPixelSize(R.dimen.item_follower_following_profile_size), 0, ProfileTransformation.CornerType.ALL)));
        }
        glideRequest.into(viewHolder.profileImage);

        if (comment.spContent != null)
            viewHolder.nickText.setText(comment.spContent);
        else
            viewHolder.nickText.setText("");

        if (comment.createDate != null)
            viewHolder.dateText.setText(DateTimeUtils.relativeTime(comment.createDate));
        else
            viewHolder.dateText.setText("");

        // The menu button is shown only on the current user's own comments. INVISIBLE keeps its
        // space so the row layout does not shift.
        if (comment.userPk == AppPreferences.getInstance().getUser()) {
            viewHolder.moreButton.setVisibility(View.VISIBLE);
        } else {
            viewHolder.moreButton.setVisibility(View.INVISIBLE);
        }

        // transType picks the label. 0 offers translation, 1 shows that translation is in
        // progress, and 2 offers to go back to the original text.
        if (comment.transType == 0) {
            viewHolder.translateText.setText(R.string.activity_comment_translate);
        } else if (comment.transType == 1) {
            viewHolder.translateText.setText(R.string.activity_comment_translate_ing);
        } else if (comment.transType == 2) {
            viewHolder.translateText.setText(R.string.activity_comment_translate_original);
        }
    }

    private void bindProgress(RecyclerView.ViewHolder holder, int position) {
    }

    private void bindAd(RecyclerView.ViewHolder holder, int position) {
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows.
        return items != null ? items.size() : 0;
    }

    @Override
    public int getItemViewType(int position) {
        return getType(position);
    }

    /**
     * Item types 0 to 4 map to the view type of the same number, and any other item type maps to
     * 6, which onCreateViewHolder turns into an ad row. An out-of-range position gives a null item
     * and falls back to 0.
     */
    public int getType(int position) {
        FeedItem item = (FeedItem) getItem(position);
        if (item != null) {
            if (item.type == 0) {
                return 0;
            } else if (item.type == 1) {
                return 1;
            } else if (item.type == 2) {
                return 2;
            } else if (item.type == 3) {
                return 3;
            } else if (item.type == 4) {
                return 4;
            } else {
                return 6;
            }
        }
        return 0;
    }

    /**
     * Bounds-checked lookup that returns null instead of throwing for a negative or too-large
     * position. It returns Object, so every caller casts to FeedItem.
     */
    public Object getItem(int position) {
        if (items != null && position > -1 && position < items.size()) {
            return items.get(position);
        } else {
            return null;
        }
    }

    /**
     * Appends to the existing rows rather than replacing them. A null or empty list still
     * refreshes and still fires onLoadFinished.
     */
    public void setData(ArrayList<FeedItem> data) {
        if (data != null && data.size() > 0) {
            items.addAll(data);
        }
        notifyDataSetChanged();

        if (listener != null) {
            listener.onLoadFinished();
        }
    }

    /**
     * Appends the post row. updateCommentCount and changeCommentCount look for it at index 0, so
     * it should be added while the list is empty.
     */
    public void setPostData(Post post) {
        if (post == null || items == null) return;
        FeedItem item = new FeedItem();
        item.type = 0;
        item.post = post;
        this.items.add(item);
        notifyDataSetChanged();

        if (listener != null) {
            listener.onLoadFinished();
        }
    }

    public void setRelatedPosts(PagedPostResponse response) {
        if (response == null) return;
        FeedItem item = new FeedItem();
        item.type = 1;
        item.relatePosts = response;
        // ArrayList.add(1, …) throws IndexOutOfBoundsException on an empty list, so the post row
        // must already be present. The new row goes right after it, where the related strip's
        // click handler looks.
        this.items.add(1, item);
        notifyDataSetChanged();
    }

    public void setLikeDatas(ArrayList<FriendUser> list) {
        if (list != null && list.size() > 0) {
            FeedItem item = new FeedItem();
            item.type = 2;
            item.likes = list;
            // The likes row goes right after the related row when that row sits at index 1, and
            // otherwise straight after the post. For example, [post, related, title] becomes
            // [post, related, likes, title]. A null or empty list adds nothing.
            if (items != null && items.size() > 1 && items.get(1).type == 1) {
                this.items.add(2, item);
                notifyDataSetChanged();
            } else {
                this.items.add(1, item);
                notifyDataSetChanged();
            }

        }
    }

    public void setLikeData(FriendUser friendUser) {
        if (friendUser == null || items == null) return;
        boolean findLikeItem = false;
        // Only the first likes row is updated. The new liker is put first, so the avatar appears
        // in slot 0. If that row's list is null, nothing is added and no new row is made either.
        for (FeedItem feedItem : items) {
            if (feedItem.type == 2) {
                if (feedItem.likes != null) {
                    feedItem.likes.add(0, friendUser);
                    notifyDataSetChanged();
                }
                findLikeItem = true;
                break;
            }
        }

        // With no likes row yet, a one-liker row is created and placed with the same rule as
        // setLikeDatas, which needs the post row already in the list.
        if (!findLikeItem) {
            FeedItem item = new FeedItem();
            item.type = 2;
            ArrayList<FriendUser> likes = new ArrayList<>();
            likes.add(friendUser);
            item.likes = likes;

            if (items != null && items.size() > 1 && items.get(1).type == 1) {
                this.items.add(2, item);
                notifyDataSetChanged();
            } else {
                this.items.add(1, item);
                notifyDataSetChanged();
            }
        }
    }

    public void removeLikeData() {
        if (items == null) return;
        for (FeedItem feedItem : items) {
            if (feedItem.type == 2 && feedItem.likes != null && feedItem.likes.size() > 0) {
                // The current user's like is removed wherever it stands in the likes row.
                for (FriendUser like : feedItem.likes) {
                    if (like.userPk == AppPreferences.getInstance().getUser()) {
                        feedItem.likes.remove(like);
                        // Leaving the loop right after the removal avoids the
                        // ConcurrentModificationException that the for-each iterator would throw
                        // on its next step.
                        break;
                    }
                }
                if (feedItem.likes.size() == 0) {
                    // A likes row left empty is dropped so no blank strip remains. The outer break
                    // after it keeps the outer iterator from running after the list changed.
                    items.remove(feedItem);
                }
                break;
            }
        }
        // Always refreshed, so the post row shows the new count and heart.
        notifyDataSetChanged();
    }

    /**
     * Appends the title row, then at most three comments. An empty or null list adds nothing.
     */
    public void setCommentDatas(ArrayList<Comment> list) {
        if (list != null && list.size() > 0) {
            FeedItem more = new FeedItem();
            more.type = 3;
            int showCnt;
            int size = list.size();
            if (size > 3) {
                more.showCommentMore = true;
                showCnt = 3;
            } else {
                showCnt = size;
            }
            items.add(more);

            // The shown comments are added in reverse list order. With five comments,
            // showCommentMore is set and the rows added are list items 2, 1 and 0, in that order.
            for (int i = showCnt - 1; i >= 0; i--) {
                FeedItem item = new FeedItem();
                item.type = 4;
                item.comment = list.get(i);
                items.add(item);
            }

            notifyDataSetChanged();

        }
    }

    public void addComment(Comment comment) {
        if (items == null || comment == null) return;
        boolean findTitle = false;
        for (FeedItem feedItem : items) {
            if (feedItem.type == 3) {
                findTitle = true;
                break;
            }
        }

        // A title row is added only when none exists, so the first comment posted on an empty
        // thread still gets its heading.
        if (!findTitle) {
            FeedItem item = new FeedItem();
            item.type = 3;
            this.items.add(item);
        }

        FeedItem item = new FeedItem();
        item.type = 4;
        item.comment = comment;
        // The new comment is appended at the end of the list, after all existing rows. The post's
        // count is then updated before the single refresh.
        this.items.add(item);
        updateCommentCount(true);
        notifyDataSetChanged();
    }

    public void deleteComment(Comment comment) {
        if (items == null || comment == null) return;
        for (FeedItem feedItem : items) {
            // Matches by object reference, not by pk, so the caller must pass the same Comment
            // instance the row holds. The break right after removal keeps the iterator from
            // running on the changed list.
            if (feedItem.type == 4 && feedItem.comment == comment) {
                this.items.remove(feedItem);
                updateCommentCount(false);
                notifyDataSetChanged();
                break;
            }
        }
    }

    public void deleteCommentAll() {
        if (items == null) return;
        // Walks backward by index so each removal only shifts rows that were already visited. Both
        // comment rows and the title row are removed.
        for (int i = items.size() - 1; i >= 0; i--) {
            FeedItem feedItem = this.items.get(i);
            if (feedItem.type == 4) {
                this.items.remove(feedItem);
            } else if (feedItem.type == 3) {
                this.items.remove(feedItem);
            }
        }
        notifyDataSetChanged();
    }

    public void clearAll() {
        if (items != null) {
            items.clear();
            notifyDataSetChanged();
        }
    }

    /**
     * Removes the first row equal to the given one, then refreshes. A row not in the list only
     * causes a refresh.
     */
    public void removeItem(FeedItem feedItem) {
        if (items == null || feedItem == null) return;
        this.items.remove(feedItem);
        notifyDataSetChanged();
    }

    private void updateCommentCount(boolean add) {
        // Works only when index 0 holds the post row. Otherwise it returns without changing any
        // count.
        if (items == null || items.size() <= 0) return;
        FeedItem itemPost = items.get(0);
        if (itemPost.type != 0) return;
        if (itemPost.post != null) {
            if (add) {
                itemPost.post.commentCount++;
            } else {
                itemPost.post.commentCount--;
                // The count never goes below 0, even after more deletes than comments counted.
                if (itemPost.post.commentCount < 0) {
                    itemPost.post.commentCount = 0;
                }
                if (itemPost.post.commentCount == 0) {
                    // When the count reaches 0, the title row is removed only if it is the last
                    // row. After the last comment row has been taken out by deleteComment, the
                    // title normally is last.
                    FeedItem feedItem = items.get(items.size() - 1);
                    if (feedItem != null && feedItem.type == 3) {
                        items.remove(feedItem);
                    }
                }
            }
            // The display string is rebuilt from the new count, and the "more" flag follows it.
            // Going from 4 to 3 comments hides the link.
            itemPost.post.commentString = TextFormatUtils.changeNumberToSns(itemPost.post.commentCount);
            updateCommentMoreVisibility(itemPost.post.commentCount);
        }
    }

    private void updateCommentMoreVisibility(int commentCount) {
        if (items == null) return;
        for (FeedItem feedItem : items) {
            if (feedItem.type == 3) {
                // Only the first title row is updated. More than three comments shows the link,
                // matching the three comments setCommentDatas displays.
                if (commentCount > 3) {
                    feedItem.showCommentMore = true;
                } else {
                    feedItem.showCommentMore = false;
                }
                break;
            }
        }
    }

    public void changeCommentCount(int commentCount) {
        // Syncs the post row with a count from outside. Negative counts are ignored, and the list
        // is refreshed only when the value actually changed. The title row's "more" flag is not
        // touched here.
        if (commentCount > -1 && this.items.size() > 0) {
            FeedItem itemPost = items.get(0);
            boolean update = false;
            if (itemPost.type == 0 && itemPost.post != null) {
                if (itemPost.post.commentCount != commentCount) {
                    itemPost.post.commentCount = commentCount;
                    itemPost.post.commentString = TextFormatUtils.changeNumberToSns(itemPost.post.commentCount);
                    update = true;
                }
            }

            if (update) {
                notifyDataSetChanged();
            }
        }
    }

    private void shareImage(final ImageView view1, final ImageView view2, final Bitmap profileImage, final Bitmap drawing, final int itemPk, final String userNick) {
        // Bitmap scaling and PNG writing run on a plain background thread so the UI thread is not
        // blocked. Every path ends by dismissing the dialog.
        new Thread(new Runnable() {
            public void run() {
                try {
                    PaintingFileManager fileManager = PaintingFileManager.getInstance();

                    if (drawing == null || profileImage == null) {
                        dismissProgressDialog();
                        return;
                    }

                    // The drawing's width is used as the size of the share image, which matches
                    // the square post image set up in PostViewHolder.
                    int drawingSize = drawing.getWidth();
                    int profileSize = App.getContext().getResources().getDimensionPixelSize(R.dimen.watermark_top_profile_size);
                    // The avatar is scaled to the watermark profile size without filtering before
                    // it is combined with the drawing, and the item pk is passed as text.
                    Bitmap profile = Bitmap.createScaledBitmap(profileImage, profileSize, profileSize, false);
                    Bitmap watermarkDrawing;
                    watermarkDrawing = ShareBitmapMaker.makeShareBitmap(drawing, profile, String.valueOf(itemPk), drawingSize, false, true, userNick);

                    File file = fileManager.savePngToTemp(watermarkDrawing, true);
                    final Uri photoURI;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        photoURI = FileProvider.getUriForFile(App.getContext(), "net.lorralia.colorfil.fileprovider", file);
                    } else {
                        photoURI = Uri.fromFile(file);
                    }

                    final Intent intent = new Intent(Intent.ACTION_SEND);
                    intent.setType("image/png");
                    intent.putExtra(Intent.EXTRA_STREAM, photoURI);
                    intent.putExtra(Intent.EXTRA_TEXT, App.getContext().getText(R.string.share_tag));

                    if (watermarkDrawing != null) {
                        // The watermarked bitmap is recycled once saved. The intent carries only
                        // the file's URI, not the bitmap.
                        watermarkDrawing.recycle();
                    }

                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Starting an activity has to happen on the UI thread, so the chooser
                            // is posted there.
                            activity.startActivity(Intent.createChooser(intent, "Choose"));
                        }
                    });
                    dismissProgressDialog();
                } catch (OutOfMemoryError e) {
                    e.printStackTrace();
                    if (Fabric.isInitialized()) {
                        Crashlytics.logException(e);
                    }
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Glide.get(activity).clearMemory();
                        }
                    });
                    dismissProgressDialog();
                } catch (Exception e) {
                    e.printStackTrace();
                    if (Fabric.isInitialized()) {
                        Crashlytics.logException(e);
                    }
                    dismissProgressDialog();
                } finally {
                    // Runs on every path, including the early return for null bitmaps. It turns
                    // the drawing caches off on the UI thread, which releases the bitmaps captured
                    // for the share.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (view2 != null) view2.setDrawingCacheEnabled(false);
                            if (view1 != null) view1.setDrawingCacheEnabled(false);
                        }
                    });
                }
            }
        }).start();
    }
    
    private void showProgressDialog() {
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // A new dialog is created on every call, and the field keeps only the latest
                    // one. show() can throw BadTokenException when the activity's window is
                    // already gone, and the catch keeps that from crashing the app.
                    progressDialog = new SpotsDialog(activity, R.style.spotsDialogShareWaiting);
                    try {
                        progressDialog.show();
                    } catch (WindowManager.BadTokenException e) {
                        e.printStackTrace();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }
    
    private void dismissProgressDialog() {
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Dismisses the dialog most recently stored by showProgressDialog. If no
                    // dialog was ever created, nothing happens.
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }
                }
            });
        }
    }
}
