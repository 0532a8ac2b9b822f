/*
 * Stores and reads HistoryEntity rows in the Room table history, with each method handing its
 * database work to CoroutinesRoom.execute along with the caller's Continuation. insert and
 * deleteAll run inside explicit transactions, while getAll runs a read query and maps each row
 * back into a HistoryEntity. The insertion adapter and the delete statement are built once in the
 * constructor and reused on every call. bind() writes columns by position and getAll reads them by
 * name, so both must change together with the table.
 */
package app.history;

import android.database.Cursor;
import android.os.CancellationSignal;

import androidx.room.CoroutinesRoom;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.game.fastfun.history.HistoryEntity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

@SuppressWarnings({"unchecked", "deprecation"})
public final class HistoryDaoImpl implements HistoryDao {
    // Database shared by all three operations; its transactions wrap the writes and it runs the
    // read query in getAll.
    public final RoomDatabase database;
    // Raw-typed adapter for HistoryEntity that holds the INSERT statement and the bind logic;
    // insert() uses it only inside a transaction.
    public final EntityInsertionAdapter insertionAdapter;
    // Delete statement shared across calls; acquire() hands it out and release() must give it
    // back, which deleteAll does in its outer finally block.
    public final SharedSQLiteStatement deleteAllStatement;

    // Stores the database and builds both reusable statements against it.
    public HistoryDaoImpl(final RoomDatabase database) {
        this.database = database;
        this.insertionAdapter = new EntityInsertionAdapter<HistoryEntity>(database) {
            @Override
            public String createQuery() {
                // INSERT OR REPLACE makes SQLite drop any existing row that clashes on a primary
                // or unique key and write the new one, so an entity whose key already exists
                // overwrites that row instead of failing. The 17 placeholders are filled by bind()
                // in exactly this column order.
                return "INSERT OR REPLACE INTO `history` (`gameid`,`name`,`type`,`category`,`keywords`,`short_description`,`description`,`icon_url`,`front_url`,`url`,`players`,`score`,`banner_url`,`position`,`adType`,`source`,`timestamp`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
            }

            @Override
            public void bind(final SupportSQLiteStatement statement,
                    final HistoryEntity entity) {
                // Placeholder indexes are 1-based and follow the column list, from 1 for gameid to
                // 17 for timestamp. Each String column binds SQL NULL when its getter returns null
                // instead of passing null to bindString.
                if (entity.getGameid() == null) {
                    statement.bindNull(1);
                } else {
                    statement.bindString(1, entity.getGameid());
                }
                if (entity.getName() == null) {
                    statement.bindNull(2);
                } else {
                    statement.bindString(2, entity.getName());
                }
                // type, players, position, adType and timestamp are bound straight with bindLong
                // without a null check, so they are always stored as numbers.
                statement.bindLong(3, entity.getType());
                if (entity.getCategory() == null) {
                    statement.bindNull(4);
                } else {
                    statement.bindString(4, entity.getCategory());
                }
                if (entity.getKeywords() == null) {
                    statement.bindNull(5);
                } else {
                    statement.bindString(5, entity.getKeywords());
                }
                if (entity.getShort_description() == null) {
                    statement.bindNull(6);
                } else {
                    statement.bindString(6, entity.getShort_description());
                }
                if (entity.getDescription() == null) {
                    statement.bindNull(7);
                } else {
                    statement.bindString(7, entity.getDescription());
                }
                if (entity.getIcon_url() == null) {
                    statement.bindNull(8);
                } else {
                    statement.bindString(8, entity.getIcon_url());
                }
                if (entity.getFront_url() == null) {
                    statement.bindNull(9);
                } else {
                    statement.bindString(9, entity.getFront_url());
                }
                if (entity.getUrl() == null) {
                    statement.bindNull(10);
                } else {
                    statement.bindString(10, entity.getUrl());
                }
                statement.bindLong(11, entity.getPlayers());
                // score goes in as a double and getAll reads it back with getFloat, so a value
                // such as 4.5 round-trips unchanged.
                statement.bindDouble(12, entity.getScore());
                if (entity.getBanner_url() == null) {
                    statement.bindNull(13);
                } else {
                    statement.bindString(13, entity.getBanner_url());
                }
                statement.bindLong(14, entity.getPosition());
                statement.bindLong(15, entity.getAdType());
                if (entity.getSource() == null) {
                    statement.bindNull(16);
                } else {
                    statement.bindString(16, entity.getSource());
                }
                // timestamp is the column getAll sorts on.
                statement.bindLong(17, entity.getTimestamp());
            }
        };
        // This statement has no parameters, so deleteAll binds nothing before executing it.
        this.deleteAllStatement = new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                // With no WHERE clause this removes every row of history; on an empty table it
                // simply affects zero rows.
                return "DELETE FROM history";
            }
        };
    }

    // Every column maps to a String, long, int or float value that Room stores directly, so no
    // type converter classes are needed and the list is empty.
    public static List<Class<?>> getRequiredConverters() {
        return Collections.emptyList();
    }

    @Override
    public Object deleteAll(final Continuation<? super Unit> c) {
        // The true flag runs the callable as transactional work; call() executes on a Room
        // executor and its Unit result or thrown exception is delivered through the caller's
        // Continuation.
        return CoroutinesRoom.execute(
                this.database, true, new Callable<Unit>() {
                    @Override
                    public Unit call() {
                        // Taken before the transaction opens, so the outer finally returns it to
                        // the pool even if beginTransaction throws.
                        final SupportSQLiteStatement stmt = HistoryDaoImpl.this.deleteAllStatement.acquire();
                        // The nested finally blocks keep an order: endTransaction() runs even when the
                        // statement throws, and the statement goes back to the shared pool only
                        // after that.
                        try {
                            HistoryDaoImpl.this.database.beginTransaction();
                            try {
                                // The count of deleted rows is ignored; the method only reports
                                // Unit.
                                stmt.executeUpdateDelete();
                                // Reached only when the DELETE completes; if it throws,
                                // endTransaction() runs without this mark and the deletion is
                                // rolled back.
                                HistoryDaoImpl.this.database.setTransactionSuccessful();
                                return Unit.INSTANCE;
                            } finally {
                                HistoryDaoImpl.this.database.endTransaction();
                            }
                        } finally {
                            HistoryDaoImpl.this.deleteAllStatement.release(stmt);
                        }
                    }
                }, c
        );
    }

    @Override
    public Object getAll( Continuation<? super List<HistoryEntity>> c) {
        // Taken from Room's statement pool with 0 bind arguments because the SQL has no
        // placeholders; the finally block inside call() releases it. ORDER BY timestamp DESC puts
        // the highest timestamp first: rows stamped 100, 300 and 200 come back as 300, 200, 100.
        final RoomSQLiteQuery statement = RoomSQLiteQuery.acquire(
                "SELECT * FROM history ORDER BY timestamp DESC", 0);
        // Handed to CoroutinesRoom.execute so that cancelling the calling coroutine can signal the
        // running query to cancel.
        final CancellationSignal cancellationSignal = DBUtil.createCancellationSignal();
        // false means no transaction is opened for this read.
        return CoroutinesRoom.execute(this.database, false, cancellationSignal,
                new Callable<List<HistoryEntity>>() {
                    @Override
                    public List<HistoryEntity> call() {
                        final Cursor cursor =  DBUtil.query(HistoryDaoImpl.this.database,
                                statement, false, null);
                        try {
                            // Indexes are resolved once by column name before the loop, so the
                            // column order of SELECT * does not matter; a missing column makes
                            // getColumnIndexOrThrow throw before any row is read.
                            final int gameidIndex =  CursorUtil.getColumnIndexOrThrow(cursor, "gameid");
                            final int nameIndex =  CursorUtil.getColumnIndexOrThrow(cursor, "name");
                            final int typeIndex =  CursorUtil.getColumnIndexOrThrow(cursor, "type");
                            final int categoryIndex =  CursorUtil.getColumnIndexOrThrow(cursor, "category");
                            final int keywordsIndex =  CursorUtil.getColumnIndexOrThrow(cursor, "keywords");
                            final int shortDescriptionIndex =  CursorUtil.getColumnIndexOrThrow(cursor, "short_description");
                            final int descriptionIndex =  CursorUtil.getColumnIndexOrThrow(cursor, "description");
                            final int iconUrlIndex =  CursorUtil.getColumnIndexOrThrow(cursor, "icon_url");
                            final int frontUrlIndex =  CursorUtil.getColumnIndexOrThrow(cursor, "front_url");
                            final int urlIndex =  CursorUtil.getColumnIndexOrThrow(cursor, "url");
                            final int playersIndex =  CursorUtil.getColumnIndexOrThrow(cursor, "players");
                            final int scoreIndex =  CursorUtil.getColumnIndexOrThrow(cursor, "score");
                            final int bannerUrlIndex =  CursorUtil.getColumnIndexOrThrow(cursor, "banner_url");
                            final int positionIndex =  CursorUtil.getColumnIndexOrThrow(cursor, "position");
                            final int adTypeIndex =  CursorUtil.getColumnIndexOrThrow(cursor, "adType");
                            final int sourceIndex =  CursorUtil.getColumnIndexOrThrow(cursor, "source");
                            final int timestampIndex =  CursorUtil.getColumnIndexOrThrow(cursor, "timestamp");
                            // Sized from the row count so the list does not grow while it fills;
                            // an empty table yields an empty list, not null.
                            final List<HistoryEntity> _result = new ArrayList<HistoryEntity>( cursor.getCount());
                            // The cursor starts before the first row and moveToNext() returns
                            // false after the last, so each row is visited once.
                            while (cursor.moveToNext()) {
                                final String _tmpGameid;
                                // Each String column is checked with isNull, so a SQL NULL becomes
                                // a Java null instead of being read through getString.
                                if (cursor.isNull(gameidIndex)) {
                                    _tmpGameid = null;
                                } else {
                                    _tmpGameid = cursor.getString(gameidIndex);
                                }
                                final String _tmpName;
                                if (cursor.isNull(nameIndex)) {
                                    _tmpName = null;
                                } else {
                                    _tmpName = cursor.getString(nameIndex);
                                }
                                final int _tmpType;
                                // Numeric columns are read without a null check, in line with
                                // bind(), which always writes them as numbers.
                                _tmpType = cursor.getInt(typeIndex);
                                final String _tmpCategory;
                                if (cursor.isNull(categoryIndex)) {
                                    _tmpCategory = null;
                                } else {
                                    _tmpCategory = cursor.getString(categoryIndex);
                                }
                                final String _tmpKeywords;
                                if (cursor.isNull(keywordsIndex)) {
                                    _tmpKeywords = null;
                                } else {
                                    _tmpKeywords = cursor.getString(keywordsIndex);
                                }
                                final String _tmpShortDescription;
                                if (cursor.isNull(shortDescriptionIndex)) {
                                    _tmpShortDescription = null;
                                } else {
                                    _tmpShortDescription = cursor.getString(shortDescriptionIndex);
                                }
                                final String _tmpDescription;
                                if (cursor.isNull(descriptionIndex)) {
                                    _tmpDescription = null;
                                } else {
                                    _tmpDescription = cursor.getString(descriptionIndex);
                                }
                                final String _tmpIconUrl;
                                if (cursor.isNull(iconUrlIndex)) {
                                    _tmpIconUrl = null;
                                } else {
                                    _tmpIconUrl = cursor.getString(iconUrlIndex);
                                }
                                final String _tmpFrontUrl;
                                if (cursor.isNull(frontUrlIndex)) {
                                    _tmpFrontUrl = null;
                                } else {
                                    _tmpFrontUrl = cursor.getString(frontUrlIndex);
                                }
                                final String _tmpUrl;
                                if (cursor.isNull(urlIndex)) {
                                    _tmpUrl = null;
                                } else {
                                    _tmpUrl = cursor.getString(urlIndex);
                                }
                                final long _tmpPlayers;
                                _tmpPlayers = cursor.getLong(playersIndex);
                                final float _tmpScore;
                                // Read as float, matching the float passed to the HistoryEntity
                                // constructor below.
                                _tmpScore = cursor.getFloat(scoreIndex);
                                final String _tmpBannerUrl;
                                if (cursor.isNull(bannerUrlIndex)) {
                                    _tmpBannerUrl = null;
                                } else {
                                    _tmpBannerUrl = cursor.getString(bannerUrlIndex);
                                }
                                final int _tmpPosition;
                                _tmpPosition = cursor.getInt(positionIndex);
                                final int _tmpAdType;
                                _tmpAdType = cursor.getInt(adTypeIndex);
                                final String _tmpSource;
                                if (cursor.isNull(sourceIndex)) {
                                    _tmpSource = null;
                                } else {
                                    _tmpSource = cursor.getString(sourceIndex);
                                }
                                final long _tmpTimestamp;
                                _tmpTimestamp = cursor.getLong(timestampIndex);
                                // Argument order must match HistoryEntity's constructor; it
                                // follows the INSERT column list, gameid first and timestamp last.
                                _result.add(new HistoryEntity(_tmpGameid, _tmpName, _tmpType, _tmpCategory,
                                        _tmpKeywords, _tmpShortDescription, _tmpDescription,
                                        _tmpIconUrl, _tmpFrontUrl, _tmpUrl, _tmpPlayers, _tmpScore, _tmpBannerUrl,
                                        _tmpPosition, _tmpAdType, _tmpSource, _tmpTimestamp));
                            }
                            // Returned to CoroutinesRoom.execute, which passes the list to the
                            // caller.
                            return _result;
                        } finally {
                            // Runs on both the normal and the exception path, so a failed row
                            // mapping does not leave the cursor open; the pooled statement must
                            // not be used after release().
                            cursor.close();
                            statement.release();
                        }
                    }
                }, c);
    }

    @Override
    public Object insert(final HistoryEntity entity,
            final Continuation<? super Unit> c) {
        // Same transactional execution as deleteAll.
        return CoroutinesRoom.execute(
                this.database, true, new Callable<Unit>() {
                    @Override
                    public Unit call() {
                        // Same pattern as deleteAll: endTransaction() runs in finally whether or not
                        // the insert succeeds.
                        HistoryDaoImpl.this.database.beginTransaction();
                        try {
                            // Binds every field of entity through bind() above and executes the
                            // INSERT OR REPLACE; any exception skips setTransactionSuccessful, so
                            // endTransaction rolls the insert back.
                            HistoryDaoImpl.this.insertionAdapter.insert(entity);
                            HistoryDaoImpl.this.database.setTransactionSuccessful();
                            return Unit.INSTANCE;
                        } finally {
                            HistoryDaoImpl.this.database.endTransaction();
                        }
                    }
                }, c
        );
    }
}
