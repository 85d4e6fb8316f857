/*
 * Bundles four Int values with two mutable lists of nested records; every property is a var, so
 * values and list contents can change after construction.
 */
package com.alrevo.run.model

data class CharmInfoBean(
    var currMonth: Int,
    var oneTime: MutableList<OneTime>,
    var sumCharm: Int,
    var today: MutableList<Today>,
    var yesterday: Int)
{
    /**
     * OneTime and Today have the same six fields but are distinct types, so neither can stand in
     * for the other.
     */
    data class OneTime(
        var button: String,
        var num: Int,
        var targer: Int,
        var tip: String,
        var type: Int,
        var typeName: String)

    data class Today( var button: String,
                      var num: Int,
                      var targer: Int,
                      var tip: String,
                      var type: Int,
                      var typeName: String)

}
