package com.belrebex.framework;

/**
 * Styleable attribute id arrays.
 */
public abstract class AttrIds {

    /**
     * The values in each array are in ascending order. A position in an array is the index used to
     * read that attribute's value back.
     */
    public static final int[] attrsTheme = new int[] {
            2130968741,
            2130968923,
            2130968932,
            2130969134,
            2130969135,
            2130969136
    };

    public static final int[] attrsPrimary = new int[] {
            2130969029
    };
    public static final int[] attrsSecondary = new int[] {
            2130969040,
            2130969041
    };
}
