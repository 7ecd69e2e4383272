/*
 * Shows a shared-location message. Binding sets the address, with a doubled "号" collapsed to one,
 * and the place name. It then loads the map snapshot from the attachment URL with Glide, using the
 * bundled location background when the URL is empty. A tap runs the base handling, then opens the
 * map through the UIKit location provider if one is registered.
 */
package com.valsavik.businessfastcircle.adapter.custom.msg;

import android.text.TextUtils;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.valsavik.businessfastcircle.R;
import com.valsavik.businessfastcircle.ui.message.extension.CLocationAttachment;
import com.valsavik.businessfastcircle.util.LogUtil;
import com.valsavik.businessfastcircle.widget.MsgHeadImageView;
import com.netease.nim.uikit.common.ui.recyclerview.adapter.BaseMultiItemFetchLoadAdapter;
import com.netease.nim.uikit.impl.NimUIKitImpl;

public class CMsgViewHolderLocation extends CMsgViewHolderBase {
    public MsgHeadImageView mapView;
    public TextView pointText;
    public TextView addressText;

    public CMsgViewHolderLocation(BaseMultiItemFetchLoadAdapter adapter) {
        super(adapter);
    }

    /**
     * Returns 0 instead of a drawable resource for the left bubble background; rightBackground
     * does the same.
     */
    @Override
    protected int leftBackground() {
        return 0;

    }

    @Override
    protected int rightBackground() {
        return 0;
    }

    @Override
    protected void inflateContentView() {
        mapView = view.findViewById(R.id.nim_message_item_location_image);
        pointText = view.findViewById(R.id.nim_message_item_location_point);
        addressText = view.findViewById(R.id.nim_message_item_location_address);
    }

    @Override
    protected void bindContentView() {
        CLocationAttachment attachment = (CLocationAttachment) message.getAttachment();

        LogUtil.e("位置截图=", attachment.getAddress() + "--,--" + attachment.getName());
        String address = attachment.getAddress();
        // For example "12号号" becomes "12号". The replace would change every occurrence anyway, so
        // the check only skips the call.
        if (address.contains("号号")) {
            address = address.replace("号号", "号");
        }
        addressText.setText(address);
        pointText.setText(attachment.getName());
        // Logging only; the image choice is made in the next branch.
        if (!TextUtils.isEmpty(attachment.getUrl())) {
            LogUtil.e("1=", attachment.getUrl());
        } else {
            LogUtil.e("1=", "文件空错误");
        }
        // With no URL the bundled background is loaded directly instead of a remote snapshot.
        if (TextUtils.isEmpty(attachment.getUrl())) {
            Glide.with(context).load(R.drawable.nim_location_bk).into(mapView);
        } else {
            // The same drawable is shown while loading and again if the load fails.
            RequestOptions options = new RequestOptions()
                    .error(R.drawable.nim_location_bk)
                    .placeholder(R.drawable.nim_location_bk);
            Glide.with(context).load(attachment.getUrl()).apply(options).into(mapView);
        }
    }

    @Override
    protected void onItemClick() {
        super.onItemClick();
        // With no registered provider, a tap does only the base-class handling.
        if (NimUIKitImpl.getLocationProvider() != null) {
            CLocationAttachment attachment = (CLocationAttachment) message.getAttachment();
            // Longitude is passed before latitude, in the provider's argument order.
            NimUIKitImpl.getLocationProvider().openMap(context, attachment.getLongitude(), attachment.getLatitude(), attachment.getAddress());
        }
    }

    @Override
    protected int getContentResId() {
        return R.layout.cnim_message_item_location;
    }


}
