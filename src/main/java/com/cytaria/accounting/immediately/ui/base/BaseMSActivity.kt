package com.cytaria.accounting.immediately.ui.base

import android.app.ProgressDialog
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.cytaria.accounting.immediately.util.ThreadUtils

/**
 * Base screen: onCreate runs initActivity, which sets the layout of setLayoutId(), then initView
 * and initData. Holds one progress dialog that may be shown and dismissed from any thread.
 */
abstract class BaseMSActivity : AppCompatActivity() {

    private var progressDialog: ProgressDialog? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initActivity(savedInstanceState)
    }

    open fun initActivity(bundle: Bundle?) {
        setContentView(setLayoutId())
        initView(bundle)
        initData()
    }

    abstract fun setLayoutId(): Int

    abstract fun initView(savedInstanceState: Bundle?)

    abstract fun initData()

    /**
     * Shows the progress dialog with the string resId; the dialog can be cancelled with Back.
     */
    fun showProgressDialog(resId: Int) {
        ThreadUtils.runOnUiThread {
            if (isFinishing || isDestroyed) {
                return@runOnUiThread
            }
            val dialog = progressDialog ?: ProgressDialog(this).also {
                it.setCanceledOnTouchOutside(false)
                progressDialog = it
            }
            dialog.setMessage(getString(resId))
            dialog.show()
        }
    }

    /**
     * Closes the progress dialog on the main thread; does nothing when none is showing.
     */
    fun dismissProgressDialog() {
        ThreadUtils.runOnUiThread {
            progressDialog?.let {
                if (it.isShowing) {
                    it.dismiss()
                }
            }
        }
    }

    override fun onDestroy() {
        progressDialog?.dismiss()
        progressDialog = null
        super.onDestroy()
    }
}
