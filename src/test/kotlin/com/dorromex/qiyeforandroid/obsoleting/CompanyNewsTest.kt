/*
 * Drives the company-news screens through Robolectric against the test server. One test opens a
 * news item's details and follows its company there, then unfollows it from the company profile
 * and checks the dial intent. The other checks that the news fragment's two tabs are torn down
 * with it, and that the website-created page passes its address on to the web view screen. Follow
 * state is read both from the UI (button text, star selection) and from the server's follower list
 * for co1, so each UI step is also confirmed on the server side.
 */
package com.dorromex.qiyeforandroid.obsoleting

import android.content.Intent
import android.net.Uri
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentActivity
import android.support.v4.view.ViewPager
import android.util.Base64
import android.webkit.WebView
import android.widget.TextView
import com.dorromex.qiyeforandroid.R
import com.dorromex.qiyeforandroid.main.activity.WebViewActivity
import com.dorromex.qiyeforandroid.main.modle.DynamicEntity
import com.dorromex.qiyeforandroid.obsoleting.commercial.activity.CompanyProfileDetailActivity
import com.dorromex.qiyeforandroid.obsoleting.commercial.activity.DynamicDetailsActivity
import com.dorromex.qiyeforandroid.obsoleting.commercial.fragment.CommercialDynamicFragment
import com.dorromex.qiyeforandroid.obsoleting.console.activity.CreateWebsiteSuccessActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/** J48: company news, a news item's details (follow the company), the company profile, the website-created page. */
class CompanyNewsTest : ObsoletingTest() {

    /**
     * Looks up the one website whose companyId is co1. single fails the test if there are none or
     * several, so the seed must hold exactly one.
     */
    private fun followers() = server.websites().single { it.companyId == "co1" }.followers

    @Test
    fun newsDetailsFollowTheCompanyAndOpenItsProfile() {
        login("13800000002", "abc12345")
        // Only the id tr1 and the company co1 carry values, so title, company name and body must
        // be fetched by the details screen itself, which the waits below check.
        val entity = DynamicEntity("tr1", "", "co1", "", "", 0L, null, "", false, 0L, null, null, null)
        val details = launch<DynamicDetailsActivity>(
            Intent(app, DynamicDetailsActivity::class.java).putExtra("DynamicEntity", entity)).get()
        val follow = details.view<TextView>(R.id.follow_bt)
        waitUntil("details") { details.view<TextView>(R.id.title_name_tv).text.toString() == "云帆科技发布新版建站工具" }
        assertEquals("杭州云帆科技有限公司", details.view<TextView>(R.id.company_name_tv).text.toString())
        // the page is the article's HTML as it is: a data URL ends at '#' and decodes '%' unless in base64
        val page = shadowOf(details.view<WebView>(R.id.web_view)).lastLoadData
        assertEquals("<p>云帆科技发布新版建站工具，三分钟建好企业官网，好评率 98%。#建站工具#</p>",
            if (page.encoding == "base64") String(Base64.decode(page.data, Base64.DEFAULT)) else Uri.decode(page.data.substringBefore('#')))
        // Before the tap the button shows the attention label. After it the button shows the
        // focused label, and u2 is in the server's follower list.
        assertEquals(app.getString(R.string.attention), follow.text.toString())
        details.tap(R.id.follow_bt)
        waitUntil("followed") { follow.text.toString() == app.getString(R.string.focused) }
        assertTrue("u2" in followers())

        details.tap(R.id.company_name_tv)
        // The profile screen is built from the intent that the name tap started, so it gets
        // exactly what the details screen put into it.
        val profile = launch<CompanyProfileDetailActivity>(shadowOf(details).nextStartedActivity).get()
        waitUntil("profile") { profile.view<TextView>(R.id.company_name_tv).text.toString() == "杭州云帆科技有限公司" }
        assertEquals("0571-88880000", profile.view<TextView>(R.id.phone_number_tv).text.toString())
        // The star starts selected because the follow made above is still stored on the server.
        assertTrue(profile.view<TextView>(R.id.star_tv).isSelected)
        profile.tap(R.id.follow_cv)
        waitUntil("unfollowed") { !profile.view<TextView>(R.id.star_tv).isSelected }
        assertFalse("u2" in followers())
        profile.tap(R.id.phone_number_tv)
        assertEquals("tel:0571-88880000", shadowOf(profile).nextStartedActivity.data.toString())
    }

    @Test
    fun companyNewsTabsAndTheWebsiteCreatedPage() {
        val controller = Robolectric.buildActivity(FragmentActivity::class.java)
        controller.get().setTheme(R.style.AppTheme)
        val activity = controller.setup().get()
        val news = CommercialDynamicFragment()
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, news).commitNow()
        idle()
        val pager = activity.findViewById<ViewPager>(R.id.commercial_vp)!!
        assertEquals(2, pager.adapter!!.count)
        assertEquals(app.getString(R.string.attention), pager.adapter!!.getPageTitle(1).toString())
        // the pages belong to the news fragment: none outlives it
        activity.supportFragmentManager.beginTransaction().remove(news).commitNow()
        assertEquals(emptyList<Fragment>(), activity.supportFragmentManager.fragments)

        val created = launch<CreateWebsiteSuccessActivity>(
            Intent(app, CreateWebsiteSuccessActivity::class.java).putExtra("webUrl", "yunfan.sites.example")).get()
        // The webUrl extra must reach WebViewActivity unchanged.
        created.tap(R.id.website_bt)
        val web = shadowOf(created).nextStartedActivity
        assertEquals(WebViewActivity::class.java.name, web.component?.className)
        assertEquals("yunfan.sites.example", web.getStringExtra("webUrl"))
    }
}
