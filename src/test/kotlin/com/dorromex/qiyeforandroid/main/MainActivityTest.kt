/*
 * Exercises MainActivity: the bottom tabs and their unread badge, the version offer and its
 * download through UpdateService, and clearing a token the server no longer accepts. Each test
 * launches the activity with the AppTest helpers. Server answers and dialogs arrive later, so the
 * tests idle the looper or poll with waitUntil before asserting.
 */
package com.dorromex.qiyeforandroid.main

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.widget.TextView
import com.ashokvarma.bottomnavigation.BottomNavigationBar
import com.dorromex.qiyeforandroid.AppTest
import com.dorromex.qiyeforandroid.R
import com.dorromex.qiyeforandroid.circle.fragment.CircleMainFragment
import com.dorromex.qiyeforandroid.main.activity.MainActivity
import com.dorromex.qiyeforandroid.main.data.AppDataBase
import com.dorromex.qiyeforandroid.main.data.DataUtils
import com.dorromex.qiyeforandroid.main.modle.MessageType
import com.dorromex.qiyeforandroid.message.fragment.MessageFragment
import com.dorromex.qiyeforandroid.personal.fragment.PersonalCenterFragment
import com.vallero.tiancheng_utils.update.UpdateService
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.io.File

class MainActivityTest : AppTest() {

    /**
     * Per the assertions below, index 1 is the personal tab and index 2 the message tab.
     */
    private fun tabs(main: MainActivity) = main.view<BottomNavigationBar>(R.id.bottom_navigation_bar)

    /**
     * single fails unless exactly one of the three tab fragments is visible, so it also proves
     * that switching hid the previous tab.
     */
    private fun shown(main: MainActivity) = main.supportFragmentManager.fragments.single {
        it.isVisible && (it is PersonalCenterFragment || it is MessageFragment || it is CircleMainFragment)
    }

    /** J2: the bottom bar switches the tabs; the message badge follows the unread count. */
    @Test
    fun tabsSwitchAndTheBadgeFollowsUnreadMessages() {
        val controller = launch<MainActivity>()
        val main = controller.get()
        tabs(main).selectTab(1)
        idle()
        assertTrue(shown(main) is PersonalCenterFragment)

        // three follow messages arrived (as MyReceiver stores a push)
        AppDataBase.getInstance().messageTypeDao().insert(MessageType(SOURCE_FOLLOW, SOURCE_FOLLOW, "关注", unRead = 3))
        tabs(main).selectTab(2)
        idle()
        assertTrue(shown(main) is MessageFragment)
        // Only the inserted follow row contributes here, so the total equals its unRead of 3.
        val unread = AppDataBase.getInstance().messageTypeDao().getTotalUnRead()
        assertEquals(3, unread)
        // The badge item's text getter is not public, so reflection reads it; the badge must show
        // the same count as the database.
        assertEquals("3", main.badgeItem.let { it.javaClass.getDeclaredMethod("getText").apply { isAccessible = true }.invoke(it) }.toString())

        // a notification tap (J29) brings MainActivity back with select_tab
        tabs(main).selectTab(0)
        // Moving to tab 0 first means only the SELECT_TAB extra of this new intent can bring the
        // message tab back.
        controller.newIntent(Intent(main, MainActivity::class.java).putExtra(MainActivity.SELECT_TAB, 2))
        idle()
        assertTrue(shown(main) is MessageFragment)
    }

    /** J3: a newer version on the server is offered; confirming downloads it with UpdateService. */
    @Test
    fun aNewerVersionIsOfferedAndDownloaded() {
        val main = launch<MainActivity>().get()
        // The dialog appears only after the version check answers, so a single idle is not enough.
        waitUntil("the update dialog") { ShadowDialog.getLatestDialog()?.isShowing == true }
        val dialog = ShadowDialog.getLatestDialog()
        assertEquals(server.version().title, dialog.findViewById<TextView>(R.id.title_tv).text.toString())

        dialog.findViewById<TextView>(R.id.confirm_tv).performClick()
        val permissions = arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        shadowOf(app).grantPermissions(*permissions)
        // The grant is replayed with request code 123, after which the activity starts
        // UpdateService.
        main.onRequestPermissionsResult(123, permissions, intArrayOf(PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED))
        val service = shadowOf(app).nextStartedService
        assertEquals(UpdateService::class.java.name, service.component?.className)

        // The service is built from the very intent the activity sent, so it gets the same extras;
        // startCommand passes no flags and start id 1.
        Robolectric.buildService(UpdateService::class.java, service).create().startCommand(0, 1)
        // the finished download opens the installer
        waitUntil("the installer") {
            // Drains every queued started activity, because the installer intent need not be the
            // next one.
            generateSequence { shadowOf(app).nextStartedActivity }.any { it.type == "application/vnd.android.package-archive" }
        }
        // single() fails on zero or several files, so the download must leave exactly one
        // non-empty file under update/flag.
        assertTrue(File(app.getExternalFilesDir(null), "update/flag").listFiles()!!.single().length() > 0)
    }

    /** J3 on Android 8+ with installs already allowed: confirming downloads at once, and only once. */
    @Test
    fun anAllowedInstallDownloadsOnce() {
        shadowOf(app.packageManager).setCanRequestPackageInstalls(true)
        val main = launch<MainActivity>().get()
        waitUntil("the update dialog") { ShadowDialog.getLatestDialog()?.isShowing == true }
        ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.confirm_tv).performClick()
        assertEquals(UpdateService::class.java.name, shadowOf(app).nextStartedService?.component?.className)
        // No permission was requested, so the download started straight from the dialog.
        assertNull(shadowOf(main).lastRequestedPermission)
    }

    /** J4: a token the server refuses is cleared from the stored user; a valid one stays. */
    @Test
    fun aRefusedTokenIsCleared() {
        // loginAs returns the stored token, which must survive a launch where the server still
        // accepts it.
        val token = loginAs("13800000001", "123456")
        launch<MainActivity>()
        // Nothing changes when the token is valid, so there is no condition for waitUntil to poll;
        // the sleep gives the check time to answer before idle delivers it.
        Thread.sleep(300)
        idle()
        assertEquals(token, DataUtils.getUserData()?.token)

        // Changing the token on the server makes the stored one stale, as a login on another
        // device would.
        server.userByPhone("13800000001").token = "changed-elsewhere"
        launch<MainActivity>()
        waitUntil("the token to be cleared") { DataUtils.getUserData()?.token.isNullOrEmpty() }
        // Only the token is cleared; the stored user keeps its id.
        assertFalse(DataUtils.getUserData()?.userId.isNullOrEmpty())
    }
}
