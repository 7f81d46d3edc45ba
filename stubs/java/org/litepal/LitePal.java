// Stand-in for LitePal (org.litepal.guolindev:core), which no registry serves: keeps the models in
// Android's SQLite, one table per model class (see LitePalSupport).
package org.litepal;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import org.litepal.crud.LitePalSupport;

import java.util.List;

public class LitePal {

    private static Context context;
    private static SQLiteOpenHelper helper;

    public static void initialize(Context context) {
        LitePal.context = context.getApplicationContext();
    }

    /**
     * Opened on first use; tables are made as models are used.
     */
    public static synchronized SQLiteDatabase getDatabase() {
        if (helper == null) {
            helper = new SQLiteOpenHelper(context, "litepal.db", null, 1) {
                @Override
                public void onCreate(SQLiteDatabase db) {
                }

                @Override
                public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                }
            };
        }
        return helper.getWritableDatabase();
    }

    /**
     * Every stored row of the model's table, in the order they were first saved.
     */
    public static <T extends LitePalSupport> List<T> findAll(Class<T> modelClass) {
        return LitePalSupport.loadAll(modelClass);
    }
}
