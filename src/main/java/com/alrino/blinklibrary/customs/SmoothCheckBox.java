/*
 * A custom-drawn check box whose look depends only on progress. setChecked either jumps progress
 * to its end value or animates it over 300 ms from its current value. onDraw turns progress into
 * the outline colour, a fill that grows from the centre, and the two-leg tick.
 */
package com.alrino.blinklibrary.customs;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/** A round check box: checked it is filled and shows a white tick, which setChecked(.., true) animates in. */
public class SmoothCheckBox extends View {
    /**
     * Fully opaque ARGB colour, used for the outline and fill whenever progress is above zero.
     */
    private static final int CHECKED_COLOR = 0xFF25B34B;
    private boolean checked;
    // 0 = empty box, 1 = filled box with the whole tick drawn.
    private float progress;
    private ValueAnimator animator;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public SmoothCheckBox(Context context) {
        this(context, null);
    }

    public SmoothCheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStrokeCap(Paint.Cap.ROUND);
    }

    /** Sets the state and the drawn tick at once, without animating or redrawing. */
    public static void setCheckedState(SmoothCheckBox box, boolean checked) {
        // Cancelling first stops a running animation from overwriting progress afterwards.
        if (box.animator != null) box.animator.cancel();
        box.checked = checked;
        box.progress = checked ? 1f : 0f;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked, boolean animate) {
        if (!animate) {
            setCheckedState(this, checked);
            invalidate();
            return;
        }
        if (animator != null) animator.cancel();
        this.checked = checked;
        // Starting from the current progress means a reversal mid-animation continues from where
        // the tick is. For example, unchecking at 0.6 animates from 0.6 to 0, not from 1.
        animator = ValueAnimator.ofFloat(progress, checked ? 1f : 0f).setDuration(300);
        animator.addUpdateListener(animation -> {
            progress = (float) animation.getAnimatedValue();
            invalidate();
        });
        animator.start();
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        // Asks for a 22dp square, e.g. 66 px at density 3. resolveSize lets an exact or smaller
        // parent spec override it.
        int size = (int) (22 * getResources().getDisplayMetrics().density);
        setMeasuredDimension(resolveSize(size, widthSpec), resolveSize(size, heightSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Sizes scale with the smaller side. At 66 px the radius is 33 and the stroke is 5.5, so
        // the outline circle has radius 27.5.
        float size = Math.min(getWidth(), getHeight()), radius = size / 2, stroke = size / 12;
        paint.setStrokeWidth(stroke);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(progress > 0 ? CHECKED_COLOR : Color.LTGRAY);
        canvas.drawCircle(radius, radius, radius - stroke, paint);
        // An empty box draws only the light grey outline.
        if (progress == 0) return;
        paint.setStyle(Paint.Style.FILL);
        // The fill's radius is the outline radius times progress, so it covers the outline's area
        // at 1.
        canvas.drawCircle(radius, radius, (radius - stroke) * progress, paint);
        // The tick runs from (0.28, 0.52) down to (0.44, 0.68) and up to (0.73, 0.36) of the size;
        // progress draws the first 40% of its length on the short leg, the rest on the long one.
        paint.setColor(Color.WHITE);
        // For example, progress 0.2 draws half the short leg and no long leg, while 0.7 draws the
        // whole short leg and half the long one.
        float shortLeg = Math.min(progress / 0.4f, 1f), longLeg = Math.max((progress - 0.4f) / 0.6f, 0f);
        canvas.drawLine(0.28f * size, 0.52f * size, (0.28f + 0.16f * shortLeg) * size, (0.52f + 0.16f * shortLeg) * size, paint);
        if (longLeg > 0) {
            canvas.drawLine(0.44f * size, 0.68f * size, (0.44f + 0.29f * longLeg) * size, (0.68f - 0.32f * longLeg) * size, paint);
        }
    }
}
