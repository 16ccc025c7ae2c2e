/*
 * Android service that keeps the queue of upload jobs: a list of UploadInfo rows from the database
 * plus one Uploads runner per row, keyed by row id. Each start intent loads the queue on first
 * use, may add one new job and broadcasts the full list. Clients bind to get UploadBinder, whose
 * index-based calls act on list positions, so the list and the map keys must stay in step.
 * updateList(UploadInfo) writes one row and broadcasts that item's state, and a receiver answers
 * stop-all and running-count broadcasts.
 */
package smc.ng.data.upload.core;

import android.annotation.SuppressLint;
import android.app.NotificationManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Binder;
import android.os.IBinder;

import com.ng.custom.util.debug.QLLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import smc.ng.data.upload.core.db.DBBusiness;

/**
 * 上传
 */
@SuppressLint("UseSparseArrays")
public class UploadService extends Service
{
    private final String tag = UploadService.class.getSimpleName();
    public static final String EXTRA_INDEX = "extra.index";
    public static final String EXTRA_STATUS = "extra.status";
    public static final String EXTRA_TYPE = "extra.type";
    public static final String EXTRA_ADD_UPLOADINFO = "extra.add.uploadinfo";

    public static final String EXTRA_UPDATE_LIST = "extra.update.list.date";
    public static final String ACTION_UPDATE_LIST = "action.update.list";

    public static final String EXTRA_PROGRESS = "extra.progress";
    public static final String EXTRA_SUM_PROGRESS = "extra.sum.progress";
    public static final String ACTION_UPDATE_LIST_DATA = "action.update.list.data";

    /**
     * The list order gives the index used by the binder and by the per-item broadcast.
     */
    private ArrayList<UploadInfo> list = new ArrayList<UploadInfo>();
    /**
     * Holds one runner per database id; ids are boxed to Long for the keys.
     */
    private HashMap<Long, Uploads> map = new HashMap<Long, Uploads>();

    private final UploadBinder binder = new UploadBinder();

    /**
     * Both intents are reused for every broadcast, so an extra stays on the intent until a later
     * call overwrites it.
     */
    private final Intent updateListIntent = new Intent(ACTION_UPDATE_LIST);
    private final Intent updateDateIntent = new Intent(ACTION_UPDATE_LIST_DATA);

    public final int NOTIFY_ID_UPLOAD = 0xff880011;

    public UploadService()
    {
    }

    @Override
    public void onCreate()
    {
        QLLog.v(tag, "onCreate");
        super.onCreate();
        // Both actions go to the same receiver, which onDestroy unregisters.
        IntentFilter lIntentFilter = new IntentFilter(ACTION_UPLOAD_STOPALL);
        registerReceiver(mReceiver, lIntentFilter);
        lIntentFilter = new IntentFilter(ACTION_UPLOAD_COUNT_RUN);
        registerReceiver(mReceiver, lIntentFilter);
    }

    @Override
    public int onStartCommand(final Intent intent, final int flags,
            final int startId)
    {
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onStart(final Intent intent, final int startId)
    {
        super.onStart(intent, startId);
        if (intent != null)
        {
            // host, name and pwd from this intent are given to every runner created during this
            // call. Runners made earlier keep the values they received then.
            final String host = intent.getStringExtra("host");// 上传地址
            final String name = intent.getStringExtra("name");
            final String pwd = intent.getStringExtra("pwd");
            // 初始化数据
            if (list.isEmpty())
            {
                // Runs only while the list is empty, so the database is read on the first start
                // and again after every job has been deleted. The map is rebuilt to match the rows
                // just loaded.
                list = DBBusiness.getAllData(this);
                map = new HashMap<Long, Uploads>();
                for (int i = 0, size = list.size(); i < size; i++)
                {
                    final UploadInfo info = list.get(i);
                    map.put(Long.valueOf(info.getId()), new Uploads(this, info,
                            host, name, pwd));
                }
            }

            final UploadInfo info = (UploadInfo) intent
                    .getSerializableExtra(EXTRA_ADD_UPLOADINFO);
            // A job whose id is already a map key is skipped. Otherwise the row is inserted first,
            // so the database id becomes the key in both the list and the map.
            if ((info != null) && !containsKey(Long.valueOf(info.getId())))
            {
                final long id = DBBusiness.insert(this, info);
                info.setId(id);
                list.add(info);
                map.put(Long.valueOf(info.getId()), new Uploads(this, info,
                        host, name, pwd));
                info.log();
            }
            // The full list is broadcast on every start intent, even when nothing was added.
            updateList();
            binder.showNotify();
        }
    }

    @Override
    public void onDestroy()
    {
        QLLog.v(tag, "onDestroy");
        // Every runner is paused before the receiver is unregistered.
        binder.stopAll();
        unregisterReceiver(mReceiver);
        super.onDestroy();
    }

    @Override
    public boolean onUnbind(final Intent intent)
    {
        QLLog.v(tag, "onUnbind");
        return super.onUnbind(intent);
    }

    @Override
    public IBinder onBind(final Intent intent)
    {
        return binder;
    }

    /**
     * Its methods lock on the binder object, while the service's updateList and containsKey lock
     * on the service, so two different locks are in use.
     */
    public class UploadBinder extends Binder
    {
        public Service getService()
        {
            return UploadService.this;
        }

        public synchronized void showNotify()
        {
        }

        public synchronized void cancelNotify()
        {
            ((NotificationManager) getSystemService(NOTIFICATION_SERVICE))
                    .cancel(NOTIFY_ID_UPLOAD);
        }

        public synchronized void start(final int index)
        {
            // index is a position in list; an index outside the list throws
            // IndexOutOfBoundsException.
            final UploadInfo info = list.get(index);
            if (containsKey(Long.valueOf(info.getId())))
            {
                map.get(Long.valueOf(info.getId())).start();
            }
            showNotify();
        }

        public synchronized void stop(final int index)
        {
            final UploadInfo info = list.get(index);
            if (containsKey(Long.valueOf(info.getId())))
            {
                map.get(Long.valueOf(info.getId())).pause();
            }
            showNotify();
        }

        public synchronized void stopAll()
        {
            for (final Map.Entry<Long, Uploads> entry : map.entrySet())
            {
                entry.getValue().pause();
            }
            showNotify();
        }

        /**
         * Counts the runners whose isRun reports true. The receiver uses this count to answer
         * ACTION_UPLOAD_COUNT_RUN.
         */
        public synchronized int getCountFromRuning()
        {
            int iCount = 0;
            for (final Map.Entry<Long, Uploads> entry : map.entrySet())
            {
                if (entry.getValue().isRun())
                {
                    ++iCount;
                }
            }
            return iCount;
        }

        public synchronized void delete(final int index)
        {
            // The runner is paused, then the row, the map entry and the list item are removed in
            // that order, and the new list is broadcast. Items after index move down by one
            // position.
            final UploadInfo info = list.get(index);
            if (containsKey(Long.valueOf(info.getId())))
            {
                map.get(Long.valueOf(info.getId())).pause();
            }
            DBBusiness.delete(UploadService.this, info.getId());
            map.remove(Long.valueOf(info.getId()));
            list.remove(index);
            updateList();
            showNotify();
        }

        public synchronized void delete(final UploadInfo info)
        {

            if (containsKey(Long.valueOf(info.getId())))
            {
                map.get(Long.valueOf(info.getId())).pause();
            }
            DBBusiness.delete(UploadService.this, info.getId());
            map.remove(Long.valueOf(info.getId()));
            // Matches by id rather than by object, and stops right after the removal so the loop
            // never goes on over a changed list.
            for (final UploadInfo u : list)
            {
                if (u.getId() == info.getId())
                {
                    list.remove(u);
                    break;
                }
            }
            updateList();
            showNotify();
        }

        public synchronized void updateList()
        {
            UploadService.this.updateList();
        }
    }

    public synchronized void updateList()
    {
        // The whole list is attached as a serializable extra.
        updateListIntent.putExtra(EXTRA_UPDATE_LIST, list);
        sendBroadcast(updateListIntent);
    }

    public synchronized void updateList(final UploadInfo info)
    {
        DBBusiness.update(this, info);
        // indexOf relies on UploadInfo equality. If info is not in the list, the index extra is
        // -1.
        updateDateIntent.putExtra(EXTRA_INDEX, list.indexOf(info));
        updateDateIntent.putExtra(EXTRA_STATUS, info.status);
        updateDateIntent.putExtra(EXTRA_TYPE, info.sendType);
        updateDateIntent.putExtra(EXTRA_PROGRESS, info.progress);
        updateDateIntent.putExtra(EXTRA_SUM_PROGRESS, info.sumProgree);
        sendBroadcast(updateDateIntent);
    }

    private synchronized boolean containsKey(final Long key)
    {
        return map.containsKey(key);
    }

    public static final String ACTION_UPLOAD_STOPALL = "action.upload.stopall";
    public static final String ACTION_UPLOAD_COUNT_RUN = "action.upload.count.run";
    public static final String ACTION_REPLY_COUNT_RUN = "action.reply.count.run";
    public static final String EXTRA_COUNT_RUNING = "extra.count.runing";

    private final BroadcastReceiver mReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(final Context context, final Intent intent)
        {
            final String action = intent.getAction();
            // Stop-all pauses every runner. Count-run replies with ACTION_REPLY_COUNT_RUN carrying
            // the running count in EXTRA_COUNT_RUNING.
            if (ACTION_UPLOAD_STOPALL.equals(action))
                binder.stopAll();
            else if (ACTION_UPLOAD_COUNT_RUN.equals(action))
            {
                final int iCount = binder.getCountFromRuning();
                final Intent intentR = new Intent(ACTION_REPLY_COUNT_RUN);
                intentR.putExtra(EXTRA_COUNT_RUNING, iCount);
                context.sendBroadcast(intentR);
            }
        }
    };
}
