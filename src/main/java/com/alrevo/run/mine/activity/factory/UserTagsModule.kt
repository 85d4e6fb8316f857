package com.alrevo.run.mine.activity.factory

import com.alrevo.run.mine.contract.UserTagsContract

/**
 * Wraps a UserTagsContract.View2 as a read-only property.
 */
class UserTagsModule(val view: UserTagsContract.View2)
