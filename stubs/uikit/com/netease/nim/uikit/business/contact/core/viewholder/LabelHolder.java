// Stand-in for the NetEase IM UI kit: shows a group title row.
package com.netease.nim.uikit.business.contact.core.viewholder;

import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.netease.nim.uikit.business.contact.core.item.LabelItem;
import com.netease.nim.uikit.business.contact.core.model.ContactDataAdapter;

public class LabelHolder extends AbsContactViewHolder<LabelItem> {
    private TextView mLabelTV;

    @Override
    public View inflate(LayoutInflater inflater) {
        mLabelTV = new TextView(inflater.getContext());
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8,
                inflater.getContext().getResources().getDisplayMetrics());
        mLabelTV.setPadding(padding * 2, padding, padding, padding);
        mLabelTV.setTextColor(0xFF999999);
        mLabelTV.setBackgroundColor(0xFFF2F2F2);
        return mLabelTV;
    }

    @Override
    public void refresh(ContactDataAdapter adapter, int position, LabelItem item) {
        mLabelTV.setText(item.getText());
    }
}
