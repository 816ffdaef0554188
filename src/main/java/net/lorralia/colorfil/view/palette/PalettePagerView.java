/*
 * Hosts seven display pairs (palette, hues, recommend, custom, linear gradient, radial gradient
 * and pattern) and shows one pair at a time, chosen by the type code. Each pair is a palette view
 * that holds the data and a ViewPager whose pages are blank placeholder views tagged with their
 * index. The pager supplies paging, swiping and scroll offsets, and its page transformer and
 * page-change listener pass these to the palette view through setTransformPageValue and setPage.
 * The palette view's arrays set the page count, so every data setter calls notifyDataSetChanged on
 * the matching adapter. Switching pairs goes through setType, which reruns updateVisibility; the
 * color setters, the page navigation methods and isPaidPalette act only on the pair for the
 * current type.
 */
package net.lorralia.colorfil.view.palette;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import java.util.ArrayList;

import net.lorralia.colorfil.R;
import net.lorralia.colorfil.model.Palette;
import net.lorralia.colorfil.util.ViewPager.ViewPagerCustomDuration;
import net.lorralia.colorfil.util.click.DebouncedClickListener;

/**
 * This is a view for a ColorPalette.
 */
public class PalettePagerView extends RelativeLayout {
    /**
     * Kept for the adapter, which builds its placeholder pages from it; it is assigned at the
     * start of initView, before any adapter is created.
     */
    private Context context;
    // 0 palette, 1 hues, 2 recommend, 3 custom, 12 linear gradient, 13 radial gradient, 14 pattern
    private int type = 0;
    /**
     * Each palette view is paired with the pager declared below it in the same order. The view
     * keeps the data and page index, and the pager only pages.
     */
    public PaletteView paletteViewPalette;
    public PaletteView paletteViewHues;
    public PaletteView paletteViewCustom;
    public PaletteView paletteViewRecommend;
    public PaletteGradientView paletteGradientLinearView;
    public PaletteGradientView paletteGradientRadialView;
    public PalettePatternView paletteViewPattern;
    /**
     * Their children are blank tagged placeholders, and each pager's selected page is copied into
     * its paired palette view.
     */
    private ViewPagerCustomDuration pagerPalette;
    private ViewPagerCustomDuration pagerHues;
    private ViewPagerCustomDuration pagerCustom;
    private ViewPagerCustomDuration pagerRecommend;
    private ViewPagerCustomDuration pagerGradientLinear;
    private ViewPagerCustomDuration pagerGradientRadial;
    private ViewPagerCustomDuration pagerPattern;
    /**
     * One ad panel shared by all types. updateVisibility decides for each type whether it shows,
     * and a click reports the current type to adClickListener.
     */
    private RelativeLayout adLayout;
    /**
     * Both bars are always shown or hidden together by setVisibleProgressbar.
     */
    private ProgressBar progressBar;
    private ProgressBar dummyProgressBar;
    /**
     * adEnabledPalette governs type 0, adEnabledCustom governs type 3, and adEnabledRecommend
     * governs types 2, 12, 13 and 14; type 1 has no flag. A set flag shows the ad panel and stops
     * touches from being forwarded to the palette view. All three start false.
     */
    private boolean adEnabledPalette = false;
    private boolean adEnabledCustom = false;
    private boolean adEnabledRecommend = false;
    /**
     * Null until setOnRecommendListener is called; ad clicks are dropped while it is null.
     */
    private OnAdClickListener adClickListener;

    /**
     * Receives the type code that was current at the moment the ad panel was clicked.
     */
    public interface OnAdClickListener {
        void onAdClick(int type);
    }

    /**
     * Every constructor defers to initView, so the child tree is built the same way whether the
     * view is created in code or inflated from XML.
     */
    public PalettePagerView(Context context) {
        super(context);
        initView(context);
    }

    public PalettePagerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public PalettePagerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    /**
     * The four-argument RelativeLayout constructor exists only from API level 21.
     */
    public PalettePagerView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView(context);
    }

    /**
     * Inflates the child layout into this view, then wires the seven pagers to their palette views
     * one after another, applies the first visibility state and attaches the ad click handler.
     * Every pair is wired even though only one is shown, so a later type switch needs only
     * visibility changes.
     */
    private void initView(Context context) {
        this.context = context;
        LayoutInflater inflater = LayoutInflater.from(this.context);
        // attachToRoot is true, so the returned view is this layout itself, and the lookups below
        // search its newly added children.
        View view = inflater.inflate(R.layout.view_palette_layout, this, true);

        paletteViewPalette = view.findViewById(R.id.palette_view_palette);
        pagerPalette = view.findViewById(R.id.pager_palette);
        adLayout = view.findViewById(R.id.ll_ad);
        progressBar = view.findViewById(R.id.progressBar);
        dummyProgressBar = view.findViewById(R.id.dummy_progressBar);
        // slower page scroll animation
        pagerPalette.setScrollDurationFactor(10);
        // The adapter counts pages from this palette view's data, so the pager can page only as
        // far as that data reaches.
        pagerPalette.setAdapter(new PalettePagerAdapter(paletteViewPalette));
        // Keeps up to five pages on each side attached, so neighbouring placeholders exist and
        // receive transformer callbacks during a swipe.
        pagerPalette.setOffscreenPageLimit(5);
        // For each attached placeholder, the transformer passes its page index (the tag set in
        // instantiateItem) and its offset from the current page to the palette view. The offset is
        // 0 when centred and -1 or 1 when one page to the left or right.
        pagerPalette.setPageTransformer(false, new ViewPager.PageTransformer() {
            @Override
            public void transformPage(@NonNull View view, float position) {
                paletteViewPalette.setTransformPageValue((int) view.getTag(), position);
            }
        });
        // onPageSelected copies the pager's new page into the palette view. goNextPage and
        // goBackPage later read that stored page, not the pager's.
        pagerPalette.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                paletteViewPalette.setPage(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // Hues pair, wired like the palette pair and with the same slowed scroll factor.
        paletteViewHues = view.findViewById(R.id.palette_view_hues);
        pagerHues = view.findViewById(R.id.pager_hues);
        pagerHues.setScrollDurationFactor(10);
        pagerHues.setAdapter(new PalettePagerAdapter(paletteViewHues));
        pagerHues.setOffscreenPageLimit(5);
        pagerHues.setPageTransformer(false, new ViewPager.PageTransformer() {
            @Override
            public void transformPage(@NonNull View view, float position) {
                paletteViewHues.setTransformPageValue((int) view.getTag(), position);
            }
        });
        pagerHues.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                paletteViewHues.setPage(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // Custom pair, wired the same way but left at the pager's default scroll speed.
        paletteViewCustom = view.findViewById(R.id.palette_view_custom);
        pagerCustom = view.findViewById(R.id.pager_custom);
        pagerCustom.setAdapter(new PalettePagerAdapter(paletteViewCustom));
        pagerCustom.setOffscreenPageLimit(5);
        pagerCustom.setPageTransformer(false, new ViewPager.PageTransformer() {
            @Override
            public void transformPage(@NonNull View view, float position) {
                paletteViewCustom.setTransformPageValue((int) view.getTag(), position);
            }
        });
        pagerCustom.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                paletteViewCustom.setPage(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // Recommend pair, also left at the default scroll speed. setPagerChangeRecommend resets it
        // to page 0.
        paletteViewRecommend = view.findViewById(R.id.palette_view_recommend);
        pagerRecommend = view.findViewById(R.id.pager_recommend);
        pagerRecommend.setAdapter(new PalettePagerAdapter(paletteViewRecommend));
        pagerRecommend.setOffscreenPageLimit(5);
        pagerRecommend.setPageTransformer(false, new ViewPager.PageTransformer() {
            @Override
            public void transformPage(@NonNull View view, float position) {
                paletteViewRecommend.setTransformPageValue((int) view.getTag(), position);
            }
        });
        pagerRecommend.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                paletteViewRecommend.setPage(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // Linear gradient pair. Its adapter counts pages by the size of the gradient view's list,
        // not an array length.
        paletteGradientLinearView = view.findViewById(R.id.palette_view_gradient_linear);
        pagerGradientLinear = view.findViewById(R.id.pager_gradient_linear);
        pagerGradientLinear.setAdapter(new PalettePagerAdapter(paletteGradientLinearView));
        pagerGradientLinear.setOffscreenPageLimit(5);
        pagerGradientLinear.setPageTransformer(false, new ViewPager.PageTransformer() {
            @Override
            public void transformPage(@NonNull View view, float position) {
                paletteGradientLinearView.setTransformPageValue((int) view.getTag(), position);
            }
        });
        pagerGradientLinear.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                paletteGradientLinearView.setPage(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // Radial gradient pair, counted by list size like the linear one.
        paletteGradientRadialView = view.findViewById(R.id.palette_view_gradient_radial);
        pagerGradientRadial = view.findViewById(R.id.pager_gradient_radial);
        pagerGradientRadial.setAdapter(new PalettePagerAdapter(paletteGradientRadialView));
        pagerGradientRadial.setOffscreenPageLimit(5);
        pagerGradientRadial.setPageTransformer(false, new ViewPager.PageTransformer() {
            @Override
            public void transformPage(@NonNull View view, float position) {
                paletteGradientRadialView.setTransformPageValue((int) view.getTag(), position);
            }
        });
        pagerGradientRadial.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                paletteGradientRadialView.setPage(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // Pattern pair. Its adapter counts pages by the length of the pattern view's palette
        // array.
        paletteViewPattern = view.findViewById(R.id.palette_view_pattern);
        pagerPattern = view.findViewById(R.id.pager_pattern);
        pagerPattern.setAdapter(new PalettePagerAdapter(paletteViewPattern));
        pagerPattern.setOffscreenPageLimit(5);
        pagerPattern.setPageTransformer(false, new ViewPager.PageTransformer() {
            @Override
            public void transformPage(@NonNull View view, float position) {
                paletteViewPattern.setTransformPageValue((int) view.getTag(), position);
            }
        });
        pagerPattern.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                paletteViewPattern.setPage(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // Applies the starting state for type 0: the palette pair is shown and every other pair is
        // hidden. The ad panel is hidden because every ad flag starts false.
        updateVisibility();

        // type is read inside the handler, so the code reported is the one current at click time,
        // not when the handler was attached.
        adLayout.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onOneClick(View v) {
                if (adClickListener != null)
                    adClickListener.onAdClick(type);
            }
        });
    }

    /**
     * Gives the visible palette view each touch passing through this layout, then returns
     * RelativeLayout's own decision, so the pager still receives the same events and can swipe.
     * When the current type's ad flag is set, the method returns false at once. The palette view
     * then never sees the event, but it is still dispatched to the children, such as the pager and
     * the ad panel. Type 1 forwards without any ad check, and types 12, 13 and 14 check the
     * recommend flag.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (type == 0) {
            if (adEnabledPalette)
                return false;
            else
                paletteViewPalette.onTouchEvent(ev);
        } else if (type == 1)
            paletteViewHues.onTouchEvent(ev);
        else if (type == 3) {
            if (adEnabledCustom)
                return false;
            else
                paletteViewCustom.onTouchEvent(ev);
        } else if (type == 2) {
            if (adEnabledRecommend)
                return false;
            else
                paletteViewRecommend.onTouchEvent(ev);
        } else if (type == 12) {
            if (adEnabledRecommend)
                return false;
            else
                paletteGradientLinearView.onTouchEvent(ev);
        } else if (type == 13) {
            if (adEnabledRecommend)
                return false;
            else
                paletteGradientRadialView.onTouchEvent(ev);
        } else if (type == 14) {
            if (adEnabledRecommend)
                return false;
            else
                paletteViewPattern.onTouchEvent(ev);
        }

        // Reached whenever no ad flag returned early, including for unknown type codes, which
        // forward to no palette view.
        return super.onInterceptTouchEvent(ev);
    }

    /**
     * Shows the pager and palette view for the current type and hides the other six pairs, then
     * sets the ad panel from the flag tied to that type. Each branch sets every view explicitly,
     * so the result does not depend on which type was shown before.
     */
    private void updateVisibility() {
        if (type == 0) {
            pagerPalette.setVisibility(VISIBLE);
            paletteViewPalette.setVisibility(VISIBLE);
            pagerGradientRadial.setVisibility(GONE);
            paletteGradientRadialView.setVisibility(GONE);
            pagerHues.setVisibility(GONE);
            paletteViewHues.setVisibility(GONE);
            pagerCustom.setVisibility(GONE);
            paletteViewCustom.setVisibility(GONE);
            pagerRecommend.setVisibility(GONE);
            paletteViewRecommend.setVisibility(GONE);
            pagerGradientLinear.setVisibility(GONE);
            paletteGradientLinearView.setVisibility(GONE);
            pagerPattern.setVisibility(GONE);
            paletteViewPattern.setVisibility(GONE);
            // The panel is hidden here and then set again from adEnabledPalette just below, so
            // that flag alone decides the outcome.
            adLayout.setVisibility(GONE);

            if (adEnabledPalette) {
                adLayout.setVisibility(VISIBLE);
            } else {
                adLayout.setVisibility(View.GONE);
            }
        } else if (type == 1) {
            pagerHues.setVisibility(VISIBLE);
            paletteViewHues.setVisibility(VISIBLE);
            pagerGradientRadial.setVisibility(GONE);
            paletteGradientRadialView.setVisibility(GONE);
            pagerPalette.setVisibility(GONE);
            paletteViewPalette.setVisibility(GONE);
            pagerCustom.setVisibility(GONE);
            paletteViewCustom.setVisibility(GONE);
            pagerRecommend.setVisibility(GONE);
            paletteViewRecommend.setVisibility(GONE);
            pagerGradientLinear.setVisibility(GONE);
            paletteGradientLinearView.setVisibility(GONE);
            pagerPattern.setVisibility(GONE);
            paletteViewPattern.setVisibility(GONE);
            // Hues has no ad flag, so the panel stays hidden in this branch whatever the flags
            // hold.
            adLayout.setVisibility(GONE);
        } else if (type == 3) {
            pagerCustom.setVisibility(VISIBLE);
            paletteViewCustom.setVisibility(VISIBLE);
            pagerGradientRadial.setVisibility(GONE);
            paletteGradientRadialView.setVisibility(GONE);
            pagerHues.setVisibility(GONE);
            paletteViewHues.setVisibility(GONE);
            pagerPalette.setVisibility(GONE);
            paletteViewPalette.setVisibility(GONE);
            pagerRecommend.setVisibility(GONE);
            paletteViewRecommend.setVisibility(GONE);
            pagerGradientLinear.setVisibility(GONE);
            paletteGradientLinearView.setVisibility(GONE);
            pagerPattern.setVisibility(GONE);
            paletteViewPattern.setVisibility(GONE);
            adLayout.setVisibility(GONE);

            if (adEnabledCustom) {
                adLayout.setVisibility(VISIBLE);
            } else {
                adLayout.setVisibility(View.GONE);
            }
        } else if (type == 2) {
            pagerRecommend.setVisibility(VISIBLE);
            paletteViewRecommend.setVisibility(VISIBLE);
            pagerGradientRadial.setVisibility(GONE);
            paletteGradientRadialView.setVisibility(GONE);
            pagerHues.setVisibility(GONE);
            paletteViewHues.setVisibility(GONE);
            pagerPalette.setVisibility(GONE);
            paletteViewPalette.setVisibility(GONE);
            pagerCustom.setVisibility(GONE);
            paletteViewCustom.setVisibility(GONE);
            pagerGradientLinear.setVisibility(GONE);
            paletteGradientLinearView.setVisibility(GONE);
            pagerPattern.setVisibility(GONE);
            paletteViewPattern.setVisibility(GONE);

            // Recommend, both gradient types and pattern all read this one flag, so turning it on
            // affects all four displays.
            if (adEnabledRecommend) {
                adLayout.setVisibility(VISIBLE);
            } else {
                adLayout.setVisibility(GONE);
            }
        } else if (type == 12) {
            pagerGradientLinear.setVisibility(VISIBLE);
            paletteGradientLinearView.setVisibility(VISIBLE);
            pagerGradientRadial.setVisibility(GONE);
            paletteGradientRadialView.setVisibility(GONE);
            pagerRecommend.setVisibility(GONE);
            paletteViewRecommend.setVisibility(GONE);
            pagerHues.setVisibility(GONE);
            paletteViewHues.setVisibility(GONE);
            pagerPalette.setVisibility(GONE);
            paletteViewPalette.setVisibility(GONE);
            pagerCustom.setVisibility(GONE);
            paletteViewCustom.setVisibility(GONE);
            pagerPattern.setVisibility(GONE);
            paletteViewPattern.setVisibility(GONE);

            if (adEnabledRecommend) {
                adLayout.setVisibility(VISIBLE);
            } else {
                adLayout.setVisibility(GONE);
            }
        } else if (type == 13) {
            pagerGradientRadial.setVisibility(VISIBLE);
            paletteGradientRadialView.setVisibility(VISIBLE);
            pagerGradientLinear.setVisibility(GONE);
            paletteGradientLinearView.setVisibility(GONE);
            pagerRecommend.setVisibility(GONE);
            paletteViewRecommend.setVisibility(GONE);
            pagerHues.setVisibility(GONE);
            paletteViewHues.setVisibility(GONE);
            pagerPalette.setVisibility(GONE);
            paletteViewPalette.setVisibility(GONE);
            pagerCustom.setVisibility(GONE);
            paletteViewCustom.setVisibility(GONE);
            pagerPattern.setVisibility(GONE);
            paletteViewPattern.setVisibility(GONE);

            if (adEnabledRecommend) {
                adLayout.setVisibility(VISIBLE);
            } else {
                adLayout.setVisibility(GONE);
            }
        } else if (type == 14) {
            pagerPattern.setVisibility(VISIBLE);
            paletteViewPattern.setVisibility(VISIBLE);
            pagerGradientRadial.setVisibility(GONE);
            paletteGradientRadialView.setVisibility(GONE);
            pagerGradientLinear.setVisibility(GONE);
            paletteGradientLinearView.setVisibility(GONE);
            pagerRecommend.setVisibility(GONE);
            paletteViewRecommend.setVisibility(GONE);
            pagerHues.setVisibility(GONE);
            paletteViewHues.setVisibility(GONE);
            pagerPalette.setVisibility(GONE);
            paletteViewPalette.setVisibility(GONE);
            pagerCustom.setVisibility(GONE);
            paletteViewCustom.setVisibility(GONE);

            if (adEnabledRecommend) {
                adLayout.setVisibility(VISIBLE);
            } else {
                adLayout.setVisibility(GONE);
            }
        }
    }

    /**
     * Stores the flag for the given view type and reruns updateVisibility, so the panel appears or
     * disappears at once if that type is showing. Code 1 and any code other than 0, 2, 3 and 4
     * change no flag. Example: setNeedAd(2, true) while type is 13 shows the panel, because type
     * 13 reads the recommend flag.
     */
    public void setNeedAd(int viewType, boolean enabled) {
        if (viewType == 0) {
            adEnabledPalette = enabled;
        } else if (viewType == 2) {
            adEnabledRecommend = enabled;
        } else if (viewType == 3) {
            adEnabledCustom = enabled;
        } else if (viewType == 4) {
            // 4 applies to every view with an ad
            adEnabledPalette = enabled;
            adEnabledRecommend = enabled;
            adEnabledCustom = enabled;
        }

        updateVisibility();
    }

    /**
     * Toggles the main bar and the dummy bar together; false removes both from layout with GONE.
     */
    public void setVisibleProgressbar(boolean v) {
        progressBar.setVisibility(v ? VISIBLE : GONE);
        dummyProgressBar.setVisibility(v ? VISIBLE : GONE);
    }

    /**
     * Loads a two-dimensional color array into the palette view of the current type, for types 0
     * to 3 only, then has that adapter recount its pages. The new count is the length of the
     * palette view's array. For types 12, 13, 14 and unknown codes the call changes nothing.
     */
    public void setPaletteColors(int[][] colorPalettes) {
        if (type == 0) {
            paletteViewPalette.setColorPalette(colorPalettes);
            pagerPalette.getAdapter().notifyDataSetChanged();
        } else if (type == 1) {
            paletteViewHues.setColorPalette(colorPalettes);
            pagerHues.getAdapter().notifyDataSetChanged();
        } else if (type == 3) {
            paletteViewCustom.setColorPalette(colorPalettes);
            pagerCustom.getAdapter().notifyDataSetChanged();
        } else if (type == 2) {
            paletteViewRecommend.setColorPalette(colorPalettes);
            pagerRecommend.getAdapter().notifyDataSetChanged();
        }
    }

    /**
     * Applies to the pattern pair whatever the current type is, then recounts its pages from the
     * pattern view's palette array.
     */
    public void setPalettePattern(String[][] patternPalettes) {
        paletteViewPattern.setPatternPalette(patternPalettes);
        pagerPattern.getAdapter().notifyDataSetChanged();
    }

    /**
     * Like setPalettePattern, it ignores the current type; the adapter is notified so the pager
     * picks up the change.
     */
    public void setPalettePatternThum(int[][] patternThumbs) {
        paletteViewPattern.setPatternThum(patternThumbs);
        pagerPattern.getAdapter().notifyDataSetChanged();
    }

    /**
     * Gradient palettes apply only while type is 12 or 13. The matching adapter then recounts
     * pages as the list's size.
     */
    public void setPaletteColors(ArrayList<Palette> p) {
        if (type == 12) {
            paletteGradientLinearView.setColorPalette(p);
            pagerGradientLinear.getAdapter().notifyDataSetChanged();
        } else if (type == 13) {
            paletteGradientRadialView.setColorPalette(p);
            pagerGradientRadial.getAdapter().notifyDataSetChanged();
        }
    }

    /**
     * Sets page 0 on the palette view directly as well as on the pager. The pager fires
     * onPageSelected only when its item actually changes, so if it is already on page 0 the
     * listener would not update the view.
     */
    public void setPagerChangeRecommend() {
        paletteViewRecommend.setPage(0);
        pagerRecommend.setCurrentItem(0);
    }

    /**
     * Moves the palette or hues pager to page move with a smooth scroll, which runs at the slowed
     * duration factor unless resetScrollSpeed has been called. The palette view's page is set
     * before the animation starts.
     */
    public void setTuto(int move) {
        PaletteView palettePager = null;
        ViewPagerCustomDuration viewPager = null;

        if (type == 0) {
            palettePager = paletteViewPalette;
            viewPager = pagerPalette;
        } else if (type == 1) {
            palettePager = paletteViewHues;
            viewPager = pagerHues;
        }

        // Both stay null for any type other than 0 and 1, so the call does nothing then.
        if (palettePager != null && viewPager != null) {
            palettePager.setPage(move);
            viewPager.setCurrentItem(move, true);
        }
    }

    /**
     * Returns the two pagers slowed in initView to factor 1. The other five never had a factor set
     * here.
     */
    public void resetScrollSpeed() {
        pagerPalette.setScrollDurationFactor(1);
        pagerHues.setScrollDurationFactor(1);
    }

    /**
     * Always targets the palette pager, whatever type is showing, and jumps without animation. Its
     * onPageSelected listener then updates the palette view's page if the item changed.
     */
    public void setPagerPage(int p) {
        if (pagerPalette != null)
            pagerPalette.setCurrentItem(p);
    }

    /**
     * Picks the pair for the current type, reads the current page from the palette view and
     * scrolls smoothly one page forward. Example: stored page 2 requests item 3. On the last page
     * the request is past the end, and ViewPager clamps it to the last page, so nothing moves.
     * Each of the three palette classes is cast separately to reach its getPage.
     */
    public void goNextPage() {
        View palettePager = null;
        ViewPagerCustomDuration viewPager = null;
        int currentPage = 0;

        if (type == 0) {
            palettePager = paletteViewPalette;
            viewPager = pagerPalette;
        } else if (type == 1) {
            palettePager = paletteViewHues;
            viewPager = pagerHues;
        } else if (type == 3) {
            palettePager = paletteViewCustom;
            viewPager = pagerCustom;
        } else if (type == 2) {
            palettePager = paletteViewRecommend;
            viewPager = pagerRecommend;
        } else if (type == 12) {
            palettePager = paletteGradientLinearView;
            viewPager = pagerGradientLinear;
        } else if (type == 13) {
            palettePager = paletteGradientRadialView;
            viewPager = pagerGradientRadial;
        } else if (type == 14) {
            palettePager = paletteViewPattern;
            viewPager = pagerPattern;
        }

        // Both stay null for an unknown type code, so nothing moves.
        if (palettePager != null && viewPager != null) {
            if (palettePager instanceof PaletteView) {
                PaletteView temp = (PaletteView) palettePager;
                currentPage = temp.getPage();
            } else if (palettePager instanceof PaletteGradientView) {
                PaletteGradientView temp = (PaletteGradientView) palettePager;
                currentPage = temp.getPage();
            } else if (palettePager instanceof PalettePatternView) {
                PalettePatternView temp = (PalettePatternView) palettePager;
                currentPage = temp.getPage();
            }

            viewPager.setCurrentItem(currentPage + 1, true);
        }
    }

    /**
     * Chooses the pair the same way as goNextPage, but moves only when the palette view's page is
     * above 0, so page 0 stays put. Example: stored page 3 scrolls smoothly to 2.
     */
    public void goBackPage() {
        View palettePager = null;
        ViewPagerCustomDuration viewPager = null;

        if (type == 0) {
            palettePager = paletteViewPalette;
            viewPager = pagerPalette;
        } else if (type == 1) {
            palettePager = paletteViewHues;
            viewPager = pagerHues;
        } else if (type == 3) {
            palettePager = paletteViewCustom;
            viewPager = pagerCustom;
        } else if (type == 2) {
            palettePager = paletteViewRecommend;
            viewPager = pagerRecommend;
        } else if (type == 12) {
            palettePager = paletteGradientLinearView;
            viewPager = pagerGradientLinear;
        } else if (type == 13) {
            palettePager = paletteGradientRadialView;
            viewPager = pagerGradientRadial;
        } else if (type == 14) {
            palettePager = paletteViewPattern;
            viewPager = pagerPattern;
        }

        if (palettePager != null && viewPager != null) {
            if (palettePager instanceof PaletteView) {
                PaletteView temp = (PaletteView) palettePager;
                if (temp.getPage() > 0)
                    viewPager.setCurrentItem(temp.getPage() - 1, true);
            } else if (palettePager instanceof PaletteGradientView) {
                PaletteGradientView temp = (PaletteGradientView) palettePager;
                if (temp.getPage() > 0)
                    viewPager.setCurrentItem(temp.getPage() - 1, true);
            } else if (palettePager instanceof PalettePatternView) {
                PalettePatternView temp = (PalettePatternView) palettePager;
                if (temp.getPage() > 0)
                    viewPager.setCurrentItem(temp.getPage() - 1, true);
            }
        }
    }

    /**
     * Acts on the palette pair whatever the type. It sets page col on the palette view and jumps
     * the pager there without animation, then passes the array with row and col to the palette
     * view and recounts pages. col serves both as the page index here and as an argument to
     * setColorPalette.
     */
    public void reLoadPaletteColors(int[][] palette, int row, int col) {
        if (paletteViewPalette != null && pagerPalette != null) {
            paletteViewPalette.setPage(col);
            pagerPalette.setCurrentItem(col);
            paletteViewPalette.setColorPalette(palette, row, col);
            pagerPalette.getAdapter().notifyDataSetChanged();
        }
    }

    /**
     * Adds the same listener to all seven pagers. It therefore also hears page changes on hidden
     * pagers, such as those made by setPagerPage or reLoadPaletteColors.
     */
    public void addOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        pagerPalette.addOnPageChangeListener(listener);
        pagerHues.addOnPageChangeListener(listener);
        pagerCustom.addOnPageChangeListener(listener);
        pagerRecommend.addOnPageChangeListener(listener);
        pagerGradientLinear.addOnPageChangeListener(listener);
        pagerGradientRadial.addOnPageChangeListener(listener);
        pagerPattern.addOnPageChangeListener(listener);
    }

    /**
     * Only the gradient and pattern types consult their view. Types 0 to 3 and unknown codes
     * always answer false.
     */
    public boolean isPaidPalette(int position) {
        if (type == 12)
            return paletteGradientLinearView.isPaid(position);
        else if (type == 13)
            return paletteGradientRadialView.isPaid(position);
        else if (type == 14)
            return paletteViewPattern.isPaid(position);
        else
            return false;
    }

    /**
     * Stores the code and rebuilds visibility before configuring the gradient views. Both gradient
     * pairs use the PaletteGradientView class, and the flag passed is true for the linear pair
     * (12) and false for the radial pair (13). Other types need no extra step.
     */
    public void setType(int type) {
        this.type = type;

        updateVisibility();

        if (this.type == 12)
            paletteGradientLinearView.setType(true);
        else if (this.type == 13)
            paletteGradientRadialView.setType(false);
    }

    public int getType() {
        return type;
    }

    /**
     * Clears the selection on all seven palette views, but only if every one was found; if any
     * field is null, none is cleared.
     */
    public void setClearSelected() {
        if (paletteViewPalette == null)
            return;
        if (paletteViewHues == null)
            return;
        if (paletteViewCustom == null)
            return;
        if (paletteViewRecommend == null)
            return;
        if (paletteGradientLinearView == null)
            return;
        if (paletteGradientRadialView == null)
            return;
        if (paletteViewPattern == null)
            return;

        paletteViewPalette.setClearSelected();
        paletteViewHues.setClearSelected();
        paletteViewCustom.setClearSelected();
        paletteViewRecommend.setClearSelected();
        paletteGradientLinearView.setClearSelected();
        paletteGradientRadialView.setClearSelected();
        paletteViewPattern.setClearSelected();
    }

    /**
     * Clears the selection on the six palette views other than the one passed, matched by
     * reference. A view that is none of the seven clears nothing, and so does any null field.
     */
    public void setClearSelectedExcept(View view) {
        if (paletteViewPalette == null)
            return;
        if (paletteViewHues == null)
            return;
        if (paletteViewCustom == null)
            return;
        if (paletteViewRecommend == null)
            return;
        if (paletteGradientLinearView == null)
            return;
        if (paletteGradientRadialView == null)
            return;
        if (paletteViewPattern == null)
            return;

        if (view == paletteViewPalette) {
            paletteViewHues.setClearSelected();
            paletteViewCustom.setClearSelected();
            paletteViewRecommend.setClearSelected();
            paletteGradientLinearView.setClearSelected();
            paletteGradientRadialView.setClearSelected();
            paletteViewPattern.setClearSelected();
        } else if (view == paletteViewHues) {
            paletteViewPalette.setClearSelected();
            paletteViewCustom.setClearSelected();
            paletteViewRecommend.setClearSelected();
            paletteGradientLinearView.setClearSelected();
            paletteGradientRadialView.setClearSelected();
            paletteViewPattern.setClearSelected();
        } else if (view == paletteViewCustom) {
            paletteViewHues.setClearSelected();
            paletteViewPalette.setClearSelected();
            paletteViewRecommend.setClearSelected();
            paletteGradientLinearView.setClearSelected();
            paletteGradientRadialView.setClearSelected();
            paletteViewPattern.setClearSelected();
        } else if (view == paletteViewRecommend) {
            paletteViewHues.setClearSelected();
            paletteViewPalette.setClearSelected();
            paletteViewCustom.setClearSelected();
            paletteGradientLinearView.setClearSelected();
            paletteGradientRadialView.setClearSelected();
            paletteViewPattern.setClearSelected();
        } else if (view == paletteGradientLinearView) {
            paletteViewHues.setClearSelected();
            paletteViewPalette.setClearSelected();
            paletteViewCustom.setClearSelected();
            paletteViewRecommend.setClearSelected();
            paletteGradientRadialView.setClearSelected();
            paletteViewPattern.setClearSelected();
        } else if (view == paletteGradientRadialView) {
            paletteViewHues.setClearSelected();
            paletteViewPalette.setClearSelected();
            paletteViewCustom.setClearSelected();
            paletteViewRecommend.setClearSelected();
            paletteGradientLinearView.setClearSelected();
            paletteViewPattern.setClearSelected();
        } else if (view == paletteViewPattern) {
            paletteViewHues.setClearSelected();
            paletteViewPalette.setClearSelected();
            paletteViewCustom.setClearSelected();
            paletteViewRecommend.setClearSelected();
            paletteGradientLinearView.setClearSelected();
            paletteGradientRadialView.setClearSelected();
        }
    }

    /**
     * Clears only the four color palette views and leaves both gradient views and the pattern view
     * as they are. The null checks cover just those four.
     */
    public void setClearSelectedExceptGradient() {
        if (paletteViewPalette == null)
            return;
        if (paletteViewHues == null)
            return;
        if (paletteViewCustom == null)
            return;
        if (paletteViewRecommend == null)
            return;
        paletteViewPalette.setClearSelected();
        paletteViewHues.setClearSelected();
        paletteViewCustom.setClearSelected();
        paletteViewRecommend.setClearSelected();
    }

    /**
     * Releases the drawing cache of all seven palette views, then calls destoryMap on the pattern
     * view. Like the clear methods, it does nothing if any of the seven fields is null.
     */
    public void destoryImage() {
        if (paletteViewPalette == null)
            return;
        if (paletteViewHues == null)
            return;
        if (paletteViewCustom == null)
            return;
        if (paletteViewRecommend == null)
            return;
        if (paletteGradientLinearView == null)
            return;
        if (paletteGradientRadialView == null)
            return;
        if (paletteViewPattern == null)
            return;

        paletteViewPalette.destroyDrawingCache();
        paletteViewHues.destroyDrawingCache();
        paletteViewCustom.destroyDrawingCache();
        paletteViewRecommend.destroyDrawingCache();
        paletteGradientLinearView.destroyDrawingCache();
        paletteGradientRadialView.destroyDrawingCache();
        paletteViewPattern.destroyDrawingCache();
        paletteViewPattern.destoryMap();
    }

    /**
     * Sets the receiver for ad panel clicks. Passing null stops reports, because the click handler
     * checks for null before calling it.
     */
    public void setOnRecommendListener(OnAdClickListener listener) {
        this.adClickListener = listener;
    }

    /**
     * Supplies blank placeholder pages for one palette view. Each page holds only its index as a
     * tag, which the page transformer reads back to tell the palette view which page is moving.
     */
    private class PalettePagerAdapter extends PagerAdapter {
        private View paletteView;

        PalettePagerAdapter(View paletteView) {
            this.paletteView = paletteView;
        }

        /**
         * The page count is the length of the palette view's array or the size of its list; a view
         * of any other class gives 0 pages. The pager reads this again after each
         * notifyDataSetChanged.
         */
        @Override
        public int getCount() {
            int value = 0;
            if(paletteView instanceof PaletteView) {
                value = ((PaletteView) paletteView).getColorPalette().length;
            } else if(paletteView instanceof PaletteGradientView) {
                value = ((PaletteGradientView) paletteView).getColorPalette().size();
            } else if(paletteView instanceof PalettePatternView) {
                value = ((PalettePatternView) paletteView).getColorPalette().length;
            }
            return value;
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            return object == view;
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            View view = new View(context);
            view.setTag(position);
            view.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            container.addView(view);
            return view;
        }

        /**
         * Removes the placeholder added in instantiateItem; the key object is that same view.
         */
        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            container.removeView((View) object);
        }
    }
}
