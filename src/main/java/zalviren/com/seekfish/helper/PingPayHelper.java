/*
 * Single-constant enum with no fields or methods of its own.
 */
package zalviren.com.seekfish.helper;

public enum PingPayHelper {
    INSTANCE;
}
