/*
 * Draws a circular countdown ring with the remaining count in its centre. setDuration and
 * setCurrentTime both store their value and request a redraw, so they can be called in either
 * order. onDraw re-reads the view size, draws the outlines, track and elapsed-fraction arc, then
 * draws the number twice: first as a black stroke, then filled, which gives it an outline.
 */
package com.mivetro.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;

public class TimerProgressBar extends View {

    private float shadowWidth = 4;
    private int viewWidth;
    private int viewHeight;

    private float currentTime;
    /**
     * Defaults to 1 so the sweep and the count have a divisor and a value before setDuration is
     * called.
     */
    private float duration = 1;

    private final Paint paintCircle;
    private final Paint paintCircleBackground;
    private final Paint paintShadowOut;
    private final Paint paintShadowIn;
    private final Paint paintText;
    private final Paint paintTextShadow;

    private final float startAngle = -90.0f;
    private float maxSweepAngle = 360.0f;

    private float strokeWidth = 20.0f;

    private int animationDuration = 400;

    private int maxProgress = 100;

    public TimerProgressBar(Context context) {
        this(context, null);
    }

    public TimerProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TimerProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        paintCircle = new Paint(Paint.ANTI_ALIAS_FLAG);
        paintCircleBackground = new Paint(Paint.ANTI_ALIAS_FLAG);
        paintShadowOut = new Paint(Paint.ANTI_ALIAS_FLAG);
        paintShadowIn = new Paint(Paint.ANTI_ALIAS_FLAG);
        paintText = new Paint(Paint.ANTI_ALIAS_FLAG);
        paintTextShadow = new Paint(Paint.ANTI_ALIAS_FLAG);
    }

    public void setDuration(float duration) {
        this.duration = duration;
        validate();
    }

    public void setCurrentTime(float currentTime) {
        this.currentTime = currentTime;
        validate();
    }

    /**
     * Only schedules onDraw; the arc and the number are worked out at draw time from both fields.
     */
    private void validate(){
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        initMeasurments();
        drawOutlineArc(canvas);
        drawText(canvas);
    }

    private void initMeasurments() {
        viewWidth = getWidth();
        viewHeight = getHeight();
    }

    /**
     * Same ring layout as the countdown ring with the skip icon, but shadowWidth uses float
     * division: a 158 px side gives about 2.26, with strokeWidth 14.
     */
    private void drawOutlineArc(Canvas canvas) {
        int diameter = Math.min(viewWidth, viewHeight);
        shadowWidth = diameter / 70f;
        strokeWidth = diameter * 7f / 79f;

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

        // For side 158 this is about 9.26, so the track stroke lies between the two black
        // outlines.
        float pad = shadowWidth + strokeWidth / 2f;

        RectF outerOval = new RectF(pad, pad, diameter - pad, diameter - pad);

        paintCircleBackground.setColor(Color.GRAY);
        paintCircleBackground.setStrokeWidth(strokeWidth);
        paintCircleBackground.setAlpha(128);
        paintCircleBackground.setAntiAlias(true);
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

        // Elapsed fraction in degrees, clockwise from the top: time 3 of duration 12 gives 90.
        canvas.drawArc(outerOval, startAngle, (currentTime / duration * 360f), false, paintCircle);
    }

    private void drawText(Canvas canvas){
        // Remaining time plus one, truncated toward zero: duration 10 at time 3.4 gives 7.6, shown
        // as "7"; time 0 shows "11", and time 10 shows "1".
        String text = "" + (int) (duration - (currentTime) + 1);

        paintTextShadow.setAntiAlias(true);
        paintTextShadow.setTextSize(0.515f * Math.min(viewWidth, viewHeight));
        paintTextShadow.setTextAlign(Paint.Align.CENTER);
        paintTextShadow.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));

        paintTextShadow.setStyle(Paint.Style.STROKE);
        paintTextShadow.setStrokeCap(Paint.Cap.ROUND);

        // The outline is 1/25 of the text size, never thinner than 0.05.
        paintTextShadow.setStrokeWidth( Math.max(paintTextShadow.getTextSize() / 25.0f, 0.05f) );
        paintTextShadow.setColor(Color.BLACK);

        int xPos = (canvas.getWidth() / 2);
        // Ascent is negative and descent positive, so subtracting their mean lowers the baseline
        // and centres the glyphs: ascent -40 and descent 10 put the baseline 15 px below the
        // canvas middle.
        int yPos = (int) (( (canvas.getHeight() / 2) - ((paintTextShadow.descent() + paintTextShadow.ascent()) / 2) ) ) ;
        canvas.drawText(text, (float)(xPos), (float)(yPos), paintTextShadow);

        // Same size, position and typeface as the stroke pass, so the fill sits exactly on it and
        // only the outer half of the black stroke shows.
        paintText.setColor(Color.parseColor("#ededed"));
        paintText.setTextSize(paintTextShadow.getTextSize());
        paintText.setTextAlign(Paint.Align.CENTER);
        paintText.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));
        paintText.setStrokeCap(Paint.Cap.ROUND);
        paintText.setAntiAlias(true);
        paintText.setStyle(Paint.Style.FILL);
        paintText.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));
        canvas.drawText(text, (float)(xPos), (float)(yPos), paintText);
    }

    /**
     * Converts progress out of maxProgress to degrees and back: 50 of 100 is 180 degrees, and 180
     * degrees is 50, truncated.
     */
    private float calcSweepAngleFromProgress(int progress) {
        return (maxSweepAngle / (float) maxProgress) * progress;
    }

    private int calcProgressFromSweepAngle(float sweepAngle) {
        return (int) (maxProgress * sweepAngle / maxSweepAngle);
    }
}
