/*
 * Defines the table and column names and the SQL text for the app's SQLite database. The column
 * constants are concatenated into the CREATE TABLE strings and the seed INSERT statements. What
 * exists in the database file is therefore the string value of a constant, not its Java name. The
 * pdu and part sections use the column names of the platform's MMS pdu and part tables, while the
 * setting, lables, filters, log and spc_contacts tables hold the app's own data.
 */
package com.galmera.spc.db;

public class SpcDBConstants {
    // Database table
	public static final String PDU_TABLE = "pdu";
	public static final String PART_TABLE = "part";
	
	// The columns we are interested in from the database
	// pdu table
	public static final String PDU_ID_FIELD = "_id";
	public static final String PDU_THREAD_ID_FIELD = "thread_id";
	public static final String PDU_DATE_FIELD = "date";
	public static final String PDU_MESSAGE_BOX_FIELD = "msg_box";
	public static final String PDU_READ_FIELD = "read";
	public static final String PDU_MESSAGE_ID_FIELD = "m_id";
	public static final String PDU_SUBJECT_FIELD = "sub";
	public static final String PDU_SUBJECT_CHARSET_FIELD = "sub_cs";
	public static final String PDU_CONTENT_TYPE_FIELD = "ct_t";
	public static final String PDU_CONTENT_LOCATION_FIELD = "ct_l";
	public static final String PDU_EXPIRY_FIELD = "exp";
	public static final String PDU_MESSAGE_CLASS_FIELD = "m_cls";
	public static final String PDU_MESSAGE_TYPE_FIELD = "m_type";
	public static final String PDU_MMS_VERSION_FIELD = "v";
	public static final String PDU_MESSAGE_SIZE_FIELD = "m_size";
	public static final String PDU_PRIORITY_FIELD = "pri";
	public static final String PDU_READ_REPORT_FIELD = "rr";
	public static final String PDU_REPORT_ALLOWED_FIELD = "rpt_a";
	public static final String PDU_RESPONSE_STATUS_FIELD = "resp_st";
	public static final String PDU_STATUS_FIELD = "st";
	public static final String PDU_TRANSACTION_ID_FIELD = "tr_id";
	public static final String PDU_RETRIEVE_STATUS_FIELD = "retr_st";
	public static final String PDU_RETRIEVE_TEXT_FIELD = "retr_txt";
	public static final String PDU_RETRIEVE_TEXT_CHARSET_FIELD = "retr_txt_cs";
	public static final String PDU_READ_STATUS_FIELD = "read_status";
	public static final String PDU_CONTENT_CLASS_FIELD = "ct_cls";
	public static final String PDU_RESPONSE_TEXT_FIELD = "resp_txt";
	public static final String PDU_DELIVERY_TIME_FIELD = "d_tm";
	public static final String PDU_DELIVERY_REPORT_FIELD = "d_rpt";
	
	

	// part table
	public static final String[] PART_PROJECTION = {
	    	"_id",
	    	"chset",
	        "cd",
	        "cid",
	        "cl",
	        "ct",
	        "fn",
	        "name",
	        "_data"
	 };
	
	/**
	 * These repeat several names from PART_PROJECTION as separate constants, so a renamed column
	 * has to change in both places.
	 */
	public static final String PART_ID_FIELD = "_id";
	public static final String PART_MSG_ID_FIELD = "mid";
	public static final String PART_SEQ_FIELD = "seq";
	public static final String PART_CONTENT_TYPE_FIELD = "ct";
	public static final String PART_NAME_FIELD = "name";
	public static final String PART_CHARSET_FIELD = "chset";
	public static final String PART_FILENAME_FIELD = "fn";
	public static final String PART_CONTENT_DISPOSITION_FIELD = "cd";
	public static final String PART_CONTENT_ID_FIELD = "cid";
	public static final String PART_CONTENT_LOCATION_FIELD = "cl";
	public static final String PART_CT_START_FIELD = "ctt_s";
	public static final String PART_CT_TYPE_FIELD = "ctt_t";
	public static final String PART_DATA_FIELD = "_data";
			
	public static final String SETTING_TABLE = "setting";
	/**
	 * The stored table name is this exact value, spelled as given; databases already created keep
	 * it, so changing the value here cuts off access to their table.
	 */
	public static final String LABELS_TABLE = "lables";
	public static final String FILTERS_TABLE = "filters";
	public static final String LOG_TABLE = "log";
	public static final String SPC_CONTACT_TABLE = "spc_contacts";
	
	/**
	 * Used as the primary key column in DATABASE_CREATE_FILTERS_TABLE; the constant's name is
	 * spelled as given.
	 */
	public static final String FILTERS_TABLE_ID_FILED = "_id";
	public static final String FILTERS_TABLE_RESOURCEID_FIELD = "resource_id";
	public static final String FILTERS_TABLE_RESOURCETYPE_FIELD = "resource_type";
	public static final String FILTERS_TABLE_ACTIONTYPE_FIELD = "action_type";
	/**
	 * The filters table stores its label column as label_ID while the log table uses lable_ID, so
	 * each query must use its own table's constant.
	 */
	public static final String FILTERS_TABLE_LABELID_FIELD = "label_ID";
	public static final String FILTERS_TABLE_REGEX_FIELD = "regex";
	
	public static final String LABLES_TABLE_ID_FIELD = "_id";
	public static final String LABLES_TABLE_LABEL_FIELD = "label";
	public static final String LABLES_TABLE_TYPE_FIELD = "type";
	
	public static final String LOG_TABLE_ID_FIELD = "_id";
	public static final String LOG_TABLE_LOGTYPE_FIELD = "log_type";
	/**
	 * Stored as TEXT, so a value keeps the exact characters given, such as a leading zero or plus
	 * sign that INTEGER storage would drop.
	 */
	public static final String LOG_TABLE_RESOURCEID_FIELD = "resource_id";
	public static final String LOG_TABLE_RESOURCETYPE_FIELD = "resource_type";
	public static final String LOG_TABLE_TYPE_FIELD = "type";
	public static final String LOG_TABLE_CONTENT_FIELD = "content";
	/**
	 * INTEGER, so a millisecond timestamp such as System.currentTimeMillis() fits, since SQLite
	 * integers hold up to 8 bytes.
	 */
	public static final String LOG_TABLE_TIME_FIELD = "datetime";
	public static final String LOG_TABLE_LABLEID_FIELD = "lable_ID";
	//pdu id
	public static final String LOG_TABLE_PDU_ID = "pdu_id";
	//MMS STATUS
	public static final String LOG_TABLE_MMS_STATUS = "mms_status";
	
	public static final String SPC_CONTACT_ID_FIELD = "_id";
	/**
	 * The stored column is named by this exact value, which differs from the constant's name; code
	 * should refer to the constant rather than retype the column name.
	 */
	public static final String SPC_CONTACT_PEOPLEID_FIELD = "popeleid";
	public static final String SPC_CONTACT_PHONENUMBER_FIELD = "phonenumber";
	public static final String SPC_CONTACT_NAME_FIELD = "name";
	public static final String SPC_CONTACT_STATUS_FIELD = "status";
	public static final String SPC_CONTACT_NEW_STATUS_FIELD = "newstatus";
	
	public static final String SETTING_TABLE_ID_FIELD = "_id";
	public static final String SETTING_TABLE_BLACKCNT_FIELD = "black_cnt";
	public static final String SETTING_TABLE_CONVERSATIONCNT_FIELD = "conversation_cnt";
	public static final String SETTING_TABLE_LABELCNT_FIELD = "label_cnt";
	public static final String SETTING_TABLE_FILTERSCNT_FIELD = "filters_cnt";
	/**
	 * Column for the register code, which the setting seed insert fills with a fixed text value.
	 */
	public static final String SETTING_TABLE_REGISTER_CODE_FIELD = "pwz";
	
	/**
	 * Label names seeded into the lables table by the two label inserts further down.
	 */
	public static final String DEFAULT_CONVERSATION_LABEL = "conversation";
	public static final String DEFAULT_SPAM_LABEL = "spam";
	
	/**
	 * One row of four INTEGER counters plus the register code; DATABASE_INSERT_TO_SETTING_TABLE
	 * seeds that row with every counter at 0.
	 */
	public static final String DATABASE_CREATE_SETTING_TABLE = "create table " 
		 + SETTING_TABLE + " (" 
		 + SETTING_TABLE_ID_FIELD + " INTEGER PRIMARY KEY AUTOINCREMENT," 
		 + SETTING_TABLE_BLACKCNT_FIELD+ " INTEGER,"
		 + SETTING_TABLE_CONVERSATIONCNT_FIELD+ " INTEGER,"
		 + SETTING_TABLE_LABELCNT_FIELD + " INTEGER,"
		 + SETTING_TABLE_FILTERSCNT_FIELD + " INTEGER,"
		 + SETTING_TABLE_REGISTER_CODE_FIELD + " TEXT"
		 + ")";
	
	public static final String DATABASE_CREATE_FILTERS_TABLE = "create table " 
		 + FILTERS_TABLE + " ("
		 + FILTERS_TABLE_ID_FILED + " INTEGER PRIMARY KEY AUTOINCREMENT,"
		 + FILTERS_TABLE_RESOURCEID_FIELD + " TEXT,"	 
		 + FILTERS_TABLE_RESOURCETYPE_FIELD + " INTEGER,"
		 + FILTERS_TABLE_ACTIONTYPE_FIELD + " INTEGER,"
		 + FILTERS_TABLE_LABELID_FIELD + " INTEGER,"
		 + FILTERS_TABLE_REGEX_FIELD + " TEXT"
		 + ")";
	
	public static final String DATABASE_CREATE_LABLES_TABLE = "create table " 
		 + LABELS_TABLE + " ("
		 + LABLES_TABLE_ID_FIELD + " INTEGER PRIMARY KEY AUTOINCREMENT,"
		 + LABLES_TABLE_LABEL_FIELD + " TEXT,"
		 + LABLES_TABLE_TYPE_FIELD + " INTEGER"
		 +")";
	
	/**
	 * Ten columns, with mms_status and pdu_id last; those two are named by the constants above
	 * that lack the _FIELD suffix.
	 */
	public static final String DATABASE_CREATE_LOG_TABLE = "create table " 
		 + LOG_TABLE + " ("
		 + LOG_TABLE_ID_FIELD + " INTEGER PRIMARY KEY AUTOINCREMENT,"
		 + LOG_TABLE_LOGTYPE_FIELD + " INTEGER,"
		 + LOG_TABLE_RESOURCEID_FIELD + " TEXT,"
		 + LOG_TABLE_RESOURCETYPE_FIELD + " INTEGER,"
		 + LOG_TABLE_TYPE_FIELD + " INTEGER,"
		 + LOG_TABLE_CONTENT_FIELD + " TEXT,"
		 + LOG_TABLE_TIME_FIELD + " INTEGER,"
		 + LOG_TABLE_LABLEID_FIELD + " INTEGER,"
		 + LOG_TABLE_MMS_STATUS + " INTEGER,"
		 + LOG_TABLE_PDU_ID + " INTEGER"
		 +")";
	
	/**
	 * No UNIQUE constraint is declared on phonenumber, so SpcContactManager.addNumber itself
	 * removes the older row for a number key before inserting.
	 */
	public static final String DATABASE_CREATE_SPC_CONTACT_TABLE = "create table " 
		 + SPC_CONTACT_TABLE + " ("
		 + SPC_CONTACT_ID_FIELD + " INTEGER PRIMARY KEY AUTOINCREMENT,"
		 + SPC_CONTACT_PEOPLEID_FIELD + " INTEGER,"
		 + SPC_CONTACT_PHONENUMBER_FIELD + " TEXT,"
		 + SPC_CONTACT_NAME_FIELD + " TEXT,"
		 + SPC_CONTACT_STATUS_FIELD + " INTEGER,"
		 + SPC_CONTACT_NEW_STATUS_FIELD + " INTEGER"
		 +")";
	
	/**
	 * Unlike the app's own tables, _id here is INTEGER PRIMARY KEY without AUTOINCREMENT, so
	 * SQLite may reuse the id of a deleted highest row, which AUTOINCREMENT tables never do; read
	 * becomes 0 when an insert omits it.
	 */
	public static final String DATABASE_CREATE_PDU_TABLE = "create table " 
		 + PDU_TABLE + " ("
		 + PDU_ID_FIELD + " INTEGER PRIMARY KEY,"
		 + PDU_THREAD_ID_FIELD + " INTEGER,"
		 + PDU_DATE_FIELD + " INTEGER,"
		 + PDU_MESSAGE_BOX_FIELD + " INTEGER,"
		 + PDU_READ_FIELD + " INTEGER DEFAULT 0,"
		 + PDU_MESSAGE_ID_FIELD + " TEXT,"
		 + PDU_SUBJECT_FIELD + " TEXT,"
		 + PDU_SUBJECT_CHARSET_FIELD + " INTEGER,"
		 + PDU_CONTENT_TYPE_FIELD + " TEXT,"
		 + PDU_CONTENT_LOCATION_FIELD + " TEXT,"
		 + PDU_EXPIRY_FIELD + " INTEGER,"
		 + PDU_MESSAGE_CLASS_FIELD + " TEXT,"
		 + PDU_MESSAGE_TYPE_FIELD + " INTEGER,"
		 + PDU_MMS_VERSION_FIELD + " INTEGER,"
		 + PDU_MESSAGE_SIZE_FIELD + " INTEGER,"
		 + PDU_PRIORITY_FIELD + " INTEGER,"
		 + PDU_READ_REPORT_FIELD + " INTEGER,"
		 + PDU_REPORT_ALLOWED_FIELD + " INTEGER,"
		 + PDU_RESPONSE_STATUS_FIELD + " INTEGER,"
		 + PDU_STATUS_FIELD + " INTEGER,"
		 + PDU_TRANSACTION_ID_FIELD + " TEXT,"
		 + PDU_RETRIEVE_STATUS_FIELD + " INTEGER,"
		 + PDU_RETRIEVE_TEXT_FIELD + " TEXT,"
		 + PDU_RETRIEVE_TEXT_CHARSET_FIELD + " INTEGER,"
		 + PDU_READ_STATUS_FIELD + " INTEGER,"
		 + PDU_CONTENT_CLASS_FIELD + " INTEGER,"
		 + PDU_RESPONSE_TEXT_FIELD + " TEXT,"
		 + PDU_DELIVERY_TIME_FIELD + " INTEGER,"
		 + PDU_DELIVERY_REPORT_FIELD + " INTEGER"
		 +");";
	
	/**
	 * Same INTEGER PRIMARY KEY choice as pdu; seq becomes 0 when an insert leaves it out.
	 */
	public static final String DATABASE_CREATE_PART_TABLE = "create table " 
		 + PART_TABLE + " ("
		 + PART_ID_FIELD + " INTEGER PRIMARY KEY,"
		 + PART_MSG_ID_FIELD + " INTEGER,"
		 + PART_SEQ_FIELD + " INTEGER DEFAULT 0,"
		 + PART_CONTENT_TYPE_FIELD + " TEXT,"
		 + PART_NAME_FIELD + " TEXT,"
		 + PART_CHARSET_FIELD + " INTEGER,"
		 + PART_FILENAME_FIELD + " TEXT,"
		 + PART_CONTENT_DISPOSITION_FIELD + " TEXT,"
		 + PART_CONTENT_ID_FIELD + " TEXT,"
		 + PART_CONTENT_LOCATION_FIELD + " TEXT,"
		 + PART_CT_START_FIELD + " INTEGER,"
		 + PART_CT_TYPE_FIELD + " TEXT,"
		 + PART_DATA_FIELD + " TEXT"
		 +");";
	
	/**
	 * Names the table and its columns inline instead of using FAKE_TODO_TABLE and the
	 * FAKE_TODO_TABLE_* constants, so a rename must touch both.
	 */
	public static final String DATABASE_CREATE_FAKE_TODO_TABLE = "create table faketodo" 
		 + " (_id INTEGER PRIMARY KEY AUTOINCREMENT," 
		 + "subject TEXT,"
		 + "isFinished INTEGER)";
	
	/**
	 * Starts the four counters at 0; the register code is written as a double-quoted value, which
	 * SQLite reads as a string literal because it names no column.
	 */
	public static final String DATABASE_INSERT_TO_SETTING_TABLE = "insert into " + SETTING_TABLE + 
			" (" + 
			SETTING_TABLE_BLACKCNT_FIELD + "," + 
			SETTING_TABLE_CONVERSATIONCNT_FIELD + "," +
			SETTING_TABLE_LABELCNT_FIELD + "," +
			SETTING_TABLE_FILTERSCNT_FIELD + ","+
			SETTING_TABLE_REGISTER_CODE_FIELD+
			") " + 
			"values (0,0,0,0,\"pd\") ";
	
	/**
	 * Inserts the type as the string "0"; the INTEGER affinity of the type column stores it as the
	 * integer 0.
	 */
	public static final String DATABASE_INSERT_CONVERSATION_TO_LABEL_TABLE = "insert into " + LABELS_TABLE + 
			"(" +
			LABLES_TABLE_LABEL_FIELD + "," +
			LABLES_TABLE_TYPE_FIELD + 
			") " + 
			"values (\"" +
			DEFAULT_CONVERSATION_LABEL + "\",\"0\"); " ;
	
	/**
	 * Same statement as the conversation label but with the spam name, so both seeded labels get
	 * type 0.
	 */
	public static final String DATABASE_INSERT_SPAM_TO_LABLE_TABLE = "insert into " + LABELS_TABLE + 
			"(" +
			LABLES_TABLE_LABEL_FIELD + "," +
			LABLES_TABLE_TYPE_FIELD + 
			") " + 
			"values (\"" +
			DEFAULT_SPAM_LABEL + "\",\"0\"); " ;
	
	/**
	 * Column names for the faketodo table; they must match the literals in
	 * DATABASE_CREATE_FAKE_TODO_TABLE.
	 */
	public static final String FAKE_TODO_TABLE = "faketodo";                                            
    public static final String FAKE_TODO_TABLE_ID_FIELD = "_id";
    public static final String FAKE_TODO_TABLE_SUBJECT_FIELD = "subject";
    public static final String FAKE_TODO_TABLE_ISFINISHED_FIELD = "isFinished";  
}
