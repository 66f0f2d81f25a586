/*
 * Redraws from the current size alone on every onDraw: four translucent black rectangles cover
 * everything around a centred square, then a green outline marks its edge.
 */
package app.browser.main.camera.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

// The scanner's viewfinder: a square frame in the middle, the rest dimmed.
public final class PreviewSurface extends View {
    private final Paint paint = new Paint();

    public PreviewSurface(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onDraw(Canvas canvas) {
        int width = getWidth();
        int height = getHeight();
        // The square is two thirds of the shorter side: a 1080x1920 view gives side 720, left 180
        // and top 600.
        int side = Math.min(width, height) * 2 / 3;
        int left = (width - side) / 2;
        int top = (height - side) / 2;
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(0x60000000);
        // Top band at full width, then left and right strips only as tall as the square, then the
        // bottom band, so no area is dimmed twice.
        canvas.drawRect(0, 0, width, top, paint);
        canvas.drawRect(0, top, left, top + side, paint);
        canvas.drawRect(left + side, top, width, top + side, paint);
        canvas.drawRect(0, top + side, width, height, paint);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(4f);
        paint.setColor(0xFF00E676);
        canvas.drawRect(left, top, left + side, top + side, paint);
    }
}
