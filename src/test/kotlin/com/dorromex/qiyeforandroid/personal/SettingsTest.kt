/*
 * Exercises the settings, feedback, about and web-page screens under Robolectric against the test
 * backend. Navigation is checked through the next started intent, and input checks through the
 * latest toast. Server effects are checked through the backend's stored feedback and its private
 * upload-token map. The about test walks the update path: a version check, a storage permission
 * request and grant, then UpdateService run by hand until it asks to view the downloaded file. The
 * web-page test calls the page's WebViewClient and bridge handlers directly, since no real page
 * runs.
 */
package com.dorromex.qiyeforandroid.personal

import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.view.View
import android.webkit.WebView
import android.widget.TextView
import com.dorromex.qiyeforandroid.AppTest
import com.dorromex.qiyeforandroid.R
import com.dorromex.qiyeforandroid.main.activity.LoginActivity
import com.dorromex.qiyeforandroid.main.activity.NotWorkErrorActivity
import com.dorromex.qiyeforandroid.main.activity.PictureDetailActivity
import com.dorromex.qiyeforandroid.main.activity.WebViewActivity
import com.dorromex.qiyeforandroid.obsoleting.commercial.mine.activity.AboutApplicationActivity
import com.dorromex.qiyeforandroid.obsoleting.commercial.mine.activity.CreateProposalActivity
import com.dorromex.qiyeforandroid.personal.activity.SettingActivity
import com.vallero.tiancheng_utils.update.UpdateService
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import wendu.dsbridge.DWebView
import java.io.File

/** J39, J40, J41: settings and feedback, about and the update, the web page screens. */
class SettingsTest : AppTest() {

    @Test
    fun settingsOpenTheirScreensAndFeedbackReachesTheServer() {
        // Not logged in yet, so account security sends the user to login with a toast.
        val settings = launch<SettingActivity>().get()
        tap(settings.view(R.id.account_security_tv))
        assertEquals(app.getString(R.string.please_login), ShadowToast.getTextOfLatestToast())
        assertEquals(LoginActivity::class.java.name, settings.started()?.component?.className)
        tap(settings.view(R.id.help_text_tv))
        val help = settings.started()!!
        assertEquals(WebViewActivity::class.java.name, help.component?.className)
        tap(settings.view(R.id.about_app_tv))
        assertEquals(AboutApplicationActivity::class.java.name, settings.started()?.component?.className)
        tap(settings.view(R.id.feedback_tv))
        val feedbackIntent = settings.started()!!
        assertEquals(CreateProposalActivity::class.java.name, feedbackIntent.component?.className)

        // The intent captured from the settings tap is reused to open the feedback screen once
        // logged in.
        loginAs("13800000002", "abc12345")
        val feedback = launch<CreateProposalActivity>(feedbackIntent).get()
        // content and contact are asked for before anything is sent
        tap(feedback.view(R.id.commit_bt))
        assertEquals(app.getString(R.string.input_content), ShadowToast.getTextOfLatestToast())
        feedback.type(R.id.proposal_et, "希望名片支持更多模板")
        tap(feedback.view(R.id.commit_bt))
        assertEquals(app.getString(R.string.input_contact), ShadowToast.getTextOfLatestToast())
        // Neither failed check sent anything.
        assertTrue(server.feedback().isEmpty())
        feedback.type(R.id.contact_et, "lihua@haian.example")
        // pickPhoto hands over a picker result with request code 101 and result code 1004; the
        // list reaching two items marks the upload done.
        pickPhoto(feedback, 101)
        waitUntil("picture uploaded") { feedback.view<android.support.v7.widget.RecyclerView>(R.id.pic_rv).adapter!!.itemCount == 2 }
        tap(feedback.view(R.id.commit_bt))
        waitUntil("sent") { feedback.isFinishing }
        val sent = server.feedback().single()
        assertEquals(listOf("u2", "希望名片支持更多模板", "lihua@haian.example"), listOf(sent.userId, sent.content, sent.contact))
        // pics must be a single word beginning with r, so a local path or an empty value fails.
        assertTrue(sent.pics, sent.pics.matches(Regex("r\\w+")))

        // the network drops once the upload token has come: the upload fails and says so
        val tokens = backend.BackendServer::class.java.getDeclaredField("uploadTokens").apply { isAccessible = true }.get(server) as Map<*, *>
        // issued is the token count before the second screen asks for one. The loop below waits up
        // to about 10 s (500 × 20 ms) for that count to grow.
        val issued = tokens.size
        val again = launch<CreateProposalActivity>().get()
        shadowOf(again).callOnActivityResult(101, 1004, Intent().putExtra("extra_result_items", arrayListOf(photo())))
        repeat(500) { if (tokens.size == issued) Thread.sleep(20) } // the main looper waits meanwhile
        // Offline starts only after the token is issued, so it is the upload itself that fails.
        offline { waitUntil("upload failed") { ShadowToast.getTextOfLatestToast() == "上传失败" } }
        // The loading dialog must be closed after the failure.
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
    }

    @Test
    fun aboutShowsTheVersionAndDownloadsTheNewerOne() {
        val about = launch<AboutApplicationActivity>().get()
        assertEquals("v 1.0.0", about.view<TextView>(R.id.version_code_tv).text.toString())
        val install = about.view<View>(R.id.install_app_tv)
        // The install button shows only once the server reports a newer version.
        waitUntil("newer version offered") { install.visibility == View.VISIBLE }
        tap(install)
        // the storage permissions are asked; the user grants them
        val asked = shadowOf(about).lastRequestedPermission
        shadowOf(app).grantPermissions(*asked.requestedPermissions)
        about.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
            IntArray(asked.requestedPermissions.size) { PackageManager.PERMISSION_GRANTED })
        val download = shadowOf(app).nextStartedService
        assertEquals(UpdateService::class.java.name, download.component?.className)
        // Robolectric does not run the service on its own, so it is built here and started with
        // start id 1.
        Robolectric.buildService(UpdateService::class.java, download).create().startCommand(0, 1)
        val apk = File(app.getExternalFilesDir(null), "update/flag/qiyequan-3.0.0.apk")
        // The service ends by starting a VIEW intent for the file; peek leaves that intent in the
        // queue.
        waitUntil("downloaded") { shadowOf(app).peekNextStartedActivity()?.action == Intent.ACTION_VIEW }
        assertTrue(apk.length() > 0)

        tap(about.view(R.id.user_agreement_tv))
        // The agreement address is passed on as given, with no scheme added.
        assertEquals("doc.app.example/serviceforios.html", about.started()?.getStringExtra("webUrl"))

        // installs already allowed (Android 8+): the download starts at once, and only once
        shadowOf(app.packageManager).setCanRequestPackageInstalls(true)
        val again = launch<AboutApplicationActivity>().get()
        waitUntil("newer version offered") { again.view<View>(R.id.install_app_tv).visibility == View.VISIBLE }
        tap(again.view(R.id.install_app_tv))
        assertEquals(UpdateService::class.java.name, shadowOf(app).nextStartedService?.component?.className)
        assertNull(shadowOf(again).lastRequestedPermission)
    }

    @Test
    fun webPageLoadsSharesAndShowsPictures() {
        val page = launch<WebViewActivity>(Intent().putExtra("webUrl", "help.example/app_help.html")).get()
        val web = page.view<DWebView>(R.id.web_view)
        assertEquals("http://help.example/app_help.html", shadowOf(web as WebView).lastLoadedUrl)

        // a link within the site opens here; one to another site opens in the browser
        val shadow = shadowOf(web as WebView)
        shadow.webViewClient.shouldOverrideUrlLoading(web, link("http://help.example/faq.html"))
        assertEquals("http://help.example/faq.html", shadow.lastLoadedUrl)
        shadow.webViewClient.shouldOverrideUrlLoading(web, link("http://elsewhere.example/"))
        // A link to another site leaves the loaded URL unchanged and starts a view intent for it
        // instead.
        assertEquals("http://help.example/faq.html", shadow.lastLoadedUrl)
        assertEquals(Uri.parse("http://elsewhere.example/"), page.started()?.data)

        web.registerPageHandler("sharePage") { null } // a page with nothing to share
        tap(page.titleRight())
        // A null from the page's sharePage handler means no share dialog.
        assertNull(ShadowDialog.getLatestDialog())
        web.registerPageHandler("sharePage") {
            """{"title":"常见问题","describe":"帮助","webUrl":"http://help.example/app_help.html","picUrl":""}"""
        }
        assertEquals(app.getString(R.string.share), page.titleRight().text.toString())
        tap(page.titleRight())
        // With JSON from the page, the share dialog opens.
        assertTrue(ShadowDialog.getLatestDialog().isShowing)

        // The bridge method startPictureDetail with two addresses opens the picture screen, whose
        // pager then holds two pages.
        web.callJavaMethod("startPictureDetail", org.json.JSONArray(listOf("http://x.example/1.png", "http://x.example/2.png")), null)
        val pics = launch<PictureDetailActivity>(page.started()!!).get()
        assertEquals(2, pics.view<android.support.v4.view.ViewPager>(R.id.pic_detail_vp).adapter!!.count)

        val offline = launch<NotWorkErrorActivity>(Intent("NotWorkErrorActivity")).get()
        tap(offline.view(R.id.retry_bt))
        // Retry simply finishes the offline screen.
        assertTrue(offline.isFinishing)
    }
}
