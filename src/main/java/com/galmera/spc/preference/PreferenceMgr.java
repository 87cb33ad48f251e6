/*
 * Wraps the private shared-preferences file "SPC" with typed getters and setters for update-check
 * and notice state: version string and code, download link, change log, notice flag, message and
 * version, and two timestamps. Each setter opens an editor, writes one key and calls commit. Each
 * getter supplies a default when the key is absent: false, 0, an empty string, or "0" for the
 * version.
 */
package com.galmera.spc.preference;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferenceMgr {
    private static final String CHANGE_LOG = "changelog";

    /**
     * The int product 6*24*3600 = 518,400 is multiplied by 1000L, giving 518,400,000 ms as a long.
     */
    public static final long CHECK_VERSION_INTERVAL = 6 * 24 * 3600 * 1000L;// 6 days;

    private static final String HAS_NEW_NOTICE = "has_new_notice";

    private static final String NOTICE_MSG = "notice_msg";

    private static final String NOTICE_VERSION = "notice_version";

    /**
     * 3*24*3600 = 259,200, times 1000L gives 259,200,000 ms.
     */
    public static final long POP_NEW_VERSION_INTERVAL = 3 * 24 * 3600 * 1000L;// 3 days;

    private static final String LATEST_VERSION_CODE = "latest_version_code";

    private static final String LAST_POP_NEW_VERSION_TIME = "last_pop_new_version_time";

    private static final String LAST_CHECK_TIME = "last_check_time";

    private static final String APK_DOWNLOAD_LINK = "apk_download_link";

    private static final String VERSION = "version";

    private static final String SSF_PREF = "SPC";

    /**
     * Kept so the constructor can open the preferences file; the methods after that use only
     * _pref.
     */
    private Context _context = null;

    SharedPreferences _pref = null;

    public PreferenceMgr(Context ctx) {
        _context = ctx;
        // MODE_PRIVATE limits the file to this application; every instance opened with the same
        // name reads and writes the same store.
        _pref = _context.getSharedPreferences(SSF_PREF, Context.MODE_PRIVATE);
    }

    public boolean getHasNewNotice() {
        return _pref.getBoolean(HAS_NEW_NOTICE, false);
    }

    public void setHasNewNotice(boolean bNew) {
        SharedPreferences.Editor editor = _pref.edit();
        editor.putBoolean(HAS_NEW_NOTICE, bNew);
        // commit() writes to storage before returning, so a getter called right after sees the new
        // value.
        editor.commit();
    }

    public String getNoticeMsg() {
        return _pref.getString(NOTICE_MSG, "");
    }

    public void setNoticeMsg(String msg) {
        SharedPreferences.Editor editor = _pref.edit();
        editor.putString(NOTICE_MSG, msg);
        editor.commit();
    }

    public int getNoticVersion() {
        return _pref.getInt(NOTICE_VERSION, 0);
    }

    public void setNoticVersion(int version) {
        SharedPreferences.Editor editor = _pref.edit();
        editor.putInt(NOTICE_VERSION, version);
        editor.commit();
    }

    public String getLastVersion() {
        // "" + 0 is the string "0", so a version that was never saved reads as "0" rather than
        // empty.
        return _pref.getString(VERSION, "" + 0);
    }

    public void setVersion(String version) {
        SharedPreferences.Editor editor = _pref.edit();
        editor.putString(VERSION, version);
        editor.commit();
    }

    public String getApkDownloadLink() {
        return _pref.getString(APK_DOWNLOAD_LINK, "");
    }

    public void setApkDownloadLink(String dnwnloadLink) {
        SharedPreferences.Editor editor = _pref.edit();
        editor.putString(APK_DOWNLOAD_LINK, dnwnloadLink);
        editor.commit();
    }

    public String getChangeLog() {
        return _pref.getString(CHANGE_LOG, "");
    }

    public void setChangeLog(String changeLog) {
        SharedPreferences.Editor editor = _pref.edit();
        editor.putString(CHANGE_LOG, changeLog);
        editor.commit();
    }

    /**
     * @return the last check time
     */
    public long getLastCheckTime() {
        // Returns 0 when no check time has been stored yet.
        return _pref.getLong(LAST_CHECK_TIME, 0);
    }

    /**
     * @param time
     *            the last check time to set
     */
    public void setLastCheckTime(long time) {
        SharedPreferences.Editor editor = _pref.edit();
        editor.putLong(LAST_CHECK_TIME, time);
        editor.commit();
    }

    /**
     * @return the last pop new version time
     */
    public long getLastPopNewVersionTime() {
        // Returns 0 when no pop-up time has been stored yet.
        return _pref.getLong(LAST_POP_NEW_VERSION_TIME, 0);
    }

    /**
     * @param time
     *            the last pop new version time to set
     */
    public void setLastPopNewVersionTime(long time) {
        SharedPreferences.Editor editor = _pref.edit();
        editor.putLong(LAST_POP_NEW_VERSION_TIME, time);
        editor.commit();
    }

    public int getLatestVersionCode() {
        // Returns 0 when no version code has been stored yet.
        return _pref.getInt(LATEST_VERSION_CODE, 0);
    }

    public void setLatestVersionCode(int vcode) {
        SharedPreferences.Editor editor = _pref.edit();
        editor.putInt(LATEST_VERSION_CODE, vcode);
        editor.commit();
    }
}
