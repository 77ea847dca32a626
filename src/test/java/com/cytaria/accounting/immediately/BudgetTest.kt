/*
 * Drives the monthly budget screen of one fixed phone login through Robolectric and checks two
 * things: the text the screen shows, and the budgets MSApiServer keeps for that user. openWith
 * creates budgets through the same Retrofit service the app uses, then opens the screen. The tests
 * then act through the total row, the category rows, their popups and the amount dialog. budgets()
 * reads the server's record back as a set of name and whole-number pairs, so each test can compare
 * server state after the UI acts, including after offline attempts or server refusals.
 */
package com.cytaria.accounting.immediately

import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.net.ConnectivityManager
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.TextView
import com.cytaria.accounting.immediately.api.MSRetrofitClientMS
import com.cytaria.accounting.immediately.bean.JDCreateBudgetBean
import com.cytaria.accounting.immediately.server.MSApiServer
import com.cytaria.accounting.immediately.ui.home.AppendBudgetMSActivity
import com.cytaria.accounting.immediately.ui.home.BudgetMSActivity
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowWindowManagerImpl
import java.math.BigDecimal
import java.text.SimpleDateFormat
import java.time.LocalDate
import java.util.Date

/** Job 21: the month's budget screen, opened from home's 预算, against the server stand-in. */
class BudgetTest : AppTest() {

    private val phone = "13800000021"
    /**
     * The one string serves as the month of every seeded budget and as the screen's "month" extra,
     * so seeded data and the opened screen agree. The header check swaps its hyphen for 年 and
     * appends 月.
     */
    private val month = SimpleDateFormat("yyyy-MM").format(Date())

    /**
     * A null billName marks the total budget and is reported as "总". toInt truncates, so a stored
     * 300.00 compares as 300. As a set, order is ignored and equal pairs collapse. The !! throws
     * if the phone has no user record.
     */
    private fun budgets() = MSApiServer.userByPhone(phone)!!.budgets.map { (it.billName ?: "总") to it.budgetAmount.toInt() }.toSet()

    /** Logs in, seeds budgets through the API ("" = total) and opens the screen as home does. */
    private fun openWith(vararg seed: Pair<String, String>): BudgetMSActivity {
        loginAs(phone)
        runBlocking {
            for ((name, amount) in seed) {
                // runBlocking finishes every create before the screen starts. An empty name
                // becomes a null billName, which is how the total is stored and how budgets()
                // recognises it.
                MSRetrofitClientMS(1).service.postCreateBudget(JDCreateBudgetBean(null, name.ifEmpty { null }, amount, month))
            }
        }
        val budget = start(BudgetMSActivity::class.java, Intent().putExtra("month", month))
        // Loading is asynchronous, so this waits for the total text. Category rows may still be
        // missing when it returns, and callers wait for them separately.
        waitUntil("the budgets") { text(budget, R.id.tv_total_budget).isNotEmpty() }
        return budget
    }

    private fun row(a: Activity, name: String): View? {
        val list = a.findViewById<LinearLayout>(R.id.ll_category)
        // This searches only the direct children of ll_category and needs an exact match on
        // tv_name. It yields null when no row matches, which the delete checks rely on.
        return (0 until list.childCount).map { list.getChildAt(it) }
            .find { it.findViewById<TextView>(R.id.tv_name).text == name }
    }

    private fun rowText(a: Activity, name: String): String? = row(a, name)?.let {
        // The budget and spent texts are joined by one space, e.g. "预算：300.00 已支出：50.00". The
        // result is null when the row is absent.
        it.findViewById<TextView>(R.id.tv_budget).text.toString() + " " + it.findViewById<TextView>(R.id.tv_expend).text
    }

    private fun enterAmount(amount: String) {
        // This acts on the most recently shown AlertDialog, so it must follow the tap that opened
        // the amount dialog.
        val dialog = ShadowAlertDialog.getLatestAlertDialog()
        dialog.findViewById<EditText>(R.id.et_amount).setText(amount)
        tap(dialog.getButton(AlertDialog.BUTTON_POSITIVE))
    }

    /** Taps [anchor], then the entry [entry] of the popup it opens. */
    private fun popup(a: Activity, anchor: View, entry: Int) {
        tap(anchor)
        // The popup is taken to be the last view attached to the activity's window manager, so no
        // other window may open between the tap and the entry lookup.
        val views = Shadow.extract<ShadowWindowManagerImpl>(a.windowManager).views
        tap(views.last().findViewById(entry))
    }

    private fun goOffline() {
        // Clearing the active network makes the app's later connectivity checks find no
        // connection, and these paths show "网络连接失败".
        shadowOf(app.getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(null)
    }

    @Test
    fun setsTotalAndAddsCategoryBudgetFromHome() {
        loginAs(phone)
        // A 50 bill of type 2 dated today under 餐饮 is later expected as 已支出 on both the total and
        // the 餐饮 row, so type 2 counts as spending here.
        MSApiServer.userByPhone(phone)!!.bills.add(MSApiServer.Bill(1, LocalDate.now(), "餐饮", 2, BigDecimal("50"), null))
        val home = launchApp()
        tap(home.findViewById(R.id.tv_budget))
        val budget = next(home) as BudgetMSActivity
        // For example, a month string of the form YYYY-MM becomes YYYY年MM月.
        assertEquals(month.replace("-", "年") + "月", text(budget, R.id.tv_month))
        waitUntil("no total") { text(budget, R.id.tv_total_budget) == "未设置，点击设置总预算" }

        tap(budget.findViewById(R.id.ll_total))
        enterAmount("1000")
        waitUntil("the total") { text(budget, R.id.tv_total_budget) == "预算：1000.00" }
        assertEquals("已支出：50.00", text(budget, R.id.tv_total_expend))

        tap(budget.findViewById(R.id.tv_add))
        // The add button starts the category picker for a result. The test starts it by hand with
        // the same intent, lets the 餐饮 choice finish it, and feeds the picker's result back to the
        // budget screen.
        val request = shadowOf(budget).nextStartedActivityForResult
        val picker = start(AppendBudgetMSActivity::class.java, request.intent)
        tap(picker.findViewById<RadioButton>(R.id.rb_food))
        assertTrue(picker.isFinishing)
        shadowOf(budget).receiveResult(request.intent, shadowOf(picker).resultCode, shadowOf(picker).resultIntent)
        // Only after the picked category comes back does the amount dialog appear. 300 entered
        // here becomes the 餐饮 row, which also shows the 50 spent.
        enterAmount("300")
        waitUntil("the 餐饮 row") { rowText(budget, "餐饮") == "预算：300.00 已支出：50.00" }
        assertEquals(setOf("总" to 1000, "餐饮" to 300), budgets())
    }

    @Test
    fun editsAndDeletesThroughThePopups() {
        val budget = openWith("" to "1000", "餐饮" to "300", "交通" to "200")
        waitUntil("rows") { rowText(budget, "交通") != null }

        popup(budget, row(budget, "餐饮")!!, R.id.tv_edit)
        // The edit dialog is prefilled with the current amount formatted to two decimals.
        assertEquals("300.00", ShadowAlertDialog.getLatestAlertDialog().findViewById<EditText>(R.id.et_amount).text.toString())
        enterAmount("0")
        // A zero amount is rejected with a toast, and the budget is left at 300. The popup is then
        // opened again for a valid edit.
        assertEquals("请输入正确的预算金额", lastToast())
        popup(budget, row(budget, "餐饮")!!, R.id.tv_edit)
        enterAmount("350")
        // No bills are added in this test, so the edited row shows 0.00 spent.
        waitUntil("the edit") { rowText(budget, "餐饮") == "预算：350.00 已支出：0.00" }
        assertEquals(setOf("总" to 1000, "餐饮" to 350, "交通" to 200), budgets())

        popup(budget, row(budget, "餐饮")!!, R.id.tv_delete)
        waitUntil("the row to go") { row(budget, "餐饮") == null }
        assertEquals(setOf("总" to 1000, "交通" to 200), budgets())

        popup(budget, budget.findViewById(R.id.ll_total), R.id.tv_delete)
        val confirm = latestDialog()!!
        // Deleting the total goes through a confirmation dialog instead of acting at once, and
        // confirming also removes every category budget on screen and on the server.
        assertEquals("清除总预算将同时为您清除所有的分类预算。", confirm.findViewById<TextView>(R.id.tv_dialog_message).text)
        tap(confirm.findViewById(R.id.tv_dialog_confirm))
        waitUntil("all cleared") { text(budget, R.id.tv_total_budget) == "未设置，点击设置总预算" }
        assertEquals(0, budget.findViewById<LinearLayout>(R.id.ll_category).childCount)
        assertEquals(emptySet<Pair<String, Int>>(), budgets())
    }

    @Test
    fun offlineNothingIsSentAndTheUserIsTold() {
        val budget = openWith("" to "1000", "餐饮" to "300")
        waitUntil("rows") { row(budget, "餐饮") != null }
        // The rows are loaded before the network is cut, so each following action has a row and
        // popup to act on.
        goOffline()

        popup(budget, row(budget, "餐饮")!!, R.id.tv_delete)
        assertEquals("网络连接失败", lastToast())
        popup(budget, budget.findViewById(R.id.ll_total), R.id.tv_delete)
        tap(latestDialog()!!.findViewById(R.id.tv_dialog_confirm))
        assertEquals("网络连接失败", lastToast())
        popup(budget, row(budget, "餐饮")!!, R.id.tv_edit)
        enterAmount("10")
        assertEquals("网络连接失败", lastToast())
        // settle lets any pending work run before the server set is compared, showing that none of
        // the three offline actions reached the server.
        settle()
        assertEquals(setOf("总" to 1000, "餐饮" to 300), budgets())

        // This calls start directly rather than openWith, because offline the total text stays
        // empty and openWith's wait would never end.
        val again = start(BudgetMSActivity::class.java, Intent().putExtra("month", month))
        settle()
        assertEquals("", text(again, R.id.tv_total_budget))
        assertEquals("网络连接失败", lastToast())
    }

    @Test
    fun serverRefusalsAreShownAndAnExpiredLoginLogsOut() {
        val budget = openWith("" to "1000", "餐饮" to "300")
        waitUntil("rows") { row(budget, "餐饮") != null }
        // The only budget with a bill name is 餐饮. It is deleted behind the screen's back, so the
        // screen's own delete gets the server's "预算不存在" refusal.
        val id = MSApiServer.userByPhone(phone)!!.budgets.single { it.billName != null }.id
        runBlocking { MSRetrofitClientMS(1).service.deleteBudget(id) }
        popup(budget, row(budget, "餐饮")!!, R.id.tv_delete)
        waitUntil("the refusal") { lastToast() == "预算不存在" }

        // After reset the server no longer accepts this session. The next request ends in the
        // expired-login toast and the screen finishing.
        MSApiServer.reset()
        popup(budget, budget.findViewById(R.id.ll_total), R.id.tv_delete)
        tap(latestDialog()!!.findViewById(R.id.tv_dialog_confirm))
        waitUntil("the logout") { budget.isFinishing }
        assertEquals("登录失效，请重新登录", lastToast())
    }
}
