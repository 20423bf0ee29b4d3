/*
 * Small working replacement for the pinch-to-zoom library, which no registry here serves: a touch
 * listener that drags the touched ImageView's image with one finger and zooms it with two, through
 * the view's image matrix.
 */
package com.bogdwellers.pinchtozoom;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

public class ImageMatrixTouchHandler implements View.OnTouchListener {
    private final PointF last = new PointF();
    private float lastDistance;
    private boolean zooming;

    public ImageMatrixTouchHandler(Context context) {
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        ImageView image = (ImageView) view;
        Matrix matrix = new Matrix(image.getImageMatrix());
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                zooming = false;
                last.set(event.getX(), event.getY());
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                lastDistance = distance(event);
                zooming = true;
                break;
            case MotionEvent.ACTION_POINTER_UP:
                zooming = false;
                int left = event.getActionIndex() == 0 ? 1 : 0;
                last.set(event.getX(left), event.getY(left));
                break;
            case MotionEvent.ACTION_MOVE:
                if (zooming && event.getPointerCount() > 1) {
                    float distance = distance(event);
                    if (lastDistance > 0) {
                        float scale = distance / lastDistance;
                        matrix.postScale(scale, scale, (event.getX(0) + event.getX(1)) / 2, (event.getY(0) + event.getY(1)) / 2);
                    }
                    lastDistance = distance;
                } else if (!zooming) {
                    matrix.postTranslate(event.getX() - last.x, event.getY() - last.y);
                    last.set(event.getX(), event.getY());
                }
                break;
            default:
                return true;
        }
        image.setScaleType(ImageView.ScaleType.MATRIX);
        image.setImageMatrix(matrix);
        return true;
    }

    private static float distance(MotionEvent event) {
        return (float) Math.hypot(event.getX(0) - event.getX(1), event.getY(0) - event.getY(1));
    }
}
