/*
 * Robolectric tests for the month list on the home screen, the add-bill keypad and the bill
 * details screen, run both logged in against the in-process MSApiServer and logged out with bills
 * kept on the phone. Logged-in tests put bills on the server with saveOnServer before home opens.
 * Logged-out tests create bills through the add screen with addBill. Each test then reads the
 * screen back through rows() and totals(), which join the texts of the list's children and of the
 * header. Screens a test opens with next() must be closed through returnTo, because that is the
 * step that passes their result to the screen that opened them.
 */
package com.cytaria.accounting.immediately

import android.app.Activity
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import android.view.animation.Transformation
import android.widget.EditText
import android.widget.NumberPicker
import android.widget.RadioButton
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.cytaria.accounting.immediately.api.MSRetrofitClientMS
import com.cytaria.accounting.immediately.bean.JDSingleBillBean
import com.cytaria.accounting.immediately.server.MSApiServer
import com.cytaria.accounting.immediately.ui.MainActivityZs
import com.cytaria.accounting.immediately.ui.home.SharePicMSActivity
import com.cytaria.accounting.immediately.ui.home.bill.AppendBillMSActivity
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.math.BigDecimal
import java.time.LocalDate
import java.time.YearMonth

/** Jobs 10-14: the home month list, month moves, deletes, adding a bill and its details. */
@Config(qualifiers = "w400dp-h1200dp")
class BillsTest : AppTest() {

    /**
     * Every date is built from the month the test runs in, so the expected day labels come from
     * label() and are not written out.
     */
    private val now: YearMonth = YearMonth.now()
    /**
     * The same number is used to log in and to look the user up in MSApiServer when a test checks
     * which bills are left on the server.
     */
    private val phone = "13800000001"

    @Test
    fun homeListsTheMonthByDayWithTotals() {
        loginAs(phone)
        saveOnServer(now.atDay(3), "餐饮", 2, "12.5", "午饭")
        saveOnServer(now.atDay(3), "工资", 1, "100", "")
        saveOnServer(now.atDay(5), "交通", 2, "3", "")
        saveOnServer(now.minusMonths(1).atDay(5), "购物", 2, "9", "")
        val home = home()
        // Income is the single 100 and expense is 12.5 + 3 = 15.50; the 9 in the month before does
        // not count.
        assertEquals("100.00" to "15.50", totals(home))
        // Days run newest first, and each day's header comes before its bills. The double space
        // marks an empty remarks view that still joins into the row.
        assertEquals(
            listOf(
                "${label(5)} 收入：0.00  支出：3.00", "交通  支出 -3.00",
                "${label(3)} 收入：100.00  支出：12.50", "餐饮 午饭 支出 -12.50", "工资  收入 +100.00"
            ), rows(home)
        )
    }

    @Test
    fun monthPickerAndPullsMoveTheMonth() {
        loginAs(phone)
        saveOnServer(now.atDay(2), "餐饮", 2, "8", "")
        saveOnServer(now.minusMonths(2).atDay(4), "兼职", 1, "50", "")
        val home = home()
        tap(home.findViewById(R.id.ll_month_choose))
        pickDate(now.minusMonths(1).atDay(1))
        waitUntil("the empty month") { emptyShown(home) }
        // tv_month shows only the month number, so it is compared as an integer.
        assertEquals(now.minusMonths(1).monthValue, text(home, R.id.tv_month).toInt())
        // A month with no bills shows its totals as bare "0", not "0.00".
        assertEquals("0" to "0", totals(home))
        // Pulling up from the picked month brings in the month before it, which holds the 50 of
        // income.
        pull(home, up = true)
        waitUntil("the month before") { rows(home).size == 2 }
        assertEquals(listOf("${label(4, now.minusMonths(2))} 收入：50.00  支出：0.00", "兼职  收入 +50.00"), rows(home))
        // After the down pull the test expects the current month, with its 8.00 of expense.
        pull(home, up = false)
        waitUntil("the month after") { totals(home) == "0" to "8.00" }
        assertEquals(now.monthValue, text(home, R.id.tv_month).toInt())
    }

    @Test
    fun swipeDeletesABillThenADay() {
        loginAs(phone)
        saveOnServer(now.atDay(3), "餐饮", 2, "12.5", "")
        saveOnServer(now.atDay(3), "工资", 1, "100", "")
        saveOnServer(now.atDay(5), "交通", 2, "3", "")
        val home = home()
        // Row 3 is the 12.50 food bill: row 0 is the day-5 header, 1 is the traffic bill, 2 is the
        // day-3 header and 4 is the salary.
        swipeDelete(home, 3)
        waitUntil("the bill to go") { rows(home).size == 4 }
        // Expense drops from 15.50 to 3.00 while income stays at 100.00.
        assertEquals("100.00" to "3.00", totals(home))
        assertEquals("${label(3)} 收入：100.00  支出：0.00", rows(home)[2])
        // Row 0 is a day header, and swiping it removes the whole of day 5, leaving only day 3's
        // header and its salary.
        swipeDelete(home, 0)
        waitUntil("the day to go") { rows(home).size == 2 }
        assertEquals("100.00" to "0", totals(home))
    }

    @Test
    fun addedBillShowsInTheMonthReadBackFromTheServer() {
        loginAs(phone)
        val home = home()
        // The first "=" only works out 12 + 3.5 = 15.50; the "=" that addBill presses after that
        // saves the bill.
        addBill(home, now.atDay(7), R.id.rb_shopping, "12+3.5=", "鞋") {
            assertEquals("15.50", text(it, R.id.tv_amount))
        }
        waitUntil("the home list") { rows(home).size == 2 }
        assertEquals(listOf("${label(7)} 收入：0.00  支出：15.50", "购物 鞋 支出 -15.50"), rows(home))
        assertEquals("0" to "15.50", totals(home))
    }

    @Test
    fun billDetailsShowEditDeleteAndShare() {
        loginAs(phone)
        saveOnServer(now.atDay(3), "餐饮", 2, "12.5", "午饭")
        val home = home()
        // Child 0 is the day header, so child 1 is the only bill.
        tap(list(home).getChildAt(1))
        val details = next(home)
        assertEquals(listOf("支出", "餐饮", "12.50", now.atDay(3).toString(), "午饭"), detailTexts(details))
        tap(details.findViewById(R.id.iv_share))
        assertEquals(true, next(details) is SharePicMSActivity)
        // The edit screen opens with the bill's amount and category already set, and the first key
        // pressed replaces the amount, so "20" leaves 20.
        edit(details) {
            assertEquals("12.50", text(it, R.id.tv_amount))
            assertEquals(true, it.findViewById<RadioButton>(R.id.rb_food).isChecked)
            press(it, "20")
        }
        // Details shows the edited amount as typed, while home shows "20.00" once it reads the
        // bill back from the server.
        assertEquals("20", text(details, R.id.tv_amount))
        tap(details.findViewById(R.id.iv_back))
        returnTo(home, details)
        waitUntil("the edited bill") { totals(home) == "0" to "20.00" }
        tap(list(home).getChildAt(1))
        val again = next(home)
        tap(again.findViewById(R.id.tv_delete))
        tap(latestDialog()!!.findViewById(R.id.tv_dialog_confirm))
        returnTo(home, again)
        waitUntil("the empty month") { emptyShown(home) }
        // The delete has to reach the server, not just the list.
        assertEquals(0, MSApiServer.userByPhone(phone)!!.bills.size)
    }

    @Test
    fun loggedOutBillsAreKeptOnThePhoneByDay() {
        val home = home()
        assertEquals(true, emptyShown(home))
        addBill(home, now.atDay(3), R.id.rb_food, "12.5", "午饭")
        addBill(home, now.atDay(5), R.id.rb_traffic, "3")
        addBill(home, now.atDay(3), R.id.rb_salary, "100", tab = R.id.ll_income)
        // Bills kept on the phone show plain numbers, such as "15.5", not two-decimal ones.
        assertEquals("100" to "15.5", totals(home))
        assertEquals(
            listOf(
                "${label(5)} 收入：0  支出：3", "交通  支出 -3",
                "${label(3)} 收入：100  支出：12.5", "餐饮 午饭 支出 -12.5", "工资  收入 +100"
            ), rows(home)
        )
    }

    @Test
    fun loggedOutPickerAndPullsMoveTheMonth() {
        val home = home()
        addBill(home, now.atDay(2), R.id.rb_food, "8")
        addBill(home, now.minusMonths(2).atDay(4), R.id.rb_salary, "50", tab = R.id.ll_income)
        tap(home.findViewById(R.id.ll_month_choose))
        pickDate(now.minusMonths(1).atDay(1))
        assertEquals(true, emptyShown(home))
        pull(home, up = true)
        assertEquals(listOf("${label(4, now.minusMonths(2))} 收入：50  支出：0", "工资  收入 +50"), rows(home))
        pull(home, up = false)
        assertEquals("0" to "8", totals(home))
        assertEquals(now.monthValue, text(home, R.id.tv_month).toInt())
    }

    /** Logged out, home shows the phone's bills even when the user cannot be fetched. */
    @Test
    fun loggedOutHomeShowsThePhonesBillsWhenTheUserFetchFails() {
        // This first home is logged out too, so the bill is stored on the phone before requests
        // start to fail.
        addBill(home(), now.atDay(3), R.id.rb_food, "12.5", "午饭")
        failingRequests {
            val home = start(MainActivityZs::class.java)
            // Both conditions are needed: the failed user fetch must not hide the phone's bills.
            waitUntil("the phone's bills") { connectFailed() && rows(home).size == 2 }
            assertEquals(listOf("${label(3)} 收入：0  支出：12.5", "餐饮 午饭 支出 -12.5"), rows(home))
        }
    }

    /** A new local bill never takes the id of one deleted before it, so the swipe deletes the right one. */
    @Test
    fun loggedOutSwipeDeletesTheRightBillAndDay() {
        val home = home()
        addBill(home, now.atDay(3), R.id.rb_food, "1", "a")
        addBill(home, now.atDay(3), R.id.rb_food, "2", "b")
        addBill(home, now.atDay(5), R.id.rb_food, "4", "c")
        // Row 3 is "a". After "d" is added under day 3, row 4 is "d", so only "b" stays.
        swipeDelete(home, 3)
        addBill(home, now.atDay(3), R.id.rb_food, "8", "d")
        swipeDelete(home, 4)
        assertEquals(
            listOf("${label(5)} 收入：0  支出：4", "餐饮 c 支出 -4", "${label(3)} 收入：0  支出：2", "餐饮 b 支出 -2"), rows(home)
        )
        assertEquals("0" to "6", totals(home))
        // Row 2 is the day-3 header, so removing it takes "b" with it.
        swipeDelete(home, 2)
        assertEquals(listOf("${label(5)} 收入：0  支出：4", "餐饮 c 支出 -4"), rows(home))
        assertEquals("0" to "4", totals(home))
    }

    /** A local edit moves the totals, type and ids with the bill, so later edits and the delete find it. */
    @Test
    fun loggedOutDetailsEditTwiceThenDelete() {
        val home = home()
        addBill(home, now.atDay(3), R.id.rb_food, "10", "a")
        addBill(home, now.atDay(3), R.id.rb_food, "5", "b")
        // Child 1 is bill "a" with 10, the first bill under the day-3 header.
        tap(list(home).getChildAt(1))
        val details = next(home)
        edit(details) {
            tap(it.findViewById(R.id.ll_income))
            tap(it.findViewById(R.id.rb_salary))
            press(it, "25")
        }
        // The first edit changes the type to income, the category to salary and the amount to 25.
        assertEquals(listOf("收入", "工资", "25"), detailTexts(details).take(3))
        edit(details) {
            tap(it.findViewById(R.id.tv_time))
            pickDate(now.atDay(5))
        }
        assertEquals(now.atDay(5).toString(), text(details, R.id.tv_time))
        tap(details.findViewById(R.id.tv_delete))
        tap(latestDialog()!!.findViewById(R.id.tv_dialog_confirm))
        returnTo(home, details)
        // The edited and re-dated bill is gone, and "b" with 5 is all that remains.
        assertEquals(listOf("${label(3)} 收入：0  支出：5", "餐饮 b 支出 -5"), rows(home))
        assertEquals("0" to "5", totals(home))
    }

    /** The category tabs, the keypad's sums, its limits and the refusal of amounts that are not above 0. */
    @Test
    fun addScreenRules() {
        val add = start(AppendBillMSActivity::class.java)
        val panel = add.findViewById<View>(R.id.ll_append_bill_info)
        tap(add.findViewById(R.id.rb_food))
        tap(add.findViewById(R.id.ll_expend))
        // Tapping the open tab again hides the input panel, and picking a category shows it once
        // more.
        assertEquals(View.GONE, panel.visibility)
        tap(add.findViewById(R.id.rb_food))
        assertEquals(View.VISIBLE, panel.visibility)
        press(add, "=")
        // "=" with nothing typed is refused with a toast.
        assertEquals("输入金额必须大于0~", lastToast())
        press(add, "5+<")
        // After "5+<" the finish key still reads "=", so the next press works out the sum instead
        // of saving.
        assertEquals("=", text(add, R.id.tv_finish))
        press(add, "=")
        // With no sum left to work out, the key turns into 完成 (done).
        assertEquals("5" to "完成", text(add, R.id.tv_amount) to text(add, R.id.tv_finish))
        press(add, ".256+0.5-")
        // The 6 of ".256" leaves no mark: 5.25 + 0.5 shows as 5.75, and the "-" waits for its
        // operand.
        assertEquals("5.75-", text(add, R.id.tv_amount))
        press(add, "9=")
        // 5.75 - 9 = -3.25.
        assertEquals("-3.25", text(add, R.id.tv_amount))
        press(add, "=")
        assertEquals("输入金额必须大于0~", lastToast())
        // The amount is not above 0, so the screen stays open.
        assertEquals(false, add.isFinishing)
    }

    /** A delete that cannot reach the server is reported on the details screen, which stays. */
    @Test
    fun aDeleteThatCannotConnectIsReported() {
        loginAs(phone)
        saveOnServer(now.atDay(3), "餐饮", 2, "12.5", "")
        val home = home()
        tap(list(home).getChildAt(1))
        val details = next(home)
        failingRequests {
            tap(details.findViewById(R.id.tv_delete))
            tap(latestDialog()!!.findViewById(R.id.tv_dialog_confirm))
            waitUntil("the failure") { connectFailed() }
        }
        // The details screen stays open after the failed delete, and the server still holds the
        // bill.
        assertFalse(details.isFinishing)
        assertEquals(1, MSApiServer.userByPhone(phone)!!.bills.size)
    }

    /** A reply that the session is over logs the user out; the bill stays on the server. */
    @Test
    fun expiredSessionOnDeleteLogsOut() {
        loginAs(phone)
        saveOnServer(now.atDay(3), "餐饮", 2, "12.5", "")
        val home = home()
        // Changing the token on the server makes the app's next request carry a token the server
        // no longer has.
        MSApiServer.userByPhone(phone)!!.token = "expired"
        // Row 1 is the only bill, under its day header.
        swipeDelete(home, 1)
        waitUntil("the logout") { text(home, R.id.tv_name) == "未登录" && emptyShown(home) }
        assertEquals("登录失效，请重新登录", lastToast())
        // The logout happens without removing the bill.
        assertEquals(1, MSApiServer.userByPhone(phone)!!.bills.size)
    }

    // ---- helpers

    /**
     * Opens the add screen from home, picks the tab and category, presses [keys], runs [check],
     * sets the date and remarks, finishes and hands the result back to home.
     */
    private fun addBill(
        home: Activity, date: LocalDate, category: Int, keys: String, remarks: String = "",
        tab: Int = R.id.ll_expend, check: (Activity) -> Unit = {}
    ) {
        // next(home) takes the screen that this tap started, so the tap has to come first.
        tap(home.findViewById(R.id.iv_append_bill))
        val add = next(home)
        tap(add.findViewById(tab))
        tap(add.findViewById(category))
        press(add, keys)
        // check runs before the date and remarks are set, while the keypad still shows its result.
        check(add)
        tap(add.findViewById(R.id.tv_time))
        pickDate(date)
        // Remarks are set directly; the keypad only handles the amount.
        add.findViewById<EditText>(R.id.et_remarks).setText(remarks)
        press(add, "=")
        returnTo(home, add)
    }

    /** Opens the add screen from [details] with 编辑, [changes] the bill and saves it. */
    private fun edit(details: Activity, changes: (Activity) -> Unit) {
        // The edit screen's result goes back to details, not to home, which is why details then
        // shows the change.
        tap(details.findViewById(R.id.tv_editor))
        val edit = next(details)
        changes(edit)
        press(edit, "=")
        returnTo(details, edit)
    }

    /** Android hands the result of [screen], once it finishes, back to [caller]. */
    private fun returnTo(caller: Activity, screen: Activity) {
        // resultCode and resultIntent are only final once the screen is finishing, so the wait
        // must come before they are read.
        waitUntil("${screen.javaClass.simpleName} to finish") { screen.isFinishing }
        // The caller gets its own launch intent with the result, as it would from a finished
        // activity.
        shadowOf(caller).receiveResult(screen.intent, shadowOf(screen).resultCode, shadowOf(screen).resultIntent)
        settle()
    }

    private fun detailTexts(d: Activity) =
        listOf(R.id.tv_type_name, R.id.tv_bill_name, R.id.tv_amount, R.id.tv_time, R.id.tv_remarks).map { text(d, it) }

    /** Presses the keypad: digits, "+", "-", ".", "<" (backspace) and "=" (the finish key). */
    private fun press(add: Activity, keys: String) {
        for (k in keys) {
            // Any key that is not a symbol is looked up by reflection as a field named tv_
            // followed by the digit. A character with no such field throws.
            val id = when (k) {
                '+' -> R.id.tv_plus
                '-' -> R.id.tv_minus
                '.' -> R.id.tv_dot
                '<' -> R.id.rl_clear
                '=' -> R.id.tv_finish
                else -> R.id::class.java.getField("tv_$k").getInt(null)
            }
            tap(add.findViewById(id))
        }
    }

    /** Turns the wheels of the picker that shows to [date] (the columns it has) and confirms. */
    private fun pickDate(date: LocalDate) {
        // The picker has to be the latest dialog, so this is called right after the tap that opens
        // it.
        val root = latestDialog()!!.window!!.decorView as ViewGroup
        val wheels = views(root).filterIsInstance<NumberPicker>()
        // The wheels take offsets, not dates: the year minus 1900, and the month and day minus
        // one, so day 5 of month 3 sets 2 and 4.
        val values = listOf(date.year - 1900, date.monthValue - 1, date.dayOfMonth - 1)
        // Only as many values are used as the picker has wheels, in the order views() finds them.
        wheels.forEachIndexed { i, w -> w.value = values[i] }
        // The confirm button is found by its text, 确定.
        tap(views(root).filterIsInstance<TextView>().first { it.text == "确定" })
    }

    /**
     * Walks the tree depth first, with each parent listed before its children.
     */
    private fun views(v: View): List<View> =
        listOf(v) + if (v is ViewGroup) (0 until v.childCount).flatMap { views(v.getChildAt(it)) } else emptyList()

    private fun touch(v: View, action: Int, x: Float, y: Float) {
        val t = SystemClock.uptimeMillis()
        // The down time and the event time are the same instant, and the meta state is 0.
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0))
    }

    /** Swipes row [index] of the month list to the left and taps the 删除 it uncovers. */
    private fun swipeDelete(home: Activity, index: Int) {
        val rv = list(home)
        val row = rv.getChildAt(index)
        // The swipe starts 5 px inside the row's right edge, halfway down the row.
        val x = row.right - 5f
        val y = row.top + row.height / 2f
        touch(rv, MotionEvent.ACTION_DOWN, x, y)
        // A short move, then a long one, drags the row 300 px to the left.
        listOf(x - 40, x - 300).forEach { touch(rv, MotionEvent.ACTION_MOVE, it, y) }
        touch(rv, MotionEvent.ACTION_UP, x - 300, y)
        // The second tap lands where the swipe started, on the 删除 button that the row slid away
        // from.
        touch(rv, MotionEvent.ACTION_DOWN, x, y)
        touch(rv, MotionEvent.ACTION_UP, x, y)
        settle()
    }

    /** Pulls the month list down (the next month) or up (the previous one) and lets go. */
    private fun pull(home: Activity, up: Boolean) {
        // The host draws no frames, so the list's slide-in after the last pull is played out here.
        pass(600)
        // Asking for the transformation at the current animation time ends the list's slide-in, so
        // the next drag starts from rest.
        list(home).animation?.getTransformation(AnimationUtils.currentAnimationTimeMillis(), Transformation())
        val refresh = home.findViewById<View>(R.id.refresh)
        val x = refresh.width / 2f
        val y = refresh.height / 2f
        // d = -1 moves the finger up the screen, and 1 moves it down.
        val d = if (up) -1 else 1
        touch(refresh, MotionEvent.ACTION_DOWN, x, y)
        // The drag goes out 400 px in three steps and is let go at 400.
        listOf(40, 200, 400).forEach { touch(refresh, MotionEvent.ACTION_MOVE, x, y + d * it) }
        touch(refresh, MotionEvent.ACTION_UP, x, y + d * 400)
        settle()
    }

    /**
     * runBlocking waits for saveSingleBill to finish, so the bill is on the server before home
     * opens.
     */
    private fun saveOnServer(date: LocalDate, name: String, type: Int, amount: String, remarks: String) = runBlocking {
        val bean = JDSingleBillBean(0, BigDecimal(amount), date.toString(), name, type, null, remarks)
        // Any status other than 200 fails the test at setup.
        assertEquals(200, MSRetrofitClientMS(1).service.saveSingleBill(bean).code)
    }

    private fun home(): MainActivityZs = start(MainActivityZs::class.java).also { home ->
        waitUntil("the month list") { (list(home).adapter?.itemCount ?: 0) > 0 || emptyShown(home) }
    }

    private fun list(a: Activity) = a.findViewById<RecyclerView>(R.id.rv_month_bill)

    private fun emptyShown(a: Activity) = a.findViewById<View>(R.id.ll_month_no_bill).visibility == View.VISIBLE

    private fun totals(home: Activity) = text(home, R.id.tv_income) to text(home, R.id.tv_expend)

    /**
     * Month 3 and day 5 give "03月05日".
     */
    private fun label(day: Int, month: YearMonth = now) = "%02d月%02d日".format(month.monthValue, day)

    /** The rows the list shows: a day as date and totals, a bill as name, remarks, type and amount. */
    private fun rows(a: Activity): List<String> {
        // Lets pending UI work run before the children are read.
        pass(50)
        val rv = list(a)
        // A hidden list, as in an empty month, reads as no rows.
        if (rv.visibility != View.VISIBLE) return emptyList()
        val ids = listOf(
            R.id.tv_home_day_date, R.id.tv_home_day_amount,
            R.id.tv_home_bill_name, R.id.tv_home_bill_remarks, R.id.tv_home_bill_type, R.id.tv_home_bill_amount
        )
        // Only laid-out children are read, so the rows must all fit on the tall screen that
        // @Config sets.
        return (0 until rv.childCount).map { i ->
            val row = rv.getChildAt(i)
            // A header row has only the day views and a bill row only the bill views. mapNotNull
            // drops the views a row lacks but keeps empty texts, which is where the double spaces
            // come from.
            ids.mapNotNull { row.findViewById<TextView>(it)?.text }.joinToString(" ")
        }
    }
}
