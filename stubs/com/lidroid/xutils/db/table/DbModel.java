/* Stand-in for xUtils 2's DbModel: one row, column name to text. */
package com.lidroid.xutils.db.table;

import java.util.HashMap;

public class DbModel {
    private final HashMap<String, String> dataMap = new HashMap<String, String>();

    public void add(String column, String value) {
        dataMap.put(column, value);
    }

    public HashMap<String, String> getDataMap() {
        return dataMap;
    }
}
