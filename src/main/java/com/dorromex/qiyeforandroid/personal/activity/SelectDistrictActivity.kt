/*
 * Shows the districts under a city received from the previous screen and sends the chosen one
 * onward. initData reads the logged-in user and the CityEntity passed under "cityName", then asks
 * the region service for the regions whose pid is that city's code. The reply refills
 * districtList, the list the RecyclerView adapter in initWidgets was built on. Tapping a district
 * writes its name and id into that same CityEntity and starts QuicklyCreateWebsite with it before
 * closing this screen.
 */
package com.dorromex.qiyeforandroid.personal.activity

import android.content.Intent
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
import com.dorromex.qiyeforandroid.main.modle.CityBase
import com.dorromex.qiyeforandroid.main.modle.CityEntity
import com.dorromex.qiyeforandroid.main.modle.User
import com.dorromex.qiyeforandroid.obsoleting.console.adapter.CityAdapter
import kotlinx.android.synthetic.main.activity_select_city.*
import okhttp3.FormBody

/**
 * 类描述：区域选择
 */
class SelectDistrictActivity : BaseActivity<BasePresenter>() {
    /**
     * This one list object is handed to CityAdapter and refilled in place by requestDistrict; the
     * shown code never reassigns it.
     */
    private var districtList = mutableListOf<CityBase>()
    private var city: CityEntity? = null
    private var user:User? = null

    override fun initData() {
        user = DataUtils.userData
        city = intent.getParcelableExtra<CityEntity>("cityName")
        requestDistrict()
    }

    override fun getLayoutId() = R.layout.activity_select_city

    override fun initWidgets() {
        val line = DividerItemDecoration(this, DividerItemDecoration.VERTICAL)
        ContextCompat.getDrawable(this, R.drawable.line_shape)?.let { line.setDrawable(it) }
        district_rv.layoutManager = LinearLayoutManager(this)
        // The click handler edits the incoming CityEntity itself, so whatever else it already
        // holds travels on with the district fields.
        district_rv.adapter = CityAdapter(districtList) {
            city?.districtName = it.cityName
            city?.districtCode = it.id
            startActivity(Intent(this, QuicklyCreateWebsite::class.java).putExtra("cityName", city))
            finish()
        }
        district_rv.addItemDecoration(line)
    }

    override fun handleClick(view: View) {

    }

    /**
     * 根据城市代码查询区域
     */
    private fun requestDistrict() {
        http {
            url = "https://service.example/region/findRegionListByPid"
            token = user?.token
            // If no city or code arrived, city?.cityCode.toString() yields the text "null", which
            // is then sent as pid.
            parameterBody = FormBody.Builder()
                .add("pid", city?.cityCode.toString())
                .build()
            // The list is cleared before parsing, so a reply whose data is null leaves the list
            // empty rather than showing old districts.
            success = {
                districtList.clear()
                val districts = Gson().fromJson<RequestBean<List<CityBase>>>(
                    it, object : TypeToken<RequestBean<List<CityBase>>>() {}.type).data
                districts?.let { districtList.addAll(it) }
                district_rv.adapter?.notifyDataSetChanged()
            }
            fail = {
                showToast(it ?: "请求错误")
            }
        }
    }

    override fun initView() {}

    override fun initListeners() {

    }
}
