// Stand-in for Android-PickerView 4.x (com.bigkoo.pickerview.view): a picker of linked options (e.g. province,
// city, area), one list column per level. Choosing a row in a column reloads the columns after it with that
// row's children, starting at their first row; 确定 hands the chosen row of each column to the
// OnOptionsSelectListener (0 for a column that isn't shown).
package com.bigkoo.pickerview.view;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.bigkoo.pickerview.configure.PickerOptions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class OptionsPickerView<T> extends BasePickerView {
    private List<T> mOptions1Items = Collections.emptyList();
    private List<List<T>> mOptions2Items;
    private List<List<List<T>>> mOptions3Items;
    private final int[] mSelected = new int[3];
    private final ListView[] mColumns = new ListView[3];

    public OptionsPickerView(PickerOptions options) {
        super(options);
    }

    public void setPicker(List<T> options1Items, List<List<T>> options2Items) {
        setPicker(options1Items, options2Items, null);
    }

    public void setPicker(List<T> options1Items, List<List<T>> options2Items, List<List<List<T>>> options3Items) {
        mOptions1Items = options1Items != null ? options1Items : Collections.<T>emptyList();
        mOptions2Items = options2Items;
        mOptions3Items = options2Items != null ? options3Items : null;
        mSelected[0] = 0;
        mSelected[1] = 0;
        mSelected[2] = 0;
        reload(0);
    }

    @Override
    protected View createContentView() {
        LinearLayout content = new LinearLayout(mContext);
        content.setOrientation(LinearLayout.HORIZONTAL);
        for (int i = 0; i < mColumns.length; i++) {
            final int column = i;
            ListView listView = new ListView(mContext);
            listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    mSelected[column] = position;
                    for (int next = column + 1; next < mSelected.length; next++) {
                        mSelected[next] = 0;
                    }
                    reload(column + 1);
                }
            });
            mColumns[i] = listView;
            content.addView(listView, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
        }
        reload(0);
        return content;
    }

    @Override
    protected void returnData(View submitView) {
        if (mPickerOptions.optionsSelectListener != null) {
            mPickerOptions.optionsSelectListener.onOptionsSelect(mSelected[0], mSelected[1], mSelected[2], submitView);
        }
    }

    /** The rows of a column for the rows chosen in the columns before it; null if the column isn't used. */
    private List<T> itemsOf(int column) {
        if (column == 0) {
            return mOptions1Items;
        }
        if (column == 1) {
            if (mOptions2Items == null) {
                return null;
            }
            List<T> cities = childOf(mOptions2Items, mSelected[0]);
            return cities != null ? cities : Collections.<T>emptyList();
        }
        if (mOptions3Items == null) {
            return null;
        }
        List<List<T>> cities = childOf(mOptions3Items, mSelected[0]);
        List<T> areas = cities != null ? childOf(cities, mSelected[1]) : null;
        return areas != null ? areas : Collections.<T>emptyList();
    }

    private static <E> E childOf(List<E> list, int index) {
        return index >= 0 && index < list.size() ? list.get(index) : null;
    }

    private void reload(int fromColumn) {
        for (int column = fromColumn; column < mColumns.length; column++) {
            ListView listView = mColumns[column];
            if (listView == null) {
                continue;
            }
            List<T> items = itemsOf(column);
            if (items == null) {
                listView.setVisibility(View.GONE);
                continue;
            }
            List<String> texts = new ArrayList<>();
            for (T item : items) {
                texts.add(String.valueOf(item));
            }
            listView.setVisibility(View.VISIBLE);
            listView.setAdapter(new ArrayAdapter<>(mContext, android.R.layout.simple_list_item_single_choice, texts));
            if (!texts.isEmpty()) {
                listView.setItemChecked(mSelected[column], true);
            }
        }
    }
}
