package android.support.v4.graphics.drawable;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;

/**
 * Stand-in for the support library's RoundedBitmapDrawable (not served by any registry): draws
 * its bitmap scaled to the bounds, clipped to a rectangle with round corners.
 */
public class RoundedBitmapDrawable extends Drawable {
    private final Bitmap mBitmap;
    private final Paint mPaint = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.DITHER_FLAG);
    private final int mTargetDensity;
    private float mCornerRadius;

    RoundedBitmapDrawable(Resources res, Bitmap bitmap) {
        mBitmap = bitmap;
        // With null resources this takes the bitmap's own density; the support library keeps its
        // default of 160 dpi.
        mTargetDensity = res != null ? res.getDisplayMetrics().densityDpi : bitmap.getDensity();
        mPaint.setShader(new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
    }

    public Bitmap getBitmap() {
        return mBitmap;
    }

    public void setAntiAlias(boolean aa) {
        mPaint.setAntiAlias(aa);
        invalidateSelf();
    }

    public void setCornerRadius(float cornerRadius) {
        mCornerRadius = cornerRadius;
        invalidateSelf();
    }

    public float getCornerRadius() {
        return mCornerRadius;
    }

    @Override
    public void draw(Canvas canvas) {
        RectF bounds = new RectF(getBounds());
        Matrix matrix = new Matrix();
        matrix.setScale(bounds.width() / mBitmap.getWidth(), bounds.height() / mBitmap.getHeight());
        matrix.postTranslate(bounds.left, bounds.top);
        mPaint.getShader().setLocalMatrix(matrix);
        canvas.drawRoundRect(bounds, mCornerRadius, mCornerRadius, mPaint);
    }

    @Override
    public int getIntrinsicWidth() {
        return mBitmap.getScaledWidth(mTargetDensity);
    }

    @Override
    public int getIntrinsicHeight() {
        return mBitmap.getScaledHeight(mTargetDensity);
    }

    @Override
    public void setAlpha(int alpha) {
        mPaint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        mPaint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    /**
     * Always translucent here; the support library reports opaque for a bitmap without alpha, at
     * full alpha and with no corner radius.
     */
    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
