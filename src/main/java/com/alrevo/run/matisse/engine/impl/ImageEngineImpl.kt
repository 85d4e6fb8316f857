package com.alrevo.run.matisse.engine.impl

/**
 * Thumbnail loader handed to the picker; the system picker draws its own thumbnails.
 */
class ImageEngineImpl
