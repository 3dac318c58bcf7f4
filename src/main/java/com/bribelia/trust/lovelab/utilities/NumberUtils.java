package com.bribelia.trust.lovelab.utilities;

import java.math.BigDecimal;
import java.math.RoundingMode;

public class NumberUtils {

    /**
     * Rounds towards negative infinity to the given number of decimals; null stays null.
     */
    public static Double roundDown(Double value, int decimals) {
        if (value == null) {
            return null;
        }
        return BigDecimal.valueOf(value).setScale(decimals, RoundingMode.FLOOR).doubleValue();
    }

    /**
     * With addZero the text always has a decimal part ("150.0"); without it a whole number shows
     * no decimals ("150").
     */
    public static String convertDoubleToStringAddZero(Double value, boolean addZero) {
        String text = String.valueOf(value);
        if (!addZero && value != null && value == Math.floor(value) && !Double.isInfinite(value)) {
            text = String.valueOf(value.longValue());
        }
        return text;
    }
}
