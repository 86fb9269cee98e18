// Stand-in for the reading engine: written from this app's calls only.
package org.geometerplus.zlibrary.core.options;

/**
 * An integer setting kept between a smallest and a largest value. The value lives as long as
 * the process.
 */
public final class ZLIntegerRangeOption {
    public final int MinValue;
    public final int MaxValue;
    private volatile int myValue;

    public ZLIntegerRangeOption(int minValue, int maxValue, int defaultValue) {
        MinValue = minValue;
        MaxValue = maxValue;
        myValue = clamp(defaultValue);
    }

    public int getValue() {
        return myValue;
    }

    /**
     * Values outside the range are moved to its nearest end.
     */
    public void setValue(int value) {
        myValue = clamp(value);
    }

    private int clamp(int value) {
        return Math.max(MinValue, Math.min(MaxValue, value));
    }
}
