package com.cylatra.tm.license;

/**
 * Checked exception thrown by the LicenseReader constructor. Its message is normally one of the
 * LicenseReaderMessageConst texts.
 */
public class LicenseReaderException extends Exception {

    /**
     * Creates a new instance of <code>LicenseReaderException</code> without
     * detail message.
     */
    public LicenseReaderException() {
        super();
    }

    /**
     * Constructs an instance of <code>LicenseReaderException</code> with the
     * specified detail message.
     *
     * @param message the detail message.
     */
    public LicenseReaderException(String message) {
        super(message);
    }

    public LicenseReaderException(Throwable cause) {
        super(cause);
    }  

    public LicenseReaderException(String message, Throwable cause) {
        super(message, cause);
    }    
}
