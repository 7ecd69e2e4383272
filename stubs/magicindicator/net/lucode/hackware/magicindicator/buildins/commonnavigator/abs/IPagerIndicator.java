// Stand-in for MagicIndicator's IPagerIndicator: the mark a CommonNavigator draws under its titles, following the
// pager's position.
package net.lucode.hackware.magicindicator.buildins.commonnavigator.abs;

import android.graphics.Rect;

import java.util.List;

public interface IPagerIndicator {

    /**
     * The bounds of each title, in the indicator's own coordinates, after every layout of the navigator.
     */
    void onTitleBoundsChanged(List<Rect> titleBounds);

    void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);
}
