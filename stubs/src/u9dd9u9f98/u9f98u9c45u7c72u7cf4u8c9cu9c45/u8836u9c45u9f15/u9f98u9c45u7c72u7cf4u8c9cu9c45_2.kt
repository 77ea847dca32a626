// Stand-in for an outside class in a hidden package: the status-bar helper MainActivityZs uses
// under the comment "dark status bar icons". It is made for an activity, takes the Boolean of the
// next call, and the last call of the chain applies it to the status bar icons.
package u9dd9u9f98.u9f98u9c45u7c72u7cf4u8c9cu9c45.u8836u9c45u9f15

import android.app.Activity
import android.os.Build
import android.view.View

class u9f98u9c45u7c72u7cf4u8c9cu9c45_2 private constructor(private val activity: Activity) {
    private var darkIcons = false

    fun 齇鱅貜鬚鷙颱竈貜(dark: Boolean): u9f98u9c45u7c72u7cf4u8c9cu9c45_2 {
        darkIcons = dark
        return this
    }

    fun 颱齇蠶爩貜鬚() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) return
        val decor = activity.window.decorView
        val flags = decor.systemUiVisibility
        decor.systemUiVisibility = if (darkIcons) {
            flags or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        } else {
            flags and View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR.inv()
        }
    }

    companion object {
        @JvmStatic
        fun 龘蠶鬚矡鱅龘鷙(activity: Activity): u9f98u9c45u7c72u7cf4u8c9cu9c45_2 =
            u9f98u9c45u7c72u7cf4u8c9cu9c45_2(activity)
    }
}
