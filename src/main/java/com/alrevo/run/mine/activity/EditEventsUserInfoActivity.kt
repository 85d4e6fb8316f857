/*
 * Shows an EditEventsUserInfoFragment in R.id.fragment_container for editing event participant
 * details. Before the fragment is found or added, the "online" and "other" name, sex, phone,
 * address and size values are copied from intent extras into fields that other code can read but
 * only this class can set. An EventsUserInfoPresenter is then injected through a component whose
 * module wraps the fragment.
 */
package com.alrevo.run.mine.activity

import android.os.Bundle
import com.alrevo.run.R
import com.alrevo.run.base.BaseActivity
import com.alrevo.run.mine.activity.component.EditEventsUserInfoActivityComponentImpl
import com.alrevo.run.mine.activity.factory.PersonalEventsModule
import com.alrevo.run.mine.fragment.FragmentUtils
import com.alrevo.run.mine.presenter.EventsUserInfoPresenter
import com.alrevo.run.mine.view.dynamicdetail.EditEventsUserInfoFragment
import com.alrevo.run.util.StatusBarUtil

class EditEventsUserInfoActivity : BaseActivity() {

    private var infoFragment: EditEventsUserInfoFragment? = null

    lateinit var presenter: EventsUserInfoPresenter

    /**
     * Each field keeps its default, 0 or an empty string, when its extra is absent.
     */
    var otherInfo = 0
        private set
    var onlineSex = 0
        private set
    var onlineName = ""
        private set
    var onlinePhone = ""
        private set
    var otherName = ""
        private set
    var otherPhone = ""
        private set
    var otherAddress = ""
        private set
    var otherSize = ""
        private set

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_edit_events_user_info)

        StatusBarUtil.setLightStatusBarMode(this)

        // Runs before the fragment lookup and before injection.
        readIntentExtras()

        // Reuses the fragment restored after recreation instead of adding a duplicate.
        infoFragment = supportFragmentManager.findFragmentById(R.id.fragment_container) as EditEventsUserInfoFragment?
        if (infoFragment == null) {
            infoFragment = EditEventsUserInfoFragment()
            FragmentUtils.addFragment(supportFragmentManager, infoFragment!!, R.id.fragment_container)
        }

        // Sets the lateinit presenter; this needs infoFragment to be non-null, which the block
        // above ensures.
        EditEventsUserInfoActivityComponentImpl.builder()
                .module(PersonalEventsModule(infoFragment!!))
                .build()
                .inject(this)


    }

    /**
     * A field is overwritten only when its key is present. Integer reads fall back to 0 and string
     * reads take the extra as stored.
     */
    private fun readIntentExtras() {
        if (intent.hasExtra("other_info")) {
            otherInfo = intent.getIntExtra("other_info", 0)
        }
        if (intent.hasExtra("events_info_online_name")) {
            onlineName = intent.getStringExtra("events_info_online_name")
        }
        if (intent.hasExtra("events_info_online_sex")) {
            onlineSex = intent.getIntExtra("events_info_online_sex", 0)
        }
        if (intent.hasExtra("events_info_online_phone")) {
            onlinePhone = intent.getStringExtra("events_info_online_phone")
        }
        if (intent.hasExtra("events_info_other_name")) {
            otherName = intent.getStringExtra("events_info_other_name")
        }
        if (intent.hasExtra("events_info_other_phone")) {
            otherPhone = intent.getStringExtra("events_info_other_phone")
        }
        if (intent.hasExtra("events_info_other_address")) {
            otherAddress = intent.getStringExtra("events_info_other_address")
        }
        if (intent.hasExtra("events_info_other_size")) {
            otherSize = intent.getStringExtra("events_info_other_size")
        }
    }
}
