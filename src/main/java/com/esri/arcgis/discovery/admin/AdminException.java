/*
 * Checked exception that carries an HTTP status code, which is 500 unless changed, plus a static
 * ready flag shared by all callers.
 */
package com.esri.arcgis.discovery.admin;

import com.esri.arcgis.discovery.logging.LogCode;

public class AdminException extends Exception {
    private static final long serialVersionUID = 1L;
    private int httpErrorCode = 500;// defaults to 500
    private static boolean ready;

    static {
        // The flag starts false, so isNotReady returns true and ready stays false until
        // setReady(true) is called.
        ready = isNotReady() ? false : true;
    }

    public AdminException(String msg) {
        super(msg);
    }

    public AdminException(Throwable t) {
        super(t.getLocalizedMessage(), t);
    }

    public AdminException(String msg, Throwable t) {
        super(msg, t);
    }

    public AdminException(LogCode code, Throwable t) {
        // The message is the code's text, a space, then the cause's localized message.
        super(code.message() + " " + t.getLocalizedMessage(), t);
    }

    public AdminException(LogCode code) {
        super(code.message());
    }

    public int getHttpErrorCode() {
        return this.httpErrorCode;
    }

    /**
     * Returns this so a status can be chained, as in new
     * AdminException(msg).setHttpErrorCode(404).
     */
    public AdminException setHttpErrorCode(int httpErrorCode) {
        this.httpErrorCode = httpErrorCode;
        return this;
    }

    public static void setReady(boolean ready) {
        AdminException.ready = ready;
    }

    public static boolean isReady() {
        return AdminException.ready;
    }

    public static boolean isNotReady() {
        if (!isReady()) {
            return true;
        }
        return false;
    }
}
