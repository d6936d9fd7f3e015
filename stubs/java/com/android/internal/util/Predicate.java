/*
 * Stand-in for the Android framework's hidden interface com.android.internal.util.Predicate, which
 * newer framework jars (the android-all the app runs on) no longer hold. Fresco 0.14.1 calls it in
 * its memory caches.
 */
package com.android.internal.util;

public interface Predicate<T> {
    boolean apply(T t);
}
