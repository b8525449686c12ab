/*
 * Shows a one-row horizontal list of categories, each a name plus one of four type icons.
 * setListCate stores the caller's vector and rebuilds this view around a new TVRecycleHGridViewLb
 * whose CateAdapter reads that vector directly. selectItem and the adapter both rely on
 * setListCate having run first, since the grid and the vector are only set there.
 */
package com.talribex.tv.custom.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import bc.LayoutIds;

import bc.ViewIds;

import com.talribex.sctv.view.BaseView;

import java.util.Vector;

import app.api.ScreenScaler;
import app.api.TvHelper;

public class CateView extends BaseView {
    public static class CateItem {
        public String name;
        public int type;
    }

    public static int TYPE_1 = 1;
    public static int TYPE_2 = 2;
    public static int TYPE_3 = 3;
    public static int TYPE_4 = 4;

    Vector<CateItem> cates;
    TVRecycleHGridViewLb gridView;

    public void selectItem(int position, boolean focus) {
        gridView.selectPosition(position, focus);
    }

    public void setListCate(Vector<CateItem> items) {
        cates = items;
        // Drops any earlier grid so each call starts from a fresh list; -1, -1 makes the grid fill
        // this view in both directions.
        removeAllViews();
        gridView = new TVRecycleHGridViewLb(getContext());
        addView(gridView, -1, -1);
        gridView.setNumRow(1);
        gridView.setAdapter(new CateAdapter());

    }

    int paddingLeft = 0;

    public void setPaddingLeft(int leftMargin) {
        this.paddingLeft = leftMargin;
    }

    public CateView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CateView(Context context) {
        super(context);
    }

    Vector<View> views = new Vector<>();

    public class CateAdapter extends RecyclerView.Adapter<CateHolder> {

        @NonNull
        @Override
        public CateHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // viewType is the layout id returned by getItemViewType, so it can be inflated
            // directly; with no parent passed, RecyclerView attaches the view itself.
            return new CateHolder(TvHelper.inflateView(ScreenScaler.activity, viewType, null));
        }

        @Override
        public void onViewRecycled(@NonNull CateHolder holder) {
        }

        @Override
        public int getItemCount() {
            // Counts the vector given to setListCate, which is stored as is rather than copied.
            return cates.size();
        }

        @Override
        public int getItemViewType(int position) {
            return LayoutIds.cateItemLayout;
        }

        public CateItem getItem(int i) {
            return cates.get(i);
        }

        @Override
        public void onBindViewHolder(@NonNull CateHolder holder, int position) {
            int type = getItem(position).type;

            // Exactly one icon is shown when type is 1 to 4, and any other type hides all four;
            // INVISIBLE rather than GONE keeps each icon's space in the layout.
            holder.itemView.findViewById(ViewIds.cateIconType3).setVisibility(type == TYPE_3 ? VISIBLE : INVISIBLE);
            holder.itemView.findViewById(ViewIds.cateIconType1).setVisibility(type == TYPE_1 ? VISIBLE : INVISIBLE);
            holder.itemView.findViewById(ViewIds.cateIconType2).setVisibility(type == TYPE_2 ? VISIBLE : INVISIBLE);
            holder.itemView.findViewById(ViewIds.cateIconType4).setVisibility(type == TYPE_4 ? VISIBLE : INVISIBLE);

            ((TextView) holder.itemView.findViewById(ViewIds.cateName)).setText(getItem(position).name);
        }
    }

    /**
     * Tags the item root with -1 at creation; the focus and click listener methods have empty
     * bodies.
     */
    private static class CateHolder extends RecyclerView.ViewHolder implements OnFocusChangeListener, OnClickListener {
        private CateHolder(View view) {
            super(view);
            view.setTag(-1);
        }

        @Override
        public void onFocusChange(View v, boolean hasFocus) {

        }

        @Override
        public void onClick(View view) {

        }
    }
}
