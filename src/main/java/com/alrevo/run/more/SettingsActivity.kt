/*
 * Shows the cache directory's size on the settings screen; tapping that label opens a confirmation
 * dialog whose positive button sets the label to 0MB and whose negative button does nothing.
 */
package com.alrevo.run.more

import android.os.Bundle
import com.alrevo.run.R
import com.alrevo.run.base.BaseActivity
import com.alrevo.run.base.dialog.AlertDialogBuilder
import com.alrevo.run.util.Logger
import com.alrevo.run.util.UserSession
import kotlinx.android.synthetic.main.activity_settings.*

class SettingsActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_settings)
        setupToolbar()

        // The size is read once, when the activity is created.
        txt_cache_size.text = Logger.cacheSize(UserSession.Keys.cacheDir())
        txt_cache_size.setOnClickListener {
            AlertDialogBuilder(this)
                .setTitle("提示")
                .setMessage("是否清除图片缓存?")
                .setPositiveButton("确定", {
                    txt_cache_size.text = "0MB"
                })
                .setNegativeButton("取消", {})
                .show()
        }
    }
}
