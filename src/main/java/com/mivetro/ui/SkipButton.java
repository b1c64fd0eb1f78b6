/*
 * Draws a circular countdown ring with a double-arrow icon over it, fitted to the largest square
 * at the view's top-left. Callers push elapsed time through setCurrentTime, which sets the opacity
 * from isReady and requests a redraw. setDuration only stores its value without redrawing, so a
 * new duration shows at the next redraw. onDraw re-reads the view size and draws the ring layers
 * first and the icon last, so the icon sits on top.
 */
package com.mivetro.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Circular countdown ring with a double-arrow skip icon in the middle. The view stays at half
 * opacity until the time set through setCurrentTime passes a non-negative duration.
 */
public class SkipButton extends View {

    /**
     * This initial value and the one in strokeWidth are replaced in drawOutlineArc, from the view
     * size, before they are used.
     */
    private float shadowWidth = 4;
    private int viewWidth;
    private int viewHeight;

    private float currentTime;
    /**
     * -1 marks "no duration yet", which keeps isReady false until a non-negative duration is set.
     */
    private float duration = -1;

    private final Paint paintCircle;
    private final Paint paintCircleBackground;
    private final Paint paintShadowOut;
    private final Paint paintShadowIn;
    private final Paint paintTriangle;

    private final float startAngle = -90.0f;
    private float maxSweepAngle = 360.0f;

    private float strokeWidth = 20.0f;

    private int animationDuration = 400;

    private int maxProgress = 100;

    public SkipButton(Context context) {
        this(context, null);
    }

    public SkipButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SkipButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        paintCircle = new Paint(Paint.ANTI_ALIAS_FLAG);
        paintCircleBackground = new Paint(Paint.ANTI_ALIAS_FLAG);
        paintShadowOut = new Paint(Paint.ANTI_ALIAS_FLAG);
        paintShadowIn = new Paint(Paint.ANTI_ALIAS_FLAG);
        paintTriangle = new Paint(Paint.ANTI_ALIAS_FLAG);
    }

    /**
     * Opacity is set here rather than in onDraw, so the button turns fully opaque only when a time
     * past the duration is pushed in; invalidate then schedules onDraw to redraw the ring at the
     * new angle.
     */
    public void setCurrentTime(float currentTime) {
        this.currentTime = currentTime;
        setAlpha(isReady() ? 1.0f : 0.5f);

        invalidate();
    }

    public void setDuration(float duration) {
        this.duration = duration;
    }

    /**
     * Strictly greater: with duration 5, a time of exactly 5 is not ready but 5.01 is; any
     * negative duration, including the default, is never ready.
     */
    public boolean isReady(){
        return duration >= 0 && currentTime > duration;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Sizes are read again on every draw, so the drawing follows layout changes.
        initMeasurments();
        drawOutlineArc(canvas);
        drawTriangles(canvas);
    }

    private void initMeasurments() {
        viewWidth = getWidth();
        viewHeight = getHeight();
    }

    /**
     * Draws four concentric arcs: thin black outer and inner outlines, a half-transparent gray
     * track, and the progress arc over the track. Widths scale with the square's side: for 158 px,
     * strokeWidth is 14 and shadowWidth is 2, because 158 / 70 is integer division.
     */
    private void drawOutlineArc(Canvas canvas) {
        int diameter = Math.min(viewWidth, viewHeight);
        shadowWidth = diameter / 70;
        strokeWidth = diameter * 7f / 79f;

        // Strokes are centred on the oval edge, so insetting by half the width keeps the outer
        // outline inside the view.
        float padShadowOut = shadowWidth / 2f;

        RectF outerOvalShadowOut = new RectF(padShadowOut, padShadowOut,
                diameter - padShadowOut, diameter - padShadowOut);

        paintShadowOut.setColor(Color.BLACK);
        paintShadowOut.setStrokeWidth(shadowWidth);
        paintShadowOut.setAntiAlias(true);
        paintShadowOut.setStrokeCap(Paint.Cap.BUTT);
        paintShadowOut.setStyle(Paint.Style.STROKE);

        canvas.drawArc(outerOvalShadowOut,
                startAngle, maxSweepAngle,
                false,
                paintShadowOut);

        // With stroke 14 and shadow 2 this inset is 17, so the inner outline covers 16 to 18 px
        // and begins exactly where the track ends.
        float padShadowIn = strokeWidth + shadowWidth * 1.5f;

        RectF outerOvalShadowIn = new RectF(padShadowIn, padShadowIn,
                diameter - padShadowIn, diameter - padShadowIn);

        paintShadowIn.setColor(Color.BLACK);
        paintShadowIn.setStrokeWidth(shadowWidth);
        paintShadowIn.setAntiAlias(true);
        paintShadowIn.setStrokeCap(Paint.Cap.BUTT);
        paintShadowIn.setStyle(Paint.Style.STROKE);

        canvas.drawArc(outerOvalShadowIn,
                startAngle, maxSweepAngle,
                false,
                paintShadowIn);

        // With shadow 2 and stroke 14 the track is centred 9 px in and covers 2 to 16 px, between
        // the two outlines.
        float pad = shadowWidth + strokeWidth / 2f;
        // Used as the right and bottom coordinate of the oval, not as a width.
        float rectWidth = diameter - pad;

        RectF outerOval = new RectF(pad, pad, rectWidth, rectWidth);

        paintCircleBackground.setColor(Color.GRAY);
        paintCircleBackground.setStrokeWidth(strokeWidth);
        paintCircleBackground.setAlpha(128);
        paintCircleBackground.setAntiAlias(true);
        paintCircleBackground.setStrokeCap(Paint.Cap.BUTT);
        paintCircleBackground.setStyle(Paint.Style.STROKE);

        canvas.drawArc(outerOval,
                startAngle, maxSweepAngle,
                false,
                paintCircleBackground);

        paintCircle.setColor(Color.parseColor("#ededed"));
        paintCircle.setStrokeWidth(strokeWidth);
        paintCircle.setAntiAlias(true);
        paintCircle.setStrokeCap(Paint.Cap.BUTT);
        paintCircle.setStyle(Paint.Style.STROKE);

        // Fraction of the duration elapsed, as degrees: 3 of 5 gives 216. Without a positive
        // duration the ring is empty until the button is ready, then full.
        float angle = duration > 0 ? 360 * currentTime / duration : (isReady() ? 360 : 0);

        // Starts at the top (-90 degrees) and sweeps clockwise; on Android a sweep of 360 or more
        // draws the whole oval, so times past the duration show a full ring.
        canvas.drawArc(outerOval, startAngle, angle, false, paintCircle);
    }

    /**
     * Builds one closed outline of two arrowheads from fractions of the square side, so the icon
     * scales with the view: for a 100 px side it spans x 28 to 84 and y 28 to 73, with the tip at
     * (84, 50).
     */
    private void drawTriangles(Canvas canvas) {
        float size = Math.min(viewWidth, viewHeight);

        Path path = new Path();

        path.moveTo(size * 0.28f, size * 0.28f);
        path.lineTo(size * 0.53f, size * 0.46f);

        path.lineTo(size * 0.53f, size * 0.285f);
        path.lineTo(size * 0.84f, size * 0.5f);
        path.lineTo(size * 0.53f, size * 0.725f);
        path.lineTo(size * 0.53f, size * 0.54f);

        path.lineTo(size * 0.28f, size * 0.73f);
        path.lineTo(size * 0.28f, size * 0.28f);

        path.close();

        float strokeWidth = size / 40f;

        paintTriangle.setColor(Color.BLACK);
        paintTriangle.setAntiAlias(true);
        paintTriangle.setStrokeCap(Paint.Cap.BUTT);
        paintTriangle.setStyle(Paint.Style.STROKE);
        paintTriangle.setStrokeWidth(strokeWidth);

        // The black stroke goes first and the fill second: the fill covers the inner half of the
        // stroke and leaves a border of size / 80, which is 1.25 px at 100 px.
        canvas.drawPath(path, paintTriangle);

        paintTriangle.setColor(Color.parseColor("#ededed"));
        paintTriangle.setStyle(Paint.Style.FILL);

        canvas.drawPath(path, paintTriangle);
    }

    /**
     * Maps linearly between 0 to maxProgress and degrees: progress 25 of 100 gives 90 degrees, and
     * 90 degrees gives 25 back, truncated.
     */
    private float calcSweepAngleFromProgress(int progress) {
        return (maxSweepAngle / (float) maxProgress) * progress;
    }

    private int calcProgressFromSweepAngle(float sweepAngle) {
        return (int) (maxProgress * sweepAngle / maxSweepAngle);
    }
}
