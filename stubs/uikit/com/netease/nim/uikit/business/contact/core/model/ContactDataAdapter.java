// Stand-in for the NetEase IM UI kit: a ListView adapter over what a ContactDataProvider gives for a
// query, grouped under title rows when a ContactGroupStrategy is set. Each item type is shown by the
// holder class registered with addViewHolder.
package com.netease.nim.uikit.business.contact.core.model;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.netease.nim.uikit.business.contact.core.item.AbsContactItem;
import com.netease.nim.uikit.business.contact.core.item.LabelItem;
import com.netease.nim.uikit.business.contact.core.provider.ContactDataProvider;
import com.netease.nim.uikit.business.contact.core.query.TextQuery;
import com.netease.nim.uikit.business.contact.core.viewholder.AbsContactViewHolder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ContactDataAdapter extends BaseAdapter {
    private final Context mContext;
    private final ContactGroupStrategy mGroupStrategy;
    private final ContactDataProvider mDataProvider;
    private final SparseArray<Class<? extends AbsContactViewHolder>> mHolderClasses = new SparseArray<>();
    private final List<Integer> mViewTypes = new ArrayList<>();
    private final List<AbsContactItem> mItems = new ArrayList<>();

    public ContactDataAdapter(Context context, ContactGroupStrategy groupStrategy, ContactDataProvider dataProvider) {
        mContext = context;
        mGroupStrategy = groupStrategy;
        mDataProvider = dataProvider;
    }

    /** 须在设给列表之前登记所有类型 */
    public void addViewHolder(int itemType, Class<? extends AbsContactViewHolder> holderClass) {
        mHolderClasses.put(itemType, holderClass);
        if (!mViewTypes.contains(itemType)) {
            mViewTypes.add(itemType);
        }
    }

    public void query(String text) {
        query(new TextQuery(text));
    }

    public void query(TextQuery query) {
        List<AbsContactItem> items = mDataProvider.provide(query);
        mItems.clear();
        if (items != null) {
            mItems.addAll(mGroupStrategy == null ? items : group(items));
        }
        notifyDataSetChanged();
        onPostLoad(mItems.isEmpty(), query.text, true);
    }

    /**
     * 一次查询结束
     *
     * @param all 结果是否已全部给出
     */
    protected void onPostLoad(boolean empty, String query, boolean all) {
    }

    private List<AbsContactItem> group(List<AbsContactItem> items) {
        Map<String, List<AbsContactItem>> groups = new LinkedHashMap<>();
        for (AbsContactItem item : items) {
            String group = mGroupStrategy.belongs(item);
            List<AbsContactItem> members = groups.get(group);
            if (members == null) {
                members = new ArrayList<>();
                groups.put(group, members);
            }
            members.add(item);
        }
        List<String> keys = new ArrayList<>(groups.keySet());
        Collections.sort(keys, new Comparator<String>() {
            @Override
            public int compare(String a, String b) {
                return Integer.compare(mGroupStrategy.getOrder(a), mGroupStrategy.getOrder(b));
            }
        });
        List<AbsContactItem> result = new ArrayList<>();
        for (String key : keys) {
            String title = key == null ? null : mGroupStrategy.getTitle(key);
            if (title != null && title.length() > 0) {
                result.add(new LabelItem(title));
            }
            result.addAll(groups.get(key));
        }
        return result;
    }

    @Override
    public int getCount() {
        return mItems.size();
    }

    @Override
    public Object getItem(int position) {
        return position >= 0 && position < mItems.size() ? mItems.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return Math.max(1, mViewTypes.size());
    }

    @Override
    public int getItemViewType(int position) {
        return mViewTypes.indexOf(mItems.get(position).getItemType());
    }

    @SuppressWarnings("unchecked")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        AbsContactItem item = mItems.get(position);
        AbsContactViewHolder<AbsContactItem> holder;
        if (convertView == null) {
            holder = createHolder(item.getItemType());
            convertView = holder.inflate(LayoutInflater.from(mContext));
            convertView.setTag(holder);
        } else {
            holder = (AbsContactViewHolder<AbsContactItem>) convertView.getTag();
        }
        holder.refresh(this, position, item);
        return convertView;
    }

    @SuppressWarnings("unchecked")
    private AbsContactViewHolder<AbsContactItem> createHolder(int itemType) {
        Class<?> holderClass = mHolderClasses.get(itemType);
        if (holderClass == null) {
            throw new IllegalStateException("no view holder for item type " + itemType);
        }
        try {
            java.lang.reflect.Constructor<?> constructor = holderClass.getDeclaredConstructor();
            constructor.setAccessible(true);
            return (AbsContactViewHolder<AbsContactItem>) constructor.newInstance();
        } catch (Exception e) {
            throw new IllegalStateException("cannot create " + holderClass.getName(), e);
        }
    }
}
