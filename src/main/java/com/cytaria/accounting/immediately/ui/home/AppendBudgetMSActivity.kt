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
        return 2131427401
    }

    override fun initView(savedInstanceState: Bundle?) {
        JDStatusBarUtil.setPaddingSmart(this, findViewById<RelativeLayout>(R.id.rl_title))
    }
    /**
     * Stays empty until a category is picked. An unmatched button id also leaves it empty, and
     * that empty value is still returned.
     */
    var billName = ""
    override fun initData() {
        // Closing here sets no result, so the caller gets no billName.
        findViewById<ImageView>(R.id.iv_back).setOnClickListener {
            finish()
        }

        // Picking any category returns at once, with no separate confirm step.
        findViewById<MultiLineRadioGroup>(R.id.mrg_expend).setOnCheckedChangeListener { group, checkedId ->
            // Each category button id maps to the bill name returned to the caller
            when (checkedId) {
                2131231231 -> billName = "办公"
                2131231232 -> billName = "彩票"
                2131231233 -> billName = "宠物"
                2131231234 -> billName = "餐饮"
                2131231235 -> billName = "礼金"
                2131231236 -> billName = "其他"
                2131231237 -> billName = "服饰"
                2131231238 -> billName = "购物"
                2131231240 -> billName = "孩子"
                2131231244 -> billName = "居家"
                2131231245 -> billName = "交通"
                2131231247 -> billName = "捐赠"
                2131231248 -> billName = "快递"
                2131231250 -> billName = "零食"
                2131231251 -> billName = "礼物"
                2131231252 -> billName = "旅行"
                2131231253 -> billName = "美容"
                2131231254 -> billName = "汽车"
                2131231256 -> billName = "亲友"
                2131231257 -> billName = "日用"
                2131231258 -> billName = "蔬菜"
                2131231259 -> billName = "水果"
                2131231260 -> billName = "书籍"
                2131231261 -> billName = "社交"
                2131231262 -> billName = "数码"
                2131231264 -> billName = "通讯"
                2131231265 -> billName = "维修"
                2131231266 -> billName = "学习"
                2131231267 -> billName = "运动"
                2131231268 -> billName = "医疗"
                2131231269 -> billName = "烟酒"
                2131231270 -> billName = "娱乐"
                2131231271 -> billName = "长辈"
                2131231272 -> billName = "住房"
                else -> billName = ""
            }
            // The extra goes onto this activity's own launching intent, which is returned with
            // result code 100. Callers must check for 100.
            this.intent.putExtra("billName", billName)
            this.setResult(100, this.intent)
            finish()
        }

    }
}
