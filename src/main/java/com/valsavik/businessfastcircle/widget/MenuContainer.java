package com.valsavik.businessfastcircle.widget;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 菜单容器: a grid of menu entries, each an icon with its title below, filled row by row with
 * a set number of equal-width columns. The setters only record the settings; show() builds the
 * grid from them. A tap on an entry reports its index in the title array.
 */
public class MenuContainer extends LinearLayout {

    private String[] mTitleArray = new String[0];
    private int[] mIconArray = new int[0];
    private int mColumnNum = 4;
    private int mIconWidth = LayoutParams.WRAP_CONTENT;
    private int mIconHeight = LayoutParams.WRAP_CONTENT;
    private int mTextPaddingTop;
    private ImageView.ScaleType mIconScaleType = ImageView.ScaleType.FIT_CENTER;
    /**
     * In sp.
     */
    private int mTextSize = 12;
    private OnItemClickListener mItemClickListener;

    public MenuContainer(Context context) {
        this(context, null);
    }

    public MenuContainer(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MenuContainer(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(VERTICAL);
    }

    public void setTitleArray(String[] titleArray) {
        mTitleArray = titleArray;
    }

    public void setIconArray(int[] iconArray) {
        mIconArray = iconArray;
    }

    public void setColumnNum(int columnNum) {
        mColumnNum = columnNum;
    }

    public void setIconWidth(int iconWidth) {
        mIconWidth = iconWidth;
    }

    public void setIconHeight(int iconHeight) {
        mIconHeight = iconHeight;
    }

    public void setTextPaddingTop(int textPaddingTop) {
        mTextPaddingTop = textPaddingTop;
    }

    public void setIconScaleType(ImageView.ScaleType iconScaleType) {
        mIconScaleType = iconScaleType;
    }

    public void setTextSize(int textSize) {
        mTextSize = textSize;
    }

    public void setItemClickListener(OnItemClickListener itemClickListener) {
        mItemClickListener = itemClickListener;
    }

    /**
     * 按当前设置生成菜单
     */
    public void show() {
        removeAllViews();
        LinearLayout row = null;
        for (int i = 0; i < mTitleArray.length; i++) {
            if (i % mColumnNum == 0) {
                row = new LinearLayout(getContext());
                row.setOrientation(HORIZONTAL);
                // Every row keeps all its columns, so a short last row lines up with the ones
                // above it.
                row.setWeightSum(mColumnNum);
                addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            }
            row.addView(createItem(i), new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }
    }

    private View createItem(final int index) {
        LinearLayout item = new LinearLayout(getContext());
        item.setOrientation(VERTICAL);
        item.setGravity(Gravity.CENTER_HORIZONTAL);

        ImageView iconIV = new ImageView(getContext());
        iconIV.setScaleType(mIconScaleType);
        if (index < mIconArray.length) {
            iconIV.setImageResource(mIconArray[index]);
        }
        item.addView(iconIV, new LayoutParams(mIconWidth, mIconHeight));

        TextView titleTV = new TextView(getContext());
        titleTV.setText(mTitleArray[index]);
        titleTV.setTextSize(TypedValue.COMPLEX_UNIT_SP, mTextSize);
        titleTV.setGravity(Gravity.CENTER);
        titleTV.setPadding(0, mTextPaddingTop, 0, 0);
        item.addView(titleTV, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        item.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mItemClickListener != null) {
                    mItemClickListener.onItemClick(index);
                }
            }
        });
        return item;
    }

    public interface OnItemClickListener {
        void onItemClick(int position);
    }
}
