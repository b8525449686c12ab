/*
 * Shows the launcher's apps in a two-row horizontal grid and launches the one the user picks. The
 * activity registers with AppLauncher when created. It builds its adapter only on the first
 * app-list callback, so the grid stays empty until apps are reported. Every later load, app event
 * or unknown-package report refreshes that same adapter. The adapter reads the app list from
 * AppLauncher on each call, keeps the focused position itself, and repaints item backgrounds by
 * matching each bound view's tag against the positions the grid reports as focused or unfocused.
 */
package com.talribex.sctv.tv;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.api.ScreenScaler;
import app.api.TvHelper;
import app.launcher.AppInfo;
import app.launcher.AppLauncher;
import app.launcher.AppListManager;
import app.launcher.ButtonDrawables;

import com.talribex.tv.custom.view.BackgroundView;
import com.talribex.tv.custom.view.TVRecycleHGridViewLb;

import java.util.List;
import java.util.Vector;

public class AppGridActivity extends PopupKeyActivity implements app.launcher.AppListManager.AppListener {
    private AppGridAdapter _adapter;

    @Override
    public int layoutId() {
        return app.res.LayoutIds.appGridActivity;
    }

    @Override
    protected void onCreated() {

        ((BackgroundView) findViewById(app.res.ViewIds.background)).loadBackground();

        TVRecycleHGridViewLb rv = (TVRecycleHGridViewLb) findViewById(app.res.ViewIds.appGrid);
        rv.setNumRow(2);
        // Paired with removeListener in onDestroy; no adapter is attached here, only when a
        // listener callback below calls refreshAdapter.
        AppLauncher.getInstance().addListener(this);
    }

    /**
     * Creates and wires the adapter on the first call only, so repeated app events reuse one
     * adapter and one set of grid listeners; every call then tells the adapter that AppLauncher's
     * list may have changed.
     */
    private void refreshAdapter() {
        if (_adapter == null) {
            TVRecycleHGridViewLb rv = (TVRecycleHGridViewLb) findViewById(app.res.ViewIds.appGrid);
            // One adapter object is the grid's focus listener, click listener and data source,
            // which is how grid focus changes reach its focusedPosition.
            rv.setOnItemFocus(_adapter = new AppGridAdapter());
            rv.setOnItemClick(_adapter);
            rv.setAdapter(_adapter);
            rv.notifyDataSetChanged();
        }
        _adapter.notifyDataSetChanged();
    }

    public static class AppViewHolder extends RecyclerView.ViewHolder implements View.OnFocusChangeListener, View.OnClickListener {
        public AppViewHolder(View itemView) {
            super(itemView);
            // Starts at -1, which matches no position, so the first bind always stores a real
            // position and the Integer comparison in onBindViewHolder has a value to unbox.
            itemView.setTag(-1);
        }

        @Override
        public void onFocusChange(View v, boolean hasFocus) {

        }

        @Override
        public void onClick(View v) {

        }
    }

    public class AppGridAdapter extends RecyclerView.Adapter<AppViewHolder> implements TVRecycleHGridViewLb.ItemFocusListener, AdapterView.OnItemClickListener {

        /**
         * Grid position currently highlighted, or -1 for none; read on every bind so views reused
         * while scrolling get the right background.
         */
        private int focusedPosition = -1;

        /**
         * Each item view that has been bound; a view's tag holds the position it last showed, so
         * focus callbacks find the views to repaint by tag, not by index.
         */
        private Vector<View> visibleViews = new Vector<View>();

        private void setUnfocusedBackground(View parent) {
            parent.findViewById(app.res.ViewIds.itemFrame).setBackgroundResource(app.res.DrawableIds.itemBackground);
        }

        private void setFocusedBackground(View parent) {
            parent.findViewById(app.res.ViewIds.itemFrame).setBackground(ButtonDrawables.tinyGradient());
        }

        /**
         * Wraps the position by the current app count: with 10 apps, position 12 gives app 2.
         * Because getItemCount returns that count, positions from the grid map to themselves.
         */
        public AppInfo getApp(int position) {
            return AppLauncher.getInstance().getApps().get(position % AppLauncher.getInstance().getApps().size());
        }

        public int getAppCount() {
            return AppLauncher.getInstance().getApps().size();
        }

        @Override
        public void onItemUnfocus(int position) {
            for (int i = 0; i < visibleViews.size(); i++) {
                View child = visibleViews.get(i);
                if ((Integer) child.getTag() == position) {
                    setUnfocusedBackground(child);
                }
            }
            // Clears the stored position only if it still names this item, so an unfocus arriving
            // after another item gained focus keeps the new focus.
            if (focusedPosition == position) focusedPosition = -1;
        }

        @Override
        public void onItemFocus(int position) {
            for (int i = 0; i < visibleViews.size(); i++) {
                View child = visibleViews.get(i);
                if ((Integer) child.getTag() == position) {
                    setFocusedBackground(child);
                }
            }
            focusedPosition = position;
        }

        @Override
        public void onViewRecycled(AppViewHolder holder) {

        }

        @Override
        public void onBindViewHolder(AppViewHolder viewHolder, final int position) {

            if ((Integer) viewHolder.itemView.getTag() != position) {
                viewHolder.itemView.setTag(position);
            }
            if (position == focusedPosition) {
                setFocusedBackground(viewHolder.itemView);
            } else {
                setUnfocusedBackground(viewHolder.itemView);
            }
            // Set again on every bind because position is captured in the listener. A click first
            // gives the grid focus if it lacks it, a click on another item moves the selection
            // there, and only a click on the already focused item launches it.
            viewHolder.itemView.findViewById(app.res.ViewIds.itemFrame).setClickable(true);
            viewHolder.itemView.findViewById(app.res.ViewIds.itemFrame).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    TVRecycleHGridViewLb rv = (TVRecycleHGridViewLb) findViewById(app.res.ViewIds.appGrid);
                    if (!rv.isFocusActive()) {
                        rv.takeFocus();
                    } else {
                        if (position != focusedPosition) {
                            rv.selectPosition(position, true);
                        } else {
                            // The null arguments are not read, since onItemClick uses only the
                            // position.
                            onItemClick(null, null, position, 0);
                        }
                    }
                }
            });
            ImageView appIcon = (ImageView) viewHolder.itemView.findViewById(app.res.ViewIds.appIcon);
            appIcon.setImageDrawable(AppListManager.getAppIcon(getApp(position)));
            TextView title = (TextView) viewHolder.itemView.findViewById(app.res.ViewIds.appLabel);
            title.setText(getApp(position).label);
            if (!visibleViews.contains(viewHolder.itemView)) {
                visibleViews.add(viewHolder.itemView);
            }
        }

        @Override
        public int getItemCount() {
            return getAppCount();
        }

        /**
         * Returns the item layout id as the view type, so onCreateViewHolder inflates viewType
         * directly; every item shares this one type.
         */
        @Override
        public int getItemViewType(int position) {
            return app.res.LayoutIds.appItem;
        }

        @Override
        public AppViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = TvHelper.inflateView(ScreenScaler.activity, viewType, null);
            return new AppViewHolder(itemView);
        }

        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
            AppLauncher.getInstance().launchApp(getApp(i));
        }

    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters so AppLauncher stops calling refreshAdapter on a destroyed activity.
        AppLauncher.getInstance().removeListener(this);
    }

    /**
     * All three listener callbacks ignore their arguments and refresh the whole grid from
     * AppLauncher's current list.
     */
    @Override
    public void onAppLoaded(List<AppInfo> apps) {
        refreshAdapter();
    }

    @Override
    public void onAppEvent(int type, AppInfo app) {
        refreshAdapter();
    }

    @Override
    public void onAppUnknown(String pkg) {
        refreshAdapter();
    }
}
