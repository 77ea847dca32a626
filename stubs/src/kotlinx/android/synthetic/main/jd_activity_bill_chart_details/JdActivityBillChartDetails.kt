// Stands in for the Kotlin Android Extensions synthetic properties of layout jd_activity_bill_chart_details
// (kotlinx.android.synthetic.main.jd_activity_bill_chart_details): the compiler plugin that generated them is gone,
// so each view id the importing screen uses is looked up by findViewById here.
package kotlinx.android.synthetic.main.jd_activity_bill_chart_details

import android.app.Activity
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.cytaria.accounting.immediately.R
import com.github.mikephil.charting.charts.LineChart
import com.scwang.smart.refresh.header.ClassicsHeader
import com.scwang.smart.refresh.layout.SmartRefreshLayout

val Activity.iv_back: View get() = findViewById(R.id.iv_back)
val Activity.line_chart: LineChart get() = findViewById(R.id.line_chart)
val Activity.refresh: SmartRefreshLayout get() = findViewById(R.id.refresh)
val Activity.class_heaer: ClassicsHeader get() = findViewById(R.id.class_heaer)
val Activity.rv_bill_detail: RecyclerView get() = findViewById(R.id.rv_bill_detail)
val Activity.rv_time: RecyclerView get() = findViewById(R.id.rv_time)
val Activity.tv_week: TextView get() = findViewById(R.id.tv_week)
val Activity.tv_month: TextView get() = findViewById(R.id.tv_month)
val Activity.tv_year: TextView get() = findViewById(R.id.tv_year)
val Activity.tv_money_rank: View get() = findViewById(R.id.tv_money_rank)
val Activity.tv_time_rank: View get() = findViewById(R.id.tv_time_rank)
val Activity.rl_title: View get() = findViewById(R.id.rl_title)
val Activity.tv_title: TextView get() = findViewById(R.id.tv_title)
val Activity.tv_hint: TextView get() = findViewById(R.id.tv_hint)
val Activity.tv_amount: TextView get() = findViewById(R.id.tv_amount)
val Activity.tv_mean: TextView get() = findViewById(R.id.tv_mean)
