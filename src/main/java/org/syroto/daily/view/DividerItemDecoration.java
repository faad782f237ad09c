package org.syroto.daily.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * {@link RecyclerView.ItemDecoration} class implementation for dividing recyclerview list items
 */
public class DividerItemDecoration extends RecyclerView.ItemDecoration {

    /**
     * Unused by this class; dividers come from the drawable passed to the constructor.
     */
    private static final int[] ATTRS = new int[]{android.R.attr.listDivider};

    private Drawable divider;

    /**
     * Create new divider based on the #resId divider drawable image resource
     * @param context
     * @param resId drawable image resource
     */
    public DividerItemDecoration(Context context, int resId) {
        divider = android.support.v4.content.ContextCompat.getDrawable(context, resId);
    }

    /**
     * Draw dividers on the recyclerview #parent
     * @param c
     * @param parent
     * @param state
     */
    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        // Dividers span the parent's inner width, excluding left and right padding.
        int left   = parent.getPaddingLeft();
        int right  = parent.getWidth() - parent.getPaddingRight();
        int childs = parent.getChildCount();

        // Only attached children get a divider, the last one included. No item offsets are
        // reserved, so a divider can be covered by the next item.
        for(int i=0; i<childs; ++i) {
            View        v   = parent.getChildAt(i);
            RecyclerView.LayoutParams lp  = (RecyclerView.LayoutParams)v.getLayoutParams();
            // The divider starts below the child's bottom margin.
            int         t   = v.getBottom() + lp.bottomMargin;
            int         b   = t + divider.getIntrinsicHeight();
            divider.setBounds(left, t, right, b);
            divider.draw(c);
        }
    }

}
