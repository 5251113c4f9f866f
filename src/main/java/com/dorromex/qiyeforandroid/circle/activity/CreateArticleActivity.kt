/*
 * Runs an article editor in which a title, a cover and an ordered list of text, subheading and
 * image blocks are shown by a RecyclerView whose adapter holds the same `data` object, so each
 * change here is followed by a notify call. Adapter callbacks store the target index in `position`
 * and start a child screen with a request code, and `onActivityResult` dispatches on that code.
 * Picked images are compressed with Luban, then uploaded, and the upload callbacks write the
 * resulting URLs into `data`. The draft is serialized to JSON and saved on back and on state
 * saving, and it is offered for restore on the next launch. Publishing fetches a default template,
 * then opens a web view whose OK result clears the draft and closes this screen.
 */
package com.dorromex.qiyeforandroid.circle.activity

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Environment
import android.support.v4.content.ContextCompat
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.helper.ItemTouchHelper
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.PopupWindow
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.lzy.imagepicker.ImagePicker
import com.lzy.imagepicker.bean.ImageItem
import com.lzy.imagepicker.util.SelectPicUtils
import com.vallero.tiancheng_utils.BasePresenter
import com.vallero.tiancheng_utils.common.OnStartDragListener
import com.vallero.tiancheng_utils.http.http
import com.vallero.tiancheng_utils.model.RequestBean
import com.vallero.tiancheng_utils.utils.showToast
import com.vallero.tiancheng_utils.view.BaseActivity
import com.dorromex.qiyeforandroid.R
import com.dorromex.qiyeforandroid.circle.adapter.CreateArticleAdapter
import com.dorromex.qiyeforandroid.circle.interfaces.SimpleItemTouchHelperCallback
import com.dorromex.qiyeforandroid.main.data.AppDataBase
import com.dorromex.qiyeforandroid.main.data.DataUtils
import com.dorromex.qiyeforandroid.main.modle.Article
import com.dorromex.qiyeforandroid.main.modle.ArticleContent
import com.dorromex.qiyeforandroid.main.modle.ArticleEntity
import com.dorromex.qiyeforandroid.main.modle.Content
import com.dorromex.qiyeforandroid.main.modle.Cover
import com.dorromex.qiyeforandroid.main.modle.Template
import com.dorromex.qiyeforandroid.main.uploadPictureToQiNiu
import com.dorromex.qiyeforandroid.main.view.DialogUtils
import kotlinx.android.synthetic.main.activity_create_article.*
import okhttp3.FormBody
import top.zibin.luban.Luban
import top.zibin.luban.OnCompressListener
import java.io.File
import java.util.Date

/**
 * Receives drag requests and the adapter's item callbacks (delete, add, change, title and cover
 * edits), because both roles are passed to the adapter as `this`.
 */
class CreateArticleActivity: BaseActivity<BasePresenter>(), OnStartDragListener,
    CreateArticleAdapter.ItemClickListener {


    /**
     * Shared by reference with the adapter created in initView, so code here mutates it in place
     * and never replaces it. It is also the JSON saved as a draft and sent as "article_json".
     */
    var data = ArticleContent(card = DataUtils.getUserData()?.card, selfTemplate = null, contentList = ArrayList())

    //修改时的未修改封面
    private var cover = Cover()

    /**
     * Target index for the next insert or edit, set by bottomAdd, showAddPop or changeContent
     * before a child screen opens. It is -1 until one of them runs.
     */
    private var position = -1
    private var popupWindow: PopupWindow? = null
    private var mItemTouchHelper: ItemTouchHelper? = null
    /**
     * Last request code seen in onActivityResult; uploadPic reads it later, after compression, to
     * choose whether images are inserted (103), replace a block (1031) or become the cover.
     */
    private var requestCode = 0
    private var isCancel = false
    /**
     * Stays true until an upload fills an empty cover.
     */
    private var isFirst = true
    private var adapter: CreateArticleAdapter?= null
    override fun getLayoutId() = R.layout.activity_create_article
    /**
     * An Article passed as "edit_article" is copied into `data`; otherwise, if a draft is stored,
     * the user is asked before it is restored. Both paths append to contentList instead of
     * replacing it.
     */
    override fun loadData(isRefresh: Boolean) {
        if (null != intent && intent.hasExtra("edit_article")){
            val currentArticle = intent.getParcelableExtra<Article>("edit_article")
            data.articleId = currentArticle.articleId
            data.bigTitle = currentArticle.bigTitle ?: ""
            data.coverPic = currentArticle.coverPic ?: ""
            data.showBcard = currentArticle.showBcard
            data.selfTemplate = currentArticle.selfTemplate
            data.card = (DataUtils.getUserData()?.card)
            data.contentList.addAll(currentArticle.contentList ?: arrayListOf())
            article_content_rv.adapter?.notifyDataSetChanged()
        }else{
            val articleEntity = DataUtils.queryArticle()
            if (null != articleEntity){
                DialogUtils.showDialog(this@CreateArticleActivity,
                    "是否恢复到上次编辑状态？"){
                    val gson = Gson()
                    val articleJson = articleEntity.articleContent
                    val articleContent = gson.fromJson<ArticleContent>(
                        articleJson,
                        object : TypeToken<ArticleContent>() {}.type
                    )
                    // Restore copies only the id, title, cover and blocks; showBcard and
                    // selfTemplate keep their current values.
                    data.articleId = articleContent.articleId
                    data.bigTitle = articleContent.bigTitle
                    data.coverPic = articleContent.coverPic
                    data.contentList.addAll(articleContent.contentList)
                    article_content_rv.adapter?.notifyDataSetChanged()
                }
            }
        }

    }

    /**
     * The adapter must exist before the touch callback, which takes it as non-null.
     */
    override fun initView() {

        setTitleBarText(getString(R.string.create_article))
        setTitleBarRightText(getString(R.string.next))
        article_content_rv.layoutManager = LinearLayoutManager(this)

        adapter = CreateArticleAdapter(data, this, this)
        article_content_rv.adapter = adapter

        // The callback works through the adapter, and onStartDrag forwards the adapter's drag
        // requests to this helper.
        val callback = SimpleItemTouchHelperCallback(adapter!!)
        mItemTouchHelper = ItemTouchHelper(callback)
        mItemTouchHelper?.attachToRecyclerView(article_content_rv)


    }

    override fun handleClick(v: View) {
    }

    override fun initData() {}

    override fun initListeners() {

        article_content_rv.addOnScrollListener(object : RecyclerView.OnScrollListener(){
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {

                //判断下滑到当前view最底部
                if(recyclerView.computeVerticalScrollExtent()+recyclerView
                    .computeVerticalScrollOffset() >= recyclerView
                    .computeVerticalScrollRange()
                ){
                    adapter?.isBottom(true)
                }else{
                    adapter?.isBottom(false)
                }
                super.onScrollStateChanged(recyclerView, newState)
            }
        })

        //返回缓存数据
        setTitleBarLeftClick {
            // Same draft handling as onBackPressed: any content is saved under the fixed id "1",
            // otherwise every stored draft is deleted so no restore prompt appears next time.
            if (isHasContent()){
                //编辑状态数据存储
                val jsonContent = Gson().toJson(data)
                val articleEntity = ArticleEntity(
                    id = "1",
                    time = Date().time.toString(),
                    articleContent = jsonContent
                )
                DataUtils.saveArticle(articleEntity)
            }else{
                //清空数据
                AppDataBase.getInstance().articleDao().deleteAll()
            }
            finish()
        }

        setTitleBarRightClick {
            // A title and at least one block are required before the template request starts.
            if (data.bigTitle.isEmpty()) {
                showToast(getString(R.string.please_input_title))
                return@setTitleBarRightClick
            }
            if (data.contentList.isEmpty()) {
                showToast(getString(R.string.content_cannot_be_empty))
                return@setTitleBarRightClick
            }
            getTemplate()
        }
    }

    override fun onStartDrag(viewHolder: RecyclerView.ViewHolder) {
        mItemTouchHelper?.startDrag(viewHolder)
    }

    /**
     * 图文添加pop
     */
    @SuppressLint("InflateParams")
    fun showPopWindow(view: View) {
        // The three buttons map to request codes: image 103, paragraph 101, subheading 102.
        val contentView = LayoutInflater.from(view.context).inflate(R.layout.pop_create_article, null, false)
        popupWindow = PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)

        //背景为透明图片
        popupWindow?.setBackgroundDrawable(ContextCompat.getDrawable(view.context, R.color.transparent))

        contentView.findViewById<ImageView>(R.id.item_add_img)
            .setOnClickListener {
                jumpActivity(103)
                popupWindow?.dismiss()
            }
        contentView.findViewById<ImageView>(R.id.item_add_txt)
            .setOnClickListener {
                jumpActivity(101)
                popupWindow?.dismiss()
            }
        contentView.findViewById<ImageView>(R.id.item_add_sub)
            .setOnClickListener {
                jumpActivity(102)
                popupWindow?.dismiss()
            }

        popupWindow?.setOutsideTouchable(true)//点击外部popWindow消失

        // Both sizes are WRAP_CONTENT, so the content is measured first to get a real width for
        // centering.
        popupWindow?.contentView?.measure(
            makeDropDownMeasureSpec(popupWindow?.width ?: 0),
            makeDropDownMeasureSpec(popupWindow?.height ?: 0)
        )

        //计算PopupWindow的距离view中心偏差
        val distance = Math.abs((popupWindow?.contentView?.measuredWidth ?: 0)/2 - view.width/2)

        popupWindow?.showAsDropDown(view, -distance, 0, Gravity.CENTER_HORIZONTAL)

    }

    /**
     * Turns a layout size into a measure spec: WRAP_CONTENT becomes UNSPECIFIED, and any other
     * value becomes EXACTLY with the size taken from the value.
     */
    private fun makeDropDownMeasureSpec(measureSpec: Int): Int {
        val mode = if (measureSpec ==  ViewGroup.LayoutParams.WRAP_CONTENT) {
            View.MeasureSpec.UNSPECIFIED
        } else {
            View.MeasureSpec.EXACTLY
        }
        return View.MeasureSpec.makeMeasureSpec(View.MeasureSpec.getSize(measureSpec), mode)
    }

    /**
     * Code 103 opens the image picker for up to nine images; any other code opens
     * ContentInputActivity with that code as its request code, so 101 and 102 come back to
     * onActivityResult.
     */
    private fun jumpActivity(code: Int) {
        if (code == 103){
            SelectPicUtils.selectPic(this, 9, false,
                103)
        }else{
            startActivityForResult(Intent(this, ContentInputActivity::class.java), code)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Stored first because the image path finishes asynchronously and reads it in uploadPic.
        this.requestCode = requestCode
        when {
            requestCode == 102 && resultCode == Activity.RESULT_OK -> {
                // Subheadings are stored as "h4" blocks and paragraphs as "p" blocks, inserted at
                // `position`.
                this.data.contentList.add(
                    position,
                    Content(
                        "h4",
                        data?.getStringExtra("text_content") ?: ""
                    )
                )
                article_content_rv.adapter?.notifyDataSetChanged()
            }
            requestCode == 101 && resultCode == Activity.RESULT_OK -> {
                this.data.contentList.add(
                    position,
                    Content(
                        "p",
                        data?.getStringExtra("text_content") ?: ""
                    )
                )
                article_content_rv.adapter?.notifyDataSetChanged()
            }
            requestCode == 1011 && resultCode == Activity.RESULT_OK -> {
                // Replaces the text of the block at `position`, which changeContent set.
                this.data.contentList[position].content = data?.getStringExtra("text_content") ?: ""
                article_content_rv.adapter?.notifyDataSetChanged()
            }
            // Matched on the result code alone, so picks made for 103, 1031 and 1032 all end here
            // and are told apart later by `requestCode`.
            resultCode == ImagePicker.RESULT_CODE_ITEMS -> {
                val paths = (data?.getSerializableExtra(ImagePicker.EXTRA_RESULT_ITEMS) as MutableList<ImageItem>)
                    .map { it.path }
                picCompress(paths)
            }
            // Publishing completed in the web view, so this editor closes too, dropping the draft
            // its own state saving may have written after the publish screen cleared it.
            requestCode == CODE && resultCode == Activity.RESULT_OK -> {
                AppDataBase.getInstance().articleDao().deleteAll()
                finish()
            }
            requestCode == EDIT_COVER && resultCode == Activity.RESULT_OK -> {
                // The editor returns the new cover URL; the refresh covers only adapter row 0, so
                // it depends on the adapter drawing the cover there.
                this.data.coverPic = data?.getStringExtra("cover_url") ?: ""
                article_content_rv.adapter?.notifyItemChanged(0)
            }
        }
    }

    /**
     * 图片上传至七牛云
     */
    private fun uploadPic(paths: List<String>) {
        // Counts successes and failures together, so the loading dialog closes once every upload
        // has reported: e.g. three paths with two successes and one failure reach 3 and close it.
        var completed = 0
        paths.forEach {
            // While isFirst holds, this runs for each path, so cover.path ends as the last path in
            // the list.
            if (isFirst) cover.path = it
            uploadPictureToQiNiu(
                path = it,
                cancelled = isCancel, success = { pic ->

                    when {
                        // Each success inserts after the previous one, so several images keep the
                        // order their uploads finish in.
                        requestCode == 103 //插入图片
                        -> data.contentList.add(position++, Content("img", pic?.resourceUrl ?: ""))

                        requestCode == 1031 //修改图片
                        -> data.contentList[position].content = pic?.resourceUrl ?: ""

                        else -> data.coverPic = pic?.resourceUrl ?: ""
                    }
                    if (isFirst && data.coverPic.isEmpty()) {
                        data.coverPic = pic?.resourceUrl ?: ""
                        cover.url = pic?.resourceUrl ?: ""
                        isFirst = false
                    }
                    article_content_rv.adapter?.notifyDataSetChanged()
                    completed++
                    if (completed == paths.size) dismissLoadingDialog()
                },

                failure = {
                    completed ++
                    if (completed == paths.size) dismissLoadingDialog()
                    showToast(it)
                }
            )
        }
    }

    /**
     * 图片压缩
     */
    private fun picCompress(paths: List<String>) {
        // The dialog opened here is closed in uploadPic. Results are collected in completion
        // order, not in input order, and images under 100 KB are not compressed.
        showLoadingDialog(getString(R.string.upload))
        val compressedPaths = ArrayList<String>()
        Luban.with(this)
            .load(paths)
            .ignoreBy(100)
            .setTargetDir(getPath())
            .setCompressListener(object : OnCompressListener {
                override fun onSuccess(file: File?) {
                    println(file?.absolutePath)
                    // A null file is recorded as "" so the count still advances.
                    compressedPaths.add(file?.absolutePath ?: "")
                    if (compressedPaths.size == paths.size) uploadPic(compressedPaths)
                }

                override fun onStart() {
                }

                override fun onError(e: Throwable?) {
                    // A failed compression still adds an entry, so the count can reach paths.size and
                    // the upload still starts.
                    compressedPaths.add("")
                    if (compressedPaths.size == paths.size) uploadPic(compressedPaths)
                }
            }).launch()
    }

    //压缩文件路径
    private fun getPath(): String {
        // Compression output goes under Luban/image on external storage; mkdirs creates the folder
        // when it is missing.
        val path = "${Environment.getExternalStorageDirectory()}" + "/Luban/image/"
        val file = File(path)
        file.deleteOnExit()
        file.mkdirs()
        return path
    }

    /**
     * Saves or clears the draft like the back handlers, which is why the publish result deletes
     * the drafts again afterwards.
     */
    override fun onSaveInstanceState(outState: Bundle?) {
        if (isHasContent()){
            //编辑状态数据存储
            val jsonContent = Gson().toJson(data)
            val articleEntity = ArticleEntity(
                id = "1",
                time = Date().time.toString(),
                articleContent = jsonContent
            )
            DataUtils.saveArticle(articleEntity)
        }else{
            //清空数据
            AppDataBase.getInstance().articleDao().deleteAll()
        }
        super.onSaveInstanceState(outState)
    }

    /**
     * Same draft handling as the title-bar back button, but followed by the default back behaviour
     * instead of finish().
     */
    override fun onBackPressed() {
        if (isHasContent()){
            //编辑状态数据存储
            val jsonContent = Gson().toJson(data)
            val articleEntity = ArticleEntity(
                id = "1",
                time = Date().time.toString(),
                articleContent = jsonContent
            )
            DataUtils.saveArticle(articleEntity)
        }else{
            //清空数据
            AppDataBase.getInstance().articleDao().deleteAll()
        }
        super.onBackPressed()
    }

    //获取模板
    private fun getTemplate() {
        // Posts an empty form with the user token. Missing template fields become "", and the
        // template is stored in `data` before serialization so that "article_json" includes it.
        showLoadingDialog(getString(R.string.article_creating))
        http {
            url = "https://service.example/template/findDefaultTemplate"
            token = DataUtils.getUserData()?.token
            parameterBody = FormBody.Builder().build()
            success = {
                dismissLoadingDialog()
                val gson = Gson()
                val requestBean = gson.fromJson<RequestBean<Template>>(it, object : TypeToken<RequestBean<Template>>() {}.type)
                val templateId = requestBean.data?.templateId ?: ""
                val templateUrl = requestBean.data?.templateUrl ?: ""
                data.selfTemplate = Template(templateId, templateUrl = templateUrl)
                val intent = Intent(this@CreateArticleActivity, PublishArticleWebViewActivity::class.java)
                    .putExtra("article_json", Gson().toJson(data))
                    .putExtra("template", data.selfTemplate?.templateUrl)
                startActivityForResult(intent, CODE)
            }
            fail = {
                dismissLoadingDialog()
                showToast(it)
            }
        }
    }

    /**
     * True if the cover, title or block list has anything; it decides between saving and clearing
     * the draft.
     */
    private fun isHasContent(): Boolean {
        return data.coverPic.isNotEmpty()
                || data.bigTitle.isNotEmpty()
                || data.contentList.isNotEmpty()
    }

    /**
     * Removes the block only after the user confirms.
     */
    override fun deleteItem(position: Int) {
        DialogUtils.showNativeDialog(this, getString(R.string.delete_content_toast), null){
            data.contentList.removeAt(position)
            article_content_rv.adapter?.notifyDataSetChanged()
        }
    }

    /**
     * `position` is set after the launch, which still works because the result arrives only after
     * this returns.
     */
    override fun bottomAdd(addType: Int, position: Int) {
        jumpActivity(addType)
        this@CreateArticleActivity.position = position
    }

    override fun showAddPop(view: View, position: Int) {
        this@CreateArticleActivity.position = position
        showPopWindow(view)
    }

    /**
     * Image blocks reopen the picker with 1031, which replaces the block at `position`. Text
     * blocks open the input screen prefilled with the current text and come back as 1011.
     */
    override fun changeContent(changeType: Int, position: Int) {
        this@CreateArticleActivity.position = position
        when{
            changeType == 103 -> {
                SelectPicUtils.selectPic(this, 9, false,
                    1031)
            }
            else -> {
                startActivityForResult(Intent(this, ContentInputActivity::class.java)
                    .putExtra("content", data.contentList[position].content), 1011)
            }
        }
    }

    override fun editBigTitle(content: String) {
        data.bigTitle = content
    }

    /**
     * An existing cover opens the image editor (EDIT_COVER); otherwise a single image is picked
     * with request 1032, which uploadPic's else branch stores as the cover.
     */
    override fun changeCoverPic() {
        if (data.coverPic.isNotEmpty()){
            startActivityForResult(Intent(this, ImageEditActivity::class.java)
                .putExtra("cover_url", data.coverPic), EDIT_COVER)
        }else{
            SelectPicUtils.selectPic(this, 1, true, 1032, width = 1080)
        }
    }

    /**
     * Codes for the publish web view and the cover editor, distinct from the 101, 102, 103, 1011,
     * 1031 and 1032 codes used by the other screens.
     */
    companion object {
        const val CODE = 110
        const val EDIT_COVER = 1101
    }

}
