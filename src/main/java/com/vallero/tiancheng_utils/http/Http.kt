/*
 * Wraps OkHttp in a small builder-style request helper. The http function fills an Http object
 * through the caller's lambda, adds device headers, and then sends a JSON POST, form POST,
 * multipart upload or GET, depending on whether body, parameterBody or files is set. Each path
 * except uploads checks connectivity first, then enqueues the call and hands every reply to
 * httpResponse. httpResponse parses the JSON, branches on its "code" field and posts success or
 * fail through the main-looper handler, so callbacks run on the UI thread.
 */
package com.vallero.tiancheng_utils.http

import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.util.Log

import com.vallero.tiancheng_utils.BaseApp
import com.vallero.tiancheng_utils.Constant
import com.vallero.tiancheng_utils.utils.DeviceUtils
import com.vallero.tiancheng_utils.utils.SPUtil
import com.vallero.tiancheng_utils.utils.err
import com.vallero.tiancheng_utils.utils.json
import com.vallero.tiancheng_utils.utils.log
import com.vallero.tiancheng_utils.utils.showToast

import java.io.File
import java.io.IOException
import java.util.concurrent.TimeUnit

import okhttp3.Call
import okhttp3.Callback
import okhttp3.FormBody
import okhttp3.Headers
import okhttp3.HttpUrl
import okhttp3.Interceptor
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.Response

import org.json.JSONObject

/**
 * Shared client for every call except uploads, which build their own; toBackend runs as an
 * application interceptor on each request.
 */
private val client = OkHttpClient.Builder()
    .connectTimeout(15, TimeUnit.SECONDS)
    .addInterceptor(::toBackend)
    .build()

/**
 * The setting "backend.url" (a system property, e.g. http://127.0.0.1:8089) sends every request to
 * that server, keeping its path and query; without it requests go where the caller says.
 */
private fun toBackend(chain: Interceptor.Chain): Response {
    // When the property is absent, or HttpUrl.parse returns null for it, the request passes
    // through unchanged.
    val backend = System.getProperty("backend.url")?.let { HttpUrl.parse(it) }
        ?: return chain.proceed(chain.request())
    // Only scheme, host and port are swapped, so a request for path /x?a=1 keeps that path and
    // query but takes the backend's scheme, host and port.
    val url = chain.request().url().newBuilder().scheme(backend.scheme()).host(backend.host()).port(backend.port()).build()
    return chain.proceed(chain.request().newBuilder().url(url).build())
}

private val json = MediaType.parse("application/json; charset=utf-8")

/**
 * Bound to the main looper so that success and fail callbacks, which start on OkHttp worker
 * threads, run on the UI thread.
 */
private val handler = Handler(Looper.getMainLooper())

private const val TAG = "http"

/**
 * The caller's lambda runs first, so the device headers follow any headers it added. The branch
 * order means body wins over parameterBody, which wins over files.
 */
fun http(create: (Http.() -> Unit)) {
    val http = Http().apply(create)

    // These headers reach the wire only through httpParameter and httpMultiParameter; httpGet,
    // httpPost and uploadFiles build requests without http.headers.
    http.apply {
        headers.add("deviceType" to "Android")
        headers.add("device_id" to DeviceUtils.getAndroidID())
        headers.add("version_code" to DeviceUtils.getVersionCode().toString())
        headers.add("version_name" to DeviceUtils.getVersionName())
        headers.add("model" to DeviceUtils.getDeviceModel())
    }
    //判断是POST还是GET
    http.run {
        if (body != null) {
            httpPost(http)
        } else if (parameterBody != null) {
            httpParameter(http)
        } else if (files != null) {
            uploadFiles(http)
        } else {
            httpGet(http)
        }
    }
}

//GET请求
private fun httpGet(http: Http) {
    // A not-connected failure is reported synchronously on the calling thread, not through
    // handler.
    if (!isNetConnected()) {
        http.fail?.invoke("网络未连接")
        return
    }

    // The stored token is appended directly as key=..., so the caller's URL must already end in ?
    // or & for it to form a query parameter.
    val url = http.url + "key=" + SPUtil.get(Constant.TOKEN, "")

    val request = Request.Builder()
        .url(url)
        .build()

    // 日志中不输出token
    val logUrl = http.url + "key=***"
    // The log is built from a masked copy of the URL so the real token never appears in it.
    var logText = "get: $logUrl\n" + request.headers()
    if (logUrl.contains("?")) {
        // Only the text after the first ? is used. For example, a?b=1&key=*** logs "b = 1" and
        // "key = ***", one pair per line.
        val param = logUrl.split("?").drop(1)[0]
        logText += if (param.contains("&")) {
            param.split("&").joinToString("\n") {
                val strs = it.split("=")
                // A pair without = logs its name with an empty value, and any text after a second
                // = is dropped.
                if (strs.size > 1) {
                    "${strs[0]} = ${strs[1]}"
                } else {
                    "${strs[0]} = "
                }
            }
        } else {
            val strs = param.split("=")
            if (strs.size > 1) {
                "${strs[0]} = ${strs[1]}"
            } else {
                "${strs[0]} = "
            }
        }
    }
    log(logText)

    client.newCall(request).enqueue(object : Callback {
        override fun onFailure(call: Call, e: IOException) {
            // A cancelled call reports the message "Canceled" and is ignored, as is any exception
            // with no message, so neither reaches fail.
            if (e.message != null && e.message != "Canceled") {
                httpFailure(e, http)
            }
        }

        override fun onResponse(call: Call, response: Response) {
            httpResponse(response, http)
        }
    })
}

//POST请求
private fun httpPost(http: Http) {
    if (!isNetConnected()) {
        http.fail?.invoke("网络未连接，请检查网络设置！")
        return
    }
    val body = http.body ?: ""

    // The body's toString() is the payload, so it must already render as JSON text, for example a
    // JSONObject.
    val requestBody = RequestBody.create(json, body.toString())

    val request = Request.Builder()
        .url(http.url)
        .post(requestBody)
        .build()

    log("post: ${http.url}\n" + request.headers())
    body.toString().json()

    client.newCall(request).enqueue(object : Callback {
        override fun onFailure(call: Call, e: IOException) {
            if (e.message != null && e.message != "Canceled") {
                httpFailure(e, http)
            }
        }

        override fun onResponse(call: Call, response: Response) {
            httpResponse(response, http)
        }
    })
}

//POST参数
private fun httpParameter(http: Http, tag: Any = "") {
    if (!isNetConnected()) {
        http.fail?.invoke("网络未连接，请检查网络设置！")
        return
    }

    // http calls this without a tag, so such calls carry the default empty-string tag that
    // httpParameterCancel matches against.
    val request = Request.Builder()
        .url(http.url)
        .post(http.parameterBody ?: FormBody.Builder().build())
        .apply {
            // The token header is added only when a token is set, ahead of the extra headers.
            http.token?.let {
                addHeader("token", it)
            }
        }
        .tag(tag)
        .apply {
            http.headers.forEach {
                addHeader(it.first, it.second)
            }
        }
        .build()
    http.parameterBody.toString().json()

    client.newCall(request).enqueue(object : Callback {
        override fun onFailure(call: Call, e: IOException) {
            if (e.message != null && e.message != "Canceled") {
                httpFailure(e, http)
            }
        }

        override fun onResponse(call: Call, response: Response) {
            httpResponse(response, http)
        }
    })
}

//请求失败
private fun httpFailure(e: IOException, http: Http) {
    var message = e.message ?: "网络错误"
    // Connection failures and timeouts both become the same generic message. Other messages pass
    // through unchanged, and a null message becomes a network-error text.
    if (message.toLowerCase().contains("failed to connect to")) {
        message = "请求失败"
    } else if (message.toLowerCase().contains("timeout")) {
        message = "请求失败"
    }
    // fail runs later on the main thread, so the log line below may run before it.
    handler.post { http.fail?.invoke(message) }
    log(TAG, message)
}

//请求成功，解析数据
private fun httpResponse(response: Response, http: Http) {
    // string() reads and closes the body, so it can be read only once; the text is kept so it can
    // be passed to success.
    val responseText = response.body()?.string() ?: ""
    responseText.json()

    //先判断是否校验成功
    val responseObj = try {
        JSONObject(responseText)
    } catch (e: Exception) {
        e.printStackTrace()
        err("response = $responseText")
        handler.post {
            http.fail?.invoke("请求错误")
        }
        return
    }

    // A 200 code passes the full raw text to success. A 401 or 402 code opens the login screen
    // only when isAutoLogin is set. Every other code reports "msg", or "请求失败" when it has none.
    if (responseObj.has("code")) {
        if (responseObj.getInt("code") == 200) {
            handler.post {
                try {
                    // An exception thrown by the success callback is caught and shown as a toast
                    // instead of crashing the main thread.
                    http.success?.invoke(responseText)
                } catch (e: Exception) {
                    println(e)
                    showToast("数据异常")
                }
            }
        } else if (responseObj.getInt("code") == 402 || responseObj.getInt("code") == 401) {
            if (http.isAutoLogin) {
                // The login screen is opened by an implicit action from the application context,
                // which needs FLAG_ACTIVITY_NEW_TASK; fail is still called afterwards.
                val intent = Intent("com.dorromex.qiyeforandroid.user.activity.LoginActivity")
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                BaseApp.context.startActivity(intent)
                handler.post {
                    http.fail?.invoke( "请先登录")
                }
            } else {
                handler.post { http.fail?.invoke(responseObj.optString("msg", "请求失败")) }
            }
        } else {
            handler.post { http.fail?.invoke(responseObj.optString("msg", "请求失败")) }
        }
    } else {
        // A JSON reply without a "code" field is logged as an error and treated as a failure.
        err(responseText)
        handler.post {
            http.fail?.invoke("请求失败")
        }
    }

    log(TAG, "${http.url}")
    log(TAG, responseText)
}


/**
 * Builds a multipart form with one part per file, each under the shared name filesKey, then adds
 * the paramters map as string fields. Unlike the other paths it skips the connectivity check and
 * http.headers, and it always sends a token header, using an empty value when no token is set.
 */
fun uploadFiles(http: Http) {
    val requestBody = MultipartBody.Builder()
        .setType(MultipartBody.FORM)
        .apply {
            //传参数的代码跟传参的请求方式一样
            http.files?.run {
                // The file bodies are zipped with the file names in list order, so [a.png, b.png]
                // yields two parts, both named filesKey, with file names a.png and b.png.
                map {
                    RequestBody.create(
                        MediaType.parse("application/octet-stream"),
                        it
                    )
                }.zip(map { it.name }).forEach {
                    addFormDataPart(http.filesKey, it.second, it.first)
                }
            }

            http.paramters?.forEach {
                // 需要把对象转为键值对集合
                addFormDataPart(it.key, it.value.toString())
            }
        }.build()
    val httpToken = http.token ?: ""
    val request = Request.Builder().url(http.url)
        .addHeader("token", httpToken)
        .post(requestBody)
        .build()

    // Each upload gets its own client with a 10-second connect and 15-second write timeout, and it
    // still keeps the backend redirect.
    OkHttpClient.Builder()
        .connectTimeout(10, TimeUnit.SECONDS)
        .writeTimeout(15, TimeUnit.SECONDS)
        .addInterceptor(::toBackend)
        .build().newCall(request).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                if (e.message != null && e.message != "Canceled") {
                    httpFailure(e, http)
                }
            }

            override fun onResponse(call: Call, response: Response) {
                httpResponse(response, http)
            }
        })
}

//POST参数
private fun httpMultiParameter(http: Http) {
    if (!isNetConnected()) {
        http.fail?.invoke( "网络未连接，请检查网络设置！")
        return
    }

    // The file part always carries the fixed file name plans.xml, whatever the file's real name
    // is.
    val fileRequestbody = RequestBody.create(
        MediaType.parse("application/octet-stream"),
        http.file ?: File("")
    )

    // Sends two parts: "params" from multiBody, defaulting to an empty form, and the file.
    val requestBody = MultipartBody.Builder()
        .setType(MultipartBody.FORM)
        .addPart(Headers.of("Content-Disposition", "form-data; name=\"params\""),
            http.multiBody ?: FormBody.Builder().build())
        .addPart(Headers.of("Content-Disposition", "form-data; name=\"file\"; filename=\"plans.xml\""),
            fileRequestbody)
        .build()


    val request = Request.Builder()
        .url(http.url)
        .post(requestBody)
        .apply {
            http.headers.forEach {
                addHeader(it.first, it.second)
            }
        }
        .build()

    log("http", "post: ${http.url}\n" + request.headers())
    http.parameterBody.toString().json()

    client.newCall(request).enqueue(object : Callback {
        override fun onFailure(call: Call, e: IOException) {
            if (e.message != null && e.message != "Canceled") {
                httpFailure(e, http)
            }
        }

        override fun onResponse(call: Call, response: Response) {
            httpResponse(response, http)
        }
    })
}


/**
 * On Lollipop and later it checks each network from allNetworks, while older versions scan
 * allNetworkInfo; either way it returns true at the first CONNECTED network.
 */
fun isNetConnected(): Boolean {
    val manager = BaseApp.context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
        val netArray = manager.allNetworks
        for (net in netArray) {
            val networkInfo = manager.getNetworkInfo(net)
            if (networkInfo.state == NetworkInfo.State.CONNECTED) {
                return true
            }
        }
    } else {
        val netArray = manager.allNetworkInfo
        if (netArray != null) {
            for (net in netArray) {
                if (net.state == NetworkInfo.State.CONNECTED) {
                    Log.d("Network", "NETWORKNAME: " + net.typeName)
                    return true
                }
            }
        }
    }
    // When no network is connected it opens the error screen by action name before returning
    // false, so each connectivity check from a request path can launch that screen.
    val intent = Intent("NotWorkErrorActivity")
    intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
    BaseApp.context.startActivity(intent)
    //网络未连接
    return false
}


/**
 * 根据tag取消请求
 */
fun httpParameterCancel(tag: Any) {
    // Only calls still waiting in the dispatcher queue are searched, not running ones, and only
    // the first match is cancelled. Tags are compared with ==, so equal values match.
    val queuedCalls = client.dispatcher().queuedCalls()
    val first = queuedCalls.firstOrNull {
        it.request().tag() == tag
    }
    if (first != null) {
        first.cancel()
    }
}
