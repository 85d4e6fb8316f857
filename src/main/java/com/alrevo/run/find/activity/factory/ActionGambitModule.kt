/*
 * Holds the ActionGambitView given at construction as a read-only property.
 */
package com.alrevo.run.find.activity.factory

import com.alrevo.run.find.contract.ActionGambitContract

class ActionGambitModule(val view: ActionGambitContract.ActionGambitView)
