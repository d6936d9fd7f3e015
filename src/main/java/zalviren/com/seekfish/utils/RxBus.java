/*
 * Declares RxBus as an empty public class with no fields or methods.
 */
package zalviren.com.seekfish.utils;

public class RxBus {
}
