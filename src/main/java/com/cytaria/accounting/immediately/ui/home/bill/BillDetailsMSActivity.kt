/*
 * Shows one bill's details from intent extras and lets the user share, edit or delete it. initView
 * copies the extras into the mutable fields and refreshData shows them. Editing opens
 * AppendBillMSActivity with request code 100, and onActivityResult copies the returned bill into
 * the same fields before showing them again. Deletion goes to the server through deleteBill and
 * the coroutine held in deleteJob when logged in. Otherwise it edits the locally stored
 * "billInfoList" in place and writes it back. setColor picks the header icon and background colour
 * from the bill name.
 */
package com.cytaria.accounting.immediately.ui.home.bill

import android.content.Intent
import android.os.Bundle
import com.bumptech.glide.Glide
import app.session.isLoggedIn
import app.session.isLoginExpired
import app.session.logout
import app.session.showToast
import com.cytaria.accounting.immediately.R
import com.cytaria.accounting.immediately.api.MSRetrofitClientMS
import com.cytaria.accounting.immediately.api.NEW_URL
import com.cytaria.accounting.immediately.bean.HomeBillBean
import com.cytaria.accounting.immediately.bean.JDLocalBillInfo
import com.cytaria.accounting.immediately.bean.JDSingleBillBean
import com.cytaria.accounting.immediately.dialog.DeleteConfirmDialog
import com.cytaria.accounting.immediately.ui.base.BaseMSActivity
import com.cytaria.accounting.immediately.ui.home.SharePicMSActivity
import com.cytaria.accounting.immediately.util.JDRxUtils
import com.cytaria.accounting.immediately.util.JDSharedPreUtils
import com.cytaria.accounting.immediately.util.isInternetAvailable
import com.umeng.analytics.MobclickAgent
import kotlinx.android.synthetic.main.hb_activity_bill_details.*
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch
import org.jetbrains.anko.backgroundColorResource
import java.math.BigDecimal

/**
 * des：账单详情
 */
class BillDetailsMSActivity : BaseMSActivity() {
    /**
     * Zero when the extra is missing. It is the id sent for a server delete and the id matched in
     * userAccountBooks for a local delete.
     */
    var billId : Long = 0
    /**
     * The local delete compares this with "收入" and treats any other value as expenditure; setColor
     * compares it with "支出" for two names.
     */
    var billTypeName : String = ""
    /**
     * Nullable here, but refreshData asserts it non-null, so every intent and edit result must
     * supply a bill name or showing the screen throws.
     */
    var billName : String? = null
    /**
     * Kept as text and parsed with BigDecimal during a local delete, so it must be a plain decimal
     * such as "30.5" or the parse throws NumberFormatException.
     */
    var billAmount : String = ""
    var billDate : String? = null
    var remarks : String? = null

    /**
     * Matched against DailyBillDetail.id to find the day record holding this bill in the local
     * list.
     */
    var dailyBillId: Long = 0   //该账单对应的父类id

    /**
     * Matched against JDLocalBillInfo.date to pick the month bucket in the local list. It keeps
     * its default when the extra is absent.
     */
    var chooseMonth: String = ""    //那个月的账单

    /**
     * Sets up the header buttons. Each handler reads the fields when clicked, so it forwards the
     * values onActivityResult last wrote, not the ones from initView.
     */
    override fun initData() {
        iv_back.setOnClickListener { finish() }  // 退出此界面

        // The share screen gets the current display values plus a share flag of 1.
        JDRxUtils.doubleClick(iv_share,object : JDRxUtils.OnEvent{
            override fun onEventClick() {
                val intent = Intent(
                        this@BillDetailsMSActivity,
                        SharePicMSActivity::class.java
                )
                intent.putExtra("billDate", billDate)
                intent.putExtra("billName", billName)
                intent.putExtra("billTypeName", billTypeName)
                intent.putExtra("billAmount", billAmount)
                intent.putExtra("share", 1)
                startActivity(intent)
            }
        })

        //编辑跳转
        JDRxUtils.doubleClick(tv_editor,object :JDRxUtils.OnEvent{
            override fun onEventClick() {
                // Counts edit taps under the "editBill" event before opening the editor.
                MobclickAgent.onEvent(this@BillDetailsMSActivity, "editBill")

                val intent =
                    Intent(this@BillDetailsMSActivity, AppendBillMSActivity::class.java)
                intent.putExtra("isAppend", 2)
                // dailyBillId and chooseMonth are forwarded; onActivityResult takes back the ones
                // a local edit gives the bill.
                intent.putExtra("billId", billId)
                intent.putExtra("dailyBillId", dailyBillId)
                intent.putExtra("billTypeName", billTypeName)
                intent.putExtra("billName", billName)
                intent.putExtra("billAmount", billAmount)
                intent.putExtra("billDate", billDate)
                intent.putExtra("remarks", remarks)
                intent.putExtra("chooseMonth", chooseMonth)
                // Request code 100 is the value onActivityResult checks, so the two must change
                // together.
                startActivityForResult(intent, 100)
            }
        })
        JDRxUtils.doubleClick(tv_delete,object : JDRxUtils.OnEvent{
            override fun onEventClick() { // 删除
                // Nothing is deleted until the dialog calls delete() on its listener. Showing the
                // dialog alone changes no data.
                val mDeleteConfirmDialog = DeleteConfirmDialog(this@BillDetailsMSActivity)
                mDeleteConfirmDialog.setOnDeleteListener(object :
                    DeleteConfirmDialog.OnDeleteListener {
                    override fun delete() {
                        MobclickAgent.onEvent(this@BillDetailsMSActivity, "deleteBill")
                        // Logged-in users delete on the server. Others delete from the list stored
                        // under "billInfoList".
                        if (isLoggedIn()) {
                            deleteBill(billId)
                        } else {
                            // If nothing is stored under the key, the list is null and the whole
                            // branch is skipped: no write, no toast, and the screen stays open.
                            var billInfoList: MutableList<JDLocalBillInfo>? =
                                JDSharedPreUtils.getInstance()
                                    .getDataList("billInfoList")
                            if (billInfoList != null) {
                                // The outer loops keep iterating after an inner break. This flag
                                // stops them from matching and changing a second entry once the
                                // bill has been removed.
                                var isSuccess = false  // 是否已删除成功
                                for (localBillInfo in billInfoList) {

                                    // Only the bucket whose date equals chooseMonth is searched.
                                    // With no match the loops change nothing.
                                    if (chooseMonth == localBillInfo.date && !isSuccess) {
                                        // The !! here and on the day and entry lists assume that a
                                        // matched month and day always carry their lists. A
                                        // missing one throws NullPointerException.
                                        val homeBillBean: HomeBillBean =
                                            localBillInfo.homeBillBean!!
                                        val dailyBillDetailList: MutableList<HomeBillBean.DailyBillDetail> =
                                            homeBillBean.dailyBillDetailList!!
                                        for (dailyBillDetail in dailyBillDetailList) {
                                            // The day is found by the parent id dailyBillId, not
                                            // by the bill's date.
                                            if (dailyBillDetail.id == dailyBillId && !isSuccess) {
                                                val userAccountBooks: MutableList<HomeBillBean.DailyBillDetail.UserAccountBook> =
                                                    dailyBillDetail.userAccountBooks!!
                                                for (userAccountBook in userAccountBooks) {
                                                    if (userAccountBook.id == billId && !isSuccess) {
                                                        // Income lowers the day's and the month's income
                                                        // totals; anything else lowers expenditure. Example:
                                                        // a day incomeAmount of "100.00" minus a billAmount
                                                        // of "30.5" gives "69.50", because BigDecimal keeps
                                                        // the larger scale.
                                                        if (billTypeName == "收入") {
                                                            dailyBillDetail.incomeAmount =
                                                                ((BigDecimal(
                                                                    dailyBillDetail.incomeAmount
                                                                ).subtract(
                                                                    BigDecimal(
                                                                        billAmount
                                                                    )
                                                                )).toString())
                                                            homeBillBean.totalIncomeAmount =
                                                                ((BigDecimal(
                                                                    homeBillBean.totalIncomeAmount
                                                                ).subtract(
                                                                    BigDecimal(
                                                                        billAmount
                                                                    )
                                                                )).toString())
                                                        } else {
                                                            // Same subtraction as the income case, applied to
                                                            // the day's and the month's expenditure totals.
                                                            dailyBillDetail.expenditureAmount =
                                                                ((BigDecimal(
                                                                    dailyBillDetail.expenditureAmount
                                                                ).subtract(
                                                                    BigDecimal(
                                                                        billAmount
                                                                    )
                                                                )).toString())
                                                            homeBillBean.totalExpenditureAmount =
                                                                ((BigDecimal(
                                                                    homeBillBean.totalExpenditureAmount
                                                                ).subtract(
                                                                    BigDecimal(
                                                                        billAmount
                                                                    )
                                                                )).toString())
                                                        }
                                                        // Removing during a for-each loop is only sound
                                                        // because the break follows at once. The iterator is
                                                        // never advanced after the list changed.
                                                        userAccountBooks.remove(userAccountBook)
                                                        // Marks the delete as done so that every enclosing
                                                        // loop skips further matches.
                                                        isSuccess = true
                                                        break
                                                    }
                                                }

                                                // A day left with no entries is dropped from the
                                                // month. The break again comes straight after a
                                                // removal. The check runs only inside the day that
                                                // matched dailyBillId.
                                                if (userAccountBooks.size == 0) {
                                                    dailyBillDetailList.remove(
                                                        dailyBillDetail
                                                    )
                                                    break
                                                }
                                            }
                                        }
                                    }
                                }


                                // The whole list is written back and the success toast is shown
                                // whether or not an entry matched.
                                JDSharedPreUtils.getInstance()
                                    .setDataList("billInfoList", billInfoList)

                                showToast("删除成功")
                                finish()
                            }
                        }
                    }
                })
                mDeleteConfirmDialog.show()
            }
        })

    }

    /**
     * On a 200 response the screen closes. A code that isLoginExpired accepts logs the user out.
     * Any other code shows the server's message. Each outcome calls dismissProgressDialog first.
     */
    fun deleteBill(billId: Long) {
        if (isInternetAvailable()) {
            // The job is kept in deleteJob so onDestroy can cancel a pending delete. The request runs
            // inside it, so its failure reaches the catch below.
            deleteJob = CoroutineScope(Dispatchers.Main).launch {
                try {
                    coroutineScope {
                        val response = MSRetrofitClientMS(NEW_URL).service.deleteBill(
                            billId
                        )
                        dismissProgressDialog()
                        if (response.code == 200) {
                            showToast("删除成功")
                            finish()
                        } else if (isLoginExpired(
                                response.code,
                                response.message
                            )
                        ) {
                            logout(this@BillDetailsMSActivity)
                        } else {
                            showToast(response.message)
                        }
                    }
                } catch (e: Exception) {
                    // Cancellation from onDestroy is rethrown so that the coroutine ends as
                    // cancelled, instead of being shown as an error toast on a closing screen.
                    if (e is CancellationException) throw e
                    dismissProgressDialog()
                    // Other failures, such as network or parsing errors, are shown to the user as
                    // the exception's text.
                    showToast(e.toString())
                }
            }
        } else {
            // Without a connection the request is never sent and the user sees a
            // connection-failure toast.
            dismissProgressDialog()
            showToast("网络连接失败")
        }
    }

    /**
     * Holds only the most recent delete job. A second launch replaces the reference, so onDestroy
     * cancels only that one.
     */
    private var deleteJob: Job?=null

    /**
     * Reads the bill from the intent. billTypeName and billAmount are asserted non-null, so
     * callers must always supply both. Missing ids fall back to 0.
     */
    override fun initView(savedInstanceState: Bundle?) {
        //计数统计
        MobclickAgent.onEvent(this, "billDetails")

        billId = intent.getLongExtra("billId",0)
        billTypeName = intent.getStringExtra("billTypeName")!!
        billName = intent.getStringExtra("billName")
        billAmount = intent.getStringExtra("billAmount")!!
        billDate = intent.getStringExtra("billDate")
        remarks = intent.getStringExtra("remarks")

        dailyBillId = intent.getLongExtra("dailyBillId", 0)

        // The month is read as nullable and copied only when present, so a missing extra keeps the
        // field's default.
        val billMonth: String? = intent.getStringExtra("chooseMonth")
        if (billMonth != null) {
            this.chooseMonth = billMonth
        }


        // Shows the extras at once. Clicks later read the same fields.
        refreshData()
    }

    /**
     * Results for other request codes, or results without data, leave the screen unchanged.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // 编辑返回后刷新账单信息
        if (requestCode == 100 && data != null) {
            // Any result with data must carry a JDSingleBillBean under "singleBillBean", or the
            // cast throws. A local edit re-files the bill, so its day and month come back too.
            val singleBillBean = data.getSerializableExtra("singleBillBean") as JDSingleBillBean
            // These two extras are optional. When a result omits them, the current day id and
            // month are kept.
            dailyBillId = data.getLongExtra("dailyBillId", dailyBillId)
            chooseMonth = data.getStringExtra("chooseMonth") ?: chooseMonth
            // billType 1 maps to income. Any other value is shown as expenditure.
            billTypeName = if (singleBillBean.billType == 1) "收入" else "支出"
            billId = singleBillBean.id
            billName = singleBillBean.billName
            // The amount is turned back into text from the bean's field, so its format follows
            // that field's toString. Later local deletes parse this text.
            billAmount = singleBillBean.billAmount.toString()
            billDate = singleBillBean.billDate
            remarks = singleBillBean.remarks
            // The refreshed fields are also what the next share, edit or delete uses.
            refreshData()
        }
    }

    override fun setLayoutId(): Int {
        return R.layout.hb_activity_bill_details
    }

    /**
     * Cancelling here stops a pending server delete from calling finish or showing a toast after
     * the activity is destroyed.
     */
    override fun onDestroy() {
        super.onDestroy()
        deleteJob?.cancel()
    }

    /**
     * Copies the fields into the views and recolours the header. It runs after initView and after
     * each edit result.
     */
    fun refreshData(){
        tv_type_name.text = billTypeName
        tv_bill_name.text = billName
        tv_amount.text = billAmount
        tv_time.text = billDate
        tv_remarks.text = remarks

        setColor(billName!!,billTypeName)
    }

    /**
     * Starts from a default icon and colour and overrides them by category name. Names that set
     * only an icon keep the default colour; for example "住房" gets icon_add_home on c_FFC43D. Names
     * with no branch keep the default icon but switch to c_F5A623.
     */
    fun setColor(billName: String, billTypeName: String) {
        var id = R.mipmap.icon_add_default
        var color = R.color.c_FFC43D

        when(billName){
            "餐饮"->{
                id = R.drawable.icon_add_food
                color = R.color.c_FA8855
            }
            "购物"->{
                id = R.drawable.icon_add_shopping
                color = R.color.c_509DFF
            }
            "服饰"->{
                id = R.drawable.icon_add_clothing
                color = R.color.c_52C17D
            }
            "日用"->{
                id = R.drawable.icon_add_daily
                color = R.color.ffffff
            }

            "数码"->{
                id = R.drawable.icon_add_digital
                color = R.color.ffffff
            }

            "交通"->{
                id = R.drawable.icon_add_traffic
                color = R.color.c_52C17D
            }
            "旅行"->{
                id = R.drawable.icon_add_travel
                color = R.color.c_52C17D
            }

            "汽车"->{
                id = R.drawable.icon_add_car
                color = R.color.c_59CDF7
            }
            "通讯"->{
                id = R.drawable.icon_add_phone
                color = R.color.c_509DFF
            }

            "礼物"->{
                id = R.drawable.icon_add_gift
                color = R.color.ffffff
            }

            "住房"->{
                id = R.drawable.icon_add_home
            }
            "学习"->{
                id =R.drawable.icon_add_study
            }
            "运动"->{
                id = R.drawable.icon_add_sports
                color = R.color.c_F5A623
            }
            "娱乐"->{
                id =R.drawable.icon_add_entertainment
                color = R.color.ffffff
            }
            "长辈"->{
                id = R.drawable.icon_add_humility
                color = R.color.c_8E7CF5
            }
            "孩子"->{
                id = R.drawable.icon_add_child
                color = R.color.c_F5A623
            }
            "宠物"->{
                id = R.drawable.icon_add_pet
                color = R.color.c_52C17D
            }
            "社交"->{
                id = R.drawable.icon_add_social
                color = R.color.c_509DFF
            }
            "水果"->{
                id = R.drawable.icon_add_fruit
            }
            "零食"->{
                id = R.drawable.icon_add_snacks
                color = R.color.c_59CDF7
            }
            "烟酒"->{
                id = R.drawable.icon_add_drinking
                color = R.color.c_FA8855
            }

            "兼职"->{
                id = R.drawable.icon_add_part_time
                color = R.color.ffffff
            }
            "理财"->{
                id = R.drawable.icon_add_finances
                color = R.color.c_509DFF
            }
            "快递"->{
                id = R.drawable.icon_add_express
                color = R.color.c_FA8855
            }
            "维修"->{
                id = R.drawable.icon_add_repair
                color = R.color.c_F5A623
            }
            "亲友"->{
                id = R.mipmap.icon_add_relatives
                color = R.color.c_59CDF7
            }
            "书籍"->{
                id = R.mipmap.icon_add_book
                color = R.color.c_8E7CF5
            }
            "办公"->{
                id = R.mipmap.icon_add_office
                color = R.color.c_509DFF
            }
            "医疗"->{
                id = R.mipmap.icon_add_medical
                color = R.color.c_F5A623
            }
            "居家"->{
                id = R.mipmap.icon_add_homelife
                color = R.color.c_59CDF7
            }
            "工资"->{
                id = R.mipmap.icon_add_salary
                color = R.color.c_FA8855
            }
            "捐赠"->{
                id = R.mipmap.icon_add_donation
                color = R.color.c_8E7CF5
            }
            "美容"->{
                id = R.mipmap.icon_add_beauty
                color = R.color.c_FA8855
            }
            "蔬菜"->{
                id = R.mipmap.icon_add_vegetables
                color = R.color.c_8E7CF5
            }


            "礼金"->{
                // "礼金" is one of two names whose look depends on direction. "支出" gets the outgoing
                // icon in c_FA8855, and any other type gets the income icon in c_52C17D.
                if (billTypeName == "支出") {
                    id = R.drawable.icon_add_ceremonies_out
                    color = R.color.c_FA8855
                } else {
                    id = R.drawable.icon_add_ceremonies_income
                    color = R.color.c_52C17D
                }
            }
            "彩票"->{
                id = R.drawable.icon_add_lottery
            }
            "其他"->{
                // For "其他" recorded as "支出" only the colour changes, so the default icon stays.
                // Other types get icon_add_other.
                if (billTypeName == "支出") {
                    color = R.color.ffffff
                } else {
                    id = R.drawable.icon_add_other
                    color = R.color.c_8E7CF5
                }
            }
            else->{
                color = R.color.c_F5A623
            }
        }
        // Glide loads the chosen drawable or mipmap id into the type icon, and the colour resource
        // becomes the title bar background.
        Glide.with(this).load(id).into(iv_type)
        rl_title.backgroundColorResource = color
    }


}
