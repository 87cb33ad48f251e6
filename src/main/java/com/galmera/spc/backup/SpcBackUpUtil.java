/*
 * Locates the backup files: a default hidden folder under external storage and a fixed file name
 * for each kind of backup. Two helpers open a named file in a directory for writing or for
 * reading.
 */
package com.galmera.spc.backup;

import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;

public  abstract class SpcBackUpUtil {
    public static final  String DEFAULT_SPC_BACKUP_DIRECTORY =      
        Environment.getExternalStorageDirectory()+"/.spc";
    public static final String SPC_FILTERS_BACKUP_FNAME       = "707376.XXOO";
    public static final String SPC_SMS_BACKUP_FNAME           = "837783.XXOO";
    public static final String SPC_CONTACTS_BACKUP_FNAME      = "677978.XXOO";
    public static final String SPC_SETTING_BACKUP_FNAME       = "836984.XXOO";
    
    /**
     * Creates the whole directory chain first. Opening the stream truncates any existing file, and
     * the caller must close the stream.
     */
    public static FileOutputStream getDestination(String dir,String fname )throws FileNotFoundException{
        File directory = new File(dir);
        directory.mkdirs();
        File smsout = new File(directory, fname);
        FileOutputStream fileos = new FileOutputStream(smsout);
        return fileos;
    }

    /**
     * Creates nothing, so a missing file or directory throws FileNotFoundException.
     */
    public static FileInputStream getSource(String dir, String fname) throws FileNotFoundException {
        File smsin = new File(dir + "/"+fname);
        FileInputStream fileis = new FileInputStream(smsin);
        return fileis;
    }

    
}
