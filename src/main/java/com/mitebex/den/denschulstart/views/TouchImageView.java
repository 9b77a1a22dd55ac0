/*
 * Wraps one ImageView that fills the frame and can be pinch-zoomed between 1x and 4x, and turns
 * single taps into a normal click. Every touch goes to both detectors and is consumed. A
 * multi-finger touch stops the parent from intercepting, so a surrounding pager does not swipe
 * during a pinch. Zoom only scales the view around a pivot; there is no panning.
 */
package com.mitebex.den.denschulstart.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.FrameLayout;
import android.widget.ImageView;

public class TouchImageView extends FrameLayout {
    private ImageView image;
    private float scale = 1f;
    private ScaleGestureDetector scaleDetector;
    private GestureDetector tapDetector;

    public TouchImageView(Context context) {
        super(context);
        init(context);
    }

    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        image = new ImageView(context);
        image.setScaleType(ImageView.ScaleType.FIT_CENTER);
        addView(image, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScaleBegin(ScaleGestureDetector detector) {
                // The pivot is taken only when a zoom starts from 1x. Later pinches keep scaling
                // around that first focus point instead of jumping.
                if (scale == 1f) {
                    image.setPivotX(detector.getFocusX());
                    image.setPivotY(detector.getFocusY());
                }
                return true;
            }

            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // Clamped to the range 1 to 4. At scale 3.5 a factor of 1.2 gives 4.2, which is
                // capped to 4, and a pinch below 1 stops at 1.
                scale = Math.max(1f, Math.min(scale * detector.getScaleFactor(), 4f));
                image.setScaleX(scale);
                image.setScaleY(scale);
                return true;
            }
        });
        tapDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                // performClick runs any OnClickListener set on this frame.
                return performClick();
            }
        });
    }

    public ImageView getImage() {
        return image;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getPointerCount() > 1) {
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        scaleDetector.onTouchEvent(event);
        tapDetector.onTouchEvent(event);
        // Returning true keeps the rest of the gesture coming to this view, even when no detector
        // used the event.
        return true;
    }
}
