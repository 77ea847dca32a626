package com.cytaria.accounting.immediately.ui.base

import android.app.Activity
import android.app.ProgressDialog
import com.cytaria.accounting.immediately.util.ThreadUtils

/**
 * The one progress dialog of a screen (BaseMSActivity, BaseMSFragment), shown and dismissed from
 * any thread.
 */
class MSProgressDialog {

    private var dialog: ProgressDialog? = null

    /**
     * On the main thread, shows the string resId over the activity [host] gives (nothing when it
     * gives null); the dialog can be cancelled with Back.
     */
    fun show(resId: Int, host: () -> Activity?) = ThreadUtils.runOnUiThread {
        val activity = host() ?: return@runOnUiThread
        val shown = dialog ?: ProgressDialog(activity).also {
            it.setCanceledOnTouchOutside(false)
            dialog = it
        }
        shown.setMessage(activity.getString(resId))
        shown.show()
    }

    /** Closes the dialog on the main thread; does nothing when none is showing. */
    fun dismiss() = ThreadUtils.runOnUiThread {
        dialog?.takeIf { it.isShowing }?.dismiss()
    }

    /** Closes the dialog at once and forgets it, as its screen goes. */
    fun release() {
        dialog?.dismiss()
        dialog = null
    }
}
