/*
 * Nordic DFU service whose notification, when tapped, opens NotificationActivity.
 */
package com.alrevo.run.iot

import android.app.Activity

import no.nordicsemi.android.dfu.DfuBaseService

class DfuService : DfuBaseService() {

  override fun getNotificationTarget(): Class<out Activity>? {
    return NotificationActivity::class.java
  }
}
