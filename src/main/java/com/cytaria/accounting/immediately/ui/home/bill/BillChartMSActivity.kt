/*
 * Shows a bill statistics screen: a line chart of income or expense amounts per period, a ranked
 * list of bill categories under it, and a horizontal strip of week, month or year periods to pick
 * from. initView builds the adapters, works out the current year, month and week, fetches the
 * period lists and makes the first chart request. initData relies on those adapters and wires the
 * taps. Every change of bill type, mode or period goes through requestData, which stores the new
 * points, rebuilds the chart through setChart and refills the category list. Touching a chart
 * point calls showChartPopup, which reads the same statisticsDataList that requestData last
 * stored. Network calls run in coroutines on the main dispatcher; their jobs are kept in fields
 * and cancelled in onDestroy.
 */
package com.cytaria.accounting.immediately.ui.home.bill

import android.content.Intent
import android.content.res.Resources
import android.graphics.Color
import android.graphics.Typeface
import android.os.Bundle
import android.util.DisplayMetrics
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.github.mikephil.charting.components.LimitLine
import com.github.mikephil.charting.components.XAxis
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.data.LineData
import com.github.mikephil.charting.data.LineDataSet
import com.github.mikephil.charting.formatter.IndexAxisValueFormatter
import com.github.mikephil.charting.highlight.Highlight
import com.github.mikephil.charting.listener.ChartTouchListener
import com.github.mikephil.charting.listener.OnChartGestureListener
import com.github.mikephil.charting.listener.OnChartValueSelectedListener
import com.cytaria.accounting.immediately.R
import com.cytaria.accounting.immediately.api.MSRetrofitClientMS
import com.cytaria.accounting.immediately.api.NEW_URL
import com.cytaria.accounting.immediately.bean.JDBillChartBean
import com.cytaria.accounting.immediately.bean.JDBillTimeBean
import com.cytaria.accounting.immediately.ui.base.BaseMSActivity
import com.cytaria.accounting.immediately.util.JDStatusBarUtil
import com.cytaria.accounting.immediately.util.isInternetAvailable
import com.umeng.analytics.MobclickAgent
import app.session.isLoginExpired
import app.session.logout
import app.session.showToast
import java.math.BigDecimal
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Calendar
import java.util.Date
import kotlinx.android.synthetic.main.activity_ms_chart.*
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import com.ledger.core.ui.adapter.MSBillChartAdapter
import com.ledger.core.ui.adapter.JDBillTimeAdapter
import com.ledger.core.ui.adapter.JDChartMarkerAdapter
import org.jetbrains.anko.textColorResource
import org.jetbrains.anko.backgroundResource

class BillChartMSActivity : BaseMSActivity() {
    /**
     * Sent as "billType" with every chart request and bill popup request, and chooses between the
     * total income and total expense label. The screen starts on expense.
     */
    var billType = 2//1,收入 2,支出
    var statisticsMode = 1//1,按周 2，按月 3，按年
    /**
     * The period that requestData sends. year is always sent, week only in mode 1 and monthly only
     * in mode 2. requestData dereferences them with !!, so they must be set before it runs;
     * initView seeds them from the current date.
     */
    var year: Int? = null
    var monthly: Int? = null
    var week: Int? = null
    /**
     * Points of the last loaded chart, indexed by the chart's x value. Both chart listeners and
     * showChartPopup read from it, so it has to match what the chart is drawing.
     */
    var statisticsDataList: List<JDBillChartBean.StatisticsDataList>? = null
    /**
     * True while the shown popup was opened by a long press, false for one opened by a tap.
     * onChartGestureEnd reads it to decide whether lifting the finger closes the popup.
     */
    var isLongDiss = false

    /**
     * The coroutines run in standalone scopes that are not tied to the activity, so these handles
     * are what onDestroy uses to stop them. chartJob is also cancelled before each new chart
     * request.
     */
    var chartJob: Job? = null
    var billTimeJob: Job? = null
    var popupJob: Job? = null

    //图表
    var MSBillChartAapter: MSBillChartAdapter? = null
    /**
     * Category rows from the last chart response. The list adapter shows them, and the row click
     * reads the same position from this list.
     */
    var typeStatisticsList: List<JDBillChartBean.TypeStatisticsList>? = null

    //时间筛选
    var jDBillTimeAapter: JDBillTimeAdapter? = null
    /**
     * Period choices from the bill time request, null until it succeeds. While a list is null its
     * tab only restyles and switches mode, without selecting a period or reloading.
     */
    var monthList: List<JDBillTimeBean.InfoBean>? = null
    var weekList: List<JDBillTimeBean.InfoBean>? = null
    var yearList: List<JDBillTimeBean.InfoBean>? = null

    //账单提示
    var jDChartMarkerAapter: JDChartMarkerAdapter? = null
    /**
     * Holds one popup at a time. showChartPopup dismisses the showing one before replacing it, and
     * both gesture end and the delayed dismiss act on whatever this field holds at that moment.
     */
    var popupWindow: PopupWindow? = null

    /**
     * Dereferences jDBillTimeAapter and MSBillChartAapter with !!, so initView must have created
     * them before this runs.
     */
    override fun initData() {
        iv_back.setOnClickListener { finish() }
        line_chart.setOnChartGestureListener(object : OnChartGestureListener {
            override fun onChartGestureStart(me: MotionEvent?, lastPerformedGesture: ChartTouchListener.ChartGesture?) {
            }

            override fun onChartGestureEnd(me: MotionEvent?, lastPerformedGesture: ChartTouchListener.ChartGesture?) {
                // Only popups opened by a long press close when the finger lifts. Tap popups stay
                // open until their own delayed dismiss.
                if (popupWindow != null) {
                    if (popupWindow!!.isShowing) {
                        if (isLongDiss) {
                            popupWindow!!.dismiss()
                        }
                    }
                }
            }

            override fun onChartLongPressed(me: MotionEvent?) {
                val touch_x = me!!.x
                val touch_y = me.y
                // Before the first chart has come there is no point to show.
                val high = line_chart.getHighlightByTouchPoint(touch_x, touch_y) ?: return
                // The highlight x is the point's list index as a float, so splitting its text at
                // the dot gives the index: 4.0 gives "4". Pixel positions are truncated the same
                // way, so 523.7 becomes 523.
                val x = high.x.toString().split(".")
                val xPx = high.xPx.toString().split(".")[0].toInt()
                val yPx = high.yPx.toString().split(".")[0].toInt()
                // A point counts as having bills only when its amount is above zero. This decides
                // between the bill list popup and the plain amount popup.
                val hasAmount = statisticsDataList!![x[0].toInt()].statisticsAmount.toDouble() > 0
                // Pads a single decimal to two places: 12.5 becomes "12.50" and 12.0 becomes
                // "12.00". Text with no dot is left unchanged.
                var yDouble = BigDecimal(high.y.toString()).toString()
                if (yDouble.contains(".") && yDouble.split(".")[1].length <= 1) {
                    yDouble += "0"
                }
                isLongDiss = true
                showChartPopup(x[0].toInt(), hasAmount, xPx, yPx, yDouble, true)
            }

            override fun onChartDoubleTapped(me: MotionEvent?) {
            }

            override fun onChartSingleTapped(me: MotionEvent?) {
            }

            override fun onChartFling(
                me1: MotionEvent?,
                me2: MotionEvent?,
                velocityX: Float,
                velocityY: Float
            ) {
            }

            override fun onChartScale(me: MotionEvent?, scaleX: Float, scaleY: Float) {
            }

            override fun onChartTranslate(me: MotionEvent?, dX: Float, dY: Float) {
            }

        })
        line_chart.setOnChartValueSelectedListener(object : OnChartValueSelectedListener {
            override fun onNothingSelected() {
            }

            override fun onValueSelected(e: Entry?, h: Highlight?) {
                // Same index, pixel and amount handling as the long press. The popup is marked as
                // a tap, so it closes itself after a delay rather than on gesture end.
                val xPx = h!!.xPx.toString().split(".")[0].toInt()
                val yPx = h.yPx.toString().split(".")[0].toInt()
                val x = h.x.toString().split(".")
                val hasAmount = statisticsDataList!![x[0].toInt()].statisticsAmount.toDouble() > 0
                var yDouble = BigDecimal(h.y.toString()).toString()
                if (yDouble.contains(".") && yDouble.split(".")[1].length <= 1) {
                    yDouble += "0"
                }
                isLongDiss = false
                showChartPopup(x[0].toInt(), hasAmount, xPx, yPx, yDouble, false)
            }
        })
        //点击时间
        jDBillTimeAapter!!.setOnItemClickListener { aapter, view, i ->
            jDBillTimeAapter!!.setSelectedPosition(i)
            // Maps the tapped position into the list for the current mode. Only the matching field
            // changes, so in week and month mode year keeps the value it already had.
            when (statisticsMode) {
                1 -> {
                    week = weekList!!.get(i).index
                }
                2 -> {
                    monthly = monthList!!.get(i).index
                }
                3 -> {
                    year = yearList!!.get(i).index!!
                }
            }
            // Redraws the strip so the new selection shows before the reload starts.
            jDBillTimeAapter!!.notifyDataSetChanged()
            if (isInternetAvailable()) {
                showProgressDialog(R.string.loading)
                requestData()
            } else {
                showToast("网络连接失败")
            }

        }
        //点击图表
        MSBillChartAapter!!.setOnItemClickListener { aapter, view, i ->
            val typeStatistics = typeStatisticsList!![i]
            // Opens the category detail with request code 100; onActivityResult reloads the chart
            // for that code whatever the result. Only year, type, mode and the category name go
            // along as extras.
            startActivityForResult(
                Intent(this, BillChartDetailsMSActivity::class.java).apply {
                    putExtra("year", year)
                    putExtra("billType", billType)
                    putExtra("statisticsMode", statisticsMode)
                    putExtra("billName", typeStatistics.billName)
                },
                100
            )
        }
        //支出
        ll_expend.setOnClickListener {
            // Switching type keeps the current mode and period and only changes billType before
            // reloading. The income tab below mirrors this with billType 1.
            view_expend.visibility = View.VISIBLE
            view_income.visibility = View.INVISIBLE
            tv_expend.typeface = Typeface.DEFAULT_BOLD
            tv_income.typeface = Typeface.DEFAULT
            //1,收入 2,支出
            billType = 2
            tv_hint.text = "支出排行榜"
            if (isInternetAvailable()) {
                showProgressDialog(R.string.loading)
                requestData()
            } else {
                showToast("网络连接失败")
            }
        }
        //收入
        ll_income.setOnClickListener {
            view_expend.visibility = View.INVISIBLE
            view_income.visibility = View.VISIBLE
            tv_expend.typeface = Typeface.DEFAULT
            tv_income.typeface = Typeface.DEFAULT_BOLD
            //1,收入 2,支出
            billType = 1
            tv_hint.text = "收入排行榜"
            if (isInternetAvailable()) {
                showProgressDialog(R.string.loading)
                requestData()
            } else {
                showToast("网络连接失败")
            }
        }
        //周
        tv_week.setOnClickListener {
            // Restyles the tabs and switches statisticsMode at once. The period reset and the
            // reload happen only once weekList has loaded.
            MobclickAgent.onEvent(this, "week")
            rv_time.removeAllViews()
            tv_week.textColorResource = R.color.jd_black
            tv_week.backgroundResource = R.drawable.jd_billchart_rb_selected
            tv_month.textColorResource = R.color.jd_text2A2A2A
            tv_month.backgroundResource = R.color.jd_black
            tv_year.textColorResource = R.color.jd_text2A2A2A
            tv_year.backgroundResource = R.color.jd_black
            statisticsMode = 1
            jDBillTimeAapter!!.setNewData(weekList)
            if (weekList != null) {
                // Defaults to the first week, then moves to the entry whose name contains 本周 (this
                // week). year is reset to the calendar year because requestData sends it together
                // with the week.
                week = weekList!![0].index
                year = Calendar.getInstance()[Calendar.YEAR]
                for ((index, value) in weekList!!.withIndex()) {
                    if (value.indexName.contains("本周")) {
                        jDBillTimeAapter!!.setSelectedPosition(index)
                        // With more than five entries, the strip scrolls to the entry two before
                        // the selected one so the selection comes into view with a little context
                        // before it.
                        if (weekList!!.size > 5) {
                            rv_time.scrollToPosition(index - 2)
                        }
                        week = weekList!![index].index
                        break
                    }
                }
                jDBillTimeAapter!!.notifyDataSetChanged()
                if (isInternetAvailable()) {
                    showProgressDialog(R.string.loading)
                    requestData()
                } else {
                    showToast("网络连接失败")
                }
            }
        }
        //月
        tv_month.setOnClickListener {
            // Same flow as the week tab, using monthList and the entry named 本月 (this month), and
            // again resetting year to the calendar year.
            MobclickAgent.onEvent(this, "month")
            rv_time.removeAllViews()
            tv_week.textColorResource = R.color.jd_text2A2A2A
            tv_week.backgroundResource = R.color.jd_black
            tv_month.textColorResource = R.color.jd_black
            tv_month.backgroundResource = R.drawable.jd_billchart_rb_selected
            tv_year.textColorResource = R.color.jd_text2A2A2A
            tv_year.backgroundResource = R.color.jd_black
            statisticsMode = 2
            jDBillTimeAapter!!.setNewData(monthList)
            if (monthList != null) {
                monthly = monthList!![0].index
                year = Calendar.getInstance()[Calendar.YEAR]
                for ((index, value) in monthList!!.withIndex()) {
                    if (value.indexName.contains("本月")) {
                        jDBillTimeAapter!!.setSelectedPosition(index)
                        if (monthList!!.size > 5) {
                            rv_time.scrollToPosition(index - 2)
                        }
                        monthly = monthList!![index].index
                        break
                    }
                }
                jDBillTimeAapter!!.notifyDataSetChanged()
                if (isInternetAvailable()) {
                    showProgressDialog(R.string.loading)
                    requestData()
                } else {
                    showToast("网络连接失败")
                }
            }
        }
        //年
        tv_year.setOnClickListener {
            // Same flow with yearList and 今年 (this year). Here year itself is the selected period,
            // and requestData sends no week or month in mode 3.
            MobclickAgent.onEvent(this, "year")
            rv_time.removeAllViews()
            tv_week.textColorResource = R.color.jd_text2A2A2A
            tv_week.backgroundResource = R.color.jd_black
            tv_month.textColorResource = R.color.jd_text2A2A2A
            tv_month.backgroundResource = R.color.jd_black
            tv_year.textColorResource = R.color.jd_black
            tv_year.backgroundResource = R.drawable.jd_billchart_rb_selected
            statisticsMode = 3
            jDBillTimeAapter!!.setNewData(yearList)
            if (yearList != null) {
                year = yearList!![0].index
                for ((index, value) in yearList!!.withIndex()) {
                    if (value.indexName.contains("今年")) {
                        jDBillTimeAapter!!.setSelectedPosition(index)
                        if (yearList!!.size > 5) {
                            rv_time.scrollToPosition(index - 2)
                        }
                        year = yearList!![index].index
                        break
                    }
                }
                jDBillTimeAapter!!.notifyDataSetChanged()
                if (isInternetAvailable()) {
                    showProgressDialog(R.string.loading)
                    requestData()
                } else {
                    showToast("网络连接失败")
                }
            }
        }
    }

    override fun initView(savedInstanceState: Bundle?) {
        JDStatusBarUtil.setPaddingSmart(this, rl_title)
        MobclickAgent.onEvent(this, "chart")
        //时间筛选
        rv_time.layoutManager = LinearLayoutManager(this).apply {
            orientation = LinearLayoutManager.HORIZONTAL
        }
        // Both lists and their adapters are built first, because initData wires click listeners on
        // them with !!.
        jDBillTimeAapter = JDBillTimeAdapter()
        rv_time.adapter = jDBillTimeAapter
        //账单列表
        rv_chart.layoutManager = LinearLayoutManager(this).apply {
            orientation = LinearLayoutManager.VERTICAL
        }
        var headView = LayoutInflater.from(this)
            .inflate(R.layout.item_chart_header, null)
        // The adapter receives billType when it is constructed, which is expense at this point.
        // The header view becomes the list's first row above the category items.
        MSBillChartAapter = MSBillChartAdapter(billType)
        rv_chart.adapter = MSBillChartAapter
        MSBillChartAapter!!.addHeaderView(headView)
        //账单提示
        jDChartMarkerAapter = JDChartMarkerAdapter()
        //获取当前年份
        val date = Date()
        val cal = Calendar.getInstance()
        //获取年份
        var sim = SimpleDateFormat("yyyy")
        val year = sim.format(cal.time)
        this.year = year.toInt()
        //获取当前月份
        sim = SimpleDateFormat("MM")
        // Strips a leading zero from the two-digit month: "03" gives 3, and "11" gives 11.
        val month = sim.format(cal.time).substring(0, 1)
        if (month == "0") {
            val month1 = sim.format(cal.time).substring(1, 2)
            monthly = month1.toInt()
        } else {
            monthly = sim.format(cal.time).toInt()
        }
        //获取当前周
        val cal1 = Calendar.getInstance()
        cal1.time = date
        // WEEK_OF_YEAR follows the default locale's week rules. It only seeds week until the
        // period list marks this week.
        val thisWeek = cal1[Calendar.WEEK_OF_YEAR]
        week = thisWeek
        //获取时间筛选
        val hashMap = hashMapOf<String, Any>()
        if (isInternetAvailable()) {
            // The period lists and the first chart load run at the same time. This coroutine is
            // launched, then requestData starts its own, and whichever answers first closes the
            // progress dialog.
            billTimeJob = CoroutineScope(Dispatchers.Main).launch {
                try {
                    val response =
                        MSRetrofitClientMS(NEW_URL).service.getBillTime(hashMap)
                    dismissProgressDialog()
                    if (response.code == 200) {
                        val data = response.data as JDBillTimeBean
                        //获取赋值时间筛选
                        monthList = data.monthList
                        weekList = data.weekList
                        yearList = data.yearList
                        jDBillTimeAapter!!.setNewData(weekList)
                        //选中本周
                        week = weekList!![0].index
                        for ((index, value) in weekList!!.withIndex()) {
                            if (value.indexName.contains("本周")) {
                                jDBillTimeAapter!!.setSelectedPosition(index)
                                if (weekList!!.size > 5) {
                                    rv_time.scrollToPosition(index - 2)
                                }
                                week = weekList!![index].index
                                break
                            }
                        }
                        jDBillTimeAapter!!.notifyDataSetChanged()
                    } else {
                        // A login-expired code logs the user out and skips the toast. Other error
                        // codes show the server's message.
                        if (isLoginExpired(response.code, response.message)) {
                            logout(this@BillChartMSActivity)
                            return@launch
                        }
                        showToast(response.message)
                    }
                } catch (t: Exception) {
                    dismissProgressDialog()
                    showToast(t.toString())
                }
            }
            showProgressDialog(R.string.loading)
            requestData()
        } else {
            dismissProgressDialog()
            showToast("网络连接失败")
        }

    }

    private fun requestData() {
        //创建请求对象
        val hashMap = hashMapOf<String, Any>()
        // Builds the chart query from the shared fields: year always, week only in mode 1 and
        // monthly only in mode 2, so mode 3 asks for a whole year. statisticsMode and billType go
        // in every request.
        hashMap["year"] = year!!
        when (statisticsMode) {
            1 -> {
                hashMap["week"] = week!!
            }
            2 -> {
                hashMap["monthly"] = monthly!!
            }
        }
        hashMap["statisticsMode"] = statisticsMode
        hashMap["billType"] = billType
        //发起请求
        // A reload cancels the one before, so every request still running can be cancelled.
        chartJob?.cancel()
        // Runs on the main dispatcher, so after the request returns the views below are updated
        // directly.
        chartJob = CoroutineScope(Dispatchers.Main).launch {
            try {
                val response =
                    MSRetrofitClientMS(NEW_URL).service.getBillChart(hashMap)
                dismissProgressDialog()
                if (response.code == 200) {
                    // On success, statisticsDataList is replaced before setChart redraws, so later
                    // popups index into the new points.
                    val data = response.data as JDBillChartBean
                    //总支出或收入
                    if (billType == 1) {
                        tv_amount.text = "总收入：${data.totalAmount}"
                    } else {
                        tv_amount.text = "总支出：${data.totalAmount}"
                    }
                    //平均值
                    tv_mean.text = "平均值：${data.averageAmount}"
                    //折线图价格
                    statisticsDataList = data.statisticsDataList!!
                    //折线图数据
                    setChart(data.averageAmount!!, statisticsDataList!!)
                    //图表数据
                    typeStatisticsList = data.typeStatisticsList
                    MSBillChartAapter!!.setNewData(typeStatisticsList)
                    MSBillChartAapter!!.notifyDataSetChanged()
                } else {
                    if (isLoginExpired(response.code, response.message)) {
                        logout(this@BillChartMSActivity)
                        return@launch
                    }
                    showToast(response.message)
                }
            } catch (t: Exception) {
                // Cancellation by a newer request or by onDestroy is rethrown so the coroutine
                // ends quietly. It does not close the dialog the newer request opened or show a
                // toast.
                if (t is CancellationException) throw t
                dismissProgressDialog()
                showToast(t.toString())
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Reloads the chart when the category detail screen returns, whatever its result code.
        if (requestCode == 100) {
            requestData()
        }
    }

    override fun setLayoutId(): Int = R.layout.activity_ms_chart

    fun dp2px(dpVal: Float): Int {
        // Adding 0.5 before truncating rounds to the nearest pixel. At density 3.0, 21 dp is 63 +
        // 0.5, truncated to 63; at density 2.75 it is 57.75 + 0.5, truncated to 58. Uses the
        // system display metrics, not the activity's resources.
        return (dpVal * Resources.getSystem().displayMetrics.density + 0.5f).toInt()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Each coroutine scope here is created ad hoc, so any request or popup load still running
        // is stopped explicitly when the screen goes away.
        chartJob?.cancel()
        billTimeJob?.cancel()
        popupJob?.cancel()
    }

    /**
     * Rebuilds the whole chart from one response. Each entry becomes a point whose x is its list
     * position, and the x axis labels come from the entries' index values. The left axis values
     * are drawn with empty labels. Dashed average and solid maximum limit lines replace any
     * earlier ones.
     */
    fun setChart(
        averageAmount: String,
        statisticsDataList: List<JDBillChartBean.StatisticsDataList>
    ) {
        //定义数据集
        val entries = ArrayList<Entry>()
        val colors = ArrayList<Int>()
        val lableList = ArrayList<String>()
        val valueList = ArrayList<String>()
        //最大值
        var maxAmount = "0"
        //赋值数据
        for ((index, value) in statisticsDataList.withIndex()) {
            entries.add(Entry(index.toFloat(), value.statisticsAmount.toFloat()))
            lableList.add(value.index.toString())
            // Circles are green for positive amounts and grey for zero or negative ones, one color
            // per point in the same order as the entries.
            if (value.statisticsAmount.toFloat() > 0) {
                colors.add(resources.getColor(R.color.jd_green))
            } else {
                colors.add(Color.parseColor("#888888"))
            }
            // Keeps the largest amount as its original text for the max line label. Because it
            // starts at "0", a list with no positive amount leaves the max line at 0.
            if (maxAmount.toFloat() < value.statisticsAmount.toFloat()) {
                maxAmount = value.statisticsAmount
            }
            // One empty label per point is passed to the left axis formatter, so the axis shows no
            // value text.
            valueList.add("")
        }
        val lineDataSet = LineDataSet(entries, "")
        lineDataSet.setDrawValues(false)
        lineDataSet.lineWidth = 2.5f
        lineDataSet.setCircleColors(colors)
        lineDataSet.circleHoleColor = Color.parseColor("#888888")
        lineDataSet.setDrawFilled(true)
        lineDataSet.fillDrawable = resources.getDrawable(R.drawable.jd_ic_fill_bg_green)
        lineDataSet.setFillAlpha(0)
        val lineData = LineData(lineDataSet)
        line_chart.data = lineData
        //配置X轴
        val xAxis = line_chart.xAxis
        xAxis.position = XAxis.XAxisPosition.BOTTOM
        xAxis.axisMinimum = 0f
        xAxis.textColor = Color.parseColor("#888888")
        xAxis.textSize = 10f
        xAxis.setDrawGridLines(false)
        //配置左边y轴
        val axisLeft = line_chart.axisLeft
        //设置y轴起点
        axisLeft.axisMinimum = 0f
        //是否绘制网格线
        axisLeft.setDrawGridLines(false)
        axisLeft.valueFormatter = IndexAxisValueFormatter(valueList)
        axisLeft.竈鼕鷙蠶爩癵(Color.parseColor("#ffffff"))
        //去掉右下角的标识
        val legend = line_chart.legend
        legend.isEnabled = false
        val axisRight = line_chart.axisRight
        //去掉右边y轴
        axisRight.isEnabled = false
        //显示左边y轴
        axisLeft.isEnabled = true

        // The maximum and the limit lines are worked out again from the new data, not kept from an
        // earlier load.
        axisLeft.resetAxisMaximum()
        axisLeft.removeAllLimitLines()
        //显示平均线
        val limitLine = LimitLine(BigDecimal(averageAmount).toFloat(), "")
        limitLine.lineWidth = 0.5f
        limitLine.enableDashedLine(20f, 10f, 0f)
        limitLine.lineColor = Color.parseColor("#cccccc")
        limitLine.labelPosition = LimitLine.LimitLabelPosition.RIGHT_TOP
        //添加显示线到轴上 可以让平均线展示
        axisLeft.addLimitLine(limitLine)
        //最大值标识
        val limitLine1 = LimitLine(BigDecimal(maxAmount).toFloat(), "")
        limitLine1.lineWidth = 0.5f
        limitLine1.lineColor = Color.parseColor("#cccccc")
        limitLine1.labelPosition = LimitLine.LimitLabelPosition.RIGHT_TOP
        limitLine1.label = maxAmount
        limitLine1.textSize = 7f
        limitLine1.textColor = Color.parseColor("#888888")
        axisLeft.addLimitLine(limitLine1)
        //隐藏图表描述
        val descripition = line_chart.description
        descripition.isEnabled = false
        //显示x轴文字
        xAxis.valueFormatter = IndexAxisValueFormatter(lableList)
        //禁止缩放
        line_chart.setScaleEnabled(false)
        line_chart.setNoDataText("暂无数据")
        line_chart.invalidate() //刷新画面
        // Redraws first, then replays a left-to-right reveal over 1000 ms on each reload.
        line_chart.animateX(1000)
    }

    /**
     * Shows a popup for the point at index, replacing any popup that is already open. Positive
     * amounts fetch the period's top 3 bills by amount through loadChartPopup. Other amounts are
     * placed here directly above the point.
     */
    fun showChartPopup(
        index: Int,
        hasAmount: Boolean,
        xPx: Int,
        yPx: Int,
        amount: String,
        isLong: Boolean
    ) {
        if (popupWindow != null) {
            if (popupWindow!!.isShowing) {
                popupWindow!!.dismiss()
            }
        }
        MobclickAgent.onEvent(this, "chartHint")
        // A fresh layout is inflated for each popup. The window is created not focusable and is
        // outside touchable.
        val inflate: View = LayoutInflater.from(this).inflate(R.layout.item_chart_popup, null)
        popupWindow = PopupWindow(
            inflate,
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT,
            false
        )
        popupWindow!!.isOutsideTouchable = true
        //加载列表数据
        val item = statisticsDataList!![index]

        // The item's start and end dates bound the bill query, and these views switch between the
        // bill list layout and the plain amount layout.
        var llNoAmount = inflate.findViewById<LinearLayout>(R.id.ll_no_amount)
        val llHaveAmount = inflate.findViewById<LinearLayout>(R.id.ll_have_amount)
        val text_rv_chart = inflate.findViewById<RecyclerView>(R.id.rv_chart_marker)
        val iv_popup_triangle = inflate.findViewById<ImageView>(R.id.iv_bottom)
        val tv_amount = inflate.findViewById<TextView>(R.id.tv_amount)
        //判断是否显示账单
        if (hasAmount) {
            llNoAmount.visibility = View.GONE
            llHaveAmount.visibility = View.VISIBLE
            text_rv_chart.layoutManager = LinearLayoutManager(this).apply {
                orientation = LinearLayoutManager.VERTICAL
            }
            text_rv_chart.adapter = jDChartMarkerAapter!!
            val hashMap = hashMapOf<String, Any>()
            hashMap["pageNum"] = 1
            hashMap["pageSize"] = 3
            hashMap["billType"] = billType
            hashMap["startDate"] = item.indexStartDate!!
            hashMap["endDate"] = item.indexEndDate!!
            hashMap["sortField"] = "bill_amount"
            if (isInternetAvailable()) {
                // For positive amounts, the request, placement and showing are left to
                // loadChartPopup. It receives the amount, the pixel position, the arrow view and
                // the long-press flag.
                popupJob = CoroutineScope(Dispatchers.Main).launch {
                    loadChartPopup(
                        hashMap,
                        tv_amount,
                        amount,
                        xPx,
                        iv_popup_triangle,
                        inflate,
                        yPx,
                        isLong
                    )
                }
            } else {
                showToast("网络连接失败")
            }
        } else {
            llNoAmount.visibility = View.VISIBLE
            llHaveAmount.visibility = View.GONE
            val displayMetrics = DisplayMetrics()
            windowManager.defaultDisplay.getMetrics(displayMetrics)
            // Screen width is the limit used for the right-overflow test below.
            val widthPixels = displayMetrics.widthPixels
            // 获取图表在整个屏幕中的位置
            val location = IntArray(2) //  2个元素的数组
            // The chart's screen position turns the highlight's chart-relative pixels into the
            // screen coordinates that showAtLocation takes.
            line_chart.getLocationOnScreen(location)
            //获取图表在整个屏幕中的纵坐标
            var chartY = location[1]
            // 测量弹窗的宽和高
            popupWindow!!.contentView.measure(
                View.MeasureSpec.UNSPECIFIED,
                View.MeasureSpec.UNSPECIFIED
            )

            //箭头距离左边距离
            val iconDis = dp2px(21F)
            // Right overflow: the arrow is pushed right and the popup moves left by as much, so the
            // arrow stays at the touch point. Example: screen 1080 px, popup 400 px, xPx 900,
            // iconDis 63 px: 400 + 900 > 1080, so the arrow margin is 400 - (1080 - 900 - 63) = 283 px.
            if (popupWindow?.getContentView()!!.measuredWidth + xPx > widthPixels) {
                //当全部距离大于屏幕
                //计算判断左移多少距离
                val xWidth =
                    popupWindow?.getContentView()!!.measuredWidth - (widthPixels - xPx - iconDis)
                //设置图标到底部左边距
                val layoutParams = iv_popup_triangle.getLayoutParams()
                val params: LinearLayout.LayoutParams = layoutParams as LinearLayout.LayoutParams
                params.setMargins(xWidth, 0, 0, 0)
                iv_popup_triangle.setLayoutParams(params)
                // Continuing the example, the left edge is location[0] + 900 - 10 - 283 =
                // location[0] + 607. The y places the popup's bottom edge at the point's height.
                popupWindow?.showAtLocation(
                    inflate, Gravity.NO_GRAVITY,
                    location[0] + xPx - 10 - xWidth,
                    location[1] + yPx - popupWindow?.getContentView()!!.measuredHeight
                )

            } else if (xPx + iconDis - popupWindow?.getContentView()!!.measuredWidth / 2 < 0) {//当左边越界时
                //设置图标到底部左边距
                val layoutParams = iv_popup_triangle.getLayoutParams()
                // Left overflow example: with a 400 px popup, xPx 50 and iconDis 63, 50 + 63 - 200
                // = -87, so the arrow margin becomes 113. The popup's left edge is then
                // location[0] + 50 - 10 - 113, 73 px left of the chart's edge.
                val params: LinearLayout.LayoutParams = layoutParams as LinearLayout.LayoutParams
                params.setMargins(xPx + iconDis, 0, 0, 0)
                iv_popup_triangle.setLayoutParams(params)
                // 计算偏移位置
                val offx = xPx + iconDis

                popupWindow?.showAtLocation(
                    inflate, Gravity.NO_GRAVITY,
                    location[0] + xPx - 10 - offx,
                    location[1] + yPx - popupWindow?.getContentView()!!.measuredHeight
                )
            } else {
                //设置图标到底部左边距
                val layoutParams = iv_popup_triangle.getLayoutParams()
                // Otherwise the arrow sits at the popup's middle, and the popup is centred 10 px
                // left of the point. With width 400 and xPx 500, the arrow margin is 200 and the
                // left edge is location[0] + 290.
                val params: LinearLayout.LayoutParams = layoutParams as LinearLayout.LayoutParams
                params.setMargins(
                    popupWindow?.getContentView()!!.measuredWidth / 2,
                    0,
                    0,
                    0
                )
                iv_popup_triangle.setLayoutParams(params)
                // 计算偏移位置
                val offx = popupWindow?.getContentView()!!.measuredWidth / 2
                // 弹窗需要在控件之上，获取其高度，用高度将其显示到控件之上
                // 以view左下角为原点坐标，结合偏移量显示弹窗，下面是将弹窗显示到控件上边
                popupWindow?.showAtLocation(
                    inflate,
                    Gravity.NO_GRAVITY,
                    location[0] + xPx - 10 - offx,
                    location[1] + yPx - popupWindow?.getContentView()!!.measuredHeight
                )

            }
            // Tap popups without bills close themselves after 2000 ms. Long-press ones are closed
            // by onChartGestureEnd instead.
            if (!isLong) {
                inflate.postDelayed({
                    if (popupWindow != null) {
                        if (popupWindow!!.isShowing) {
                            popupWindow!!.dismiss()
                        }
                    }
                }, 2000)
            }
        }

    }
}
