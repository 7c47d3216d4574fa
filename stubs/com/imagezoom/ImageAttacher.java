/*
 * Stand-in for the image zoom library class com.imagezoom.ImageAttacher, which no registry serves.
 * Only what the app calls; written from the app's caller (ProductDetail.usingSimpleImage).
 */
package com.imagezoom;

import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.ImageView;

/**
 * Lets the user pinch-zoom an ImageView's picture between MIN_ZOOM and MAX_ZOOM and tells the
 * listeners of taps on the picture and of each change of the displayed area.
 */
public class ImageAttacher {

    public static float MAX_ZOOM = 3.0f;
    public static float MIN_ZOOM = 1.0f;

    public interface OnPhotoTapListener {
        /** x and y are the tap's place on the picture, from 0 to 1. */
        void onPhotoTap(View view, float x, float y);
    }

    public interface OnMatrixChangedListener {
        /** The picture's displayed area, in view coordinates. */
        void onMatrixChanged(RectF rect);
    }

    private final ImageView imageView;
    private final Matrix matrix = new Matrix();
    private float scale = 1.0f;
    private OnPhotoTapListener photoTapListener;
    private OnMatrixChangedListener matrixChangedListener;

    public ImageAttacher(ImageView view) {
        imageView = view;
        imageView.setScaleType(ImageView.ScaleType.MATRIX);
        final ScaleGestureDetector scaleDetector = new ScaleGestureDetector(view.getContext(),
                new ScaleGestureDetector.SimpleOnScaleGestureListener() {
                    @Override
                    public boolean onScale(ScaleGestureDetector detector) {
                        float factor = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, scale * detector.getScaleFactor())) / scale;
                        scale *= factor;
                        matrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                        imageView.setImageMatrix(matrix);
                        RectF rect = displayRect();
                        if (matrixChangedListener != null && rect != null) {
                            matrixChangedListener.onMatrixChanged(rect);
                        }
                        return true;
                    }
                });
        final GestureDetector tapDetector = new GestureDetector(view.getContext(),
                new GestureDetector.SimpleOnGestureListener() {
                    @Override
                    public boolean onSingleTapConfirmed(MotionEvent e) {
                        RectF rect = displayRect();
                        if (photoTapListener != null && rect != null && rect.contains(e.getX(), e.getY())) {
                            photoTapListener.onPhotoTap(imageView, (e.getX() - rect.left) / rect.width(),
                                    (e.getY() - rect.top) / rect.height());
                        }
                        return true;
                    }
                });
        imageView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                scaleDetector.onTouchEvent(event);
                tapDetector.onTouchEvent(event);
                return true;
            }
        });
    }

    public void setOnMatrixChangeListener(OnMatrixChangedListener listener) {
        matrixChangedListener = listener;
    }

    public void setOnPhotoTapListener(OnPhotoTapListener listener) {
        photoTapListener = listener;
    }

    private RectF displayRect() {
        Drawable d = imageView.getDrawable();
        if (d == null) {
            return null;
        }
        RectF rect = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
        matrix.mapRect(rect);
        return rect;
    }
}
