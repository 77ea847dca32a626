package com.cytaria.accounting.immediately.util

import android.content.Context
import java.io.File

object FileUtils {

    /**
     * The app's own external files folder, or its internal files folder when there is no external
     * storage.
     */
    fun getDir(context: Context): File? = context.getExternalFilesDir(null) ?: context.filesDir
}
