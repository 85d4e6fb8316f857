/*
 * Declares a single inject method whose argument is a RegistrationGiftActivity.
 */
package com.alrevo.run.find.activity.component

import com.alrevo.run.find.activity.RegistrationGiftActivity

/**
 * 报名相关的依赖注入器
 */

interface RegistrationGiftInjector {
    fun inject(activity: RegistrationGiftActivity)
}
