/*
 * Declares a single inject method, taking an UploadIdentityCardActivity, for components to
 * implement.
 */
package com.alrevo.run.mine.activity.component

import com.alrevo.run.mine.activity.UploadIdentityCardActivity

interface UploadIdentityCardActivityInjector {

    fun inject(activity: UploadIdentityCardActivity)

}
