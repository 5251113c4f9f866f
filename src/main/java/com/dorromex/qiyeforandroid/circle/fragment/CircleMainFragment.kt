/*
 * Hosts two article tabs in a view pager, a recommend list and an attention list, with the tab
 * strip bound to the pager. Both tabs get the same scroll callback, which plays a hide or show
 * animation on the create button. initViews must run before initListeners, because the listeners
 * are added to the animator sets that initViews loads into the lateinit fields. The search icon
 * opens search, and the create button opens the editor only for a logged-in user.
 */
package com.dorromex.qiyeforandroid.circle.fragment

import android.animation.Animator
import android.animation.AnimatorInflater
import android.animation.AnimatorSet
import android.content.Intent
import android.support.v4.app.Fragment
import android.view.View
import android.view.animation.AccelerateDecelerateInterpolator
import com.vallero.tiancheng_utils.utils.showToast
import com.vallero.tiancheng_utils.view.BaseFragment
import com.dorromex.qiyeforandroid.R
import com.dorromex.qiyeforandroid.circle.activity.CreateArticleActivity
import com.dorromex.qiyeforandroid.circle.activity.SearchActivity
import com.dorromex.qiyeforandroid.main.activity.LoginActivity
import com.dorromex.qiyeforandroid.main.isLogin
import com.dorromex.qiyeforandroid.obsoleting.commercial.adapter.CommercialViewPageAdapter
import kotlinx.android.synthetic.main.fragment_circle_main.*

class CircleMainFragment : BaseFragment() {

    override fun getLayoutId(): Int {
        return R.layout.fragment_circle_main
    }

    override fun hasTitleBar(): Boolean {
        return false
    }

    override fun initTitleBar() {
        super.initTitleBar()
    }

    override fun initViews() {
        val recommendFragment = RecommendFragment()
        val attentionFragment = AttentionFragment()
        val fragments = arrayOf<Fragment>(recommendFragment, attentionFragment)
        // Titles line up by index with the fragments array, so the first tab is labelled recommend
        // and the second attention.
        val titles = arrayOf(getString(R.string.recommend), getString(R.string.attention))
        // The tabs are this fragment's children, so they live and are shown with its view.
        childFragmentManager.also {
            circle_article_vp.adapter = CommercialViewPageAdapter(
                it,
                fragments,
                titles
            )
        }
        circle_article_tl.setupWithViewPager(circle_article_vp)
        animatorIn = AnimatorInflater.loadAnimator(
            context,
            R.animator.btn_create_in
        ) as AnimatorSet
        animatorIn.interpolator = AccelerateDecelerateInterpolator()
        animatorOut = AnimatorInflater.loadAnimator(
            context,
            R.animator.btn_create_out
        ) as AnimatorSet
        animatorOut.interpolator = AccelerateDecelerateInterpolator()
        recommendFragment.scrollChangedListener = scrollChangedListener
        attentionFragment.scrollChangedListener = scrollChangedListener
    }

    // The lambda is created with the fragment but only reads the animator fields when called, by
    // which time initViews has set them.
    val scrollChangedListener: (hideFab: Boolean) -> Unit = {
        if (it) {
            create_fab.clearAnimation()
            // The same animator set is retargeted to the current button on every call.
            animatorOut.setTarget(create_fab)
            animatorOut.start()
        } else {
            create_fab.clearAnimation()
            animatorIn.setTarget(create_fab)
            animatorIn.start()
        }
    }

    lateinit var animatorIn: AnimatorSet
    lateinit var animatorOut: AnimatorSet

    override fun initListeners() {
        setClickListeners(search_iv, create_fab)
        //hide动画监听
        animatorOut.addListener(object : Animator.AnimatorListener {
            override fun onAnimationRepeat(animation: Animator?) {

            }

            override fun onAnimationEnd(animation: Animator?) {

            }

            override fun onAnimationCancel(animation: Animator?) {

            }

            override fun onAnimationStart(animation: Animator?) {
                // The button stops taking taps as soon as it starts to hide.
                create_fab.isClickable = false
            }

        })
        //show动画监听
        animatorIn.addListener(object : Animator.AnimatorListener {
            override fun onAnimationRepeat(animation: Animator?) {

            }

            override fun onAnimationEnd(animation: Animator?) {

            }

            override fun onAnimationCancel(animation: Animator?) {

            }

            override fun onAnimationStart(animation: Animator?) {
                // Taps are allowed again once the show animation starts.
                create_fab.isClickable = true
            }

        })
    }

    override fun onViewClick(v: View) {
        when (v) {
            search_iv -> {
                startActivity(Intent(activity, SearchActivity::class.java))
            }
            create_fab -> {
                // Without a login, the user is sent to the login screen and told to log in instead
                // of opening the editor.
                if (isLogin())
                    startActivity(Intent(activity, CreateArticleActivity::class.java))
                else {
                    startActivity(Intent(activity, LoginActivity::class.java))
                    showToast(getString(R.string.please_login))
                }

            }
        }
    }
}
