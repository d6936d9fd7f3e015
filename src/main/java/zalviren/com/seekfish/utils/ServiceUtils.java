/*
 * Reports whether a service whose fully qualified class name matches the given name is among those
 * the ActivityManager lists as running.
 */
package zalviren.com.seekfish.utils;

import android.app.ActivityManager;
import android.content.Context;

import java.util.List;

public class ServiceUtils {

    /*
     * 是否有服务在运行
     * @param mContext
     * @param serviceName 要检测的服务名
     * @return  true 正在运行
     */
    public static boolean isServiceWork(Context mContext, String serviceName) {
        boolean isWork = false;
        ActivityManager myManager = (ActivityManager) mContext
                .getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningServiceInfo> runningService = myManager
                .getRunningServices(30);
        for (ActivityManager.RunningServiceInfo info : runningService) {
            // The match is exact and case-sensitive: a short name such as "MyService" never
            // matches.
            if (info.service.getClassName().equals(serviceName)) {
                isWork = true;
                break;
            }
        }
        return isWork;
    }

}
