/*
 * Builds one session: it takes a private copy of the registered InspectRecord DAO config, gives
 * that copy the requested identity scope and creates the DAO on it, so sessions don't share cached
 * entities.
 */
package com.drasarex.inspection_module.bean;

import java.util.Map;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * Holds the DAOs of one session; entities loaded through it share its identity scope.
 */
public class DaoSession extends AbstractDaoSession {

    private final DaoConfig inspectRecordDaoConfig;

    private final InspectRecordDao inspectRecordDao;

    public DaoSession(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // Cloning keeps initIdentityScope from changing the master's shared config.
        inspectRecordDaoConfig = daoConfigMap.get(InspectRecordDao.class).clone();
        inspectRecordDaoConfig.initIdentityScope(type);

        inspectRecordDao = new InspectRecordDao(inspectRecordDaoConfig, this);

        registerDao(InspectRecord.class, inspectRecordDao);
    }

    public void clear() {
        // Only empties the entity cache; rows in the database are untouched.
        inspectRecordDaoConfig.clearIdentityScope();
    }

    public InspectRecordDao getInspectRecordDao() {
        return inspectRecordDao;
    }
}
