/*
 * Covers the business card of a logged-in user. The card screen opens its editor for result, and
 * the editor's city field runs through the province and city pickers and gets the choice back via
 * onNewIntent. A new avatar is uploaded, and saving updates the server user, the DataUtils copy
 * and, after RESULT_OK, the card screen. Another test feeds a phone location through system
 * properties and expects the province screen to return the matching codes. The last test checks
 * that a malformed phone and an empty name are refused and the stored card is kept.
 */
package com.dorromex.qiyeforandroid.personal

import android.Manifest
import android.content.Intent
import android.support.v7.widget.RecyclerView
import com.dorromex.qiyeforandroid.AppTest
import com.dorromex.qiyeforandroid.R
import com.dorromex.qiyeforandroid.main.data.DataUtils
import com.dorromex.qiyeforandroid.main.modle.CityEntity
import com.dorromex.qiyeforandroid.obsoleting.console.activity.SelectCityActivity
import com.dorromex.qiyeforandroid.personal.activity.BusinessCardActivity
import com.dorromex.qiyeforandroid.personal.activity.EditBusinessCardActivity
import com.dorromex.qiyeforandroid.personal.activity.SelectProvinceActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** J32, J33: the business card and its editor, with the province -> city picker. */
class BusinessCardTest : AppTest() {

    @Test
    fun ownerEditsCardPicksCityAndEveryViewShowsIt() {
        loginAs("13800000003", "qwerty88")
        // opened from the card screen, as its edit action does (request 101)
        val cardCtl = Robolectric.buildActivity(BusinessCardActivity::class.java,
            Intent().putExtra("business_card", DataUtils.getUserData()!!.card)).setup()
        idle()
        val card = cardCtl.get()
        tap(card.titleRight())
        // The edit action's request is captured here, so its requestCode can be replayed below.
        val forResult = org.robolectric.Shadows.shadowOf(card).nextStartedActivityForResult
        val editIntent = forResult.intent
        assertEquals(EditBusinessCardActivity::class.java.name, editIntent.component?.className)

        // Built with a controller rather than launch, so newIntent can be called on it later.
        val editCtl = Robolectric.buildActivity(EditBusinessCardActivity::class.java, editIntent).setup()
        idle()
        val edit = editCtl.get()
        assertEquals("王芳", edit.view<android.widget.EditText>(R.id.user_name_et).text.toString())
        edit.type(R.id.wechat_code_et, "wangfang_wx")
        edit.type(R.id.company_position, "设计总监")
        tap(edit.view(R.id.company_city_ll))

        val province = launch<SelectProvinceActivity>(edit.started()!!).get()
        val provinces = province.view<RecyclerView>(R.id.province_rv)
        waitUntil("provinces") { provinces.adapter!!.itemCount > 0 }
        clickRow(provinces, "浙江省")
        val city = launch<SelectCityActivity>(province.started()!!).get()
        val cities = city.view<RecyclerView>(R.id.city_rv)
        waitUntil("cities") { cities.adapter!!.itemCount > 0 }
        // The city list for the province picked holds exactly these two cities, in this order.
        assertEquals(listOf("杭州市", "宁波市"), cities.rowTexts())
        clickRow(cities, "宁波市")
        assertTrue(city.isFinishing)
        // EditBusinessCardActivity is singleTask: Android brings it back with onNewIntent
        editCtl.newIntent(city.started()!!)
        idle()
        assertEquals("浙江省宁波市", edit.view<android.widget.TextView>(R.id.company_city_tv).text.toString())

        // a new avatar: picked, compressed, uploaded
        tap(edit.view(R.id.head_ll))
        // The avatar tap only starts the image picker's grid screen. pickPhoto then supplies the
        // result.
        assertEquals("com.lzy.imagepicker.ui.ImageGridActivity", edit.started()?.component?.className)
        val files = server.files().size
        pickPhoto(edit, EditBusinessCardActivity.HEADER_IMAGE)
        // Done once the server holds one more file and no dialog is still showing.
        waitUntil("uploaded") { server.files().size == files + 1 && ShadowDialog.getLatestDialog()?.isShowing != true }

        tap(edit.titleRight())
        waitUntil("save") { edit.isFinishing }
        val u = server.userByPhone("13800000003")
        assertEquals("wangfang_wx", u.card.weixinNo)
        assertEquals("设计总监", u.card.firmPost)
        // The province and city picked above are stored on the card as these codes.
        assertEquals("330000", u.card.provinceCode)
        assertEquals("330200", u.card.cityCode)
        // The failure message is the stored userPic, which must point at the server's /files/
        // path.
        assertTrue(u.userPic, u.userPic.startsWith(server.url() + "/files/"))
        assertEquals("设计总监", DataUtils.getUserData()!!.card!!.firmPost)

        // the card screen redraws from the stored user when the editor returns RESULT_OK
        org.robolectric.Shadows.shadowOf(card).callOnActivityResult(forResult.requestCode, android.app.Activity.RESULT_OK, null)
        idle()
        // The whole text list is used as the failure message, so a failure shows what the card did
        // show.
        assertTrue(card.texts().toString(), card.texts().containsAll(listOf("设计总监", "浙江省宁波市", "wangfang_wx")))

        // another user's view of the card, fetched by user id (as the article details open it)
        val other = launch<BusinessCardActivity>(Intent().putExtra("userId", u.userId)).get()
        waitUntil("card") { other.texts().contains("设计总监") }
        assertTrue(other.texts().contains("wangfang_wx"))
    }

    @Test
    fun provinceScreenLooksUpTheRegionThePhoneIsIn() {
        loginAs("13800000003", "qwerty88")
        System.setProperty("location.city", "宁波市")
        System.setProperty("location.district", "鄞州区")
        // The properties are cleared in finally, so they cannot carry over into other tests even
        // if an assertion fails.
        try {
            org.robolectric.Shadows.shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.READ_PHONE_STATE)
            val province = launch<SelectProvinceActivity>().get()
            // The click handler is called directly with the list view. The screen then finishes
            // with the region as its result.
            province.onClick(province.view(R.id.province_rv))
            waitUntil("region") { province.isFinishing }
            val region = org.robolectric.Shadows.shadowOf(province).resultIntent.getParcelableExtra<CityEntity>("cityName")!!
            // All three levels come back as codes, including the district.
            assertEquals(listOf(330000, 330200, 330212), listOf(region.provinceCode, region.cityCode, region.districtCode))
        } finally {
            System.clearProperty("location.city")
            System.clearProperty("location.district")
        }
    }

    @Test
    fun invalidPhoneAndEmptyNameAreRefusedAndShown() {
        loginAs("13800000002", "abc12345")
        val edit = launch<EditBusinessCardActivity>().get()
        edit.type(R.id.phone_num_et, "12345")
        tap(edit.titleRight())
        waitUntil("refusal") { ShadowToast.getTextOfLatestToast() == "手机号格式不正确" }
        assertFalse(edit.isFinishing)
        edit.type(R.id.phone_num_et, "13900000002")
        edit.type(R.id.user_name_et, "")
        tap(edit.titleRight())
        waitUntil("refusal") { ShadowToast.getTextOfLatestToast() == "请输入姓名" }
        assertFalse(edit.isFinishing)
        // After both refusals, the server's card still holds the original phone.
        assertEquals("13800000002", server.userByPhone("13800000002").card.phone)
    }
}
