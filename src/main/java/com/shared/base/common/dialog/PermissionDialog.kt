package com.shared.base.common.dialog

import android.app.Activity
import android.os.Bundle
import android.view.Gravity
import android.view.View
import com.cytaria.accounting.immediately.R
import com.cytaria.accounting.immediately.dialog.BaseMSDialog

/**
 * Explains the permission round about to be asked: [type] "0" the phone state, "1" the storage.
 * It has no buttons; the caller closes it once the round is answered.
 */
class PermissionDialog(context: Activity, type: String) : BaseMSDialog(
    context, R.layout.dialog_confirm_message,
    if (type == "0") "电话状态权限说明：用于识别设备、保障账号安全。" else "存储权限说明：用于保存账单图片和导出账单文件。"
) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        window?.setGravity(Gravity.TOP)
        setCanceledOnTouchOutside(false)
        findViewById<View>(R.id.ll_dialog_buttons).visibility = View.GONE
    }
}
