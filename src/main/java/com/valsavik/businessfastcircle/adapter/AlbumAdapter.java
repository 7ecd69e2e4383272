/*
 * Binds album cards into a RecyclerView, converting each raw list item to AlbumEntity when it is
 * displayed. Tapping a card requests that album's detail with encrypted parameters, copies the
 * reply into an EAlbumBean and opens EAlbumPreviewActivity4 with it. Items are appended with
 * addList and removed with clear. Neither of those calls a notify method, so the caller must tell
 * the RecyclerView about the change afterwards.
 */
package com.valsavik.businessfastcircle.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.blankj.utilcode.util.ConvertUtils;
import com.blankj.utilcode.util.StringUtils;
import com.bumptech.glide.Glide;
import com.valsavik.businessfastcircle.R;
import com.valsavik.businessfastcircle.bean.AlbumDetailEntity;
import com.valsavik.businessfastcircle.bean.AlbumEntity;
import com.valsavik.businessfastcircle.bean.EAlbumBean;
import com.valsavik.businessfastcircle.bean.Result;
import com.valsavik.businessfastcircle.global.LocalApplication;
import com.valsavik.businessfastcircle.manager.AccountManager;
import com.valsavik.businessfastcircle.manager.RequestManager;
import com.valsavik.businessfastcircle.net.RetrofitRequestInterface;
import com.valsavik.businessfastcircle.ui.business.EAlbumPreviewActivity4;
import com.valsavik.businessfastcircle.util.ButtonUtil;
import com.valsavik.businessfastcircle.util.CustomDialogUtil;
import com.valsavik.businessfastcircle.util.GSonUtil;
import com.valsavik.businessfastcircle.util.NetworkUtil;
import com.valsavik.businessfastcircle.util.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AlbumAdapter extends RecyclerView.Adapter<AlbumAdapter.ViewHolder> {
    private Context context;
    /**
     * Untyped items are kept as received and converted by GSonUtil at bind time, so entries can be
     * any objects that converter maps onto AlbumEntity.
     */
    private List list;
    public AlbumAdapter(Context context) {
        this.context = context;
        list = new ArrayList();
    }

    @NonNull
    @Override
    public AlbumAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.adapter_album, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // The conversion runs again on every bind, because no converted entity is cached.
        AlbumEntity albumEntity = GSonUtil.getInstance().convertEntity(list.get(position), AlbumEntity.class);

        // The image is 240dp high. Even positions get a 7dp right margin and odd positions a 7dp
        // left margin, so positions 0 and 1 leave a 14dp gap between their images.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ConvertUtils.dp2px(240));
        if (position % 2 == 0) {
            params.setMargins(0, 0, ConvertUtils.dp2px(7), 0);
        } else {
            params.setMargins(ConvertUtils.dp2px(7), 0, 0, 0);
        }
        holder.mAlbumIcon.setLayoutParams(params);
        Glide.with(context).load(albumEntity.getImage()).into(holder.mAlbumIcon);
        holder.mAlbumName.setText(albumEntity.getTitle());
        if(albumEntity.getZanNum()!=null){
            // Only counts strictly above 10000 are scaled, divided by 10000 before
            // LocalApplication.decimalSingleFormat formats them, so exactly 10000 is still shown
            // raw.
            if(albumEntity.getZanNum()>10000){
                holder.albumWatch.setText(String.valueOf(LocalApplication.decimalSingleFormat(albumEntity.getZanNum() / 10000)));

            }else {
                holder.albumWatch.setText(String.valueOf(albumEntity.getZanNum()));
            }

        }else {
            // A missing like count is shown as zero instead of leaving the old text from a
            // recycled view.
            holder.albumWatch.setText("0");
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // ButtonUtil drops taps that follow the previous one too quickly, so one card does
                // not fire duplicate detail requests.
                if(!ButtonUtil.isFastDoubleClick()){
                    HashMap<String, String> map = new HashMap<>();
                    // The user id is sent only for a logged-in user with a non-empty id; otherwise
                    // the request goes out without it.
                    if(AccountManager.sUserBean!=null&&AccountManager.sUserBean.getId()!=null&&!TextUtils.isEmpty(AccountManager.sUserBean.getId())){
                        map.put("userId",AccountManager.sUserBean.getId());
                    }
                    // pageNo 1 with pageSize 1 asks for just the first entry of the album detail.
                    map.put("pageNo", String.valueOf(1));
                    map.put("pageSize", String.valueOf(1));
                    map.put("ealbumId", albumEntity.getId());
                    // The whole parameter map is encrypted by RequestManager before sending, and
                    // the call runs asynchronously through enqueue.
                    RequestManager.mRetrofitManager.createRequest(RetrofitRequestInterface.class).getAlbumDetail(RequestManager.encryptParams(map)).enqueue(new Callback<Result>() {
                        @Override
                        public void onResponse(Call<Result> call, Response<Result> response) {
                            try {
                                // The progress dialog is dismissed first, before anything in the
                                // block can throw.
                                CustomDialogUtil.hideProgress();
                                EAlbumBean ealbum=new EAlbumBean();
                                // A null body or data, or any failure in the conversion or the
                                // setters below, is caught and shown as the data_exception toast.
                                AlbumDetailEntity detail= GSonUtil.getInstance().convertEntity(response.body().getData(),AlbumDetailEntity.class);
                                ealbum.setMusicId(detail.getMusic());
                                ealbum.setRemark(detail.getRemark());
                                ealbum.setCover(detail.getImage());
                                ealbum.setId(String.valueOf(detail.getId()));
                                ealbum.setLikeNum(detail.getZanNum());
                                ealbum.setUserIcon(detail.getHeadPic());
                                ealbum.setLiked(detail.getIfzan());
                                ealbum.setIsFollow(detail.getIfAttention());
                                ealbum.setUserId(String.valueOf(detail.getShopId()));
                                Intent intent = new Intent(context, EAlbumPreviewActivity4.class);
                                intent.putExtra("ealbum", ealbum);
                                intent.putExtra("current_page", 1);
                                intent.putExtra("show_ealbum_picture_id","");
                                context.startActivity(intent);
                            }catch (Exception e){
                                e.printStackTrace();
                                ToastUtil.showShort(context, StringUtils.getString(R.string.data_exception));
                            }

                        }

                        @Override
                        public void onFailure(Call<Result> call, Throwable t) {
                            CustomDialogUtil.hideProgress();
                            // On failure the message depends on connectivity: no network shows
                            // network_unconnected, and anything else shows server_error.
                            if(!NetworkUtil.isConnected()) {
                                ToastUtil.showShort(context, StringUtils.getString(R.string.network_unconnected));
                            }else {
                                ToastUtil.showShort(context, StringUtils.getString(R.string.server_error));
                            }
                        }
                    });

                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero items.
        return list == null ? 0 : list.size();
    }

    /**
     * A null argument is ignored, and new items go after the existing ones, which suits loading
     * page after page.
     */
    public void addList(List albumEntityList) {
        if (albumEntityList != null) {
            list.addAll(albumEntityList);
        }
    }

    public void clear() {
        list.clear();
    }

    /**
     * Looks up the image, title and count views once per holder, so binding does not search the
     * layout again.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        private ImageView mAlbumIcon;
        private TextView mAlbumName;
        private  TextView albumWatch;
        public ViewHolder(View itemView) {
            super(itemView);
            mAlbumIcon = (ImageView) itemView.findViewById(R.id.album_icon);
            mAlbumName = (TextView) itemView.findViewById(R.id.album_name);
            albumWatch = (TextView) itemView.findViewById(R.id.album_watch);
        }
    }
}
