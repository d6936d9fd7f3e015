// Stand-in for AMap location SDK (AMapLocation): a position (an android.location.Location, as in the real
// SDK) with an error code: 0 with latitude/longitude for a fix, 12 with an error text when there is none.
// No reverse geocoding: the address is "".
package com.amap.api.location;

import android.location.Location;

public class AMapLocation extends Location {

    private int errorCode;
    private String errorInfo = "success";

    AMapLocation(Location fix) {
        super(fix);
    }

    AMapLocation(int errorCode, String errorInfo) {
        super("lbs");
        this.errorCode = errorCode;
        this.errorInfo = errorInfo;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorInfo() {
        return errorInfo;
    }

    public String getAddress() {
        return "";
    }
}
