/*
 * Hosts the user's dynamics list in MineDynamicFragment and wires that fragment to its presenter
 * through an injected component. A toolbar button opens a screen for publishing a new dynamic.
 * While alive, the activity listens on EventBus and asks the fragment to refresh when a
 * MessageEvent carries 121, the same value passed as start_from to PublishDynamicActivity.
 */
package com.alrevo.run.mine.activity

import android.content.Intent
import android.os.Bundle
import android.support.v4.app.Fragment
import com.alrevo.run.R
import com.alrevo.run.base.BaseActivity
import com.alrevo.run.mine.activity.component.MineDynamicActivityComponentImpl
import com.alrevo.run.mine.activity.factory.OfficialEventsModule
import com.alrevo.run.mine.contract.OfficialEventsContract
import com.alrevo.run.mine.model.event.MessageEvent
import com.alrevo.run.mine.presenter.UserDynamicPresenter
import com.alrevo.run.mine.fragment.FragmentUtils
import com.alrevo.run.mine.view.dynamicdetail.MineDynamicFragment
import com.alrevo.run.util.StatusBarUtil
import kotlinx.android.synthetic.main.activity_mine_dynamic.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class MineDynamicActivity : BaseActivity() {

    lateinit var presenter: UserDynamicPresenter
    private var dynamicFragment: MineDynamicFragment? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_mine_dynamic)
        StatusBarUtil.setTranslucentWithPadding(null,this, toolbar)
        StatusBarUtil.setLightStatusBarMode(this)
        // After recreation the fragment manager restores the fragment, so it is reused rather than
        // added a second time. The cast throws if the container holds a different fragment type.
        val fragment = supportFragmentManager.findFragmentById(R.id.fragment_container)
        if (fragment != null) {
            dynamicFragment = fragment as MineDynamicFragment
        }
        if (dynamicFragment==null){
            dynamicFragment = MineDynamicFragment()
            FragmentUtils.addFragment(supportFragmentManager, dynamicFragment as Fragment, R.id.fragment_container)
        }
        // The fragment itself is handed to the module as the View2, so the injected presenter
        // talks to the fragment, not to this activity.
        MineDynamicActivityComponentImpl.builder()
                .setModule(OfficialEventsModule(dynamicFragment as OfficialEventsContract.View2))
                .build().inject(this)
        toolbar_add.setOnClickListener {
            startActivity(Intent(this, PublishDynamicActivity::class.java).putExtra("start_from", 121))
        }
        toolbar_back.setOnClickListener { onBackPressed() }
        val paint = toolbar_title.paint
       paint.isFakeBoldText = true

        EventBus.getDefault().register(this)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(messageEvent: MessageEvent) {
        // Other codes, such as 0, 1 and 2 posted by MineDynamicDetailActivity on back press, are
        // ignored here.
        if (messageEvent.message == 121) {
            dynamicFragment?.refresh()
        }
    }
    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }
}
