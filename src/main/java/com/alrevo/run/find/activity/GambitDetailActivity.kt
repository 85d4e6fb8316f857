/*
 * Shows the detail screen of one gambit, identified by the id and title passed in the launching
 * Intent. onCreate reads those extras and reuses the GambitDetailFragment already in the container
 * or adds a new one. It then builds the injection component around that fragment to fill
 * presenter, and only after that wires the views. While alive, the activity listens on the default
 * EventBus and asks the fragment to refresh on message 121, and its join button opens
 * PublishDynamicActivity with the same id and title.
 */
package com.alrevo.run.find.activity

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.alrevo.run.R
import com.alrevo.run.base.BaseActivity
import com.alrevo.run.find.activity.component.GambitDetailComponentImpl
import com.alrevo.run.find.activity.factory.GambitModule
import com.alrevo.run.find.presenter.MomentPresenter
import com.alrevo.run.find.ui.action.GambitDetailFragment
import com.alrevo.run.mine.activity.PublishDynamicActivity
import com.alrevo.run.mine.fragment.FragmentUtils
import com.alrevo.run.mine.model.event.MessageEvent
import com.alrevo.run.util.StatusBarUtil
import javax.inject.Inject
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class GambitDetailActivity : BaseActivity() {


    /**
     * Stays -1 when the launching Intent has no gambit_id extra; readable from outside but
     * assigned only inside this class.
     */
    var gambitId = -1
        private set

    var gambitTitle = ""
        private set

    @Inject
    lateinit var presenter: MomentPresenter

    var mHeaderClose: View? =null
    var  mHeaderExpand: View? = null
    var mJoinBtn:View? = null
    private var contentFragment:GambitDetailFragment? =null

    var mHeaderSort: TextView? =null
        private set

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_gambit_detail)
        // The hasExtra checks leave the initial values in place when a key is absent, instead of
        // overwriting them.
        if (intent.hasExtra("gambit_id")) {
            gambitId = intent.getIntExtra("gambit_id", -1)
        }

        if (intent.hasExtra("gambit_title")) {
            gambitTitle = intent.getStringExtra("gambit_title")
        }

        // When the activity is recreated, the FragmentManager restores the earlier fragment into
        // the container, so it is looked up first; adding unconditionally would stack a second
        // copy.
        val fragment = supportFragmentManager.findFragmentById(R.id.fragment_container)
        if (fragment != null) {
            contentFragment = fragment as GambitDetailFragment
        }

        if (contentFragment == null) {
            contentFragment = GambitDetailFragment()

            FragmentUtils.addFragment(supportFragmentManager, contentFragment!!, R.id.fragment_container)
        }

        // Must run after contentFragment is non-null because GambitModule is built from it; inject
        // fills the @Inject presenter field.
        GambitDetailComponentImpl.builder()
                .setModule(GambitModule(contentFragment!!))
                .build()
                .inject(this)


        initViews()
        // Paired with the unregister in onDestroy, so events reach onEvent only between these two
        // points.
        EventBus.getDefault().register(this)
    }


    // 刷新数据
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(messageEvent: MessageEvent) {
        // Any other message code is ignored, and the null-safe call skips the refresh if no
        // fragment is set.
        if (messageEvent.message == 121) {
            contentFragment?.refresh()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    private fun initViews() {

        mHeaderClose = findViewById(R.id.header_view)
        mHeaderExpand = findViewById(R.id.header_expand)
        mJoinBtn = findViewById(R.id.join_btn)
        findViewById<ImageView>(R.id.header_back)
                .setOnClickListener { onBackPressed() }

        findViewById<ImageView>(R.id.back)
                .setOnClickListener { onBackPressed() }


        // The same gambitTitle fills both header_title and tvTitle.
        findViewById<TextView>(R.id.header_title).apply {
            text = gambitTitle
        }

        findViewById<TextView>(R.id.tvTitle).apply {
            text = gambitTitle
        }

        mHeaderSort = findViewById<TextView>(R.id.header_sort)


        StatusBarUtil.setTranslucentWithPadding(null,
                this@GambitDetailActivity, findViewById(R.id.more))

        (mJoinBtn)?.apply {
            // The publish screen receives this gambit's id and title plus start_from 121, the same
            // code this activity refreshes on.
            setOnClickListener {
                startActivity(Intent(this@GambitDetailActivity, PublishDynamicActivity::class.java)
                        .putExtra("gambit_title", gambitTitle)
                        .putExtra("gambit_id", gambitId)
                        .putExtra("start_from", 121))
            }
        }
    }

}
