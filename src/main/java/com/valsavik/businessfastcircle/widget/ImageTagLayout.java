/*
 * Hosts a full-size PhotoView and overlays tag views whose positions are stored as fractions of
 * the displayed image. Each time PhotoView reports a new display rectangle, the matrix callback
 * moves every tag to its fraction of that rectangle and keeps the rectangle in tempRectF. addTag
 * uses tempRectF to place a new tag, so at least one matrix change must have happened before tags
 * are added. addTag also saves PhotoView's current zoom/pan matrix, which onLayout puts back on
 * each layout pass.
 */
package com.valsavik.businessfastcircle.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.github.chrisbanes.photoview.OnMatrixChangedListener;
import com.github.chrisbanes.photoview.OnPhotoTapListener;
import com.github.chrisbanes.photoview.PhotoView;
import com.valsavik.businessfastcircle.R;
import com.valsavik.businessfastcircle.bean.PictureTagBean;
import com.valsavik.businessfastcircle.util.LogUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 带直接放图片的控件
 */

public class ImageTagLayout extends FrameLayout implements View.OnClickListener, View.OnLongClickListener {

    private static final String TAG = "ImageTagLayout";

    /**
     * Tag views in the order they were added; each view's tag holds its TagBean, which the matrix
     * callback reads back. Created lazily by addTag.
     */
    private List<View> tagList;

    private PhotoView photoView;
    /**
     * Last image rectangle reported by PhotoView, in this layout's coordinates; null until the
     * first matrix change.
     */
    private RectF tempRectF;
    /**
     * Copy of PhotoView's supplementary (user zoom/pan) matrix, taken in addTag and reapplied in
     * onLayout.
     */
    private Matrix photoViewMatrix;

    private OnTagClickListener mOnTagClickListener;
    private OnTagLongClickListener mOnTagLongClickListener;
    private OnLayoutReadyListener onLayoutReadyListener;

    boolean firstLoadPhotoView = true;


    public ImageTagLayout(Context context) {
        this(context,null);
    }

    public ImageTagLayout(Context context, AttributeSet attrs) {
        this(context, attrs,0);
    }

    public ImageTagLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context){

        LogUtil.e(TAG,"initView："+this);

        photoView = new PhotoView(context);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
        addView(photoView,params);

        photoView.setOnMatrixChangeListener(new OnMatrixChangedListener() {
            @Override
            public void onMatrixChanged(RectF rect) {

                Log.e(TAG, "onMatrixChanged: "+rect+","+this );

                if (tagList != null && tagList.size() > 0){

                    for (View view:tagList){
                        TagBean tagBean = (TagBean) view.getTag();
                        // Converts the fractions to pixels inside the current image rectangle:
                        // with sx 0.25, left 100 and right 500, xDis is 0.25 * 400 = 100 and the
                        // tag's left edge goes to x 200.
                        float xDis = tagBean.sx * (rect.right-rect.left);
                        float yDis = tagBean.sy * (rect.bottom-rect.top);
                        view.setX(rect.left + xDis);
                        view.setY(rect.top + yDis);
                    }
                }
                // Stored so addTag can place tags added later without waiting for another matrix
                // change.
                tempRectF = rect;

                if (onLayoutReadyListener != null){

                    Log.e(TAG, "onMatrixChanged: onLayoutReadyListener："+this);
                    onLayoutReadyListener.onLayoutReady();
                    // Cleared after firing, so each registered listener is notified only once, on
                    // the first matrix change after it was set.
                    onLayoutReadyListener = null;
                }

            }
        });

        photoView.setOnPhotoTapListener(new OnPhotoTapListener() {
            @Override
            public void onPhotoTap(ImageView view, float x, float y) {
            }
        });
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);

        // Reapplies the zoom/pan captured by the last addTag whenever the layout is laid out
        // again, so tags and image keep the same transform.
        if (photoViewMatrix != null){

            photoView.setDisplayMatrix(photoViewMatrix);
        }
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public boolean onLongClick(View v) {
        return false;
    }

    public void setOnTagClickListener(OnTagClickListener onTagClickListener) {
        mOnTagClickListener = onTagClickListener;
    }

    public void setOnTagLongClickListener(OnTagLongClickListener onTagLongClickListener) {
        mOnTagLongClickListener = onTagLongClickListener;
    }

    public void setOnLayoutReadyListener(OnLayoutReadyListener onLayoutReadyListener) {
        this.onLayoutReadyListener = onLayoutReadyListener;
    }

    public void addTag(TagBean tagBean) {

        if (photoViewMatrix == null) {
            photoViewMatrix = new Matrix();
        }
        // Snapshots the user transform at the moment a tag is added; onLayout depends on this
        // copy.
        photoView.getSuppMatrix(photoViewMatrix);

        if (tagList == null) {
            tagList = new ArrayList<>();
        }

        View view = null;
        TextView textView;
        int direction = ((PictureTagBean)tagBean.object).getDirection();
        // Only direction 0 (horizontal) and 1 (vertical) inflate a view; any other value adds
        // no tag.
        switch (direction){

            case PictureTagBean.HORIZONTAL:

                // Inflated with no parent; the WRAP_CONTENT params are supplied when the view is
                // added below.
                view = LayoutInflater.from(getContext()).inflate(R.layout.layout_image_tag_horizontal,null);
                break;

            case PictureTagBean.VERTICAL:

                view = LayoutInflater.from(getContext()).inflate(R.layout.layout_image_tag_vertical,null);
                break;

            default:

                return;
        }

        textView = (TextView) view.findViewById(R.id.tv_layout_image_tag);

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);

        view.setTag(tagBean);
        textView.setText(((PictureTagBean)tagBean.object).getObjectName());
        // Same fraction-to-pixel mapping as the matrix callback. This needs tempRectF from an
        // earlier matrix change.
        float xDis = tagBean.sx * (tempRectF.right-tempRectF.left);
        float yDis = tagBean.sy * (tempRectF.bottom-tempRectF.top);
        view.setX(tempRectF.left + xDis);
        view.setY(tempRectF.top + yDis);
        // The lambda set just below replaces this click listener, so taps reach
        // mOnTagClickListener with the tag's TagBean. Long clicks go to onLongClick, which returns
        // false.
        view.setOnClickListener(this);
        view.setOnLongClickListener(this);
        final View tagView = view;
        view.setOnClickListener((v)->{
            if (mOnTagClickListener!=null){
                mOnTagClickListener.onTagClick(tagView,tagBean);
            }
        });
        addView(view, params);
        tagList.add(view);
    }

    /**
     * Does nothing for a null or empty list. Each bean goes through addTag, so beans with an
     * unsupported direction are skipped.
     */
    public void addTags(List<TagBean> tagList){

        if (tagList != null && tagList.size() > 0){

            for (TagBean pictureTagBean:tagList){

                addTag(pictureTagBean);
            }
        }
    }

    /**
     * Removes only the views recorded in tagList, so the PhotoView stays. The list is then emptied
     * and can be reused by later addTag calls.
     */
    public void clearTags(){

        if (tagList != null){

            for (View view:tagList){

                if (view != null){

                    removeView(view);
                }
            }

            tagList.clear();
        }
    }

    public void setImage(String path){

        // Does not clear existing tags; callers that change the picture must call clearTags
        // themselves.
        firstLoadPhotoView = true;

        // Skips the Glide load when the hosting Activity is already finishing. Non-Activity
        // contexts always load.
        if (getContext() instanceof Activity){

            if (((Activity) getContext()).isFinishing()){
                return;
            }
        }

        Glide.with(getContext()).load(path).into(photoView);
    }

    public void setImage(Bitmap bmp){

        firstLoadPhotoView = true;
        photoView.setImageBitmap(bmp);
    }


    public interface OnTagClickListener{

        void onTagClick(View view,TagBean pictureTagObject);
    }

    public interface OnTagLongClickListener{

        void onTagLongClick(View view);
    }

    public interface OnLayoutReadyListener{

        void onLayoutReady();
    }

    /**
     * Position and payload of one tag. sx and sy scale the displayed image's width and height, so
     * values from 0 to 1 keep the tag's corner on the image. addTag casts object to
     * PictureTagBean.
     */
    public static class TagBean{

        public int id;
        public float sx;//已图片占比
        public float sy;
        public Object object;

        public TagBean(int id, float sx, float sy, Object object) {
            this.id = id;
            this.sx = sx;
            this.sy = sy;
            this.object = object;
        }
    }
}
