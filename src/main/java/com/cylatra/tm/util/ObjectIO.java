package com.cylatra.tm.util;

import java.io.BufferedInputStream;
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

/**
 * Stores one object of type T at ObjPath with Java serialization. ObjPath must be set before any
 * file method is called.
 */
public class ObjectIO<T> {
    public String ObjPath = null;

    public ObjectIO() {
    }

    public ObjectIO(String ObjPath) {
        this.ObjPath = ObjPath;
    }

    /**
     * Check whether this handled object file exists, it will return true, while a same object file
     * have been exported earlier.
     *
     * @return True if the corresponding object file exists, otherwise false.
     */
    public boolean ObjectExist() {
        File f = new File(ObjPath);
        return f.exists();
    }

    /**
     * Return the time of the given calendar in string. Generally this method will be called before
     * writing an object, and the pre-existing object file will be renamed with the time string
     * appended for backup.
     *
     * @param cal [Arg.] A Calendar instance.
     * @return The calendar's time in string.
     */
    public String getTimeString(Calendar cal) {
        // Builds year-month-day_hour-minute without zero padding. Calendar.MONTH is 0-based, hence
        // the +1. The resolution is one minute, so two backups written in the same minute get the
        // same name.
        return cal.get(Calendar.YEAR) + "-" + (cal.get(Calendar.MONTH) + 1) + "-" + cal.get(Calendar.DAY_OF_MONTH) + "_" + cal.get(Calendar.HOUR_OF_DAY) + "-" + cal.get(Calendar.MINUTE);
    }

    /**
     * Export the object to the file at ObjPath.
     *
     * @param obj [Arg.] An instance to be exported.
     */
    public void writeObjectToFile(T obj) throws IOException {
        // Keeps the previous file as ObjPath_<time>. The result of renameTo is not checked, and if
        // the rename fails, the FileOutputStream below truncates the old file.
        if (ObjectExist()) {
            File f = new File(ObjPath);
            Calendar now = Calendar.getInstance();
            f.renameTo(new File(ObjPath + "_" + getTimeString(now)));
        }
        File file = new File(ObjPath);
        ObjectOutputStream objOutputStream = new ObjectOutputStream(new FileOutputStream(file));
        objOutputStream.writeObject(obj);
        objOutputStream.close();
    }

    /**
     * Import the object from the file at ObjPath.
     *
     * @return Object restored from the serialized object file, or null if the file does not exist.
     */
    public T readObjectFromFile() throws FileNotFoundException, IOException {
        File file = new File(ObjPath);
        if (!file.exists()) {
            return null;
        }
        FileInputStream fileInputStream = null;
        T obj = null;
        fileInputStream = new FileInputStream(file);
        BufferedInputStream bufferedInputStream = new BufferedInputStream(fileInputStream, 16384);
        ObjectInputStream objInputStream = new ObjectInputStream(bufferedInputStream);
        // The ObjectInputStream constructor has already consumed the stream header. If nothing
        // follows it, null is returned without reading.
        if (bufferedInputStream.available() > 0) {
            try {
                // Unchecked cast: a stored object of another type shows up as a ClassCastException
                // at the caller. A missing class is logged and yields null.
                obj = (T) objInputStream.readObject();
            } catch (ClassNotFoundException ex) {
                Logger.getLogger(ObjectIO.class.getName()).log(Level.SEVERE, null, ex);
            }
        }
        objInputStream.close();
        return obj;
    }

    /**
     * Closes the given stream when done. Returns null if nothing follows the header or the class
     * is missing.
     */
    public T readObjectFromInputStream(InputStream input) throws FileNotFoundException, IOException {
        T obj = null;
        BufferedInputStream bufferedInputStream = new BufferedInputStream(input, 16384);
        ObjectInputStream objInputStream = new ObjectInputStream(bufferedInputStream);
        if (bufferedInputStream.available() > 0) {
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
