package com.drasarex.inspection_module.db;

import android.content.Context;

import com.drasarex.inspection_module.bean.DaoMaster;
import com.drasarex.inspection_module.bean.DaoSession;

/**
 * Opens the module's greenDAO database once and hands out its session.
 */
public class DaoManager {
    private static final String DB_NAME = "inspection.db";
    private static final DaoManager INSTANCE = new DaoManager();
    private Context appContext;
    private DaoSession session;

    private DaoManager() {
    }

    public static DaoManager getInstance() {
        return INSTANCE;
    }

    /**
     * Opens the application's database once; later calls for the same application keep its session.
     */
    public synchronized void init(Context context) {
        // Keeps the application context, never the caller's activity. A session opened for a
        // different application context is replaced by a new one.
        if (session == null || appContext != context.getApplicationContext()) {
            appContext = context.getApplicationContext();
            DaoMaster.DevOpenHelper helper = new DaoMaster.DevOpenHelper(appContext, DB_NAME);
            session = new DaoMaster(helper.getWritableDb()).newSession();
        }
    }

    /**
     * Null until init has run.
     */
    public DaoSession getSession() {
        return session;
    }
}
