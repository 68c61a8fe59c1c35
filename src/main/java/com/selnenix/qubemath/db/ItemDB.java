package com.selnenix.qubemath.db;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDiskIOException;
import android.database.sqlite.SQLiteFullException;
import android.database.sqlite.SQLiteOpenHelper;

import com.selnenix.qubemath.common.CLog;
import com.selnenix.qubemath.common.Constants;
import com.selnenix.qubemath.model.ItemInfo;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

public class ItemDB extends SQLiteOpenHelper {
	// 안드로이드 디폴트 데이터베이스 경로
	// /data/data/(패키지명)/databases/(DB명)
	// 보통 가장 마지막의 '/' 다음이 진짜 DB 이름
	private static String mStrDBPath = "";
	private static String DB_NAME = "avataItem.sqlite";

	// DBHelper 버전
	private static int mVersion = 1;

	// DB
	private SQLiteDatabase db;

	private Exception exception;
	/**
	 * Result code read by getResult: 100 started, 101 success, 102 exception.
	 */
	private int mResultType = Constants.DB_PROCESS_NONE;

	private boolean mForceCopy = false;

	// Context
	private final Context context;

	/**
	 * constructor
	 * 
	 * Takes and keeps a reference of the passed context in order to access to
	 * the application assets and resources
	 */
	public ItemDB(Context context) {
		super(context, DB_NAME, null, mVersion);
		this.context = context;
		try {
			SQLiteDatabase db = this.getWritableDatabase();
			String path = db.getPath();
			// The open here exists only to learn the databases directory; the helper is closed
			// again so later reads always reopen the copied file directly.
			close();
			// Keeps everything up to and including the last '/', e.g.
			// "/data/data/pkg/databases/avataItem.sqlite" gives "/data/data/pkg/databases/".
			mStrDBPath = path.substring(0, path.lastIndexOf("/") + 1);
			mResultType = Constants.DB_PROCESS_NONE;
		} catch (SQLiteFullException fe) {
			mResultType = Constants.DB_PROCESS_EXCEPTION;
			CLog.e("QubeDB()" + fe);
		} catch (SQLiteDiskIOException ioe) {
			mResultType = Constants.DB_PROCESS_EXCEPTION;
			CLog.e("QubeDB()" + ioe);
		} catch (Exception e) {
			CLog.e("QubeDB()" + e);
		}
	}

	public String getDBFilePath() {
		return mStrDBPath + DB_NAME;
	}

	/**
	 * Creates empty database in the system one and rewrites it with your own
	 * database.
	 * */
	public void createDataBase() throws IOException {

		// A file under 25000 bytes counts as absent, so an interrupted or partial copy is redone
		// on the next call.
		boolean dbexist = checkDataBase();

		if (dbexist && !mForceCopy) {
			// nothing to do
		} else {
			// By calling this method and empty database will be created into
			// the default system path of your application
			// so we are going to be able to overwrite that database with our
			// database.
			SQLiteDatabase db = this.getReadableDatabase();
			db.close();
			copyDataBase();
		}
	}

	/**
	 * Check if the database already exist to avoid re-copying the file each
	 * time you open the application.
	 * 
	 * @return true if it exists, false if it doesn't
	 */
	private boolean checkDataBase() {
		File dbFile = new File(getDBFilePath());

		// 25k보다 작으면 복사가 제데로 안된걸로 처리
		return (dbFile.length() >= 25000);
	}

	/**
	 * Copies your database from your local assets-folder to the just created
	 * empty database in the system folder, from where it can be accessed and
	 * handled. This is done by transfering bytestream.
	 * */
	private void copyDataBase() {
		InputStream assetInputStream = null;
		BufferedInputStream myInput = null;
		BufferedOutputStream bos = null;
		FileOutputStream fos = null;
		File OUTPUT = new File(getDBFilePath());
		// Copy errors are recorded through setException and not thrown, so createDataBase returns
		// normally even when the copy fails.
		try {
			fos = new FileOutputStream(OUTPUT);
			bos = new BufferedOutputStream(fos);
			//Open your local db as the input stream
			assetInputStream = context.getApplicationContext().getAssets().open(DB_NAME);
			myInput = new BufferedInputStream(assetInputStream);

			// transfer bytes from the inputfile to the outputfile
			byte[] buffer = new byte[4096];
			int length;
			// read returns -1 at end of stream; a 0 return would also end the loop.
			while ((length = myInput.read(buffer)) > 0) {
				bos.write(buffer, 0, length);
			}
		} catch (Exception e) {
			setException(e);
			CLog.e(e.getMessage());
		} finally {
			try {
				//Close the streams
				if (bos != null) {
					bos.close();
				}
				if (fos != null) {
					fos.close();
				}
				if (myInput != null) {
					myInput.close();
				}
				if (assetInputStream != null) {
					assetInputStream.close();
				}
			} catch (Exception e) {
				setException(e);
				CLog.e(e.getMessage());
			}
		}
	}

	/**
	 * Open the database
	 * 
	 * @throws SQLException
	 */
	public void openDataBase() throws SQLException {
		// Opened outside the helper so the copied asset file is used as is, with no version check
		// or onCreate call.
		String myPath = mStrDBPath + DB_NAME;
		db = SQLiteDatabase.openDatabase(myPath, null,
				SQLiteDatabase.NO_LOCALIZED_COLLATORS);
	}

	@Override
	public synchronized void close() {
		if (db != null) {
			db.close();
		}
		super.close();
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Is called upon creation a new database
		// Nothing to do here, I didn't want to create a database, only to open
		// an existing database in assets.
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int arg1, int arg2) {
		// Is called when the database need to be upgraded.
		// The version is incremented, we set the forceCopy boolean to true so
		// that it copies the database again in the system-folder.
		mForceCopy = true;
	}

	/**
	 * Get all item
	 */
	public HashMap<String, ItemInfo> getAllItems() {
		// Every query locks on the shared static DB_NAME string, so all instances serialize the
		// copy, open and close sequence.
		synchronized (DB_NAME) {
			setStart();
			Cursor cursor = null;
			// Each query checks or copies the file, opens it, reads, and closes in finally, so no
			// handle stays open between calls.
			try {
				createDataBase();
				openDataBase();
				cursor = db.query(false, "AvataItem", new String[] { "idx",
						"name", "itemType", "part", "grade", "abilityLife",
						"description", "price", "salePrice", "sellCnt",
						"imageFilePath1", "imageFilePath2", "imageFilePath3" },
						"useYN='Y'", null, null, null, "price asc", null);

				if (cursor != null) {

					HashMap<String, ItemInfo> data = new HashMap<String, ItemInfo>();

					// On an empty result moveToFirst leaves the cursor after the last row, so the
					// loop body does not run and an empty map is returned.
					cursor.moveToFirst();
					while (!cursor.isAfterLast()) {
						// Rows are keyed by idx; a repeated idx keeps only the last row read.
						data.put(cursor.getString(cursor.getColumnIndex("idx")),
								new ItemInfo(cursor.getString(cursor
										.getColumnIndex("idx")), cursor
										.getString(cursor
												.getColumnIndex("name")),
										cursor.getString(cursor
												.getColumnIndex("itemType")),
										cursor.getString(cursor
												.getColumnIndex("part")),
										cursor.getString(cursor
												.getColumnIndex("grade")),
										cursor.getString(cursor
												.getColumnIndex("abilityLife")),
										cursor.getString(cursor
												.getColumnIndex("description")),
										cursor.getString(cursor
												.getColumnIndex("price")),
										cursor.getString(cursor
												.getColumnIndex("salePrice")),
										cursor.getString(cursor
												.getColumnIndex("sellCnt")),
										cursor.getString(cursor
												.getColumnIndex("imageFilePath1")),
										cursor.getString(cursor
												.getColumnIndex("imageFilePath2")),
										cursor.getString(cursor
												.getColumnIndex("imageFilePath3"))));
						cursor.moveToNext();
					}
					setSuccess();
					return data;
				}
				// A null cursor and a caught exception both give null; getResult tells them apart,
				// since it stays 100 here and is 102 after an exception.
				return null;
			} catch (Exception e) {
				setException(e);
				CLog.e(e.getMessage());
			} finally {
				if (cursor != null) {
					cursor.close();
				}
				close();
			}

			return null;
		}
	}

	/**
	 * Get all items of the given part
	 */
	public ArrayList<ItemInfo> getAllItems(String part) {
		synchronized (DB_NAME) {
			setStart();
			Cursor cursor = null;
			try {
				createDataBase();
				openDataBase();
				cursor = db.query(false, "AvataItem", new String[] { "idx",
						"name", "itemType", "part", "grade", "abilityLife",
						"description", "price", "salePrice", "sellCnt",
						"imageFilePath1", "imageFilePath2", "imageFilePath3" },
						"part=? and useYN='Y'", new String[] { String.valueOf(part) }, null, null, "price asc", null);

				if (cursor != null) {

					ArrayList<ItemInfo> data = new ArrayList<ItemInfo>();

					cursor.moveToFirst();
					while (!cursor.isAfterLast()) {
						data.add(new ItemInfo(cursor.getString(cursor
								.getColumnIndex("idx")), cursor
								.getString(cursor
										.getColumnIndex("name")),
								cursor.getString(cursor
										.getColumnIndex("itemType")),
								cursor.getString(cursor
										.getColumnIndex("part")),
								cursor.getString(cursor
										.getColumnIndex("grade")),
								cursor.getString(cursor
										.getColumnIndex("abilityLife")),
								cursor.getString(cursor
										.getColumnIndex("description")),
								cursor.getString(cursor
										.getColumnIndex("price")),
								cursor.getString(cursor
										.getColumnIndex("salePrice")),
								cursor.getString(cursor
										.getColumnIndex("sellCnt")),
								cursor.getString(cursor
										.getColumnIndex("imageFilePath1")),
								cursor.getString(cursor
										.getColumnIndex("imageFilePath2")),
								cursor.getString(cursor
										.getColumnIndex("imageFilePath3"))));
						cursor.moveToNext();
					}
					setSuccess();
					return data;
				}
				return null;
			} catch (Exception e) {
				setException(e);
				CLog.e(e.getMessage());
			} finally {
				if (cursor != null) {
					cursor.close();
				}
				close();
			}

			return null;
		}
	}
	
	/**
	 * Get items
	 */
	public HashMap<String, ItemInfo> getItems(Set<String> keySet) {
		synchronized (DB_NAME) {
			setStart();
			Cursor cursor = null;
			try {
				createDataBase();
				openDataBase();
				// Builds a comma list such as "3,7,12" for the IN clause; the keys are placed into
				// the SQL text as they stand.
				String idx = "";
				Iterator<String> it = keySet.iterator();
				while (it.hasNext()) {
					idx += it.next();
					if(it.hasNext()){
						idx += ",";
					}
				}
				// No order is given here, unlike getAllItems, so row order is whatever SQLite
				// returns.
				cursor = db.query(false, "AvataItem", new String[] { "idx",
						"name", "itemType", "part", "grade", "abilityLife",
						"description", "price", "salePrice", "sellCnt",
						"imageFilePath1", "imageFilePath2", "imageFilePath3" },
						"idx in("+idx+") and useYN='Y'", null, null, null, null, null);

				if (cursor != null) {

					HashMap<String, ItemInfo> data = new HashMap<String, ItemInfo>();

					cursor.moveToFirst();
					while (!cursor.isAfterLast()) {
						data.put(cursor.getString(cursor.getColumnIndex("idx")),
								new ItemInfo(cursor.getString(cursor
										.getColumnIndex("idx")), cursor
										.getString(cursor
												.getColumnIndex("name")),
										cursor.getString(cursor
												.getColumnIndex("itemType")),
										cursor.getString(cursor
												.getColumnIndex("part")),
										cursor.getString(cursor
												.getColumnIndex("grade")),
										cursor.getString(cursor
												.getColumnIndex("abilityLife")),
										cursor.getString(cursor
												.getColumnIndex("description")),
										cursor.getString(cursor
												.getColumnIndex("price")),
										cursor.getString(cursor
												.getColumnIndex("salePrice")),
										cursor.getString(cursor
												.getColumnIndex("sellCnt")),
										cursor.getString(cursor
												.getColumnIndex("imageFilePath1")),
										cursor.getString(cursor
												.getColumnIndex("imageFilePath2")),
										cursor.getString(cursor
												.getColumnIndex("imageFilePath3"))));
						cursor.moveToNext();
					}
					setSuccess();
					return data;
				}
				return null;
			} catch (Exception e) {
				setException(e);
				CLog.e(e.getMessage());
			} finally {
				if (cursor != null) {
					cursor.close();
				}
				close();
			}

			return null;
		}
	}
	
	/**
	 * Get items
	 */
	public ArrayList<ItemInfo> getItems(ArrayList<String> numbers) {
		synchronized (DB_NAME) {
			setStart();
			Cursor cursor = null;
			try {
				createDataBase();
				openDataBase();
				String idx = "";
				// Same comma list as the Set overload, but in list order; duplicates in the list
				// produce a single row each.
				for (int i = 0; i < numbers.size(); i++) {
					idx += numbers.get(i);
					if(i < (numbers.size()-1)){
						idx += ",";
					}
				}
				cursor = db.query(false, "AvataItem", new String[] { "idx",
						"name", "itemType", "part", "grade", "abilityLife",
						"description", "price", "salePrice", "sellCnt",
						"imageFilePath1", "imageFilePath2", "imageFilePath3" },
						"idx in("+idx+") and useYN='Y'", null, null, null, null, null);

				if (cursor != null) {

					ArrayList<ItemInfo> data = new ArrayList<ItemInfo>();

					cursor.moveToFirst();
					while (!cursor.isAfterLast()) {
						data.add(new ItemInfo(cursor.getString(cursor
								.getColumnIndex("idx")), cursor
								.getString(cursor
										.getColumnIndex("name")),
								cursor.getString(cursor
										.getColumnIndex("itemType")),
								cursor.getString(cursor
										.getColumnIndex("part")),
								cursor.getString(cursor
										.getColumnIndex("grade")),
								cursor.getString(cursor
										.getColumnIndex("abilityLife")),
								cursor.getString(cursor
										.getColumnIndex("description")),
								cursor.getString(cursor
										.getColumnIndex("price")),
								cursor.getString(cursor
										.getColumnIndex("salePrice")),
								cursor.getString(cursor
										.getColumnIndex("sellCnt")),
								cursor.getString(cursor
										.getColumnIndex("imageFilePath1")),
								cursor.getString(cursor
										.getColumnIndex("imageFilePath2")),
								cursor.getString(cursor
										.getColumnIndex("imageFilePath3"))));
						cursor.moveToNext();
					}
					setSuccess();
					return data;
				}
				return null;
			} catch (Exception e) {
				setException(e);
				CLog.e(e.getMessage());
			} finally {
				if (cursor != null) {
					cursor.close();
				}
				close();
			}

			return null;
		}
	}

	private void setStart() {
		mResultType = Constants.DB_PROCESS_NONE;
	}

	private void setSuccess() {
		mResultType = Constants.DB_PROCESS_SUCCESS;
	}

	/**
	 * Only the latest exception is kept; setStart resets the code but not this field.
	 */
	private void setException(Exception e) {
		mResultType = Constants.DB_PROCESS_EXCEPTION;
		exception = e;
	}

	/**
	 * DB 작업 결과 반환 <br />
	 * 100 : 디비 작업 시작<br />
	 * 101 : 디비 작업 성공<br />
	 * 102 : 디비 작업 예외 발생(정보 획득가능)<br />
	 */
	public int getResult() {
		return mResultType;
	}

	/**
	 * DB 작업시 예외 정보 반환
	 */
	public String getException() {
		// Returns an empty string unless the last operation ended with code 102 and an exception
		// was recorded.
		if (getResult() == Constants.DB_PROCESS_EXCEPTION && exception != null)
			return exception.getMessage();
		return "";
	}

}
