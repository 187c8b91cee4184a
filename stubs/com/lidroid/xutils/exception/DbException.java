// Stand-in for xUtils 2 (not served by any registry here): ORM database helper, beans and small utilities.
package com.lidroid.xutils.exception;

public class DbException extends Exception {
}
