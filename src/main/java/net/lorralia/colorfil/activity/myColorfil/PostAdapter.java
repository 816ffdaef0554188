/*
 * Feeds a RecyclerView with published posts and a trailing progress row, binding each post's
 * images, counters, like state and badges, and routing taps to an OnItemListener. Pages arrive
 * through setData or setDataForInspirationDetail, which compare the server total with the rows
 * already held to decide whether a progress row goes at the end. Click handlers are attached once
 * per holder and resolve the current Post through getAdapterPosition and getItem at click time.
 * Sharing reads the drawing caches of the post and profile images on the UI thread, then composes,
 * saves and sends the picture on a worker thread while a waiting dialog is shown.
 */
package net.lorralia.colorfil.activity.myColorfil;

import android.animation.Animator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;
import android.support.v7.view.ContextThemeWrapper;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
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
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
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
import net.lorralia.colorfil.model.Post;
import net.lorralia.colorfil.util.DisplayUtils;
import net.lorralia.colorfil.util.click.DebouncedClickListener;
import net.lorralia.colorfil.util.date.DateTimeUtils;
import net.lorralia.colorfil.util.painting.file.PaintingFileManager;
import net.lorralia.colorfil.util.preferences.AppPreferences;
import net.lorralia.colorfil.util.share.ShareBitmapMaker;
import net.lorralia.colorfil.util.text.TextFormatUtils;
import net.lorralia.colorfil.util.transform.ProfileTransformation;
import net.lorralia.colorfil.util.transform.ProfileTransformation.CornerType;

/**
 * Every row is backed by a Post in items, including the progress row, which is a Post whose
 * isProgressbar flag is set; the row's view type comes from that flag.
 */
public class PostAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Activity activity;
    private GlideRequests glideRequests;
    /**
     * Reused by every post binding as scratch space for the request being built, so it only holds
     * the most recent request.
     */
    private GlideRequest<Drawable> request;
    private ArrayList<Post> items;
    /**
     * Server-side total of posts, stored by the setData methods and used only to decide whether
     * more pages remain.
     */
    private int totalCount;
    private OnItemListener listener;
    /**
     * Fixed at construction; holders read it in their constructor to show the delete icon and skip
     * the report popup, and bindPostItem reads it to hide the report icon.
     */
    private boolean isEditable = false;
    private boolean hideBadge = false;
    /**
     * Created by showShareDialog and dismissed by dismissShareDialog; each share replaces the
     * reference with a new dialog.
     */
    private SpotsDialog shareDialog;

    public static final int PAGE_ITEM_COUNT = 10;    // 포스트 리스트 받아오는 양

    /**
     * Callbacks for every user action on a row, plus onLoadFinished, which fires after a non-empty
     * page has been appended and the list refreshed.
     */
    public interface OnItemListener {
        void onLoadFinished();
        void onProfile(int userPk);
        void onLike(Post post);
        void onUnLike(Post post);
        void onLikeList(int postPk);
        void onComment(Post post);
        void onGoDrawing(int postPk, int itemPk);
        void onDelete(Post item);
        void onReport(Post item);
    }

    public void setOnItemListener(OnItemListener listener) {
        this.listener = listener;
    }

    /**
     * hideBadge suppresses the subscription badge on every row; the Glide request manager is
     * created here against the activity and recreated lazily if it is ever null.
     */
    public PostAdapter(Activity activity, boolean isEditable, boolean hideBadge) {
        this.activity = activity;
        items = new ArrayList<>();
        this.isEditable = isEditable;
        this.hideBadge = hideBadge;
        glideRequests = GlideUtils.with(activity);
    }

    /**
     * Recreates the request manager when the field is null, so bindings can always start a load.
     */
    private GlideRequests getGlideRequests() {
        if (glideRequests == null)
            glideRequests = GlideUtils.with(activity);
        return glideRequests;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Type 0 inflates a post row, 1 a progress row, and any other value the native ad row.
        if (viewType == 0) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_published, parent, false);
            return new PostViewHolder(view);
        } else if (viewType == 1) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_progressbar, parent, false);
            return new ProgressViewHolder(view);
        } else {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_native_ad, parent, false);
            return new AdViewHolder(view);
        }
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder rawHolder, int position) {
        // Dispatches on the same type used to create the holder, so the cast in bindPostItem
        // matches the holder built in onCreateViewHolder.
        final int viewType = getItemViewType(position);
        if (viewType == 0)
            bindPostItem(rawHolder, position);
        else if (viewType == 1)
            bindProgressItem(rawHolder, position);
        else
            bindAdItem(rawHolder, position);
    }

    /**
     * Progress and ad rows need no per-position data; their content is fixed when the holder is
     * built.
     */
    private void bindProgressItem(RecyclerView.ViewHolder rawHolder, int position) {}
    private void bindAdItem(RecyclerView.ViewHolder rawHolder, int position) {}

    private void bindPostItem(RecyclerView.ViewHolder rawHolder, int position) {
        if (items == null)
            return;
        // Items that are null are left unbound, keeping whatever the recycled holder last showed.
        final Post post = items.get(position);
        if (post == null)
            return;
        final PostViewHolder holder = (PostViewHolder)rawHolder;

        // Only a value containing "http" counts as an image URL; anything else leaves image null.
        String image = null;
        if (post.fullImage != null && post.fullImage.contains("http")) {
            image = post.fullImage;
        }

        // Clearing first keeps a recycled holder from briefly showing the previous post's picture
        // while the new load runs.
        holder.image.setImageBitmap(null);
        // Posts whose isVisible is not 1 have any pending load on this view cancelled by clear, so
        // a late result from an earlier binding cannot land here.
        if (post.isVisible == 1) {
            request = getGlideRequests()
                    .load(image)
                    .error(R.drawable.img_network_error)
                    .diskCacheStrategy(DiskCacheStrategy.ALL);
            request = request
                    .apply(RequestOptions.bitmapTransform(new RoundedCorners(6)));
            request.into(holder.image);
        } else {
            getGlideRequests().clear(holder.image);
        }

        // The same "http" check as the main image decides whether a profile URL is used.
        String profileImage = null;
        if (post.profileImage != null && post.profileImage.contains("http")) {
            profileImage = post.profileImage;
        }

        holder.profileImage.setImageBitmap(null);
        // Falls back to the bundled default avatar when there is no usable URL or when
        // isProfileVisible is 0; both branches apply the same ProfileTransformation sized from the
        // profile dimension.
        if (profileImage != null && post.isProfileVisible != 0) {
            request = getGlideRequests()
                    .load(profileImage)
                    .diskCacheStrategy(DiskCacheStrategy.ALL);
            request = request.apply(RequestOptions.bitmapTransform(new ProfileTransformation(
                    App.getContext().getResources().getDimensionPixelSize(R.dimen.item_follower_following_profile_size)
                    , 0
                    , CornerType.ALL)));
        } else {
            request = getGlideRequests()
                    .load(R.drawable.img_mycolorfil_profile_default)
                    .diskCacheStrategy(DiskCacheStrategy.ALL);
            request = request.apply(RequestOptions.bitmapTransform(new ProfileTransformation(
                    App.getContext().getResources().getDimensionPixelSize(R.dimen.item_follower_following_profile_size)
                    , 0
                    , CornerType.ALL)));
        }
        request.into(holder.profileImage);

        // 포스트 닉네임
        if (post.userNick != null) {
            // A hidden profile shows the literal "Nickname" instead of the user's name, matching
            // the default avatar chosen above.
            if (post.isProfileVisible == 0)
                holder.nickText.setText("Nickname");
            else
                holder.nickText.setText(post.userNick);
        } else
            holder.nickText.setText("");

        // 포스트 날짜
        if (post.createDate != null)
            holder.dateText.setText(DateTimeUtils.relativeTime(post.createDate));
        else
            holder.dateText.setText("");

        // 좋아요
        if (post.likeString != null)
            holder.likeText.setText(post.likeString);
        else
            holder.likeText.setText("0");

        // 댓글
        if (post.commentString != null)
            holder.commentText.setText(post.commentString);
        else
            holder.commentText.setText("0");

        // 드로윙
        if (post.drawingString != null)
            holder.drawingText.setText(post.drawingString);
        else
            holder.drawingText.setText("0");

        // 좋아요 처리
        if (post.isLiking == 1)
            holder.likeIcon.setImageResource(R.drawable.btn_published_one_like_tab);
        else
            holder.likeIcon.setImageResource(R.drawable.btn_published_one_like);

        // 좋아요 애니메이션 처리
        holder.animationView.removeAllAnimatorListeners();
        // Holders are recycled, so earlier listeners are removed first; otherwise listeners
        // capturing older posts would pile up and change their isNeedAnimation flags.
        holder.animationView.addAnimatorListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                holder.animationView.setVisibility(View.VISIBLE);
                // Clearing the flag as soon as playback starts keeps a rebind of this post, for
                // example after notifyDataSetChanged, from playing the like animation again.
                post.isNeedAnimation = false;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Resets speed and rewinds to frame 0 so the next playback starts from the
                // beginning, then hides the view again.
                holder.animationView.setSpeed(2);
                holder.animationView.setProgress(0.0f);
                holder.animationView.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });

        // Starts only when not already running, so repeated binds during playback do not restart
        // it; when no animation is wanted, any running one is cancelled and the view is hidden.
        if (post.isNeedAnimation) {
            if (!holder.animationView.isAnimating())
                holder.animationView.playAnimation();
        } else {
            if (holder.animationView.isAnimating())
                holder.animationView.cancelAnimation();
            holder.animationView.setVisibility(View.GONE);
        }

        // 구독표시
        if (post.isSubscription == 1 && !hideBadge)
            holder.badgeIcon.setVisibility(View.VISIBLE);
        else
            holder.badgeIcon.setVisibility(View.GONE);

        // 신고 버튼 - 내 포스트 보기이거나 내 포스트이면 숨김
        if (isEditable) {
            // The report icon is hidden in editable mode and, otherwise, on posts whose userPk
            // equals the signed-in user from AppPreferences.
            holder.reportIcon.setVisibility(View.GONE);
        } else {
            if (post.userPk == AppPreferences.getInstance().getUser())
                holder.reportIcon.setVisibility(View.GONE);
            else
                holder.reportIcon.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public int getItemCount() {
        if (items != null)
            return items.size();
        return 0;
    }

    @Override
    public int getItemViewType(int position) {
        // 0 : post
        // 1 : progressbar
        // 2 : ad
        return getType(position);
    }

    /**
     * Returns 1 only for an in-range item with isProgressbar set; out-of-range positions and null
     * items map to 0.
     */
    public int getType(int position) {
        Post item = (Post) getItem(position);
        if (item != null) {
            if (item.isProgressbar)
                return 1;
        }

        return 0;
    }

    /**
     * Bounds-checked lookup: any position below 0 or at or past the size yields null instead of
     * throwing, which the click handlers rely on.
     */
    public Object getItem(int position) {
        if (items != null && position > -1 && position < items.size())
            return items.get(position);
        return null;
    }

    public boolean isProgressbar(int position) {
        if (getType(position) == 1)
            return true;
        return false;
    }

    // 전체아이템 카운트가 아닌 현재 포스트 갯수 리턴(progressbar 는 제외)
    public int getCurrentItemCount() {
        // The trailing progress row is only checked when more than PAGE_ITEM_COUNT rows exist;
        // e.g. 21 rows ending in a progress row give 20, while 8 rows are returned as 8 whatever
        // the last one is.
        if (items != null) {
            int totalCount = getItemCount();
            if (totalCount > PAGE_ITEM_COUNT) {
                if (isProgressbar(totalCount - 1))
                    return totalCount - 1;
            }
            return totalCount;
        }
        return 0;
    }

    // 프로그래스바와 최상단 포스트를 제외한 포스트 갯수 리턴
    public int getCurrentItemCountForAddTop() {
        if (items != null) {
            // Example: 11 rows ending in a progress row with an add-top post first give 11-1-1 =
            // 9, which is raised to 10; 12 such rows give 10 unchanged.
            int totalCount = getItemCount();
            if (totalCount > PAGE_ITEM_COUNT) {
                if (isProgressbar(totalCount - 1))
                    totalCount--;
                // Reads index 0 directly; this is safe because the branch is only entered with
                // more than PAGE_ITEM_COUNT rows.
                Post item = items.get(0);
                if (item != null && item.isAddTopPost) {
                    totalCount--;
                }

                if (totalCount == PAGE_ITEM_COUNT - 1) {
                    // 최상단 포스트를 뺀 값이 9개이면 한 페이지 분량(10개)으로 맞춘다
                    totalCount = PAGE_ITEM_COUNT;
                }

                return totalCount;
            }
            return totalCount;
        }
        return 0;
    }

    /**
     * Walks from the end so removing a row never shifts the indices still to be visited; the list
     * is refreshed only if something was removed.
     */
    public void removeProgressbar() {
        if (items != null) {
            boolean needNotify = false;
            for (int index=getItemCount() - 1; index>=0; index--) {
                if (isProgressbar(index)) {
                    items.remove(index);
                    needNotify = true;
                }
            }

            if (needNotify)
                notifyDataSetChanged();
        }
    }

    // insert bottom
    // totalCount 는 프로그래스바 추가 여부 체크를 위해서 셋팅해주도록 함
    public void setData(int totalCount, ArrayList<Post> items) {
        // An empty or null page does nothing, not even onLoadFinished.
        if (items != null && items.size() > 0) {
            this.totalCount = totalCount;

            int currentItemCount = getCurrentItemCount();

            // Example: totalCount 35 with 10 posts already held gives 25 remaining, more than one
            // page, so a progress row is added; with 28 held only 7 remain and no progress row is
            // added.
            if (this.totalCount - currentItemCount > PAGE_ITEM_COUNT) {
                Post progressbarItem = new Post();
                progressbarItem.isProgressbar = true;
                removeProgressbar();
                // The progress row is appended to the incoming page list itself, after any old one
                // is removed from the adapter, so it lands last once that page is appended below.
                items.add(progressbarItem);
            } else {
                removeProgressbar();
            }

            // The new page is appended after existing rows, then onLoadFinished is reported.
            this.items.addAll(items);
            notifyDataSetChanged();

            if (listener != null)
                listener.onLoadFinished();
        }
    }

    // 최상단 포스트를 고려해서 카운트 하는 버전
    public void setDataForInspirationDetail(int totalCount, ArrayList<Post> items) {
        if (items != null && items.size() > 0) {
            this.totalCount = totalCount;

            // Same flow as setData, but the current count ignores a leading add-top post and
            // rounds nine remaining posts up to one full page before the remaining-page check.
            int currentItemCount = getCurrentItemCountForAddTop();

            if (this.totalCount - currentItemCount > PAGE_ITEM_COUNT) {
                Post progressbarItem = new Post();
                progressbarItem.isProgressbar = true;
                removeProgressbar();
                items.add(progressbarItem);
            } else {
                removeProgressbar();
            }

            this.items.addAll(items);
            notifyDataSetChanged();

            if (listener != null)
                listener.onLoadFinished();
        }
    }

    /**
     * Removes every row, including any progress row, and refreshes the whole list.
     */
    public void clearAll() {
        if (items != null) {
            items.clear();
            notifyDataSetChanged();
        }
    }

    /**
     * ArrayList.remove(Object) drops the first element equal to item according to Post.equals; the
     * list is refreshed even if nothing matched.
     */
    public void removeItem(Post item) {
        if (items != null && item != null) {
            items.remove(item);
            notifyDataSetChanged();
        }
    }

    /**
     * Holder for the trailing loading row; its layout needs no bound fields.
     */
    public class ProgressViewHolder extends RecyclerView.ViewHolder {
        ProgressViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Builds both native ad layouts once per holder and adds both to the row, registering each
     * subview with its ad view so ad content can be placed into them.
     */
    public class AdViewHolder extends RecyclerView.ViewHolder {
        LinearLayout container;
        NativeAppInstallAdView appInstallAdView;
        NativeContentAdView contentAdView;

        AdViewHolder(View itemView) {
            super(itemView);
            // container is looked up but the ad views are added to itemView directly.
            container = (LinearLayout)itemView.findViewById(R.id.layout);

            appInstallAdView = (NativeAppInstallAdView) activity.getLayoutInflater()
                    .inflate(R.layout.ad_app_install, null);
            appInstallAdView.setHeadlineView(appInstallAdView.findViewById(R.id.appinstall_headline));
            appInstallAdView.setImageView(appInstallAdView.findViewById(R.id.appinstall_image));
            appInstallAdView.setBodyView(appInstallAdView.findViewById(R.id.appinstall_body));
            appInstallAdView.setCallToActionView(appInstallAdView
                    .findViewById(R.id.appinstall_call_to_action));
            appInstallAdView.setIconView(appInstallAdView.findViewById(R.id.appinstall_app_icon));

            contentAdView = (NativeContentAdView) activity.getLayoutInflater()
                    .inflate(R.layout.ad_content, null);
            contentAdView.setHeadlineView(contentAdView.findViewById(R.id.contentad_headline));
            contentAdView.setImageView(contentAdView.findViewById(R.id.contentad_image));
            contentAdView.setBodyView(contentAdView.findViewById(R.id.contentad_body));
            contentAdView.setCallToActionView(contentAdView.findViewById(R.id.contentad_call_to_action));

            ((ViewGroup)itemView).addView(appInstallAdView);
            ((ViewGroup)itemView).addView(contentAdView);
        }
    }

    /**
     * Row holder for one post; all listeners are attached here once and look up the row's current
     * Post when clicked, so they stay correct after the holder is rebound.
     */
    public class PostViewHolder extends RecyclerView.ViewHolder {
        RelativeLayout profileLayout;
        ImageView profileImage, image, imageBorder, likeIcon, deleteIcon, reportIcon, shareIcon, badgeIcon;
        TextView nickText, dateText, likeText, commentText, drawingText;
        LinearLayout likeLayout, commentLayout, drawingLayout;
        LottieAnimationView animationView;
        /**
         * Only created when the adapter is not editable; null otherwise, which the report click
         * checks.
         */
        PopupMenu popupMenu;

        PostViewHolder(View itemView) {
            super(itemView);

            // 프로필
            profileLayout = (RelativeLayout)itemView.findViewById(R.id.rl_profile);
            profileImage = (ImageView)itemView.findViewById(R.id.iv_profile);
            nickText = (TextView)itemView.findViewById(R.id.tv_nick);
            dateText = (TextView)itemView.findViewById(R.id.tv_date);

            // 이미지
            image = (ImageView)itemView.findViewById(R.id.iv_image);
            imageBorder = (ImageView)itemView.findViewById(R.id.iv_image_border);

            // 액션
            likeLayout = (LinearLayout)itemView.findViewById(R.id.ll_like);
            commentLayout = (LinearLayout) itemView.findViewById(R.id.ll_comment);
            drawingLayout = (LinearLayout) itemView.findViewById(R.id.ll_drawing);
            likeIcon = (ImageView)itemView.findViewById(R.id.iv_like);
            likeText = (TextView)itemView.findViewById(R.id.tv_like);
            commentText = (TextView) itemView.findViewById(R.id.tv_comment);
            drawingText = (TextView) itemView.findViewById(R.id.tv_drawing);
            deleteIcon = (ImageView)itemView.findViewById(R.id.iv_delete);
            reportIcon = (ImageView)itemView.findViewById(R.id.iv_report);
            shareIcon = (ImageView) itemView.findViewById(R.id.iv_share);
            badgeIcon = (ImageView) itemView.findViewById(R.id.iv_badge_subsrib);

            // The like animation is loaded from the asset once per holder, at double speed and
            // rewound to the first frame.
            animationView = (LottieAnimationView) itemView.findViewById(R.id.animation_view);
            animationView.setAnimation("animation-w450-h450.json");
            animationView.setSpeed(2);
            animationView.setProgress(0.0f);

            // 이미지 뷰 사이즈를 동적으로 변경
            ViewGroup.LayoutParams param = image.getLayoutParams();
            // Makes the image square at the screen width minus the left and right padding; e.g. a
            // 1080 px display with 32 px padding gives 1016 x 1016, and the border overlay gets
            // the same params.
            param.width = param.height = DisplayUtils.getDisplayWidth() -
                    App.getContext().getResources().getDimensionPixelSize(R.dimen.item_follower_following_padding_left_right) * 2;
            image.setLayoutParams(param);
            imageBorder.setLayoutParams(param);

            // click listener
            profileLayout.setOnClickListener(new DebouncedClickListener() {
                @Override
                public void onOneClick(View v) {
                    // NO_POSITION means the row is being removed or its data is not yet laid out,
                    // so the click is ignored.
                    final int position = getAdapterPosition();
                    if (position == RecyclerView.NO_POSITION)
                        return;

                    Post post = (Post)getItem(position);
                    if (post != null) {
                        if (listener != null) {
                            if (!isEditable) {
                                // 프로필 페이지로 이동인데, 그 유저가 나 자신이면 프로필 이동 없음
                                int myPk = AppPreferences.getInstance().getUser();
                                if (post.userPk != myPk)
                                    listener.onProfile(post.userPk);
                            }
                        }
                    }
                }
            });

            // A tap on the image can only like; it is ignored when the post is already liked.
            imageBorder.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final int position = getAdapterPosition();
                    if (position == RecyclerView.NO_POSITION)
                        return;

                    Post post = (Post)getItem(position);
                    if (post != null && post.isLiking == 0) {
                        if (listener != null)
                            listener.onLike(post);
                    }
                }
            });

            // A long press can only unlike; returning true consumes the event in every case so no
            // normal click follows.
            imageBorder.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    final int position = getAdapterPosition();
                    if (position == RecyclerView.NO_POSITION)
                        return true;

                    Post post = (Post)getItem(position);
                    if (post != null && post.isLiking == 1) {
                        if (listener != null)
                            listener.onUnLike(post);
                    }
                    return true;
                }
            });

            // The like icon toggles: it calls onLike or onUnLike depending on the current isLiking
            // value.
            likeIcon.setOnClickListener(new DebouncedClickListener() {
                @Override
                public void onOneClick(View v) {
                    final int position = getAdapterPosition();
                    if (position == RecyclerView.NO_POSITION)
                        return;

                    Post post = (Post)getItem(position);
                    if (post != null) {
                        if (post.isLiking == 0) {
                            if (listener != null)
                                listener.onLike(post);
                        } else {
                            if (listener != null)
                                listener.onUnLike(post);
                        }
                    }
                }
            });

            // The like list opens only when likeCount is above zero.
            likeText.setOnClickListener(new DebouncedClickListener() {
                @Override
                public void onOneClick(View v) {
                    final int position = getAdapterPosition();
                    if (position == RecyclerView.NO_POSITION)
                        return;

                    Post post = (Post)getItem(position);
                    if (post != null && post.likeCount > 0) {
                        if (listener != null)
                            listener.onLikeList(post.pk);
                    }
                }
            });

            commentLayout.setOnClickListener(new DebouncedClickListener() {
                @Override
                public void onOneClick(View v) {
                    final int position = getAdapterPosition();
                    if (position == RecyclerView.NO_POSITION)
                        return;

                    Post post = (Post)getItem(position);
                    if (post != null) {
                        if (listener != null)
                            listener.onComment(post);
                    }
                }
            });

            // Drawing from the user's own post is ignored; otherwise the post and item keys go to
            // onGoDrawing.
            drawingLayout.setOnClickListener(new DebouncedClickListener() {
                @Override
                public void onOneClick(View v) {
                    final int position = getAdapterPosition();
                    if (position == RecyclerView.NO_POSITION)
                        return;

                    Post post = (Post) getItem(position);
                    if (post != null) {
                        int myPk = AppPreferences.getInstance().getUser();
                        if (post.userPk == myPk)
                            return;

                        if (listener != null)
                            listener.onGoDrawing(post.pk, post.itemPk);
                    }
                }
            });

            deleteIcon.setOnClickListener(new DebouncedClickListener() {
                @Override
                public void onOneClick(View v) {
                    final int position = getAdapterPosition();
                    if (position == RecyclerView.NO_POSITION)
                        return;

                    Post item = (Post)getItem(position);
                    if (item != null) {
                        if (listener != null)
                            listener.onDelete(item);
                    }
                }
            });

            // Editable mode shows the delete icon; otherwise delete stays INVISIBLE, keeping its
            // layout space, and the report popup is built.
            if (isEditable) {
                deleteIcon.setVisibility(View.VISIBLE);
                reportIcon.setVisibility(View.GONE);
            } else {
                deleteIcon.setVisibility(View.INVISIBLE);
                // The theme wrapper applies the PopupMenu style to the popup, which is anchored to
                // the report icon.
                Context wrapper = new ContextThemeWrapper(activity, R.style.PopupMenu);
                popupMenu = new PopupMenu(wrapper, reportIcon);
                popupMenu.inflate(R.menu.comment_menu);
                // The menu's first entry is hidden, so only the remaining entries of the comment
                // menu are offered here.
                popupMenu.getMenu().getItem(0).setVisible(false);
                popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        final int position = getAdapterPosition();
                        // Only the report entry acts, and only while the row still has a position.
                        if (item.getItemId() == R.id.item_report && position != RecyclerView.NO_POSITION) {
                            Post reportedItem = (Post)getItem(position);
                            if (reportedItem != null) {
                                if (listener != null)
                                    listener.onReport(reportedItem);
                            }
                        }
                        // Returning false reports the menu click as not consumed.
                        return false;
                    }
                });
            }

            // Without a popup, as in editable mode, the click does nothing.
            reportIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (popupMenu != null)
                        popupMenu.show();
                }
            });

            shareIcon.setOnClickListener(new DebouncedClickListener() {
                @Override
                public void onOneClick(View v) {
                    final int position = getAdapterPosition();
                    if (position == RecyclerView.NO_POSITION)
                        return;

                    // The dialog is shown and both drawing caches are enabled and read here on the
                    // UI thread; shareImage disables the caches again when its worker finishes.
                    final Post item = (Post) getItem(position);
                    if (item != null) {
                        showShareDialog();
                        image.setDrawingCacheEnabled(true);
                        profileImage.setDrawingCacheEnabled(true); // 프로필이미지로 워터 마크 입힘!!
                        Bitmap imageBitmap = image.getDrawingCache();
                        Bitmap profileBitmap = profileImage.getDrawingCache();   // 프로필이미지로 워터 마크 입힘!!

                        shareImage(image, profileImage, profileBitmap, imageBitmap, item.itemPk, item.userNick);
                    }
                }
            });
        }
    }

    /**
     * Updates only the first matching post whose count differs, rebuilding its display string; a
     * negative count or a non-positive key is ignored, and the list refreshes only when a value
     * changed.
     */
    public void changeCommentCount(int postPk, int commentCount) {
        if (postPk > 0 && commentCount > -1) {
            boolean find = false;
            for (Post item : items) {
                if (item.pk == postPk) {
                    if (item.commentCount != commentCount) {
                        item.commentCount = commentCount;
                        item.commentString = TextFormatUtils.changeNumberToSns(item.commentCount);
                        find = true;
                        break;
                    }
                }
            }
            if (find)
                notifyDataSetChanged();
        }
    }

    /**
     * Runs the compose, save and send steps on a new thread so file I/O and bitmap work stay off
     * the UI thread; UI work is posted back with runOnUiThread.
     */
    private void shareImage(final  ImageView image
            , final ImageView profile
            , final Bitmap profileBitmap
            , final Bitmap imageBitmap
            , final int itemPk
            , final String userNick) {
        final Runnable rn = new Runnable() {
            @Override
            public void run() {
                try {
                    PaintingFileManager paintingFileManager = PaintingFileManager.getInstance();

                    // save png
                    int saveSize = 0;
                    Bitmap shareBitmap = null;

                    // If either captured bitmap is null, nothing is shared and only the dialog is
                    // dismissed.
                    if (imageBitmap != null && profileBitmap != null) {
                        // 프로필이미지 워터 마크 추가!!!
                        saveSize = imageBitmap.getWidth();
                        // The profile capture is scaled to a square of the watermark dimension
                        // before being placed on the picture, and the output keeps the captured
                        // image's width.
                        int waterMarkSize = App.getContext().getResources().getDimensionPixelSize(R.dimen.watermark_top_profile_size);

                        Bitmap  watermarkProfile = Bitmap.createScaledBitmap(profileBitmap
                                , waterMarkSize
                                , waterMarkSize
                                , false);
                            shareBitmap = ShareBitmapMaker.makeShareBitmap(imageBitmap
                                    , watermarkProfile
                                    , String.valueOf(itemPk)
                                    , saveSize
                                    , false
                                    , true
                                    , userNick);

                        // The composed bitmap is written to a temporary PNG, and that file is what
                        // gets shared.
                        File shareFile = paintingFileManager.savePngToTemp(shareBitmap, true);

                        Uri path;
                        if (Build.VERSION.SDK_INT >= 24)
                            path = FileProvider.getUriForFile(App.getContext(), "net.lorralia.colorfil.fileprovider", shareFile);
                        else
                            path = Uri.fromFile(shareFile);
                        final Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
                        shareIntent.setType("image/png");
                        shareIntent.putExtra(android.content.Intent.EXTRA_STREAM, path);
                        shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, App.getContext().getText(R.string.share_tag));

                        // The PNG is already on disk, so the composed bitmap is freed before the
                        // chooser opens.
                        if (shareBitmap != null)
                            shareBitmap.recycle();

                        // Activities must be started from the UI thread, so the chooser is posted
                        // there.
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                activity.startActivity(Intent.createChooser(shareIntent, "Choose"));
                            }
                        });

                        dismissShareDialog();
                    } else {
                        dismissShareDialog();
                    }
                } catch (OutOfMemoryError ex) {
                    // Out-of-memory failures are logged to Crashlytics only when Fabric is
                    // running.
                    ex.printStackTrace();
                    if (Fabric.isInitialized())
                        Crashlytics.logException(ex);
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Glide requires clearMemory to run on the main thread, so the memory
                            // cache is cleared there to free space after the failure.
                            Glide.get(activity).clearMemory();
                        }
                    });
                    dismissShareDialog();
                } catch (Exception ex) {
                    ex.printStackTrace();
                    if (Fabric.isInitialized())
                        Crashlytics.logException(ex);
                    dismissShareDialog();
                } finally {
                    // Runs on every path, turning off the drawing caches enabled in the share
                    // click.
                    if (profile != null)
                        profile.setDrawingCacheEnabled(false);
                    if (image != null)
                        image.setDrawingCacheEnabled(false);
                }
            }
        };

        // A plain thread per share; nothing limits how many run at once.
        Thread shareThread = new Thread(rn);
        shareThread.start();
    }

    /**
     * Called from a click on the UI thread, where runOnUiThread runs the block immediately, so the
     * dialog exists before the worker thread starts.
     */
    private void showShareDialog() {
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // A new dialog is created each time; BadTokenException, thrown when the
                    // activity's window is gone, is caught so the share can still continue.
                    shareDialog = new SpotsDialog(activity, R.style.spotsDialogShareWaiting);
                    try {
                        shareDialog.show();
                    } catch (WindowManager.BadTokenException et) {
                        et.printStackTrace();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * Posted to the UI thread because the worker calls it; it dismisses whichever dialog the field
     * currently holds.
     */
    private void dismissShareDialog() {
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (shareDialog != null)
                        shareDialog.dismiss();
                }
            });
        }
    }
}
