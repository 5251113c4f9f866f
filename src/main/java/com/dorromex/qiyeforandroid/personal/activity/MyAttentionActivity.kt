/*
 * Shows a paged list of the accounts the logged-in user follows, with unfollow and open-profile
 * actions. initData and swipe-refresh reset to page one, load-more asks for the next page, and all
 * of them go through requestFollowList, which refills the shared data list and turns load-more on
 * or off from the server's total count. cancelFollow removes a row from that same list once the
 * server confirms.
 */
package com.dorromex.qiyeforandroid.personal.activity

import android.content.Intent
import android.support.v4.content.ContextCompat
import android.support.v7.widget.DividerItemDecoration
import android.support.v7.widget.LinearLayoutManager
import android.view.View
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.vallero.tiancheng_utils.BasePresenter
import com.vallero.tiancheng_utils.http.http
import com.vallero.tiancheng_utils.model.RequestBean
import com.vallero.tiancheng_utils.utils.showToast
import com.vallero.tiancheng_utils.view.BaseActivity
import com.dorromex.qiyeforandroid.R
import com.dorromex.qiyeforandroid.main.data.DataUtils
import com.dorromex.qiyeforandroid.main.modle.Fans
import com.dorromex.qiyeforandroid.main.modle.FansList
import com.dorromex.qiyeforandroid.personal.adapter.FollowAdapter
import kotlinx.android.synthetic.main.fragment_my_attention.*
import okhttp3.FormBody

class MyAttentionActivity : BaseActivity<BasePresenter>() {
    override fun initData() {
        requestFollowList(true)
    }

    override fun initWidgets() {
        setTitleBarText(getString(R.string.my_attention))

        follow_rv.layoutManager = LinearLayoutManager(this)

        val divider = DividerItemDecoration(this, DividerItemDecoration.VERTICAL)
        ContextCompat.getDrawable(this, R.drawable.line_shape)?.let { divider.setDrawable(it) }

        follow_rv.setEmptyView(true)
        follow_rv.addItemDecoration(divider)

        // The first lambda gets a row position and unfollows that row; the second opens
        // PersonalInformationActivity with its argument as the user id.
        follow_rv.adapter = FollowAdapter(1, data, { cancelFollow(it) }) {
            val intent = Intent(this, PersonalInformationActivity::class.java)
            intent.putExtra(PersonalInformationActivity.EK_USER_ID, it)
            startActivity(intent)
        }

        follow_srl.setColorSchemeColors(ContextCompat.getColor(this, R.color.default_blue))
    }

    override fun initListeners() {
        follow_srl.setOnRefreshListener { requestFollowList(true) }
        follow_rv.setOnLoadMoreListener { requestFollowList(false) }
    }

    /**
     * Rows shown by the adapter; it is cleared and refilled in place, never reassigned, and each
     * change is followed by notifyDataSetChanged.
     */
    private var data = mutableListOf<Fans>()
    /**
     * The page last requested, counted from 1; it is moved before a request goes out and stepped
     * back if a load-more fails.
     */
    private var page = 1

    private fun requestFollowList(isRefresh: Boolean) {
        val user = DataUtils.getUserData()

        // A refresh always restarts at page 1; a load-more moves on one page first, for example
        // from 2 to 3.
        if (isRefresh)
            page = 1
        else
            page++

        http {
            setUrl("https://app.example/follow/findMyFollowList")
            setToken(user?.token)
            setParameterBody(
                FormBody.Builder()
                    .add("page", page.toString())
                    .build()
            )

            setSuccess {
                // Clearing here, not before the request, keeps the old rows on screen while a
                // refresh is in flight or if it fails.
                if (isRefresh) data.clear()

                val result = Gson().fromJson<RequestBean<FansList>>(
                    it,
                    object : TypeToken<RequestBean<FansList>>() {}.type
                )

                result.data?.lists?.let { data.addAll(it) }

                follow_rv.adapter?.notifyDataSetChanged()
                // With count 25 and 20 rows held, load-more stays on; at 25 rows it turns off, and
                // a missing data block counts as 0.
                follow_rv.hasNextPage((result.data?.count ?: 0) > data.size)

                follow_srl.isRefreshing = false
            }

            setFail {
                // A failed request leaves load-more enabled so the user can scroll to try again, and
                // a failed load-more steps the page back so that the retry asks for the same page.
                if (!isRefresh) page--
                follow_rv.hasNextPage(true)
                follow_srl.isRefreshing = false
            }
        }
    }

    private fun cancelFollow(position: Int) {
        // The row is read at tap time; its toId goes to the server and the object itself is what
        // gets removed later.
        val fans = data[position]
        http {
            setUrl("https://app.example/follow/cancelFollow")
            setToken(DataUtils.getUserData()?.token)
            setParameterBody(
                FormBody.Builder()
                    .add("toId", fans.toId)
                    .build()
            )

            setSuccess {
                val result = Gson().fromJson<RequestBean<Any>>(
                    it,
                    object : TypeToken<RequestBean<Any>>() {}.type
                )

                // The server message is shown whether or not the unfollow succeeded.
                showToast(result.msg)

                // The row is dropped only when the server reports success: the row that was tapped,
                // wherever a refresh or another removal has moved it since.
                if (result.isSuccess) {
                    data.remove(fans)
                    follow_rv.adapter?.notifyDataSetChanged()
                }
            }

            setFail {
                showToast(it)
            }
        }
    }

    override fun handleClick(v: View) {

    }

    override fun initView() {}

    override fun getLayoutId() = R.layout.fragment_my_attention
}
