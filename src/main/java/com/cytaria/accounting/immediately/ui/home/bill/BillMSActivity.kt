/*
 * Shows one year's bill totals and a list of monthly rows. initView reads the year and month from
 * the "chooseMonth" extra, sets up the list and fetches that year through requestData. initData
 * then wires the back button, row clicks that open the share screen, and a year picker that
 * refetches. requestData runs in a coroutine on the main dispatcher and writes each total into two
 * TextViews, split at the decimal point. It then replaces dataList and hands it to the adapter.
 * initData dereferences the adapter with !!, so it relies on initView having created it first.
 */
package com.cytaria.accounting.immediately.ui.home.bill

import android.content.Intent
import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.app.common.base.adapter.YearBillAdapter
import app.session.isLoginExpired
import app.session.logout
import app.session.showToast
import com.bigkoo.pickerview.builder.TimePickerBuilder
import com.cytaria.accounting.immediately.R
import com.cytaria.accounting.immediately.api.MSRetrofitClientMS
import com.cytaria.accounting.immediately.api.NEW_URL
import com.cytaria.accounting.immediately.bean.JDYearBill
import com.cytaria.accounting.immediately.ui.base.BaseMSActivity
import com.cytaria.accounting.immediately.ui.home.SharePicMSActivity
import com.cytaria.accounting.immediately.util.JDRxUtils
import com.cytaria.accounting.immediately.util.isInternetAvailable
import java.text.SimpleDateFormat
import java.util.Calendar
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

class BillMSActivity : BaseMSActivity() {

    var jDYearBillAapter: YearBillAdapter? = null
    /**
     * Holds the latest request's Job so onDestroy can cancel it. Each requestData call overwrites
     * it, so only the most recent request can be cancelled.
     */
    private var launch: Job? = null
    /**
     * Month number without a leading zero, so "03" becomes "3". It is used only to label the
     * fallback row when the year has no data.
     */
    var month: String = ""
    /**
     * Mirrors the list given to the adapter. Row clicks index into it by position, so it must be
     * replaced together with the adapter's data.
     */
    var dataList: MutableList<JDYearBill.YearBillList> = mutableListOf()
    /**
     * Four-digit year text from the intent or the picker. It is parsed with toInt for requests and
     * for the picker's preset date.
     */
    var year: String = ""

    override fun initData() {
        findViewById<ImageView>(R.id.iv_back).setOnClickListener { finish() }

        // Builds the share-screen extras from the clicked row. "time" joins the current year, 年
        // and the row's month label, such as "3月".
        jDYearBillAapter!!.setOnItemClickListener { adapter, view, position ->
            val item = dataList[position]
            val intent = Intent(this@BillMSActivity, SharePicMSActivity::class.java)
            intent.putExtra("incomeAmount", item.incomeAmount)
            intent.putExtra("expenditureAmount", item.expenditureAmount)
            intent.putExtra("balance", item.balance)
            intent.putExtra("time", "${year}年${item.month}")
            intent.putExtra("share", 2)
            intent.putExtra("agoBalance", item.lastMonthBalance)
            startActivity(intent)
        }

        // Opens a picker that selects only a year, bounded by a fixed range and preset to the
        // displayed year.
        JDRxUtils.doubleClick(findViewById(R.id.tv_choose_year), object : JDRxUtils.OnEvent {
            override fun onEventClick() {
                val startDate = Calendar.getInstance()
                startDate.set(1900, 0, 1)

                val endDate = Calendar.getInstance()
                endDate.set(2100, 0, 1)

                val selectedDate = Calendar.getInstance()
                // Presets January 1 of the displayed year, which requires year to be numeric.
                selectedDate.set(year.toInt(), 0, 1)

                // On confirm, the chosen date is formatted to its four-digit year, shown in the
                // label, and refetched only when a connection is available.
                val pvTime = TimePickerBuilder(
                    this@BillMSActivity
                ) { date, v ->
                    year = SimpleDateFormat("yyyy").format(date!!.time)
                    findViewById<TextView>(R.id.tv_choose_year).text = year
                    if (isInternetAvailable()) {
                        showProgressDialog(R.string.loading)
                        requestData(year.toInt())
                    } else {
                        showToast("网络连接失败")
                    }
                }.apply {
                    // The flags follow the library's year, month, day, hour, minute, second column
                    // order, so only the year column appears.
                    setType(booleanArrayOf(true, false, false, false, false, false))
                    setCancelText("取消")
                    setSubmitText("确定")
                    鼕爩簾(14)
                    鷙龘(20)
                    竈矡蠶鬚鱅(16)
                    setTitleText("选择年份")
                    鬚蠶矡糴(false)
                    糴蠶竈颱癵籲鼕癵簾(false)
                    蠶爩竈糴鬚籲鬚(resources.getColor(R.color.jd_black))
                    貜貜糴蠶鼕蠶糴(resources.getColor(R.color.jd_text2A2A2A))
                    貜鬚鷙(resources.getColor(R.color.jd_text2A2A2A))
                    竈爩(resources.getColor(R.color.color_999999))
                    籲蠶鱅矡(resources.getColor(R.color.jd_black))
                    setDate(selectedDate)
                    setRangDate(startDate, endDate)
                    setLabel("年", "", "", "", "", "")
                    鬚鬚鷙貜籲(false)
                    貜齇蠶癵鼕蠶籲龘(false)
                }
                // A new picker is built on every click, so none of its state carries over between
                // openings.
                pvTime.build().show()
            }
        })
    }

    override fun initView(savedInstanceState: Bundle?) {
        val linearLayoutManager = LinearLayoutManager(this)
        linearLayoutManager.orientation = LinearLayoutManager.VERTICAL
        findViewById<RecyclerView>(R.id.rv_year_bill).layoutManager = linearLayoutManager
        jDYearBillAapter = YearBillAdapter()
        findViewById<RecyclerView>(R.id.rv_year_bill).adapter = jDYearBillAapter

        // Requires the extra to be present and to contain "-". The part before it becomes the year
        // and the part after it the month.
        val split = intent.getStringExtra("chooseMonth")!!.split("-")
        year = split[0]
        month = split[1]
        // Strips one leading zero by keeping only the second character. This assumes the month
        // part has at least two characters.
        if (month.substring(0, 1) == "0") {
            month = month.substring(1, 2)
        }

        findViewById<TextView>(R.id.tv_choose_year).text = year

        if (isInternetAvailable()) {
            showProgressDialog(R.string.loading)
            requestData(year.toInt())
        } else {
            showToast("网络连接失败")
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops the pending request so its UI updates do not run on a destroyed activity. The
        // scope is created per call and not tied to the lifecycle, so this is the only
        // cancellation.
        launch?.cancel()
    }

    fun requestData(year: Int) {
        // 开启协程
        launch = CoroutineScope(Dispatchers.Main).launch {
            // Any exception from the request or the UI updates dismisses the progress dialog and
            // shows the exception text as a toast.
            try {
                val result = MSRetrofitClientMS(NEW_URL).service.getYearBill(year)
                // 主线程更新到UI
                dismissProgressDialog()
                // Only code 200 updates the screen. Other codes either log out, when the
                // expired-login check matches, or show the server message.
                if (result.code == 200) {
                    val data = result.data as JDYearBill
                    val yearExpend = data.totalExpenditureAmount.toString()
                    // Splits the string form at the dot. For example, "1234.5" shows "1234." in
                    // the main view and "5" in the dot view. Without a dot, the whole text goes to
                    // the main view and the dot view is cleared.
                    if (yearExpend.contains(".")) {
                        val split = yearExpend.split(".")
                        findViewById<TextView>(R.id.tv_year_expend).text = "${split[0]}."
                        findViewById<TextView>(R.id.tv_year_expend_dot).text = split[1]
                    } else {
                        findViewById<TextView>(R.id.tv_year_expend).text = yearExpend
                        findViewById<TextView>(R.id.tv_year_expend_dot).text = ""
                    }

                    val yearIncome = data.totalIncomeAmount.toString()
                    if (yearIncome.contains(".")) {
                        val split = yearIncome.split(".")
                        findViewById<TextView>(R.id.tv_year_income).text = "${split[0]}."
                        findViewById<TextView>(R.id.tv_year_income_dot).text = split[1]
                    } else {
                        findViewById<TextView>(R.id.tv_year_income).text = yearIncome
                        findViewById<TextView>(R.id.tv_year_income_dot).text = ""
                    }

                    val yearBalance = data.totalBalance.toString()
                    if (yearBalance.contains(".")) {
                        val split = yearBalance.split(".")
                        findViewById<TextView>(R.id.tv_year_balance).text = "${split[0]}."
                        findViewById<TextView>(R.id.tv_year_balance_dot).text = split[1]
                    } else {
                        findViewById<TextView>(R.id.tv_year_balance).text = yearBalance
                        findViewById<TextView>(R.id.tv_year_balance_dot).text = ""
                    }


                    // Shrinks text as the string form grows, dot included. Over 15 characters sets
                    // 15f on both views, 11 to 15 sets 18f, and shorter sets 20f. In the last two
                    // tiers only the main view changes, so the dot view keeps its earlier size.
                    // For example, "12345678.90" has 11 characters and gets 18f.
                    if (data.totalExpenditureAmount.toString().length > 15) {
                        findViewById<TextView>(R.id.tv_year_expend).textSize = 15f
                        findViewById<TextView>(R.id.tv_year_expend_dot).textSize = 15f
                    } else if (data.totalExpenditureAmount.toString().length > 10) {
                        findViewById<TextView>(R.id.tv_year_expend).textSize = 18f
                    } else {
                        findViewById<TextView>(R.id.tv_year_expend).textSize = 20f
                    }

                    if (data.totalIncomeAmount.toString().length > 15) {
                        findViewById<TextView>(R.id.tv_year_income).textSize = 15f
                        findViewById<TextView>(R.id.tv_year_income_dot).textSize = 15f
                    } else if (data.totalIncomeAmount.toString().length > 10) {
                        findViewById<TextView>(R.id.tv_year_income).textSize = 18f
                    } else {
                        findViewById<TextView>(R.id.tv_year_income).textSize = 20f
                    }

                    // Balance uses larger tiers: over 18 characters gets 25f, 16 to 18 gets 30f,
                    // otherwise 35f. Its dot view is never resized.
                    if (data.totalBalance.toString().length > 18) {
                        findViewById<TextView>(R.id.tv_year_balance).textSize = 25f
                    } else if (data.totalBalance.toString().length > 15) {
                        findViewById<TextView>(R.id.tv_year_balance).textSize = 30f
                    } else {
                        findViewById<TextView>(R.id.tv_year_balance).textSize = 35f
                    }


                    // An empty or null yearly list is replaced by one all-zero row for the month
                    // from the intent. That keeps a single clickable row on screen. The row's
                    // lastMonthBalance keeps the bean's default "0".
                    if (data.yearBillList != null && data.yearBillList!!.size > 0) {
                        // The response's own list object becomes dataList and is passed to the
                        // adapter, so clicks and the adapter share one list.
                        dataList = data.yearBillList!!
                        jDYearBillAapter!!.癵鱅籲糴糴鷙蠶(dataList)
                    } else {
                        dataList = mutableListOf()
                        val listData = JDYearBill.YearBillList()
                        listData.month = "${month}月"
                        listData.incomeAmount = "0"
                        listData.expenditureAmount = "0"
                        listData.balance = "0"
                        dataList.add(listData)
                        jDYearBillAapter!!.癵鱅籲糴糴鷙蠶(dataList)
                    }
                    // A full refresh runs after either branch, because the whole list is replaced
                    // each time.
                    jDYearBillAapter!!.notifyDataSetChanged()

                } else if (isLoginExpired(result.code, result.message)) {
                    // An expired session leaves this screen through logout and skips any UI
                    // update.
                    logout(this@BillMSActivity)
                } else {
                    showToast(result.message)
                }
            } catch (e: Exception) {
                dismissProgressDialog()
                showToast(e.toString())
            }
        }
    }

    /**
     * The base activity is given this layout id for the views found by id above.
     */
    override fun setLayoutId(): Int = R.layout.activity_bill
}
