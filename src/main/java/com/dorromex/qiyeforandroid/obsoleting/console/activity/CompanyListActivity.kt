/*
 * Lists the companies stored in the local database in a vertical RecyclerView with a drawable
 * divider between rows. All of the setup happens in initWidgets, and the other BaseActivity hooks
 * are left empty.
 */
package com.dorromex.qiyeforandroid.obsoleting.console.activity

import android.content.Intent
import android.support.v4.content.ContextCompat
import android.support.v7.widget.DividerItemDecoration
import android.support.v7.widget.LinearLayoutManager
import android.view.View
import com.vallero.tiancheng_utils.BasePresenter
import com.vallero.tiancheng_utils.view.BaseActivity
import com.dorromex.qiyeforandroid.R
import com.dorromex.qiyeforandroid.main.activity.WebViewActivity
import com.dorromex.qiyeforandroid.main.data.AppDataBase
import com.dorromex.qiyeforandroid.obsoleting.console.adapter.CompanyListAdapter
import kotlinx.android.synthetic.main.activity_company_list.*

class CompanyListActivity : BaseActivity<BasePresenter>() {
    // Shows the companies stored in the local database. Tapping a row opens WebViewActivity with
    // the tapped row's domain as the "webUrl" extra.
    override fun initWidgets() {
        setTitleBarText(getString(R.string.mycompany))

        val dividerItemDecoration = DividerItemDecoration(this@CompanyListActivity, DividerItemDecoration.VERTICAL)
        val drawable = ContextCompat.getDrawable(this@CompanyListActivity, R.drawable.line_shape)
        // The !! throws a NullPointerException if the line_shape drawable cannot be loaded.
        dividerItemDecoration.setDrawable(drawable!!)

        val companyList = AppDataBase.getInstance().companyDao().queryAll()
        company_rv.layoutManager = LinearLayoutManager(this@CompanyListActivity)
        // If queryAll returns null, no adapter is attached, so the list stays blank and the
        // no_company view keeps the visibility the layout gives it.
        if (companyList != null) {
            company_rv.adapter = CompanyListAdapter(companyList) { domain ->
                val intent = Intent(this@CompanyListActivity, WebViewActivity::class.java)
                intent.putExtra("webUrl", domain)
                startActivity(intent)
            }
            // The placeholder is hidden only when at least one company exists. An empty list
            // leaves it showing.
            if (companyList.isNotEmpty()) {
                no_company.visibility = View.GONE
            }
        }
        // The divider is added whether or not an adapter was attached above.
        company_rv.addItemDecoration(dividerItemDecoration)
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_company_list
    }

    override fun initView() {
    }

    override fun initData() {
    }

    override fun handleClick(v: View) {

    }

    override fun initListeners() {

    }
}
