// Stand-in for the NetEase IM UI kit: what a list adapter asks its owner about the rows: how many
// row types there are, which holder class shows a row, and whether a row can be clicked.
package com.netease.nim.uikit.common.adapter;

public interface TAdapterDelegate {

    int getViewTypeCount();

    Class<? extends TViewHolder> viewHolderAtPosition(int position);

    boolean enabled(int position);
}
