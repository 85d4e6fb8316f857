package com.alrevo.run.base

/**
 * Base of the map screens (live run map, run summary, run points, nearby teams): a BaseActivity.
 */
open class BaseActivity2 : BaseActivity()
