/*
 * Reads and writes the user_settings row whose id is '1'. The constructor gets a DbUtils handle
 * from DatabaseUtils and, from it, the underlying SQLiteDatabase. getSetting queries through
 * DbUtils and turns the row into a Setting by passing its column map through Gson as JSON.
 * setSetting writes the activity and message columns with a compiled statement inside a
 * transaction.
 */
package com.garvenor.swanapp.service;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.google.gson.Gson;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.SqlInfo;
import com.lidroid.xutils.db.table.DbModel;
import com.lidroid.xutils.exception.DbException;
import com.garvenor.swanapp.model.Setting;
import com.garvenor.swanapp.utils.DatabaseUtils;

public class SystemSettingDbService {

    private Context context;

    private DbUtils db;

    private SQLiteDatabase sqLiteDatabase;

    public SystemSettingDbService(Context context) {
        super();
        this.context = context;
        db = DatabaseUtils.getDb(context);
        sqLiteDatabase = db.getDatabase();
    }

    public Setting getSetting() {
        // The model starts out empty, so if a DbException is thrown there is still an object whose
        // data map can be read below.
        DbModel dbModel = new DbModel();
        try {
            SqlInfo sqlInfo = new SqlInfo();
            StringBuffer sql = new StringBuffer();
            sql.append(" select * from user_settings ");
            sql.append(" where id = '1'");
            sqlInfo.setSql(sql.toString());
            dbModel = db.findDbModelFirst(sqlInfo);
        } catch (DbException e) {
            e.printStackTrace();
        }
        Gson gson = new Gson();
        // Gson writes the column-to-value map out as JSON and reads it back into Setting, matching
        // keys to fields by name. For example, a map {activity=1, message=0} fills those two
        // fields.
        return gson.fromJson(gson.toJson(dbModel.getDataMap()), Setting.class);
    }

    public boolean setSetting(Setting setting) {
        String sql = "update user_settings set activity=? , message=? where id='1'";
        // 获取一个状态集(Statement )
        SQLiteStatement stat = sqLiteDatabase.compileStatement(sql);
        // 开启一个事务
        sqLiteDatabase.beginTransaction();
        // 绑定参数,参数从1开始
        stat.bindString(1, String.valueOf(setting.getActivity()));
        // Both values are stored as the text that String.valueOf gives for them.
        stat.bindString(2, String.valueOf(setting.getMessage()));
        // 返回受影响的行数
        long i = stat.executeUpdateDelete();
        // 设置事务标志为成功，当结束事务时就会提交事务
        sqLiteDatabase.setTransactionSuccessful();
        // 结束事务
        sqLiteDatabase.endTransaction();
        // Returns true only when exactly one row changed. If the row with id '1' is missing, zero
        // rows change and the result is false.
        return 1 == i;
    }
}
