/*
 * A screen that only shows the manage-space layout; its view and data setup hooks do nothing.
 */
package com.cytaria.accounting.immediately.ui

import android.os.Bundle
import com.cytaria.accounting.immediately.R
import com.cytaria.accounting.immediately.ui.base.BaseMSActivity

class ManageSpaceMSActivity:BaseMSActivity() {
    override fun setLayoutId(): Int {
        return R.layout.activity_manage_space
    }

    override fun initView(bundle: Bundle?) {

    }

    override fun initData() {

    }

}
