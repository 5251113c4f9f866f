/*
 * Configures the shared ImagePicker instance for one picking session, then opens the image grid
 * screen; its result comes back to the caller under requestCode. Cropping and multi-select exclude
 * each other.
 */
package com.lzy.imagepicker.util

import android.app.Activity
import android.content.Intent

import com.lzy.imagepicker.GlideImageLoader
import com.lzy.imagepicker.ImagePicker
import com.lzy.imagepicker.ui.ImageGridActivity
import com.lzy.imagepicker.view.CropImageView

object SelectPicUtils {
    fun selectPic(context: Activity, maxNumber: Int = 1, crop: Boolean, requestCode: Int, ratio: Float = 1.0f, width: Int = 800) {
        // All settings must be applied here before the grid activity starts.
        ImagePicker.getInstance().apply {
            setImageLoader(GlideImageLoader())                           //设置图片加载器
            isMultiMode = !crop                   //是否是多选模式
            isShowCamera = true                  //显示相机
            isCrop = crop                         //多选时是否支持裁剪
            isSaveRectangle = true               //裁剪后的图片是否是矩形，否者跟随裁剪框的形状
            // In crop mode selectLimit is not set, so whatever value the instance already holds
            // stays.
            if (!crop)
                selectLimit = maxNumber             //选中数量限制
            style = CropImageView.Style.RECTANGLE   //裁剪框的形状
            focusWidth = width                      //裁剪框的宽度。单位像素（圆形自动取宽高最小值）
            // Height is width divided by ratio, then truncated: width 800 and ratio 1.5 give 533.
            focusHeight = (width / ratio).toInt() //裁剪框的高度。单位像素（圆形自动取宽高最小值）
            outPutX = width                         //保存文件的宽度。单位像素
            outPutY = (width / ratio).toInt()       //保存文件的高度。单位像素
        }

        context.startActivityForResult(Intent(context, ImageGridActivity::class.java), requestCode)
    }
}
