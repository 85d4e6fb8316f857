package com.alrevo.run.message.activity

import android.os.Bundle
import com.alrevo.run.base.BaseActivity
import com.alrevo.run.message.chatedit.FansFragment

/**
 * Host of the older fans list: shows FansFragment with this screen's extras as its arguments
 * ("TYPE" 0 lists fans, 1 the users followed).
 */
class MessageActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (savedInstanceState == null) {
            val fragment = FansFragment()
            fragment.arguments = intent.extras ?: Bundle()
            supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commit()
        }
    }
}
