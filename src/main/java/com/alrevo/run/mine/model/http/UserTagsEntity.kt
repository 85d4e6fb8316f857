/*
 * Mutable holder of two string lists, each of which starts empty.
 */
package com.alrevo.run.mine.model.http

import java.util.ArrayList

class UserTagsEntity{
    var show_impresses:ArrayList<String> = arrayListOf() //用户印象
    var my_impresses:ArrayList<String> = arrayListOf() //印象
}
