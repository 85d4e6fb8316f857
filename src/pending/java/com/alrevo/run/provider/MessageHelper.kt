package com.alrevo.run.provider

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.util.Log
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper
import com.j256.ormlite.dao.Dao
import com.j256.ormlite.support.ConnectionSource
import com.j256.ormlite.table.TableUtils
import com.alrevo.run.model.Message
import java.sql.SQLException

/**
 * Wraps the message database. Rows are scoped to a user through the "belong" column, which
 * save(messages, id) fills in.
 */
class MessageHelper(context: Context) {

    private var dbHelper: MessageDatabaseHelper = MessageDatabaseHelper(context)

    @Throws(SQLException::class)
    fun getRequest(id: String): Array<Message> {
        val dao = dbHelper.getDao<Dao<Message, *>, Message>(Message::class.java)
        val messages = dao.queryBuilder()
                .where().eq("type", "friends").and().eq("belong", id).query()
        return messages.toTypedArray()
    }

    @Throws(SQLException::class)
    fun getMessage(id: String): Array<Message> {
        val dao = dbHelper.getDao<Dao<Message, *>, Message>(Message::class.java)
        // Newest first, because "time" is sorted descending. The results are limited to rows
        // stamped with this id.
        val messages = dao.queryBuilder()
                .orderBy("time", false).where().eq("belong", id).query()
        return messages.toTypedArray()
    }


    @Throws(SQLException::class)
    fun getAll(): Array<Message> {
        val contentDao = dbHelper.getDao<Dao<Message, *>, Message>(Message::class.java)
        val messages = contentDao.queryForAll()
        return messages.toTypedArray()
    }

    /**
     * Every message is stamped with id before it is written, so getMessage and getRequest can find
     * it. Any exception is only printed, and the caller is not told.
     */
    fun save(messages: Array<Message>, id: String) {
        try {
            // All writes run inside one callBatchTasks call. createOrUpdate inserts a new row or
            // overwrites an existing row with the same id.
            dbHelper.getDao<Dao<Message, *>, Message>(Message::class.java).callBatchTasks { for (message in messages) {
                message.belong = id
                Log.d("msaa", "message id = "+message.message_id)
                dbHelper.getDao<Dao<Message, *>, Message>(Message::class.java).createOrUpdate(message)
            }
                // The Callable must return a value, so null is returned.
                null
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun update(msg: Message) {
        try {
            dbHelper.getDao<Dao<Message, *>, Message>(Message::class.java).update(msg)
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * An empty id deletes every row with a non-zero message_id. Any other id deletes only rows
     * whose user_id equals it.
     */
    fun clear(id: String = "") {
        try {
            if (id.isNotEmpty()){
                val dao = dbHelper.getDao<Dao<Message, *>, Message>(Message::class.java)
                val updateBuilder = dao.deleteBuilder()
                updateBuilder.where().eq("user_id", id)
                dao.delete(updateBuilder.prepare())
            }else
            {
                val dao = dbHelper.getDao<Dao<Message, *>, Message>(Message::class.java)
                val updateBuilder = dao.deleteBuilder()
                updateBuilder.where().ne("message_id", 0)
                dao.delete(updateBuilder.prepare())
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    fun save(msg: Message) {
        try {
            dbHelper.getDao<Dao<Message, *>, Message>(Message::class.java).createOrUpdate(msg)
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * Changing the version from 76 runs onUpgrade, which drops the table and recreates it empty.
     * All stored messages are lost.
     */
    class MessageDatabaseHelper(context: Context) :
        OrmLiteSqliteOpenHelper(context, "message.db", null, 76) {

        override fun onCreate(database: SQLiteDatabase, connectionSource: ConnectionSource) {
            TableUtils.createTable(connectionSource, Message::class.java)
        }

        override fun onUpgrade(
                database: SQLiteDatabase,
                connectionSource: ConnectionSource,
                oldVersion: Int,
                newVersion: Int
        ) {
            TableUtils.dropTable<Message, Any>(connectionSource, Message::class.java, true)
            onCreate(database, connectionSource)
        }
    }
}
