/*
 * Gathers Android helpers: Glide image loading, dp-to-pixel conversion, Gson parsing, Logger and
 * Logcat output, toasts and a short count format for numbers. Toasts, the Referer header and
 * loadBitmap all reach the app through BaseApp.context, so that context must be set before any of
 * them runs.
 */
package com.vallero.tiancheng_utils.utils

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.support.annotation.StringRes
import android.util.Log
import android.util.TypedValue
import android.widget.ImageView
import android.widget.Toast

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.model.GlideUrl
import com.bumptech.glide.load.model.Headers
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.orhanobut.logger.Logger
import com.vallero.tiancheng_utils.BaseApp
import com.vallero.tiancheng_utils.R

import java.math.BigDecimal
import java.text.DecimalFormat

@SuppressLint("CheckResult")
fun ImageView.load(
    url: Any?,
    wide: Int? = null,
    high: Int? = null,
    isCircleCrop: Boolean = false,
    holder: Int = R.drawable.ic_launcher_copy,
    error: Int = R.drawable.ic_launcher_copy
) {
    val options = RequestOptions
            .placeholderOf(holder)
            .error(error)
            .diskCacheStrategy(DiskCacheStrategy.ALL)
            .apply {
                if (isCircleCrop) {
                    circleCrop()
                }
            }
    var newUrl: GlideUrl? = null
    // Only a non-empty String becomes a GlideUrl with a Referer header. Other types, and the empty
    // string, go to Glide unchanged.
    if (url is String) {
        if (url != "") {
            // Send the package name as Referer
            newUrl = GlideUrl(url, Headers {
                mapOf("Referer" to BaseApp.context.packageName)
            })
        }
    }
    // A non-null wide switches to the sized form. The text of url gets wide and high appended as a
    // query suffix, so this branch uses neither the GlideUrl nor its header.
    if (wide != null) {
        Glide.with(context)
                .load(url.toString() + "?imageView2/2/w/" + wide + "/h/" + high)
                .apply(options)
                .into(this)
    } else
        Glide.with(context)
                .load(newUrl ?: url)
                .apply(options)
                .into(this)
}

fun ImageView.loadBitmap(url: String, options: RequestOptions) {
    // Loads through the application context, so the request follows the app's lifecycle rather
    // than the view's screen; the bitmap is set by hand once it is ready.
    Glide.with(BaseApp.context)
            .asBitmap()
            .load(url)
            .apply(options)
            .into(object : SimpleTarget<Bitmap>() {
                override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                    setImageBitmap(resource)
                }
            })
}

fun Int.dp2px(context: Context): Int {
    // The result is truncated, not rounded: 3 dp at a density of 2.625 gives 7.875, returned as 7.
    return TypedValue.applyDimension(
        TypedValue.COMPLEX_UNIT_DIP, this.toFloat(),
        context.resources.displayMetrics
    ).toInt()
}

inline fun <reified T> String?.parseObject() : T {
    val gson = Gson()
    // The anonymous TypeToken subclass keeps the full reified generic type, so a call such as
    // parseObject<List<Foo>>() gets a typed list back.
    return gson.fromJson(this, object : TypeToken<T>() {}.type)
}

fun Any?.log() {
    Logger.i(this.toString())
}

fun Any?.json() {
    Logger.json(this.toString())
}

fun Any?.err() {
    Logger.e(this.toString())
}

fun String?.showToast(){
    Toast.makeText(BaseApp.context,
        this,
        if (this?.length?:0>10){
            Toast.LENGTH_LONG
        }else{
            Toast.LENGTH_SHORT
        }
    ).show()
}

fun @receiver:StringRes Int.showToast(){
    BaseApp.context.getString(this).showToast()
}

// The plain call forms of the extensions above; the JVM names keep them apart from those.
@JvmName("toast") fun showToast(text: String?) = text.showToast()

@JvmName("toast") fun showToast(@StringRes resId: Int) = resId.showToast()

@JvmName("logAny") fun log(message: Any?) = message.log()

@JvmName("errAny") fun err(message: Any?) = message.err()

@JvmName("dpToPx") fun dp2px(dp: Int, context: Context) = dp.dp2px(context)

@JvmName("numberText") fun formatToNumber(number: Int) = number.formatToNumber()

var sdkLogLevel = LogLevel.Debug
/// 输出LOG
fun log(tag:String,message: String, logLevel: LogLevel = LogLevel.Debug) {
    // A message prints only when its level compares at or below sdkLogLevel, which any caller can
    // change at run time. None is written as verbose.
    if (logLevel <= sdkLogLevel) {
        when (logLevel) {
            LogLevel.Error ->
                Log.e(tag, message)
            LogLevel.Info ->
                Log.i(tag, message)
            LogLevel.Warning ->
                Log.w(tag, message)
            LogLevel.Debug ->
                Log.d(tag, message)
            LogLevel.Verbose -> Log.v(tag, message)
            LogLevel.None ->Log.v(tag, message)
        }
    }
}

/**
 * Values up to 9999, negatives included, come back as plain digits, so 9999 stays "9999".
 */
fun Int.formatToNumber():String{
    var str = ""
    if (this>9999) {
        val df = DecimalFormat("#.0")
        // Dividing by 10000 always gives an exact decimal, so divide needs no rounding mode. For
        // example, 123456 gives 12.3456, which the pattern #.0 prints as 12.3, and 10000 prints as
        // 1.0.
        val tenThousands = BigDecimal(this).divide(BigDecimal(10000))
        str = if (tenThousands.compareTo(BigDecimal.ZERO) == 0) {
            "0.0"
        } else if (tenThousands.compareTo(BigDecimal.ZERO) > 0 && tenThousands.compareTo(BigDecimal(1)) < 0) {
            "0" + df.format(tenThousands)
        } else {
            df.format(tenThousands)
        }
       }
    else str = "$this"
    return str
}
