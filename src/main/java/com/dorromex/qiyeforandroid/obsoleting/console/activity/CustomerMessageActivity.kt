/*
 * Shows customer messages in three tabs: consultation, advice and complaint. Each tab is a
 * CustomerMessageFragment that receives its message type and the company id through its arguments.
 * initWidgets reads the extras first, then builds the fragments, binds the pager to the tab
 * layout, and finally preselects the tab that matches the incoming "message_type".
 */
package com.dorromex.qiyeforandroid.obsoleting.console.activity

import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.View
import com.vallero.tiancheng_utils.BasePresenter
import com.vallero.tiancheng_utils.view.BaseActivity
import com.dorromex.qiyeforandroid.R
import com.dorromex.qiyeforandroid.message.adapter.CustomerMessagePagerAdapter
import com.dorromex.qiyeforandroid.obsoleting.console.fragment.CustomerMessageFragment
import kotlinx.android.synthetic.main.activity_customer_message.*

class CustomerMessageActivity : BaseActivity<BasePresenter>() {
    // Stays empty when the extra is absent. An empty value matches no branch of the later when
    // block, so no tab is selected explicitly.
    private var messageType = ""
    // Passed unchanged to all three fragments. It stays empty when the "companyId" extra is
    // absent.
    private var companyId = ""
    override fun initData() {
    }

    override fun initWidgets() {
        // createBundle reads companyId, so it must be set before the fragments are built below.
        if (intent.hasExtra("message_type")) {
            setTitleBarText(getString(R.string.customer_feedback))
            messageType = intent.getStringExtra("message_type")
        }
        if (intent.hasExtra("companyId")) {
            companyId = intent.getStringExtra("companyId")
        }
        setTitleBarText(getString(R.string.customer_feedback))

        val consultation = CustomerMessageFragment()
        consultation.arguments = createBundle("CUS_CONSULTATION")
        val advice = CustomerMessageFragment()
        advice.arguments = createBundle("CUS_ADVICE")
        val complain = CustomerMessageFragment()
        complain.arguments = createBundle("CUS_COMPLAIN")

        // The titles and the fragment array are kept in the same order, so index 0 is
        // consultation, 1 is advice and 2 is complaint.
        val titles = arrayOf(getString(R.string.cus_consultation),
                getString(R.string.cus_advice),
                getString(R.string.cus_complain))
        val customerMessageFragmentArray = arrayOf<Fragment>(consultation, advice, complain)

        customer_message_vp.adapter = CustomerMessagePagerAdapter(supportFragmentManager, customerMessageFragmentArray, titles)
        // setupWithViewPager builds the tabs from the pager's adapter, so getTabAt below only
        // finds tabs after this call.
        customer_message_tb.setupWithViewPager(customer_message_vp)

        // For example, "CUS_ADVICE" selects the tab at index 1. Any other value leaves the tab
        // layout on whatever tab setup selected.
        when (messageType) {
            "CUS_CONSULTATION" -> {
                customer_message_tb.getTabAt(0)?.select()
            }
            "CUS_ADVICE" -> {
                customer_message_tb.getTabAt(1)?.select()
            }
            "CUS_COMPLAIN" -> {

                customer_message_tb.getTabAt(2)?.select()
            }
        }
    }

    // Each call returns a new Bundle, so no two fragments share an arguments object. The type
    // string is stored under the same "message_type" key this activity reads from its own intent.
    private fun createBundle(type: String): Bundle {
        val bundle = Bundle()
        bundle.putString("message_type", type)
        bundle.putString("companyId", companyId)
        return bundle
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_customer_message
    }

    override fun initView() {
    }

    override fun initListeners() {

    }

    override fun handleClick(v: View) {

    }

}
