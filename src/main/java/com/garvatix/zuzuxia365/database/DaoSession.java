/*
 * Holds one RegionDomainDao per session, built from a copy of the master's config with this
 * session's identity scope.
 */
package com.garvatix.zuzuxia365.database;

import java.util.Map;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * {@inheritDoc}
 *
 * @see org.greenrobot.greendao.AbstractDaoSession
 */
public class DaoSession extends AbstractDaoSession {

    private final DaoConfig regionDomainDaoConfig;

    private final RegionDomainDao regionDomainDao;

    public DaoSession(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // The config is cloned so that each session has its own identity scope instead of sharing
        // the master's.
        regionDomainDaoConfig = daoConfigMap.get(RegionDomainDao.class).clone();
        regionDomainDaoConfig.initIdentityScope(type);

        regionDomainDao = new RegionDomainDao(regionDomainDaoConfig, this);

        // This links RegionDomain to its DAO, so the session's generic load, insert and query
        // calls can find it.
        registerDao(RegionDomain.class, regionDomainDao);
    }

    /**
     * Drops the cached RegionDomain objects, so later loads read the database again.
     */
    public void clear() {
        regionDomainDaoConfig.clearIdentityScope();
    }

    public RegionDomainDao getRegionDomainDao() {
        return regionDomainDao;
    }

}
