// Stand-in for PhotoView 2.x's PhotoViewAttacher (com.github.chrisbanes.photoview): makes an ImageView zoomable
// through its image matrix. The image is fitted to the centre (the base matrix); the user's zoom and pan (the
// support matrix) go on top of it: pinch to zoom (1x to 3x), double tap to zoom in or back, drag to pan a zoomed
// image (at its edge the drag goes to the parent, e.g. a ViewPager). A tap on the image calls the photo tap
// listener; a long press calls the view's long click listener.
package com.github.chrisbanes.photoview;

import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewParent;
import android.widget.ImageView;

public class PhotoViewAttacher implements View.OnTouchListener, View.OnLayoutChangeListener {

    private static final float MIN_SCALE = 1f;
    private static final float MID_SCALE = 2f;
    private static final float MAX_SCALE = 3f;

    private final ImageView mImageView;
    private final Matrix mBaseMatrix = new Matrix();
    private final Matrix mSuppMatrix = new Matrix();
    private final Matrix mDrawMatrix = new Matrix();
    private final RectF mDisplayRect = new RectF();
    private final float[] mMatrixValues = new float[9];
    private final GestureDetector mGestureDetector;
    private final ScaleGestureDetector mScaleDetector;

    private OnPhotoTapListener mOnPhotoTapListener;
    private OnMatrixChangedListener mOnMatrixChangedListener;
    private float mLastTouchX;
    private float mLastTouchY;
    /**
     * Where the last tap landed, for the click it turns into; a click without a tap (performClick) counts as a tap
     * in the middle of the view.
     */
    private boolean mHasTapPoint;
    private float mTapX;
    private float mTapY;

    public PhotoViewAttacher(ImageView imageView) {
        mImageView = imageView;
        imageView.setScaleType(ImageView.ScaleType.MATRIX);
        imageView.setOnTouchListener(this);
        imageView.addOnLayoutChangeListener(this);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onTap();
            }
        });
        mScaleDetector = new ScaleGestureDetector(imageView.getContext(),
                new ScaleGestureDetector.SimpleOnScaleGestureListener() {
                    @Override
                    public boolean onScale(ScaleGestureDetector detector) {
                        float scale = getScale();
                        float factor = detector.getScaleFactor();
                        factor = Math.max(MIN_SCALE / scale, Math.min(MAX_SCALE / scale, factor));
                        mSuppMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                        applyMatrix();
                        return true;
                    }
                });
        mGestureDetector = new GestureDetector(imageView.getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                mTapX = e.getX();
                mTapY = e.getY();
                mHasTapPoint = true;
                mImageView.performClick();
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                float scale = getScale();
                if (scale < MID_SCALE) {
                    float factor = MID_SCALE / scale;
                    mSuppMatrix.postScale(factor, factor, e.getX(), e.getY());
                } else {
                    mSuppMatrix.reset();
                }
                applyMatrix();
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                mImageView.performLongClick();
            }
        });
        update();
    }

    public void setOnPhotoTapListener(OnPhotoTapListener listener) {
        mOnPhotoTapListener = listener;
    }

    public void setOnMatrixChangeListener(OnMatrixChangedListener listener) {
        mOnMatrixChangedListener = listener;
    }

    public void setOnLongClickListener(View.OnLongClickListener listener) {
        mImageView.setOnLongClickListener(listener);
    }

    /**
     * Fits the current drawable to the view again and drops the user's zoom and pan; call it after the image
     * changed.
     */
    public void update() {
        mBaseMatrix.reset();
        Drawable drawable = mImageView.getDrawable();
        float viewWidth = getViewWidth();
        float viewHeight = getViewHeight();
        if (drawable != null && viewWidth > 0 && viewHeight > 0
                && drawable.getIntrinsicWidth() > 0 && drawable.getIntrinsicHeight() > 0) {
            mBaseMatrix.setRectToRect(new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight()),
                    new RectF(0, 0, viewWidth, viewHeight), Matrix.ScaleToFit.CENTER);
        }
        mSuppMatrix.reset();
        applyMatrix();
    }

    /**
     * Copies the user's zoom and pan.
     */
    public void getSuppMatrix(Matrix matrix) {
        matrix.set(mSuppMatrix);
    }

    /**
     * Sets the user's zoom and pan (as got from getSuppMatrix); false when there is no image.
     */
    public boolean setDisplayMatrix(Matrix matrix) {
        if (mImageView.getDrawable() == null) {
            return false;
        }
        mSuppMatrix.set(matrix);
        applyMatrix();
        return true;
    }

    /**
     * The displayed image's bounds in the view, or null without an image.
     */
    public RectF getDisplayRect() {
        Matrix matrix = new Matrix(mBaseMatrix);
        matrix.postConcat(mSuppMatrix);
        return getDisplayRect(matrix);
    }

    private RectF getDisplayRect(Matrix matrix) {
        Drawable drawable = mImageView.getDrawable();
        if (drawable == null) {
            return null;
        }
        mDisplayRect.set(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        matrix.mapRect(mDisplayRect);
        return mDisplayRect;
    }

    private float getScale() {
        mSuppMatrix.getValues(mMatrixValues);
        return mMatrixValues[Matrix.MSCALE_X];
    }

    private float getViewWidth() {
        return mImageView.getWidth() - mImageView.getPaddingLeft() - mImageView.getPaddingRight();
    }

    private float getViewHeight() {
        return mImageView.getHeight() - mImageView.getPaddingTop() - mImageView.getPaddingBottom();
    }

    /**
     * Keeps the image on screen: a side smaller than the view is centred, a larger one may not leave a gap.
     */
    private void checkBounds() {
        Matrix matrix = new Matrix(mBaseMatrix);
        matrix.postConcat(mSuppMatrix);
        RectF rect = getDisplayRect(matrix);
        if (rect == null) {
            return;
        }
        float viewWidth = getViewWidth();
        float viewHeight = getViewHeight();
        float dx = 0;
        float dy = 0;
        if (rect.width() <= viewWidth) {
            dx = (viewWidth - rect.width()) / 2 - rect.left;
        } else if (rect.left > 0) {
            dx = -rect.left;
        } else if (rect.right < viewWidth) {
            dx = viewWidth - rect.right;
        }
        if (rect.height() <= viewHeight) {
            dy = (viewHeight - rect.height()) / 2 - rect.top;
        } else if (rect.top > 0) {
            dy = -rect.top;
        } else if (rect.bottom < viewHeight) {
            dy = viewHeight - rect.bottom;
        }
        mSuppMatrix.postTranslate(dx, dy);
    }

    private void applyMatrix() {
        checkBounds();
        mDrawMatrix.set(mBaseMatrix);
        mDrawMatrix.postConcat(mSuppMatrix);
        mImageView.setImageMatrix(mDrawMatrix);
        RectF rect = getDisplayRect(mDrawMatrix);
        if (mOnMatrixChangedListener != null && rect != null) {
            mOnMatrixChangedListener.onMatrixChanged(new RectF(rect));
        }
    }

    private void onTap() {
        float x = mHasTapPoint ? mTapX : mImageView.getWidth() / 2f;
        float y = mHasTapPoint ? mTapY : mImageView.getHeight() / 2f;
        mHasTapPoint = false;
        if (mOnPhotoTapListener == null) {
            return;
        }
        RectF rect = getDisplayRect();
        if (rect == null || rect.width() <= 0 || rect.height() <= 0) {
            // No image yet: the whole view stands for the photo.
            float width = Math.max(1, mImageView.getWidth());
            float height = Math.max(1, mImageView.getHeight());
            mOnPhotoTapListener.onPhotoTap(mImageView, x / width, y / height);
        } else if (rect.contains(x, y)) {
            mOnPhotoTapListener.onPhotoTap(mImageView, (x - rect.left) / rect.width(), (y - rect.top) / rect.height());
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent ev) {
        ViewParent parent = v.getParent();
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mLastTouchX = ev.getX();
                mLastTouchY = ev.getY();
                // A zoomed image keeps the drag; an unzoomed one leaves it to the parent.
                if (parent != null && getScale() > MIN_SCALE) {
                    parent.requestDisallowInterceptTouchEvent(true);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (!mScaleDetector.isInProgress() && ev.getPointerCount() == 1) {
                    drag(ev.getX() - mLastTouchX, ev.getY() - mLastTouchY, parent);
                }
                mLastTouchX = ev.getX();
                mLastTouchY = ev.getY();
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // The drag goes on from the finger that stays down.
                int remaining = ev.getActionIndex() == 0 ? 1 : 0;
                mLastTouchX = ev.getX(remaining);
                mLastTouchY = ev.getY(remaining);
                break;
            default:
                break;
        }
        mScaleDetector.onTouchEvent(ev);
        mGestureDetector.onTouchEvent(ev);
        return true;
    }

    private void drag(float dx, float dy, ViewParent parent) {
        RectF rect = getDisplayRect();
        if (getScale() <= MIN_SCALE || rect == null) {
            return;
        }
        boolean atEdge = Math.abs(dx) > Math.abs(dy)
                && ((dx > 0 && rect.left >= 0) || (dx < 0 && rect.right <= getViewWidth()));
        if (atEdge) {
            if (parent != null) {
                parent.requestDisallowInterceptTouchEvent(false);
            }
            return;
        }
        mSuppMatrix.postTranslate(dx, dy);
        applyMatrix();
    }

    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom,
                               int oldLeft, int oldTop, int oldRight, int oldBottom) {
        if (right - left != oldRight - oldLeft || bottom - top != oldBottom - oldTop) {
            update();
        }
    }
}
