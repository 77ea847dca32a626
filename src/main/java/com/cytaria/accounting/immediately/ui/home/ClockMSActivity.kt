/*
 * Manages a list of reminder times saved in shared preferences under the key "timeList". It loads
 * them into a swipeable list, lets the user add one through a bottom TimeDialog, and lets them
 * delete one by swiping a row. After each change the list is saved again, and JDTimeService is
 * either notified over EventBus, if it is already running, or started. An empty list hides the
 * list view and shows the centered image and text instead. initView must run before initData,
 * because initData dereferences dialog with !!.
 */
package com.cytaria.accounting.immediately.ui.home

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import com.cytaria.accounting.immediately.R
import com.cytaria.accounting.immediately.bean.JDClockBean
import com.cytaria.accounting.immediately.bean.JDFromLoginMsg
import com.cytaria.accounting.immediately.service.JDTimeService
import com.cytaria.accounting.immediately.ui.base.BaseMSActivity
import com.cytaria.accounting.immediately.util.JDRxUtils
import com.cytaria.accounting.immediately.util.JDSharedPreUtils
import com.cytaria.accounting.immediately.util.JDSizeUtils
import com.cytaria.accounting.immediately.util.JDStatusBarUtil
import com.yanzhenjie.recyclerview.SwipeRecyclerView
import org.greenrobot.eventbus.EventBus
import com.common.base.ui.dialog.TimeDialog
import com.common.base.ui.adapter.ClockAdapter
import app.session.showToast
import com.yanzhenjie.recyclerview.SwipeMenuItem
import org.jetbrains.anko.sdk27.coroutines.onClick

class ClockMSActivity:BaseMSActivity() {

    /**
     * In-memory copy of the saved reminders, replaced in initData. The delete listener and the
     * dialog callback change it, then save it back and hand it to the adapter.
     */
    var timeList = ArrayList<JDClockBean>()

    var jDClockAapter: ClockAdapter? = null

    var dialog: TimeDialog? = null
    /**
     * Set by the duplicate check in onYes: true when the chosen time already exists in timeList.
     */
    var isSame = false

    override fun setLayoutId() = R.layout.jd_activity_clock

    override fun initView(savedInstanceState: Bundle?) {
        JDStatusBarUtil.setPaddingSmart(this,findViewById<ConstraintLayout>(R.id.rl_top))
        dialog = TimeDialog(this)
        dialog!!.window!!.setGravity(Gravity.BOTTOM)

    }

    override fun initData() {
        jDClockAapter = ClockAdapter()
        // Loads the saved list; when it is empty, the empty-state image and text take the place of
        // the list view.
        timeList = JDSharedPreUtils.getInstance().getDataTimeList("timeList") as ArrayList<JDClockBean>
        if (timeList.isEmpty()){
            findViewById<ImageView>(R.id.iv_center).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tv_text).visibility = View.VISIBLE
            findViewById<SwipeRecyclerView>(R.id.rv_month_bill).visibility = View.GONE

        }

        val linearLayoutManager = LinearLayoutManager(this)
        linearLayoutManager.orientation = LinearLayoutManager.VERTICAL
        findViewById<SwipeRecyclerView>(R.id.rv_month_bill).layoutManager = linearLayoutManager
        // Every row gets one right-side delete item; the MATCH_PARENT height makes it fill the
        // row.
        findViewById<SwipeRecyclerView>(R.id.rv_month_bill).setSwipeMenuCreator { _, rightMenu, position ->
            val item = SwipeMenuItem(this)
            item.setBackgroundColor(resources.getColor(R.color.color_fd6c67))
            item.setText("删除")
            item.setTextColor(resources.getColor(R.color.color_fefefe))
            item.setWidth(JDSizeUtils.dp2px(67f))
            item.setHeight(ViewGroup.LayoutParams.MATCH_PARENT)
            rightMenu.addMenuItem(item) // 在菜单的右侧增加菜单项

        }
        // Removes the swiped row from timeList and restores the empty state if that was the last
        // entry. It then refreshes the adapter, saves the list and updates the service the same
        // way onYes does.
        findViewById<SwipeRecyclerView>(R.id.rv_month_bill).setOnItemMenuClickListener { menuBridge, position ->
            menuBridge.closeMenu()
            timeList.removeAt(position)

            if (timeList.isEmpty()){
                findViewById<ImageView>(R.id.iv_center).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tv_text).visibility = View.VISIBLE
                findViewById<SwipeRecyclerView>(R.id.rv_month_bill).visibility = View.GONE
            }
            jDClockAapter!!.setNewData(timeList)
            JDSharedPreUtils.getInstance().setDataTimeList("timeList",timeList)
            // A running service is sent a JDFromLoginMsg with code 30 over EventBus; otherwise the
            // service is started.
            if (JDTimeService().isServiceRunning(this@ClockMSActivity,JDTimeService::class.java.name)){
                EventBus.getDefault().post(JDFromLoginMsg(30))
            }else{
                startService(Intent(this@ClockMSActivity, JDTimeService::class.java))
            }

        }
        // The guide header is inflated without a parent and opens HowSetMSActivity when tapped.
        val headerView = LayoutInflater.from(this).inflate(R.layout.jd_item_clock_guide, null)
        findViewById<SwipeRecyclerView>(R.id.rv_month_bill).addHeaderView(headerView)
        headerView.setOnClickListener {
                startActivity(Intent(this, HowSetMSActivity::class.java))
        }
        findViewById<SwipeRecyclerView>(R.id.rv_month_bill).adapter = jDClockAapter
        jDClockAapter!!.setNewData(timeList)

        dialog!!.setOnResultListener(object : TimeDialog.OnResultListener {
            override fun onNo() {
               dialog!!.dismiss()
            }

            override fun onYes(string: String) {
                // Compares the string with each saved time and stops at the first match, so isSame
                // ends true only if some entry is equal. Example: with entries A and B saved,
                // choosing A matches the first entry, shows a toast and adds nothing. Choosing C
                // sets isSame false twice, so C is appended.
                if (timeList.size > 0) {
                    for (it in timeList) {
                        if (TextUtils.equals(it.time,string)){
                            showToast("已添加该时间的提醒")
                            isSame = true
                            break
                        }else{
                            isSame = false
                        }
                    }
                    if (!isSame){
                        timeList.add(JDClockBean(string))
                    }

                } else {
                    // An empty list needs no duplicate check, and isSame is left unchanged.
                    timeList.add(JDClockBean(string))
                }
                // The list is saved and the service notified even when a duplicate was rejected.
                JDSharedPreUtils.getInstance().setDataTimeList("timeList",timeList)
                if (JDTimeService().isServiceRunning(this@ClockMSActivity,JDTimeService::class.java.name)){
                    EventBus.getDefault().post(JDFromLoginMsg(30))
                }else{
                    startService(Intent(this@ClockMSActivity, JDTimeService::class.java))
                }
                // Adding leaves at least one entry, so the empty state is swapped back for the
                // list.
                if (!timeList.isEmpty()){
                    findViewById<ImageView>(R.id.iv_center).visibility = View.GONE
                    findViewById<TextView>(R.id.tv_text).visibility = View.GONE
                    findViewById<SwipeRecyclerView>(R.id.rv_month_bill).visibility = View.VISIBLE
                }
                jDClockAapter!!.setNewData(timeList)
                dialog!!.dismiss()


            }
        })

        JDRxUtils.doubleClick(findViewById(R.id.tv_add), object : JDRxUtils.OnEvent {
            override fun onEventClick() {
                dialog!!.show()
            }
        })
        findViewById<ImageView>(R.id.iv_back).onClick {
            finish()
        }
    }
}
