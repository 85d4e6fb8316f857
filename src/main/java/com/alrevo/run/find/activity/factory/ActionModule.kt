/*
 * Holds the ActionView given at construction as a read-only property.
 */
package com.alrevo.run.find.activity.factory

import com.alrevo.run.find.contract.ActionContract

class ActionModule(val view: ActionContract.ActionView)
