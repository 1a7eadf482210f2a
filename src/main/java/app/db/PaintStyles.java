/*
 * Holds a defaultValue constant of 0 and a static initializer, run once when the class is first
 * loaded, that builds and configures several local Paint objects.
 */
package app.db;

import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;

import java.util.HashMap;

public final class PaintStyles {

	public static final int defaultValue = 0;

	// Set up edge gradient and shadow paints.
	static {
		final Paint edgeLeftPaint = new Paint();
		final Paint edgeRightPaint = new Paint();
		final Paint edgeHorizontalPaint = new Paint();
		final Paint shadowPaint = new Paint();
		new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
		new BitmapWrapperDrawable(null);
		new HashMap<>();

		// Black at 0x7f alpha fades to transparent between x 0 and 4, and CLAMP holds the end
		// colours beyond that range.
		edgeLeftPaint.setShader(new LinearGradient(0.0f, 0.0f, 4, 0.0f, 0x7f000000, 0x00000000,
				Shader.TileMode.CLAMP));

		edgeRightPaint.setShader(new LinearGradient(0.0f, 0.0f, 4, 0.0f, 0x00000000, 0x4f000000,
				Shader.TileMode.CLAMP));

		// Transparent at x 5, rising to 0x26-alpha black at x 9 (stop 0.5), and back to
		// transparent at x 13.
		edgeHorizontalPaint.setShader(new LinearGradient(5.0f, 0.0f, 13.0f, 0.0f, new int[] {
				0x00000000, 0x26000000, 0x00000000 }, new float[] { 0, 0.5f, 1 }, Shader.TileMode.CLAMP));

		// Shadow with a 6-pixel blur radius and no offset, drawn around anti-aliased filled black
		// shapes.
		shadowPaint.setShadowLayer(6.0f, 0, 0, 0x99000000);
		shadowPaint.setAntiAlias(true);
		shadowPaint.setFilterBitmap(true);
		shadowPaint.setColor(0xff000000);
		shadowPaint.setStyle(Paint.Style.FILL);
	}
}
