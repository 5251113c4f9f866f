/*
 * Walks the whole website creation flow as a logged-in user with no site yet, then checks that the
 * site is stored, served and shown. The manage screen starts the create screen for a result. The
 * create screen checks its fields in order (domain, company name, location) and checks domain
 * availability as the user types. It takes its region from a chain of province, city and district
 * screens that returns through onNewIntent. The intro and a photo come back through activity
 * results handed over by hand, and the create result is then passed to the manage screen, which
 * loads the site's page in its web view.
 */
package com.dorromex.qiyeforandroid.personal

import android.app.Activity
import android.content.Intent
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView
import com.dorromex.qiyeforandroid.AppTest
import com.dorromex.qiyeforandroid.R
import com.dorromex.qiyeforandroid.main.data.AppDataBase
import com.dorromex.qiyeforandroid.obsoleting.console.activity.EditEnterpriseProfileActivity
import com.dorromex.qiyeforandroid.obsoleting.console.activity.SelectCityActivity
import com.dorromex.qiyeforandroid.personal.activity.QuicklyCreateWebsite
import com.dorromex.qiyeforandroid.personal.activity.SelectDistrictActivity
import com.dorromex.qiyeforandroid.personal.activity.SelectProvinceActivity
import com.dorromex.qiyeforandroid.personal.activity.WebsiteManageActivity
import com.lzy.imagepicker.bean.ImageItem
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import wendu.dsbridge.DWebView
import java.net.URL

/** J37, J38: the website screen; a website created with a checked domain, then shown. */
class WebsiteTest : AppTest() {

    /**
     * Waits for the region list to load before clicking, since clickRow throws
     * NoSuchElementException when no row shows the text.
     */
    private fun pick(list: RecyclerView, text: String) {
        waitUntil("regions") { list.adapter!!.itemCount > 0 }
        clickRow(list, text)
    }

    @Test
    fun websiteIsCreatedWithACheckedDomainAndThenShown() {
        loginAs("13800000002", "abc12345")
        val manageCtl = Robolectric.buildActivity(WebsiteManageActivity::class.java).setup()
        val manage = manageCtl.get()
        waitUntil("empty view") { manage.view<View>(R.id.empty_cl).visibility == View.VISIBLE }
        tap(manage.view(R.id.create_website_bt))
        // Captured so that the create screen's result can be fed back to this request code later.
        val forResult = shadowOf(manage).nextStartedActivityForResult

        val createCtl = Robolectric.buildActivity(QuicklyCreateWebsite::class.java, forResult.intent).setup()
        val create = createCtl.get()
        idle()
        val status = create.view<TextView>(R.id.domain_name_status_tv)
        // every field is asked for before anything is sent
        tap(create.view(R.id.register_bt))
        assertEquals(app.getString(R.string.input_domain_name), ShadowToast.getTextOfLatestToast())
        create.type(R.id.domain_name_et, "yunfan")
        // The availability text changes from typing alone, with no tap; the server already holds
        // the first domain.
        waitUntil("taken") { status.text.toString() == "该域名已被占用" }
        create.type(R.id.domain_name_et, "haian")
        waitUntil("free") { status.text.toString() == "该域名可以使用" }
        tap(create.view(R.id.register_bt))
        assertEquals(app.getString(R.string.input_company_name), ShadowToast.getTextOfLatestToast())
        create.type(R.id.company_name_et, "宁波海岸贸易有限公司")
        tap(create.view(R.id.register_bt))
        assertEquals(app.getString(R.string.select_location), ShadowToast.getTextOfLatestToast())

        tap(create.view(R.id.region_name_tv))
        val province = launch<SelectProvinceActivity>(create.started()!!).get()
        pick(province.view(R.id.province_rv), "浙江省")
        val city = launch<SelectCityActivity>(province.started()!!).get()
        pick(city.view(R.id.city_rv), "宁波市")
        val district = launch<SelectDistrictActivity>(city.started()!!).get()
        pick(district.view(R.id.district_rv), "鄞州区")
        assertTrue(district.isFinishing)
        createCtl.newIntent(district.started()!!) // singleTask: back through onNewIntent
        idle()
        // The three picked names are joined with no separator.
        assertEquals("浙江省宁波市鄞州区", create.view<TextView>(R.id.region_name_tv).text.toString())

        tap(create.view(R.id.company_intro_tv))
        val introReq = shadowOf(create).nextStartedActivityForResult
        val intro = launch<EditEnterpriseProfileActivity>(introReq.intent).get()
        intro.type(R.id.brief_et, "进出口贸易与外贸咨询。")
        tap(intro.titleRight())
        assertTrue(intro.isFinishing)
        // The intro screen's result code and data are relayed to the create screen by hand, as
        // Robolectric does not pass results between separately built activities.
        shadowOf(create).callOnActivityResult(introReq.requestCode, shadowOf(intro).resultCode, shadowOf(intro).resultIntent)
        idle()
        assertEquals("进出口贸易与外贸咨询。", create.view<TextView>(R.id.company_intro_tv).text.toString())
        val photos = create.view<RecyclerView>(R.id.company_photo_rv).adapter!!
        // Default pictures appear before any upload, and count fixes the baseline the upload is
        // measured against.
        waitUntil("default pictures") { photos.itemCount >= 3 }
        val count = photos.itemCount
        val photo = png("site.png")
        shadowOf(create).callOnActivityResult(101, 1004,
            Intent().putExtra("extra_result_items", arrayListOf(ImageItem().apply { path = photo.path })))
        // idle runs inside each check, so the reply to the upload is handled on the main looper.
        waitUntil("photo uploaded", 20) { idle(); photos.itemCount == count + 1 }
        // the third default picture, which the upload now follows, is taken out again
        create.view<RecyclerView>(R.id.company_photo_rv).row(2).findViewById<View>(R.id.pic_delete_iv)!!.performClick()

        tap(create.view(R.id.register_bt))
        waitUntil("created") { create.isFinishing }
        // The stored domain is the typed name with the server's suffix added.
        val site = server.websites().first { it.domain == "haian.sites.example" }
        assertEquals("u2", site.ownerId)
        assertEquals(listOf("330000", "330200", "330212"), listOf(site.provinceCode, site.cityCode, site.districtCode))
        assertEquals("进出口贸易与外贸咨询。", site.intro)
        assertEquals(3, site.pics.size)
        // With one default removed, none of the stored pictures may be a banner-city one.
        assertFalse(site.pics.toString(), site.pics.any { it.contains("banner-city") })
        // the uploaded photo loads on the site's page from the address the server gives it
        val srcs = Regex("<img[^>]* src=\"([^\"]+)\"").findAll(String(URL(server.url() + "/site/haian.sites.example").readBytes()))
        // The last img on the served page must return exactly the uploaded file's bytes.
        assertArrayEquals(photo.readBytes(), URL(srcs.last().groupValues[1]).readBytes())
        // The company is also cached in the local database.
        assertTrue(AppDataBase.getInstance().companyDao().queryAll()!!.any { it.companyId == site.companyId })

        // back on the website screen, the new site is loaded
        shadowOf(manage).callOnActivityResult(forResult.requestCode, shadowOf(create).resultCode, null)
        val web = manage.view<android.webkit.WebView>(R.id.web_view_dwb)
        waitUntil("site shown") { shadowOf(web).lastLoadedUrl == server.url() + "/site/haian.sites.example" }
        // With a site present, the title bar's action turns to operation.
        assertEquals(app.getString(R.string.operation), manage.titleRight().text.toString())
        // its operations: share (the page gives what to share) and manage
        (web as DWebView).registerPageHandler("sharePage") {
            """{"title":"宁波海岸贸易有限公司","describe":"官网","webUrl":"${server.url()}/site/haian.sites.example","picUrl":""}"""
        }
        tap(manage.titleRight())
        // The operation menu is a popup window, read from the app's shadow.
        val pop = shadowOf(app).latestPopupWindow.contentView
        tap(pop.findViewById(R.id.share_tv))
        assertTrue(ShadowDialog.getLatestDialog().isShowing)
        tap(pop.findViewById(R.id.manage_tv))
        // Manage opens the web page screen with this address as webUrl.
        assertEquals("www.company.example/pages/app/website_manage.html", manage.started()?.getStringExtra("webUrl"))
    }
}
