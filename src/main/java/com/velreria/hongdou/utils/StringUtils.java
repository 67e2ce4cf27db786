/*
 * Formats a count as ten-thousands with at most two decimals, cutting off the rest rather than
 * rounding.
 */
package com.velreria.hongdou.utils;

import android.annotation.SuppressLint;
import android.text.TextUtils;

import java.math.RoundingMode;
import java.text.DecimalFormat;

public class StringUtils {

    @SuppressLint("DefaultLocale")
    public static String getWoldNumber(String number){
        double lData ;
        if(TextUtils.isEmpty(number))
            return "0";
        // Null or empty input returns "0" above; text that is not an integer throws
        // NumberFormatException. For example, "123456" gives 12.3456, which FLOOR formats as
        // "12.34".
        lData = Integer.valueOf(number)/10000.0;
        DecimalFormat formater = new DecimalFormat("#.##");
        formater.setRoundingMode(RoundingMode.FLOOR); //直接把其他位置数字设为0
        return formater.format(lData);
    }

}
