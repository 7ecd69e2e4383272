/*
 * Sends the user's position as a custom message. A tap asks the uikit location provider for a
 * location. Its success callback copies latitude, longitude, address, name, and the returned
 * file's path and byte length into a CLocationAttachment, then sends it. With no provider
 * registered, a tap does nothing.
 */
package com.valsavik.businessfastcircle.ui.message.action;

import com.valsavik.businessfastcircle.R;
import com.valsavik.businessfastcircle.ui.message.extension.CLocationAttachment;
import com.valsavik.businessfastcircle.util.LogUtil;
import com.netease.nim.uikit.api.model.location.LocationProvider;
import com.netease.nim.uikit.business.session.actions.BaseAction;
import com.netease.nim.uikit.impl.NimUIKitImpl;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.model.CustomMessageConfig;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import java.io.File;

/**
 * 发送位置消息
 */
public class CLocationAction extends BaseAction {

    private static final String TAG = "LocationAction";

    public CLocationAction() {
        super(R.drawable.icon_msg_location, R.string.input_panel_location);
    }

    @Override
    public void onClick() {

        if (NimUIKitImpl.getLocationProvider() != null) {
            // The send happens only inside onSuccess, after the provider answers; until the
            // callback runs, nothing is built or sent.
            NimUIKitImpl.getLocationProvider().requestLocation(getActivity(), new LocationProvider.Callback() {
                @Override
                public void onSuccess(double longitude, double latitude, String address, String name, File file) {
                    // Logs the returned file and address at error level under the LocationAction
                    // tag.
                    LogUtil.e(TAG, "图片数据:" + file + "," + address);
                    CLocationAttachment attachment = new CLocationAttachment();
                    attachment.setLatitude(latitude);
                    attachment.setLongitude(longitude);
                    attachment.setAddress(address);
                    attachment.setName(name);
                    // The file is dereferenced for its path and length, so the provider has to
                    // supply a non-null file.
                    attachment.setPath(file.getPath());
                    attachment.setSize(file.length());
                    IMMessage message = MessageBuilder.createCustomMessage(getAccount(), getSessionType(), "位置消息", attachment, new CustomMessageConfig());
                    sendMessage(message);
                }
            });
        }
    }
}
