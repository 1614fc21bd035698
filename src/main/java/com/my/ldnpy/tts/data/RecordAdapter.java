/*
 * Keeps text-to-speech works in an SQLite file under the storage root and maps rows of its TTSData
 * table to AudioWork objects. Callers share one helper through getInstance; each public method
 * opens the database, runs its statements or query, closes the database again, and logs failures
 * instead of throwing them. Inserts write a base row and then follow-up updates matched on the
 * time column, so time identifies a row for writes while ID identifies it for deletes and text
 * lookups. onCreate builds the version-7 schema directly, and onUpgrade adds the later columns to
 * older files. The download_info table is created here, but no method in this class reads or
 * writes it.
 */
package com.my.ldnpy.tts.data;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.my.ldnpy.bl.bizinterface.model.AudioWork;
import com.my.ldnpy.core.util.FileUtils;
import com.my.ldnpy.core.util.StoragePaths;

import core.util.common.log.LogUtils;
import core.util.common.text.StringChecker;

import java.util.ArrayList;

public class RecordAdapter extends SQLiteOpenHelper {

    /**
     * Lazily created by getInstance and never reset, so the first Context passed is the one the
     * helper keeps.
     */
    private static RecordAdapter inst = null;

    public RecordAdapter(Context context) {
        // Version 7 is the schema that onCreate builds in full. Raising this number requires a
        // matching step in onUpgrade.
        super(context, getDbPath(), null, 7);

    }

    /**
     * IF NOT EXISTS makes a repeat call on a database that already has the table do nothing, which
     * lets both onCreate and onUpgrade call it.
     */
    private void createDownloadInfoTable(SQLiteDatabase dbWriter) {
        dbWriter.execSQL("CREATE TABLE IF NOT EXISTS download_info(_id INTEGER PRIMARY KEY AUTOINCREMENT, thread_id INTEGER, start_pos INTEGER, end_pos INTEGER, compelete_size INTEGER, url TEXT);");
    }

    /**
     * The file name is appended to the storage root with no separator added, so the root value
     * must already end in one.
     */
    private static String getDbPath() {
        String dbPathName = StoragePaths.getStorageRoot() + "TextToSpeech1.0.db";
        LogUtils.d("VoiceDataManage", "getDbPathName: " + dbPathName);
        return dbPathName;
    }

    /**
     * Creates the full column set of the current schema version; columns added later by onUpgrade
     * must also appear here, or fresh installs would lack them.
     */
    private void createTtsDataTable(SQLiteDatabase dbContext) {
        dbContext.execSQL("CREATE TABLE IF NOT EXISTS TTSData (ID INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "type INTEGER,"
                + "text TEXT,"
                + "textLength INTEGER," + "title TEXT," + "desc TEXT,"
                + "rawPcmFileName TEXT," + "mixPcmFileName TEXT,"
                + "lrcFileName TEXT," + "mixOldFileName TEXT," + "orglrcFileName TEXT," + "aigc TEXT,"
                + "voiceName TEXT," + "bgMusicName TEXT," + "time TEXT,"
                + "duration REAL,"
                + "ossMp3Url TEXT," + "ossLrcUrl TEXT," + "shareUrl TEXT,"
                + "mp3Purchased INTEGER," + "lrcPurchased INTEGER," + "isVip INTEGER," + "mp3worksName TEXT," + "isCash INTEGER,"
                + "orderId TEXT," + "status INTEGER," + "authorid TEXT," + "uploadId INTEGER)");

    }

    /**
     * Synchronized so that two threads calling at the same time cannot each build a separate
     * helper for the same file.
     */
    public static synchronized RecordAdapter getInstance(Context context) {
        if (null == inst) {
            inst = new RecordAdapter(context);
        }
        return inst;
    }

    /**
     * Reads columns by name rather than by position, so the order of the SELECT * columns does not
     * matter. status, authorid and uploadId are not copied into the record. Boolean flags are true
     * for any nonzero value; a NULL integer, as in rows written before the column existed, reads
     * as 0 and so gives false.
     */
    private void fillRecord(AudioWork record, Cursor c) {
        record.id = c.getInt(c.getColumnIndex("ID"));
        record.duration = (double) c.getDouble(c
                .getColumnIndex("duration"));
        record.type = c.getInt(c.getColumnIndex("type"));
        record.text = c.getString(c.getColumnIndex("text"));
        record.textLength = c.getInt(c.getColumnIndex("textLength"));
        record.title = c.getString(c.getColumnIndex("title"));
        record.desc = c.getString(c.getColumnIndex("desc"));
        record.rawPcmFileName = c.getString(c
                .getColumnIndex("rawPcmFileName"));
        record.mixPcmFileName = c.getString(c
                .getColumnIndex("mixPcmFileName"));
        record.lrcFileName = c.getString(c.getColumnIndex("lrcFileName"));
        record.mixOldFileName = c.getString(c.getColumnIndex("mixOldFileName"));
        record.orglrcFileName = c
                .getString(c.getColumnIndex("orglrcFileName"));
        record.aigc = c
                .getString(c.getColumnIndex("aigc"));
        record.voiceName = c.getString(c.getColumnIndex("voiceName"));
        record.bgMusicName = c.getString(c.getColumnIndex("bgMusicName"));
        record.time = c.getString(c.getColumnIndex("time"));

        record.ossLrcUrl = c.getString(c.getColumnIndex("ossLrcUrl"));
        record.ossMp3Url = c.getString(c.getColumnIndex("ossMp3Url"));
        record.shareUrl = c.getString(c.getColumnIndex("shareUrl"));
        record.mp3Purchased = c.getInt(c.getColumnIndex("mp3Purchased")) != 0;
        record.lrcPurchased = c.getInt(c.getColumnIndex("lrcPurchased")) != 0;
        record.isVip = c.getInt(c.getColumnIndex("isVip")) != 0;
        record.mp3worksName = c.getString(c.getColumnIndex("mp3worksName"));
        record.isCash = c.getInt(c.getColumnIndex("isCash")) != 0;
        record.orderId = c.getString(c.getColumnIndex("orderId"));

    }

    /**
     * Runs only when the file has no schema yet; a fresh database gets the final layout here and
     * onUpgrade is not called for it.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        LogUtils.i("VoiceDataManage", "onCreate ");
        createTtsDataTable(db);
        createDownloadInfoTable(db);
    }

    /**
     * Each step adds the columns its version lacks, and every later step runs too. For example,
     * moving from 5 to 7 adds orglrcFileName, mixOldFileName and aigc, then status, authorid and
     * uploadId.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        LogUtils.i("VoiceDataManage", "onUpgrade ver:" + oldVersion + "=>" + newVersion);
        // 每个旧版本补加它及之后版本缺少的列
        if (oldVersion <= 6) {
            db.execSQL("ALTER TABLE TTSData ADD status INTEGER");
            db.execSQL("ALTER TABLE TTSData ADD authorid TEXT");
            db.execSQL("ALTER TABLE TTSData ADD uploadId INTEGER");
        }
        if (oldVersion <= 5) {
            db.execSQL("ALTER TABLE TTSData ADD orglrcFileName TEXT");
            db.execSQL("ALTER TABLE TTSData ADD mixOldFileName TEXT");
            db.execSQL("ALTER TABLE TTSData ADD aigc TEXT");
        }
        if (oldVersion <= 4) {
            db.execSQL("ALTER TABLE TTSData ADD isCash INTEGER");
            db.execSQL("ALTER TABLE TTSData ADD orderId TEXT");
        }
        if (oldVersion <= 3) {
            db.execSQL("ALTER TABLE TTSData ADD isVip INTEGER");
        }
        if (oldVersion <= 2) {
            db.execSQL("ALTER TABLE TTSData ADD mp3worksName TEXT");
        }

        // Upgrades from versions that predate download_info need the table too; for newer files
        // the IF NOT EXISTS clause makes this a no-op.
        createDownloadInfoTable(db);
    }

    // 执行SQL语句,返回是否成功
    protected boolean execSql(String sql, Object[] bindArgs) {
        // 表示操作是否成功
        boolean bRet = false;

        // The same helper is used for every write; closing it after each statement means each call
        // below stands alone, with no shared transaction.
        SQLiteDatabase dbWriter = null;

        try {
            dbWriter = getWritableDatabase();
            // A null bindArgs selects the overload without arguments, which callers use for SQL
            // whose values are already formatted into the text.
            if (bindArgs != null) {
                dbWriter.execSQL(sql, bindArgs);
            } else {
                dbWriter.execSQL(sql);
            }
            // Reached only if execSQL did not throw, so a true result means the statement ran, not
            // that any row matched.
            bRet = true;
        } catch (Exception e) {
            LogUtils.e("VoiceDataManage", "", e);
        }

        try {
            dbWriter.close();
        } catch (Exception e) {
            LogUtils.e("VoiceDataManage", "", e);
        }

        return bRet;
    }

    /**
     * queryTextById returns an empty string when no row has this ID or the query fails, so the
     * result is then "".
     */
    public String getText(int id) {

        return queryTextById(String.valueOf(id)).trim();
    }

    /** The work saved from a human-voice order (by its order id) as a RealInfo; ID 0 when none. */
    public com.my.ldnpy.bl.bizinterface.model.RealInfo fetchRealInfo(String orderId) {
        com.my.ldnpy.bl.bizinterface.model.RealInfo info = new com.my.ldnpy.bl.bizinterface.model.RealInfo();
        // getAllRecords lists rows newest ID first, so when several rows share the order id, the
        // one inserted last is the one used. A null orderId never matches, so it always yields the
        // empty RealInfo.
        for (AudioWork work : getAllRecords()) {
            if (orderId != null && orderId.equals(work.orderId)) {
                info.ID = work.id;
                info.shareUrl = work.shareUrl;
                info.title = work.title;
                info.mp3worksName = work.mp3worksName;
                break;
            }
        }
        return info;
    }

    // 查询所有记录
    public ArrayList<AudioWork> getAllRecords() {
        // Returns an empty list when the table is empty or the query fails before the first row; a
        // failure partway through returns the rows read so far.
        ArrayList<AudioWork> records = new ArrayList<>();
        Cursor c = null;
        SQLiteDatabase dbReader = null;
        try {
            // 获得一个从存储中读取的实例
            dbReader = getReadableDatabase();
            // 执行查询
            c = dbReader.rawQuery("SELECT * FROM TTSData order by ID DESC", null);
            while ((c != null) && (c.moveToNext())) {
                AudioWork record = new AudioWork();
                fillRecord(record, c);
                records.add(record);
            }
        } catch (Exception e) {
            LogUtils.e("VoiceDataManage", "", e);
        }

        try {
            // 关闭游标
            if (c != null) {
                c.close();
            }

            dbReader.close();
        } catch (Exception e) {
            LogUtils.e("VoiceDataManage", "", e);
        }

        return records;
    }

    public void deleteRecord(AudioWork record) {

        // Each linked file is deleted only when its name is non-empty, and the row is removed only
        // after the files. For the works file the full path comes from getMp3WorksPath, not from
        // the stored name itself.
        if (record.mixPcmFileName != null && record.mixPcmFileName.length() > 0) {
            FileUtils.deleteFile(record.mixPcmFileName);
        }
        if (record.mixOldFileName != null && record.mixOldFileName.length() > 0) {
            FileUtils.deleteFile(record.mixOldFileName);
        }
        if (record.rawPcmFileName != null && record.rawPcmFileName.length() > 0) {
            FileUtils.deleteFile(record.rawPcmFileName);
        }
        if (record.lrcFileName != null && record.lrcFileName.length() > 0) {
            FileUtils.deleteFile(record.lrcFileName);
        }
        if (record.orglrcFileName != null && record.orglrcFileName.length() > 0) {
            FileUtils.deleteFile(record.orglrcFileName);
        }
        if (record.mp3worksName != null && record.mp3worksName.length() > 0) {
            FileUtils.deleteFile(record.getMp3WorksPath());
        }

        // The integer ID is formatted straight into the statement, so execSql is called without
        // bind arguments.
        String ddlSql = String.format("delete from TTSData where ID = %d;",
                record.id);
        execSql(ddlSql, null);

    }

    /**
     * A row matches if it has status 0 or NULL and belongs to this author, or if it has no upload
     * id (NULL or 0) whatever its author. For example, a row of another author with uploadId 0 is
     * included, while one with uploadId 5 is not. time is TEXT, so the order is by string
     * comparison.
     */
    public ArrayList<AudioWork> getRecordsByAuthor(String authorId) {
        ArrayList<AudioWork> records = new ArrayList<>();
        Cursor c = null;
        SQLiteDatabase dbReader = null;
        try {
            // 获得一个从存储中读取的实例
            dbReader = getReadableDatabase();
            // 执行查询
            c = dbReader
                    .rawQuery(
                            "SELECT * FROM TTSData where ((status = 0 or status is null) and authorid = ?) or (uploadId is null or uploadId = 0 ) order by time DESC",
                            new String[]{authorId});
            while ((c != null) && (c.moveToNext())) {
                AudioWork record = new AudioWork();
                fillRecord(record, c);
                records.add(record);
            }
        } catch (Exception e) {
            LogUtils.e("VoiceDataManage", "", e);
        }

        try {
            // 关闭游标
            if (c != null) {
                c.close();
            }

            dbReader.close();
        } catch (Exception e) {
            LogUtils.e("VoiceDataManage", "", e);
        }

        return records;
    }

    /**
     * The id arrives as a string and is bound as an argument. Only the first matching row is read;
     * with no match ret keeps its initial empty string.
     */
    public String queryTextById(String id) {
        Cursor c = null;
        SQLiteDatabase dbReader = null;
        String ret = "";
        try {
            // 获得一个从存储中读取的实例
            dbReader = getReadableDatabase();
            // 执行查询
            c = dbReader.rawQuery("SELECT * FROM TTSData where ID=?",
                    new String[]{id});

            if (c.moveToFirst()) {
                ret = c.getString(c.getColumnIndex("text"));
            }
        } catch (Exception e) {
            LogUtils.e("VoiceDataManage", "", e);
        }

        try {
            // 关闭游标
            if (c != null) {
                c.close();
            }

            dbReader.close();
        } catch (Exception e) {
            LogUtils.e("VoiceDataManage", "", e);
        }

        return ret;
    }

    /**
     * Each non-null field is written by a separate statement that matches every row with the same
     * time value. The flags isVip, mp3Purchased, lrcPurchased and isCash are written only when
     * true, so this method can set a flag to 1 but never clear it back to 0. A failed statement is
     * only logged, and the remaining statements still run.
     */
    public void updateRecord(AudioWork record) {
        if (record.title != null) {
            String ddlSql = "update TTSData set title= ? where time = ?;";
            execSql(ddlSql, new Object[]{record.title, record.time});
        }
        if (record.desc != null) {
            String ddlSql = "update TTSData set desc= ? where time = ?;";
            execSql(ddlSql, new Object[]{record.desc, record.time});
        }
        if (record.ossMp3Url != null) {
            String ddlSql = "update TTSData set ossMp3Url= ? where time = ?;";
            execSql(ddlSql, new Object[]{record.ossMp3Url, record.time});
        }
        if (record.ossLrcUrl != null) {
            String ddlSql = "update TTSData set ossLrcUrl= ? where time = ?;";
            execSql(ddlSql, new Object[]{record.ossLrcUrl, record.time});
        }
        if (record.shareUrl != null) {
            String ddlSql = "update TTSData set shareUrl= ? where time = ?;";
            execSql(ddlSql, new Object[]{record.shareUrl, record.time});
        }
        if (record.isVip) {
            String ddlSql = "update TTSData set isVip= ? where time = ?;";
            execSql(ddlSql, new Object[]{record.isVip ? 1 : 0, record.time});
        }
        if (record.mp3Purchased) {
            String ddlSql = "update TTSData set mp3Purchased= ? where time = ?;";
            execSql(ddlSql, new Object[]{record.mp3Purchased ? 1 : 0, record.time});
        }
        if (record.lrcPurchased) {
            String ddlSql = "update TTSData set lrcPurchased= ? where time = ?;";
            execSql(ddlSql, new Object[]{record.lrcPurchased ? 1 : 0, record.time});
        }
        if (record.mp3worksName != null) {
            String ddlSql = "update TTSData set mp3worksName= ? where time = ?;";
            execSql(ddlSql, new Object[]{record.mp3worksName, record.time});
        }
        if (record.isCash) {
            String ddlSql = "update TTSData set isCash= ? where time = ?;";
            execSql(ddlSql, new Object[]{record.isCash ? 1 : 0, record.time});
        }

        if (record.orderId != null) {
            String ddlSql = "update TTSData set orderId= ? where time = ?;";
            execSql(ddlSql, new Object[]{record.orderId, record.time});
        }

        {
            String ddlSql = "update TTSData set type= ? where time = ?;";
            execSql(ddlSql, new Object[]{record.type, record.time});
        }


    }

    /**
     * The insert names no ID column, so SQLite assigns one through AUTOINCREMENT; a positive
     * record.id is cleared to 0 and the new ID is not written back into the record.
     */
    public void insertRecord(AudioWork record) {

        if (record.id > 0) {
            record.id = 0;
        }
        // An order id that StringChecker reports as empty is stored as "0" and remains in the
        // record afterward.
        if (StringChecker.isEmpty(record.orderId)) {
            record.orderId = "0";
        }
        // Only the stored copy loses its quote characters; record.text keeps them. For example,
        // the text He said "don't" is stored as He said dont, and textLength is stored as given,
        // not recounted.
        String text = record.text.replace("\"", "");
        text = text.replace("'", "");

        String ddlSql = "insert into TTSData('type','duration','text', 'textLength', 'rawPcmFileName','voiceName','time', 'mp3Purchased','lrcPurchased','isVip','isCash','orderId') "
                + "VALUES(?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?);";
        execSql(ddlSql, new Object[]{record.type, record.duration, text, record.textLength, record.rawPcmFileName, record.voiceName, record.time, record.mp3Purchased ? 1 : 0, record.lrcPurchased ? 1 : 0, record.isVip ? 1 : 0, record.isCash ? 1 : 0, record.orderId});

        // The optional file and music names are filled in after the insert by matching on time, so
        // a record needs a time value that is unique among rows for these updates to touch only
        // its own row.
        if (record.mixPcmFileName != null) {
            ddlSql = "update TTSData set mixPcmFileName= ? where time = ?;";
            execSql(ddlSql, new Object[]{record.mixPcmFileName, record.time});
        }
        if (record.lrcFileName != null) {
            ddlSql = "update TTSData set lrcFileName = ? where time = ?;";

            execSql(ddlSql, new Object[]{record.lrcFileName, record.time});
        }

        if (record.mixOldFileName != null) {
            ddlSql = "update TTSData set mixOldFileName= ? where time = ?;";
            execSql(ddlSql, new Object[]{record.mixOldFileName, record.time});
        }
        if (record.orglrcFileName != null) {
            ddlSql = "update TTSData set orglrcFileName = ? where time = ?;";

            execSql(ddlSql, new Object[]{record.orglrcFileName, record.time});
        }

        if (record.aigc != null) {
            ddlSql = "update TTSData set aigc = ? where time = ?;";

            execSql(ddlSql, new Object[]{record.aigc, record.time});
        }
        if (record.bgMusicName != null) {
            ddlSql = "update TTSData set bgMusicName = ? where time = ?;";
            execSql(ddlSql, new Object[]{record.bgMusicName, record.time});
        }

        // Writes the remaining fields such as title, URLs and works name; the flags, order id and
        // type written again here were already set by the insert, which gives the same values.
        updateRecord(record);

    }

}
