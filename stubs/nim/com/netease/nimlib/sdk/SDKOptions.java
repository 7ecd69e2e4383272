// Stand-in for the NetEase IM SDK: options handed to NIMClient.init.
package com.netease.nimlib.sdk;

public class SDKOptions {

    /** folder for downloaded and sent attachment files; the app's cache folder when null */
    public String sdkStorageRootPath;
}
