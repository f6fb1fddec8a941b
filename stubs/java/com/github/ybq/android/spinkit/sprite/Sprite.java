// Stand-in for SpinKit (com.github.ybq.android.spinkit, not served by any registry): sprite.Sprite,
// an animated drawable. While started, a repeating animator moves a 0..1 phase and redraws;
// subclasses draw the frame for the phase inside the bounds.
package com.github.ybq.android.spinkit.sprite;

import android.animation.ValueAnimator;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.view.animation.LinearInterpolator;

public abstract class Sprite extends Drawable implements Animatable {
    private int color = 0xFF3F51B5;
    private int alpha = 255;
    private float phase;
    private ValueAnimator animator;

    protected abstract void drawFrame(Canvas canvas, float phase, int color, int alpha);

    protected long getDuration() {
        return 1200L;
    }

    @Override
    public void draw(Canvas canvas) {
        drawFrame(canvas, phase, color, alpha);
    }

    @Override
    public void start() {
        if (animator == null) {
            animator = ValueAnimator.ofFloat(0f, 1f);
            animator.setDuration(getDuration());
            animator.setRepeatCount(ValueAnimator.INFINITE);
            animator.setInterpolator(new LinearInterpolator());
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator a) {
                    phase = (Float) a.getAnimatedValue();
                    invalidateSelf();
                }
            });
        }
        if (!animator.isStarted()) {
            animator.start();
        }
    }

    @Override
    public void stop() {
        if (animator != null) {
            animator.cancel();
        }
    }

    @Override
    public boolean isRunning() {
        return animator != null && animator.isRunning();
    }

    @Override
    public void setAlpha(int alpha) {
        this.alpha = alpha;
        invalidateSelf();
    }

    @Override
    public int getAlpha() {
        return alpha;
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    public void setColor(int color) {
        this.color = color;
        invalidateSelf();
    }
}
