/*
 * Shows the signed-in user's follow list in a paged RecyclerView with swipe-to-refresh, and lets
 * each row be unfollowed. loadData, the refresh gesture and login-state changes call
 * requestFollowList(true), which restarts at page 1 and replaces the rows; the load-more listener
 * calls it with false to append the next page. The requests and cancelFollow all change the shared
 * data list in place, then tell the adapter to redraw.
 */
package com.dorromex.qiyeforandroid.obsoleting.commercial.mine.fragment

import android.content.Intent
import android.support.v4.content.ContextCompat
import android.support.v7.widget.DividerItemDecoration
import android.support.v7.widget.LinearLayoutManager
import android.view.View
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.vallero.tiancheng_utils.http.http
import com.vallero.tiancheng_utils.model.RequestBean
import com.vallero.tiancheng_utils.utils.showToast
import com.vallero.tiancheng_utils.view.BaseFragment
import com.dorromex.qiyeforandroid.R
import com.dorromex.qiyeforandroid.main.data.DataUtils
import com.dorromex.qiyeforandroid.main.modle.Fans
import com.dorromex.qiyeforandroid.main.modle.FansList
import com.dorromex.qiyeforandroid.personal.activity.PersonalInformationActivity
import com.dorromex.qiyeforandroid.personal.adapter.FollowAdapter
import kotlinx.android.synthetic.main.fragment_my_attention.*
import okhttp3.FormBody

class MyAttentionFragment:BaseFragment() {

    /**
     * Handed to FollowAdapter at setup; requestFollowList fills it and cancelFollow removes from
     * it, each followed by notifyDataSetChanged.
     */
    private var data:MutableList<Fans> = mutableListOf()

    /**
     * One-based page sent to the server, moved before the request is sent: on page 2, load-more
     * sends 3, and a failed load-more brings it back to 2.
     */
    private var page = 1

    override fun getLayoutId(): Int =R.layout.fragment_my_attention

    override fun hasTitleBar(): Boolean =false

    override fun loadData() {
        this.requestFollowList(true)
    }

    override fun initViews() {
        follow_rv.layoutManager = LinearLayoutManager(activity)
        follow_rv.addItemDecoration(
            DividerItemDecoration(
                activity,
                DividerItemDecoration.VERTICAL
            ).apply {
                // The custom divider is set only when the drawable resolves; otherwise the
                // decoration keeps its default.
                activity?.getDrawable(R.drawable.line_shape)?.let { this.setDrawable(it) }
            }
        )
        // The first callback receives the row position to unfollow; the second receives a user id
        // and opens that user's profile.
        follow_rv.adapter = FollowAdapter(
            1, data, { position ->
                cancelFollow(position)
            }, { userId ->
                val intent = Intent(activity, PersonalInformationActivity::class.java)
                intent.putExtra("user_id", userId)
                startActivity(intent)
            }
        )
        follow_rv.adapter?.let {
            for (i in 0 until it.itemCount){
                val type = follow_rv.adapter?.getItemViewType(i)
                if(type != null && type == R.layout.activity_edit_business_card){
                    val view:View? = follow_rv.getChildAt(i)
                }
            }
        }
        activity?.let {
            follow_srl.setColorSchemeColors(
                ContextCompat.getColor(
                    it,
                    R.color.default_blue
                )
            )
        }
    }

    override fun initListeners() {
        follow_srl.setOnRefreshListener {
            this.requestFollowList(true)
        }
        follow_rv.setOnLoadMoreListener {
            this.requestFollowList(false)
        }
    }

    override fun onViewClick(view: View) {

    }

    /**
     * Both modes share the same page counter, so a refresh always discards any pages loaded so
     * far.
     */
    private fun requestFollowList(refresh:Boolean){
        val user = DataUtils.getUserData()
        if (refresh){
            page = 1
        }else{
            page++
        }
        http{
            url = "https://service.example/follow/findMyFollowList"
            token = user?.token
            parameterBody = FormBody.Builder().add("page",page.toString()).build()
            // The old rows are cleared only once a refresh succeeds, so they stay visible while it
            // runs. More pages are reported while the server count exceeds the rows held: with a
            // count of 25, 20 rows report more and 25 do not.
            success = {
                if (refresh){
                    data.clear()
                }
                val bean = Gson().fromJson<RequestBean<FansList>>(
                    it,
                    FollowListType().type
                )
                bean.data?.lists?.let {
                    data.addAll(it)
                }
                follow_rv?.adapter?.notifyDataSetChanged()
                follow_rv?.hasNextPage((bean.data?.count?:0) > data.size)
                follow_srl?.isRefreshing = false
            }
            // A failure re-enables load-more so the same page can be requested again.
            fail = {
                if (!refresh) page--
                follow_rv?.hasNextPage(true)
                follow_srl?.isRefreshing = false
            }
        }
    }

    /**
     * position indexes data and is read when the request is built, so it must still be valid at
     * that moment.
     */
    private fun cancelFollow(position: Int){
        http {
            // The loading dialog is dismissed in both the success and the fail callback.
            showLoadingDialog()
            url = "https://service.example/follow/cancelFollow"
            val user = DataUtils.getUserData()
            token = user?.token
            parameterBody = FormBody.Builder().add("toId",data[position].toId).build()
            success = {
                dismissLoadingDialog()
                val bean = Gson().fromJson<RequestBean<Any>>(
                    it,
                    CancelFollowType().type
                )
                showToast(bean.msg)
                if (bean.isSuccess) {
                    // A row is removed only after the server confirms. Every row is rebound so
                    // each follow button captures its new position.
                    data.removeAt(position)
                    follow_rv.adapter?.notifyDataSetChanged()
                }
            }

            fail = {
                dismissLoadingDialog()
                showToast(it)
            }
        }

    }

    /**
     * Reloads from page 1 whenever the login state changes.
     */
    override fun onLoginStateChanged(isLogin: Boolean) {
        this.requestFollowList(true)
    }

    /**
     * Subclassing TypeToken keeps the full generic type at runtime, so Gson can parse the nested
     * RequestBean<FansList> reply.
     */
    private class FollowListType: TypeToken<RequestBean<FansList>>()

    private class CancelFollowType: TypeToken<RequestBean<Any>>()
}
