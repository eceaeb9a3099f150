/*
 * Paints a disc filled with a sweep gradient between the two colours and turns it 3 degrees on
 * every frame.
 */
package free.mt.music.wood.theme.viewscan;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.SweepGradient;
import android.util.AttributeSet;
import android.view.View;

/**
 * A radar sweep that turns while the view is shown, shaded from one colour to the other.
 */
public class ViewRadarScan extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int fromColor, toColor;
    private float angle;

    public ViewRadarScan(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setColors(int fromColor, int toColor) {
        this.fromColor = fromColor;
        this.toColor = toColor;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f, cy = getHeight() / 2f;
        paint.setShader(new SweepGradient(cx, cy, fromColor, toColor));
        canvas.save();
        canvas.rotate(angle, cx, cy);
        // The radius is half the smaller side, so the disc fits inside the view.
        canvas.drawCircle(cx, cy, Math.min(cx, cy), paint);
        canvas.restore();
        // Kept below 360; a full turn takes 120 frames.
        angle = (angle + 3) % 360;
        // Asks for the next frame, so drawing and turning go on as long as the view is drawn.
        postInvalidateOnAnimation();
    }
}
