/*
 * Opens the SQLite database named com.hk.db as one process-wide OrmLite helper and hands out DAOs
 * cached by class simple name. On first creation it builds the SubCategory table; when the version
 * passed in is higher than the stored one it drops that table and rebuilds it empty, so categories
 * must be saved again.
 */
package com.yahoo.hkdeals.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import cn.pelsanex.toolkit.Lg;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.yahoo.hkdeals.model.response.SubCategory;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

/**
 * 數據庫助手
 */
public class DataBaseHelper extends OrmLiteSqliteOpenHelper {
    private static DataBaseHelper instance;
    private Map<String, Dao> daoCache = new HashMap<>();

    private DataBaseHelper(Context context, int databaseVersion) {
        super(context, "com.hk.db", null, databaseVersion);
    }

    /**
     * The first caller's context and versionCode create the instance; later calls return it and
     * ignore both arguments.
     */
    public static synchronized DataBaseHelper getHelper(Context context, int versionCode) {
        if (instance == null) {

            synchronized (DataBaseHelper.class) {

                if (instance == null) instance = new DataBaseHelper(context, versionCode);
            }
        }

        return instance;
    }



    @Override
    public void close() {
        super.close();
        for (String key : daoCache.keySet()) {
            Dao dao = daoCache.get(key);
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    public synchronized Dao getDao(Class clazz) throws SQLException {
        Dao dao = null;
        // The key is the simple class name, so a DAO is created once per name and reused
        // afterwards.
        String className = clazz.getSimpleName();
        if (daoCache.containsKey(className)) {
            dao = daoCache.get(className);
        }

        if (dao == null) {
            dao = super.getDao(clazz);
            daoCache.put(className, dao);
        }

        return dao;
    }

    @Override
    public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
        try {
            //一開始產生數據庫表格
            TableUtils.createTable(connectionSource, SubCategory.class);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion) {
        Lg.print("DataBaseHelper", "数据库版本更新");
        try {
            // Dropping with ignoreErrors true tolerates a missing table before onCreate recreates
            // it.
            TableUtils.dropTable(connectionSource,SubCategory.class,true);
            onCreate(database, connectionSource);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

}
