/*
 * Fills a circle with water up to a level and strokes a ring border around it. Each setter stores
 * its value and calls invalidate, so the next onDraw reads them all together. onDraw clips to the
 * circle, fills two phase-offset sine waves through drawWave, then draws the border outside the
 * clip. The one Path field serves first as the clip and then, reset, as each wave.
 */
package com.taldedex.chargingmeter;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

/**
 * Water inside a shape, filled up to the water level ratio, its surface two sine waves (behind and
 * front) whose height follows the amplitude ratio and whose phase follows the shift ratio.
 */
public class WaveView extends View {

    public enum ShapeType { CIRCLE }

    /**
     * Measured in periods: adding 1 gives the same picture, so 0.25 is a quarter wave.
     */
    private float waveShiftRatio = 0f;
    /**
     * Fraction of the view height: 0.05 on a 200 px view puts the crests 10 px above and below the
     * level.
     */
    private float amplitudeRatio = 0.05f;
    /**
     * 0 puts the surface at the bottom edge, 1 at the top.
     */
    private float waterLevelRatio = 0f;
    private int borderWidth = 0;
    private boolean showWave = false;
    private ShapeType shapeType = ShapeType.CIRCLE;
    private final Paint behindPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint frontPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();

    public WaveView(Context context) {
        this(context, null);
    }

    public WaveView(Context context, AttributeSet attrs) {
        super(context, attrs);
        borderPaint.setStyle(Paint.Style.STROKE);
        // Default colours are translucent whites, the front one less transparent than the behind
        // one.
        setWaveColor(Color.parseColor("#28FFFFFF"), Color.parseColor("#3CFFFFFF"));
    }

    public void setWaveShiftRatio(float ratio) {
        waveShiftRatio = ratio;
        invalidate();
    }

    public void setAmplitudeRatio(float ratio) {
        amplitudeRatio = ratio;
        invalidate();
    }

    public void setWaterLevelRatio(float ratio) {
        waterLevelRatio = ratio;
        invalidate();
    }

    public float getWaterLevelRatio() {
        return waterLevelRatio;
    }

    public void setBorder(int width, int color) {
        borderWidth = width;
        borderPaint.setStrokeWidth(width);
        borderPaint.setColor(color);
        invalidate();
    }

    public void setShapeType(ShapeType type) {
        shapeType = type;
        invalidate();
    }

    public void setWaveColor(int behindWaveColor, int frontWaveColor) {
        behindPaint.setColor(behindWaveColor);
        frontPaint.setColor(frontWaveColor);
        invalidate();
    }

    public void setShowWave(boolean show) {
        showWave = show;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f, cy = getHeight() / 2f;
        // A 300 x 200 view gives a centre of 150, 100 and a radius of 100.
        float radius = Math.min(cx, cy);
        if (showWave && shapeType == ShapeType.CIRCLE) {
            // Saved so the clip is dropped again before the border is drawn.
            canvas.save();
            path.reset();
            // Inset by the whole border width: with width 8 and radius 100 the water ends at 92,
            // where the stroke below, centred at 96, begins.
            path.addCircle(cx, cy, radius - borderWidth, Path.Direction.CW);
            canvas.clipPath(path);
            // The behind wave is drawn first so the front one paints over it.
            drawWave(canvas, behindPaint, waveShiftRatio + 0.25f);
            drawWave(canvas, frontPaint, waveShiftRatio);
            canvas.restore();
        }
        if (borderWidth > 0) {
            canvas.drawCircle(cx, cy, radius - borderWidth / 2f, borderPaint);
        }
    }

    /** Fills below one sine period across the width, its surface at the water level. */
    private void drawWave(Canvas canvas, Paint paint, float shift) {
        int width = getWidth(), height = getHeight();
        // Measured from the top: height 200 and ratio 0.4 put the surface at y 120.
        float level = height * (1f - waterLevelRatio);
        float amplitude = height * amplitudeRatio;
        path.reset();
        // Starts at the bottom-left corner so the closed path covers everything under the curve.
        path.moveTo(0, height);
        // One vertex per pixel column, the last at x equal to width, so x / width runs from 0 to 1
        // and spans exactly one period.
        for (int x = 0; x <= width; x++) {
            double angle = 2 * Math.PI * ((double) x / width + shift);
            // Screen y grows downward, so a positive sine lowers the surface.
            path.lineTo(x, level + amplitude * (float) Math.sin(angle));
        }
        path.lineTo(width, height);
        path.close();
        canvas.drawPath(path, paint);
    }
}
