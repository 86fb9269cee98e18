/*
 * Opens the userDb database at version 7. On first creation it runs the statements in the
 * init_table.sql asset, then applies the upgrade steps from the version the new database reports.
 * On an upgrade it runs only the steps above the old version. getDatabase hands out the writable
 * database.
 */
package com.lanvenix.midetec.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class MyOpenHelper extends SQLiteOpenHelper implements IDatabaseProvider {
	public static final String USER_DB = "userDb";
	private static final int DB_VERSION = 7;
	private Context mContext;

	public MyOpenHelper(Context context) {
		super(context, USER_DB, null, DB_VERSION);
		mContext = context;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		initDB(db);
	}

	public SQLiteDatabase getDatabase(){
		return getWritableDatabase();
	}
	
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Steps stack: from version 1 both table steps run, and from 2 only step 3. Step 4 runs no
		// statements but still records version 4. From version 4 upward dbVersion stays 0, and
		// nothing is written here.
		if (oldVersion < newVersion) {
			int dbVersion = 0;
			if (oldVersion < 2) {
				udpateTable2(db);
				dbVersion = 2;
			}
			if (oldVersion < 3) {
				updateTable3(db);
				dbVersion = 3;
			}
			if (oldVersion < 4) {
				dbVersion = 4;
			}
			if (dbVersion != 0) {
				db.setVersion(dbVersion);
			}
		}
	}

	private void udpateTable2(SQLiteDatabase db) {
		// Each trigger fires after a row's cover or name changes and copies both values into
		// pmessage rows whose sid matches and into threadmessage rows whose uid matches. The
		// matched key is the changed row's fid for contacts and its id for user.
		final String trigger_template_for_message = 
				"CREATE TRIGGER %s AFTER UPDATE ON %s FOR EACH ROW " +
						" WHEN NEW.cover <> OLD.cover OR NEW.name <> OLD.name" +
						" BEGIN " +
						" UPDATE %s SET %s=NEW.cover,%s=NEW.name WHERE %s = NEW.%s;" +
						" UPDATE %s SET %s=NEW.cover,%s=NEW.name WHERE %s = NEW.%s;" +
						" END;";
		db.execSQL(String.format(trigger_template_for_message,
				"trigger_update_contacts_for_message","contacts",
				"pmessage","scover","sname","pmessage.sid","fid",
				"threadmessage","ucover","uname","threadmessage.uid","fid"));
		db.execSQL(String.format(trigger_template_for_message,
				"trigger_update_user_for_message","user",
				"pmessage","scover","sname","pmessage.sid","id",
				"threadmessage","ucover","uname","threadmessage.uid","id"));
	}

	private void updateTable3(SQLiteDatabase db) {
		db.execSQL("ALTER TABLE contacts ADD bname VARCHAR(255);");
		db.execSQL("ALTER TABLE user ADD email_vs INTEGER;");
		db.execSQL(
				"CREATE TABLE activities (" +
				"locId 		INTEGER PRIMARY KEY AUTOINCREMENT," +
				"id 		VARCHAR(255) UNIQUE," +
				"deleted 	INTEGER DEFAULT 0," +
				"dirty		INTEGER DEFAULT 0, " +
				"ut		INTEGER," +
				"ct		INTEGER," +
				"uid		VARCHAR(255)," +
				"type	INTEGER," +
				"count	INTEGER," +
				"title	VARCHAR(255)," +
				"intro	VARCHAR(255)," +
				"status	INTEGER," +
				"c1		INTEGER," +
				"c2		INTEGER," +
				"c3		INTEGER," +
				"sname	VARCHAR(255)," +
				"tid    	VARCHAR(255)," +
				"fid     VARCHAR(255)," +
				"tsid	VARCHAR(255)" +
				");");
		// Moves the old activity sync row over to activities and rebuilds its id from its uid; for
		// example, uid 42 gives 42_activities.
		db.execSQL("UPDATE synctime SET tableName='activities', syncTimeMillis='0', id=uid || '_activities' WHERE tableName='activity';"); // 将旧版本的同步时间设置为0
	}

	private void initDB(SQLiteDatabase db) {
		StringBuilder singleSql = new StringBuilder();
		BufferedReader bufferReader = null;
		try {
			// Statements in the asset are separated by blank lines. Lines are joined with no
			// separator until an empty line comes, then the joined text runs and the buffer is
			// cleared, so a statement split over several lines must carry its own spacing at line
			// ends.
			InputStream in = mContext.getAssets().open("init_table.sql");
			bufferReader = new BufferedReader(new InputStreamReader(in));
			String sqlUpdate = null;
			do {
				sqlUpdate = bufferReader.readLine();
				if (TextUtils.isEmpty(sqlUpdate) && singleSql.length() > 0) {
					db.execSQL(singleSql.toString());
					singleSql.delete(0, singleSql.length());
				} else {
					singleSql.append(sqlUpdate);
				}
			} while (sqlUpdate != null);
		} catch (Exception e) {

		} finally {
			if (bufferReader != null) {
				try {
					bufferReader.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		// Applies the upgrade steps straight after creation, starting from the version the fresh
		// database reports.
		onUpgrade(db, db.getVersion(), DB_VERSION);
	}
}
