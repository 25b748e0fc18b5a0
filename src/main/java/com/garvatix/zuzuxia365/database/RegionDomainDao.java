/*
 * Maps RegionDomain to the REGION_DOMAIN table through greenDAO, with the text id as primary key.
 * The static createTable and dropTable are driven by DaoMaster. The instance methods convert
 * between entities and SQL: bindValues fills insert and update statements, and the readEntity
 * forms and readKey pull rows back out of a cursor. Column positions are fixed by Properties and
 * shared by every one of these methods.
 */
package com.garvatix.zuzuxia365.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "REGION_DOMAIN", keyed by the region id.
 */
public class RegionDomainDao extends AbstractDao<RegionDomain, String> {

    /**
     * Used by greenDAO when it builds the statements for this DAO.
     */
    public static final String TABLENAME = "REGION_DOMAIN";

    /**
     * Properties of entity RegionDomain.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Each ordinal is the column's position: Id is 0 and the primary key, then Pid 1,
         * Full_name 2, Level 3.
         */
        public final static Property Id = new Property(0, String.class, "id", true, "ID");
        public final static Property Pid = new Property(1, String.class, "pid", false, "PID");
        public final static Property Full_name = new Property(2, String.class, "full_name", false, "FULL_NAME");
        public final static Property Level = new Property(3, String.class, "level", false, "LEVEL");
    }


    public RegionDomainDao(DaoConfig config) {
        super(config);
    }

    public RegionDomainDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true the statement becomes CREATE TABLE IF NOT EXISTS, so running it
        // twice does no harm. Without it a second run fails.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // ID is TEXT PRIMARY KEY NOT NULL; the other three columns may be null.
        db.execSQL("CREATE TABLE " + constraint + "\"REGION_DOMAIN\" (" + //
                "\"ID\" TEXT PRIMARY KEY NOT NULL ," + // 0: id
                "\"PID\" TEXT," + // 1: pid
                "\"FULL_NAME\" TEXT," + // 2: full_name
                "\"LEVEL\" TEXT);"); // 3: level
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // Without ifExists, dropping a missing table throws.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"REGION_DOMAIN\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, RegionDomain entity) {
        // Statements are reused and a null field is never bound. Clearing first makes a null field
        // go in as NULL instead of keeping the previous row's value.
        stmt.clearBindings();

        String id = entity.getId();
        if (id != null) {
            // SQL bind indexes start at 1, so the id at column offset 0 is bound at 1.
            stmt.bindString(1, id);
        }

        String pid = entity.getPid();
        if (pid != null) {
            stmt.bindString(2, pid);
        }

        String full_name = entity.getFull_name();
        if (full_name != null) {
            stmt.bindString(3, full_name);
        }

        String level = entity.getLevel();
        if (level != null) {
            stmt.bindString(4, level);
        }
    }

    /**
     * Same logic as the DatabaseStatement form above, for a raw SQLiteStatement. The two must stay
     * identical.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, RegionDomain entity) {
        stmt.clearBindings();

        String id = entity.getId();
        if (id != null) {
            stmt.bindString(1, id);
        }

        String pid = entity.getPid();
        if (pid != null) {
            stmt.bindString(2, pid);
        }

        String full_name = entity.getFull_name();
        if (full_name != null) {
            stmt.bindString(3, full_name);
        }

        String level = entity.getLevel();
        if (level != null) {
            stmt.bindString(4, level);
        }
    }

    @Override
    public String readKey(Cursor cursor, int offset) {
        // offset is where this entity's columns start in the cursor row; it is 0 unless other
        // columns come first, as in a join.
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }

    @Override
    public RegionDomain readEntity(Cursor cursor, int offset) {
        // The constructor arguments follow the column order 0 to 3, and a NULL column becomes a
        // null field.
        RegionDomain entity = new RegionDomain( //
            cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // pid
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // full_name
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3) // level
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, RegionDomain entity, int offset) {
        // Overwrites every field of an existing instance, so no old value survives a reload.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setPid(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setFull_name(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setLevel(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
     }

    @Override
    protected final String updateKeyAfterInsert(RegionDomain entity, long rowId) {
        return entity.getId();
    }

    @Override
    public String getKey(RegionDomain entity) {
        // A null entity gives a null key instead of an exception.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(RegionDomain entity) {
        // The entity must not be null here. An entity with a null id is treated as having no key.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // true allows update() on this table.
        return true;
    }

}
