/*
 * Stand-in for MagicIndicator (net.lucode.hackware.magicindicator, not served): a plain tab strip
 * with the members VideoTabFragment calls.
 */
package net.lucode.hackware.magicindicator.buildins.commonnavigator.abs;

/** A tab title view; told when its page is selected and when another one is. */
public interface IPagerTitleView {

    void onSelected(int index, int totalCount);

    void onDeselected(int index, int totalCount);
}
