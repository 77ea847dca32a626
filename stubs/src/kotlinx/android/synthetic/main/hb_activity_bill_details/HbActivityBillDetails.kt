// Stands in for the Kotlin Android Extensions synthetic properties of layout hb_activity_bill_details
// (kotlinx.android.synthetic.main.hb_activity_bill_details): the compiler plugin that generated them is gone,
// so each view id the importing screen uses is looked up by findViewById here.
package kotlinx.android.synthetic.main.hb_activity_bill_details

import android.app.Activity
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.cytaria.accounting.immediately.R

val Activity.iv_back: View get() = findViewById(R.id.iv_back)
val Activity.iv_share: View get() = findViewById(R.id.iv_share)
val Activity.tv_editor: View get() = findViewById(R.id.tv_editor)
val Activity.tv_delete: View get() = findViewById(R.id.tv_delete)
val Activity.tv_type_name: TextView get() = findViewById(R.id.tv_type_name)
val Activity.tv_bill_name: TextView get() = findViewById(R.id.tv_bill_name)
val Activity.tv_amount: TextView get() = findViewById(R.id.tv_amount)
val Activity.tv_time: TextView get() = findViewById(R.id.tv_time)
val Activity.tv_remarks: TextView get() = findViewById(R.id.tv_remarks)
val Activity.iv_type: ImageView get() = findViewById(R.id.iv_type)
val Activity.rl_title: View get() = findViewById(R.id.rl_title)
