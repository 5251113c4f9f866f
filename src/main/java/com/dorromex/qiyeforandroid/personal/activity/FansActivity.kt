/*
 * Shows a paged list of the user's fans, with pull-to-refresh and load-more, and lets the user
 * follow or unfollow each fan from its row. The lifecycle hooks set up the list and its listeners.
 * The initial load, the refresh listener and the load-more listener all call requestFollowList,
 * which fetches 20 items per page into the shared data list that the adapter reads. Row taps go to
 * saveFollowInfo or cancelFollowInfo, which change that fan's isFollow only after the server
 * confirms and then redraw the row.
 */
package com.dorromex.qiyeforandroid.personal.activity

import android.content.Intent
import android.support.v4.content.ContextCompat
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.DividerItemDecoration
import android.support.v7.widget.LinearLayoutManager
import android.view.View
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.vallero.tiancheng_utils.BasePresenter
import com.vallero.tiancheng_utils.http.http
import com.vallero.tiancheng_utils.model.RequestBean
import com.vallero.tiancheng_utils.utils.showToast
import com.vallero.tiancheng_utils.view.AutoRecyclerView
import com.vallero.tiancheng_utils.view.BaseActivity
import com.dorromex.qiyeforandroid.R
import com.dorromex.qiyeforandroid.main.data.DataUtils
import com.dorromex.qiyeforandroid.main.modle.Fans
import com.dorromex.qiyeforandroid.main.modle.FansList
import com.dorromex.qiyeforandroid.personal.adapter.FollowAdapter
import okhttp3.FormBody

class FansActivity : BaseActivity<BasePresenter>() {

    /**
     * This same list object is handed to FollowAdapter and changed in place, so the adapter always
     * sees the current rows.
     */
    private var data: MutableList<Fans> = ArrayList()
    /**
     * Holds the page number of the latest request, starting at 1. A refresh resets it to 1 and a
     * load-more adds one before sending.
     */
    private var page = 1

    override fun handleClick(v: View) {

    }

    override fun initView() {}

    override fun initWidgets() {
        setTitleBarText(getString(R.string.my_fans))
        findViewById<AutoRecyclerView>(R.id.follow_rv).layoutManager = LinearLayoutManager(this)
        findViewById<AutoRecyclerView>(R.id.follow_rv).setEmptyView(true)
        val decoration = DividerItemDecoration(this, DividerItemDecoration.VERTICAL)
        ContextCompat.getDrawable(this, R.drawable.line_shape)?.let {
            decoration.setDrawable(it)
        }
        findViewById<AutoRecyclerView>(R.id.follow_rv).addItemDecoration(decoration)
        // The first callback gets a row position and picks unfollow or follow from that fan's
        // current isFollow. The second gets the value passed on as the user id extra for the
        // profile screen.
        findViewById<AutoRecyclerView>(R.id.follow_rv).adapter = FollowAdapter(2, data, {
            if (data[it].isFollow)
                cancelFollowInfo(it)
            else
                saveFollowInfo(it)
        }, {
            val intent = Intent(this, PersonalInformationActivity::class.java)
            intent.putExtra(PersonalInformationActivity.EK_USER_ID, it)
            startActivity(intent)
        })
        findViewById<SwipeRefreshLayout>(R.id.follow_srl).setColorSchemeColors(ContextCompat.getColor(this, R.color.default_blue))
    }

    override fun initListeners() {
        findViewById<SwipeRefreshLayout>(R.id.follow_srl).setOnRefreshListener {
            requestFollowList(true)
        }
        findViewById<AutoRecyclerView>(R.id.follow_rv).setOnLoadMoreListener {
            requestFollowList(false)
        }
    }

    override fun initData() {
        requestFollowList(true)
    }

    override fun getLayoutId(): Int = R.layout.fragment_my_attention

    private fun requestFollowList(refresh: Boolean) {
        val user = DataUtils.getUserData()
        // For example, after the first load page is 1; a load-more sets it to 2 and asks for items
        // 21 to 40; a later refresh sets it back to 1.
        if (refresh) page = 1 else page++
        http {
            url = "https://api.example/follow/findMyFansList"
            token = user?.token
            parameterBody = FormBody.Builder()
                    .add("page", page.toString())
                    .add("pageSize", "20")
                    .build()
            // A refresh clears the old rows before appending. Paging continues while the server's
            // count exceeds the rows held: with a count of 45, it goes on after 40 rows and stops
            // at 45. Missing data appends nothing and counts as 0. The spinner is stopped in both
            // callbacks.
            success = {
                if (refresh) data.clear()
                val result: RequestBean<FansList> = Gson().fromJson(it, object : TypeToken<RequestBean<FansList>>() {}.type)
                data.addAll(result.data?.lists ?: ArrayList())
                findViewById<AutoRecyclerView>(R.id.follow_rv).adapter?.notifyDataSetChanged()
                findViewById<AutoRecyclerView>(R.id.follow_rv).hasNextPage((result.data?.count
                        ?: 0) > data.size)
                findViewById<SwipeRefreshLayout>(R.id.follow_srl).isRefreshing = false
            }
            // The next page stays marked as available after a failure, so load-more can be
            // triggered again; a failed load-more steps the page back so that it asks for the same
            // block again.
            fail = {
                if (!refresh) page--
                findViewById<AutoRecyclerView>(R.id.follow_rv).hasNextPage(true)
                findViewById<SwipeRefreshLayout>(R.id.follow_srl).isRefreshing = false
                showToast(it ?: "请求错误")
            }
        }
    }

    private fun saveFollowInfo(position: Int) {
        // The fan is read at tap time; its fromId is sent as toId.
        val fans = data[position]
        http {
            url = "https://api.example/follow/saveFollowInfo"
            token = DataUtils.getUserData()?.token
            parameterBody = FormBody.Builder()
                    .add("toId", fans.fromId)
                    .build()
            // The server's msg is shown whether or not the request succeeded.
            success = {
                val result: RequestBean<*> = Gson().fromJson(it, object : TypeToken<RequestBean<*>>() {}.type)
                showToast(result.msg)
                if (result.isSuccess) {
                    // The local flag of the fan tapped changes only when the server reports
                    // success, and only that row is redrawn.
                    fans.isFollow = true
                    findViewById<AutoRecyclerView>(R.id.follow_rv).adapter?.notifyItemChanged(position)
                }
            }
            // On a transport failure only the message is shown and the flag stays unchanged.
            fail = {
                showToast(it)
            }
        }
    }

    /**
     * Mirrors saveFollowInfo against the cancel endpoint, with the same toId, and clears the flag
     * on success.
     */
    private fun cancelFollowInfo(position: Int) {
        val fans = data[position]
        http {
            url = "https://api.example/follow/cancelFollow"
            token = DataUtils.getUserData()?.token
            parameterBody = FormBody.Builder()
                    .add("toId", fans.fromId)
                    .build()
            success = {
                val result: RequestBean<*> = Gson().fromJson(it, object : TypeToken<RequestBean<*>>() {}.type)
                showToast(result.msg)
                if (result.isSuccess) {
                    fans.isFollow = false
                    findViewById<AutoRecyclerView>(R.id.follow_rv).adapter?.notifyItemChanged(position)
                }
            }
            fail = {
                showToast(it)
            }
        }
    }

}
