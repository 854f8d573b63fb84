/*
 * SQLiteOpenHelper over flight.db with a single flight table. save inserts a bean and writes the
 * generated id back to it, getAll reads every row into new beans in a fixed order, and delete
 * removes the row with the bean's id. The database opens on the first get*Database call, which
 * also runs onCreate when the file is new.
 */
package com.valdelix.macrochip.sj.gps.pro.flightRecord.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.valdelix.macrochip.sj.gps.pro.flightRecord.model.FlightBean;

import java.util.ArrayList;
import java.util.List;

/**
 * Stored flights: one SQLite table, values passed only as SQL parameters.
 */
public class FlightDao extends SQLiteOpenHelper {

    private static final String TABLE = "flight";

    public FlightDao(Context context) {
        super(context, "flight.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE + " (id INTEGER PRIMARY KEY AUTOINCREMENT, date INTEGER,"
                + " distance REAL, altitude REAL, speed REAL)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Only version 1 exists.
    }

    /** Inserts the flight and sets its new id on the bean. */
    public void save(FlightBean bean) {
        ContentValues values = new ContentValues();
        values.put("date", bean.getDate());
        values.put("distance", bean.getDistance());
        values.put("altitude", bean.getAltitude());
        values.put("speed", bean.getSpeed());
        // insert returns -1 on failure, so in that case the bean's id becomes -1.
        bean.setId(getWritableDatabase().insert(TABLE, null, values));
    }

    /** Every flight, newest first, in a list the caller may change. */
    public List<FlightBean> getAll() {
        List<FlightBean> list = new ArrayList<>();
        Cursor cursor = getReadableDatabase().query(TABLE, new String[]{"id", "date", "distance", "altitude", "speed"},
                null, null, null, null, "date DESC, id DESC");
        try {
            while (cursor.moveToNext()) {
                FlightBean bean = new FlightBean();
                // The column indices follow the order of the projection above.
                bean.setId(cursor.getLong(0));
                bean.setDate(cursor.getLong(1));
                bean.setDistance(cursor.getFloat(2));
                bean.setAltitude(cursor.getFloat(3));
                bean.setSpeed(cursor.getFloat(4));
                list.add(bean);
            }
        } finally {
            cursor.close();
        }
        return list;
    }

    public void delete(FlightBean bean) {
        // A bean whose id matches no row deletes nothing.
        getWritableDatabase().delete(TABLE, "id = ?", new String[]{String.valueOf(bean.getId())});
    }
}
