/*
 * Reads a JSON metadata document from a fixed address and reports a newer version as an AppUpdate.
 * download then fetches that update's APK into app-specific external storage and returns a
 * FileProvider content Uri, which installIntent wraps for the package installer. Network and parse
 * failures return null, or 0 for minCodeForSync.
 */
package com.sollelor.juniorcollege.util

import android.content.Context
import android.content.Intent
import android.net.Uri

import java.io.File
import java.net.URL

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

import org.json.JSONObject

object UpdateChecker {
    const val META_URL =
        "https://project.example/storage/v1/object/public/student-photos/apk/latest.json"

    suspend fun check(installedCode: Int): AppUpdate? = withContext(Dispatchers.IO) {
        try {
            val text = URL(META_URL).readText()
            val json = JSONObject(text)
            // A missing "code" gives 0, so an update is reported only when the published code is
            // above the installed one, e.g. 12 against 11.
            val code = json.optInt("code", 0)
            if (code > installedCode) AppUpdate(
                code   = code,
                name   = json.optString("name", code.toString()),
                url    = json.optString("url", ""),
                notes  = json.optString("notes", "")
            ) else null
        } catch (_: Exception) { null }
    }

    suspend fun minCodeForSync(): Int = withContext(Dispatchers.IO) {
        try {
            val json = JSONObject(URL(META_URL).readText())
            // A missing key or any failure yields 0.
            json.optInt("minCodeForSync", 0)
        } catch (_: Exception) { 0 }
    }

    suspend fun download(context: Context, update: AppUpdate): Uri? = withContext(Dispatchers.IO) {
        try {
            val source = URL(update.url)
            // Only https sources are fetched.
            if (!source.protocol.equals("https", ignoreCase = true)) return@withContext null
            // The fixed file name means each download overwrites the previous one.
            val dest = File(context.getExternalFilesDir(null), "update.apk")
            source.openStream().use { input -> dest.outputStream().use { output -> input.copyTo(output) } }
            val uri  = androidx.core.content.FileProvider.getUriForFile(context, "${context.packageName}.fileprovider", dest)
            uri
        } catch (_: Exception) { null }
    }

    fun installIntent(uri: Uri): Intent = Intent(Intent.ACTION_VIEW).apply {
        setDataAndType(uri, "application/vnd.android.package-archive")
        // NEW_TASK allows starting from a non-activity context, and the read grant lets the
        // installer open the content Uri.
        addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_GRANT_READ_URI_PERMISSION)
    }
}
data class AppUpdate(val code: Int, val name: String, val url: String, val notes: String)
