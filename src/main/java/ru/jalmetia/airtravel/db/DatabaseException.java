/*
 * Checked exception used to wrap I/O failures while seeding the database.
 */
package ru.jalmetia.airtravel.db;

public class DatabaseException extends Exception {

    public DatabaseException(String s) {
        super (s);
    }

    public DatabaseException(Exception e) {
        super(e);
    }
}
