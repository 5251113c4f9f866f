// Stand-in for com.amap.api.location.AMapLocationClient (AMap location SDK 4.7.2). The served SDK
// does not deliver under Robolectric: it binds its location service (APSService, a separate
// process on a phone) and asks AMap's servers, so no answer ever comes. This one answers once per
// startLocation, on the main thread, with the city and district of the settings (system
// properties) "location.city" and "location.district"; without "location.city" it answers
// error 4 (network), as the SDK does when it cannot reach its servers.
package com.amap.api.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class AMapLocationClient {
    private AMapLocationListener listener;

    public AMapLocationClient(Context context) {
    }

    public void setLocationListener(AMapLocationListener listener) {
        this.listener = listener;
    }

    public void setLocationOption(AMapLocationClientOption option) {
    }

    public void startLocation() {
        final AMapLocation location = new AMapLocation();
        location.city = System.getProperty("location.city");
        location.district = System.getProperty("location.district", "");
        if (location.city == null) {
            location.city = "";
            location.errorCode = AMapLocation.ERROR_CODE_FAILURE_CONNECTION;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) listener.onLocationChanged(location);
            }
        });
    }
}
