// Stand-in for the NetEase video player kit (neliveplayer playerkit): SDK-wide options. The app only
// passes a default instance to PlayerManager.init, so it carries no settings.
package com.netease.neliveplayer.playerkit.sdk.model;

public class SDKOptions {
}
