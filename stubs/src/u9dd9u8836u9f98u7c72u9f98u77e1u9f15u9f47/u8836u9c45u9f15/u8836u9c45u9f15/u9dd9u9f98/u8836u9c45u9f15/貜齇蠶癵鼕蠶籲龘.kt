// Stand-in for an outside top-level function in a hidden package, used by HowSetMSActivity: a tap
// on the view runs the given action (back closes the screen, tv_go opens the notification settings).
package u9dd9u8836u9f98u7c72u9f98u77e1u9f15u9f47.u8836u9c45u9f15.u8836u9c45u9f15.u9dd9u9f98.u8836u9c45u9f15

import android.view.View

fun 貜齇蠶癵鼕蠶籲龘(view: View, action: () -> Unit) {
    view.setOnClickListener { action() }
}
