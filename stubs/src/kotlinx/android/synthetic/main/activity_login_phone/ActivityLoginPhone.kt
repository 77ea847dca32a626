// Stands in for the Kotlin Android Extensions synthetic properties of layout activity_login_phone
// (kotlinx.android.synthetic.main.activity_login_phone): the compiler plugin that generated them is gone,
// so each view id the importing screen uses is looked up by findViewById here.
package kotlinx.android.synthetic.main.activity_login_phone

import android.app.Activity
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.cytaria.accounting.immediately.R

val Activity.et_phone: EditText get() = findViewById(R.id.et_phone)
val Activity.et_sms: EditText get() = findViewById(R.id.et_sms)
val Activity.tv_btn: View get() = findViewById(R.id.tv_btn)
val Activity.iv_select_agree: View get() = findViewById(R.id.iv_select_agree)
val Activity.rl_top: View get() = findViewById(R.id.rl_top)
val Activity.iv_back: View get() = findViewById(R.id.iv_back)
val Activity.ll_bottom: View get() = findViewById(R.id.ll_bottom)
val Activity.tv_agreement: TextView get() = findViewById(R.id.tv_agreement)
val Activity.tv_get_sms: TextView get() = findViewById(R.id.tv_get_sms)
