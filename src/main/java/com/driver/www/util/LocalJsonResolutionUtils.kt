/*
 * Reads a bundled asset into one string, and separately parses a JSON string into an object of a
 * given class with Gson; the two helpers share no state.
 */
package com.driver.www.util

import android.content.Context
import com.google.gson.Gson
import java.io.BufferedReader
import java.io.IOException
import java.io.InputStreamReader

class LocalJsonResolutionUtils {
    companion object {
        @Throws(IOException::class)
        fun getJson(context: Context, fileName: String): String {

            val stringBuilder = StringBuilder()
            val assetManager = context.assets
            // The asset is opened outside the try, so a missing file throws IOException to the
            // caller instead of being caught below.
            val bf = BufferedReader(
                InputStreamReader(
                    assetManager.open(fileName), "utf-8"
                )
            )
            try {
                var line: String? = null
                line = bf.readLine()
                while (line != null) {
                    // Lines are appended without separators, so line breaks are dropped from the
                    // result.
                    stringBuilder.append(line)
                    line = bf.readLine()
                }
            } catch (e: IOException) {
                e.printStackTrace()
            } finally {
                bf.close()
            }
            return stringBuilder.toString()

        }

        fun <T> JsonToObject(json: String, type: Class<T>): T {
            val gson = Gson()
            return gson.fromJson(json, type)
        }
    }


}
