/*
 * Shares a file through the system chooser as an ACTION_SEND intent. It builds a URI the receiving
 * app can read and shows a toast when no URI can be made or no app can receive it.
 */
package com.ellara.skalaview.util

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.widget.Toast
import androidx.core.content.FileProvider
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

object ImageShare {
    suspend fun shareImage(file: File, mimeType: String, title: String, context: Context) {
        // Before Android N a plain file URI is passed. From N on, a FileProvider content URI is
        // built with the authority packageName plus .fileprovider, off the main thread.
        val uri: Uri? = if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            Uri.fromFile(file)
        } else {
            withContext(Dispatchers.IO) {
                try {
                    FileProvider.getUriForFile(
                        context,
                        context.packageName + ".fileprovider",
                        file
                    )
                } catch (e: IllegalArgumentException) {
                    // getUriForFile throws IllegalArgumentException when the file lies outside the
                    // provider's configured paths, which leads to the toast below.
                    null
                }
            }
        }
        if (uri == null) {
            Toast.makeText(context, "Unable to share image.", Toast.LENGTH_SHORT).show()
            return
        }
        val intent = Intent(Intent.ACTION_SEND).apply {
            // The read grant lets the chosen app open the content URI without any storage
            // permission of its own.
            addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            putExtra(Intent.EXTRA_STREAM, uri)
            setType(mimeType)
        }
        try {
            context.startActivity(Intent.createChooser(intent, title))
        } catch (e: ActivityNotFoundException) {
            Toast.makeText(
                context,
                "No application available to share image.",
                Toast.LENGTH_SHORT
            ).show()
        }
    }
}
