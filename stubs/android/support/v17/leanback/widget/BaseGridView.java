// Stand-in for leanback BaseGridView: a RecyclerView run by the leanback GridLayoutManager whose selected item is scrolled to the middle of the view (clamped at the content edges).
package android.support.v17.leanback.widget;

import android.content.Context;

import androidx.recyclerview.widget.RecyclerView;

public abstract class BaseGridView extends RecyclerView {

    BaseGridView(Context context) {
        super(context);
        setLayoutManager(new GridLayoutManager(this));
    }

    /** Jumps at the next layout pass. */
    public void setSelectedPosition(int position) {
        scrollToItem(position, true, false);
    }

    /** Scrolls over animation frames when the list is laid out and the item is near; else jumps. */
    public void setSelectedPositionSmooth(int position) {
        scrollToItem(position, true, true);
    }

    public void setExtraLayoutSpace(int extraLayoutSpace) {
        ((GridLayoutManager) getLayoutManager()).setExtraLayoutSpace(extraLayoutSpace);
    }
}
