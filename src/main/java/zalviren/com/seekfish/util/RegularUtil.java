package zalviren.com.seekfish.util;

import java.util.regex.Pattern;

/**
 * Input format checks.
 */
public class RegularUtil {

    /**
     * A mainland China mobile number: 11 digits starting with 13-19, e.g. 13800138000.
     */
    public static boolean isMobileNumber(String mobile) {
        return Pattern.matches("^1[3-9]\\d{9}$", mobile);
    }
}
