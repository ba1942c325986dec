/*
 * Draws a divider drawable after each visible child of a RecyclerView: below it in a vertical
 * list, or to its right in a horizontal list. getItemOffsets reserves the drawable's intrinsic
 * height or width after every item, and onDrawOver paints the drawable into that gap. Both methods
 * therefore read the same orientation and drawable fields. Replacing the drawable through
 * setDivider changes the reserved gap and the painted divider together.
 */
package com.brasarex.library.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.brasarex.library.R;

/**
 * A class added to the RecyclerView for it to draw the lines that separate each element
 * */
public class DividerItemDecoration extends RecyclerView.ItemDecoration {

	public static final int HORIZONTAL_LIST = 0;
	public static final int VERTICAL_LIST = 1;

	private Drawable mDivider;
	private int mOrientation;

	public DividerItemDecoration(Context context, int orientation) {
		// Falls back to the library's list_divider drawable and delegates to the two-argument
		// constructor, so the orientation check still runs.
		this (orientation, context.getResources().getDrawable(R.drawable.list_divider));
	}

	public DividerItemDecoration(int orientation, Drawable divider) {
		mDivider = divider;
		setOrientation(orientation);
	}

	public void setOrientation(int orientation) {
		// Only the two constants are accepted and anything else throws. This lets onDrawOver and
		// getItemOffsets treat every non-vertical value as horizontal.
		if (orientation != HORIZONTAL_LIST && orientation != VERTICAL_LIST) {
			throw new IllegalArgumentException("invalid orientation");
		}
		mOrientation = orientation;
	}

	public void setDivider(Drawable divider){
		mDivider = divider;
	}

	@Override
	public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
		if (mOrientation == VERTICAL_LIST) {
			drawVertical(c, parent);
		} else {
			drawHorizontal(c, parent);
		}
	}

	public void drawVertical(Canvas c, RecyclerView parent) {
		// The divider spans the parent's width inside its left and right padding, not the child's
		// width.
		final int left = parent.getPaddingLeft();
		final int right = parent.getWidth() - parent.getPaddingRight();

		final int childCount = parent.getChildCount();
		for (int i = 0; i < childCount; i++) {
			final View child = parent.getChildAt(i);
			final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child
					.getLayoutParams();
			// The top edge sits just past the child's bottom margin and follows translationY, so
			// the divider moves with items while they animate.
			final int top = child.getBottom() + params.bottomMargin +
					Math.round(child.getTranslationY());
			final int bottom = top + mDivider.getIntrinsicHeight();
			mDivider.setBounds(left, top, right, bottom);
			mDivider.draw(c);
		}
	}

	public void drawHorizontal(Canvas c, RecyclerView parent) {
		final int top = parent.getPaddingTop();
		final int bottom = parent.getHeight() - parent.getPaddingBottom();

		final int childCount = parent.getChildCount();
		for (int i = 0; i < childCount; i++) {
			final View child = parent.getChildAt(i);
			final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams)
					child.getLayoutParams();
			// Mirrors drawVertical on the x axis: the divider starts after the child's right
			// margin and follows its translationX.
			final int left = child.getRight() + params.rightMargin + Math.round(ViewCompat.getTranslationX(child));
			final int right = left + mDivider.getIntrinsicWidth();
			mDivider.setBounds(left, top, right, bottom);
			mDivider.draw(c);
		}
	}

	@Override
	public void getItemOffsets(Rect outRect, View view, RecyclerView parent,
			RecyclerView.State state) {
		if (mOrientation == VERTICAL_LIST) {
			// With a divider whose intrinsic height is 2, every item gets 2 extra pixels below it,
			// matching the band drawVertical fills.
			outRect.set(0, 0, 0, mDivider.getIntrinsicHeight());
		} else {
			outRect.set(0, 0, mDivider.getIntrinsicWidth(), 0);
		}
	}

}
