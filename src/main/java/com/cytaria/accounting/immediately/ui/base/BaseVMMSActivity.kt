/*
 * Base activity that creates its view model and registers observers before the parent's
 * initialization runs.
 */
package com.cytaria.accounting.immediately.ui.base

import android.os.Bundle
import com.cytaria.accounting.immediately.vm.base.JDBaseViewModel

abstract class BaseVMMSActivity<VM : JDBaseViewModel> : BaseMSActivity() {

    /**
     * Reading this before initActivity assigns it throws UninitializedPropertyAccessException.
     */
    lateinit var mViewModel: VM

    override fun initActivity(bundle: Bundle?) {
        mViewModel = initVM()
        // Runs after mViewModel is assigned, so observers can use it.
        startObserve()
        super.initActivity(bundle)
    }

    abstract fun initVM(): VM

    abstract fun startObserve()
}
