/*
 * Tracks whether the app is in the foreground with one counter: onActivityStarted raises it,
 * onActivityStopped lowers it, and the other callbacks do nothing.
 */
package zalviren.com.seekfish.chat;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/**
 * Counts the app's started activities: while at least one is started the app is in the
 * foreground, otherwise in the background.
 */
public class BaseActivityLifecycleCallbacks implements Application.ActivityLifecycleCallbacks {

    /**
     * Lifecycle callbacks arrive on the main thread, which is where this counter changes; it is
     * neither synchronized nor volatile.
     */
    private int startedCount = 0;

    public boolean isAppOnForeground() {
        return startedCount > 0;
    }

    /**
     * Uses <= rather than ==, so a count that has dropped below zero still reads as background;
     * the result is always the exact opposite of isAppOnForeground.
     */
    public boolean isAppOnBackground() {
        return startedCount <= 0;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
        startedCount++;
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
        startedCount--;
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
