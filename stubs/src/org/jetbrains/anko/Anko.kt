// Stand-in for Anko (org.jetbrains.anko, not served by a registry): the Context and View helpers the
// app calls, startActivity<T>(pairs) and the set-only backgroundColorResource, backgroundResource and
// textColorResource.
package org.jetbrains.anko

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Parcelable
import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import java.io.Serializable

/** Starts activity T with the pairs put into the Intent as extras. */
inline fun <reified T : Activity> Context.startActivity(vararg params: Pair<String, Any?>) {
    startActivity(intentWithExtras(this, T::class.java, params))
}

@PublishedApi
internal fun intentWithExtras(
    context: Context,
    target: Class<out Activity>,
    params: Array<out Pair<String, Any?>>
): Intent {
    val intent = Intent(context, target)
    for ((key, value) in params) {
        when (value) {
            null -> intent.putExtra(key, null as Serializable?)
            is Int -> intent.putExtra(key, value)
            is Long -> intent.putExtra(key, value)
            is Boolean -> intent.putExtra(key, value)
            is String -> intent.putExtra(key, value)
            is Parcelable -> intent.putExtra(key, value)
            is Serializable -> intent.putExtra(key, value)
            else -> throw IllegalArgumentException("Extra $key has unsupported type ${value.javaClass.name}")
        }
    }
    return intent
}

/** Sets the background to the colour resource; it cannot be read back. */
var View.backgroundColorResource: Int
    get() = throw UnsupportedOperationException("backgroundColorResource can only be set")
    set(colorId) = setBackgroundColor(ContextCompat.getColor(context, colorId))

/** Sets the background to the drawable or colour resource; it cannot be read back. */
var View.backgroundResource: Int
    get() = throw UnsupportedOperationException("backgroundResource can only be set")
    set(resId) = setBackgroundResource(resId)

/** Sets the text colour to the colour resource; it cannot be read back. */
var TextView.textColorResource: Int
    get() = throw UnsupportedOperationException("textColorResource can only be set")
    set(colorId) = setTextColor(ContextCompat.getColor(context, colorId))
