package zalviren.com.seekfish.util;

import java.util.Collection;

/**
 * "Has a usable value" checks: a non-empty text, a non-null object, a non-empty collection, a
 * positive number.
 */
public class ValidateUtils {

    public static boolean isValidate(String str) {
        return str != null && str.trim().length() > 0;
    }

    public static boolean isValidate(Object object) {
        return object != null;
    }

    public static boolean isValidate(Collection<?> collection) {
        return collection != null && !collection.isEmpty();
    }

    public static boolean isValidate(int number) {
        return number > 0;
    }

    public static boolean isValidate(long number) {
        return number > 0;
    }
}
