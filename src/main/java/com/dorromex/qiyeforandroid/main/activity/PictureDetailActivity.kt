/*
 * Shows a swipeable gallery of images. The activity reads a JSON array of strings from the
 * "pictures" intent extra into data and hands that list to PicPagerAdapter, which builds one
 * ZoomImageView per page. Each page's view is also the key object the pager gets back, so
 * isViewFromObject and destroyItem both work on that same view.
 */
package com.dorromex.qiyeforandroid.main.activity

import android.support.v4.view.PagerAdapter
import com.google.gson.Gson
import android.support.v4.view.ViewPager
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import com.vallero.tiancheng_utils.BasePresenter
import com.vallero.tiancheng_utils.utils.load
import com.vallero.tiancheng_utils.view.BaseActivity
import com.vallero.tiancheng_utils.view.ZoomImageView
import com.dorromex.qiyeforandroid.R

class PictureDetailActivity: BaseActivity<BasePresenter>() {
    private var data = mutableListOf<String>()
    override fun getLayoutId(): Int {
        return R.layout.activity_picture_detail
    }

    override fun initView() {
        // If the extra is missing, the "[]" fallback gives an empty array and the pager has no
        // pages. A JSON string such as ["a","b"] adds two entries, so getCount returns 2.
        data.addAll(Gson().fromJson(intent.getStringExtra("pictures") ?: "[]", Array<String>::class.java))
        val vp = findViewById<ViewPager>(R.id.pic_detail_vp)
        vp.adapter = PicPagerAdapter(data)
    }

    override fun initData() {
    }

    override fun initListeners() {

    }

    override fun handleClick(v: View) {

    }


    class PicPagerAdapter(val data: List<String>): PagerAdapter() {
        override fun isViewFromObject(view: View, obj: Any): Boolean {
            return view == obj
        }

        override fun getCount(): Int {
            return data.size
        }

        /**
         * A new view is built for every page with no recycling. The view returned here is the
         * object later passed to isViewFromObject and destroyItem.
         */
        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            val zoomImageView = ZoomImageView(container.context)
            zoomImageView.scaleType = ImageView.ScaleType.FIT_XY
            zoomImageView.load(data[position])
            zoomImageView.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            container.addView(zoomImageView)
            return zoomImageView
        }

        override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
            container.removeView(`object` as View)
        }
    }
}
