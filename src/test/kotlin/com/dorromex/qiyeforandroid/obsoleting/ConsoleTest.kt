/*
 * Checks the console after seeding the local Room company table from the server's websites, with
 * co1 marked current. The browse counts show for co1, and picking row 1 switches to co2 both on
 * the server and in SPUtil. The tiles start their screens, and the statistics screen fills its
 * totals and its line chart. A second test shows that, with no login stored, the switch is refused
 * and SPUtil stays at co1.
 */
package com.dorromex.qiyeforandroid.obsoleting

import android.support.v7.widget.RecyclerView
import android.widget.PopupWindow
import android.widget.TextView
import com.dorromex.qiyeforandroid.R
import com.dorromex.qiyeforandroid.main.data.AppDataBase
import com.dorromex.qiyeforandroid.main.modle.Company
import com.dorromex.qiyeforandroid.obsoleting.console.activity.CompanyListActivity
import com.dorromex.qiyeforandroid.obsoleting.console.activity.InformationActivity
import com.dorromex.qiyeforandroid.obsoleting.console.fragment.ConsoleActivity
import com.github.mikephil.charting.charts.LineChart
import com.vallero.tiancheng_utils.utils.SPUtil
import com.vallero.tiancheng_utils.view.DropDownListViewPop
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Shadows.shadowOf

/** J44 console (company switch, browse counts, tiles) and J46 statistics (month chart, totals). */
class ConsoleTest : ObsoletingTest() {

    /** The user's websites as QuicklyCreateWebsite (J38) stores them. */
    private fun storeCompanies() {
        // Every server website becomes a Company row. The second test relies on these rows alone,
        // without a login, to have a row 1 to pick.
        server.websites().forEach {
            AppDataBase.getInstance().companyDao().insert(Company(it.abortDate, it.companyId, false, it.logo, it.domain, it.name))
        }
        SPUtil.put("companyId", "co1")
    }

    /** Picks row [i] of the console's company drop-down. */
    private fun pickCompany(console: ConsoleActivity, i: Int) {
        val drop = console.view<DropDownListViewPop>(R.id.drop_down_list)
        drop.performClick()
        // popupWindow is private in DropDownListViewPop, so reflection reads it once performClick
        // has shown it, and the row is then clicked inside its RecyclerView.
        val popup = DropDownListViewPop::class.java.getDeclaredField("popupWindow")
            .apply { isAccessible = true }.get(drop) as PopupWindow
        popup.contentView.findViewById<RecyclerView>(R.id.drop_down_rv).row(i).performClick()
    }

    @Test
    fun consoleSwitchesCompanyAndShowsItsBrowseCounts() {
        login()
        storeCompanies()
        val console = launch<ConsoleActivity>().get()
        val pc = console.view<TextView>(R.id.pc_num_tv)
        // For co1 the counts are 12 on PC and 20 on phone. After the switch, the PC count for co2
        // is 3.
        waitUntil("counts") { pc.text.toString() == "12" }
        assertEquals("20", console.view<TextView>(R.id.phone_num_tv).text.toString())

        pickCompany(console, 1)
        waitUntil("switched") { pc.text.toString() == "3" }
        assertEquals("co2", server.userByPhone("13800000001").currentCompanyId)
        assertEquals("co2", SPUtil["companyId", ""])

        console.tap(R.id.service_management_ll)
        assertEquals("ServiceManagementActivity", shadowOf(console).nextStartedActivity.component?.shortClassName?.substringAfterLast('.'))
        console.tap(R.id.browse_ll)
        val intent = shadowOf(console).nextStartedActivity
        assertEquals(InformationActivity::class.java.name, intent.component?.className)

        val info = launch<InformationActivity>(intent).get()
        waitUntil("totals") { info.view<TextView>(R.id.gross_tv).text.toString() == "3" }
        val chart = info.view<LineChart>(R.id.line_chart)
        waitUntil("chart") { chart.data != null }
        // Four data sets are expected in the chart. data stays null until the answer arrives, so
        // the wait must come before the count is read.
        assertEquals(4, chart.data.dataSetCount)

        val companies = launch<CompanyListActivity>().get()
        // Two rows, one for each Company row that storeCompanies stored.
        assertEquals(2, companies.view<RecyclerView>(R.id.company_rv).adapter!!.itemCount)
    }

    @Test
    fun switchingCompanyWithNoLoginStoredIsRefused() {
        storeCompanies()
        val console = launch<ConsoleActivity>().get()
        pickCompany(console, 1)
        waitUntil("refused") { toast() == app.getString(R.string.select_company_fail) }
        // The refused switch must leave the stored current company untouched at co1.
        assertEquals("co1", SPUtil["companyId", ""])
    }
}
