/*
 * Runs the launcher twice in one test. The first run must store the help message type and show the
 * guide, and its start button must open MainActivity. The second run must hide the guide and go
 * straight to MainActivity.
 */
package com.dorromex.qiyeforandroid.main

import android.view.View
import com.dorromex.qiyeforandroid.AppTest
import com.dorromex.qiyeforandroid.R
import com.dorromex.qiyeforandroid.main.activity.AppStartActivity
import com.dorromex.qiyeforandroid.main.activity.MainActivity
import com.dorromex.qiyeforandroid.main.data.AppDataBase
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.TimeUnit

/** J1: the launcher initialises the app data, shows the guide once, then opens MainActivity. */
class AppStartTest : AppTest() {

    @Test
    fun firstRunShowsTheGuideThenLaterRunsGoStraightHome() {
        val start = launch<AppStartActivity>().get()
        // Advances the main looper two seconds so the launcher's delayed work runs before the
        // checks.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS)
        assertNotNull(AppDataBase.getInstance().messageTypeDao().queryMessageType(MSG_TYPE_HELP))
        assertEquals(View.VISIBLE, start.view<View>(R.id.guide_layout).visibility)

        start.click(R.id.begin_now_bt)
        // Reads the intent the button queued on the shadow, without running MainActivity.
        assertEquals(MainActivity::class.java.name, shadowOf(start).nextStartedActivity.component?.className)

        // This run depends on what the first launch stored, so the two halves only hold in this
        // order.
        val again = launch<AppStartActivity>().get()
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS)
        assertEquals(View.GONE, again.view<View>(R.id.guide_layout).visibility)
        assertEquals(MainActivity::class.java.name, shadowOf(again).nextStartedActivity.component?.className)
    }
}
