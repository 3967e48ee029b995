/*
 * Keeps one SQLite file as the app's local store for projects, mail, documents, drafts, the
 * outbox, form schemas and attachment caches. createDataBase runs first: it makes sure the file on
 * disk exists and holds enough tables, and copies it from the app assets when it does not.
 * openDataBase then opens a read-write handle in myDataBase and creates the DatabaseField holder
 * of table and column names, and almost every other method reads both fields, so it must run
 * before them. The schema grows through create*Table and alter* calls, each alter paired with a
 * check*Exists probe, instead of through onUpgrade. Most methods catch exceptions, print them and
 * fall back to null, empty, zero or false. Many query methods return live cursors that the caller
 * must close.
 */
package com.soldenor.aconexmobileandroid.database;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import com.soldenor.aconexmobileandroid.SoldenorApp;
import com.soldenor.aconexmobileandroid.R;
import com.soldenor.aconexmobileandroid.model.DocsListModel;
import com.soldenor.aconexmobileandroid.model.MailDetailModel;
import com.soldenor.aconexmobileandroid.model.ProjectDetailModel;
import com.soldenor.aconexmobileandroid.model.SchemaValuesModel;
import com.soldenor.aconexmobileandroid.model.TaskListMailModel;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

/**
 * The SQLiteOpenHelper base is used only in createDataBase, where getReadableDatabase yields the
 * file path and handle to copy over. Normal work goes through the separate handle from
 * openDataBase.
 */
public class Database extends SQLiteOpenHelper {

	/**
	 * One name serves as both the asset file name and the database file name under the app's
	 * database directory, so copyDataBase overwrites the file that openDataBase later opens.
	 * Renaming it means renaming the bundled asset too.
	 */
	private static final String DATABASE_NAME = "soldenor.sqlite";
	/**
	 * Stays at 1 while onUpgrade is empty. Schema changes are made through the alter and create
	 * methods instead.
	 */
	private static final int DATABASE_VERSION = 1;
	/**
	 * The working handle shared by nearly every query, insert, update and delete below. It is
	 * assigned only in openDataBase and closed only in closeDatabase.
	 */
	private SQLiteDatabase myDataBase;
	private Context context;
	/**
	 * Holds the table and column name strings used to build every statement. It is created in
	 * openDataBase, so calls made before that find it null.
	 */
	private DatabaseField databaseField;
	/**
	 * Counts the rows in sqlite_master whose type is table, and aliases the result so
	 * getTablesCount can read it by the name in COLUMN_TABLE_COUNT.
	 */
	public String QUERY_DATABASE_TABLE_COUNT = "select count(*) as tables_count from sqlite_master as tables where type='table'"; 
	public String COLUMN_TABLE_COUNT = "tables_count";
	/**
	 * The lowest table count that an existing file may have and still be kept. For example, a file
	 * with 9 tables fails the check in createDataBase and is replaced by the asset copy, while one
	 * with 10 or more is kept.
	 */
	public int TABLE_COUNT = 10;
	/**
	 * These four tokens are joined into ORDER BY clauses. DESC sorts drafts and outbox mail by
	 * creation date, and COLLATE NOCASE ASC gives a case-insensitive ascending sort on the project
	 * short name, so "alpha" and "Alpha" sort together.
	 */
	private String ASC = "ASC";
	private String DESC= "DESC";
	private String NOCASE = "NOCASE";
	private String COLLATE = "COLLATE";

	/**
	 * Only records the file name and version. Nothing is opened or copied until createDataBase and
	 * openDataBase are called.
	 */
	public Database(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
		this.context = context;
	}

	/**
	 * The file's existence is checked before getReadableDatabase is called, because that call
	 * creates an empty database file when none exists. Checking afterwards would always find a
	 * file and never copy the asset.
	 */
	public void createDataBase() throws IOException {
		boolean dbExist = checkDataBase();
		// The handle is opened here so the count of tables can be read and, if the file must be
		// replaced, its path passed to copyDataBase.
		SQLiteDatabase db = this.getReadableDatabase();
		// Replace the database from assets when it is missing or lacks tables
		if(dbExist && getTablesCount(db) >= TABLE_COUNT){
			// The existing file is good enough, so this temporary handle is released. Later work
			// uses the separate handle opened by openDataBase.
			db.close();
		}else{
			try{
				// Replaces the whole file with the asset. Data in an existing file with too few
				// tables is lost by design of this branch.
				copyDataBase(db);
			}catch (IOException e) {
				// The IOException is rethrown as an unchecked Error. A failed copy therefore
				// escapes any caller that only catches IOException or Exception.
				throw new Error("Error copying database");
			}
		}
	}

	/**
	 * Returns 0 when the query fails or gives no row. In createDataBase a 0 counts as too few
	 * tables, so it also triggers the asset copy.
	 */
	private int getTablesCount(SQLiteDatabase db) {
		int tableCount = 0;
		try{
			Cursor tableCursor = db.rawQuery(QUERY_DATABASE_TABLE_COUNT, null);
			if(tableCursor != null && tableCursor.getCount() != 0){
				tableCursor.moveToFirst();
				// The value is read through the tables_count alias defined in
				// QUERY_DATABASE_TABLE_COUNT, so the alias and COLUMN_TABLE_COUNT must stay in
				// sync.
				tableCount = tableCursor.getInt(tableCursor.getColumnIndex(COLUMN_TABLE_COUNT));
			}
			if(tableCursor != null){
				tableCursor.close();
			}
		}catch (Exception e) {
			e.printStackTrace();
		}
		return tableCount;
	}

	/**
	 * Tests only whether a file exists at the database path, not whether it is a valid SQLite
	 * file. Content is judged afterwards by getTablesCount.
	 */
	private boolean checkDataBase() {
		try {
			String myPath = context.getDatabasePath(DATABASE_NAME).getPath();
			File file = new File(myPath);
			return file.exists();
		} catch (SQLiteException e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * The asset stream is opened and the target path read before the handle is closed. The path
	 * must come from the live handle, and closing it first keeps SQLite from holding the file
	 * while it is overwritten.
	 */
	private void copyDataBase(SQLiteDatabase db) throws IOException {
		InputStream myInput = context.getAssets().open(DATABASE_NAME);
		String outFileName = db.getPath();
		db.close();
		OutputStream myOutput = new FileOutputStream(outFileName);
		// Copies in 1024-byte chunks until read reports no more data. For example, a 2,500-byte
		// asset is written as 1024, 1024 and then 452 bytes.
		byte[] buffer = new byte[1024];
		int length;
		while ((length = myInput.read(buffer)) > 0) {
			myOutput.write(buffer, 0, length);
		}
		// Flushing before close pushes the last partial chunk to disk before the file is opened
		// again.
		myOutput.flush();
		myOutput.close();
		myInput.close();
	}

	/**
	 * Creates DatabaseField and opens the file by path, apart from the helper's own handle. Every
	 * method that reads databaseField or myDataBase depends on this call having run.
	 */
	public SQLiteDatabase openDataBase() throws SQLException {
		databaseField = new DatabaseField();
		String myPath = context.getDatabasePath(DATABASE_NAME).getPath();
		// OPEN_READWRITE without the create flag fails if the file is missing, so createDataBase
		// must have produced the file first.
		myDataBase = SQLiteDatabase.openDatabase(myPath, null, SQLiteDatabase.OPEN_READWRITE);
		return myDataBase;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/**
	 * Closes the handle from openDataBase and asks SQLite to free spare cache memory. Any later
	 * query on myDataBase fails until openDataBase runs again.
	 */
	public void closeDatabase() {
		myDataBase.close();
		SQLiteDatabase.releaseMemory();
	}

	/**
	 * IF NOT EXISTS makes repeat calls harmless. There is no key or unique constraint, so the same
	 * field can be inserted more than once. The last column stores the Gson JSON of a
	 * SchemaValuesModel as bytes, written by insertMailSchemaCustomFields.
	 */
	public void createCustomFieldsTable() {

		String CREATE_MAIL_SCHEMA_CUSTOM_FIELDS_TABLE = "CREATE TABLE IF NOT EXISTS "	
				+ databaseField.TABLE_MAIL_SCHEMA_CUSTOM_FIELDS + "("

				+ databaseField.MAIL_SCHEMA_CUSTOM_FIELDS_PROJECT_ID + " TEXT,"
				+ databaseField.MAIL_SCHEMA_CUSTOM_FIELDS_MAIL_TYPE_ID + " TEXT,"
				+ databaseField.MAIL_SCHEMA_CUSTOM_FIELDS_ENTITY_FIELD_MANDATORY_STATUS + " TEXT,"
				+ databaseField.MAIL_SCHEMA_CUSTOM_FIELDS_DATA_TYPE + " TEXT,"
				+ databaseField.MAIL_SCHEMA_CUSTOM_FIELDS_IDENTIFIER + " TEXT,"
				+ databaseField.MAIL_SCHEMA_CUSTOM_FIELDS_USER_ID + " TEXT,"
				+ databaseField.MAIL_SCHEMA_CUSTOM_FIELDS_MAIL_ID + " TEXT,"
				+ databaseField.MAIL_SCHEMA_CUSTOM_FIELDS_FIELD_TYPE + " TEXT,"
				+ databaseField.MAIL_SCHEMA_CUSTOM_FIELDS_SCHEMA_VALUES_MODEL + " BLOB"+
				")";

		// There is no try block here, so a failing statement throws SQLException to the caller,
		// unlike the data methods further down.
		myDataBase.execSQL(CREATE_MAIL_SCHEMA_CUSTOM_FIELDS_TABLE);
	}

	/**
	 * Same column layout as the custom fields table, keyed by this table's own name constants. The
	 * two are queried by the same parallel set of methods further down.
	 */
	public void createRestrictedFieldsTable() {

		String CREATE_MAIL_SCHEMA_RESTRICTED_FIELDS_TABLE = "CREATE TABLE IF NOT EXISTS "	
				+ databaseField.TABLE_MAIL_SCHEMA_RESTRICTED_FIELDS + "("

				+ databaseField.MAIL_SCHEMA_RESTRICTED_FIELDS_PROJECT_ID + " TEXT,"
				+ databaseField.MAIL_SCHEMA_RESTRICTED_FIELDS_MAIL_TYPE_ID + " TEXT,"
				+ databaseField.MAIL_SCHEMA_RESTRICTED_FIELDS_ENTITY_FIELD_MANDATORY_STATUS + " TEXT,"
				+ databaseField.MAIL_SCHEMA_RESTRICTED_FIELDS_DATA_TYPE + " TEXT,"
				+ databaseField.MAIL_SCHEMA_RESTRICTED_FIELDS_IDENTIFIER + " TEXT,"
				+ databaseField.MAIL_SCHEMA_RESTRICTED_FIELDS_USER_ID + " TEXT,"
				+ databaseField.MAIL_SCHEMA_RESTRICTED_FIELDS_MAIL_ID + " TEXT,"
				+ databaseField.MAIL_SCHEMA_RESTRICTED_FIELDS_FIELD_TYPE + " TEXT,"
				+ databaseField.MAIL_SCHEMA_RESTRICTED_FIELDS_SCHEMA_VALUES_MODEL + " BLOB"+
				")";

		// Like the other create methods, any SQLException propagates to the caller.
		myDataBase.execSQL(CREATE_MAIL_SCHEMA_RESTRICTED_FIELDS_TABLE);
	}

	/**
	 * The autoincrement id is only a surrogate key. Lookups and updates match on the type, type id
	 * and attachment id triple, as in getMarkedUpFilePath and updateMarkedUpDetail.
	 */
	public void createMarkedUpDetailTable() {

		String CREATE_TABLE_MARKED_UP_DETAIL = "CREATE TABLE IF NOT EXISTS "	
				+ databaseField.TABLE_MARKED_UP_DETAIL + "("

				+ databaseField.MARKED_UP_DETAIL_ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ databaseField.MARKED_UP_DETAIL_TYPE + " TEXT,"
				+ databaseField.MARKED_UP_DETAIL_TYPE_ID + " TEXT,"
				+ databaseField.MARKED_UP_DETAIL_ATTACHMENT_ID + " TEXT,"
				+ databaseField.MARKED_UP_DETAIL_ATTACHMENT_FILE_PATH + " TEXT,"
				+ databaseField.MARKED_UP_DETAIL_MARKED_UP_FILE_NAME + " TEXT,"
				+ databaseField.MARKED_UP_DETAIL_MARKED_UP_FILE_PATH + " TEXT"+
				")";

		myDataBase.execSQL(CREATE_TABLE_MARKED_UP_DETAIL);
	}

	/**
	 * Dropping the table removes its structure as well as its rows. Inserts will fail, printing
	 * and swallowing the error, until createCustomFieldsTable runs again.
	 */
	public void deleteCustomFieldsTable() {
		String DROP_MAIL_SCHEMA_CUSTOM_FIELDS_TABLE = "DROP TABLE IF EXISTS " + databaseField.TABLE_MAIL_SCHEMA_CUSTOM_FIELDS;
		myDataBase.execSQL(DROP_MAIL_SCHEMA_CUSTOM_FIELDS_TABLE);
	}

	/**
	 * Same rule as the custom fields drop: createRestrictedFieldsTable must run again before this
	 * table is used.
	 */
	public void deleteRestrictedFieldsTable() {
		String DROP_MAIL_SCHEMA_RESTRICTED_FIELDS_TABLE = "DROP TABLE IF EXISTS " + databaseField.TABLE_MAIL_SCHEMA_RESTRICTED_FIELDS;
		myDataBase.execSQL(DROP_MAIL_SCHEMA_RESTRICTED_FIELDS_TABLE);
	}

	/**
	 * The access time column is TEXT but holds a decimal millisecond count.
	 * getMailAttachmentCacheList parses it with Long.parseLong to age out entries.
	 */
	public void createMailAttachmentCacheTable() {

		String CREATE_MAIL_ATTACHMENT_CACHE_TABLE = "CREATE TABLE IF NOT EXISTS "	
				+ databaseField.TABLE_MAIL_ATTACHMENT_CACHE + "("

				+ databaseField.MAIL_ATTACHMENT_CACHE_ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ databaseField.MAIL_ATTACHMENT_CACHE_FILE_NAME + " TEXT,"
				+ databaseField.MAIL_ATTACHMENT_CACHE_ACCESS_TIME + " TEXT,"
				+ databaseField.MAIL_ATTACHMENT_CACHE_ATTACHMENT_ID + " TEXT" +
				")";

		myDataBase.execSQL(CREATE_MAIL_ATTACHMENT_CACHE_TABLE);
	}

	/**
	 * Schema values are stored as TEXT here, unlike the BLOB column in the custom and restricted
	 * field tables. Reads use getString in getMailReplySchemaValues.
	 */
	public void createMailReplyTable(){
		final String CREATE_TABLE =  "CREATE TABLE IF NOT EXISTS " + databaseField.TABLE_MAIL_SCHEMA_REPLY + "("
				+ databaseField.MAIL_SCHEMA_REPLY_PROJECT_ID + " TEXT,"
				+ databaseField.MAIL_SCHEMA_REPLY_MAIL_ID + " TEXT,"
				+ databaseField.MAIL_SCHEMA_REPLY_ENTITY_FIELD_MANDATORY_STATUS + " TEXT,"
				+ databaseField.MAIL_SCHEMA_REPLY_DATA_TPE + " TEXT,"
				+ databaseField.MAIL_SCHEMA_REPLY_FIELD_NAME + " TEXT,"
				+ databaseField.MAIL_SCHEMA_REPLY_IDENTIFIER + " TEXT,"
				+ databaseField.MAIL_SCHEMA_REPLY_SCHEMA_VALUES +" TEXT" +
				")";

		myDataBase.execSQL(CREATE_TABLE);
	}

	/**
	 * Mirrors the reply schema table column for column, so the paired delete, check and read
	 * methods follow the same shape.
	 */
	public void createMailForwardTable(){

		final String CREATE_TABLE =  "CREATE TABLE IF NOT EXISTS " + databaseField.TABLE_MAIL_SCHEMA_FORWARD + "("

				+ databaseField.MAIL_SCHEMA_FORWARD_PROJECT_ID + " TEXT,"
				+ databaseField.MAIL_SCHEMA_FORWARD_MAIL_ID + " TEXT,"
				+ databaseField.MAIL_SCHEMA_FORWARD_ENTITY_FIELD_MANDATORY_STATUS + " TEXT,"
				+ databaseField.MAIL_SCHEMA_FORWARD_DATA_TPE + " TEXT,"
				+ databaseField.MAIL_SCHEMA_FORWARD_FIELD_NAME + " TEXT,"
				+ databaseField.MAIL_SCHEMA_FORWARD_IDENTIFIER + " TEXT,"
				+ databaseField.MAIL_SCHEMA_FORWARD_SCHEMA_VALUES +" TEXT" +
				")";

		myDataBase.execSQL(CREATE_TABLE);
	}

	/**
	 * The autoincrement id becomes the draftId used by update, delete and getDraftMailDetail. The
	 * model column holds Gson JSON bytes, and the boolean column receives 1 or 0 from
	 * ContentValues.
	 */
	public void createDraftTable(){

		final String CREATE_TABLE =  "CREATE TABLE IF NOT EXISTS " + databaseField.TABLE_DRAFT_MAIL + "("

				+ databaseField.DRAFT_MAIL_ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ databaseField.DRAFT_MAIL_USER_ID + " TEXT,"
				+ databaseField.DRAFT_MAIL_PROJECT_ID + " TEXT,"
				+ databaseField.DRAFT_MAIL_CREATION_DATE + " TEXT,"
				+ databaseField.DRAFT_MAIL_MAIL_TYPE + " TEXT,"
				+ databaseField.DRAFT_MAIL_SUBJECT + " TEXT,"
				+ databaseField.DRAFT_MAIL_FROM_USER + " TEXT,"
				+ databaseField.DRAFT_MAIL_TO_USER + " TEXT,"
				+ databaseField.DRAFT_MAIL_ATTACHMENT + " TEXT,"
				+ databaseField.DRAFT_MAIL_METADATA + " TEXT,"
				+ databaseField.DRAFT_MAIL_MODEL_OBJECT + " BLOB,"
				+ databaseField.DRAFT_MAIL_IS_CONFIDENTIAL +" BOOLEAN" +
				")";

		myDataBase.execSQL(CREATE_TABLE);
	}

	/**
	 * The distribution status is free text. isMailDistributionEnable treats it as enabled only
	 * when it equals "true", ignoring case.
	 */
	public void createMailDistributionTable(){

		final String CREATE_TABLE =  "CREATE TABLE IF NOT EXISTS " + databaseField.TABLE_MAIL_DISTRIBUTION + "("

				+ databaseField.MAIL_DISTRIBUTION_PROJECT_ID + " TEXT,"
				+ databaseField.MAIL_DISTRIBUTION_TYPE_ID + " TEXT,"
				+ databaseField.MAIL_DISTRIBUTION_TYPE_NAME + " TEXT,"
				+ databaseField.MAIL_DISTRIBUTION_DISTRIBUTION_STATUS + " TEXT" +
				")";

		myDataBase.execSQL(CREATE_TABLE);
	}

	/**
	 * There is no try block, and SQLite rejects adding a column that already exists, so a second
	 * call throws SQLException to the caller.
	 */
	public void alterDocumentSchema(){

		final String SCHEMA_VALUES_FIELD ="ALTER TABLE "+ databaseField.TABLE_DOCUMENT_SCHEMA_ENTITY_CREATION + " ADD COLUMN "+
				databaseField.DOCUMENT_SCHEMA_ENTITY_CREATION_SCHEMAVALUES_FIELD;
		myDataBase.execSQL(SCHEMA_VALUES_FIELD);
	}

	/**
	 * Pair with checkConfidentialColumnInDocDetailExists. Adding the column a second time makes
	 * execSQL throw.
	 */
	public void alterConfidentialColumnInDocumentDetail() {
		final String SCHEMA_VALUES_FIELD ="ALTER TABLE "+ databaseField.TABLE_DOCUMENT_DETAIL + " ADD COLUMN "+
				databaseField.DOCUMENT_DETAIL_DOC_IS_CONFIDENTIAL + " BOOLEAN";
		myDataBase.execSQL(SCHEMA_VALUES_FIELD);
	}

	public boolean checkConfidentialColumnInDocDetailExists() {
		final String PRAGMA_TABLE_INFO = "PRAGMA TABLE_INFO(" + databaseField.TABLE_DOCUMENT_DETAIL + ")";
		Cursor c = myDataBase.rawQuery(PRAGMA_TABLE_INFO, null);
		boolean exists = false;
		if (c != null && c.getCount() > 0) {
			c.moveToFirst();
			while (c.moveToNext()) {
				if (c.getString(c.getColumnIndex("name")).equalsIgnoreCase(databaseField.DOCUMENT_DETAIL_DOC_IS_CONFIDENTIAL)) {
					exists = true;
					break;
				}
			}
		}
		if (c != null) {
			c.close();
		}
		return exists;
	}

	/**
	 * Adds the confidential flag read by getCacheMailList. Pair with
	 * checkConfidentialColumnInMailDetailExists so it runs only when the column is absent.
	 */
	public void alterConfidentialColumnInMailDetail() {
		final String SCHEMA_VALUES_FIELD ="ALTER TABLE "+ databaseField.TABLE_MAIL_DETAIL + " ADD COLUMN "+
				databaseField.MAIL_DETAIL_IS_CONFIDENTIAL + " BOOLEAN";
		myDataBase.execSQL(SCHEMA_VALUES_FIELD);
	}

	public boolean checkConfidentialColumnInMailDetailExists() {
		final String PRAGMA_TABLE_INFO = "PRAGMA TABLE_INFO(" + databaseField.TABLE_MAIL_DETAIL + ")";
		Cursor c = myDataBase.rawQuery(PRAGMA_TABLE_INFO, null);
		boolean exists = false;
		if (c != null && c.getCount() > 0) {
			c.moveToFirst();
			while (c.moveToNext()) {
				if (c.getString(c.getColumnIndex("name")).equalsIgnoreCase(databaseField.MAIL_DETAIL_IS_CONFIDENTIAL)) {
					exists = true;
					break;
				}
			}
		}
		if (c != null) {
			c.close();
		}
		return exists;
	}

	/**
	 * Adds the category column that insertOutBoxMailInfo always writes. Inserts before this has
	 * run fail, and the failure is only printed.
	 */
	public void alterMailCategoryColumnInOutbox(){
		final String MAIL_CATEGORY_FIELD_ALTER ="ALTER TABLE "+ databaseField.TABLE_OUT_BOX + " ADD COLUMN "+
				databaseField.OUT_BOX_MAIL_CATEGORY + " TEXT";
		myDataBase.execSQL(MAIL_CATEGORY_FIELD_ALTER);
	}

	public boolean checkMailCategoryColumnInOutboxExists() {
		final String PRAGMA_TABLE_INFO = "PRAGMA TABLE_INFO(" + databaseField.TABLE_OUT_BOX + ")";
		Cursor c = myDataBase.rawQuery(PRAGMA_TABLE_INFO, null);
		boolean exists = false;
		if (c != null && c.getCount() > 0) {
			c.moveToFirst();
			while (c.moveToNext()) {
				if (c.getString(c.getColumnIndex("name")).equalsIgnoreCase(databaseField.OUT_BOX_MAIL_CATEGORY)) {
					exists = true;
					break;
				}
			}
		}
		if (c != null) {
			c.close();
		}
		return exists;
	}

	/**
	 * Runs two separate ALTER statements in order. If the first throws, the second never runs,
	 * which leaves the table with only the rule identifier column, or neither column.
	 */
	public void alterMailCreationMandatoryRules(){

		final String MANDATORY_RULE_IDENTIFIER = "ALTER TABLE "+ databaseField.TABLE_MAIL_SCHEMA_ENTITY_CREATION + " ADD COLUMN "+
				databaseField.MAIL_SCHEMA_ENTITY_CREATION_MANDATORY_RULE_IDENTIFIER +" TEXT";

		final String MANDATORY_RULE_ID = "ALTER TABLE "+ databaseField.TABLE_MAIL_SCHEMA_ENTITY_CREATION + " ADD COLUMN "+
				databaseField.MAIL_SCHEMA_ENTITY_CREATION_MANDATORY_RULE_ID +" TEXT";

		myDataBase.execSQL(MANDATORY_RULE_IDENTIFIER);
		myDataBase.execSQL(MANDATORY_RULE_ID);
	}

	/**
	 * Adds the searchable flag and the value schema field that insertMailSchemaSearch writes. As
	 * with the other alters, the first statement failing stops the second.
	 */
	public void alterMailSearchSchema(){

		final String SEARCHABLE_FIELD = "ALTER TABLE "+ databaseField.TABLE_MAIL_SCHEMA_SEARCH + " ADD COLUMN "+
				databaseField.MAIL_SCHEMA_SEARCH_SEARCHABLE_FIELD + " BOOLEAN";

		final String VALUE_SCHEMA_FIELD = "ALTER TABLE "+ databaseField.TABLE_MAIL_SCHEMA_SEARCH + " ADD COLUMN "+
				databaseField.MAIL_SCHEMA_SEARCH_VALUE_SCHEMA_FIELD + " TEXT";

		myDataBase.execSQL(SEARCHABLE_FIELD);
		myDataBase.execSQL(VALUE_SCHEMA_FIELD);
	}

	/**
	 * Document counterpart of alterMailSearchSchema. It adds the two columns written by
	 * insertDocumentSchemaSearch.
	 */
	public void alterDocumentSearchSchema(){

		final String SEARCHABLE_FIELD = "ALTER TABLE "+ databaseField.TABLE_DOCUMENT_SCHEMA_SEARCH + " ADD COLUMN "+
				databaseField.DOCUMENT_SCHEMA_SEARCH_SEARCHABLE_FIELD + " BOOLEAN";

		final String VALUE_SCHEMA_FIELD = "ALTER TABLE "+ databaseField.TABLE_DOCUMENT_SCHEMA_SEARCH + " ADD COLUMN "+
				databaseField.DOCUMENT_SCHEMA_SEARCH_VALUE_SCHEMA_FIELD + " TEXT";

		myDataBase.execSQL(SEARCHABLE_FIELD);
		myDataBase.execSQL(VALUE_SCHEMA_FIELD);
	}

	/**
	 * Adds the owner organisation column that getProjectOrganizationId and getProjectList read.
	 * Pair with checkOwnerOrgIdColumnExists.
	 */
	public void alterProjectList(){

		final String SEARCHABLE_FIELD = "ALTER TABLE "+ databaseField.TABLE_PROJECTS + " ADD COLUMN "+
				databaseField.PROJECT_OWNER_ORGANIZATION_ID + " TEXT";

		myDataBase.execSQL(SEARCHABLE_FIELD);
	}

	public boolean checkOwnerOrgIdColumnExists() {
		final String PRAGMA_TABLE_INFO = "PRAGMA TABLE_INFO(" + databaseField.TABLE_PROJECTS + ")";
		Cursor c = myDataBase.rawQuery(PRAGMA_TABLE_INFO, null);
		boolean exists = false;
		if (c != null && c.getCount() > 0) {
			c.moveToFirst();
			while (c.moveToNext()) {
				if (c.getString(c.getColumnIndex("name")).equalsIgnoreCase(databaseField.PROJECT_OWNER_ORGANIZATION_ID)) {
					exists = true;
					break;
				}
			}
		}
		if (c != null) {
			c.close();
		}
		return exists;
	}

	/**
	 * Adds both the mobile access and MDM columns. The matching probe checks only the first of
	 * them, so the two are expected to be added together.
	 */
	public void alterMobileAccessAndMdmToProjectList(){

		final String GRANTED_MOBILE_APP_ACCESS = "ALTER TABLE "+ databaseField.TABLE_PROJECTS + " ADD COLUMN "+
				databaseField.GRANTED_MOBILE_APP_ACCESS + " TEXT";

		final String MDM_REQUIRED = "ALTER TABLE "+ databaseField.TABLE_PROJECTS + " ADD COLUMN "+
				databaseField.MDM_REQUIRED + " TEXT";

		myDataBase.execSQL(GRANTED_MOBILE_APP_ACCESS);
		myDataBase.execSQL(MDM_REQUIRED);
	}

	/**
	 * Checks for the mobile access column alone and treats it as standing for the MDM column added
	 * alongside it.
	 */
	public boolean checkMobileAccessColumnExists() {
		final String PRAGMA_TABLE_INFO = "PRAGMA TABLE_INFO(" + databaseField.TABLE_PROJECTS + ")";
		Cursor c = myDataBase.rawQuery(PRAGMA_TABLE_INFO, null);
		boolean exists = false;
		if (c != null && c.getCount() > 0) {
			c.moveToFirst();
			while (c.moveToNext()) {
				if (c.getString(c.getColumnIndex("name")).equalsIgnoreCase(databaseField.GRANTED_MOBILE_APP_ACCESS)) {
					exists = true;
					break;
				}
			}
		}
		if (c != null) {
			c.close();
		}
		return exists;
	}

	/**
	 * mailId is placed into the clause as an int, while projectId is bound through the argument
	 * array. Only rows matching both are removed.
	 */
	public void deleteOutBoxMail(int mailId, String projectId) {
		try{
			myDataBase.delete(databaseField.TABLE_OUT_BOX, databaseField.OUT_BOX_MAIL_ID +"="+mailId+" and "+
					databaseField.OUT_BOX_PROJECT_ID +"=?", new String[]{projectId});
		}catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Clears every directory row but keeps the table, so insertDirectoryUser can refill it.
	 */
	public void deleteDirectoryUser() {
		try{
			myDataBase.delete(databaseField.TABLE_DIRECTORY, null, null);
		}catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Removes every cache bookkeeping row. The cached files named in those rows are not touched
	 * here.
	 */
	public void deleteAllMailAttachmentCache() {
		try{
			myDataBase.delete(databaseField.TABLE_MAIL_ATTACHMENT_CACHE, null, null);
		}catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Deletes every cache row for this attachment id. getMailAttachmentCacheList calls it for
	 * entries that have expired.
	 */
	public void deleteMailAttachmentCache(String attachmentId) {
		try{
			myDataBase.delete(databaseField.TABLE_MAIL_ATTACHMENT_CACHE, databaseField.MAIL_ATTACHMENT_CACHE_ATTACHMENT_ID +"=?", new String[]{attachmentId});
		}catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Both the project id and the status id must match, so other statuses of the same project
	 * stay.
	 */
	public void deleteSettingProjectStatus(String projectId, String statusId) {
		try{
			String whereClause = databaseField.SETTINGS_PROJECT_STATUS_INFO_PROJECT_ID +"=? AND "+
					databaseField.SETTINGS_PROJECT_STATUS_INFO_STATUS_ID + "=?" ;
			myDataBase.delete(databaseField.TABLE_SETTINGS_PROJECT_STATUS_INFO, whereClause, new String[]{projectId, statusId});
		}catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Empties the login user table. insertLoginUserInfo appends, and getLoginUserOrganizationId
	 * reads only the first row, so clearing first keeps a single current user.
	 */
	public void deleteLoginUserInfo() {
		try{
			myDataBase.delete(databaseField.TABLE_LOGIN_USER_INFO, null, null);
		}catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The one-argument form clears reply schema rows for a whole project. The two-argument form
	 * below narrows it to one mail.
	 */
	public void deleteMailReplySchema(String projectId){
		try{
			String whereClause = databaseField.MAIL_SCHEMA_REPLY_PROJECT_ID +"=?";

			myDataBase.delete(databaseField.TABLE_MAIL_SCHEMA_REPLY, whereClause, new String[]{projectId});
		}catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Called by deleteCachedMail after a cached mail row has actually been removed, so that mail's
	 * reply schema goes with it.
	 */
	public void deleteMailReplySchema(String projectId, String mailId){
		try{
			String whereClause = databaseField.MAIL_SCHEMA_REPLY_PROJECT_ID +"=? AND "+
					databaseField.MAIL_SCHEMA_REPLY_MAIL_ID +"=?";

			myDataBase.delete(databaseField.TABLE_MAIL_SCHEMA_REPLY, whereClause, new String[]{projectId, mailId});
		}catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Project-wide removal of forward schema rows. The overload below limits it to one mail.
	 */
	public void deleteMailForwardSchema(String projectId){
		try{
			String whereClause = databaseField.MAIL_SCHEMA_FORWARD_PROJECT_ID +"=?";

			myDataBase.delete(databaseField.TABLE_MAIL_SCHEMA_FORWARD, whereClause, new String[]{projectId});
		}catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Also called by deleteCachedMail to drop the forward schema of an evicted mail.
	 */
	public void deleteMailForwardSchema(String projectId, String mailId){
		try{
			String whereClause = databaseField.MAIL_SCHEMA_FORWARD_PROJECT_ID +"=? AND "+
					databaseField.MAIL_SCHEMA_FORWARD_MAIL_ID +"=?";

			myDataBase.delete(databaseField.TABLE_MAIL_SCHEMA_FORWARD, whereClause, new String[]{projectId, mailId});
		}catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Favourite flag 0 marks plain cached rows, so this clears a project's mail cache while
	 * keeping favourites, which carry flag 1.
	 */
	public void deleteCacheMailsFromMailDetail(String projectId) {
		try{
			String whereClause = databaseField.MAIL_DETAIL_PROJECT_ID +"=? and "+
					databaseField.MAIL_DETAIL_IS_FAVORITE +"=0";
			myDataBase.delete(databaseField.TABLE_MAIL_DETAIL, whereClause, new String[]{projectId});
		}catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Document equivalent: removes a project's cached rows with flag 0 and keeps favourites.
	 */
	public void deleteCacheDocumentFromDocumentDetail(String projectId) {
		try{
			String whereClause = databaseField.DOCUMENT_DETAIL_PROJECT_ID +"=? and "+
					databaseField.DOCUMENT_DETAIL_DOC_IS_FAVORITE +"=0";
			myDataBase.delete(databaseField.TABLE_DOCUMENT_DETAIL, whereClause, new String[]{projectId});
		}catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The favourite flag is part of the match, so removing the cached copy of a mail (0) leaves a
	 * favourite copy (1) of the same mail id in place, and the reverse.
	 */
	public void deleteMailFromMailDetail(String mailId, int isFavorite) {
		try{
			myDataBase.delete(databaseField.TABLE_MAIL_DETAIL, databaseField.MAIL_DETAIL_MAIL_ID +"=? AND "+
					databaseField.MAIL_DETAIL_IS_FAVORITE +"="+isFavorite, new String[]{mailId});
		}catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Clears cached mail for all projects, leaving favourite rows alone.
	 */
	public void deleteAllCacheMail() {
		try{
			myDataBase.delete(databaseField.TABLE_MAIL_DETAIL, databaseField.MAIL_DETAIL_IS_FAVORITE +"=0", null);
		}catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Removes up to limit cached, non-favourite mails of a project through an IN subquery. For
	 * example, limit 5 removes at most 5 rows, and which rows is left to SQLite since the subquery
	 * has no ORDER BY.
	 */
	public void deleteCachedMailsFromSettings(String projectId, int limit) {
		try{
			final String limitSelectionQuery = "delete from "+ databaseField.TABLE_MAIL_DETAIL +" where "+
					databaseField.MAIL_DETAIL_ID +" IN (select "+ databaseField.MAIL_DETAIL_ID+" from "+ 
					databaseField.TABLE_MAIL_DETAIL+" where "+databaseField.MAIL_DETAIL_PROJECT_ID +"=?"+
					" and "+databaseField.MAIL_DETAIL_IS_FAVORITE +"='0' limit "+limit+")";

			// The DELETE goes through rawQuery, which only compiles it. It runs when the cursor's
			// window is first filled, and the getCount call below is what triggers that, so that
			// call must stay.
			Cursor updatedCursor = myDataBase.rawQuery(limitSelectionQuery, new String[]{projectId});

			// The column count is only logged. The call that matters is getCount, which runs the
			// statement.
			if(updatedCursor != null && updatedCursor.getCount() > 0){
				Log.e("DATABASE", ""+updatedCursor.getColumnCount());
			}
			if(updatedCursor != null){
				updatedCursor.close();
			}
		}catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Document version of the bounded eviction above, with the same reliance on getCount to run
	 * the DELETE.
	 */
	public void deleteCachedDocumentsFromSettings(String projectId, int limit) {
		try{
			final String limitSelectionQuery = "delete from "+ databaseField.TABLE_DOCUMENT_DETAIL +" where "+
					databaseField.DOCUMENT_DETAIL_ID +" IN (select "+ databaseField.DOCUMENT_DETAIL_ID+" from "+ 
					databaseField.TABLE_DOCUMENT_DETAIL+" where "+databaseField.DOCUMENT_DETAIL_PROJECT_ID +"=?"+
					" and "+databaseField.DOCUMENT_DETAIL_DOC_IS_FAVORITE +"='0' limit "+limit+")";

			// As with mail, the statement runs only when the cursor is filled by getCount below.
			Cursor updatedCursor = myDataBase.rawQuery(limitSelectionQuery, new String[]{projectId});

			if(updatedCursor != null && updatedCursor.getCount() > 0){
				Log.e("DATABASE", ""+updatedCursor.getColumnCount());
			}
			if(updatedCursor != null){
				updatedCursor.close();
			}
		}catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Clears cached documents in every project and keeps favourites.
	 */
	public void deleteAllCacheDocument() {
		try{
			myDataBase.delete(databaseField.TABLE_DOCUMENT_DETAIL, databaseField.DOCUMENT_DETAIL_DOC_IS_FAVORITE +"=0", null);
		}catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The favourite flag narrows the match, so the cached and favourite copies of one document can
	 * be removed separately.
	 */
	public void deleteDocDetailFromDocumentDetail(String docId, int isFavorite) {
		try{
			myDataBase.delete(databaseField.TABLE_DOCUMENT_DETAIL, databaseField.DOCUMENT_DETAIL_DOC_ID +"=? AND "+
					databaseField.DOCUMENT_DETAIL_DOC_IS_FAVORITE +"="+isFavorite, new String[]{docId});
		}catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Evicts one cached document of the project. The query limit of "1" picks a single row id, and
	 * only that row is deleted.
	 */
	public void deleteCachedDocument(String projectId) {
		try{
			Cursor docDetailCursor = myDataBase.query(databaseField.TABLE_DOCUMENT_DETAIL, new String[]{databaseField.DOCUMENT_DETAIL_ID}, 
					databaseField.DOCUMENT_DETAIL_PROJECT_ID +"=? AND "+databaseField.DOCUMENT_DETAIL_DOC_IS_FAVORITE +"='0'", 
					new String[]{projectId}, null, null, null, "1");
			if(docDetailCursor != null && docDetailCursor.getCount() > 0){
				docDetailCursor.moveToFirst();
				String id = docDetailCursor.getString(docDetailCursor.getColumnIndex(databaseField.DOCUMENT_DETAIL_ID));
				myDataBase.delete(databaseField.TABLE_DOCUMENT_DETAIL, databaseField.DOCUMENT_DETAIL_ID +"=?", new String[]{id});
			}
		}catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Evicts one cached mail of the project. Both the row id and the mail id are read first,
	 * because the mail id is needed for the follow-up deletes after the row is gone.
	 */
	public void deleteCachedMail(String projectId) {
		try{
			Cursor cursor = myDataBase.query(databaseField.TABLE_MAIL_DETAIL, new String[]{databaseField.MAIL_DETAIL_ID, 
					databaseField.MAIL_DETAIL_MAIL_ID}, databaseField.MAIL_DETAIL_PROJECT_ID +"=? AND "+
					databaseField.MAIL_DETAIL_IS_FAVORITE +"='0'", new String[]{projectId}, null, null, null, "1");
			if(cursor != null && cursor.getCount() > 0){
				cursor.moveToFirst();
				String id = cursor.getString(cursor.getColumnIndex(databaseField.MAIL_DETAIL_ID));
				String mailId = cursor.getString(cursor.getColumnIndex(databaseField.MAIL_DETAIL_MAIL_ID));
				int affectedRows = myDataBase.delete(databaseField.TABLE_MAIL_DETAIL, databaseField.MAIL_DETAIL_ID +"=?", new String[]{id});
				// The related reply, forward, custom field and restricted field rows are cleared
				// only when the main row was really deleted, so a failed delete leaves the whole
				// set in place.
				if(affectedRows > 0){
					deleteMailReplySchema(projectId, mailId);
					deleteMailForwardSchema(projectId, mailId);
					deleteCustomFieldReplyAndForwardSchema(projectId, mailId);
					deleteRestrictedFieldReplyAndForwardSchema(projectId, mailId);
				}
			}
		}catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Clears the project list before it is refilled row by row through insertProjectInfo.
	 */
	public void deleteProjectInfo() {
		try{
			myDataBase.delete(databaseField.TABLE_PROJECTS, null, null);
		}catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Clears all task count rows before insertTasksInfo refills them.
	 */
	public void deleteTask() {
		try{
			myDataBase.delete(databaseField.TABLE_TASKS, null, null);
		}catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Removes the mail search schema for every project.
	 */
	public void deleteMailSearchSchema() {
		try{
			myDataBase.delete(databaseField.TABLE_MAIL_SCHEMA_SEARCH, null, null);
		}catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Empties the custom fields table but keeps its structure, unlike deleteCustomFieldsTable,
	 * which drops it.
	 */
	public void deleteCustomFieldSchema() {
		try{
			myDataBase.delete(databaseField.TABLE_MAIL_SCHEMA_CUSTOM_FIELDS, null, null);
		}catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Removes only this mail's reply and forward custom fields. Compose-type rows and other mails'
	 * rows stay.
	 */
	public void deleteCustomFieldReplyAndForwardSchema(String projectId, String mailId) {
		try{
			String whereClause = databaseField.MAIL_SCHEMA_CUSTOM_FIELDS_PROJECT_ID +"=? and "+
					databaseField.MAIL_SCHEMA_CUSTOM_FIELDS_MAIL_ID+"=? and ("+databaseField.MAIL_SCHEMA_CUSTOM_FIELDS_FIELD_TYPE +"=? or "+
					databaseField.MAIL_SCHEMA_CUSTOM_FIELDS_FIELD_TYPE +"=?)";

			myDataBase.delete(databaseField.TABLE_MAIL_SCHEMA_CUSTOM_FIELDS, whereClause, 
					new String[]{projectId, mailId, databaseField.FIELD_TYPE_FORWARD, databaseField.FIELD_TYPE_REPLY});

		}catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Empties the restricted fields table but keeps the table itself.
	 */
	public void deleteRestrictedFieldSchema() {
		try{
			myDataBase.delete(databaseField.TABLE_MAIL_SCHEMA_RESTRICTED_FIELDS, null, null);
		}catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Restricted field counterpart: removes one mail's reply and forward rows and keeps
	 * compose-type rows.
	 */
	public void deleteRestrictedFieldReplyAndForwardSchema(String projectId, String mailId) {
		try{
			String whereClause = databaseField.MAIL_SCHEMA_RESTRICTED_FIELDS_PROJECT_ID +"=? and "+
					databaseField.MAIL_SCHEMA_RESTRICTED_FIELDS_MAIL_ID+"=? and ("+databaseField.MAIL_SCHEMA_RESTRICTED_FIELDS_FIELD_TYPE +"=? or "+
					databaseField.MAIL_SCHEMA_RESTRICTED_FIELDS_FIELD_TYPE +"=?)";

			myDataBase.delete(databaseField.TABLE_MAIL_SCHEMA_RESTRICTED_FIELDS, whereClause, 
					new String[]{projectId, mailId, databaseField.FIELD_TYPE_FORWARD, databaseField.FIELD_TYPE_REPLY});

		}catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Clears the mail creation schema for every project.
	 */
	public void deleteMailEntityCreationSchema() {
		try{
			myDataBase.delete(databaseField.TABLE_MAIL_SCHEMA_ENTITY_CREATION, null, null);
		}catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Clears all distribution rows. isMailDistributionTypeAdded then reports false until
	 * insertMailDistribution adds them back.
	 */
	public void deleteMailDistribution() {
		try{
			myDataBase.delete(databaseField.TABLE_MAIL_DISTRIBUTION, null, null);
		}catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Clears the document search schema for every project.
	 */
	public void deleteDocSearchSchema() {
		try{
			myDataBase.delete(databaseField.TABLE_DOCUMENT_SCHEMA_SEARCH, null, null);
		}catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Clears the document creation schema for every project.
	 */
	public void deleteDocCreationSchema() {
		try{
			myDataBase.delete(databaseField.TABLE_DOCUMENT_SCHEMA_ENTITY_CREATION, null, null);
		}catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The placeholders run draft id, project id, user id, which differs from the parameter order.
	 * The argument array below follows the clause order.
	 */
	public void deleteDraftMail(String draftId, String userId, String projectId){
		try{
			String whereClause = databaseField.DRAFT_MAIL_ID +"=? AND "+
					databaseField.DRAFT_MAIL_PROJECT_ID +"=? AND "+databaseField.DRAFT_MAIL_USER_ID +"=?";

			myDataBase.delete(databaseField.TABLE_DRAFT_MAIL, whereClause, new String[]{draftId, projectId, userId});
		}catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns an open cursor over the list columns only, newest creation date first, compared as
	 * text. The model BLOB is left out and is loaded per draft by getDraftMailDetail. The caller
	 * closes the cursor.
	 */
	public Cursor getDraftMail(String userId, String projectId){
		Cursor cursor = null;
		try{
			String selection = databaseField.DRAFT_MAIL_USER_ID+"=? and "+databaseField.DRAFT_MAIL_PROJECT_ID+"=?";
			String[] colums = new String[]{	databaseField.DRAFT_MAIL_ID, databaseField.DRAFT_MAIL_CREATION_DATE,
					databaseField.DRAFT_MAIL_MAIL_TYPE, databaseField.DRAFT_MAIL_SUBJECT, databaseField.DRAFT_MAIL_FROM_USER,
					databaseField.DRAFT_MAIL_TO_USER, databaseField.DRAFT_MAIL_ATTACHMENT, databaseField.DRAFT_MAIL_IS_CONFIDENTIAL};
			String[] selectionArgs = new String[]{userId, projectId};
			cursor = myDataBase.query(databaseField.TABLE_DRAFT_MAIL, colums, selection, selectionArgs, null, null, 
					databaseField.DRAFT_MAIL_CREATION_DATE+" "+DESC);

		}catch (Exception e) {
			e.printStackTrace();
		}
		return cursor;
	}

	/**
	 * The stored bytes are turned back into a string with the platform default charset, matching
	 * the plain getBytes() used when drafts are saved, and Gson then rebuilds the model. The
	 * result is null when no row matches or parsing fails.
	 */
	public MailDetailModel getDraftMailDetail(String draftId) {
		try{
			String selection = databaseField.DRAFT_MAIL_ID+"=?";
			Cursor cursor = myDataBase.query(databaseField.TABLE_DRAFT_MAIL, new String[]{databaseField.DRAFT_MAIL_MODEL_OBJECT}, 
					selection, new String[]{draftId}, null, null, null);
			if(cursor != null && cursor.getCount() > 0){
				cursor.moveToFirst();
				byte[] blob = cursor.getBlob(cursor.getColumnIndex(databaseField.DRAFT_MAIL_MODEL_OBJECT));
				// The cursor is closed as soon as the blob is read, so it is released even if JSON
				// parsing throws afterwards.
				cursor.close();
				String jsonStream = new String(blob);
				Gson gson = new Gson();
				MailDetailModel mailDetailModel = gson.fromJson(jsonStream, new TypeToken<MailDetailModel>(){}.getType());
				return mailDetailModel;
			}else{
				if(cursor != null){
					cursor.close();
				}
				return null;
			}
		}catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Returns every outbox column for the project, newest first by creation date text. The caller
	 * closes the cursor.
	 */
	public Cursor getOutBoxMail(String projectId){
		Cursor cursor = null;
		try{
			String selection = databaseField.OUT_BOX_PROJECT_ID+"=?";
			cursor = myDataBase.query(databaseField.TABLE_OUT_BOX, new String[]{"*"}, selection, new String[]{projectId}, null, null,
					databaseField.OUT_BOX_CREATION_DATE+" "+DESC);
		}catch (Exception e) {
			e.printStackTrace();
		}
		return cursor;
	}

	/**
	 * Returns the whole directory table as an open cursor for the caller to read and close.
	 */
	public Cursor getDirectoryUser(){
		Cursor cursor = null;
		try{
			cursor = myDataBase.query(databaseField.TABLE_DIRECTORY, new String[]{"*"}, null, null, null, null,null);
		}catch (Exception e) {
			e.printStackTrace();
		}
		return cursor;
	}

	/**
	 * Scans the attachment cache, deletes rows whose access time is more than ten days old and
	 * returns their file names so the caller can remove the files. The result is null when the
	 * table is empty or an error occurs, and an empty list when nothing has expired.
	 */
	public ArrayList<String> getMailAttachmentCacheList() {
		Cursor cursor = null;
		try{
			cursor = myDataBase.query(databaseField.TABLE_MAIL_ATTACHMENT_CACHE, new String[]{"*"}, 
					null, null, null, null,null);
			if(cursor.getCount() > 0){
				ArrayList<String> fileList = new ArrayList<String>();
				while (cursor.moveToNext()) {
					String accessTime = cursor.getString(cursor.getColumnIndex(databaseField.MAIL_ATTACHMENT_CACHE_ACCESS_TIME));
					// Entries not accessed for ten days are dropped
					if(System.currentTimeMillis()-Long.parseLong(accessTime) > 1000*24*60*60*10){
						String attachmentId = cursor.getString(cursor.getColumnIndex(databaseField.MAIL_ATTACHMENT_CACHE_ATTACHMENT_ID));
						// The cache row is deleted while the scan cursor is still open. The file
						// name is then read from the already-positioned cursor row.
						deleteMailAttachmentCache(attachmentId);
						String fileName = cursor.getString(cursor.getColumnIndex(databaseField.MAIL_ATTACHMENT_CACHE_FILE_NAME));
						fileList.add(fileName);
					}
				}
				// Only expired file names are in this list. Fresh entries stay in the table and
				// are not reported.
				return fileList;
			}
		}catch (Exception e) {
			e.printStackTrace();
		}finally{
			if(cursor != null){
				cursor.close();
			}
		}
		return null;
	}

	/**
	 * Returns every login user column as an open cursor. The caller closes it.
	 */
	public Cursor getLoginUserInfo(){
		Cursor cursor = null;
		try{
			cursor = myDataBase.query(databaseField.TABLE_LOGIN_USER_INFO, new String[]{"*"}, null, null, null, null,null);
		}catch (Exception e) {
			e.printStackTrace();
		}
		return cursor;
	}

	/**
	 * Reads only the first login row and returns "" when there is none, so showRestrictedFields
	 * can compare without a null check on the no-row path.
	 */
	public String getLoginUserOrganizationId(){
		String organizationId = "";
		try{
			Cursor cursor = myDataBase.query(databaseField.TABLE_LOGIN_USER_INFO, new String[]{databaseField.LOGIN_USER_INFO_ORG_ID}, 
					null, null, null, null,null);
			if(cursor != null && cursor.getCount() > 0){
				cursor.moveToFirst();
				organizationId = cursor.getString(cursor.getColumnIndex(databaseField.LOGIN_USER_INFO_ORG_ID));
			}
		}catch (Exception e) {
			e.printStackTrace();
		}
		return organizationId;
	}

	/**
	 * Returns the stored schema values text for one project and identifier, or null when nothing
	 * matches or the query fails.
	 */
	public String getDocumentSchemaValues(String projectId, String identifier) {
		try{
			String selection = databaseField.DOCUMENT_SCHEMA_SEARCH_PROJECT_ID+"=? and "+
					databaseField.DOCUMENT_SCHEMA_SEARCH_IDENTIFIER+"=?";
			String[] selectionArgs = new String[]{projectId, identifier};
			Cursor cursor = myDataBase.query(databaseField.TABLE_DOCUMENT_SCHEMA_SEARCH, 
					new String[]{databaseField.DOCUMENT_SCHEMA_SEARCH_SCHEMA_VALUES}, selection,
					selectionArgs, null, null, null);

			if(cursor != null && cursor.getCount() > 0){
				cursor.moveToFirst();
				String schemaValues = cursor.getString(0);
				cursor.close();
				return schemaValues;
			}
		}catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * There is no row count check. With no match, getString on an empty cursor throws, the catch
	 * prints it, and null is returned.
	 */
	public String getDocumentCreationSchemaValues(String projectId, String identifier) {
		String schemaValues = null;
		try{
			String selection = databaseField.DOCUMENT_SCHEMA_ENTITY_CREATION_PROJECT_ID+"=? and "+
					databaseField.DOCUMENT_SCHEMA_ENTITY_CREATION_IDENTIFIER+"=?";
			String[] selectionArgs = new String[]{projectId, identifier};
			Cursor cursor = myDataBase.query(databaseField.TABLE_DOCUMENT_SCHEMA_ENTITY_CREATION, 
					new String[]{databaseField.DOCUMENT_SCHEMA_ENTITY_CREATION_SCHEMAVALUES}, selection,
					selectionArgs, null, null, null);

			cursor.moveToFirst();
			schemaValues = cursor.getString(0);
			cursor.close();
		}catch (Exception e) {
			e.printStackTrace();
		}
		return schemaValues;
	}

	/**
	 * Returns the cursor only when it has rows and null otherwise, so callers test for null
	 * instead of checking the count. A returned cursor must be closed by the caller.
	 */
	public Cursor getDocumentCreationSchema(){
		try{
			Cursor cursor =  myDataBase.query(databaseField.TABLE_DOCUMENT_SCHEMA_ENTITY_CREATION, 
					new String[]{"*"}, null, null, null, null, null);

			if(cursor != null && cursor.getCount() > 0){
				return cursor;
			}
		}catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Filters on the schema values field and orders by the mandatory status column text. As above,
	 * an empty result gives null instead of an empty cursor.
	 */
	public Cursor getDocumentCreationSchema(String schemaValueField){
		try{
			Cursor cursor =  myDataBase.query(databaseField.TABLE_DOCUMENT_SCHEMA_ENTITY_CREATION, 
					new String[]{"*"}, databaseField.DOCUMENT_SCHEMA_ENTITY_CREATION_SCHEMAVALUES_FIELD+"=?", 
					new String[]{schemaValueField}, null, null, databaseField.DOCUMENT_SCHEMA_ENTITY_CREATION_ENTITY_FIELD_MANDATORY_STATUS);

			if(cursor != null && cursor.getCount() > 0){
				return cursor;
			}
		}catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Returns the stored response text of the first row with this document id, or null if none.
	 * The project is not part of the match.
	 */
	public String getResponseFromDocumentDetail(String docId) {
		String response = null;
		try{
			String selection = databaseField.DOCUMENT_DETAIL_DOC_ID +"=?";
			Cursor cursor = myDataBase.query(databaseField.TABLE_DOCUMENT_DETAIL, new String[]{databaseField.DOCUMENT_DETAIL_DOC_RESPONSE},
					selection, new String[]{docId}, null, null, null);
			if(cursor != null && cursor.getCount() > 0){
				cursor.moveToFirst();
				response = cursor.getString(cursor.getColumnIndex(databaseField.DOCUMENT_DETAIL_DOC_RESPONSE));
			}
		}catch (Exception e) {
			e.printStackTrace();
		}
		return response;
	}

	/**
	 * Looks up a mail attachment's document response by document id and returns null when none is
	 * stored.
	 */
	public String getResponseFromDocAttachmentDetail(String documentId){
		String response = null;
		try{
			String selection = databaseField.MAIL_DOCUMENT_ATTACHMENT_DETAIL_DOCUMENT_ID+"=?";
			Cursor cursor = myDataBase.query(databaseField.TABLE_MAIL_DOCUMENT_ATTACHMENT_DETAIL, new String[]{databaseField.MAIL_DOCUMENT_ATTACHMENT_DETAIL_DOC_RESPONSE},
					selection, new String[]{documentId}, null, null, null);
			if(cursor != null && cursor.getCount() > 0){
				cursor.moveToFirst();
				response = cursor.getString(cursor.getColumnIndex(databaseField.MAIL_DOCUMENT_ATTACHMENT_DETAIL_DOC_RESPONSE));
			}
		}catch (Exception e) {
			e.printStackTrace();
		}
		return response;
	}

	/**
	 * Matches both project and mail id and returns the first stored response, or null.
	 */
	public String getCacheMailDetail(String projectId, String mailId) {
		String response = null;
		try{
			String selection = databaseField.MAIL_DETAIL_PROJECT_ID+"=? and "+
					databaseField.MAIL_DETAIL_MAIL_ID+"=?";
			String[] selectionArgs = new String[]{projectId, mailId};
			Cursor cursor = myDataBase.query(databaseField.TABLE_MAIL_DETAIL, 
					new String[]{databaseField.MAIL_DETAIL_RESPONSE}, selection,
					selectionArgs, null, null, null);

			if(cursor != null && cursor.getCount() > 0){
				cursor.moveToFirst();
				response = cursor.getString(cursor.getColumnIndex(databaseField.MAIL_DETAIL_RESPONSE));
			}
		}catch (Exception e) {
			e.printStackTrace();
		}
		return response;
	}

	/**
	 * Matches on mail id alone across all projects. When both a cached and a favourite copy exist,
	 * whichever row comes first supplies the response.
	 */
	public String getResponseFromMailDetail(String mailId) {
		String response = null;
		try{
			String selection = databaseField.MAIL_DETAIL_MAIL_ID +"=?";
			Cursor cursor = myDataBase.query(databaseField.TABLE_MAIL_DETAIL, new String[]{databaseField.MAIL_DETAIL_RESPONSE},
					selection, new String[]{mailId}, null, null, null);
			if(cursor != null && cursor.getCount() > 0){
				cursor.moveToFirst();
				response = cursor.getString(cursor.getColumnIndex(databaseField.MAIL_DETAIL_RESPONSE));
			}
		}catch (Exception e) {
			e.printStackTrace();
		}
		return response;
	}

	/**
	 * A mail can have a cached row and a favourite row, so the rows are walked until one with flag
	 * 1 turns up. Any other outcome, errors included, gives false.
	 */
	public boolean isMailFavorite(String mailId) {
		Cursor cursor = null;
		try{
			String selection = databaseField.MAIL_DETAIL_MAIL_ID +"=?";
			cursor = myDataBase.query(databaseField.TABLE_MAIL_DETAIL, new String[]{databaseField.MAIL_DETAIL_IS_FAVORITE},
					selection, new String[]{mailId}, null, null, null);
			if(cursor != null && cursor.getCount() > 0){
				while (cursor.moveToNext()) {
					int isFavorite = cursor.getInt(cursor.getColumnIndex(databaseField.MAIL_DETAIL_IS_FAVORITE));
					if(isFavorite == 1){
						return true;
					}
				} 
			}
		}catch (Exception e) {
			e.printStackTrace();
		}finally{
			if(cursor != null){
				cursor.close();
			}
		}

		return false;
	}

	/**
	 * True when any distribution row exists for the project and type, whatever its status, so
	 * callers can choose between insertMailDistribution and updateMailDistribution.
	 */
	public boolean isMailDistributionTypeAdded(String projectId, String typeId) {
		Cursor cursor = null;
		try{
			String selection = databaseField.MAIL_DISTRIBUTION_PROJECT_ID +"=? AND "+
					databaseField.MAIL_DISTRIBUTION_TYPE_ID+"=?";

			String[] selectionArgs = new String[]{projectId, typeId};

			cursor = myDataBase.query(databaseField.TABLE_MAIL_DISTRIBUTION, 
					new String[]{databaseField.MAIL_DISTRIBUTION_DISTRIBUTION_STATUS}, selection, selectionArgs, null, null, null);
			if(cursor != null && cursor.getCount() > 0){
				return true;
			}
		}catch (Exception e) {
			e.printStackTrace();
		}finally{
			if(cursor != null){
				cursor.close();
			}
		}
		return false;
	}

	/**
	 * Reads the first matching row's status and returns true only for the text "true", ignoring
	 * case. A missing row or any other value gives false.
	 */
	public boolean isMailDistributionEnable(String projectId, String typeId) {
		Cursor cursor = null;
		try{
			String selection = databaseField.MAIL_DISTRIBUTION_PROJECT_ID +"=? AND "+
					databaseField.MAIL_DISTRIBUTION_TYPE_ID+"=?";

			String[] selectionArgs = new String[]{projectId, typeId};

			cursor = myDataBase.query(databaseField.TABLE_MAIL_DISTRIBUTION, 
					new String[]{databaseField.MAIL_DISTRIBUTION_DISTRIBUTION_STATUS}, selection, selectionArgs, null, null, null);
			if(cursor != null && cursor.getCount() > 0){
				cursor.moveToFirst();
				String status = cursor.getString(cursor.getColumnIndex(databaseField.MAIL_DISTRIBUTION_DISTRIBUTION_STATUS));
				if(status.equalsIgnoreCase("true")){
					return true;
				}
			}
		}catch (Exception e) {
			e.printStackTrace();
		}finally{
			if(cursor != null){
				cursor.close();
			}
		}
		return false;
	}

	/**
	 * The project comes from the app's shared preferences, not from a parameter, so the answer is
	 * always for the currently selected project. Rows must carry favourite flag 1 to count.
	 */
	public boolean isDocumentFavorite(String docId) {
		SharedPreferences sharedPreferences = ((SoldenorApp)context.getApplicationContext()).sharedPreferences;
		String projectId = sharedPreferences.getString(context.getString(R.string.pref_project_id), null);
		Cursor cursor = null;
		try{
			String selection = databaseField.DOCUMENT_DETAIL_PROJECT_ID +"=? and "+
					databaseField.DOCUMENT_DETAIL_DOC_ID+"=? and "+
					databaseField.DOCUMENT_DETAIL_DOC_IS_FAVORITE+"=?";

			String[] selectionArgs = new String[]{projectId, docId, String.valueOf(1)};
			cursor = myDataBase.query(databaseField.TABLE_DOCUMENT_DETAIL, 
					new String[]{databaseField.DOCUMENT_DETAIL_DOC_IS_FAVORITE}, selection, selectionArgs, null, null, null);
			if(cursor.getCount() > 0){
				while (cursor.moveToNext()) {
					int isFavorite = cursor.getInt(cursor.getColumnIndex(databaseField.DOCUMENT_DETAIL_DOC_IS_FAVORITE));
					if(isFavorite == 1){
						return true;
					}
				}
			}
		}catch (Exception e) {
			e.printStackTrace();
		}finally{
			if(cursor != null){
				cursor.close();
			}
		}
		return false;
	}

	/**
	 * Cached means a row with favourite flag 0 for this project and document. A favourite-only
	 * copy gives false.
	 */
	public boolean isDocumentCached(String projectId, String docId) {
		Cursor cursor = null;
		try{
			String selection = databaseField.DOCUMENT_DETAIL_PROJECT_ID +"=? and "+
					databaseField.DOCUMENT_DETAIL_DOC_ID+"=? and "+
					databaseField.DOCUMENT_DETAIL_DOC_IS_FAVORITE+"=?";

			String[] selectionArgs = new String[]{projectId, docId, String.valueOf(0)};
			cursor = myDataBase.query(databaseField.TABLE_DOCUMENT_DETAIL, 
					new String[]{databaseField.DOCUMENT_DETAIL_DOC_IS_FAVORITE}, selection, selectionArgs, null, null, null);
			if(cursor.getCount() > 0){
				while (cursor.moveToNext()) {
					int isFavorite = cursor.getInt(cursor.getColumnIndex(databaseField.DOCUMENT_DETAIL_DOC_IS_FAVORITE));
					if(isFavorite == 0){
						return true;
					}
				}
			}
		}catch (Exception e) {
			e.printStackTrace();
		}finally{
			if(cursor != null){
				cursor.close();
			}
		}
		return false;
	}

	/**
	 * Same rule for mail: true only when a non-favourite row exists for the project and mail id.
	 */
	public boolean isMailCached(String projectId, String mailId) {
		Cursor cursor = null;
		try{
			String selection = databaseField.MAIL_DETAIL_PROJECT_ID +"=? and "+
					databaseField.MAIL_DETAIL_MAIL_ID+"=? and "+
					databaseField.MAIL_DETAIL_IS_FAVORITE +"=?";

			String[] selectionArgs = new String[]{projectId, mailId, String.valueOf(0)};
			cursor = myDataBase.query(databaseField.TABLE_MAIL_DETAIL, 
					new String[]{databaseField.MAIL_DETAIL_IS_FAVORITE}, selection, selectionArgs, null, null, null);
			if(cursor.getCount() > 0){
				while (cursor.moveToNext()) {
					int isFavorite = cursor.getInt(cursor.getColumnIndex(databaseField.MAIL_DETAIL_IS_FAVORITE));
					if(isFavorite == 0){
						return true;
					}
				}
			}
		}catch (Exception e) {
			e.printStackTrace();
		}finally{
			if(cursor != null){
				cursor.close();
			}
		}
		return false;
	}

	/**
	 * True when any reply schema row exists for the mail id, in any project.
	 */
	public boolean isReplySchemaAvailable(String mailId){
		Cursor cursor = null;

		try{
			String selection = databaseField.MAIL_SCHEMA_REPLY_MAIL_ID+"=?";
			cursor = myDataBase.query(databaseField.TABLE_MAIL_SCHEMA_REPLY, new String[]{"*"}, selection, new String[]{mailId}, null, null, null);
			if(cursor != null && cursor.getCount() > 0){
				return true;
			}
		}catch (Exception e) {
			e.printStackTrace();
		}finally{
			if(cursor != null){
				cursor.close();
			}
		}
		return false;
	}

	/*
	 * Checks for custom fields filtered by mail type
	 * */
	public boolean isCustomFiledForMailTypeAvailable(String projectId, String mailTypeId){

		// Matches every field type, compose, reply or forward, for the given project and mail
		// type.
		Cursor cursor = null;

		try{
			String selection = databaseField.MAIL_SCHEMA_CUSTOM_FIELDS_PROJECT_ID+"=? and "+
					databaseField.MAIL_SCHEMA_CUSTOM_FIELDS_MAIL_TYPE_ID+"=?";

			cursor = myDataBase.query(databaseField.TABLE_MAIL_SCHEMA_CUSTOM_FIELDS, new String[]{"*"}, selection,
					new String[]{projectId, mailTypeId}, null, null, null);

			if(cursor != null && cursor.getCount() > 0){
				return true;
			}
		}catch (Exception e) {
			e.printStackTrace();
		}finally{
			if(cursor != null){
				cursor.close();
			}
		}
		return false;
	}

	/*
	 * Checks for custom fields filtered by mail id
	 * */
	public boolean isCustomFiledForMailTypeAvailable(String projectId, String mailTypeId, String mailId, String fieldType){

		// All four values must match, so this asks about one mail's fields of one field type.
		Cursor cursor = null;
		try{
			String selection = databaseField.MAIL_SCHEMA_CUSTOM_FIELDS_PROJECT_ID+"=? and "+
					databaseField.MAIL_SCHEMA_CUSTOM_FIELDS_MAIL_TYPE_ID+"=? and "+
					databaseField.MAIL_SCHEMA_CUSTOM_FIELDS_MAIL_ID+"=? and "+
					databaseField.MAIL_SCHEMA_CUSTOM_FIELDS_FIELD_TYPE+"=?";

			cursor = myDataBase.query(databaseField.TABLE_MAIL_SCHEMA_CUSTOM_FIELDS, new String[]{"*"}, selection,
					new String[]{projectId, mailTypeId, mailId, fieldType}, null, null, null);

			if(cursor != null && cursor.getCount() > 0){
				return true;
			}
		}catch (Exception e) {
			e.printStackTrace();
		}finally{
			if(cursor != null){
				cursor.close();
			}
		}
		return false;
	}

	/*
	 * Checks for restricted fields filtered by mail type
	 * */
	public boolean isRestrictedFiledForMailTypeAvailable(String projectId, String mailTypeId){
		// Same presence test as the custom field version, run against the restricted fields table.
		Cursor cursor = null;
		try{
			String selection = databaseField.MAIL_SCHEMA_RESTRICTED_FIELDS_PROJECT_ID+"=? and "+
					databaseField.MAIL_SCHEMA_RESTRICTED_FIELDS_MAIL_TYPE_ID+"=?";

			cursor = myDataBase.query(databaseField.TABLE_MAIL_SCHEMA_RESTRICTED_FIELDS, new String[]{"*"}, selection,
					new String[]{projectId, mailTypeId}, null, null, null);

			if(cursor != null && cursor.getCount() > 0){
				return true;
			}
		}catch (Exception e) {
			e.printStackTrace();
		}finally{
			if(cursor != null){
				cursor.close();
			}
		}
		return false;
	}

	/*
	 * Checks for restricted fields filtered by mail id
	 * */
	public boolean isRestrictedFiledForMailTypeAvailable(String projectId, String mailTypeId, String mailId, String fieldType){
		// Restricted field version of the four-value presence test.
		Cursor cursor = null;
		try{
			String selection = databaseField.MAIL_SCHEMA_RESTRICTED_FIELDS_PROJECT_ID+"=? and "+
					databaseField.MAIL_SCHEMA_RESTRICTED_FIELDS_MAIL_TYPE_ID+"=? and "+
					databaseField.MAIL_SCHEMA_RESTRICTED_FIELDS_MAIL_ID+"=? and "+
					databaseField.MAIL_SCHEMA_RESTRICTED_FIELDS_FIELD_TYPE+"=?";

			cursor = myDataBase.query(databaseField.TABLE_MAIL_SCHEMA_RESTRICTED_FIELDS, new String[]{"*"}, selection,
					new String[]{projectId, mailTypeId, mailId, fieldType}, null, null, null);

			if(cursor != null && cursor.getCount() > 0){
				return true;
			}
		}catch (Exception e) {
			e.printStackTrace();
		}finally{
			if(cursor != null){
				cursor.close();
			}
		}
		return false;
	}

	/**
	 * True when any forward schema row exists for the mail id, in any project.
	 */
	public boolean isForwardSchemaAvailable(String mailId){

		Cursor cursor = null;

		try{
			String selection = databaseField.MAIL_SCHEMA_FORWARD_MAIL_ID+"=?";
			cursor = myDataBase.query(databaseField.TABLE_MAIL_SCHEMA_FORWARD, new String[]{"*"}, selection, new String[]{mailId}, null, null, null);
			if(cursor != null && cursor.getCount() > 0){
				return true;
			}
		}catch (Exception e) {
			e.printStackTrace();
		}finally{
			if(cursor != null){
				cursor.close();
			}
		}
		return false;
	}

	/**
	 * Presence test on the project id alone. Row contents are not checked.
	 */
	public boolean isProjectAvailable(String projectId){
		Cursor cursor = null;
		try{
			String selection = databaseField.PROJECT_ID+"=?";
			cursor = myDataBase.query(databaseField.TABLE_PROJECTS,new String[]{"*"}, selection, new String[]{projectId}, null, null, null);
			if(cursor != null && cursor.getCount() > 0){
				return true;
			}
		}catch (Exception e) {
			e.printStackTrace();
		}finally{
			if(cursor != null){
				cursor.close();
			}
		}
		return false;
	}

	/**
	 * Returns all project columns sorted by short name, ignoring case, as an open cursor for the
	 * caller to close.
	 */
	public Cursor getProjectInfo() {
		Cursor cursor = null;
		try{
			String collateCondition = databaseField.PROJECT_SHORT_NAME +" "+COLLATE+" "+NOCASE+" "+ASC; 
			cursor = myDataBase.query(databaseField.TABLE_PROJECTS, 
					new String[]{"*"}, null, null, null, null, collateCondition);

		}catch (Exception e) {
			e.printStackTrace();
		}
		return cursor;
	}
	
	/**
	 * Builds one ProjectDetailModel per row, in case-insensitive short name order, and returns
	 * null when there are no projects. If a column such as the owner organisation id was never
	 * added, getColumnIndex gives -1, the read throws, and the list built so far is returned.
	 */
	public ArrayList<ProjectDetailModel> getProjectList() {
		ArrayList<ProjectDetailModel> projectList = null;
		Cursor cursor = null;
		try{
			String collateCondition = databaseField.PROJECT_SHORT_NAME +" "+COLLATE+" "+NOCASE+" "+ASC; 
			cursor = myDataBase.query(databaseField.TABLE_PROJECTS, 
					new String[]{"*"}, null, null, null, null, collateCondition);
			if(cursor != null && cursor.getCount() > 0){
				projectList = new ArrayList<>();
				while (cursor.moveToNext()) {
					ProjectDetailModel projectDetailModel = new ProjectDetailModel();
					projectDetailModel.setActive(cursor.getString(cursor.getColumnIndex(databaseField.ACTIVE)));
					projectDetailModel.setAddressLine(cursor.getString(cursor.getColumnIndex(databaseField.PROJECT_ADDRESSLINE)));
					projectDetailModel.setCity(cursor.getString(cursor.getColumnIndex(databaseField.PROJECT_CITY)));
					projectDetailModel.setCountry(cursor.getString(cursor.getColumnIndex(databaseField.PROJECT_COUNTRY)));
					projectDetailModel.setDescription(cursor.getString(cursor.getColumnIndex(databaseField.PROJECT_DESCRIPTION)));
					projectDetailModel.setDisconnectionStatus(cursor.getString(cursor.getColumnIndex(databaseField.DISCONNECTION_STATUS)));
					projectDetailModel.setGrantMobileAppAccess(cursor.getString(cursor.getColumnIndex(databaseField.GRANTED_MOBILE_APP_ACCESS)));
					projectDetailModel.setHidden(cursor.getString(cursor.getColumnIndex(databaseField.HIDDEN)));
					projectDetailModel.setId(cursor.getString(cursor.getColumnIndex(databaseField.PROJECT_ID)));
					projectDetailModel.setMdmRequired(cursor.getString(cursor.getColumnIndex(databaseField.MDM_REQUIRED)));
					projectDetailModel.setOwnerOrgId(cursor.getString(cursor.getColumnIndex(databaseField.PROJECT_OWNER_ORGANIZATION_ID)));
					projectDetailModel.setPostalAddressLine(cursor.getString(cursor.getColumnIndex(databaseField.POSTAL_ADDRESS_LINE)));
					projectDetailModel.setPostalCity(cursor.getString(cursor.getColumnIndex(databaseField.POSTAL_CITY)));
					projectDetailModel.setPostalCode(cursor.getString(cursor.getColumnIndex(databaseField.POSTAL_POST_CODE)));
					projectDetailModel.setPostalCounry(cursor.getString(cursor.getColumnIndex(databaseField.POSTAL_COUNTRY)));
					projectDetailModel.setPostalState(cursor.getString(cursor.getColumnIndex(databaseField.POSTAL_STATE)));
					projectDetailModel.setShortName(cursor.getString(cursor.getColumnIndex(databaseField.PROJECT_SHORT_NAME)));
					projectList.add(projectDetailModel);
				}
			}

		}catch (Exception e) {
			e.printStackTrace();
		}finally{
			if(cursor != null){
				cursor.close();
			}
		}
		return projectList;
	}

	/**
	 * With grandMobileAccess true, a project passes when its mobile access text is 'true'. With
	 * false, it must also have MDM_REQUIRED 'false'. For example, mobile access 'true' with MDM
	 * 'true' passes only in the first case. The comparison is exact, so 'TRUE' does not pass.
	 */
	public boolean isProjectAccessible(String projectId, boolean grandMobileAccess) {
		String selectionQuery = null;
		try{
			if(grandMobileAccess){
				selectionQuery = databaseField.PROJECT_ID+"=? AND "+
						databaseField.GRANTED_MOBILE_APP_ACCESS+"='true'";
			}else{
				selectionQuery = databaseField.PROJECT_ID+"=? AND "+databaseField.GRANTED_MOBILE_APP_ACCESS+"='true' AND "+
						databaseField.MDM_REQUIRED+"='false'";
			}

			String collateCondition = databaseField.PROJECT_SHORT_NAME +" "+COLLATE+" "+NOCASE+" "+ASC; 
			Cursor cursor = myDataBase.query(databaseField.TABLE_PROJECTS, new String[]{databaseField.PROJECT_SHORT_NAME}, selectionQuery, new String[]{projectId}, null, null,
					collateCondition);
			if(cursor != null && cursor.getCount() > 0){
				return true;
			}
		}catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Returns the number of project rows, with 0 for none or on error. The sort order has no
	 * effect on the count.
	 */
	public int getTotalProjectCount() {
		int count = 0;
		try{
			String collateCondition = databaseField.PROJECT_SHORT_NAME +" "+COLLATE+" "+NOCASE+" "+ASC; 
			Cursor cursor = myDataBase.query(databaseField.TABLE_PROJECTS, new String[]{databaseField.PROJECT_SHORT_NAME}, null, null, null, null,
					collateCondition);
			if(cursor != null && cursor.getCount() > 0){
				count = cursor.getCount();
			}
		}catch (Exception e) {
			e.printStackTrace();
		}
		return count;
	}

	/**
	 * Returns the id of the first project, by case-insensitive short name, that meets the same
	 * access rule as isProjectAccessible, or null if none.
	 */
	public String getProjectId(boolean isMdmAvailable) {
		String projectId = null;
		try{
			String selectionQuery = null;

			if(isMdmAvailable){
				selectionQuery = databaseField.GRANTED_MOBILE_APP_ACCESS+"='true'";
			}else{
				selectionQuery = databaseField.GRANTED_MOBILE_APP_ACCESS+"='true' AND "+
						databaseField.MDM_REQUIRED+"='false'";
			}

			String collateCondition = databaseField.PROJECT_SHORT_NAME +" "+COLLATE+" "+NOCASE+" "+ASC; 

			Cursor cursor = myDataBase.query(databaseField.TABLE_PROJECTS, new String[]{databaseField.PROJECT_ID}, selectionQuery, null, null, null,
					collateCondition);
			if(cursor != null && cursor.getCount() > 0){
				cursor.moveToFirst();
				projectId =  cursor.getString(cursor.getColumnIndex(databaseField.PROJECT_ID));
			}
		}catch (Exception e) {
			e.printStackTrace();
		}
		return projectId;
	}

	/**
	 * Takes the project at the given zero-based position among those with mobile access 'true', in
	 * name order. A position outside the list makes the read throw, and null is returned.
	 */
	public String getMDMProjectId(int position) {
		String projectId = null;
		try{
			String selectionQuery = databaseField.GRANTED_MOBILE_APP_ACCESS+"='true'";

			String collateCondition = databaseField.PROJECT_SHORT_NAME +" "+COLLATE+" "+NOCASE+" "+ASC; 

			Cursor cursor = myDataBase.query(databaseField.TABLE_PROJECTS, new String[]{databaseField.PROJECT_ID}, selectionQuery, null, null, null,
					collateCondition);
			if(cursor != null){
				cursor.moveToPosition(position);
				projectId =  cursor.getString(cursor.getColumnIndex(databaseField.PROJECT_ID));
			}
		}catch (Exception e) {
			e.printStackTrace();
		}
		return projectId;
	}

	/**
	 * Returns the disconnection status text of the project, or null when the id is unknown.
	 */
	public String getProjectStatus(String projectId) {
		String status = null;
		try{
			String whereClause = databaseField.PROJECT_ID +"=?";

			String collateCondition = databaseField.PROJECT_SHORT_NAME +" "+COLLATE+" "+NOCASE+" "+ASC; 

			Cursor cursor = myDataBase.query(databaseField.TABLE_PROJECTS, 
					new String[]{databaseField.DISCONNECTION_STATUS}, whereClause, new String[]{projectId}, null, null,
					collateCondition);

			if(cursor != null && cursor.getCount() > 0){
				cursor.moveToFirst();
				status =  cursor.getString(cursor.getColumnIndex(databaseField.DISCONNECTION_STATUS));
			}
		}catch (Exception e) {
			e.printStackTrace();
		}
		return status;
	}

	/**
	 * Counts projects whose mobile access text equals "true" in any case. For example, the values
	 * "true", "TRUE", "false" and null give 2.
	 */
	public int getMobileAccessibleProjectCount() {
		int totalCount = 0;
		try{
			String collateCondition = databaseField.PROJECT_SHORT_NAME +" "+COLLATE+" "+NOCASE+" "+ASC; 
			Cursor cursor = myDataBase.query(databaseField.TABLE_PROJECTS, 
					new String[]{databaseField.GRANTED_MOBILE_APP_ACCESS}, null, null, null, null, collateCondition);

			if(cursor != null && cursor.getCount() > 0){
				while (cursor.moveToNext()) {
					String mobileAccess = cursor.getString(cursor.getColumnIndex(databaseField.GRANTED_MOBILE_APP_ACCESS));
					if(!TextUtils.isEmpty(mobileAccess) && mobileAccess.equalsIgnoreCase("true")){
						totalCount = totalCount + 1;
					}
				}
			}
		}catch (Exception e) {
			e.printStackTrace();
		}
		return totalCount;
	}

	/**
	 * Counts projects whose MDM text equals "false" in any case. Empty and null values are
	 * skipped.
	 */
	public int getMDMNotRequireProjectCount() {
		int totalCount = 0;
		try{
			String collateCondition = databaseField.PROJECT_SHORT_NAME +" "+COLLATE+" "+NOCASE+" "+ASC;

			Cursor cursor = myDataBase.query(databaseField.TABLE_PROJECTS, 
					new String[]{databaseField.MDM_REQUIRED}, null, null, null, null, collateCondition);

			if(cursor != null && cursor.getCount() > 0){
				while (cursor.moveToNext()) {
					String mdmRequired = cursor.getString(cursor.getColumnIndex(databaseField.MDM_REQUIRED));
					if(!TextUtils.isEmpty(mdmRequired) && mdmRequired.equalsIgnoreCase("false")){
						totalCount = totalCount + 1;
					}
				}
			}
		}catch (Exception e) {
			e.printStackTrace();
		}
		return totalCount;
	}

	/**
	 * Returns the project's short name, or null when the id is not stored.
	 */
	public String getProjectName(String projectId) {
		String projectName = null;
		try{
			Cursor cursor = myDataBase.query(databaseField.TABLE_PROJECTS, 
					new String[]{databaseField.PROJECT_SHORT_NAME}, databaseField.PROJECT_ID+"=?", new String[]{projectId}, null, null,
					databaseField.PROJECT_SHORT_NAME +" "+COLLATE+" "+NOCASE+" "+ASC);
			if(cursor != null && cursor.getCount() > 0){
				cursor.moveToFirst();

				projectName=  cursor.getString(cursor.getColumnIndex(databaseField.PROJECT_SHORT_NAME));
			}
		}catch (Exception e) {
			e.printStackTrace();
		}
		return projectName;
	}

	/**
	 * Reads the current project id from shared preferences, with "" when unset, and returns that
	 * project's owner organisation id. The result is "" when no row matches.
	 */
	public String getProjectOrganizationId(){
		String organizationId = "";
		try{
			SharedPreferences preferences  = ((SoldenorApp)context.getApplicationContext()).sharedPreferences;
			String projectId = preferences.getString(context.getString(R.string.pref_project_id), "");

			String whereClause = databaseField.PROJECT_ID +"=?";

			Cursor cursor = myDataBase.query(databaseField.TABLE_PROJECTS, new String[]{databaseField.PROJECT_OWNER_ORGANIZATION_ID}, 
					whereClause, new String[]{projectId}, null,null,	null);
			if(cursor != null && cursor.getCount() > 0){
				cursor.moveToFirst();
				organizationId = cursor.getString(cursor.getColumnIndex(databaseField.PROJECT_OWNER_ORGANIZATION_ID));
			}
		}catch (Exception e) {
			e.printStackTrace();
		}

		return organizationId;
	}

	/**
	 * Returns all task rows as an open cursor for the caller to close.
	 */
	public Cursor getTask(){
		Cursor cursor = null;
		try{
			cursor = myDataBase.query(databaseField.TABLE_TASKS, new String[]{"*"}, null, null, null, null,null);
		}catch (Exception e) {
			e.printStackTrace();
		}
		return cursor;
	}

	/**
	 * There is no count check. An empty result makes getString throw, which is caught, and null is
	 * returned.
	 */
	public String getMailSchemaValues(String projectId, String identifier) {
		String schemaValues = null;
		try{
			String selection = databaseField.MAIL_SCHEMA_SEARCH_PROJECT_ID+"=? and "+
					databaseField.MAIL_SCHEMA_SEARCH_IDENTIFIER+"=?";
			String[] selectionArgs = new String[]{projectId, identifier};
			Cursor cursor = myDataBase.query(databaseField.TABLE_MAIL_SCHEMA_SEARCH, 
					new String[]{databaseField.MAIL_SCHEMA_SEARCH_SCHEMA_VALUES}, selection,
					selectionArgs, null, null, null);

			cursor.moveToFirst() ;
			schemaValues = cursor.getString(0);
			cursor.close();
		}catch (Exception e) {
			e.printStackTrace();
		}
		return schemaValues;
	}

	/**
	 * Returns the project's mail search schema cursor only when it has rows, and null otherwise.
	 */
	public Cursor getMailSearchSchema(String projectId) {
		Cursor cursor = null;
		try{
			String selection = databaseField.MAIL_SCHEMA_SEARCH_PROJECT_ID +"=?";

			cursor = myDataBase.query(databaseField.TABLE_MAIL_SCHEMA_SEARCH, new String[]{"*"}, selection, new String[]{projectId}, null, null, null);

			if(cursor != null && cursor.getCount() > 0){
				return cursor;
			}
		}catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Document counterpart of getMailSearchSchema: a non-empty cursor or null.
	 */
	public Cursor getDocumentSearchSchema(String projectId) {
		Cursor cursor = null;
		try{
			String selection = databaseField.DOCUMENT_SCHEMA_SEARCH_PROJECT_ID +"=?";

			cursor = myDataBase.query(databaseField.TABLE_DOCUMENT_SCHEMA_SEARCH, new String[]{"*"}, selection, new String[]{projectId}, null, null, null);

			if(cursor != null && cursor.getCount() > 0){
				return cursor;
			}
		}catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Returns the schema values of the first matching creation field, or null. The cursor is
	 * closed on both paths.
	 */
	public String getMailEntityCreationSchemaValues(String projectId, String identifier) {
		String schemaValues = null;
		try{
			String selection = databaseField.MAIL_SCHEMA_ENTITY_CREATION_PROJECT_ID+"=? and "+
					databaseField.MAIL_SCHEMA_ENTITY_CREATION_IDENTIFIER+"=?";
			String[] selectionArgs = new String[]{projectId, identifier};
			Cursor cursor = myDataBase.query(databaseField.TABLE_MAIL_SCHEMA_ENTITY_CREATION, 
					new String[]{databaseField.MAIL_SCHEMA_ENTITY_CREATION_SCHEMAVALUES}, selection,
					selectionArgs, null, null, null);

			if(cursor.getCount() > 0){
				cursor.moveToFirst();
				schemaValues = cursor.getString(cursor.getColumnIndex(databaseField.MAIL_SCHEMA_ENTITY_CREATION_SCHEMAVALUES));
			}
			cursor.close();
		}catch (Exception e) {
			e.printStackTrace();
		}
		return schemaValues;
	}

	/**
	 * All three of project, mail and identifier must match. The result is null when nothing does.
	 */
	public String getMailReplySchemaValues(String projectId, String mailId, String identifier) {
		String schemaValues = null;
		try{
			String selection = databaseField.MAIL_SCHEMA_REPLY_PROJECT_ID+"=? and "+
					databaseField.MAIL_SCHEMA_REPLY_MAIL_ID+"=? and "+databaseField.MAIL_SCHEMA_REPLY_IDENTIFIER+"=?";
			String[] selectionArgs = new String[]{projectId, mailId,identifier};
			Cursor cursor = myDataBase.query(databaseField.TABLE_MAIL_SCHEMA_REPLY, 
					new String[]{databaseField.MAIL_SCHEMA_REPLY_SCHEMA_VALUES}, selection,
					selectionArgs, null, null, null);

			if(cursor.getCount() > 0){
				cursor.moveToFirst() ;
				schemaValues = cursor.getString(cursor.getColumnIndex(databaseField.MAIL_SCHEMA_REPLY_SCHEMA_VALUES));
			}
			cursor.close();
		}catch (Exception e) {
			e.printStackTrace();
		}
		return schemaValues;
	}

	/**
	 * Forward counterpart of getMailReplySchemaValues, with the same three-way match.
	 */
	public String getMailForwardSchemaValues(String projectId, String mailId, String identifier) {
		String schemaValues = null;
		try{
			String selection = databaseField.MAIL_SCHEMA_FORWARD_PROJECT_ID+"=? and "+
					databaseField.MAIL_SCHEMA_FORWARD_MAIL_ID+"=? and "+databaseField.MAIL_SCHEMA_FORWARD_IDENTIFIER+"=?";
			String[] selectionArgs = new String[]{projectId, mailId,identifier};
			Cursor cursor = myDataBase.query(databaseField.TABLE_MAIL_SCHEMA_FORWARD, 
					new String[]{databaseField.MAIL_SCHEMA_FORWARD_SCHEMA_VALUES}, selection,
					selectionArgs, null, null, null);

			if(cursor.getCount() > 0){
				cursor.moveToFirst() ;
				schemaValues = cursor.getString(cursor.getColumnIndex(databaseField.MAIL_SCHEMA_FORWARD_SCHEMA_VALUES));
			}
			cursor.close();
		}catch (Exception e) {
			e.printStackTrace();
		}
		return schemaValues;
	}

	/**
	 * Returns the whole mail creation schema table as an open cursor for the caller to close.
	 */
	public Cursor getMailEntityCreationSchemaValues() {
		Cursor cursor = null;
		try{

			cursor = myDataBase.query(databaseField.TABLE_MAIL_SCHEMA_ENTITY_CREATION, 
					new String[]{"*"}, null, null, null, null,	null);

		}catch (Exception e) {
			e.printStackTrace();
		}

		return cursor;
	}

	/**
	 * Returns the mandatory status text of the first matching creation schema row, or null when
	 * none matches.
	 */
	public String getMandatoryStatusForMailField(String projectId, String identifier) {
		String mandatoryStatus = null;
		try{
			String selection = databaseField.MAIL_SCHEMA_FORWARD_PROJECT_ID+"=? and "+
					databaseField.MAIL_SCHEMA_ENTITY_CREATION_IDENTIFIER+"=?";
			String[] selectionArgs = new String[]{projectId, identifier};
			Cursor cursor = myDataBase.query(databaseField.TABLE_MAIL_SCHEMA_ENTITY_CREATION,
					new String[]{databaseField.MAIL_SCHEMA_ENTITY_CREATION_ENTITY_FIELD_MANDATORY_STATUS}, selection,
					selectionArgs, null, null, null);
			if(cursor.getCount() > 0){
				cursor.moveToFirst();
				mandatoryStatus =  cursor.getString(cursor.getColumnIndex(databaseField.MAIL_SCHEMA_ENTITY_CREATION_ENTITY_FIELD_MANDATORY_STATUS));
			}
			cursor.close();
		}catch (Exception e) {
			e.printStackTrace();
		}
		return mandatoryStatus;
	}

	/**
	 * Returns the mandatory rule id of the first row that also matches the rule identifier, or
	 * null.
	 */
	public String getMandatoryRuleIds(String projectId, String identifier, String ruleIdenfier) {

		String mandatoryRuleIds = null;
		try{
			String selection = databaseField.MAIL_SCHEMA_FORWARD_PROJECT_ID+"=? and "+
					databaseField.MAIL_SCHEMA_ENTITY_CREATION_IDENTIFIER+"=? and "+
					databaseField.MAIL_SCHEMA_ENTITY_CREATION_MANDATORY_RULE_IDENTIFIER+"=?";
			String[] selectionArgs = new String[]{projectId, identifier, ruleIdenfier};
			Cursor cursor = myDataBase.query(databaseField.TABLE_MAIL_SCHEMA_ENTITY_CREATION,
					new String[]{databaseField.MAIL_SCHEMA_ENTITY_CREATION_MANDATORY_RULE_ID}, selection,
					selectionArgs, null, null, null);
			if(cursor.getCount() > 0){
				cursor.moveToFirst();
				mandatoryRuleIds =  cursor.getString(cursor.getColumnIndex(databaseField.MAIL_SCHEMA_ENTITY_CREATION_MANDATORY_RULE_ID));
			}
			cursor.close();
		}catch (Exception e) {
			e.printStackTrace();
		}
		return mandatoryRuleIds;
	}

	/*
	 * For selecting schema values filtering by category type
	 * */
	public Cursor getMailCustomFieldsValues(String mailTypeId) {
		// Limits results to compose-type rows by binding FIELD_TYPE_COMPOSE, so reply and forward
		// rows for the same mail type are left out.
		Cursor cursor = null;
		try{
			String selection = databaseField.MAIL_SCHEMA_CUSTOM_FIELDS_MAIL_TYPE_ID+"=? and "+databaseField.MAIL_SCHEMA_CUSTOM_FIELDS_FIELD_TYPE+"=?";

			cursor = myDataBase.query(databaseField.TABLE_MAIL_SCHEMA_CUSTOM_FIELDS, 
					new String[]{"*"}, selection, new String[]{mailTypeId, databaseField.FIELD_TYPE_COMPOSE}, 
					null, null, null);
		}catch (Exception e) {
			e.printStackTrace();
		}

		return cursor;
	}

	/*
	 * For selecting schema values filtering by mail id
	 * */
	public Cursor getMailCustomFieldsValues(String mailTypeId, String mailId, String fieldType) {
		// Selects one mail's fields of the given field type, for example reply or forward, within
		// the mail type. The caller closes the cursor.
		Cursor cursor = null;
		try{
			String selection = databaseField.MAIL_SCHEMA_CUSTOM_FIELDS_MAIL_TYPE_ID+"=? and "+
					databaseField.MAIL_SCHEMA_CUSTOM_FIELDS_MAIL_ID+"=? and "+
					databaseField.MAIL_SCHEMA_CUSTOM_FIELDS_FIELD_TYPE +"=?";

			cursor = myDataBase.query(databaseField.TABLE_MAIL_SCHEMA_CUSTOM_FIELDS, 
					new String[]{"*"}, selection, new String[]{mailTypeId, mailId, fieldType}, 
					null, null, null);

		}catch (Exception e) {
			e.printStackTrace();
		}

		return cursor;
	}

	/**
	 * Returns every custom field row as an open cursor.
	 */
	public Cursor getCustomFields() {
		Cursor cursor = null;
		try{
			cursor = myDataBase.query(databaseField.TABLE_MAIL_SCHEMA_CUSTOM_FIELDS, 
					new String[]{"*"}, null, null, null, null, null);
		}catch (Exception e) {
			e.printStackTrace();
		}

		return cursor;
	}

	/**
	 * Filters on identifier alone, across projects, mail types and field types.
	 */
	public Cursor getMailDetailCustomFieldsValues(String identifier) {
		Cursor cursor = null;
		try{
			String selection = databaseField.MAIL_SCHEMA_CUSTOM_FIELDS_IDENTIFIER+"=?";
			String[] selectionArgs = new String[]{identifier};

			cursor = myDataBase.query(databaseField.TABLE_MAIL_SCHEMA_CUSTOM_FIELDS, 
					new String[]{"*"}, selection, selectionArgs, null, null, null);

		}catch (Exception e) {
			e.printStackTrace();
		}

		return cursor;
	}

	/*
	 * For selecting schema values filtering by category
	 * */
	public Cursor getRestrictedFields(String mailTypeId) {
		// Restricted field counterpart of the compose-only lookup by mail type.
		Cursor cursor = null;
		try{
			String selection = databaseField.MAIL_SCHEMA_RESTRICTED_FIELDS_MAIL_TYPE_ID+"=? and "+
					databaseField.MAIL_SCHEMA_RESTRICTED_FIELDS_FIELD_TYPE+"=?";

			cursor = myDataBase.query(databaseField.TABLE_MAIL_SCHEMA_RESTRICTED_FIELDS, 
					new String[]{"*"}, selection, new String[]{mailTypeId, databaseField.FIELD_TYPE_COMPOSE},
					null, null, null);

		}catch (Exception e) {
			e.printStackTrace();
		}

		return cursor;
	}

	/*
	 * For selecting schema values filtering by mail id
	 * */
	public Cursor getRestrictedFields(String mailTypeId, String mailId, String fieldType) {
		// Restricted field lookup narrowed to one mail and one field type.
		Cursor cursor = null;
		try{
			String selection = databaseField.MAIL_SCHEMA_RESTRICTED_FIELDS_MAIL_TYPE_ID+"=? and "+
					databaseField.MAIL_SCHEMA_RESTRICTED_FIELDS_MAIL_ID+"=? and "+
					databaseField.MAIL_SCHEMA_RESTRICTED_FIELDS_FIELD_TYPE+"=?";

			cursor = myDataBase.query(databaseField.TABLE_MAIL_SCHEMA_RESTRICTED_FIELDS, 
					new String[]{"*"}, selection, 
					new String[]{ mailTypeId, mailId, fieldType}, null, null, null);
		}catch (Exception e) {
			e.printStackTrace();
		}

		return cursor;
	}

	/**
	 * Matches every field type for the mail type, unlike getRestrictedFields, which keeps only
	 * compose rows.
	 */
	public Cursor getMailEntityRestrictedFieldsValues(String mailTypeId) {
		Cursor cursor = null;
		try{
			String selection = databaseField.MAIL_SCHEMA_RESTRICTED_FIELDS_MAIL_TYPE_ID+"=?";

			cursor = myDataBase.query(databaseField.TABLE_MAIL_SCHEMA_RESTRICTED_FIELDS, 
					new String[]{"*"}, selection, new String[]{mailTypeId}, 
					null, null, null);

		}catch (Exception e) {
			e.printStackTrace();
		}

		return cursor;
	}

	/**
	 * Returns every restricted field row as an open cursor.
	 */
	public Cursor getRestrictedFields() {
		Cursor cursor = null;
		try{
			cursor = myDataBase.query(databaseField.TABLE_MAIL_SCHEMA_RESTRICTED_FIELDS, 
					new String[]{"*"}, null, null, null, null, null);
		}catch (Exception e) {
			e.printStackTrace();
		}

		return cursor;
	}

	/**
	 * Filters restricted fields on identifier alone.
	 */
	public Cursor getMailDetailRestrictedFieldsValues(String identifier) {
		Cursor cursor = null;
		try{
			String selection = databaseField.MAIL_SCHEMA_RESTRICTED_FIELDS_IDENTIFIER+"=?";
			cursor = myDataBase.query(databaseField.TABLE_MAIL_SCHEMA_RESTRICTED_FIELDS, new String[]{"*"}, selection, 
					new String[]{identifier}, null, null, null);

		}catch (Exception e) {
			e.printStackTrace();
		}

		return cursor;
	}

	/**
	 * True when the project already has a search schema row with this identifier. The cursor is
	 * closed before either result is returned.
	 */
	public boolean checkMailSearchSchemaAvailable(String projectId, String multiValueField){
		try{
			String selection = databaseField.MAIL_SCHEMA_SEARCH_PROJECT_ID+"=? and "+
					databaseField.MAIL_SCHEMA_SEARCH_IDENTIFIER+"=?";

			Cursor cursor = myDataBase.query(databaseField.TABLE_MAIL_SCHEMA_SEARCH, new String[]{"*"}, selection,
					new String[]{projectId, multiValueField}, null, null, null);

			if(cursor.getCount() > 0 && cursor != null){
				cursor.close();
				return true;
			}else{
				cursor.close();
				return false;
			}
		}catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Document search schema version of the presence check above.
	 */
	public boolean checkDocumentSearchSchemaAvailable(String projectId, String identifier){
		try{
			String selection = databaseField.DOCUMENT_SCHEMA_SEARCH_PROJECT_ID+"=? AND "+
					databaseField.DOCUMENT_SCHEMA_SEARCH_IDENTIFIER+"=?";

			Cursor cursor = myDataBase.query(databaseField.TABLE_DOCUMENT_SCHEMA_SEARCH, new String[]{"*"}, selection, new String[]{projectId, identifier}, null, null, null);

			if(cursor.getCount() > 0 && cursor != null){
				cursor.close();
				return true;
			}else{
				cursor.close();
				return false;
			}
		}catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Counts the project's mail rows with the given favourite flag and reports whether the count
	 * has reached maxLimit. For example, maxLimit 50 with 50 matching rows gives true.
	 */
	public boolean checkMailCacheStored(String projectId, int isFavorite, int maxLimit) {
		try{
			String selection = databaseField.MAIL_DETAIL_PROJECT_ID+"=? AND "+
					databaseField.MAIL_DETAIL_IS_FAVORITE+"=?";

			Cursor cursor = myDataBase.query(databaseField.TABLE_MAIL_DETAIL, new String[]{"*"}, 
					selection, new String[]{projectId,String.valueOf(isFavorite)}, null, null, null);

			boolean stored = cursor != null &&cursor.getCount()>= maxLimit;
			if(cursor != null){
				cursor.close();
			}
			if(stored){
				return true;
			}
		}catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Same threshold test fixed to cached rows, flag 0. Reaching maxLimit exactly already counts
	 * as exceeding.
	 */
	public boolean checkMailCacheSizeExceed(String projectId, int maxLimit){
		boolean isExceeds = false;
		try{
			String selection = databaseField.MAIL_DETAIL_PROJECT_ID+"=? and "+databaseField.MAIL_DETAIL_IS_FAVORITE+"=?";
			Cursor cursor = myDataBase.query(databaseField.TABLE_MAIL_DETAIL, new String[]{"*"}, 
					selection, new String[]{projectId, String.valueOf(0)}, null, null, null);
			if(cursor != null &&cursor.getCount()>= maxLimit){
				isExceeds = true;
			}
			if(cursor != null){
				cursor.close();
			}
		}catch (Exception e) {
			e.printStackTrace();
		}

		return isExceeds;
	}

	/**
	 * Threshold test on cached documents. The cursor is closed before the result is returned.
	 */
	public boolean checkDocumentCacheStored(String projectId, int maxLimit){

		try{
			String selection = databaseField.DOCUMENT_DETAIL_PROJECT_ID+"=? and "+databaseField.DOCUMENT_DETAIL_DOC_IS_FAVORITE+"=?";
			Cursor cursor = myDataBase.query(databaseField.TABLE_DOCUMENT_DETAIL, new String[]{"*"}, 
					selection, new String[]{projectId,String.valueOf(0)}, null, null, null);

			boolean stored = cursor != null && cursor.getCount() >= maxLimit;
			if(cursor != null){
				cursor.close();
			}
			if(stored){
				return true;
			}
		}catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}


	/**
	 * Same test as checkDocumentCacheStored, returned through a flag instead of an early return.
	 */
	public boolean checkDocumentCacheSizeExceed(String projectId,int maxLimit) {

		boolean isExceeds = false;
		try{
			String selection = databaseField.DOCUMENT_DETAIL_PROJECT_ID+"=? and "+databaseField.DOCUMENT_DETAIL_DOC_IS_FAVORITE+"=?";
			Cursor cursor = myDataBase.query(databaseField.TABLE_DOCUMENT_DETAIL, new String[]{"*"}, 
					selection, new String[]{projectId, String.valueOf(0)}, null, null, null);
			if(cursor != null && cursor.getCount() >= maxLimit){
				isExceeds = true;
			}
			if(cursor != null){
				cursor.close();
			}
		}catch (Exception e) {
			e.printStackTrace();
		}

		return isExceeds;
	}

	/**
	 * Restricted fields are shown only when the login user's organisation id equals the current
	 * project's owner organisation id, ignoring case. For example, "ORG1" and "org1" match.
	 */
	public boolean showRestrictedFields(){
		String restrictedFieldsOrgId = getProjectOrganizationId();
		String loginOrgId = getLoginUserOrganizationId();

		if(loginOrgId.equalsIgnoreCase(restrictedFieldsOrgId)){
			return true;
		}
		return false;
	}

	/**
	 * Returns the field name of the first creation schema row with this identifier in any project,
	 * or "" when none matches.
	 */
	public String getFieldNameForDocIdentifier(String docIdentifier) {
		String fieldName = "";
		try{
			Cursor cursor = myDataBase.query(databaseField.TABLE_DOCUMENT_SCHEMA_ENTITY_CREATION, 
					new String[]{databaseField.DOCUMENT_SCHEMA_ENTITY_CREATION_FIELD_NAME}, databaseField.DOCUMENT_SCHEMA_ENTITY_CREATION_IDENTIFIER+"=?", 
					new String[]{docIdentifier}, null, null, null);

			cursor.moveToFirst() ;
			if(cursor != null && cursor.getCount() > 0){
				fieldName = cursor.getString(0);
				cursor.close();
			}
		}catch (Exception e) {
			e.printStackTrace();
		}
		return fieldName;
	}

	/**
	 * Search schema version scoped to one project. It returns null, not "", when nothing matches.
	 */
	public String getFieldNameForDocIdentifier(String projectId, String identifier) {
		try{
			String selection = databaseField.DOCUMENT_SCHEMA_SEARCH_PROJECT_ID+"=? and "+
					databaseField.DOCUMENT_SCHEMA_SEARCH_IDENTIFIER+"=?";
			String[] selectionArgs = new String[]{projectId, identifier};
			Cursor cursor = myDataBase.query(databaseField.TABLE_DOCUMENT_SCHEMA_SEARCH, 
					new String[]{databaseField.DOCUMENT_SCHEMA_SEARCH_FIELDNAME}, selection,
					selectionArgs, null, null, null);

			if(cursor != null && cursor.getCount() > 0){
				cursor.moveToFirst();
				String schemaValues = cursor.getString(0);
				cursor.close();
				return schemaValues;
			}
		}catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Counts a project's mail rows with the given favourite flag. When search text is given, it
	 * wraps the text as a LIKE pattern on mail number, subject and type. For example, "rfi"
	 * becomes "%rfi%", and SQLite's LIKE ignores ASCII case.
	 */
	public int getMailCount(String projectId, int isFavorite, String searchText) {
		Cursor cursor = null;

		try{
			String rawQuery = "SELECT * FROM "+ databaseField.TABLE_MAIL_DETAIL +" WHERE "+ 
					databaseField.MAIL_DETAIL_PROJECT_ID+"=?" +
					" AND "+databaseField.MAIL_DETAIL_IS_FAVORITE+"="+isFavorite;
			String[] selectionArgs = new String[]{projectId};

			if(!TextUtils.isEmpty(searchText)){
				rawQuery = "SELECT * FROM "+ databaseField.TABLE_MAIL_DETAIL +" WHERE "
						+ databaseField.MAIL_DETAIL_PROJECT_ID+"=?" +" AND "
						+ databaseField.MAIL_DETAIL_IS_FAVORITE+"="+isFavorite +" AND "+
						"("+databaseField.MAIL_DETAIL_MAIL_NO+" LIKE ? OR "+ 
						databaseField.MAIL_DETAIL_SUBJECT+" LIKE ? OR "+
						databaseField.MAIL_DETAIL_TYPE+" LIKE ?)";
				String likeText = "%"+searchText+"%";
				selectionArgs = new String[]{projectId, likeText, likeText, likeText};
			}
			cursor = myDataBase.rawQuery(rawQuery, selectionArgs);

			if(cursor != null && cursor.getCount() > 0){
				return cursor.getCount();
			}
		}catch (Exception e) {
			e.printStackTrace();
		}finally{
			if(cursor != null){
				cursor.close();
			}
		}
		return 0;
	} 

	/**
	 * Returns every column of the project's mail rows with the given favourite flag as an open
	 * cursor.
	 */
	public Cursor getMailDetail(String projectId, int isFavorite) {
		Cursor cursor = null;
		try{
			String selection = databaseField.MAIL_DETAIL_PROJECT_ID +"=? and "+
					databaseField.MAIL_DETAIL_IS_FAVORITE+"=?";

			cursor = myDataBase.query(databaseField.TABLE_MAIL_DETAIL, new String[]{"*"}, 
					selection, new String[]{projectId, String.valueOf(isFavorite)}, null, null, null);
		}catch (Exception e) {
			e.printStackTrace();
		}
		return cursor;
	}

	/**
	 * offset counts pages, not rows: it is multiplied by the page size of 25. Page 0 reads rows 1
	 * to 25, and page 2 uses OFFSET 50 for rows 51 to 75. The search filter matches getMailCount
	 * so the count and the pages agree.
	 */
	public Cursor getMailDetailByPagination(String projectId, int isFavorite, int offset, String searchText) {
		Cursor cursor = null;
		try{
			int limit = 25;
			offset = offset*limit;
			String rawQuery;
			String[] selectionArgs = null;

			if(!TextUtils.isEmpty(searchText)){
				rawQuery = "SELECT * FROM "+ databaseField.TABLE_MAIL_DETAIL +" WHERE "
						+ databaseField.MAIL_DETAIL_PROJECT_ID+"=?" +" AND "
						+ databaseField.MAIL_DETAIL_IS_FAVORITE+"="+isFavorite +" AND "+
						"("+databaseField.MAIL_DETAIL_MAIL_NO+" LIKE ? OR "+ 
						databaseField.MAIL_DETAIL_SUBJECT+" LIKE ? OR "+
						databaseField.MAIL_DETAIL_TYPE+" LIKE ?) LIMIT "+limit+" OFFSET "+offset;
				String likeText = "%"+searchText+"%";
				selectionArgs = new String[]{projectId, likeText, likeText, likeText};
			}else{
				rawQuery = "SELECT * FROM "+ databaseField.TABLE_MAIL_DETAIL +" WHERE "+ 
						databaseField.MAIL_DETAIL_PROJECT_ID+"=?" +
						" AND "+databaseField.MAIL_DETAIL_IS_FAVORITE+"="+isFavorite+" LIMIT "+limit+" OFFSET "+offset;
				selectionArgs = new String[]{projectId};
			}
			cursor = myDataBase.rawQuery(rawQuery, selectionArgs);
		}catch (Exception e) {
			e.printStackTrace();
		}
		return cursor;
	}

	/**
	 * Builds list models from cached mails, flag 0, of one mailbox type, and returns null when
	 * there are none. The confidential column reads 1 as true and anything else as false.
	 */
	public ArrayList<TaskListMailModel> getCacheMailList(String projectId, int mailboxType) {
		try{
			String selection = databaseField.MAIL_DETAIL_PROJECT_ID+"=? and "+
					databaseField.MAIL_DETAIL_IS_FAVORITE +"=? and "+
					databaseField.MAIL_DETAIL_MAILBOX_TYPE+"=?";

			Cursor cursor = myDataBase.query(databaseField.TABLE_MAIL_DETAIL, new String[]{"*"}, selection, 
					new String[]{projectId, String.valueOf(0), String.valueOf(mailboxType)}, null, null, null);

			if(cursor.getCount() > 0){
				ArrayList<TaskListMailModel> mailModels = new ArrayList<TaskListMailModel>();
				while (cursor.moveToNext()) {
					TaskListMailModel mailDetailModel = new TaskListMailModel();
					mailDetailModel.setMailId(cursor.getString(cursor.getColumnIndex(databaseField.MAIL_DETAIL_MAIL_ID)));
					mailDetailModel.setMailNo(cursor.getString(cursor.getColumnIndex(databaseField.MAIL_DETAIL_MAIL_NO)));
					mailDetailModel.setSentDate(cursor.getString(cursor.getColumnIndex(databaseField.MAIL_DETAIL_DATE)));
					mailDetailModel.setSubject(cursor.getString(cursor.getColumnIndex(databaseField.MAIL_DETAIL_SUBJECT)));
					mailDetailModel.setFromUserName(cursor.getString(cursor.getColumnIndex(databaseField.MAIL_DETAIL_FROM_USER)));
					mailDetailModel.setFromUserOrganizationName(cursor.getString(cursor.getColumnIndex(databaseField.MAIL_DETAIL_FROM_USER_ORG)));
					mailDetailModel.setToUserName(cursor.getString(cursor.getColumnIndex(databaseField.MAIL_DETAIL_TO_USER)));
					mailDetailModel.setToUserOrganizationName(cursor.getString(cursor.getColumnIndex(databaseField.MAIL_DETAIL_TO_USER_ORG)));
					mailDetailModel.setStatus(cursor.getString(cursor.getColumnIndex(databaseField.MAIL_DETAIL_STATUS)));
					mailDetailModel.setCorrespondenceType(cursor.getString(cursor.getColumnIndex(databaseField.MAIL_DETAIL_TYPE)));
					mailDetailModel.setAttachmentFileSize(cursor.getString(cursor.getColumnIndex(databaseField.MAIL_DETAIL_HAS_ATTACHMENT)));
					mailDetailModel.setFavoriteStatus(cursor.getInt(cursor.getColumnIndex(databaseField.MAIL_DETAIL_IS_FAVORITE)));
					mailDetailModel.setResponse(cursor.getString(cursor.getColumnIndex(databaseField.MAIL_DETAIL_RESPONSE)));
					mailDetailModel.setConfidential(cursor.getInt(cursor.getColumnIndex(databaseField.MAIL_DETAIL_IS_CONFIDENTIAL))==1);
					mailModels.add(mailDetailModel);
				}
				cursor.close();
				return mailModels;
			}
			cursor.close();
		}catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Returns how many cached mails the project holds, with 0 when none or on error.
	 */
	public int getCacheMailCount(String projectId){
		try{
			String selection = databaseField.MAIL_DETAIL_PROJECT_ID+"=? and "+databaseField.MAIL_DETAIL_IS_FAVORITE+"=?";
			Cursor cursor = myDataBase.query(databaseField.TABLE_MAIL_DETAIL, new String[]{"*"}, 
					selection, new String[]{projectId, String.valueOf(0)}, null, null, null);
			if(cursor != null && cursor.getCount() > 0){
				return cursor.getCount();
			}
		}catch (Exception e) {
			e.printStackTrace();
		}
		return 0;
	}

	/**
	 * Returns how many cached documents the project holds, with 0 when none or on error.
	 */
	public int getCacheDocumentCount(String projectId){
		try{
			String selection = databaseField.DOCUMENT_DETAIL_PROJECT_ID+"=? and "+databaseField.DOCUMENT_DETAIL_DOC_IS_FAVORITE+"=?";
			Cursor cursor = myDataBase.query(databaseField.TABLE_DOCUMENT_DETAIL, new String[]{"*"}, 
					selection, new String[]{projectId, String.valueOf(0)}, null, null, null);
			if(cursor != null && cursor.getCount() > 0){
				return cursor.getCount();
			}
		}catch (Exception e) {
			e.printStackTrace();
		}
		return 0;
	}

	/**
	 * Builds models from the project's cached documents. Each row's favourite state comes from a
	 * further isDocumentFavorite query, which uses the preference project, not this method's
	 * projectId argument.
	 */
	public ArrayList<DocsListModel> getCacheDocumentDetail(String projectId) {
		try{
			String selection = databaseField.DOCUMENT_DETAIL_PROJECT_ID+"=? and "+databaseField.DOCUMENT_DETAIL_DOC_IS_FAVORITE+"=?";
			Cursor cursor = myDataBase.query(databaseField.TABLE_DOCUMENT_DETAIL, new String[]{"*"}, 
					selection, new String[]{projectId, String.valueOf(0)}, null, null, null);
			if(cursor.getCount() > 0){
				ArrayList<DocsListModel> docsList = new ArrayList<DocsListModel>();
				while (cursor.moveToNext()) {
					DocsListModel docDetail = new DocsListModel();
					docDetail.setDocumentId(cursor.getString(cursor.getColumnIndex(databaseField.DOCUMENT_DETAIL_DOC_ID)));
					docDetail.setDocumentNo(cursor.getString(cursor.getColumnIndex(databaseField.DOCUMENT_DETAIL_DOC_NO)));
					docDetail.setRevisionDate(cursor.getString(cursor.getColumnIndex(databaseField.DOCUMENT_DETAIL_DOC_DATE)));
					docDetail.setTitle(cursor.getString(cursor.getColumnIndex(databaseField.DOCUMENT_DETAIL_DOC_TITLE)));
					docDetail.setRevision(cursor.getString(cursor.getColumnIndex(databaseField.DOCUMENT_DETAIL_DOC_REVISION)));
					docDetail.setAuthor(cursor.getString(cursor.getColumnIndex(databaseField.DOCUMENT_DETAIL_DOC_AUTHOR)));
					docDetail.setDiscipline(cursor.getString(cursor.getColumnIndex(databaseField.DOCUMENT_DETAIL_DOC_DISCIPLINE)));
					docDetail.setDocumentStatus(cursor.getString(cursor.getColumnIndex(databaseField.DOCUMENT_DETAIL_DOC_STATUS)));
					docDetail.setFileName(cursor.getString(cursor.getColumnIndex(databaseField.DOCUMENT_DETAIL_DOC_FILE)));
					docDetail.setConfidential(cursor.getInt(cursor.getColumnIndex(databaseField.DOCUMENT_DETAIL_DOC_IS_CONFIDENTIAL))==1);
					docDetail.setFavorite(isDocumentFavorite(docDetail.getDocumentId()));
					docsList.add(docDetail);
				}
				cursor.close();
				return docsList;
			}
			cursor.close();
		}catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Returns the marked-up file path for the type, type id and attachment id, or "" when no row
	 * exists.
	 */
	public String getMarkedUpFilePath(String type, String typeId, String attachmentId) {
		try{
			String selection = databaseField.MARKED_UP_DETAIL_TYPE+"=? AND "+
					databaseField.MARKED_UP_DETAIL_TYPE_ID+"=? AND "+
					databaseField.MARKED_UP_DETAIL_ATTACHMENT_ID+"=?";

			Cursor cursor = myDataBase.query(databaseField.TABLE_MARKED_UP_DETAIL, 
					new String[]{databaseField.MARKED_UP_DETAIL_MARKED_UP_FILE_PATH}, selection, 
					new String[]{type, typeId, attachmentId}, null, null, null);

			if(cursor != null && cursor.getCount() > 0){
				cursor.moveToFirst();
				return cursor.getString(cursor.getColumnIndex(databaseField.MARKED_UP_DETAIL_MARKED_UP_FILE_PATH));
			}
		}catch (Exception e) {
			e.printStackTrace();
		}

		return "";
	}

	/**
	 * Same triple match as the path lookup, returning the marked-up file name, or "".
	 */
	public String getMarkedUpFileName(String type, String typeId, String attachmentId) {
		try{
			String selection = databaseField.MARKED_UP_DETAIL_TYPE+"=? AND "+
					databaseField.MARKED_UP_DETAIL_TYPE_ID+"=? AND "+
					databaseField.MARKED_UP_DETAIL_ATTACHMENT_ID+"=?";

			Cursor cursor = myDataBase.query(databaseField.TABLE_MARKED_UP_DETAIL, 
					new String[]{databaseField.MARKED_UP_DETAIL_MARKED_UP_FILE_NAME}, selection, 
					new String[]{type, typeId, attachmentId}, null, null, null);

			if(cursor != null && cursor.getCount() > 0){
				cursor.moveToFirst();
				return cursor.getString(cursor.getColumnIndex(databaseField.MARKED_UP_DETAIL_MARKED_UP_FILE_NAME));
			}
		}catch (Exception e) {
			e.printStackTrace();
		}

		return "";
	}

	/**
	 * Document counterpart of getMailCount. The search pattern is bound four times, for number,
	 * title, discipline and file name.
	 */
	public int getDocumentCount(String projectId, int isFavorite, String searchText) {
		Cursor cursor = null;
		try{
			String rawQuery = "SELECT * FROM "+ databaseField.TABLE_DOCUMENT_DETAIL +" WHERE "+ 
					databaseField.DOCUMENT_DETAIL_PROJECT_ID+"=?" +
					" AND "+databaseField.DOCUMENT_DETAIL_DOC_IS_FAVORITE+"="+isFavorite;
			String[] selectionArgs = new String[]{projectId};

			if(!TextUtils.isEmpty(searchText)){
				rawQuery = "SELECT * FROM "+ databaseField.TABLE_DOCUMENT_DETAIL +" WHERE "
						+ databaseField.DOCUMENT_DETAIL_PROJECT_ID+"=?" +" AND "
						+ databaseField.DOCUMENT_DETAIL_DOC_IS_FAVORITE+"="+isFavorite +" AND "+
						"("+databaseField.DOCUMENT_DETAIL_DOC_NO+" LIKE ? OR "+ 
						databaseField.DOCUMENT_DETAIL_DOC_TITLE+" LIKE ? OR "+
						databaseField.DOCUMENT_DETAIL_DOC_DISCIPLINE+" LIKE ? OR "+
						databaseField.DOCUMENT_DETAIL_DOC_FILE+" LIKE ?)";
				String likeText = "%"+searchText+"%";
				selectionArgs = new String[]{projectId, likeText, likeText, likeText, likeText};
			}

			cursor = myDataBase.rawQuery(rawQuery, selectionArgs);

			if(cursor != null && cursor.getCount() > 0){
				return cursor.getCount();
			}
		}catch (Exception e) {
			e.printStackTrace();
		}finally{
			if(cursor != null){
				cursor.close();
			}
		}
		return 0;
	}

	/**
	 * Returns every column of the project's documents with the given favourite flag as an open
	 * cursor.
	 */
	public Cursor getDocumentDetail(String projectId, int isFavorite) {
		Cursor cursor = null;
		try{
			String selection = databaseField.DOCUMENT_DETAIL_PROJECT_ID+"=? and "+
					databaseField.DOCUMENT_DETAIL_DOC_IS_FAVORITE+"=?";

			cursor = myDataBase.query(databaseField.TABLE_DOCUMENT_DETAIL, new String[]{"*"}, 
					selection, new String[]{projectId, String.valueOf(isFavorite)}, null, null, null);
		}catch (Exception e) {
			e.printStackTrace();
		}
		return cursor;
	}

	/**
	 * Pages of 25 rows as in getMailDetailByPagination, so an offset of 3 skips 75 rows. The
	 * search filter matches getDocumentCount.
	 */
	public Cursor getDocumentDetailByPagination(String projectId, int isFavorite, int offset, String searchText) {
		Cursor cursor = null;
		try{
			int limit = 25;
			offset = offset*limit;
			String rawQuery;
			String[] selectionArgs = null;

			if(!TextUtils.isEmpty(searchText)){
				rawQuery = "SELECT * FROM "+ databaseField.TABLE_DOCUMENT_DETAIL +" WHERE "
						+ databaseField.DOCUMENT_DETAIL_PROJECT_ID+"=?" +" AND "
						+ databaseField.DOCUMENT_DETAIL_DOC_IS_FAVORITE+"="+isFavorite +" AND "+
						"("+databaseField.DOCUMENT_DETAIL_DOC_NO+" LIKE ? OR "+ 
						databaseField.DOCUMENT_DETAIL_DOC_TITLE+" LIKE ? OR "+
						databaseField.DOCUMENT_DETAIL_DOC_DISCIPLINE+" LIKE ? OR "+
						databaseField.DOCUMENT_DETAIL_DOC_FILE+" LIKE ?) LIMIT "+limit+" OFFSET "+offset;
				String likeText = "%"+searchText+"%";
				selectionArgs = new String[]{projectId, likeText, likeText, likeText, likeText};
			}else{
				rawQuery = "SELECT * FROM "+ databaseField.TABLE_DOCUMENT_DETAIL +" WHERE "+ 
						databaseField.DOCUMENT_DETAIL_PROJECT_ID+"=?" +
						" AND "+databaseField.DOCUMENT_DETAIL_DOC_IS_FAVORITE+"="+isFavorite+" LIMIT "+limit+" OFFSET "+offset;
				selectionArgs = new String[]{projectId};
			}
			cursor = myDataBase.rawQuery(rawQuery, selectionArgs);
		}catch (Exception e) {
			e.printStackTrace();
		}
		return cursor;
	}

	/**
	 * Returns the document attachment rows stored for one mail as an open cursor.
	 */
	public Cursor getMailDocumentFileAttachmentDetail(String mailId) {
		Cursor cursor = null;
		try{
			cursor = myDataBase.query(databaseField.TABLE_MAIL_DOCUMENT_ATTACHMENT_DETAIL, 
					new String[]{"*"}, databaseField.MAIL_DOCUMENT_ATTACHMENT_DETAIL_MAIL_ID+"=?", 
					new String[]{mailId}, null, null, null);
		}catch (Exception e) {
			e.printStackTrace();
		}
		return cursor;
	}

	/**
	 * Returns the cursor even when it is empty. null comes back only when the query throws.
	 */
	public Cursor getSettingsCurrentProjectStatus(String projectId) {
		try{
			String whereClause = databaseField.SETTINGS_PROJECT_STATUS_INFO_PROJECT_ID +"=?";

			Cursor cursor = myDataBase.query(databaseField.TABLE_SETTINGS_PROJECT_STATUS_INFO, 
					new String[]{"*"}, whereClause, new String[]{projectId}, null, null, null);

			return cursor;
		}catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Updates by project id alone, so every status row of that project takes these values. A
	 * project with no row yet is left unchanged, and insertSettingsProjectStatusInfo must add it.
	 */
	public void updateSettingsProjectStatusInfo(String projectId, String projectShortName, String servisStatus, String serviceStatusId) {
		try{
			ContentValues cv = new ContentValues();
			cv.put(databaseField.SETTINGS_PROJECT_STATUS_INFO_PROJECT_SHORT_NAME, projectShortName);
			cv.put(databaseField.SETTINGS_PROJECT_STATUS_INFO_STATUS_ID, serviceStatusId);
			cv.put(databaseField.SETTINGS_PROJECT_STATUS_INFO_STATUS_NAME, servisStatus);

			String whereClause = databaseField.SETTINGS_PROJECT_STATUS_INFO_PROJECT_ID +"=?";

			myDataBase.update(databaseField.TABLE_SETTINGS_PROJECT_STATUS_INFO, cv, whereClause, new String[]{projectId});
		}catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * accessTime must be a decimal millisecond value, because getMailAttachmentCacheList parses it
	 * with Long.parseLong when it ages entries out.
	 */
	public void updateMailAttachmentCache(String attachmentId, String accessTime) {
		try{
			ContentValues cv = new ContentValues();
			cv.put(databaseField.MAIL_ATTACHMENT_CACHE_ACCESS_TIME, accessTime);

			String whereClause =databaseField.MAIL_ATTACHMENT_CACHE_ATTACHMENT_ID +"=?";

			myDataBase.update(databaseField.TABLE_MAIL_ATTACHMENT_CACHE, cv, whereClause, new String[]{attachmentId});
		}catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The model is serialised again with Gson and stored as default-charset bytes, the form
	 * getDraftMailDetail decodes. The row must match the draft id, user and project all together.
	 */
	public void updateDraftMail(String draftId, String userId, String projectId, String creationDate, String mailtype, String subject, 
			String fromUser, String toUser, String attachment, String metaData, MailDetailModel object, boolean isConfidential) {
		try{
			ContentValues cv = new ContentValues();
			cv.put(databaseField.DRAFT_MAIL_CREATION_DATE, creationDate);
			cv.put(databaseField.DRAFT_MAIL_MAIL_TYPE, mailtype);
			cv.put(databaseField.DRAFT_MAIL_SUBJECT, subject);
			cv.put(databaseField.DRAFT_MAIL_FROM_USER, fromUser);
			cv.put(databaseField.DRAFT_MAIL_TO_USER, toUser);
			cv.put(databaseField.DRAFT_MAIL_ATTACHMENT, attachment);
			cv.put(databaseField.DRAFT_MAIL_METADATA, metaData);
			cv.put(databaseField.DRAFT_MAIL_IS_CONFIDENTIAL, isConfidential);

			Gson gson = new Gson();
			String mailDetailStream = gson.toJson(object);

			// The bytes come from plain getBytes(), so encode and decode must keep using the same
			// charset for the JSON to survive.
			cv.put(databaseField.DRAFT_MAIL_MODEL_OBJECT, mailDetailStream.getBytes());

			String whereClause = databaseField.DRAFT_MAIL_ID +"=? AND "+
					databaseField.DRAFT_MAIL_USER_ID +"=? AND "+
					databaseField.DRAFT_MAIL_PROJECT_ID+"=?";

			String[] whereArgs = new String[]{draftId, userId, projectId};

			myDataBase.update(databaseField.TABLE_DRAFT_MAIL, cv, whereClause, whereArgs);
		}catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Rewrites every column, including the three key columns with their unchanged values, on the
	 * row matched by type, type id and attachment id. Nothing is inserted when no row matches.
	 */
	public void updateMarkedUpDetail(String type, String typeId, String attachmentId, String attachmentFilePath, 
			String markedUpFileName, String markedUpFilePath) {
		try{
			ContentValues cv = new ContentValues();
			cv.put(databaseField.MARKED_UP_DETAIL_TYPE, type);
			cv.put(databaseField.MARKED_UP_DETAIL_TYPE_ID, typeId);
			cv.put(databaseField.MARKED_UP_DETAIL_ATTACHMENT_ID, attachmentId);
			cv.put(databaseField.MARKED_UP_DETAIL_ATTACHMENT_FILE_PATH, attachmentFilePath);
			cv.put(databaseField.MARKED_UP_DETAIL_MARKED_UP_FILE_NAME, markedUpFileName);
			cv.put(databaseField.MARKED_UP_DETAIL_MARKED_UP_FILE_PATH, markedUpFilePath);
			String whereClause = databaseField.MARKED_UP_DETAIL_TYPE+"=? AND "+
					databaseField.MARKED_UP_DETAIL_TYPE_ID+"=? AND "+
					databaseField.MARKED_UP_DETAIL_ATTACHMENT_ID+"=?";
			String[] whereArgs = new String[]{type, typeId, attachmentId};

			myDataBase.update(databaseField.TABLE_MARKED_UP_DETAIL, cv, whereClause, whereArgs);
		}catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Updates status and name for one project and type. isMailDistributionTypeAdded tells whether
	 * a row exists to update.
	 */
	public void updateMailDistribution(String projectId, String typeId, String typeName, String enableStatus) {
		try{
			ContentValues cv = new ContentValues();
			cv.put(databaseField.MAIL_DISTRIBUTION_DISTRIBUTION_STATUS, enableStatus);
			cv.put(databaseField.MAIL_DISTRIBUTION_TYPE_NAME, typeName);

			String whereClause = databaseField.MAIL_DISTRIBUTION_PROJECT_ID +"=? AND "+
					databaseField.MAIL_DISTRIBUTION_TYPE_ID+"=?";
			String[] whereArgs = new String[]{projectId ,typeId};

			myDataBase.update(databaseField.TABLE_MAIL_DISTRIBUTION, cv, whereClause, whereArgs);
		}catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Appends a new draft whose id SQLite assigns. The model object goes in as Gson JSON bytes,
	 * the same form updateDraftMail writes.
	 */
	public void insertDraftMail(String userId, String projectId, String creationDate, String mailtype, String subject, 
			String fromUser, String toUser, String attachment, String metaData, MailDetailModel object, boolean isConfidential) {
		try{
			ContentValues cv = new ContentValues();
			cv.put(databaseField.DRAFT_MAIL_USER_ID, userId);
			cv.put(databaseField.DRAFT_MAIL_PROJECT_ID, projectId);
			cv.put(databaseField.DRAFT_MAIL_CREATION_DATE, creationDate);
			cv.put(databaseField.DRAFT_MAIL_MAIL_TYPE, mailtype);
			cv.put(databaseField.DRAFT_MAIL_SUBJECT, subject);
			cv.put(databaseField.DRAFT_MAIL_FROM_USER, fromUser);
			cv.put(databaseField.DRAFT_MAIL_TO_USER, toUser);
			cv.put(databaseField.DRAFT_MAIL_ATTACHMENT, attachment);
			cv.put(databaseField.DRAFT_MAIL_METADATA, metaData);
			cv.put(databaseField.DRAFT_MAIL_IS_CONFIDENTIAL, isConfidential);
			Gson gson = new Gson();
			String mailDetailStream = gson.toJson(object);
			cv.put(databaseField.DRAFT_MAIL_MODEL_OBJECT, mailDetailStream.getBytes());

			myDataBase.insert(databaseField.TABLE_DRAFT_MAIL, null, cv);
		}catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Appends a status row. Calling it twice for one project and status leaves duplicate rows.
	 */
	public void insertSettingsProjectStatusInfo(String projectId, String projectShortName, String servisStatus, String serviceStatusId) {
		try{

			ContentValues cv = new ContentValues();
			cv.put(databaseField.SETTINGS_PROJECT_STATUS_INFO_PROJECT_ID, projectId);
			cv.put(databaseField.SETTINGS_PROJECT_STATUS_INFO_PROJECT_SHORT_NAME, projectShortName);
			cv.put(databaseField.SETTINGS_PROJECT_STATUS_INFO_STATUS_ID, serviceStatusId);
			cv.put(databaseField.SETTINGS_PROJECT_STATUS_INFO_STATUS_NAME, servisStatus);

			myDataBase.insert(databaseField.TABLE_SETTINGS_PROJECT_STATUS_INFO, null, cv);
		}catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Appends one login user row. getLoginUserOrganizationId reads only the first row, so
	 * deleteLoginUserInfo should run first or an older row will keep winning.
	 */
	public void insertLoginUserInfo(String division, String faxNumber, String mobileNumber,
			String organizationName, String organizationId, String orgPostalAddressLine, String orgPostalCity,
			String orgPostalCountry, String orgalPostalCode, String orgPostalState, String phone, String jobTitle,
			String userFirstName, String userLastName, String userId, String userPostalAddressLine,
			String userPostalCity, String userPostalCountry, String userPostalCode, String userPostalState,
			String userTitle) {
		try{
			ContentValues cv = new ContentValues();

			cv.put(databaseField.LOGIN_USER_INFO_DIVISION, division);
			cv.put(databaseField.LOGIN_USER_INFO_FAX, faxNumber);
			cv.put(databaseField.LOGIN_USER_INFO_MOBILE, mobileNumber);
			cv.put(databaseField.LOGIN_USER_INFO_ORG_NAME, organizationName);
			cv.put(databaseField.LOGIN_USER_INFO_ORG_ID, organizationId);
			cv.put(databaseField.LOGIN_USER_INFO_ORG_POSTAL_ADDRESS_LINE, orgPostalAddressLine);
			cv.put(databaseField.LOGIN_USER_INFO_ORG_POSTAL_CITY, orgPostalCity);
			cv.put(databaseField.LOGIN_USER_INFO_ORG_POSTAL_COUNTRY, orgPostalCountry);
			cv.put(databaseField.LOGIN_USER_INFO_ORG_POSTAL_CODE, orgalPostalCode);
			cv.put(databaseField.LOGIN_USER_INFO_ORG_POSTAL_STATE, orgPostalState);
			cv.put(databaseField.LOGIN_USER_INFO_PHONE, phone);
			cv.put(databaseField.LOGIN_USER_INFO_JOB_TITLE, jobTitle);
			cv.put(databaseField.LOGIN_USER_INFO_USER_FIRST_NAME, userFirstName);
			cv.put(databaseField.LOGIN_USER_INFO_USER_ID, userId);
			cv.put(databaseField.LOGIN_USER_INFO_USER_LAST_NAME, userLastName);
			cv.put(databaseField.LOGIN_USER_INFO_USER_POSTAL_ADDRESS_LINE, userPostalAddressLine);
			cv.put(databaseField.LOGIN_USER_INFO_USER_POSTAL_CITY, userPostalCity);
			cv.put(databaseField.LOGIN_USER_INFO_USER_POSTAL_COUNTRY, userPostalCountry);
			cv.put(databaseField.LOGIN_USER_INFO_USER_POSTAL_CODE, userPostalCode);
			cv.put(databaseField.LOGIN_USER_INFO_USER_POSTAL_STATE, userPostalState);
			cv.put(databaseField.LOGIN_USER_INFO_USER_TITLE, userTitle);

			myDataBase.insert(databaseField.TABLE_LOGIN_USER_INFO, null, cv);
		}catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * isFavorite 0 stores the row as cached, which the eviction and count methods act on, and 1
	 * stores it as a favourite, which they leave alone.
	 */
	public void insertDocumentDetail(String projectId, String docId, String docNo, String title, String status, String author, 
			String docDate, String revision, String docDisciplie, String docFilePath, String response, int isFavorite, boolean isConfidential) {
		try{
			ContentValues cv = new ContentValues();
			cv.put(databaseField.DOCUMENT_DETAIL_PROJECT_ID, projectId);
			cv.put(databaseField.DOCUMENT_DETAIL_DOC_ID, docId);
			cv.put(databaseField.DOCUMENT_DETAIL_DOC_NO, docNo);
			cv.put(databaseField.DOCUMENT_DETAIL_DOC_TITLE, title);
			cv.put(databaseField.DOCUMENT_DETAIL_DOC_STATUS, status);
			cv.put(databaseField.DOCUMENT_DETAIL_DOC_AUTHOR, author);
			cv.put(databaseField.DOCUMENT_DETAIL_DOC_DATE, docDate);
			cv.put(databaseField.DOCUMENT_DETAIL_DOC_REVISION, revision);
			cv.put(databaseField.DOCUMENT_DETAIL_DOC_DISCIPLINE, docDisciplie);
			cv.put(databaseField.DOCUMENT_DETAIL_DOC_FILE, docFilePath);
			cv.put(databaseField.DOCUMENT_DETAIL_DOC_RESPONSE, response);
			cv.put(databaseField.DOCUMENT_DETAIL_DOC_IS_FAVORITE, isFavorite);
			cv.put(databaseField.DOCUMENT_DETAIL_DOC_IS_CONFIDENTIAL, isConfidential);

			myDataBase.insert(databaseField.TABLE_DOCUMENT_DETAIL, null, cv);
		}catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Appends one document attachment row for the mail. The response stored here is what
	 * getResponseFromDocAttachmentDetail returns.
	 */
	public void insertMailDocumentAttachmentDetail(String mailId, String attachmentId, String registerdAs, String documentId,
			String documentNumber, String title, String status, String revision, int isFavorite, int isCached, String response) {
		try{
			ContentValues cv = new ContentValues();
			cv.put(databaseField.MAIL_DOCUMENT_ATTACHMENT_DETAIL_MAIL_ID, mailId);
			cv.put(databaseField.MAIL_DOCUMENT_ATTACHMENT_DETAIL_ATTACHMENT_ID, attachmentId);
			cv.put(databaseField.MAIL_DOCUMENT_ATTACHMENT_DETAIL_REGISTERED_AS, registerdAs);
			cv.put(databaseField.MAIL_DOCUMENT_ATTACHMENT_DETAIL_DOCUMENT_ID, documentId);
			cv.put(databaseField.MAIL_DOCUMENT_ATTACHMENT_DETAIL_DOCUMENT_NO, documentNumber);
			cv.put(databaseField.MAIL_DOCUMENT_ATTACHMENT_DETAIL_TITILE, title);
			cv.put(databaseField.MAIL_DOCUMENT_ATTACHMENT_DETAIL_REVISION, revision);
			cv.put(databaseField.MAIL_DOCUMENT_ATTACHMENT_DETAIL_IS_FAVORITE, isFavorite);
			cv.put(databaseField.MAIL_DOCUMENT_ATTACHMENT_DETAIL_IS_CACHED, isCached);
			cv.put(databaseField.MAIL_DOCUMENT_ATTACHMENT_DETAIL_DOC_RESPONSE, response);

			myDataBase.insert(databaseField.TABLE_MAIL_DOCUMENT_ATTACHMENT_DETAIL, null, cv);
		}catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * isFavorite 0 makes the row part of the mail cache that eviction trims, and 1 keeps it as a
	 * favourite. mailboxType is the value getCacheMailList filters on.
	 */
	public void insertMailDetail(String projectId, String mailNumber, String mailId, String subject, String type, String date, String status, String toUser, String toUserOrg, 
			String fromUser, String fromUserOrg, String response, int isFavorite, String attachmentStatus, int mailboxType, boolean isConfidential) {
		try{
			ContentValues cv = new ContentValues();
			cv.put(databaseField.MAIL_DETAIL_PROJECT_ID, projectId);
			cv.put(databaseField.MAIL_DETAIL_MAIL_NO, mailNumber);
			cv.put(databaseField.MAIL_DETAIL_MAIL_ID, mailId);
			cv.put(databaseField.MAIL_DETAIL_SUBJECT, subject);
			cv.put(databaseField.MAIL_DETAIL_TYPE, type);
			cv.put(databaseField.MAIL_DETAIL_DATE, date);
			cv.put(databaseField.MAIL_DETAIL_STATUS, status);
			cv.put(databaseField.MAIL_DETAIL_TO_USER, toUser);
			cv.put(databaseField.MAIL_DETAIL_TO_USER_ORG, toUserOrg);
			cv.put(databaseField.MAIL_DETAIL_FROM_USER, fromUser);
			cv.put(databaseField.MAIL_DETAIL_FROM_USER_ORG, fromUserOrg);
			cv.put(databaseField.MAIL_DETAIL_RESPONSE, response);
			cv.put(databaseField.MAIL_DETAIL_IS_FAVORITE, isFavorite);
			cv.put(databaseField.MAIL_DETAIL_HAS_ATTACHMENT, attachmentStatus);
			cv.put(databaseField.MAIL_DETAIL_MAILBOX_TYPE, mailboxType);
			cv.put(databaseField.MAIL_DETAIL_IS_CONFIDENTIAL, isConfidential);

			myDataBase.insert(databaseField.TABLE_MAIL_DETAIL, null, cv);
		}catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Many parameters are Strings in an order that differs from the column order below, so
	 * swapping two arguments still compiles and silently lands in the wrong columns.
	 */
	public void insertProjectInfo(String addrLine, String city, String country, String descrip, String pAddrLine, String pCity, String pCountry,
			String pPostCode, String pstate, String syncTim, String active, String shrtName, String id, String conStatus, String hidden, String status, String statusId,
			String ownerOrgId, String grantMobileApp, String mdm) {
		try{
			ContentValues cv = new ContentValues();

			cv.put(databaseField.PROJECT_DESCRIPTION, descrip);
			cv.put(databaseField.PROJECT_COUNTRY, country);
			cv.put(databaseField.PROJECT_CITY, city);
			cv.put(databaseField.PROJECT_ADDRESSLINE, addrLine);
			cv.put(databaseField.POSTAL_STATE, pstate);
			cv.put(databaseField.POSTAL_POST_CODE, pPostCode);
			cv.put(databaseField.POSTAL_COUNTRY, pCountry);
			cv.put(databaseField.POSTAL_CITY, pCity);
			cv.put(databaseField.POSTAL_ADDRESS_LINE, pAddrLine);
			cv.put(databaseField.SYNC_TIME, syncTim);
			cv.put(databaseField.ACTIVE, active);
			cv.put(databaseField.PROJECT_SHORT_NAME, shrtName);
			cv.put(databaseField.PROJECT_ID, id);
			cv.put(databaseField.DISCONNECTION_STATUS, conStatus);
			cv.put(databaseField.HIDDEN, hidden);
			cv.put(databaseField.STATUS, status);
			cv.put(databaseField.STATUS_ID, statusId);
			cv.put(databaseField.PROJECT_OWNER_ORGANIZATION_ID, ownerOrgId);
			cv.put(databaseField.GRANTED_MOBILE_APP_ACCESS, grantMobileApp);
			cv.put(databaseField.MDM_REQUIRED, mdm);

			myDataBase.insert(databaseField.TABLE_PROJECTS, null, cv);
		}catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Records when an attachment was cached. accessTime must be a decimal millisecond string for
	 * the ten-day expiry check to parse.
	 */
	public void insertMailAttachmentCache(String attachmentId, String fileName, String accessTime) {
		try{	
			ContentValues cv = new ContentValues();
			cv.put(databaseField.MAIL_ATTACHMENT_CACHE_ATTACHMENT_ID, attachmentId);
			cv.put(databaseField.MAIL_ATTACHMENT_CACHE_FILE_NAME, fileName);
			cv.put(databaseField.MAIL_ATTACHMENT_CACHE_ACCESS_TIME, accessTime);

			myDataBase.insert(databaseField.TABLE_MAIL_ATTACHMENT_CACHE, null, cv);
		}catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Appends one task count row. deleteTask clears the table before a full refresh.
	 */
	public void insertTasksInfo(String projectId, String featureName, String count, String typeCount, String typeName) {
		try{
			ContentValues cv = new ContentValues();

			cv.put(databaseField.TASKS_PROJECT_ID, projectId);
			cv.put(databaseField.TASKS_FEATURE_NAME, featureName);
			cv.put(databaseField.TASKS_TOTAL_COUNT, count);
			cv.put(databaseField.TASKS_TYPE_COUNT, typeCount);
			cv.put(databaseField.TASKS_TYPE_NAME, typeName);

			myDataBase.insert(databaseField.TABLE_TASKS, null, cv);
		}catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Writes the searchable and value schema field columns, which exist only after
	 * alterMailSearchSchema has run on older files.
	 */
	public void insertMailSchemaSearch(String projectId, String resultFieldsSortable, String dataType, String fieldName,
			String identifier, String schemaValues, boolean isSearchable, String valueSchemaField) {
		try{
			ContentValues cv = new ContentValues();
			cv.put(databaseField.MAIL_SCHEMA_SEARCH_PROJECT_ID, projectId);
			cv.put(databaseField.MAIL_SCHEMA_SEARCH_SEARCH_RESULT_FIELD_SORTABLE, resultFieldsSortable);
			cv.put(databaseField.MAIL_SCHEMA_SEARCH_DATA_TYPE, dataType);
			cv.put(databaseField.MAIL_SCHEMA_SEARCH_FIELDNAME, fieldName);
			cv.put(databaseField.MAIL_SCHEMA_SEARCH_IDENTIFIER, identifier);
			cv.put(databaseField.MAIL_SCHEMA_SEARCH_SCHEMA_VALUES, schemaValues);
			cv.put(databaseField.MAIL_SCHEMA_SEARCH_SEARCHABLE_FIELD, isSearchable);
			cv.put(databaseField.MAIL_SCHEMA_SEARCH_VALUE_SCHEMA_FIELD, valueSchemaField);

			myDataBase.insert(databaseField.TABLE_MAIL_SCHEMA_SEARCH, null, cv);
		}catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Writes the two mandatory rule columns added by alterMailCreationMandatoryRules.
	 */
	public void insertMailSchemaEntityCreation(String projectId, String entityFieldMandatoryStatus, String dataType, 
			String fieldName, String identifier, String schemaValues, String mRuleIdentifier, String mRuleId) {
		try{
			ContentValues cv = new ContentValues();
			cv.put(databaseField.MAIL_SCHEMA_ENTITY_CREATION_PROJECT_ID, projectId);
			cv.put(databaseField.MAIL_SCHEMA_ENTITY_CREATION_ENTITY_FIELD_MANDATORY_STATUS, entityFieldMandatoryStatus);
			cv.put(databaseField.MAIL_SCHEMA_ENTITY_CREATION_DATA_TYPE, dataType);
			cv.put(databaseField.MAIL_SCHEMA_ENTITY_CREATION_FIELD_NAME, fieldName);
			cv.put(databaseField.MAIL_SCHEMA_ENTITY_CREATION_IDENTIFIER, identifier);
			cv.put(databaseField.MAIL_SCHEMA_ENTITY_CREATION_SCHEMAVALUES, schemaValues);
			cv.put(databaseField.MAIL_SCHEMA_ENTITY_CREATION_MANDATORY_RULE_IDENTIFIER, mRuleIdentifier);
			cv.put(databaseField.MAIL_SCHEMA_ENTITY_CREATION_MANDATORY_RULE_ID, mRuleId);

			myDataBase.insert(databaseField.TABLE_MAIL_SCHEMA_ENTITY_CREATION, null, cv);

		}catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Appends a distribution row. Callers check isMailDistributionTypeAdded first to avoid
	 * duplicates for the same project and type.
	 */
	public void insertMailDistribution(String projectId, String distributionTypeId, String distributionTypeName,
			String distributionStatus) {

		try{
			ContentValues cv = new ContentValues();
			cv.put(databaseField.MAIL_DISTRIBUTION_PROJECT_ID, projectId);
			cv.put(databaseField.MAIL_DISTRIBUTION_TYPE_ID, distributionTypeId);
			cv.put(databaseField.MAIL_DISTRIBUTION_TYPE_NAME, distributionTypeName);
			cv.put(databaseField.MAIL_DISTRIBUTION_DISTRIBUTION_STATUS,distributionStatus);

			myDataBase.insert(databaseField.TABLE_MAIL_DISTRIBUTION, null, cv);

		}catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The userId argument is written to the mail id column, the one that the per-mail lookups and
	 * deletes match. schemaValues is stored as Gson JSON bytes.
	 */
	public void insertMailSchemaCustomFields(String projectId, String mailTypes, String dataType,
			String fieldMandatoryStatus, String identifier, String userId, String fieldType, SchemaValuesModel schemaValues) {

		try{
			ContentValues cv = new ContentValues();
			cv.put(databaseField.MAIL_SCHEMA_CUSTOM_FIELDS_PROJECT_ID, projectId);
			cv.put(databaseField.MAIL_SCHEMA_CUSTOM_FIELDS_MAIL_TYPE_ID, mailTypes);
			cv.put(databaseField.MAIL_SCHEMA_CUSTOM_FIELDS_DATA_TYPE, dataType);
			cv.put(databaseField.MAIL_SCHEMA_CUSTOM_FIELDS_IDENTIFIER, identifier);
			cv.put(databaseField.MAIL_SCHEMA_CUSTOM_FIELDS_ENTITY_FIELD_MANDATORY_STATUS, fieldMandatoryStatus);
			cv.put(databaseField.MAIL_SCHEMA_CUSTOM_FIELDS_MAIL_ID,userId);
			cv.put(databaseField.MAIL_SCHEMA_CUSTOM_FIELDS_FIELD_TYPE,fieldType);
			cv.put(databaseField.MAIL_SCHEMA_CUSTOM_FIELDS_SCHEMA_VALUES_MODEL,new Gson().toJson(schemaValues).getBytes());

			myDataBase.insert(databaseField.TABLE_MAIL_SCHEMA_CUSTOM_FIELDS, null, cv);

		}catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Restricted field counterpart of insertMailSchemaCustomFields, with the same column mapping
	 * and JSON-bytes storage.
	 */
	public void insertMailSchemaRestrictedFields(String projectId, String mailTypes, String dataType,
			String fieldMandatoryStatus, String identifier, String userId, 
			String fieldType, SchemaValuesModel schemaValues) {

		try{
			ContentValues cv = new ContentValues();

			cv.put(databaseField.MAIL_SCHEMA_RESTRICTED_FIELDS_PROJECT_ID, projectId);
			cv.put(databaseField.MAIL_SCHEMA_RESTRICTED_FIELDS_MAIL_TYPE_ID, mailTypes);
			cv.put(databaseField.MAIL_SCHEMA_RESTRICTED_FIELDS_DATA_TYPE, dataType);
			cv.put(databaseField.MAIL_SCHEMA_RESTRICTED_FIELDS_IDENTIFIER, identifier);
			cv.put(databaseField.MAIL_SCHEMA_RESTRICTED_FIELDS_ENTITY_FIELD_MANDATORY_STATUS, fieldMandatoryStatus);
			cv.put(databaseField.MAIL_SCHEMA_RESTRICTED_FIELDS_MAIL_ID,userId);
			cv.put(databaseField.MAIL_SCHEMA_RESTRICTED_FIELDS_FIELD_TYPE,fieldType);
			cv.put(databaseField.MAIL_SCHEMA_RESTRICTED_FIELDS_SCHEMA_VALUES_MODEL,new Gson().toJson(schemaValues).getBytes());

			myDataBase.insert(databaseField.TABLE_MAIL_SCHEMA_RESTRICTED_FIELDS, null, cv);

		}catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Appends a marked-up record. Calling it again for an existing type, type id and attachment id
	 * adds a duplicate, so existing rows are changed through updateMarkedUpDetail.
	 */
	public void insertMarkedUpDetail(String type, String typeId, String attachmentId, String attachmentFilePath, 
			String markedUpFileName, String markedUpFilePath) {
		try{
			ContentValues cv = new ContentValues();
			cv.put(databaseField.MARKED_UP_DETAIL_TYPE, type);
			cv.put(databaseField.MARKED_UP_DETAIL_TYPE_ID, typeId);
			cv.put(databaseField.MARKED_UP_DETAIL_ATTACHMENT_ID, attachmentId);
			cv.put(databaseField.MARKED_UP_DETAIL_ATTACHMENT_FILE_PATH, attachmentFilePath);
			cv.put(databaseField.MARKED_UP_DETAIL_MARKED_UP_FILE_NAME, markedUpFileName);
			cv.put(databaseField.MARKED_UP_DETAIL_MARKED_UP_FILE_PATH, markedUpFilePath);

			myDataBase.insert(databaseField.TABLE_MARKED_UP_DETAIL, null, cv);

		}catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Writes the schema values field column added by alterDocumentSchema.
	 * getDocumentCreationSchema filters on that column.
	 */
	public void insertDocumentSchemaEntityCreation(String projectId, String entityFieldMandatoryStatus, String dataType, String fieldName,
			String identifier, String schemaValues, String schemaValuesField) {

		try{
			ContentValues cv = new ContentValues();
			cv.put(databaseField.DOCUMENT_SCHEMA_ENTITY_CREATION_PROJECT_ID, projectId);
			cv.put(databaseField.DOCUMENT_SCHEMA_ENTITY_CREATION_ENTITY_FIELD_MANDATORY_STATUS,entityFieldMandatoryStatus);
			cv.put(databaseField.DOCUMENT_SCHEMA_ENTITY_CREATION_DATA_TYPE, dataType);
			cv.put(databaseField.DOCUMENT_SCHEMA_ENTITY_CREATION_FIELD_NAME, fieldName);
			cv.put(databaseField.DOCUMENT_SCHEMA_ENTITY_CREATION_IDENTIFIER,identifier);
			cv.put(databaseField.DOCUMENT_SCHEMA_ENTITY_CREATION_SCHEMAVALUES,schemaValues);
			cv.put(databaseField.DOCUMENT_SCHEMA_ENTITY_CREATION_SCHEMAVALUES_FIELD,schemaValuesField);

			myDataBase.insert(databaseField.TABLE_DOCUMENT_SCHEMA_ENTITY_CREATION, null, cv);

		}catch (Exception e) {
			e.printStackTrace();
		} 

	}

	/**
	 * Writes the two columns added by alterDocumentSearchSchema alongside the search schema
	 * fields.
	 */
	public void insertDocumentSchemaSearch(String projectId, String resultFieldsSortable, String dataType, String fieldName,
			String identifier, String schemaValues, boolean isSearchable, String valueSchemaField) {
		try{
			ContentValues cv = new ContentValues();
			cv.put(databaseField.DOCUMENT_SCHEMA_SEARCH_PROJECT_ID, projectId);
			cv.put(databaseField.DOCUMENT_SCHEMA_SEARCH_SEARCH_RESULT_FIELD_SORTABLE, resultFieldsSortable);
			cv.put(databaseField.DOCUMENT_SCHEMA_SEARCH_DATA_TYPE, dataType);
			cv.put(databaseField.DOCUMENT_SCHEMA_SEARCH_FIELDNAME, fieldName);
			cv.put(databaseField.DOCUMENT_SCHEMA_SEARCH_IDENTIFIER, identifier);
			cv.put(databaseField.DOCUMENT_SCHEMA_SEARCH_SCHEMA_VALUES, schemaValues);
			cv.put(databaseField.DOCUMENT_SCHEMA_SEARCH_SEARCHABLE_FIELD,isSearchable);
			cv.put(databaseField.DOCUMENT_SCHEMA_SEARCH_VALUE_SCHEMA_FIELD,valueSchemaField);

			myDataBase.insert(databaseField.TABLE_DOCUMENT_SCHEMA_SEARCH, null, cv);
		}catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Appends one directory entry. deleteDirectoryUser clears the table before a refill.
	 */
	public void insertDirectoryUser(String name, String userId, String phone, String fax, String address, String jobTitle,
			String orgName, String orgId,String divName, String searchResultType, String groupName, String groupId) {

		try{
			ContentValues cv = new ContentValues();

			cv.put(databaseField.DIRECTORY_USER_NAME, name);
			cv.put(databaseField.DIRECTORY_USER_ID, userId);
			cv.put(databaseField.DIRECTORY_PROJECT_PHONE, phone);
			cv.put(databaseField.DIRECTORY_PROJECT_FAX, fax);
			cv.put(databaseField.DIRECTORY_PROJECT_ADDRESS, address);
			cv.put(databaseField.DIRECTORY_JOBTITLE, jobTitle);
			cv.put(databaseField.DIRECTORY_ORGANIZATION_NAME, orgName);
			cv.put(databaseField.DIRECTORY_ORGANIZATION_ID, orgId);
			cv.put(databaseField.DIRECTORY_DIVISION_NAME, divName);
			cv.put(databaseField.DIRECTORY_SEARCH_RESULT_TYPE, searchResultType);
			cv.put(databaseField.DIRECTORY_GROUP_NAME, groupName);
			cv.put(databaseField.DIRECTORY_GROUP_ID, groupId);

			myDataBase.insert(databaseField.TABLE_DIRECTORY, null, cv);
		}catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Queues a mail in the outbox. The category column requires alterMailCategoryColumnInOutbox on
	 * files that lack it, otherwise the insert fails and the error is only printed.
	 */
	public void insertOutBoxMailInfo(String localFile, int attachmentCount, String toUser, String subject, 
			String mailType, String projectId, String mailData, String creationDate, String mailCategory) {
		try{
			ContentValues cv = new ContentValues();
			cv.put(databaseField.OUT_BOX_ATTACHMENT_COUNT, attachmentCount);
			cv.put(databaseField.OUT_BOX_TO_USER, toUser);
			cv.put(databaseField.OUT_BOX_SUBJECT, subject);
			cv.put(databaseField.OUT_BOX_MAIL_TYPE, mailType);
			cv.put(databaseField.OUT_BOX_PROJECT_ID, projectId);
			cv.put(databaseField.OUT_BOX_MAIL_DATA, mailData);
			cv.put(databaseField.OUT_BOX_CREATION_DATE, creationDate);
			cv.put(databaseField.OUT_BOX_LOCAL_FILE, localFile);
			cv.put(databaseField.OUT_BOX_MAIL_CATEGORY, mailCategory);
			
			myDataBase.insert(databaseField.TABLE_OUT_BOX, null, cv);
		}catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Appends one reply schema field for a mail. The schema values are stored as plain text.
	 */
	public  void insertReplyMailSchema(String projectId, String mailId, String entityFieldMandatoryStatus, String dataType,
			String fieldName, String identifier, String schemaValues) {
		try{
			ContentValues cv = new ContentValues();

			cv.put(databaseField.MAIL_SCHEMA_REPLY_PROJECT_ID, projectId);
			cv.put(databaseField.MAIL_SCHEMA_REPLY_MAIL_ID, mailId);
			cv.put(databaseField.MAIL_SCHEMA_REPLY_ENTITY_FIELD_MANDATORY_STATUS, entityFieldMandatoryStatus);
			cv.put(databaseField.MAIL_SCHEMA_REPLY_DATA_TPE, dataType);
			cv.put(databaseField.MAIL_SCHEMA_REPLY_FIELD_NAME, fieldName);
			cv.put(databaseField.MAIL_SCHEMA_REPLY_IDENTIFIER, identifier);
			cv.put(databaseField.MAIL_SCHEMA_REPLY_SCHEMA_VALUES, schemaValues);

			myDataBase.insert(databaseField.TABLE_MAIL_SCHEMA_REPLY, null, cv);
		}catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Forward counterpart of insertReplyMailSchema.
	 */
	public  void insertForwardMailSchema(String projectId, String mailId, String entityFieldMandatoryStatus, String dataType,
			String fieldName,  String identifier, String schemaValues) {
		try{
			ContentValues cv = new ContentValues();

			cv.put(databaseField.MAIL_SCHEMA_FORWARD_PROJECT_ID, projectId);
			cv.put(databaseField.MAIL_SCHEMA_FORWARD_MAIL_ID, mailId);
			cv.put(databaseField.MAIL_SCHEMA_FORWARD_ENTITY_FIELD_MANDATORY_STATUS, entityFieldMandatoryStatus);
			cv.put(databaseField.MAIL_SCHEMA_FORWARD_DATA_TPE, dataType);
			cv.put(databaseField.MAIL_SCHEMA_FORWARD_FIELD_NAME, fieldName);
			cv.put(databaseField.MAIL_SCHEMA_FORWARD_IDENTIFIER, identifier);
			cv.put(databaseField.MAIL_SCHEMA_FORWARD_SCHEMA_VALUES, schemaValues);

			myDataBase.insert(databaseField.TABLE_MAIL_SCHEMA_FORWARD, null, cv);
		}catch (Exception e) {
			e.printStackTrace();
		}
	}	
	
	/********** Method for copying database to sdcard**********/
	public void copyDatabaseToSdCard() {
		// Copies the raw database file byte for byte to a fixed file name at the root of external
		// storage. The source path is built from the package name instead of getDatabasePath.
		try {

			File file = new File("/data/data/" + context.getPackageName()
					+ "/databases/" + DATABASE_NAME);
			if (file.exists()) {

				File dbFile = new File(Environment
						.getExternalStorageDirectory().getAbsoluteFile()
						+ "/soldenorDatabase" + ".db");
				// createNewFile does nothing if the file already exists. The FileOutputStream that
				// follows truncates it, so every call overwrites the previous copy.
				dbFile.createNewFile();

				InputStream is = new FileInputStream(file);
				OutputStream os = new FileOutputStream(dbFile);

				byte[] buffer = new byte[1024];

				int length;

				// Same 1024-byte chunked copy as copyDataBase. It reads until the input reports no
				// more data.
				while ((length = is.read(buffer)) > 0) {
					os.write(buffer, 0, length);
				}
				is.close();
				os.close();
			}

		}

		catch (FileNotFoundException e) {

			e.printStackTrace();
		}

		catch (IOException e) {

			e.printStackTrace();
		}
	}
}
