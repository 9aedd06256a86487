/*
 * Draws a full-view calibration screen: a black background, a yellow vertical line at
 * notchPosition pixels from the left edge, and a hint string. The hint is centred across the
 * width, and its first line starts at the vertical middle. The text layout is rebuilt on every
 * draw. Assigning notchPosition does not redraw the view by itself, so the new position appears on
 * the next draw.
 */
package com.belrebex.framework.fragments;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;

import com.belrebex.framework.R;

class FeralNotchCalibrationView extends View {

    public final Paint linePaint = new Paint();
    public final Paint backgroundPaint;
    public final TextPaint textPaint;

    /**
     * This is an x coordinate in pixels; 0 draws the line on the left edge.
     */
    public int notchPosition = 0;

    public FeralNotchCalibrationView(Context context, AttributeSet attrs) {
        super(context, attrs);

        linePaint.setColor(Color.YELLOW);
        linePaint.setStrokeWidth(4);

        backgroundPaint = new Paint();
        backgroundPaint.setColor(Color.BLACK);
        backgroundPaint.setStyle(Paint.Style.FILL);

        textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextSize(40);
    }

    @Override
    public final void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        
        // Draw the entire view background
        canvas.drawRect(0, 0, getWidth(), getHeight(), backgroundPaint);
        
        // Draw the calibration line
        canvas.drawLine(notchPosition, 0, notchPosition, getHeight(), linePaint);
        
        final String text = getResources().getString(R.string.notch_calibration_hint);
        // The layout is as wide as the view, so ALIGN_CENTER centres each line horizontally.
        final StaticLayout textLayout = new StaticLayout(text, textPaint, getWidth(), Layout.Alignment.ALIGN_CENTER, 1.0f, 0.0f, false);

        canvas.save();
        // The text's top edge sits at half the height, for example y = 500 in a 1000-pixel view,
        // so the block hangs below the middle. save and restore keep this translation out of later
        // drawing.
        canvas.translate(0, getHeight() / 2);
        textLayout.draw(canvas);
        canvas.restore();
    }
}
