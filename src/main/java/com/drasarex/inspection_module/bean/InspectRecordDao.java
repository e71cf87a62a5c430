/*
 * Maps InspectRecord objects to rows of the INSPECT_RECORD SQLite table through greenDAO's
 * AbstractDao, keyed by a Long id. The Properties class fixes each field's ordinal, and every
 * method here depends on that ordinal. createTable declares the columns in ordinal order. Both
 * bindValues overloads bind field N to statement parameter N+1, and both readEntity overloads read
 * field N from cursor column offset+N. After an insert, updateKeyAfterInsert copies the new row id
 * back into the entity. Adding, removing or reordering a column means changing Properties,
 * createTable, both binders and both readers together.
 */
package com.drasarex.inspection_module.bean;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "INSPECT_RECORD".
*/
public class InspectRecordDao extends AbstractDao<InspectRecord, Long> {

    /**
     * Table name for this DAO; createTable and dropTable spell the same name as a literal inside
     * their SQL, so renaming the table means changing all three places.
     */
    public static final String TABLENAME = "INSPECT_RECORD";

    /**
     * Properties of entity InspectRecord.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Property arguments are ordinal, Java type, field name, primary-key flag and column name;
         * Id is the only entry flagged as key and maps to the _id column. Ordinals run from 0 to
         * 25 without gaps and double as cursor offsets and, plus one, as statement parameter
         * indices.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Comment = new Property(1, String.class, "comment", false, "COMMENT");
        public final static Property CreateBy = new Property(2, String.class, "createBy", false, "CREATE_BY");
        public final static Property CreateDate = new Property(3, String.class, "createDate", false, "CREATE_DATE");
        public final static Property UpdateBy = new Property(4, String.class, "updateBy", false, "UPDATE_BY");
        public final static Property UpdateDate = new Property(5, String.class, "updateDate", false, "UPDATE_DATE");
        public final static Property Name = new Property(6, String.class, "name", false, "NAME");
        public final static Property TopicId = new Property(7, Long.class, "topicId", false, "TOPIC_ID");
        public final static Property Labels = new Property(8, Integer.class, "labels", false, "LABELS");
        public final static Property TraceLocus = new Property(9, String.class, "traceLocus", false, "TRACE_LOCUS");
        public final static Property OwnerCompnay = new Property(10, String.class, "ownerCompnay", false, "OWNER_COMPNAY");
        /**
         * Properties typed int.class or boolean.class (here and for RecordStatus, Revision,
         * HasUndoMarks, IsEndTimeUpdate and ShareStatus) are the six NOT NULL columns in
         * createTable; the boxed types may hold null.
         */
        public final static Property UploadStatus = new Property(11, int.class, "uploadStatus", false, "UPLOAD_STATUS");
        public final static Property RecordStatus = new Property(12, int.class, "recordStatus", false, "RECORD_STATUS");
        public final static Property StartTimeLong = new Property(13, Long.class, "startTimeLong", false, "START_TIME_LONG");
        public final static Property StartTime = new Property(14, String.class, "startTime", false, "START_TIME");
        public final static Property EndTimeLong = new Property(15, Long.class, "endTimeLong", false, "END_TIME_LONG");
        public final static Property EndTime = new Property(16, String.class, "endTime", false, "END_TIME");
        public final static Property Duration = new Property(17, String.class, "duration", false, "DURATION");
        public final static Property Revision = new Property(18, int.class, "revision", false, "REVISION");
        public final static Property UpdatedBy = new Property(19, String.class, "updatedBy", false, "UPDATED_BY");
        public final static Property UpdatedTime = new Property(20, String.class, "updatedTime", false, "UPDATED_TIME");
        public final static Property LocalVideoFilePath = new Property(21, String.class, "localVideoFilePath", false, "LOCAL_VIDEO_FILE_PATH");
        public final static Property VideoUrl = new Property(22, String.class, "videoUrl", false, "VIDEO_URL");
        /**
         * Boolean properties are stored as INTEGER 1 or 0, which is how bindValues writes them and
         * readEntity reads them.
         */
        public final static Property HasUndoMarks = new Property(23, boolean.class, "hasUndoMarks", false, "HAS_UNDO_MARKS");
        public final static Property IsEndTimeUpdate = new Property(24, boolean.class, "isEndTimeUpdate", false, "IS_END_TIME_UPDATE");
        public final static Property ShareStatus = new Property(25, int.class, "shareStatus", false, "SHARE_STATUS");
    }

    /**
     * Builds the DAO from a configuration alone, without a session.
     */
    public InspectRecordDao(DaoConfig config) {
        super(config);
    }
    
    /**
     * Same as the constructor above, but also hands the owning DaoSession to AbstractDao.
     */
    public InspectRecordDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true the statement becomes CREATE TABLE IF NOT EXISTS, so running it on
        // a database that already has the table does nothing instead of failing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // _id is INTEGER PRIMARY KEY AUTOINCREMENT, so SQLite assigns the key when no id is bound
        // on insert.
        db.execSQL("CREATE TABLE " + constraint + "\"INSPECT_RECORD\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"COMMENT\" TEXT," + // 1: comment
                "\"CREATE_BY\" TEXT," + // 2: createBy
                "\"CREATE_DATE\" TEXT," + // 3: createDate
                "\"UPDATE_BY\" TEXT," + // 4: updateBy
                "\"UPDATE_DATE\" TEXT," + // 5: updateDate
                "\"NAME\" TEXT," + // 6: name
                "\"TOPIC_ID\" INTEGER," + // 7: topicId
                "\"LABELS\" INTEGER," + // 8: labels
                "\"TRACE_LOCUS\" TEXT," + // 9: traceLocus
                "\"OWNER_COMPNAY\" TEXT," + // 10: ownerCompnay
                "\"UPLOAD_STATUS\" INTEGER NOT NULL ," + // 11: uploadStatus
                "\"RECORD_STATUS\" INTEGER NOT NULL ," + // 12: recordStatus
                "\"START_TIME_LONG\" INTEGER," + // 13: startTimeLong
                "\"START_TIME\" TEXT," + // 14: startTime
                "\"END_TIME_LONG\" INTEGER," + // 15: endTimeLong
                "\"END_TIME\" TEXT," + // 16: endTime
                "\"DURATION\" TEXT," + // 17: duration
                "\"REVISION\" INTEGER NOT NULL ," + // 18: revision
                "\"UPDATED_BY\" TEXT," + // 19: updatedBy
                "\"UPDATED_TIME\" TEXT," + // 20: updatedTime
                "\"LOCAL_VIDEO_FILE_PATH\" TEXT," + // 21: localVideoFilePath
                "\"VIDEO_URL\" TEXT," + // 22: videoUrl
                "\"HAS_UNDO_MARKS\" INTEGER NOT NULL ," + // 23: hasUndoMarks
                "\"IS_END_TIME_UPDATE\" INTEGER NOT NULL ," + // 24: isEndTimeUpdate
                "\"SHARE_STATUS\" INTEGER NOT NULL );"); // 25: shareStatus
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // ifExists adds IF EXISTS, so dropping a table that is not there is not an error; the drop
        // discards every stored record.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"INSPECT_RECORD\"";
        db.execSQL(sql);
    }

    /**
     * Binds each field of entity to a prepared insert or update statement through greenDAO's
     * DatabaseStatement wrapper. Parameter indices are one-based, so each field goes to its
     * ordinal plus one: comment, with ordinal 1, goes to parameter 2, and shareStatus, with
     * ordinal 25, goes to parameter 26.
     */
    @Override
    public final void bindValues(DatabaseStatement stmt, InspectRecord entity) {
        // Clears the bindings left from the previous entity when the statement is reused. Each
        // null field below is simply skipped, so without this step that field would keep the old
        // row's value instead of becoming SQL NULL.
        stmt.clearBindings();
 
        Long id = entity.getId();
        // A null id stays unbound, that is NULL, which lets the AUTOINCREMENT key supply a new id
        // on insert.
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String comment = entity.getComment();
        if (comment != null) {
            stmt.bindString(2, comment);
        }
 
        String createBy = entity.getCreateBy();
        if (createBy != null) {
            stmt.bindString(3, createBy);
        }
 
        String createDate = entity.getCreateDate();
        if (createDate != null) {
            stmt.bindString(4, createDate);
        }
 
        String updateBy = entity.getUpdateBy();
        if (updateBy != null) {
            stmt.bindString(5, updateBy);
        }
 
        String updateDate = entity.getUpdateDate();
        if (updateDate != null) {
            stmt.bindString(6, updateDate);
        }
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(7, name);
        }
 
        // topicId is a Long stored in an INTEGER column; like the other boxed fields, it is left
        // NULL when unset.
        Long topicId = entity.getTopicId();
        if (topicId != null) {
            stmt.bindLong(8, topicId);
        }
 
        Integer labels = entity.getLabels();
        if (labels != null) {
            // labels is an Integer, widened to long by bindLong.
            stmt.bindLong(9, labels);
        }
 
        String traceLocus = entity.getTraceLocus();
        if (traceLocus != null) {
            stmt.bindString(10, traceLocus);
        }
 
        String ownerCompnay = entity.getOwnerCompnay();
        if (ownerCompnay != null) {
            stmt.bindString(11, ownerCompnay);
        }
        // Primitive fields are bound unconditionally because they cannot be null, matching their
        // NOT NULL columns.
        stmt.bindLong(12, entity.getUploadStatus());
        stmt.bindLong(13, entity.getRecordStatus());
 
        Long startTimeLong = entity.getStartTimeLong();
        if (startTimeLong != null) {
            stmt.bindLong(14, startTimeLong);
        }
 
        // startTimeLong and startTime are separate columns bound independently, so either may be
        // NULL while the other is set; the same holds for the end-time pair.
        String startTime = entity.getStartTime();
        if (startTime != null) {
            stmt.bindString(15, startTime);
        }
 
        Long endTimeLong = entity.getEndTimeLong();
        if (endTimeLong != null) {
            stmt.bindLong(16, endTimeLong);
        }
 
        String endTime = entity.getEndTime();
        if (endTime != null) {
            stmt.bindString(17, endTime);
        }
 
        String duration = entity.getDuration();
        if (duration != null) {
            stmt.bindString(18, duration);
        }
        // revision is a primitive int and is bound even when it is 0, so a fresh entity stores 0,
        // never NULL.
        stmt.bindLong(19, entity.getRevision());
 
        String updatedBy = entity.getUpdatedBy();
        if (updatedBy != null) {
            stmt.bindString(20, updatedBy);
        }
 
        String updatedTime = entity.getUpdatedTime();
        if (updatedTime != null) {
            stmt.bindString(21, updatedTime);
        }
 
        String localVideoFilePath = entity.getLocalVideoFilePath();
        if (localVideoFilePath != null) {
            stmt.bindString(22, localVideoFilePath);
        }
 
        String videoUrl = entity.getVideoUrl();
        if (videoUrl != null) {
            stmt.bindString(23, videoUrl);
        }
        // Booleans become 1L or 0L; readEntity treats any non-zero value as true.
        stmt.bindLong(24, entity.getHasUndoMarks() ? 1L: 0L);
        stmt.bindLong(25, entity.getIsEndTimeUpdate() ? 1L: 0L);
        stmt.bindLong(26, entity.getShareStatus());
    }

    /**
     * Performs the same binding as the DatabaseStatement overload, but on Android's
     * SQLiteStatement directly. The two must be kept identical, or rows written through one path
     * would differ from rows written through the other.
     */
    @Override
    public final void bindValues(SQLiteStatement stmt, InspectRecord entity) {
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String comment = entity.getComment();
        if (comment != null) {
            stmt.bindString(2, comment);
        }
 
        String createBy = entity.getCreateBy();
        if (createBy != null) {
            stmt.bindString(3, createBy);
        }
 
        String createDate = entity.getCreateDate();
        if (createDate != null) {
            stmt.bindString(4, createDate);
        }
 
        String updateBy = entity.getUpdateBy();
        if (updateBy != null) {
            stmt.bindString(5, updateBy);
        }
 
        String updateDate = entity.getUpdateDate();
        if (updateDate != null) {
            stmt.bindString(6, updateDate);
        }
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(7, name);
        }
 
        Long topicId = entity.getTopicId();
        if (topicId != null) {
            stmt.bindLong(8, topicId);
        }
 
        Integer labels = entity.getLabels();
        if (labels != null) {
            stmt.bindLong(9, labels);
        }
 
        String traceLocus = entity.getTraceLocus();
        if (traceLocus != null) {
            stmt.bindString(10, traceLocus);
        }
 
        String ownerCompnay = entity.getOwnerCompnay();
        if (ownerCompnay != null) {
            stmt.bindString(11, ownerCompnay);
        }
        stmt.bindLong(12, entity.getUploadStatus());
        stmt.bindLong(13, entity.getRecordStatus());
 
        Long startTimeLong = entity.getStartTimeLong();
        if (startTimeLong != null) {
            stmt.bindLong(14, startTimeLong);
        }
 
        String startTime = entity.getStartTime();
        if (startTime != null) {
            stmt.bindString(15, startTime);
        }
 
        Long endTimeLong = entity.getEndTimeLong();
        if (endTimeLong != null) {
            stmt.bindLong(16, endTimeLong);
        }
 
        String endTime = entity.getEndTime();
        if (endTime != null) {
            stmt.bindString(17, endTime);
        }
 
        String duration = entity.getDuration();
        if (duration != null) {
            stmt.bindString(18, duration);
        }
        stmt.bindLong(19, entity.getRevision());
 
        String updatedBy = entity.getUpdatedBy();
        if (updatedBy != null) {
            stmt.bindString(20, updatedBy);
        }
 
        String updatedTime = entity.getUpdatedTime();
        if (updatedTime != null) {
            stmt.bindString(21, updatedTime);
        }
 
        String localVideoFilePath = entity.getLocalVideoFilePath();
        if (localVideoFilePath != null) {
            stmt.bindString(22, localVideoFilePath);
        }
 
        String videoUrl = entity.getVideoUrl();
        if (videoUrl != null) {
            stmt.bindString(23, videoUrl);
        }
        stmt.bindLong(24, entity.getHasUndoMarks() ? 1L: 0L);
        stmt.bindLong(25, entity.getIsEndTimeUpdate() ? 1L: 0L);
        stmt.bindLong(26, entity.getShareStatus());
    }

    /**
     * Reads the primary key from the first column of the entity's block, at offset+0, where offset
     * lets that block start at any column of the cursor. Returns null when that column is NULL.
     */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public InspectRecord readEntity(Cursor cursor, int offset) {
        // Builds a new entity by passing all 26 columns as constructor arguments in ordinal order,
        // so this order must match InspectRecord's constructor parameters. Nullable columns are
        // checked with isNull and become null, while the NOT NULL columns are read directly. With
        // offset 3, for example, comment comes from column 4 and shareStatus from column 28.
        InspectRecord entity = new InspectRecord( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // comment
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // createBy
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // createDate
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // updateBy
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // updateDate
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // name
            cursor.isNull(offset + 7) ? null : cursor.getLong(offset + 7), // topicId
            cursor.isNull(offset + 8) ? null : cursor.getInt(offset + 8), // labels
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // traceLocus
            cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), // ownerCompnay
            cursor.getInt(offset + 11), // uploadStatus
            cursor.getInt(offset + 12), // recordStatus
            cursor.isNull(offset + 13) ? null : cursor.getLong(offset + 13), // startTimeLong
            cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14), // startTime
            cursor.isNull(offset + 15) ? null : cursor.getLong(offset + 15), // endTimeLong
            cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16), // endTime
            cursor.isNull(offset + 17) ? null : cursor.getString(offset + 17), // duration
            cursor.getInt(offset + 18), // revision
            cursor.isNull(offset + 19) ? null : cursor.getString(offset + 19), // updatedBy
            cursor.isNull(offset + 20) ? null : cursor.getString(offset + 20), // updatedTime
            cursor.isNull(offset + 21) ? null : cursor.getString(offset + 21), // localVideoFilePath
            cursor.isNull(offset + 22) ? null : cursor.getString(offset + 22), // videoUrl
            cursor.getShort(offset + 23) != 0, // hasUndoMarks
            cursor.getShort(offset + 24) != 0, // isEndTimeUpdate
            cursor.getInt(offset + 25) // shareStatus
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, InspectRecord entity, int offset) {
        // Overwrites every field of an existing entity from the cursor, using the same offsets as
        // the constructor form, so the two readers must stay in step.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setComment(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setCreateBy(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setCreateDate(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setUpdateBy(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setUpdateDate(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setName(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setTopicId(cursor.isNull(offset + 7) ? null : cursor.getLong(offset + 7));
        entity.setLabels(cursor.isNull(offset + 8) ? null : cursor.getInt(offset + 8));
        entity.setTraceLocus(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setOwnerCompnay(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setUploadStatus(cursor.getInt(offset + 11));
        entity.setRecordStatus(cursor.getInt(offset + 12));
        entity.setStartTimeLong(cursor.isNull(offset + 13) ? null : cursor.getLong(offset + 13));
        entity.setStartTime(cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14));
        entity.setEndTimeLong(cursor.isNull(offset + 15) ? null : cursor.getLong(offset + 15));
        entity.setEndTime(cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16));
        entity.setDuration(cursor.isNull(offset + 17) ? null : cursor.getString(offset + 17));
        entity.setRevision(cursor.getInt(offset + 18));
        entity.setUpdatedBy(cursor.isNull(offset + 19) ? null : cursor.getString(offset + 19));
        entity.setUpdatedTime(cursor.isNull(offset + 20) ? null : cursor.getString(offset + 20));
        entity.setLocalVideoFilePath(cursor.isNull(offset + 21) ? null : cursor.getString(offset + 21));
        entity.setVideoUrl(cursor.isNull(offset + 22) ? null : cursor.getString(offset + 22));
        // getShort(...) != 0 maps a stored 1 or 0 back to true or false; any other non-zero value
        // also reads as true.
        entity.setHasUndoMarks(cursor.getShort(offset + 23) != 0);
        entity.setIsEndTimeUpdate(cursor.getShort(offset + 24) != 0);
        entity.setShareStatus(cursor.getInt(offset + 25));
     }
    
    /** @inheritdoc */
    @Override
    public final Long updateKeyAfterInsert(InspectRecord entity, long rowId) {
        // Copies the row id produced by the insert into the entity, so later updates or deletes of
        // the same object target that row; the same value is returned boxed as the key.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(InspectRecord entity) {
        // A null entity yields a null key rather than being dereferenced.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override
    public boolean hasKey(InspectRecord entity) {
        // Unlike getKey, this dereferences entity, so entity must not be null. A record whose id
        // is still null reports false, for example one built in memory and not yet inserted.
        return entity.getId() != null;
    }

    /** @inheritdoc */
    @Override    
    public final boolean isEntityUpdateable() {
        // Returning true allows AbstractDao's update methods to be used on InspectRecord.
        return true;
    }

}
