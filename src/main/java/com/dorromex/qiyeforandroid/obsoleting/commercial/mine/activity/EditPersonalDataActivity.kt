/*
 * Lets the user change their nickname and saves the change on the server and in the local
 * database. initView reads the User passed in the "user" extra and shows its nickname and account.
 * The save button calls requestEditPersonalData, which checks the typed nickname and then posts it
 * along with the user's token. On success, the response's user name is copied into that same User
 * object, which is then written through userDao before the screen closes. Because user is only set
 * in initView, a save works from the extra loaded there.
 */
package com.dorromex.qiyeforandroid.obsoleting.commercial.mine.activity

import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.vallero.tiancheng_utils.BasePresenter
import com.vallero.tiancheng_utils.http.http
import com.vallero.tiancheng_utils.model.RequestBean
import com.vallero.tiancheng_utils.utils.showToast
import com.vallero.tiancheng_utils.view.BaseActivity
import com.dorromex.qiyeforandroid.R
import com.dorromex.qiyeforandroid.main.data.AppDataBase
import com.dorromex.qiyeforandroid.main.modle.User
import okhttp3.FormBody

class EditPersonalDataActivity : BaseActivity<BasePresenter>() {
    //用户数据实体类
    private var user: User? = null

    override fun initData() {
    }


    override fun initView() {
        user = intent.getParcelableExtra<User>("user")
        findViewById<EditText>(R.id.nickname_et).setText(user?.userName)
        findViewById<TextView>(R.id.account_tv).text = user?.account
        setTitleBarText(getString(R.string.personal_data))
    }

    override fun initListeners() {
        setOnClickListeners(findViewById<TextView>(R.id.save_bt))
    }

    /**
     * 按钮点击
     */
    override fun handleClick(v: View) {
        when (v) {
            findViewById<TextView>(R.id.save_bt) -> {
                requestEditPersonalData()
            }
        }
    }

    private fun requestEditPersonalData() {
        val nickName = findViewById<EditText>(R.id.nickname_et).text.toString()
        // The checks run in order and the first failure stops the request: an empty field gives
        // input_nickname, and an unchanged name (for example "Tom" left as "Tom") gives
        // input_new_nickname.
        if (nickName.isEmpty()) {
            showToast(getString(R.string.input_nickname))
        } else if (nickName == user?.userName) {
            showToast(getString(R.string.input_new_nickname))
        } else {
            http {
                url = "https://api.example/user/editUserInfo"
                headers = mutableListOf("token" to (user?.token ?: ""))
                parameterBody = FormBody.Builder()
                    .add("userName", nickName)
                    .build()
                // The stored name comes from the server response, not from the typed text, so a
                // response with null data sets userName to null before the database update.
                success = {
                    val data = Gson().fromJson<RequestBean<User>>(it, object : TypeToken<RequestBean<User>>() {}.type)
                    user?.userName = data.data?.userName
                    user?.let { it1 -> AppDataBase.getInstance().userDao().upData(it1) }
                    showToast(getString(R.string.user_data_edit_success))
                    finish()
                }
                // Shows the failure message, or the fixed fallback text when none is given.
                fail = {
                    showToast(it ?: "请求错误")
                }
            }
        }
    }


    override fun getLayoutId(): Int {
        return R.layout.activity_edit_personal_data;
    }


}
