package app.glide.core

import android.app.Activity
import com.bumptech.glide.Glide
import com.bumptech.glide.RequestManager

/**
 * Entry point in the shape of Glide's generated GlideApp.
 */
object GlideApp {

    @JvmStatic
    fun with(activity: Activity): RequestManager = Glide.with(activity)
}
