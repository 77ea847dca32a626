package com.cytaria.accounting.immediately.ui.base

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment

/**
 * Base fragment: inflates setLayoutResId(), then runs initView and initData once the view exists.
 * Holds one progress dialog that may be shown and dismissed from any thread.
 */
abstract class BaseMSFragment : Fragment() {

    private val progressDialog = MSProgressDialog()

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

    fun showProgressDialog(resId: Int) = progressDialog.show(resId) { activity?.takeUnless { it.isFinishing } }

    /**
     * Closes the progress dialog on the main thread; does nothing when none is showing.
     */
    fun dismissProgressDialog() = progressDialog.dismiss()

    override fun onDestroyView() {
        progressDialog.release()
        super.onDestroyView()
    }
}
