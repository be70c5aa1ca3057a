/*
 * Stores and reads one billing status row and a list of usage logs in a Room database. The
 * constructor builds three statement adapters that bind entity fields to SQL placeholders, and all
 * of them share the one __db handle. The three write methods are suspend calls that run their
 * adapter inside an explicit transaction through CoroutinesRoom.execute. Reads come in two forms:
 * Flows that re-run their query whenever the watched table changes, and a one-shot suspend read.
 * Billing reads only ever look at the row whose id is 1, so a billing row stored under any other
 * id is never read back.
 */
package kr.belreria.ansim.data.dao;

import android.database.Cursor;
import android.os.CancellationSignal;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.room.CoroutinesRoom;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

import kotlinx.coroutines.flow.Flow;

import kr.belreria.ansim.data.entity.BillingStatus;
import kr.belreria.ansim.data.entity.UsageLog;

/**
 * Every public method goes through __db, so the adapters and all queries share one connection pool
 * and transaction state.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class BillingDao_Impl implements BillingDao {
  // Passed to each adapter as well, so adapter statements run on the same database that the
  // transactions below open.
  private final RoomDatabase __db;

  // Uses INSERT OR REPLACE, so inserting a billing row whose id already exists replaces that row
  // instead of failing; insert therefore acts as an upsert.
  private final EntityInsertionAdapter<BillingStatus> __insertionAdapterOfBillingStatus;

  // Uses INSERT OR ABORT, so a usage log whose id collides with an existing row makes the insert
  // throw instead of replacing it.
  private final EntityInsertionAdapter<UsageLog> __insertionAdapterOfUsageLog;

  // Matches rows by id; its handle call changes only the row whose id equals the entity's id.
  private final EntityDeletionOrUpdateAdapter<BillingStatus> __updateAdapterOfBillingStatus;

  public BillingDao_Impl(@NonNull final RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfBillingStatus = new EntityInsertionAdapter<BillingStatus>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        // The nine placeholders follow this column list, so bind indices 1 to 9 below must stay in
        // the same order.
        return "INSERT OR REPLACE INTO `billing` (`id`,`currentPlan`,`aiAnalysisUsed`,`aiAnalysisLimit`,`callSummaryUsed`,`callSummaryLimit`,`balance`,`monthlySpent`,`monthlyCap`) VALUES (?,?,?,?,?,?,?,?,?)";
      }

      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final BillingStatus entity) {
        statement.bindLong(1, entity.getId());
        // Bound without a null check, unlike callId in the usage log adapter.
        statement.bindString(2, entity.getCurrentPlan());
        statement.bindLong(3, entity.getAiAnalysisUsed());
        statement.bindLong(4, entity.getAiAnalysisLimit());
        statement.bindLong(5, entity.getCallSummaryUsed());
        statement.bindLong(6, entity.getCallSummaryLimit());
        // balance, monthlySpent and monthlyCap go in through bindLong but are read back with
        // getInt in get and getSync.
        statement.bindLong(7, entity.getBalance());
        statement.bindLong(8, entity.getMonthlySpent());
        statement.bindLong(9, entity.getMonthlyCap());
      }
    };
    this.__insertionAdapterOfUsageLog = new EntityInsertionAdapter<UsageLog>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        return "INSERT OR ABORT INTO `usage_logs` (`id`,`date`,`type`,`cost`,`callId`,`contactName`) VALUES (?,?,?,?,?,?)";
      }

      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final UsageLog entity) {
        // The id is a caller-supplied string, not a database-assigned number, so the caller must
        // make it unique or the abort rule fires.
        statement.bindString(1, entity.getId());
        statement.bindLong(2, entity.getDate());
        statement.bindString(3, entity.getType());
        statement.bindLong(4, entity.getCost());
        // callId is the only column given a null branch: a null value is stored as SQL NULL, and
        // getUsageLogs turns it back into null through isNull.
        if (entity.getCallId() == null) {
          statement.bindNull(5);
        } else {
          statement.bindString(5, entity.getCallId());
        }
        statement.bindString(6, entity.getContactName());
      }
    };
    this.__updateAdapterOfBillingStatus = new EntityDeletionOrUpdateAdapter<BillingStatus>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        // Ten placeholders: nine SET values plus the WHERE id in position 10. Because id is both
        // set and matched, the id column is rewritten with its own value; if no row has that id,
        // nothing changes and no error is raised.
        return "UPDATE OR ABORT `billing` SET `id` = ?,`currentPlan` = ?,`aiAnalysisUsed` = ?,`aiAnalysisLimit` = ?,`callSummaryUsed` = ?,`callSummaryLimit` = ?,`balance` = ?,`monthlySpent` = ?,`monthlyCap` = ? WHERE `id` = ?";
      }

      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final BillingStatus entity) {
        statement.bindLong(1, entity.getId());
        statement.bindString(2, entity.getCurrentPlan());
        statement.bindLong(3, entity.getAiAnalysisUsed());
        statement.bindLong(4, entity.getAiAnalysisLimit());
        statement.bindLong(5, entity.getCallSummaryUsed());
        statement.bindLong(6, entity.getCallSummaryLimit());
        statement.bindLong(7, entity.getBalance());
        statement.bindLong(8, entity.getMonthlySpent());
        statement.bindLong(9, entity.getMonthlyCap());
        // Position 10 fills the WHERE clause with the same id as position 1, which selects the row
        // to overwrite.
        statement.bindLong(10, entity.getId());
      }
    };
  }

  // The true argument asks CoroutinesRoom to run the callable as a transaction, and the callable
  // also opens its own transaction around the insert; the caller suspends until it finishes.
  @Override
  public Object insert(final BillingStatus billing, final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          __insertionAdapterOfBillingStatus.insert(billing);
          // Only this flag makes endTransaction commit; if the insert throws, the flag is never
          // set and the work is rolled back.
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          // Runs on both success and failure, so the transaction is always closed; an exception
          // still reaches the calling coroutine.
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  // Same transaction pattern as insert; a duplicate id throws from the adapter, the transaction
  // rolls back, and the exception surfaces to the caller.
  @Override
  public Object insertUsageLog(final UsageLog log, final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          __insertionAdapterOfUsageLog.insert(log);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  // Same transaction pattern; handle reports how many rows changed, but that count is dropped and
  // Unit is returned, so an update that matches no row looks the same as one that does.
  @Override
  public Object update(final BillingStatus billing, final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          __updateAdapterOfBillingStatus.handle(billing);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  // Returns a Flow that watches the billing table: each change to that table re-runs call and
  // emits the new result. It emits null while no row with id 1 exists. The statement is acquired
  // once and reused on every run, so it cannot be released after a single query.
  @Override
  @NonNull
  public Flow<BillingStatus> get() {
    final String _sql = "SELECT * FROM billing WHERE id = 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    return CoroutinesRoom.createFlow(__db, false, new String[] {"billing"}, new Callable<BillingStatus>() {
      @Override
      @Nullable
      public BillingStatus call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Column positions are looked up by name, so the order of SELECT * does not matter; a
          // missing column throws instead of reading the wrong field.
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfCurrentPlan = CursorUtil.getColumnIndexOrThrow(_cursor, "currentPlan");
          final int _cursorIndexOfAiAnalysisUsed = CursorUtil.getColumnIndexOrThrow(_cursor, "aiAnalysisUsed");
          final int _cursorIndexOfAiAnalysisLimit = CursorUtil.getColumnIndexOrThrow(_cursor, "aiAnalysisLimit");
          final int _cursorIndexOfCallSummaryUsed = CursorUtil.getColumnIndexOrThrow(_cursor, "callSummaryUsed");
          final int _cursorIndexOfCallSummaryLimit = CursorUtil.getColumnIndexOrThrow(_cursor, "callSummaryLimit");
          final int _cursorIndexOfBalance = CursorUtil.getColumnIndexOrThrow(_cursor, "balance");
          final int _cursorIndexOfMonthlySpent = CursorUtil.getColumnIndexOrThrow(_cursor, "monthlySpent");
          final int _cursorIndexOfMonthlyCap = CursorUtil.getColumnIndexOrThrow(_cursor, "monthlyCap");
          final BillingStatus _result;
          // Only the first row is read; moveToFirst returns false on an empty result.
          if (_cursor.moveToFirst()) {
            final int _tmpId;
            _tmpId = _cursor.getInt(_cursorIndexOfId);
            final String _tmpCurrentPlan;
            _tmpCurrentPlan = _cursor.getString(_cursorIndexOfCurrentPlan);
            final int _tmpAiAnalysisUsed;
            _tmpAiAnalysisUsed = _cursor.getInt(_cursorIndexOfAiAnalysisUsed);
            final int _tmpAiAnalysisLimit;
            _tmpAiAnalysisLimit = _cursor.getInt(_cursorIndexOfAiAnalysisLimit);
            final int _tmpCallSummaryUsed;
            _tmpCallSummaryUsed = _cursor.getInt(_cursorIndexOfCallSummaryUsed);
            final int _tmpCallSummaryLimit;
            _tmpCallSummaryLimit = _cursor.getInt(_cursorIndexOfCallSummaryLimit);
            final int _tmpBalance;
            _tmpBalance = _cursor.getInt(_cursorIndexOfBalance);
            final int _tmpMonthlySpent;
            _tmpMonthlySpent = _cursor.getInt(_cursorIndexOfMonthlySpent);
            final int _tmpMonthlyCap;
            _tmpMonthlyCap = _cursor.getInt(_cursorIndexOfMonthlyCap);
            _result = new BillingStatus(_tmpId,_tmpCurrentPlan,_tmpAiAnalysisUsed,_tmpAiAnalysisLimit,_tmpCallSummaryUsed,_tmpCallSummaryLimit,_tmpBalance,_tmpMonthlySpent,_tmpMonthlyCap);
          } else {
            // Reached when no row has id 1, for example before the first insert, so collectors
            // must handle null.
            _result = null;
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      // The shared statement is released when this callable is garbage collected, because the Flow
      // may query many times before then.
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  // Does a single read of billing row 1 as a suspend call. The cancellation signal lets a
  // cancelled coroutine abort the running query. It returns null when the row is absent, the same
  // as get.
  @Override
  public Object getSync(final Continuation<? super BillingStatus> $completion) {
    final String _sql = "SELECT * FROM billing WHERE id = 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<BillingStatus>() {
      @Override
      @Nullable
      public BillingStatus call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfCurrentPlan = CursorUtil.getColumnIndexOrThrow(_cursor, "currentPlan");
          final int _cursorIndexOfAiAnalysisUsed = CursorUtil.getColumnIndexOrThrow(_cursor, "aiAnalysisUsed");
          final int _cursorIndexOfAiAnalysisLimit = CursorUtil.getColumnIndexOrThrow(_cursor, "aiAnalysisLimit");
          final int _cursorIndexOfCallSummaryUsed = CursorUtil.getColumnIndexOrThrow(_cursor, "callSummaryUsed");
          final int _cursorIndexOfCallSummaryLimit = CursorUtil.getColumnIndexOrThrow(_cursor, "callSummaryLimit");
          final int _cursorIndexOfBalance = CursorUtil.getColumnIndexOrThrow(_cursor, "balance");
          final int _cursorIndexOfMonthlySpent = CursorUtil.getColumnIndexOrThrow(_cursor, "monthlySpent");
          final int _cursorIndexOfMonthlyCap = CursorUtil.getColumnIndexOrThrow(_cursor, "monthlyCap");
          final BillingStatus _result;
          if (_cursor.moveToFirst()) {
            final int _tmpId;
            _tmpId = _cursor.getInt(_cursorIndexOfId);
            final String _tmpCurrentPlan;
            _tmpCurrentPlan = _cursor.getString(_cursorIndexOfCurrentPlan);
            final int _tmpAiAnalysisUsed;
            _tmpAiAnalysisUsed = _cursor.getInt(_cursorIndexOfAiAnalysisUsed);
            final int _tmpAiAnalysisLimit;
            _tmpAiAnalysisLimit = _cursor.getInt(_cursorIndexOfAiAnalysisLimit);
            final int _tmpCallSummaryUsed;
            _tmpCallSummaryUsed = _cursor.getInt(_cursorIndexOfCallSummaryUsed);
            final int _tmpCallSummaryLimit;
            _tmpCallSummaryLimit = _cursor.getInt(_cursorIndexOfCallSummaryLimit);
            final int _tmpBalance;
            _tmpBalance = _cursor.getInt(_cursorIndexOfBalance);
            final int _tmpMonthlySpent;
            _tmpMonthlySpent = _cursor.getInt(_cursorIndexOfMonthlySpent);
            final int _tmpMonthlyCap;
            _tmpMonthlyCap = _cursor.getInt(_cursorIndexOfMonthlyCap);
            _result = new BillingStatus(_tmpId,_tmpCurrentPlan,_tmpAiAnalysisUsed,_tmpAiAnalysisLimit,_tmpCallSummaryUsed,_tmpCallSummaryLimit,_tmpBalance,_tmpMonthlySpent,_tmpMonthlyCap);
          } else {
            _result = null;
          }
          return _result;
        } finally {
          _cursor.close();
          // Released right after the one query, unlike the Flow versions, because this statement
          // is used only once.
          _statement.release();
        }
      }
    }, $completion);
  }

  // Emits every usage log sorted newest first by date, and emits again on each change to
  // usage_logs; an empty table yields an empty list, never null.
  @Override
  @NonNull
  public Flow<List<UsageLog>> getUsageLogs() {
    final String _sql = "SELECT * FROM usage_logs ORDER BY date DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    return CoroutinesRoom.createFlow(__db, false, new String[] {"usage_logs"}, new Callable<List<UsageLog>>() {
      @Override
      @NonNull
      public List<UsageLog> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfDate = CursorUtil.getColumnIndexOrThrow(_cursor, "date");
          final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
          final int _cursorIndexOfCost = CursorUtil.getColumnIndexOrThrow(_cursor, "cost");
          final int _cursorIndexOfCallId = CursorUtil.getColumnIndexOrThrow(_cursor, "callId");
          final int _cursorIndexOfContactName = CursorUtil.getColumnIndexOrThrow(_cursor, "contactName");
          // Pre-sized to the row count so the list does not grow while rows are added.
          final List<UsageLog> _result = new ArrayList<UsageLog>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final UsageLog _item;
            final String _tmpId;
            _tmpId = _cursor.getString(_cursorIndexOfId);
            final long _tmpDate;
            _tmpDate = _cursor.getLong(_cursorIndexOfDate);
            final String _tmpType;
            _tmpType = _cursor.getString(_cursorIndexOfType);
            final int _tmpCost;
            _tmpCost = _cursor.getInt(_cursorIndexOfCost);
            final String _tmpCallId;
            // Checked before reading because getString on a NULL column would not give a clear
            // signal of absence; this keeps null callIds as null.
            if (_cursor.isNull(_cursorIndexOfCallId)) {
              _tmpCallId = null;
            } else {
              _tmpCallId = _cursor.getString(_cursorIndexOfCallId);
            }
            final String _tmpContactName;
            _tmpContactName = _cursor.getString(_cursorIndexOfContactName);
            _item = new UsageLog(_tmpId,_tmpDate,_tmpType,_tmpCost,_tmpCallId,_tmpContactName);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  // Returns an empty list: this DAO needs no type converters, since every column maps directly to
  // an int, long or String.
  @NonNull
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
