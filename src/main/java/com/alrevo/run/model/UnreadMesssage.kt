package com.alrevo.run.model

/**
 * Answer of the unread message query; no screen reads its fields.
 */
class UnreadMesssage
