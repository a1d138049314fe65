/*
 * Holds one JDBC connection and a counter whose reads and updates are synchronized; the connection
 * accessors take no lock.
 */
package com.cylatra.tm;

import java.sql.Connection;

class ConnState {

    private Connection conn;
    private long counter;

    public Connection getConn() {
        return conn;
    }

    public void setConn(Connection conn) {
        this.conn = conn;
    }

    synchronized public long getCounter() {
        return counter;
    }

    synchronized public void increaseCounter() {
        counter += 1;
    }

    synchronized public void decreaseCounter() {
        counter -= 1;
    }
}
