/*
 * Wraps a native license-file reader through JNI behind one opaque handle. The constructor creates
 * the reader, and each public method passes that handle to its matching native function. finalize
 * releases the handle.
 */
package tornado.irms.util;

public class LicFuncReader {
    /**
     * A value of zero is treated as "no reader" by SetLicFile and finalize.
     */
    private long m_hHandle;

    static {
        // Runs once at class initialisation. If the library is not on java.library.path,
        // UnsatisfiedLinkError is thrown.
        System.loadLibrary("LicFuncReaderJNI");
    }

    public LicFuncReader() {
        m_hHandle = JCreateLicReader();
    }

    private native long JCreateLicReader();

    private native void JCloseLicReader(long lHandle);

    private native long JSetLicFile(long lHandle, String strLicFile);

    private native long JGetNumOfItems(long lHandle);

    private native String JGetFuncNameByID(long lHandle, long lItemID);

    private native String JGetFunctionByID(long lHandle, long lItemID);

    private native String JGetFunction(long lHandle, String strFuncName);

    private native String JGetValidNetAddr(long lHandle);

    public long SetLicFile(String strLicFile) {
        // Returns 0 without a native call when reader creation yielded no handle.
        if (m_hHandle == 0)
            return 0;
        else
            return JSetLicFile(m_hHandle, strLicFile);
    }


    public long GetNumOfItems() {
        // Unlike SetLicFile, this passes the handle on without checking it for zero.
        return JGetNumOfItems(m_hHandle);
    }


    public String GetFuncNameByID(long lItemID) {
        return JGetFuncNameByID(m_hHandle, lItemID);
    }


    public String GetFunctionByID(long lItemID) {
        return JGetFunctionByID(m_hHandle, lItemID);
    }


    public String GetFunction(String strFuncName) {
        return JGetFunction(m_hHandle, strFuncName);
    }

    public String GetValidNetAddr() {
        return JGetValidNetAddr(m_hHandle);
    }

    @Override
    protected void finalize() throws Throwable {
        // Runs only when the garbage collector finalizes the object, so the native reader lives
        // until then.
        if (m_hHandle != 0) {
            JCloseLicReader(m_hHandle);
        }

        super.finalize();
    }

}
