/*
 * Draws a filled rectangle from the top edge of the view, orange by default, whose height is set
 * by setLineHeight and capped at the view's height. Each setter redraws the view.
 */
package com.sysaro.sdk.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

/**
 * A coloured bar along the top edge of the login dialog.
 */
public class TopLineView extends View {
    private final Paint paint = new Paint();
    private int lineHeight = 0;

    public TopLineView(Context context) {
        super(context);
        paint.setStyle(Paint.Style.FILL);
        paint.setAntiAlias(true);
        paint.setColor(0xFFFF7800);
    }

    public void setLineHeight(int height) {
        lineHeight = height;
        invalidate();
    }

    public void setLineColor(int color) {
        paint.setColor(color);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // lineHeight 0 or less fills the whole view. Otherwise the height is capped: 6 on a 40 px
        // view draws 6 px, and 60 draws 40 px.
        int height = lineHeight > 0 ? Math.min(lineHeight, getHeight()) : getHeight();
        canvas.drawRect(0, 0, getWidth(), height, paint);
    }
}
