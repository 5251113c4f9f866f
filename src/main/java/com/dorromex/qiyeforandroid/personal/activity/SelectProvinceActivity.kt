/*
 * Lets the user pick a province, or return a region matched from the device location. initData
 * loads the top-level regions into provinceList and asks for location permissions, and any
 * location that arrives stores a place name in cityName. Tapping a province starts
 * SelectCityActivity with a new CityEntity holding that province, passing on any "from" extra this
 * screen received. handleClick instead looks up the region for cityName and returns it to the
 * caller with RESULT_OK, closing this screen.
 */
package com.dorromex.qiyeforandroid.personal.activity

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.support.v4.content.ContextCompat
import android.support.v7.widget.DividerItemDecoration
import android.support.v7.widget.LinearLayoutManager
import android.view.View
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.vallero.tiancheng_utils.BasePresenter
import com.vallero.tiancheng_utils.http.http
import com.vallero.tiancheng_utils.model.RequestBean
import com.vallero.tiancheng_utils.utils.showToast
import com.vallero.tiancheng_utils.view.BaseActivity
import com.dorromex.qiyeforandroid.R
import com.dorromex.qiyeforandroid.main.data.DataUtils
import com.dorromex.qiyeforandroid.main.location.LocationUtil
import com.dorromex.qiyeforandroid.main.modle.CityBase
import com.dorromex.qiyeforandroid.main.modle.CityEntity
import com.dorromex.qiyeforandroid.main.modle.User
import com.dorromex.qiyeforandroid.obsoleting.console.activity.SelectCityActivity
import com.dorromex.qiyeforandroid.obsoleting.console.adapter.CityAdapter
import kotlinx.android.synthetic.main.activity_select_province.*
import okhttp3.FormBody

class SelectProvinceActivity : BaseActivity<BasePresenter>() {
    private var provinceList = mutableListOf<CityBase>()
    private var user:User? = null
    /**
     * Written only by the location callbacks in requestLocationPermission and read only by
     * requestCityCode.
     */
    private var cityName = ""

    override fun initData() {
        user = DataUtils.userData
        requestProvince()
        requestLocationPermission()
    }

    override fun initWidgets() {
        val line = DividerItemDecoration(this, DividerItemDecoration.VERTICAL)
        ContextCompat.getDrawable(this, R.drawable.line_shape)?.let { line.setDrawable(it) }
        province_rv.layoutManager = LinearLayoutManager(this)
        province_rv.adapter = CityAdapter(provinceList) {
            // The chosen province's name and id go into the province fields of a new CityEntity,
            // passed on under the "cityName" key.
            val cityEntity = CityEntity(provinceName = it.cityName, provinceCode = it.id)
            val cityIntent = Intent(this, SelectCityActivity::class.java).putExtra("cityName", cityEntity)
            // The "from" extra is forwarded only when this screen was started with one.
            if (intent.hasExtra("from")) {
                cityIntent.putExtra("from", intent.getStringExtra("from"))
            }
            // This screen is not finished here, so going back from the city list returns to the
            // provinces.
            startActivity(cityIntent)
        }
        province_rv.addItemDecoration(line)
    }

    override fun handleClick(view: View) {
        // Any click looks up the region for cityName, which stays "" until the location asked for
        // on opening the screen arrives.
        requestCityCode()
    }

    override fun getLayoutId() = R.layout.activity_select_province

    override fun initView() {}

    override fun initListeners() {

    }

    /**
     * 查询省份列表
     */
    private fun requestProvince() {
        http {
            // The same endpoint the district screen uses, here with pid "0" to fetch the province
            // list.
            url = "https://service.example/region/findRegionListByPid"
            token = user?.token
            parameterBody = FormBody.Builder()
                .add("pid", "0")
                .build()
            // As on the district screen, the adapter's list is cleared, refilled in place and then
            // the adapter is notified.
            success = {
                provinceList.clear()
                val provinces = Gson().fromJson<RequestBean<List<CityBase>>>(
                    it, object : TypeToken<RequestBean<List<CityBase>>>() {}.type).data
                provinces?.let { provinceList.addAll(it) }
                province_rv.adapter?.notifyDataSetChanged()
            }
            fail = {
                showToast(it ?: "请求错误")
            }
        }
    }

    /**
     * 根据城市获取城市代码
     */
    private fun requestCityCode() {
        http {
            url = "https://service.example/region/findRegionByDistrict"
            token = user?.token
            parameterBody = FormBody.Builder()
                .add("cityName", cityName)
                .build()
            // The reply is parsed as a single CityEntity and bean.data is returned under
            // "cityName", the same key used when passing a province forward; a reply without data
            // returns a null entity.
            success = {
                val bean = Gson().fromJson<RequestBean<CityEntity>>(
                    it, object : TypeToken<RequestBean<CityEntity>>() {}.type)
                setResult(Activity.RESULT_OK, Intent().putExtra("cityName", bean.data))
                finish()
            }
            fail = {
                showToast(it ?: "请求错误")
            }
        }
    }

    @SuppressLint("SetTextI18n")
    private fun requestLocationPermission() {
        //Mainfest注册权限，以下方法做动态运行时权限申请 Android6.0+
        val isPermission = (checkCallingOrSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION)
                == PackageManager.PERMISSION_GRANTED
                && checkCallingOrSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED
                && checkCallingOrSelfPermission(Manifest.permission.READ_PHONE_STATE)
                == PackageManager.PERMISSION_GRANTED)
        // The request runs only when at least one of the three permissions is missing and the
        // device is on API 23 or later. When all three are already held, location is fetched at
        // once. Below API 23 with one missing, neither branch runs and cityName is left unchanged.
        if (!isPermission && Build.VERSION.SDK_INT >= 23) {
            requestPermission(arrayOf(Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.READ_PHONE_STATE),
                {
                    //申请位置权限后返回，获取所在城市
                    LocationUtil.getLocation {
                        // After a grant the city name is stored; on denial only the toast is shown
                        // and cityName keeps its earlier value.
                        cityName = it.city
                    }
                },
                { showToast("拒绝位置权限无法自动定位") }
            )
        } else if (isPermission){//有位置权限，直接获取位置
            LocationUtil.getLocation {
                // This path stores the district name, while the just-granted path stores the city
                // name, and both feed the same cityName lookup.
                cityName = it.district
            }
        }
    }

    fun getLocation(){

    }
}
