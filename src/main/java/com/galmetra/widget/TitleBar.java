/*
 * Builds a title bar on a RelativeLayout whose divider gravity is set to the bottom, with a back
 * container at the left holding the back icon, a title centered in the parent, a page title
 * centered horizontally, and a menu container pinned to the right. The menu container starts with
 * a hidden progress bar and later takes text, button, image or arbitrary views. The constructor
 * reads the TitleBar styled attributes and pushes each one through the same public setters that
 * code calls later. The back listener is attached only while displayHome is true, and
 * setItemSelector repaints every menu child except the progress bar.
 */
package com.galmetra.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galmetra.App;
import com.galmetra.control.util.UnitUtils;
import com.galmetra.utils.CompatUtils;
import com.galmetra.warmtown.R;

public class TitleBar extends DivideRelativeLayout {

	/**
	 * Marker for no id, no text, no icon or no anchor rule. Passing it to setId leaves the view at
	 * View.NO_ID, which is also -1.
	 */
	private static final int NOT_SET = -1;
	private static final int TEXT_SIZE_SP = 18;
	/**
	 * Default menu item size, converted to pixels at each use. It is the width of menu images and
	 * of views added with addMenuView, and the size in addMenuViewWithMargin for each dimension
	 * given as -1.
	 */
	private static final int ICON_SIZE_DP = 60;
	private static final int PADDING_DP = 2;

	private static final int DEFAULT_TEXT_COLOR = R.color.white;
	//容器
	private DivideLinearLayout backContainer;
	private DivideLinearLayout menuContainer;
	//最左侧返回按钮
	private ImageView backIcon;
	//标题
	private TextView titleView;
	private TextView pageTitleView;
	//进度条
	private android.widget.ProgressBar progressBar;

	/**
	 * Last value given to setDisplayHome. setBackListener checks it, so a hidden back button never
	 * receives a listener.
	 */
	private boolean displayHome;
	/**
	 * Press-state background given to views as they are created. A later setItemSelector call
	 * updates only the back container and the menu children.
	 */
	private int itemSelector =  R.drawable.title_item_selector_filter;

	public TitleBar(Context context){
		this(context, null);
	}

	public TitleBar(Context context, AttributeSet attrs){
		this(context, attrs, 0);
	}

	/**
	 * In the layout editor readAttributes is skipped, so the containers, icon and text fields all
	 * stay null.
	 */
	public TitleBar(Context context, AttributeSet attrs, int defStyle){
		super(context, attrs);
		if(!isInEditMode()){
			readAttributes(context, attrs);
		}
	}

	/**
	 * All views are created before the setters below run, because each setter writes straight into
	 * them. The progress bar is added before setItemSelector is called, so that loop can recognise
	 * it and skip it.
	 */
	private void readAttributes(Context context, AttributeSet attrs){
		setDivideGravity(GRAVITY_BOTTOM);
		setId(R.id.titlebar_container);

		// When titleType is 0, the back container wraps its content at the left. Any other value
		// stretches it up to the left edge of the menu container.
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.TitleBar);

		//添加容器
		if(a.getInt(R.styleable.TitleBar_titleType, 0) == 0){
			backContainer = new DivideLinearLayout(context);
			addView(backContainer, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
		}else{
			backContainer = new DivideLinearLayout(context);
			// Width 0 is not -1, so addRelativeView makes this MATCH_PARENT, cut short by the
			// LEFT_OF rule. RelativeLayout resolves the anchor id at layout time, so menuContainer
			// can receive that id a few lines later.
			addRelativeView(backContainer, 0, RelativeLayout.LEFT_OF, R.id.titlebar_menu_container);
		}

		pageTitleView = createTextView(R.id.titlebar_page, NOT_SET);

		// A width of -1 gives WRAP_CONTENT, and NOT_SET as the anchor makes CENTER_HORIZONTAL a
		// plain rule.
		addRelativeView(pageTitleView, -1, RelativeLayout.CENTER_HORIZONTAL, NOT_SET);

		menuContainer = new DivideLinearLayout(context);
		menuContainer.setId(R.id.titlebar_menu_container);
		addRelativeView(menuContainer, -1, RelativeLayout.ALIGN_PARENT_RIGHT, NOT_SET);

		titleView = createTextView(R.id.titlebar_home, NOT_SET);
		// Together with the single-line setting from createStrokeText, long titles are cut at
		// about 12 ems and end with an ellipsis.
		titleView.setMaxEms(12);
		titleView.setEllipsize(TextUtils.TruncateAt.END);
		// A zero color replaces the item selector with a transparent background, so the title, the
		// back icon and the page title show no press state of their own.
		titleView.setBackgroundColor(0);

		backIcon = createIconView(NOT_SET, R.drawable.ic_gf_back, NOT_SET);
		backIcon.setBackgroundColor(0);
		pageTitleView.setBackgroundColor(0);
		backContainer.setId(R.id.titlebar_back);
		// The whole back container carries the selector, so the press state covers the area around
		// the icon as well as the icon.
		backContainer.setBackgroundResource(itemSelector);
		addLinearView(backContainer, backIcon, Gravity.CENTER);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		// NOT_SET is -1, the same value as RelativeLayout.TRUE, so this is an ordinary centering
		// rule.
		params.addRule(CENTER_IN_PARENT, NOT_SET);
		addView(titleView, params);

		//接入进度条
		addProgressBar();

		//返回按钮是否可用
		setDisplayHome(a.getBoolean(R.styleable.TitleBar_displayHome, true));
		//页面标题文字
		setTitle(a.getResourceId(R.styleable.TitleBar_titleText, NOT_SET));
		setIcon(a.getResourceId(R.styleable.TitleBar_titleIcon, NOT_SET));
		// White is applied first as the fallback. A color state list read from the same attribute
		// may replace it on the next line.
		setTextColor(a.getColor(R.styleable.TitleBar_titleColor, getResources().getColor(R.color.white)));
		// This only replaces the color set above when titleColor holds a value, because a null
		// list is ignored.
		setTextColor(a.getColorStateList(R.styleable.TitleBar_titleColor));

		//页面标题
		setPageTitle(a.getResourceId(R.styleable.TitleBar_pageTitle, NOT_SET));
		//页面标题颜色
		setPageTextColor(a.getColor(R.styleable.TitleBar_pageTextColor, getResources().getColor(R.color.white)));
		// As with the title color, a null list leaves the plain color from the previous line in
		// place.
		setPageTextColor(a.getColorStateList(R.styleable.TitleBar_pageTextColor));

		//页面标题隐藏
		setPageTitleVisible(a.getBoolean(R.styleable.TitleBar_pageTitleVisible, false));
		//每个操作项分割线
		setMenuDivider(a.getBoolean(R.styleable.TitleBar_itemDivide, false));
		//操作项线颜色
		setItemDivideColor(a.getColor(R.styleable.TitleBar_menuDivideColor, getResources().getColor(R.color.menu_line)));
		//选择项
		setItemSelector(a.getResourceId(R.styleable.TitleBar_itemSelector, itemSelector));
		//过滤图标
		setIconFilter(a.getColor(R.styleable.TitleBar_iconFilter, Color.WHITE));

		// Runs only after every attribute has been read. The TypedArray must not be used after
		// this call.
		a.recycle();

	}

	/**
	 * Both containers get the same divider color. Only menuContainer has its divider toggled by
	 * setMenuDivider.
	 */
	public void setItemDivideColor(int color){
		backContainer.setItemDivideColor(color);
		menuContainer.setItemDivideColor(color);
	}

	//启用返回按钮
	public void setDisplayHome(boolean displayHome){
		// GONE removes the icon from layout rather than just hiding it. Disabling also clears the
		// click listener, so enabling again needs a fresh setBackListener call.
		this.displayHome = displayHome;
		backIcon.setVisibility(displayHome ? View.VISIBLE : View.GONE);
		if(!displayHome){
			backContainer.setOnClickListener(null);
		}
	}

	/**
	 * Passing null does not remove a listener here. setDisplayHome(false) is the way to clear one.
	 */
	public void setBackListener(OnClickListener listener){
		if(displayHome && listener!=null)
			backContainer.setOnClickListener(listener);
	}

	public void setTitle(int resid){
		if(NOT_SET != resid)
			titleView.setText(resid);
	}

	/**
	 * Null or empty strings are ignored, so the title cannot be cleared through this method.
	 * setPageTitle(String) accepts them and clears.
	 */
	public void setTitle(String title){
		if(!TextUtils.isEmpty(title))
			titleView.setText(title);
	}

	public void setIcon(int resid){
		if(NOT_SET != resid)
			backIcon.setImageResource(resid);
	}

	public void setIconFilter(int color){
		for(int i = 0; i < menuContainer.getChildCount(); i++){
			View child = menuContainer.getChildAt(i);
			if(child != progressBar){
				boolean isImage = child instanceof ImageView;
			}
		}
	}

	/**
	 * The color is applied only when the view found under titlebar_home is titleView itself.
	 * findViewById returns the first match, so if another descendant carries that id the color
	 * stays unchanged.
	 */
	public void setTextColor(int color){
		View home = findViewById(R.id.titlebar_home);
		if(home != null && home == titleView)
			titleView.setTextColor(color);
	}

	public void setTextColor(ColorStateList colorStateList){
		View home = findViewById(R.id.titlebar_home);
		if(home != null && home == titleView && colorStateList != null){
			titleView.setTextColor(colorStateList);
		}
	}

	public void setPageTitle(int resid){
		if(pageTitleView != null && NOT_SET != resid)
			pageTitleView.setText(resid);
	}

	/**
	 * Unlike setTitle(String), a null or empty string is passed through and clears the page title.
	 */
	public void setPageTitle(String title){
		if(pageTitleView != null)
			pageTitleView.setText(title);
	}

	public void setPageTextColor(int color){
		if(pageTitleView != null){
			pageTitleView.setTextColor(color);
		}
	}

	public void setPageTextColor(ColorStateList colorStateList){
		if(pageTitleView != null && colorStateList != null){
			pageTitleView.setTextColor(colorStateList);
		}
	}

	public void setPageTitleDrawables(int leftRes, int rightRes){
		if(pageTitleView != null){
			pageTitleView.setCompoundDrawablePadding(UnitUtils.dpToPx(getContext(), PADDING_DP));
			// A resource id of 0 leaves that side without a drawable. The gap between the drawable
			// and the text is 2 dp.
			pageTitleView.setCompoundDrawablesWithIntrinsicBounds(leftRes, 0, rightRes, 0);
		}
	}

	public void setPageTitleClickListener(OnClickListener listener){
		if(pageTitleView != null){
			// Replaces the transparent background set during construction, so the page title shows
			// a press state only once it becomes clickable.
			pageTitleView.setBackgroundResource(R.drawable.titlebar_textselector);
			pageTitleView.setOnClickListener(listener);
		}
	}

	public void setPageTitleVisible(boolean isShow){
		if(pageTitleView != null){
			pageTitleView.setVisibility(isShow ? View.VISIBLE : View.GONE);
		}
	}

	public void setMenuDivider(boolean visible){
		menuContainer.setShowItemDivider(visible);
	}

	public void setLoading(boolean loading){
		if(progressBar != null)
			CompatUtils.setVisible(progressBar, loading);
	}
	/**
	 * 添加进度条
	 **/
	private void addProgressBar(){
		Context context = getContext();
		progressBar = new android.widget.ProgressBar(context, null, android.R.attr.progressBarStyle);
		// The 12 dp padding on each side is taken out of the 60 dp square given by
		// addMenuViewAuto, so the spinner draws in about 36 dp.
		int padding = UnitUtils.dpToPx(context, 12);
		progressBar.setPadding(padding, padding, padding, padding);
		progressBar.setVisibility(View.GONE);
		// With -1 for both dimensions this becomes 60 by 60 dp with a 5 dp right margin. Because
		// it is added during construction, it is the first child of the menu container.
		addMenuViewAuto(progressBar);
	}

	public void setItemSelector(int resid){
		// Stored so that views created later pick up the new selector as well.
		itemSelector = resid;
		backContainer.setBackgroundResource(resid);
		for(int i = 0; i < menuContainer.getChildCount(); i++){
			View child = menuContainer.getChildAt(i);
			// The progress bar is compared by identity and keeps its own background.
			if(child != progressBar)
				child.setBackgroundResource(itemSelector);
		}
	}

	private void addRelativeView(View child, int width, int alignParentRule, int otherRule){
		// A width of -1 gives WRAP_CONTENT and any other value gives MATCH_PARENT; the height is
		// always MATCH_PARENT. With NOT_SET as otherRule the rule is a plain verb, otherwise
		// otherRule is the id of the anchor view.
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(-1 == width ? ViewGroup.LayoutParams.WRAP_CONTENT : ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		if(NOT_SET == otherRule){
			params.addRule(alignParentRule);
		}else{
			params.addRule(alignParentRule, otherRule);
		}
		addView(child, params);
	}

	private void addLinearView(DivideLinearLayout parent, View child, int gravity){
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
		params.gravity = gravity;
		parent.addView(child, params);
	}

	public TextView addMenuText(int id, int textId, OnClickListener listener){
		TextView menu = createTextView(id, textId);
		menu.setOnClickListener(listener);
		// Overrides the white text color and the 18 sp size set by createStrokeText.
		menu.setTextColor(App.getResColor(R.color.main_font_color));
		menu.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		params.gravity = Gravity.CENTER_VERTICAL;
		// The 12 dp right margin separates the item from the next one. addMenuTextColor adds no
		// margin.
		params.rightMargin = UnitUtils.dpToPx(getContext(), 12);
		menuContainer.addView(menu, params);
		return menu;
	}

	/**
	 * color is a color resource id, resolved through App.getResColor in the same way as the ids in
	 * addMenuText.
	 */
	public TextView addMenuTextColor(int id, int textId, int color, OnClickListener listener){
		TextView menu = createTextView(id, textId);
		menu.setOnClickListener(listener);
		menu.setTextColor(App.getResColor(color));
		menu.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		params.gravity = Gravity.CENTER_VERTICAL;
		menuContainer.addView(menu, params);
		return menu;
	}

	public void addGreenButton(int id, int textId, OnClickListener listener){
		Context context = getContext();
		int padding = UnitUtils.dpToPx(context, 10);
		int paddingV = UnitUtils.dpToPx(context, 7);
		// Padding is 10 dp horizontally and 7 dp vertically. The green selector set next replaces
		// the item selector from createStrokeText.
		TextView menu = createStrokeText(id, textId, padding, paddingV, padding, paddingV);
		menu.setBackgroundResource(R.drawable.green_btn_selector);
		menu.setTextColor(App.getResColor(R.color.white));
		menu.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		menu.setOnClickListener(listener);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		params.gravity = Gravity.CENTER_VERTICAL;
		params.rightMargin = UnitUtils.dpToPx(context, 15);
		menuContainer.addView(menu, params);
	}

	public void removeMenuItem(int id){
		// A missing id is ignored. The search runs through menuContainer and its descendants.
		View child = menuContainer.findViewById(id);
		if(child != null){
			menuContainer.removeView(child);
		}
	}

	public boolean hasMenuItem(int id){
		return null != menuContainer.findViewById(id);
	}

	public ImageView addMenuImage(int id, int drawableId, int longClickId, OnClickListener listener){
		ImageView menu = createIconView(id, drawableId, longClickId);
		if(listener != null)
			menu.setOnClickListener(listener);
		// The item is 60 dp wide and as tall as the container. When listener is null, no click
		// listener is set.
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(UnitUtils.dpToPx(getContext(), ICON_SIZE_DP), RelativeLayout.LayoutParams.MATCH_PARENT);
		menuContainer.addView(menu, params);
		return menu;
	}

	public void addMenuView(View child){
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(UnitUtils.dpToPx(getContext(), ICON_SIZE_DP), RelativeLayout.LayoutParams.MATCH_PARENT);
		menuContainer.addView(child, params);
	}

	public void addMenuViewAuto(View child){
		addMenuViewSized(child, -1, -1);
	}

	// width和height 单位为dp
	public void addMenuViewSized(View child, int width, int height){
		addMenuViewWithMargin(child, width, height, 5);
	}

	public void addMenuViewWithMargin(View child, int width, int height, int rightMargin){
		if(child != null){
			// Each -1 falls back to ICON_SIZE_DP; every other value is taken as dp. For example,
			// width 40 and height -1 give 40 by 60 dp before conversion to pixels.
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(UnitUtils.dpToPx(getContext(), -1 == width ? ICON_SIZE_DP : width), UnitUtils.dpToPx(getContext(), -1 != height ? height : ICON_SIZE_DP));
			params.gravity = Gravity.CENTER_VERTICAL;
			// rightMargin is also in dp. addMenuViewSized passes 5.
			params.rightMargin = UnitUtils.dpToPx(getContext(), rightMargin);
			menuContainer.addView(child, params);
		}
	}

	private ImageView createIconView(int id, int resid, int longClickId){
		ImageView icon = new ImageView(getContext());
		icon.setId(id);
		icon.setImageResource(resid);
		// Takes the selector current at creation time. setItemSelector later updates only the
		// icons that sit in the menu container.
		icon.setBackgroundResource(itemSelector);
		icon.setScaleType(ImageView.ScaleType.FIT_CENTER);
		int padding = UnitUtils.dpToPx(getContext(), 5);
		// Uses 5 dp padding and FIT_CENTER, so the drawable scales to fit inside the padded box.
		icon.setPadding(padding, padding, padding, padding);
		if(NOT_SET != longClickId){
			icon.setOnLongClickListener(new OnLongClickListener() {

				@Override
				public boolean onLongClick(View v){
					return true;
				}
			});
		}
		return icon;
	}

	private TextView createTextView(int id, int textId){
		int padding = UnitUtils.dpToPx(getContext(), PADDING_DP);
		return createStrokeText(id, textId, padding, padding, padding, padding);
	}

	private TextView createStrokeText(int id, int textId, int l, int t, int r, int b){
		StrokeTextView text = new StrokeTextView(getContext());
		text.setId(id);
		text.setGravity(Gravity.CENTER);
		text.setPadding(l, t, r, b);
		text.setGravity(Gravity.CENTER_VERTICAL);
		text.setSingleLine();
		text.setBackgroundResource(itemSelector);
		text.setTextSize(TypedValue.COMPLEX_UNIT_SP, TEXT_SIZE_SP);
		text.setTextColor(getResources().getColor(R.color.white));
		// Takes a color resource id, unlike setTextColor on the line before, which takes a
		// resolved color.
		text.setStrokeTextColor(R.color.color_7A3A00);
		// With NOT_SET the view starts without text.
		if(NOT_SET != textId)
			text.setText(textId);
		return text;
	}

	public String getTitle(){
		return titleView.getText().toString();
	}
}
