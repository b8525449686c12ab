// Stand-in for leanback GridLayoutManager: the grid layout of a BaseGridView (rows or columns as spans) that also lays out an extra length beyond the end.
package android.support.v17.leanback.widget;

import androidx.recyclerview.widget.RecyclerView;

public class GridLayoutManager extends androidx.recyclerview.widget.GridLayoutManager {
    private int mExtraLayoutSpace;

    public GridLayoutManager(BaseGridView baseGridView) {
        super(baseGridView == null ? null : baseGridView.getContext(), 1);
    }

    public void setExtraLayoutSpace(int extraLayoutSpace) {
        mExtraLayoutSpace = extraLayoutSpace;
        requestLayout();
    }

    @Override
    protected int getExtraLayoutSpace(RecyclerView.State state) {
        return mExtraLayoutSpace;
    }
}
