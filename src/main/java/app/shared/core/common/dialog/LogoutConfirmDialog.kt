package app.shared.core.common.dialog

import android.content.Context
import com.cytaria.accounting.immediately.R
import com.cytaria.accounting.immediately.dialog.BaseMSDialog

/**
 * The last confirmation before the account is deleted. Both buttons close it; confirm then calls
 * the listener.
 */
class LogoutConfirmDialog(context: Context) : BaseMSDialog(
    context, R.layout.dialog_confirm_message, "注销后，该账号的全部数据将被删除且无法恢复。确定注销账号吗？", "确定注销"
) {

    interface OnSureListener {
        fun sure()
    }

    fun setSureListener(listener: OnSureListener) {
        onConfirmed = listener::sure
    }
}
