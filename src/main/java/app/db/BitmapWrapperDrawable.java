/*
 * Wraps a Bitmap as a Drawable that paints it unscaled and reports the bitmap's pixel size as both
 * intrinsic and minimum size. Alpha and colour filters are accepted but have no effect.
 */
package app.db;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;

/**
 * Draws a bitmap at its own size.
 */
public final class BitmapWrapperDrawable extends Drawable {

	public final Bitmap bitmap;

	public BitmapWrapperDrawable(Bitmap bitmap) {
		this.bitmap = bitmap;
	}

	@Override
	public final void draw(Canvas canvas) {
		// Draws at the canvas origin with no paint rather than at getBounds(), so setBounds
		// neither moves nor scales the image.
		canvas.drawBitmap(bitmap, 0, 0, null);
	}

	@Override
	public final void setAlpha(int alpha) {
		// ignore alpha
	}

	@Override
	public final void setColorFilter(ColorFilter cf) {
		// ignore color filters
	}

	@Override
	public final int getOpacity() {
		return PixelFormat.TRANSLUCENT;
	}

	@Override
	public final int getIntrinsicWidth() {
		return bitmap.getWidth();
	}

	@Override
	public final int getIntrinsicHeight() {
		return bitmap.getHeight();
	}

	@Override
	public final int getMinimumWidth() {
		return bitmap.getWidth();
	}

	@Override
	public final int getMinimumHeight() {
		return bitmap.getHeight();
	}
}
