/*
 * Opens the app's greenDAO database through DaoMaster.OpenHelper and builds one DaoSession per
 * helper the first time a DAO is asked for. getDao then finds the requested DAO by class among the
 * session's DAOs.
 */
package com.garvatix.zuzuxia365.database;

import android.content.Context;

import org.greenrobot.greendao.AbstractDao;

/**
 * Opens the app's greenDAO database. Each getInstance gives the caller a helper of its own, so
 * one caller's close() does not close the database under another.
 */
public class UpgradeHelperUtil extends DaoMaster.OpenHelper {

    /**
     * Name of the database file the helper opens.
     */
    private static final String DB_NAME = "zuzuxia365.db";

    private DaoSession daoSession;

    private UpgradeHelperUtil(Context context) {
        super(context, DB_NAME);
    }

    public static UpgradeHelperUtil getInstance(Context context) {
        // The application context keeps the helper from holding on to an Activity.
        return new UpgradeHelperUtil(context.getApplicationContext());
    }

    /**
     * The DAO of the given class; null for a class the schema does not have.
     */
    public synchronized <T extends AbstractDao<?, ?>> T getDao(Class<T> daoClass) {
        // The session is built once per helper and reused. synchronized keeps two threads from
        // building two sessions.
        if (daoSession == null) {
            daoSession = new DaoMaster(getWritableDb()).newSession();
        }
        // A linear search over the session's DAOs, which today hold only RegionDomainDao.
        for (AbstractDao<?, ?> dao : daoSession.getAllDaos()) {
            if (daoClass.isInstance(dao)) {
                return daoClass.cast(dao);
            }
        }
        return null;
    }
}
