/*
 * Formats counts in thousands. The value is divided by 1000 and printed in US locale, with
 * grouping and exactly decimalPlaces fraction digits. The suffix is then appended.
 */
package com.game.fastfun.utils;

import java.text.NumberFormat;
import java.util.Locale;

public final class NumberFormatter {

    public static final NumberFormatter INSTANCE = new NumberFormatter();

    public static String formatNumber$default(NumberFormatter numberFormatter, Number number, int decimalPlaces, String suffix, int mask, Object unused) {
        // Bit 1 of mask restores the default of 0 decimals and bit 2 restores the default suffix
        // K, whatever was passed in.
        if ((mask & 1) != 0) {
            decimalPlaces = 0;
        }
        if ((mask & 2) != 0) {
            suffix = "K";
        }
        return numberFormatter.formatNumber(number, decimalPlaces, suffix);

    }

    public static String formatNumber(Number number) {
        return formatNumber(number, 0, "K");
    }

    public static String formatNumber(Number number, int decimalPlaces) {
        return formatNumber(number, decimalPlaces, "K");
    }

    public static String formatNumber(Number number, int decimalPlaces, String suffix) {
        // Example: 12345 becomes 12.345, which prints as 12K with 0 decimals or 12.3K with 1;
        // 1234567 prints as 1,235K.
        double doubleValue = number.doubleValue() / 1000;
        NumberFormat numberFormat = NumberFormat.getNumberInstance(Locale.US);
        numberFormat.setMaximumFractionDigits(decimalPlaces);
        // Setting both bounds fixes the digit count, so with 1 decimal 2000 prints as 2.0K.
        // NumberFormat rounds half to even, so 500 prints as 0K with 0 decimals.
        numberFormat.setMinimumFractionDigits(decimalPlaces);
        String formatted = numberFormat.format(doubleValue);
        return formatted + suffix;
    }
}
