/*
 * Runs app start-up: after AppDataIniter finishes, it either opens MainActivity or shows a
 * swipeable guide of three images. The choice compares GUIDE_PAGE_VERSION with the version stored
 * under FIRST_LOGIN. The start button appears only on the last guide page, and pressing it stores
 * the current version before opening MainActivity. The splash layout and the guide layout share
 * one screen: showGuidePage swaps their visibility and installs GuidePagerAdapter, which builds
 * one full-screen image view per drawable.
 */
package com.dorromex.qiyeforandroid.main.activity

import android.content.Intent
import android.support.constraint.ConstraintLayout
import android.support.v4.content.ContextCompat
import android.support.v4.view.PagerAdapter
import android.support.v4.view.ViewPager
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import com.jaeger.library.StatusBarUtil
import com.vallero.tiancheng_utils.BasePresenter
import com.vallero.tiancheng_utils.utils.SPUtil
import com.vallero.tiancheng_utils.view.BaseActivity
import com.dorromex.qiyeforandroid.R
import com.dorromex.qiyeforandroid.main.FIRST_LOGIN
import com.dorromex.qiyeforandroid.main.AppDataIniter

class AppStartActivity : BaseActivity<BasePresenter>() {
    private var pics = mutableListOf<Int>(
        R.drawable.pic_guide1,
        R.drawable.pic_guide2,
        R.drawable.pic_guide3
    )


    /**
     * Raising this value shows the guide again to anyone whose stored version is lower: a stored 0
     * (never shown) against 1 shows it, while a stored 1 does not.
     */
    val GUIDE_PAGE_VERSION = 1

    override fun shouldWrapWithTitleBar(): Boolean {
        return false
    }

    override fun initView() {

    }

    override fun initData() {
    }


    override fun initListeners() {
        findViewById<ViewPager>(R.id.guide_vp).addOnPageChangeListener(object :
            ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {
            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
                // position is the leftmost visible page, so with three pictures the button appears
                // once page 2 is reached and hides again as soon as a swipe back reveals page 1.
                if (position == pics.size - 1) {
                    findViewById<Button>(R.id.begin_now_bt).visibility = View.VISIBLE
                } else {
                    findViewById<Button>(R.id.begin_now_bt).visibility = View.GONE
                }
            }

            override fun onPageSelected(position: Int) {
            }

        })
        setOnClickListeners(*arrayOf<View>(findViewById<Button>(R.id.begin_now_bt)))
    }

    override fun handleClick(v: View) {
        when (v) {
            // v is matched by equality against the button found by id.
            findViewById<Button>(R.id.begin_now_bt) -> {
                // Storing the current version makes shouldShowGuide return false on later launches.
                SPUtil.put(FIRST_LOGIN, GUIDE_PAGE_VERSION)
                startActivity(Intent(this, MainActivity::class.java))
                finish()
            }
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_app_start
    }


    /**
     * The branch runs only after AppDataIniter reports it is done. The MainActivity path finishes
     * this activity so that back does not return here, while the guide path keeps it open until
     * the button is pressed.
     */
    override fun loadFirstData() {
        AppDataIniter(this).start {
            if (shouldShowGuide()) {
                showGuidePage()
            } else {
                startActivity(Intent(this@AppStartActivity, MainActivity::class.java))
                finish()
            }
        }
    }

    private fun showGuidePage() {
        findViewById<ConstraintLayout>(R.id.start_layout).visibility = View.GONE
        findViewById<ConstraintLayout>(R.id.guide_layout).visibility = View.VISIBLE
        findViewById<ViewPager>(R.id.guide_vp).adapter = GuidePagerAdapter(pics)
    }

    /**
     * The status bar is tinted with alpha 0 before the base resume runs.
     */
    override fun onResume() {
        StatusBarUtil.setColor(this, ContextCompat.getColor(this, R.color.default_blue), 0)
        super.onResume()
    }

    fun shouldShowGuide(): Boolean {
        // A missing value reads as 0, so a first launch sees version 1 as newer.
        val shownGuideVersion = SPUtil.get(FIRST_LOGIN, 0) as Int
        return GUIDE_PAGE_VERSION > shownGuideVersion
    }

    class GuidePagerAdapter(val data: List<Int>) : PagerAdapter() {
        override fun isViewFromObject(view: View, obj: Any): Boolean {
            return view == obj
        }

        override fun getCount(): Int {
            return data.size
        }

        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            // Each view is inserted at index position, and the child at that index (the same view)
            // is returned as the page key, which isViewFromObject then matches by equality.
            ImageView(container.context).apply {
                scaleType = ImageView.ScaleType.CENTER_CROP
                setImageDrawable(ContextCompat.getDrawable(container.context, data[position]))

                layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
                container.addView(this,position)
            }
            return container.getChildAt(position)
        }

        override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
            container.removeViewAt(position)
        }

    }
}
