package com.alrevo.run.provider

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper
import com.j256.ormlite.dao.Dao
import com.j256.ormlite.support.ConnectionSource
import com.j256.ormlite.table.TableUtils
import com.alrevo.run.model.DraftImage
import com.alrevo.run.model.Moment
import com.alrevo.run.model.moment.TimeLine
import com.alrevo.run.util.CommonUtils

/**
 *
 * 朋友圈数据库操作类
 */
class MomentHelper(context: Context) {

    /**
     * The three tables Moment, TimeLine and DraftImage share one database file and one version
     * number.
     */
    private var dbHelper: MomentDatabaseHelper

    init {
        // Opening the writable database here runs onCreate or onUpgrade at construction time, not
        // at the first query.
        dbHelper = MomentDatabaseHelper(context)
        val db = dbHelper.writableDatabase
        CommonUtils.logMessage("db version = ${db.getVersion()}", "MomentHelper")
    }

    /**
     * 获取本地朋友圈列表
     *
     */
    fun getAllMoment(userId: Int): ArrayList<Moment> {
        // Stays an empty list if the query throws, so callers cannot tell a failure from no rows.
        var moments = arrayListOf<Moment>()
        try {
            val dao = dbHelper.getDao<Dao<Moment, *>, Moment>(Moment::class.java)
            val queryBuilder = dao.queryBuilder()
            queryBuilder.where().eq("user_id_int", userId)
            moments = dao.query(queryBuilder.prepare()) as ArrayList<Moment>
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return moments
    }

    /**
     * 设置朋友圈同步数据
     *
     */
    fun saveMomentList(moments: ArrayList<Moment>, userId: Int) {
        try {
            dbHelper.getDao<Dao<Moment, *>, Moment>(Moment::class.java).callBatchTasks {
                for (moment in moments) {
                    // Each moment is stamped with userId before it is written, so
                    // getAllMoment(userId) and deleteAllMoment(userId) find it.
                    moment.user_id_int = userId
                    dbHelper.getDao<Dao<Moment, *>, Moment>(Moment::class.java).createOrUpdate(moment)
                }
                // The batch Callable needs a return value. Null satisfies it.
                null
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * 更新朋友圈
     *
     */
    fun updateMoment(moment: Moment, userId: Int) {
        try {
            // userId is written onto the passed object before saving, so the caller's instance is
            // changed too.
            moment.user_id_int = userId
            dbHelper.getDao<Dao<Moment, *>, Moment>(Moment::class.java).callBatchTasks { dbHelper.getDao<Dao<Moment, *>, Moment>(Moment::class.java).createOrUpdate(moment) }
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * 删除单条朋友圈
     *
     */
    fun deleteMoment(moment: Moment, userId: Int) {
        try {
            moment.user_id_int = userId
            dbHelper.getDao<Dao<Moment, *>, Moment>(Moment::class.java).callBatchTasks { dbHelper.getDao<Dao<Moment, *>, Moment>(Moment::class.java).delete(moment) }
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * 清空朋友圈
     *
     */
    fun deleteAllMoment(userId: Int) {
        try {
            val contentDao = dbHelper.getDao<Dao<Moment, *>, Moment>(Moment::class.java)
            val updateBuilder = contentDao.deleteBuilder()
            updateBuilder.where().eq("user_id_int", userId)
            contentDao.delete(updateBuilder.prepare())
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * 获取朋友圈时间轴
     */
    fun getAllTimeLineByUserId(userId: Int): ArrayList<TimeLine> {
        var timeLines = arrayListOf<TimeLine>()
        try {
            val dao = dbHelper.getDao<Dao<TimeLine, *>, TimeLine>(TimeLine::class.java)
            val queryBuilder = dao.queryBuilder()
            queryBuilder.where().eq("user_id_int", userId)
            timeLines = dao.query(queryBuilder.prepare()) as ArrayList<TimeLine>
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return timeLines
    }

    /**
     * 保存timeline
     */
    fun saveTimeLineList(timelines: ArrayList<TimeLine>) {
        try {
            // All createOrUpdate calls run inside one callBatchTasks call. Here the lambda's value
            // is the for loop's Unit, not null.
            dbHelper.getDao<Dao<TimeLine, *>, TimeLine>(TimeLine::class.java).callBatchTasks {
                for (timeline in timelines) {
                    dbHelper.getDao<Dao<TimeLine, *>, TimeLine>(TimeLine::class.java).createOrUpdate(timeline)
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Removes only the timeline rows for this userId. Moments and drafts are left alone.
     */
    fun deleteTimelineByUserId(userId: Int) {
        try {
            val timelineDao = dbHelper.getDao<Dao<TimeLine, *>, TimeLine>(TimeLine::class.java)
            val updateBuilder = timelineDao.deleteBuilder()
            updateBuilder.where().eq("user_id_int", userId)
            timelineDao.delete(updateBuilder.prepare())
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    //保存草稿
    fun saveImageDragt(dragtImage: DraftImage) {
        try {
            dbHelper.getDao<Dao<DraftImage, *>, DraftImage>(DraftImage::class.java).callBatchTasks { dbHelper.getDao<Dao<DraftImage, *>, DraftImage>(DraftImage::class.java).createOrUpdate(dragtImage) }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    //删除草稿中的某一张图片
    fun deleteImageByPath(path: String) {
        try {
            val draftImageDao = dbHelper.getDao<Dao<DraftImage, *>, DraftImage>(DraftImage::class.java)
            val updateBuilder = draftImageDao.deleteBuilder()
            // Matches on the "originpic" column, so every draft row with this exact path is
            // deleted.
            updateBuilder.where().eq("originpic", path)
            draftImageDao.delete(updateBuilder.prepare())
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }


    //清空草稿
    fun deleteAllImage() {

        try {
            val dao = dbHelper.getDao<Dao<DraftImage, *>, DraftImage>(DraftImage::class.java)
            // A delete builder with no where clause removes every DraftImage row.
            dao.delete(dao.deleteBuilder().prepare())
        } catch (exception: Exception) {
            exception.printStackTrace()
        }
    }

    //取出草稿
    fun getAllDraftImage(): ArrayList<DraftImage> {
        // Unlike the other readers, this has no try/catch, so a database exception reaches the
        // caller.
        return dbHelper.getDao<Dao<DraftImage, *>, DraftImage>(DraftImage::class.java).queryForAll() as ArrayList<DraftImage>
    }

    //根据id查询草稿
    fun getImageById(id: Int): DraftImage {
        // If the query throws, this list stays empty and the [0] below throws
        // IndexOutOfBoundsException. The same happens when no row matches.
        var draftImages = arrayListOf<DraftImage>()
        try {
            val dao = dbHelper.getDao<Dao<DraftImage, *>, DraftImage>(DraftImage::class.java)
            val queryBuilder = dao.queryBuilder()
            queryBuilder.where().eq("user_id_int", id)
            draftImages = dao.query(queryBuilder.prepare()) as ArrayList<DraftImage>
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return draftImages[0]
    }

    /**
     * Bumping the version from 76 drops and recreates all three tables. Moments, timelines and
     * unsaved drafts are wiped.
     */
    class MomentDatabaseHelper(context: Context) :
            OrmLiteSqliteOpenHelper(context, "moment.db", null, 76) {

        override fun onCreate(database: SQLiteDatabase, connectionSource: ConnectionSource) {
            TableUtils.createTable(connectionSource, Moment::class.java)
            //同步
            TableUtils.createTable(connectionSource, TimeLine::class.java)
            //草稿
            TableUtils.createTable(connectionSource, DraftImage::class.java)
        }

        override fun onUpgrade(
                database: SQLiteDatabase,
                connectionSource: ConnectionSource,
                oldVersion: Int,
                newVersion: Int
        ) {
            CommonUtils.logMessage("onUpgrade MomentHelper", "MomentHelper")
            TableUtils.dropTable<Moment, Any>(connectionSource, Moment::class.java, true)
            //同步
            TableUtils.dropTable<TimeLine, Any>(connectionSource, TimeLine::class.java, true)
            //草稿
            TableUtils.dropTable<DraftImage, Any>(connectionSource, DraftImage::class.java, true)
            onCreate(database, connectionSource)
        }
    }
}
