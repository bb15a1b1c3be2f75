/*
 * Shows one text tab per page of a ViewPager inside a horizontally scrolling strip, and paints a
 * colored status bar under each tab that reflects a Question answer state. setViewPager must be
 * called first: it stores the pager and question list, installs PageListener and calls
 * populateTabs, which rebuilds the tabs and tabStates from the adapter. PageListener keeps
 * currentPage in step with paging, scrolls the strip with scrollToTab and redraws. onDraw then
 * reads currentPage and tabStates to paint the underline, the current-tab indicator and the status
 * bars. setTabState replaces one entry of tabStates and triggers a redraw.
 */
package pdd.app.y2016.elements;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.Locale;

import pdd.app.y2016.free.R;
import ui.FontScale;

public class PagerSlidingTabStrip extends HorizontalScrollView {
    /**
     * Optional outside listener. PageListener forwards every page event to it, because
     * setViewPager installs PageListener as the pager's own listener.
     */
    public ViewPager.OnPageChangeListener pageChangeListener;
    private final PageListener pageScrollListener = new PageListener();
    private LinearLayout tabsContainer;
    private ViewPager viewPager;
    private int tabCount;
    private int currentPage = 0;
    /**
     * One entry per tab, in the same order as the tabsContainer children. onDraw indexes it by tab
     * position, so it must hold at least tabCount entries.
     */
    private ArrayList<Question.StateEntry> tabStates;
    private boolean expandTabs = false;
    private boolean allCaps = true;
    private Typeface typeface = null;
    private int typefaceStyle = Typeface.BOLD;
    /**
     * Last value passed to scrollTo, kept so scrollToTab skips repeated calls with the same
     * offset.
     */
    private int lastScrollX = 0;
    /**
     * Loaded from resources in the constructor, but scrollToTab overwrites it with half the view
     * width on every call.
     */
    private int scrollOffset;
    private int indicatorHeight;
    private int underlineHeight;
    private int tabPadding;
    private int tabMinWidth;
    private int dividerWidth;
    /**
     * Pixel size, applied with COMPLEX_UNIT_PX in updateTabStyles.
     */
    private int textSize;
    /**
     * Height of the per-tab status bar drawn just below the underline.
     */
    private int statusHeight;
    private int tabBackgroundRes = R.drawable.background_tab;
    private int indicatorColor;
    private int underlineColor;
    private int wrongColor;
    private int correctColor;
    private int hiddenColor;
    private int timeoverColor;
    /**
     * Colors for a DEFAULT tab, chosen by its StateEntry count when that is 1 to 4.
     */
    private int section1Color;
    private int section2Color;
    private int section3Color;
    private int section4Color;
    private int tabTextColor;
    private int activeTextColor;
    private Paint indicatorPaint;
    private Paint statusPaint;
    private Locale locale;
    /**
     * Shared by every tab: defaultTabParams sizes a tab to its content, and weightedTabParams
     * splits the width evenly when expandTabs is set.
     */
    private LinearLayout.LayoutParams defaultTabParams;
    private LinearLayout.LayoutParams weightedTabParams;
    private ArrayList<Question> questions;


    public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PagerSlidingTabStrip(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        indicatorColor = ContextCompat.getColor(context, R.color.indicatorColor);
        underlineColor = ContextCompat.getColor(context, R.color.underlineColor);

        wrongColor = ContextCompat.getColor(context, R.color.statusWrongColor);
        correctColor = ContextCompat.getColor(context, R.color.statusCorrectColor);
        hiddenColor = ContextCompat.getColor(context, R.color.statusHiddenColor);
        timeoverColor = ContextCompat.getColor(context, R.color.statusTimeoverColor);
        section1Color = ContextCompat.getColor(context, R.color.statusSection1Color);
        section2Color = ContextCompat.getColor(context, R.color.statusSection2Color);
        section3Color = ContextCompat.getColor(context, R.color.statusSection3Color);
        section4Color = ContextCompat.getColor(context, R.color.statusSection4Color);

        tabTextColor = ContextCompat.getColor(context, R.color.tabDefaultTextColor);
        activeTextColor = ContextCompat.getColor(context, R.color.tabActiveTextColor);

        // Fill viewport stretches the tab row to the strip width when the tabs are narrower.
        // setWillNotDraw(false) is needed for onDraw to run on this ViewGroup.
        setFillViewport(true);
        setWillNotDraw(false);

        // Single horizontal row that holds every tab view. It is the scroll view's only child.
        tabsContainer = new LinearLayout(context);
        tabsContainer.setOrientation(LinearLayout.HORIZONTAL);
        tabsContainer.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(tabsContainer);

        tabStates = new ArrayList<>();

        /* Initializing dimensions and sizes */
        scrollOffset = FontScale.getScaledPixelSize(context, R.dimen.tab_scrollOffset);
        indicatorHeight = FontScale.getScaledPixelSize(context, R.dimen.tab_indicatorHeight);
        underlineHeight = FontScale.getScaledPixelSize(context, R.dimen.tab_underlineHeight);
        tabPadding = FontScale.getScaledPixelSize(context, R.dimen.tab_Padding);
        tabMinWidth = FontScale.getScaledPixelSize(context, R.dimen.tab_MinWidth);
        dividerWidth = FontScale.getScaledPixelSize(context, R.dimen.tab_dividerWidth);
        // Scaled dimension truncated to whole pixels.
        textSize = (int) FontScale.getScaledDimension(context, R.dimen.tab_TextSize);
        statusHeight = FontScale.getScaledPixelSize(context, R.dimen.tab_statusHeight);

        indicatorPaint = new Paint();
        indicatorPaint.setAntiAlias(false);
        indicatorPaint.setStyle(Paint.Style.FILL);
        statusPaint = new Paint();
        statusPaint.setAntiAlias(false);
        statusPaint.setStyle(Paint.Style.FILL);

        defaultTabParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        weightedTabParams = new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1.0f);

        // Takes the locale from the current resource configuration. The field is always null at
        // this point.
        if (locale == null)
            locale = getResources().getConfiguration().locale;
    }

    /**
     * Adds one tab at the given index. The click handler captures that index and jumps the pager
     * there without a smooth-scroll animation. Only right padding is set, so neighboring tabs are
     * spaced by tabPadding.
     */
    private void addTab(final int position, View tabView) {
        tabView.setFocusable(true);
        tabView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                viewPager.setCurrentItem(position, false);
            }
        });

        tabView.setPadding(0, 0, tabPadding, 0);

        tabView.setMinimumWidth(tabMinWidth);
        // The layout params used depend on the value of expandTabs at the time each tab is added.
        tabsContainer.addView(tabView, position, expandTabs ? weightedTabParams : defaultTabParams);
    }

    /**
     * Builds a single-line TextView tab with its text centered horizontally and aligned to the
     * bottom.
     */
    private void addTextTab(final int position, String title) {
        TextView textView = new TextView(getContext());
        textView.setText(title);
        textView.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);
        textView.setSingleLine();
        addTab(position, textView);
    }

    /**
     * Scrolls the strip so the target point sits at the horizontal center of the view. The target
     * is the tab's left edge plus positionOffset pixels, minus half the view width except at the
     * very start. Example: a tab at left 300 with offset 60 in a 400-pixel-wide strip gives 360 -
     * 200 = 160. For tab 0 with offset 0, the value stays at that tab's left edge.
     */
    private void scrollToTab(int position, int positionOffset) {
        // With no tabs, getChildAt would return null.
        if (tabCount == 0) {
            return;
        }

        int newScrollX = tabsContainer.getChildAt(position).getLeft() + positionOffset;
        scrollOffset = getWidth() / 2;

        if (position > 0 || positionOffset > 0) {
            newScrollX -= scrollOffset;
        }

        if (newScrollX != lastScrollX) {
            lastScrollX = newScrollX;
            scrollTo(newScrollX, 0);
        }
    }

    /**
     * Applies the background, pixel text size, typeface, default text color and optional all-caps
     * to each tab. Only TextView children get the text settings. onDraw later overrides the text
     * colors per state.
     */
    private void updateTabStyles() {
        for (int i = 0; i < tabCount; i++) {
            View v = tabsContainer.getChildAt(i);
            v.setBackgroundResource(tabBackgroundRes);

            if (v instanceof TextView) {
                TextView tab = (TextView) v;
                tab.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
                tab.setTypeface(typeface, typefaceStyle);
                tab.setTextColor(tabTextColor);
                if (allCaps) {
                    tab.setAllCaps(true);
                }
            }
        }

    }

    /**
     * Discards all tabs and states and rebuilds them from the adapter: one text tab per page,
     * titled by getPageTitle, and a DEFAULT StateEntry whose count is the matching question's
     * score. The questions list must have at least as many entries as the adapter has pages, and
     * every page title must be non-null.
     */
    public void populateTabs() {
        this.tabsContainer.removeAllViews();
        this.tabStates.clear();
        this.tabCount = viewPager.getAdapter().getCount();
        for (int i = 0; i < tabCount; i++) {
            viewPager.getAdapter();
            addTextTab(i, viewPager.getAdapter().getPageTitle(i).toString());
            tabStates.add(new Question.StateEntry(Question.AnswerState.DEFAULT, questions.get(i).getScore()));
        }
        updateTabStyles();

        // Child positions are only known after layout, so scrolling to the pager's current item
        // waits for the next global layout. The listener removes itself, so it runs once.
        this.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                getViewTreeObserver().removeOnGlobalLayoutListener(this);
                currentPage = viewPager.getCurrentItem();
                scrollToTab(currentPage, 0);
            }
        });
    }

    /**
     * Replaces the entry at tabIndex, which must already exist from populateTabs, and redraws so
     * the status bar and text color update.
     */
    public void setTabState(int tabIndex, Question.AnswerState state, int section) {
        tabStates.set(tabIndex, new Question.StateEntry(state, section));
        invalidate();
    }

    /**
     * Throws IllegalStateException for a pager without an adapter, after the fields are already
     * assigned. setOnPageChangeListener replaces any listener previously set on the pager, which
     * is why outside code uses pageChangeListener instead.
     */
    public void setViewPager(ViewPager pager, ArrayList<Question> questions) {
        this.viewPager = pager;
        this.questions = questions;

        if (pager.getAdapter() == null) {
            throw new IllegalStateException("ViewPager does not have adapter instance.");
        }

        pager.setOnPageChangeListener(pageScrollListener);
        populateTabs();
    }

    /**
     * Draws in this order: a full-width underline at the top, the indicator across the bottom of
     * the current tab, then a status bar for each tab below the underline. The indicator and
     * status bars stop dividerWidth short of each tab's right edge. Text colors are also set here:
     * the state color for CORRECT, WRONG, HIDDEN or TIMEOVER, the default color otherwise, and the
     * active color for the current tab, which overrides the state color.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (isInEditMode() || tabCount == 0) {
            return;
        }

        // draw underline
        indicatorPaint.setColor(underlineColor);
        canvas.drawRect(0, 0, tabsContainer.getWidth(), underlineHeight, indicatorPaint);

        final int height = getHeight();

        // draw indicator line
        indicatorPaint.setColor(indicatorColor);

        // default: line below current tab
        View currentTab = tabsContainer.getChildAt(currentPage);
        float lineLeft = currentTab.getLeft();
        float lineRight = currentTab.getRight();

        canvas.drawRect(lineLeft, height - indicatorHeight, lineRight - dividerWidth, height, indicatorPaint);

        for (int i = 0; i < tabCount; i++) {
            View tab = tabsContainer.getChildAt(i);
            TextView text = (TextView) tab;
            switch (tabStates.get(i).state) {
                case CORRECT:
                    statusPaint.setColor(correctColor);
                    text.setTextColor(correctColor);
                    break;
                case WRONG:
                    statusPaint.setColor(wrongColor);
                    text.setTextColor(wrongColor);
                    break;
                case HIDDEN:
                    statusPaint.setColor(hiddenColor);
                    text.setTextColor(hiddenColor);
                    break;
                case TIMEOVER:
                    statusPaint.setColor(timeoverColor);
                    text.setTextColor(timeoverColor);
                    break;
                default:
                    // DEFAULT tabs pick the bar color by count, 1 to 4, and their text uses the
                    // normal tab color.
                    switch (tabStates.get(i).count) {
                        case 1:
                            statusPaint.setColor(section1Color);
                            break;
                        case 2:
                            statusPaint.setColor(section2Color);
                            break;
                        case 3:
                            statusPaint.setColor(section3Color);
                            break;
                        case 4:
                            statusPaint.setColor(section4Color);
                            break;
                    }
                    text.setTextColor(tabTextColor);
                    break;
            }

            if (i == currentPage) {
                text.setTextColor(activeTextColor);
            }

            canvas.drawRect(tab.getLeft(), underlineHeight, tab.getRight() - dividerWidth, underlineHeight + statusHeight, statusPaint);
        }
    }

    /**
     * Restores only currentPage from SavedState and requests a new layout.
     */
    @Override
    public void onRestoreInstanceState(Parcelable state) {
        SavedState savedState = (SavedState) state;
        super.onRestoreInstanceState(savedState.getSuperState());
        currentPage = savedState.scrollPosition;
        requestLayout();
    }

    @Override
    public Parcelable onSaveInstanceState() {
        Parcelable superState = super.onSaveInstanceState();
        SavedState savedState = new SavedState(superState);
        savedState.scrollPosition = currentPage;
        return savedState;
    }

    /**
     * Parcelable state holding the current page index alongside the superclass state.
     * writeToParcel and the Parcel constructor must write and read the fields in the same order.
     */
    static class SavedState extends BaseSavedState {
        public static final Parcelable.Creator<SavedState> CREATOR = new Parcelable.Creator<SavedState>() {
            @Override
            public SavedState createFromParcel(Parcel in) {
                return new SavedState(in);
            }

            @Override
            public SavedState[] newArray(int size) {
                return new SavedState[size];
            }
        };
        int scrollPosition;

        public SavedState(Parcelable state) {
            super(state);
        }

        private SavedState(Parcel in) {
            super(in);
            scrollPosition = in.readInt();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            super.writeToParcel(dest, flags);
            dest.writeInt(scrollPosition);
        }

    }

    /**
     * Receives pager events, keeps the strip in step, then forwards each event to
     * pageChangeListener when one is set.
     */
    private class PageListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrollStateChanged(int state) {
            // Once paging settles, scrolls so the selected tab is centered with no partial offset.
            if (state == ViewPager.SCROLL_STATE_IDLE) {
                scrollToTab(viewPager.getCurrentItem(), 0);
            }

            if (pageChangeListener != null) {
                pageChangeListener.onPageScrollStateChanged(state);
            }
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            // During a drag, currentPage follows the reported position. The fractional offset is
            // turned into pixels of that tab's width: 0.5 on a 120-pixel tab gives 60.
            currentPage = position;
            scrollToTab(position, (int) (positionOffset * tabsContainer.getChildAt(position).getWidth()));

            invalidate();

            if (pageChangeListener != null) {
                pageChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }
        }

        /**
         * Only forwarded. currentPage is updated by onPageScrolled instead.
         */
        @Override
        public void onPageSelected(int position) {
            if (pageChangeListener != null) {
                pageChangeListener.onPageSelected(position);
            }
        }

    }

}
