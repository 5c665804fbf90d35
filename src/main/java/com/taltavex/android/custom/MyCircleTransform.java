package com.taltavex.android.custom;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.squareup.picasso.Transformation;

/**
 * Picasso transformation that crops the image to a centred circle, with a ring of the given
 * colour around it when border is true.
 */
public class MyCircleTransform implements Transformation {

    private final boolean border;
    private final int borderColor;

    public MyCircleTransform(boolean border, int borderColor) {
        this.border = border;
        this.borderColor = borderColor;
    }

    @Override
    public Bitmap transform(Bitmap source) {
        int size = Math.min(source.getWidth(), source.getHeight());
        int x = (source.getWidth() - size) / 2;
        int y = (source.getHeight() - size) / 2;

        Bitmap squared = Bitmap.createBitmap(source, x, y, size, size);
        if (squared != source) {
            source.recycle();
        }

        Bitmap circle = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(circle);
        float radius = size / 2f;

        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setShader(new BitmapShader(squared, BitmapShader.TileMode.CLAMP, BitmapShader.TileMode.CLAMP));
        canvas.drawCircle(radius, radius, radius, paint);

        if (border) {
            // The ring is a tenth of the radius wide, drawn inside the circle's edge.
            float width = Math.max(1f, radius / 10f);
            Paint ring = new Paint(Paint.ANTI_ALIAS_FLAG);
            ring.setStyle(Paint.Style.STROKE);
            ring.setStrokeWidth(width);
            ring.setColor(borderColor);
            canvas.drawCircle(radius, radius, radius - width / 2f, ring);
        }

        squared.recycle();
        return circle;
    }

    @Override
    public String key() {
        return "circle(border=" + border + ", color=" + borderColor + ")";
    }
}
