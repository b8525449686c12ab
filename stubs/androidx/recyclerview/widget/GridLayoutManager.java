// Stand-in for androidx GridLayoutManager: a LinearLayoutManager that puts spanCount items on each line, each in an equal share of the cross axis.
package androidx.recyclerview.widget;

import android.content.Context;

public class GridLayoutManager extends LinearLayoutManager {

    public GridLayoutManager(Context context, int spanCount) {
        super(context);
        setSpanCount(spanCount);
    }

    /** Keeps the first laid-out item in view: the first line becomes the one holding it. */
    public void setSpanCount(int spanCount) {
        if (spanCount < 1) throw new IllegalArgumentException("Span count should be at least 1. Provided " + spanCount);
        mFirstLine = mFirstLine * mSpanCount / spanCount;
        mSpanCount = spanCount;
        requestLayout();
    }
}
