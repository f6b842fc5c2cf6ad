/*
 * Exposes one public static array of fourteen attribute ids, each one greater than the last. Code
 * that indexes into it relies on this fixed order.
 */
package unnamed;

/**
 * Attribute resource ids of the custom styleable.
 */

public final class StyleableIds {
    public static final int[] styleableIds = { 2130771968,
            2130771969,
            2130771970,
            2130771971,
            2130771972,
            2130771973,
            2130771974,
            2130771975,
            2130771976,
            2130771977,
            2130771978,
            2130771979,
            2130771980,
            2130771981 };
}
