package com.alrevo.run.find.model.bean

/**
 * request refresh news list
 */
class RefreshNewsEvent {
}
