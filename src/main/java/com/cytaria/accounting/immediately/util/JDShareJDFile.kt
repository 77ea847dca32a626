package com.cytaria.accounting.immediately.util

import android.app.Activity
import android.content.Context
import android.content.Intent
import androidx.core.content.FileProvider
import java.io.File

object JDShareJDFile {

    private const val AUTHORITY = "com.cytaria.accounting.immediately.fileprovider"

    /**
     * Offers file (a CSV) to the apps that can open it, through a chooser started on the main
     * thread; the file is handed over as a FileProvider content URI.
     */
    fun openFileByApp(context: Context, file: File) {
        ThreadUtils.runOnUiThread {
            val uri = FileProvider.getUriForFile(context, AUTHORITY, file)
            val intent = Intent(Intent.ACTION_VIEW)
            intent.setDataAndType(uri, "text/csv")
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            val chooser = Intent.createChooser(intent, file.name)
            if (context !is Activity) {
                chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            context.startActivity(chooser)
        }
    }
}
