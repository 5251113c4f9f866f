/*
 * Shows a cover image given by URL, lets the user crop it or pick a replacement, and returns the
 * resulting cover URL to the caller. The incoming URL is downloaded on a background task into a
 * local file, which is displayed and whose path is kept in cache. Both the crop and change actions
 * report back through onActivityResult under CROP_CODE. Their picked paths then go through Luban
 * compression, and only after every path has a callback does the upload to QiNiu start. Each
 * successful upload updates coverUrl, and the title bar's finish action returns that value.
 */
package com.dorromex.qiyeforandroid.circle.activity

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.AsyncTask
import android.os.Environment
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.bumptech.glide.Glide
import com.bumptech.glide.request.FutureTarget
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.Target
import com.lzy.imagepicker.GlideImageLoader
import com.lzy.imagepicker.ImagePicker
import com.lzy.imagepicker.bean.ImageItem
import com.lzy.imagepicker.ui.ImageCropActivity
import com.lzy.imagepicker.util.SelectPicUtils
import com.lzy.imagepicker.view.CropImageView
import com.vallero.tiancheng_utils.BasePresenter
import com.vallero.tiancheng_utils.utils.load
import com.vallero.tiancheng_utils.utils.log
import com.vallero.tiancheng_utils.utils.showToast
import com.vallero.tiancheng_utils.view.BaseActivity
import com.dorromex.qiyeforandroid.R
import com.dorromex.qiyeforandroid.main.modle.QiNiuPic
import com.dorromex.qiyeforandroid.main.uploadPictureToQiNiu

import java.io.File

import top.zibin.luban.Luban
import top.zibin.luban.OnCompressListener

class ImageEditActivity : BaseActivity<BasePresenter>() {

    companion object {
        /**
         * One request code shared by the crop screen and the picker, so both results reach the
         * same branch in onActivityResult.
         */
        const val CROP_CODE = 1001
    }

    /**
     * URL from the "cover_url" extra, left empty when the extra is absent.
     */
    private var cover = ""

    /**
     * 本地缓存图片路径
     **/
    private var cache = ""
    /**
     * Value handed back on finish: starts as the incoming URL and is replaced by each successful
     * upload's resourceUrl, or by an empty string when the upload returns no picture.
     */
    private var coverUrl = ""

    override fun initWidgets() {
        setTitleBarText(getString(R.string.pic_edit))
        setTitleBarRightText(getString(R.string.finish))
        if (intent.hasExtra("cover_url")) {
            cover = intent.getStringExtra("cover_url")
            coverUrl = cover
        }
        // The download starts whether or not the extra was present; cache stays unset until the
        // task's onPostExecute runs showImage with a file.
        ImageCacheAsyncTask(this).execute(cover)
    }

    override fun initView() {}

    override fun initData() {}

    override fun initListeners() {
        setOnClickListeners(findViewById<TextView>(R.id.crop_tv), findViewById<TextView>(R.id.change_tv))
        // Returns RESULT_OK even when nothing was edited, in which case coverUrl is still the
        // incoming URL.
        setTitleBarRightClick {
            setResult(Activity.RESULT_OK, Intent().putExtra("cover_url", coverUrl))
            finish()
        }
    }

    override fun handleClick(v: View) {
        // Views are matched by identity against the ones looked up from this layout.
        if (v === findViewById<TextView>(R.id.crop_tv)) {
            // The shared ImagePicker instance is reconfigured on every crop click for a single
            // image with a rectangular crop.
            val imagePicker = ImagePicker.getInstance()
            imagePicker.imageLoader = GlideImageLoader()
            imagePicker.isMultiMode = false
            imagePicker.isCrop = true
            imagePicker.isSaveRectangle = true
            // 1080 / 2f = 540.0, truncated to 540, so the crop frame and output are both 1080 x
            // 540.
            val imageWidth = 1080
            val aspectRatio = 2f
            imagePicker.style = CropImageView.Style.RECTANGLE
            imagePicker.focusWidth = imageWidth
            imagePicker.focusHeight = (imageWidth / aspectRatio).toInt()
            imagePicker.outPutX = imageWidth
            imagePicker.outPutY = (imageWidth / aspectRatio).toInt()
            val intent = Intent(this, ImageCropActivity::class.java)
            // The crop screen gets the local file path saved by showImage, not the remote URL.
            intent.putExtra("path", cache)
            startActivityForResult(intent, CROP_CODE)
        } else if (v === findViewById<TextView>(R.id.change_tv)) {
            // Passes the same CROP_CODE, 2f and 1080 values as the crop branch, so its result is
            // handled the same way.
            SelectPicUtils.selectPic(this, 1, true, CROP_CODE, 2f, 1080)
        }
    }

    /**
     * As an inner class the task holds a reference to the activity, which this annotation silences
     * the lint warning about.
     */
    @SuppressLint("StaticFieldLeak")
    private inner class ImageCacheAsyncTask(private val context: Context) : AsyncTask<String, Void, File>() {

        override fun doInBackground(vararg params: String): File? {
            return downloadImage(*params)
        }

        override fun onPostExecute(result: File?) {
            showImage(result)
        }

        protected fun downloadImage(vararg params: String): File? {
            val imageUrl = params[0]
            var futureTarget: FutureTarget<File>? = null
            try {
                // SIZE_ORIGINAL fetches the full-size file, and get() blocks this background
                // thread until it arrives. Any exception, such as a network or URL error, makes
                // the method return null.
                futureTarget = Glide.with(context).downloadOnly().load(imageUrl).submit(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL)
                return futureTarget.get()
            } catch (e: Exception) {
                return null
            }

        }

        /**
         * Runs on the main thread after the download, binding the file to image_view and recording
         * its path for the crop action.
         */
        protected fun showImage(file: File?) {
            // The download may end after the user has left; the image library refuses a destroyed activity.
            if (file == null || isDestroyed) return
            val filename = Environment.getExternalStorageDirectory().toString() + "/Luban/image/"
            File(filename)

            Glide.with(this@ImageEditActivity)
                    .load(Uri.fromFile(file))
                    .apply(RequestOptions.placeholderOf(R.drawable.ic_launcher_copy).error(R.drawable.ic_launcher_copy))
                    .into(findViewById<ImageView>(R.id.image_view))
            // Set only after a successful download, so a failed download leaves the previous value
            // in place.
            cache = file.absolutePath
            log("图片编辑", file.absolutePath)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Cancelled picks and any other result code are ignored, so coverUrl stays as it was.
        if (requestCode == CROP_CODE) {
            if (resultCode == ImagePicker.RESULT_CODE_ITEMS) {
                val images = data?.getSerializableExtra(ImagePicker.EXTRA_RESULT_ITEMS) as MutableList<ImageItem>
                // Keeps the returned items' paths in their original order.
                val list = ArrayList<String>(images.size)
                for (imageItem in images) {
                    list.add(imageItem.path)
                }
                picCompress(list)
            }
        }
    }

    /**
     * 图片压缩
     */
    private fun picCompress(paths: List<String>) {
        // Each success or error callback adds one entry, and the upload starts once the count
        // equals paths.size. For example, with two paths, the second callback makes the size 2 and
        // triggers the upload.
        val compressedPaths = ArrayList<String>()
        // The target directory comes from the path getter, which creates the folder on each read.
        Luban.with(this)
                .load(paths)                                   //传入要压缩的图片列表
                .ignoreBy(100)                                  //忽略不压缩图片的大小
                .setTargetDir(path)                        //设置压缩后文件存储位置
                .setCompressListener(object : OnCompressListener { //设置回调
                    override fun onStart() {
                        // 压缩开始前调用
                    }

                    // A null file still counts, being added as an empty string.
                    override fun onSuccess(file: File?) {
                        println(file?.absolutePath)
                        compressedPaths.add(file?.absolutePath ?: "")
                        if (compressedPaths.size == paths.size) {
                            uploadPic(compressedPaths)
                        }
                    }

                    override fun onError(e: Throwable?) {
                        // A failed compression still adds an entry so the count can reach paths.size.
                        compressedPaths.add("")
                        if (compressedPaths.size == paths.size) {
                            uploadPic(compressedPaths)
                        }
                    }

                }).launch()

    }

    /**
     * Builds the Luban/image/ folder path under external storage and calls mkdirs before returning
     * it with a trailing slash.
     */
    private val path: String
        get() {
            val path = Environment.getExternalStorageDirectory().toString() + "/Luban/image/"
            val file = File(path)
            file.deleteOnExit()
            file.mkdirs()
            return path
        }

    /**上传图片到七牛*/
    private fun uploadPic(paths: List<String>) {
        // One loading dialog covers all uploads, and every success or failure callback dismisses
        // it.
        showLoadingDialog(getString(R.string.upload))
        log("图片编辑", "${paths.size}张")
        // Each path is uploaded separately, so with several paths the last upload to succeed
        // decides coverUrl. The isDestroyed check skips touching views after the screen has
        // closed.
        paths.forEach { localPath ->
            uploadPictureToQiNiu(path = localPath, cancelled = false, success = { pic: QiNiuPic? ->
                coverUrl = pic?.resourceUrl ?: ""
                if (isDestroyed) return@uploadPictureToQiNiu
                findViewById<ImageView>(R.id.image_view).load(coverUrl)
                dismissLoadingDialog()
            }, failure = { msg: String ->
                showToast(msg)
                dismissLoadingDialog()
            })

        }

    }

    /**
     * Layout supplying crop_tv, change_tv and image_view.
     */
    override fun getLayoutId(): Int {
        return R.layout.activity_image_edit
    }
}
