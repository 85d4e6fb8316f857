package com.alrevo.run.matisse

import java.util.EnumSet

/**
 * Kinds of media the picker may offer, as the MIME patterns it asks the system for.
 */
enum class MimeType(val pattern: String) {
    IMAGE("image/*"),
    VIDEO("video/*");

    companion object {
        fun ofAll(): Set<MimeType> = EnumSet.allOf(MimeType::class.java)
    }
}
