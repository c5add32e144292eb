// Stand-in for xUtils' com.lidroid.xutils.exception.DbException: the database library's checked error.
package com.lidroid.xutils.exception;

public class DbException extends Exception {
    public DbException(Throwable cause) {
        super(cause);
    }
}
