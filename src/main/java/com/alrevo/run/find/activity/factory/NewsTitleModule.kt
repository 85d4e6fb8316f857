/*
 * Holds the NewsTitleView given at construction as a read-only property.
 */
package com.alrevo.run.find.activity.factory

import com.alrevo.run.find.contract.NewsTitleContract

class NewsTitleModule(val view: NewsTitleContract.NewsTitleView)
