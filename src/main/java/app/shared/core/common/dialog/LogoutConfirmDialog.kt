package app.shared.core.common.dialog

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.widget.TextView
import com.cytaria.accounting.immediately.R

/**
 * The last confirmation before the account is deleted. Both buttons close it; confirm then calls
 * the listener.
 */
class LogoutConfirmDialog(context: Context) : Dialog(context, R.style.ContactDialog) {

    interface OnSureListener {
        fun sure()
    }

    private var onSureListener: OnSureListener? = null

    fun setSureListener(listener: OnSureListener) {
        onSureListener = listener
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_confirm_message)
        findViewById<TextView>(R.id.tv_dialog_message).text = "注销后，该账号的全部数据将被删除且无法恢复。确定注销账号吗？"
        findViewById<TextView>(R.id.tv_dialog_confirm).text = "确定注销"
        findViewById<TextView>(R.id.tv_dialog_cancel).setOnClickListener { dismiss() }
        findViewById<TextView>(R.id.tv_dialog_confirm).setOnClickListener {
            dismiss()
            onSureListener?.sure()
        }
    }
}
