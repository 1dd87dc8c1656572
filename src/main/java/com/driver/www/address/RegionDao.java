/*
 * Looks up places by parent in a read-only SQLite database. The three public loaders differ only
 * in the parent id they pass to loadChildren. loadChildren first makes sure the database file
 * exists, copying it from the assets if needed. It then opens the file, reads the id and name of
 * each child in id order and closes it again. No connection is kept between calls.
 */
package com.driver.www.address;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads provinces, cities and districts from region.db, the copy of assets/region.db in the app's
 * database folder. Provinces have parent_id 0; a city's parent is its province and a district's
 * parent is its city.
 */
public class RegionDao {
    private static final String DB_NAME = "region.db";
    private final Context context;

    public RegionDao(Context context) {
        // The application context is kept so a DAO held longer than a screen does not hold that
        // Activity.
        this.context = context.getApplicationContext();
    }

    public List<RegionModel> loadProvinceList() {
        // Zero is the parent_id that marks the top level.
        return loadChildren(0);
    }

    public List<RegionModel> loadCityList(int provinceId) {
        return loadChildren(provinceId);
    }

    public List<RegionModel> loadAreaList(int cityId) {
        return loadChildren(cityId);
    }

    private List<RegionModel> loadChildren(int parentId) {
        List<RegionModel> list = new ArrayList<>();
        File file = context.getDatabasePath(DB_NAME);
        if (!file.exists()) {
            // The main screen copies the database on an io thread; a screen opened before that copy
            // has finished makes the copy itself.
            try {
                DBCopyUtil.copyDataBaseFromAssets(context, DB_NAME);
            } catch (Exception e) {
                // A failed copy gives an empty list, which callers cannot tell apart from a parent
                // with no children.
                return list;
            }
        }
        // NO_LOCALIZED_COLLATORS lets the database open without the android_metadata locale table
        // that Android otherwise expects.
        SQLiteDatabase db = SQLiteDatabase.openDatabase(file.getPath(), null,
                SQLiteDatabase.OPEN_READONLY | SQLiteDatabase.NO_LOCALIZED_COLLATORS);
        try (Cursor cursor = db.rawQuery("SELECT id, name FROM region WHERE parent_id = ? ORDER BY id",
                new String[]{String.valueOf(parentId)})) {
            while (cursor.moveToNext()) {
                list.add(new RegionModel(cursor.getInt(0), cursor.getString(1)));
            }
        } finally {
            // Closing here, after the cursor's try block, means every call opens and closes its
            // own connection.
            db.close();
        }
        return list;
    }
}
