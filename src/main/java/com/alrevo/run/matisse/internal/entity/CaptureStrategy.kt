package com.alrevo.run.matisse.internal.entity

/**
 * Where a photo taken from the picker is kept: public storage or not, the FileProvider authority
 * and the sub-directory.
 */
class CaptureStrategy(val isPublic: Boolean, val authority: String, val directory: String)
