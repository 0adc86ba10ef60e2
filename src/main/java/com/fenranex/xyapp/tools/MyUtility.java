/*
 * Rounds a float to two decimal places, once through scaled Math.round and once through BigDecimal
 * half-up rounding.
 */
package com.fenranex.xyapp.tools;

import java.math.BigDecimal;

public class MyUtility {

    public static float getFloat2digits(Float f)
    {
        return Math.round(f*100)/100.0f;
    }

    public static float getFloat2digitsV2(Float ft)
    {
        BigDecimal bd = new BigDecimal((float) ft);
        Float result = bd.setScale(2, BigDecimal.ROUND_HALF_UP).floatValue();
        return result;
    }
}
