/*
 * Groups theme attribute resource ids into three fixed arrays for styleable lookups; such lookups
 * return values by position in the array, so reordering entries changes which value each index
 * yields.
 */
package com.belrebex.framework;

/**
 * Styleable attribute id arrays.
 */
public abstract class AttrIds {

    public static final int[] attrsTheme = new int[] {
            R.attr.dialogBackground,
            R.attr.feralAccentColor,
            R.attr.feralButtonColor,
            R.attr.overlayBackgroundColor,
            R.attr.overlayTextColor,
            R.attr.overlayTitleColor
    };

    public static final int[] attrsPrimary = new int[] {
            R.attr.loadingIndicatorColor
    };
    public static final int[] attrsSecondary = new int[] {
            R.attr.loadingScreenBackground,
            R.attr.loadingScreenIcon
    };
}
