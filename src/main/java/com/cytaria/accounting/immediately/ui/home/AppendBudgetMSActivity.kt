/*
 * Lets the user pick one expense category and hands its name back to the screen that launched it.
 * setLayoutId supplies the layout, initView adjusts the title bar for the status bar, and initData
 * wires the back button and the category radio group. Picking a category returns at once, while
 * pressing back returns no category.
 */
package com.cytaria.accounting.immediately.ui.home

import android.os.Bundle
import android.widget.ImageView
import android.widget.RelativeLayout
import com.cytaria.accounting.immediately.R
import com.cytaria.accounting.immediately.ui.base.BaseMSActivity
import com.cytaria.accounting.immediately.util.JDStatusBarUtil
import com.cytaria.accounting.immediately.view.MultiLineRadioGroup

class AppendBudgetMSActivity : BaseMSActivity() {

    override fun setLayoutId(): Int {
        return R.layout.activity_append_budget
    }

    override fun initView(savedInstanceState: Bundle?) {
        JDStatusBarUtil.setPaddingSmart(this, findViewById<RelativeLayout>(R.id.rl_title))
    }
    /**
     * Holds the name for the last checked button; it stays empty until a button is checked, and an
     * unlisted id resets it to empty.
     */
    var billName = ""
    override fun initData() {
        findViewById<ImageView>(R.id.iv_back).setOnClickListener {
            // Closing here skips setResult, so the caller gets the default cancelled result with
            // no billName extra.
            finish()
        }

        findViewById<MultiLineRadioGroup>(R.id.mrg_expend).setOnCheckedChangeListener { group, checkedId ->
            // Each category button id maps to the bill name returned to the caller
            when (checkedId) {
                R.id.rb_office -> billName = "办公"
                R.id.rb_lottery -> billName = "彩票"
                R.id.rb_pets -> billName = "宠物"
                R.id.rb_food -> billName = "餐饮"
                R.id.rb_money -> billName = "礼金"
                R.id.rb_other -> billName = "其他"
                R.id.rb_clothes -> billName = "服饰"
                R.id.rb_shopping -> billName = "购物"
                R.id.rb_slevator -> billName = "孩子"
                R.id.rb_homelife -> billName = "居家"
                R.id.rb_traffic -> billName = "交通"
                R.id.donation -> billName = "捐赠"
                R.id.rb_express -> billName = "快递"
                R.id.rb_snacks -> billName = "零食"
                R.id.rb_gift -> billName = "礼物"
                R.id.rb_travel -> billName = "旅行"
                R.id.rb_beauty -> billName = "美容"
                R.id.rb_car -> billName = "汽车"
                R.id.rb_relatives -> billName = "亲友"
                R.id.rb_daily -> billName = "日用"
                R.id.rb_vegetables -> billName = "蔬菜"
                R.id.rb_fruit -> billName = "水果"
                R.id.rb_book -> billName = "书籍"
                R.id.rb_sociality -> billName = "社交"
                R.id.rb_digital -> billName = "数码"
                R.id.rb_telecommunications -> billName = "通讯"
                R.id.rb_maintain -> billName = "维修"
                R.id.rb_study -> billName = "学习"
                R.id.rb_sports -> billName = "运动"
                R.id.rb_medical -> billName = "医疗"
                R.id.rb_liquor -> billName = "烟酒"
                R.id.rb_entertainment -> billName = "娱乐"
                R.id.rb_elder -> billName = "长辈"
                R.id.rb_home -> billName = "住房"
                else -> billName = ""
            }
            // The launching intent is reused as the result, so any extras the caller put in come
            // back along with billName.
            this.intent.putExtra("billName", billName)
            // Result code 100 rather than RESULT_OK is what the caller has to match before reading
            // billName.
            this.setResult(100, this.intent)
            // Finishing on the first check means each launch returns at most one category.
            finish()
        }

    }
}
