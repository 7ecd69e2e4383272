package com.valsavik.businessfastcircle.widget;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.valsavik.businessfastcircle.adapter.custom.TeamIconViewAdapter;

import java.util.List;

/**
 * 群头像: up to nine member avatars tiled in a square, one picture alone, two to four in a 2x2
 * grid, five to nine in a 3x3 grid. A short first row is centred and the rows are centred
 * vertically. The adapter makes each image view and loads its picture, so set it before the
 * data.
 */
public class TeamIconView extends ViewGroup {

    private static final int MAX_COUNT = 9;

    private TeamIconViewAdapter<Object> mAdapter;
    /**
     * Space around and between the pictures, in pixels.
     */
    private int mGap;

    public TeamIconView(Context context) {
        this(context, null);
    }

    public TeamIconView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TeamIconView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mGap = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1,
                context.getResources().getDisplayMetrics());
    }

    @SuppressWarnings("unchecked")
    public void setAdapter(TeamIconViewAdapter<?> adapter) {
        mAdapter = (TeamIconViewAdapter<Object>) adapter;
    }

    /**
     * 设置头像数据, replacing the pictures shown before. Only the first nine are shown.
     */
    public void setImagesData(List<?> imagesData) {
        removeAllViews();
        if (mAdapter == null || imagesData == null) {
            return;
        }
        int count = Math.min(imagesData.size(), MAX_COUNT);
        for (int i = 0; i < count; i++) {
            ImageView imageView = mAdapter.generateImageView(getContext());
            addView(imageView);
            mAdapter.onDisplayImage(getContext(), imageView, imagesData.get(i));
        }
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int size = Math.min(getMeasuredWidth(), getMeasuredHeight());
        if (size == 0) {
            size = Math.max(getMeasuredWidth(), getMeasuredHeight());
        }
        int cell = getCellSize(size);
        int cellSpec = MeasureSpec.makeMeasureSpec(cell, MeasureSpec.EXACTLY);
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).measure(cellSpec, cellSpec);
        }
        setMeasuredDimension(size, size);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int count = getChildCount();
        if (count == 0) {
            return;
        }
        int size = getMeasuredWidth();
        int columns = getColumns(count);
        int cell = getCellSize(size);
        int rows = (count + columns - 1) / columns;
        int firstRowCount = count - (rows - 1) * columns;
        int top = (size - rows * cell - (rows - 1) * mGap) / 2;
        for (int i = 0; i < count; i++) {
            int row;
            int column;
            int rowCount;
            if (i < firstRowCount) {
                row = 0;
                column = i;
                rowCount = firstRowCount;
            } else {
                row = (i - firstRowCount) / columns + 1;
                column = (i - firstRowCount) % columns;
                rowCount = columns;
            }
            int left = (size - rowCount * cell - (rowCount - 1) * mGap) / 2 + column * (cell + mGap);
            int cellTop = top + row * (cell + mGap);
            getChildAt(i).layout(left, cellTop, left + cell, cellTop + cell);
        }
    }

    private int getColumns(int count) {
        if (count <= 1) {
            return 1;
        }
        return count <= 4 ? 2 : 3;
    }

    private int getCellSize(int size) {
        int columns = getColumns(getChildCount());
        return Math.max(0, (size - (columns + 1) * mGap) / columns);
    }
}
