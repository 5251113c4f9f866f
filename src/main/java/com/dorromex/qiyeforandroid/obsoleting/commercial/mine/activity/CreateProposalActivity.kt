/*
 * Collects a feedback text, a contact and up to nine pictures, then posts them to the feedback
 * endpoint. The grid adapter's add callback opens the picker for the remaining slots.
 * onActivityResult turns the picks into Picture objects and hands them to uploadPic, which uploads
 * each one through uploadPictureToQiNiu. selectPic is the state these steps share: uploadPic
 * appends each returned resource id with a comma, the adapter's delete callback strips the string
 * it is given, and requestCreate sends the result as "pics".
 */
package com.dorromex.qiyeforandroid.obsoleting.commercial.mine.activity

import android.content.Intent
import android.graphics.Rect
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.Toast

import com.lzy.imagepicker.ImagePicker
import com.lzy.imagepicker.bean.ImageItem
import com.lzy.imagepicker.util.SelectPicUtils
import com.vallero.tiancheng_utils.BasePresenter
import com.vallero.tiancheng_utils.http.http
import com.vallero.tiancheng_utils.utils.showToast
import com.vallero.tiancheng_utils.view.BaseActivity
import com.dorromex.qiyeforandroid.R
import com.dorromex.qiyeforandroid.main.data.DataUtils
import com.dorromex.qiyeforandroid.main.modle.Picture
import com.dorromex.qiyeforandroid.main.uploadPictureToQiNiu
import com.dorromex.qiyeforandroid.obsoleting.commercial.mine.adapter.PicShowAdapter
import kotlinx.android.synthetic.main.activity_create_proposal.*

import okhttp3.FormBody

class CreateProposalActivity : BaseActivity<BasePresenter>() {
    private var isCancel = false
    /**
     * The same list instance is handed to PicShowAdapter, so uploadPic adds to it in place and
     * then only needs notifyDataSetChanged.
     */
    private var pictureList =mutableListOf<Picture>()
    private var maxNumber = 9
    /**
     * Comma-separated resource ids, for example "a,b" after two uploads, once uploadPic has
     * trimmed the trailing comma.
     */
    private var selectPic=""
    override fun getLayoutId(): Int = R.layout.activity_create_proposal

    override fun initView() {
        setTitleBarText(getString(R.string.feedback))
        pic_rv.layoutManager = GridLayoutManager(this, 3)
        // Adds 10 px on every side of each cell, so neighbouring pictures end up 20 px apart.
        pic_rv.addItemDecoration(RecyclerItemDecoration(10))
        pic_rv.adapter = PicShowAdapter(this, pictureList, {url ->
            selectPic = selectPic.replace(url,"")
        }, { }, {
            // Only the free slots are offered: with 4 pictures shown, the picker allows 5 more.
            // The request code 101 must match the check in onActivityResult.
            maxNumber = 9 - pictureList.size
            SelectPicUtils.selectPic(this@CreateProposalActivity,maxNumber,false,101)
        })

    }

    override fun initData() {
    }

    override fun initListeners() {
        setOnClickListeners(commit_bt)
    }

    override fun handleClick(v: View) {
        when (v) {
            commit_bt -> {
                requestCreate()
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Results carrying any other result code are ignored without a message.
        if (resultCode == ImagePicker.RESULT_CODE_ITEMS) {
            if (data != null && requestCode == 101) {
                val results: MutableList<ImageItem> = data.getSerializableExtra(ImagePicker.EXTRA_RESULT_ITEMS) as MutableList<ImageItem>
                val list = results.map { Picture(path = it.path, isNative = true) }
                uploadPic(list)
            } else {
                Toast.makeText(this@CreateProposalActivity, "没有数据", Toast.LENGTH_SHORT).show()

            }
        }
    }

    private fun requestCreate(){
        val content=proposal_et.text.toString()
        val contact=contact_et.text.toString()
        // Only the first missing field is reported, content before contact, and nothing is sent
        // until both are filled.
        if (content.isEmpty()){
            showToast(getString(R.string.input_content))
        }else if (contact.isEmpty()){
            showToast(getString(R.string.input_contact))
        }else{
            http {
                url="https://api.example/feedback/saveFeedbackInfo"
                token=DataUtils.getUserData()?.token
                // "pics" is sent even when no picture was uploaded; selectPic is then the empty
                // string.
                parameterBody= FormBody.Builder()
                        .add("content",content)
                        .add("contact",contact)
                        .add("pics", selectPic)
                        .build()
                success = {
                    showToast(getString(R.string.commit_success))
                    finish()
                }

                fail = {
                    showToast(getString(R.string.commit_fail))
                }
            }
        }
    }

    private fun uploadPic(pictures: List<Picture>) {
        showLoadingDialog(getString(R.string.upload))
        // Both success and failure callbacks count here, so the dialog closes once every picture
        // has reported. For example, with 3 pictures, 2 successes and 1 failure, it closes on the
        // third callback.
        var finishedCount = 0
        pictures.forEach {
            uploadPictureToQiNiu(path = it.path, cancelled = isCancel, success = { pic ->
                this@CreateProposalActivity.selectPic += "${pic?.resourceId},"
                val picture = Picture()
                picture.isNative = true
                picture.url = pic?.resourceUrl ?: ""
                picture.ossId = pic?.resourceId ?: ""
                finishedCount++
                if (finishedCount == pictures.size) {
                    dismissLoadingDialog()
                    // Drops the comma appended after the last id, turning "a,b," into "a,b".
                    this@CreateProposalActivity.selectPic = this@CreateProposalActivity.selectPic.substring(0, this@CreateProposalActivity.selectPic.length - 1)
                }
                pictureList.add(picture)

                pic_rv.adapter?.notifyDataSetChanged()
            }, failure = { msg ->
                finishedCount++
                if (finishedCount == pictures.size) {
                    dismissLoadingDialog()
                    // On the failure path the string may hold no id at all, so it is only trimmed
                    // when it has more than one character.
                    if (this@CreateProposalActivity.selectPic.length > 1)
                        this@CreateProposalActivity.selectPic = this@CreateProposalActivity.selectPic.substring(0, this@CreateProposalActivity.selectPic.length - 1)
                }
                showToast(msg)
            })

        }
    }

    /**
     * uploadPic passes the value this sets as the cancelled argument when it starts each upload.
     */
    private fun cancelClick(cancel: Boolean) {
        isCancel = cancel
    }

    /**
     * Gives each grid item the same spacing on all four sides.
     */
    class RecyclerItemDecoration(private var itemSpace: Int) : RecyclerView.ItemDecoration() {
        override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
            super.getItemOffsets(outRect, view, parent, state)
            outRect.bottom = itemSpace
            outRect.top = itemSpace
            outRect.left = itemSpace
            outRect.right = itemSpace
        }
    }
}
