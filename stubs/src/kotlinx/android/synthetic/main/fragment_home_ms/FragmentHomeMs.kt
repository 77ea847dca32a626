// Stands in for the Kotlin Android Extensions synthetic properties of layout fragment_home_ms
// (kotlinx.android.synthetic.main.fragment_home_ms): the compiler plugin that generated them is gone,
// so each view id the importing screen uses is looked up by findViewById here.
package kotlinx.android.synthetic.main.fragment_home_ms

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.cytaria.accounting.immediately.R
import com.scwang.smart.refresh.footer.ClassicsFooter
import com.scwang.smart.refresh.header.ClassicsHeader
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.yanzhenjie.recyclerview.SwipeRecyclerView

/**
 * Each getter searches the fragment's root view again on every read, without the view cache that
 * Kotlin Android Extensions keeps. requireView() throws IllegalStateException when the fragment
 * has no view, such as before onCreateView returns or after onDestroyView.
 */
val Fragment.refresh: SmartRefreshLayout get() = requireView().findViewById(R.id.refresh)
val Fragment.class_header: ClassicsHeader get() = requireView().findViewById(R.id.class_header)
val Fragment.class_footer: ClassicsFooter get() = requireView().findViewById(R.id.class_footer)
val Fragment.rv_month_bill: SwipeRecyclerView get() = requireView().findViewById(R.id.rv_month_bill)
val Fragment.tv_year: TextView get() = requireView().findViewById(R.id.tv_year)
val Fragment.tv_month: TextView get() = requireView().findViewById(R.id.tv_month)
val Fragment.tv_income: TextView get() = requireView().findViewById(R.id.tv_income)
val Fragment.tv_expend: TextView get() = requireView().findViewById(R.id.tv_expend)
val Fragment.tv_name: TextView get() = requireView().findViewById(R.id.tv_name)
val Fragment.iv_head: ImageView get() = requireView().findViewById(R.id.iv_head)
val Fragment.ll_no_login_hint: View get() = requireView().findViewById(R.id.ll_no_login_hint)
val Fragment.ll_month_no_bill: View get() = requireView().findViewById(R.id.ll_month_no_bill)
val Fragment.ll_info: View get() = requireView().findViewById(R.id.ll_info)
val Fragment.iv_append_bill: View get() = requireView().findViewById(R.id.iv_append_bill)
val Fragment.iv_search: View get() = requireView().findViewById(R.id.iv_search)
val Fragment.tv_bill: View get() = requireView().findViewById(R.id.tv_bill)
val Fragment.tv_chart: View get() = requireView().findViewById(R.id.tv_chart)
val Fragment.tv_budget: View get() = requireView().findViewById(R.id.tv_budget)
val Fragment.tv_export: View get() = requireView().findViewById(R.id.tv_export)
val Fragment.tv_message: View get() = requireView().findViewById(R.id.tv_message)
val Fragment.ll_month_choose: View get() = requireView().findViewById(R.id.ll_month_choose)
val Fragment.iv_setting: View get() = requireView().findViewById(R.id.iv_setting)
