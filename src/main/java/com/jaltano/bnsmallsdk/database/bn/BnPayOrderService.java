/*
 * Keeps a local SQLite record of delivered orders, one row per order number with the user ID and
 * save time. Every call opens the database, creates the table if needed and closes it again. Both
 * methods are synchronized on the class, so those open-close cycles never overlap.
 */
package com.jaltano.bnsmallsdk.database.bn;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.jaltano.basecompose.utils.TimeUtil;
import com.jaltano.bnsmallsdk.small.BnSmallManager;
import com.jaltano.bnsmallsdk.small.Constant;
import com.jaltano.bnsmallsdk.utils.SmallLog;

import java.util.ArrayList;
import java.util.List;

/**
 * 已发货订单的本地记录
 */
public class BnPayOrderService {

    private static final String DB_NAME = "bn_pay_order.db";
    private static final String TABLE = "bn_order";

    private static SQLiteDatabase open(Context context) {
        SQLiteDatabase db = context.openOrCreateDatabase(DB_NAME, Context.MODE_PRIVATE, null);
        db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE + " (" + Constant.DB_ORDER_ID + " TEXT PRIMARY KEY, "
                + Constant.DB_UID + " TEXT, " + Constant.DB_TIME + " TEXT)");
        return db;
    }

    /**
     * 当前用户已发货的订单号
     */
    public static synchronized List<String> getOrderList(Context context) {
        List<String> orders = new ArrayList<>();
        String uid = BnSmallManager.getInstance().getUid();
        // Without a user ID the database is not opened and the list is empty.
        if (TextUtils.isEmpty(uid)) {
            return orders;
        }
        SQLiteDatabase db = open(context);
        // Only rows saved under the current user ID are returned.
        try (Cursor cursor = db.query(TABLE, new String[]{Constant.DB_ORDER_ID}, Constant.DB_UID + "=?",
                new String[]{uid}, null, null, null)) {
            while (cursor.moveToNext()) {
                orders.add(cursor.getString(0));
            }
        } finally {
            db.close();
        }
        return orders;
    }

    /**
     * 记录已发货订单
     */
    public static synchronized void saveOrder(Context context, String orderSn) {
        SmallLog.show("BnPayOrderService", "save order " + orderSn);
        ContentValues values = new ContentValues();
        values.put(Constant.DB_ORDER_ID, orderSn);
        // A null user ID is stored as NULL, and such a row never matches the lookup in
        // getOrderList.
        values.put(Constant.DB_UID, BnSmallManager.getInstance().getUid());
        values.put(Constant.DB_TIME, TimeUtil.unixTimeString());
        SQLiteDatabase db = open(context);
        try {
            // The order number is the primary key, so saving it again keeps the first row, with
            // its original user and time.
            db.insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_IGNORE);
        } finally {
            db.close();
        }
    }
}
