/*
 * An open BaseActivity subclass that adds no behavior; onCreate only calls super.
 */
package com.alrevo.run.team.photo

import android.os.Bundle
import com.alrevo.run.base.BaseActivity

open class CachedViewActivity : BaseActivity() {
  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
  }
}
