package com.valsavik.businessfastcircle.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;

import com.valsavik.businessfastcircle.adapter.custom.PinyinSortBaseAdapter;

/**
 * 拼音首字母分组标题: for a RecyclerView whose adapter is a PinyinSortBaseAdapter, puts a title
 * bar with the sort letter above the first item of each letter group, and keeps the current
 * group's title pinned at the top of the list; the next group's title pushes it up as it arrives.
 * Items without a sort letter get no title.
 */
public class PinyinSortTitleDecoration extends RecyclerView.ItemDecoration {

    private TitleAttributes mAttributes;
    private Paint mBackgroundPaint;
    private Paint mTextPaint;
    private Rect mTextBounds = new Rect();

    public PinyinSortTitleDecoration(TitleAttributes attributes) {
        mAttributes = attributes;
        mBackgroundPaint = new Paint();
        mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        PinyinSortBaseAdapter adapter = getAdapter(parent);
        int position = parent.getChildAdapterPosition(view);
        if (adapter != null && position != RecyclerView.NO_POSITION && isGroupFirst(adapter, position)) {
            outRect.set(0, mAttributes.mItemHeight, 0, 0);
        } else {
            outRect.set(0, 0, 0, 0);
        }
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        PinyinSortBaseAdapter adapter = getAdapter(parent);
        if (adapter == null) {
            return;
        }
        int left = parent.getPaddingLeft();
        int right = parent.getWidth() - parent.getPaddingRight();
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            int position = parent.getChildAdapterPosition(child);
            if (position != RecyclerView.NO_POSITION && isGroupFirst(adapter, position)) {
                RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
                int bottom = child.getTop() - params.topMargin;
                drawTitle(c, left, right, bottom - mAttributes.mItemHeight, adapter.getSortLetters(position));
            }
        }
    }

    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
        PinyinSortBaseAdapter adapter = getAdapter(parent);
        if (adapter == null || parent.getChildCount() == 0) {
            return;
        }
        int position = parent.getChildAdapterPosition(parent.getChildAt(0));
        if (position == RecyclerView.NO_POSITION) {
            return;
        }
        String letter = adapter.getSortLetters(position);
        if (TextUtils.isEmpty(letter)) {
            return;
        }
        int top = parent.getPaddingTop();
        int nextPosition = adapter.getNextSortLetterPosition(position);
        if (nextPosition != -1 && parent.getLayoutManager() != null) {
            View nextView = parent.getLayoutManager().findViewByPosition(nextPosition);
            if (nextView != null) {
                // The next group's title sits right above its first item; once it reaches the
                // pinned title, the pinned one moves up with it.
                int nextTitleTop = nextView.getTop() - mAttributes.mItemHeight;
                if (nextTitleTop < top + mAttributes.mItemHeight) {
                    top = nextTitleTop - mAttributes.mItemHeight;
                }
            }
        }
        drawTitle(c, parent.getPaddingLeft(), parent.getWidth() - parent.getPaddingRight(), top, letter);
    }

    private void drawTitle(Canvas c, int left, int right, int top, String letter) {
        mBackgroundPaint.setColor(mAttributes.mBackgroundColor);
        c.drawRect(left, top, right, top + mAttributes.mItemHeight, mBackgroundPaint);
        mTextPaint.setColor(mAttributes.mTextColor);
        mTextPaint.setTextSize(mAttributes.mTextSize);
        mTextPaint.getTextBounds(letter, 0, letter.length(), mTextBounds);
        float baseline = top + mAttributes.mItemHeight / 2f + mTextBounds.height() / 2f;
        c.drawText(letter, left + mAttributes.mTextPadding, baseline, mTextPaint);
    }

    private boolean isGroupFirst(PinyinSortBaseAdapter adapter, int position) {
        String letter = adapter.getSortLetters(position);
        if (TextUtils.isEmpty(letter)) {
            return false;
        }
        return position == 0 || !letter.equals(adapter.getSortLetters(position - 1));
    }

    private PinyinSortBaseAdapter getAdapter(RecyclerView parent) {
        return parent.getAdapter() instanceof PinyinSortBaseAdapter ? (PinyinSortBaseAdapter) parent.getAdapter() : null;
    }

    /**
     * 标题样式. Sizes are given in sp (text) and dp (height, padding) and kept in pixels.
     */
    public static class TitleAttributes {

        private Context mContext;
        private int mBackgroundColor;
        private int mTextColor;
        private int mTextSize;
        private int mItemHeight;
        private int mTextPadding;

        public TitleAttributes(Context context) {
            mContext = context;
        }

        public TitleAttributes setBackgroundColor(int backgroundColor) {
            mBackgroundColor = backgroundColor;
            return this;
        }

        public TitleAttributes setTextColor(int textColor) {
            mTextColor = textColor;
            return this;
        }

        public TitleAttributes setTextSize(int sp) {
            mTextSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp,
                    mContext.getResources().getDisplayMetrics());
            return this;
        }

        public TitleAttributes setItemHeight(int dp) {
            mItemHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                    mContext.getResources().getDisplayMetrics());
            return this;
        }

        public TitleAttributes setTextPadding(int dp) {
            mTextPadding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                    mContext.getResources().getDisplayMetrics());
            return this;
        }
    }
}
