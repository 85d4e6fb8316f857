/*
 * open builds a version-1 ORMLite helper for the named file, and the SportBean table is created
 * when that file is first made. insert writes one plan through that helper's DAO.
 */
package com.alrevo.run.sportplan;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.alrevo.run.model.SportBean;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;

/** A user's sport plans (SportBean) in an SQLite file of their own, through ORMLite. */
public class SportDatabase {
    private final OrmLiteSqliteOpenHelper helper;

    private SportDatabase(OrmLiteSqliteOpenHelper helper) {
        this.helper = helper;
    }

    /**
     * Each call returns a new helper, and nothing here caches or closes it.
     */
    public static SportDatabase open(Context context, String name) {
        return new SportDatabase(new OrmLiteSqliteOpenHelper(context, name, null, 1) {
            @Override
            public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
                try {
                    TableUtils.createTable(connectionSource, SportBean.class);
                } catch (SQLException e) {
                    throw new RuntimeException(e);
                }
            }

            @Override
            public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion) {
            }
        });
    }

    public OrmLiteSqliteOpenHelper getHelper() {
        return helper;
    }

    /**
     * SQLException is rethrown unchecked, so a failed table creation or insert reaches the caller
     * as a RuntimeException.
     */
    public void insert(SportBean plan) {
        try {
            helper.getDao(SportBean.class).create(plan);
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
    }
}
