// Stand-in for MagicIndicator's navigator contract (net.lucode.hackware.magicindicator): what a MagicIndicator
// hosts and passes the pager's page events to.
package net.lucode.hackware.magicindicator.abs;

public interface IPagerNavigator {

    /**
     * Called by MagicIndicator.setNavigator, once the navigator is its child: the navigator builds its views.
     */
    void onAttachToMagicIndicator();

    void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

    void onPageSelected(int position);

    void onPageScrollStateChanged(int state);
}
