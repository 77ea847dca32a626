package com.cytaria.accounting.immediately.ui.base

import android.app.ProgressDialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.cytaria.accounting.immediately.util.ThreadUtils

/**
 * Base fragment: inflates setLayoutResId(), then runs initView and initData once the view exists.
 * Holds one progress dialog that may be shown and dismissed from any thread.
 */
abstract class BaseMSFragment : Fragment() {

    private var progressDialog: ProgressDialog? = null

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? = inflater.inflate(setLayoutResId(), container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
        initData()
    }

    abstract fun setLayoutResId(): Int

    abstract fun initView()

    abstract fun initData()

    fun showProgressDialog(resId: Int) {
        ThreadUtils.runOnUiThread {
            val activity = activity
            if (activity == null || activity.isFinishing) {
                return@runOnUiThread
            }
            val dialog = progressDialog ?: ProgressDialog(activity).also {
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

    override fun onDestroyView() {
        progressDialog?.dismiss()
        progressDialog = null
        super.onDestroyView()
    }
}
