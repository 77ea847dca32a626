package com.cytaria.accounting.immediately

import android.app.Activity
import android.content.ContentUris
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.os.SystemClock
import android.provider.MediaStore
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.DatePicker
import android.widget.NumberPicker
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.session.UserSession
import app.session.isLoggedIn
import com.cytaria.accounting.immediately.api.MSRetrofitClientMS
import com.cytaria.accounting.immediately.bean.JDSingleBillBean
import com.cytaria.accounting.immediately.ui.home.SearchMSActivity
import com.cytaria.accounting.immediately.ui.home.SharePicMSActivity
import com.cytaria.accounting.immediately.ui.home.bill.BillDetailsMSActivity
import com.cytaria.accounting.immediately.ui.home.bill.BillMSActivity
import com.cytaria.accounting.immediately.ui.home.out.OutToMSActivity
import com.cytaria.accounting.immediately.util.FileUtils
import com.cytaria.accounting.immediately.util.SPUtils
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.io.ByteArrayOutputStream
import java.io.File
import java.math.BigDecimal
import java.time.LocalDate

/** Jobs 15-18: search, year bill, share picture and export, against the server stand-in. */
class BillViewsTest : AppTest() {

    private val year = LocalDate.now().year
    private val today = LocalDate.now()

    /** The TextViews the share screen's inflater made, by id (its card is never attached). */
    private val card = HashMap<Int, TextView>()

    /** Saves bills through the app's API as the logged-in user; a row reads "date name type amount [remarks]". */
    private fun bills(vararg rows: String) = runBlocking {
        for (row in rows) {
            // Splitting on single spaces sets each row's shape: "2024-03-17 工资 1 100 午餐补贴" is
            // date, name, type 1 (shown as 收入), amount 100 and remarks. Remarks cannot hold a
            // space, and a four-field row gets null from getOrNull(4).
            val f = row.split(' ')
            MSRetrofitClientMS(1).service.saveSingleBill(
                JDSingleBillBean(0, BigDecimal(f[3]), f[0], f[1], f[2].toInt(), null, f.getOrNull(4))
            )
        }
    }

    /** 17 days of a lunch; a search page holds 15 days. */
    private fun lunches() = (1..17).map { "2024-03-%02d 餐饮 2 12.5 午餐".format(it) }.toTypedArray()

    /** Logs in, saves [rows], starts the app and taps [id] on the home screen. */
    private fun fromHome(id: Int, vararg rows: String): Activity {
        loginAs()
        bills(*rows)
        val home = launchApp()
        tap(home.findViewById(id))
        return next(home)
    }

    /**
     * Depth-first, so text follows view order; empty texts are dropped, and a TextView's own line
     * breaks stay, as in "工资\n午餐补贴 …".
     */
    private fun texts(v: View): String = when (v) {
        is TextView -> v.text.toString()
        is ViewGroup -> (0 until v.childCount).map { texts(v.getChildAt(it)) }.filter { it.isNotEmpty() }.joinToString(" ")
        else -> ""
    }

    /** The text of each row of [list] from [from] on, as the adapter binds it. */
    private fun rows(list: RecyclerView, from: Int = 0): List<String> {
        // Every position from [from] on gets a new holder of its own view type and is bound, so
        // rows off screen are read too. The search tests pass 1 to skip position 0, which stays
        // even when the search is cleared.
        val adapter = list.adapter!!
        return (from until adapter.itemCount).map {
            val holder = adapter.createViewHolder(list, adapter.getItemViewType(it))
            adapter.bindViewHolder(holder, it)
            texts(holder.itemView)
        }
    }

    /** The row view [list] shows at [position], after a layout pass. */
    private fun row(list: RecyclerView, position: Int): View {
        // Measuring and laying out at the list's present size right after scrolling attaches a
        // holder for [position] now. findViewHolderForAdapterPosition gives null otherwise, and !!
        // fails the test.
        list.scrollToPosition(position)
        list.measure(View.MeasureSpec.makeMeasureSpec(list.width, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(list.height, View.MeasureSpec.EXACTLY))
        list.layout(list.left, list.top, list.right, list.bottom)
        return list.findViewHolderForAdapterPosition(position)!!.itemView
    }

    /** A word arrives in the search field, as an input method commits it. */
    private fun type(search: Activity, word: String) {
        // Setting the text fires the field's text watchers as typing would; settle() runs what the
        // request posts back.
        search.findViewById<TextView>(R.id.et_search).text = word
        settle()
    }

    /** Logs in with [lunches] saved, opens search and types 午餐; returns the screen and its list at page 1. */
    private fun lunchSearch(): Pair<Activity, RecyclerView> {
        loginAs()
        bills(*lunches())
        val search = start(SearchMSActivity::class.java)
        val list = search.findViewById<RecyclerView>(R.id.xrv_bill_data)
        type(search, "午餐")
        // 31 items: the first item, plus a day row and a lunch row for each of the 15 newest days,
        // 17 March down to 3 March.
        waitUntil { list.adapter!!.itemCount == 31 }
        return search to list
    }

    /** Swipes up over the search list until [done]: it scrolls to the end, then pulls the next page. */
    private fun swipeUpUntil(search: Activity, done: () -> Boolean) {
        val refresh = search.findViewById<View>(R.id.refresh)
        for (i in 0 until 10) {
            if (done()) break
            val x = refresh.width / 2f
            val down = SystemClock.uptimeMillis()
            var t = down
            fun send(action: Int, y: Float) {
                refresh.dispatchTouchEvent(MotionEvent.obtain(down, t, action, x, refresh.height * y, 0))
                t += 50
            }
            // One swipe shares a down time, with events 50 ms apart; the finger starts at 80 % of
            // the height and rises 6 % per step to 20 %.
            send(MotionEvent.ACTION_DOWN, 0.8f)
            for (s in 1..10) send(MotionEvent.ACTION_MOVE, 0.8f - s * 0.06f)
            send(MotionEvent.ACTION_UP, 0.2f)
            // Running the release's delayed posts lets a scroll or load begun by this swipe go on
            // before the next swipe.
            pass(1000)
        }
        waitUntil(done = done)
    }

    /** Swipes up over the search list until its next page has come. */
    private fun loadMore(search: Activity) {
        val list = search.findViewById<RecyclerView>(R.id.xrv_bill_data)
        val before = list.adapter!!.itemCount
        swipeUpUntil(search) { list.adapter!!.itemCount > before }
    }

    /** Starts the share screen [from] asked for, keeping the TextViews its layout inflater makes. */
    private fun shareScreen(from: Activity): SharePicMSActivity {
        val controller = Robolectric.buildActivity(SharePicMSActivity::class.java, shadowOf(from).nextStartedActivity)
        val share = controller.get()
        // This must be installed before setup(), which runs onCreate and inflates the card; a
        // LayoutInflater accepts only one factory2. Views are still made by the activity's own
        // delegate, and each TextView is kept by its id, a later one replacing an earlier one.
        LayoutInflater.from(share).factory2 = object : LayoutInflater.Factory2 {
            override fun onCreateView(parent: View?, name: String, context: Context, attrs: AttributeSet): View? =
                share.delegate.createView(parent, name, context, attrs)?.also { if (it is TextView) card[it.id] = it }

            override fun onCreateView(name: String, context: Context, attrs: AttributeSet) =
                onCreateView(null, name, context, attrs)
        }
        return controller.setup().get()
    }

    private fun cardText(vararg ids: Int) = ids.joinToString(" ") { card.getValue(it).text.toString() }

    /** Year bill totals as shown: whole part and decimals side by side. */
    private fun totals(bill: Activity) = listOf(
        R.id.tv_year_income to R.id.tv_year_income_dot, R.id.tv_year_expend to R.id.tv_year_expend_dot,
        R.id.tv_year_balance to R.id.tv_year_balance_dot
    ).joinToString(" ") { text(bill, it.first) + text(bill, it.second) }

    /** Picks [pick] on the year bill's year picker and confirms. */
    private fun chooseYear(bill: Activity, pick: Int) {
        tap(bill.findViewById(R.id.tv_choose_year))
        val picker = latestDialog()!!.window!!.decorView
        fun all(v: View): List<View> = listOf(v) + if (v is ViewGroup) (0 until v.childCount).flatMap { all(v.getChildAt(it)) } else emptyList()
        val wheel = all(picker).filterIsInstance<NumberPicker>().single()
        // value is set to the index of a label such as "2023年" in displayedValues, which picks
        // that label only while the wheel's minValue is 0.
        wheel.value = wheel.displayedValues.indexOf("${pick}年")
        tap(all(picker).filterIsInstance<TextView>().first { it.text == "确定" })
    }

    /** Opens the export screen's date dialog on [field] and confirms [date]. */
    private fun pickDate(out: Activity, field: Int, date: LocalDate) {
        tap(out.findViewById(field))
        val dialog = latestDialog()!!
        // LocalDate months start at 1 and DatePicker's at 0.
        dialog.findViewById<DatePicker>(R.id.dp_dialog_date).updateDate(date.year, date.monthValue - 1, date.dayOfMonth)
        tap(dialog.findViewById(R.id.tv_dialog_confirm))
        assertFalse(dialog.isShowing)
    }

    /** The toast shown by [action], or null. */
    private fun toastOf(action: () -> Unit): String? {
        // Resetting first keeps an earlier toast from passing as this action's; settle() lets
        // toasts posted from background work show.
        ShadowToast.reset()
        action()
        settle()
        return lastToast()
    }

    @Test
    fun searchListsMatchesByDayLoadsMoreStartsOverOnANewWordAndOpensDetails() {
        // Besides 17 lunches, a February 打车 that 午餐 must not match, and a 17 March income whose
        // remarks contain 午餐.
        val search = fromHome(R.id.iv_search, "2024-02-10 交通 2 30 打车", "2024-03-17 工资 1 100 午餐补贴", *lunches())
        val list = search.findViewById<RecyclerView>(R.id.xrv_bill_data)
        type(search, "午餐")
        waitUntil { list.adapter!!.itemCount > 1 }
        val page1 = rows(list, 1)
        // 15 day rows, 15 lunches and the 午餐补贴 income.
        assertEquals(15 + 16, page1.size)
        // A day row sums that day's matches: 100 income, one 12.5 lunch.
        assertEquals("2024-03-17 收入：100.00  支出：12.50", page1[0])
        assertEquals("工资\n午餐补贴 +100.00 2024-03-17  收入", page1[1])
        assertEquals("餐饮\n午餐 -12.50 2024-03-17  支出", page1[2])
        // Index 29 is the 15th day row counting down from 17 March.
        assertEquals("2024-03-03 收入：0.00  支出：12.50", page1[29])

        loadMore(search)
        // The next page adds only 2 and 1 March, each as a day row then its lunch.
        assertEquals(page1 + listOf("2024-03-02 收入：0.00  支出：12.50", "餐饮\n午餐 -12.50 2024-03-02  支出",
            "2024-03-01 收入：0.00  支出：12.50", "餐饮\n午餐 -12.50 2024-03-01  支出"), rows(list, 1))

        type(search, "打车")
        // A new word starts again at page 1: the first item, one day row, one bill.
        waitUntil("page 1 of the new word") { list.adapter!!.itemCount == 3 }
        assertEquals(listOf("2024-02-10 收入：0.00  支出：30.00", "交通\n打车 -30.00 2024-02-10  支出"), rows(list, 1))

        tap(row(list, 2).findViewById(R.id.tv_bill))
        val details = next(search)
        assertTrue(details is BillDetailsMSActivity)
        assertEquals("交通 30.00 2024-02-10 打车", listOf(R.id.tv_bill_name, R.id.tv_amount, R.id.tv_time, R.id.tv_remarks)
            .joinToString(" ") { text(details, it) })
    }

    @Test
    fun searchStartsOverOnReturnFromDetailsAndBlankTextClearsIt() {
        val (search, list) = lunchSearch()
        loadMore(search)
        // 31 plus two days of a day row and a lunch each.
        assertEquals(35, list.adapter!!.itemCount)

        tap(row(list, 2).findViewById(R.id.tv_bill))
        // The details screen returning RESULT_OK makes the search reload page 1, dropping page 2:
        // back to 31.
        shadowOf(search).receiveResult(shadowOf(search).nextStartedActivity, Activity.RESULT_OK, null)
        settle(1000)
        assertEquals(31, list.adapter!!.itemCount)

        type(search, "  ")
        assertEquals(1, list.adapter!!.itemCount)
    }

    /** A next page that does not come, offline or on a failed request, stops the spinner and comes on a later pull. */
    @Test
    fun aFailedNextPageStopsTheSpinnerAndComesOnALaterPull() {
        val (search, list) = lunchSearch()
        val network = shadowOf(app.getSystemService(ConnectivityManager::class.java))
        val info = app.getSystemService(ConnectivityManager::class.java).activeNetworkInfo
        // A null active network is the offline case; translationY 0 afterwards shows the pulled
        // list was let go.
        network.setActiveNetworkInfo(null)
        ShadowToast.reset()
        swipeUpUntil(search) { lastToast() == "网络连接失败" }
        assertEquals(0f, list.translationY)
        network.setActiveNetworkInfo(info)
        // Online again, but with the proxy on a closed port, so the request fails with
        // ConnectException.
        failingRequests { swipeUpUntil(search) { connectFailed() } }
        assertEquals(0f, list.translationY)
        // With network and proxy restored, a further pull still brings page 2: 31 + 4 = 35.
        loadMore(search)
        assertEquals(35, list.adapter!!.itemCount)
    }

    @Test
    fun yearBillShowsTheYearItsMonthsAnotherYearAndAMonthsCard() {
        // This year: 3000 income and 128.80 expense in January, 30 in March; last year: 9.9 on 31
        // December.
        val bill = fromHome(R.id.tv_bill, "$year-01-15 工资 1 3000", "$year-01-20 美容 2 128.80",
            "$year-03-05 交通 2 30", "${year - 1}-12-31 礼物 2 9.9")
        val list = bill.findViewById<RecyclerView>(R.id.rv_year_bill)
        waitUntil { list.adapter!!.itemCount > 0 }
        assertEquals("$year", text(bill, R.id.tv_choose_year))
        // Expense 128.80 + 30 = 158.80, balance 3000 - 158.80 = 2841.20; last year's bill stays
        // out.
        assertEquals("3000.00 158.80 2841.20", totals(bill))
        // Only months with bills show, newest first; January's balance is 3000 - 128.80 = 2871.20.
        assertEquals(listOf("3月 0.00 30.00 -30.00", "1月 3000.00 128.80 2871.20"), rows(list))

        tap(row(list, 1))
        val share = shareScreen(bill)
        // After the phone and title come January's balance, then -9.90 (the same as last
        // December's balance), then January's income and expense.
        assertEquals("13800000001 ${year}年1月账单 2871.20 -9.90 3000.00 128.80",
            cardText(R.id.tv_name_bill2, R.id.tv_bill_detail_number, R.id.tv_tody_bill, R.id.tv_last_day, R.id.income_bill, R.id.pay_bill))
        // Each bar is its share of income plus expense, times 160dp: 0.96 and 0.04.
        assertEquals(listOf(153, 6), listOf(R.id.iv_bill_income, R.id.iv_bill_pay).map {
            (card.getValue(it).layoutParams.width / share.resources.displayMetrics.density).toInt() })
        // The picture is the card's full 300dp, each figure whole beside its bar and the name on one line.
        assertEquals(share.toPx(300f), share.shareBitmap!!.width)
        // These checks use widths after layout: each figure's view is at least as wide as its
        // measured text.
        for (id in listOf(R.id.income_bill, R.id.pay_bill)) card.getValue(id).let {
            assertTrue(it.width >= it.paint.measureText(it.text.toString()))
        }
        assertEquals(1, card.getValue(R.id.tv_name_bill2).lineCount)

        // Choosing last year reloads the list and the totals: only December, 9.90 spent.
        chooseYear(bill, year - 1)
        waitUntil { text(bill, R.id.tv_choose_year) == "${year - 1}" && rows(list) == listOf("12月 0.00 9.90 -9.90") }
        assertEquals("0.00 9.90 -9.90", totals(bill))
    }

    @Test
    fun anEmptyYearShowsOneZeroMonthWhoseCardOpens() {
        loginAs()
        // Each test starts with a reset server, so 2020 has no bills for this user.
        val bill = start(BillMSActivity::class.java, Intent().putExtra("chooseMonth", "2020-05"))
        val list = bill.findViewById<RecyclerView>(R.id.rv_year_bill)
        waitUntil { list.adapter!!.itemCount > 0 }
        assertEquals("0.00 0.00 0.00", totals(bill))
        // The empty year still lists its chosen month, with bare 0 where the totals show 0.00.
        assertEquals(listOf("5月 0 0 0"), rows(list))

        tap(row(list, 0))
        val share = shareScreen(bill)
        assertEquals("2020年5月账单 0 0", cardText(R.id.tv_bill_detail_number, R.id.tv_tody_bill, R.id.tv_last_day))
        // With nothing spent or earned, both bars keep a 3dp sliver.
        assertEquals(listOf(3, 3), listOf(R.id.iv_bill_income, R.id.iv_bill_pay).map {
            (card.getValue(it).layoutParams.width / share.resources.displayMetrics.density).toInt() })
    }

    @Test
    fun theBillCardShowsTheBillAndSaveWritesThePicture() {
        // Logged out: a bill kept on the phone is shared from its details.
        val details = start(BillDetailsMSActivity::class.java, Intent().putExtra("billId", 7L)
            .putExtra("billTypeName", "收入").putExtra("billName", "工资").putExtra("billAmount", "8800.00")
            .putExtra("billDate", "2024-03-01").putExtra("remarks", ""))
        tap(details.findViewById(R.id.iv_share))
        val share = shareScreen(details)
        assertEquals("工资 收入 8800.00 2024-03-01",
            cardText(R.id.tv_bill_bill_num1, R.id.tv_bill_detail_title, R.id.iv_bill_type, R.id.tv_bill_detail_number))
        assertEquals(share.getColor(R.color.color_red), card.getValue(R.id.iv_bill_type).currentTextColor)

        // The gallery's storage: the first image inserted gets id 1.
        val gallery = ByteArrayOutputStream()
        // This stream receives what the screen writes to the gallery entry, for comparison with
        // the saved file.
        shadowOf(share.contentResolver).registerOutputStream(
            ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 1), gallery)
        assertEquals("保存成功", toastOf { tap(share.findViewById(R.id.ll_save)) })
        val saved = FileUtils.getDir(share)!!.walk().single { it.isFile && it.name.endsWith(".png") }
        // A PNG file's signature has the letters PNG at bytes 1 to 3.
        assertTrue(saved.name.endsWith(".png") && saved.readBytes().copyOfRange(1, 4).decodeToString() == "PNG")
        val inserted = shadowOf(share.contentResolver).insertStatements.single()
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, inserted.uri)
        assertEquals(saved.name, inserted.contentValues.getAsString(MediaStore.MediaColumns.DISPLAY_NAME))
        assertTrue(saved.readBytes().contentEquals(gallery.toByteArray()))
    }

    @Test
    fun exportRefusesBadRangesAndHandsOnTheCsv() {
        // An income with a comma and quotes in its remarks, an 8 expense, and a bill 40 days old,
        // outside every range used here.
        val out = fromHome(R.id.tv_export, "${today.minusDays(3)} 工资 1 1000.5 奖金,\"年终\"",
            "${today.minusDays(2)} 餐饮 2 8", "${today.minusDays(40)} 交通 2 30")
        assertEquals("${today.minusDays(30)}", text(out, R.id.tv_start_time))
        assertEquals("$today", text(out, R.id.tv_end_time))

        pickDate(out, R.id.cl_start, today.minusDays(367))
        // 367 days back is one past the 366-day limit.
        assertEquals("目标范围不能超出366天", toastOf { tap(out.findViewById(R.id.btn_confirm)) })
        pickDate(out, R.id.cl_start, today)
        pickDate(out, R.id.cl_end, today.minusDays(1))
        assertEquals("结束时间必须大于等于开始时间", toastOf { tap(out.findViewById(R.id.btn_confirm)) })
        assertNull(shadowOf(out).nextStartedActivity)

        pickDate(out, R.id.cl_start, today.minusDays(5))
        pickDate(out, R.id.cl_end, today)
        tap(out.findViewById(R.id.btn_confirm))
        waitUntil("the file to be handed on") { shadowOf(out).peekNextStartedActivity() != null }
        val chooser = shadowOf(out).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        // The chooser wraps a text/csv ACTION_VIEW whose data is read back through the content
        // resolver.
        val view = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        assertEquals(Intent.ACTION_VIEW to "text/csv", view.action to view.type)
        val csv = app.contentResolver.openInputStream(view.data!!)!!.reader().readText()
        // Remarks holding a comma are quoted, with inner quotes doubled; amounts carry a sign and
        // two decimals.
        assertEquals("日期,收支类型,类别,金额,备注,\n" +
            "${today.minusDays(3)},收入,工资,+1000.50,\"奖金,\"\"年终\"\"\"\n${today.minusDays(2)},支出,餐饮,-8.00,\n", csv)
    }

    @Test
    fun exportTakesExactly366DaysAndSaysWhenTheRangeIsEmpty() {
        loginAs()
        val out = start(OutToMSActivity::class.java)
        // Exactly 366 days back passes the range check; the request runs, and with no bills it
        // answers 该时间段无数据.
        pickDate(out, R.id.cl_start, today.minusDays(366))
        assertEquals("该时间段无数据", toastOf {
            tap(out.findViewById(R.id.btn_confirm))
            waitUntil { lastToast() != null }
        })
    }

    @Test
    fun anExpiredSessionLogsOutOfTheBillScreens() {
        // Each opener makes its screen send a request: search on typing, the year bill on start,
        // export on confirming its default range.
        val screens = listOf<() -> Activity>(
            { start(SearchMSActivity::class.java).also { type(it, "午餐") } },
            { start(BillMSActivity::class.java, Intent().putExtra("chooseMonth", "$year-05")) },
            { start(OutToMSActivity::class.java).also { tap(it.findViewById(R.id.btn_confirm)) } }
        )
        for (open in screens) {
            loginAs()
            // Overwriting the stored token after login makes the next request carry one the server
            // rejects.
            SPUtils.getInstance().put("token", "expired")
            ShadowToast.reset()
            val screen = open()
            waitUntil("the screen to close") { screen.isFinishing }
            assertEquals("登录失效，请重新登录", lastToast())
            // Waiting for the tourist user, loginStatus 0, also lets that fetch finish.
            waitUntil("a tourist") { UserSession.getInstance().userBean?.loginStatus == 0 }
            assertFalse(isLoggedIn())
        }
    }
}
