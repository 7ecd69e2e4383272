// Stand-in for the NetEase IM UI kit: what the app may plug in to add a push payload to a message.
package com.netease.nim.uikit.api.model.main;

import com.netease.nimlib.sdk.msg.model.IMMessage;

import java.util.Map;

public interface CustomPushContentProvider {

    Map<String, Object> getPushPayload(IMMessage message);
}
