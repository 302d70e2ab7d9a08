package com.garvenor.swanapp.utils;

import android.content.Context;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.SqlInfo;
import com.lidroid.xutils.db.table.DbModel;
import com.lidroid.xutils.exception.DbException;
import com.garvenor.swanapp.model.Setting;

/**
 * Keeps one shared DbUtils. Every getDb call rebuilds it and re-runs table setup.
 */
public class DatabaseUtils {

    private static DbUtils db;
    public static final String open = "1";//操作: 0:关闭 1:开启
    public static final String close="0";//操作: 0:关闭 1:开启

    /**
     * 获取DB
     *
     * @param context
     * @return
     */
    public static DbUtils getDb(Context context) {
        DbUtils.DaoConfig dfg = new DbUtils.DaoConfig(context);
        dfg.setDbName("2131165217.db");// db名
        dfg.setDbVersion(1);// db版本

        // initTables and initSettingsTable read the static db, so it must be assigned before they
        // are called.
        db = DbUtils.create(dfg);
        initTables();
        // Runs after table creation so the seed query has a table to read.
        initSettingsTable();
        return db;
    }

    /**
     * 初始化并建找表
     */
    public static void initTables() {
        try {
            db.createTableIfNotExist(Setting.class);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /**
     * 初始化 表 user_settings
     */
    public static void initSettingsTable() {

        DbModel dbModel = new DbModel();
        SqlInfo sql = new SqlInfo();
        StringBuffer sqlsb = new StringBuffer();
        sqlsb.append(" select * from ");
        sqlsb.append(" user_settings ");
        sqlsb.append(" where id='1' ");
        sql.setSql(sqlsb.toString());
        try {
            dbModel = db.findDbModelFirst(sql);
            // Seeds the default row with id 1 only when it is missing, so repeated getDb calls
            // keep stored choices. Both flags start open.
            if (dbModel==null){
                Setting settings=new Setting();
                settings.setActivity(open);
                settings.setMessage(open);
                settings.setId("1");

                db.saveOrUpdate(settings);
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
    }
}
