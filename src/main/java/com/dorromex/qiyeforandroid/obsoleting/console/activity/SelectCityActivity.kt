/*
 * Lists the cities of one province and passes the picked city on to the next screen. initData
 * reads the user and a CityEntity from the "cityName" extra, then requestCity loads the child
 * regions of its provinceCode into cityList. The adapter set up in initView shares cityList by
 * reference. Tapping a row writes the city name and id into that same CityEntity, which is
 * forwarded under "cityName" to either SelectDistrictActivity or EditBusinessCardActivity, and
 * this screen then finishes.
 */
package com.dorromex.qiyeforandroid.obsoleting.console.activity

import android.content.Intent
import android.os.Parcelable
import android.support.v4.content.ContextCompat
import android.support.v7.widget.DividerItemDecoration
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.LinearLayout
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
import com.dorromex.qiyeforandroid.personal.activity.EditBusinessCardActivity
import com.dorromex.qiyeforandroid.personal.activity.SelectDistrictActivity
import okhttp3.FormBody

class SelectCityActivity : BaseActivity<BasePresenter>() {

    private var user: User? = null
    private var city: CityEntity? = null
    /**
     * The adapter holds this same list object, so it must be changed in place and never
     * reassigned, or requestCity's updates would not reach the screen.
     */
    private var cityList = mutableListOf<CityBase>()
    override fun initData() {
        user = DataUtils.getUserData()
        city = intent.getParcelableExtra<CityEntity>("cityName")
        requestCity()
    }

    override fun initView() {
        val dividerItemDecoration =
            DividerItemDecoration(this, LinearLayout.VERTICAL)
        ContextCompat.getDrawable(
            this,
            R.drawable.line_shape
        )?.let { dividerItemDecoration.setDrawable(it) }
        findViewById<RecyclerView>(R.id.city_rv).layoutManager =
            LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.city_rv).adapter =
            CityAdapter(cityList) {
                // Updates the received entity instead of making a new one, so fields it already
                // carried, such as provinceCode, travel along with the new city name and code; if
                // no entity was passed, nothing is set and null is forwarded.
                city?.let { city ->
                    city.cityName = it.cityName
                    city.cityCode = it.id
                }
                var intent = Intent(this, SelectDistrictActivity::class.java)
                // Only a "from" extra equal to "EditBusinessCardActivity" changes the target; a
                // missing extra or any other value keeps SelectDistrictActivity.
                if (this@SelectCityActivity.intent.hasExtra("from")) {
                    when (this@SelectCityActivity.intent.getStringExtra("from")) {
                        "EditBusinessCardActivity" -> intent =
                            Intent(this, EditBusinessCardActivity::class.java)
                    }
                }
                // The cast picks the Parcelable overload of putExtra, matching the
                // getParcelableExtra read in initData.
                intent.putExtra("cityName", city as Parcelable?)
                startActivity(intent)
                finish()
            }
        findViewById<RecyclerView>(R.id.city_rv).addItemDecoration(dividerItemDecoration)
    }

    private fun requestCity() {
        http {
            url = "https://api.example/region/findRegionListByPid"
            token = user?.token
            parameterBody = FormBody.Builder().add("pid", city?.provinceCode.toString()).build()
            success = { json ->
                cityList.clear()
                val result = Gson().fromJson<RequestBean<List<CityBase>>>(
                    json,
                    object : TypeToken<RequestBean<List<CityBase>>>() {}.type
                )

                result.data?.let { cityList.addAll(it) }
                findViewById<RecyclerView>(R.id.city_rv).adapter?.notifyDataSetChanged()
            }
            fail = { msg ->
                (msg ?: "请求错误").showToast()
            }
        }
    }

    override fun initListeners() {
    }

    override fun handleClick(v: View) {
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_select_area
    }
}
