/*
 * Holds response shapes for map web-service lookups: ReGeo nests a formatted address down to an
 * adcode, while IP carries nullable region fields and parses its rectangle text into two numeric
 * corners.
 */
package com.alrevo.run.model

class MapWebService {

  data class ReGeo(
      var status: String,
      var info: String,
      var infocode: String,
      var regeocode: ReGeoCode
  ) {
    data class ReGeoCode(
        var formatted_address: String,
        var addressComponent: AddressComponent
    ) {
      data class AddressComponent(
          var adcode: String
      )
    }
  }

  inner class IP {
    var adcode: String? = null
    var status: String? = null
    var info: String? = null
    var infocode: String? = null
    var province: String? = null
    var city: String? = null
    var rectangle: String? = null

    /**
     * Splits rectangle at ';', then each half at ','; for example "1.5,2;3,4.5" gives
     * [[1.5,2.0],[3.0,4.5]]. A null rectangle, a missing ';' or non-numeric text throws.
     */
    fun getRect(): Array<Array<Double>>{
      val rs = rectangle!!.split(";")
      val firstCorner: MutableList<Double> = mutableListOf()
      rs[0].split(",").forEach{
        firstCorner.add(it.toDouble())
      }

      val secondCorner: MutableList<Double> = mutableListOf()
      rs[1].split(",").forEach{
        secondCorner.add(it.toDouble())
      }

      return arrayOf(firstCorner.toTypedArray(), secondCorner.toTypedArray())
    }

    override fun toString(): String {
      return "IP(adcode=$adcode, status=$status, info=$info, infocode=$infocode, province=$province, city=$city, rectangle=$rectangle)"
    }
  }
}
