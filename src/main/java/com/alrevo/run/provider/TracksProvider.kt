/*
 * Serves a local SQLite store of tracks, track points, per-kilometer records, track events and
 * step-frequency rows through an Android ContentProvider. An incoming URI is matched against paths
 * built from each model's table name. getType turns the match code into a Type name, and insert,
 * query and update branch on that name to one helper per table. Inserts and updates run inside a
 * transaction on the writable database, while queries use the readable one. The tables are built
 * by an ORMLite open helper created in onCreate, which must run before any other entry point.
 */
package com.alrevo.run.provider

import android.content.ContentProvider
import android.content.ContentUris
import android.content.ContentValues
import android.content.Context
import android.content.UriMatcher
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.net.Uri
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper
import com.j256.ormlite.support.ConnectionSource
import com.j256.ormlite.table.DatabaseTableConfig
import com.j256.ormlite.table.TableUtils
import com.alrevo.run.model.StepFreq
import com.alrevo.run.model.TrackKilometer
import com.alrevo.run.model.theme.TrackEvent
import com.alrevo.run.util.CommonUtils

class TracksProvider : ContentProvider() {
    companion object {
        /**
         * Shared by every content URI below and by the matcher registrations in init.
         */
        val authority = "com.alrevo.run.tracks"

        /**
         * These table names also serve as the path segments registered with the matcher, so
         * renaming a table changes which URIs match.
         */
        val table_track: String = DatabaseTableConfig.extractTableName(Track::class.java)!!
        val table_track_point: String = DatabaseTableConfig.extractTableName(TrackPoint::class.java)!!
        val table_track_kilometer: String = DatabaseTableConfig.extractTableName(TrackKilometer::class.java)!!
        val table_track_event: String = DatabaseTableConfig.extractTableName(TrackEvent::class.java)!!

        /**
         * Insert results are built on these fixed path segments, while the matcher matches on
         * table names. A returned URI routes back through getType only when its segment equals the
         * table name.
         */
        val track_uri: Uri = Uri.parse("content://$authority/tracks")
        val track_point_uri: Uri = Uri.parse("content://$authority/track_points")
        val track_kilometer_uri: Uri = Uri.parse("content://$authority/track_kilometer")
        val track_event_uri: Uri = Uri.parse("content://$authority/track_events")

        val table_step_freq: String = DatabaseTableConfig.extractTableName(StepFreq::class.java)!!
        val step_freq_uri: Uri = Uri.parse("content://$authority/step_freq")

        /**
         * Builds insert or update values for a track. _id is always written, while the optional
         * fields are written only when set, so a partial track leaves the other columns untouched
         * on update.
         */
        fun toValues(t: Track): ContentValues {
            val ret = ContentValues()
            ret.put("_id", t.id)
            // Times are stored as the numeric .time value of each field, not as text.
            if (t.start_time != null) ret.put("start_time", t.start_time?.time)
            if (t.end_time != null) ret.put("end_time", t.end_time?.time)
            // A zero average speed counts as unset, so a real 0.0f speed is never written here.
            if (t.avgspeed != 0.0f) ret.put("avgspeed", t.avgspeed)
            if (t.mac_id != null) ret.put("mac_id", t.mac_id)
            return ret
        }
    }

    /**
     * Each constant's ordinal is its UriMatcher code, and its name is the string getType returns.
     * The byType dispatchers compare against these names, so constants and registrations must stay
     * paired.
     */
    enum class Type {
        track_points,
        track_points_id,
        tracks,
        tracks_id,
        track_kilometer,
        track_kilometer_id,
        track_events,
        track_events_id,
        step_freq,
        step_freq_id
    }

    /**
     * match() returns NO_MATCH (-1) for any URI that was not registered.
     */
    private val matcher: UriMatcher = UriMatcher(UriMatcher.NO_MATCH)

    /**
     * Runs at construction, before onCreate. Each table gets a collection path and a "/#" path,
     * where # matches only a numeric segment.
     */
    init {
        CommonUtils.logMessage("TracksProvider", "init")
        matcher.addURI(authority, table_track_point, Type.track_points.ordinal)
        matcher.addURI(authority, "$table_track_point/#", Type.track_points_id.ordinal)
        matcher.addURI(authority, table_track, Type.tracks.ordinal)
        matcher.addURI(authority, "$table_track/#", Type.tracks_id.ordinal)
        matcher.addURI(authority, table_track_kilometer, Type.track_kilometer.ordinal)
        matcher.addURI(authority, "$table_track_kilometer/#", Type.track_kilometer_id.ordinal)
        matcher.addURI(authority, table_track_event, Type.track_events.ordinal)
        matcher.addURI(authority, "$table_track_event/#", Type.track_events_id.ordinal)
        matcher.addURI(authority, table_step_freq, Type.step_freq.ordinal)
        matcher.addURI(authority, "$table_step_freq/#", Type.step_freq_id.ordinal)
    }

    /**
     * Set only in onCreate. Any entry point reached before that throws an uninitialized-property
     * error.
     */
    lateinit private var helper: DatabaseHelper

    // Deleting is not supported: nothing is removed and 0 rows are reported.
    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<String>?): Int {
        // Still opens the writable database, which creates or upgrades the schema on first use.
        val db = helper.writableDatabase
        CommonUtils.logMessage("TracksProvider", "delete")
        return 0
    }

    override fun getType(uri: Uri): String {
        val code = matcher.match(uri)
        if (code < 0) return ""
        return Type.values()[code].name
    }

    /**
     * If insertByType throws, setTransactionSuccessful is skipped and endTransaction rolls the
     * insert back.
     */
    override fun insert(uri: Uri, values: ContentValues): Uri? {
        CommonUtils.logMessage("TracksProvider", "insert")
        val db = helper.writableDatabase
        try {
            db.beginTransaction()
            val ret = insertByType(db, uri, values)
            db.setTransactionSuccessful()
            return ret
        } finally {
            db.endTransaction()
        }
    }

    /**
     * Only collection URIs insert. Id URIs and unmatched URIs return Uri.EMPTY, not null.
     */
    private fun insertByType(db: SQLiteDatabase, uri: Uri, values: ContentValues): Uri? {
        val type = getType(uri)
        if (type == Type.tracks.name) return insertByTrack(db, values)
        if (type == Type.track_points.name) return insertByTrackPoint(db, values)
        if (type == Type.track_kilometer.name) return insertByTrackKilometer(db, values)
        if (type == Type.track_events.name) return insertByTrackEvent(db, values)
        if (type == Type.step_freq.name) return insertByStep(db, values)
        return Uri.EMPTY
    }

    private fun insertByStep(db: SQLiteDatabase, values: ContentValues?): Uri? {
        // Passing "_id" as the null-column hack lets empty values still insert a row. insert
        // returns -1 on failure, which becomes Uri.EMPTY.
        val id = db.insert(table_step_freq, "_id", values)
        if (id >= 0) {
            return ContentUris.appendId(TracksProvider.step_freq_uri.buildUpon(), id).build()
        } else {
            return Uri.EMPTY
        }
    }

    private fun insertByTrackPoint(db: SQLiteDatabase, values: ContentValues): Uri? {
        CommonUtils.logMessage("TracksProvider", "insertByTrackPoint > $values")
        // A point must carry both time and track_id. Otherwise it throws, and the caller's
        // transaction is rolled back.
        if (!values.containsKey("time") || !values.containsKey("track_id"))
            throw IllegalArgumentException("no time or no track id")
        val id = db.insert(table_track_point, "_id", values)
        if (id >= 0) {
            return ContentUris.appendId(track_point_uri.buildUpon(), id).build()
        } else return Uri.EMPTY
    }

    private fun insertByTrackKilometer(db: SQLiteDatabase, values: ContentValues?): Uri? {
        val id = db.insert(table_track_kilometer, "_id", values)
        if (id >= 0) {
            return ContentUris.appendId(track_kilometer_uri.buildUpon(), id).build()
        } else return Uri.EMPTY
    }

    private fun insertByTrackEvent(db: SQLiteDatabase, values: ContentValues?): Uri? {
        CommonUtils.logMessage("TracksProvider", "insertByTrackEvent > $values")
        val id = db.insert(table_track_event, "_id", values)
        if (id >= 0) {
            return ContentUris.appendId(track_event_uri.buildUpon(), id).build()
        } else return Uri.EMPTY
    }

    private fun insertByTrack(db: SQLiteDatabase, values: ContentValues?): Uri? {
        val id = db.insert(table_track, "_id", values)
        if (id >= 0) {
            return ContentUris.appendId(track_uri.buildUpon(), id).build()
        } else return Uri.EMPTY
    }

    override fun onCreate(): Boolean {
        CommonUtils.logMessage("TracksProvider", "onCreate")
        // The context is present once the provider is attached, which is when onCreate is called.
        helper = DatabaseHelper(context!!)
        return true
    }


    override fun query(uri: Uri, projection: Array<String>?, selection: String?, selectionArgs: Array<String>?, sortOrder: String?): Cursor? {
        // The readable database is opened here, so the first query can also trigger schema
        // creation or upgrade.
        val db = helper.readableDatabase
        return queryByType(db, uri, projection, selection, selectionArgs, sortOrder)
    }

    private fun queryByType(
            db: SQLiteDatabase,
            uri: Uri,
            projection: Array<String>?,
            selection: String?,
            selectionArgs: Array<String>?,
            sortOrder: String?
    ): Cursor? {
        val type = getType(uri)
        if (type == Type.tracks_id.name) {
            if (selection == null)
                // For example, .../<track table>/42 with no selection becomes "_id=?" with args
                // ["42"]. A non-null selection replaces the id entirely.
                return queryByTrack(db, projection, "_id=?", arrayOf(ContentUris.parseId(uri).toString()), sortOrder)
            return queryByTrack(db, projection, selection, selectionArgs, sortOrder)
        }
        if (type == Type.track_points_id.name)
            // Queries are served only for the "/#" forms. As in updateByType, the number in the
            // path is read only for a track without a selection; otherwise rows are chosen by
            // selection and selectionArgs alone, so a caller must repeat the id there. Collection
            // URIs fall through to null.
            return queryByTrackPoint(db, projection, selection, selectionArgs, sortOrder)
        if (type == Type.track_kilometer_id.name)
            return queryByTrackKilometer(db, projection, selection, selectionArgs, sortOrder)
        if (type == Type.track_events_id.name)
            return queryByTrackEvent(db, projection, selection, selectionArgs, sortOrder)
        if (type == Type.step_freq_id.name)
            return queryByStep(db, projection, selection, selectionArgs, sortOrder)
        return null
    }

    /**
     * Each queryBy helper is a plain query on one table, with no grouping or having clause.
     * Projection, selection, args and order pass through unchanged.
     */
    private fun queryByStep(
            db: SQLiteDatabase,
            projection: Array<String>?,
            selection: String?,
            selectionArgs: Array<String>?,
            sortOrder: String?
    ): Cursor {
        return db.query(
                table_step_freq,
                projection,
                selection,
                selectionArgs,
                "",
                "",
                sortOrder
        )
    }

    private fun queryByTrackKilometer(
            db: SQLiteDatabase,
            projection: Array<String>?,
            selection: String?,
            selectionArgs: Array<String>?,
            sortOrder: String?
    ): Cursor {
        return db.query(
                table_track_kilometer,
                projection,
                selection,
                selectionArgs,
                "",
                "",
                sortOrder
        )
    }

    private fun queryByTrack(
            db: SQLiteDatabase,
            projection: Array<String>?,
            selection: String?,
            selectionArgs: Array<String>?,
            sortOrder: String?
    ): Cursor {
        return db.query(
                table_track,
                projection,
                selection,
                selectionArgs,
                "",
                "",
                sortOrder
        )
    }

    private fun queryByTrackPoint(
            db: SQLiteDatabase,
            projection: Array<String>?,
            selection: String?,
            selectionArgs: Array<String>?,
            sortOrder: String?
    ): Cursor {
        return db.query(
                table_track_point,
                projection,
                selection,
                selectionArgs,
                "",
                "",
                sortOrder
        )
    }

    private fun queryByTrackEvent(
            db: SQLiteDatabase,
            projection: Array<String>?,
            selection: String?,
            selectionArgs: Array<String>?,
            sortOrder: String?
    ): Cursor {
        return db.query(
                table_track_event,
                projection,
                selection,
                selectionArgs,
                "",
                "",
                sortOrder
        )
    }

    /**
     * The update runs in a transaction. An exception from the database rolls it back, while a -1
     * result from updateByType is still committed because nothing was changed.
     */
    override fun update(uri: Uri, values: ContentValues, selection: String?, selectionArgs: Array<String>?): Int {
        CommonUtils.logMessage("TracksProvider", "update > values = ${values}")
        val db = helper.writableDatabase
        try {
            db.beginTransaction()
            val ret = updateByType(db, uri, values, selection, selectionArgs)
            db.setTransactionSuccessful()
            return ret
        } finally {
            db.endTransaction()
        }
    }

    private fun updateByType(db: SQLiteDatabase, uri: Uri, values: ContentValues, selection: String?, selectionArgs: Array<String>?): Int {
        // Only tracks and track points can be updated, and only through their "/#" URIs. Every
        // other type returns -1, not 0. The id segment is used only for a track update without a
        // selection; otherwise selection decides the rows.
        val type = getType(uri)
        if (type == Type.tracks_id.name) {
            if (selection == null)
                // Same id handling as in queryByType: the numeric segment becomes the only filter
                // when no selection is given.
                return updateByTrack(db, values, "_id=?", arrayOf(ContentUris.parseId(uri).toString()))
            return updateByTrack(db, values, selection, selectionArgs)
        }
        if (type == Type.track_points_id.name) {
            // With a null selection, every row in the track point table is updated.
            return updateByTrackPoint(db, values, selection, selectionArgs)
        }
        return -1
    }

    private fun updateByTrack(db: SQLiteDatabase, values: ContentValues, selection: String?, selectionArgs: Array<String>?): Int {
        return db.update(table_track, values, selection, selectionArgs)
    }

    private fun updateByTrackPoint(db: SQLiteDatabase, values: ContentValues, selection: String?, selectionArgs: Array<String>?): Int {
        return db.update(table_track_point, values, selection, selectionArgs)
    }

    /**
     * Declared inner, so it holds a reference to the provider. Raising the version number makes
     * the next database open call onUpgrade.
     */
    inner class DatabaseHelper(context: Context) : OrmLiteSqliteOpenHelper(context, "wei_ma_tracks.db", null, 11) {
        // Every schema change drops all tables and recreates them.
        override fun onUpgrade(database: SQLiteDatabase, connectionSource: ConnectionSource, oldVersion: Int, newVersion: Int) {
            CommonUtils.logMessage("TracksProvider", "db onUpgrade")
            // The true flag ignores errors, so a table that does not exist does not stop the
            // remaining drops.
            TableUtils.dropTable<Track, Any>(connectionSource, Track::class.java, true)
            TableUtils.dropTable<TrackPoint, Any>(connectionSource, TrackPoint::class.java, true)
            TableUtils.dropTable<TrackKilometer, Any>(connectionSource, TrackKilometer::class.java, true)
            TableUtils.dropTable<TrackEvent, Any>(connectionSource, TrackEvent::class.java, true)
            TableUtils.dropTable<StepFreq, Any>(connectionSource, StepFreq::class.java, true)
            onCreate(database, connectionSource)
        }

        override fun onCreate(database: SQLiteDatabase, connectionSource: ConnectionSource) {
            CommonUtils.logMessage("TracksProvider", "db onCreate")
            // Tables are created in the same order they are dropped in onUpgrade, which rebuilds
            // them through this method.
            TableUtils.createTable(connectionSource, Track::class.java)
            TableUtils.createTable(connectionSource, TrackPoint::class.java)
            TableUtils.createTable(connectionSource, TrackKilometer::class.java)
            TableUtils.createTable(connectionSource, TrackEvent::class.java)
            TableUtils.createTable(connectionSource, StepFreq::class.java)
        }
    }
}
