/* Stand-in for the maker's org.ixtetec.database library (not published here): written from CASAA's callers. */
package org.ixtetec.database;

/**
 * A failure of the database layer (opening a session, reading or writing).
 */
public class DatabaseException extends Exception {

    public DatabaseException() {
        super();
    }

    public DatabaseException(String message) {
        super(message);
    }

    public DatabaseException(String message, Throwable cause) {
        super(message, cause);
    }

    public DatabaseException(Throwable cause) {
        super(cause);
    }
}
