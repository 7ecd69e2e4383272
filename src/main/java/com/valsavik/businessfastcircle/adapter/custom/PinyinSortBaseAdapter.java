/*
 * Base for a recycler adapter whose rows carry sort letters. It views the constructor's data list
 * as PinyinSortBean items and offers lookups for a row's letter, for the first row with a given
 * letter and for the next row where the letter changes. setDataList refills that same list and
 * redraws.
 */
package com.valsavik.businessfastcircle.adapter.custom;

import android.content.Context;

import com.valsavik.businessfastcircle.adapter.recycler.RecyclerCommonAdapter;
import com.valsavik.businessfastcircle.bean.PinyinSortBean;

import java.util.ArrayList;
import java.util.List;

public abstract class PinyinSortBaseAdapter<T> extends RecyclerCommonAdapter<T> {

    /**
     * List集合
     */
    protected List<PinyinSortBean> mDataList;

    public PinyinSortBaseAdapter(Context context, int itemLayoutId, List<T> datas) {
        super(context, itemLayoutId,datas);

        // The unchecked cast does no check; elements must be PinyinSortBean or a subtype, or the
        // lookups below throw ClassCastException when they read one.
        mDataList = (List<PinyinSortBean>) datas;
    }

    public List<PinyinSortBean> getDataList() {
        return mDataList;
    }

    public void setDataList(List<PinyinSortBean> dataList) {
        // The rows come from the list given to the constructor, so the new items go into that
        // same list; a copy first, as dataList may be that list itself.
        List<PinyinSortBean> newList = new ArrayList<>(dataList);
        mDataList.clear();
        mDataList.addAll(newList);
        notifyDataSetChanged();
    }

    /**
     * 获取指定位置的首字母
     */
    public String getSortLetters(int position) {
        // Returns null for an empty list; a position outside a non-empty list throws from get.
        if (mDataList == null || mDataList.isEmpty()) {
            return null;
        }
        return mDataList.get(position).getSortLetters();
    }

    /**
     * 根据首字母获取首次出现该首字母的位置
     */
    public int getSortLettersFirstPosition(String sortLetter) {
        if (mDataList == null || mDataList.isEmpty()) {
            return -1;
        }

        for (int i = 0; i < mDataList.size(); i++) {
            String sortName = mDataList.get(i).getSortLetters();
            // Each item needs a non-null letter for equals; the first match wins, so for letters
            // A, B, B a search for B gives 1.
            if (sortName.equals(sortLetter)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * 获取下一个不是同一首字母的开始位置
     */
    public int getNextSortLetterPosition(int position) {
        if (mDataList == null || mDataList.isEmpty()) {
            return -1;
        }

        int size = mDataList.size();
        // With 3 rows and position 2, 3 <= 3, so there is no next row and -1 is returned.
        if (size <= position + 1) {
            return -1;
        }

        // Scans forward from the next row: for letters A, A, B and position 0 it returns 2, and it
        // returns -1 if all later rows share the letter.
        for (int i = position + 1; i < mDataList.size(); i++) {
            String sortName = mDataList.get(position).getSortLetters();
            String nextSortName = mDataList.get(i).getSortLetters();
            if (!sortName.equals(nextSortName)) {
                return i;
            }
        }
        return -1;
    }
}
