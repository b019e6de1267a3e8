// Stand-in for ImmersionBar (com.gyf.barlibrary): which system bars ImmersionBar.init() shows or hides.
package com.gyf.barlibrary;

/**
 * This stub has no FLAG_HIDE_STATUS_BAR, which ImmersionBar's BarHide offers for hiding the status
 * bar alone.
 */
public enum BarHide {
    /** Hide the status bar and the navigation bar. */
    FLAG_HIDE_BAR,
    /** Show both bars. */
    FLAG_SHOW_BAR,
    /** Hide the navigation bar only. */
    FLAG_HIDE_NAVIGATION_BAR
}
