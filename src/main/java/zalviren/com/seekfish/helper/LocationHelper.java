package zalviren.com.seekfish.helper;

import android.content.Context;

import com.amap.api.location.AMapLocationClient;

/**
 * 高德定位客户端。每个调用方拿一个自己的客户端，用完由调用方 onDestroy
 * （MainActivity 和 FindFragment 各自 destroy 自己的客户端）。
 */
public enum LocationHelper {
    INSTANCE;

    public AMapLocationClient getInstance(Context context) {
        return new AMapLocationClient(context);
    }
}
