// Stand-in for the NetEase IM UI kit: the base of the holders a TAdapterDelegate names for list rows.
// The app only names it as a type bound, so it declares nothing.
package com.netease.nim.uikit.common.adapter;

public abstract class TViewHolder {
}
