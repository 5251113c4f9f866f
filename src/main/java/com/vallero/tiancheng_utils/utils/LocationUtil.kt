/*
 * Turns a device location fix into province, district and city values and hands them to one stored
 * callback. The manager, context, callback and listener all live in the companion, so only one
 * request is active at a time. getLocation registers the listener with the available providers, or
 * opens the location settings page when there are no providers or no permission. The listener
 * reverse-geocodes each fix on a new thread and stops updates after its first non-empty result.
 * requestLocation is a separate HTTP geocode query that only prints its outcome.
 */
package com.vallero.tiancheng_utils.utils

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.location.Address
import android.location.Geocoder
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.os.Bundle
import android.provider.Settings
import android.support.v4.app.ActivityCompat
import android.widget.Toast

import com.vallero.tiancheng_utils.BaseApp
import com.vallero.tiancheng_utils.http.http

import java.io.IOException
import java.util.Locale

class LocationUtil {
   companion object{
       private var locationManager: LocationManager? = null

       @SuppressLint("StaticFieldLeak")
       private lateinit var context: Context
        /**
         * Set on each getLocation call; it is read from the geocoding thread, not the main thread.
         */
        lateinit var callback: (AddressEntity) -> Unit
       private lateinit var listener: MyListener
       /**
        * All state lives in the companion, so each call replaces the stored callback and listener;
        * the earlier listener's updates are removed first.
        */
       fun getLocation(callback:(AddressEntity)->Unit) {
           this.callback = callback
           // locationManager is set only once an earlier call has stored its listener.
           locationManager?.removeUpdates(listener)
           listener = MyListener()
           context = BaseApp.context
           //1.获取位置管理器
           locationManager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager

           //**2.获取位置提供器，GPS或是NetWork */
           val networkProvider = locationManager?.getProvider(LocationManager.NETWORK_PROVIDER)
           val gpsProvider = locationManager?.getProvider(LocationManager.GPS_PROVIDER)
           // getProvider returns null for providers the device lacks. In that case the user is
           // sent to the settings page and nothing is registered.
           if (networkProvider == null && gpsProvider == null) {
               Toast.makeText(context, "无法定位，请打开定位服务", Toast.LENGTH_SHORT).show()
               //跳转到位置设置页面
               val intent = Intent()
               intent.action = Settings.ACTION_LOCATION_SOURCE_SETTINGS
               intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
               context.startActivity(intent)
               return
           }
       // Both the fine and the coarse permission must be missing for this branch. It opens the
       // location settings page; it does not show a permission request.
       if (ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
           Toast.makeText(context, "无法定位，请打开定位服务", Toast.LENGTH_SHORT).show()
           //跳转到位置设置页面
           val intent = Intent()
           intent.action = Settings.ACTION_LOCATION_SOURCE_SETTINGS
           intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
           context.startActivity(intent)
           return
       }

           // Each provider the device has feeds the same listener, with a 100 ms and 1 m minimum; GPS
           // only with fine permission. The first fix from either one starts a lookup.
           if (gpsProvider != null && ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
               locationManager?.requestLocationUpdates(LocationManager.GPS_PROVIDER,100,1.0f,listener)
           }
           if (networkProvider != null) {
               locationManager?.requestLocationUpdates(LocationManager.NETWORK_PROVIDER,100,1.0f,listener)
           }


       }
       class MyListener : LocationListener{
           override fun onLocationChanged(location: Location) {
               val lat = location.latitude
               val lng = location.longitude
               val locale = Locale.getDefault()
               val geocoder: Geocoder
               geocoder = Geocoder(context, locale)
               var list: MutableList<Address>
               // Geocoder.getFromLocation blocks on I/O, so it runs off the calling thread, and
               // the callback runs on this new thread. Any caller that updates views must move
               // back to the main thread. Updates keep arriving until a lookup succeeds, so
               // several threads can run at once.
               Thread {
                   //这里要用线程
                   try {
                       // 通过经纬度获取地理位置信息
                       list = geocoder.getFromLocation(lat, lng, 1)
                       // An empty result or an IOException leaves updates running, so the next fix
                       // tries again.
                       if (list.isNotEmpty()) {
                           val address = list[0]
                           // Address getters return null for fields the geocoder does not know, so
                           // any of the three values can be null.
                           val province = address.adminArea
                           val district = address.subLocality
                           val city = address.locality
                           // Removes whichever listener the companion holds now, which may be a
                           // newer one if getLocation has run again.
                           locationManager?.removeUpdates(listener)
                           callback(AddressEntity(province, district, city))
                       }
                   } catch (e: IOException) {
                       e.printStackTrace()
                   }
               }.start()

           }

           /**
            * Status and provider changes are only printed and do not affect the lookup.
            */
           override fun onStatusChanged(
               provider: String,
               status: Int,
               extras: Bundle
           ) {
               println(provider +status+ extras)

           }

           override fun onProviderEnabled(provider: String) {
               println(provider)
           }

           override fun onProviderDisabled(provider: String) {
               println(provider)
           }

       }

        /**
         * Builds the latlng query from latitude and longitude and sends it through http. Both the
         * success handler and the fail handler only print, so no result reaches the callback.
         */
        fun requestLocation(latitude:Double,longitude:Double) {
            http {
                url = "https://maps.google.cn/maps/api/geocode/json?" +
                        "latlng=$latitude," +
                        longitude +
                        "&sensor=false&language=en_us"

                success = {
                    println(it)

                }
                fail = {
                    println(it)

                }
            }
        }
    }
}
