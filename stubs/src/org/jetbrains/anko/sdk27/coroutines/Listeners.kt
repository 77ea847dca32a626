// Stand-in for Anko's coroutine listeners (org.jetbrains.anko.sdk27.coroutines, not served):
// onClick and onCheckedChange. The handler runs in a coroutine launched on the given context
// (Dispatchers.Main by default), so it is posted to the main looper, not run inside the listener.
package org.jetbrains.anko.sdk27.coroutines

import android.view.View
import android.widget.CompoundButton
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlin.coroutines.CoroutineContext

fun View.onClick(
    context: CoroutineContext = Dispatchers.Main,
    handler: suspend CoroutineScope.(v: View?) -> Unit
) {
    setOnClickListener { v ->
        CoroutineScope(context).launch { handler(v) }
    }
}

fun CompoundButton.onCheckedChange(
    context: CoroutineContext = Dispatchers.Main,
    handler: suspend CoroutineScope.(buttonView: CompoundButton?, isChecked: Boolean) -> Unit
) {
    setOnCheckedChangeListener { buttonView, isChecked ->
        CoroutineScope(context).launch { handler(buttonView, isChecked) }
    }
}
