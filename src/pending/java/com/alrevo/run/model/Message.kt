package com.alrevo.run.model

import com.b.a.i.a_2

@a_2(a = "message")
class Message {

    /**
     * Every property has a default, so an instance from this constructor holds zeros and empty
     * strings.
     */
    constructor()

    @com.b.a.d.e_2
    var message_type = 0

    @com.b.a.d.e_2
    var time: Long = 0

    /**
     * Only message_id sets f = true; the other fields use the annotation's defaults.
     */
    @com.b.a.d.e_2(f = true)
    var message_id = ""

    @com.b.a.d.e_2
    var avatar = ""

    @com.b.a.d.e_2
    var title = ""

    @com.b.a.d.e_2
    var content = ""

    @com.b.a.d.e_2
    var abstract_content = ""

    @com.b.a.d.e_2
    var id = ""

    @com.b.a.d.e_2
    var type = ""

    @com.b.a.d.e_2
    var message = ""

    @com.b.a.d.e_2
    var belong = ""

    @com.b.a.d.e_2
    var moment_id = ""

    @com.b.a.d.e_2
    var status = ""

    @com.b.a.d.e_2
    var name = ""

    @com.b.a.d.e_2
    var user_id = ""

    @com.b.a.d.e_2
    var url = ""


}
