package cn.pelsanex.core.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;

/**
 * Database helper of the framework, handed out and released through OpenHelperManager.
 */
public abstract class DBHelper extends OrmLiteSqliteOpenHelper {

    protected DBHelper(Context context, String databaseName, SQLiteDatabase.CursorFactory factory, int databaseVersion) {
        super(context, databaseName, factory, databaseVersion);
    }
}
