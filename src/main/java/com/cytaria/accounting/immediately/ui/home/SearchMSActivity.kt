/*
 * Runs a bill search screen: each edit to the search field sends a paged query to the server and
 * shows the answer in a list, with pull-to-refresh and load-more fetching further pages of the
 * same text. The listeners set page, isRefresh and isMoreLoa before calling getData. getData reads
 * those fields only when the answer arrives, to decide whether to stop a spinner, replace or
 * extend listData, and roll the page back after a failure. Each result becomes one section of its
 * own followed by one section per entry in its userAccountBooks. Tapping a bill opens its details
 * with request code 100, and on return the current search is run again from page 1.
 */
package com.cytaria.accounting.immediately.ui.home

import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.billbook.app.ui.adapter.JDSearchBillAdapter
import app.session.isLoginExpired
import app.session.logout
import app.session.showToast
import com.cytaria.accounting.immediately.R
import com.cytaria.accounting.immediately.api.MSRetrofitClientMS
import com.cytaria.accounting.immediately.api.NEW_URL
import com.cytaria.accounting.immediately.ui.base.BaseMSActivity
import com.cytaria.accounting.immediately.ui.home.bill.BillDetailsMSActivity
import com.cytaria.accounting.immediately.util.JDContainsEmojiEditText
import com.cytaria.accounting.immediately.util.JDStatusBarUtil
import com.cytaria.accounting.immediately.util.isInternetAvailable
import com.scwang.smart.refresh.header.ClassicsHeader
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener
import com.scwang.smart.refresh.layout.listener.OnRefreshListener
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

class SearchMSActivity : BaseMSActivity() {
    private var launch: Job? = null
    /**
     * The page number sent to the server, starting at 1; load-more raises it before the request
     * and failures lower it again.
     */
    var page = 1
    var pageSize = 15
    var listData: MutableList<SearchSection> = ArrayList()
    var jDSearchBillAapter:JDSearchBillAdapter? = null
    /**
     * Which pull started the request. The listeners set exactly one of these two to true, and
     * getData checks them when the answer comes back.
     */
    var isRefresh = true
    var isMoreLoa = false
    override fun setLayoutId(): Int {
        return R.layout.activity_js_search
    }


    /**
     * Sends page, pageSize and likeName as the query map, so callers must set page and the two
     * flags before calling.
     */
    fun getData(likeName:String) {
        val hashMap = HashMap<String, Any>()
        hashMap["pageNum"] = page
        hashMap["pageSize"] = pageSize
        hashMap["likeName"] = likeName
        if (isInternetAvailable()) {
            // The job is kept so onDestroy can cancel it. A new call cancels the one before, so an
            // older query's answer never lands on the current text.
            launch?.cancel()
            launch = CoroutineScope(Dispatchers.Main).launch {
                try {
                    val searchBill =
                        MSRetrofitClientMS(NEW_URL).service.getSearchBill(hashMap)
                    // Spinners are stopped before the code is checked, so they stop on success,
                    // logout and server error alike.
                    if (isRefresh) {
                        findViewById<SmartRefreshLayout>(R.id.refresh).finishRefresh()
                    }
                    if (isMoreLoa) {
                        findViewById<SmartRefreshLayout>(R.id.refresh).finishLoadMore()
                    }
                    if (searchBill.code == 200) {
                        val data = searchBill.data!!
                        // A refresh replaces the list, while a load-more appends to it, so page 2
                        // lands after page 1's entries.
                        if (isRefresh) {
                            listData.clear()
                        }
                        // Flattens the tree into one list. For example, a result with two account
                        // books adds three sections: the result itself, then one for each book.
                        if (data.size > 0) {
                            for (jSearchBillBean in data) {
                                val section =
                                    SearchSection(true, jSearchBillBean)
                                listData.add(section)
                                if (jSearchBillBean.userAccountBooks!!.isNotEmpty()) {
                                    for (userAccountBook in jSearchBillBean.userAccountBooks) {
                                        val section1 =
                                            SearchSection(userAccountBook)
                                        listData.add(section1)
                                    }
                                }
                            }
                        }
                        jDSearchBillAapter!!.notifyDataSetChanged()
                    } else if (isLoginExpired(searchBill.code, searchBill.message)){
                        logout(this@SearchMSActivity)
                    } else {
                        // A failed next page moves the counter back. If page 3 fails, page returns
                        // to 2 and the next pull asks for 3 again.
                        if (isMoreLoa) page--
                        showToast(searchBill.message)
                    }
                } catch (exception: Exception) {
                    // Cancellation is rethrown so that a search replaced by a newer one shows no
                    // toast and does not roll the page back.
                    if (exception is CancellationException) throw exception
                    dismissProgressDialog()
                    showToast(exception.toString())
                    finishFailedLoad()
                }
            }

        } else {
            // With no connection, no request is made, and the spinner and page are handled as for
            // a failed request.
            dismissProgressDialog()
            showToast("网络连接失败")
            finishFailedLoad()
        }
    }

    /** Stops the spinner of a pull whose page did not come; a failed next page is asked for again. */
    private fun finishFailedLoad() {
        if (isRefresh) {
            findViewById<SmartRefreshLayout>(R.id.refresh).finishRefresh()
        }
        if (isMoreLoa) {
            findViewById<SmartRefreshLayout>(R.id.refresh).finishLoadMore()
            page--
        }
    }

    override fun initView(savedInstanceState: Bundle?) {
        JDStatusBarUtil.setPaddingSmart(this, findViewById<LinearLayout>(R.id.ll_top))//防止状态栏和应用重叠
        JDStatusBarUtil.darkMode(this, true)
        val linerLayoutManager = LinearLayoutManager(this)
        linerLayoutManager.orientation = LinearLayoutManager.VERTICAL
        findViewById<RecyclerView>(R.id.xrv_bill_data).layoutManager =
            linerLayoutManager
        findViewById<ClassicsHeader>(R.id.class_heaer).setEnableLastTime(false)
        // The adapter is built over listData, which getData and the text watcher fill before
        // calling notifyDataSetChanged.
        jDSearchBillAapter = JDSearchBillAdapter(listData)
        findViewById<RecyclerView>(R.id.xrv_bill_data).adapter = jDSearchBillAapter
        val headView = LayoutInflater.from(this).inflate(R.layout.js_search_layout_bill, null)
        jDSearchBillAapter!!.addHeaderView(headView)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Code 100 matches the bill-details launch below. On return, the current search is run
        // again from the first page so that edits show up.
        if (requestCode == 100) {
            if (findViewById<JDContainsEmojiEditText>(R.id.et_search).text.toString().isNotEmpty()){
                // Starts again from the first page as a refresh, so the list is replaced rather
                // than extended.
                page = 1; isRefresh = true; isMoreLoa = false
                getData(findViewById<JDContainsEmojiEditText>(R.id.et_search).text.toString())
            }
        }
    }

    override fun initData() {
        // Pull-to-refresh checks the raw field text, untrimmed, unlike the text watcher. With an
        // empty field it only stops the spinner.
        findViewById<SmartRefreshLayout>(R.id.refresh).setOnRefreshListener(object : OnRefreshListener{
            override fun onRefresh(refreshLayout: RefreshLayout) {
                isRefresh = true
                isMoreLoa = false
                page = 1
                if (findViewById<JDContainsEmojiEditText>(R.id.et_search).text.toString().isNotEmpty()) {
                    getData(
                        findViewById<JDContainsEmojiEditText>(
                            R.id.et_search
                        ).text.toString()
                    )
                } else {
                    findViewById<SmartRefreshLayout>(R.id.refresh).finishRefresh()
                }
            }

        })

        findViewById<SmartRefreshLayout>(R.id.refresh).setOnLoadMoreListener(object : OnLoadMoreListener{
            override fun onLoadMore(refreshLayout: RefreshLayout) {
                isRefresh = false
                isMoreLoa = true
                // The page is raised before the empty check, so a load-more on an empty field
                // still moves the counter.
                page++
                if (findViewById<JDContainsEmojiEditText>(R.id.et_search).text.toString().isNotEmpty()) {
                    getData(
                        findViewById<JDContainsEmojiEditText>(
                            R.id.et_search
                        ).text.toString()
                    )
                } else {
                    findViewById<SmartRefreshLayout>(R.id.refresh).finishLoadMore()
                }
            }

        })

        // Only clicks on tv_bill are handled. The tapped entry must be an account-book section,
        // because its userAccountBook is read with !!.
        jDSearchBillAapter!!.setOnItemClickListener { adapter, view, position ->
            when (view.id){
                R.id.tv_bill -> {
                    val billsBean = listData[position].userAccountBook!!
                    val intent = Intent(this, BillDetailsMSActivity::class.java)
                    intent.putExtra("billId", billsBean.id)
                    intent.putExtra("billTypeName", billsBean.billTypeName)
                    intent.putExtra("billName", billsBean.billName)
                    // The amount is passed as a string, and the other fields are passed as they
                    // are.
                    intent.putExtra("billAmount", billsBean.billAmount.toString())
                    intent.putExtra("billDate", billsBean.billDate)
                    intent.putExtra("remarks", billsBean.remarks)
                    // Request code 100 is the value onActivityResult checks before searching
                    // again.
                    startActivityForResult(intent, 100)
                }
            }
        }

        findViewById<TextView>(R.id.tv_cancel).setOnClickListener {
           finish()
        }

        findViewById<JDContainsEmojiEditText>(R.id.et_search).addTextChangedListener(object : TextWatcher{
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            // Every change that leaves non-blank text starts a new first-page search. Typing three
            // letters fires three requests, and each one cancels the one before inside getData.
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                if (s.toString().trim().isNotEmpty()) {
                    page = 1; isRefresh = true; isMoreLoa = false
                    getData(s.toString().trim())
                } else {
                    // Blank text empties the list at once and stops any spinner still running for
                    // the last pull.
                    listData.clear()
                    jDSearchBillAapter!!.setNewData(listData)
                    jDSearchBillAapter!!.notifyDataSetChanged()

                    if (isRefresh) {
                        findViewById<SmartRefreshLayout>(R.id.refresh).finishRefresh()
                    }
                    if (isMoreLoa) {
                        findViewById<SmartRefreshLayout>(R.id.refresh).finishLoadMore()
                    }
                }
            }

            override fun afterTextChanged(s: Editable?) {
            }

        })
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancels the running request (each new one cancels the one before) so its callback does
        // not touch views after the activity is gone.
        launch?.cancel()
    }
}
