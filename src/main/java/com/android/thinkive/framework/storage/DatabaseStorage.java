package com.android.thinkive.framework.storage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Base64;

import com.android.thinkive.framework.util.AESUtil;
import com.android.thinkive.framework.util.Constant;
import com.android.thinkive.framework.util.Log;

/**
 * Text values by key that outlive the process: one table of the app's database.
 */
public class DatabaseStorage implements IStorage {

    private static final String TABLE = "tk_storage";

    private final SQLiteOpenHelper mHelper;

    public DatabaseStorage(Context context) {
        mHelper = new SQLiteOpenHelper(context.getApplicationContext(), "tk_framework_storage.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE " + TABLE + " (key TEXT PRIMARY KEY, value TEXT)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
    }

    @Override
    public String loadData(String key) {
        Cursor cursor = mHelper.getReadableDatabase().query(TABLE, new String[]{"value"}, "key = ?",
                new String[]{key}, null, null, null);
        try {
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        } finally {
            cursor.close();
        }
    }

    @Override
    public void saveData(String key, String value) {
        ContentValues values = new ContentValues();
        values.put("key", key);
        values.put("value", value);
        mHelper.getWritableDatabase().insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    @Override
    public void removeData(String key) {
        mHelper.getWritableDatabase().delete(TABLE, "key = ?", new String[]{key});
    }

    @Override
    public void clear() {
        mHelper.getWritableDatabase().delete(TABLE, null, null);
    }

    @Override
    public void saveEncryptData(String key, String value) {
        try {
            byte[] data = AESUtil.encrypt(value.getBytes("UTF-8"), Constant.AES_KEY.getBytes("UTF-8"));
            saveData(key, Base64.encodeToString(data, Base64.DEFAULT));
        } catch (Exception e) {
            Log.e("cannot encrypt " + key, e);
        }
    }

    @Override
    public String getDecryptData(String key) {
        String stored = loadData(key);
        if (stored == null) {
            return null;
        }
        try {
            return AESUtil.decrypt(stored, Constant.AES_KEY);
        } catch (Exception e) {
            Log.e("cannot decrypt " + key, e);
            return null;
        }
    }
}
