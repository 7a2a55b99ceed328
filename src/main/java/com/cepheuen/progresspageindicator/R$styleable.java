package com.cepheuen.progresspageindicator;

/**
 * Each ProgressPageIndicator_* constant below is an index into the ProgressPageIndicator array, so
 * the order of the array entries must match those offsets; reordering one side without the other
 * reads the wrong attribute.
 */
public final class R$styleable {
    
    /**
       Attributes that can be used with a ProgressPageIndicator.
       @see #ProgressPageIndicator_dotGap
       @see #ProgressPageIndicator_fillColor
       @see #ProgressPageIndicator_radius
       @see #ProgressPageIndicator_strokeColor
       @see #ProgressPageIndicator_strokeRadius
     */
    public static final int[] ProgressPageIndicator = {
        0x7f0300c4, 0x7f0300e6, 0x7f0301b5, 0x7f0301e0,
        0x7f0301e1
    };
    /** Offset of the dotGap attribute in the {@link #ProgressPageIndicator} array. */
    public static final int ProgressPageIndicator_dotGap = 0;
    /** Offset of the fillColor attribute in the {@link #ProgressPageIndicator} array. */
    public static final int ProgressPageIndicator_fillColor = 1;
    /** Offset of the radius attribute in the {@link #ProgressPageIndicator} array. */
    public static final int ProgressPageIndicator_radius = 2;
    /** Offset of the strokeColor attribute in the {@link #ProgressPageIndicator} array. */
    public static final int ProgressPageIndicator_strokeColor = 3;
    /** Offset of the strokeRadius attribute in the {@link #ProgressPageIndicator} array. */
    public static final int ProgressPageIndicator_strokeRadius = 4;
};
