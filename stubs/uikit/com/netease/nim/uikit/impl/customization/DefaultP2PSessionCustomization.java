// Stand-in for the NetEase IM UI kit: the default look of a one-to-one chat; the app only passes a
// fresh one to its chat screens, so it carries no settings.
package com.netease.nim.uikit.impl.customization;

import java.io.Serializable;

public class DefaultP2PSessionCustomization implements Serializable {
}
