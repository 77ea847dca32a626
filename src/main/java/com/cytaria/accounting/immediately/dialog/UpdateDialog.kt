package com.cytaria.accounting.immediately.dialog

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.cytaria.accounting.immediately.R

/**
 * Offers the new version [versionId] with its notes. Update opens [downloadUrl]; with [mustUpdate]
 * the dialog cannot be closed without updating.
 */
class UpdateDialog(
    private val activity: Activity,
    private val versionId: String,
    private val versionBody: String,
    private val downloadUrl: String,
    private val mustUpdate: Boolean
) : Dialog(activity, R.style.ContactDialog) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_confirm_message)
        setCancelable(!mustUpdate)
        findViewById<TextView>(R.id.tv_dialog_message).text = "发现新版本 V$versionId\n\n$versionBody"
        val cancel = findViewById<TextView>(R.id.tv_dialog_cancel)
        cancel.text = "以后再说"
        cancel.visibility = if (mustUpdate) View.GONE else View.VISIBLE
        cancel.setOnClickListener { dismiss() }
        val update = findViewById<TextView>(R.id.tv_dialog_confirm)
        update.text = "立即更新"
        update.setOnClickListener {
            activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(downloadUrl)))
            if (!mustUpdate) {
                dismiss()
            }
        }
    }
}
