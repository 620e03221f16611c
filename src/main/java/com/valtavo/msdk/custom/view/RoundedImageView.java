/*
 * Image view whose content drawing is clipped to a rounded rectangle, with an 8 dp corner radius,
 * covering the whole view.
 */
package com.valtavo.msdk.custom.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.startobj.util.device.SODensityUtil;

/**
 * 圆角图片
 */
public class RoundedImageView extends ImageView {

    private final Path mClipPath = new Path();
    private float mRadius;

    public RoundedImageView(Context context) {
        super(context);
        mRadius = SODensityUtil.dip2px(context, 8);
    }

    public RoundedImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mRadius = SODensityUtil.dip2px(context, 8);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // The clip path depends only on size, so it is rebuilt on resize instead of on every draw.
        super.onSizeChanged(w, h, oldw, oldh);
        mClipPath.reset();
        mClipPath.addRoundRect(new RectF(0, 0, w, h), mRadius, mRadius, Path.Direction.CW);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Only what super.onDraw paints is clipped. View.draw paints the background earlier, so
        // the background keeps square corners, and the restore leaves the canvas as it was.
        int save = canvas.save();
        canvas.clipPath(mClipPath);
        super.onDraw(canvas);
        canvas.restoreToCount(save);
    }
}
