/*
 * Stand-in for com.rd.PageIndicatorView (not served here): a row of dots, one per page, with the
 * selected page's dot drawn solid.
 */
package com.rd;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class PageIndicatorView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float radius = 4 * getResources().getDisplayMetrics().density;
    private int count;
    private int selection;

    public PageIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCount(int count) {
        this.count = count;
        selection = 0;
        requestLayout();
        invalidate();
    }

    public void setSelection(int position) {
        selection = position;
        invalidate();
    }

    // While a swipe moves towards selectingPosition, the dot of the nearer page is selected.
    public void setProgress(int selectingPosition, float progress) {
        setSelection(progress > 0.5f || count == 0 ? selectingPosition : (selectingPosition - 1 + count) % count);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(resolveSize((int) (count * radius * 4), widthMeasureSpec), resolveSize((int) (radius * 4), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float x = (getWidth() - count * radius * 4) / 2 + radius * 2;
        for (int i = 0; i < count; i++, x += radius * 4) {
            paint.setColor(i == selection ? 0xFF444444 : 0x55444444);
            canvas.drawCircle(x, getHeight() / 2f, radius, paint);
        }
    }
}
