/*
 * Loads the month's budgets from the server into budgetList and draws them as a total block plus
 * one row per category. Taps open a popup to edit or delete, or a dialog to enter an amount. Every
 * save or delete ends by calling requestBudget again, so the screen always redraws from a fresh
 * server list. initView must run before initData, because it reads month, which every request
 * sends.
 */
package com.cytaria.accounting.immediately.ui.home

import android.app.AlertDialog
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.RelativeLayout
import android.widget.TextView
import app.session.showToast
import com.cytaria.accounting.immediately.R
import com.cytaria.accounting.immediately.api.MSRetrofitClientMS
import com.cytaria.accounting.immediately.api.NEW_URL
import com.cytaria.accounting.immediately.bean.JDBudgetBean
import com.cytaria.accounting.immediately.bean.JDCreateBudgetBean
import com.cytaria.accounting.immediately.ui.base.BaseMSActivity
import com.cytaria.accounting.immediately.util.JDStatusBarUtil
import com.cytaria.accounting.immediately.util.isInternetAvailable
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/**
 * Budget of one month ("month" extra, yyyy-MM): the total budget and the category budgets, each
 * with what was spent. A budget without billName is the total.
 */
class BudgetMSActivity : BaseMSActivity() {

    /**
     * Holds the latest load or save coroutine; each new request overwrites it, so onDestroy
     * cancels only the most recent one.
     */
    var launch: Job? = null
    /**
     * Set by BudgetDeleteClickListener and BudgetMSActivityDeleteAllListener, which launch
     * deleteBudget on the IO dispatcher.
     */
    var deleteJob: Job? = null

    /**
     * Stays empty when the "month" extra is missing, and is then sent as-is to getMonthBudget and
     * as yearMonthPeriod.
     */
    var month = ""
    var budgetList: List<JDBudgetBean> = ArrayList()

    override fun setLayoutId(): Int = R.layout.activity_budget_ms

    override fun initView(savedInstanceState: Bundle?) {
        JDStatusBarUtil.setPaddingSmart(this, findViewById<RelativeLayout>(R.id.rl_title))
        month = intent.getStringExtra("month") ?: ""
        // Turns "yyyy-MM" into "yyyy年MM月" by replacing every hyphen and appending 月.
        findViewById<TextView>(R.id.tv_month).text = month.replace("-", "年") + "月"
        findViewById<TextView>(R.id.tv_back).setOnClickListener {
            finish()
        }
        // No total yet: a tap sets one. Otherwise it opens the edit/delete popup.
        findViewById<LinearLayout>(R.id.ll_total).setOnClickListener {
            // Looked up on each tap from the current budgetList, so it reflects the last completed
            // load.
            val total = budgetList.find { it.billName.isNullOrEmpty() }
            if (total == null) {
                showAmountDialog("设置总预算", null, null)
            } else {
                showPopup(it, total, true)
            }
        }
        findViewById<TextView>(R.id.tv_add).setOnClickListener {
            // Request code 100 is the one onActivityResult checks for.
            startActivityForResult(Intent(this, AppendBudgetMSActivity::class.java), 100)
        }
    }

    override fun initData() {
        requestBudget()
    }

    fun requestBudget() {
        // Checked before the progress dialog is shown, so going offline never leaves a dialog
        // open.
        if (!isInternetAvailable()) {
            showToast("网络连接失败")
            return
        }
        showProgressDialog(R.string.loading)
        launch = CoroutineScope(Dispatchers.Main).launch {
            callApi({ MSRetrofitClientMS(NEW_URL).service.getMonthBudget(month) }) {
                // A 200 answer with null data is treated as no budgets, so the total shows as
                // unset and no category rows are drawn.
                budgetList = it ?: ArrayList()
                showBudget()
            }
        }
    }

    /** Deletes the budget [id] (the total takes the category budgets with it), then reloads. */
    suspend fun deleteBudget(id: Long) =
        callApi({ MSRetrofitClientMS(NEW_URL).service.deleteBudget(id) }) { requestBudget() }

    private fun showBudget() {
        val total = budgetList.find { it.billName.isNullOrEmpty() }
        val tvTotal = findViewById<TextView>(R.id.tv_total_budget)
        val tvTotalExpend = findViewById<TextView>(R.id.tv_total_expend)
        if (total == null) {
            tvTotal.text = "未设置，点击设置总预算"
            tvTotalExpend.text = ""
        } else {
            showAmounts(total, tvTotal, tvTotalExpend)
        }

        val llCategory = findViewById<LinearLayout>(R.id.ll_category)
        // Clears the old rows first, so each reload replaces the list instead of appending to it.
        llCategory.removeAllViews()
        for (bean in budgetList.filter { !it.billName.isNullOrEmpty() }) {
            val row = LayoutInflater.from(this).inflate(R.layout.item_budget_ms, llCategory, false)
            row.findViewById<TextView>(R.id.tv_name).text = bean.billName
            showAmounts(bean, row.findViewById(R.id.tv_budget), row.findViewById(R.id.tv_expend))
            row.setOnClickListener { showPopup(row, bean, false) }
            llCategory.addView(row)
        }
    }

    private fun showAmounts(bean: JDBudgetBean, tvBudget: TextView, tvExpend: TextView) {
        tvBudget.text = "预算：${bean.budgetAmount}"
        tvExpend.text = "已支出：${bean.expenditureAmount}"
    }

    private fun showPopup(anchor: View, bean: JDBudgetBean, isSum: Boolean) {
        val view = LayoutInflater.from(this).inflate(R.layout.popup_budget_ms, null)
        // The last argument makes the popup focusable, so Back or a tap outside closes it.
        val popupWindow = PopupWindow(
            view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true
        )
        view.findViewById<TextView>(R.id.tv_edit).setOnClickListener {
            popupWindow.dismiss()
            // Passes the bean as old, so the amount dialog goes down the update path with this
            // budget's id.
            showAmountDialog(if (isSum) "修改总预算" else "修改${bean.billName}预算", bean.billName, bean)
        }
        view.findViewById<TextView>(R.id.tv_delete)
            .setOnClickListener(BudgetDeleteClickListener(this, isSum, popupWindow, bean.id))
        popupWindow.showAsDropDown(anchor)
    }

    /**
     * Asks for an amount; saves a new budget when old is null, otherwise updates old.
     */
    private fun showAmountDialog(title: String, billName: String?, old: JDBudgetBean?) {
        val view = LayoutInflater.from(this).inflate(R.layout.dialog_budget_input_ms, null)
        val etAmount = view.findViewById<EditText>(R.id.et_amount)
        if (old != null) {
            // Pre-fills the current amount, so the user edits it rather than retyping it.
            etAmount.setText(old.budgetAmount)
        }
        AlertDialog.Builder(this)
            .setTitle(title)
            .setView(view)
            .setNegativeButton("取消", null)
            .setPositiveButton("确定") { _, _ ->
                saveBudget(billName, etAmount.text.toString().trim(), old?.id)
            }
            .show()
    }

    private fun saveBudget(billName: String?, amountText: String, id: Long?) {
        // "abc", "0" and "-5" are all rejected below. "1E+3" parses and is sent as "1000" through
        // toPlainString.
        val amount = amountText.toBigDecimalOrNull()
        if (amount == null || amount.signum() <= 0) {
            showToast("请输入正确的预算金额")
            return
        }
        if (!isInternetAvailable()) {
            showToast("网络连接失败")
            return
        }
        val bean = JDCreateBudgetBean()
        // A null id means a new budget and goes to postCreateBudget; any other id goes to
        // putBudget.
        bean.id = id
        bean.billName = billName
        bean.budgetAmount = amount.toPlainString()
        bean.yearMonthPeriod = month
        showProgressDialog(R.string.loading)
        launch = CoroutineScope(Dispatchers.Main).launch {
            callApi({
                val service = MSRetrofitClientMS(NEW_URL).service
                // callApi dismisses the progress dialog shown above, then reloads on a 200 answer.
                if (id == null) service.postCreateBudget(bean) else service.putBudget(bean)
            }) { requestBudget() }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // AppendBudgetMSActivity answers 100 with the picked category.
        val billName = data?.getStringExtra("billName")
        // Needs both the request code and the result code to be 100, plus a non-empty category
        // name.
        if (requestCode == 100 && resultCode == 100 && !billName.isNullOrEmpty()) {
            showAmountDialog("设置${billName}预算", billName, null)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Both jobs are cancelled after super.onDestroy has already released the progress dialog
        // in BaseMSActivity.
        launch?.cancel()
        deleteJob?.cancel()
    }
}
