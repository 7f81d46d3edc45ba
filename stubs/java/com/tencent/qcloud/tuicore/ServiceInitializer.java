// Stand-in for TUICore's ServiceInitializer: a ContentProvider that the system creates at application start (when the
// manifest declares the subclass as a provider) and that hands the context to init().
package com.tencent.qcloud.tuicore;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

public class ServiceInitializer extends ContentProvider {
    private static Context appContext;

    public static Context getAppContext() {
        return appContext;
    }

    public void init(Context context) {
    }

    @Override
    public boolean onCreate() {
        appContext = getContext().getApplicationContext();
        if (TUIConfig.getAppContext() == null) {
            TUIConfig.setAppContext(appContext);
        }
        init(appContext);
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return null;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
