/*
 * Wraps the app's SQLite database, hlmag2.db, with a users table for login state and a magazine
 * table holding one row per page. Call open() before any query and close() afterwards, since only
 * open() sets db. Rows that share a magazine_id form one magazine. Each row has its own
 * content_id, page file name in magazine_content and manuscript. dldir names the directory whose
 * subfolder, named after the magazine_id, holds the page files. Lookups report absence with the
 * text "not exist" rather than null.
 */
package com.brararo.handlmag;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;

public class DBController {

    // Table creation statements
    static final String TABLE_USER = "create table users(" +
            "ID integer primary key autoincrement," +
            "username  text," +
            "password text, " +
            "registered text , " +
            "name text, " +
            "status text);";

    /**
     * ID is an INTEGER PRIMARY KEY, so SQLite assigns it when insertMagazine leaves it out.
     */
    static final String TABLE_MAGAZINE = "create table magazine(" +
            "ID integer primary key unique, " +
            "title text, " +
            "cover text, " +
            "description text, " +
            "issuedate text, " +
            "manuscript text," +
            "magazine_id integer, " +
            "content_id integer, " +
            "magazine_content text, " +
            "dldir text);";

    private final ArrayList<Magazine> magazine_list = new ArrayList<Magazine>();

    static final String DATABASE_NAME = "hlmag2.db";
    static final int DATABASE_VERSION = 1;
    public static final int NAME_COLUMN = 1;

    public SQLiteDatabase db;
    private final Context context;

    private DataBaseHelper dbHelper;

    public DBController(Context _context) {
        this.context = _context;
        // Only the helper is created here; no connection opens until open().
        dbHelper = new DataBaseHelper(context, DATABASE_NAME,
                null, DATABASE_VERSION);
    }

    /**
     * Returns this, so callers can write dbcontroller = dbcontroller.open().
     */
    public DBController open() throws SQLException {
        db = dbHelper.getWritableDatabase();
        return this;
    }

    public void close() {
        db.close();
    }

    public SQLiteDatabase getDatabaseInstance() {
        return db;
    }

    /**
     * New users are stored as Active without touching other rows. Several Active rows can
     * therefore exist until login or logout rewrites the statuses.
     */
    public void insertUser(String userName ,String password , String registered , String name){
        ContentValues newValues = new ContentValues();
        // Assign values for each row.
        newValues.put("username", userName);
        newValues.put("password", password);
        newValues.put("registered", registered);
        newValues.put("name", name);
        newValues.put("status", "Active");
        // Insert the row.
        db.insert("users", null, newValues);
    }
    /**
     * Called once per page. The magazine_id and dldir repeated on every row are what the
     * per-magazine lookups and updates match on.
     */
    public void insertMagazine(String title, String description, String cover, String issuedate, String manuscript, String magazine_content, int magazine_id, int content_id,String dldir) {
        ContentValues newValues = new ContentValues();
        // Assign values for each row.
        newValues.put("title", title);
        newValues.put("content_id", content_id);
        newValues.put("cover", cover);
        newValues.put("issuedate", issuedate);
        newValues.put("manuscript", manuscript);
        newValues.put("magazine_id", magazine_id);
        newValues.put("magazine_content", magazine_content);
        newValues.put("description", description);
        newValues.put("dldir", dldir);
        // Insert the row.
        db.insert("magazine", null, newValues);
    }
    /**
     * Reading only the first row is enough because MoveToExternal and MoveToInternal update dldir
     * on all rows of a magazine together.
     */
    public String getdldir(String id) {
        Cursor cursor =db.query("magazine", null, " magazine_id=?",
                new String[]{id}, null, null, null);
        String name="";
        if (cursor.getCount() < 1) // Magazine not stored, fall back to internal storage
        {
            cursor.close();
            name=String.valueOf(context.getFilesDir());
        }
        else {
            cursor.moveToFirst();
            name = cursor.getString(cursor.getColumnIndex("dldir"));
            cursor.close();
        }
        Log.e("dldir:", name);
        return name;
    }

    /**
     * Returns {flag, username, password} for the first Active user. With none, the flag stays
     * "false" and both credentials are empty strings.
     */
    public String[] isActive(){
        String[] name={"false","",""};
        Cursor cursor =db.query("users", null, " status=?", new String[]{"Active"}, null, null, null);
        if (cursor.getCount() < 1) // No active user
        {
            Log.e("Message:", "Not exist");
            cursor.close();
        }
        else {
            Log.e("Message:", "Active");
            name[0]="true,";
            cursor.moveToFirst();
            name[1] = cursor.getString(cursor.getColumnIndex("username"));
            name[2] = cursor.getString(cursor.getColumnIndex("password"));
            Log.e("user", name[1]);
            cursor.close();
        }

        return name;
    }
    public void MoveToExternalAll(){
        Log.e("Action dir:", String.valueOf(context.getExternalFilesDir(null)));
        // Rewrites dldir on every row to the external files directory path. Only the record
        // changes, so the files themselves must be moved separately.
        db.execSQL("update magazine set dldir ='"+context.getExternalFilesDir(null)+"'");
    }
    public void MoveToExternal(String id){
        Log.e("Action dir:", String.valueOf(context.getExternalFilesDir(null)));
        // Does the same update for one magazine only, with the path and id bound as parameters.
        db.execSQL("update magazine set dldir = ? where magazine_id = ?", new Object[]{String.valueOf(context.getExternalFilesDir(null)), id});
    }
    public void MoveToInternal(String id){
        Log.e("Action dir:", String.valueOf(context.getFilesDir()));
        db.execSQL("update magazine set dldir = ? where magazine_id = ?", new Object[]{String.valueOf(context.getFilesDir()), id});
    }
    /**
     * Deletes every page row of the magazine, as deleteMagazine does. Files on disk are left as
     * they are.
     */
    public void RemoveMagazine(String id){
        Log.e("Action dir:", String.valueOf(context.getExternalFilesDir(null)));
        db.execSQL("delete from magazine where magazine_id = ?", new Object[]{id});
    }

    /**
     * Matches username and password exactly. On success it returns the name column of the first
     * match.
     */
    public String login(String userName,String password) {
        Cursor cursor =db.query("users", null, " username=? and password=?",
                new String[]{userName,password}, null, null, null);
        String name;
        if (cursor.getCount() < 1) // UserName Not Exist
        {
            cursor.close();
            name="not exist";
        }
        else {
            cursor.moveToFirst();
            name = cursor.getString(cursor.getColumnIndex("name"));
            cursor.close();
            // Together these two updates leave only rows with these credentials Active, so
            // isActive afterwards finds this user.
            db.execSQL("update users set status ='Inactive' where not (username = ? and password = ?)", new Object[]{userName, password});
            db.execSQL("update users set status ='Active' where (username = ? and password = ?)", new Object[]{userName, password});

        }

        return name;
    }
    public void logout(){

        // Marks every user Inactive, so isActive then reports the "false" flag.
        db.execSQL("update users set status ='Inactive'");

    }
    /**
     * Returns the page file name from the first row of the magazine, or "not exist".
     */
    public String getmag(String magazine_id) {
        Cursor cursor =db.query("magazine", null, " magazine_id=?",
                new String[]{magazine_id}, null, null, null);
        String name="";
        if (cursor.getCount() < 1) // Magazine not stored
        {
            cursor.close();
            name="not exist";
        }
        else if(cursor.getCount() > 0)
        {
            cursor.moveToFirst();
            name = cursor.getString(cursor.getColumnIndex("magazine_content"));
            cursor.close();

        }
        return name;
    }
    /**
     * Only reports presence: "exist" when any row has this magazine_id, otherwise "not exist".
     */
    public String checkmag(String magazine_id) {
        Cursor cursor =db.query("magazine", null, " magazine_id=?",
                new String[]{magazine_id}, null, null, null);
        String name="";
        if (cursor.getCount() < 1) // Magazine not stored
        {
            cursor.close();
            name="not exist";
        }
        else if(cursor.getCount() > 0)
        {
            cursor.close();
            name = "exist";
        }
        return name;
    }

    public ArrayList<HashMap<String, String>> getAllMagazine()
    {
        ArrayList<HashMap<String, String>> wordList;
        wordList = new ArrayList<HashMap<String, String>>();
        // Grouping by magazine_id yields one entry per magazine. With no aggregate, SQLite takes
        // title, cover, issuedate and description from one row of each group.
        Cursor cursor =db.query("magazine", new String[]{"magazine_id","title","cover","issuedate","description"},
                null,null,"magazine_id",null,null);


        // moveToFirst returns false on an empty table, so the result is then an empty list.
        if (cursor.moveToFirst()) {
            do {
                HashMap<String, String> map = new HashMap<String, String>();
                map.put("magazine_id", cursor.getString(0));
                map.put("title", cursor.getString(1));
                // The cover column is exposed under the key magazine_cover.
                map.put("magazine_cover", cursor.getString(2));
                map.put("issuedate", cursor.getString(3));
                map.put("description", cursor.getString(4));
                wordList.add(map);
            } while (cursor.moveToNext());
        }

        cursor.close();
        return wordList;
    }
    public ArrayList<HashMap<String, String>> getAllMagazineDetails(String magazine_id)
    {
        ArrayList<HashMap<String, String>> wordList;
        wordList = new ArrayList<HashMap<String, String>>();
        // No ORDER BY is given, so pages come back in the order SQLite returns them.
        Cursor cursor =db.query("magazine", new String[]{"magazine_id","content_id","magazine_content"},
                " magazine_id=?",new String[]{magazine_id},null,null,null);


        if (cursor.moveToFirst()) {
            do {
                HashMap<String, String> map = new HashMap<String, String>();
                map.put("magazine_id", cursor.getString(0));
                map.put("content_id", cursor.getString(1));
                map.put("magazine_content", cursor.getString(2));
                wordList.add(map);
            } while (cursor.moveToNext());
        }

        cursor.close();
        return wordList;
    }
    /**
     * Looks up a page by content_id and returns its manuscript value, or "not exist".
     */
    public String getmanuscript(String content_id) {
        Cursor cursor =db.query("magazine", null, " content_id=?",
                new String[]{content_id}, null, null, null);
        String name="";
        if (cursor.getCount() < 1) // Content not stored
        {
            cursor.close();
            name="not exist";
        }
        else if(cursor.getCount() > 0)
        {
            cursor.moveToFirst();
            name = cursor.getString(cursor.getColumnIndex("manuscript"));
            cursor.close();

        }
        return name;
    }

    public void deleteMagazine(String id){

        db.execSQL("delete from magazine where magazine_id = ?", new Object[]{id});

    }
    /**
     * Echoes the stored magazine_id when the magazine exists: "7" returns "7", and an unknown id
     * returns "not exist".
     */
    public String getmagID(String magazine_id) {
        Cursor cursor =db.query("magazine", null, " magazine_id=?",
                new String[]{magazine_id}, null, null, null);
        String name="";
        if (cursor.getCount() < 1) // Magazine not stored
        {
            cursor.close();
            name="not exist";
        }
        else if(cursor.getCount() > 0)
        {
            cursor.moveToFirst();
            name = cursor.getString(cursor.getColumnIndex("magazine_id"));
            cursor.close();

        }
        return name;
    }




}
