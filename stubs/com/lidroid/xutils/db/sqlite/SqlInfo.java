/* Stand-in for xUtils 2's SqlInfo: one SQL statement. */
package com.lidroid.xutils.db.sqlite;

public class SqlInfo {
    private String sql;

    public String getSql() {
        return sql;
    }

    public void setSql(String sql) {
        this.sql = sql;
    }
}
