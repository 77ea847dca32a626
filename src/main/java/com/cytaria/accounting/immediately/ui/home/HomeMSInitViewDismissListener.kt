/*
 * A stateless shared MSGuideView.OnDismissListener whose dismiss() does nothing.
 */
package com.cytaria.accounting.immediately.ui.home

import com.cytaria.accounting.immediately.ui.guide.MSGuideView

object HomeMSInitViewDismissListener : MSGuideView.OnDismissListener {
    override fun dismiss() {
        // 引导页关闭时无需处理
    }
}
