/*
 * Lets the user edit their business card and save it to the server. A working BusinessCard held in
 * data is seeded in initWidgets from the stored user data, or blank, and initView reads it, so it
 * must be set first. Text watchers copy every edit into it. Optional QQ, email and WeChat QR rows
 * are added on screen and tracked by flags. Picked images go through onActivityResult, picCompress
 * and uploadPic, which writes the uploaded URL back into data. saveBusinessCard posts data as a
 * form, stores the returned card and finishes with RESULT_OK.
 */
package com.dorromex.qiyeforandroid.personal.activity

import android.annotation.SuppressLint
import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.os.Environment
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.lzy.imagepicker.ImagePicker
import com.lzy.imagepicker.bean.ImageItem
import com.lzy.imagepicker.util.SelectPicUtils
import com.vallero.tiancheng_utils.BasePresenter
import com.vallero.tiancheng_utils.http.http
import com.vallero.tiancheng_utils.model.RequestBean
import com.vallero.tiancheng_utils.utils.load
import com.vallero.tiancheng_utils.utils.showToast
import com.vallero.tiancheng_utils.view.BaseActivity
import com.dorromex.qiyeforandroid.R
import com.dorromex.qiyeforandroid.main.data.DataUtils
import com.dorromex.qiyeforandroid.main.modle.BusinessCard
import com.dorromex.qiyeforandroid.main.modle.CityEntity
import com.dorromex.qiyeforandroid.main.uploadPictureToQiNiu

import java.io.File

import okhttp3.FormBody

import top.zibin.luban.Luban
import top.zibin.luban.OnCompressListener

/**
 * 编辑名片
 */
class EditBusinessCardActivity : BaseActivity<BasePresenter>() {

    /**
     * City picked in this session, from the address result or a new intent. When it is non-null,
     * saveBusinessCard takes the province and city codes from it instead of from data.
     */
    private var city: CityEntity? = null
    /**
     * isQq, isEmail and isWechatQr are true while the matching optional row is in
     * more_contact_way_ll. Each is set when its row is added and cleared by that row's delete
     * button. showAddMoreDialog refuses a second row of a kind whose flag is true.
     */
    private var isQq = false
    private var isEmail = false
    private var isWechatQr = false
    private var isCancel = false
    /**
     * Working copy of the card that every watcher, delete button, upload and address result writes
     * into. saveBusinessCard builds its request from this object, apart from the city codes.
     */
    private var data: BusinessCard? = null
    /**
     * Image view of the WeChat QR row now on screen, so uploadPic can show the uploaded QR. It is
     * null while no QR row exists, and the safe call then skips the load.
     */
    private var qrCodeIv: ImageView? = null
    /**
     * Request code of the most recent onActivityResult; it stays -1 until one arrives. uploadPic
     * reads it later, once uploads finish, to decide whether the URL is the avatar or the QR.
     */
    private var requestCode = -1
    /**
     * Request code for the province and city picker, checked in onActivityResult; it must differ
     * from HEADER_IMAGE and QR_CODE or one result would be handled as the other.
     */
    private val REQUEST_ADDRESS = 0x66


    override fun getLayoutId(): Int {
        return R.layout.activity_edit_business_card
    }

    override fun initData() {}

    @SuppressLint("InflateParams")
    override fun initWidgets() {

        // Uses the stored card when there is one. Otherwise it builds a blank card whose strings
        // are empty and whose two numeric arguments are -1, so the later writes always have an
        // object to fill.
        data =
            if (DataUtils.getUserData()?.card == null) {
                BusinessCard(
                    "",
                    "",
                    "",
                    "",
                    "",
                    "",
                    -1,
                    "",
                    "",
                    "",
                    "",
                    "",
                    "",
                    -1,
                    "",
                    "",
                    "",
                    "",
                    "",
                    "",
                    "",
                    "",
                    "",
                    ""
                )
            } else {
                DataUtils.getUserData()?.card
            }
    }

    @SuppressLint("InflateParams", "SetTextI18n")
    override fun initView() {
        setTitleBarText(resources.getString(R.string.edit_business_car))

        setTitleBarRightText(resources.getString(R.string.save))

        // The header placeholder shows while loading and on error, which covers an empty userPic
        // on a blank card.
        val headerIv: ImageView = findViewById(R.id.head_iv)
        headerIv.load(
            data?.userPic,
            isCircleCrop = true,
            holder = R.drawable.ic_header,
            error = R.drawable.ic_header
        )
        // Each fixed field is filled only when its stored value is non-empty, so the layout hint
        // shows for missing values.
        if (data?.phone != null && data?.phone?.isNotEmpty()!!) {
            findViewById<EditText>(R.id.phone_num_et).setText(data?.phone)
        }
        if (data?.userName != null && data?.userName?.isNotEmpty()!!) {
            findViewById<EditText>(R.id.user_name_et).setText(data?.userName)
        }
        if (data?.weixinNo != null && data?.weixinNo?.isNotEmpty()!!) {
            findViewById<EditText>(R.id.wechat_code_et).setText(data?.weixinNo)
        }

        // Rebuilds the QR row when the stored card already has a QR URL. It sets isWechatQr and
        // qrCodeIv the same way the dialog path does, so a later upload replaces this image and
        // the dialog won't add a duplicate.
        if (data?.weixinQr != null && data?.weixinQr?.isNotEmpty()!!) {
            val view =
                LayoutInflater.from(this).inflate(R.layout.layout_add_wechat_qr_code, null, false)
            // Deleting clears the URL to "" and drops qrCodeIv, so saving sends an empty weixinQr
            // and a finished upload no longer draws into the removed view.
            view.findViewById<ImageView>(R.id.delete_iv).setOnClickListener {
                findViewById<LinearLayout>(R.id.more_contact_way_ll).removeView(view)
                data?.weixinQr = ""
                isWechatQr = false
                qrCodeIv = null
            }
            findViewById<LinearLayout>(R.id.more_contact_way_ll).addView(
                view,
                findViewById<LinearLayout>(R.id.more_contact_way_ll).childCount
            )
            isWechatQr = true
            view.findViewById<ImageView>(R.id.add_qr_iv).load(data?.weixinQr)
            view.findViewById<ImageView>(R.id.add_qr_iv).setOnClickListener {
                // Tapping the QR image opens the cropping picker again. Its result comes back
                // through onActivityResult, where requestCode is recorded as QR_CODE for
                // uploadPic.
                SelectPicUtils.selectPic(this, crop = true, requestCode = QR_CODE)
            }
            qrCodeIv = view.findViewById(R.id.add_qr_iv)
        }

        // The email row uses layout_add_more with the layout's own label and hint; the QR row
        // overrides them.
        if (data?.email != null && data?.email?.isNotEmpty()!!) {

            val view = LayoutInflater.from(this).inflate(R.layout.layout_add_more, null, false)
            view.findViewById<ImageView>(R.id.add_more_delete_iv).setOnClickListener {
                findViewById<LinearLayout>(R.id.more_contact_way_ll).removeView(view)
                data?.email = ""
                isEmail = false
            }
            findViewById<LinearLayout>(R.id.more_contact_way_ll).addView(
                view,
                findViewById<LinearLayout>(R.id.more_contact_way_ll).childCount
            )
            isEmail = true
            // The text is set before the watcher is attached, so this initial fill does not write
            // back into data.email.
            view.findViewById<EditText>(R.id.content_et).setText(data?.email)

            view.findViewById<EditText>(R.id.content_et).addTextChangedListener(object :
                TextWatcher {
                override fun afterTextChanged(s: Editable?) {
                }

                override fun beforeTextChanged(
                    s: CharSequence?,
                    start: Int,
                    count: Int,
                    after: Int
                ) {
                }

                override fun onTextChanged(
                    s: CharSequence?,
                    start: Int,
                    before: Int,
                    count: Int
                ) {

                    // Each change copies the row's full text into data.email, so save sends
                    // whatever the field holds at that moment.
                    data?.email = view.findViewById<EditText>(R.id.content_et).text.toString()
                }
            })
        }

        if (data?.qq != null && data?.qq?.isNotEmpty()!!) {

            val view = LayoutInflater.from(this).inflate(R.layout.layout_add_more, null, false)
            // Same row layout as email, relabelled and given the QQ hint.
            view.findViewById<TextView>(R.id.name_tv).text = resources.getString(R.string.qq)
            view.findViewById<EditText>(R.id.content_et).hint =
                resources.getString(R.string.input_qq)
            view.findViewById<ImageView>(R.id.add_more_delete_iv).setOnClickListener {
                findViewById<LinearLayout>(R.id.more_contact_way_ll).removeView(view)
                data?.qq = ""
                isQq = false
            }
            findViewById<LinearLayout>(R.id.more_contact_way_ll).addView(
                view,
                findViewById<LinearLayout>(R.id.more_contact_way_ll).childCount
            )
            isQq = true
            view.findViewById<EditText>(R.id.content_et).setText(data?.qq)

            view.findViewById<EditText>(R.id.content_et).addTextChangedListener(object :
                TextWatcher {
                override fun afterTextChanged(s: Editable?) {
                }

                override fun beforeTextChanged(
                    s: CharSequence?,
                    start: Int,
                    count: Int,
                    after: Int
                ) {
                }

                override fun onTextChanged(
                    s: CharSequence?,
                    start: Int,
                    before: Int,
                    count: Int
                ) {

                    data?.qq = view.findViewById<EditText>(R.id.content_et).text.toString()

                }
            })
        }

        if (data?.firmName != null && data?.firmName?.isNotEmpty()!!) {
            findViewById<EditText>(R.id.company_all_name_tv).setText(data?.firmName)
        }

        if (data?.firmPost != null && data?.firmPost?.isNotEmpty()!!) {
            findViewById<EditText>(R.id.company_position).setText(data?.firmPost)
        }



        // Province and city names are joined with no separator, e.g. provinceName "A" and cityName
        // "B" show "AB". The label is shown only when cityName is non-empty.
        if (data?.cityName != null && data?.cityName?.isNotEmpty()!!) {
            findViewById<TextView>(R.id.company_city_tv).text =
                "${data?.provinceName}${data?.cityName}"
        }

        if (data?.address != null && data?.address?.isNotEmpty()!!) {
            findViewById<EditText>(R.id.address_details_et).setText(data?.address)
        }

        if (data?.serviceDesc != null && data?.serviceDesc?.isNotEmpty()!!) {
            findViewById<EditText>(R.id.service_introduction_et).setText(data?.serviceDesc)
        }

    }

    override fun initListeners() {
        // The three row clicks are routed to handleClick.
        setOnClickListeners(
            findViewById(R.id.add_more_tv),
            findViewById(R.id.head_ll),
            findViewById(R.id.company_city_ll)
        )

        setTitleBarRightClick {
            saveBusinessCard()
        }

        // Each fixed field gets a watcher that mirrors its whole text into the matching data
        // property on every change.
        findViewById<EditText>(R.id.user_name_et).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

                data?.userName = findViewById<EditText>(R.id.user_name_et).text.toString()
            }
        })

        findViewById<EditText>(R.id.phone_num_et).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

                data?.phone = findViewById<EditText>(R.id.phone_num_et).text.toString()

            }
        })

        findViewById<EditText>(R.id.wechat_code_et).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

                data?.weixinNo = findViewById<EditText>(R.id.wechat_code_et).text.toString()
            }
        })

        findViewById<EditText>(R.id.company_all_name_tv).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

                data?.firmName = findViewById<EditText>(R.id.company_all_name_tv).text.toString()
            }
        })

        findViewById<EditText>(R.id.company_position).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

                data?.firmPost = findViewById<EditText>(R.id.company_position).text.toString()
            }
        })

        findViewById<EditText>(R.id.address_details_et).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

                data?.address = findViewById<EditText>(R.id.address_details_et).text.toString()
            }
        })

        findViewById<EditText>(R.id.service_introduction_et).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

                data?.serviceDesc = findViewById<EditText>(R.id.service_introduction_et).text.toString()
            }
        })
    }

    override fun handleClick(v: View) {
        // Compares the clicked view against fresh lookups of the three registered views. Any other
        // view does nothing.
        when (v) {
            findViewById<TextView>(R.id.add_more_tv) -> {
                showAddMoreDialog()
            }
            findViewById<LinearLayout>(R.id.head_ll) -> {
                // Avatar pick with cropping. The result is handled in onActivityResult, and
                // uploadPic later matches HEADER_IMAGE to set userPic.
                SelectPicUtils.selectPic(this, crop = true, requestCode = HEADER_IMAGE)
            }
            findViewById<LinearLayout>(R.id.company_city_ll) -> {
                val intent = Intent(this, SelectProvinceActivity::class.java)
                // The "from" extra tells SelectProvinceActivity who opened it. The chosen city
                // returns under REQUEST_ADDRESS as the "cityName" parcelable.
                intent.putExtra("from", "EditBusinessCardActivity")
                startActivityForResult(intent, REQUEST_ADDRESS)
            }
        }
    }

    @SuppressLint("InflateParams")
    fun showAddMoreDialog() {
        // Each option first dismisses the dialog, then either shows the already-added toast or
        // appends a new row and sets its flag.
        val dialog = Dialog(this)
        val view =
            LayoutInflater.from(this).inflate(R.layout.layout_dialog_add_more, null, false)
        view.findViewById<TextView>(R.id.qq).setOnClickListener {
            dialog.dismiss()
            if (isQq) {
                showToast(resources.getString(R.string.already_add_item))
            } else {
                // This new row shadows the dialog's view, so the delete button and watcher below
                // refer to the row, not to the dialog.
                val view =
                    LayoutInflater.from(this).inflate(R.layout.layout_add_more, null, false)
                view.findViewById<TextView>(R.id.name_tv).text =
                    resources.getString(R.string.qq)
                view.findViewById<EditText>(R.id.content_et).hint =
                    resources.getString(R.string.input_qq)
                view.findViewById<ImageView>(R.id.add_more_delete_iv).setOnClickListener {
                    isQq = false
                    findViewById<LinearLayout>(R.id.more_contact_way_ll).removeView(view)
                    // Rows added here clear their value to null, while rows rebuilt in initView
                    // clear to "". saveBusinessCard sends "" in both cases because of its elvis
                    // defaults.
                    data?.qq = null
                }

                view.findViewById<EditText>(R.id.content_et).addTextChangedListener(object :
                    TextWatcher {
                    override fun afterTextChanged(s: Editable?) {
                    }

                    override fun beforeTextChanged(
                        s: CharSequence?,
                        start: Int,
                        count: Int,
                        after: Int
                    ) {
                    }

                    override fun onTextChanged(
                        s: CharSequence?,
                        start: Int,
                        before: Int,
                        count: Int
                    ) {

                        data?.qq = view.findViewById<EditText>(R.id.content_et).text.toString()

                    }
                })
                // Inserting at childCount appends the row after all existing children.
                findViewById<LinearLayout>(R.id.more_contact_way_ll).addView(
                    view,
                    findViewById<LinearLayout>(R.id.more_contact_way_ll).childCount
                )
                isQq = true
            }
        }

        view.findViewById<TextView>(R.id.email).setOnClickListener {
            dialog.dismiss()
            if (isEmail) {
                showToast(resources.getString(R.string.already_add_item))
            } else {
                val view =
                    LayoutInflater.from(this).inflate(R.layout.layout_add_more, null, false)
                view.findViewById<ImageView>(R.id.add_more_delete_iv).setOnClickListener {
                    isEmail = false
                    findViewById<LinearLayout>(R.id.more_contact_way_ll).removeView(view)
                    data?.email = null
                }
                findViewById<LinearLayout>(R.id.more_contact_way_ll).addView(
                    view,
                    findViewById<LinearLayout>(R.id.more_contact_way_ll).childCount
                )

                view.findViewById<EditText>(R.id.content_et).addTextChangedListener(object :
                    TextWatcher {
                    override fun afterTextChanged(s: Editable?) {
                    }

                    override fun beforeTextChanged(
                        s: CharSequence?,
                        start: Int,
                        count: Int,
                        after: Int
                    ) {
                    }

                    override fun onTextChanged(
                        s: CharSequence?,
                        start: Int,
                        before: Int,
                        count: Int
                    ) {

                        data?.email = view.findViewById<EditText>(R.id.content_et).text.toString()

                    }
                })
                isEmail = true

            }
        }

        // Adding the QR row loads no image and leaves data.weixinQr as it was until the user taps
        // the image and an upload succeeds.
        view.findViewById<TextView>(R.id.wechat_qr_code).setOnClickListener {
            dialog.dismiss()
            if (isWechatQr) {
                showToast(resources.getString(R.string.already_add_item))
            } else {
                val view =
                    LayoutInflater.from(this)
                        .inflate(R.layout.layout_add_wechat_qr_code, null, false)
                view.findViewById<ImageView>(R.id.delete_iv).setOnClickListener {
                    isWechatQr = false
                    findViewById<LinearLayout>(R.id.more_contact_way_ll).removeView(view)
                    qrCodeIv = null
                    data?.weixinQr = null
                }
                findViewById<LinearLayout>(R.id.more_contact_way_ll).addView(
                    view,
                    findViewById<LinearLayout>(R.id.more_contact_way_ll).childCount
                )
                view.findViewById<ImageView>(R.id.add_qr_iv).setOnClickListener {
                    SelectPicUtils.selectPic(this, crop = true, requestCode = QR_CODE)
                }
                qrCodeIv = view.findViewById(R.id.add_qr_iv)
                isWechatQr = true
            }
        }

        dialog.setContentView(view)
        // The dialog closes with the back key but not by a touch outside it.
        dialog.setCanceledOnTouchOutside(false)
        dialog.setCancelable(true)
        val dialogWindow = dialog.window
        // The window parameters are widened to full width before showing, so the dialog spans the
        // screen.
        var lp: WindowManager.LayoutParams? = null
        if (dialogWindow != null) {
            lp = dialogWindow.attributes
        }
        if (lp != null) {
            lp.width = WindowManager.LayoutParams.MATCH_PARENT
        }
        dialogWindow?.attributes = lp
        dialog.show()
    }

    @SuppressLint("SetTextI18n")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Saved before any branching because picCompress and uploadPic finish asynchronously and
        // then need to know which picker produced the images.
        this.requestCode = requestCode
        // Image results are recognised by the picker's result code, not the request code, because
        // both pickers return the same code. The target is chosen later from requestCode.
        if (resultCode == ImagePicker.RESULT_CODE_ITEMS) {
            //添加图片返回
            val list = data?.getSerializableExtra(ImagePicker.EXTRA_RESULT_ITEMS) as MutableList<ImageItem>
            val selectList = list.map { it.path }
            picCompress(selectList)
        }
        // The address result is applied whenever extras came back; resultCode is not checked here.
        if (requestCode == REQUEST_ADDRESS) {
            if (data != null) {
                city = data.getParcelableExtra("cityName")
                findViewById<TextView>(R.id.company_city_tv).text =
                    "${city?.provinceName}${city?.cityName}"
                // Codes are stored as strings because the form body carries only strings.
                this.data?.provinceCode = city?.provinceCode.toString()
                this.data?.cityCode = city?.cityCode.toString()
                this.data?.provinceName = city?.provinceName
                this.data?.cityName = city?.cityName
            }
        }
    }

    private fun picCompress(paths: List<String>) {

        // Gets one entry per input path in the order compressions finish, which can differ from
        // the input order.
        val compressImgs: MutableList<String> = ArrayList()

        Luban.with(this)
            .load(paths)
            .ignoreBy(100)
            .setTargetDir(getPath())
            .setCompressListener(object : OnCompressListener {
                override fun onSuccess(file: File?) {
                    val path = file?.absolutePath
                    println(path)
                    compressImgs.add(path ?: "")
                    // Upload starts once every input is accounted for, e.g. one picked image gives
                    // paths.size 1, so the first callback triggers uploadPic.
                    if (compressImgs.size == paths.size) {
                        uploadPic(compressImgs)
                    }
                }

                override fun onError(e: Throwable?) {
                    // A failed compression still adds "" so the count reaches paths.size. The
                    // upload then runs with an empty path for that item.
                    compressImgs.add("")
                    if (compressImgs.size == paths.size) {
                        uploadPic(compressImgs)
                    }
                }

                override fun onStart() {
                }
            }).launch()
    }

    private fun uploadPic(paths: List<String>) {
        // One loading dialog covers all uploads and is dismissed only after the last callback.
        showLoadingDialog(resources.getString(R.string.upload))
        // count rises on both success and failure, e.g. two paths with one success and one failure
        // reach 2 and close the dialog.
        var count = 0
        paths.forEach {
            uploadPictureToQiNiu(path = it, cancelled = isCancel, success = {
                if (requestCode == QR_CODE) {
                    data?.weixinQr = it?.resourceUrl ?: ""
                    qrCodeIv?.load(it?.resourceUrl)
                } else if (requestCode == HEADER_IMAGE) {
                    data?.userPic = it?.resourceUrl ?: ""
                    findViewById<ImageView>(R.id.head_iv).load(it?.resourceUrl, isCircleCrop = true)
                }
                count++
                if (count == paths.size) {
                    dismissLoadingDialog()
                }
            }, failure = {
                count++
                if (count == paths.size) {
                    dismissLoadingDialog()
                }
                showToast(it)
            })
        }
    }

    private fun getPath(): String {
        // Compressed images go to Luban/image/ under the external storage root. mkdirs creates any
        // missing parent folders, and the path is returned with a trailing slash for setTargetDir.
        val path = Environment.getExternalStorageDirectory().toString() + "/Luban/image/"
        val file = File(path)
        file.deleteOnExit()
        file.mkdirs()
        return path
    }


    private fun saveBusinessCard() {
        // Shows a blocking loading dialog until the request succeeds or fails.
        showLoadingDialog("保存中...")
        var provinceCode = ""
        var cityCode = ""
        // Without a city picked in this session, the stored codes are reused, e.g. an untouched
        // card resends its own provinceCode and cityCode.
        if (city == null) {
            provinceCode = data?.provinceCode ?: ""
            cityCode = data?.cityCode ?: ""
        } else {
            provinceCode = city?.provinceCode?.toString() ?: ""
            cityCode = city?.cityCode.toString()
        }

        http {
            url = "https://cards.example/card/saveCardInfo"

            // Authenticates with the token kept in the stored user data.
            token = DataUtils.getUserData()?.token

            // Every field is sent each time, with null values sent as "", so a cleared contact is
            // sent empty rather than left out.
            parameterBody = FormBody.Builder()
                .add("userName", data?.userName ?: "")
                .add("userPic", data?.userPic ?: "")
                .add("phone", data?.phone ?: "")
                .add("weixinNo", data?.weixinNo ?: "")
                .add("weixinQr", data?.weixinQr ?: "")
                .add("qq", data?.qq ?: "")
                .add("email", data?.email ?: "")
                .add("firmName", data?.firmName ?: "")
                .add("firmPost", data?.firmPost ?: "")
                .add("provinceCode", provinceCode)
                .add("cityCode", cityCode)
                .add("address", data?.address ?: "")
                .add("serviceDesc", data?.serviceDesc ?: "")
                .add("cardId", data?.cardId ?: "")
                .build()

            // The stored card is replaced only when the response holds one, and userName only when it
            // gives one. The user data is persisted before RESULT_OK lets the caller refresh.
            success = { it ->
                val card = Gson().fromJson<RequestBean<BusinessCard>>(
                    it, object : TypeToken<RequestBean<BusinessCard>>() {}.type
                ).data
                val userData = DataUtils.getUserData()
                if (card != null && userData != null) {
                    userData.card = card
                }
                userData?.userName = card?.userName ?: userData?.userName
                if (userData != null) {
                    DataUtils.saveUserInfo(userData)
                }
                dismissLoadingDialog()
                showToast(resources.getString(R.string.save_success))
                setResult(Activity.RESULT_OK)
                finish()
            }

            // On failure the message is shown and the screen stays open with the edits intact, so
            // the user can save again.
            fail = {
                showToast(it)
                dismissLoadingDialog()
            }
        }
    }

    @SuppressLint("SetTextI18n")
    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        city = intent?.getParcelableExtra("cityName")
        if (city != null) {
            findViewById<TextView>(R.id.company_city_tv).text =
                "${city?.provinceName}${city?.cityName}"
            data?.provinceCode = city?.provinceCode.toString()
            data?.cityCode = city?.cityCode.toString()
            data?.provinceName = city?.provinceName
            data?.cityName = city?.cityName
        }
    }

    companion object {
        /**
         * HEADER_IMAGE and QR_CODE are passed to SelectPicUtils.selectPic and compared with the
         * saved requestCode in uploadPic, so they must differ from each other and from
         * REQUEST_ADDRESS.
         */
        const val HEADER_IMAGE = 0x65

        const val QR_CODE = 0x6c
    }
}
