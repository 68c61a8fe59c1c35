/*
 * Shared codes and keys: quiz type and difficulty codes, preference file and key names, request
 * codes, database result codes and a default item list. The item list is one string in which
 * DELIMITER separates the records and SUB_DELIMITER separates the fields within a record.
 */
package com.selnenix.qubemath.common;

public class Constants {

	public final static int PLAY_CANCELED = 800;

	public static final String QUIZ_4EX = "Q01";
	public static final String QUIZ_OX = "Q02";

	public static final String DIFFICULTY_1 = "D01";
	public static final String DIFFICULTY_2 = "D02";
	public static final String DIFFICULTY_3 = "D03";
	public static final String DIFFICULTY_4 = "D04";

	public static final String PREF_NAME = "QUIZ_CUBE_CONFIG";

	public static final String BASE_COPY_EXCUTED = "BASE_CONFIG";

	public static final int RESULT_FOR_MAINGAME = 10;
	public static final int RESULT_FOR_MYITEM = 11;
	public static final int RESULT_FOR_SETTING = 12;
	public static final int RESULT_FOR_EXTRA = 13;
	public static final String DELIMITER = "@delimiter@";
	public static final String SUB_DELIMITER = "_";

	public static final String BASE_ITEMS = "1"
			+ Constants.SUB_DELIMITER
			+ "12"
			+ Constants.SUB_DELIMITER
			+ "T02"
			+ Constants.SUB_DELIMITER
			+ "Y"
			+ Constants.SUB_DELIMITER
			+ "P02"
			+ Constants.SUB_DELIMITER
			+ "1"
			+ Constants.SUB_DELIMITER
			+ "1"
			+ Constants.DELIMITER
			+ "2"
			+ Constants.SUB_DELIMITER
			+ "19"
			+ Constants.SUB_DELIMITER
			+ "T02"
			+ Constants.SUB_DELIMITER
			+ "Y"
			+ Constants.SUB_DELIMITER
			+ "P01"
			+ Constants.SUB_DELIMITER
			+ "0"
			+ Constants.SUB_DELIMITER
			+ "0"
			+ Constants.DELIMITER
			+ "3"
			+ Constants.SUB_DELIMITER
			+ "34"
			+ Constants.SUB_DELIMITER
			+ "T02"
			+ Constants.SUB_DELIMITER
			+ "Y"
			+ Constants.SUB_DELIMITER
			+ "P03"
			+ Constants.SUB_DELIMITER
			+ "1"
			+ Constants.SUB_DELIMITER + "1";

	public static final String USER_ITEM_PREF = "QUIZ_CUBE_USER_ITEMS";
	public static final String USER_LEVEL = "USER_LEVEL";
	
	public static final boolean DEB_PRINT = true;

	
	public static final int ERROR_CODE_FOR_INT_RESULT = -1;

	/**
	 * DIFFICULTY holds the indexes 0 to 3, and DIFF_ARRAY gives the code at each index, so index 2
	 * maps to D03.
	 */
	public static final int[] DIFFICULTY = new int[] { 0, 1, 2, 3 };
	public static final String[] DIFF_ARRAY = new String[] {DIFFICULTY_1, DIFFICULTY_2, DIFFICULTY_3, DIFFICULTY_4 };

	// DB Process Messages
	public static final int DB_PROCESS_NONE = 100;
	public static final int DB_PROCESS_SUCCESS = 101;
	public static final int DB_PROCESS_EXCEPTION = 102;


}
