// Stands in for the Kotlin Android Extensions synthetic properties of layout activity_ms_chart
// (kotlinx.android.synthetic.main.activity_ms_chart): the compiler plugin that generated them is gone,
// so each view id the importing screen uses is looked up by findViewById here.
package kotlinx.android.synthetic.main.activity_ms_chart

import android.app.Activity
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.cytaria.accounting.immediately.R
import com.github.mikephil.charting.charts.LineChart

val Activity.iv_back: View get() = findViewById(R.id.iv_back)
val Activity.line_chart: LineChart get() = findViewById(R.id.line_chart)
val Activity.rv_time: RecyclerView get() = findViewById(R.id.rv_time)
val Activity.rv_chart: RecyclerView get() = findViewById(R.id.rv_chart)
val Activity.ll_expend: View get() = findViewById(R.id.ll_expend)
val Activity.ll_income: View get() = findViewById(R.id.ll_income)
val Activity.view_expend: View get() = findViewById(R.id.view_expend)
val Activity.view_income: View get() = findViewById(R.id.view_income)
val Activity.tv_expend: TextView get() = findViewById(R.id.tv_expend)
val Activity.tv_income: TextView get() = findViewById(R.id.tv_income)
val Activity.tv_hint: TextView get() = findViewById(R.id.tv_hint)
val Activity.tv_week: TextView get() = findViewById(R.id.tv_week)
val Activity.tv_month: TextView get() = findViewById(R.id.tv_month)
val Activity.tv_year: TextView get() = findViewById(R.id.tv_year)
val Activity.tv_amount: TextView get() = findViewById(R.id.tv_amount)
val Activity.tv_mean: TextView get() = findViewById(R.id.tv_mean)
val Activity.rl_title: View get() = findViewById(R.id.rl_title)
