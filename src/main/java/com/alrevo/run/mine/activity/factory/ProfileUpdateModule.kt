package com.alrevo.run.mine.activity.factory

import com.alrevo.run.mine.contract.ProfileUpdateContract

/**
 * Wraps a ProfileUpdateContract.View2 as a read-only property.
 */
class ProfileUpdateModule(val view: ProfileUpdateContract.View2)
