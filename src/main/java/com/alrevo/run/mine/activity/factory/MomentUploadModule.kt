package com.alrevo.run.mine.activity.factory

import com.alrevo.run.mine.contract.MomentUploadContract

/**
 * Wraps a MomentUploadContract.View2 as a read-only property.
 */
class MomentUploadModule(val view: MomentUploadContract.View2)
