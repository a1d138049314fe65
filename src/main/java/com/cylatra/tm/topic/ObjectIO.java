/*
 * Saves and loads one object of type T with Java serialization at the path in ObjPath, which must
 * be set before any file method is called. Writing first moves an existing file aside under a
 * timestamped name, so earlier versions are kept beside the new one. Reading returns null when the
 * file is missing, when nothing follows the stream header, or when the stored class cannot be
 * loaded; the last case is also logged.
 */
package com.cylatra.tm.topic;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Calendar;
import java.util.logging.Level;
import java.util.logging.Logger;

class ObjectIO<T> {

    public String ObjPath = null;

    public ObjectIO() {
    }

    public ObjectIO(String ObjPath) {
        this.ObjPath = ObjPath;
    }

    public boolean ObjectExist() {
        File f = new File(ObjPath);
        return f.exists();
    }

    /**
     * 取得時間字串
     *
     *
     */
    public String getTimeString(Calendar cal) {
        // Calendar months are zero-based, hence the +1. Fields are not zero-padded, so month index
        // 2, day 5, 9:07 gives year-3-5_9-7.
        return cal.get(Calendar.YEAR) + "-" + (cal.get(Calendar.MONTH) + 1) + "-" + cal.get(Calendar.DATE) + "_" + cal.get(Calendar.HOUR_OF_DAY) + "-" + cal.get(Calendar.MINUTE);
    }

    /**
     * 將物件寫入檔案
     *
     *
     */
    public void writeObjectToFile(T obj) throws IOException {
        // 檔案存在則重建檔名
        if (ObjectExist()) {
            File f = new File(ObjPath);
            Calendar now = Calendar.getInstance();
            // The boolean result of renameTo is not checked, and the new file is created at
            // ObjPath either way.
            f.renameTo(new File(ObjPath + "_" + getTimeString(now)));
        }
        File file = new File(ObjPath);
        ObjectOutputStream objOutputStream = new ObjectOutputStream(new FileOutputStream(file));
        objOutputStream.writeObject(obj);
        objOutputStream.close();
    }

    /**
     * 由物件檔中讀取物件
     */
    public T readObjectFromFile() throws FileNotFoundException, IOException {

        File file = new File(ObjPath);
        // A missing file yields null instead of an exception.
        if (!file.exists()) {
            return null;
        }
        FileInputStream fileInputStream = null;
        T obj = null;
        fileInputStream = new FileInputStream(file);
        ObjectInputStream objInputStream = new ObjectInputStream(fileInputStream);
        // The ObjectInputStream constructor has already consumed the stream header, so available()
        // counts only the bytes after it; zero means null is returned.
        if (fileInputStream.available() > 0) {

            try {
                // The cast is unchecked because of erasure, so a wrong type fails with
                // ClassCastException only where the caller uses the result.
                obj = (T) objInputStream.readObject();
            } catch (ClassNotFoundException ex) {
                Logger.getLogger(ObjectIO.class.getName()).log(Level.SEVERE, null, ex);
            }
        }
        objInputStream.close();
        return obj;
    }

    /**
     * 由輸入串流中讀取物件
     *
     */
    public T readObjectFromInputStream(InputStream input) throws FileNotFoundException, IOException {

        T obj = null;
        // Closing objInputStream below also closes the caller's input stream.
        ObjectInputStream objInputStream = new ObjectInputStream(input);
        if (input.available() > 0) {
            try {
                obj = (T) objInputStream.readObject();
            } catch (ClassNotFoundException ex) {
                Logger.getLogger(ObjectIO.class.getName()).log(Level.SEVERE, null, ex);
            }
        }
        objInputStream.close();
        return obj;
    }
}
