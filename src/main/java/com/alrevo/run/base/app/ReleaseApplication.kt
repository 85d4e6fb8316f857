/*
 * Adds Bugly crash reporting after the base onCreate has finished all of its startup setup.
 */
package com.alrevo.run.base.app

import com.tencent.bugly.crashreport.CrashReport

class ReleaseApplication : BaseApplication() {

    override fun onCreate() {
        super.onCreate()
        /*****  Bugly配置 ******/
        CrashReport.initCrashReport(this, "YOUR_BUGLY_APP_ID", false)
        CrashReport.setIsDevelopmentDevice(this, false)
    }
}
