/*
 * Parses decimal strings with root-locale formatting and accepts a comma or a dot as separator;
 * one overload returns a default on failure, the other throws.
 */
package ng.jiji.utils.numbers;

import java.text.NumberFormat;
import java.util.Locale;

public class NumbersUtils {

    public static Number parseNumber(String numberStr, Number defVal) {
        if (numberStr!=null) {
            // So "3,5" yields 3.5, but "1,000" yields 1.0.
            numberStr = numberStr.replaceAll(",", ".");
            try {
                defVal = NumberFormat.getInstance(Locale.ROOT).parse(numberStr);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return defVal;
    }

    public static Number parseNumber(String string) throws Exception {
        string = string.replaceAll(",", ".");
        return NumberFormat.getInstance(Locale.ROOT).parse(string);
    }

}
