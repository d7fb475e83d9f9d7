/*
 * Collects a node's database settings through one setter per field; every value, the pool size
 * included, is stored as the String it was given, so nothing here parses, trims or checks it, and
 * a null is stored as is.
 */
package com.gh.bankit.sql;

/**
 * The database settings of a node: driver, URI, user, password and pool size.
 */
public class NodeDataSource {

    private String dbDriverName;
    private String dbPassword;
    private String dbPoolMaxSize;
    private String dbUri;
    private String dbUser;

    public void setDbDriverName(String dbDriverName) {
        this.dbDriverName = dbDriverName;
    }

    public void setDbPassword(String dbPassword) {
        this.dbPassword = dbPassword;
    }

    public void setDbPoolMaxSize(String dbPoolMaxSize) {
        this.dbPoolMaxSize = dbPoolMaxSize;
    }

    public void setDbUri(String dbUri) {
        this.dbUri = dbUri;
    }

    public void setDbUser(String dbUser) {
        this.dbUser = dbUser;
    }
}
