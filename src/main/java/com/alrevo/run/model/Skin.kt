/*
 * Serializable pair of a URL and a version string, where equality and hashing both use the two
 * fields.
 */
package com.alrevo.run.model

import java.io.Serializable

class Skin(url: String, ver: String): Serializable {
    var url: String=""
    var ver: String=""

    init {
        this.url = url
        this.ver = ver
    }
    override fun toString(): String {
        return "Skin(url=$url, ver=$ver)"
    }
    override fun equals(other: Any?): Boolean {
        if (other == null) return false
        other as Skin
        return this.url == other.url &&this.ver==other.ver
    }
    override fun hashCode(): Int {
        // Example: a url hash of 2 and a ver hash of 5 give 31*2+5 = 67.
        return 31 * url.hashCode() + ver.hashCode()
    }
}
