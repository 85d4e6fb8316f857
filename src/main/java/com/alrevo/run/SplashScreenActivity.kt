package com.alrevo.run

import android.content.Intent
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.widget.ImageView
import com.alrevo.run.api.ServiceGenerator
import com.alrevo.run.model.Resp
import com.alrevo.run.model.Router
import com.alrevo.run.util.PreferenceManager
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Launcher: starts CheckDataService (the region table the address and place screens read, and the
 * current region), fetches the server config (router), then opens the guide on first start, else the
 * main screen with the extras it was given (push `to_act`). Re-shown after a stay in the background
 * (the [isLoggedIn] extra), it just closes back to the app.
 */
class SplashScreenActivity : AppCompatActivity() {

    companion object {
        @JvmStatic
        fun isLoggedIn() = "is_logged_in"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (intent.getBooleanExtra(isLoggedIn(), false)) {
            finish()
            return
        }
        setContentView(ImageView(this).apply { setImageResource(R.mipmap.ic_weima_launcher) })
        startService(Intent(this, CheckDataService::class.java))
        val version = packageManager.getPackageInfo(packageName, 0).versionName ?: ""
        val call = ServiceGenerator.generalService.getRouter("android", version)
        call?.enqueue(object : Callback<Resp<Router>> {
            override fun onResponse(call: Call<Resp<Router>>, response: Response<Resp<Router>>) {
                val body = response.body()
                if (body != null && body.code == 1 && body.data != null) PreferenceManager.router = body.data!!
                next()
            }

            override fun onFailure(call: Call<Resp<Router>>, t: Throwable) = next()
        }) ?: next()
    }

    private fun next() {
        val target = if (PreferenceManager.isFirstStart) GuideActivity::class.java else MainIndexActivity::class.java
        PreferenceManager.isFirstStart = false
        startActivity(Intent(this, target).putExtras(intent))
        finish()
    }
}
