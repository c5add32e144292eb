package com.jalvirex.fxc.open.base.widget.circularprogressbar;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;

/**
 * A rotating arc whose sweep grows and shrinks, changing colour each turn.
 */
public class CircularProgressDrawable extends Drawable implements Animatable {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bounds = new RectF();
    private final int[] colors;
    private final ValueAnimator animator;
    private float phase;
    private int colorIndex;

    private CircularProgressDrawable(int[] colors, float sweepSpeed, float rotationSpeed, int strokeWidth, int style,
            Interpolator sweepInterpolator) {
        this.colors = colors;
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(strokeWidth);
        paint.setStrokeCap(style == 1 ? Paint.Cap.ROUND : Paint.Cap.BUTT);
        paint.setColor(colors[0]);
        animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration((long) (1500 / Math.max(0.1f, Math.min(sweepSpeed, rotationSpeed))));
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setInterpolator(sweepInterpolator != null ? sweepInterpolator : new LinearInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                phase = (float) animation.getAnimatedValue();
                invalidateSelf();
            }
        });
        animator.addListener(new android.animation.AnimatorListenerAdapter() {
            @Override
            public void onAnimationRepeat(android.animation.Animator animation) {
                colorIndex = (colorIndex + 1) % CircularProgressDrawable.this.colors.length;
                paint.setColor(CircularProgressDrawable.this.colors[colorIndex]);
            }
        });
    }

    @Override
    public void draw(Canvas canvas) {
        float inset = paint.getStrokeWidth() / 2;
        bounds.set(getBounds());
        bounds.inset(inset, inset);
        float sweep = 20 + 280 * (phase < 0.5f ? phase * 2 : (1 - phase) * 2);
        canvas.drawArc(bounds, 360 * phase * 2, sweep, false, paint);
    }

    @Override
    public void start() {
        animator.start();
    }

    @Override
    public void stop() {
        animator.cancel();
    }

    /**
     * Ends the animation after the current turn.
     */
    public void progressiveStop() {
        animator.setRepeatCount(0);
    }

    @Override
    public boolean isRunning() {
        return animator.isRunning();
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    public static class Builder {
        private int[] colors = {0xff1061ff};
        private float sweepSpeed = 1f;
        private float rotationSpeed = 1f;
        private int strokeWidth;
        private int style;
        private Interpolator sweepInterpolator;

        public Builder(Context context) {
            strokeWidth = (int) (4 * context.getResources().getDisplayMetrics().density);
        }

        public Builder colors(int[] colors) {
            if (colors != null && colors.length > 0) {
                this.colors = colors;
            }
            return this;
        }

        public Builder sweepSpeed(float sweepSpeed) {
            this.sweepSpeed = sweepSpeed;
            return this;
        }

        public Builder rotationSpeed(float rotationSpeed) {
            this.rotationSpeed = rotationSpeed;
            return this;
        }

        public Builder strokeWidth(int strokeWidth) {
            this.strokeWidth = strokeWidth;
            return this;
        }

        public Builder style(int style) {
            this.style = style;
            return this;
        }

        public Builder sweepInterpolator(Interpolator sweepInterpolator) {
            this.sweepInterpolator = sweepInterpolator;
            return this;
        }

        public CircularProgressDrawable build() {
            return new CircularProgressDrawable(colors, sweepSpeed, rotationSpeed, strokeWidth, style, sweepInterpolator);
        }
    }
}
