// Stand-in for leanback HorizontalGridView: a BaseGridView that scrolls horizontally with numRows items per column (item i in column i / numRows, row i % numRows).
package android.support.v17.leanback.widget;

import android.content.Context;

import androidx.recyclerview.widget.LinearLayoutManager;

public class HorizontalGridView extends BaseGridView {

    public HorizontalGridView(Context context) {
        super(context);
        ((GridLayoutManager) getLayoutManager()).setOrientation(LinearLayoutManager.HORIZONTAL);
    }

    public void setNumRows(int numRows) {
        ((GridLayoutManager) getLayoutManager()).setSpanCount(numRows);
    }
}
