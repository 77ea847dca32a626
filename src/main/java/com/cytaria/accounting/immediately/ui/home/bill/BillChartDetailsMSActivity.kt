/*
 * Shows income or spending for one bill name as a line chart over weeks, months or years, with a
 * paged and sortable list of the matching bills below it. initView reads the intent extras,
 * fetches the selectable periods, picks the current one, turns it into startDate and endDate, and
 * calls requestData. requestData loads the chart totals, draws them with setChart and then calls
 * requestBillList for the chosen page. The period tabs, the period strip, the sort buttons,
 * pull-to-refresh and load-more all set the shared paging fields (pageNum, isRefresh, isMoreLoa)
 * before they ask again. A long press or a tap on a chart point opens a popup through
 * showChartPopup, and the request coroutines are kept in Job fields so onDestroy can cancel them.
 */
package com.cytaria.accounting.immediately.ui.home.bill

import android.content.Intent
import android.content.res.Resources
import android.graphics.Color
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
import com.cytaria.accounting.immediately.bean.JDSingleBillBean
import com.cytaria.accounting.immediately.ui.base.BaseMSActivity
import com.cytaria.accounting.immediately.util.JDStatusBarUtil
import com.cytaria.accounting.immediately.util.isInternetAvailable
import com.umeng.analytics.MobclickAgent
import java.math.BigDecimal
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Calendar
import java.util.HashMap
import kotlinx.android.synthetic.main.jd_activity_bill_chart_details.*
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import com.app.bill.ui.adapter.BillChartDetailsAdapter
import com.app.bill.ui.adapter.BillTimeAdapter
import com.app.bill.ui.adapter.ChartMarkerAdapter
import app.session.isLoginExpired
import app.session.logout
import app.session.showToast
import org.jetbrains.anko.textColorResource
import org.jetbrains.anko.backgroundResource

/**
 * 功能介绍：账单图表详情
 */
class BillChartDetailsMSActivity : BaseMSActivity() {

    //账单名称
    var billName: String? = null

    //年份
    var year: Int? = null

    //账单类型（1收入、2支出）
    var billType: Int = 2

    //查找方式（1按周、2按月、3按年）
    var statisticsMode: Int = 1

    //周
    var week: Int? = null

    //月
    var monthly: Int? = null

    //账单图表列表
    var statisticsDataList: MutableList<JDBillChartBean.StatisticsDataList>? = null

    //账单详情分类列表
    var typeStatisticsList: MutableList<JDBillChartBean.TypeStatisticsList>? = null

    //单个账单详情列表
    var billDetailsListJD: MutableList<JDSingleBillBean> = mutableListOf()

    //自定义适配器
    var MSBillChartDetailsAapter: BillChartDetailsAdapter? = null

    //时间选择适配器
    var jDBillTimeAapter: BillTimeAdapter? = null

    //图表提示
    var jDChartMarkerAapter: ChartMarkerAdapter? = null

    //周列表
    var weekList: MutableList<JDBillTimeBean.InfoBean>? = null

    //月列表
    var monthList: MutableList<JDBillTimeBean.InfoBean>? = null

    //年列表
    var yearList: MutableList<JDBillTimeBean.InfoBean>? = null

    //是否是长按消失
    var isLongDiss: Boolean = false

    /**
     * Holds at most one popup at a time: showChartPopup dismisses the one showing before it builds
     * a new one, and both onChartGestureEnd and the delayed dismiss read this field to close it.
     */
    var popupWindow: PopupWindow? = null

    //排序字段
    var sortField: String = "bill_amount"

    //当前总计
    var currentAmount: String = ""

    //分页参数
    var pageNum: Int = 1

    //分页参数
    var pageSize: Int = 20

    //开始时间
    var startDate: String = ""

    //结束时间
    var endDate: String = ""

    //是否加载
    var isMoreLoa: Boolean = false

    //是否刷新
    var isRefresh: Boolean = true

    /**
     * Handle of the chart request; requestData cancels it before each new launch, so only the
     * newest chart request can write the totals and redraw the chart.
     */
    private var chartJob: Job? = null
    /**
     * Handle of the latest bill-list request, replaced by every requestBillList call and cancelled
     * in onDestroy.
     */
    private var billListJob: Job? = null
    /**
     * Handle of the period-list request, launched only from initView.
     */
    private var billTimeJob: Job? = null
    /** The chart popup's request, apart from the list's in billListJob. */
    private var popupJob: Job? = null


    /**
     * The synthetic view references used throughout this class (line_chart, rv_time, refresh,
     * tv_week and the others) come from this layout.
     */
    override fun setLayoutId(): Int {
        return R.layout.jd_activity_bill_chart_details
    }

    /**
     * Wires every listener. It calls MSBillChartDetailsAapter and jDBillTimeAapter with !!, so
     * initView must already have created both adapters before this runs.
     */
    override fun initData() {
        iv_back.setOnClickListener {
            finish()
        }

        //长按查看
        line_chart.setOnChartGestureListener(object : OnChartGestureListener{
            override fun onChartGestureStart(
                me: MotionEvent?,
                lastPerformedGesture: ChartTouchListener.ChartGesture?
            ) {

            }

            // Closes the popup only when a long press opened it (isLongDiss true), so lifting the
            // finger ends a long-press preview. A popup opened by a tap is left for its own timed
            // or outside-touch dismissal.
            override fun onChartGestureEnd(
                me: MotionEvent?,
                lastPerformedGesture: ChartTouchListener.ChartGesture?
            ) {
                if (popupWindow != null && popupWindow!!.isShowing && isLongDiss){
                    popupWindow!!.dismiss()
                }

            }

            // Long press shows the popup for the point under the finger and keeps it open until
            // the gesture ends.
            override fun onChartLongPressed(me: MotionEvent?) {
                // The event is assumed non-null here.
                val x = me!!.x
                val y = me.y
                // Before the first chart has come there is no point to show.
                val h = line_chart.getHighlightByTouchPoint(x, y) ?: return
                // The highlight's x is the entry index as a float, such as 3.0. Splitting its text
                // on the dot and taking the part before it gives 3, the index into
                // statisticsDataList. xPx and yPx are screen pixels within the chart, truncated to
                // whole pixels the same way.
                val strX = h.x.toString().split(".")
                val strXPx = h.xPx.toString().split(".")
                val strY = h.yPx.toString().split(".")
                // hasAmount decides whether the popup asks the server for the bills of that period
                // or only shows the no-amount layout.
                val hasAmount =
                    statisticsDataList!![strX[0].toInt()].statisticsAmount.toDouble()>0
                // Building a BigDecimal from the float's text keeps exactly the digits the float
                // printed. One decimal digit gets a trailing zero, so 12.5 becomes 12.50 and 12.0
                // becomes 12.00, while 12.34 stays as it is.
                var amount = BigDecimal(h.y.toString()).toString()
                if (amount.contains(".")){
                    val split = amount.split(".")
                    if (split[1].length <= 1){
                        amount += "0"
                    }
                }
                // Marks the popup as long-press owned so onChartGestureEnd will close it.
                isLongDiss = true
                showChartPopup(strX[0].toInt(),hasAmount,strXPx[0].toInt(),strY[0].toInt(),amount,true)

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

        //顶部显示
        line_chart.setOnChartValueSelectedListener(object : OnChartValueSelectedListener{
            // A tap that selects a point shows the same popup as a long press, worked out the same
            // way from the highlight. The highlight is assumed non-null.
            override fun onValueSelected(e: Entry?, h: Highlight?) {
                val strX = h!!.xPx.toString().split(".")
                val strY = h.yPx.toString().split(".")
                val xx = h.x.toString().split(".")
                val hasAmount = statisticsDataList!![xx[0].toInt()].statisticsAmount.toDouble()>0
                var amount = BigDecimal(h.y.toString()).toString()
                if (amount.contains(".")){
                    val split = amount.split(".")
                    if (split[1].length <= 1){
                        amount += "0"
                    }
                }
                // With isLongDiss false the gesture-end callback leaves this popup open. In the
                // no-amount case showChartPopup closes it after 2000 ms instead.
                isLongDiss = false
                showChartPopup(xx[0].toInt(),hasAmount,strX[0].toInt(),strY[0].toInt(),amount,false)

            }

            override fun onNothingSelected() {
            }

        })

        // Opens the detail screen for the tapped bill with request code 100, which
        // onActivityResult uses to reload the chart and the first page.
        MSBillChartDetailsAapter!!.setOnItemClickListener{ aapter, view, position ->
            val bill = billDetailsListJD[position]
            val intent = Intent(this, BillDetailsMSActivity::class.java)
                intent.putExtra("billId", bill.id)
                intent.putExtra("billTypeName", bill.billTypeName)
                intent.putExtra("billName", bill.billName)
                intent.putExtra("billAmount", "${bill.billAmount}")
                // The list gives the bill date as yyyy年MM月dd日 text, and it is re-formatted to
                // yyyy-MM-dd for the detail screen. parse throws a ParseException if the text does
                // not start in that form.
                val simpleDateFormat: SimpleDateFormat = SimpleDateFormat("yyyy年MM月dd日")
                intent.putExtra("billDate", SimpleDateFormat("yyyy-MM-dd").format(simpleDateFormat.parse(bill.billDate)))
                intent.putExtra("remarks", bill.remarks)
            startActivityForResult(intent,100)

        }

        // Pull-to-refresh restarts at page 1 and replaces the list. It only asks again once a
        // chart total has arrived, because requestBillList is passed that total as a BigDecimal
        // and BigDecimal("") would throw.
        refresh.setOnRefreshListener {
            isRefresh = true
            isMoreLoa = false
            pageNum = 1
            if (currentAmount.isNotEmpty()) {
                requestBillList(BigDecimal(currentAmount))
            }
        }

        // Load-more moves to the next page before asking. If that page fails, requestBillList
        // steps pageNum back so the same page is tried again on the next load-more.
        refresh.setOnLoadMoreListener {
            isRefresh = false
            isMoreLoa = true
            pageNum++
            if (currentAmount.isNotEmpty()) {
                requestBillList(BigDecimal(currentAmount))
            }
        }

        // Choosing an entry in the period strip marks it, stores its index for the current mode,
        // and derives startDate and endDate from it. Paging is then reset and the chart is
        // reloaded, which in turn reloads the list.
        jDBillTimeAapter!!.setOnItemClickListener{adapter, view, position ->
            jDBillTimeAapter!!.setCheckedPosition(position)
            //查询方式（1按周、2按月、3按年）
            when(statisticsMode){
                1->{
                    // Week mode: both ends of the range come from the week index, first the Monday
                    // for startDate and then the Sunday for endDate.
                    week = weekList!![position].index
                    weekToDate(true,weekList!![position].index!!)
                    weekToDate(false,weekList!![position].index!!)
                }
                2->{
                    monthly = monthList!![position].index
                    monthToDate(true,monthly!!)
                    monthToDate(false,monthly!!)
                }
                3->{
                    // Year mode reads year from the entry itself. The week and month modes use the
                    // year field as it already stands.
                    year = yearList!![position].index!!
                    yearToDate(true)
                    yearToDate(false)
                }
            }
            // Redraws the strip so the checked mark moves to the new entry.
            jDBillTimeAapter!!.notifyDataSetChanged()
            isRefresh = true
            isMoreLoa = false
            pageNum = 1
            // The progress dialog shown here stays up through requestData and is dismissed when
            // the list request finishes or fails.
            if (isInternetAvailable()) {
                showProgressDialog(R.string.loading)
                requestData()
            }else{
                showToast("网络连接失败")
            }
        }


        // Switches to week mode: restyles the three tabs, loads the cached week list into the
        // strip, and selects the entry whose name starts with 本周. If none matches, the first entry
        // is used.
        tv_week.setOnClickListener {
            rv_time.removeAllViews()
            // Analytics event for choosing the week tab.
            MobclickAgent.onEvent(this, "week")
            tv_week.textColorResource = R.color.jd_black
            tv_week.backgroundResource = R.drawable.jd_billchart_rb_selected
            tv_month.textColorResource = R.color.jd_text2A2A2A
            tv_month.backgroundResource = R.color.jd_black
            tv_year.textColorResource = R.color.jd_text2A2A2A
            tv_year.backgroundResource = R.color.jd_black
            statisticsMode = 1
            // This week is one of this year, whichever year the 年 tab showed.
            year = Calendar.getInstance()[Calendar.YEAR]
            // The strip is refilled even when weekList is null. The request only follows when a
            // list is present.
            jDBillTimeAapter!!.setNewData(weekList)
            // Before initView's period request has succeeded the lists are null, so a tab press
            // then changes only the styling and the mode.
            if (weekList != null) {
                var weekSele = weekList!![0]
                week = weekList!![0].index
                for (index in weekList!!.indices) {
                    if (weekList!![index].indexName.startsWith("本周")) {
                        jDBillTimeAapter!!.setCheckedPosition(index)
                        weekSele = weekList!![index]
                        week = weekList!![index].index
                        // Scrolls so the chosen entry sits about two places from the start of the
                        // strip. For example, index 10 scrolls to position 8.
                        if (weekList!!.size > 5) {
                            rv_time.scrollToPosition(index - 2)
                        }
                        break
                    }
                }
                weekToDate(true,weekSele.index!!)
                weekToDate(false,weekSele.index!!)
                jDBillTimeAapter!!.notifyDataSetChanged()
                isRefresh = true
                isMoreLoa = false
                pageNum = 1
                if (isInternetAvailable()) {
                    showProgressDialog(R.string.loading)
                    requestData()
                }else{
                    showToast("网络连接失败")
                }
            }
        }


        // Month mode, which works like the week tab but selects the entry whose name starts with
        // 本月 and turns the month index into the first and last day of that month.
        tv_month.setOnClickListener {
            rv_time.removeAllViews()
            MobclickAgent.onEvent(this, "month")
            tv_week.textColorResource = R.color.jd_text2A2A2A
            tv_week.backgroundResource = R.color.jd_black
            tv_month.textColorResource = R.color.jd_black
            tv_month.backgroundResource = R.drawable.jd_billchart_rb_selected
            tv_year.textColorResource = R.color.jd_text2A2A2A
            tv_year.backgroundResource = R.color.jd_black
            // Week and month mode both reset year to the current calendar year, so the chosen
            // index is read within this year.
            statisticsMode = 2
            year = Calendar.getInstance()[Calendar.YEAR]
            jDBillTimeAapter!!.setNewData(monthList)
            if (monthList != null) {
                monthly = monthList!![0].index
                for (index in monthList!!.indices) {
                    if (monthList!![index].indexName.startsWith("本月")) {
                        jDBillTimeAapter!!.setCheckedPosition(index)
                        monthly = monthList!![index].index
                        if (monthList!!.size > 0) {
                            rv_time.scrollToPosition(index - 2)
                        }
                        break
                    }
                }
                monthToDate(true,monthly!!)
                monthToDate(false,monthly!!)
                jDBillTimeAapter!!.notifyDataSetChanged()
                isRefresh = true
                isMoreLoa = false
                pageNum = 1
                if (isInternetAvailable()) {
                    showProgressDialog(R.string.loading)
                    requestData()
                }else{
                    showToast("网络连接失败")
                }
            }
        }

        // Year mode selects the entry whose name starts with 今年, or else the first entry, and sets
        // year from it. The range then runs from the first to the last day of that year.
        tv_year.setOnClickListener {
            rv_time.removeAllViews()
            MobclickAgent.onEvent(this, "year")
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
                for (index in yearList!!.indices) {
                    if (yearList!![index].indexName.startsWith("今年")) {
                        jDBillTimeAapter!!.setCheckedPosition(index)
                        year = yearList!![index].index
                        if (yearList!!.size > 5) {
                            rv_time.scrollToPosition(index - 2)
                        }
                        break
                    }
                }
                yearToDate(true)
                yearToDate(false)
                jDBillTimeAapter!!.notifyDataSetChanged()
                isRefresh = true
                isMoreLoa = false
                pageNum = 1
                if (isInternetAvailable()) {
                    showProgressDialog(R.string.loading)
                    requestData()
                }else{
                    showToast("网络连接失败")
                }
            }
        }

        // Sorts the list by amount. Only the list is requested again, starting from page 1; the
        // chart is left as it is, and nothing happens until a chart total has arrived.
        tv_money_rank.setOnClickListener {
            sortField = "bill_amount"
            tv_money_rank.setBackgroundResource(R.drawable.jd_chart_item_bg)
            tv_time_rank.setBackgroundResource(R.drawable.jd_chart_item_bg2)
            //请求排名数据
            if (currentAmount.isNotEmpty()) {
                isRefresh = true
                isMoreLoa = false
                pageNum = 1
                if (isInternetAvailable()) {
                    showProgressDialog(R.string.loading)
                    requestBillList(BigDecimal(currentAmount))
                }else{
                    showToast("网络连接失败")
                }
            }
        }

        // Sorts the list by bill date instead, with the same reset to page 1 and no chart request.
        tv_time_rank.setOnClickListener {
            sortField = "bill_date"
            tv_time_rank.setBackgroundResource(R.drawable.jd_chart_item_bg)
            tv_money_rank.setBackgroundResource(R.drawable.jd_chart_item_bg2)
            //请求排名数据
            if (currentAmount.isNotEmpty()) {
                isRefresh = true
                isMoreLoa = false
                pageNum = 1
                if (isInternetAvailable()) {
                    showProgressDialog(R.string.loading)
                    requestBillList(BigDecimal(currentAmount))
                }else{
                    showToast("网络连接失败")
                }
            }
        }
    }

    /**
     * Reads the screen's inputs. When an extra is missing, the defaults are year 2021, billType 1
     * and statisticsMode 1. It then sets up both lists and fetches the selectable periods, which
     * start the first chart and list load.
     */
    override fun initView(savedInstanceState: Bundle?) {
        JDStatusBarUtil.setPaddingSmart(this, rl_title)
        //友盟统计
        MobclickAgent.onEvent(this, "billDetail")
        //获取传值
        billName = intent.getStringExtra("billName")
        year = intent.getIntExtra("year", 2021)
        billType = intent.getIntExtra("billType",1)
        statisticsMode = intent.getIntExtra("statisticsMode",1)
        tv_title.text = billName
        // billType 1 shows the income ranking heading; any other value shows the spending heading.
        if (billType == 1){
            tv_hint.text = "收入排行榜"
        }else{
            tv_hint.text = "支出排行榜"
        }
        //时间列表
        val linearLayoutManager = LinearLayoutManager(this)
        // The period strip scrolls sideways, and the bill list below it scrolls vertically.
        linearLayoutManager.orientation = LinearLayoutManager.HORIZONTAL
        rv_time.layoutManager = linearLayoutManager
        jDBillTimeAapter = BillTimeAdapter()
        rv_time.adapter = jDBillTimeAapter
        val linearLayoutManagerSingle = LinearLayoutManager(this)
        linearLayoutManagerSingle.orientation = LinearLayoutManager.VERTICAL
        rv_bill_detail.layoutManager = linearLayoutManagerSingle
        // The header is inflated with no parent, so its root layout parameters come from the
        // adapter that holds it.
        val headerView =
            LayoutInflater.from(this)
                .inflate(R.layout.jd_fragment_bill_details_header, null)
        // The list adapter is built with billType so its rows match income or spending.
        MSBillChartDetailsAapter = BillChartDetailsAdapter(billType)
        rv_bill_detail.adapter = MSBillChartDetailsAapter
        MSBillChartDetailsAapter!!.addHeaderView(headerView)
        class_heaer.setEnableLastTime(false)
        // One marker adapter is reused by every chart popup's RecyclerView.
        jDChartMarkerAapter = ChartMarkerAdapter()
        // Without a network connection no request is made and the screen stays empty apart from
        // the toast.
        if (isInternetAvailable()) {
            showProgressDialog(R.string.loading)
            val params: MutableMap<String, Any> = HashMap()
            params["billName"] = billName!!
            // The period request runs on the main dispatcher. On success it stores all three
            // period lists so later tab switches need no further request, styles the tab that
            // matches statisticsMode, selects the current period, and calls requestData.
            billTimeJob = CoroutineScope(Dispatchers.Main).launch {
                try {
                    val service =
                        MSRetrofitClientMS(NEW_URL).service
                    val result = service.getBillTime(params)
                    // The dialog is closed as soon as the period request returns. The chart and
                    // list loads that follow run without it.
                    dismissProgressDialog()
                    // Code 200 is success. Any other code either logs the user out when
                    // isLoginExpired accepts it, or shows the server's message.
                    if (result.code == 200) {
                        val data = result.data!!
                        monthList = data.monthList
                        weekList = data.weekList
                        yearList = data.yearList
                        // Same selection rules as the tab listeners, chosen by the mode passed in
                        // the intent: 本周 in week mode, 本月 in month mode and 今年 in year mode, with
                        // the first entry as the fallback.
                        when(statisticsMode){
                            1->{
                                tv_week.textColorResource = R.color.jd_black
                                tv_week.backgroundResource = R.drawable.jd_billchart_rb_selected
                                tv_month.textColorResource = R.color.jd_text2A2A2A
                                tv_month.backgroundResource = R.color.jd_black
                                tv_year.textColorResource = R.color.jd_text2A2A2A
                                tv_year.backgroundResource = R.color.jd_black
                                jDBillTimeAapter!!.setNewData(weekList)
                                var weekSele = weekList!![0]
                                week = weekList!![0].index
                                for (index in weekList!!.indices) {
                                    if (weekList!![index].indexName.startsWith("本周")) {
                                        jDBillTimeAapter!!.setCheckedPosition(index)
                                        weekSele = weekList!![index]
                                        week = weekList!![index].index
                                        if (weekList!!.size > 5) {
                                            rv_time.scrollToPosition(index - 2)
                                        }
                                        break
                                    }
                                }
                                weekToDate(true,weekSele.index!!)
                                weekToDate(false,weekSele.index!!)
                            }
                            2->{
                                tv_week.textColorResource = R.color.jd_text2A2A2A
                                tv_week.backgroundResource = R.color.jd_black
                                tv_month.textColorResource = R.color.jd_black
                                tv_month.backgroundResource = R.drawable.jd_billchart_rb_selected
                                tv_year.textColorResource = R.color.jd_text2A2A2A
                                tv_year.backgroundResource = R.color.jd_black
                                jDBillTimeAapter!!.setNewData(monthList)
                                monthly = monthList!![0].index
                                for (index in monthList!!.indices) {
                                    if (monthList!![index].indexName.startsWith("本月")) {
                                        jDBillTimeAapter!!.setCheckedPosition(index)
                                        monthly = monthList!![index].index
                                        if (monthList!!.size > 0) {
                                            rv_time.scrollToPosition(index - 2)
                                        }
                                        break
                                    }
                                }
                                monthToDate(true,monthly!!)
                                monthToDate(false,monthly!!)
                            }
                            3->{
                                tv_week.textColorResource = R.color.jd_text2A2A2A
                                tv_week.backgroundResource = R.color.jd_black
                                tv_month.textColorResource = R.color.jd_text2A2A2A
                                tv_month.backgroundResource = R.color.jd_black
                                tv_year.textColorResource = R.color.jd_black
                                tv_year.backgroundResource = R.drawable.jd_billchart_rb_selected
                                jDBillTimeAapter!!.setNewData(yearList)
                                year = yearList!![0].index
                                for (index in yearList!!.indices) {
                                    if (yearList!![index].indexName.startsWith("今年")) {
                                        jDBillTimeAapter!!.setCheckedPosition(index)
                                        year = yearList!![index].index
                                        if (yearList!!.size > 5) {
                                            rv_time.scrollToPosition(index - 2)
                                        }
                                        break
                                    }
                                }
                                yearToDate(true)
                                yearToDate(false)
                            }
                        }
                        jDBillTimeAapter!!.notifyDataSetChanged()
                        isRefresh = true
                        isMoreLoa = false
                        pageNum = 1
                        // Page 1 of a fresh list for the period just chosen.
                        requestData()
                    }else if (isLoginExpired(result.code, result.message)) {
                        logout(this@BillChartDetailsMSActivity)
                    } else {
                        showToast(result.message)
                    }
                } catch (e: Exception) {
                    dismissProgressDialog()
                    showToast(e.toString())

                }
            }
        }else{
            // Offline at start: the dialog is closed and the user is told the connection failed.
            dismissProgressDialog()
            showToast("网络连接失败")
        }
    }


    //请求数据
    private fun requestData(){
        //真实Data
        val params: MutableMap<String, Any> = HashMap()
        // Builds the chart query. year is always sent, week only in week mode and monthly only in
        // month mode, so year mode sends the year alone. The !! calls need the period to have been
        // chosen first by initView or a listener.
        params["year"] = year!!
        if (statisticsMode == 1) {
            params["week"] = week!!
        }else if (statisticsMode == 2){
            params["monthly"] = monthly!!
        }
        params["statisticsMode"] = statisticsMode
        params["billType"] = billType
        params["billName"] = billName!!
        // A reload cancels the one before, so every request still running can be cancelled.
        chartJob?.cancel()
        // The chart result is applied on the main thread, so the text views and the chart can be
        // set directly.
        chartJob = CoroutineScope(Dispatchers.Main).launch {
            try {
                val service =
                    MSRetrofitClientMS(NEW_URL).service
                val result = service.getBillChart(params)

                if (result.code == 200) {
                    val data = result.data!!
                    // The total is kept as text in currentAmount so that refresh, load-more and
                    // the sort buttons can pass it to requestBillList again.
                    currentAmount = data.totalAmount!!

                    if (billType == 1){
                        tv_amount.text = "总收入：${data.totalAmount}"
                    }else{
                        tv_amount.text = "总支出：${data.totalAmount}"
                    }
                    tv_mean.text = "平均值：${data.averageAmount}"
                    statisticsDataList = data.statisticsDataList
                    // Redraws the chart with the period average as a reference line.
                    setChart(data.averageAmount!!, statisticsDataList!!)

                    // The list is only requested after the chart succeeds. The progress dialog
                    // stays open until requestBillList finishes.
                    requestBillList(BigDecimal(data.totalAmount))
                    
                }else if (isLoginExpired(result.code, result.message)) {
                    // After logout the dialog is closed so it does not outlive the session.
                    logout(this@BillChartDetailsMSActivity)
                    dismissProgressDialog()
                } else {
                    dismissProgressDialog()
                    showToast(result.message)
                }
            } catch (e: Exception) {
                // A cancellation, such as from a newer requestData or onDestroy, is passed on so
                // it shows no toast and leaves the dialog alone.
                if (e is CancellationException) throw e
                dismissProgressDialog()
                showToast(e.toString())
            }
        }
    }

    //请求分类统计
    private fun requestBillList(amount: BigDecimal){
        //真实Data
        val params: MutableMap<String, Any> = HashMap()
        // Asks for page pageNum of pageSize bills of this name and type within startDate to
        // endDate, ordered by sortField. amount is the period total handed to the adapter with the
        // rows.
        params["pageNum"] = pageNum
        params["pageSize"] = pageSize
        params["billType"] = billType
        params["billName"] = billName!!
        // startDate and endDate must already be set by weekToDate, monthToDate or yearToDate, and
        // are sent as yyyy-MM-dd text.
        params["startDate"] = startDate
        params["endDate"] = endDate
        params["sortField"] = sortField
        if (isInternetAvailable()) {
            billListJob = CoroutineScope(Dispatchers.Main).launch{
                try {
                val service =
                    MSRetrofitClientMS(NEW_URL).service
                val result = service.getBillDetails(params)
                    // Both refresh indicators are finished whichever one started the request, so
                    // neither keeps spinning.
                    dismissProgressDialog()
                    refresh.finishRefresh()
                    refresh.finishLoadMore()
                // A refresh empties the list before the new page is added, while load-more keeps
                // the earlier pages and appends to them.
                if (isRefresh) {
                    billDetailsListJD.clear()
                }
                    if (result.code == 200) {
                        billDetailsListJD.addAll(result.data!!)
                        // The adapter gets the period total together with the rows.
                        MSBillChartDetailsAapter!!.setAmount(amount)
                        MSBillChartDetailsAapter!!.setNewData(billDetailsListJD)
                        MSBillChartDetailsAapter!!.notifyDataSetChanged()
                    }else if (isLoginExpired(result.code, result.message)) {
                        logout(this@BillChartDetailsMSActivity)
                    } else {
                        // A page that did not come is asked for again on the next load-more.
                        if (isMoreLoa) pageNum--
                        showToast(result.message)
                    }
                } catch (e: Exception) {
                    // Cancellation is passed on like in requestData. Any other error stops the
                    // indicators and undoes a load-more page step.
                    if (e is CancellationException) throw e
                    dismissProgressDialog()
                    refresh.finishRefresh()
                    refresh.finishLoadMore()
                    if (isMoreLoa) pageNum--
                    showToast(e.toString())

                }
            }
        }else{
            // Offline: the indicators are stopped and a load-more step is undone, so the next
            // attempt asks for the same page.
            dismissProgressDialog()
            refresh.finishRefresh()
            refresh.finishLoadMore()
            if (isMoreLoa) pageNum--
            showToast("网络连接失败")
        }
    }


    //修改日期
    fun weekToDate(flg:Boolean, week:Int){
        // flg true sets startDate to the Monday of the given week of year; flg false sets endDate
        // to six days after that Monday. Only one of the two fields changes per call, which is why
        // every caller calls it twice.
        if (flg) {
            val currentDate = Calendar.getInstance()
            // Calendar keeps the fields it is given and works out the date when time is read, from
            // YEAR, WEEK_OF_YEAR and DAY_OF_WEEK together. Week numbers follow the default
            // locale's first day of the week and minimal days in the first week.
            currentDate[Calendar.DAY_OF_WEEK] = Calendar.MONDAY //设置为周一
            currentDate[Calendar.YEAR] = year!!
            currentDate[Calendar.WEEK_OF_YEAR] = week + 0
            // yyyy-MM-dd is the form the bill-list request sends.
            val formatter2 = SimpleDateFormat("yyyy-MM-dd")
            val firstDate = formatter2.format(currentDate.time)
            startDate = firstDate
        }else{
            val currentDate = Calendar.getInstance()
            currentDate[Calendar.DAY_OF_WEEK] = Calendar.MONDAY //设置为周一
            currentDate[Calendar.YEAR] = year!!
            currentDate[Calendar.WEEK_OF_YEAR] = week + 0
            // Adding six days moves past month or year ends when needed, so a week that spans two
            // years ends in the later year.
            currentDate.add(Calendar.DAY_OF_WEEK, 6) //加六天
            val formatter2 = SimpleDateFormat("yyyy-MM-dd")
            val lastDate = formatter2.format(currentDate.time)
            endDate = lastDate
        }
    }

    fun monthToDate(flg: Boolean,monthly:Int){
        // flg true sets startDate to the first day of the month and flg false sets endDate to its
        // last day. monthly counts from 1.
        if (flg) {
            val currentDate = Calendar.getInstance()
            // Calendar months count from 0, so monthly 3 is stored as 2, which is March.
            currentDate.set(Calendar.YEAR, year!!)
            // 这个CALENDAR类中的字段月是从0到11月本身是可以加1做处理的，但是这个Calendar类的构造会自动转成正确日期COMPUTETIME的
            currentDate[Calendar.MONTH] = monthly - 1
            // getMinimum for the day of month is 1 in the Gregorian calendar, so this is the first
            // day of the month.
            currentDate[Calendar.DAY_OF_MONTH] = currentDate.getMinimum(Calendar.DAY_OF_MONTH)
            val formatter2 = SimpleDateFormat("yyyy-MM-dd")
            val firstDayOfMonth = formatter2.format(currentDate.time)
            startDate = firstDayOfMonth
        }else{
            val currentDate = Calendar.getInstance()
            currentDate[Calendar.DAY_OF_MONTH] = 1
            currentDate.set(Calendar.YEAR, year!!)
            // 这个CALENDAR类中的字段月是从0到11月本身是可以加1做处理的，但是这个Calendar类的构造会自动转成正确日期COMPUTETIME的
            currentDate[Calendar.MONTH] = monthly - 1
            // getActualMaximum is read after day 1, YEAR and MONTH are set, so it gives that month's
            // length even when today is the 31st. Example: February of a leap year gives 29.
            currentDate[Calendar.DAY_OF_MONTH] = currentDate.getActualMaximum(Calendar.DAY_OF_MONTH)
            // Formats the last day found by getActualMaximum, for example the 30th for April.
            val formatter2 = SimpleDateFormat("yyyy-MM-dd")
            val lastDayOfMonth = formatter2.format(currentDate.time)
            endDate = lastDayOfMonth
        }
    }

    fun yearToDate(flg: Boolean){
        // flg true sets startDate to the year's first day and flg false sets endDate to its last
        // day.
        if (flg) {
            val startCalendar = Calendar.getInstance()
            // clear() empties every field, so setting only YEAR leaves January 1 at midnight.
            startCalendar.clear()
            startCalendar.set(Calendar.YEAR, year!!)
            val formatter2 = SimpleDateFormat("yyyy-MM-dd")
            val firstDayOfYear = formatter2.format(startCalendar.time)
            startDate = firstDayOfYear
        }else{
            val endCalendar = Calendar.getInstance()
            endCalendar.clear()
            endCalendar.set(Calendar.YEAR, year!!)
            // Rolling the day of year back by one from day 1 wraps inside the same year without
            // changing YEAR, giving day 365, or day 366 in a leap year.
            endCalendar.roll(Calendar.DAY_OF_YEAR, -1)
            val formatter2 = SimpleDateFormat("yyyy-MM-dd")
            val lastDayOfYear = formatter2.format(endCalendar.time)
            endDate = lastDayOfYear
        }
    }

    //设置图表
    fun setChart(averageAmount: String, statisticsDataList: MutableList<JDBillChartBean.StatisticsDataList>){
        // Each entry's x is its position in the list, so a highlight's x later maps straight back
        // to statisticsDataList in the chart listeners and showChartPopup.
        val yValues = ArrayList<Entry>()//y坐标的数据
        val yLabels = java.util.ArrayList<String>()//y坐标的标签
        val yColors = java.util.ArrayList<Int>()//y坐标的Color
        val xLabels = java.util.ArrayList<String>()//x坐标的标签
        var maxMoney = "0"
        // One pass fills the points, the x labels, the circle colours and the largest amount, all
        // in list order.
        statisticsDataList.forEachIndexed{pos,it->
            yValues.add(Entry(pos.toFloat(), it.statisticsAmount.toFloat()))
            xLabels.add(it.index.toString())
            // Periods with an amount above 0 get a green circle and the rest grey, so empty
            // periods stand out.
            if (it.statisticsAmount.toFloat() > 0) {
                yColors.add(resources.getColor(R.color.jd_green))
            }else{
                yColors.add(Color.parseColor("#888888"))
            }
            // maxMoney starts at "0" and keeps the text of the largest amount, so data with
            // nothing above 0 leaves it at "0".
            if (maxMoney.toFloat() < it.statisticsAmount.toFloat()) {
                maxMoney = it.statisticsAmount
            }
            // Empty labels blank out the left axis numbers; IndexAxisValueFormatter also returns
            // an empty label for any index past the end of the list.
            yLabels.add("")
        }

        // A single data set with no legend label.
        val mySet1 = LineDataSet(yValues, "")
        mySet1.setDrawValues(false)
        mySet1.lineWidth = 2.5f
        mySet1.setCircleColors(yColors)
        mySet1.circleHoleColor = Color.parseColor("#888888")
        mySet1.setDrawFilled(true)
        mySet1.fillDrawable = resources.getDrawable(R.drawable.jd_ic_fill_bg_green)
        // A highlight colour of 0 is fully transparent, so selecting a point draws no crosshair.
        mySet1.highLightColor = 0
        val lineData = LineData(mySet1)
        // The data is set before the axes are configured; the invalidate call at the end redraws
        // with both.
        line_chart.data = lineData
        lineData.setDrawValues(false)

        //缩小折线图的X轴的字体
        val xAxis = line_chart.xAxis
        xAxis.position= XAxis.XAxisPosition.BOTTOM
        // Both the x axis and the left axis start at 0, so the first period sits on the left edge
        // and amounts are drawn from zero.
        xAxis.axisMinimum = 0f
        xAxis.textColor = Color.parseColor("#888888")
        xAxis.textSize = 10f
        xAxis.setDrawGridLines(false)

        //左侧Y轴设置
        val leftAxis = line_chart.axisLeft
        leftAxis.axisMinimum = 0f
        leftAxis.setDrawGridLines(false)
        leftAxis.valueFormatter = IndexAxisValueFormatter(yLabels)
        leftAxis.axisLineColor = Color.parseColor("#ffffff")
        //设置图例
        val legend = line_chart.legend
        legend.isEnabled = false

        //Y轴设置显示位置在左侧
        val rightAxis = line_chart.axisRight
        rightAxis.isEnabled = false
        val leftAxis1=line_chart.axisLeft
        leftAxis1.isEnabled=true

        // setChart runs again for every period, so the axis maximum and the limit lines are reset to
        // fit the new data.
        leftAxis.resetAxisMaximum()
        leftAxis.removeAllLimitLines()
        //Y轴设置限制线的，基准线
        val limitLine = LimitLine(BigDecimal(averageAmount).toFloat(), "")
        limitLine.lineWidth = 0.5f
        limitLine.enableDashedLine(20f, 10f, 0f)
        limitLine.lineColor = Color.parseColor("#cccccc")
        limitLine.labelPosition = LimitLine.LimitLabelPosition.RIGHT_TOP
        leftAxis.addLimitLine(limitLine)

        // A solid line at the largest amount, labelled with that amount's text.
        val limitLine1 = LimitLine(BigDecimal(maxMoney).toFloat(), "")
        limitLine1.lineWidth = 0.5f
        limitLine1.label = maxMoney
        limitLine1.lineColor = Color.parseColor("#cccccc")
        limitLine1.labelPosition = LimitLine.LimitLabelPosition.RIGHT_TOP
        limitLine1.textSize = 7f
        limitLine1.textColor = Color.parseColor("#888888")
        leftAxis.addLimitLine(limitLine1)


        //右下角对图表的描述，默认是有的，设置为空
        val description = line_chart.description
        description.isEnabled = false

        // The x labels are the periods' index values, such as week or month numbers.
        xAxis.valueFormatter = IndexAxisValueFormatter(xLabels)

        //是否支持手势缩放
        line_chart.setScaleEnabled(false)
        line_chart.setNoDataText("暂无数据")
        //刷新折线图让坐标轴生效
        line_chart.invalidate()
        // Draws the line in from left to right over 1000 ms.
        line_chart.animateX(1000)
    }

    /**
     * 显示图表弹窗
     * @param index        数据在统计列表中的下标
     * @param hasAmount    金额是否大于0，大于0时请求并显示账单列表，否则直接显示无金额提示
     * @param xAxis        弹窗的横向位置
     * @param yAxis        弹窗的纵向位置
     * @param amount       显示的金额
     * @param isLong       是否由长按触发
     */
    fun showChartPopup(
        index: Int,
        hasAmount: Boolean,
        xAxis: Int,
        yAxis: Int,
        amount:String,
        isLong: Boolean
    ) {
        // Analytics event for opening a chart popup.
        MobclickAgent.onEvent(this, "chartHint")
        val windowMenuView = LayoutInflater.from(this).inflate(R.layout.jd_item_bill_popup_hint, null)
        // Only one popup is shown at a time; the old one is closed before the new view replaces it
        // in popupWindow.
        if (popupWindow != null && popupWindow!!.isShowing) {
            popupWindow!!.dismiss()
        }
        // The popup is not focusable. With isOutsideTouchable set, a touch outside it closes it.
        popupWindow = PopupWindow(
            windowMenuView,
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT,
            false
        )
        popupWindow!!.isOutsideTouchable = true
        // The period under the point, whose own start and end dates scope the popup's request.
        val item = statisticsDataList!![index]

        val llUp = windowMenuView.findViewById<LinearLayout>(R.id.ll_up)
        val llDown = windowMenuView.findViewById<LinearLayout>(R.id.ll_down)
        val recyclerView = windowMenuView.findViewById<RecyclerView>(R.id.recyclerView)
        val btn_city = windowMenuView.findViewById<ImageView>(R.id.btn_city)

        val tvLastPrice = windowMenuView.findViewById<TextView>(R.id.tv_last_price)

        // With an amount, the popup asks for the top three bills of that period by amount, using
        // the item's own date range instead of startDate and endDate. Loading, showing and
        // positioning are then left to loadChartPopup.
        if (hasAmount) {
            llUp.visibility = View.GONE
            llDown.visibility = View.VISIBLE
            val linearLayoutManager = LinearLayoutManager(this)
            linearLayoutManager.orientation = LinearLayoutManager.VERTICAL
            recyclerView.layoutManager = linearLayoutManager
            recyclerView.adapter = jDChartMarkerAapter!!
            val params: MutableMap<String, Any> = HashMap()

            params["pageNum"] = 1
            params["pageSize"] = 3
            params["billType"] = billType
            params["startDate"] = item.indexStartDate!!
            params["endDate"] = item.indexEndDate!!
            params["sortField"] = "bill_amount"
            params["billName"] = billName!!
            if (isInternetAvailable()) {
                // The request runs on the main dispatcher so its result can touch the popup views.
                popupJob =  CoroutineScope(Dispatchers.Main).launch{
                    loadChartPopup(params, tvLastPrice, amount, xAxis, btn_city, windowMenuView, yAxis, isLong)
                }
            }else{
                showToast("网络连接失败")
            }

        } else {
            // Without an amount, only the upper no-amount layout is shown, and it is placed at
            // once.
            llUp.visibility = View.VISIBLE
            llDown.visibility = View.GONE

            val dm = DisplayMetrics()
            windowManager.defaultDisplay.getMetrics(dm)
            var screenWidth = dm.widthPixels
            //获取锚定控件的位置
            val location = IntArray(2)
            // The chart's position on screen; the highlight's pixel coordinates are added to it.
            line_chart.getLocationOnScreen(location)
            //测量弹窗的大小来决定位移量
                popupWindow!!.contentView.measure(0, 0)
            val yOff = popupWindow!!.contentView.measuredHeight
            val alertWidth = popupWindow!!.contentView.measuredWidth
            // The arrow offset is 21 dp. At density 3 that is 63 px.
            val arrowLocation = dp2px(21f)

            when{
                // The popup would run past the right screen edge, so the arrow is pushed right and
                // the popup moves left by as much. Example: screenWidth 1080, xAxis 1000,
                // alertWidth 300 and arrowLocation 63 give deviation = 300 - (1080 - 1000 - 63) =
                // 283 px of left margin on the arrow.
                alertWidth + xAxis > screenWidth->{
                    val deviation = alertWidth - (screenWidth - xAxis - arrowLocation)
                    val layoutParams = btn_city.layoutParams as LinearLayout.LayoutParams
                    layoutParams.setMargins(deviation, 0, 0, 0)
                    btn_city.layoutParams = layoutParams
                    popupWindow!!.showAtLocation(
                        windowMenuView,
                        Gravity.NO_GRAVITY,
                        location[0] + xAxis - 10 - deviation,
                        location[1] + yAxis - yOff
                    )
                }
                // A centred popup would run past the left edge. The popup is shifted so its left
                // lands at the chart's left minus 10 px and minus arrowLocation, and the arrow's
                // margin becomes xAxis + arrowLocation. Example: xAxis 50, arrowLocation 63 and
                // alertWidth 300 give 50 + 63 - 150 = -37, so this case applies with a margin of
                // 113.
                xAxis + arrowLocation - alertWidth / 2<0->{
                    val deviation = xAxis + arrowLocation
                    val layoutParams = btn_city.layoutParams as LinearLayout.LayoutParams

                    layoutParams.setMargins(deviation, 0, 0, 0)
                    btn_city.layoutParams = layoutParams
                    popupWindow!!.showAtLocation(
                        windowMenuView,
                        Gravity.NO_GRAVITY,
                        location[0] + xAxis - 10 - deviation,
                        location[1] + yAxis - yOff
                    )
                }
                else->{
                    // The popup is centred on the point with the arrow in the middle. Example:
                    // alertWidth 300 puts the arrow 150 px in and the popup's left edge 160 px
                    // left of the point.
                    val deviation = alertWidth / 2
                    val layoutParams = btn_city.layoutParams as LinearLayout.LayoutParams

                    layoutParams.setMargins(deviation, 0, 0, 0)
                    btn_city.layoutParams = layoutParams
                    popupWindow!!.showAtLocation(
                        windowMenuView,
                        Gravity.NO_GRAVITY,
                        location[0] + xAxis - 10 - deviation,
                        location[1] + yAxis - yOff
                    )
                }
            }

            //点击带状态时自动收回
            if (!isLong) {
                // A tap-opened popup closes itself after 2000 ms. A long-press popup is closed by
                // onChartGestureEnd instead.
                windowMenuView.postDelayed(
                    { if (popupWindow != null && popupWindow!!.isShowing) {popupWindow!!.dismiss()} },
                    2000
                )
            }

        }

    }


    /**
     * dp转px
     * @param dpVal
     */
    fun dp2px(dpVal: Float): Int {
        // Uses the system display density and adds 0.5 before truncating, which rounds to the
        // nearest pixel. 21 dp at density 2.75 is 57.75 + 0.5, which gives 58.
        return (dpVal * Resources.getSystem().displayMetrics.density + 0.5f).toInt()
    }

    override fun onDestroy() {
        super.onDestroy()
        // The request coroutines run in scopes of their own that are not tied to the activity, so
        // they are cancelled here when it is destroyed.
        chartJob?.cancel()
        billTimeJob?.cancel()
        billListJob?.cancel()
        popupJob?.cancel()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Reloads page 1 for request code 100 whatever the resultCode, so changes made on the
        // detail screen appear.
        if (requestCode == 100){
            // Reloads from page 1 through requestData, which redraws the chart and then replaces
            // the list. No progress dialog is shown for this reload.
            pageNum = 1
            isRefresh = true
            isMoreLoa = false
            requestData()
        }
    }


}
