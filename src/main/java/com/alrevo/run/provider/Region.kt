package com.alrevo.run.provider

import com.j256.ormlite.field.DatabaseField
import com.j256.ormlite.table.DatabaseTable

/** A province (level 1), city (2) or district (3); p_code is the parent's adcode. */
@DatabaseTable(tableName = "region")
class Region() {
    @DatabaseField(id = true)
    var id: Int = 0
    @DatabaseField
    var name: String? = null
    @DatabaseField(index = true)
    var adcode: String? = null
    @DatabaseField
    var level: Int = 0
    @DatabaseField
    var p_code: String? = null

    constructor(id: Int, name: String, adcode: String, level: Int, p_code: String? = null) : this() {
        this.id = id
        this.name = name
        this.adcode = adcode
        this.level = level
        this.p_code = p_code
    }

    override fun toString() = "Region(id=$id, name=$name, adcode=$adcode, level=$level, p_code=$p_code)"
}
