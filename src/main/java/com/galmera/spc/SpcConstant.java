/*
 * Intent extra keys, their accepted values, and file locations shared across the app's screens.
 */
package com.galmera.spc;

public class SpcConstant {
    public static final int INTENT_REQUEST_CODE_IMPORT_NUMBER = 10001;

    public static final String INTENT_PARA_ACTION = "action";
    public static final String INTENT_VALUE_ACTION_LABEL = "label";
    public static final String INTENT_VALUE_ACTION_FILTER = "filter";
    public static final String INTENT_VALUE_ACTION_CONVERSATION = "conversation";
    public static final String INTENT_VALUE_ACTION_BLACKLIST = "blacklist";

    public static final String INTENT_PARA_IMPORT_CONTACT_IS_BATCH_MODE = "import_contact_is_batch_mode";
    public static final String INTENT_PARA_EDIT_CONDITIONS = "edit_conditions";
    public static final String INTENT_PARA_BACKUP_NUMBERS = "numbers";

    /**
     * INTENT_VALUE_LOG_BY_LABEL and INTENT_VALUE_ACTION_LABEL are both "label", so the value alone
     * does not show which key it belongs to.
     */
    public static final String INTENT_PARA_LOG_ID = "id";
    public static final String INTENT_VALUE_LOG_BY_LABEL = "label";
    public static final String INTENT_VALUE_LOG_BY_NUMBER = "number";

    public static final String INTENT_PARA_LOG_CONDITION = "condition";

    public static final String INTENT_PARA_SELECT_CONTACT = "select_contact";
	public static final int INTENT_VALUE_SELECT_CONTACT_APPLY_FILTER = 1;
	public static final int INTENT_VALUE_SELECT_CONTACT_BACKUP_MESSAGE = 2;
    public static final int INTENT_VALUE_SELECT_CONTACT_BACKUP_CONTACT = 3;
	
	public static final String INTENT_PARA_BACKUP_RESTORE = "backup_restore";
	/**
	 * Backup is 1 and restore is 2. These ints overlap with other groups here, so they mean
	 * something only together with their own key.
	 */
	public static final int INTENT_VALUE_RESTORE = 2;
	public static final int INTENT_VALUE_BACKUP = 1;
	
	public static final String INTENT_PARA_BACKUP_WHERE = "where";
	public static final int INTENT_VALUE_GMAIL = 1;
	/**
	 * For the "where" key, the SD card is 0 and Gmail is 1.
	 */
	public static final int INTENT_VALUE_SDCARD = 0;
	
	public static final String INTENT_PARA_PASSWORD_TYPE = "pwdtype";
	public static final String INTENT_VALUE_PASSWORD_NORMAL = "normal";
	public static final String INTENT_VALUE_PASSWORD_FAKE = "fake";
	
	public static final String INTENT_PARA_SHOW_PASSWORD = "showpwd";
	
	/**
	 * The three import choices are numbered 1 to 3: keep the entry, delete the number, or delete
	 * the contact.
	 */
	public static final int IMPORT_NUMBER_NOT_DELETE = 1;
	public static final int IMPORT_NUMBER_DELETE_NUMBER = 2;
    public static final int IMPORT_NUMBER_DELETE_CONTACT = 3;

	public static final int  INTENT_VALUE_NUMBER_PREFIX = 1;
	public static final int  INTENT_VALUE_MESSAGE_KEYWORDS = 2;
    public static final String REMOTE_BACKGROUND_BASE_PATH = "http://www.vendor.example/gallery/spc_bg/";
    /**
     * Both config paths add the same file name to their base directory, so changing a base also
     * moves its config.
     */
    public static final String REMOTE_BACKGROUND_CONFIG = REMOTE_BACKGROUND_BASE_PATH + "bg.config";

    public static final String LOCAL_BACKGROUND_BASE_PATH = "/sdcard/.spc/bg/";
    public static final String LOCAL_BACKGROUND_CONFIG = LOCAL_BACKGROUND_BASE_PATH + "bg.config";

    /**
     * Points into the APK's asset folder through a file URL.
     */
    public static final String HELP_DOC_PATH = "file:///android_asset/help";

}
