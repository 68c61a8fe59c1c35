/*
 * Keeps the app's single SQLite file, which ships as a raw resource. On first use the resource is
 * copied into the app's database directory. After a helper version bump, new question rows are
 * merged in from a temporary copy instead. Every public data method runs the same cycle while
 * holding a lock on the DB_NAME string: reset the status, call createDataBase, open the file
 * directly with openDataBase, query or update, then close everything in finally. The outcome of
 * the most recent call is stored in mResultType and exception, which callers read afterwards
 * through getResult and getException.
 */
package com.selnenix.qubemath.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDiskIOException;
import android.database.sqlite.SQLiteFullException;
import android.database.sqlite.SQLiteOpenHelper;

import com.selnenix.qubemath.R;
import com.selnenix.qubemath.common.CLog;
import com.selnenix.qubemath.common.Constants;
import com.selnenix.qubemath.manager.UserItemManager;
import com.selnenix.qubemath.model.Board;
import com.selnenix.qubemath.model.Category;
import com.selnenix.qubemath.model.ComboItem;
import com.selnenix.qubemath.model.ItemInfo;
import com.selnenix.qubemath.model.UserInfo;
import com.selnenix.qubemath.model.UserItem;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;

public class QubeDB extends SQLiteOpenHelper {  
 
    //Directory that holds the application database files.  
    private static String mStrDBPath = "";  
    private static String DB_NAME = "qubeDB.sqlite";
	private static String TEMP_DB_NAME = "temp_db.sqlite";

    /**
     * Passed to SQLiteOpenHelper; when this is higher than the stored version, the helper calls
     * onUpgrade, which switches createDataBase to the merge path.
     */
    private static int mVersion=1;
	private final Context context;  
 
    /**
     * Direct handle to the live file, opened by openDataBase() rather than by the helper; each
     * public method reopens it and closes it again in finally.
     */
    private SQLiteDatabase db;
	/**
	 * Handle to the temporary copy used only while upgradeDataBase merges rows.
	 */
	private SQLiteDatabase temp_db;
	
	// 100 = started, 101 = success, 102 = exception
	private int mResultType = Constants.DB_PROCESS_NONE;
	/**
	 * Last exception recorded by setException; getException only exposes it while the status is
	 * the exception value.
	 */
	private Exception exception;
	
	/**
	 * Set only by onUpgrade; nothing in this class clears it, so once it is set every later
	 * createDataBase call takes the upgrade path.
	 */
	private boolean mForceCopy = false;

	public QubeDB(Context context) {  
		super(context, DB_NAME, null, mVersion);        
		
		this.context = context;   

		try {
			// Opening through the helper makes it create the file if missing and run onUpgrade if
			// the version changed; the handle is needed only for its path.
			SQLiteDatabase database = getReadableDatabase();
			String path = database.getPath();
			// The helper's handle is closed at once because every later access opens the file by
			// path instead.
			close();
			
	        // Keeps everything up to and including the last slash, e.g. "a/b/qubeDB.sqlite"
	        // becomes "a/b/", so file names can be appended directly.
	        mStrDBPath  = path.substring(0, path.lastIndexOf("/")+1);
	        setStart();
	    }  catch (SQLiteFullException e) {  
	    	setException(e);
	        CLog.e("QubeDB()"+e);  
	    }  catch (SQLiteDiskIOException e) {  
	    	setException(e);
	        CLog.e("QubeDB()"+e);  
	    }  catch(Exception e){  
	    	setException(e);
	        CLog.e("QubeDB()"+e);  
	    }  
	}
	
	public String getDBFilePath() {
		return mStrDBPath + DB_NAME;
	}

  
    /** 
     * Creates the database on the system and fills it from the bundled database,
     * or merges new rows from the bundled database after an upgrade. 
     * */  
    public void createDataBase() throws IOException{   
 
    	// Uses file size as the sign of a filled database, so a file that the helper has just
    	// created empty does not count.
    	boolean dbExist = checkDataBase();  
    	if(!dbExist || mForceCopy==true){  
     
	    	if(mForceCopy == true){
	    		// Opening through the helper first ensures the file exists before the merge reads
	    		// its max idx.
	    		SQLiteDatabase database = this.getReadableDatabase();
	    		database.close();
	    		upgradeDataBase();
	    	}
	    	else{
	    		// Lets the helper create the empty file and directory; copyDataBase then
	    		// overwrites it with the bundled bytes.
	    		SQLiteDatabase database = this.getReadableDatabase();
	    		database.close();
	    		copyDataBase();
	    	}
    	}       
    } 
 
    /** 
     * Check if the database file is already filled to avoid re-copying the file each time you open the application. 
     * @return true if the file is at least 50000 bytes long, false otherwise 
     */  
    private boolean checkDataBase(){  
    	File file = new File(getDBFilePath());

        // A missing file reports length 0, so it fails this check just like an empty placeholder.
        return file.length() >= 50000;
    }  
    
    /** 
     * Copies the database from the raw resource to the just created empty database in the 
     * system folder, from where it can be accessed and handled. 
     * This is done by transferring bytestream. 
     * */  
    private void copyDataBase() { 
    	
    	// Only the length of this array is used, to run the copy loop once; the stream is always
    	// opened from R.raw.mathdb.
    	final String [] INPUT_ASSET_NAMES = {
    			"qubeDB.sqlite.0",
    	};
    	
    	String OUTPUT_PATH = mStrDBPath + DB_NAME;
    	File OUTPUT = new File(OUTPUT_PATH);
    	
		FileOutputStream fos = null;
		BufferedOutputStream bos = null;
		InputStream is = null;
		BufferedInputStream bis = null;
		try {

			// FileOutputStream truncates the existing file, so the bundled bytes replace the
			// helper's empty database rather than being appended to it.
			fos = new FileOutputStream(OUTPUT);
			bos = new BufferedOutputStream(fos);
			for(int i=0; i<INPUT_ASSET_NAMES.length; i++){

				is = context.getApplicationContext().getResources().openRawResource(R.raw.mathdb);
				bis = new BufferedInputStream(is);
				// 4 KiB chunks; the loop ends when read returns -1 at end of stream or 0.
				byte [] buf = new byte[4*1024];
				int len = 0;
				while ((len=bis.read(buf))>0) {
					bos.write(buf, 0, len);
				}
				
				try {
					bis.close();
					} catch (Exception e) {
				}
				try {
					is.close();
					} catch (Exception e) {
				}
			}
		} catch (Exception e) {
			// Failures are only logged; createDataBase and its callers continue and then try to
			// open whatever file is on disk.
			CLog.e(e.getMessage());
		}
		finally {
			try {
				// The buffered stream is closed before the file stream so buffered bytes are
				// flushed into the file before the descriptor closes.
				if(bos != null) bos.close();
				if(fos != null) fos.close();
				if(bis != null) bis.close();
				if(is != null) is.close();
			} 
			catch(Exception e) {
				CLog.e(e.getMessage());
			}
		}
    }  
    
    /**
     * Copies the bundled database to a temporary file and inserts its rows
     * newer than the local max idx into the live database.
     */
    private void upgradeDataBase() {

    	final String [] INPUT_ASSET_NAMES = {
    			"qubeDB.sqlite.0",
    	};
    	
    	// The temporary copy sits next to the live file, so openDataBase(String) can open it by
    	// name.
    	String OUTPUT_PATH = mStrDBPath + TEMP_DB_NAME;
    	File OUTPUT = new File(OUTPUT_PATH);
    	
		FileOutputStream fos = null;
		BufferedOutputStream bos = null;
		InputStream is = null;
		BufferedInputStream bis = null;
		
		try {
			
			fos = new FileOutputStream(OUTPUT);
			bos = new BufferedOutputStream(fos);
			
			for(int i=0; i<INPUT_ASSET_NAMES.length; i++){ 
				is = context.getApplicationContext().getResources().openRawResource(R.raw.mathdb);
				bis = new BufferedInputStream(is);
				byte [] buf = new byte[4*1024];
				int len = 0;
				while ((len=bis.read(buf))>0) {
					bos.write(buf, 0, len);
				}
				
				try {
					bis.close();
					} catch (Exception e) {
				}
				try {
					is.close();
					} catch (Exception e) {
				}
			}
			
			// Closing the output here flushes the copy to disk before it is opened as a database a
			// few lines below.
			if (bos != null) {
				bos.close();
			}
			if (fos != null) {
				fos.close();
			}
			if (bis != null) {
				bis.close();
			}
			if (is != null) {
				is.close();
			}
			
			openDataBase();
			int startnum = 0;
			// The highest idx already in the live table is the high-water mark; e.g. if it is 120,
			// only bundled rows with idx 121 and above are merged.
			Cursor cursor = db.query(false, "Contents", new String[] {"max(idx)"}, null, null, null, null, null, null);
			if (cursor!=null) {
				cursor.moveToFirst();
				CLog.e("max seq " + cursor.getInt(0));
				startnum = cursor.getInt(0);
				cursor.close();
			}
		
			// The live handle is released before the temporary copy is opened; both are opened by
			// path through the same pair of fields.
			db.close();
			
			openDataBase(TEMP_DB_NAME);
			
			// Ascending idx order keeps the merged rows in the same order as in the bundled file.
			cursor = temp_db.query(false, "Contents", new String[] {"*"}, "idx > " + startnum, null, null, null, "idx ASC", null);
			ArrayList<ContentValues> lists = new ArrayList<ContentValues>();
			if (cursor!=null) {
				cursor.moveToFirst();
				
				while(!cursor.isAfterLast()) {
					
					// idx is not put into the values, so the inserted rows do not carry the
					// bundled idx over.
					ContentValues cv = new ContentValues();
					cv.put("category", cursor.getString(cursor.getColumnIndex("category")));
					cv.put("questionType", cursor.getString(cursor.getColumnIndex("questionType")));
					cv.put("difficulty", cursor.getString(cursor.getColumnIndex("difficulty")));
					cv.put("question", cursor.getString(cursor.getColumnIndex("question")));
					cv.put("example_1", cursor.getString(cursor.getColumnIndex("example_1")));
					cv.put("example_2", cursor.getString(cursor.getColumnIndex("example_2")));
					cv.put("example_3", cursor.getString(cursor.getColumnIndex("example_3")));
					cv.put("example_4", cursor.getString(cursor.getColumnIndex("example_4")));
					cv.put("answer_1", cursor.getString(cursor.getColumnIndex("answer_1")));
					cv.put("answer_2", cursor.getString(cursor.getColumnIndex("answer_2")));
					cv.put("counts", cursor.getString(cursor.getColumnIndex("counts")));
					// Merged rows are always marked "Y", so they appear in getBoard and count in
					// isFinished whatever their flag in the bundled file.
					cv.put("useYN", "Y");
					
					lists.add(cv);
					cursor.moveToNext();
				}
				cursor.close();
				
				// The temporary copy is closed before the live file is reopened for writing.
				temp_db.close();
				
				openDataBase();
				// All collected rows are inserted in one transaction; insertOrThrow throws on the
				// first failure and control jumps to the catch.
				db.beginTransaction();
				
				for(ContentValues cv : lists) {
					db.insertOrThrow("Contents", null, cv);
				}
				
				db.setTransactionSuccessful();
				db.endTransaction();
				
				db.close();
				
				// The temporary file is deleted only on this path, after the inserts have been
				// committed.
				File f = new File(mStrDBPath + TEMP_DB_NAME);
				f.delete();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		finally {
			// Both handles are closed here in every case, so createDataBase always leaves the file
			// closed for the caller's openDataBase.
			if (db != null) {
				db.close();
			}
			if (temp_db != null) {
				temp_db.close();
			}
		}
    }  
 
    public void openDataBase() throws SQLException{  
        // Opens by full path, bypassing the helper, in the default read-write mode;
        // NO_LOCALIZED_COLLATORS skips creating the LOCALIZED collator.
        db = SQLiteDatabase.openDatabase(mStrDBPath + DB_NAME, null, SQLiteDatabase.NO_LOCALIZED_COLLATORS);  
    }
 
    public void openDataBase(String name) throws SQLException{
        // Same as above but for a named file in the same directory, stored in temp_db instead of
        // db.
        temp_db = SQLiteDatabase.openDatabase(mStrDBPath + name, null, SQLiteDatabase.NO_LOCALIZED_COLLATORS);
    }
 
	@Override  
	public synchronized void close() {  
		// The direct handle must be closed as well as the helper's, because public methods open db
		// themselves.
		if(db != null) {
			db.close();  
		}
		super.close();  
	}  
 
	/**
	 * Left empty because the content comes from copying the bundled file, not from creating a
	 * schema.
	 */
	@Override  
	public void onCreate(SQLiteDatabase db) {  
     

	}  
 
	@Override  
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {  
		 // Only sets the flag; the actual merge is deferred until the next createDataBase call.
		 mForceCopy = true;
	}  
    
	public UserInfo addPoint(UserInfo user, int point, int seq, int combopoint, int combocoin) {
		
		// Every public method locks the same static String object, so database access is
		// serialized across all instances of this class.
		synchronized (DB_NAME) {
			UserInfo userinfo = null;
			
			Cursor cursor = null;
			
			setStart();

		    try{  
		        createDataBase();
		        openDataBase();
		      
		        db.beginTransaction();
		        
		        ContentValues values = new ContentValues();
		        CLog.e("adding point " + Integer.parseInt(user.getHasCoin()) + " " + point/50 + " " + combopoint + " " + combocoin);
		        
		        // Coins grow by one per 50 points (integer division) plus the combo coins; e.g.
		        // hasCoin "30", point 120, combocoin 2 gives 30 + 2 + 2 = 34.
		        values.put("hasCoin", Integer.parseInt(user.getHasCoin()) + point/50 + combocoin);
		        // The udid column is used as a running point total; e.g. "500" with point 120 and
		        // combopoint 10 becomes 630. With null selection, every UserMember row is updated.
		        values.put("udid", Integer.parseInt(user.getUdid()) + point + combopoint);
		        db.update("UserMember", values, null, null);
		        
		        // A negative seq means no question to retire; otherwise that row's useYN becomes
		        // "N", removing it from getBoard and from isFinished's count.
		        if (seq>-1) {
			        ContentValues cvs = new ContentValues();
			        cvs.put("useYN", "N");
			        db.update("contents", cvs, "idx=" + seq, null);
		        }
		        
		        db.setTransactionSuccessful();
		        db.endTransaction();
		        
		        // Rereads the stored row so the returned object reflects the values just written,
		        // not the caller's copy.
		        cursor = db.query(false, "UserMember", new String[] {"idx", "udid", "name", "pwd", "avataNo", "hasCoin"}, null, null, null, null, null, null);
		        if (cursor!=null) {
		        	if (cursor.moveToFirst()) {
		        		userinfo =  new UserInfo(cursor.getString(cursor.getColumnIndex("idx")), 
		        								 cursor.getString(cursor.getColumnIndex("udid")), 
		        								 cursor.getString(cursor.getColumnIndex("name")), 
		        								 cursor.getString(cursor.getColumnIndex("pwd")), 
		        								 cursor.getString(cursor.getColumnIndex("avataNo")), 
		        								 cursor.getString(cursor.getColumnIndex("hasCoin")));
		        	}
	        		else {
	        			// This early return and the one below skip setSuccess, so getResult still
	        			// reports the start value; finally still closes the cursor and database.
	        			return null;
	        		}
		        }
		        else {
		        	return null;
		        }
		        setSuccess();
		    } catch (Exception e) {  
		        setException(e);
		        CLog.e(e.getMessage());
		        return null;
			}  
		    finally {  
		    	if (cursor!=null) {
		    		cursor.close();
		    	}
		    	close();  
		    }
		    return userinfo;
		}
	}
    
    
    public ComboItem checkCombo(int usercombo, int level) {
    	
    	synchronized (DB_NAME) {
        		
    		ComboItem item = null;
    		Cursor cursor = null;
    		
    		String levelCode = Constants.DIFFICULTY_1;
    		// Levels 0 to 3 map to DIFFICULTY_1 to DIFFICULTY_4; any other value keeps the
    		// DIFFICULTY_1 default set above.
    		switch(level) {
        		case 0:
        			levelCode = Constants.DIFFICULTY_1;
        			break;
        		case 1:
        			levelCode = Constants.DIFFICULTY_2;
        			break;
        		case 2:
        			levelCode = Constants.DIFFICULTY_3;
        			break;
        		case 3:
        			levelCode = Constants.DIFFICULTY_4;
        			break;

        	}
        		
        	setStart();
        		 
        	try {  
        		createDataBase();  
        		openDataBase();  
        		
        		// Matches the exact combo count at that difficulty; e.g. usercombo 5 and level 2
        		// look up combo=5 with the DIFFICULTY_3 code.
        		cursor = db.query(false, "ComboBonus", new String[] {"combo", "points", "coin"}, 
        				"combo=" + usercombo + " and " + "difficulty=" + "'" + levelCode + "'", 
        				null, null, null, null, null);
        		if (cursor!=null) {
        			if (cursor.moveToFirst()) {
        				item = new ComboItem(cursor.getInt(cursor.getColumnIndex("combo")), 
        									 cursor.getInt(cursor.getColumnIndex("points")), 
        									 cursor.getInt(cursor.getColumnIndex("coin")));
        			}
        			else {
        				// No bonus row for this combo returns null without setSuccess, so callers
        				// can't tell "no bonus" from a skipped call by status alone.
        				return null;
        			}
        		}
        		else {
        			return null;
        		}
        			
        		setSuccess();
        	} catch (Exception e) {  
        		setException(e);
        		CLog.e(e.getMessage());
        		item = null;
        	}  
    			
        	finally {
        	if(cursor != null) cursor.close();
        		close();  
        	}
        		
    		return item;
        }
	}
    
    public UserInfo addComboPoint(UserInfo user, int point, int coin) {
		
		synchronized (DB_NAME) {
			UserInfo userinfo = null;
			
			Cursor cursor = null;
			
			setStart();

		    try{  
		        createDataBase();
		        openDataBase();
		      
		        db.beginTransaction();
		        
		        ContentValues values = new ContentValues();
		        
		        // Unlike addPoint, coin and point are added unchanged, with no division.
		        values.put("hasCoin", Integer.parseInt(user.getHasCoin()) + coin);
		        values.put("udid", Integer.parseInt(user.getUdid()) + point);
		        db.update("UserMember", values, null, null);

		        db.setTransactionSuccessful();
		        db.endTransaction();
		        
		        cursor = db.query(false, "UserMember", new String[] {"idx", "udid", "name", "pwd", "avataNo", "hasCoin"}, null, null, null, null, null, null);
		        if (cursor!=null) {
		        	if (cursor.moveToFirst()) {
		        		userinfo =  new UserInfo(cursor.getString(cursor.getColumnIndex("idx")), 
		        								 cursor.getString(cursor.getColumnIndex("udid")), 
		        								 cursor.getString(cursor.getColumnIndex("name")), 
		        								 cursor.getString(cursor.getColumnIndex("pwd")), 
		        								 cursor.getString(cursor.getColumnIndex("avataNo")), 
		        								 cursor.getString(cursor.getColumnIndex("hasCoin")));
		        	}
	        		else {
	        			return null;
	        		}
		        }
		        else {
		        	return null;
		        }
		        setSuccess();
		    } catch (Exception e) {  
		        setException(e);
		        CLog.e(e.getMessage());
		        return null;
			}  
		    finally {  
		    	if (cursor!=null) {
		    		cursor.close();
		    	}
		    	close();  
		    }
		    return userinfo;
		}
	}

    public HashMap<String, String> getCategories() {

    	synchronized (DB_NAME) {
    		HashMap<String, String> map = null;
    		
    		setStart();
        		 
        	Cursor cursor = null;
        	try {  
        		createDataBase();  
        		openDataBase();  
        		
        		// Only enabled categories are returned, keyed by code with the name as value; no
        		// enabled rows gives an empty map with success status.
        		cursor = db.query(false, "UserCategory", new String[] {"code", "name"}, "useYN=" + "'" + "Y" + "'", null, null, null, null, null);
        		map = new HashMap<String, String>();
    			if (cursor!=null) {
    			
    				cursor.moveToFirst();
    				while(!cursor.isAfterLast()) {
    					map.put(cursor.getString(0), cursor.getString(1));
    					cursor.moveToNext();
    				}
            		setSuccess();
            	}
        		else {
        			map = null;
        		}
    		} catch (Exception e) {  
    			setException(e);
    			CLog.e(e.getMessage());
    			map = null;
    		}  
    		finally {
    	    	if(cursor != null) cursor.close();
    	    	close();  
    		}
    		return map;
        }
	}
    
    public void savePassword(String pass) {
    	
    	synchronized (DB_NAME) {
	    	setStart();
	    	try {
	    		createDataBase();
	    		openDataBase();
	
	    		ContentValues cv = new ContentValues();
	    		cv.put("pwd", pass);
	    		// A null selection writes the password into every UserMember row.
	    		db.update("UserMember", cv, null, null);
	    		setSuccess();
	    	} catch (Exception e) {
	    		setException(e);
	    		CLog.e(e.getMessage());
	    	}
	    	finally {
	    		close();
	    	}
    	}
    }
    
    public boolean isFinished(int level) {
    	
    	synchronized (DB_NAME) {
    		setStart();
    		
    		// Out-of-range levels leave this empty, which matches no difficulty, so the count is 0
    		// and the method reports true.
    		String difficulty = "";
    		switch(level) {
        	case 0:
        		difficulty = Constants.DIFFICULTY_1;
        		break;
        	case 1:
        		difficulty = Constants.DIFFICULTY_2;
        		break;
        	case 2:
        		difficulty = Constants.DIFFICULTY_3;
        		break;
        	case 3:
        		difficulty = Constants.DIFFICULTY_4;
        		break;
        	}
        		
        	String where = "difficulty=" + "'" + difficulty + "'" ;
        		
        	Cursor cursor = null;
	    	try {
	    		createDataBase();
	    		openDataBase();
	    			
        		cursor = db.query(false, "contents", new String[] {"count(difficulty)"}, 
        				"useYN='Y'" + " and " + where, null, null, null, null, null);
        		if(cursor != null) {
        			cursor.moveToFirst();
					setSuccess();
					// Any question still marked "Y" at this difficulty means the level is not
					// finished.
					if (cursor.getInt(0) > 0) {
						return false;
					}
					else {
						return true;
					}
        		}
        		else {
        			return false;
        		}
			} catch (Exception e) {
				setException(e);
				CLog.e(e.getMessage());
				// Errors report false, the same as "not finished".
				return false;
			}
	    	finally {
	    		if(cursor != null) cursor.close();
	    		close();
	    	}
		}
		
	}
    
    public HashMap<String, Integer> getQuizCounts() {
		
		synchronized (DB_NAME) {
			setStart();
			 
			Cursor cursor = null;
			try {  
				createDataBase();  
				openDataBase();  
				
				// The single column string is placed as written into the SELECT, so it yields two
				// columns, difficulty and its count, grouped per difficulty, counting rows
				// regardless of useYN.
				cursor = db.query(false, "contents", new String[] {"difficulty, count(difficulty)"}, null, null, "difficulty", null, null, null);
				HashMap<String, Integer> counts = new HashMap<String, Integer>();
		        if (cursor!=null) {
		        	cursor.moveToFirst();
		        	
		        	while(!cursor.isAfterLast()) {
		        		counts.put(cursor.getString(0), cursor.getInt(1));
		        		cursor.moveToNext();
		        	}
		        	
		        	setSuccess();
		        	return counts;
		        }
		        else {
		        	return null;
		        }
			} catch (Exception e) {  
				setException(e);
				CLog.e(e.getMessage());
				return null;
			}  
			finally {
				if(cursor != null) cursor.close();
				close();  
			}
		}
	}
   
    
    /**
     * Returns {max, gram, before}: the first threshold above exp, the previous row's level times
     * 10, and the previous row's points. Returns null when no threshold is higher or on error.
     */
    public int[] getMax(String exp) {

		synchronized (DB_NAME) {
			setStart();

			Cursor cursor = null;

			try {
				createDataBase();
				openDataBase();
				
				// Thresholds are walked in idx order, so they must rise with idx for the first
				// match to be the next level.
				cursor = db.query(false, "LevelPoints", new String [] {"points", "level"}, 
						"useYN" + "=" + "'" + "Y" + "'", null, null, null, "idx ASC", null);
				if (cursor!=null) {
					cursor.moveToFirst();
					setSuccess();

					while (!cursor.isAfterLast()) {
						// E.g. rows (100,1), (300,2), (600,3) with exp "350": 600 is the first
						// above 350, and the previous row gives {600, 20, 300}.
						if (cursor.getInt(0) > Integer.parseInt(exp)) {
							
							int max = cursor.getInt(0);
							int gram = 0;
							int before = 0;
							
							// On the first row there is no previous row, so gram and before stay
							// 0; e.g. exp "50" against the rows above gives {100, 0, 0}.
							if (cursor.moveToPrevious()) {
								before = cursor.getInt(0);
								
								// When exp is 0, gram is forced to 0 even if a previous row
								// exists.
								if (Integer.parseInt(exp) == 0) {
									gram = 0;
								}
								else {
									gram = cursor.getInt(1)*10;
								}
							}
							CLog.e("return status max="+max+" gram="+gram+" before="+before);
							return new int[] {max, gram, before};
						}
						cursor.moveToNext();
					}
				}
				return null;
			} catch (Exception e) {
				setException(e);
				CLog.e(e.getMessage());
			}
			finally {
				if (cursor != null) cursor.close();
				close();
			}
		}
		return null;
	}
    
    public ArrayList<String> getUserItemNumbers() {
		
		synchronized (DB_NAME) {
			setStart();

			Cursor cursor = null;
			
			try {
				createDataBase();
				openDataBase();
				
				String columns [] = {"itemNo"};
				// Returns the item numbers whose haveOnYN is "Y", in the order the query returns
				// them.
				cursor = db.query(false, "UserItem", columns, "haveOnYN=" + "'" + "Y" + "'", null, null, null, null, null);
				if (cursor!=null) {
					
					ArrayList<String> itemNumbers = new ArrayList<String>();
					cursor.moveToFirst();
					while(!cursor.isAfterLast()) {
						itemNumbers.add(cursor.getString(cursor.getColumnIndex("itemNo")));
						cursor.moveToNext();
					}
					setSuccess();
					return itemNumbers;
				}
				else {
					return null;
				}
			} catch (Exception e) {
				setException(e);
				CLog.e(e.getMessage());
				return null;
			}
			finally {
				if (cursor != null) cursor.close();
				close();
			}
		}
	}

    
    public void setCategory(ArrayList<Category> category) {
		
		synchronized (DB_NAME) {
			setStart();
			
			try {
				createDataBase();
				openDataBase();
				
				db.beginTransaction();
				// List position i updates the row with idx i+1, so the list must be ordered like
				// the table's idx values starting at 1; e.g. the third element updates idx=3.
				for(int i=0; i<category.size(); ++i) {
					ContentValues cv = new ContentValues();
					cv.put("useYN", category.get(i).getUseYN()==true?"Y":"N");
					db.update("UserCategory", cv, "idx=" + String.valueOf(i+1), null);
				}
				db.setTransactionSuccessful();
				db.endTransaction();
				setSuccess();
			} catch (Exception e) {
				setException(e);
				CLog.e(e.getMessage());
			}
			finally {
				close();
			}
		}
	}
    
    public ArrayList<Category> getCategoryMap() {
		
		synchronized (DB_NAME) {
			setStart();

			Cursor cursor = null;
			
			try {
				createDataBase();  
				openDataBase();  
				
				String columns[] = {"idx", "name", "code", "useYN"};
				// Returns every category, enabled or not, in unspecified order since no ORDER BY
				// is given.
				cursor = db.query(false, "UserCategory", columns, null, null, null, null, null, null);
				setSuccess();
				if (cursor!=null) {
					cursor.moveToFirst();
					ArrayList<Category> result = new ArrayList<Category>();
					while(!cursor.isAfterLast()) {
						Category item = new Category(cursor.getString(cursor.getColumnIndex("idx")),
													 cursor.getString(cursor.getColumnIndex("name")),
													 cursor.getString(cursor.getColumnIndex("code")),
													 cursor.getString(cursor.getColumnIndex("useYN")));
						result.add(item);
						cursor.moveToNext();
					}
					return result;
				}
				else {
					return null;
				}
			} catch (Exception e) {
				setException(e);
				CLog.e(e.getMessage());
				return null;
			}
			finally {
				if (cursor != null) cursor.close();
				close();
			}
		}
	}
    
    public UserInfo resetGame() {
		
		synchronized (DB_NAME) {
			setStart();

			Cursor cursor = null;
			UserInfo userinfo = null;
			try {
				createDataBase();
				openDataBase();
				
		        db.beginTransaction();
			      
		        ContentValues values = new ContentValues();
			        
		        // Only the point total is reset to 0; hasCoin, name and password are kept.
		        values.put("udid", 0);
		        db.update("UserMember", values, null, null);
		        
		        ContentValues cvs = new ContentValues();
		        cvs.put("useYN", "Y");
		        // Every question is made available again, undoing the "N" marks written by
		        // addPoint.
		        db.update("contents", cvs, null, null);
			        
		        db.setTransactionSuccessful();
		        db.endTransaction();
			        
		        cursor = db.query(false, "UserMember", new String[] {"idx", "udid", "name", "pwd", "avataNo", "hasCoin"}, null, null, null, null, null, null);
		        setSuccess();
		        if (cursor!=null) {
		        	if (cursor.moveToFirst()) {
		        		userinfo =  new UserInfo(cursor.getString(cursor.getColumnIndex("idx")), 
		        								 cursor.getString(cursor.getColumnIndex("udid")), 
		        								 cursor.getString(cursor.getColumnIndex("name")), 
		        								 cursor.getString(cursor.getColumnIndex("pwd")), 
		        								 cursor.getString(cursor.getColumnIndex("avataNo")), 
		        								 cursor.getString(cursor.getColumnIndex("hasCoin")));
		        	}
		        	else {
		        		userinfo = null;
		        	}
		        }
		        else {
		        	return null;
		        }
			} catch (Exception e) {
				setException(e);
				CLog.e(e.getMessage());
				return null;
			}
			finally {
				if(cursor!=null) {
					cursor.close();
				}
				close();
			}
			return userinfo;
		}
	}
    
    public UserInfo getUserInfo() {
		
		synchronized (DB_NAME) {
			setStart();

			Cursor cursor = null;
			UserInfo userinfo = null;
			try {
				createDataBase();
				openDataBase();
				
				// Reads the first UserMember row; an empty table gives null with success status.
				cursor = db.query(false, "UserMember", new String[] {"idx", "udid", "name", "pwd", "avataNo", "hasCoin"}, null, null, null, null, null, null);
				setSuccess();
				if (cursor!=null) {
					if (cursor.moveToFirst()) {
		        		userinfo =  new UserInfo(cursor.getString(cursor.getColumnIndex("idx")), 
		        								 cursor.getString(cursor.getColumnIndex("udid")), 
		        								 cursor.getString(cursor.getColumnIndex("name")), 
		        								 cursor.getString(cursor.getColumnIndex("pwd")), 
		        								 cursor.getString(cursor.getColumnIndex("avataNo")), 
		        								 cursor.getString(cursor.getColumnIndex("hasCoin")));
		        	}
		        	else {
		        		userinfo = null;
		        	}
				}
				else {
					return null;
				}
			} catch (Exception e) {
				setException(e);
				CLog.e(e.getMessage());
				return null;
			}
			finally {
				if(cursor!=null) {
					cursor.close();
				}
				close();
			}
			return userinfo;
		}
	}
    
    public HashMap<String, UserItem> buyItem(ItemInfo item, UserItemManager manager) {
		
		synchronized (DB_NAME) {
			setStart();

			Cursor cursor = null;
			try {
				createDataBase();
				openDataBase();
				
				// -1 marks "balance not read"; the deduction below only runs when a balance was
				// read.
				int currentHasCoin = -1;
				cursor = db.query(false, "UserMember", new String[] {"hasCoin"}, null, null, null, null, null, null);
				if(cursor != null) {
					cursor.moveToFirst();
					currentHasCoin = cursor.getInt(0);
				}
			
				if (currentHasCoin!=-1) {
					ContentValues cv = new ContentValues();
					// E.g. a balance of 120 and price "50" stores 70.
					cv.put("hasCoin", currentHasCoin - Integer.parseInt(item.getPrice()));
					db.update("UserMember", cv, null, null);
				}
			
				setSuccess();

				// The manager's item update runs while this lock is held and before finally closes
				// the database; its return value is passed straight back.
				return manager.buyItem(item);
			} catch (Exception e) {
				setException(e);
				CLog.e(e.getMessage());
				return null;
			}
			finally {
				if (cursor!=null) {
					cursor.close();
				}
				close();
			}
		}
	}
    
    public void addUser(UserInfo user) {
		
		synchronized (DB_NAME) {
			setStart();
			
			try {
				createDataBase();
				openDataBase();
				// insertOrThrow throws on a constraint failure, which is caught and recorded as
				// the exception status.
				db.insertOrThrow("UserMember", null, info2values(user));
				setSuccess();
			} catch (Exception e) {
				setException(e);
				CLog.e(e.getMessage());
			}
			finally {
				close();
			}
		}
	}
    
    /**
     * Fills the caller's map with active questions of the given difficulty in enabled categories,
     * keyed by idx. It returns true when no active questions remain in the disabled categories.
     */
    public boolean getBoard(int difficulty, HashMap<Integer, Board> map, Boolean allcategory) {
		
		synchronized (DB_NAME) {
			setStart();
			
			String levelCode = Constants.DIFFICULTY_1;
			switch(difficulty) {
        	case 0:
        		levelCode = Constants.DIFFICULTY_1;
        		break;
        	case 1:
        		levelCode = Constants.DIFFICULTY_2;
        		break;
        	case 2:
        		levelCode = Constants.DIFFICULTY_3;
        		break;
        	case 3:
        		levelCode = Constants.DIFFICULTY_4;
        		break;
        	}
			
			
			
			String whereAll = "difficulty=" + "'" + levelCode + "'";
			// Both clauses start from the same difficulty filter; one later collects enabled
			// categories and the other disabled ones.
			String subqueryInParam = "difficulty=" + "'" + levelCode + "'";
 
			// Starts as the caller's value, which is what gets returned if an exception occurs
			// before it is reassigned.
			Boolean isAllCategory = allcategory;
			Cursor categoryCursor = null;
			Cursor cursor = null;
			Cursor checkAllcategoryCursor = null;
			try {  
				createDataBase();  
				openDataBase();  
				categoryCursor = db.query(false, "UserCategory", new String[] {"code", "useYN"} , null, null, null, null, null, null);
				boolean first = true;
				
				if (categoryCursor!=null) {
					
					// The IN list is opened before the loop; if no category is enabled, it stays
					// empty and the board has no rows.
					whereAll += " and category in(";
					
					categoryCursor.moveToFirst();
					
					while(!categoryCursor.isAfterLast()) {
						if (categoryCursor.getString(1).equals("Y")) {
							// E.g. categories A (Y), B (N) and C (Y) build "category in('A','C'"
							// here and "category in('B'" in the other clause.
							whereAll += "'" + categoryCursor.getString(0) + "',";
						}
						else {
							// collect the categories the user turned off
							if (first) {
								subqueryInParam += " and category in(";
								first = false;
							}
							
							subqueryInParam += "'" + categoryCursor.getString(0) + "',";
						}
						categoryCursor.moveToNext();
					}
					categoryCursor.close();
				}
				// Strips the trailing comma left by the loop before closing the list.
				if (whereAll.endsWith(","))
					whereAll = whereAll.substring(0, whereAll.length()-1);
				whereAll = whereAll + ")";
				
				// first is false only when at least one category is disabled, so the second IN
				// list exists and needs closing.
				if (!first) {
					subqueryInParam = subqueryInParam.substring(0, subqueryInParam.length()-1);
					subqueryInParam = subqueryInParam + ")";
					// Counts active questions in disabled categories; a count(...) query always
					// returns one row, so the count itself is read from it.
					checkAllcategoryCursor = db.query(false, "contents", new String[] {"count(difficulty)"} , 
							subqueryInParam + " and useYN='Y'", null, null, null, "idx ASC", null);
					if (checkAllcategoryCursor!=null) {
						if (checkAllcategoryCursor.moveToFirst() && checkAllcategoryCursor.getInt(0) > 0) {
							isAllCategory = false;
						}
						else {
							isAllCategory = true;
						}
						checkAllcategoryCursor.close();
					}
					else {
						//db query error so return true for default
						isAllCategory = true;
					}
				}
				else {
					// With no disabled categories, every question is already covered by the board.
					isAllCategory = true;
				}
				
				CLog.e("allcategory = "+isAllCategory);
				CLog.e("get board query="+whereAll + " and useYN='Y'");
				
				String columns [] = {"idx", "category", "questionType", "difficulty", "question", "example_1", "example_2", "example_3", "example_4", "answer_1", "answer_2", "counts"};
				cursor = db.query(false, "contents", columns , 
						whereAll + " and useYN='Y'", null, null, null, "idx ASC", null);
		        if (cursor!=null) {
		        	cursor.moveToFirst();
			        while(!cursor.isAfterLast()) {
			        	// Entries already in the caller's map are kept, and rows with the same idx
			        	// overwrite them.
			        	map.put(cursor.getInt(0), cursor2board(cursor));
			        	cursor.moveToNext();
			        }
		        	cursor.close();
		        }

		        setSuccess();
			} catch (Exception e) {  
				setException(e);
				CLog.e(e.getMessage());
			}  
			finally {
				// The isClosed checks skip cursors that the try block already closed on its normal
				// path.
				if (categoryCursor!=null && !categoryCursor.isClosed()) categoryCursor.close();
				if (cursor!=null && !cursor.isClosed()) cursor.close();
				if (checkAllcategoryCursor!=null && !checkAllcategoryCursor.isClosed()) checkAllcategoryCursor.close();
				close();  
			}
			return isAllCategory;
		}
	}
    
    private Board cursor2board(Cursor cursor) {
		// Columns are looked up by name, so the query's column order doesn't matter, but all
		// twelve names must be selected or getColumnIndex fails.
		return new Board(cursor.getInt(cursor.getColumnIndex("idx")), 
						 cursor.getString(cursor.getColumnIndex("category")),
						 cursor.getString(cursor.getColumnIndex("questionType")),
						 cursor.getString(cursor.getColumnIndex("difficulty")),
						 cursor.getString(cursor.getColumnIndex("question")),
						 cursor.getString(cursor.getColumnIndex("example_1")),
						 cursor.getString(cursor.getColumnIndex("example_2")),
						 cursor.getString(cursor.getColumnIndex("example_3")),
						 cursor.getString(cursor.getColumnIndex("example_4")),
						 cursor.getString(cursor.getColumnIndex("answer_1")),
						 cursor.getString(cursor.getColumnIndex("answer_2")),
						 cursor.getString(cursor.getColumnIndex("counts")));
	}

	/**
	 * Builds insert values for a UserInfo or UserItem; any other type is logged and yields empty
	 * values.
	 */
	private ContentValues info2values(Object info) {
		ContentValues cv = new ContentValues();
		
		if (info instanceof UserInfo) {
			UserInfo userinfo = (UserInfo)info;
			// Null udid, avataNo and hasCoin are replaced with "0", "" and "0", while name and pwd
			// are passed as they are.
			cv.put("udid", userinfo.getUdid()==null ? "0" : userinfo.getUdid());
			cv.put("name", userinfo.getName());
			cv.put("pwd", userinfo.getPwd());
			cv.put("avataNo", userinfo.getAvataNo()==null?"":userinfo.getAvataNo());
			cv.put("hasCoin", userinfo.getHasCoin()==null?"0":userinfo.getHasCoin());
		}
		else if (info instanceof UserItem) {
			UserItem useritem = (UserItem)info;
			cv.put("itemNo", useritem.getItemNo());
			cv.put("itemType", useritem.getItemType());
			cv.put("haveOnYN", useritem.getHaveOnYN()==true?"Y":"N");
			// Items are always stored as usable, with an empty userNo.
			cv.put("useYN", "Y");
			cv.put("part", useritem.getPart());
			cv.put("tLife", useritem.gettLife());
			cv.put("aLife", useritem.getaLife());
			cv.put("userNo", "");
		}
		else {
			CLog.e("info2values no matching Item ");
		}
		return cv;
	}
	
	private void setStart() {
		// Every public method calls this first, so the status describes only the most recent call.
		mResultType = Constants.DB_PROCESS_NONE;
	}
	
	private void setSuccess() {
		mResultType = Constants.DB_PROCESS_SUCCESS;
	}
	
	private void setException(Exception e) {
		// The exception is kept until overwritten, but getException ignores it once a later call
		// resets the status.
		mResultType=Constants.DB_PROCESS_EXCEPTION;
		exception = e;
	}
	
	public int getResult() {
		return mResultType;
	}
	
	public String getException() {
		// Returns the stored message only while the status is the exception value; otherwise, or
		// if none is stored, it returns "".
		return getResult() == Constants.DB_PROCESS_EXCEPTION ? exception==null ? "" : exception.getMessage() : "";
	}
 
}
