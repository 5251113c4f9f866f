/*
 * Runs a form for creating a website in one step: the user types a domain and company name, picks
 * a region and an intro, and can change a grid of pictures before submitting. At start it loads
 * the stored user and fetches default pictures, and the server ids of those pictures are joined
 * into sysPics. Pictures the user adds are uploaded one at a time, and each resource id is
 * appended to selectPic. Every edit of the domain field sends a check and shows the reply in green
 * or the error in red. Region and intro come back from child screens through onActivityResult. A
 * successful submit saves the returned company locally and closes with RESULT_OK.
 */
package com.dorromex.qiyeforandroid.personal.activity

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.support.v4.content.ContextCompat
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.Editable
import android.text.TextWatcher
import android.util.DisplayMetrics
import android.view.View
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.lzy.imagepicker.ImagePicker
import com.lzy.imagepicker.bean.ImageItem
import com.lzy.imagepicker.util.SelectPicUtils
import com.vallero.tiancheng_utils.BasePresenter
import com.vallero.tiancheng_utils.http.http
import com.vallero.tiancheng_utils.http.httpParameterCancel
import com.vallero.tiancheng_utils.model.RequestBean
import com.vallero.tiancheng_utils.utils.showToast
import com.vallero.tiancheng_utils.view.BaseActivity
import com.dorromex.qiyeforandroid.R
import com.dorromex.qiyeforandroid.main.data.AppDataBase
import com.dorromex.qiyeforandroid.main.data.DataUtils
import com.dorromex.qiyeforandroid.main.modle.CityEntity
import com.dorromex.qiyeforandroid.main.modle.Company
import com.dorromex.qiyeforandroid.main.modle.Picture
import com.dorromex.qiyeforandroid.main.modle.User
import com.dorromex.qiyeforandroid.main.uploadPictureToQiNiu
import com.dorromex.qiyeforandroid.obsoleting.commercial.mine.activity.CreateProposalActivity
import com.dorromex.qiyeforandroid.obsoleting.commercial.mine.adapter.PicShowAdapter
import com.dorromex.qiyeforandroid.obsoleting.console.activity.EditEnterpriseProfileActivity

import java.io.File

import kotlinx.android.synthetic.main.activity_quickly_create_website.*

import okhttp3.FormBody

/**
 * Implements TextWatcher itself, so the domain field reports its edits straight to this activity.
 */
class QuicklyCreateWebsite : BaseActivity<BasePresenter>(), TextWatcher {
    override fun initData() {
        // The user must be loaded first, because its token goes with the default-picture request
        // and with every later request.
        user = DataUtils.getUserData()
        requestDefaultPicture()
    }

    override fun initView() {
        setTitleBarTextResource(R.string.website_create)
        // Three pictures per row; the third adapter callback caps the whole grid at nine.
        company_photo_rv.layoutManager = GridLayoutManager(this, 3)
        company_photo_rv.addItemDecoration(
            CreateProposalActivity.RecyclerItemDecoration(10)
        )
        // Removes the picture's string from selectPic wherever it appears, e.g. "a,b," with "a,"
        // removed becomes "b,".
        company_photo_rv.adapter = PicShowAdapter(this, pictureList, { pic ->
            selectPic = selectPic.replace(pic, "")
        }, { pic ->
            // The adapter gives "id," for all but the grid's last picture, while sysPics ends in a
            // bare id (uploads may follow it in the grid), so the id is dropped as a list item.
            sysPics = sysPics.split(",").filter { it != pic.removeSuffix(",") }.joinToString(",")
        }, {
            // The limit counts both default and uploaded pictures, e.g. 4 in the grid leaves 5 to
            // pick.
            maxNumber = 9 - pictureList.size
            SelectPicUtils.selectPic(this@QuicklyCreateWebsite, maxNumber, true, SELECT_PIC, 1.7f, getWidthPixel())
        })
    }

    override fun initListeners() {
        domain_name_et.addTextChangedListener(this)
        setOnClickListeners(
            region_name_tv,
            company_intro_tv,
            register_bt
        )
    }

    override fun handleClick(v: View) {
        if (v == region_name_tv) {
            // The chosen region comes back in onActivityResult under REQUEST_ADDRESS.
            startActivityForResult(
                Intent(this, SelectProvinceActivity::class.java),
                REQUEST_ADDRESS
            )
        } else if (v == company_intro_tv) {
            val intent = Intent(this, EditEnterpriseProfileActivity::class.java)
            // Passes the current intro so the editor opens with it; the edited text returns under
            // EDIT_COMPANY.
            intent.putExtra("current", companyIntro)
            startActivityForResult(intent, EDIT_COMPANY)
        } else if (v == register_bt) {
            // Checks run in order and stop at the first failure, so only one toast shows per tap.
            if (domain_name_et.text.toString().length == 0) {
                showToast(getString(R.string.input_domain_name))
                return
            }
            if (company_name_et.text.toString().length == 0) {
                showToast(getString(R.string.input_company_name))
                return
            }
            // The region label still showing the placeholder text means no region was picked yet.
            if (region_name_tv.text.toString() == getString(R.string.location)) {
                showToast(getString(R.string.select_location))
                return
            }
            if (company_intro_tv.text.toString().length == 0) {
                showToast(getString(R.string.company_profiles))
                return
            }
            requestCreateWeb()
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_quickly_create_website
    }

    private var user: User? = null

    override fun afterTextChanged(s: Editable?) {
        // Calls httpParameterCancel with "check" and then checks the whole current text, so each
        // keystroke starts a fresh domain check.
        httpParameterCancel("check")
        requestCheckDomain()
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

    private fun requestCheckDomain() {
        // The suffixed name is kept in a field and later sent by requestCreateWeb, e.g. typing
        // "shop" submits "shop.sites.example".
        domainName = domain_name_et.text.toString() + ".sites.example"
        http {
            token = user?.token
            url = "https://app.sites.example/website/checkDomain"
            parameterBody = FormBody.Builder().add("domain", domainName).build()
            success = {
                domain_name_status_tv.setTextColor(
                    ContextCompat.getColor(
                        this@QuicklyCreateWebsite,
                        R.color.default_green
                    )
                )
                val result =
                    Gson().fromJson<RequestBean<User>>(
                        it,
                        object : TypeToken<RequestBean<User>>() {}.type
                    )
                domain_name_status_tv.text = result.msg
            }
            // Error text is shown in red in the same status view that success uses in green.
            fail = {
                domain_name_status_tv.setTextColor(
                    ContextCompat.getColor(
                        this@QuicklyCreateWebsite,
                        R.color.red
                    )
                )
                domain_name_status_tv.text = it
            }
        }
    }

    private var pictureList = mutableListOf<Picture>()
    private var sysPics = ""
    private var selectPic = ""
    private var maxNumber = 0
    private val REQUEST_ADDRESS = 102
    private val SELECT_PIC = 101
    private val EDIT_COMPANY = 103
    private var domainName = ""
    private var pics = mutableListOf<File>()

    private var isCancel = false
    private fun requestDefaultPicture() {
        http {
            url = "https://app.sites.example/website/getInitPics"
            token = user?.token
            // The form holds one field with an empty name and value, and no real parameters.
            parameterBody = FormBody.Builder().add("", "").build()
            success = {
                val result =
                    Gson().fromJson<RequestBean<List<Picture>>>(
                        it,
                        object : TypeToken<RequestBean<List<Picture>>>() {}.type
                    )
                if (null != result.data) {
                    // Adds the server pictures to the grid before splitting them, so they count
                    // toward the nine-picture limit.
                    pictureList.addAll(result.data!!)
                    company_photo_rv.adapter?.notifyDataSetChanged()
                    pictureList.forEach {
                        // Pictures marked native become local files in pics; every other picture
                        // adds its ossId to sysPics.
                        if (it.isNative) {
                            pics.add(File(it.path))
                        } else {
                            sysPics += it.ossId + ","
                        }
                    }
                    // Drops the trailing comma, e.g. "a,b," becomes "a,b"; an empty string stays
                    // empty.
                    if (sysPics.length > 1) {
                        sysPics = sysPics.substring(0, sysPics.length - 1)
                    }
                }
            }
            fail = {}
        }
    }

    @SuppressLint("SetTextI18n")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only an image-picker result code reaches the upload path; a missing intent or another
        // request code shows the no-data toast.
        if (resultCode == ImagePicker.RESULT_CODE_ITEMS) {
            //添加图片返回
            if (data != null && requestCode == SELECT_PIC) {
                val images =
                    data.getSerializableExtra(ImagePicker.EXTRA_RESULT_ITEMS) as MutableList<ImageItem>
                val pictures = images.map {
                    // Picked images start as native pictures with only a local path; their server
                    // ids arrive once uploadPic finishes.
                    Picture(path = it.path, isNative = true)
                }
                uploadPic(pictures.toMutableList())
            } else {
                Toast.makeText(this, "没有数据", Toast.LENGTH_SHORT).show()
            }
        }

        // Unlike the picker branch, the address result is taken whenever data is present, whatever
        // the result code.
        if (requestCode == REQUEST_ADDRESS && data != null) {
            this.city = data.getParcelableExtra("cityName")
            // Joins province, city and district with no separator; a null part shows as the text
            // "null".
            region_name_tv.text = "${city?.provinceName}${city?.cityName}${city?.districtName}"
        }

        if (requestCode == EDIT_COMPANY && data != null) {
            // The intro is kept in companyIntro because that field, not the label, is what
            // requestCreateWeb sends.
            companyIntro = data.getStringExtra("brief")
            company_intro_tv.text = companyIntro
        }
    }

    private var city: CityEntity? = null
    private var companyIntro = ""
    private fun requestCreateWeb() {
        // Trims the one trailing comma that uploadPic leaves, e.g. "x,y," becomes "x,y".
        if (selectPic.endsWith(",")) selectPic = selectPic.substring(0, selectPic.length - 1)
        http {
            url = "https://app.sites.example/website/websiteFastCreate"
            token = user?.token
            parameterBody =
                FormBody.Builder()
                    .add("domain", domainName)
                    .add("companyName", company_name_et.text.toString())
                    .add("companyIntro", companyIntro)
                    .add("provinceCode", city?.provinceCode.toString())
                    .add("cityCode", city?.cityCode.toString())
                    .add("districtCode", city?.districtCode.toString())
                    .add("sysPics", sysPics)
                    .add("uploadPics", selectPic)
                    .build()
            success = {
                val result = Gson().fromJson<RequestBean<Company?>>(
                    it,
                    object : TypeToken<RequestBean<Company?>>() {}.type
                )
                result.data?.let {
                    // The returned company is saved in the local database before the screen
                    // closes, so later screens can read it.
                    AppDataBase.getInstance().companyDao().insert(it)
                }
                showToast(result.msg)
                setResult(Activity.RESULT_OK)
                finish()
            }
            // Falls back to a fixed message when the failure gives no text.
            fail = { showToast(it ?: "请求错误") }
        }
    }

    @SuppressLint("SetTextI18n")
    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // The city is replaced even when the intent carries none, but the label changes only when
        // one is present.
        city = intent?.getParcelableExtra("cityName")
        if (city != null) {
            region_name_tv.text = "${city?.provinceName}${city?.cityName}${city?.districtName}"
        }
    }

    private fun uploadPic(pictures: MutableList<Picture>) {
        // One dialog covers the whole batch, and each upload's success or failure callback
        // dismisses it.
        showLoadingDialog(getString(R.string.upload))
        for (image in pictures) {
            // isCancel is a Boolean, so its value is read once here when the upload starts; a
            // later cancelClick does not affect uploads already running.
            uploadPictureToQiNiu(
                "",
                image.path, cancelled = isCancel, success = {
                    selectPic += it?.resourceId + ","
                    val picture = Picture()
                    picture.isNative = true
                    picture.url = it?.resourceUrl ?: ""
                    picture.ossId = it?.resourceId ?: ""
                    dismissLoadingDialog()
                    pictureList.add(picture)
                    company_photo_rv.adapter?.notifyDataSetChanged()
                }, failure = {
                    dismissLoadingDialog()
                    showToast(it)
                }
            )
        }
    }

    private fun cancelClick(cancel: Boolean) {
        // Only affects uploads started after this call, because uploadPic passes the flag by
        // value.
        isCancel = cancel
    }

    //获取屏幕的宽（像素）
    private fun getWidthPixel(): Int {
        val metric = DisplayMetrics()
        // getRealMetrics gives the full physical display size, including system bars; this width
        // is passed to the picker.
        windowManager.defaultDisplay.getRealMetrics(metric)
        return metric.widthPixels
    }
}
