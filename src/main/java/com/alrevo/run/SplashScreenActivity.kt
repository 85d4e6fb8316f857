/*
 * Launch runs as a chain of callbacks. The router request's reply, failure or null call leads to
 * showLanding, and every outcome there leads to next, which picks the screen and closes this
 * activity. The skin request runs alongside and writes only to PreferenceManager and ThemeLoader,
 * so it can complete after the splash is gone.
 */
package com.alrevo.run

import android.content.Intent
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.widget.ImageView
import com.alrevo.run.api.DownloadService
import com.alrevo.run.api.ServiceGenerator
import com.alrevo.run.model.Landing
import com.alrevo.run.model.Resp
import com.alrevo.run.model.Router
import com.alrevo.run.model.Skin
import com.alrevo.run.util.FileUtils
import com.alrevo.run.util.PreferenceManager
import com.alrevo.run.util.StepCounter
import com.alrevo.run.util.ThemeLoader
import com.bumptech.glide.Glide
import okhttp3.ResponseBody
import java.io.File
import java.io.IOException
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Launcher: starts the pedometer and CheckDataService (the region table the address and place
 * screens read, and the current region), loads the kept skin and fetches a new one, fetches the
 * server config (router) and the landing page (shown for its show_time when it has an image), then
 * opens the guide on first start, else the main screen with the extras it was given (push `to_act`).
 * Re-shown after a stay in the background (the [isLoggedIn] extra), it just closes back to the app.
 */
class SplashScreenActivity : AppCompatActivity() {

    companion object {
        @JvmStatic
        fun isLoggedIn() = "is_logged_in"
    }

    /**
     * Shows the launcher icon first and the landing picture later. It stays unset when onCreate
     * returns early, and nothing reads it after that.
     */
    private lateinit var image: ImageView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (intent.getBooleanExtra(isLoggedIn(), false)) {
            finish()
            return
        }
        image = ImageView(this).apply { setImageResource(R.mipmap.ic_weima_launcher) }
        setContentView(image)
        StepCounter.getInstance().bindStepService(applicationContext)
        // The kept skin is applied before a new one is requested, so an empty skinDir keeps the
        // built-in look until a download completes.
        if (PreferenceManager.skinDir.isNotEmpty()) ThemeLoader.getTheme().loadTheme(PreferenceManager.skinDir)
        fetchSkin()
        startService(Intent(this, CheckDataService::class.java))
        val version = packageManager.getPackageInfo(packageName, 0).versionName ?: ""
        val call = ServiceGenerator.generalService.getRouter("android", version)
        // enqueue returns Unit, so the elvis branch runs only when the call itself is null; launch
        // then goes straight on to showLanding.
        call?.enqueue(object : Callback<Resp<Router>> {
            override fun onResponse(call: Call<Resp<Router>>, response: Response<Resp<Router>>) {
                val body = response.body()
                // Only code 1 with data replaces the stored router; any other reply keeps the old
                // router and still moves on.
                if (body != null && body.code == 1 && body.data != null) PreferenceManager.router = body.data!!
                showLanding()
            }

            override fun onFailure(call: Call<Resp<Router>>, t: Throwable) = showLanding()
        }) ?: showLanding()
    }

    /** A skin other than the kept one is downloaded, unzipped, kept and loaded. */
    private fun fetchSkin() {
        val kept = PreferenceManager.skin
        // A missing or non-numeric ver is sent as 0, e.g. "12" sends 12 and "v2" sends 0.
        ServiceGenerator.generalService.getSkin("android", 1, kept.ver.orEmpty().toIntOrNull() ?: 0)?.enqueue(object : Callback<Resp<Skin>> {
            override fun onResponse(call: Call<Resp<Skin>>, response: Response<Resp<Skin>>) {
                val skin = response.body()?.data
                // A download starts only on code 1 with a skin that has a URL and differs from the
                // kept one by Skin's equals.
                if (response.body()?.code != 1 || skin == null || skin.url.isEmpty() || skin == kept) return
                ServiceGenerator.createService(DownloadService::class.java, PreferenceManager.userToken, null)
                        .downloadMedia(skin.url).enqueue(object : Callback<ResponseBody> {
                            override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                                val bytes = response.body()?.bytes() ?: return
                                val dir = File(filesDir, "skin/" + skin.ver)
                                try {
                                    val zip = File(cacheDir, "skin.zip")
                                    zip.writeBytes(bytes)
                                    FileUtils.unzip(zip.path, dir.path)
                                } catch (e: IOException) {
                                    e.printStackTrace()
                                    return
                                }
                                // Skin and skinDir are stored together, and only after a full
                                // unzip, so the next launch's loadTheme and ver query agree.
                                PreferenceManager.skin = skin
                                PreferenceManager.skinDir = dir.path
                                ThemeLoader.getTheme().loadTheme(dir.path)
                            }

                            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {}
                        })
            }

            override fun onFailure(call: Call<Resp<Skin>>, t: Throwable) {}
        })
    }

    private fun showLanding() {
        val metrics = resources.displayMetrics
        val call = ServiceGenerator.generalService.getLanding(metrics.heightPixels, metrics.widthPixels, PreferenceManager.userToken)
        call?.enqueue(object : Callback<Resp<Landing>> {
            override fun onResponse(call: Call<Resp<Landing>>, response: Response<Resp<Landing>>) {
                val landing = response.body()?.data
                if (response.body()?.code != 1 || landing == null) return next()
                PreferenceManager.landing = landing
                if (landing.image.isEmpty()) return next()
                Glide.with(this@SplashScreenActivity).load(landing.image).into(image)
                // show_time is in seconds, e.g. 3 waits 3000 ms. Glide loads asynchronously, so
                // the wait counts from the request, not from when the picture appears.
                image.postDelayed({ next() }, landing.show_time * 1000L)
            }

            override fun onFailure(call: Call<Resp<Landing>>, t: Throwable) = next()
        }) ?: next()
    }

    private fun next() {
        // The flag is read before it is cleared, so only the first launch reaches the guide.
        val target = if (PreferenceManager.isFirstStart) GuideActivity::class.java else MainIndexActivity::class.java
        PreferenceManager.isFirstStart = false
        // putExtras copies every extra of the launching intent, such as a push target, onto the
        // next screen.
        startActivity(Intent(this, target).putExtras(intent))
        finish()
    }
}
