/*
 * Holds the NewsView given at construction as a read-only property.
 */
package com.alrevo.run.find.activity.factory

import com.alrevo.run.find.contract.NewsContract

class NewsModule(val view: NewsContract.NewsView)
