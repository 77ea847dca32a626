/*
 * Runs a monthly ledger screen. A header shows the chosen month's income and expenditure totals,
 * and below it a list shows day header rows, each followed by that day's bills. Pulling down moves
 * to the next month and pulling up moves to the previous one. When logged in, requestData fetches
 * the month from the server; when logged out, refreshLocalData reads it from the list stored under
 * "billInfoList" in JDSharedPreUtils, and both paths end in setListData. Swipe deletion either
 * calls the server and reloads, or edits the stored copy with BigDecimal arithmetic.
 * JDFromLoginMsg events switch between the two modes.
 */
package com.cytaria.accounting.immediately.ui.home

import android.content.Intent
import android.content.res.Resources
import android.util.DisplayMetrics
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.TranslateAnimation

import androidx.recyclerview.widget.LinearLayoutManager

import com.bumptech.glide.Glide
import com.cytaria.accounting.immediately.R
import com.cytaria.accounting.immediately.api.MSRetrofitClientMS
import com.cytaria.accounting.immediately.api.NEW_URL
import com.cytaria.accounting.immediately.bean.HomeBillBean
import com.cytaria.accounting.immediately.bean.JDAllLocalBillCommitBean
import com.cytaria.accounting.immediately.bean.JDFromLoginMsg
import com.cytaria.accounting.immediately.bean.JDLocalBillInfo
import com.cytaria.accounting.immediately.bean.JDUserBeanMsg
import com.cytaria.accounting.immediately.ui.base.BaseMSFragment
import com.cytaria.accounting.immediately.ui.guide.MSGuideViewHelper
import com.cytaria.accounting.immediately.ui.home.bill.AppendBillMSActivity
import com.cytaria.accounting.immediately.ui.home.bill.BillChartMSActivity
import com.cytaria.accounting.immediately.ui.home.bill.BillDetailsMSActivity
import com.cytaria.accounting.immediately.ui.home.bill.BillMSActivity
import com.cytaria.accounting.immediately.ui.home.out.OutToMSActivity
import com.cytaria.accounting.immediately.ui.home.setting.SettingAllMSActivity
import com.cytaria.accounting.immediately.ui.home.user.UserInfoMSActivity
import com.cytaria.accounting.immediately.util.JDCornerTransform
import com.cytaria.accounting.immediately.util.JDMmkvUtil
import com.cytaria.accounting.immediately.util.JDRxUtils
import com.cytaria.accounting.immediately.util.JDSharedPreUtils
import com.cytaria.accounting.immediately.util.SPUtils
import com.cytaria.accounting.immediately.util.isInternetAvailable
import com.scwang.smart.refresh.footer.ClassicsFooter
import com.umeng.analytics.MobclickAgent
import com.yanzhenjie.recyclerview.SwipeMenuItem

import java.math.BigDecimal
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Calendar
import java.util.LinkedHashMap

import kotlinx.android.synthetic.main.fragment_home_ms.*
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

import com.app.base.common.adapter.HomeMonthBillAdapter
import app.session.UserSession
import app.session.checkLogin
import app.session.isLoggedIn
import app.session.isLoginExpired
import app.session.showToast

/**
 * 账单：头部，展示本年，本月支出，收入
 * 底部，展示详细的账单信息列表
 */
class HomeMSFragment : BaseMSFragment() {

    /**
     * Month after chooseMonth, in "yyyy-MM" form. It starts as the calendar month after today,
     * then setListData replaces it with the loaded data's nextMonth. An empty string means there
     * is no later month, and the pull-down handler then only makes its two refresh calls and keeps
     * chooseMonth.
     */
    var nextMonth: String = "" //下个月
    /**
     * Month before chooseMonth, kept the same way as nextMonth; when logged in, the pull-up
     * handler moves chooseMonth here and requests it.
     */
    var lastMonth: String = "" //上个月
    /**
     * Flat rows for the adapter: a header HomeSection for each day, followed by one HomeSection
     * per bill of that day. An adapter position therefore indexes straight into this list in the
     * swipe and click handlers.
     */
    var dataList = mutableListOf<HomeSection>() //页面数据
    /**
     * Built once in initView around dataList; setListData refills that same list and notifies the
     * adapter.
     */
    var jDHomeMonthBillAapter: HomeMonthBillAdapter? = null
    /**
     * Month currently shown, as "yyyy-MM". It is matched against JDLocalBillInfo.date in the local
     * store and passed to getMonthBill on the server, so both sources key on this exact text.
     */
    var chooseMonth: String = "" //选择月份
    /**
     * Holds the coroutine from the latest requestData call; each new call overwrites it, and
     * onDestroyView cancels whatever it holds, together with the jobs below.
     */
    private var launch: Job? = null
    private var deleteBillJob: Job? = null
    private var deleteDayBillJob: Job? = null
    private var uploadJob: Job? = null
    private var tokenJob: Job? = null
    /**
     * isRefresh and isLoadMore choose the entry animation in setListData. The pull-down handler
     * sets only isRefresh and the pull-up handler sets only isLoadMore; every other loader clears
     * both, so a plain reload draws without animating.
     */
    var isRefresh: Boolean = false
    var isLoadMore: Boolean = false

    override fun setLayoutResId(): Int {
        return R.layout.fragment_home_ms
    }

    /**
     * Sets the starting month, builds the swipe menu and list, and tunes the pull controls. When
     * logged in and online it loads the month from the server. When logged out it calls
     * getUserBean, whose success and exception paths continue into refreshUI.
     */
    override fun initView() {
        // onEvent receives JDFromLoginMsg only while this registration lasts; onDestroyView undoes
        // it.
        EventBus.getDefault().register(this)//EventBus 注册
        //引导
        val isFirst = SPUtils.getInstance().getBoolean("isFirst", false)
        // The flag is saved before the guide is shown, so the guide appears on the first launch
        // only, however that first showing ends.
        if (!isFirst) {
            SPUtils.getInstance().put("isFirst", true)
            MSGuideViewHelper(activity).addView(R.id.iv_append_bill, 0).addView(R.id.ll_month_choose, 1)
                .listenter().dismiss { }.show()
        }
        // chooseMonth starts at the current month, and its "yyyy-MM" text is split on "-" into the
        // year and month labels.
        val calendar: Calendar = Calendar.getInstance()
        val simpleDateFormat = SimpleDateFormat("yyyy-MM")
        chooseMonth = simpleDateFormat.format(calendar.time)
        val dateStr = chooseMonth.split("-")
        tv_year.text = dateStr[0]
        tv_month.text = dateStr[1]
        // Calendar.add rolls over the year, so one month back from January is December of the year
        // before. These two values only last until setListData replaces them.
        val bLastM: Calendar = Calendar.getInstance()
        bLastM.add(Calendar.MONTH, -1)
        lastMonth = simpleDateFormat.format(bLastM.time)
        val cNextM: Calendar = Calendar.getInstance()
        cNextM.add(Calendar.MONTH, +1)
        nextMonth = simpleDateFormat.format(cNextM.time)
        Log.d("hahah", "${lastMonth}....$nextMonth")
        val layoutManager = LinearLayoutManager(activity)
        layoutManager.orientation = LinearLayoutManager.VERTICAL
        rv_month_bill.layoutManager = layoutManager
        //右侧删除菜单
        rv_month_bill.setSwipeMenuCreator { _, swipeRightMenu, viewType ->
            MobclickAgent.onEvent(activity, "deleteBill")
            val deleteItem = SwipeMenuItem(activity)
            deleteItem.鬚蠶矡糴(resources.getColor(R.color.c_FF5A5A))
            deleteItem.setText("删除")
            deleteItem.貜鬚鷙(resources.getColor(R.color.jd_black))
            deleteItem.鷙蠶龘籲龘矡鼕齇(dp2px(67f))
            deleteItem.爩颱(ViewGroup.LayoutParams.MATCH_PARENT)
            swipeRightMenu.addMenuItem(deleteItem)
        }
        // The menu position is used as an index into dataList. A row with dailyBillDetail set is a
        // day header and deletes the whole day; any other row deletes the single bill in
        // userAccountBook.
        rv_month_bill.setOnItemMenuClickListener { closeable, adapterPosition ->
            closeable.closeMenu()
            MobclickAgent.onEvent(activity, "deleteBill")
            val section: HomeSection = dataList[adapterPosition]
            if (section.dailyBillDetail != null) {
                val dailyBillDe: HomeBillBean.DailyBillDetail =
                    section.dailyBillDetail!!
                val dayBillId = dailyBillDe.id

                // When logged in, the server deletes the day and the month is fetched again. When
                // logged out, the stored list is edited in memory, saved back, and redrawn.
                if (isLoggedIn()) {
                    deleteDayBill(dayBillId)
                } else {
                    val accountBooksData: MutableList<JDLocalBillInfo>? =
                        JDSharedPreUtils.getInstance()
                            .getDataList("billInfoList")
                    if (accountBooksData != null) {
                        // isDelete limits the change to the first day in chooseMonth whose id
                        // matches. Entries for other months are read but never modified.
                        var isDelete = false
                        for (i in accountBooksData.indices) {
                            val bookBean: JDLocalBillInfo = accountBooksData[i]
                            if (chooseMonth == bookBean.date) {
                                if (!isDelete) {
                                    val accountBooksList: HomeBillBean =
                                        bookBean.homeBillBean!!
                                    val dayBillList =
                                        accountBooksList.dailyBillDetailList!!
                                    val totalIncome: String =
                                        accountBooksList.totalIncomeAmount!!
                                    val totalExpend: String =
                                        accountBooksList.totalExpenditureAmount!!
                                    for (it in dayBillList) {
                                        if (it.id == dayBillId) {
                                            if (!isDelete) {
                                                val billIncome = it.incomeAmount
                                                val billExpend: String =
                                                    it.expenditureAmount
                                                // The month totals lose that day's amounts. For
                                                // example, a total income of "500" minus a day
                                                // income of "120" gives "380". Working on the
                                                // decimal strings with BigDecimal keeps the result
                                                // exact, with no floating-point drift.
                                                val totalIncomeResult: String =
                                                    BigDecimal(totalIncome).subtract(
                                                        BigDecimal(billIncome)
                                                    ).toString()
                                                accountBooksList.totalIncomeAmount =
                                                    totalIncomeResult
                                                val totalExpendResult: String =
                                                    BigDecimal(totalExpend).subtract(
                                                        BigDecimal(billExpend)
                                                    ).toString()
                                                accountBooksList.totalExpenditureAmount =
                                                    totalExpendResult
                                                // The break right after the removal leaves the
                                                // for-each loop before its iterator advances over
                                                // the changed list, which can otherwise throw
                                                // ConcurrentModificationException.
                                                dayBillList.remove(it)
                                                isDelete = true
                                                break
                                            }
                                        }
                                    }
                                }
                            }
                        }
                        // The whole list is written back even if nothing matched. refreshLocalData
                        // then redraws chooseMonth from the saved data.
                        JDSharedPreUtils.getInstance()
                            .setDataList("billInfoList", accountBooksData)
                        isRefresh = false
                        isLoadMore = false
                        refreshLocalData()
                    }
                }
            } else {
                // A bill row carries its own id, the id of its day, its amount and its type name.
                // The amount is subtracted from the day total and the month total on the side that
                // the type name selects.
                val accountBookId: Long = section.userAccountBook!!.id
                val dayBillId: Long = section.userAccountBook!!.dailyBillId
                val accountBookMoney: String =
                    section.userAccountBook!!.billAmount
                val accountBookType: String =
                    section.userAccountBook!!.billTypeName
                if (isLoggedIn()) {
                    // Server deletion: on success deleteBill calls requestData for chooseMonth.
                    deleteBill(accountBookId) //直接删除账单
                } else {
                    //从本地获取所有数据,对应账单更新
                    val accountBooksData: MutableList<JDLocalBillInfo>? =
                        JDSharedPreUtils.getInstance()
                            .getDataList("billInfoList")
                    if (accountBooksData != null) {
                        // The lookup goes from the month (chooseMonth) to the day (dailyBillId) to
                        // the bill (accountBookId). isDelete stops any change after the first hit.
                        var isDelete = false
                        for (i in accountBooksData.indices) {
                            val bookBean: JDLocalBillInfo = accountBooksData[i]
                            if (chooseMonth == bookBean.date) {
                                if (!isDelete) {
                                    val accountBooksList: HomeBillBean =
                                        bookBean.homeBillBean!!
                                    val dayBillList =
                                        accountBooksList.dailyBillDetailList!!
                                    for (it in dayBillList) {
                                        if (it.id == dayBillId) {
                                            if (!isDelete) {
                                                val dayBillLists =
                                                    it.userAccountBooks!!
                                                for (accountBook in dayBillLists) {
                                                    if (accountBook.id == accountBookId) {
                                                        if (!isDelete) {
                                                            // Only the type name "收入" counts as income; any
                                                            // other name is subtracted from expenditure. For
                                                            // example, day income "300" minus a bill of "50"
                                                            // gives "250", and the month's total income drops by
                                                            // the same 50.
                                                            if (accountBookType == "收入") {
                                                                //删除这条账单，计算对应的每日收入和支出，每月总收入和支出
                                                                val dayIncome = it.incomeAmount
                                                                //更新每日账单
                                                                val dayIncomeResult: String =
                                                                    BigDecimal(dayIncome).subtract(
                                                                        BigDecimal(
                                                                            accountBookMoney
                                                                        )
                                                                    )
                                                                        .toString()
                                                                it.incomeAmount = dayIncomeResult
                                                                //更新每月账单
                                                                val totalIncome: String =
                                                                    accountBooksList.totalIncomeAmount!!
                                                                val totalIncomeResult: String =
                                                                    BigDecimal(totalIncome).subtract(
                                                                        BigDecimal(
                                                                            accountBookMoney
                                                                        )
                                                                    )
                                                                        .toString()
                                                                accountBooksList.totalIncomeAmount =
                                                                    totalIncomeResult
                                                            } else {
                                                                //删除这条账单，计算对应的每日收入和支出，每月总收入和支出
                                                                val dayExpend = it.expenditureAmount
                                                                //更新每日账单
                                                                val dayExpendResult: String =
                                                                    BigDecimal(dayExpend).subtract(
                                                                        BigDecimal(
                                                                            accountBookMoney
                                                                        )
                                                                    )
                                                                        .toString()
                                                                it.expenditureAmount =
                                                                    dayExpendResult
                                                                //更新每月账单
                                                                val totalExpend: String =
                                                                    accountBooksList.totalExpenditureAmount!!
                                                                val totalExpendResult: String =
                                                                    BigDecimal(totalExpend).subtract(
                                                                        BigDecimal(
                                                                            accountBookMoney
                                                                        )
                                                                    )
                                                                        .toString()
                                                                accountBooksList.totalExpenditureAmount =
                                                                    totalExpendResult
                                                            }
                                                            // Removing the bill and then breaking ends the bill
                                                            // loop before its iterator moves past the change.
                                                            dayBillLists.remove(accountBook)
                                                            isDelete = true
                                                            break
                                                        }
                                                    }
                                                }
                                                //如果当前日期账单没有数据了，才删除整个当前日期对象
                                                if (dayBillLists.size == 0) {
                                                    dayBillList.remove(it)
                                                    break
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                        // The list is saved whether or not a bill matched, then redrawn for the
                        // same month with both animation flags cleared.
                        JDSharedPreUtils.getInstance()
                            .setDataList("billInfoList", accountBooksData)
                        //重新加载数据
                        isRefresh = false
                        isLoadMore = false
                        refreshLocalData()
                    }
                }
            }
        }
        // The adapter holds dataList. setListData clears and refills this same list, so no new
        // list needs to be handed over, except after onEvent(-1) replaces the list.
        jDHomeMonthBillAapter = HomeMonthBillAdapter(dataList)
        rv_month_bill.adapter = jDHomeMonthBillAapter
        class_header.鱅爩鼕颱鬚鼕(false)
        // The ClassicsFooter texts are set on the class, not on an instance, so they apply to
        // every ClassicsFooter. They say that pulling up shows the previous month, which matches
        // the load-more handler moving to lastMonth.
        ClassicsFooter.齇籲鱅蠶籲竈鬚颱癵 = "上拉查看上月数据"
        ClassicsFooter.貜矡颱 = "上拉查看上月数据"
        ClassicsFooter.竈鼕鷙蠶爩癵 = "...正在加载..."
        ClassicsFooter.鬚鷙爩爩鱅 = "...正在加载..."
        //下拉刷新控件参数
        refresh.簾籲貜鼕癵(100f)
        refresh.齇籲鱅蠶籲竈鬚颱癵(100f)
        refresh.癵鱅籲糴糴鷙蠶(1.5f)
        refresh.鬚鷙爩爩鱅(1.5f)
        refresh.鬚癵鼕蠶(1.0f)
        refresh.竈鼕鷙蠶爩癵(1.0f)
        // When logged in, the name label first shows the stored phone number and then the nickname
        // if one exists; the avatar is loaded only when headPicture is non-empty.
        if (isLoggedIn()) {
            ll_no_login_hint.visibility = View.GONE
            val userPhone = com.cytaria.accounting.immediately.util.JDMmkvUtil.getString("phone")
            tv_name.text = userPhone
            val userInfo = UserSession.getInstance().userBean
            if (userInfo != null) {
                val name = userInfo.nickname
                if (name != null) {
                    tv_name.text = name
                }
                if (!userInfo.headPicture.isNullOrEmpty()) {
                    // dip2px(90) gives a Float radius; at density 2.0 that is 90 × 2.0 + 0.5 =
                    // 180.5.
                    val cornerTransform = JDCornerTransform(context, dip2px(90))
                    cornerTransform.setExceptCorner(false, false, false, false)

                    Glide.with(this).load(userInfo.headPicture).transform(cornerTransform)
                        .into(iv_head)
                }
            }
            if (isInternetAvailable()) {
                // requestData dismisses this dialog on every outcome: success, error code,
                // exception and no network.
                showProgressDialog(R.string.loading)
                //请求网络请求账单或网络异常或重新登录则直接走服务器数据
                isRefresh = false
                isLoadMore = false
                requestData()
            } else {
                showToast("网络连接失败")
            }
        } else {
            // When logged out, a token is requested first; refreshUI then draws local data if the
            // user is still logged out.
            getUserBean()
        }
    }

    /**
     * Wires the pull-to-page handlers, the row and button clicks. The adapter is read with !!, so
     * initView must have built it first.
     */
    override fun initData() {
        // Pulling down moves to the next month.
        refresh.setOnRefreshListener {
            isRefresh = true
            isLoadMore = false
            if (isLoggedIn()) {
                // With no next month there is nothing to load, so only the two refresh calls run
                // and the labels keep the current month.
                if (nextMonth.isEmpty()) {
                    refresh.鬚蠶矡糴()
                    refresh.蠶爩竈糴鬚籲鬚()
                } else {
                    // The labels switch before the response arrives. If the request fails,
                    // chooseMonth and the labels already name the new month while the list still
                    // shows the old one.
                    chooseMonth = nextMonth
                    val dateStr = chooseMonth.split("-")
                    tv_year.text = dateStr[0]
                    tv_month.text = dateStr[1]
                    requestData()
                }
            } else {
                // When logged out, the target is the first stored entry, in stored order, whose
                // month is later than chooseMonth. compareDate(chooseMonth, date) is true when
                // chooseMonth comes first, and isChooseMonth stops the search at that first hit.
                val accountBooksData: MutableList<JDLocalBillInfo>? =
                    JDSharedPreUtils.getInstance().getDataList("billInfoList")
                if (accountBooksData != null) {
                    var isChooseMonth = false
                    var findMonth = ""
                    for (i in accountBooksData.indices) {
                        if (!isChooseMonth) {
                            val bookBean: JDLocalBillInfo = accountBooksData[i]
                            if (chooseMonth != bookBean.date) {
                                if (compareDate(chooseMonth, bookBean.date)) {
                                    isChooseMonth = true

                                    findMonth = bookBean.date //查找到当前月份即有上一月或下一月
                                }
                            }
                        }

                    }
                    // findMonth stays empty when no later month is stored, and then only the two
                    // refresh calls run.
                    if (findMonth.isNotEmpty()) {
                        chooseMonth = findMonth
                        val dateStr = chooseMonth.split("-")
                        tv_year.text = dateStr[0]
                        tv_month.text = dateStr[1]
                        refreshLocalData()
                    } else {
                        refresh.鬚蠶矡糴()
                        refresh.蠶爩竈糴鬚籲鬚()
                    }
                } else {
                    //提示记一笔
                    tv_income.text = "0"
                    tv_expend.text = "0"
                    rv_month_bill.visibility = View.GONE
                    ll_month_no_bill.visibility = View.VISIBLE
                    refresh.鬚蠶矡糴()
                    refresh.蠶爩竈糴鬚籲鬚()
                }
            }
        }
        refresh.糴籲貜鱅鱅竈蠶(false)
        // Pulling up moves to the previous month.
        refresh.setOnLoadMoreListener {
            isRefresh = false
            isLoadMore = true
            if (isLoggedIn()) {
                if (lastMonth.isEmpty()) {
                    refresh.鬚蠶矡糴()
                    refresh.蠶爩竈糴鬚籲鬚()
                } else {
                    chooseMonth = lastMonth
                    val dateStr = chooseMonth.split("-")
                    tv_year.text = dateStr[0]
                    tv_month.text = dateStr[1]
                    requestData()
                }
            } else {
                // findMonth starts as chooseMonth and becomes the last stored entry, in stored
                // order, whose month is earlier. If no earlier month exists it stays chooseMonth,
                // so the same month is drawn again.
                val accountBooksData: MutableList<JDLocalBillInfo>? =
                    JDSharedPreUtils.getInstance().getDataList("billInfoList")
                var findMonth = chooseMonth
                if (accountBooksData != null) {
                    for (i in accountBooksData.indices) {
                        val bookBean: JDLocalBillInfo = accountBooksData[i]
                        if (chooseMonth != bookBean.date) {
                            if (compareDate(bookBean.date, chooseMonth)) {
                                findMonth = bookBean.date //查找到当前月份即有上一月或下一月
                            }
                        }
                    }
                    if (findMonth.isNotEmpty()) {
                        chooseMonth = findMonth
                        val dateStr = chooseMonth.split("-")
                        tv_year.text = dateStr[0]
                        tv_month.text = dateStr[1]
                        refreshLocalData()
                    } else {
                        refresh.鬚蠶矡糴()
                        refresh.蠶爩竈糴鬚籲鬚()
                    }
                } else {
                    //提示记一笔
                    tv_income.text = "0"
                    tv_expend.text = "0"
                    rv_month_bill.visibility = View.GONE
                    ll_month_no_bill.visibility = View.VISIBLE
                    refresh.鬚蠶矡糴()
                    refresh.蠶爩竈糴鬚籲鬚()
                }
            }
        }
        // Only taps on the ll_info child open the detail screen, and day header rows
        // (userAccountBook null) are ignored. Request code 100 makes onActivityResult reload the
        // month when the user comes back.
        jDHomeMonthBillAapter!!.setOnItemClickListener { _, view, position ->
            val id = view.id
            if (id == R.id.ll_info) {
                val section: HomeSection = dataList[position]
                if (section.userAccountBook != null) {
                    val bookBean = section.userAccountBook
                    val intent = Intent(context, BillDetailsMSActivity::class.java)
                    intent.putExtra("billId", bookBean!!.id)
                    intent.putExtra("dailyBillId", bookBean.dailyBillId)
                    intent.putExtra("billTypeName", bookBean.billTypeName)
                    intent.putExtra("billName", bookBean.billName)
                    intent.putExtra("billAmount", bookBean.billAmount.toString())
                    intent.putExtra("billDate", bookBean.billDate)
                    intent.putExtra("remarks", bookBean.remarks)
                    intent.putExtra("chooseMonth", chooseMonth)
                    startActivityForResult(intent, 100)
                }
            }
        }
        // Adding a bill needs no login check. Request code 100 reloads the month when the user
        // returns, from the server or from local data.
        JDRxUtils.doubleClick(iv_append_bill, object : JDRxUtils.OnEvent {
            override fun onEventClick() {
                startActivityForResult(
                    Intent(activity, AppendBillMSActivity::class.java),
                    100
                )
            }
        })
        //登录状态刷新
        JDRxUtils.doubleClick(ll_no_login_hint, object : JDRxUtils.OnEvent {
            // The hint is hidden only when checkLogin(1) returns true; otherwise it stays visible.
            override fun onEventClick() {
                if (requireActivity().checkLogin(1)) {
                    ll_no_login_hint.visibility = View.GONE
                } else {
                    ll_no_login_hint.visibility = View.VISIBLE
                }
            }
        })

        JDRxUtils.doubleClick(ll_info, object : JDRxUtils.OnEvent {
            override fun onEventClick() {
                // Request code 1000 sends the returned name to the branch in onActivityResult that
                // updates the label.
                if (requireActivity().checkLogin(1)) {
                    val intent = Intent(activity, UserInfoMSActivity::class.java)
                    startActivityForResult(intent, 1000)
                }
            }
        })

        JDRxUtils.doubleClick(iv_search, object : JDRxUtils.OnEvent {
            override fun onEventClick() {
                // Search, like append and chart, uses request code 100, so returning from it
                // reloads chooseMonth.
                if (requireActivity().checkLogin(1)) {
                    MobclickAgent.onEvent(activity, "search")
                    startActivityForResult(
                        Intent(activity, SearchMSActivity::class.java),
                        100
                    )
                }
            }
        })
        JDRxUtils.doubleClick(tv_bill, object : JDRxUtils.OnEvent {
            override fun onEventClick() {
                if (requireActivity().checkLogin(
                        1
                    )
                ) {
                    MobclickAgent.onEvent(activity, "bill")
                    val billIntent = Intent(activity, BillMSActivity::class.java)
                    // The bill screen and the budget screen both receive chooseMonth, so they open
                    // on the month shown here.
                    billIntent.putExtra("chooseMonth", chooseMonth)
                    startActivity(billIntent)
                }
            }
        })
        JDRxUtils.doubleClick(tv_chart, object : JDRxUtils.OnEvent {
            override fun onEventClick() {
                if (requireActivity().checkLogin(1)) {
                    startActivityForResult(
                        Intent(activity, BillChartMSActivity::class.java),
                        100
                    )
                }
            }
        })
        JDRxUtils.doubleClick(tv_budget, object : JDRxUtils.OnEvent {
            override fun onEventClick() {
                if (requireActivity().checkLogin(1)) {
                    val intent = Intent(activity, BudgetMSActivity::class.java)
                    intent.putExtra("month", chooseMonth)
                    startActivity(intent)
                }
            }
        })
        JDRxUtils.doubleClick(tv_export, object : JDRxUtils.OnEvent {
            override fun onEventClick() {
                // The export event is sent before the login check, so it also counts taps by
                // logged-out users.
                MobclickAgent.onEvent(activity, "outTo")
                if (requireActivity().checkLogin(1)) {
                    startActivity(
                        Intent(activity, OutToMSActivity::class.java)
                    )
                }
            }
        })
        // The clock and settings screens open without a login check.
        JDRxUtils.doubleClick(tv_message, object : JDRxUtils.OnEvent {
            override fun onEventClick() {
                MobclickAgent.onEvent(activity, "clock")
                startActivity(
                    Intent(activity, ClockMSActivity::class.java)
                )
            }
        })
        // The month chooser gets the fragment itself.
        JDRxUtils.doubleClick(ll_month_choose, ChooseMonthClickListener(this))
        JDRxUtils.doubleClick(iv_setting, object : JDRxUtils.OnEvent {
            override fun onEventClick() {
                startActivity(Intent(activity, SettingAllMSActivity::class.java))
            }
        })
    }

    /**获取token和用户信息*/
    fun getUserBean() {
        // Asks the server for a token and a user bean. The stored token is sent only when it is
        // non-empty; otherwise the request carries no parameters.
        val params: MutableMap<String, String> = LinkedHashMap()
        val token = SPUtils.getInstance().getString("token", "")
        if (token.isNotEmpty()) {
            params["token"] = token
        }
        // The coroutine runs on the main dispatcher, so the view updates after the suspend call
        // need no thread switch.
        tokenJob = CoroutineScope(Dispatchers.Main).launch {
            try {
                val result = MSRetrofitClientMS(NEW_URL).service.getToken(params)
                // A 200 response with data stores the new token and user, then refreshUI picks
                // server or local data based on the new login state. A 200 response without data
                // changes nothing.
                if (result.code == 200) {
                    if (result.data != null) {
                        //更新token以及刷新页面数据
                        SPUtils.getInstance().put("token", result.data!!.token)
                        UserSession.getInstance().userBean = result.data
                        refreshUI()
                    }
                } else if (result.code == 501) {
                    if (!result.message.isNullOrEmpty()) {
                        if (result.message == "请先登录") {
                            SPUtils.getInstance().put("token", "")
                            UserSession.getInstance().userBean = null
                            EventBus.getDefault()
                                .post(JDFromLoginMsg(-1))
                            JDSharedPreUtils.getInstance()
                                .clearAllData()
                            com.cytaria.accounting.immediately.util.JDMmkvUtil.set(
                                "phone",
                                ""
                            )
                            showToast("登录失效，请重新登录")
                            EventBus.getDefault()
                                .post(JDUserBeanMsg(2))
                        }
                    }
                }
            } catch (e: Exception) {
                // Only a thrown exception dismisses the progress dialog here. The screen still
                // shows what it has: local bills while logged out.
                if (e is CancellationException) throw e
                // Cancellation from onDestroyView is rethrown just above this line, so this path,
                // which reaches views through refreshUI, runs only when the request itself fails.
                dismissProgressDialog()
                showToast("$e")
                refreshUI()
            }

        }

    }

    /**获取账单信息*/
    fun requestData() {
        // Loads chooseMonth from the server. Offline, the dialog and the refresh calls are
        // finished at once and nothing is redrawn.
        if (isInternetAvailable()) {
            launch = CoroutineScope(Dispatchers.Main).launch {
                try {
                    val result =
                        com.cytaria.accounting.immediately.api.MSRetrofitClientMS(NEW_URL).service.getMonthBill(
                            chooseMonth
                        )
                    // The dialog and the two refresh calls are finished before the code is
                    // checked, so success and error codes both clear them.
                    dismissProgressDialog()
                    refresh.鬚蠶矡糴()
                    refresh.蠶爩竈糴鬚籲鬚()
                    if (result.code == 200) {
                        // If data is not a HomeBillBean, the cast throws; the catch below then
                        // shows the exception text.
                        val accountBookBeans = (result.data as HomeBillBean)
                        setListData(accountBookBeans)
                    } else {
                        // isLoginExpired decides from the code and message. On expiry the phone,
                        // token, user and local bills are cleared, the -1 event resets this
                        // screen, and getUserBean asks for a new token.
                        if (isLoginExpired(
                                result.code,
                                result.message
                            )
                        ) {
                            showToast("登录失效，请重新登录")
                            com.cytaria.accounting.immediately.util.JDMmkvUtil.set(
                                "phone",
                                ""
                            )
                            SPUtils.getInstance().put("token", "")
                            UserSession.getInstance().userBean = null
                            EventBus.getDefault()
                                .post(JDFromLoginMsg(-1))
                            JDSharedPreUtils.getInstance()
                                .clearAllData()
                            getUserBean()
                        } else {
                            showToast(result.message)
                        }
                    }
                } catch (e: Exception) {
                    dismissProgressDialog()
                    refresh.鬚蠶矡糴()
                    refresh.蠶爩竈糴鬚籲鬚()
                    showToast("$e")
                }

            }
        } else {
            showToast("网络连接失败")
            dismissProgressDialog()
            refresh.鬚蠶矡糴()
            refresh.蠶爩竈糴鬚籲鬚()
        }
    }

    /**删除账单*/
    private fun deleteBill(billId: Long) {
        // Deletes one bill on the server. Success goes through requestData, which also finishes
        // the refresh calls. Every failure path dismisses the dialog itself.
        if (isInternetAvailable()) {
            deleteBillJob = CoroutineScope(Dispatchers.Main).launch {
                try {
                    val result = MSRetrofitClientMS(NEW_URL).service.deleteBill(billId)
                    if (result.code == 200) {
                        showToast("删除成功")
                        isRefresh = false
                        isLoadMore = false
                        // The animation flags are cleared so that the reloaded month appears in
                        // place.
                        requestData()
                    } else {
                        if (isLoginExpired(
                                result.code,
                                result.message
                            )
                        ) {
                            dismissProgressDialog()
                            //清除用户信息，提示业务逻辑正常范畴的statusCode和message
                            com.cytaria.accounting.immediately.util.JDMmkvUtil.set(
                                "phone",
                                ""
                            )
                            SPUtils.getInstance().put("token", "")
                            UserSession.getInstance().userBean = null
                            EventBus.getDefault()
                                .post(JDFromLoginMsg(-1))
                            JDSharedPreUtils.getInstance()
                                .clearAllData()
                            showToast("登录失效，请重新登录")
                            getUserBean()
                        } else {
                            dismissProgressDialog()
                            showToast(result.message)
                        }
                    }
                } catch (e: Exception) {
                    dismissProgressDialog()
                    showToast("$e")
                }

            }
        } else {
            dismissProgressDialog()
            showToast("网络连接失败")
        }
    }

    /**删除每日账单*/
    private fun deleteDayBill(dailyBillId: Long) {
        // Follows the same steps as deleteBill, but sends a day's id so that the whole day is
        // deleted.
        if (isInternetAvailable()) {
            deleteDayBillJob = CoroutineScope(Dispatchers.Main).launch {
                try {
                    val result = MSRetrofitClientMS(NEW_URL).service.deleteDayBill(dailyBillId)
                    if (result.code == 200) {
                        showToast("删除成功")
                        isRefresh = false
                        isLoadMore = false
                        requestData()
                    } else {
                        if (isLoginExpired(
                                result.code,
                                result.message
                            )
                        ) {
                            dismissProgressDialog()
                            //清除用户信息，提示业务逻辑正常范畴的statusCode和message
                            com.cytaria.accounting.immediately.util.JDMmkvUtil.set(
                                "phone",
                                ""
                            )
                            SPUtils.getInstance().put("token", "")
                            UserSession.getInstance().userBean = null
                            EventBus.getDefault()
                                .post(JDFromLoginMsg(-1))
                            JDSharedPreUtils.getInstance()
                                .clearAllData()
                            showToast("登录失效，请重新登录")
                            getUserBean()
                        } else {
                            dismissProgressDialog()
                            showToast(result.message)
                        }
                    }
                } catch (e: Exception) {
                    dismissProgressDialog()
                    showToast("$e")
                }

            }
        } else {
            dismissProgressDialog()
            showToast("网络连接失败")
        }
    }

    /**
     * Chooses the data source from the current login state. When logged in it shows the user, then
     * fetches the month if online, or only shows a toast if offline. When logged out it redraws
     * chooseMonth from the local store.
     */
    fun refreshUI() {
        if (isLoggedIn()) {
            ll_no_login_hint.visibility = View.GONE
            val userPhone = com.cytaria.accounting.immediately.util.JDMmkvUtil.getString("phone")
            tv_name.text = userPhone
            val userInfo = UserSession.getInstance().userBean
            if (userInfo != null) {
                val name = userInfo.nickname
                if (name != null) {
                    tv_name.text = name
                }
                if (!userInfo.headPicture.isNullOrEmpty()) {
                    val cornerTransform = JDCornerTransform(context, dip2px(90))
                    cornerTransform.setExceptCorner(false, false, false, false)

                    Glide.with(this).load(userInfo.headPicture).transform(cornerTransform)
                        .into(iv_head)
                }
            }
            if (isInternetAvailable()) {
                showProgressDialog(R.string.loading)
                //请求网络请求账单或网络异常或重新登录则直接走服务器数据
                isRefresh = false
                isLoadMore = false
                // The flags are cleared first, so that the server result is drawn without the
                // paging animation.
                requestData()
            } else {
                showToast("网络连接失败")
            }
        } else {
            isRefresh = false
            isLoadMore = false
            refreshLocalData()
        }
    }

    /**
     * Request code 100 comes back from the detail, append, search and chart screens. Request code
     * 1000 comes back from the user info screen.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The current month is reloaded from wherever it lives for the current login state,
        // without animation.
        if (requestCode == 100) {
            if (isLoggedIn()) {
                isRefresh = false
                isLoadMore = false
                requestData()
            } else {
                isRefresh = false
                isLoadMore = false
                refreshLocalData()
            }
        } else if (requestCode == 1000) {
            // This runs only when data is returned. The name extra is shown at once, then
            // getUserBean refreshes the stored user, and its success reloads the screen through
            // refreshUI.
            data?.let {
                if (isLoggedIn()) {
                    val name = it.getStringExtra("name")
                    tv_name.text = name
                    if (isInternetAvailable()) {
                        getUserBean()
                    } else {
                        showToast("网络连接失败")
                    }
                } else {
                    tv_name.text = "未登录"
                }
            }
        }
    }

    /**设置账单展示信息*/
    fun setListData(accountBookBeans: HomeBillBean) {
        // Rebuilds the header, the month links and the rows from accountBookBeans. dataList is
        // cleared in place because the adapter holds this list.
        dataList.clear()
        rv_month_bill.removeAllViews()
        //统计头部,获取服务器对应的最大的总额,不要转化成Double类型防止大额出现误差
        var monthIncome = accountBookBeans.totalIncomeAmount.toString()
        // "0.0" and "0.00" are shown as "0"; any other text is shown as received.
        if (monthIncome == "0.0" || monthIncome == "0.00") {
            monthIncome = "0"
        }
        tv_income.text = monthIncome
        // The font shrinks with the length of the raw string. For example, "12345678.9" (10
        // characters) gets 19f, "123456789.00" (12 characters) gets 16f, and "5000.00" gets 25f.
        if (accountBookBeans.totalIncomeAmount.toString().length > 10) {
            tv_income.textSize = 16f
        } else if (accountBookBeans.totalIncomeAmount.toString().length > 8) {
            tv_income.textSize = 19f
        } else {
            tv_income.textSize = 25f
        }

        var monthExpend = accountBookBeans.totalExpenditureAmount.toString()
        if (monthExpend == "0.0" || monthExpend == "0.00") {
            monthExpend = "0"
        }
        tv_expend.text = monthExpend
        // Expenditure uses the same zero display and the same length thresholds as income.
        if (accountBookBeans.totalExpenditureAmount.toString().length > 10) {
            tv_expend.textSize = 16f
        } else if (accountBookBeans.totalExpenditureAmount.toString().length > 8) {
            tv_expend.textSize = 19f
        } else {
            tv_expend.textSize = 25f
        }
        //月份数据
        lastMonth = if (accountBookBeans.lastMonth.isNullOrEmpty()) {
            ""
        } else {
            accountBookBeans.lastMonth
        }
        // A null or empty month becomes "", which the paging handlers read as having no month in
        // that direction.
        nextMonth = if (accountBookBeans.nextMonth.isNullOrEmpty()) {
            ""
        } else {
            accountBookBeans.nextMonth
        }

        //月份列表
        val dayBillList = accountBookBeans.dailyBillDetailList!!
        // Each day's header row comes first, then its bills. A day with null or empty bills still
        // shows its header.
        if (dayBillList.isNotEmpty()) {
            for (it in dayBillList) {
                dataList.add(HomeSection(true, it))
                val accountBookList = it.userAccountBooks
                if (!accountBookList.isNullOrEmpty()) {
                    for (accountBook in accountBookList) {
                        dataList.add(HomeSection(accountBook))
                    }
                }
            }
        }
        // With no rows, the empty-month view replaces the list.
        if (dataList.size > 0) {
            rv_month_bill.visibility = View.VISIBLE
            ll_month_no_bill.visibility = View.GONE
        } else {
            rv_month_bill.visibility = View.GONE
            ll_month_no_bill.visibility = View.VISIBLE
        }
        // The rows are added first and the adapter is notified once, after all of them are in
        // place.
        jDHomeMonthBillAapter!!.notifyDataSetChanged()
        rv_month_bill.measure(0, 0)
        val mHeight: Int = rv_month_bill.getMeasuredHeight()
        val metric = DisplayMetrics()
        activity!!.windowManager.defaultDisplay.getMetrics(metric)
        // heightPixels is used only for the starting offset of the load-more slide.
        var heightPixels: Int = metric.heightPixels // 屏幕高度（像素）
        //scrollview回滚到顶部
        if (isRefresh) {
            refresh.竈爩癵籲(false)
            refresh.颱齇蠶爩貜鬚(false)
            class_header.visibility = View.GONE
            class_footer.visibility = View.GONE
            refresh.簾籲貜鼕癵(0f)
            refresh.齇籲鱅蠶籲竈鬚颱癵(0f)
            val animation = TranslateAnimation(
                0f,
                0f,
                -1000f,
                0f
            )
            animation.setDuration(400)
            animation.setFillEnabled(true)
            animation.setFillAfter(true)
            animation.setAnimationListener(object : Animation.AnimationListener {
                override fun onAnimationStart(animation: Animation) {}
                override fun onAnimationEnd(animation: Animation) {
                    refresh.竈爩癵籲(true)
                    refresh.颱齇蠶爩貜鬚(true)
                    class_header.visibility = View.VISIBLE
                    class_footer.visibility = View.VISIBLE
                    refresh.簾籲貜鼕癵(100f)
                    refresh.齇籲鱅蠶籲竈鬚颱癵(100f)
                }

                override fun onAnimationRepeat(animation: Animation) {}
            })
            rv_month_bill.animation = animation
            animation.startNow()
            // Scrolling to position 0 makes the new month start at its first row.
            rv_month_bill.scrollToPosition(0)
        }
        // After a pull-up, the list slides up from heightPixels − 300 below; on a display 2400 px
        // tall it starts 2100 px down. The shown callers never set both flags together, so at most
        // one slide runs.
        if (isLoadMore) {
            refresh.竈爩癵籲(false)
            refresh.颱齇蠶爩貜鬚(false)
            class_header.visibility = View.GONE
            class_footer.visibility = View.GONE
            refresh.簾籲貜鼕癵(0f)
            refresh.齇籲鱅蠶籲竈鬚颱癵(0f)
            val animation: Animation = TranslateAnimation(
                0f,
                0f,
                (heightPixels - 300).toFloat(),
                0f
            )
            animation.setDuration(400)
            animation.setFillEnabled(true)
            animation.setFillAfter(true)
            animation.setAnimationListener(object : Animation.AnimationListener {
                override fun onAnimationStart(animation: Animation) {}
                override fun onAnimationEnd(animation: Animation) {
                    refresh.颱齇蠶爩貜鬚(true)
                    refresh.竈爩癵籲(true)
                    refresh.簾籲貜鼕癵(100f)
                    refresh.齇籲鱅蠶籲竈鬚颱癵(100f)
                    class_header.visibility = View.VISIBLE
                    class_footer.visibility = View.VISIBLE
                }

                override fun onAnimationRepeat(animation: Animation) {}
            })
            rv_month_bill.animation = animation
            animation.startNow()
            // The previous month also opens at its first row.
            rv_month_bill.scrollToPosition(0)
        }
    }

    /**判断nowDate所在月份是否早于compareDate*/
    fun compareDate(nowDate: String, compareDate: String): Boolean {
        // Returns true only when nowDate's month is strictly earlier than compareDate's. Equal
        // months give false, and so does any text that fails to parse, because parse throws and
        // the catch returns false.
        val format = SimpleDateFormat("yyyy-MM")
        try {
            return format.parse(nowDate).before(format.parse(compareDate))
        } catch (e: Exception) {
            e.printStackTrace()
            return false
        }
    }

    /**
     * Converts dp to a Float and adds 0.5 without truncating; for example, 90 at density 3.0 gives
     * 270.5. It reads the activity's density through activity!!, so the fragment must be attached.
     */
    fun dip2px(dpValue: Int): Float {
        val scale: Float = activity!!.resources.displayMetrics.density
        return dpValue * scale + 0.5f
    }

    /**
     * Converts dp to whole pixels with the system density, rounding by adding 0.5 and then
     * truncating.
     */
    fun dp2px(dpValue: Float): Int {
        return (dpValue * Resources.getSystem().displayMetrics.density + 0.5f).toInt()
    }

    /**本地账单数据上传处理*/
    private fun uploadLocalBill(commitData: JDAllLocalBillCommitBean) {
        // Sends all local bills in one request. On 200 the stored list is replaced by an empty
        // one, so a later login does not send them again, and the month is fetched from the
        // server.
        uploadJob = CoroutineScope(Dispatchers.Main).launch { //将消费产生在主线程的协程
            try {
                val result =
                    com.cytaria.accounting.immediately.api.MSRetrofitClientMS(NEW_URL).service.postAllLocalBill(
                        commitData
                    )
                dismissProgressDialog()
                if (result.code == 200) {
                    showToast("本地数据上传成功")
                    JDSharedPreUtils.getInstance()
                        .setDataList("billInfoList", ArrayList())
                    isRefresh = false
                    isLoadMore = false
                    requestData()
                } else {
                    // An expired login clears the session and the local bills, just as requestData
                    // does, so bills that were not uploaded are dropped as well.
                    if (isLoginExpired(
                            result.code,
                            result.message
                        )
                    ) {
                        //清除用户信息，提示业务逻辑正常范畴的statusCode和message
                        com.cytaria.accounting.immediately.util.JDMmkvUtil.set(
                            "phone",
                            ""
                        )
                        SPUtils.getInstance().put("token", "")
                        UserSession.getInstance().userBean = null
                        EventBus.getDefault()
                            .post(JDFromLoginMsg(-1))
                        JDSharedPreUtils.getInstance()
                            .clearAllData()
                        showToast("登录失效，请重新登录")
                        getUserBean()
                    } else {
                        showToast(result.message)
                    }
                }
            } catch (e: Exception) {
                dismissProgressDialog()
                showToast(e.toString())
            }
        }
    }

    /**登录跳转更新ui*/
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: JDFromLoginMsg) {
        // Tag 1 means the user has logged in and tag -1 means the user has logged out.
        when (event.tag) {
            1 -> {
                //登录状态刷新数据
                ll_no_login_hint.visibility = View.GONE
                val userInfo = UserSession.getInstance().userBean
                if (userInfo != null) {
                    // The phone number is shown first and is replaced by the nickname when one
                    // exists.
                    tv_name.text = userInfo.phoneNumber
                    val name = userInfo.nickname
                    if (name != null) {
                        tv_name.text = name
                    }
                    if (!userInfo.headPicture.isNullOrEmpty()) {
                        var cornerTransform = JDCornerTransform(context, dip2px(90))
                        cornerTransform.setExceptCorner(false, false, false, false)

                        Glide.with(this).load(userInfo.headPicture)
                            .transform(cornerTransform).into(iv_head)
                    }
                }
                // All months, days and bills are flattened into one upload. Only the amount, date,
                // name, type and remarks are sent, not the local ids, and the amount text is
                // parsed into BigDecimal.
                val accountBooksData: MutableList<JDLocalBillInfo>? =
                    JDSharedPreUtils.getInstance()
                        .getDataList("billInfoList")
                if (accountBooksData != null) {
                    if (accountBooksData.size > 0) {
                        val uploadData = JDAllLocalBillCommitBean()
                        uploadData.userAccountBooks = ArrayList()
                        for (i in accountBooksData.indices) {
                            val bookBean: JDLocalBillInfo = accountBooksData[i]
                            val accountBooksList: HomeBillBean = bookBean.homeBillBean!!
                            val dayBillList = accountBooksList.dailyBillDetailList!!
                            for (it in dayBillList) {
                                val dayBillLists = it.userAccountBooks!!
                                for (accountBook in dayBillLists) {
                                    val billBean = JDAllLocalBillCommitBean.UserAccount()
                                    billBean.billAmount = BigDecimal(accountBook.billAmount)
                                    billBean.billDate = accountBook.billDate
                                    billBean.billName = accountBook.billName
                                    billBean.billType = accountBook.billType
                                    billBean.remarks = accountBook.remarks
                                    uploadData.userAccountBooks!!.add(billBean)
                                }
                            }
                        }
                        // Offline, only a toast is shown; the local bills stay stored, and a later
                        // tag-1 event can upload them.
                        if (isInternetAvailable()) {
                            showProgressDialog(R.string.loading)
                            uploadLocalBill(uploadData)
                        } else {
                            showToast("网络连接失败")
                        }
                    } else {
                        // With no local bills, the month is fetched from the server directly.
                        isRefresh = false
                        isLoadMore = false
                        requestData()
                    }
                } else {
                    isRefresh = false
                    isLoadMore = false
                    requestData()
                }
            }
            -1 -> {
                //重置所有数据
                Glide.with(this).load(R.mipmap.icon_default_heardpic3).into(iv_head)
                // Logout resets the screen to the logged-out state with zero totals and the empty
                // view.
                tv_name.text = "未登录"
                tv_income.text = "0"
                tv_expend.text = "0"
                ll_no_login_hint.visibility = View.VISIBLE
                // dataList is replaced, not cleared. The new list is passed to the adapter on the
                // next line, and later setListData calls fill this new list.
                dataList = ArrayList()
                jDHomeMonthBillAapter!!.癵鱅籲糴糴鷙蠶(dataList)
                jDHomeMonthBillAapter!!.notifyDataSetChanged()
                rv_month_bill.visibility = View.GONE
                ll_month_no_bill.visibility = View.VISIBLE
            }
        }
    }


    /**
     * Unregisters from EventBus and cancels each job that is held. Only the latest job per field
     * is held, because each launch overwrites its field.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        EventBus.getDefault().unregister(this)
        launch?.cancel()
        deleteBillJob?.cancel()
        deleteDayBillJob?.cancel()
        uploadJob?.cancel()
        tokenJob?.cancel()
    }

    /**
     * Draws chooseMonth while logged out. The entry whose date equals chooseMonth goes through
     * setListData; if several match, the last one drawn wins, because setListData clears the rows
     * first. Otherwise the totals show zero with the empty view. It ends with the same two refresh
     * calls as every finished load.
     */
    fun refreshLocalData() {
        ll_no_login_hint.visibility = View.VISIBLE
        var isLocal = false
        val accountBooksData: MutableList<JDLocalBillInfo>? =
            JDSharedPreUtils.getInstance()
                .getDataList("billInfoList")
        if (accountBooksData != null) {
            for (i in accountBooksData.indices) {
                val bookBean: JDLocalBillInfo = accountBooksData[i]
                // Every matching entry is drawn, and the loop does not stop at the first one.
                if (bookBean.date == chooseMonth) {
                    isLocal = true
                    //统计头部
                    val accountBookBeans: HomeBillBean = bookBean.homeBillBean!!//获取本地数据
                    setListData(accountBookBeans)
                }
            }
        } else {
            tv_income.text = "0"
            tv_expend.text = "0"
        }
        // isLocal stays false when the store is missing or has no entry for chooseMonth. Both
        // cases show the empty view and zero totals.
        if (!isLocal) {
            rv_month_bill.visibility = View.GONE
            ll_month_no_bill.visibility = View.VISIBLE
            tv_income.text = "0"
            tv_expend.text = "0"
        }
        refresh.鬚蠶矡糴()
        refresh.蠶爩竈糴鬚籲鬚()
    }
}
