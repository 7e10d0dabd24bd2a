package com.belravel.nba.mobile.web

import android.content.Context
import android.webkit.WebView

import com.belravel.common.android.util.DLog

import java.io.BufferedReader
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.InputStreamReader
import java.net.URL

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

private fun loadAndSaveDataFromUrlToFile(context: Context, sURL: String) {
    try{
        val url = URL(sURL)

        //open the URL Stream and Buffered reader
        val reader = BufferedReader(
                InputStreamReader(
                        url.openStream()
                ))

        var line: String?
        var pageContent = StringBuffer()

        // readLine strips line terminators, so the saved content has its line breaks removed.
        try {
            while (reader.readLine().also { line = it } != null) {
                pageContent.append(line)
            }
        } finally {
            reader.close()
        }



        //Setup the File to write data
        val fileSaveUrlDataFilePath = "offlineFile.txt"
        // One fixed file name, so every save overwrites the previous page whatever its URL.
        val fileObject = File(context.filesDir, fileSaveUrlDataFilePath)

        //writes pageContent to the file
        try {
            FileOutputStream(fileObject).use { fos ->
                fos.write(pageContent.toString().toByteArray())
            }
        }catch(e: Exception){
            DLog.v("SSO_GATE Preload error: ", e.toString())
        }
    }catch (e: Exception){
        // A string that is no URL, network or write failures are only logged; the caller is never
        // told the cache is stale or missing.
        DLog.v("SSO_GATE Preload error: ", e.toString())
    }
}

fun String.saveUrlDataToFile(context: Context) {
    // Null or blank URLs are skipped without starting a coroutine.
    if(isNullOrBlank())
        return

    CoroutineScope(Dispatchers.IO).launch {
        loadAndSaveDataFromUrlToFile(context, this@saveUrlDataToFile)
    }

}

fun WebView.loadUrlIntoWebView(url: String) {


    // The url argument does not pick the file; the single shared cache file is always read.
    CoroutineScope(Dispatchers.IO).launch {
        val file = File(
                context.filesDir,
                "offlineFile.txt"
        )

        val fileAsString: String
        // A missing file has length 0, and opening it throws, which leads to the error page.
        val bytes = ByteArray(file.length().toInt())

        try {
            FileInputStream(file).use { stream -> stream.read(bytes) }
            fileAsString = String(bytes)

            // WebView calls must run on the main thread.
            withContext(Dispatchers.Main) {
                showCachedPage(this@loadUrlIntoWebView, url, fileAsString)
            }
        } catch (e: Exception) {
            DLog.v(e.toString())

            // If loading the cached page fails, fallback to the error page
            withContext(Dispatchers.Main) {
                showErrorPage(this@loadUrlIntoWebView, url)
            }
        }
    }
}
