/*
 * Clips a view and its children to a rounded rectangle by drawing offscreen and erasing the
 * corners. Each draw renders the content into a new ARGB bitmap and builds an alpha mask that is
 * opaque only outside the rounded rect. It composites the mask with DST_OUT so those corners turn
 * transparent, then draws the result onto the real canvas. When rounding is switched off, the view
 * falls back to a normal draw.
 */
package com.talribex.tv.custom.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;

import com.talribex.sctv.view.BaseView;

public class RoundCornerBaseView extends BaseView {

    private Paint maskPaint, layerPaint;
    private boolean enableRound = true;
    private Bitmap mask;

    private float radiusPx;
    /**
     * init and setRoundRadius convert this with COMPLEX_UNIT_PX, which returns the value
     * unchanged, so the default gives a 40-pixel corner radius.
     */
    private float radiusDp = 40;

    public RoundCornerBaseView(Context context) {
        super(context);
        init(context, null, 0);
    }

    public RoundCornerBaseView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, 0);
    }

    /**
     * The mask is opaque everywhere except inside the rounded rect. Drawn with DST_OUT, its opaque
     * pixels erase the content, so only the corners are removed.
     */
    private Bitmap createMask(int width, int height) {
        Bitmap mask = Bitmap.createBitmap(width, height, Bitmap.Config.ALPHA_8);
        Canvas canvas = new Canvas(mask);

        // Phủ kín cả khung (vùng alpha = 255 sẽ bị xoá khỏi nội dung)
        Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        fillPaint.setColor(0xFFFFFFFF);
        canvas.drawRect(0, 0, width, height, fillPaint);

// Xoá vùng bo tròn bên trong (để tạo lỗ)
        Paint clearPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        RectF rect = new RectF(0, 0, width, height);
        canvas.drawRoundRect(rect, radiusPx, radiusPx, clearPaint);

        return mask;
    }

    private void init(Context context, AttributeSet attrs, int defStyleAttr) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        radiusPx = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX, radiusDp, dm);
        layerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

        maskPaint = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.ANTI_ALIAS_FLAG);
        maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));

        // Clears the no-draw flag so the framework calls the draw override below for this
        // container.
        setWillNotDraw(false);
    }


    @Override
    public void draw(Canvas canvas) {
        if (enableRound) {
            // A fresh bitmap and mask are built on each draw, sized to the canvas, so size or
            // radius changes apply on the next frame.
            Bitmap bitmap = Bitmap.createBitmap(canvas.getWidth(), canvas.getHeight(), Bitmap.Config.ARGB_8888);

            Canvas temp = new Canvas(bitmap);
            super.draw(temp);

            mask = createMask(canvas.getWidth(), canvas.getHeight());
            // DST_OUT keeps content only where the mask is transparent, which is inside the
            // rounded rect.
            temp.drawBitmap(mask, 0, 0, maskPaint);

            canvas.drawBitmap(bitmap, 0, 0, layerPaint);
        } else {
            super.draw(canvas);
        }
    }

    public void setEnableRound(boolean enable) {
        enableRound = enable;
        invalidate();
    }

    public void setRoundRadius(int roundRadius) {
        this.radiusDp = roundRadius;
        DisplayMetrics dm = getContext().getResources().getDisplayMetrics();
        // No invalidate here, so the new radius appears on the next redraw.
        radiusPx = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX, radiusDp, dm);
    }
}
