/*
 * Draws divider lines over a LinearLayout after its children: edge lines along any mix of the four
 * sides chosen by a bit mask, and optionally a line after each visible child except the last.
 * Styled attributes are read once at construction through the setters; each setter stores a field
 * and invalidates, and dispatchDraw reads the fields on every frame through one shared Paint.
 */
package com.galmetra.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.galmetra.App;
import com.galmetra.warmtown.R;

public class DivideLinearLayout extends LinearLayout{

    public static final String RES_AUTO_NAMESPACE = "http://schemas.android.com/apk/res-auto";

	private Paint paint = new Paint();
	private boolean showItemDivider;
	private float dividerWidth;
	private float itemDividerWidth;
	private int dividerColor;
	private int itemDividerColor;

	private int dividerPadding;
	private int leftPadding;
	private int itemDividerPadding;

	private int divideGravity;

	/**
	 * Bit flags OR-ed into divideGravity; GRAVITY_TOP | GRAVITY_BOTTOM = 0xA draws the top and
	 * bottom lines.
	 */
	public static final int GRAVITY_NONE = 0x0;
	public static final int GRAVITY_LEFT = 0x1;
	public static final int GRAVITY_TOP = 0x2;
	public static final int GRAVITY_RIGHT = 0x4;
	public static final int GRAVITY_BOTTOM = 0x8;

	public DivideLinearLayout(Context context) {
		this(context, null);
	}

	public DivideLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
        // Clears the will-not-draw flag that a layout normally carries, so the group is treated as
        // one that draws its own content.
        setWillNotDraw(false);
		// In the layout editor's preview no attributes are read, so gravity stays GRAVITY_NONE,
		// item dividers stay off, and no lines appear.
		if( !isInEditMode() ) {
			readAttributes(context, attrs);
		}
	}

	private void readAttributes(Context context, AttributeSet attrs) {
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.DivideLinearLayout);
		setDivideGravity(a.getInt(R.styleable.DivideLinearLayout_divideGravity, GRAVITY_NONE));
		setShowItemDivider(a.getBoolean(R.styleable.DivideLinearLayout_drawItemDivider, false));
		setDivideWidth(a.getDimension(R.styleable.DivideLinearLayout_divideWidth, getResources().getDimension(R.dimen.divider_line_width)));
		setItemDivideWidth(a.getDimension(R.styleable.DivideLinearLayout_itemDivideWidth, getResources().getDimension(R.dimen.divider_line_width)));
		setDivideColor(a.getColor(R.styleable.DivideLinearLayout_divideColor, App.getResColor(R.color.line)));
		setItemDivideColor(a.getColor(R.styleable.DivideLinearLayout_itemDivideColor, App.getResColor(R.color.line)));
		setDividePadding((int) a.getDimension(R.styleable.DivideLinearLayout_dividePadding, 0));
		setLeftPadding((int) a.getDimension(R.styleable.DivideLinearLayout_leftPadding, 0));
		setItemDividePadding((int) a.getDimension(R.styleable.DivideLinearLayout_itemDividePadding, 0));
		a.recycle();
	}

	private void setLeftPadding(int leftPadding) {
		this.leftPadding = leftPadding;
		invalidate();
	}

	/**
	 * Returns the colour of a referenced resource; when the lookup hands back defValue unchanged,
	 * no resource was referenced and the attribute is read as a raw int instead.
	 */
	private int getAttrColorOrInt(AttributeSet attrs, String attr, int defValue) {
		int resId = attrs.getAttributeResourceValue(RES_AUTO_NAMESPACE, attr, defValue);
		if( defValue == resId) {
			return attrs.getAttributeIntValue(RES_AUTO_NAMESPACE, attr, defValue);
		}
		return getResources().getColor(resId);
	}

	public void setShowItemDivider(boolean show) {
		this.showItemDivider = show;
		invalidate();
	}

	public void setDivideGravity(int divideGravity) {
		this.divideGravity = divideGravity;
		invalidate();
	}

	public void setDivideWidth(float dividerWidth) {
		this.dividerWidth = dividerWidth;
		invalidate();
	}

	public void setItemDivideWidth(float itemDividerWidth) {
		this.itemDividerWidth = itemDividerWidth;
		invalidate();
	}

	public void setDivideColor(int dividerColor) {
		this.dividerColor = dividerColor;
		invalidate();
	}

	public void setItemDivideColor(int itemDividerColor) {
		this.itemDividerColor = itemDividerColor;
		invalidate();
	}

	public void setDividePadding(int dividerPadding) {
		this.dividerPadding = dividerPadding;
		invalidate();
	}

	public void setItemDividePadding(int itemDividerPadding) {
		this.itemDividerPadding = itemDividerPadding;
		invalidate();
	}

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Drawing after super puts the dividers on top of the children rather than under them.
        super.dispatchDraw(canvas);

		drawDividers(canvas);
		drawItemDividers(canvas);
    }

	private void drawDividers(Canvas canvas) {
		// A side is on when OR-ing its bit leaves the mask unchanged, meaning the bit is already
		// set; 0xA turns on top and bottom only.
		boolean left = (divideGravity == (divideGravity | GRAVITY_LEFT)) ;
		boolean top = (divideGravity == (divideGravity | GRAVITY_TOP));
		boolean right = (divideGravity == (divideGravity | GRAVITY_RIGHT)) ;
		boolean bottom = (divideGravity == (divideGravity | GRAVITY_BOTTOM));
		drawDividerLines(canvas, left, top, right, bottom);
	}

	private void drawDividerLines(Canvas canvas, boolean left, boolean top, boolean right, boolean bottom) {
		// The paint is shared with drawItemDividers, so reset clears the earlier width and colour
		// before these are set.
		paint.reset();
		paint.setColor(dividerColor);

		int w = getWidth();
		int h = getHeight();
		float strokeHalfWidth = dividerWidth / 2;

		paint.setStrokeWidth(dividerWidth);
		if( left ) {
			// Each line is offset by half the stroke width so the whole stroke lies inside the
			// view; width 2, height 100 and padding 10 draw the left line at x = 1 from y = 10 to
			// 90.
			canvas.drawLine(strokeHalfWidth, dividerPadding, strokeHalfWidth, h - dividerPadding, paint);
		}

		if( top ) {
			canvas.drawLine(dividerPadding, strokeHalfWidth, w - dividerPadding, strokeHalfWidth, paint);
		}

		if( right ) {
			canvas.drawLine(w - strokeHalfWidth, dividerPadding, w - strokeHalfWidth, h - dividerPadding, paint);
		}

		if( bottom ) {
			// Only the bottom line also adds leftPadding to its start, indenting its left end
			// beyond dividerPadding.
			canvas.drawLine(dividerPadding + leftPadding, h - strokeHalfWidth, w - dividerPadding, h - strokeHalfWidth, paint);
		}
	}

	private void drawItemDividers(Canvas canvas) {
		if( !showItemDivider )
			return;

		paint.reset();
		paint.setColor(itemDividerColor);
		paint.setStrokeWidth(itemDividerWidth);

		int w = getWidth();
		int h = getHeight();

		int orientation = getOrientation();

		int count = getChildCount();
		// Stopping at count - 1 leaves no line after the last child; children that are not VISIBLE
		// get no line of their own.
		for (int i = 0; i < count - 1; i++) {
			View child = getChildAt(i);
			if( child.getVisibility() != View.VISIBLE)
				continue;

			int paddingLeft = getPaddingLeft();
			int paddingTop = getPaddingTop();
			int paddingRight = getPaddingRight();
			int paddingBottom = getPaddingBottom();
			float strokeHalfWidth;

			if( orientation == LinearLayout.HORIZONTAL) {
				strokeHalfWidth = itemDividerWidth / 2;
				// A vertical line at the child's right edge, shifted left by half the stroke,
				// spanning the layout's top and bottom padding plus itemDividerPadding.
				canvas.drawLine(child.getRight() - strokeHalfWidth, paddingTop + itemDividerPadding, child.getRight() - strokeHalfWidth, h - itemDividerPadding - paddingBottom, paint);
			} else if(LinearLayout.VERTICAL == orientation ){
				// In vertical orientation the line sits at the child's bottom y coordinate with no
				// half-stroke shift and runs across inside the left and right padding plus
				// itemDividerPadding.
				strokeHalfWidth = child.getBottom();
				canvas.drawLine(paddingLeft + itemDividerPadding, strokeHalfWidth, w - itemDividerPadding - paddingRight, strokeHalfWidth, paint);
			}
		}
	}
}
