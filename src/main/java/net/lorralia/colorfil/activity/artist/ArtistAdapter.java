/*
 * Feeds a RecyclerView on an artist screen from a flat list of PaintingItem rows, each drawn by a
 * view holder chosen from the item's listType through getItemViewType. setData installs the list
 * and sizes the sectionAdapters array. bindSectionSheet fills that array with the nested
 * SectionAdapter of each horizontal sheet row, so notifyAdapterDataSetChanged can refresh those
 * adapters together with reloaded save images. Click handlers in the holders look up the row's
 * current adapter position, then either forward to the OnGalleryListener or start another
 * activity. The ad methods copy or clear adTime and adState on items matched by id, and
 * resetExpiredAd clears them once the configured time limit has passed.
 */
package net.lorralia.colorfil.activity.artist;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.support.v4.widget.TextViewCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Layout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.signature.ObjectKey;

import java.io.File;
import java.util.ArrayList;

import net.lorralia.colorfil.App;
import net.lorralia.colorfil.GlideRequest;
import net.lorralia.colorfil.GlideRequests;
import net.lorralia.colorfil.GlideUtils;
import net.lorralia.colorfil.R;
import net.lorralia.colorfil.activity.main.SectionAdapter;
import net.lorralia.colorfil.activity.more.BookListDetailActivity;
import net.lorralia.colorfil.activity.more.MoreDetailActivity;
import net.lorralia.colorfil.api.AppConfig;
import net.lorralia.colorfil.model.LinkInfo;
import net.lorralia.colorfil.model.artist.AdInfo;
import net.lorralia.colorfil.model.painting.PaintingItem;
import net.lorralia.colorfil.util.DisplayUtils;
import net.lorralia.colorfil.util.PaintingMenuHelper;
import net.lorralia.colorfil.util.click.DebouncedClickListener;
import net.lorralia.colorfil.util.config.ConfigManager;
import net.lorralia.colorfil.util.painting.file.PaintingFileManager;

/**
 * Keeps the caller's list by reference rather than a copy, so changes made by the ad methods,
 * notifyAdapterDataSetChanged and clearAll are visible to whoever passed the list in.
 */
public class ArtistAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Used to build Glide requests, to start activities, to create the nested section adapters and
     * to reach the App for event logging.
     */
    private Activity activity;
    /**
     * Never null: the constructor creates an empty list and setData ignores a null argument.
     */
    private ArrayList<PaintingItem> items;
    private GlideRequests requestManager;
    /**
     * A single pool is given to every nested horizontal RecyclerView, so item views can be reused
     * between different sheet rows.
     */
    private RecyclerView.RecycledViewPool recycledViewPool;
    public int iGridNumColums = 2;
    /**
     * Read only by notifyAdapterDataSetChanged, which starts its partial refresh at headerCount +
     * 1.
     */
    private int headerCount = 0;
    /**
     * A shared field that each bindSingleGrid call overwrites; it only holds the request being
     * built for the current bind.
     */
    private GlideRequest<Drawable> imageRequest;
    private OnGalleryListener galleryListener;

    /**
     * One slot per list row, filled by bindSectionSheet at index position - 1; a slot keeps the
     * first adapter stored in it.
     */
    private SectionAdapter sectionAdapters[];

    /**
     * Returned for items whose listType is 6 and inflated as the artist detail header.
     */
    public static final int ARTIST_DETAIL_VIEW_TYPE = 7;

    /**
     * The list starts empty, so getItemCount is 0 until setData supplies rows.
     */
    public ArtistAdapter(Activity act) {
        activity = act;
        recycledViewPool = new RecyclerView.RecycledViewPool();
        items = new ArrayList<>();

        requestManager = GlideUtils.with(activity);
    }


    public void setOnGalleryListener(OnGalleryListener listener)
    {
        galleryListener = listener;
    }


    /**
     * Passing the list already held is a no-op, so the same list mutated in place triggers no
     * refresh. A null argument keeps the old list. Any other list replaces it and allocates a
     * fresh, empty sectionAdapters array, which drops the adapters recorded for the previous list.
     */
    public void setData(ArrayList<PaintingItem> sections, int headercount)
    {
        if(items == sections) {
            return;
        }

        if(sections != null) {
            items = sections;
            sectionAdapters = new SectionAdapter[sections.size()];

            headerCount = headercount;

            notifyDataSetChanged();
        }
    }

    /**
     * Callbacks for row taps. Ad rows always call onBanner(link, true), and the artist header
     * forwards its more and translate taps together with the row position.
     */
    public interface OnGalleryListener {
        void onGoDetail(View view, int position);
        void onGoDetaiForSection(PaintingItem item);
        void onBanner();
        void onBanner(String link, boolean reward);
        void onTextMore(AdInfo item, int position);
        void onTranslate(AdInfo item, int position);
    }

    /**
     * Recreates the Glide request manager from the activity if the field was cleared.
     */
    private GlideRequests getRequestManager() {
        if (requestManager == null) {
            requestManager = GlideUtils.with(activity);
        }

        return requestManager;
    }

    /**
     * Maps view types to layouts: 0 to the single grid, 4 to the book grid, 3 and 6 to the
     * horizontal sheet, 5 to the title and 7 to the artist detail. Any other type, such as 1 from
     * listType 4, falls back to the single grid holder.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == 0) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_section_single_grid, parent, false);
            return new SingleGridViewHolder(view);
        }
        else if (viewType == 4) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_section_singlebook_grid, parent, false);
            return new SingleBookViewHolder(view);
        }
        else if (viewType == 3 || viewType == 6) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_section_sheet_horizontal, parent, false);
            return new SectionSheetViewHolder(view);
        }
        else if (viewType == 5) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_section_title_vertical, parent, false);
            return new SectionTitleViewHolder(view);
        }
        else if (viewType == ARTIST_DETAIL_VIEW_TYPE) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_artist_detail, parent, false);
            return new ArtistDetailViewHolder(view);
        }

        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_section_single_grid, parent, false);
        return new SingleGridViewHolder(view);
    }

    /**
     * Picks the bind method from the same view type used to create the holder. The final
     * instanceof branch covers types such as 1 that received a SingleGridViewHolder through the
     * fallback in onCreateViewHolder.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int viewType = getItemViewType(position);

        if (viewType == 0) {
            bindSingleGrid(holder, position);
        }
        else if (viewType == 6) {
            bindSectionSheet(holder, position);
        }
        else if (viewType == ARTIST_DETAIL_VIEW_TYPE) {
            bindArtistDetail(holder, position);
        }
        else if (viewType == 5) {
            bindSectionTitle(holder, position);
        }
        else if (holder instanceof SingleGridViewHolder) {
            bindSingleGrid(holder, position);
        }
    }

    /**
     * Fills the artist header from the row's AdInfo and returns early when the row or its AdInfo
     * is null. The nickname and intro are only written when they are non-empty.
     */
    private void bindArtistDetail(RecyclerView.ViewHolder holder, int position) {
        if(items == null) {
            return;
        }

        if(items.get(position) == null) {
            return;
        }

        AdInfo info = items.get(position).artistDetailHeaderItem;

        if(info == null) {
            return;
        }

        ArtistDetailViewHolder h = ((ArtistDetailViewHolder)holder);

        if(info.nick != null && info.nick.length() > 0) {
            h.nickText.setText(info.nick);
        }

        // Link icons are filled by index into three fixed slots. Each icon becomes visible only
        // when its link's image type is non-null.
        if(info.linkArray != null && info.linkArray.size() > 0) {
            int linkTotal = info.linkArray.size();

            for(int i = 0; i < linkTotal; i++) {

                LinkInfo l = info.linkArray.get(i);

                if(l == null) {
                    continue;
                }

                // This check is inside the loop, so with four or more links every entry is skipped
                // and no link icon is set. With up to three links, each entry fills its own slot.
                if(linkTotal > 3) {
                    continue;
                }

                if(i == 0) {
                    loadLinkIcon(h.link1Icon, l.linkImage);
                    setLinkClick(h.link1Icon, l.link);
                }
                else if(i == 1) {
                    loadLinkIcon(h.link2Icon, l.linkImage);
                    setLinkClick(h.link2Icon, l.link);
                }
                else if(i == 2) {
                    loadLinkIcon(h.link3Icon, l.linkImage);
                    setLinkClick(h.link3Icon, l.link);
                }

            }
        }

        // introType 0 collapses the intro to three lines with a trailing ellipsis. Any other value
        // shows the full text. The label of moreText changes to match, while its visibility is
        // decided by the layout listener in ArtistDetailViewHolder.
        if(info.introType == 0) {
            h.introText.setMaxLines(3);
            h.introText.setEllipsize(TextUtils.TruncateAt.END);
            h.moreText.setText(R.string.artist_intro_more);
        }
        else {
            h.introText.setMaxLines(Integer.MAX_VALUE);
            h.introText.setEllipsize(null);
            h.moreText.setText(R.string.artist_intro_shortly);
        }

        if(info.intro != null && info.intro.length() > 0) {
            h.introText.setText(info.intro);
        }

        // The original intro is set first, so that transType 2 can replace it with
        // translateContent. Type 0 offers a translation and type 1 shows a progress label. Any
        // other value leaves the label as it was.
        if(info.transType == 0) {
            h.translateText.setText(R.string.activity_comment_translate);
        }
        else if(info.transType == 1) {
            h.translateText.setText(R.string.activity_comment_translate_ing);
        }
        else if(info.transType == 2) {
            h.translateText.setText(R.string.activity_comment_translate_original);

            if(info.translateContent != null && info.translateContent.length() > 0) {
                h.introText.setText(info.translateContent);
            }
        }

    }


    /**
     * Reports whether the last laid-out line was cut short by ellipsizing. It returns false before
     * the TextView has a Layout, which is why the caller runs it from a global layout listener.
     */
    private boolean isEllipsized(TextView textView) {
        Layout layout = textView.getLayout();

        if(layout != null) {
            int lines = layout.getLineCount();

            if(lines > 0) {
                if(layout.getEllipsisCount(lines - 1) > 0) {
                    return  true;
                }
            }
        }

        return false;
    }

    /**
     * A null type leaves the icon as it is. Any other type makes the icon visible, but only
     * "portfolio", "shop" and "sns" (matched without regard to case) set an image, so other values
     * keep whatever drawable the view already had.
     */
    private void loadLinkIcon(ImageView iv, String type) {
        if(type == null) {
            return;
        }

        iv.setVisibility(View.VISIBLE);

        if("portfolio".equalsIgnoreCase(type)) {
            iv.setImageResource(R.drawable.ib_artist_link_portfolio);
        }
        else if("shop".equalsIgnoreCase(type)) {
            iv.setImageResource(R.drawable.ib_artist_link_shop);
        }
        else if("sns".equalsIgnoreCase(type)) {
            iv.setImageResource(R.drawable.ib_artist_link_sns);
        }
    }


    /**
     * Attaches a debounced click that opens the link with an ACTION_VIEW intent and then logs an
     * "artist_detail_link" event. It does nothing if the link or the activity is null.
     */
    private void setLinkClick(View v, final String link) {
        if(link == null) {
            return;
        }

        if(activity == null) {
            return;
        }


        v.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onOneClick(View v) {
                // Any exception from parsing or starting the intent is caught and printed, for
                // example when no installed app can handle the link. In that case the event is not
                // sent.
                try {
                    if(activity != null) {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
                        activity.startActivity(intent);

                        if(link != null) {
                            App app = (App) activity.getApplication();
                            app.sendEvent("artist_detail_link", link, null, null);
                        }
                    }
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }


    /**
     * Rebinds a horizontal sheet row by resetting its title margin, layout manager, padding and
     * nested data on every bind, since the holder and its SectionAdapter are reused across rows.
     */
    private void bindSectionSheet(RecyclerView.ViewHolder holder, int position) {
        final PaintingItem item = items.get(position);
        final SectionSheetViewHolder h = (SectionSheetViewHolder) holder;

        RelativeLayout.LayoutParams tLP = (RelativeLayout.LayoutParams) h.titleText.getLayoutParams();
        tLP.leftMargin = App.getContext().getResources().getDimensionPixelSize(R.dimen.item_section_image_margin_left);

        h.titleIcon.setVisibility(View.GONE);
        h.titleText.setLayoutParams(tLP);
        h.titleText.setText(item.title);
        h.sectionRecyclerView.setNestedScrollingEnabled(false);


        // Removes at most one item decoration per bind, before the layout manager is replaced.
        if (h.sectionRecyclerView.getItemDecorationCount() > 0) {
            h.sectionRecyclerView.removeItemDecorationAt(0);
        }

        int leftPadding = App.getContext().getResources().getDimensionPixelSize(R.dimen.section_recyclerView_horizontal);

        h.sectionRecyclerView.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false));

        // The more button appears only when the section holds more than six items. For example, 7
        // items show it, while 6 items or a null list hide it.
        if(item.itemsList != null && item.itemsList.size() > 6) {
            h.moreButton.setVisibility(View.VISIBLE);
        }
        else {
            h.moreButton.setVisibility(View.GONE);
        }

        h.sectionRecyclerView.setPadding(leftPadding, 0, 0, 0);
        h.sectionAdapter.setData(item.itemsList, false, false, false);

        // Stores the nested adapter at position - 1, clamped at 0, so positions 0 and 1 share slot
        // 0. The slot is only written while it is empty, which keeps the first adapter stored
        // there.
        int adapterIndex = position - 1;

        if(adapterIndex < 0) {
            adapterIndex = 0;
        }

        if(sectionAdapters != null && adapterIndex < sectionAdapters.length && sectionAdapters[adapterIndex] == null) {
            sectionAdapters[adapterIndex] = h.sectionAdapter;
        }
    }

    /**
     * Binds a thumbnail grid cell. resetExpiredAd runs first, so the open badge and the later
     * layouts see adTime after any expiry has been cleared.
     */
    private void bindSingleGrid(RecyclerView.ViewHolder holder, int position) {
        if(items == null) {
            return;
        }

        if(items.get(position) == null) {
            return;
        }


        final PaintingItem item = items.get(position);

        final SingleGridViewHolder h = (SingleGridViewHolder) holder;

        PaintingFileManager fileManager = PaintingFileManager.getInstance();

        resetExpiredAd(item);

        // The new badge is set first. A state 4 item with a running ad timer then replaces it with
        // the open badge, so the open badge takes priority.
        if(item.isNew) {
            h.stateIcon.setVisibility(View.VISIBLE);
            h.stateIcon.setImageResource(R.drawable.img_badge_new);
        }
        else {
            h.stateIcon.setImageBitmap(null);
            h.stateIcon.setVisibility(View.GONE);
        }

        if (item.state == 4 && item.adTime > 0) {
            h.stateIcon.setVisibility(View.VISIBLE);
            h.stateIcon.setImageResource(R.drawable.img_badge_open);
        }

        // Subscribers and users with an active coupon never see the pay mark. For everyone else,
        // it appears only on state 4 items.
        if (App.hasSubscription || App.couponAlive == true) {
            h.paymark.setVisibility(View.GONE);
        }
        else {
            if (item.state == 4) {
                h.paymark.setVisibility(View.VISIBLE);
            }
            else {
                h.paymark.setVisibility(View.GONE);
            }
        }

        File img = null;
        String imgUrl = null;


        // Chooses the image source in this order: an existing saved painting file, then a thumbUrl
        // containing "http", then an existing local thumb file, and otherwise item.img.
        if (item.imgSave != null && item.imgSave.exists()) {
            img = item.imgSave;

        } else if (item.thumbUrl != null && item.thumbUrl.contains("http")) {
            imgUrl = item.thumbUrl;

            if(item.thumbUrl.contains("https:")) {
                imgUrl = item.thumbUrl.replace("https:", "http:");
            }

        } else if (item.thumb != null && item.thumb.exists()) {
            img = item.thumb;
        } else {
            img = item.img;
        }

        // Clears the previous bitmap, so a recycled cell does not show another row's image while
        // Glide loads.
        h.image.setImageBitmap(null);

        // An ad row ignores the source chosen above and loads from AppConfig.IMAGE_URL + "ads/" +
        // image + ".image". Ad loads get no signature, so their cache key depends only on that
        // URL.
        if(item.ads != null) {
            imgUrl = AppConfig.IMAGE_URL + "ads/" + item.ads.image + ".image";

            imageRequest = getRequestManager()
                    .load(imgUrl)
                    .error(R.drawable.img_network_error)
                    .diskCacheStrategy(DiskCacheStrategy.ALL);

        }
        else {
            // A local file load has no error drawable. Both remote loads fall back to
            // img_network_error.
            if (imgUrl == null) {
                imageRequest = getRequestManager()
                        .load(img)
                        .diskCacheStrategy(DiskCacheStrategy.ALL);
            } else {
                imageRequest = getRequestManager()
                        .load(imgUrl)
                        .error(R.drawable.img_network_error)
                        .diskCacheStrategy(DiskCacheStrategy.ALL);
            }

            // the signature makes the cached image refresh when the save file or version changes
            if (item.imgSave != null && item.imgSave.exists()) {
                // Looks up the save file again through saveId and keys the cache on its
                // last-modified time, so a newly written save gets a new key.
                File saveFile = fileManager.loadSaveImageFile(item.saveId);
                imageRequest = imageRequest.signature(new ObjectKey(String.valueOf(saveFile.lastModified())));
            } else {
                imageRequest = imageRequest.signature(new ObjectKey(String.valueOf(item.version)));
            }
        }

        // Every request, ad or not, gets corners rounded with a radius of 6 pixels before it is
        // loaded into the cell.
        imageRequest = imageRequest.apply(RequestOptions.bitmapTransform(new RoundedCorners(6)));
        imageRequest.into(h.image);


    }




    /**
     * Sets the section title text, using an empty string when the title is null, so a recycled
     * holder does not keep another row's title.
     */
    private void bindSectionTitle(RecyclerView.ViewHolder holder, int position) {
        if(items == null) {
            return;
        }

        final PaintingItem item = items.get(position);

        if(item == null) {
            return;
        }


        SectionTitleViewHolder h = (SectionTitleViewHolder) holder;

        if(item.title != null) {
            h.titleText.setText(item.title);
        }
        else {
            h.titleText.setText("");
        }

    }


    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        return getViewTypeForItem(position);
    }


    /**
     * Maps listType to a view type: 2 to 0, 1 to 4, 3 to 5, 4 to 1, 5 to 6 and 6 to
     * ARTIST_DETAIL_VIEW_TYPE. A null item or any other listType gives 0, the single grid.
     */
    private int getViewTypeForItem(int position) {
        final PaintingItem item = (PaintingItem) getItem(position);

        if (item != null) {
            if (item.listType == 2) {
                return 0;
            }
            else if (item.listType == 1) {
                return 4;
            }
            else if (item.listType == 3) {
                return 5;
            }
            else if(item.listType == 4) {
                return 1;
            }
            else if(item.listType == 5) {
                return 6;
            }
            else if(item.listType == 6) {
                return ARTIST_DETAIL_VIEW_TYPE;
            }

        }

        return 0;
    }

    /**
     * Returns null for positions at or past the end of the list. Callers check first that the
     * adapter position is not NO_POSITION, so no negative index reaches this method.
     */
    public Object getItem(int position) {

        if(position < items.size()) {
            return items.get(position);
        }

        return null;
    }

    /**
     * Refreshes every recorded nested adapter, reloads each item's latest save file by id, then
     * notifies from headerCount + 1 to the end. For example, with headerCount 1 and 10 items,
     * positions 2 to 9 are rebound. Earlier rows get the new imgSave values but are not rebound
     * here.
     */
    public void notifyAdapterDataSetChanged() {
        int start = headerCount + 1;

        if(sectionAdapters != null ) {
            for (SectionAdapter adapter : sectionAdapters) {
                if(adapter != null) {
                    adapter.notifyAdapterDataSetChanged(true);
                }
            }
        }

        PaintingFileManager p = PaintingFileManager.getInstance();

        // Items with a null id keep their current imgSave and saveId.
        for(int i = 0; i < items.size(); i++) {
            PaintingItem item = items.get(i);

            if(item.id != null) {
                String saveId = p.getLastSaveId(item.id);
                item.imgSave = p.loadSaveImageFile(saveId);
                item.saveId = saveId;
            }
        }

        notifyItemRangeChanged(start,  items.size()- start);
    }


    /**
     * Copies adState and adTime from the given item onto every list item whose id matches,
     * ignoring case, then rebinds the whole list.
     */
    public void adSateChange(PaintingItem item) {
        if(items == null) {
            return;
        }

        if(item == null) {
            return;
        }


        for(PaintingItem i : items) {
            if(i != null) {

                if(i.id != null) {
                    if(i.id.equalsIgnoreCase(item.id)) {
                        i.adState = item.adState;
                        i.adTime = item.adTime;
                    }
                }
            }
        }

        notifyDataSetChanged();
    }

    /**
     * Clears the ad timer and state on the last item whose id matches, ignoring case. The list is
     * rebound only when a match is found.
     */
    public void adLimitRemoveChange(String id) {
        if(items == null) {
            return;
        }

        if(id == null) {
            return;
        }

        PaintingItem releaseObjetc = null;

        for(PaintingItem i : items) {
            if(i.id != null) {
                if(i.id.equalsIgnoreCase(id)) {
                    releaseObjetc = i;
                }
            }
        }

        if(releaseObjetc != null) {
            releaseObjetc.adTime = 0;
            releaseObjetc.adState = 0;

            notifyDataSetChanged();
        }
    }


    /**
     * Clears the ad timer and state on the last item matching the given item's id. If that id is
     * null, equalsIgnoreCase finds no match, so nothing changes and nothing is redrawn.
     */
    public void adFinishedRefresh(PaintingItem item) {
        if(items == null) {
            return;
        }

        if(item == null) {
            return;
        }

        PaintingItem releaseObjetc = null;

        for(PaintingItem i : items) {
            if(i.id != null) {
                if(i.id.equalsIgnoreCase(item.id)) {
                    releaseObjetc = i;
                }
            }
        }

        if(releaseObjetc != null) {
            releaseObjetc.adTime = 0;
            releaseObjetc.adState = 0;

            notifyDataSetChanged();
        }


    }


    /**
     * Compares the milliseconds elapsed since adTime with the configured
     * "sheet_reward_open_limit_time". For example, with a limit of 3600000 and an adTime 4000000
     * ms ago, the timer and state are zeroed and the item is saved at once. This runs during
     * binding, so it can write to storage while the list draws.
     */
    private void resetExpiredAd(PaintingItem item) {

        if(item.adTime > 0) {
            long nowT = System.currentTimeMillis();

            if(nowT - item.adTime > ConfigManager.getInstance().getConfignLongValue("sheet_reward_open_limit_time")) {
                item.adTime = 0;
                item.adState = 0;
                item.saveWithoutVersionCheck();
            }
        }
    }


    /**
     * Applies the expiry check to every item with a matching id without notifying the adapter. The
     * caller has to trigger the redraw.
     */
    public void chekAdItemForId(String id) {

        if(items != null && items.size() > 0) {
            for(PaintingItem item : items) {
                if(item.id != null && item.id.equalsIgnoreCase(id)) {
                    resetExpiredAd(item);
                }

            }
        }

    }


    /**
     * Empties the list object held by reference, which is also the caller's list when it came from
     * setData, then redraws the now empty list.
     */
    public void clearAll() {
        if(items != null) {
            items.clear();
            notifyDataSetChanged();
        }
    }


    /**
     * Book cell sized for three columns: width = (display - 2 * grid padding - 6 * gap) / 3, and
     * height = width + bottom area. For example, with display 1080, padding 16 and gap 8, the
     * width is (1080 - 32 - 48) / 3 = 333.
     */
    public class SingleBookViewHolder extends RecyclerView.ViewHolder {

        RelativeLayout layout;
        RelativeLayout backLayout;

        ImageView borderImage;

        ImageView image;
        LinearLayout bottomLayout;
        TextView nameText;
        View dummyView;

        SingleBookViewHolder(View itemView) {
            super(itemView);

            layout = (RelativeLayout) itemView.findViewById(R.id.layout);

            image = (ImageView) itemView.findViewById(R.id.image);

            bottomLayout = (LinearLayout) itemView.findViewById(R.id.ll_bottom);
            nameText = (TextView) itemView.findViewById(R.id.tv_name);

            // An ad item opens its banner link as a reward. Otherwise, an item with a bookItem
            // opens the book detail screen for a result. Items with neither are ignored.
            layout.setOnClickListener(new DebouncedClickListener() {
                @Override
                public void onOneClick(View v) {
                    if (getAdapterPosition() != RecyclerView.NO_POSITION) {
                        final PaintingItem item = (PaintingItem) getItem(getAdapterPosition());

                        if(item != null) {
                            if(item.ads != null) {
                                if(galleryListener != null) {
                                    galleryListener.onBanner(item.ads.link, true);
                                }
                            }
                            else if(item.bookItem != null) {
                                Intent intent = new Intent(activity, BookListDetailActivity.class);
                                intent.putExtra("bookItem", item.bookItem);
                                activity.startActivityForResult(intent, PaintingMenuHelper.BOOK_DETAIL_REQUEST);
                            }
                        }
                    }

                }
            });

            backLayout = (RelativeLayout) itemView.findViewById(R.id.rl_back);
            borderImage = (ImageView) itemView.findViewById(R.id.iv_image_border);

            dummyView = (View) itemView.findViewById(R.id.dummy);

            int rP = App.getContext().getResources().getDimensionPixelSize(R.dimen.section_recyclerView_grid) * 2;
            int gP = App.getContext().getResources().getDimensionPixelSize(R.dimen.book_grid_gap) * 6;
            int imgWidth = (DisplayUtils.getDisplayWidth() - rP - gP) / 3;
            int imgHeight = App.getContext().getResources().getDimensionPixelSize(R.dimen.book_grid_bottom_size) + imgWidth;

            ViewGroup.LayoutParams layoutParams = layout.getLayoutParams();
            layoutParams.width = imgWidth;
            layoutParams.height = imgHeight;
            layout.setLayoutParams(layoutParams);
            backLayout.setLayoutParams(layoutParams);

            ViewGroup.LayoutParams imgLayoutParams = image.getLayoutParams();
            imgLayoutParams.width = imgWidth;
            imgLayoutParams.height = imgWidth;
            image.setLayoutParams(imgLayoutParams);
            borderImage.setLayoutParams(imgLayoutParams);

            ViewGroup.LayoutParams duLayoutParams = dummyView.getLayoutParams();
            // The dummy view is kept 5 pixels shorter than the square image.
            duLayoutParams.height = imgWidth - 5;
            dummyView.setLayoutParams(duLayoutParams);

        }
    }

    /**
     * Square grid cell sized for two columns: side = (display - 2 * grid padding - 4 * gap) / 2.
     * For example, with display 1080, padding 16 and gap 8, the side is (1080 - 32 - 32) / 2 =
     * 508.
     */
    public class SingleGridViewHolder extends RecyclerView.ViewHolder {

        RelativeLayout layout;
        ImageView image;
        ImageView paymark;
        ImageView stateIcon;
        RelativeLayout backLayout;

        SingleGridViewHolder(View itemView) {
            super(itemView);

            layout = (RelativeLayout) itemView.findViewById(R.id.layout);
            image = (ImageView) itemView.findViewById(R.id.image);
            paymark = (ImageView) itemView.findViewById(R.id.paymark);
            stateIcon = (ImageView) itemView.findViewById(R.id.iv_state);

            layout.setOnClickListener(new DebouncedClickListener() {
                @Override
                public void onOneClick(View v) {
                    // The position is read once and passed to onGoDetail along with the thumbnail
                    // view. Ad items open their banner link as a reward instead.
                    int position = getAdapterPosition();

                    if (position != RecyclerView.NO_POSITION) {
                        final Object tempItem = getItem(getAdapterPosition());
                        if(tempItem instanceof PaintingItem) {
                            final PaintingItem item = (PaintingItem) tempItem;

                            if(item != null && galleryListener != null) {
                                if(item.ads != null) {
                                    galleryListener.onBanner(item.ads.link, true);
                                }
                                else {
                                    galleryListener.onGoDetail(image, position);
                                }
                            }
                        }
                    }
                }
            });

            backLayout = (RelativeLayout) itemView.findViewById(R.id.rl_back);

            int rP = App.getContext().getResources().getDimensionPixelSize(R.dimen.section_recyclerView_grid) * 2;
            int gP = App.getContext().getResources().getDimensionPixelSize(R.dimen.book_grid_gap) * 4;
            int imgWidth = (DisplayUtils.getDisplayWidth() - rP - gP) / 2;

            ViewGroup.LayoutParams layoutParams = layout.getLayoutParams();
            layoutParams.width = imgWidth;
            layoutParams.height = imgWidth;
            layout.setLayoutParams(layoutParams);

            backLayout.setLayoutParams(layoutParams);
        }
    }

    /**
     * Each sheet holder creates one SectionAdapter and keeps it for its whole life.
     * bindSectionSheet only swaps that adapter's data and records it in sectionAdapters.
     */
    public class SectionSheetViewHolder extends RecyclerView.ViewHolder {

        TextView titleText;
        TextView moreButton;
        ImageView titleIcon;

        RecyclerView sectionRecyclerView;
        SectionAdapter sectionAdapter;

        SectionSheetViewHolder(View itemView) {
            super(itemView);

            titleIcon = (ImageView) itemView.findViewById(R.id.iv_title);
            titleText = (TextView) itemView.findViewById(R.id.tv_title);
            moreButton = (TextView) itemView.findViewById(R.id.tv_more);

            sectionRecyclerView = (RecyclerView) itemView.findViewById(R.id.recycler_view_list);
            // Shares the outer adapter's pool, so nested rows in different sheets can reuse each
            // other's cell views.
            sectionRecyclerView.setRecycledViewPool(recycledViewPool);

            sectionAdapter = new SectionAdapter(activity);

            sectionAdapter.setOnSectionGalleryListener(new SectionAdapter.SectionListener() {
                @Override
                public void onGoDetail(PaintingItem item) {
                    if(galleryListener != null) {
                        galleryListener.onGoDetaiForSection(item);
                    }
                }

                @Override
                public void onBanner(String link, boolean reward) {
                    if(galleryListener != null) {
                        // The reward flag passed to the outer listener is always true, whatever
                        // value the nested adapter sent.
                        galleryListener.onBanner(link, true);
                    }
                }
            });

            sectionRecyclerView.setAdapter(sectionAdapter);

            // Opens the full list for this sheet, passing the row's title and artist and expecting
            // a result under MORE_DETAIL_REQUEST.
            moreButton.setOnClickListener(new DebouncedClickListener() {
                @Override
                public void onOneClick(View v) {
                    if (getAdapterPosition() != RecyclerView.NO_POSITION) {
                        final PaintingItem item = (PaintingItem) getItem(getAdapterPosition());
                        if (item != null) {
                            Intent intent = new Intent(activity, MoreDetailActivity.class);
                            intent.putExtra("title", item.title);
                            intent.putExtra("artist", item.artist);
                            activity.startActivityForResult(intent, PaintingMenuHelper.MORE_DETAIL_REQUEST);
                        }
                    }
                }
            });
        }
    }

    /**
     * The icon and more button are hidden once, in the constructor, and binding never shows them
     * again, so only the title text changes per row.
     */
    public class SectionTitleViewHolder extends RecyclerView.ViewHolder {

        TextView titleText;
        TextView moreButton;
        ImageView titleIcon;

        SectionTitleViewHolder(View itemView) {
            super(itemView);

            titleIcon = (ImageView) itemView.findViewById(R.id.iv_title);
            titleText = (TextView) itemView.findViewById(R.id.tv_title);
            moreButton = (TextView) itemView.findViewById(R.id.tv_more);

            titleIcon.setVisibility(View.GONE);
            moreButton.setVisibility(View.GONE);

            RelativeLayout.LayoutParams tLP = (RelativeLayout.LayoutParams) titleText.getLayoutParams();
            tLP.leftMargin = App.getContext().getResources().getDimensionPixelSize(R.dimen.item_section_image_margin_left);

            titleText.setLayoutParams(tLP);
        }
    }


    /**
     * Header holder for the artist's nickname, up to three link icons, and an intro that can be
     * collapsed and translated.
     */
    public class ArtistDetailViewHolder extends RecyclerView.ViewHolder {
        TextView nickText;

        ImageView link1Icon;
        ImageView link2Icon;
        ImageView link3Icon;

        TextView introText;
        TextView translateText;
        TextView moreText;

        ArtistDetailViewHolder(View itemView) {
            super(itemView);

            nickText = (TextView) itemView.findViewById(R.id.tv_nick);

            link1Icon = (ImageView) itemView.findViewById(R.id.iv_link1);
            link2Icon = (ImageView) itemView.findViewById(R.id.iv_link2);
            link3Icon = (ImageView) itemView.findViewById(R.id.iv_link3);

            introText = (TextView) itemView.findViewById(R.id.tv_intro);
            translateText = (TextView) itemView.findViewById(R.id.tv_translate);
            moreText = (TextView) itemView.findViewById(R.id.tv_more);

            // Sends the row's AdInfo and position to onTextMore. The listener is expected to
            // change introType and rebind the row.
            moreText.setOnClickListener(new DebouncedClickListener() {
                @Override
                public void onOneClick(View v) {
                    int position = getAdapterPosition();

                    if (position != RecyclerView.NO_POSITION) {
                        PaintingItem item = (PaintingItem) ArtistAdapter.this.getItem(position);

                        AdInfo adInfo = item.artistDetailHeaderItem;

                        if(adInfo != null) {
                            if(galleryListener != null) {
                                galleryListener.onTextMore(adInfo, position);
                            }
                        }

                    }
                }
            });

            // Uses a plain click listener rather than the debounced one, so each tap reaches
            // onTranslate.
            translateText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position = getAdapterPosition();

                    if (position != RecyclerView.NO_POSITION) {
                        PaintingItem item = (PaintingItem) ArtistAdapter.this.getItem(position);

                        AdInfo adInfo = item.artistDetailHeaderItem;

                        if(adInfo != null) {
                            if(galleryListener != null) {
                                galleryListener.onTranslate(adInfo, position);
                            }
                        }

                    }
                }
            });

            // Registered once per holder, in the constructor, rather than on each bind.
            addLayoutListener();
        }

        // shows the "more" button only once the intro text has been laid out and turns out to be cut off
        private void addLayoutListener() {
            // The listener removes itself on the first layout pass, so the visibility of moreText
            // is decided only once per holder, not on later binds. The name of the removal method
            // differs before Jelly Bean, hence the version check.
            introText.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @SuppressWarnings("deprecation")
                @Override
                public void onGlobalLayout() {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        introText.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    }
                    else {
                        introText.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    }

                    // An expanded intro always shows the button, so the user can collapse it
                    // again. A collapsed intro shows the button only if the text was actually cut
                    // off.
                    if(TextViewCompat.getMaxLines(introText) == Integer.MAX_VALUE) {
                        moreText.setVisibility(View.VISIBLE);
                        return;
                    }

                    if(isEllipsized(introText)) {
                        moreText.setVisibility(View.VISIBLE);
                    }
                    else {
                        moreText.setVisibility(View.GONE);
                    }
                }
            });
        }
    }


}
