package com.dorromex.qiyeforandroid.main

import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import com.dorromex.qiyeforandroid.AppTest
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Robolectric

/** Every activity the manifest declares opens, with the extras its callers give. */
class EveryScreenTest : AppTest() {

    /** What the app's callers put into the intents of the screens that need more than none. */
    private fun extras(name: String, intent: Intent): Intent = when (name.substringAfterLast('.')) {
        "PublishArticleWebViewActivity" -> intent // as CreateArticleActivity sends a written article
            .putExtra("article_json", """{"bigTitle":"标题","contentList":[{"tag":"TEXT","content":"正文"}]}""")
            .putExtra("template", server.url() + "/template/t1.html")
        "WebViewActivity" -> intent.putExtra("webUrl", "doc.app.example/serviceforios.html") // as About
        "BusinessCardActivity" -> intent.putExtra("userId", server.userByPhone("13800000002").userId) // as an article
        else -> intent
    }

    @Test
    fun everyDeclaredActivityOpens() {
        loginAs("13800000001", "123456")
        val info = app.packageManager.getPackageInfo(app.packageName, PackageManager.GET_ACTIVITIES)
        val failures = mutableListOf<String>()
        for (activity in info.activities) {
            try {
                @Suppress("UNCHECKED_CAST")
                val type = Class.forName(activity.name) as Class<Activity>
                Robolectric.buildActivity(type, extras(activity.name, Intent(app, type))).setup()
                idle()
            } catch (e: Throwable) {
                failures += "${activity.name}: $e @ ${e.stackTrace.firstOrNull { it.className.startsWith("com.") }}"
            }
        }
        assertEquals(failures.joinToString("\n"), 0, failures.size)
    }
}
