/*
 * Holds the GambitView given at construction as a read-only property.
 */
package com.alrevo.run.find.activity.factory

import com.alrevo.run.find.contract.GambitContract

class GambitModule(val view: GambitContract.GambitView)
