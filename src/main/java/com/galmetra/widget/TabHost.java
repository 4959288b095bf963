/*
 * Lays out a horizontal row of tabs built from text or images, from resources or from URLs loaded
 * through SelectorUtil, and keeps one of them styled as selected. A click goes through
 * setSpecCheck, which may first start login, then swaps the selected styling, reports to
 * OnTabItemClickListener and moves an attached ViewPager. The pager's callbacks come back through
 * onPageScrolled, which blends tab colors, and are forwarded to an outside listener. Each add
 * method calls resizeBadgeFlags so badgeVisible keeps one flag per child, and dispatchDraw paints
 * a dot beside each flagged text tab's label.
 */
package com.galmetra.widget;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.galmetra.control.anim.AnimationUtils;
import com.galmetra.control.util.UnitUtils;
import com.galmetra.listener.LoginHelper;
import com.galmetra.listener.ViewImageClickListener;
import com.galmetra.network.RxActionSubscriber;
import com.galmetra.utils.AppUserInfoManager;
import com.galmetra.utils.RunUtils;
import com.galmetra.utils.SelectorUtil;
import com.galmetra.warmtown.R;

public class TabHost extends DivideLinearLayout implements ViewPager.OnPageChangeListener {

    private int normalColor;
    private int selectColor;
    private int textSize;
    private int iconPadding;
    /**
     * Index of the tab styled as selected; refreshChildStyles and setSpecCheck compare against it.
     */
    private int selectedIndex;
    private int scrollPosition;
    /**
     * Outside listener that receives every pager callback after this view handles it, because
     * setViewPager takes the pager's own listener slot.
     */
    private ViewPager.OnPageChangeListener pageChangeListener;
    private ViewPager viewPager;

    private OnTabItemClickListener tabItemClickListener;
    private int indicateBackgroundColor;
    private Paint indicatorPaint;
    /**
     * Radius of the badge dot in px; it also sets the dot's offset from the text and from the top.
     */
    private float indicateSize;
    /**
     * One flag per child, aligned by index with getChildAt; null until inflation finishes or a tab
     * is added.
     */
    private boolean[] badgeVisible;

    public TabHost(Context context) {
        this(context, null);
    }

    public TabHost(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
        indicatorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        setOrientation(LinearLayout.HORIZONTAL);
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.TabHost);
        int color = ta.getColor(R.styleable.TabHost_tabColor, Color.WHITE);
        // These setters run before any child exists, so here they only store values.
        // onFinishInflate does not call refreshChildStyles, so inflated children keep their XML
        // styling unless a setter is called again.
        setColor(color);

        color = ta.getColor(R.styleable.TabHost_tabSelectColor, 0xff0000ff);
        setSelectColor(color);

        int padding = (int) ta.getDimension(R.styleable.TabHost_tabSpecPadding, UnitUtils.dpToPx(context, 8));
        setSpecPadding(padding);

        // The dimension comes in px and is turned back into sp, which TextView.setTextSize later
        // reads; without the attribute the size is 10sp.
        int textSize = ta.hasValue(R.styleable.TabHost_tabTextSize) ? Math.round(UnitUtils.pxToSp(context, ta.getDimension(R.styleable.TabHost_tabTextSize, 0))) : 10;
        setTextSize(textSize);

        int indicatorColor = ta.getColor(R.styleable.TabHost_tabIndicateColor, Color.WHITE);
        setIndicateColor(indicatorColor);

        float indicatorSize = ta.getDimension(R.styleable.TabHost_tabIndicateSize, UnitUtils.dpToPx(context, 4));
        setIndicateSize(indicatorSize);

        int indicatorBackgroundColor = ta.getColor(R.styleable.TabHost_tabIndicateBackgroundColor,
                context.getResources().getColor(R.color.white));
        setIndicateBackgroundColor(indicatorBackgroundColor);
        ta.recycle();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Children declared in XML get click routing and badge flags here; tabs added in code get
        // both through their add methods.
        int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            setOnSpecClickListener(getChildAt(i));
        }
        resizeBadgeFlags();
    }

    public void setColor(int color) {
        this.normalColor = color;
        refreshChildStyles();
    }

    public void setSelectColor(int selectColor) {
        this.selectColor = selectColor;
        refreshChildStyles();
    }

    public void setSpecPadding(int padding) {
        this.iconPadding = padding;
        refreshChildStyles();
    }

    public void setTextSize(int size) {
        this.textSize = size;
        refreshChildStyles();
    }

    public void setIndicateBackgroundColor(int color) {
        this.indicateBackgroundColor = color;
        invalidate();
    }

    public void setIndicateSize(float indicateSize) {
        this.indicateSize = indicateSize;
        invalidate();
    }

    public void setIndicateColor(int color) {
        invalidate();
    }

    /**
     * Reapplies the current settings to every child: text tabs get selectColor at selectedIndex,
     * normalColor elsewhere and the current text size, while image tabs get iconPadding on all
     * sides.
     */
    private void refreshChildStyles() {
        int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = getChildAt(i);
            if (child instanceof TextView) {
                TextView textView = (TextView) child;
                textView.setTextColor(i == selectedIndex ? selectColor : normalColor);
                textView.setTextSize(textSize);
            } else if (child instanceof ImageView) {
                child.setPadding(iconPadding, iconPadding, iconPadding, iconPadding);
            }
        }
    }

    /**
     * Creates a text tab with its icon above the label, and the first tab added starts selected.
     * needLogin is kept as the view tag and read by setSpecCheck.
     */
    public TextView addTextTab(String label, int iconId, boolean needLogin) {
        Context context = getContext();
        CenterTextView tab = new CenterTextView(context);
        tab.setCompoundDrawablePadding(UnitUtils.dpToPx(context, 5));
        tab.setDrawableMode(CenterTextView.POSITION_TOP);
        tab.setCompoundDrawablesWithIntrinsicBounds(0, iconId, 0, 0);
        tab.setTextSize(textSize);
        boolean selected = getChildCount() == 0;
        tab.setTextColor(selected ? selectColor : normalColor);
        tab.setSelected(selected);
        tab.setText(label);
        tab.setBackgroundResource(R.drawable.tag_oval_item);
        // Zero width with weight 1 makes the tabs added this way share the row width equally.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1);
        lp.gravity = Gravity.CENTER;
        addView(tab, lp);
        setOnSpecClickListener(tab);
        tab.setTag(needLogin);
        // Must follow addView so the new child gets a flag slot.
        resizeBadgeFlags();
        return tab;
    }

    public View addImageTab(int resId, boolean needLogin) {
        Context context = getContext();
        ImageView item = new ImageView(context);
        boolean selected = getChildCount() == 0;
        item.setSelected(selected);
        item.setBackgroundResource(R.drawable.tag_oval_item);
        item.setImageResource(resId);
        LinearLayout.LayoutParams params =
                new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1);
        params.gravity = Gravity.CENTER;
        addView(item, params);
        setOnSpecClickListener(item);
        item.setTag(needLogin);
        resizeBadgeFlags();
        return item;
    }

    /**
     * Same layout as addTextTab, but the top icon is a state-list drawable loaded from two URLs;
     * until it arrives, the tab shows only its text.
     */
    public TextView addNetTextTab(String text, String checkUrl, String unCheckUrl, boolean needLogin) {
        final Context context = getContext();
        final CenterTextView tab = new CenterTextView(context);
        SelectorUtil.loadSelectorDrawable(unCheckUrl, checkUrl, new RxActionSubscriber<StateListDrawable>(
                drawable -> {
                    tab.setCompoundDrawablePadding(UnitUtils.dpToPx(context, 2));
                    tab.setDrawableMode(CenterTextView.POSITION_TOP);
                    tab.setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, null);
                    RunUtils.run(() -> {
                        // Re-applies selection by position: the tab ends up selected only if it is
                        // the first child when this runs, whatever selectedIndex is.
                        tab.setSelected(getChildAt(0) == tab);
                    });
                }));
        tab.setTextSize(textSize);
        boolean selected = getChildCount() == 0;
        tab.setTextColor(selected ? selectColor : normalColor);
        tab.setSelected(selected);
        tab.setText(text);
        tab.setBackgroundResource(R.drawable.tag_oval_item);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1);
        lp.gravity = Gravity.CENTER;
        addView(tab, lp);
        setOnSpecClickListener(tab);
        tab.setTag(needLogin);
        resizeBadgeFlags();
        return tab;
    }

    /**
     * Image version of addNetTextTab: the loaded state-list drawable becomes the image, with the
     * same first-child selection rule.
     */
    public View addNetImageTab(String checkUrl, String unCheckUrl, boolean needLogin) {
        Context context = getContext();
        final ImageView item = new ImageView(context);
        SelectorUtil.loadSelectorDrawable(unCheckUrl, checkUrl, new RxActionSubscriber<StateListDrawable>(
                (d) -> {
                    item.setImageDrawable(d);
                    RunUtils.run(() -> {
                        item.setSelected(getChildAt(0) == item);
                    });
                }));
        boolean selected = getChildCount() == 0;
        item.setSelected(selected);
        item.setBackgroundResource(R.drawable.tag_oval_item);
        LinearLayout.LayoutParams params =
                new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1);
        params.gravity = Gravity.CENTER;
        addView(item, params);
        setOnSpecClickListener(item);
        item.setTag(needLogin);
        resizeBadgeFlags();
        return item;
    }


    /**
     * Builds a new array sized to the child count and copies the old flags over the shared prefix,
     * so existing badges survive and new slots start hidden. Example: [true, false] with three
     * children becomes [true, false, false], and with one child becomes [true].
     */
    private void resizeBadgeFlags() {
        int childCount = getChildCount();
        boolean[] flags = new boolean[childCount];
        if (badgeVisible != null) {
            System.arraycopy(badgeVisible, 0, flags, 0, Math.min(badgeVisible.length, childCount));
        }
        badgeVisible = flags;
    }

    /**
     * Positions outside the flag array are ignored. The array must exist first, so a tab must have
     * been added or inflation finished.
     */
    public void setBadgeVisible(int pos, boolean visible) {
        if (pos < 0 || pos >= badgeVisible.length) {
            return;
        }
        badgeVisible[pos] = visible;
        invalidate();
    }

    /**
     * The flag flips at once and the 300 ms animator only drives repaints. A call with the state
     * already set does nothing.
     */
    public void animateBadge(int pos, boolean visible) {
        if (pos < 0 || pos >= badgeVisible.length) {
            return;
        }
        boolean lastVisible = badgeVisible[pos];
        if (lastVisible == visible) {
            return;
        }
        badgeVisible[pos] = visible;
        ValueAnimator animator = ObjectAnimator.ofFloat(1);
        animator.setDuration(300L);
        animator.setInterpolator(new AccelerateDecelerateInterpolator());
        animator.addUpdateListener((valueAnimator) -> onBadgeAnimate(valueAnimator));
        animator.start();
    }

    private void onBadgeAnimate(ValueAnimator valueAnimator) {
        invalidate();
    }

    /**
     * Unlike the other image adders, this one applies iconPadding, centers the image with
     * FIT_CENTER, uses wrap_content height, sets no background and stores no tag, so setSpecCheck
     * never asks for login on it.
     */
    public void addIconTab(int iconResId) {
        Context context = getContext();
        ImageView item = new ImageView(context);
        item.setPadding(iconPadding, iconPadding, iconPadding, iconPadding);
        item.setScaleType(ImageView.ScaleType.FIT_CENTER);
        item.setImageResource(iconResId);
        boolean selected = getChildCount() == 0;
        item.setSelected(selected);
        LinearLayout.LayoutParams params =
                new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1);
        addView(item, params);
        setOnSpecClickListener(item);
        resizeBadgeFlags();
    }

    public int getCount() {
        return getChildCount();
    }

    /**
     * Null views are skipped; each tab's click listener is a ViewImageClickListener given
     * setSpecCheck.
     */
    private void setOnSpecClickListener(View item) {
        if (item != null) {
            item.setOnClickListener(new ViewImageClickListener(this::setSpecCheck));
        }
    }

    /**
     * A tab tagged true while the user is logged out starts login instead of switching; the
     * context must be an Activity for the cast.
     */
    public void setSpecCheck(final View view) {
        int index = indexOfChild(view);
        final Object tag = view.getTag();
        if (tag != null && (boolean) tag && AppUserInfoManager.getInstance().isNotLoggedIn()) {
            LoginHelper.login((Activity) getContext(), (loggedIn) -> onLoginResult(loggedIn));
            return;
        }
        // selectedIndex changes only while an OnTabItemClickListener is set; without one, clicks
        // only move the pager. The listener gets the clicked index and the previous selectedIndex,
        // because the field is updated after the call.
        if (tabItemClickListener != null) {
            if (index != selectedIndex) {
                setTabChecked(index, true);
                setTabChecked(selectedIndex, false);
            }
            tabItemClickListener.onTabItemClick(view, index, selectedIndex);
            selectedIndex = index;
        }
        if (viewPager != null) {
            viewPager.setCurrentItem(index);
        }
    }

    /**
     * After a successful login the first tab is selected, not the one that was clicked.
     */
    private void onLoginResult(boolean loggedIn) {
        if (loggedIn) {
            setSpecCheck(getChildAt(0));
        }
    }

    /**
     * Indexes at or past the child count are ignored. Text tabs get both selected state and text
     * color, image tabs only selected state.
     */
    public void setTabChecked(int index, boolean checked) {
        if (index >= getChildCount()) {
            return;
        }
        View child = getChildAt(index);
        if (child instanceof TextView) {
            child.setSelected(checked);
            ((TextView) child).setTextColor(checked ? selectColor : normalColor);
        } else if (child instanceof ImageView) {
            child.setSelected(checked);
        }
    }


    /**
     * Takes the pager's listener slot, so other code listens through this class's
     * setOnPageChangeListener, which receives every callback forwarded.
     */
    public void setViewPager(ViewPager pager) {
        viewPager = pager;
        viewPager.setOnPageChangeListener(this);
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        pageChangeListener = listener;
    }

    public void setOnTabItemClickListener(OnTabItemClickListener listener) {
        tabItemClickListener = listener;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // Stored before updateScrollColors, so that method's check against position always matches
        // and its reset depends only on positionOffset being exactly 0.
        scrollPosition = position;
        updateScrollColors(position, positionOffset);
        if (pageChangeListener != null) {
            pageChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    /**
     * Recolors the tab at position and the one to its right, passing 1 - positionOffset as the
     * weight with the two colors in opposite order, so the pair trade selectColor and normalColor
     * as the page slides. At offset 0, every tab is reset through setTabChecked so only the
     * settled page's tab is selected.
     */
    private void updateScrollColors(int position, float positionOffset) {
        int childCount = getChildCount();
        // A position past the last child skips the tinting but still runs the reset below.
        if (position < childCount) {
            View rightView = null;
            if (position + 1 < childCount) {
                rightView = getChildAt(position + 1);
            }
            View leftView = getChildAt(position);
            if (rightView != null) {
                int rightColor = AnimationUtils.blendColor(1 - positionOffset, selectColor, normalColor);
                tintView(rightView, rightColor);
            }
            int leftColor = AnimationUtils.blendColor(1 - positionOffset, normalColor, selectColor);
            tintView(leftView, leftColor);
        }
        if (scrollPosition == position && 0.0f == positionOffset) {
            for (int i = 0; i < childCount; i++) {
                setTabChecked(i, i == position);
            }
        }
    }

    /**
     * Text tabs tint both the label and the top compound drawable (index 1 of
     * getCompoundDrawables). MULTIPLY multiplies the icon's pixels by the color, so white areas
     * take the color fully.
     */
    private void tintView(View tintView, int color) {
        if (tintView instanceof TextView) {
            ((TextView) tintView).setTextColor(color);
            Drawable[] drawables = ((TextView) tintView).getCompoundDrawables();
            if (drawables != null && drawables[1] != null) {
                drawables[1].setColorFilter(color, PorterDuff.Mode.MULTIPLY);
            }
        } else if (tintView instanceof ImageView) {
            Drawable drawable = ((ImageView) tintView).getDrawable();
            // a network icon may not be loaded yet
            if (drawable != null) {
                drawable.setColorFilter(color, PorterDuff.Mode.MULTIPLY);
            }
        }
    }

    @Override
    public void onPageSelected(int position) {
        if (pageChangeListener != null) {
            pageChangeListener.onPageSelected(position);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (pageChangeListener != null) {
            pageChangeListener.onPageScrollStateChanged(state);
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Badges are painted after the children so they sit on top. Only flagged text tabs get a
        // dot; flagged image tabs are skipped.
        super.dispatchDraw(canvas);
        if (badgeVisible == null) {
            return;
        }
        indicatorPaint.setColor(indicateBackgroundColor);
        final int count = badgeVisible.length;
        Rect bounds = new Rect();
        for (int i = 0; i < count; i++) {
            boolean visible = badgeVisible[i];
            View child = getChildAt(i);
            if (!visible || !(child instanceof TextView)) {
                continue;
            }
            TextPaint paint = ((TextView) child).getPaint();
            String text = ((TextView) child).getText().toString();
            // The dot sits one radius to the right of where centered text of this width ends, and
            // two radii below the top. Example: left 200, width 120, text width 40 and radius 4
            // give cx 200 + 60 + 20 + 4 = 284 and cy 8.
            paint.getTextBounds(text, 0, text.length(), bounds);
            int tw = bounds.width();
            int cw = child.getWidth();
            float cx = child.getLeft() + cw / 2 + (tw / 2) + indicateSize;
            float cy = 2 * indicateSize;
            canvas.drawCircle(cx, cy, indicateSize, indicatorPaint);
        }
    }

    /**
     * position is the clicked index; selected is the index that was selected before this click.
     */
    public interface OnTabItemClickListener {
        void onTabItemClick(View view, int position, int selected);
    }

}
