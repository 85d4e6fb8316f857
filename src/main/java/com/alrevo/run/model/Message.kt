/*
 * Maps one row of the "message" table through ORMLite annotations. Every column is a mutable
 * property that defaults to zero or an empty string, and message_id is the primary key.
 */
package com.alrevo.run.model

import com.j256.ormlite.table.DatabaseTable

@DatabaseTable(tableName = "message")
class Message {

    /**
     * ORMLite creates rows through this no-argument constructor and then sets each field.
     */
    constructor()

    @com.j256.ormlite.field.DatabaseField
    var message_type = 0

    @com.j256.ormlite.field.DatabaseField
    var time: Long = 0

    /**
     * This is the primary key, so rows sharing a message_id map to one row; the separate id column
     * below is not the key.
     */
    @com.j256.ormlite.field.DatabaseField(id = true)
    var message_id = ""

    @com.j256.ormlite.field.DatabaseField
    var avatar = ""

    @com.j256.ormlite.field.DatabaseField
    var title = ""

    @com.j256.ormlite.field.DatabaseField
    var content = ""

    @com.j256.ormlite.field.DatabaseField
    var abstract_content = ""

    @com.j256.ormlite.field.DatabaseField
    var id = ""

    @com.j256.ormlite.field.DatabaseField
    var type = ""

    @com.j256.ormlite.field.DatabaseField
    var message = ""

    @com.j256.ormlite.field.DatabaseField
    var belong = ""

    @com.j256.ormlite.field.DatabaseField
    var moment_id = ""

    @com.j256.ormlite.field.DatabaseField
    var status = ""

    @com.j256.ormlite.field.DatabaseField
    var name = ""

    @com.j256.ormlite.field.DatabaseField
    var user_id = ""

    @com.j256.ormlite.field.DatabaseField
    var url = ""


}
