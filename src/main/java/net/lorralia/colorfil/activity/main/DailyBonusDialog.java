/*
 * Presents the daily bonus calendar: a horizontal strip of reward cells the user cannot touch, and
 * a text that shows how many days are listed. setupContent first prepares the record list given to
 * the constructor. It fills in the text and marks earlier days complete by editing the records in
 * place. setupRecycler then hands the list to a DailyBonusAdapter, so the cells bind with the
 * updated states. The coin button closes the dialog.
 */
package net.lorralia.colorfil.activity.main;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

import net.lorralia.colorfil.App;
import net.lorralia.colorfil.R;
import net.lorralia.colorfil.api.DailyRecord;
import net.lorralia.colorfil.util.click.DebouncedClickListener;

public class DailyBonusDialog extends Dialog {
    OnBonusOkListener listener;
    public void setOnFlagListener(OnBonusOkListener listener) {
        this.listener = listener;
    }

    private Context context;
    private ImageView closeButton;
    private TextView contentText;
    private TextView coinText;

    private RecyclerView recyclerView;
    private RelativeLayout coinButton;
    private DailyBonusAdapter adapter;
    private RecyclerView.LayoutManager layoutManager;

    private Activity activity;
    /**
     * Held by reference, so the states written by markPastDaysComplete also change the caller's
     * DailyRecord objects.
     */
    private ArrayList<DailyRecord> items;

    public interface OnBonusOkListener {
        void onOk(String message);
    }

    /**
     * 생성자
     */
    public DailyBonusDialog(Context context, Activity activity, ArrayList<DailyRecord> items) {
        super(context);
        this.context = context;
        this.activity = activity;
        this.items = items;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView; the zero-colour drawable makes the window background
        // transparent.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(0));
        setContentView(R.layout.dialog_daily_bonus);
        setCanceledOnTouchOutside(false);

        bindViews();
        setClickListeners();
        // setupContent has to run before setupRecycler, because the adapter reads item.state when
        // binding and would otherwise show past days without the complete look.
        setupContent();
        setupRecycler();
    }

    /**
     * 뷰 바인딩.
     */
    private void bindViews() {
        recyclerView = (RecyclerView) findViewById(R.id.recycler_daily);
        closeButton = (ImageView) findViewById(R.id.iv_close);
        contentText = (TextView) findViewById(R.id.tv_content);
        coinText = (TextView) findViewById(R.id.tv_coin);

        coinButton = (RelativeLayout) findViewById(R.id.btn_coin);
    }

    /**
     * 클릭 리스너 설정.
     */
    private void setClickListeners() {
        coinButton.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onOneClick(View v) {
                dismiss();
            }
        });
    }

    /**
     * 텍스트 설정.
     */
    private void setupContent() {
        String content = App.getContext().getString(R.string.daily_bonus_content);
        if (items != null) {
            // The day number is the record count; with 5 records, every "#" in the resource text
            // becomes "5". An empty list leaves the text view as the layout set it.
            int today = items.size();
            if (today > 0) {
                contentText.setText(replacePlaceholder(content, "#", today));
            }

            // Today's amount is the threshold for marking earlier days, so it is looked up before
            // any record is changed.
            int amount = getTodayAmount();
            markPastDaysComplete(amount);
        }
    }

    /**
     * 오늘 보상 금액 반환.
     */
    private int getTodayAmount() {
        if (items != null) {
            for (DailyRecord item : items) {
                // Returns the amount of the first record whose state is "active" in any letter
                // case, or 0 when none is active or the list is null.
                if (item.state != null && item.state.equalsIgnoreCase("active")) {
                    return item.amount;
                }
            }
        }
        return 0;
    }

    /**
     * 지난 날들 완료로 표시.
     */
    private void markPastDaysComplete(int amount) {
        if (items != null) {
            for (DailyRecord item : items) {
                // Only records with no state and a smaller amount than today's are marked; with
                // amounts 10, 20, 30 and the 30 record active, the first two become "complete".
                // With no active record the threshold is 0, so no record with a positive amount is
                // marked.
                if (item.state == null && item.amount < amount) {
                    item.state = "complete";
                }
            }
        }
    }

    /**
     * 플레이스홀더 대체.
     */
    private String replacePlaceholder(String content, String placeholder, int value) {
        // Returns the content unchanged when it is null, empty or lacks the placeholder;
        // String.replace swaps every occurrence, not just the first.
        if (content != null && content.length() > 0 && content.indexOf(placeholder) > -1) {
            return content.replace(placeholder, String.valueOf(value));
        }
        return content;
    }

    /**
     * RecyclerView 설정.
     */
    private void setupRecycler() {
        adapter = new DailyBonusAdapter(activity);

        adapter.setOnGalleryListener(new DailyBonusAdapter.OnGalleryListener() {
            @Override
            public void onSelected(DailyRecord item) {
                // 행동 없음
            }
        });

        layoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
        recyclerView.setLayoutManager(layoutManager);

        // Returning true consumes every touch, so the user can neither scroll the strip nor tap a
        // cell.
        recyclerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        recyclerView.setAdapter(adapter);

        RecyclerView.ItemAnimator animator = recyclerView.getItemAnimator();
        // Turning off change animations keeps cells from cross-fading when an item change is
        // dispatched.
        if (animator instanceof SimpleItemAnimator) {
            ((SimpleItemAnimator) animator).setSupportsChangeAnimations(false);
        }

        if (items != null) {
            // The whole list goes in one addAll call, so the adapter refreshes once.
            adapter.addItem(items);
        }
    }
}
