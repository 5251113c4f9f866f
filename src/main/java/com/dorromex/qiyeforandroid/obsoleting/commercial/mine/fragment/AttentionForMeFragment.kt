/*
 * Shows a paged list of the users who follow the current user, with pull-to-refresh, load-more and
 * a follow-back action. Refreshes and login changes reset the page to 1 and replace the list
 * contents, while load-more moves to the next page and appends. The one data list feeds the
 * adapter, so each change to it ends with a notify call. A follow-back posts the row's fromId and,
 * on success, marks that row followed and redraws just that item.
 */
package com.dorromex.qiyeforandroid.obsoleting.commercial.mine.fragment

import android.content.Intent
import android.support.v4.content.ContextCompat
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.DividerItemDecoration
import android.support.v7.widget.LinearLayoutManager
import android.view.View
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.vallero.tiancheng_utils.http.http
import com.vallero.tiancheng_utils.model.RequestBean
import com.vallero.tiancheng_utils.utils.showToast
import com.vallero.tiancheng_utils.view.AutoRecyclerView
import com.vallero.tiancheng_utils.view.BaseFragment
import com.dorromex.qiyeforandroid.R
import com.dorromex.qiyeforandroid.main.data.DataUtils
import com.dorromex.qiyeforandroid.main.modle.Fans
import com.dorromex.qiyeforandroid.main.modle.FansList
import com.dorromex.qiyeforandroid.personal.activity.PersonalInformationActivity
import com.dorromex.qiyeforandroid.personal.adapter.FollowAdapter
import okhttp3.FormBody

class AttentionForMeFragment : BaseFragment() {

    /**
     * Changed only in place with clear and addAll, never reassigned. Its indices are the positions
     * the adapter's first callback hands to saveFollowInfo.
     */
    private var data: MutableList<Fans> = mutableListOf()

    /**
     * 1-based number of the last page requested. A failed load-more steps it back, so page 3
     * failing returns it to 2 and the next scroll asks for 3 again.
     */
    private var page = 1

    override fun getLayoutId(): Int {
        return R.layout.fragment_my_attention
    }

    override fun loadData() {
        requestFollowList(true)
    }

    override fun initViews() {
        var divideItemDecoration = DividerItemDecoration(requireActivity(), DividerItemDecoration.VERTICAL)
        activity?.getDrawable(R.drawable.line_shape)?.let {
            divideItemDecoration.setDrawable(it)
        }
        view!!.findViewById<AutoRecyclerView>(R.id.follow_rv).apply {
            layoutManager = LinearLayoutManager(requireActivity())
            addItemDecoration(divideItemDecoration)
            // The first callback gets a row position and follows that user back. The second gets a
            // user id and opens PersonalInformationActivity with it as the "user_id" extra.
            adapter = FollowAdapter(2, data, { position: Int ->
                saveFollowInfo(position)
            }, { followUserId: String ->
                startActivity(Intent(requireActivity(), PersonalInformationActivity::class.java).apply {
                    putExtra("user_id", followUserId)
                })
            })
        }
        activity?.let {
            view!!.findViewById<SwipeRefreshLayout>(R.id.follow_srl).setColorSchemeColors(ContextCompat.getColor(it, R.color.default_blue))
        }
    }

    override fun initListeners() {
        view!!.findViewById<SwipeRefreshLayout>(R.id.follow_srl).setOnRefreshListener {
            requestFollowList(true)
        }
        view!!.findViewById<AutoRecyclerView>(R.id.follow_rv).setOnLoadMoreListener {
            requestFollowList(false)
        }
    }

    override fun onViewClick(v: View) {
    }

    override fun hasTitleBar(): Boolean {
        return false
    }

    /**
     * Moves page before the request is sent, so the parameter below always carries the new value.
     */
    private fun requestFollowList(isRefresh: Boolean) {
        var user = DataUtils.getUserData()
        if (isRefresh) {
            page = 1
        } else {
            page += 1
        }
        http {
            url = "https://api.example/follow/findMyFansList"
            token = user?.token
            parameterBody = FormBody.Builder().add("page", page.toString())
                    .build()
            // Clearing happens here rather than before the request, so a failed refresh leaves the
            // old rows on screen. The next page is judged from the server's count against the rows
            // held: count 25 with 20 loaded gives true, and a missing count counts as 0, which
            // gives false.
            success = {
                if (isRefresh) {
                    data.clear()
                }
                var requestBean: RequestBean<FansList> = Gson().fromJson(it, object : TypeToken<RequestBean<FansList>>() {}.type)
                var fansList = requestBean.data
                fansList?.lists?.let {
                    data.addAll(it)
                }
                view?.findViewById<AutoRecyclerView>(R.id.follow_rv)?.adapter?.notifyDataSetChanged()

                view?.findViewById<AutoRecyclerView>(R.id.follow_rv)?.hasNextPage(fansList?.count ?: 0 > data.size)

                view?.findViewById<SwipeRefreshLayout>(R.id.follow_srl)?.isRefreshing = false
            }
            // Re-enables load-more after a failure so the same page can be retried, and falls back
            // to a fixed message when no error text arrives.
            fail = {
                if (!isRefresh) page -= 1
                view?.findViewById<AutoRecyclerView>(R.id.follow_rv)?.hasNextPage(true)

                view?.findViewById<SwipeRefreshLayout>(R.id.follow_srl)?.isRefreshing = false
                showToast(it ?: "请求错误")
            }
        }
    }

    /**
     * Any login change reloads from page 1 under the new user's token.
     */
    override fun onLoginStateChanged(isLogin: Boolean) {
        requestFollowList(true)
    }

    private fun saveFollowInfo(position: Int) {
        http {
            showLoadingDialog()
            url = "https://api.example/follow/saveFollowInfo"
            var user = DataUtils.getUserData()
            token = user?.token
            // Sends the follower's fromId as the target, so the request follows that follower
            // back.
            parameterBody = FormBody.Builder().add("toId", data[position].fromId).build()

            success = {
                dismissLoadingDialog()
                var requestBean: RequestBean<Any?> = Gson().fromJson(it, object : TypeToken<RequestBean<Any?>>() {}.type)
                showToast(requestBean.msg)
                if (requestBean.isSuccess) {
                    // The row's flag changes only after the server reports success, and only that
                    // one item is redrawn.
                    data[position].isFollow = true
                    view!!.findViewById<AutoRecyclerView>(R.id.follow_rv).adapter?.notifyItemChanged(position)
                }
            }
            fail = {
                dismissLoadingDialog()
                showToast(it)
            }
        }
    }
}
