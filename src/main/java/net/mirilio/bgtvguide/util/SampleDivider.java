/*
 * Gives every row one pixel of bottom space in getItemOffsets, then onDraw paints an opaque light
 * grey line into that gap. The line runs across the list's width inside its left and right
 * padding, and the last attached child gets no line.
 */
package net.mirilio.bgtvguide.util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Draws a one pixel line under every row except the last.
 */
public class SampleDivider extends RecyclerView.ItemDecoration {

    private final Paint paint;

    public SampleDivider(Context context) {
        paint = new Paint();
        paint.setColor(0xFFDDDDDD);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Only the bottom offset is set, and it applies to every row, including the last.
        outRect.set(0, 0, 0, 1);
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        int left = parent.getPaddingLeft();
        int right = parent.getWidth() - parent.getPaddingRight();
        int childCount = parent.getChildCount();
        // The loop stops one short of childCount; with five attached rows, lines go under rows 0
        // to 3.
        for (int i = 0; i < childCount - 1; i++) {
            View child = parent.getChildAt(i);
            int top = child.getBottom();
            // Runs from the child's bottom to bottom + 1, which is exactly the pixel reserved
            // above.
            c.drawRect(left, top, right, top + 1, paint);
        }
    }
}
