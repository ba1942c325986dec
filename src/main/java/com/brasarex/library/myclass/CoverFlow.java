/*
 * Extends the deprecated Gallery and turns on static transformations, so each child is drawn
 * through the matrix that getChildStaticTransformation fills. onSizeChanged caches the horizontal
 * center of the padded area. Each child's offset from that center, divided by its width, sets a
 * rotation clamped to ±60 degrees. One shared Camera then turns the child around its Y axis and
 * pushes it back in depth.
 */
package com.brasarex.library.myclass;

import android.content.Context;
import android.graphics.Camera;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Transformation;
import android.widget.Gallery;

/**
 * Gallery drawn as a cover flow: the centered card faces the viewer, the others turn away and
 * recede the further they are from the center.
 */
@SuppressWarnings("deprecation")
public class CoverFlow extends Gallery {

    private static final int MAX_ROTATION_ANGLE = 60;
    private static final int MAX_ZOOM = -120;

    private final Camera camera = new Camera();
    private int coverflowCenter;

    public CoverFlow(Context context) {
        super(context);
        // Without this flag the framework never calls getChildStaticTransformation, and the cards
        // draw flat.
        setStaticTransformationsEnabled(true);
    }

    public CoverFlow(Context context, AttributeSet attrs) {
        super(context, attrs);
        setStaticTransformationsEnabled(true);
    }

    public CoverFlow(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setStaticTransformationsEnabled(true);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Center of the area inside the padding, so width 1000 with padding 20 and 20 gives 960 /
        // 2 + 20 = 500.
        coverflowCenter = (getWidth() - getPaddingLeft() - getPaddingRight()) / 2 + getPaddingLeft();
        super.onSizeChanged(w, h, oldw, oldh);
    }

    @Override
    protected boolean getChildStaticTransformation(View child, Transformation t) {
        int childCenter = child.getLeft() + child.getWidth() / 2;
        int childWidth = child.getWidth();

        // The Transformation object may be reused between children, so earlier state is cleared
        // before the matrix is rebuilt.
        t.clear();
        t.setTransformationType(Transformation.TYPE_MATRIX);

        int rotationAngle = 0;
        // A centered child keeps angle 0. The width check avoids dividing by zero before layout.
        if (childCenter != coverflowCenter && childWidth > 0) {
            // With a child 200 wide centered at 400 and a coverflow center of 500, the angle is
            // (100 / 200) * 60 = 30. A child centered at 900 gives -120, which the next line
            // clamps to -60.
            rotationAngle = (int) (((float) (coverflowCenter - childCenter) / childWidth) * MAX_ROTATION_ANGLE);
            rotationAngle = Math.max(-MAX_ROTATION_ANGLE, Math.min(MAX_ROTATION_ANGLE, rotationAngle));
        }
        transformImageBitmap(child, t, rotationAngle);
        return true;
    }

    private void transformImageBitmap(View child, Transformation t, int rotationAngle) {
        // save and restore keep one child's rotation from piling onto the next, since the camera
        // is shared.
        camera.save();
        Matrix matrix = t.getMatrix();
        // Positive layout sizes are used first. MATCH_PARENT and WRAP_CONTENT are negative, so
        // they fall back to the measured size.
        int height = child.getLayoutParams() != null && child.getLayoutParams().height > 0
                ? child.getLayoutParams().height : child.getHeight();
        int width = child.getLayoutParams() != null && child.getLayoutParams().width > 0
                ? child.getLayoutParams().width : child.getWidth();

        // Farther from the center means farther away from the viewer.
        float zoom = MAX_ZOOM + Math.abs(rotationAngle) * 1.5f;
        // The depth is |angle| * 1.5, so 30 degrees gives 45 and 60 degrees gives 90, while the
        // centered card stays at 0.
        camera.translate(0.0f, 0.0f, zoom - MAX_ZOOM);
        camera.rotateY(rotationAngle);
        camera.getMatrix(matrix);
        // Shifting by half the size before rotating, and back after, turns the card around its own
        // center instead of its top-left corner.
        matrix.preTranslate(-(width / 2.0f), -(height / 2.0f));
        matrix.postTranslate(width / 2.0f, height / 2.0f);
        camera.restore();
    }
}
