/*
 * Requests one battery-saving position fix from the AMap location SDK and hands the result to a
 * callback; each call builds its own client and settings.
 */
package com.dorromex.qiyeforandroid.main.location

import com.amap.api.location.AMapLocation
import com.amap.api.location.AMapLocationClient
import com.amap.api.location.AMapLocationClientOption
import com.dorromex.qiyeforandroid.main.AppContext

object LocationUtil {

    fun getLocation(success: (AMapLocation) -> Unit) {

        val locationClient = AMapLocationClient(AppContext.getContext())
        // Every result reaches the callback unchecked, so the caller must inspect it for errors.
        locationClient.setLocationListener { success.invoke(it) }

        val locationOption = AMapLocationClientOption()
        locationOption.locationMode = AMapLocationClientOption.AMapLocationMode.Battery_Saving
        locationOption.isOnceLocation = true
        locationOption.httpTimeOut = 8000L
        locationOption.isLocationCacheEnable = false

        locationClient.setLocationOption(locationOption)
        locationClient.startLocation()
    }
}
