// Stand-in for an outside class in a hidden package: the permission requester of SplashActivityZs.
// 貜鬚鷙 takes the permissions to ask for; 鱅爩鼕颱鬚鼕 asks Android for them and calls the callback
// once the user has answered, or at once when all of them are granted already. The request goes
// through a headless Fragment, so the answer comes back through the activity's
// onRequestPermissionsResult to that Fragment.
package u9dd9u9f98.u8c9cu9b1au9dd9.u8836u9c45u9f15

import android.content.pm.PackageManager
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import u9b1au98b1.u8836u9c45u9f15.u8c9cu9b1au9dd9.u7ac8u7229_2

class u9b1au9b1au9dd9u8c9cu7c72(private val activity: FragmentActivity) {
    private var permissions: Array<out String> = emptyArray()

    fun 貜鬚鷙(vararg permissions: String): u9b1au9b1au9dd9u8c9cu7c72 {
        this.permissions = permissions
        return this
    }

    fun 鱅爩鼕颱鬚鼕(callback: u7ac8u7229_2) {
        if (permissions.all { ContextCompat.checkSelfPermission(activity, it) == PackageManager.PERMISSION_GRANTED }) {
            callback.onAnswer(u7ac8u7229_2.Answer(true))
            return
        }
        val manager = activity.supportFragmentManager
        val fragment = manager.findFragmentByTag(TAG) as? RequestFragment
            ?: RequestFragment().also { manager.beginTransaction().add(it, TAG).commitNow() }
        fragment.request(permissions, callback)
    }

    /** Asks for permissions and hands each answer to the callback of its request. */
    class RequestFragment : Fragment() {
        private val callbacks = HashMap<Int, u7ac8u7229_2>()
        private var nextCode = 1

        internal fun request(permissions: Array<out String>, callback: u7ac8u7229_2) {
            val code = nextCode++
            callbacks[code] = callback
            requestPermissions(arrayOf(*permissions), code)
        }

        override fun onRequestPermissionsResult(
            requestCode: Int,
            permissions: Array<String>,
            grantResults: IntArray
        ) {
            val callback = callbacks.remove(requestCode) ?: return
            // An empty result means the request was interrupted, which counts as not granted.
            val granted = grantResults.isNotEmpty() &&
                grantResults.all { it == PackageManager.PERMISSION_GRANTED }
            callback.onAnswer(u7ac8u7229_2.Answer(granted))
        }
    }

    private companion object {
        const val TAG = "permission-request"
    }
}
