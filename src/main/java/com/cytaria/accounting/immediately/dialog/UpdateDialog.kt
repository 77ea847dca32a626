/*
 * Reuses BaseMSDialog's confirm layout, with the version text as the message. onCreate adjusts the
 * cancel button. onConfirmClick replaces the default so that a forced update keeps the dialog
 * showing.
 */
package com.cytaria.accounting.immediately.dialog

import android.app.Activity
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
    versionId: String,
    versionBody: String,
    private val downloadUrl: String,
    private val mustUpdate: Boolean
) : BaseMSDialog(activity, R.layout.dialog_confirm_message, "发现新版本 V$versionId\n\n$versionBody", "立即更新") {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The back key and outside touches close the dialog only when the update is optional.
        setCancelable(!mustUpdate)
        val cancel = findViewById<TextView>(R.id.tv_dialog_cancel)
        cancel.text = "以后再说"
        cancel.visibility = if (mustUpdate) View.GONE else View.VISIBLE
    }

    override fun onConfirmClick() {
        activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(downloadUrl)))
        // With mustUpdate, the dialog is not dismissed after the download link opens. Returning to
        // the app finds it still showing.
        if (!mustUpdate) {
            dismiss()
        }
    }
}
