/*
 * Reads theme.json from a given directory on a background thread and serves the parsed theme, plus
 * image files from that directory, through one shared instance. loadTheme stores mTheme and the
 * directory, and only then sets the volatile loaded flag, so a caller that sees isLoaded() true
 * also sees both. getTheme throws until a load succeeds, so callers check isLoaded first.
 */
package com.alrevo.run.util

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.text.TextUtils
import com.google.gson.Gson
import com.google.gson.JsonParseException
import com.sina.weibo.sdk.utils.LogUtil
import com.alrevo.run.R
import com.alrevo.run.base.app.BaseApplication
import com.alrevo.run.model.theme.ThemeBean
import java.io.BufferedReader
import java.io.File
import java.io.FileInputStream
import java.io.InputStreamReader

class ThemeLoader private constructor() {

    private lateinit var mTheme: ThemeBean
    @Volatile
    private var loaded = false
    private var themeDir:String ?= null
    companion object {
        fun getInstance(): ThemeLoader {
            return InstanceHolder.getInstance()
        }

        /**
         * This companion getTheme returns the loader, not the ThemeBean that the member getTheme
         * returns.
         */
        fun getTheme() = getInstance()
    }

    private object InstanceHolder {
        private var sInstance: ThemeLoader = ThemeLoader()
        fun getInstance(): ThemeLoader { return sInstance }
    }

    fun loadTheme(filePath: String) {
        Thread(Runnable {
            // 实例化一个输入流
            val f = File(filePath + "/theme.json")
            // A missing file or a JsonParseException leaves loaded unchanged. Lines are joined
            // without newlines, which JSON tolerates.
            if (!f.exists()) {
                return@Runnable
            }
            val inputStream = FileInputStream(f)
            val reader = InputStreamReader(inputStream)
            val bufferedReader = BufferedReader(reader)
            try {
            val jsonContent = StringBuilder()
            var line: String?

            while (true) {
                line = bufferedReader.readLine()
                if (line != null)
                    jsonContent.append(line)
                else
                    break
            }
            val gson = Gson()
            mTheme = gson.fromJson(jsonContent.toString(), ThemeBean::class.java)
            themeDir = filePath
            loaded = true
            LogUtil.e("abc", mTheme.toString())
            } catch (e: JsonParseException) {
                LogUtil.e("abc", e.toString())
            } finally {
            inputStream.close()
            reader.close()
            bufferedReader.close()
            }
        }).start()
    }

    fun loadBitmap(fileName: String):Bitmap? {
        val file: File = File(themeDir + "/" + fileName)
        if (!TextUtils.isEmpty(fileName) && file.exists()) {
            return BitmapFactory.decodeFile(file.absolutePath)
        }
        // An empty name or a missing file falls back to the launcher icon, decoded with the
        // current activity's resources, which must be non-null.
        return BitmapFactory.decodeResource(BaseApplication.getCurrentActivity()!!.getResources(), R.mipmap.ic_launcher)
    }

    fun getTheme(): ThemeBean {
        return mTheme
    }

    fun getThemeData() = getTheme()

    fun isLoaded(): Boolean {
        return loaded
    }

    /**
     * Clears only the flag; the last theme and directory stay in place.
     */
    fun resetLoaded() {
        loaded = false
    }
}
