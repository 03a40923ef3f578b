/*
 * Reads lookup lists from the copied asset database. The constructor makes sure the file exists,
 * opens it, and keeps a writable connection from the helper that every query uses. Each getter
 * runs one query and returns a list whose first entry is a placeholder with an empty code,
 * followed by one entry per row in cursor order, so an empty table still yields a list of size
 * one.
 */
package com.lanvara.bd.result;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.util.ArrayList;

public class ResultDatabase extends DatabaseHelper {
    protected static final String logTag = "com.lanvara.bd.result.ResultDatabase";
    private SQLiteDatabase database2;

    public ResultDatabase(Context context) {
        super(context);

        // Runs before either connection is opened, so the file they open already holds the asset's
        // tables.
        createDatabase();

        try {
            openDatabase();
            database2 = this.getWritableDatabase();
        } catch (SQLException mSQLException) {
            Log.e(logTag, "open >>" + mSQLException.toString());
            // Logged and then rethrown, so a failed open still ends construction with the
            // exception.
            throw mSQLException;
        }
    }

    public ArrayList<Thana> getThanasByDistrict(String districtCode) {
        String selectQuery = "SELECT * FROM Thana WHERE distcode=?;";
        ArrayList<Thana> thanaArrayList = new ArrayList<>();
        // The district code is bound as a parameter rather than joined into the SQL; a district
        // with three matching rows returns four entries, with the placeholder at index 0.
        Cursor cursor = database2.rawQuery(selectQuery, new String[]{districtCode});
        String code, name, distcode;
        thanaArrayList.add(new Thana("", "Select thana", ""));
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            for (int i = 0; i < cursor.getCount(); i++) {
                // Column indexes are looked up by name for each row, so the order of columns in
                // the table does not matter.
                code = cursor.getString(cursor.getColumnIndex("code"));
                name = cursor.getString(cursor.getColumnIndex("name"));
                distcode = cursor.getString(cursor.getColumnIndex("distcode"));
                thanaArrayList.add(new Thana(code, name, distcode));
                cursor.moveToNext();
            }
        }
        cursor.close();
        return thanaArrayList;
    }

    public ArrayList<District> getDistricts() {
        String selectQuery = "SELECT * FROM District;";
        ArrayList<District> districtArrayList = new ArrayList<>();
        Cursor cursor = database2.rawQuery(selectQuery, null);
        String code, name;
        districtArrayList.add(new District("", "Select district"));
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            for (int i = 0; i < cursor.getCount(); i++) {
                code = cursor.getString(cursor.getColumnIndex("code"));
                name = cursor.getString(cursor.getColumnIndex("name"));
                districtArrayList.add(new District(code, name));
                cursor.moveToNext();
            }
        }
        cursor.close();
        return districtArrayList;
    }

    public ArrayList<Board> getBoards() {
        String selectQuery = "SELECT * FROM Board;";
        ArrayList<Board> boardArrayList = new ArrayList<>();
        Cursor cursor = database2.rawQuery(selectQuery, null);
        String code, name;
        boardArrayList.add(new Board("", "Select board"));
        Board board = new Board();
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            for (int i = 0; i < cursor.getCount(); i++) {
                code = cursor.getString(cursor.getColumnIndex("code"));
                name = cursor.getString(cursor.getColumnIndex("name"));

                board = new Board(code, name);
                boardArrayList.add(board);
                cursor.moveToNext();
            }
        }
        cursor.close();
        return boardArrayList;
    }

    public ArrayList<Exam> getExamCodes() {
        String selectQuery = "SELECT * FROM Examcode;";
        ArrayList<Exam> examArrayList = new ArrayList<>();
        Cursor cursor = database2.rawQuery(selectQuery, null);
        String code, name;
        // Unlike the other getters, Exam takes the name first and the code second, both here and
        // in the loop below.
        examArrayList.add(new Exam("Select Exam", ""));
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            for (int i = 0; i < cursor.getCount(); i++) {
                code = cursor.getString(cursor.getColumnIndex("code"));
                name = cursor.getString(cursor.getColumnIndex("name"));

                examArrayList.add(new Exam(name, code));
                cursor.moveToNext();
            }
        }
        cursor.close();
        return examArrayList;
    }
}
