package com.alrevo.run.provider

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper
import com.j256.ormlite.support.ConnectionSource
import com.j256.ormlite.table.TableUtils

/** The region list (provinces, cities, districts) from the server, kept in region.db. */
class RegionDatabaseHelper(context: Context) : OrmLiteSqliteOpenHelper(context, "region.db", null, 1) {

    override fun onCreate(database: SQLiteDatabase, connectionSource: ConnectionSource) {
        TableUtils.createTable(connectionSource, Region::class.java)
    }

    override fun onUpgrade(database: SQLiteDatabase, connectionSource: ConnectionSource, oldVersion: Int, newVersion: Int) {
        TableUtils.dropTable<Region, Int>(connectionSource, Region::class.java, true)
        onCreate(database, connectionSource)
    }
}
