/*
 * Draws a group header over the top of the list after the children are drawn. The listener
 * supplies one header view, which is refreshed for the first visible group, measured to the list
 * width and drawn at the top, offset upward while the next group's row overlaps it.
 */
package com.soltavex.booster.junkfilemanager.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ExpandableListView;

/**
 * Expandable list that draws a group header pinned at its top for the first visible group; the
 * next group's row pushes it up as it arrives.
 */
public class PinnedHeaderExpandableListView extends ExpandableListView {

    public interface OnHeaderUpdateListener {
        View getPinnedHeader();

        void updatePinnedHeader(View header, int firstVisibleGroupPos);
    }

    public OnHeaderUpdateListener headerUpdateListener;
    public View header;

    public PinnedHeaderExpandableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnHeaderUpdateListener(OnHeaderUpdateListener listener) {
        headerUpdateListener = listener;
        // The header is fetched once here; a later call replaces it, and a null listener turns
        // drawing off.
        header = listener == null ? null : listener.getPinnedHeader();
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (header == null || getExpandableListAdapter() == null || getChildCount() == 0) {
            return;
        }
        int first = getFirstVisiblePosition();
        int group = getPackedPositionGroup(getExpandableListPosition(first));
        // A negative group means the first visible position maps to no group, so nothing is
        // pinned.
        if (group < 0) {
            return;
        }
        headerUpdateListener.updatePinnedHeader(header, group);
        // Height is unspecified so the header takes its own height. It is laid out by hand because
        // it is never added as a child.
        header.measure(MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        int height = header.getMeasuredHeight();
        header.layout(0, 0, getWidth(), height);

        int offset = 0;
        if (getChildCount() > 1 && getPackedPositionGroup(getExpandableListPosition(first + 1)) != group) {
            // When the second row belongs to another group, the header moves up by how far that
            // row overlaps it. With a header of 60 and a row top at 40, the offset is -20; a row
            // top at 80 gives 0 through the min.
            offset = Math.min(0, getChildAt(1).getTop() - height);
        }
        canvas.save();
        canvas.translate(0, offset);
        header.draw(canvas);
        canvas.restore();
    }
}
