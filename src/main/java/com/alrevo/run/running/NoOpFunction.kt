/*
 * Shared no-argument function object that does nothing when invoked, for use wherever a () -> Unit
 * callback is required.
 */
package com.alrevo.run.running

object NoOpFunction : () -> Unit {

  override fun invoke() {
    doNothing()
  }

  fun doNothing() {
  }
}
