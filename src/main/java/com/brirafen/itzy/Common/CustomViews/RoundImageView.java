/*
 * Clips the ImageView's drawing to a rounded rectangle before the image is drawn, so a square view
 * shows its picture as a circle.
 */
package com.brirafen.itzy.Common.CustomViews;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

public class RoundImageView extends ImageView {
    public RoundImageView(Context context) {
        super(context);
    }

    public RoundImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RoundImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Path path = new Path();

        RectF rect = new RectF(0, 0, this.getWidth(), this.getHeight());
        // For a 120x120 view the radius is 60, so the path is a full circle. clipPath must come
        // before super.onDraw so the image is cut by it.
        float radius = this.getWidth() / 2f;

        path.addRoundRect(rect, radius, radius, Path.Direction.CW);
        canvas.clipPath(path);

        super.onDraw(canvas);
    }
}
