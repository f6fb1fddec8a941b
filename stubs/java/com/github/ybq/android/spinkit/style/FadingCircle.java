// Stand-in for SpinKit (com.github.ybq.android.spinkit, not served by any registry):
// style.FadingCircle, twelve dots on a circle, each fading out in turn.
package com.github.ybq.android.spinkit.style;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import com.github.ybq.android.spinkit.sprite.Sprite;

public class FadingCircle extends Sprite {
    private static final int DOTS = 12;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    @Override
    protected void drawFrame(Canvas canvas, float phase, int color, int alpha) {
        Rect b = getBounds();
        float size = Math.min(b.width(), b.height());
        if (size <= 0) return;
        float cx = b.exactCenterX(), cy = b.exactCenterY();
        float dot = size / 14f;
        float r = size / 2f - dot;
        paint.setColor(color);
        for (int i = 0; i < DOTS; i++) {
            float age = ((phase * DOTS - i) % DOTS + DOTS) % DOTS / DOTS; // 0 = just lit, towards 1 = faded
            paint.setAlpha((int) (alpha * (1f - age)));
            double angle = 2 * Math.PI * i / DOTS - Math.PI / 2;
            canvas.drawCircle(cx + (float) (r * Math.cos(angle)), cy + (float) (r * Math.sin(angle)), dot, paint);
        }
    }
}
