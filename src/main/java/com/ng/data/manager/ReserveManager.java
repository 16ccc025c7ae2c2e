/*
 * Keeps a user's reservations in a local SQLite table named reserve and keeps it in step with the
 * server's reserve endpoints. Each row stores a few fields as columns for matching, plus the whole
 * object as JSON in json_set, and query rebuilds objects from json_set only. saveReserve checks
 * the local table before it asks the server and stores the record the server returns. The id-based
 * delete removes local rows only after the server reports success. The remote getReserveList drops
 * sent, expired or section-less entries, asks the server to delete them, and replaces the user's
 * local rows with the rest. Server answers arrive in QLHttpResult callbacks.
 */
package com.ng.data.manager;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ng.data.Public;
import com.ng.util.Listener;
import com.jalnefen.pms.core.pojo.ReserveInfo;
import com.jalnefen.pms.core.pojo.ResultInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

import org.json.simple.JSONObject;
import org.ql.utils.QLJsonUtil;
import org.ql.utils.network.QLHttpReply;
import org.ql.utils.network.QLHttpResult;
import org.ql.utils.network.QLHttpUtil;

import smc.ng.network.SMCHttpGet;
import smc.ng.util.db.SQLiteHelper;

public class ReserveManager {

    /**
     * Shared instance; getInstance swaps it for a new one once its helper is missing or closed.
     */
    private static ReserveManager instance = null;
    private SQLiteHelper helper = null;

    private ReserveManager() {
        helper = DBHelper.getInstance().getSQLiteHelper();
    }

    /**
     * Synchronized on the class, so two threads cannot build two instances at once. A caller that
     * kept an older instance still uses that instance's helper.
     */
    public static synchronized ReserveManager getInstance() {
        if (instance == null
                || instance.helper == null
                || instance.helper.isClose()) {
            instance = new ReserveManager();
        }
        return instance;
    }

    /**
     * Returns an empty list when nothing matches, never null. Rows with an empty json_set are
     * skipped, and the database is closed before returning.
     */
    public synchronized List<ReserveInfo> query(String selection,
                                                String[] selectionArgs) {
        List<ReserveInfo> list = new ArrayList<>();
        SQLiteDatabase db = helper.getReadableDatabase();
        Cursor cr = db.query("reserve", // table
                null, // columns
                selection, // where clause
                selectionArgs, // args
                null, // group by
                null, // having
                null);// order by
        // Only json_set is read; the other columns serve as filters in selection.
        while (cr.moveToNext()) {
            String jsonSet = cr.getString(cr.getColumnIndex("json_set"));
            if (!TextUtils.isEmpty(jsonSet)) {
                Gson gson = Public.getGson();
                ReserveInfo ui = gson.fromJson(jsonSet, new TypeToken<ReserveInfo>() {
                }.getType());
                list.add(ui);
            }
        }
        cr.close();

        db.close();
        return list;
    }

    /**
     * A null list leaves the table untouched. An empty list removes every row of the user and
     * inserts nothing, so the user ends with no local reservations.
     */
    private synchronized void updateAll(int userId, List<ReserveInfo> list) {
        if (list == null) {
            return;
        }

        // Old rows of the user go first, so the inserts below fully replace them instead of adding
        // to them.
        delete("userId=?", new String[]{Integer.toString(userId)});
        SQLiteDatabase db = helper.getWritableDatabase();
        for (ReserveInfo ri : list) {
            ContentValues c = new ContentValues();
            c.put("id", ri.getId());
            c.put("userId", ri.getUserId());
            c.put("portalId", ri.getPortalId());
            c.put("sectionId", ri.getSectionId());
            c.put("reserveContent", ri.getReserveContent());
            c.put("reserveTime", ri.getReserveTime());
            c.put("channelId", ri.getChannelId());
            c.put("feeFlag", ri.getFeeFlag());
            // json_set holds the whole object, so query can rebuild fields that have no column of
            // their own, such as the channel name set in saveReserve.
            c.put("json_set", Public.getGson().toJson(ri));
            db.insert("reserve", null, c);
        }
    }

    /**
     * Treats userId, sectionId, channelId and reserveTime together as the key: a match is updated,
     * anything else is inserted. portalId is not part of the key.
     */
    private synchronized void insertOrUpdate(ReserveInfo... follows) {
        if (follows == null || follows.length == 0) {
            return;
        }
        SQLiteDatabase db = helper.getWritableDatabase();

        for (ReserveInfo ri : follows) {
            String[] queryArgs = new String[]
                    {
                            Integer.toString(ri.getUserId()),
                            Integer.toString(ri.getSectionId()),
                            Integer.toString(ri.getChannelId()),
                            String.valueOf(ri.getReserveTime())
                    };
            Cursor c = db.rawQuery("SELECT * FROM reserve WHERE userId=? and sectionId=? and channelId=? and reserveTime =?",
                    queryArgs);
            // Only whether a matching row exists matters; the row itself is not read.
            int count = c.getCount();
            c.close();
            if (count > 0) {
                // The key columns stay as they are; only id, content, time, feeFlag and json_set
                // change.
                ContentValues cv = new ContentValues();
                cv.put("id", ri.getId());
                cv.put("reserveContent", ri.getReserveContent());
                cv.put("reserveTime", ri.getReserveTime());
                cv.put("feeFlag", ri.getFeeFlag());
                cv.put("json_set", Public.getGson().toJson(ri));

                String[] whereArgs = new String[]
                        {
                                Integer.toString(ri.getUserId()),
                                Integer.toString(ri.getSectionId()),
                                Integer.toString(ri.getChannelId()),
                                ri.getReserveTime()
                        };
                db.update("reserve",
                        cv,
                        "userId=? and sectionId=? and channelId=? and reserveTime=?",
                        whereArgs);
            } else {
                // A new row gets every column, including portalId, which the update branch leaves
                // alone.
                ContentValues cv = new ContentValues();
                cv.put("id", ri.getId());
                cv.put("userId", ri.getUserId());
                cv.put("portalId", ri.getPortalId());
                cv.put("sectionId", ri.getSectionId());
                cv.put("reserveContent", ri.getReserveContent());
                cv.put("reserveTime", ri.getReserveTime());
                cv.put("channelId", ri.getChannelId());
                cv.put("feeFlag", ri.getFeeFlag());
                cv.put("json_set", Public.getGson().toJson(ri));

                db.insert("reserve", null, cv);
            }
        }
        db.close();
    }

    /**
     * Returns true only when at least one row was removed. It shares its name with the two public
     * deletes but works only on the local table.
     */
    private synchronized boolean delete(String selection, String[] selectionArgs) {
        boolean isSuccess;
        SQLiteDatabase db = helper.getWritableDatabase();
        isSuccess = db.delete("reserve", selection, selectionArgs) > 0;
        return isSuccess;
    }

    /**
     * portalId is fixed at 1 here. The result is true only if a local row matches; the server is
     * not asked.
     */
    public synchronized boolean isReserved(int userId, int sectionId, int channelId, String reserveTime) {
        String selection = "userId=? and portalId=? and sectionId=? and channelId=? and reserveTime=?";
        String[] selectionArgs = new String[]{Integer.toString(userId),
                Integer.toString(1),
                Integer.toString(sectionId),
                Integer.toString(channelId),
                reserveTime};
        List<ReserveInfo> list = query(selection, selectionArgs);
        return list != null && !list.isEmpty();
    }

    /**
     * 添加预约
     *
     * @param ctx
     * @param info
     * @param listener
     */
    public synchronized void saveReserve(Context ctx, final ReserveInfo info, final Listener<ResultInfo, Void> listener) {
        // Unlike isReserved, this lookup uses the portalId carried by info.
        String selection = "userId=? and portalId=? and sectionId=? and channelId=? and reserveTime=?";
        String[] selectionArgs = new String[]{Integer.toString(info.getUserId()),
                Integer.toString(info.getPortalId()),
                Integer.toString(info.getSectionId()),
                Integer.toString(info.getChannelId()),
                info.getReserveTime()};
        List<ReserveInfo> list = query(selection, selectionArgs);
        // A local match with an active listener reports success at once and sends no request. With
        // a match but a null or cancelled listener, the check fails and the request below is still
        // sent.
        if (list != null && !list.isEmpty() && listener != null && !listener.isCancel()) {
            ResultInfo ri = new ResultInfo();
            ri.setMsg("操作成功");
            ri.setSuccess(true);
            listener.onCallBack(ri, null);
            return;
        }

        // Only these six fields go to the server; feeFlag, channel name and logo are not sent.
        HashMap<String, Object> entity = new HashMap<String, Object>();
        entity.put("userId", info.getUserId());
        entity.put("portalId", info.getPortalId());
        entity.put("sectionId", info.getSectionId());
        entity.put("channelId", info.getChannelId());
        entity.put("reserveContent", info.getReserveContent());
        entity.put("reserveTime", info.getReserveTime());

        QLHttpUtil http = new SMCHttpGet(ctx);
        http.setUseCache(false);
        http.setNotifyUseCache(false);
        http.setName("添加预约");
        http.setUrl(Public.getUrl("/pms-service/reserve/reserve_save"));
        http.setEntity(entity);
        http.startConnection(new QLHttpResult() {

            @Override
            public void reply(QLHttpReply reply) {
                String result = reply.getReplyMsgAsString();
                JSONObject json = QLJsonUtil.doJSONObject(result);
                ResultInfo ri = new ResultInfo(json);
                // On success the server's record in data is parsed, given the channel name, logo
                // and feeFlag from the request object, and then stored locally.
                if (ri.isSuccess()) {
                    String jsonString = QLJsonUtil
                            .doString(json.get("data"));
                    Gson gson = Public.getGson();
                    ReserveInfo ov = gson.fromJson(jsonString, new TypeToken<ReserveInfo>() {
                    }.getType());
                    ov.setChannelName(info.getChannelName());
                    ov.setChannelLogo(info.getChannelLogo());
                    ov.setFeeFlag(info.getFeeFlag());
                    insertOrUpdate(ov);
                }

                // The listener gets the server's ResultInfo whether or not the save succeeded.
                if (listener != null && !listener.isCancel()) {
                    listener.onCallBack(ri, null);
                }
            }
        });
    }

    /**
     * Finds the local rows that match, with portalId fixed at 1, and hands their ids to the
     * id-based delete. With no match the id array is empty, so the listener receives a failure
     * without any request being sent.
     */
    public void delete(Context ctx, int userId, int sectionId, int channelId, String reserveTime, Listener<ResultInfo, Void> deleteListener) {
        String selection = "userId=? and portalId=? and sectionId=? and channelId=? and reserveTime=?";
        String[] selectionArgs = new String[]{Integer.toString(userId),
                Integer.toString(1),
                Integer.toString(sectionId),
                Integer.toString(channelId),
                reserveTime};
        List<ReserveInfo> list = query(selection, selectionArgs);
        Vector<String> vector = new Vector<>();
        for (ReserveInfo fi : list) {
            vector.addElement(fi.getId() + "");
        }

        // copyInto fills an array sized to the vector, which gives the String[] the id-based
        // delete expects.
        String[] ids = new String[vector.size()];
        vector.copyInto(ids);
        vector.removeAllElements();
        delete(ctx, ids, deleteListener);
    }

    public synchronized void delete(final Context ctx, final String[] ids, final Listener<ResultInfo, Void> listener) {
        if (ids != null && ids.length != 0) {
            String value = "";
            // Joins the ids with commas and no spaces: {"4", "9", "12"} becomes "4,9,12".
            for (int i = 0, length = ids.length; i < length; i++) {
                if (i == 0) {
                    value += ids[i];
                } else {
                    value += "," + ids[i];
                }
            }
            final String idKeys = value;
            HashMap<String, Object> entity = new HashMap<String, Object>();
            entity.put("ids", idKeys);
            entity.put("portalId", 1);

            QLHttpUtil http = new SMCHttpGet(ctx);
            http.setUseCache(false);
            http.setNotifyUseCache(false);
            http.setName("reserve_delete");
            http.setUrl(Public.getUrl("/pms-service/reserve/reserve_delete"));
            http.setEntity(entity);
            http.startConnection(new QLHttpResult() {

                @Override
                public void reply(QLHttpReply reply) {
                    String result = reply.getReplyMsgAsString();
                    JSONObject json = QLJsonUtil.doJSONObject(result);
                    ResultInfo ri = new ResultInfo(json);
                    if (ri.isSuccess()) {
                        // The joined ids go straight into an IN list, so local rows are removed
                        // only after the server accepted the same ids.
                        helper.execSQL("DELETE FROM reserve where id in ( "
                                + idKeys + ")");
                    }

                    if (listener != null && !listener.isCancel()) {
                        listener.onCallBack(ri, null);
                    }
                }
            });
        } else {
            // With null or no ids, nothing is sent and an active listener gets a failure result
            // with the message 操作失败.
            if (listener != null && !listener.isCancel()) {
                ResultInfo ri = new ResultInfo();
                ri.setSuccess(false);
                ri.setMsg("操作失败");
                listener.onCallBack(ri, null);
            }
        }
    }

    /**
     * Reads only the local table; use the overload with a listener to refresh from the server.
     */
    public synchronized List<ReserveInfo> getReserveList(int userId, int portalId) {
        String selection = "userId=? and portalId=?";
        String[] selectionArgs = new String[]{Integer.toString(userId),
                Integer.toString(portalId)};
        List<ReserveInfo> list = query(selection, selectionArgs);
        return list;
    }

    /**
     * 获取预约列表
     *
     * @param ctx
     * @param userId
     * @param portalId
     * @param listener
     */
    public synchronized void getReserveList(final Context ctx, final int userId, int portalId,
                                            final Listener<Boolean, List<ReserveInfo>> listener) {
        QLHttpUtil http = new SMCHttpGet(ctx);
        http.setUseCache(false);
        http.setName("预约列表");
        http.setUrl(Public.getUrl("/pms-service/reserve/reserve_list"));
        // Sent as a query string that asks for the list sorted by id in descending order.
        http.setEntity("userId=" + userId + "&portalId=" + portalId + "&sort=id&dir=desc");
        http.startConnection(new QLHttpResult() {

            @Override
            public void reply(QLHttpReply reply) {
                String result = reply.getReplyMsgAsString();
                // An empty reply becomes "", which Gson parses to null. The loop below then
                // throws, the exception is caught, and list2 is set to null.
                if (TextUtils.isEmpty(result)) {
                    result = "";
                }

                Gson gson = Public.getGson();
                List<ReserveInfo> list = gson.fromJson(result, new TypeToken<List<ReserveInfo>>() {
                }.getType());
                List<ReserveInfo> list2 = new ArrayList<>();
                Vector<String> vector = new Vector<>();
                try {
                    for (ReserveInfo info : list) {
                        // Public.timeDifference is added to the device clock before the expiry
                        // check.
                        long now = System.currentTimeMillis() + Public.timeDifference;
                        // 预约时间过后20分钟视为过期
                        long overdue = Public.formatter.parse(info.getReserveTime()).getTime() + 20 * 60 * 1000;
                        // An entry is kept only if its sendStatus is 0, it is not yet expired and
                        // its sectionId is above 0; otherwise its id is queued for deletion on the
                        // server.
                        if (info.getSendStatus() == 0 && now < overdue && info.getSectionId() > 0) {
                            list2.add(info);
                        } else {
                            vector.addElement(String.valueOf(info.getId()));
                        }
                    }
                } catch (Exception e) {
                    Log.i("信息", Log.getStackTraceString(e));
                    list2 = null;
                }

                String[] ids = new String[vector.size()];
                vector.copyInto(ids);
                vector.removeAllElements();

                // With a null listener and no queued ids, this call does nothing. It goes through
                // getInstance, which may be a newer instance than this one.
                ReserveManager.getInstance().delete(ctx, ids, null);

                // The kept entries replace all local rows of this user, so expired entries
                // disappear locally. After a failure list2 is null and the local rows stay.
                ReserveManager.this.updateAll(userId, list2);
                if (listener != null && !listener.isCancel()) {
                    // The listener receives true and the kept entries, which may be empty, or
                    // false and an empty list when the reply could not be processed.
                    listener.onCallBack(list2 != null,
                            list2 == null ? new ArrayList<ReserveInfo>() : list2);
                }
            }
        });
    }
}
