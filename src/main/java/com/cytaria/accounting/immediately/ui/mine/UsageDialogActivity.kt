/*
 * Shows a usage animation as a bottom sheet. onCreate pins the window to the bottom at full width
 * and content height, then starts the image's frame animation. onDestroy stops that animation if
 * it is still running.
 */
package com.cytaria.accounting.immediately.ui.mine

import android.graphics.drawable.AnimationDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.WindowManager
import android.widget.ImageView

import androidx.appcompat.app.AppCompatActivity

import com.cytaria.accounting.immediately.R

class UsageDialogActivity : AppCompatActivity(){

    var drawable: AnimationDrawable? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.act_usage_dialog)
        window.setGravity(Gravity.BOTTOM)
        val params: WindowManager.LayoutParams = window.attributes
        params.width = WindowManager.LayoutParams.MATCH_PARENT
        params.height = WindowManager.LayoutParams.WRAP_CONTENT
        window.attributes = params
        val sv = findViewById<ImageView>(R.id.iv_usage_anim)
        // The cast throws if the image's drawable is not an AnimationDrawable. The field keeps the
        // drawable so onDestroy can stop the same instance.
        drawable = sv.drawable as AnimationDrawable
        //sv 代表view
        drawable?.start()
    }

    override fun onDestroy() {
        super.onDestroy()
        drawable?.apply {
            if (isRunning) {
                this.stop()
            }
        }
    }
}
