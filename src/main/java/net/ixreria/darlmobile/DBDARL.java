/*
 * Stores markers in a local SQLite file, DARL.db, at schema version 1, with a single marker table.
 * Callers insert with create_marker, list all rows or only Upload=0 rows through the read methods,
 * set the Upload flag with update_markeruploaded, and update or delete by IDMarker. Each method
 * opens the database through getWritableDatabase, which runs onCreate to build the table on first
 * use.
 */
package net.ixreria.darlmobile;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBDARL extends SQLiteOpenHelper {

    public DBDARL(Context context) {
        super(context, "DARL.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // SQLite assigns IDMarker on insert. Upload is an integer flag that read_markertoupload
        // filters on 0.
        db.execSQL("create table marker (IDMarker INTEGER PRIMARY KEY AUTOINCREMENT, Data TEXT, Ora TEXT, Latitudine DOUBLE, Longitudine DOUBLE, Altitudine DOUBLE, Note TEXT, NomeFile TEXT, IDOperatore INTEGER, IDVeicolo INTEGER, Upload INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int i, int i1) {
        // Drops and recreates the table, so every stored marker is lost when the version passed to
        // the constructor is raised.
        db.execSQL("DROP TABLE IF EXISTS marker");
        onCreate(db);
    }

    public boolean create_marker(String Data, String Ora, Double Latitudine, Double Longitudine, Double Altitudine, String Note, String NomeFile, Integer IDOperatore, Integer IDVeicolo, Integer Upload) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put("Data", Data);
        cv.put("Ora", Ora);
        cv.put("Latitudine", Latitudine);
        cv.put("Longitudine", Longitudine);
        cv.put("Altitudine", Altitudine);
        cv.put("Note", Note);
        cv.put("NomeFile", NomeFile);
        cv.put("IDOperatore", IDOperatore);
        cv.put("IDVeicolo", IDVeicolo);
        cv.put("Upload", Upload);
        // insert returns the new row id, or -1 on failure, so false means the row was not stored.
        long result = db.insert("marker", null, cv);
        return result != -1;
    }

    public Cursor read_marker() {
        SQLiteDatabase db = this.getWritableDatabase();
        // The caller must close the returned cursor. Columns come in table order, starting with
        // IDMarker.
        return db.rawQuery("select * from marker", null);
    }

    public Cursor read_markertoupload() {
        SQLiteDatabase db = this.getWritableDatabase();
        return db.rawQuery("select * from marker where upload=0", null);
    }

    public boolean update_markeruploaded(Integer IDMarker, Integer Upload) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put("Upload", Upload);
        // Returns true whether or not any row matched. A null IDMarker throws NullPointerException
        // when it is unboxed for Integer.toString.
        db.update("marker", cv, "IDMarker = ?", new String[]{Integer.toString(IDMarker)});
        return true;
    }

    public boolean update_marker(Integer IDMarker, String Data, String Ora, Double Latitudine, Double Longitudine, Double Altitudine, String Note, String NomeFile, Integer IDOperatore, Integer IDVeicolo, Integer Upload) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues cv = new ContentValues();
        // IDMarker is written back with the same value it is matched on, so the key stays
        // unchanged.
        cv.put("IDMarker", IDMarker);
        cv.put("Data", Data);
        cv.put("Ora", Ora);
        cv.put("Latitudine", Latitudine);
        cv.put("Longitudine", Longitudine);
        cv.put("Altitudine", Altitudine);
        cv.put("Note", Note);
        cv.put("NomeFile", NomeFile);
        cv.put("IDOperatore", IDOperatore);
        cv.put("IDVeicolo", IDVeicolo);
        cv.put("Upload", Upload);
        db.update("marker", cv, "IDMarker = ?", new String[]{Integer.toString(IDMarker)});
        return true;
    }

    public Integer deleteData (Integer IDMarker) {
        SQLiteDatabase db = this.getWritableDatabase();
        // Returns the number of rows deleted, which is 1 when the id exists and 0 otherwise.
        return db.delete("marker", "IDMarker = ?", new String[]{Integer.toString(IDMarker)});
    }

}
