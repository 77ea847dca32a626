/*
 * Tests the bill chart screen and a category's chart details screen on a 360x760 dp configuration.
 * Bills are written straight into the logged-in user's server record. The screens are then driven
 * by taps, list scrolling and hand-built touch events on the LineChart. rows() and rowText()
 * render adapter rows into space-joined strings, so whole rows compare as text. tapPoint finds a
 * point's pixel from the chart's own highlights, and popupText waits for the activity's
 * popupWindow. The chart helpers have a required order: opened waits for the week chart that loads
 * first, then toMonth switches tabs, and monthChart runs both.
 */
package com.cytaria.accounting.immediately

import android.app.Activity
import android.net.ConnectivityManager
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.cytaria.accounting.immediately.server.MSApiServer
import com.cytaria.accounting.immediately.ui.home.bill.BillChartDetailsMSActivity
import com.cytaria.accounting.immediately.ui.home.bill.BillChartMSActivity
import com.cytaria.accounting.immediately.ui.home.bill.BillDetailsMSActivity
import com.github.mikephil.charting.charts.LineChart
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.math.BigDecimal
import java.math.RoundingMode
import java.time.LocalDate

/**
 * Jobs 19 and 20: the chart and a category's chart details, against the server stand-in, on a
 * phone-sized screen (the lists sit below a 220 dp chart).
 */
@Config(qualifiers = "w360dp-h760dp")
class ChartTest : AppTest() {

    private val phone = "13800000008"
    private val today = LocalDate.now()
    /**
     * Each seeded bill takes the next id from here, so ids in one test are distinct. JUnit builds
     * a new test instance per test method, which restarts the count each time.
     */
    private var billId = 5_000_000L

    private fun bill(name: String, amount: String, type: Int = 2, day: LocalDate = today) {
        // The remark is an empty string. Type defaults to 2, which these tests treat as spending,
        // while 工资 bills use type 1 and appear under 收入.
        MSApiServer.userByPhone(phone)!!.bills.add(MSApiServer.Bill(billId++, day, name, type, BigDecimal(amount), ""))
    }

    /** The rows of [list] after its [skip] header rows, as the adapter renders them. */
    private fun rows(list: RecyclerView, skip: Int = 1): List<String> {
        val a = list.adapter!!
        // Each position is bound into a fresh view holder rather than read from on-screen
        // children, so rows scrolled out of view are included too. The default skip drops one
        // header row; the period list passes 0.
        return (skip until a.itemCount).map { p ->
            rowText(a.createViewHolder(list, a.getItemViewType(p)).also { a.bindViewHolder(it, p) }.itemView)
        }
    }

    /**
     * The walk is depth-first and collects the text of visible TextViews, joined by single spaces.
     * A GONE view hides its whole subtree, and empty texts are dropped. For example, a ranking row
     * reads "餐饮 70.59% 30.00".
     */
    private fun rowText(v: View): String = when {
        v.visibility == View.GONE -> ""
        v is TextView -> v.text.toString()
        v is ViewGroup -> (0 until v.childCount).map { rowText(v.getChildAt(it)) }.filter { it.isNotEmpty() }.joinToString(" ")
        else -> ""
    }

    /** Taps the row at adapter position [p], laid out where the screen shows it. */
    private fun tapRow(list: RecyclerView, p: Int) {
        list.scrollToPosition(p)
        // The 50 ms pass lets the scrolled list lay out, so a view holder exists for the position.
        // Without it the !! below would throw.
        pass(50)
        tap(list.findViewHolderForAdapterPosition(p)!!.itemView)
    }

    private fun touch(v: View, action: Int, x: Float, y: Float, down: Long) =
        v.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x, y, 0))

    /** Taps (or holds, runs [whileHeld], then lifts) the chart's point [index], where the chart draws it. */
    private fun tapPoint(chart: LineChart, index: Int, hold: Boolean = false, whileHeld: () -> Unit = {}) {
        val first = chart.getHighlightByTouchPoint(0f, 0f)!!
        val last = chart.getHighlightByTouchPoint(chart.width.toFloat(), 0f)!!
        // Highlights at x 0 and at the chart's width give the pixels of the first and last points,
        // and last.x is the last index. The target pixel is interpolated between them. Example:
        // with 31 points, last.x is 30, so index 15 falls halfway between first.xPx and last.xPx.
        // The assert then confirms the highlight landed on the intended index.
        val h = chart.getHighlightByTouchPoint(first.xPx + (last.xPx - first.xPx) * index / last.x, 0f)!!
        assertEquals(index.toFloat(), h.x)
        // Down and up share one down time, so the chart sees a single gesture. With hold set, 800
        // ms pass before whileHeld runs, so the caller can check the popup while the finger is
        // still down.
        val down = SystemClock.uptimeMillis()
        touch(chart, MotionEvent.ACTION_DOWN, h.xPx, h.yPx, down)
        if (hold) {
            pass(800)
            whileHeld()
        }
        touch(chart, MotionEvent.ACTION_UP, h.xPx, h.yPx, down)
        settle(100)
    }

    /** A finger drawn down the list's refresh layout from near its top. */
    private fun pullDown(refresh: View) {
        val down = SystemClock.uptimeMillis()
        // One gesture, all at x 20, moves from y 5 to y 400. Starting near the top with the list
        // already at its first row is what lets the refresh layout take the pull.
        for ((action, y) in listOf(MotionEvent.ACTION_DOWN to 5f, MotionEvent.ACTION_MOVE to 60f,
                MotionEvent.ACTION_MOVE to 400f, MotionEvent.ACTION_UP to 400f)) {
            touch(refresh, action, 20f, y, down)
        }
    }

    /**
     * The cast throws if the activity is neither chart screen. showing() treats a null popup as
     * not showing.
     */
    private fun popup(a: Activity) = (a as? BillChartMSActivity)?.popupWindow ?: (a as BillChartDetailsMSActivity).popupWindow

    private fun showing(a: Activity) = popup(a)?.isShowing == true

    /** What the chart's popup shows, once it shows. */
    private fun popupText(a: Activity): String {
        waitUntil("the popup") { showing(a) }
        return rowText(popup(a)!!.contentView)
    }

    /** Waits for the first (week) chart and the server's periods. */
    private fun opened(chart: BillChartMSActivity) = waitUntil("the week chart and its periods") {
        // Both conditions are needed: the mean text shows the chart has drawn, and a non-empty
        // period list shows the server's periods have arrived.
        text(chart, R.id.tv_mean).isNotEmpty() && chart.findViewById<RecyclerView>(R.id.rv_time).adapter!!.itemCount > 0
    }

    /** Taps the month tab and waits for [total] expense. */
    private fun toMonth(chart: BillChartMSActivity, total: String) {
        tap(chart.findViewById(R.id.tv_month))
        // The expected mean is the total over the days of this month. For example, 42.50 over 30
        // days is 1.4166…, shown as 1.42.
        waitUntil("the month chart") { text(chart, R.id.tv_mean) == "平均值：${mean(total, today.lengthOfMonth())}" }
        assertEquals("总支出：$total", text(chart, R.id.tv_amount))
    }

    /** Opens the chart of the user logged in on its month tab. */
    private fun monthChart(total: String) = start(BillChartMSActivity::class.java).also { opened(it); toMonth(it, total) }

    /**
     * The result has two decimals, rounded half up. For example, 100 over 12 is 8.333…, shown as
     * 8.33.
     */
    private fun mean(total: String, n: Int) = BigDecimal(total).divide(BigDecimal(n), 2, RoundingMode.HALF_UP).toPlainString()

    @Test
    fun chartShowsPeriodsTotalsRankingAndThePopupOfADay() {
        loginAs(phone)
        bill("餐饮", "30"); bill("交通", "12.5"); bill("工资", "100", type = 1)
        bill("工资", "50", type = 1, day = today.minusYears(1))
        val home = launchApp()
        tap(home.findViewById(R.id.tv_chart))
        val chart = next(home) as BillChartMSActivity
        val line = chart.findViewById<LineChart>(R.id.line_chart)
        val times = chart.findViewById<RecyclerView>(R.id.rv_time)
        val ranking = chart.findViewById<RecyclerView>(R.id.rv_chart)
        opened(chart)
        // The week chart has one point per day. The last period chip is the current week, labelled
        // 本周.
        assertEquals(7, line.data!!.dataSet.entries.size)
        assertEquals("本周", rows(times, 0).last())

        toMonth(chart, "42.50")
        assertEquals(today.lengthOfMonth(), line.data!!.dataSet.entries.size)
        // Shares are taken of the 42.50 total: 30 / 42.5 = 70.588…% shows as 70.59%, and 12.5 /
        // 42.5 as 29.41%.
        assertEquals(listOf("餐饮 70.59% 30.00", "交通 29.41% 12.50"), rows(ranking))
        // Month points are indexed from 0, so today is dayOfMonth - 1.
        tapPoint(line, today.dayOfMonth - 1)
        assertEquals("当日总支出：42.50 餐饮 30.00 交通 12.50", popupText(chart))

        tap(chart.findViewById(R.id.ll_income))
        waitUntil("the income chart") { text(chart, R.id.tv_amount) == "总收入：100.00" }
        assertEquals("收入排行榜", text(chart, R.id.tv_hint))
        assertEquals(listOf("工资 100.00% 100.00"), rows(ranking))

        tap(chart.findViewById(R.id.tv_year))
        waitUntil("the year chart") { text(chart, R.id.tv_mean) == "平均值：${mean("100", 12)}" }
        // Last year's income bill adds a period chip for that year ahead of 今年.
        assertEquals(listOf("${today.year - 1}年", "今年"), rows(times, 0))
        tapPoint(line, today.monthValue - 1)
        assertEquals("当月总收入：100.00 工资 100.00", popupText(chart))

        tapRow(times, 0)
        // Position 0 of the period list is last year's chip, which holds only the 50 income bill.
        waitUntil("last year's chart") { text(chart, R.id.tv_amount) == "总收入：50.00" }
        // Each load draws its own average and max lines only.
        assertEquals(listOf(4.17f to "", 50f to "50.00"), line.axisLeft.limitLines.map { it.limit to it.label })

        // 月 after last year's chip shows this month, as its highlighted 本月 says.
        tap(chart.findViewById(R.id.tv_month))
        // This waits on the point count rather than the amount, because the amount would match
        // before the month chart replaces last year's chart.
        waitUntil("the month chart") { line.data!!.dataSet.entries.size == today.lengthOfMonth() }
        assertEquals("总收入：100.00", text(chart, R.id.tv_amount))
    }

    @Test
    fun aTappedPopupClosesAfterTwoSecondsAndAHeldOneWhenTheFingerLifts() {
        loginAs(phone)
        bill("餐饮", "8")
        val chart = monthChart("8.00")
        val line = chart.findViewById<LineChart>(R.id.line_chart)
        // Point 0 (day one) has no bill unless today is the first of the month; in that case point
        // 1 (day two) is used.
        val emptyDay = if (today.dayOfMonth == 1) 1 else 0
        for ((day, shown) in listOf(emptyDay to "暂无账单", today.dayOfMonth - 1 to "当日总支出：8.00 餐饮 8.00")) {
            tapPoint(line, day)
            assertEquals(shown, popupText(chart))
            // 2.1 s after a tap, the popup is expected to have closed by itself.
            pass(2_100)
            assertFalse(showing(chart))
        }

        // While the finger is held, the popup is still showing after 2.1 s. It closes only after
        // tapPoint sends the up event.
        tapPoint(line, today.dayOfMonth - 1, hold = true) {
            assertEquals("当日总支出：8.00 餐饮 8.00", popupText(chart))
            pass(2_100)
            assertTrue(showing(chart))
        }
        assertFalse(showing(chart))
    }

    /** Opens the 餐饮 row of the month chart, with [n] bills of 1..n in it and one larger bill in 交通. */
    private fun details(n: Int): BillChartDetailsMSActivity {
        loginAs(phone)
        (1..n).forEach { bill("餐饮", "$it") }
        bill("交通", "1000")
        // The 餐饮 bills sum to n(n+1)/2. For n = 25 that is 325, and with 交通 the total is
        // "1325.00".
        val total = "${n * (n + 1) / 2 + 1000}.00"
        val chart = monthChart(total)
        // Position 0 is the header. 交通 at 1000 outranks the 餐饮 total (325 for n = 25), so 餐饮 is at
        // position 2.
        tapRow(chart.findViewById(R.id.rv_chart), 2)
        val details = next(chart) as BillChartDetailsMSActivity
        // The first page shows at most 20 bills, so n = 25 waits for 20 rows.
        waitUntil("the category's bills") { rows(details.findViewById(R.id.rv_bill_detail)).size == minOf(n, 20) }
        assertEquals("餐饮", text(details, R.id.tv_title))
        return details
    }

    @Test
    fun chartDetailsPageTheCategorysBillsAndShowTheTopBillsOfADay() {
        val details = details(25)
        val list = details.findViewById<RecyclerView>(R.id.rv_bill_detail)
        assertEquals("总支出：325.00", text(details, R.id.tv_amount))
        val date = "%d年%02d月%02d日".format(today.year, today.monthValue, today.dayOfMonth)
        // The largest bill is listed first: 25 / 325 = 7.69%.
        assertEquals("餐饮 $date -25.00 7.69%", rows(list).first())

        // Scrolling far past the end loads the next page. All 25 bills then show, and the
        // smallest, 1, is 1 / 325 = 0.31%.
        list.scrollBy(0, 100_000)
        waitUntil("the second page") { rows(list).size == 25 }
        assertEquals("餐饮 $date -1.00 0.31%", rows(list).last())

        tapPoint(details.findViewById(R.id.line_chart), today.dayOfMonth - 1)
        // The day's popup lists the total, then only the three largest bills.
        assertEquals("当日总支出：325.00 餐饮 25.00 餐饮 24.00 餐饮 23.00", popupText(details))

        bill("餐饮", "99")
        // The list is first scrolled to the top so the pull reaches the refresh layout. The reload
        // returns to one 20-row page, headed by the new 99 bill.
        list.scrollToPosition(0)
        pass(50)
        pullDown(details.findViewById(R.id.refresh))
        waitUntil("the reload") { rows(list).first().contains("-99.00") }
        assertEquals(20, rows(list).size)
    }

    @Test
    fun returningFromABillAfterALoadMoreShowsTheChangeOnce() {
        val details = details(25)
        val list = details.findViewById<RecyclerView>(R.id.rv_bill_detail)
        list.scrollBy(0, 100_000)
        waitUntil("the second page") { rows(list).size == 25 }

        // Position 1 is the first bill after the header, the 25 bill.
        tapRow(list, 1)
        // peek leaves the started intent queued, unlike nextStartedActivity, while keeping the
        // request whose result is sent back below.
        val request = shadowOf(details).peekNextStartedActivityForResult()
        val bill = next(details) as BillDetailsMSActivity
        tap(bill.findViewById(R.id.tv_delete))
        tap(latestDialog()!!.findViewById(R.id.tv_dialog_confirm))
        waitUntil("the delete") { bill.isFinishing }
        // A cancelled result with no data still leads to a reload. The checks that follow show one
        // 20-row first page with no duplicate rows, 24 now on top, and two limit lines, not a
        // second pair.
        shadowOf(details).receiveResult(request.intent, Activity.RESULT_CANCELED, null)
        waitUntil("the reload") { rows(list).size != 25 }
        val shown = rows(list)
        assertEquals(20, shown.size)
        assertEquals(shown.distinct(), shown)
        assertTrue(shown.first().contains("-24.00"))
        assertEquals(2, details.findViewById<LineChart>(R.id.line_chart).axisLeft.limitLines.size)
    }

    /** In a category's details, 月 or 周 after last year's chip shows this month or week, as 本月 or 本周 says. */
    @Test
    fun detailsMonthAndWeekTabsGoBackToThisYear() {
        loginAs(phone)
        bill("餐饮", "5"); bill("餐饮", "7", day = today.minusYears(1)); bill("交通", "1000")
        val chart = monthChart("1005.00")
        tapRow(chart.findViewById(R.id.rv_chart), 2)
        val details = next(chart) as BillChartDetailsMSActivity
        // Each pass starts from this year's 5.00, moves to last year's 7.00 through the year tab
        // and its first chip, then taps the tab. The next pass, and the final wait, check that the
        // tab brought the total back to 5.00.
        for (tab in listOf(R.id.tv_month, R.id.tv_week)) {
            waitUntil("this year's total") { text(details, R.id.tv_amount) == "总支出：5.00" }
            tap(details.findViewById(R.id.tv_year))
            tapRow(details.findViewById(R.id.rv_time), 0)
            waitUntil("last year's total") { text(details, R.id.tv_amount) == "总支出：7.00" }
            tap(details.findViewById(tab))
        }
        waitUntil("this week's total") { text(details, R.id.tv_amount) == "总支出：5.00" }
    }

    @Test
    fun aLostNetworkIsReportedAndAnExpiredSessionLogsOut() {
        loginAs(phone)
        val chart = monthChart("0.00")
        // The original network info is saved so it can be restored after the offline check.
        val network = shadowOf(app.getSystemService(ConnectivityManager::class.java))
        val info = app.getSystemService(ConnectivityManager::class.java).activeNetworkInfo
        network.setActiveNetworkInfo(null)
        tap(chart.findViewById(R.id.tv_year))
        // The toast is checked right after the tap, with no wait.
        assertEquals("网络连接失败", lastToast())

        network.setActiveNetworkInfo(info)
        // With the network back, changing the server's token for this user makes the next request
        // fail as an expired login, so the chart finishes.
        MSApiServer.userByPhone(phone)!!.token = "expired"
        tap(chart.findViewById(R.id.ll_income))
        waitUntil("the logout") { chart.isFinishing }
        assertEquals("登录失效，请重新登录", lastToast())
    }
}
