package com.alrevo.run.message.activity

import android.os.Bundle
import com.alrevo.run.base.BaseActivity
import com.alrevo.run.message.chatedit.ChatEditFragment
import com.alrevo.run.message.factories.ShieldPresenterImpl

/**
 * Chat settings (follow, shield, report) for the user passed as "user_id"; hosts ChatEditFragment,
 * whose presenter registers itself with it.
 */
class ChatEditActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val existing = supportFragmentManager.findFragmentById(android.R.id.content) as? ChatEditFragment
        val fragment = existing ?: ChatEditFragment()
        if (existing == null) fragment.arguments = intent.extras ?: Bundle()
        ShieldPresenterImpl(fragment)
        if (existing == null) supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commit()
    }
}
