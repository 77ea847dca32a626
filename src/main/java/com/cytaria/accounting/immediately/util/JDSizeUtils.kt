/*
 * Converts dp to whole pixels using the app's display density, rounding to nearest.
 */
package com.cytaria.accounting.immediately.util

import com.cytaria.accounting.immediately.app.MSApplication

object JDSizeUtils {

    fun dp2px(dp: Float): Int =
        (dp * MSApplication.CONTEXT.resources.displayMetrics.density + 0.5f).toInt()
}
