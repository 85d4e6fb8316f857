/*
 * Wallet entry data holder: every property has a default, money amounts are kept as strings, and
 * id starts at -1.
 */
package com.alrevo.run.mine.model.http

data class WalletDetail(var info:String = "", var money:String = "", var icon:String = "",
                        var id:Int = -1, var time:String = "", var drawings_state:Int = 0,
                        var month:Int = 0, var year:Int = 0, var cash:String = "",
                        var freeze_cash:String = "", var account_type:Int = 0 )
