/*
 * Stores GPS track points in a local SQLite table and supports inserting, reading all rows,
 * updating and deleting them. Each public method opens the database with getWritableDatabase, and
 * that call is where onCreate or onUpgrade actually run. Because onUpgrade drops and recreates the
 * table, raising the version passed to super wipes every stored point. Rows are addressed by the
 * autoincrement IDtrack key.
 */
package net.ixreria.darlmobile;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBTrack extends SQLiteOpenHelper {

    public static final String DATABASE_NAME = "Track.db";
    public static final String TABLE_NAME = "track_table";
    /**
     * COL_1 to COL_8 must match the column names spelled out in onCreate's SQL, because inserts
     * and updates use these constants while the table is created from literals.
     */
    public static final String COL_1 = "IDtrack";
    public static final String COL_2 = "TimeGps";
    public static final String COL_3 = "Latitudine";
    public static final String COL_4 = "Longitudine";
    public static final String COL_5 = "Altitudine";
    public static final String COL_6 = "Note";
    public static final String COL_7 = "IDveicolo";
    public static final String COL_8 = "flgupload";




    public DBTrack (Context context){
        super(context, DATABASE_NAME, null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("create table "+TABLE_NAME+" (IDtrack " +
                "INTEGER PRIMARY KEY AUTOINCREMENT," +
                "TimeGps TEXT," +
                "Latitudine DOUBLE," +
                "Longitudine DOUBLE," +
                "Altitudine DOUBLE," +
                "Note TEXT," +
                "IDveicolo INTEGER," +
                "flgupload INTEGER)");

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS "+TABLE_NAME);
        onCreate(db);
    }

    public boolean insertData(String TimeGps, Double Latitudine, Double Longitudine, Double Altitudine, String Note, Integer IDveicolo, Integer flgupload){
        SQLiteDatabase db=this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put(COL_2,TimeGps);
        contentValues.put(COL_3,Latitudine);
        contentValues.put(COL_4,Longitudine);
        contentValues.put(COL_5,Altitudine);
        contentValues.put(COL_6,Note);
        contentValues.put(COL_7,IDveicolo);
        contentValues.put(COL_8,flgupload);
        // insert returns the new row id, or -1 when SQLite rejects the row, so false means nothing
        // was stored.
        long result = db.insert(TABLE_NAME,null,contentValues);
        if(result == -1)return false;
        else
            return true;
    }

    public Cursor getAllData() {
        SQLiteDatabase db=this.getWritableDatabase();
        // The caller owns the returned cursor and must close it; an empty table gives a cursor
        // with zero rows, not null.
        Cursor res = db.rawQuery("select * from "+TABLE_NAME,null);
        return res;
    }


    public boolean updateData(String IDtrack,String TimeGps, Double Latitudine, Double Longitudine, Double Altitudine, String Note, Integer IDveicolo){
        SQLiteDatabase db=this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        // IDtrack is written back with its own value, so the key stays the same; flgupload is not
        // in the map and keeps its stored value.
        contentValues.put(COL_1,IDtrack);
        contentValues.put(COL_2,TimeGps);
        contentValues.put(COL_3,Latitudine);
        contentValues.put(COL_4,Longitudine);
        contentValues.put(COL_5,Altitudine);
        contentValues.put(COL_6,Note);
        contentValues.put(COL_7,IDveicolo);
        // SQLite column names are case-insensitive, so IDTrack here matches the IDtrack column, as
        // it does in deleteData.
        db.update(TABLE_NAME,contentValues,"IDTrack = ?",new String[]{IDtrack});
        return true;
    }


    public Integer deleteData(String IDtrack){
        SQLiteDatabase db=this.getWritableDatabase();
        // Returns the number of rows removed: 1 for an existing id, 0 when no row has it.
        return db.delete(TABLE_NAME,"IDTrack = ?",new String[]{IDtrack});
    }





}
