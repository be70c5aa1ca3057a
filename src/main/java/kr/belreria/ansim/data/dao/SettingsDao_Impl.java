/*
 * Stores and reads a single settings row in a Room-managed SQLite table, turning each Settings
 * object into 27 bound columns and back. Writes go through two statement adapters built once in
 * the constructor: insert replaces any row with the same id, and update rewrites the row matching
 * the entity's id. Both run inside a database transaction on the coroutine path given by
 * CoroutinesRoom. Reads always target the row whose id is 1, either as a Flow that re-queries
 * whenever the settings table changes or as a one-shot suspend call. All four paths share the same
 * column list, so a column added to one must be added to every bind and read.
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

import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

import kotlinx.coroutines.flow.Flow;

import kr.belreria.ansim.data.entity.Settings;

/**
 * Implements SettingsDao on top of one RoomDatabase, reusing two statement adapters for writes and
 * issuing fresh queries for reads.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class SettingsDao_Impl implements SettingsDao {
  // Shared by every method: it opens the transactions for writes and runs the queries for reads,
  // and the Flow in get watches its table invalidation.
  private final RoomDatabase __db;

  // Built once and reused for every insert call, so the SQL and the binding order below are fixed
  // for the life of this DAO.
  private final EntityInsertionAdapter<Settings> __insertionAdapterOfSettings;

  // Performs updates keyed on the entity's id and is reused across calls just like the insertion
  // adapter.
  private final EntityDeletionOrUpdateAdapter<Settings> __updateAdapterOfSettings;

  // The adapters only capture the database here; no SQL runs until the first insert or update.
  public SettingsDao_Impl(@NonNull final RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfSettings = new EntityInsertionAdapter<Settings>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        // OR REPLACE turns insert into an upsert: an existing row with the same id is deleted and
        // this one written in its place. Column order here fixes the bind indices 1 to 27 below,
        // so both must change together.
        return "INSERT OR REPLACE INTO `settings` (`id`,`protectionMode`,`maxDailyCallsPerContact`,`nightModeStart`,`nightModeEnd`,`nightModeEnabled`,`autoBlockUnknown`,`callSummaryLevel`,`autoEndOnPhishing`,`autoResponseMessage`,`easyMode`,`ttsEnabled`,`fontSize`,`highContrast`,`autoBlockPhishingDb`,`locationModeEnabled`,`guardianPin`,`guardianPinEnabled`,`guardianEnabled`,`protectedPersonName`,`notificationsEnabled`,`dangerAlertsEnabled`,`encryptionEnabled`,`outgoingControlEnabled`,`spamBlockEnabled`,`aiAnalysisEnabled`,`callSummaryEnabled`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final Settings entity) {
        // The id decides which row is replaced. Because both reads fetch only id 1, a Settings
        // saved with any other id is stored but never returned by get or getSync.
        statement.bindLong(1, entity.getId());
        // Text columns other than column 20 are bound with bindString and no null check, so the
        // entity must supply non-null values for protectionMode, nightModeStart, nightModeEnd,
        // callSummaryLevel, autoResponseMessage and guardianPin.
        statement.bindString(2, entity.getProtectionMode());
        statement.bindLong(3, entity.getMaxDailyCallsPerContact());
        statement.bindString(4, entity.getNightModeStart());
        statement.bindString(5, entity.getNightModeEnd());
        // SQLite has no boolean type, so every flag is stored as an integer: true becomes 1 and
        // false becomes 0. The read paths turn it back with != 0.
        final int _tmp = entity.getNightModeEnabled() ? 1 : 0;
        statement.bindLong(6, _tmp);
        final int _tmp_1 = entity.getAutoBlockUnknown() ? 1 : 0;
        statement.bindLong(7, _tmp_1);
        statement.bindString(8, entity.getCallSummaryLevel());
        final int _tmp_2 = entity.getAutoEndOnPhishing() ? 1 : 0;
        statement.bindLong(9, _tmp_2);
        statement.bindString(10, entity.getAutoResponseMessage());
        final int _tmp_3 = entity.getEasyMode() ? 1 : 0;
        statement.bindLong(11, _tmp_3);
        final int _tmp_4 = entity.getTtsEnabled() ? 1 : 0;
        statement.bindLong(12, _tmp_4);
        // The int font size is widened to long for binding, so its value is unchanged; it is read
        // back with getInt.
        statement.bindLong(13, entity.getFontSize());
        final int _tmp_5 = entity.getHighContrast() ? 1 : 0;
        statement.bindLong(14, _tmp_5);
        final int _tmp_6 = entity.getAutoBlockPhishingDb() ? 1 : 0;
        statement.bindLong(15, _tmp_6);
        final int _tmp_7 = entity.getLocationModeEnabled() ? 1 : 0;
        statement.bindLong(16, _tmp_7);
        statement.bindString(17, entity.getGuardianPin());
        final int _tmp_8 = entity.getGuardianPinEnabled() ? 1 : 0;
        statement.bindLong(18, _tmp_8);
        final int _tmp_9 = entity.getGuardianEnabled() ? 1 : 0;
        statement.bindLong(19, _tmp_9);
        // protectedPersonName is the only column that may hold NULL. A null name is written as SQL
        // NULL rather than an empty string, and the read paths check isNull before calling
        // getString.
        if (entity.getProtectedPersonName() == null) {
          statement.bindNull(20);
        } else {
          statement.bindString(20, entity.getProtectedPersonName());
        }
        final int _tmp_10 = entity.getNotificationsEnabled() ? 1 : 0;
        statement.bindLong(21, _tmp_10);
        final int _tmp_11 = entity.getDangerAlertsEnabled() ? 1 : 0;
        statement.bindLong(22, _tmp_11);
        final int _tmp_12 = entity.getEncryptionEnabled() ? 1 : 0;
        statement.bindLong(23, _tmp_12);
        final int _tmp_13 = entity.getOutgoingControlEnabled() ? 1 : 0;
        statement.bindLong(24, _tmp_13);
        final int _tmp_14 = entity.getSpamBlockEnabled() ? 1 : 0;
        statement.bindLong(25, _tmp_14);
        final int _tmp_15 = entity.getAiAnalysisEnabled() ? 1 : 0;
        statement.bindLong(26, _tmp_15);
        final int _tmp_16 = entity.getCallSummaryEnabled() ? 1 : 0;
        // This is the last index and matches the 27 placeholders in the INSERT. A new column needs
        // a new placeholder, a new bind and new read code in both get and getSync.
        statement.bindLong(27, _tmp_16);
      }
    };
    this.__updateAdapterOfSettings = new EntityDeletionOrUpdateAdapter<Settings>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        // There are 28 placeholders: 27 for SET and the last for WHERE. If no row has this id,
        // nothing is written and no error is raised. OR ABORT undoes only this statement when a
        // constraint fails.
        return "UPDATE OR ABORT `settings` SET `id` = ?,`protectionMode` = ?,`maxDailyCallsPerContact` = ?,`nightModeStart` = ?,`nightModeEnd` = ?,`nightModeEnabled` = ?,`autoBlockUnknown` = ?,`callSummaryLevel` = ?,`autoEndOnPhishing` = ?,`autoResponseMessage` = ?,`easyMode` = ?,`ttsEnabled` = ?,`fontSize` = ?,`highContrast` = ?,`autoBlockPhishingDb` = ?,`locationModeEnabled` = ?,`guardianPin` = ?,`guardianPinEnabled` = ?,`guardianEnabled` = ?,`protectedPersonName` = ?,`notificationsEnabled` = ?,`dangerAlertsEnabled` = ?,`encryptionEnabled` = ?,`outgoingControlEnabled` = ?,`spamBlockEnabled` = ?,`aiAnalysisEnabled` = ?,`callSummaryEnabled` = ? WHERE `id` = ?";
      }

      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final Settings entity) {
        // SET writes the id column too, using the same value that index 28 uses for WHERE. The
        // matched row therefore keeps its id. For example, an entity with id 1 sets id = 1 WHERE
        // id = 1.
        statement.bindLong(1, entity.getId());
        statement.bindString(2, entity.getProtectionMode());
        statement.bindLong(3, entity.getMaxDailyCallsPerContact());
        statement.bindString(4, entity.getNightModeStart());
        statement.bindString(5, entity.getNightModeEnd());
        final int _tmp = entity.getNightModeEnabled() ? 1 : 0;
        statement.bindLong(6, _tmp);
        final int _tmp_1 = entity.getAutoBlockUnknown() ? 1 : 0;
        statement.bindLong(7, _tmp_1);
        statement.bindString(8, entity.getCallSummaryLevel());
        final int _tmp_2 = entity.getAutoEndOnPhishing() ? 1 : 0;
        statement.bindLong(9, _tmp_2);
        statement.bindString(10, entity.getAutoResponseMessage());
        final int _tmp_3 = entity.getEasyMode() ? 1 : 0;
        statement.bindLong(11, _tmp_3);
        final int _tmp_4 = entity.getTtsEnabled() ? 1 : 0;
        statement.bindLong(12, _tmp_4);
        statement.bindLong(13, entity.getFontSize());
        final int _tmp_5 = entity.getHighContrast() ? 1 : 0;
        statement.bindLong(14, _tmp_5);
        final int _tmp_6 = entity.getAutoBlockPhishingDb() ? 1 : 0;
        statement.bindLong(15, _tmp_6);
        final int _tmp_7 = entity.getLocationModeEnabled() ? 1 : 0;
        statement.bindLong(16, _tmp_7);
        statement.bindString(17, entity.getGuardianPin());
        final int _tmp_8 = entity.getGuardianPinEnabled() ? 1 : 0;
        statement.bindLong(18, _tmp_8);
        final int _tmp_9 = entity.getGuardianEnabled() ? 1 : 0;
        statement.bindLong(19, _tmp_9);
        if (entity.getProtectedPersonName() == null) {
          statement.bindNull(20);
        } else {
          statement.bindString(20, entity.getProtectedPersonName());
        }
        final int _tmp_10 = entity.getNotificationsEnabled() ? 1 : 0;
        statement.bindLong(21, _tmp_10);
        final int _tmp_11 = entity.getDangerAlertsEnabled() ? 1 : 0;
        statement.bindLong(22, _tmp_11);
        final int _tmp_12 = entity.getEncryptionEnabled() ? 1 : 0;
        statement.bindLong(23, _tmp_12);
        final int _tmp_13 = entity.getOutgoingControlEnabled() ? 1 : 0;
        statement.bindLong(24, _tmp_13);
        final int _tmp_14 = entity.getSpamBlockEnabled() ? 1 : 0;
        statement.bindLong(25, _tmp_14);
        final int _tmp_15 = entity.getAiAnalysisEnabled() ? 1 : 0;
        statement.bindLong(26, _tmp_15);
        final int _tmp_16 = entity.getCallSummaryEnabled() ? 1 : 0;
        statement.bindLong(27, _tmp_16);
        // Index 28 is the WHERE key. It comes from the same getter as index 1, so the entity's own
        // id picks the row to rewrite.
        statement.bindLong(28, entity.getId());
      }
    };
  }

  // Suspend entry point. The true flag asks CoroutinesRoom to run the callable as a transactional
  // write away from the caller's thread, and the coroutine resumes with Unit when the callable
  // finishes.
  @Override
  public Object insert(final Settings settings, final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        // The explicit transaction brackets the insert. If insert throws, setTransactionSuccessful
        // is skipped, endTransaction in the finally block rolls back, and the exception reaches
        // the calling coroutine.
        __db.beginTransaction();
        try {
          // The adapter's insert has no return value, so no row id is given back to the caller.
          __insertionAdapterOfSettings.insert(settings);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  // Uses the same transaction pattern as insert. handle's count of changed rows is not returned,
  // so the caller cannot tell whether any row matched the id.
  @Override
  public Object update(final Settings settings, final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          // A Settings whose id has no row changes nothing and raises no error. Use insert to
          // create the row first.
          __updateAdapterOfSettings.handle(settings);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  // Returns a cold Flow. The table name array makes CoroutinesRoom re-run the callable and emit
  // again each time the settings table is invalidated, for example after insert or update through
  // this database.
  @Override
  public Flow<Settings> get() {
    // The row id is fixed at 1 in the SQL, so the query takes no arguments. That is why acquire is
    // given 0 as the argument count.
    final String _sql = "SELECT * FROM settings WHERE id = 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // The false flag means each read runs outside a transaction. The Flow emits whatever the
    // single query returns at that moment.
    return CoroutinesRoom.createFlow(__db, false, new String[] {"settings"}, new Callable<Settings>() {
      @Override
      @Nullable
      public Settings call() throws Exception {
        // Runs the query synchronously on the thread that CoroutinesRoom chose, with no
        // cancellation signal.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Indices are found by column name rather than position, so column order in the table
          // does not matter. If a column is renamed or missing, getColumnIndexOrThrow throws
          // instead of reading the wrong data.
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfProtectionMode = CursorUtil.getColumnIndexOrThrow(_cursor, "protectionMode");
          final int _cursorIndexOfMaxDailyCallsPerContact = CursorUtil.getColumnIndexOrThrow(_cursor, "maxDailyCallsPerContact");
          final int _cursorIndexOfNightModeStart = CursorUtil.getColumnIndexOrThrow(_cursor, "nightModeStart");
          final int _cursorIndexOfNightModeEnd = CursorUtil.getColumnIndexOrThrow(_cursor, "nightModeEnd");
          final int _cursorIndexOfNightModeEnabled = CursorUtil.getColumnIndexOrThrow(_cursor, "nightModeEnabled");
          final int _cursorIndexOfAutoBlockUnknown = CursorUtil.getColumnIndexOrThrow(_cursor, "autoBlockUnknown");
          final int _cursorIndexOfCallSummaryLevel = CursorUtil.getColumnIndexOrThrow(_cursor, "callSummaryLevel");
          final int _cursorIndexOfAutoEndOnPhishing = CursorUtil.getColumnIndexOrThrow(_cursor, "autoEndOnPhishing");
          final int _cursorIndexOfAutoResponseMessage = CursorUtil.getColumnIndexOrThrow(_cursor, "autoResponseMessage");
          final int _cursorIndexOfEasyMode = CursorUtil.getColumnIndexOrThrow(_cursor, "easyMode");
          final int _cursorIndexOfTtsEnabled = CursorUtil.getColumnIndexOrThrow(_cursor, "ttsEnabled");
          final int _cursorIndexOfFontSize = CursorUtil.getColumnIndexOrThrow(_cursor, "fontSize");
          final int _cursorIndexOfHighContrast = CursorUtil.getColumnIndexOrThrow(_cursor, "highContrast");
          final int _cursorIndexOfAutoBlockPhishingDb = CursorUtil.getColumnIndexOrThrow(_cursor, "autoBlockPhishingDb");
          final int _cursorIndexOfLocationModeEnabled = CursorUtil.getColumnIndexOrThrow(_cursor, "locationModeEnabled");
          final int _cursorIndexOfGuardianPin = CursorUtil.getColumnIndexOrThrow(_cursor, "guardianPin");
          final int _cursorIndexOfGuardianPinEnabled = CursorUtil.getColumnIndexOrThrow(_cursor, "guardianPinEnabled");
          final int _cursorIndexOfGuardianEnabled = CursorUtil.getColumnIndexOrThrow(_cursor, "guardianEnabled");
          final int _cursorIndexOfProtectedPersonName = CursorUtil.getColumnIndexOrThrow(_cursor, "protectedPersonName");
          final int _cursorIndexOfNotificationsEnabled = CursorUtil.getColumnIndexOrThrow(_cursor, "notificationsEnabled");
          final int _cursorIndexOfDangerAlertsEnabled = CursorUtil.getColumnIndexOrThrow(_cursor, "dangerAlertsEnabled");
          final int _cursorIndexOfEncryptionEnabled = CursorUtil.getColumnIndexOrThrow(_cursor, "encryptionEnabled");
          final int _cursorIndexOfOutgoingControlEnabled = CursorUtil.getColumnIndexOrThrow(_cursor, "outgoingControlEnabled");
          final int _cursorIndexOfSpamBlockEnabled = CursorUtil.getColumnIndexOrThrow(_cursor, "spamBlockEnabled");
          final int _cursorIndexOfAiAnalysisEnabled = CursorUtil.getColumnIndexOrThrow(_cursor, "aiAnalysisEnabled");
          final int _cursorIndexOfCallSummaryEnabled = CursorUtil.getColumnIndexOrThrow(_cursor, "callSummaryEnabled");
          final Settings _result;
          // With no row at id 1, moveToFirst is false and the Flow emits null. A collector sees
          // null until the first insert, then a Settings object.
          if (_cursor.moveToFirst()) {
            final int _tmpId;
            _tmpId = _cursor.getInt(_cursorIndexOfId);
            final String _tmpProtectionMode;
            _tmpProtectionMode = _cursor.getString(_cursorIndexOfProtectionMode);
            final int _tmpMaxDailyCallsPerContact;
            _tmpMaxDailyCallsPerContact = _cursor.getInt(_cursorIndexOfMaxDailyCallsPerContact);
            final String _tmpNightModeStart;
            _tmpNightModeStart = _cursor.getString(_cursorIndexOfNightModeStart);
            final String _tmpNightModeEnd;
            _tmpNightModeEnd = _cursor.getString(_cursorIndexOfNightModeEnd);
            final boolean _tmpNightModeEnabled;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfNightModeEnabled);
            // Any nonzero value counts as true. A stored 1 gives true and 0 gives false, and a
            // stray 2 would also give true.
            _tmpNightModeEnabled = _tmp != 0;
            final boolean _tmpAutoBlockUnknown;
            final int _tmp_1;
            _tmp_1 = _cursor.getInt(_cursorIndexOfAutoBlockUnknown);
            _tmpAutoBlockUnknown = _tmp_1 != 0;
            final String _tmpCallSummaryLevel;
            _tmpCallSummaryLevel = _cursor.getString(_cursorIndexOfCallSummaryLevel);
            final boolean _tmpAutoEndOnPhishing;
            final int _tmp_2;
            _tmp_2 = _cursor.getInt(_cursorIndexOfAutoEndOnPhishing);
            _tmpAutoEndOnPhishing = _tmp_2 != 0;
            final String _tmpAutoResponseMessage;
            _tmpAutoResponseMessage = _cursor.getString(_cursorIndexOfAutoResponseMessage);
            final boolean _tmpEasyMode;
            final int _tmp_3;
            _tmp_3 = _cursor.getInt(_cursorIndexOfEasyMode);
            _tmpEasyMode = _tmp_3 != 0;
            final boolean _tmpTtsEnabled;
            final int _tmp_4;
            _tmp_4 = _cursor.getInt(_cursorIndexOfTtsEnabled);
            _tmpTtsEnabled = _tmp_4 != 0;
            final int _tmpFontSize;
            _tmpFontSize = _cursor.getInt(_cursorIndexOfFontSize);
            final boolean _tmpHighContrast;
            final int _tmp_5;
            _tmp_5 = _cursor.getInt(_cursorIndexOfHighContrast);
            _tmpHighContrast = _tmp_5 != 0;
            final boolean _tmpAutoBlockPhishingDb;
            final int _tmp_6;
            _tmp_6 = _cursor.getInt(_cursorIndexOfAutoBlockPhishingDb);
            _tmpAutoBlockPhishingDb = _tmp_6 != 0;
            final boolean _tmpLocationModeEnabled;
            final int _tmp_7;
            _tmp_7 = _cursor.getInt(_cursorIndexOfLocationModeEnabled);
            _tmpLocationModeEnabled = _tmp_7 != 0;
            final String _tmpGuardianPin;
            _tmpGuardianPin = _cursor.getString(_cursorIndexOfGuardianPin);
            final boolean _tmpGuardianPinEnabled;
            final int _tmp_8;
            _tmp_8 = _cursor.getInt(_cursorIndexOfGuardianPinEnabled);
            _tmpGuardianPinEnabled = _tmp_8 != 0;
            final boolean _tmpGuardianEnabled;
            final int _tmp_9;
            _tmp_9 = _cursor.getInt(_cursorIndexOfGuardianEnabled);
            _tmpGuardianEnabled = _tmp_9 != 0;
            final String _tmpProtectedPersonName;
            // Checks for NULL before getString so a SQL NULL comes back as a Java null. This
            // mirrors the bindNull branch in the write adapters.
            if (_cursor.isNull(_cursorIndexOfProtectedPersonName)) {
              _tmpProtectedPersonName = null;
            } else {
              _tmpProtectedPersonName = _cursor.getString(_cursorIndexOfProtectedPersonName);
            }
            final boolean _tmpNotificationsEnabled;
            final int _tmp_10;
            _tmp_10 = _cursor.getInt(_cursorIndexOfNotificationsEnabled);
            _tmpNotificationsEnabled = _tmp_10 != 0;
            final boolean _tmpDangerAlertsEnabled;
            final int _tmp_11;
            _tmp_11 = _cursor.getInt(_cursorIndexOfDangerAlertsEnabled);
            _tmpDangerAlertsEnabled = _tmp_11 != 0;
            final boolean _tmpEncryptionEnabled;
            final int _tmp_12;
            _tmp_12 = _cursor.getInt(_cursorIndexOfEncryptionEnabled);
            _tmpEncryptionEnabled = _tmp_12 != 0;
            final boolean _tmpOutgoingControlEnabled;
            final int _tmp_13;
            _tmp_13 = _cursor.getInt(_cursorIndexOfOutgoingControlEnabled);
            _tmpOutgoingControlEnabled = _tmp_13 != 0;
            final boolean _tmpSpamBlockEnabled;
            final int _tmp_14;
            _tmp_14 = _cursor.getInt(_cursorIndexOfSpamBlockEnabled);
            _tmpSpamBlockEnabled = _tmp_14 != 0;
            final boolean _tmpAiAnalysisEnabled;
            final int _tmp_15;
            _tmp_15 = _cursor.getInt(_cursorIndexOfAiAnalysisEnabled);
            _tmpAiAnalysisEnabled = _tmp_15 != 0;
            final boolean _tmpCallSummaryEnabled;
            final int _tmp_16;
            _tmp_16 = _cursor.getInt(_cursorIndexOfCallSummaryEnabled);
            _tmpCallSummaryEnabled = _tmp_16 != 0;
            // Arguments are passed by position in the order of the Settings constructor. Swapping
            // two same-typed values, such as two booleans, would compile but silently misassign
            // fields.
            _result = new Settings(_tmpId,_tmpProtectionMode,_tmpMaxDailyCallsPerContact,_tmpNightModeStart,_tmpNightModeEnd,_tmpNightModeEnabled,_tmpAutoBlockUnknown,_tmpCallSummaryLevel,_tmpAutoEndOnPhishing,_tmpAutoResponseMessage,_tmpEasyMode,_tmpTtsEnabled,_tmpFontSize,_tmpHighContrast,_tmpAutoBlockPhishingDb,_tmpLocationModeEnabled,_tmpGuardianPin,_tmpGuardianPinEnabled,_tmpGuardianEnabled,_tmpProtectedPersonName,_tmpNotificationsEnabled,_tmpDangerAlertsEnabled,_tmpEncryptionEnabled,_tmpOutgoingControlEnabled,_tmpSpamBlockEnabled,_tmpAiAnalysisEnabled,_tmpCallSummaryEnabled);
          } else {
            _result = null;
          }
          return _result;
        } finally {
          // Only the cursor is closed here, even when mapping throws. The statement stays acquired
          // because the Flow re-executes it on every invalidation.
          _cursor.close();
        }
      }

      // Releases the shared query back to RoomSQLiteQuery's pool once the callable is
      // garbage-collected, since the Flow has no explicit end point where it could be released.
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  // Reads the same id 1 row once, with no observation afterward, and resumes the caller with a
  // Settings or null.
  @Override
  public Object getSync(final Continuation<? super Settings> $completion) {
    final String _sql = "SELECT * FROM settings WHERE id = 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // The signal is handed to CoroutinesRoom.execute; the query call below receives null rather
    // than this signal.
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    // The false flag runs the read outside a transaction, as in get.
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<Settings>() {
      @Override
      @Nullable
      public Settings call() throws Exception {
        // This runs the same SQL and column mapping as get. Both must change together, and
        // together with the two bind methods.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfProtectionMode = CursorUtil.getColumnIndexOrThrow(_cursor, "protectionMode");
          final int _cursorIndexOfMaxDailyCallsPerContact = CursorUtil.getColumnIndexOrThrow(_cursor, "maxDailyCallsPerContact");
          final int _cursorIndexOfNightModeStart = CursorUtil.getColumnIndexOrThrow(_cursor, "nightModeStart");
          final int _cursorIndexOfNightModeEnd = CursorUtil.getColumnIndexOrThrow(_cursor, "nightModeEnd");
          final int _cursorIndexOfNightModeEnabled = CursorUtil.getColumnIndexOrThrow(_cursor, "nightModeEnabled");
          final int _cursorIndexOfAutoBlockUnknown = CursorUtil.getColumnIndexOrThrow(_cursor, "autoBlockUnknown");
          final int _cursorIndexOfCallSummaryLevel = CursorUtil.getColumnIndexOrThrow(_cursor, "callSummaryLevel");
          final int _cursorIndexOfAutoEndOnPhishing = CursorUtil.getColumnIndexOrThrow(_cursor, "autoEndOnPhishing");
          final int _cursorIndexOfAutoResponseMessage = CursorUtil.getColumnIndexOrThrow(_cursor, "autoResponseMessage");
          final int _cursorIndexOfEasyMode = CursorUtil.getColumnIndexOrThrow(_cursor, "easyMode");
          final int _cursorIndexOfTtsEnabled = CursorUtil.getColumnIndexOrThrow(_cursor, "ttsEnabled");
          final int _cursorIndexOfFontSize = CursorUtil.getColumnIndexOrThrow(_cursor, "fontSize");
          final int _cursorIndexOfHighContrast = CursorUtil.getColumnIndexOrThrow(_cursor, "highContrast");
          final int _cursorIndexOfAutoBlockPhishingDb = CursorUtil.getColumnIndexOrThrow(_cursor, "autoBlockPhishingDb");
          final int _cursorIndexOfLocationModeEnabled = CursorUtil.getColumnIndexOrThrow(_cursor, "locationModeEnabled");
          final int _cursorIndexOfGuardianPin = CursorUtil.getColumnIndexOrThrow(_cursor, "guardianPin");
          final int _cursorIndexOfGuardianPinEnabled = CursorUtil.getColumnIndexOrThrow(_cursor, "guardianPinEnabled");
          final int _cursorIndexOfGuardianEnabled = CursorUtil.getColumnIndexOrThrow(_cursor, "guardianEnabled");
          final int _cursorIndexOfProtectedPersonName = CursorUtil.getColumnIndexOrThrow(_cursor, "protectedPersonName");
          final int _cursorIndexOfNotificationsEnabled = CursorUtil.getColumnIndexOrThrow(_cursor, "notificationsEnabled");
          final int _cursorIndexOfDangerAlertsEnabled = CursorUtil.getColumnIndexOrThrow(_cursor, "dangerAlertsEnabled");
          final int _cursorIndexOfEncryptionEnabled = CursorUtil.getColumnIndexOrThrow(_cursor, "encryptionEnabled");
          final int _cursorIndexOfOutgoingControlEnabled = CursorUtil.getColumnIndexOrThrow(_cursor, "outgoingControlEnabled");
          final int _cursorIndexOfSpamBlockEnabled = CursorUtil.getColumnIndexOrThrow(_cursor, "spamBlockEnabled");
          final int _cursorIndexOfAiAnalysisEnabled = CursorUtil.getColumnIndexOrThrow(_cursor, "aiAnalysisEnabled");
          final int _cursorIndexOfCallSummaryEnabled = CursorUtil.getColumnIndexOrThrow(_cursor, "callSummaryEnabled");
          final Settings _result;
          // An empty table, or one with no id 1 row, makes this method resume with null. The
          // caller must handle that case.
          if (_cursor.moveToFirst()) {
            final int _tmpId;
            _tmpId = _cursor.getInt(_cursorIndexOfId);
            final String _tmpProtectionMode;
            _tmpProtectionMode = _cursor.getString(_cursorIndexOfProtectionMode);
            final int _tmpMaxDailyCallsPerContact;
            _tmpMaxDailyCallsPerContact = _cursor.getInt(_cursorIndexOfMaxDailyCallsPerContact);
            final String _tmpNightModeStart;
            _tmpNightModeStart = _cursor.getString(_cursorIndexOfNightModeStart);
            final String _tmpNightModeEnd;
            _tmpNightModeEnd = _cursor.getString(_cursorIndexOfNightModeEnd);
            final boolean _tmpNightModeEnabled;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfNightModeEnabled);
            _tmpNightModeEnabled = _tmp != 0;
            final boolean _tmpAutoBlockUnknown;
            final int _tmp_1;
            _tmp_1 = _cursor.getInt(_cursorIndexOfAutoBlockUnknown);
            _tmpAutoBlockUnknown = _tmp_1 != 0;
            final String _tmpCallSummaryLevel;
            _tmpCallSummaryLevel = _cursor.getString(_cursorIndexOfCallSummaryLevel);
            final boolean _tmpAutoEndOnPhishing;
            final int _tmp_2;
            _tmp_2 = _cursor.getInt(_cursorIndexOfAutoEndOnPhishing);
            _tmpAutoEndOnPhishing = _tmp_2 != 0;
            final String _tmpAutoResponseMessage;
            _tmpAutoResponseMessage = _cursor.getString(_cursorIndexOfAutoResponseMessage);
            final boolean _tmpEasyMode;
            final int _tmp_3;
            _tmp_3 = _cursor.getInt(_cursorIndexOfEasyMode);
            _tmpEasyMode = _tmp_3 != 0;
            final boolean _tmpTtsEnabled;
            final int _tmp_4;
            _tmp_4 = _cursor.getInt(_cursorIndexOfTtsEnabled);
            _tmpTtsEnabled = _tmp_4 != 0;
            final int _tmpFontSize;
            _tmpFontSize = _cursor.getInt(_cursorIndexOfFontSize);
            final boolean _tmpHighContrast;
            final int _tmp_5;
            _tmp_5 = _cursor.getInt(_cursorIndexOfHighContrast);
            _tmpHighContrast = _tmp_5 != 0;
            final boolean _tmpAutoBlockPhishingDb;
            final int _tmp_6;
            _tmp_6 = _cursor.getInt(_cursorIndexOfAutoBlockPhishingDb);
            _tmpAutoBlockPhishingDb = _tmp_6 != 0;
            final boolean _tmpLocationModeEnabled;
            final int _tmp_7;
            _tmp_7 = _cursor.getInt(_cursorIndexOfLocationModeEnabled);
            _tmpLocationModeEnabled = _tmp_7 != 0;
            final String _tmpGuardianPin;
            _tmpGuardianPin = _cursor.getString(_cursorIndexOfGuardianPin);
            final boolean _tmpGuardianPinEnabled;
            final int _tmp_8;
            _tmp_8 = _cursor.getInt(_cursorIndexOfGuardianPinEnabled);
            _tmpGuardianPinEnabled = _tmp_8 != 0;
            final boolean _tmpGuardianEnabled;
            final int _tmp_9;
            _tmp_9 = _cursor.getInt(_cursorIndexOfGuardianEnabled);
            _tmpGuardianEnabled = _tmp_9 != 0;
            final String _tmpProtectedPersonName;
            if (_cursor.isNull(_cursorIndexOfProtectedPersonName)) {
              _tmpProtectedPersonName = null;
            } else {
              _tmpProtectedPersonName = _cursor.getString(_cursorIndexOfProtectedPersonName);
            }
            final boolean _tmpNotificationsEnabled;
            final int _tmp_10;
            _tmp_10 = _cursor.getInt(_cursorIndexOfNotificationsEnabled);
            _tmpNotificationsEnabled = _tmp_10 != 0;
            final boolean _tmpDangerAlertsEnabled;
            final int _tmp_11;
            _tmp_11 = _cursor.getInt(_cursorIndexOfDangerAlertsEnabled);
            _tmpDangerAlertsEnabled = _tmp_11 != 0;
            final boolean _tmpEncryptionEnabled;
            final int _tmp_12;
            _tmp_12 = _cursor.getInt(_cursorIndexOfEncryptionEnabled);
            _tmpEncryptionEnabled = _tmp_12 != 0;
            final boolean _tmpOutgoingControlEnabled;
            final int _tmp_13;
            _tmp_13 = _cursor.getInt(_cursorIndexOfOutgoingControlEnabled);
            _tmpOutgoingControlEnabled = _tmp_13 != 0;
            final boolean _tmpSpamBlockEnabled;
            final int _tmp_14;
            _tmp_14 = _cursor.getInt(_cursorIndexOfSpamBlockEnabled);
            _tmpSpamBlockEnabled = _tmp_14 != 0;
            final boolean _tmpAiAnalysisEnabled;
            final int _tmp_15;
            _tmp_15 = _cursor.getInt(_cursorIndexOfAiAnalysisEnabled);
            _tmpAiAnalysisEnabled = _tmp_15 != 0;
            final boolean _tmpCallSummaryEnabled;
            final int _tmp_16;
            _tmp_16 = _cursor.getInt(_cursorIndexOfCallSummaryEnabled);
            _tmpCallSummaryEnabled = _tmp_16 != 0;
            // The positional order of these arguments must match the Settings constructor exactly,
            // as in get.
            _result = new Settings(_tmpId,_tmpProtectionMode,_tmpMaxDailyCallsPerContact,_tmpNightModeStart,_tmpNightModeEnd,_tmpNightModeEnabled,_tmpAutoBlockUnknown,_tmpCallSummaryLevel,_tmpAutoEndOnPhishing,_tmpAutoResponseMessage,_tmpEasyMode,_tmpTtsEnabled,_tmpFontSize,_tmpHighContrast,_tmpAutoBlockPhishingDb,_tmpLocationModeEnabled,_tmpGuardianPin,_tmpGuardianPinEnabled,_tmpGuardianEnabled,_tmpProtectedPersonName,_tmpNotificationsEnabled,_tmpDangerAlertsEnabled,_tmpEncryptionEnabled,_tmpOutgoingControlEnabled,_tmpSpamBlockEnabled,_tmpAiAnalysisEnabled,_tmpCallSummaryEnabled);
          } else {
            _result = null;
          }
          return _result;
        } finally {
          // Both the cursor and the statement are freed after this single use. The statement can
          // be released right away because, unlike the Flow in get, nothing runs it again.
          _cursor.close();
          _statement.release();
        }
      }
    }, $completion);
  }

  // Returns an empty list, so this DAO declares no type converters. Every column shown maps
  // directly to int, String or boolean.
  @NonNull
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
