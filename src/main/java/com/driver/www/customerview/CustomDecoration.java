/*
 * Draws a divider after each RecyclerView item. getItemOffsets reserves space after every item,
 * the last included, in the direction of the list. onDraw paints the drawable into that space
 * beneath the items. Across the list, the divider spans the parent minus its padding and the
 * margin at each end.
 */
package com.driver.www.customerview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * List divider drawn from a drawable after every item: below it for a vertical list (the
 * drawable's height), to its right for a horizontal one (its width), inset by margin at both ends.
 */
public class CustomDecoration extends RecyclerView.ItemDecoration {
    private final Drawable divider;
    private final int orientation;
    private final int margin;

    public CustomDecoration(Context context, int orientation, int drawableId, int margin) {
        // The drawable is loaded once and reused, so every divider shares the same bounds object,
        // set again before each draw.
        this.divider = ContextCompat.getDrawable(context, drawableId);
        this.orientation = orientation;
        this.margin = margin;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Every orientation other than VERTICAL is handled as horizontal.
        if (orientation == LinearLayoutManager.VERTICAL) {
            // Only the bottom is offset, by the drawable's intrinsic height, so items stay flush
            // at the top and sides.
            outRect.set(0, 0, 0, divider.getIntrinsicHeight());
        } else {
            outRect.set(0, 0, divider.getIntrinsicWidth(), 0);
        }
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        // Only attached children are walked, so dividers are drawn just for items currently laid
        // out.
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            if (orientation == LinearLayoutManager.VERTICAL) {
                // The divider starts below the child's bottom margin: a child ending at 200 with
                // an 8 px bottom margin and a 2 px drawable gets a divider from 208 to 210.
                int top = child.getBottom() + params.bottomMargin;
                divider.setBounds(parent.getPaddingLeft() + margin, top,
                        parent.getWidth() - parent.getPaddingRight() - margin, top + divider.getIntrinsicHeight());
            } else {
                // Horizontal case mirrors the vertical one: after the right margin, as wide as the
                // drawable's intrinsic width.
                int left = child.getRight() + params.rightMargin;
                divider.setBounds(left, parent.getPaddingTop() + margin,
                        left + divider.getIntrinsicWidth(), parent.getHeight() - parent.getPaddingBottom() - margin);
            }
            // Drawing in onDraw rather than onDrawOver puts the divider beneath the item views.
            divider.draw(c);
        }
    }
}
