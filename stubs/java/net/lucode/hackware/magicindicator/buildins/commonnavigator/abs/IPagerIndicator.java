/*
 * Stand-in for MagicIndicator (net.lucode.hackware.magicindicator, not served): a plain tab strip
 * with the members VideoTabFragment calls.
 */
package net.lucode.hackware.magicindicator.buildins.commonnavigator.abs;

/** The mark under the selected tab. */
public interface IPagerIndicator {

    void onPageSelected(int position, int totalCount);
}
