/*
 * A RecyclerView adapter for a contact list that mixes three row kinds, picked by each item's
 * getItemType: a function entry with icon, name and count badge, a friend row with an optional
 * initial-letter header, and a star-friend row. onCreateViewHolder inflates the layout and holder
 * class for the type. onBindViewHolder casts the item and holder to the classes for that type and
 * fills them, then attaches click and long-click listeners. Those listeners pass the row's current
 * adapter position to the registered OnItemClickListener.
 */
package com.valsavik.businessfastcircle.adapter.custom;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.makeramen.roundedimageview.RoundedImageView;
import com.valsavik.businessfastcircle.R;
import com.valsavik.businessfastcircle.bean.AbsContactItemBean;
import com.valsavik.businessfastcircle.bean.CategoryBean;
import com.valsavik.businessfastcircle.bean.ContactFriendItemBean;
import com.valsavik.businessfastcircle.bean.FunContactItem;
import com.netease.nim.uikit.common.ui.drop.DropFake;

import java.util.ArrayList;
import java.util.List;

public class ContactsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context mContext;
    /**
     * Rows in display order; the runtime class of each item must match the cast that
     * onBindViewHolder uses for its type.
     */
    private List<AbsContactItemBean> mContactList;

    /**
     * The caller's list is kept by reference as the row source, not copied.
     */
    public ContactsAdapter(Context context, List<AbsContactItemBean> contactList) {
        mContactList = new ArrayList<>();
        mContext = context;
        mContactList = contactList;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Stays null for any view type other than the three handled below.
        RecyclerView.ViewHolder viewHolder = null;
        switch (viewType) {
            case AbsContactItemBean.ItemType.TYPE_FUN:
                // With a null parent, the layout_ attributes on the row root in the XML are not
                // applied.
                viewHolder = new FunViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_contact_fun, null));
                break;
            case AbsContactItemBean.ItemType.TYPE_FRIEND:
                viewHolder = new FriendViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_contact_friend, null));
                break;
            case AbsContactItemBean.ItemType.TYPE_START_FRIEND:
                viewHolder = new StarFriendViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_contact_star_friend, null));
                break;
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The type is read again from the item, so each case can cast the item and the holder to
        // the classes that onCreateViewHolder created for that type.
        switch (getItemViewType(position)) {
            case AbsContactItemBean.ItemType.TYPE_FUN:
                FunContactItem item = (FunContactItem) mContactList.get(position);
                ((FunViewHolder) holder).mIconIV.setImageResource(item.getIcon());
                ((FunViewHolder) holder).mNameTV.setText(item.getName());

                // The badge is hidden for a count of zero or less, but its text is still set: a
                // count of 3 shows "3", while a count of 0 hides a badge reading "0".
                if (item.getNum() > 0) {
                    ((FunViewHolder) holder).mNumDF.setVisibility(View.VISIBLE);
                } else {
                    ((FunViewHolder) holder).mNumDF.setVisibility(View.GONE);
                }
                ((FunViewHolder) holder).mNumDF.setText(item.getNum() + "");

                break;
            case AbsContactItemBean.ItemType.TYPE_FRIEND:
                ContactFriendItemBean ContactFriendItemBean = (ContactFriendItemBean) mContactList.get(position);
                // Only rows flagged to show a letter display the header; the others hide it, so a
                // recycled holder does not keep the header of an earlier row.
                if (ContactFriendItemBean.isShowLetter()) {
                    ((FriendViewHolder) holder).mLabelTV.setVisibility(View.VISIBLE);
                    ((FriendViewHolder) holder).mLabelTV.setText(ContactFriendItemBean.getSortLetter());
                } else {
                    ((FriendViewHolder) holder).mLabelTV.setVisibility(View.GONE);
                }

                // Glide loads the user's avatar into the rounded image, tied to the adapter's
                // context.
                Glide.with(mContext).load(ContactFriendItemBean.getUserBean().getAvatar()).into(((FriendViewHolder) holder).mAvatarRIV);
                ((FriendViewHolder) holder).mNameTV.setText(ContactFriendItemBean.getUserBean().getNickname());

                // The level badge shows only when the user type is the string "2"; equals is
                // called on getUserType, so the bean must return a non-null type.
                if (ContactFriendItemBean.getUserBean().getUserType().equals("2")) {
                    ((FriendViewHolder) holder).mTypeStatus.setVisibility(View.VISIBLE);
                    ((FriendViewHolder) holder).mStatusLevelTV.setText(ContactFriendItemBean.getUserBean().getLevel() + "");
                } else {
                    ((FriendViewHolder) holder).mTypeStatus.setVisibility(View.GONE);
                }

                break;
            case AbsContactItemBean.ItemType.TYPE_START_FRIEND:
                ContactFriendItemBean starFriendItemBean = (ContactFriendItemBean) mContactList.get(position);
                // The top section of a star-friend row shows only when the user bean's isAdd is
                // true; otherwise it is hidden, so a recycled holder does not keep it.
                if (starFriendItemBean.getUserBean().isAdd()) {
                    ((StarFriendViewHolder) holder).mStarTopLL.setVisibility(View.VISIBLE);
                } else {
                    ((StarFriendViewHolder) holder).mStarTopLL.setVisibility(View.GONE);
                }

                ContactFriendItemBean starFriendItemBean2 = (ContactFriendItemBean) mContactList.get(position);
                Glide.with(mContext).load(starFriendItemBean2.getUserBean().getAvatar()).into(((StarFriendViewHolder) holder).mStarAvatarRIV);
                ((StarFriendViewHolder) holder).mStarNameTV.setText(starFriendItemBean2.getUserBean().getNickname());

                if (starFriendItemBean2.getUserBean().getUserType().equals("2")) {
                    ((StarFriendViewHolder) holder).mTypeStatus.setVisibility(View.VISIBLE);
                    ((StarFriendViewHolder) holder).mStatusLevelTV.setText(starFriendItemBean2.getUserBean().getLevel() + "");
                } else {
                    ((StarFriendViewHolder) holder).mTypeStatus.setVisibility(View.GONE);
                }

                break;
        }
        // The row position goes into setListener's viewType parameter; the base isEnabled accepts
        // any value, so each bound row gets listeners, and these replace the ones from the
        // holder's earlier binding.
        setListener(holder, position);
    }

    @Override
    public int getItemCount() {
        // Row count is the size of the backing list; an empty list gives no rows.
        return mContactList.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The item's own type code drives both onCreateViewHolder and onBindViewHolder.
        return mContactList.get(position).getItemType();
    }

    /**
     * Returns true for every argument, so listeners are attached to all rows unless a subclass
     * overrides it; setListener passes it the row position.
     */
    protected boolean isEnabled(int viewType) {
        return true;
    }

    private void setListener(final RecyclerView.ViewHolder viewHolder, int viewType) {
        if (!isEnabled(viewType)) {
            return;
        }

        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener field is read at click time, so a listener set after binding still
                // gets clicks.
                if (mOnItemClickListener != null) {
                    // getAdapterPosition gives the row's current position, which can differ from
                    // the bind-time position after inserts or removals, and can be
                    // RecyclerView.NO_POSITION while layout changes are pending.
                    int position = viewHolder.getAdapterPosition();
                    mOnItemClickListener.onItemClick(v, viewHolder, position);
                }
            }
        });

        viewHolder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (mOnItemClickListener != null) {
                    int position = viewHolder.getAdapterPosition();
                    return mOnItemClickListener.onItemLongClick(v, viewHolder, position);
                }

                // Without a listener, the long press is not consumed.
                return false;
            }
        });
    }


    /**
     * Null until setOnItemClickListener is called; the click handlers check it on each event.
     */
    public ContactsAdapter.OnItemClickListener mOnItemClickListener;

    public void setOnItemClickListener(ContactsAdapter.OnItemClickListener listener) {
        this.mOnItemClickListener = listener;
    }

    // 条目点击监听接口
    public interface OnItemClickListener {
        void onItemClick(View itemView, RecyclerView.ViewHolder viewHolder, int position); //点击item响应的方法

        boolean onItemLongClick(View itemView, RecyclerView.ViewHolder viewHolder, int position); //长按item响应的方法
    }

    /**
     * Overwrites the id and name of a function entry with the category's values; position counts
     * from list index 2, so position 0 updates index 2. That item must be a FunContactItem, and
     * the category id must parse as an integer or Integer.valueOf throws NumberFormatException.
     */
    public void updateGroupDate(int position, CategoryBean category) {
        FunContactItem item = (FunContactItem) mContactList.get(position + 2);
        item.setId(Integer.valueOf(category.getId()));
        item.setName(category.getName());
        // Stores back the same object that was changed in place; no notify call is made here, so
        // the shown row changes only once the adapter is notified.
        mContactList.set(position + 2, item);
    }

    /**
     * 趣圈ViewHolder
     */
    public class FunViewHolder extends RecyclerView.ViewHolder{
        ImageView mIconIV; //图标icon
        TextView  mNameTV; //分组标题
        DropFake  mNumDF;  //分组数量提示

        public FunViewHolder(View itemView) {
            super(itemView);

            // Child views are found once per holder and reused on every bind.
            mIconIV = itemView.findViewById(R.id.iv_item_contact_fun_icon);
            mNameTV = itemView.findViewById(R.id.tv_item_contact_fun_title);
            mNumDF  = itemView.findViewById(R.id.df_item_contact_fun_num);
        }
    }

    /**
     * 好友ViewHolder
     */
    public class FriendViewHolder extends RecyclerView.ViewHolder{
        TextView mLabelTV; //首字母分组
        RoundedImageView mAvatarRIV; //头像
        TextView mNameTV; //用户名
        View mTypeStatus;
        TextView mStatusLevelTV;

        public FriendViewHolder(@NonNull View itemView) {
            super(itemView);

            mLabelTV = itemView.findViewById(R.id.tv_item_contact_friend_label);
            mAvatarRIV = itemView.findViewById(R.id.riv_item_contact_friend_avatar);
            mNameTV = itemView.findViewById(R.id.riv_item_contact_friend_name);

            // Both friend holders look up the level badge and its text by the same ids.
            mTypeStatus = itemView.findViewById(R.id.view_layout_level);
            mStatusLevelTV = itemView.findViewById(R.id.tv_layout_level_level);
        }
    }

    /**
     * 星友ViewHolder
     */
    public class StarFriendViewHolder extends RecyclerView.ViewHolder{
        RoundedImageView mStarAvatarRIV; //头像
        TextView         mStarNameTV;    //名字
        LinearLayout     mStarTopLL;
        View mTypeStatus;
        TextView mStatusLevelTV;

        public StarFriendViewHolder(@NonNull View itemView) {
            super(itemView);

            mStarAvatarRIV = itemView.findViewById(R.id.riv_item_contact_star_friend_avatar);
            mStarNameTV = itemView.findViewById(R.id.riv_item_contact_star_friend_name);
            // Shown or hidden in onBindViewHolder based on the user's isAdd flag.
            mStarTopLL = itemView.findViewById(R.id.ll_item_contact_star_friend_top);

            mTypeStatus = itemView.findViewById(R.id.view_layout_level);
            mStatusLevelTV = itemView.findViewById(R.id.tv_layout_level_level);
        }
    }

}
