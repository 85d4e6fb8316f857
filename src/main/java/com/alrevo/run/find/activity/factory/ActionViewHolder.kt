package com.alrevo.run.find.activity.factory

import com.alrevo.run.find.contract.ActionContract

/**
 * Wraps an ActionView as a read-only property.
 */
class ActionViewHolder(val view: ActionContract.ActionView)
