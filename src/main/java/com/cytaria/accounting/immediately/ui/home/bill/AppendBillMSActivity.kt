/*
 * Lets the user record one income or expense bill, or change an existing one, using a category
 * grid, a built-in keypad, remarks and a date picker. initView reads the launching intent, where
 * isAppend 2 means edit, and fills the views; initData then wires the listeners. The keypad keys
 * build a text in tv_amount that may hold one pending "+" or "-" operation, which calculateNumber
 * evaluates. When the user is logged in, the finish key sends a JDSingleBillBean to the server
 * through createdBill or editBill; otherwise it edits the month list stored in JDSharedPreUtils
 * through appendMonthBillDate, which keeps the day and month totals in step. billType, billName,
 * billDate and the amount text are the shared state that every path reads.
 */
package com.cytaria.accounting.immediately.ui.home.bill

import android.graphics.Typeface
import android.os.Bundle
import android.util.DisplayMetrics
import android.view.View
import android.widget.GridLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RelativeLayout
import android.widget.ScrollView
import android.widget.TextView
import app.session.isLoggedIn
import app.session.isLoginExpired
import app.session.logout
import app.session.showToast
import com.bigkoo.pickerview.builder.TimePickerBuilder
import com.bigkoo.pickerview.listener.OnTimeSelectListener
import com.cytaria.accounting.immediately.R
import com.cytaria.accounting.immediately.api.MSRetrofitClientMS
import com.cytaria.accounting.immediately.api.NEW_URL
import com.cytaria.accounting.immediately.bean.HomeBillBean
import com.cytaria.accounting.immediately.bean.JDFromLoginMsg
import com.cytaria.accounting.immediately.bean.JDLocalBillInfo
import com.cytaria.accounting.immediately.bean.JDSingleBillBean
import com.cytaria.accounting.immediately.ui.base.BaseMSActivity
import com.cytaria.accounting.immediately.util.AndroidBugInputBoxAndSoftKeyboard
import com.cytaria.accounting.immediately.util.JDContainsEmojiEditText
import com.cytaria.accounting.immediately.util.JDDateUtil
import com.cytaria.accounting.immediately.util.JDRxUtils
import com.cytaria.accounting.immediately.util.JDSharedPreUtils
import com.cytaria.accounting.immediately.util.JDStatusBarUtil
import com.cytaria.accounting.immediately.util.isInternetAvailable
import com.cytaria.accounting.immediately.view.MultiLineRadioGroup
import com.umeng.analytics.MobclickAgent
import java.math.BigDecimal
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.EventBus

/**
 * The fields below are the screen's shared mutable state. initView fills them from the launching
 * intent, the tab, category and keypad listeners change them, and the finish key reads them to
 * build either a JDSingleBillBean for the server or a local entry. initView never reads its bundle
 * argument, so it restores nothing from saved state itself.
 */
class AppendBillMSActivity : BaseMSActivity() {
    /**
     * Display height in pixels, measured once in initView. Half of it is the scroll offset used to
     * reveal lower category rows: on a 2000 px display the view scrolls by or to 1000 px.
     */
    var screenHeight: Int = 0
    /**
     * Holds the job of the last create request so onDestroy can cancel it. A second submit
     * replaces the reference, so only the newest job is cancelled there.
     */
    private var createJob: Job? = null
    /**
     * Same role for the last edit request started by editBill.
     */
    private var editJob: Job? = null
    /**
     * Set from the "isAppend" extra, with 1 as the default. The finish key tests isAppend == 1 for
     * creating and treats every other value as editing, while the tab and keypad listeners test
     * isAppend == 2 for edit behaviour.
     */
    var isAppend = 1//1为添加  2为编辑
    /**
     * The edited bill's id from the "billId" extra. Online it becomes the request id. Offline it
     * is matched against book ids inside the day given by dailyBillId, and it is the id returned
     * when no local entry was added again.
     */
    var billId = 0L//仅供编辑使用
    /**
     * Id of the day entry, inside the chooseMonth entry, that holds the edited bill locally. It is
     * also returned to the caller when appendedBill is null.
     */
    var dailyBillId = 0L//仅供编辑使用
    var billDateId = 0L
    /**
     * Bill date as "yyyy-MM-dd": today by default, replaced by the edit extras or the date picker.
     * Its first seven characters are the local month key, and its three "-"-separated parts build
     * the day label in appendMonthBillDate, so this format must hold whenever the finish key runs.
     */
    var billDate: String? = null
    /**
     * This is the date the edited bill had when the screen opened.
     */
    var billOldDate: String? = null
    /** The local entry appendMonthBillDate added last; a local edit hands its new ids back. */
    var appendedBill: HomeBillBean.DailyBillDetail.UserAccountBook? = null
    /**
     * Category label taken from the checked radio button or the "billName" extra, sent as billName
     * both online and offline. Tab switches in add mode set it to "", and so do unknown radio ids.
     * appendMonthBillDate reads it with !!, so it must be non-null on the offline path.
     */
    var billName: String? = null
    /**
     * The "yyyy-MM" key of the local month entry that held the edited bill when the screen opened.
     * The offline edit compares it with each JDLocalBillInfo.date to find that bill. It is only
     * overwritten when the "chooseMonth" extra is present.
     */
    var chooseMonth: String? = null
    /**
     * Id of the currently checked category button, or -1 when none is checked. The tab listeners
     * uncheck this button when they reset an add-mode form.
     */
    var chooseCheckedId = -1
    /**
     * Also selects which month and day totals appendMonthBillDate adds to, and the billTypeName
     * written to a local book: "收入" for 1, otherwise "支出".
     */
    var billType = 2//1:收入 2：支出

    //添加账单
    private fun createdBill(bean: JDSingleBillBean) {
        // Runs the create request in a new IO scope that is not bound to the activity; the only
        // link back is createJob, which onDestroy cancels. On code 200 it posts JDFromLoginMsg(1)
        // on the default EventBus for any subscriber and finishes without setting a result, unlike
        // editBill.
        createJob = CoroutineScope(Dispatchers.IO).launch {
            try {
                val service = MSRetrofitClientMS(NEW_URL).service
                val singleBillBean = service.saveSingleBill(
                    bean
                )
                // The progress dialog opened by the finish key is dismissed before the branch, so
                // every response closes it. The catch block does the same for thrown failures.
                dismissProgressDialog()
                if (singleBillBean.code == 200) {
                    EventBus.getDefault().post(JDFromLoginMsg(1))
                    finish()
                } else {
                    // A non-200 code is first tested as an expired login, which logs the user out.
                    // Any other failure shows the server's message.
                    if (isLoginExpired(singleBillBean.code, singleBillBean.message)) {
                        logout(this@AppendBillMSActivity)
                    } else {
                        showToast(singleBillBean.message)

                    }
                }
            } catch (e: Exception) {
                // Network and parsing failures land here, and the raw exception text is shown as
                // the toast.
                dismissProgressDialog()
                showToast(e.toString())
            }
        }
    }

    /**
     * Same flow as createdBill, but the bean goes through putBillDetails. On code 200 the
     * submitted bean itself, not the server reply, is put into the activity's own launching intent
     * under "singleBillBean" and returned with result code 100. Every extra the screen was started
     * with therefore goes back too.
     */
    private fun editBill(bean: JDSingleBillBean) {
        editJob = CoroutineScope(Dispatchers.IO).launch {
            try {
                val service = MSRetrofitClientMS(NEW_URL).service
                val singleBillBean = service.putBillDetails(
                    bean
                )
                dismissProgressDialog()
                if (singleBillBean.code == 200) {
                    showToast("修改成功")
                    intent.putExtra("singleBillBean", bean)
                    setResult(100, intent)
                    finish()
                } else {
                    if (isLoginExpired(singleBillBean.code, singleBillBean.message)) {
                        logout(this@AppendBillMSActivity)
                    } else {
                        showToast(singleBillBean.message)

                    }
                }
            } catch (e: Exception) {
                dismissProgressDialog()
                showToast(e.toString())
            }
        }
    }

    /**
     * True until the first digit or dot key press in edit mode. That press discards the preloaded
     * amount: a digit starts from "" and the dot from "0". For example, opening with "25.5" and
     * pressing 7 shows "7", not "25.57". The operator and clear keys leave this flag unchanged.
     */
    var isFistEdit = true
    override fun setLayoutId(): Int = R.layout.activity_jd_append_bill_ms

    /**
     * Sets the screen to the expense tab with today's date. In edit mode (isAppend == 2) it then
     * overwrites the amount, date, remarks, type and selected category from the intent extras and
     * opens the detail panel at once. All values go straight into the views, which hold the state
     * that the keypad and finish key read later.
     */
    override fun initView(bundle: Bundle?) {

        JDStatusBarUtil.setPaddingSmart(this, findViewById(R.id.rl_title))
        // While the detail panel (ll_append_bill_info) is shown, an open soft keyboard hides
        // ll_bottom and shows the remarks cursor. When the keyboard closes, ll_bottom comes back
        // and the cursor is hidden. While the panel is hidden, the listener changes nothing.
        AndroidBugInputBoxAndSoftKeyboard.assistActivity(this, true,
            object : AndroidBugInputBoxAndSoftKeyboard.OnChangeListener {
                override fun showChange(isShow: Boolean) {
                    if (findViewById<LinearLayout>(R.id.ll_append_bill_info).visibility == View.VISIBLE) {
                        if (isShow) {
                            findViewById<LinearLayout>(R.id.ll_bottom).visibility = View.GONE
                            findViewById<JDContainsEmojiEditText>(R.id.et_remarks).isCursorVisible =
                                true
                        } else {
                            findViewById<LinearLayout>(R.id.ll_bottom).visibility = View.VISIBLE
                            findViewById<JDContainsEmojiEditText>(R.id.et_remarks).isCursorVisible =
                                false
                        }
                    }
                }

            })
        // Measured here for the category scroll offsets used in the edit branch below and in the
        // expense listener.
        val dm = DisplayMetrics()
        windowManager.defaultDisplay.getMetrics(dm)
        screenHeight = dm.heightPixels
        // Default look: the expense tab is underlined and bold, the expense grid is shown, and the
        // income grid and detail panel are hidden. The panel only appears after a category is
        // picked, through the group listeners or the edit branch below.
        findViewById<View>(R.id.view_expend).visibility = View.VISIBLE
        findViewById<View>(R.id.view_income).visibility = View.INVISIBLE
        findViewById<TextView>(R.id.tv_expend).typeface = Typeface.DEFAULT_BOLD
        findViewById<TextView>(R.id.tv_income).typeface = Typeface.DEFAULT
        findViewById<GridLayout>(R.id.mrg_expend).visibility = View.VISIBLE
        findViewById<GridLayout>(R.id.mrg_income).visibility = View.GONE
        findViewById<LinearLayout>(R.id.ll_append_bill_info).visibility = View.GONE
        // One formatted "yyyy-MM-dd" string of the current time feeds both the date label and
        // billDate, so the two start equal.
        val calendar: Calendar = Calendar.getInstance()
        val sdf = SimpleDateFormat("yyyy-MM-dd")
        findViewById<TextView>(R.id.tv_time).text = sdf.format(calendar.time)
        billDate = sdf.format(calendar.time)
        // isAppend, billId and billDateId are read before the edit branch, so both modes have
        // them. Add mode leaves the ids at 0.
        isAppend = intent.getIntExtra("isAppend", 1)
        billId = intent.getLongExtra("billId", 0L)
        billDateId = intent.getLongExtra("billDateId", 0L)
        if (isAppend == 2) {
            intent.getStringExtra("chooseMonth")?.let {
                chooseMonth = it
            }
            billName = intent.getStringExtra("billName")
            // The stored amount string is shown unchanged and becomes the keypad's starting text;
            // isFistEdit lets the first digit or dot key replace it.
            val billAmount = intent.getStringExtra("billAmount")
            findViewById<TextView>(R.id.tv_amount).text = billAmount
            billOldDate = intent.getStringExtra("billDate")
            // billDate starts equal to the old date until the picker changes it.
            billDate=billOldDate
            findViewById<TextView>(R.id.tv_time).text = billDate
            // The remarks from the extra prefill the emoji-aware edit text.
            findViewById<JDContainsEmojiEditText>(R.id.et_remarks).setText(
                intent.getStringExtra("remarks")
            )
            // Only the exact string "支出" selects the expense tab. Any other value, including a
            // missing extra, takes the income branch and sets billType to 1.
            val billTypeName = intent.getStringExtra("billTypeName")
            dailyBillId = intent.getLongExtra("dailyBillId", 0L)
            if (billTypeName == "支出") {
                billType = 2
                findViewById<View>(R.id.view_expend).visibility = View.VISIBLE
                findViewById<View>(R.id.view_income).visibility = View.INVISIBLE
                findViewById<TextView>(R.id.tv_expend).typeface = Typeface.DEFAULT_BOLD
                findViewById<TextView>(R.id.tv_income).typeface = Typeface.DEFAULT
                findViewById<GridLayout>(R.id.mrg_expend).visibility = View.VISIBLE
                findViewById<GridLayout>(R.id.mrg_income).visibility = View.GONE
                // Maps the stored category name to its radio button; an unknown name falls back to
                // rb_food. Names whose buttons sit lower in the grid also schedule a scroll:
                // scrollToShow jumps to the bottom, while a few names instead post a half-screen
                // scrollBy that runs after 300 ms.
                val selectId: Int = when (billName) {
                    "餐饮" -> R.id.rb_food
                    "购物" -> R.id.rb_shopping
                    "宠物" -> {
                        scrollToShow()
                        R.id.rb_pets
                    }
                    "彩票" -> {
                        scrollToShow()
                        R.id.rb_lottery
                    }
                    "快递" -> {
                        scrollToShow()
                        R.id.rb_express
                    }
                    "捐赠" -> {
                        scrollToShow()
                        R.id.donation
                    }
                    "通讯" -> R.id.rb_telecommunications
                    "礼物" -> {
                        scrollToShow()
                        R.id.rb_gift
                    }
                    "社交" -> {
                        // scrollBy is relative to the current position. On a 2000 px display this
                        // moves 1000 px further down once the 300 ms delay has passed.
                        findViewById<ScrollView>(R.id.scroll).postDelayed({
                            findViewById<ScrollView>(R.id.scroll).scrollBy(
                                0,
                                screenHeight / 2
                            )
                        }, 300)
                        R.id.rb_sociality
                    }
                    "亲友" -> {
                        scrollToShow()
                        R.id.rb_relatives
                    }
                    "旅行" -> {
                        findViewById<ScrollView>(R.id.scroll).postDelayed({
                            findViewById<ScrollView>(R.id.scroll).scrollBy(
                                0,
                                screenHeight / 2
                            )
                        }, 300)
                        R.id.rb_travel
                    }
                    "数码" -> {
                        findViewById<ScrollView>(R.id.scroll).postDelayed({
                            findViewById<ScrollView>(R.id.scroll).scrollBy(
                                0,
                                screenHeight / 2
                            )
                        }, 300)
                        R.id.rb_digital
                    }
                    "服饰" -> R.id.rb_clothes
                    "娱乐" -> R.id.rb_entertainment
                    "交通" -> R.id.rb_traffic
                    "住房" -> R.id.rb_home
                    "居家" -> R.id.rb_homelife
                    "孩子" -> R.id.rb_slevator
                    "日用" -> R.id.rb_daily
                    "零食" -> R.id.rb_snacks
                    "水果" -> R.id.rb_fruit
                    "蔬菜" -> R.id.rb_vegetables
                    "书籍" -> {
                        scrollToShow()
                        R.id.rb_book
                    }
                    "汽车" -> {
                        scrollToShow()
                        R.id.rb_car
                    }
                    "美容" -> R.id.rb_beauty
                    "烟酒" -> {
                        findViewById<ScrollView>(R.id.scroll).postDelayed({
                            findViewById<ScrollView>(R.id.scroll).scrollBy(
                                0,
                                screenHeight / 2
                            )
                        }, 300)
                        R.id.rb_liquor
                    }
                    "办公" -> {
                        scrollToShow()
                        R.id.rb_office
                    }
                    "运动" -> R.id.rb_sports
                    "医疗" -> {
                        scrollToShow()
                        R.id.rb_medical
                    }
                    "长辈" -> R.id.rb_elder
                    "维修" -> {
                        scrollToShow()
                        R.id.rb_maintain
                    }
                    "学习" -> {
                        scrollToShow()
                        R.id.rb_study
                    }
                    "礼金" -> {
                        scrollToShow()
                        R.id.rb_money
                    }
                    "其他" -> {
                        scrollToShow()
                        R.id.rb_other
                    }
                    else -> R.id.rb_food
                }
                // The button is checked directly, and its id is stored both in chooseCheckedId and
                // in the group's mCheckedId field, so the group and this screen agree on the
                // preselected category.
                findViewById<RadioButton>(selectId).isChecked = true
                chooseCheckedId = selectId
                findViewById<MultiLineRadioGroup>(R.id.mrg_expend).mCheckedId = selectId
            } else {
                // Income branch, reached for every type name other than "支出". It mirrors the
                // expense setup, with the income grid visible.
                billType = 1
                findViewById<View>(R.id.view_expend).visibility = View.INVISIBLE
                findViewById<View>(R.id.view_income).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tv_expend).typeface = Typeface.DEFAULT
                findViewById<TextView>(R.id.tv_income).typeface = Typeface.DEFAULT_BOLD
                findViewById<GridLayout>(R.id.mrg_expend).visibility = View.GONE
                findViewById<GridLayout>(R.id.mrg_income).visibility = View.VISIBLE
                // Income names map to their buttons, and any other name falls back to rb_salary.
                // No scrolling is scheduled here.
                val selectId: Int = when (billName) {
                    "工资" -> R.id.rb_salary
                    "兼职" -> R.id.rb_second_job
                    "理财" -> R.id.rb_finance
                    "礼金" -> R.id.rb_gift_income
                    "其他" -> R.id.rb_other_income
                    else -> R.id.rb_salary
                }
                findViewById<RadioButton>(selectId).isChecked = true
                chooseCheckedId = selectId
                findViewById<MultiLineRadioGroup>(R.id.mrg_income).mCheckedId = selectId
            }
            // In edit mode a category is already chosen, so the detail panel opens without waiting
            // for a radio click.
            findViewById<LinearLayout>(R.id.ll_append_bill_info).visibility =
                View.VISIBLE
        }
    }

    /**
     * Attaches every listener: back, the two type tabs, the two category groups, the date label,
     * and the digit, dot, operator, finish and clear keys. The listeners share state only through
     * the fields above and the text of tv_amount and tv_finish.
     */
    override fun initData() {
        findViewById<ImageView>(R.id.iv_back).setOnClickListener { finish() }
        // Expense tab. In add mode it clears the whole form and hides the detail panel: the
        // selection, name and remarks are cleared, the amount goes back to "0" and the date back
        // to today. In edit mode it only switches the visuals, so billType changes only when a
        // button in the shown grid is checked.
        findViewById<LinearLayout>(R.id.ll_expend).setOnClickListener {
            // Records an analytics event named "expend" through MobclickAgent before anything
            // else.
            MobclickAgent.onEvent(this,"expend")
            if (isAppend != 2) {
                billType = 2
                // Only a real selection is unchecked. Both groups' mCheckedId are reset to -1, so
                // neither keeps the old id.
                if (chooseCheckedId != -1) {
                    findViewById<RadioButton>(chooseCheckedId).isChecked = false
                    findViewById<MultiLineRadioGroup>(R.id.mrg_income).mCheckedId = -1
                    findViewById<MultiLineRadioGroup>(R.id.mrg_expend).mCheckedId = -1
                }
                findViewById<LinearLayout>(R.id.ll_append_bill_info).visibility =
                    View.GONE
                billName = ""
                findViewById<JDContainsEmojiEditText>(R.id.et_remarks).setText("")
                findViewById<TextView>(R.id.tv_amount).text = "0"
                val calendar: Calendar = Calendar.getInstance()
                val sdf = SimpleDateFormat("yyyy-MM-dd")
                findViewById<TextView>(R.id.tv_time).text = sdf.format(calendar.time)
                billDate = sdf.format(calendar.time)
            }
            findViewById<View>(R.id.view_expend).visibility = View.VISIBLE
            findViewById<View>(R.id.view_income).visibility = View.INVISIBLE
            findViewById<TextView>(R.id.tv_expend).typeface = Typeface.DEFAULT_BOLD
            findViewById<TextView>(R.id.tv_income).typeface = Typeface.DEFAULT
            findViewById<GridLayout>(R.id.mrg_expend).visibility = View.VISIBLE
            findViewById<GridLayout>(R.id.mrg_income).visibility = View.GONE
        }
        // Income tab, the mirror of the expense tab: the same add-mode reset, but with billType 1
        // and the income grid shown instead.
        findViewById<LinearLayout>(R.id.ll_income).setOnClickListener {
            MobclickAgent.onEvent(this,"income")
            if (isAppend != 2) {
                billType = 1
                if (chooseCheckedId != -1) {
                    findViewById<RadioButton>(chooseCheckedId).isChecked = false
                    findViewById<MultiLineRadioGroup>(R.id.mrg_income).mCheckedId = -1
                    findViewById<MultiLineRadioGroup>(R.id.mrg_expend).mCheckedId = -1
                }
                billName = ""
                findViewById<JDContainsEmojiEditText>(R.id.et_remarks).setText("")
                findViewById<TextView>(R.id.tv_amount).text = "0"
                val calendar: Calendar = Calendar.getInstance()
                val sdf = SimpleDateFormat("yyyy-MM-dd")
                findViewById<TextView>(R.id.tv_time).text = sdf.format(calendar.time)
                billDate = sdf.format(calendar.time)
                findViewById<LinearLayout>(R.id.ll_append_bill_info).visibility =
                    View.GONE
            }
            findViewById<View>(R.id.view_expend).visibility = View.INVISIBLE
            findViewById<View>(R.id.view_income).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tv_expend).typeface = Typeface.DEFAULT
            findViewById<TextView>(R.id.tv_income).typeface = Typeface.DEFAULT_BOLD
            findViewById<GridLayout>(R.id.mrg_expend).visibility = View.GONE
            findViewById<GridLayout>(R.id.mrg_income).visibility = View.VISIBLE
        }
        // Fires with the checked button id i. It sets billType to 2 and chooseCheckedId, turns the
        // id into its category label in billName, and opens the detail panel for every id. An
        // unlisted id gives billName "". Lower buttons move the scroll view: scrollToShow goes to
        // the bottom, and scrollTo(0, screenHeight / 2) goes to an absolute offset.
        findViewById<MultiLineRadioGroup>(R.id.mrg_expend).setOnCheckedChangeListener { radioGroup, i ->
            MobclickAgent.onEvent(this,"expendType")
            chooseCheckedId = i
            billType = 2
            when (i) {
                R.id.rb_office -> {
                    billName = "办公"
                    scrollToShow()
                }
                R.id.rb_lottery -> {
                    billName = "彩票"
                    scrollToShow()
                }
                R.id.rb_pets -> {
                    billName = "宠物"
                    scrollToShow()
                }
                R.id.rb_food -> {
                    billName = "餐饮"
                }
                R.id.rb_money -> {
                    billName = "礼金"
                    scrollToShow()
                }
                R.id.rb_other -> {
                    billName = "其他"
                    scrollToShow()
                }
                R.id.rb_clothes -> {
                    billName = "服饰"
                }
                R.id.rb_shopping -> {
                    billName = "购物"
                }
                R.id.rb_slevator -> {
                    billName = "孩子"
                }
                R.id.rb_homelife -> {
                    billName = "居家"
                }
                R.id.rb_traffic -> {
                    billName = "交通"
                }
                R.id.donation -> {
                    billName = "捐赠"
                    scrollToShow()
                }
                R.id.rb_express -> {
                    billName = "快递"
                    scrollToShow()
                }
                R.id.rb_snacks -> {
                    billName = "零食"
                }
                R.id.rb_gift -> {
                    billName = "礼物"
                    scrollToShow()
                }
                R.id.rb_travel -> {
                    billName = "旅行"
                    // scrollTo sets an absolute position, unlike the relative scrollBy in
                    // initView. Repeated clicks therefore keep the view at half the display
                    // height, for example 1000 px on a 2000 px display.
                    findViewById<ScrollView>(R.id.scroll).scrollTo(0, screenHeight / 2)
                }
                R.id.rb_beauty -> {
                    billName = "美容"
                }
                R.id.rb_car -> {
                    billName = "汽车"
                    findViewById<ScrollView>(R.id.scroll).scrollTo(0, screenHeight / 2)
                }
                R.id.rb_relatives -> {
                    billName = "亲友"
                    scrollToShow()
                }
                R.id.rb_daily -> {
                    billName = "日用"
                }
                R.id.rb_vegetables -> {
                    billName = "蔬菜"
                }
                R.id.rb_fruit -> {
                    billName = "水果"
                }
                R.id.rb_book -> {
                    billName = "书籍"
                    findViewById<ScrollView>(R.id.scroll).scrollTo(0, screenHeight / 2)
                }
                R.id.rb_sociality -> {
                    billName = "社交"
                    findViewById<ScrollView>(R.id.scroll).scrollTo(0, screenHeight / 2)
                }
                R.id.rb_digital -> {
                    billName = "数码"
                    findViewById<ScrollView>(R.id.scroll).scrollTo(0, screenHeight / 2)
                }
                R.id.rb_telecommunications -> {
                    billName = "通讯"
                }
                R.id.rb_maintain -> {
                    billName = "维修"
                    scrollToShow()
                }
                R.id.rb_study -> {
                    billName = "学习"
                    findViewById<ScrollView>(R.id.scroll).scrollTo(0, screenHeight / 2)
                }
                R.id.rb_sports -> {
                    billName = "运动"
                }
                R.id.rb_medical -> {
                    billName = "医疗"
                    findViewById<ScrollView>(R.id.scroll).scrollTo(0, screenHeight / 2)
                }
                R.id.rb_liquor -> {
                    billName = "烟酒"
                    findViewById<ScrollView>(R.id.scroll).scrollTo(0, screenHeight / 2)
                }
                R.id.rb_entertainment -> {
                    billName = "娱乐"
                }
                R.id.rb_elder -> {
                    billName = "长辈"
                }
                R.id.rb_home -> {
                    billName = "住房"
                }
                else -> {
                    billName = ""
                }
            }
            // The panel is shown after every check change, whatever id arrived.
            findViewById<LinearLayout>(R.id.ll_append_bill_info).visibility =
                View.VISIBLE
        }
        // Income categories: billType becomes 1 and a when expression chooses the label, with ""
        // for an unlisted id. No scrolling happens here.
        findViewById<MultiLineRadioGroup>(R.id.mrg_income).setOnCheckedChangeListener { radioGroup, i ->
            MobclickAgent.onEvent(this,"incomeType")
            chooseCheckedId = i
            billType = 1
            billName = when (i) {
                R.id.rb_salary -> {
                    "工资"
                }
                R.id.rb_gift_income -> {
                    "礼金"

                }
                R.id.rb_second_job -> {
                    "兼职"

                }
                R.id.rb_finance -> {
                    "理财"

                }
                R.id.rb_other_income -> {
                    "其他"
                }
                else -> ""
            }
            findViewById<LinearLayout>(R.id.ll_append_bill_info).visibility =
                View.VISIBLE
        }
        // Clicks on the date label go through JDRxUtils.doubleClick, whose onEventClick opens the
        // date picker.
        JDRxUtils.doubleClick(findViewById<TextView>(R.id.tv_time), object :
            JDRxUtils.OnEvent {
            override fun onEventClick() {
                showChooseTime()
            }

        })
        // Every digit key follows the same pattern. In edit mode the first press empties the
        // preloaded amount before appendNumber runs; later presses, and all presses in add mode,
        // append directly. appendNumber applies all the length and decimal limits.
        findViewById<TextView>(R.id.tv_0).setOnClickListener {
            if (isAppend == 2) {
                if (isFistEdit) {
                    isFistEdit = false
                    findViewById<TextView>(R.id.tv_amount).text = ""
                    appendNumber("0")
                } else {
                    appendNumber("0")
                }
            } else {
                appendNumber("0")
            }
        }
        findViewById<TextView>(R.id.tv_1).setOnClickListener {
            if (isAppend == 2) {
                if (isFistEdit) {
                    isFistEdit = false
                    findViewById<TextView>(R.id.tv_amount).text = ""
                    appendNumber("1")
                } else {
                    appendNumber("1")
                }
            } else {
                appendNumber("1")
            }
        }
        findViewById<TextView>(R.id.tv_2).setOnClickListener {
            if (isAppend == 2) {
                if (isFistEdit) {
                    isFistEdit = false
                    findViewById<TextView>(R.id.tv_amount).text = ""
                    appendNumber("2")
                } else {
                    appendNumber("2")
                }
            } else {
                appendNumber("2")
            }
        }
        findViewById<TextView>(R.id.tv_3).setOnClickListener {
            if (isAppend == 2) {
                if (isFistEdit) {
                    isFistEdit = false
                    findViewById<TextView>(R.id.tv_amount).text = ""
                    appendNumber("3")
                } else {
                    appendNumber("3")
                }
            } else {
                appendNumber("3")
            }
        }
        findViewById<TextView>(R.id.tv_4).setOnClickListener {
            if (isAppend == 2) {
                if (isFistEdit) {
                    isFistEdit = false
                    findViewById<TextView>(R.id.tv_amount).text = ""
                    appendNumber("4")
                } else {
                    appendNumber("4")
                }
            } else {
                appendNumber("4")
            }
        }
        findViewById<TextView>(R.id.tv_5).setOnClickListener {
            if (isAppend == 2) {
                if (isFistEdit) {
                    isFistEdit = false
                    findViewById<TextView>(R.id.tv_amount).text = ""
                    appendNumber("5")
                } else {
                    appendNumber("5")
                }
            } else {
                appendNumber("5")
            }
        }
        findViewById<TextView>(R.id.tv_6).setOnClickListener {
            if (isAppend == 2) {
                if (isFistEdit) {
                    isFistEdit = false
                    findViewById<TextView>(R.id.tv_amount).text = ""
                    appendNumber("6")
                } else {
                    appendNumber("6")
                }
            } else {
                appendNumber("6")
            }
        }
        findViewById<TextView>(R.id.tv_7).setOnClickListener {
            if (isAppend == 2) {
                if (isFistEdit) {
                    isFistEdit = false
                    findViewById<TextView>(R.id.tv_amount).text = ""
                    appendNumber("7")
                } else {
                    appendNumber("7")
                }
            } else {
                appendNumber("7")
            }
        }
        findViewById<TextView>(R.id.tv_8).setOnClickListener {
            if (isAppend == 2) {
                if (isFistEdit) {
                    isFistEdit = false
                    findViewById<TextView>(R.id.tv_amount).text = ""
                    appendNumber("8")
                } else {
                    appendNumber("8")
                }
            } else {
                appendNumber("8")
            }
        }
        findViewById<TextView>(R.id.tv_9).setOnClickListener {
            if (isAppend == 2) {
                if (isFistEdit) {
                    isFistEdit = false
                    findViewById<TextView>(R.id.tv_amount).text = ""
                    appendNumber("9")
                } else {
                    appendNumber("9")
                }
            } else {
                appendNumber("9")
            }
        }
        // The dot key resets the first edit press to "0" rather than "", because dotInput turns
        // exactly "0" into "0." while an empty text would become just ".". For example, opening
        // with "25.5" and pressing the dot yields "0.".
        findViewById<TextView>(R.id.tv_dot).setOnClickListener {
            if (isAppend == 2) {
                if (isFistEdit) {
                    isFistEdit = false
                    findViewById<TextView>(R.id.tv_amount).text = "0"
                    dotInput()
                } else {
                    dotInput()
                }
            } else {
                dotInput()
            }
        }
        // Plus key. A trailing "-" is swapped for "+", and a trailing "+" is left alone. Otherwise
        // any operator already in the text is first evaluated with calculateNumber, then "+" is
        // appended; the leading "-" of a negative number does not count as an operator. Example:
        // "12+3" becomes "15.00+", and "-2.00" becomes "-2.00+".
        findViewById<TextView>(R.id.tv_plus).setOnClickListener {
            val nowAmount = findViewById<TextView>(R.id.tv_amount).text.toString()
            val nowStuff =
                nowAmount.substring(nowAmount.length - 1, nowAmount.length)
            if (nowStuff == "-") {
                findViewById<TextView>(R.id.tv_amount).text =
                    nowAmount.substring(0, nowAmount.length - 1) + "+"
            } else if (nowStuff != "+") {
                val firstStuff = if (nowAmount.isNotEmpty()) {
                    nowAmount.substring(0, 1)
                } else {
                    ""
                }
                if (firstStuff == "-") {
                    val firstStuffOne = nowAmount.substring(1, nowAmount.length)
                    if (firstStuffOne.contains("-") || firstStuffOne.contains("+")) {
                        calculateNumber()
                    }
                } else {
                    if (nowAmount.contains("-") || nowAmount.contains("+")) {
                        calculateNumber()
                    }
                }
                val resultAmount = findViewById<TextView>(R.id.tv_amount).text.toString()
                findViewById<TextView>(R.id.tv_amount).text = "$resultAmount+"
            }
            // Whatever happened above, the finish key now reads "=", so its next press evaluates
            // the expression instead of submitting.
            findViewById<TextView>(R.id.tv_finish).text = "="
        }
        // Minus key, the mirror of plus. A trailing "+" becomes "-", a trailing "-" stays, and
        // otherwise a pending operation is evaluated before "-" is appended. Example: "8-3"
        // becomes "5.00-".
        findViewById<TextView>(R.id.tv_minus).setOnClickListener {
            val nowAmount = findViewById<TextView>(R.id.tv_amount).text.toString()
            val nowStuff =
                nowAmount.substring(nowAmount.length - 1, nowAmount.length)
            if (nowStuff != "-") {
                if (nowStuff == "+") {
                    findViewById<TextView>(R.id.tv_amount).text =
                        nowAmount.substring(0, nowAmount.length - 1) + "-"
                } else {
                    val firstStuff = if (nowAmount.isNotEmpty()) {
                        nowAmount.substring(0, 1)
                    } else {
                        ""
                    }
                    if (firstStuff == "-") {
                        val firstStuffOne = nowAmount.substring(1, nowAmount.length)
                        if (firstStuffOne.contains("-") || firstStuffOne.contains("+")) {
                            calculateNumber()
                        }
                    } else {
                        if (nowAmount.contains("-") || nowAmount.contains("+")) {
                            calculateNumber()
                        }
                    }
                    val resultAmount = findViewById<TextView>(R.id.tv_amount).text.toString()
                    findViewById<TextView>(R.id.tv_amount).text = "$resultAmount-"
                }
            }
            findViewById<TextView>(R.id.tv_finish).text = "="
        }
        // The key's own label decides its role: "=" evaluates the expression and restores the
        // label "完成", while "完成" validates and saves the bill.
        findViewById<TextView>(R.id.tv_finish).setOnClickListener {
            if (findViewById<TextView>(R.id.tv_finish).text == "=") {
                calculateNumber()
                findViewById<TextView>(R.id.tv_finish).text = "完成"
            } else {
                MobclickAgent.onEvent(this,"appendBill")
                // Rejects the zero forms "0", "0.0", "0.00" and "0.", and any text containing "-".
                // That covers a negative result such as "-2.00" and a pending subtraction. A value
                // like "0.05" passes.
                if (findViewById<TextView>(R.id.tv_amount).text == "0" || findViewById<TextView>(
                        R.id.tv_amount
                    ).text == "0.0" || findViewById<TextView>(R.id.tv_amount).text == "0.00" || findViewById<TextView>(
                        R.id.tv_amount
                    ).text == "0."
                    || findViewById<TextView>(R.id.tv_amount).text.contains("-")
                ) {
                    showToast("输入金额必须大于0~")
                } else {
                    // isLoggedIn decides where the bill goes: to the server through createdBill or
                    // editBill, or into the local month list kept in JDSharedPreUtils.
                    if (isLoggedIn()) {
                        if (isAppend == 1) {
                            // Connectivity is checked before the progress dialog opens, so an
                            // offline device only gets the toast and the form stays as typed.
                            if (isInternetAvailable()) {
                                showProgressDialog(R.string.dialog_progress)
                                // The amount is parsed from the label text into a BigDecimal, so
                                // "12.50" is sent as 12.50 with its scale of two. A new bill gets
                                // no id.
                                val singleBillBean = JDSingleBillBean()
                                singleBillBean.billAmount =
                                    BigDecimal(findViewById<TextView>(R.id.tv_amount).text.toString())
                                singleBillBean.billDate = billDate
                                singleBillBean.billName = billName
                                singleBillBean.billType = billType
                                singleBillBean.remarks =
                                    findViewById<JDContainsEmojiEditText>(R.id.et_remarks).text.toString()
                                createdBill(singleBillBean)
                            } else {
                                showToast("网络连接失败")
                            }
                        } else {
                            if (isInternetAvailable()) {
                                showProgressDialog(R.string.dialog_progress)
                                val singleBillBean = JDSingleBillBean()
                                singleBillBean.billAmount =
                                    BigDecimal(findViewById<TextView>(R.id.tv_amount).text.toString())
                                singleBillBean.billDate = billDate
                                singleBillBean.billName = billName
                                singleBillBean.billType = billType
                                singleBillBean.remarks =
                                    findViewById<JDContainsEmojiEditText>(R.id.et_remarks).text.toString()
                                // The only difference from the create bean: id carries billId, so
                                // the request names the bill to change.
                                singleBillBean.id = billId
                                editBill(singleBillBean)
                            } else {
                                showToast("网络连接失败")
                            }
                        }
                    } else {
                        // Not logged in. Bills live in a list of JDLocalBillInfo saved under
                        // "billInfoList", one entry per month, whose date is a "yyyy-MM" key and
                        // which wraps a HomeBillBean holding per-day lists. nowDate is that key
                        // for billDate, taken as its first seven characters.
                        val billList:MutableList<JDLocalBillInfo>?=JDSharedPreUtils.getInstance().getDataList("billInfoList")
                        val nowDate=billDate!!.substring(0,7)
                        if (isAppend==1){
                            val monthList = billList ?: mutableListOf()
                            var flag:HomeBillBean?=null
                            // forEach does not stop at a match, so every month entry with this key
                            // gets the bill. appendMonthBillDate adds it by changing that
                            // HomeBillBean in place inside monthList.
                            monthList.forEach {
                                if (it.date==nowDate){
                                    flag=it.homeBillBean
                                    appendMonthBillDate(flag!!)
                                }
                            }
                            // No entry exists for this month yet. A new one is created and placed
                            // before the first entry for which compareMonth(nowDate, info.date) is
                            // true, or appended if there is none.
                            if (flag==null){
                                val bean = JDLocalBillInfo()
                                bean.date = nowDate
                                val homeBillBean = HomeBillBean()
                                appendMonthBillDate(homeBillBean)
                                bean.homeBillBean = homeBillBean
                                // found and position locate the insertion index. With months A, B
                                // and C, if compareMonth is first true at B, the new month goes in
                                // at index 1, between A and B.
                                var found=false
                                var position=0
                                if (monthList.size > 0) {
                                    for (info in monthList) {
                                        if (compareMonth(nowDate, info.date)) {
                                            found = true
                                            break
                                        }
                                        position++
                                    }
                                    if (found) {
                                        monthList.add(position, bean)
                                    } else {
                                        monthList.add(bean)
                                    }
                                } else {
                                    monthList.add(bean)
                                }
                            }
                            // The whole list, changed in place, is written back, and the screen
                            // closes without setting a result.
                            JDSharedPreUtils.getInstance().setDataList("billInfoList",monthList)
                            finish()
                        }else{
                            // Offline edit. If there is no stored list, nothing happens and the
                            // screen stays open. The list is read a second time, and all changes
                            // are made on the result of that second read, which is what gets
                            // saved.
                            if (billList!=null){
                                val list = JDSharedPreUtils.getInstance().getDataList<JDLocalBillInfo>("billInfoList")
                                if (list!=null){
                                    var deleteFlag=false
                                    var findFlag=false
                                    // Walks month, day and book using chooseMonth, dailyBillId and
                                    // billId. findFlag stops the search after the first matching
                                    // book, so at most one book is removed.
                                    for (monthBill in list){
                                        if (chooseMonth.equals(monthBill.date)&&!findFlag){
                                            val homeBillBean = monthBill.homeBillBean!!
                                            val dailyBillDetailList = homeBillBean.dailyBillDetailList!!
                                            for (dayBill in dailyBillDetailList){
                                                if (dayBill.id==dailyBillId&&!findFlag){
                                                    val userAccountBooks = dayBill.userAccountBooks!!
                                                    for (book in userAccountBooks){
                                                        if (book.id==billId&&!findFlag){
                                                            // The book is removed from its old day (with its
                                                            // amount taken off the day and month totals) and added
                                                            // again under its date, so totals and type name follow.
                                                                deleteFlag=true
                                                                // The amount is taken off the side named by the
                                                                // stored book's billTypeName, not by the current
                                                                // billType, so changing an expense to income still
                                                                // lowers the old expense totals. Example: removing a
                                                                // 30 expense from a day with expenditure 50 leaves
                                                                // the day at 20 and lowers the month total by 30.
                                                                if (book.billTypeName=="收入"){
                                                                    dayBill.incomeAmount=(BigDecimal(dayBill.incomeAmount).subtract(BigDecimal(book.billAmount))).toString()
                                                                    homeBillBean.totalIncomeAmount=(BigDecimal(homeBillBean.totalIncomeAmount).subtract(BigDecimal(book.billAmount))).toString()
                                                                }else{
                                                                    dayBill.expenditureAmount=(BigDecimal(dayBill.expenditureAmount).subtract(BigDecimal(book.billAmount))).toString()
                                                                    homeBillBean.totalExpenditureAmount=(BigDecimal(homeBillBean.totalExpenditureAmount).subtract(BigDecimal(book.billAmount))).toString()
                                                                }
                                                                // Each removal is followed at once by a break out of
                                                                // the loop over that same list, so no for-each
                                                                // iterator moves on after its list changed. A day
                                                                // left with no books is dropped, so every remaining
                                                                // day keeps at least one book; the ordering step in
                                                                // appendMonthBillDate relies on this.
                                                                userAccountBooks.remove(book)
                                                                if (userAccountBooks.size==0){
                                                                    dailyBillDetailList.remove(dayBill)
                                                                }
                                                            findFlag=true
                                                            break
                                                        }
                                                    }
                                                    // Carries the book loop's break out through the day
                                                    // loop.
                                                    if (deleteFlag){
                                                        findFlag=true
                                                        break
                                                    }
                                                }
                                            }
                                        }
                                    }
                                    // Only a found bill is added again. It goes into the month of
                                    // the new billDate with the same find-or-insert steps as the
                                    // add path, so an edit that moves a bill to another month
                                    // creates that month if needed. If the bill was not found,
                                    // nothing is added again, but the list is still saved and the
                                    // result still returned.
                                    if (deleteFlag){
                                        var flag:HomeBillBean?=null
                                        list.forEach {
                                            if (it.date==nowDate){
                                                flag=it.homeBillBean
                                                appendMonthBillDate(flag!!)
                                            }
                                        }
                                        if (flag==null){
                                            val bean = JDLocalBillInfo()
                                            bean.date = nowDate
                                            val homeBillBean = HomeBillBean()
                                            appendMonthBillDate(homeBillBean)
                                            bean.homeBillBean = homeBillBean
                                            var found=false
                                            var position=0
                                            if (list.size > 0) {
                                                for (info in list) {
                                                    if (compareMonth(nowDate, info.date)) {
                                                        found = true
                                                        break
                                                    }
                                                    position++
                                                }
                                                if (found) {
                                                    list.add(position, bean)
                                                } else {
                                                    list.add(bean)
                                                }
                                            } else {
                                                list.add(bean)
                                            }
                                        }
                                    }
                                    // Drops the first month whose day list exists but is empty,
                                    // such as the old month after its only bill moved away. The
                                    // break after remove ends the loop over the changed list and
                                    // limits this to one month per save.
                                    for (monthBill in list){
                                        if (monthBill.homeBillBean!!.dailyBillDetailList!=null){
                                            if (monthBill.homeBillBean!!.dailyBillDetailList!!.size<=0){
                                                list.remove(monthBill)
                                                break
                                            }
                                        }
                                    }

                                    // The list is saved before the result is built. The result
                                    // bean is made from the form values, not read back from
                                    // storage.
                                    JDSharedPreUtils.getInstance().setDataList("billInfoList",list)
                                    val singleBillBean = JDSingleBillBean()
                                    singleBillBean.billAmount =
                                        BigDecimal(findViewById<TextView>(R.id.tv_amount).text.toString())
                                    singleBillBean.billDate = billDate
                                    singleBillBean.billName = billName
                                    singleBillBean.billType = billType
                                    singleBillBean.remarks =
                                        findViewById<JDContainsEmojiEditText>(R.id.et_remarks).text.toString()
                                    // appendedBill is the book that appendMonthBillDate has just
                                    // added, with an id numbered inside its new day. When nothing
                                    // was added again, it is null and the original billId is used.
                                    singleBillBean.id = appendedBill?.id ?: billId
                                    showToast("修改成功")
                                    // The caller receives the edited values under "singleBillBean"
                                    // with result code 100. This is the same contract as the
                                    // online editBill path. The re-added entry's day and month
                                    // come back too, for a later delete on the details screen.
                                    intent.putExtra("singleBillBean", singleBillBean)
                                    intent.putExtra("dailyBillId", appendedBill?.dailyBillId ?: dailyBillId)
                                    intent.putExtra("chooseMonth", billDate!!.substring(0, 7))
                                    setResult(100, intent)
                                    finish()
                                }

                            }
                        }
                    }
                }
            }
        }
        // The clear key deletes the last character. A lone "0" stays "0", and removing the only
        // character also gives "0": "12.5" becomes "12.", and "7" becomes "0".
        findViewById<RelativeLayout>(R.id.rl_clear).setOnClickListener {
            val nowNumber = findViewById<TextView>(R.id.tv_amount).text.toString()
            if (nowNumber.length == 1 && nowNumber == "0") {
                findViewById<TextView>(R.id.tv_amount).text = "0"
            } else {
                val newNumber = nowNumber.substring(0, nowNumber.length - 1)
                if (newNumber.isEmpty()) {
                    findViewById<TextView>(R.id.tv_amount).text = "0"
                } else {
                    findViewById<TextView>(R.id.tv_amount).text = newNumber
                }
            }
            // The check uses the text from before the deletion. The button returns to "完成" only if
            // that text had no operator; otherwise a later "=" leaves an operator-free amount as it is.
            if (!nowNumber.contains("+") && !nowNumber.contains("-")) {
                findViewById<TextView>(R.id.tv_finish).text = "完成"
            }
            // Texts longer than 19 characters switch to 15 sp. An operand can reach eight integer
            // digits and two decimals, so "12345678.12+12345678.12" has 23 characters and uses the
            // smaller size.
            if (findViewById<TextView>(R.id.tv_amount).text.length > 19) {
                findViewById<TextView>(R.id.tv_amount).textSize = 15F
            } else {
                findViewById<TextView>(R.id.tv_amount).textSize = 18F
            }
        }
    }

    /**
     * post puts fullScroll on the scroll view's message queue, so it runs later rather than inside
     * the current click or initView call, and scrolls down to the last rows of the grid.
     */
    fun scrollToShow() {
        findViewById<ScrollView>(R.id.scroll).post {
            findViewById<ScrollView>(R.id.scroll).fullScroll(View.FOCUS_DOWN)
        }
    }

    /**
     * Appends one digit to tv_amount while keeping each operand to at most eight integer
     * characters and two decimals. A lone "0" counts as empty, so pressing 5 on "0" gives "5". The
     * text is split on its operator and only the part after it is checked. The leading "-" of a
     * negative first operand is removed before the split and put back on the new text.
     */
    fun appendNumber(number: String) {
        val nowNumber = if (findViewById<TextView>(R.id.tv_amount).text.toString() == "0") {
            ""
        } else {
            findViewById<TextView>(R.id.tv_amount).text.toString()
        }
        val firstStuff = if (nowNumber.isNotEmpty()) {
            nowNumber.substring(0, 1)
        } else {
            ""
        }
        // Text that starts with a negative result, such as "-2.00+" after the plus key. The part
        // after the sign goes through the same checks as the positive branches below.
        if (firstStuff == "-") {
            val firstStuffOne = nowNumber.substring(1, nowNumber.length)
            if (firstStuffOne.contains("+")) {
                val newNumberList = firstStuffOne.split("+")
                // A second operand that already has a decimal point accepts a digit only while it
                // has fewer than two decimals: "-2.00+1.5" becomes "-2.00+1.55", and a third
                // decimal is refused.
                if (newNumberList[1].contains(".")) {
                    if (newNumberList[1].split(".")[1].length < 2) {
                        findViewById<TextView>(R.id.tv_amount).text = "-$firstStuffOne$number"
                    }
                } else {
                    val last = newNumberList[1]
                    if (last.isNotEmpty()) {
                        val firstNumber = newNumberList[1].substring(0, 1)
                        // A second operand that is just "0", as in "-2.00+0", has that zero
                        // replaced by a non-zero digit, and a further 0 is refused, so no leading
                        // zeros build up.
                        if (firstNumber == "0") {
                            if (number != "0" && newNumberList[1].length < 8) {
                                findViewById<TextView>(R.id.tv_amount).text =
                                    "-${firstStuffOne.substring(
                                        0,
                                        firstStuffOne.length - 1
                                    )}$number"
                            }
                        } else {
                            if (newNumberList[1].length < 8) {
                                findViewById<TextView>(R.id.tv_amount).text =
                                    "-$firstStuffOne$number"
                            }
                        }
                    } else {
                        if (newNumberList[1].length < 8) {
                            findViewById<TextView>(R.id.tv_amount).text = "-$firstStuffOne$number"
                        }
                    }
                }
            } else if (firstStuffOne.contains("-")) {
                val newNumberList = firstStuffOne.split("-")
                if (newNumberList[1].contains(".")) {
                    if (newNumberList[1].split(".")[1].length < 2) {
                        findViewById<TextView>(R.id.tv_amount).text = "-$firstStuffOne$number"
                    }
                } else {
                    val last = newNumberList[1]
                    if (last.isNotEmpty()) {
                        val firstNumber = newNumberList[1].substring(0, 1)
                        if (firstNumber == "0") {
                            if (number != "0" && newNumberList[1].length < 8) {
                                findViewById<TextView>(R.id.tv_amount).text =
                                    "-${firstStuffOne.substring(
                                        0,
                                        firstStuffOne.length - 1
                                    )}$number"
                            }
                        } else {
                            if (newNumberList[1].length < 8) {
                                findViewById<TextView>(R.id.tv_amount).text =
                                    "-$firstStuffOne$number"
                            }
                        }
                    } else {
                        if (newNumberList[1].length < 8) {
                            findViewById<TextView>(R.id.tv_amount).text = "-$firstStuffOne$number"
                        }
                    }
                }
            } else {
                if (firstStuffOne.contains(".")) {
                    if (firstStuffOne.split(".")[1].length < 2) {
                        findViewById<TextView>(R.id.tv_amount).text = "-$firstStuffOne$number"
                    }
                } else {
                    // No operator and no point: the number after the sign may grow to eight
                    // characters.
                    if (firstStuffOne.length < 8) {
                        findViewById<TextView>(R.id.tv_amount).text = "-$firstStuffOne$number"
                    }
                }
            }
        } else {
            // Positive first operand. Texts holding a point go through the decimal checks; texts
            // without one only go through the eight-character and leading-zero checks.
            if (nowNumber.contains(".")) {
                if (nowNumber.contains("+")) {
                    val newNumberList = nowNumber.split("+")
                    if (newNumberList[1].contains(".")) {
                        if (newNumberList[1].split(".")[1].length < 2) {
                            findViewById<TextView>(R.id.tv_amount).text = nowNumber + number
                        }
                    } else {
                        val last = newNumberList[1]
                        if (last.isNotEmpty()) {
                            val firstNumber = newNumberList[1].substring(0, 1)
                            if (firstNumber == "0") {
                                if (number != "0" && newNumberList[1].length < 8) {
                                    findViewById<TextView>(R.id.tv_amount).text =
                                        nowNumber.substring(0, nowNumber.length - 1) + number
                                }
                            } else {
                                if (newNumberList[1].length < 8) {
                                    findViewById<TextView>(R.id.tv_amount).text = nowNumber + number
                                }
                            }
                        } else {
                            if (newNumberList[1].length < 8) {
                                findViewById<TextView>(R.id.tv_amount).text = nowNumber + number
                            }
                        }
                    }
                } else if (nowNumber.contains("-")) {
                    val newNumberList = nowNumber.split("-")
                    if (newNumberList[1].contains(".")) {
                        if (newNumberList[1].split(".")[1].length < 2) {
                            findViewById<TextView>(R.id.tv_amount).text = nowNumber + number
                        }
                    } else {
                        val last = newNumberList[1]
                        if (last.isNotEmpty()) {
                            val firstNumber = newNumberList[1].substring(0, 1)
                            if (firstNumber == "0") {
                                if (number != "0" && newNumberList[1].length < 8) {
                                    findViewById<TextView>(R.id.tv_amount).text =
                                        nowNumber.substring(0, nowNumber.length - 1) + number
                                }
                            } else {
                                if (newNumberList[1].length < 8) {
                                    findViewById<TextView>(R.id.tv_amount).text = nowNumber + number
                                }
                            }
                        } else {
                            if (newNumberList[1].length < 8) {
                                findViewById<TextView>(R.id.tv_amount).text = nowNumber + number
                            }
                        }
                    }
                } else {
                    // Plain decimal number: "12.3" accepts 4 and becomes "12.34", after which
                    // further digits are ignored.
                    if (nowNumber.split(".")[1].length < 2) {
                        findViewById<TextView>(R.id.tv_amount).text = nowNumber + number
                    }
                }
            } else {
                if (nowNumber.contains("+")) {
                    val newNumberList = nowNumber.split("+")
                    // Integer first operand with a pending "+": the same leading-zero and
                    // eight-character rules apply to the second operand. For example, "3+0"
                    // becomes "3+5" when 5 is pressed, and stays unchanged when 0 is pressed.
                    if (newNumberList[1].isNotEmpty()) {
                        val firstNumber = newNumberList[1].substring(0, 1)
                        if (firstNumber == "0") {
                            if (number != "0" && newNumberList[1].length < 8) {
                                findViewById<TextView>(R.id.tv_amount).text =
                                    nowNumber.substring(0, nowNumber.length - 1) + number
                            }
                        } else {
                            if (newNumberList[1].length < 8) {
                                findViewById<TextView>(R.id.tv_amount).text = nowNumber + number
                            }
                        }
                    } else {
                        if (newNumberList[1].length < 8) {
                            findViewById<TextView>(R.id.tv_amount).text = nowNumber + number
                        }
                    }
                } else if (nowNumber.contains("-")) {
                    val newNumberList = nowNumber.split("-")
                    if (newNumberList[1].isNotEmpty()) {
                        val firstNumber = newNumberList[1].substring(0, 1)
                        if (firstNumber == "0") {
                            if (number != "0" && newNumberList[1].length < 8) {
                                findViewById<TextView>(R.id.tv_amount).text =
                                    nowNumber.substring(0, nowNumber.length - 1) + number
                            }
                        } else {
                            if (newNumberList[1].length < 8) {
                                findViewById<TextView>(R.id.tv_amount).text = nowNumber + number
                            }
                        }
                    } else {
                        if (newNumberList[1].length < 8) {
                            findViewById<TextView>(R.id.tv_amount).text = nowNumber + number
                        }
                    }
                } else {
                    // Plain integer: "1234567" accepts one more digit to reach eight characters,
                    // and later digits are ignored.
                    if (nowNumber.length < 8) {
                        findViewById<TextView>(R.id.tv_amount).text = nowNumber + number
                    }
                }
            }
        }
        // Same font switch as the clear key, applied after every digit.
        if (findViewById<TextView>(R.id.tv_amount).text.length > 19) {
            findViewById<TextView>(R.id.tv_amount).textSize = 15F
        } else {
            findViewById<TextView>(R.id.tv_amount).textSize = 18F
        }
    }

    /**
     * Adds a decimal point to the last operand. Exactly "0" becomes "0."; an empty last operand
     * gets "0.", so "5+" becomes "5+0."; an operand that already has a point is left alone.
     * Splitting on the operator and looking at the last piece also works with a leading "-":
     * "-2.00+" becomes "-2.00+0.".
     */
    fun dotInput() {
        val nowNumber = findViewById<TextView>(R.id.tv_amount).text.toString()
        if (nowNumber == "0") {
            findViewById<TextView>(R.id.tv_amount).text = "0."
        } else {
            // Text with a point but no operator, like "3.5", matches neither inner branch and is
            // left unchanged.
            if (nowNumber.contains(".")) {
                if (nowNumber.contains("+")) {
                    val newNumberList = nowNumber.split("+")
                    if (!newNumberList[newNumberList.size - 1].contains(".")) {
                        if (newNumberList[newNumberList.size - 1] == "") {
                            findViewById<TextView>(R.id.tv_amount).text = "${nowNumber}0."
                        } else {
                            findViewById<TextView>(R.id.tv_amount).text = "$nowNumber."
                        }
                    }
                } else if (nowNumber.contains("-")) {
                    val newNumberList = nowNumber.split("-")
                    if (!newNumberList[newNumberList.size - 1].contains(".")) {
                        if (newNumberList[newNumberList.size - 1] == "") {
                            findViewById<TextView>(R.id.tv_amount).text = "${nowNumber}0."
                        } else {
                            findViewById<TextView>(R.id.tv_amount).text = "$nowNumber."
                        }
                    }
                }
            } else {
                if (nowNumber.contains("+")) {
                    val newNumberList = nowNumber.split("+")
                    if (!newNumberList[newNumberList.size - 1].contains(".")) {
                        if (newNumberList[newNumberList.size - 1] == "") {
                            findViewById<TextView>(R.id.tv_amount).text = "${nowNumber}0."
                        } else {
                            findViewById<TextView>(R.id.tv_amount).text = "$nowNumber."
                        }
                    }
                } else if (nowNumber.contains("-")) {
                    val newNumberList = nowNumber.split("-")
                    if (!newNumberList[newNumberList.size - 1].contains(".")) {
                        if (newNumberList[newNumberList.size - 1] == "") {
                            findViewById<TextView>(R.id.tv_amount).text = "${nowNumber}0."
                        } else {
                            findViewById<TextView>(R.id.tv_amount).text = "$nowNumber."
                        }
                    }
                } else {
                    // Plain integer with no operator: "12" becomes "12.".
                    findViewById<TextView>(R.id.tv_amount).text = "$nowNumber."
                }
            }
        }
    }

    /**
     * Evaluates a single "a+b" or "a-b" expression in the amount field and writes the result with
     * two decimals. A leading "-" belongs to the first operand and is stripped before splitting,
     * then put back on it. For example, "-5+3" is computed as -5 + 3 and shown as "-2.00". An
     * empty operand counts as zero, so "5+" gives "5.00". When the text, past a leading "-", holds
     * no operator, the field is left as it is.
     */
    fun calculateNumber() {
        var result = 0.0
        val nowNumber = findViewById<TextView>(R.id.tv_amount).text.toString()
        if (nowNumber.removePrefix("-").none { it == '+' || it == '-' }) return
        val firstStuff = if (nowNumber.isNotEmpty()) {
            nowNumber.substring(0, 1)
        } else {
            ""
        }
        if (firstStuff == "-") {
            val firstStuffOne = nowNumber.substring(1, nowNumber.length)
            if (firstStuffOne.contains("+")) {
                val newNumberList = firstStuffOne.split("+")
                val firstValue = if (newNumberList[0] == "") {
                    BigDecimal("-0.0")
                } else {
                    BigDecimal("-${newNumberList[0]}")
                }
                val nextValue = if (newNumberList[1] == "") {
                    BigDecimal("0.0")
                } else {
                    BigDecimal(newNumberList[1])
                }
                result = firstValue.add(nextValue).toDouble()
            }
            if (firstStuffOne.contains("-")) {
                val newNumberList = firstStuffOne.split("-")
                val firstValue = if (newNumberList[0] == "") {
                    BigDecimal("-0.0")
                } else {
                    BigDecimal("-${newNumberList[0]}")
                }
                val nextValue = if (newNumberList[1] == "") {
                    BigDecimal(0.0)
                } else {
                    BigDecimal(newNumberList[1])
                }
                result = firstValue.subtract(nextValue).toDouble()
            }
        } else {
            if (nowNumber.contains("+")) {
                val newNumberList = nowNumber.split("+")
                val firstValue = if (newNumberList[0] == "") {
                    BigDecimal("0.0")
                } else {
                    BigDecimal(newNumberList[0])
                }
                val nextValue = if (newNumberList[1] == "") {
                    BigDecimal("0.0")
                } else {
                    BigDecimal(newNumberList[1])
                }
                result = firstValue.add(nextValue).toDouble()
            }
            if (nowNumber.contains("-")) {
                val newNumberList = nowNumber.split("-")
                val firstValue = if (newNumberList[0] == "") {
                    BigDecimal("0.0")
                } else {
                    BigDecimal(newNumberList[0])
                }
                val nextValue = if (newNumberList[1] == "") {
                    BigDecimal(0.0)
                } else {
                    BigDecimal(newNumberList[1])
                }
                result = firstValue.subtract(nextValue).toDouble()
            }

        }
        val bigDecimal = BigDecimal(result).setScale(2, BigDecimal.ROUND_HALF_UP)
        findViewById<TextView>(R.id.tv_amount).text = bigDecimal.toString()
    }

    /**
     * Opens a year-month-day picker limited to the range from startDate to endDate. It always
     * starts on the current day, not on billDate, so an edited bill's old date is not preselected.
     * Confirming writes the chosen day as "yyyy-MM-dd" to both the label and billDate.
     */
    private fun showChooseTime() {
        val nowTime = Calendar.getInstance()//当前时间
        val selectedDate = Calendar.getInstance()//选中时间
        val startDate = Calendar.getInstance()//起始时间
        // Calendar months start at 0, so 0 here is January. The remaining fields of these
        // Calendars keep the current time.
        startDate.set(1900, 0, 1)
        val endDate = Calendar.getInstance()//结束时间
        endDate.set(2100, 0, 1)
        //时间选择器
        val pvTime = TimePickerBuilder(this@AppendBillMSActivity,
            OnTimeSelectListener { date, v ->//选中事件回调
                val sdf = SimpleDateFormat("yyyy-MM-dd")
                findViewById<TextView>(R.id.tv_time).text = sdf.format(date)
                billDate = sdf.format(date)
                MobclickAgent.onEvent(this,"appendBillDate")
            })
            .setType(booleanArrayOf(true, true, true, false, false, false))
            .setCancelText("取消") //取消按钮文字
            .setSubmitText("确定") //确认按钮文字
            .setContentTextSize(20)
            .setSubCalSize(20)
            .setTitleText("选择日期") //标题文字
            .isCyclic(false) //是否循环滚动
            .setOutSideCancelable(false) //点击外部dismiss
            .setTextColorCenter(resources.getColor(R.color.main_color)) //设置选中项的颜色
            .setTextColorOut(resources.getColor(R.color.color_FF47484A)) //设置没有被选中项的颜色
            .setBgColor(resources.getColor(R.color.color_FF47484A)) //设置背景颜色
            .setTitleBgColor(resources.getColor(R.color.color_FF47484A)) //设置标题背景颜色
            .setSubmitColor(resources.getColor(R.color.main_color)) //确定按钮文字颜色
            .setDate(selectedDate) //设置选中时间
            .setRangDate(startDate, endDate) //起始终止年月日设定
            .setLabel("年", "月", "日", "", "", "") //设置默认标题单位
            .isDialog(false)
            .isCenterLabel(false)
            .build()
        pvTime.show()
    }

    /**
     * 判断一个时间是否在另一个时间之前  yyyy-mm-dd
     *
     * @param nowDate
     * nowDate 源时间
     * @param compareDate
     * compareDate 比较时间
     * @return true nowDate 比compareDate早  false nowDate 比compareDate 晚
     */
    fun compareDate(nowDate: String, compareDate: String) = SimpleDateFormat("yyyy-mm-dd").parse(nowDate)
        .before(SimpleDateFormat("yyyy-mm-dd").parse(compareDate))

    /**
     * 判断一个时间是否在另一个时间之前  yyyy-mm
     *
     * @param nowDate
     * nowDate 源时间
     * @param compareDate
     * compareDate 比较时间
     * @return true nowDate 比compareDate早  false nowDate 比compareDate 晚
     */
    fun compareMonth(nowDate: String, compareDate: String) = SimpleDateFormat("yyyy-mm").parse(nowDate)
        .before(SimpleDateFormat("yyyy-mm").parse(compareDate))

    /**
     * Calendar.DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so subtracting 1 gives the
     * list index: a Monday gives 2 - 1 = 1, "星期一".
     */
    fun toWeek(date: Date) = arrayListOf(
        "星期日",
        "星期一",
        "星期二",
        "星期三",
        "星期四",
        "星期五",
        "星期六"
    )[(Calendar.getInstance().apply { time = date }.get(Calendar.DAY_OF_WEEK) - 1).run {
        // Any index below zero is clamped to 0.
        if (this < 0) 0 else this
    }
    ]

    /**
     * Adds the form's bill to one month's HomeBillBean in place. The amount from tv_amount goes
     * onto the month total for billType, then onto the day whose label matches billDate; that day
     * is created and inserted if it is missing. The new UserAccountBook is also stored in
     * appendedBill. billDate, billName and a tv_amount that parses as a number are required.
     */
    fun appendMonthBillDate(bean:HomeBillBean){

        // Totals are stored as strings and pass through BigDecimal, so adding "2.25" to "10.50"
        // stores "12.75" with no floating-point error.
        if (billType==1){
            bean.totalIncomeAmount = (BigDecimal(bean.totalIncomeAmount).add(BigDecimal(findViewById<TextView>(R.id.tv_amount).text.toString()))).toString()
        }else{
            bean.totalExpenditureAmount= (BigDecimal(bean.totalExpenditureAmount).add(BigDecimal(findViewById<TextView>(R.id.tv_amount).text.toString()))).toString()
        }
        // Day labels are built from the month and day parts of "yyyy-MM-dd", giving "MM月dd日". The
        // year is not part of the label, so a label is unique only within one month's bean.
        val newDate=billDate!!.split("-")
        val nowDate=newDate[1]+"月"+newDate[2]+"日"
        val billDateM=JDDateUtil.strToDate(billDate,"yyyy-MM-dd")
        val week=toWeek(billDateM)
        // A month without a day list gets a new one, which is attached to the bean at the end of
        // each branch.
        val dailyUseRecord = bean.dailyBillDetailList ?: mutableListOf()
        var flag=false
        // forEach keeps going after a match, so every day entry with this label would receive its
        // own new book.
        dailyUseRecord.forEach {
            if (nowDate==it.billDate){
                flag=true
                if (billType==1){
                    it.incomeAmount = (BigDecimal(it.incomeAmount).add(BigDecimal(findViewById<TextView>(R.id.tv_amount).text.toString()))).toString()
                }else{
                    it.expenditureAmount = (BigDecimal(it.expenditureAmount).add(BigDecimal(findViewById<TextView>(R.id.tv_amount).text.toString()))).toString()
                }
                val accountBooks = it.userAccountBooks ?: mutableListOf()
                val nowAccount = HomeBillBean.DailyBillDetail.UserAccountBook()
                nowAccount.remarks=findViewById<JDContainsEmojiEditText>(R.id.et_remarks).text.toString()
                nowAccount.billType=billType//1:收入 2：支出
                nowAccount.billName=billName!!
                // Book ids are counted inside one day, as the highest id + 1. A day holding books 1
                // and 3 gives the new one id 4, so an id freed by a delete is never given again.
                nowAccount.id=(accountBooks.maxOfOrNull { it.id } ?: 0L)+1
                // Links the book to its day through the day's id, which the offline edit later
                // matches against dailyBillId.
                nowAccount.dailyBillId=it.id
                nowAccount.billTypeName=if (billType==1) "收入" else "支出"
                nowAccount.billDate=billDate!!
                nowAccount.billAmount = findViewById<TextView>(R.id.tv_amount).text.toString()
                accountBooks.add(nowAccount)
                appendedBill = nowAccount
                it.userAccountBooks = accountBooks
                bean.dailyBillDetailList=dailyUseRecord
            }
        }
        // No day had this label, so a new day entry is built, with this bill as its first book and
        // its amount as the day's only income or expense.
        if (!flag){
            val nowEachDate = HomeBillBean.DailyBillDetail()
            if (billType==1){
                nowEachDate.incomeAmount = (BigDecimal(nowEachDate.incomeAmount).add(BigDecimal(findViewById<TextView>(R.id.tv_amount).text.toString()))).toString()
            }else{
                nowEachDate.expenditureAmount= (BigDecimal(nowEachDate.expenditureAmount).add(BigDecimal(findViewById<TextView>(R.id.tv_amount).text.toString()))).toString()
            }
            nowEachDate.billDate=nowDate
            nowEachDate.weekFlag=week
            // A new day's id is the highest day id of the month plus one.
            nowEachDate.id = (dailyUseRecord.maxOfOrNull { it.id } ?: 0L)+1
            val accountBooks = nowEachDate.userAccountBooks ?: mutableListOf()
            val nowAccount = HomeBillBean.DailyBillDetail.UserAccountBook()
            nowAccount.remarks=findViewById<JDContainsEmojiEditText>(R.id.et_remarks).text.toString()
            nowAccount.billType=billType//1:收入 2：支出
            nowAccount.billName=billName!!
            nowAccount.billTypeName=if (billType==1) "收入" else "支出"
            nowAccount.billDate=billDate!!
            nowAccount.id=(accountBooks.maxOfOrNull { it.id } ?: 0L)+1
            nowAccount.dailyBillId=nowEachDate.id
            nowAccount.billAmount = findViewById<TextView>(R.id.tv_amount).text.toString()
            accountBooks.add(nowAccount)
            appendedBill = nowAccount
            nowEachDate.userAccountBooks = accountBooks
            if (dailyUseRecord.size>0){
                var position=0
                var insertFlag=false
                // 插入到第一条日期不晚于当前账单日期的记录之前
                for (record in dailyUseRecord) {
                    // Each day is dated by its first book's billDate. This works because the
                    // offline edit removes days left without books.
                    val useRecordDate=record.userAccountBooks!![0].billDate
                    if (compareDate( billDate!!,useRecordDate)){
                        position++
                        continue
                    }
                    // The add is followed at once by break, so the loop never continues over the
                    // changed list.
                    dailyUseRecord.add(position,nowEachDate)
                    insertFlag=true
                    break
                }
                // If every day was skipped, position equals the list size and the new day is
                // appended at the end.
                if (!insertFlag){
                    dailyUseRecord.add(position,nowEachDate)
                }

            }else{
                dailyUseRecord.add(nowEachDate)
            }
            bean.dailyBillDetailList=dailyUseRecord
        }
    }

    /**
     * Cancels the last create and edit jobs, so their coroutines do not keep running after the
     * screen is destroyed.
     */
    override fun onDestroy() {
        super.onDestroy()
        createJob?.cancel()
        editJob?.cancel()

    }
}
