/*
 * Draws the theme's list divider between the rows or columns of a RecyclerView with a linear
 * layout. getItemOffsets reserves room after each child equal to the divider's intrinsic height or
 * width, and onDraw paints the drawable into that gap. The direction comes from the orientation
 * that setOrientation checks.
 */
package lanrirel.teccreations;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class DividerItemDecoration extends RecyclerView.ItemDecoration {

	private Drawable divider;
	private int orientation;

	private static final int[] ATTRS = new int[] { android.R.attr.listDivider };

	public DividerItemDecoration(Context context, int orientation) {
		// Reads android:attr/listDivider from the context's theme and recycles the TypedArray as
		// soon as the drawable is taken.
		TypedArray atr = context.obtainStyledAttributes(ATTRS);
		divider = atr.getDrawable(0);
		atr.recycle();
		setOrientation(orientation);
	}

	@Override
	public void getItemOffsets(Rect rect, int itemPosition, RecyclerView parent) {
		// A vertical list gets space only below each item, and a horizontal one only to its right.
		if (orientation == LinearLayoutManager.VERTICAL) {
			rect.set(0, 0, 0, divider.getIntrinsicHeight());
		} else {
			rect.set(0, 0, divider.getIntrinsicWidth(), 0);
		}
	}

	@Override
	public void onDraw(Canvas can, RecyclerView parent) {
		// A vertical list stacks its items, so its dividers are horizontal lines; the method names
		// describe the line, not the list.
		if (orientation == LinearLayoutManager.VERTICAL) {
			drawHorizontal(can, parent);
		} else {
			drawVertical(can, parent);
		}
	}

	/**
	 * Each divider spans the parent's padded height and starts just past the child's right margin.
	 * Example: child right 300, rightMargin 4 and intrinsic width 2 give left 304 and right 306.
	 */
	public void drawVertical(Canvas can, RecyclerView parent) {
		final int top = parent.getPaddingTop();
		final int bottom = parent.getHeight()
				- parent.getPaddingBottom();

		final int childCount = parent.getChildCount();
		for (int i= 0 ; i< childCount; i++) {
			final View child = parent.getChildAt(i);

			final RecyclerView.LayoutParams rl = (RecyclerView.LayoutParams) child
					.getLayoutParams();
			final int left = child.getRight() + rl.rightMargin;
			final int right = left + divider.getIntrinsicWidth();

			divider.setBounds(left, top, right, bottom);
			divider.draw(can);
		}
	}

	/**
	 * Example: child bottom 200, bottomMargin 8 and intrinsic height 2 give bounds from 208 to
	 * 210, stretched across the padded width.
	 */
	public void drawHorizontal(Canvas can, RecyclerView parent) {
		final int left = parent.getPaddingLeft();
		final int right = parent.getWidth()
				- parent.getPaddingRight();

		final int childCount = parent.getChildCount();
		for (int i = 0; i < childCount; i++) {
			final View child = parent.getChildAt(i);

			final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child
					.getLayoutParams();

			final int top = child.getBottom() + params.bottomMargin;
			final int bottom = top + divider.getIntrinsicHeight();

			divider.setBounds(left, top, right, bottom);
			divider.draw(can);
		}
	}

	/**
	 * Accepts only the two LinearLayoutManager constants and throws for anything else, so
	 * getItemOffsets and onDraw see one of those two directions.
	 */
	public void setOrientation(int o) {
		if (o != LinearLayoutManager.HORIZONTAL
				&& o != LinearLayoutManager.VERTICAL) {
			throw new IllegalArgumentException("invalid orientation");
		}
		orientation = o;
	}
}
