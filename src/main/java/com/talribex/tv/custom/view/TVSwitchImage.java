/*
 * Shows one image at a time from a list of ids, loading each into an ImageSwitcher through
 * ImageSwitcherTarget and TvHelper.loadImageCdn. The constructors build the switcher, with
 * animations only when memory is not low. setListImage stores the id list and showImage loads one
 * id, skipping a repeat of the current id. showNextImage advances a wrapping index and re-posts
 * the handler task every 5000 ms; that task advances only while autoSwitching is true.
 */
package com.talribex.tv.custom.view;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageSwitcher;
import android.widget.ImageView;
import android.widget.ViewSwitcher;

import app.api.TvHelper;
import app.res.AnimIds;
import app.ui.widget.DelayedImageView;
import app.ui.widget.ImageSwitcherTarget;

import com.talribex.sctv.view.BaseView;

import java.util.Vector;

public class TVSwitchImage extends BaseView {
    private DelayedImageView[] imageViews = new DelayedImageView[2];
    private float[] startX = new float[2];
    private float[] startY = new float[2];

    /**
     * Load target wrapping the switcher; it is created in applyScaledPadding, before any other
     * method can use it.
     */
    ImageSwitcherTarget imageHolder;

    private Handler handler = new Handler();
    private Runnable autoSwitchTask = new Runnable() {

        @Override
        public void run() {
            if (autoSwitching)
                showNextImage();

        }
    };


    private Vector<Long> imageIds = new Vector<Long>();
    private long currentId = 0;
    private int currentIndex = 0;
    private boolean autoSwitching = false;
    /**
     * When set and TvHelper.lowMemory is true, setListImage trims the list down to its first id.
     */
    private boolean needCheckLow = false;

    public void setListener(SwitchListener listener) {
    }

    abstract static class SwitchListener {
    }

    public void setNeedCheckLow(boolean value) {
        needCheckLow = value;
    }

    private void showNextImage() {
        // Removing before re-posting keeps at most one task pending; an empty list stops the
        // cycle.
        handler.removeCallbacks(autoSwitchTask);
        if (imageIds.size() == 0)
            return;
        currentIndex++;
        if (currentIndex >= imageIds.size())
            currentIndex = 0;

        if (imageIds.size() > 0)
            handler.postDelayed(autoSwitchTask, 5000);
        if (currentIndex >= imageIds.size() || currentIndex < 0)
            currentIndex = 0;

        showImage(imageIds.get(currentIndex));
    }

    public void showImage(long value) {
        if (currentId == value)
            return;
        currentId = value;
        TvHelper.loadImageCdn(getContext(), imageHolder, value);

    }

    /**
     * The vector is kept by reference, so the low-memory trim also removes items from the caller's
     * vector. An empty list clears the shown image and resets currentId, so a later nonzero id
     * loads even if it was shown before.
     */
    public void setListImage(Vector<Long> images) {
        if (images.size() == 0) {
            imageHolder.getImageSwitcher().setImageDrawable(null);
            currentId = 0;
        }
        imageIds = images;
        if (needCheckLow && TvHelper.lowMemory) {
            int size = imageIds.size();
        	for(int i = size - 1; i > 0; i--) {
        		imageIds.remove(i);
        	}
        }
    }

    public void setScaleType(ImageView.ScaleType type) {
        for (int i = 0; i < imageViews.length; i++) {
            if (imageViews[i] != null)
                imageViews[i].setScaleType(type);
        }
        // Applies the type to the switcher's existing children. Views the factory makes later
        // still start as FIT_XY.
        ImageSwitcher switcher = imageHolder.getImageSwitcher();
        for (int i = 0; i < switcher.getChildCount(); i++) {
            ((ImageView) switcher.getChildAt(i)).setScaleType(type);
        }
    }

    /**
     * Builds the switcher and its target. The factory makes full-size FIT_XY image views on
     * demand.
     */
    private void applyScaledPadding() {

        final ImageSwitcher switcher = new ImageSwitcher(getContext());
        if (!TvHelper.lowMemory) {
	        switcher.setInAnimation(getContext(), AnimIds.inAnimation);
	        switcher.setOutAnimation(getContext(), AnimIds.outAnimation);
        }
		switcher.setFactory(new ViewSwitcher.ViewFactory() {
			@Override
			public View makeView() {
				ImageView view = new ImageView(getContext());
                view.setScaleType(ImageView.ScaleType.FIT_XY);
		        view.setLayoutParams(new FrameLayout.LayoutParams(-1, -1));
				return view;
			}
		});        
        addView(switcher, -1, -1);
        imageHolder = new ImageSwitcherTarget(switcher);
        
        
    }

    public TVSwitchImage(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyScaledPadding();
    }

    public TVSwitchImage(Context context) {
        super(context);
        applyScaledPadding();
    }

}
