/*
 * Shows the signed-in user's profile screen and routes each tapped entry to its own activity, or
 * to login when a login is required. Tapping the head image opens a single-image cropping picker.
 * The chosen file is uploaded, the returned resource id is posted to the server, and the new
 * picture field is saved to the local user table. The `user` field holds the cached user between
 * these steps: it is reloaded from DataUtils on resume and after each save, and the nickname is
 * drawn from it.
 */
package com.dorromex.qiyeforandroid.obsoleting.commercial.mine.fragment

import android.content.Intent
import android.graphics.Typeface
import android.support.v4.content.ContextCompat
import android.view.View
import android.widget.Toast

import cn.jpush.android.api.JPushInterface

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.jaeger.library.StatusBarUtil
import com.lzy.imagepicker.GlideImageLoader
import com.lzy.imagepicker.ImagePicker
import com.lzy.imagepicker.bean.ImageItem
import com.lzy.imagepicker.ui.ImageGridActivity
import com.lzy.imagepicker.view.CropImageView
import com.vallero.tiancheng_utils.http.http
import com.vallero.tiancheng_utils.model.RequestBean
import com.vallero.tiancheng_utils.utils.showToast
import com.vallero.tiancheng_utils.view.BaseFragment
import com.dorromex.qiyeforandroid.R
import com.dorromex.qiyeforandroid.main.activity.LoginActivity
import com.dorromex.qiyeforandroid.main.activity.WebViewActivity
import com.dorromex.qiyeforandroid.main.data.AppDataBase
import com.dorromex.qiyeforandroid.main.data.DataUtils
import com.dorromex.qiyeforandroid.main.isLogin
import com.dorromex.qiyeforandroid.main.modle.User
import com.dorromex.qiyeforandroid.main.uploadPictureToQiNiu
import com.dorromex.qiyeforandroid.obsoleting.commercial.mine.activity.AboutApplicationActivity
import com.dorromex.qiyeforandroid.obsoleting.commercial.mine.activity.CreateProposalActivity
import com.dorromex.qiyeforandroid.obsoleting.commercial.mine.activity.EditPersonalDataActivity
import com.dorromex.qiyeforandroid.obsoleting.commercial.mine.activity.FollowActivity
import com.dorromex.qiyeforandroid.obsoleting.commercial.mine.activity.MyAccountActivity
import com.dorromex.qiyeforandroid.personal.activity.SettingActivity

import kotlinx.android.synthetic.main.fragment_mine.*

import okhttp3.FormBody

class MineFragment : BaseFragment() {
    override fun initViews() {
        nickname_tv.typeface = Typeface.DEFAULT_BOLD
    }

    override fun initListeners() {
        setClickListeners(
            setting_tv, my_attention_bt, feedback_bt, help_text_bt, my_account_bt,
            about_app_bt, edit_personal_data_ll, head_iv
        )
    }

    /**
     * Each click is matched against the view itself. The edit-profile entry passes along whatever
     * `user` held at the last refresh, which may still be null.
     */
    override fun onViewClick(v: View) {
        when (v) {
            edit_personal_data_ll -> {
                val intent = Intent(activity, EditPersonalDataActivity::class.java)
                intent.putExtra("user", user)
                startActivity(intent)
            }
            my_attention_bt -> {
                if (isLogin()) {
                    startActivity(Intent(activity, FollowActivity::class.java))
                } else {
                    showToast(getString(R.string.please_login))
                    startActivity(Intent(activity, LoginActivity::class.java))
                }
            }
            feedback_bt -> {
                startActivity(Intent(activity, CreateProposalActivity::class.java))
            }

            help_text_bt -> {
                startActivity(Intent(activity, WebViewActivity::class.java).apply {
                    putExtra("webUrl", "docs.example/help.html")
                })
            }

            about_app_bt -> {
                startActivity(Intent(activity, AboutApplicationActivity::class.java))
            }
            setting_tv -> {
                startActivity(Intent(activity, SettingActivity::class.java))
            }
            // The picture picker is only opened for a logged-in user; otherwise the click goes
            // straight to the login screen.
            head_iv -> {
                if (isLogin()) {
                    activity?.apply {
                        selectPic()
                    }
                } else {
                    startActivity(Intent(activity, LoginActivity::class.java))
                }
            }
            my_account_bt -> {
                startActivity(Intent(activity, MyAccountActivity::class.java))
            }
        }
    }


    /**
     * ImagePicker is a shared instance, so these settings are reapplied before every launch. A
     * crop box of 800 by 800 is saved at 1000 by 1000. Request code 101 ties the result back to
     * onActivityResult.
     */
    private fun selectPic() {

        val imagePicker = ImagePicker.getInstance()
        imagePicker.imageLoader = GlideImageLoader()   //设置图片加载器
        imagePicker.isMultiMode = false  //设置是否多选
        imagePicker.isShowCamera = true  //设置是否显示相机
        imagePicker.isCrop = true        //设置是否裁剪
        imagePicker.isSaveRectangle = true //设置是否保存裁剪图片
        imagePicker.selectLimit = 9    //设置最大选择数量
        imagePicker.style = CropImageView.Style.RECTANGLE //设置裁剪风格
        imagePicker.focusWidth = 800   //设置裁剪框宽度
        imagePicker.focusHeight = 800  //设置裁剪框高度
        imagePicker.outPutX = 1000     //设置裁剪保存宽度
        imagePicker.outPutY = 1000    //设置裁剪保存高度

        startActivityForResult(Intent(activity, ImageGridActivity::class.java), 101)

    }

    /**
     * Sends the uploaded resource id as the headPic form field, with null sent as an empty string.
     * Both callbacks close the loading dialog that onActivityResult opened.
     */
    private fun updateHeadPhoto(headPic: String?) {
        http {
            url = "https://app.example/user/setHeadPic"
            token = (this@MineFragment.user)?.token
            parameterBody = FormBody.Builder().add("headPic", headPic ?: "").build()
            success = {
                val type = object : TypeToken<RequestBean<User>>() {}.type
                val fromJson = Gson().fromJson<RequestBean<User>>(it, type)

                user?.userPic = fromJson.data?.userPic
                val dao = AppDataBase.getInstance().userDao()
                user?.let { dao.upData(it) }
                refreshUserData()
                this@MineFragment.dismissLoadingDialog()
            }
            fail = {
                showToast(it ?: "请求错误")
                println(it)
                this@MineFragment.dismissLoadingDialog()
            }
        }
    }

    /**
     * The picker's result code is checked first, so other results are ignored without a message.
     * The "no data" toast appears only when that code matches but the data is missing or the
     * request code is not 101.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == ImagePicker.RESULT_CODE_ITEMS) {
            if (data != null && requestCode == 101) {
                // Multi-select is off in selectPic, so only the first path is uploaded.
                val images = data.getSerializableExtra(ImagePicker.EXTRA_RESULT_ITEMS) as MutableList<ImageItem>

                val pickPictures = images.map { it.path }
                showLoadingDialog(getString(R.string.upload))

                // isCancel is read once, at the moment the upload starts; later calls to
                // isCancelClick do not reach this upload.
                uploadPictureToQiNiu(path = pickPictures[0], cancelled = isCancel,
                        success = { updateHeadPhoto(it?.resourceId) },
                        failure = { showToast(it); dismissLoadingDialog() })

            } else {
                Toast.makeText(activity, "没有数据", Toast.LENGTH_SHORT).show()
            }
        }

    }

    /**
     * Reloads on every resume, so changes saved from other screens show up when the user returns
     * here.
     */
    override fun onResume() {
        super.onResume()
        refreshUserData()
    }

    private var user: User? = null
    /**
     * If no user is stored, the field becomes null and the nickname keeps its previous text.
     */
    private fun refreshUserData() {
        user = DataUtils.getUserData()
        user?.also {
            nickname_tv.text = it.userName
        }
    }

    /**
     * Set from outside through isCancelClick and passed on to the next upload.
     */
    private var isCancel: Boolean = false
    fun isCancelClick(cancel: Boolean) {
        isCancel = cancel
    }

    /**
     * Toggles the head image, the not-logged-in label and the edit-profile entry together. User
     * data is only reloaded in the logged-in branch.
     */
    private fun refreshLoginState(isLogin: Boolean) {
        if (isLogin) {
            user_head_iv.visibility = View.VISIBLE
            unlogin_tv.visibility = View.GONE
            edit_personal_data_ll.visibility = View.VISIBLE

            refreshUserData()
        } else {
            user_head_iv.visibility = View.GONE
            unlogin_tv.visibility = View.VISIBLE
            edit_personal_data_ll.visibility = View.GONE

        }
    }

    /**
     * Only stops push delivery; stored user data is left untouched here.
     */
    fun loginOut() {
        JPushInterface.stopPush(activity)
    }

    override fun onStart() {
        // Counts as logged in when the stored user has a non-empty token. A missing user or an
        // empty token both show the logged-out layout.
        refreshLoginState(!DataUtils.getUserData()?.token.isNullOrEmpty())
        super.onStart()
    }

    override fun onHiddenChanged(hidden: Boolean) {
        // Sets the orange status bar color each time this fragment becomes visible again, with
        // alpha 0.
        if (!hidden) {
            activity?.let {
                StatusBarUtil.setColor(activity, ContextCompat.getColor(it, R.color.orange1), 0)
            }
        }
        super.onHiddenChanged(hidden)
    }

    override fun getLayoutId(): Int = R.layout.fragment_mine

    override fun hasTitleBar(): Boolean = false
}
