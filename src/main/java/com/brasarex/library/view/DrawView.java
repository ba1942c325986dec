/*
 * Freehand drawing surface: touch events build a smoothed Path that onDraw shows live and that, on
 * finger lift, is burned into an offscreen bitmap painted on top each frame. Finished strokes are
 * also kept as path and paint copies. erase and draw switch the one shared paint between a wide
 * clearing stroke and a thin black pen, and clear wipes the bitmap.
 */
package com.brasarex.library.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.MotionEvent;
import android.view.View;

import com.brasarex.library.R;

import java.util.ArrayList;

public class DrawView extends View implements View.OnTouchListener {

    /**
     * Each finished stroke with a copy of the paint it was drawn with; entries are added on touch
     * up and clear does not remove them.
     */
    private ArrayList<Pair<Path, Paint>> paths = new ArrayList<>();
    private Bitmap bitmapToCanvas;

    /**
     * Canvas over bitmapToCanvas; both are created in onSizeChanged and replaced with a blank
     * bitmap on every resize, so ink committed before a resize is lost.
     */
    private Canvas mCanvas;
    private Path mPath;
    private Paint mPaint, mBitmapPaint;

    /**
     * Minimum movement on either axis before a move adds a segment; smaller jitter is ignored.
     */
    private static final float TOUCH_TOLERANCE = 4;
    private float mX, mY;

    private boolean erase;

    public DrawView(Context context) {
        super(context);
        setFocusable(true);
        setFocusableInTouchMode(true);
        this.setOnTouchListener(this);
        onCanvasInitialization();
    }

    public DrawView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setFocusable(true);
        setFocusableInTouchMode(true);
        this.setOnTouchListener(this);
        onCanvasInitialization();
    }

    public DrawView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setFocusable(true);
        setFocusableInTouchMode(true);
        this.setOnTouchListener(this);
        onCanvasInitialization();
    }

    public void onCanvasInitialization() {
        mPaint = new Paint(Paint.DITHER_FLAG);
        mPaint.setAntiAlias(true);
        mPaint.setDither(true);
        mPaint.setColor(getResources().getColor(R.color.black));
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeJoin(Paint.Join.ROUND);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
        mPaint.setStrokeWidth(3);

        mPath = new Path();
        mBitmapPaint = new Paint(Paint.DITHER_FLAG);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        bitmapToCanvas = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        mCanvas = new Canvas(bitmapToCanvas);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // In erase mode the CLEAR stroke must reach the bitmap to remove committed ink, so the
        // live path goes into mCanvas; in draw mode it is only previewed on the view canvas until
        // touch up commits it.
        if (!erase) {
            canvas.drawPath(mPath, mPaint);
        } else {
            mCanvas.drawPath(mPath, mPaint);
        }
        canvas.drawBitmap(bitmapToCanvas, 0, 0, mBitmapPaint);
    }

    @Override
    public boolean onTouch(View arg0, MotionEvent event) {
        float x = event.getX();
        float y = event.getY();

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touch_start(x, y);
                invalidate();
                break;
            case MotionEvent.ACTION_MOVE:
                touch_move(x, y);
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
                touch_up();
                invalidate();
                break;
        }
        // Returning true for every action claims the whole gesture, so later move and up events
        // keep arriving.
        return true;
    }

    private void touch_start(float x, float y) {
        mPath.reset();
        mPath.moveTo(x, y);
        mX = x;
        mY = y;
    }

    private void touch_move(float x, float y) {
        float dx = Math.abs(x - mX);
        float dy = Math.abs(y - mY);
        if (dx >= TOUCH_TOLERANCE || dy >= TOUCH_TOLERANCE) {
            // The previous point is the control and the midpoint the end, which smooths the line;
            // e.g. from (0,0) a move to (10,4) adds a curve ending at (5,2) and makes (10,4) the
            // new last point.
            mPath.quadTo(mX, mY, (x + mX) / 2, (y + mY) / 2);
            mX = x;
            mY = y;
        }
    }

    private void touch_up() {
        // Closes the gap between the last midpoint and the last accepted point before the stroke
        // is committed.
        mPath.lineTo(mX, mY);

        // commit the path to our offscreen
        mCanvas.drawPath(mPath, mPaint);

        // The paint is copied because mPaint keeps changing with erase and draw, while the stored
        // stroke must keep its own settings.
        Paint paintObject = new Paint(mPaint);

        Pair<Path, Paint> objectPath = new Pair<Path, Paint>(mPath, paintObject);
        paths.add(objectPath);

        // kill this so we don't double draw
        mPath = new Path();
    }

    /**
     * Switches to a 50-pixel stroke that clears pixels; it stays in effect until draw is called.
     */
    public void erase() {
        erase = true;
        mPaint.setStrokeWidth(50);
        mPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
    }

    /**
     * Restores the 3-pixel pen with no transfer mode; the colour was never changed, so it is still
     * black.
     */
    public void draw() {
        erase = false;
        mPaint.setStrokeWidth(3);
        mPaint.setXfermode(null);
    }

    /**
     * Clears only the committed bitmap; the stored stroke list and any stroke in progress are left
     * as they are.
     */
    public void clear() {
        this.mCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        invalidate();
    }

}
