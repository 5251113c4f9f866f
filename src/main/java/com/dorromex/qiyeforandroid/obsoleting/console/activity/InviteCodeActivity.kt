/*
 * Shows the user's invite code and lets them share an invite web page. On start, getInviteCode
 * posts an empty form with the stored token, parses the reply into invite and fills the code text.
 * The share button then opens a bottom dialog, and the platform picked there shares invite's
 * title, description and link. Sharing depends on invite being loaded first, and the UMShareAPI
 * calls in onActivityResult and onDestroy pass results to the share SDK and then free it.
 */
package com.dorromex.qiyeforandroid.obsoleting.console.activity

import android.app.Dialog
import android.content.Intent
import android.view.View
import android.widget.Button
import android.widget.TextView
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.vallero.tiancheng_utils.BasePresenter
import com.vallero.tiancheng_utils.http.http
import com.vallero.tiancheng_utils.model.RequestBean
import com.vallero.tiancheng_utils.utils.showToast
import com.vallero.tiancheng_utils.view.BaseActivity
import com.dorvivia.qdq.ShareUtil
import com.dorromex.qiyeforandroid.R
import com.dorromex.qiyeforandroid.main.data.DataUtils
import com.dorromex.qiyeforandroid.main.modle.InviteCodeEntity
import com.dorromex.qiyeforandroid.main.view.DialogUtils
import com.umeng.socialize.UMShareAPI
import com.umeng.socialize.bean.SHARE_MEDIA
import okhttp3.FormBody

class InviteCodeActivity : BaseActivity<BasePresenter>() {
    private var bottomDialog: Dialog? = null
    /**
     * Set only by a successful getInviteCode response and null until then; while it is null,
     * picking a platform in the share dialog does nothing.
     */
    private var invite: InviteCodeEntity? = null
    override fun initData() {
        getInviteCode()
    }

    override fun initView() {
        setTitleBarText(getString(R.string.user_invite))
    }

    override fun initListeners() {
        val views: Array<View> = arrayOf(findViewById<Button>(R.id.go_invite_bt))
        setOnClickListeners(*views)
    }

    override fun handleClick(v: View) {
        // The dialog is kept in bottomDialog so that the first share callback can dismiss it; the
        // second callback only shows an error toast and leaves the dialog open.
        bottomDialog = DialogUtils.shareBottomDialog(this@InviteCodeActivity) { platform: SHARE_MEDIA ->
            invite?.let {
                ShareUtil.shareWebPage(this@InviteCodeActivity, it.title, it.description, it.shareUrl, "invite", platform,
                    {
                        bottomDialog?.dismiss()
                    },{
                    "分享出现内部错误，请联系管理员".showToast()
                })
            }

        }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_invite_code
    }

    private fun getInviteCode() {
        showLoadingDialog()
        http {
            url = "https://api.example/login/findInviteUserInfo"
            token = DataUtils.getUserData()?.token
            parameterBody = FormBody.Builder().build()
            // If data is null, the code text keeps its layout value, but dismissLoadingDialog()
            // still runs in both branches.
            success = {
                invite = Gson().fromJson<RequestBean<InviteCodeEntity?>>(it, object :TypeToken<RequestBean<InviteCodeEntity?>>(){}.type).data
                invite?.let(::showUiData)
                dismissLoadingDialog()
            }
            fail = {
                it.showToast()
                dismissLoadingDialog()
            }
        }
    }

    private fun showUiData(inviteCodeEntity: InviteCodeEntity){
        findViewById<TextView>(R.id.invite_code_tv).text = inviteCodeEntity.inviteCode
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Hands every activity result on to the share SDK, which needs it to finish a share
        // started from this screen.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data)

    }

    override fun onDestroy() {
        super.onDestroy()
        UMShareAPI.get(this).release()
    }
}
