/*
 * Binds each EAlbumPictureBean in the album preview list to an item view, showing either a tagged
 * picture or a video panel depending on the bean's type. For a picture, Glide decodes the bitmap
 * only to learn its pixel size. Each tag's x/y is turned into a fraction of that size, the
 * ImageTagLayout is handed the URL, and the tags are added once its layout reports ready. The bean
 * is kept as a view tag so that a late load callback can tell the holder has since been rebound.
 * For a video, only the first tag is shown as a label, and tapping the frame toggles the bean's
 * player. Both paths read and write fields of the owning EAlbumPreviewActivity3, and both hide the
 * shared progress dialog when the initial load reaches the current page.
 */
package com.valsavik.businessfastcircle.ui.business;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.valsavik.businessfastcircle.R;
import com.valsavik.businessfastcircle.adapter.recycler.RecyclerCommonAdapter;
import com.valsavik.businessfastcircle.adapter.recycler.base.ViewHolder;
import com.valsavik.businessfastcircle.bean.EAlbumPictureBean;
import com.valsavik.businessfastcircle.bean.PictureTagBean;
import com.valsavik.businessfastcircle.util.CustomDialogUtil;
import com.valsavik.businessfastcircle.widget.ImageTagLayout;
import com.netease.neliveplayer.playerkit.sdk.LivePlayer;

import java.util.ArrayList;
import java.util.List;

class EAlbumPreviewActivity3Adapter extends RecyclerCommonAdapter<EAlbumPictureBean> {

    /**
     * Owning screen; callbacks read its mApp, mCurrentItem and mPlayStatus and call its music,
     * video and navigation members.
     */
    final EAlbumPreviewActivity3 activity;// 父组件
    /**
     * Set once for the adapter's lifetime; a bind can hide the progress dialog only when this
     * equals LOAD_STATUS_INIT.
     */
    final int loadStatus;// 加载状态

    EAlbumPreviewActivity3Adapter(EAlbumPreviewActivity3 activity, Context context, int layoutId, List datas, int loadStatus) {
        super(context, layoutId, datas);
        this.activity = activity;
        this.loadStatus = loadStatus;
    }

    /**
     * Runs for each bind of a holder, including a reused one, so it resets the state it owns: the
     * visibility of both panels, the old tags and the click listeners. A bean whose type is
     * neither picture nor video leaves the views as the previous bind set them.
     */
    @Override
    protected void convert(ViewHolder holder, EAlbumPictureBean bean, int position) {
        FrameLayout videoRoot = (FrameLayout) holder.getView(R.id.fl_item_ealbum_preview_video_root);
        ImageTagLayout tagLayout = (ImageTagLayout) holder.getView(R.id.itl_item_ealbum_preview);
        // Drops tags left by whatever bean this holder showed before, so tags are never added on
        // top of stale ones.
        tagLayout.clearTags();
        // The bean is stored under the layout's own id. The load callback compares against it by
        // reference, so any later bind of this holder overwrites the tag and silences the older
        // callback.
        tagLayout.setTag(R.id.itl_item_ealbum_preview, bean);

        // 根据类型分别处理
        switch (bean.getType()) {
            // 图片数据
            case EAlbumPictureBean.TYPE_PICTURE:
                videoRoot.setVisibility(View.GONE);
                tagLayout.setVisibility(View.VISIBLE);

                // 使用Glide加载图片
                Glide.with(activity.mApp).asBitmap().load(bean.getPictureUrl()).into(new SimpleTarget<Bitmap>() {
                    // The bitmap is fetched only for its width and height; the image itself is
                    // shown by setImage, which loads the same URL again.
                    @Override
                    public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                        // The holder may have been rebound to another bean since this load began.
                        if (tagLayout.getTag(R.id.itl_item_ealbum_preview) != bean) {
                            return;
                        }
                        // 有标签数据时
                        if (bean.getPictureTagList().size() > 0) {
                            // 设置标签列表
                            List<PictureTagBean> pictureTagList = bean.getPictureTagList();
                            // Tag coordinates are in bitmap pixels, so dividing by the decoded
                            // width and height gives positions as fractions of the image.
                            List<ImageTagLayout.TagBean> tagList = new ArrayList<>();
                            for (PictureTagBean pictureTag : pictureTagList) {
                                float pctXAxis = pictureTag.getX() / resource.getWidth();
                                float pctYAxis = pictureTag.getY() / resource.getHeight();
                                tagList.add(new ImageTagLayout.TagBean(0, pctXAxis, pctYAxis, pictureTag));
                            }
                            // 设置布局加载完成监听器
                            tagLayout.setOnLayoutReadyListener(() -> {
                                // Runs when the layout reports ready, which is why the listener is
                                // registered before setImage is called below.
                                tagLayout.addTags(tagList);
                                // 加载状态为0且是当前页时, 关闭加载进度框
                                if (loadStatus == EAlbumPreviewActivity3.LOAD_STATUS_INIT && position == activity.mCurrentItem) {
                                    // position is the value captured at bind time, checked against
                                    // the activity's current page at callback time. If the pages
                                    // differ, the dialog is left as it is.
                                    CustomDialogUtil.hideProgress();
                                }
                            });
                            // Must follow the listener registration so that the callback that adds
                            // the tags is already in place when the image is set.
                            tagLayout.setImage(bean.getPictureUrl());
                        }
                        // 没有标签数据时
                        else {
                            // 设置标签布局图片
                            tagLayout.setImage(bean.getPictureUrl());
                            // 加载状态为0且是当前页时, 关闭加载进度框
                            if (loadStatus == EAlbumPreviewActivity3.LOAD_STATUS_INIT && position == activity.mCurrentItem) {
                                // With no tags, the dialog is hidden right after setImage, without
                                // waiting for the layout.
                                CustomDialogUtil.hideProgress();
                            }
                        }
                    }
                });
                // 单击标签监听器
                tagLayout.setOnTagClickListener(new ImageTagLayout.OnTagClickListener() {
                    @Override
                    public void onTagClick(View v, ImageTagLayout.TagBean tagBean) {
                        // 背景音乐播放状态为0时, 暂停播放
                        if (activity.mPlayStatus == EAlbumPreviewActivity3.STATUS_PLAY) {
                            // The music icon swap, the pause and the jump flag happen only while
                            // music is playing; the product page opens in every case.
                            activity.mPlayMusicIV.setImageResource(R.drawable.stop_music);
                            activity.pauseMusic();
                            activity.mJumpToProductDetail = true;
                        }
                        // Every tag added by this adapter carries the PictureTagBean it was built
                        // from, so this cast matches what the load callback stored.
                        PictureTagBean object = (PictureTagBean) tagBean.object;
                        ProductDetailActivity1.open(activity.mActivity, object.getObjectId());
                    }
                });
                break;
            // 视频数据
            case EAlbumPictureBean.TYPE_VIDEO:
                videoRoot.setVisibility(View.VISIBLE);
                tagLayout.setVisibility(View.GONE);

                // 获取控件
                ImageView playIV = (ImageView) holder.getView(R.id.iv_item_ealbum_preview_play_video);
                View layoutHorizontal = holder.getView(R.id.layout_image_tag_horizontal);
                TextView tvHorizontal = (TextView) layoutHorizontal.findViewById(R.id.tv_layout_image_tag);
                View layoutVertical = holder.getView(R.id.layout_image_tag_vertical);
                TextView tvVertical = (TextView) layoutVertical.findViewById(R.id.tv_layout_image_tag);

                // 有标签信息时
                List<PictureTagBean> pictureTagList = bean.getPictureTagList();
                // Only the first tag is displayed, and its direction picks one of the two label
                // layouts; any other direction hides both.
                if (pictureTagList.size() > 0) {
                    final PictureTagBean firstTag = pictureTagList.get(0);
                    switch (firstTag.getDirection()) {
                        case PictureTagBean.HORIZONTAL:
                            layoutHorizontal.setVisibility(View.VISIBLE);
                            layoutVertical.setVisibility(View.GONE);
                            tvHorizontal.setText(firstTag.getObjectName());
                            tvHorizontal.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // The flag is set and navigation is started before the current
                                    // video is paused.
                                    activity.mJumpToProductDetail = true;
                                    ProductDetailActivity1.open(activity.mActivity, firstTag.getObjectId());
                                    activity.pauseCurrentVideo();
                                }
                            });
                            break;
                        case PictureTagBean.VERTICAL:
                            layoutHorizontal.setVisibility(View.GONE);
                            layoutVertical.setVisibility(View.VISIBLE);
                            tvVertical.setText(firstTag.getObjectName());
                            tvVertical.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    activity.mJumpToProductDetail = true;
                                    ProductDetailActivity1.open(activity.mActivity, firstTag.getObjectId());
                                    activity.pauseCurrentVideo();
                                }
                            });
                            break;
                        default:
                            layoutHorizontal.setVisibility(View.GONE);
                            layoutVertical.setVisibility(View.GONE);
                            break;
                    }
                }
                // 没有标签信息时
                else {
                    layoutHorizontal.setVisibility(View.GONE);
                    layoutVertical.setVisibility(View.GONE);
                }

                // 暂停/继续播放视频
                videoRoot.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Only PLAYING and PAUSED are toggled; in any other player state a tap
                        // changes nothing. The play icon is visible exactly when this tap paused
                        // the player.
                        LivePlayer.STATE state = bean.mVodPlayer.getCurrentState().getState();
                        if (state == LivePlayer.STATE.PLAYING) {
                            bean.mVodPlayer.pause();
                            playIV.setVisibility(View.VISIBLE);
                        } else if (state == LivePlayer.STATE.PAUSED) {
                            bean.mVodPlayer.start();
                            playIV.setVisibility(View.GONE);
                        }
                    }
                });

                // 加载状态为0且是当前页时, 关闭加载进度框
                if (loadStatus == EAlbumPreviewActivity3.LOAD_STATUS_INIT && position == activity.mCurrentItem) {
                    // Video binds start no bitmap load, so the dialog is hidden during the bind
                    // itself.
                    CustomDialogUtil.hideProgress();
                }
                break;
        }
    }
}
