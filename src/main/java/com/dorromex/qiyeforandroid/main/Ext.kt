/*
 * Fetches an upload token from the backend and uses it to upload a local file to Qiniu cloud
 * storage; the file also holds a login check and a shared set of company ids. uploadPictureToQiNiu
 * calls getValidToken first and starts the upload only inside its success callback, so a token
 * failure reaches the caller's failure without any upload. Both functions report through success
 * and failure lambdas. The token and its fetch time are kept in SPUtil under UPLOAD_TOKEN and
 * TOKEN_TIME, and the user's token and phone come from DataUtils.
 */
package com.dorromex.qiyeforandroid.main

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.vallero.tiancheng_utils.http.http
import com.vallero.tiancheng_utils.model.RequestBean
import com.vallero.tiancheng_utils.utils.SPUtil
import com.vallero.tiancheng_utils.utils.log
import com.qiniu.android.common.FixedZone
import com.qiniu.android.storage.Configuration
import com.qiniu.android.storage.UpCompletionHandler
import com.qiniu.android.storage.UploadManager
import com.qiniu.android.storage.UploadOptions
import com.qiniu.android.utils.AsyncRun
import com.dorromex.qiyeforandroid.main.data.DataUtils
import com.dorromex.qiyeforandroid.main.modle.QiNiuPic
import okhttp3.FormBody
import java.io.File
import java.net.URI
import java.util.Calendar

fun getValidToken(success: (String) -> Unit, failure: (String) -> Unit) {
    var uploadToken = ""
    // The default 1L is used when no fetch time has been stored, so the elapsed time is then close
    // to the current epoch milliseconds.
    val time: Long = SPUtil.get(TOKEN_TIME, 1L) as Long
    val downTime: Long = System.currentTimeMillis() - time
    when {
        downTime < 3000000 -> {
        }
        downTime == 3000000L -> {
        }
        else -> {
        }
    }
    http {
        url = "https://upload.example/resource/getUpLoadToken"
        token = DataUtils.getUserData()?.token
        parameterBody = FormBody.Builder().build()
        // A missing data map or uploadToken entry gives an empty string, which is still stored and
        // passed to success.
        this.success = {
            val requestBean: RequestBean<Map<String, String>> =
                Gson().fromJson(it, object : TypeToken<RequestBean<Map<String, String>>>() {}.type)
            uploadToken = requestBean.data?.get("uploadToken") ?: ""
            val currentTime = System.currentTimeMillis()
            SPUtil.put(UPLOAD_TOKEN, uploadToken)
            SPUtil.put(TOKEN_TIME, currentTime)
            success(uploadToken)
        }
        // A null error message reaches failure as an empty string.
        fail = {
            failure(it ?: "")
        }
    }
}

fun uploadPictureToQiNiu(
    key: String = "",
    path: String,
    parameter: Map<String, String> = mapOf("x:token" to (DataUtils.getUserData()?.token ?: "")),
    cancelled: Boolean,
    success: (QiNiuPic) -> Unit,
    failure: (String) -> Unit
) {
    getValidToken({ uploadToken ->
        val file = File(path)
        val upManager = UploadManager(Configuration.Builder().responseTimeout(20).apply {
            // the "backend.url" setting (see README) points the upload at the backend stand-in
            System.getProperty("backend.url")?.let { zone(FixedZone(arrayOf(URI(it).authority))).useHttps(it.startsWith("https")) }
        }.build())
        val calendar = Calendar.getInstance()
        val time = calendar.timeInMillis
        //清空上个time
        calendar.clear()
        // The key is the phone, then the millisecond time, then key when given: phone 555, time
        // 1000 and key x give 5551000x, or 5551000 without key. A null phone prints as the text
        // null.
        val saveKey = DataUtils.getUserData()?.phone.let {
            if (key.isNotEmpty()) {
                it + "$time" + key
            } else {
                "$it$time"
            }
        }
        // An exception thrown by put itself is only printed, and neither success nor failure is
        // called.
        try {
            upManager.put(
                file, saveKey, uploadToken, UpCompletionHandler { _, info, response ->
                    log(info)
                    // An upload that got no answer (a network error, an unusable token) parses to null.
                    val requestBean: RequestBean<QiNiuPic>? =
                        Gson().fromJson(
                            response?.toString(),
                            object : TypeToken<RequestBean<QiNiuPic>>() {}.type
                        )
                    val data = requestBean?.data
                    // Success needs both code 200 and a data object, and it runs on whichever
                    // thread delivered the answer.
                    if (requestBean?.code == 200 && data != null) {
                        success(data)
                    } else {
                        // A network error answers on the upload's own thread; callers show failure
                        // on the main one, where every other answer arrives.
                        AsyncRun.runInMain { failure(requestBean?.msg ?: "上传失败") }
                    }
                }, UploadOptions(
                    parameter, null, false, null
                ) {
                    // cancelled is a value fixed at call time, so this signal gives the same
                    // answer for the whole upload.
                    cancelled
                }
            )
        } catch (e: Exception) {
            println(e)
        }
    }) { failure(it) }
}

fun isLogin(): Boolean{
    // True only for a user with a non-null, non-empty token.
    if (DataUtils.getUserData()?.token != null && DataUtils.getUserData()?.token != ""){
        return true
    }
    return false
}

var companyIdList = mutableSetOf<String>()
