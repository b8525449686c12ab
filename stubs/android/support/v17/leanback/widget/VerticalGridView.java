// Stand-in for leanback VerticalGridView: a BaseGridView that scrolls vertically with numColumns items per row (item i in row i / numColumns, column i % numColumns).
package android.support.v17.leanback.widget;

import android.content.Context;

public class VerticalGridView extends BaseGridView {

    public VerticalGridView(Context context) {
        super(context);
    }

    public void setNumColumns(int numColumns) {
        ((GridLayoutManager) getLayoutManager()).setSpanCount(numColumns);
    }
}
