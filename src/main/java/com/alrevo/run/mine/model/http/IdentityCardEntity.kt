/*
 * Holds front and back image strings, both empty by default.
 */
package com.alrevo.run.mine.model.http

data class IdentityCardEntity(var front_image : String = "", var back_image :String = "")
