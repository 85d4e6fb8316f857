/*
 * Hosts the fragment that writes and publishes a post, and keeps the launch extras start_from,
 * dynamic_run_data, PATH, gambit_id and gambit_title in properties that are read-only from
 * outside. Each property keeps its default when its extra is absent. The header's publish button
 * hands control to the fragment's publishDynamic. The back button calls closeWithResult(false),
 * which, like a call with true, posts a MessageEvent on the EventBus before leaving the screen.
 */
package com.alrevo.run.mine.activity

import android.os.Bundle
import android.text.TextUtils
import com.alrevo.run.R
import com.alrevo.run.base.BaseActivity
import com.alrevo.run.mine.activity.component.PublishDynamicActivityComponentImpl
import com.alrevo.run.mine.activity.factory.DynamicModule
import com.alrevo.run.mine.fragment.FragmentUtils
import com.alrevo.run.mine.model.event.MessageEvent
import com.alrevo.run.mine.model.http.DynamicEntity
import com.alrevo.run.mine.presenter.PublishDynamicPresenter
import com.alrevo.run.mine.view.dynamicdetail.PublishDynamicFragment
import com.alrevo.run.util.StatusBarUtil
import kotlinx.android.synthetic.main.activity_publish_dynamic.*
import org.greenrobot.eventbus.EventBus
import java.io.File

class PublishDynamicActivity : BaseActivity() {

    private var walletFragment: PublishDynamicFragment? = null

    /**
     * Stays -1 when the intent has no start_from; whatever value it holds is the one sent in the
     * success event.
     */
    var startFrom = -1
        private set
    var runData:DynamicEntity.RunData? = null
        private set
    var imagePath = ""
        private set
    var gambitId = 0
        private set
    var gambitTitle = ""
        private set

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_publish_dynamic)
        StatusBarUtil.setLightStatusBarMode(this)
        setupHeaderClicks()
        val f = supportFragmentManager.findFragmentById(R.id.fragment_container)
        // Reuses a fragment restored after recreation, so a second copy is not added to the
        // container.
        walletFragment = if (f != null) {
            f as PublishDynamicFragment?
        } else null

        if (walletFragment == null) {
            walletFragment = PublishDynamicFragment()
            FragmentUtils.addFragment(supportFragmentManager, walletFragment!!,
                    R.id.fragment_container)
        }
        if (intent.hasExtra("start_from")){
            startFrom = intent.getIntExtra("start_from",-1)
        }
        if (intent.hasExtra("dynamic_run_data")){
            // Cast without a null check, so the extra must hold a DynamicEntity.RunData.
            runData = intent.getSerializableExtra("dynamic_run_data") as DynamicEntity.RunData
        }
        if (intent.hasExtra("PATH")){
            imagePath = intent.getStringExtra("PATH")
        }
        if (intent.hasExtra("gambit_id")){
            gambitId = intent.getIntExtra("gambit_id",0)
        }
        if (intent.hasExtra("gambit_title")){
            gambitTitle = intent.getStringExtra("gambit_title")
        }
        // The module wraps the fragment, so this runs after the fragment has been found or added.
        PublishDynamicActivityComponentImpl.builder().module(DynamicModule(walletFragment!!))
                .build().inject(this)
    }

    private fun setupHeaderClicks() {
        header_back.setOnClickListener {
            closeWithResult(false)
        }
        header_publish.setOnClickListener {
            walletFragment?.publishDynamic()
        }
    }

    fun closeWithResult(isOk:Boolean){
        if (isOk){
            // On success the event carries startFrom, so listeners learn where the screen was
            // opened from; on cancel it carries the fixed value 123.
            EventBus.getDefault().post(MessageEvent(startFrom))
        }else{
            EventBus.getDefault().post(MessageEvent(123))
        }
        // Both outcomes post their event first, then leave through onBackPressed, the same path as
        // the system back key.
        onBackPressed()
    }

    override fun onDestroy() {
        super.onDestroy()
        // The file passed in PATH is deleted when this screen is destroyed other than for a
        // configuration change, whether or not anything was published. Callers must not need it afterwards.
        if (!isChangingConfigurations && !TextUtils.isEmpty(imagePath)){
            val file = File(imagePath)
            if (file.exists()){
                file.delete()
            }
        }

    }

    lateinit var presenter: PublishDynamicPresenter
}
