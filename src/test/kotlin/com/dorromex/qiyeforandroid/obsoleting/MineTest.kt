/*
 * Exercises the Mine tab that MainActivity hosts, and the follow screen. Renaming is checked both
 * on the server user and in the copy DataUtils holds. The avatar goes through a hand-built
 * image-picker result, an upload, and a byte-for-byte fetch from the stored address. The follow
 * screen's two lists share the follow_rv id, so each list is looked up inside its own fragment's
 * view. The last test grows both lists past a page, retries a failed load-more, and leaves the
 * screen while a pull is pending.
 */
package com.dorromex.qiyeforandroid.obsoleting

import android.content.Intent
import android.support.v4.widget.SwipeRefreshLayout
import android.widget.EditText
import android.widget.TextView
import com.dorromex.qiyeforandroid.R
import com.dorromex.qiyeforandroid.main.activity.MainActivity
import com.dorromex.qiyeforandroid.main.data.DataUtils
import com.dorromex.qiyeforandroid.obsoleting.commercial.mine.activity.EditPersonalDataActivity
import com.dorromex.qiyeforandroid.obsoleting.commercial.mine.activity.FollowActivity
import com.dorromex.qiyeforandroid.obsoleting.commercial.mine.fragment.AttentionForMeFragment
import com.dorromex.qiyeforandroid.obsoleting.commercial.mine.fragment.MineFragment
import com.dorromex.qiyeforandroid.obsoleting.commercial.mine.fragment.MyAttentionFragment
import com.lzy.imagepicker.ImagePicker
import com.lzy.imagepicker.bean.ImageItem
import com.vallero.tiancheng_utils.view.AutoRecyclerView
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import java.net.URL

/** J42: the Mine tab (MainActivity adds it) edits the nickname, uploads the avatar, shows follows and fans. */
class MineTest : ObsoletingTest() {

    /**
     * Fails unless MainActivity has added exactly one MineFragment.
     */
    private fun mine(main: MainActivity) = main.supportFragmentManager.fragments.filterIsInstance<MineFragment>().single()

    @Test
    fun mineEditsTheNicknameAndUploadsTheAvatar() {
        login()
        val main = launch<MainActivity>().get()
        val mine = mine(main).view!!
        assertEquals("张明", mine.findViewById<TextView>(R.id.nickname_tv).text.toString())

        mine.findViewById<android.view.View>(R.id.edit_personal_data_ll).performClick()
        val edit = launch<EditPersonalDataActivity>(shadowOf(main).nextStartedActivity).get()
        assertEquals("张明", edit.view<EditText>(R.id.nickname_et).text.toString())
        edit.tap(R.id.save_bt)
        // Saving while the field still holds the current nickname is refused with the
        // input_new_nickname toast.
        assertEquals(app.getString(R.string.input_new_nickname), toast())
        edit.type(R.id.nickname_et, "张明远")
        edit.tap(R.id.save_bt)
        waitUntil("renamed") { edit.isFinishing }
        assertEquals("张明远", server.userByPhone("13800000001").userName)
        assertEquals("张明远", DataUtils.getUserData()?.userName)

        // Lets real time pass after the save tap, so the avatar tap is not taken as a repeated
        // click.
        Thread.sleep(350)
        mine.findViewById<android.view.View>(R.id.head_iv).performClick()
        val pick = shadowOf(main).nextStartedActivityForResult
        val png = png("avatar.png")
        // Builds the picker's answer: one ImageItem whose path is a PNG the test wrote, delivered
        // with the picker's RESULT_CODE_ITEMS.
        val picked = Intent().putExtra(ImagePicker.EXTRA_RESULT_ITEMS, arrayListOf(ImageItem().apply { path = png.path }))
        shadowOf(main).receiveResult(pick.intent, ImagePicker.RESULT_CODE_ITEMS, picked)
        val before = server.userByPhone("13800000001").userPic
        // Only a userPic that differs from the value before the pick shows that the upload
        // finished, and this wait gets a longer limit.
        waitUntil("avatar stored", 20) { server.userByPhone("13800000001").userPic != before }
        // The local copy may hold a fuller address, so it only has to end with the server's value.
        waitUntil("avatar in Room") { DataUtils.getUserData()?.userPic?.endsWith(server.userByPhone("13800000001").userPic) == true }
        // the avatar loads from the address the server answers, and is the picture uploaded
        assertArrayEquals(png.readBytes(), URL(DataUtils.getUserData()!!.userPic).readBytes())
    }

    @Test
    fun followScreenUnfollowsAndFollowsBack() {
        login()
        val follow = launch<FollowActivity>().get()
        val fragments = follow.supportFragmentManager.fragments
        val mineList = fragments.filterIsInstance<MyAttentionFragment>().single().view!!.findViewById<AutoRecyclerView>(R.id.follow_rv)
        val fansList = fragments.filterIsInstance<AttentionForMeFragment>().single().view!!.findViewById<AutoRecyclerView>(R.id.follow_rv)
        waitUntil("lists") { mineList.adapter!!.itemCount == 1 && fansList.adapter!!.itemCount == 2 }

        mineList.row(0).findViewById<TextView>(R.id.follow_bt).performClick()
        // Unfollowing removes the row outright, which leaves the one-row list empty.
        waitUntil("unfollowed") { mineList.adapter!!.itemCount == 0 }
        assertTrue(server.follows().none { it.fromId == "u1" && it.toId == "u2" })

        // The order of the fans is not assumed. The row index is found by name among the two rows.
        val wang = (0 until 2).first { fansList.row(it).findViewById<TextView>(R.id.name_tv).text.toString() == "王芳" }
        assertEquals(app.getString(R.string.attention), fansList.row(wang).findViewById<TextView>(R.id.follow_bt).text.toString())
        fansList.row(wang).findViewById<TextView>(R.id.follow_bt).performClick()
        waitUntil("followed back") { server.follows().any { it.fromId == "u1" && it.toId == "u3" } }
        // The server can record the follow before the row is rebound, so the button text gets its
        // own wait.
        waitUntil("the button to show it") {
            fansList.row(wang).findViewById<TextView>(R.id.follow_bt).text.toString() == app.getString(R.string.cancel_follow)
        }
        assertFalse(follow.isFinishing)
    }

    @Test
    fun aFailedLoadMoreOfFollowsOrFansAsksForTheSamePageAgain() {
        val token = login()
        // twenty new users follow 张明 and are followed back: both lists pass a page of 20
        repeat(20) {
            // The phones run from 13900000000 to 13900000019, built from the zero-padded two-digit
            // index.
            val user = register("139000000%02d".format(it))
            post("/follow/saveFollowInfo", user.getString("token"), "toId" to "u1")
            post("/follow/saveFollowInfo", token, "toId" to user.getString("userId"))
        }
        val controller = launch<FollowActivity>()
        val fragments = controller.get().supportFragmentManager.fragments
            .let { listOf(it.filterIsInstance<MyAttentionFragment>().single(), it.filterIsInstance<AttentionForMeFragment>().single()) }
        val lists = fragments.map { it.view!!.findViewById<AutoRecyclerView>(R.id.follow_rv) }
        waitUntil("first pages") { lists.all { it.adapter!!.itemCount == 20 } }
        lists.forEach { it.loadMoreAfterAFailure() }
        // Before the loop there is 1 follow and 2 fans, and after it 21 and 22. At 20 per page,
        // the retried load-more must add exactly the rows past 20: one row to the follows and two
        // to the fans.
        assertEquals(listOf(21, 22), lists.map { it.adapter!!.itemCount })

        // the screen is left before the lists answer a pull
        fragments.forEach { it.view!!.findViewById<SwipeRefreshLayout>(R.id.follow_srl).pull() }
        controller.pause().stop().destroy()
        // After destroy, both pulls still answer with their first page of 20, and no error toast
        // may follow.
        waitUntil("answered") { lists.map { it.adapter!!.itemCount } == listOf(20, 20) }
        assertNotEquals("数据异常", toast())
    }
}
