/*
 * Supplies a prebuilt SQLite database shipped as an app asset. createDatabase copies the asset
 * into the app's databases folder only when no file exists there yet, and openDatabase then opens
 * that file into a separate connection kept in a field. close shuts that connection and then the
 * helper's own. createDatabase has to run before openDatabase, since opening a file that does not
 * exist fails.
 */
package com.lanvara.bd.result;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class DatabaseHelper extends SQLiteOpenHelper {
    private static String logTag = "com.lanvara.bd.result.DatabaseHelper";
    /**
     * Filled in by the constructor from the app's data directory and ends with a slash, so the
     * file name can be appended directly.
     */
    private static String databasePath = "";
    private static String DATABASE_NAME = "dbres.db";

    private SQLiteDatabase database;
    private final Context context;

    public DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, 1);

        databasePath = context.getApplicationInfo().dataDir + "/databases/";
        this.context = context;
    }

    /**
     * checks if database exists
     */
    private boolean databaseExists() {
        boolean returnValue = false;
        File aDatabaseFile = new File(databasePath + DATABASE_NAME);

        returnValue = aDatabaseFile.exists();
        return returnValue;
    }

    /**
     * Copies your database from your local assets-folder to the just created empty database in the system folder
     */
    private void copyDatabaseFromAssets() throws IOException {
        InputStream anInputStream = context.getAssets().open(DATABASE_NAME);

        String outFileName = databasePath + DATABASE_NAME;

        OutputStream aDatabaseOutputStream = new FileOutputStream(outFileName);

        byte[] aBuffer = new byte[1024];
        int aLength;

        // Copies in 1024-byte chunks until read returns -1 at end of stream; a 2500-byte asset is
        // written as 1024, 1024 and 452 bytes.
        while ((aLength = anInputStream.read(aBuffer)) > 0) {
            aDatabaseOutputStream.write(aBuffer, 0, aLength);

        }

        aDatabaseOutputStream.flush();
        aDatabaseOutputStream.close();
        anInputStream.close();
    }

    /**
     * Creates and establish a database
     */
    public void createDatabase() {
        if (!databaseExists()) {

            // Lets SQLiteOpenHelper create an empty database file, and with it the folder, so the
            // asset bytes can then be written over that path; closing first releases the file.
            this.getWritableDatabase();
            this.close();

            try {
                copyDatabaseFromAssets();
                Log.e(logTag, "createDatabase database created");
            } catch (IOException anIoException) {
                // A failed copy is rethrown as an Error that names the target path, so startup
                // stops instead of going on without data.
                throw new Error(anIoException.toString() + " : " + databasePath + DATABASE_NAME);
            }
        }
    }

    /**
     * opens the database
     */
    public boolean openDatabase() {
        this.database = SQLiteDatabase.openDatabase(databasePath + DATABASE_NAME, null, SQLiteDatabase.NO_LOCALIZED_COLLATORS);
        return database != null;
    }

    @Override
    public synchronized void close() {
        if (database != null) database.close();
        super.close();
    }

    // These methods have to be overridden for defining actions
    // to be done when database is newly created or upgraded
    @Override
    public void onCreate(SQLiteDatabase db) {

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }
}
