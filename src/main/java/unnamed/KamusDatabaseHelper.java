/*
 * Opens the app's SQLite database kamus.db at schema version 1 through ORMLite and hands out
 * lazily created DAOs for the English, Indonesia and IrregularVerb tables. Both onCreate and
 * onUpgrade only create tables that are missing, so existing rows are kept. decodeText is a
 * standalone static string transform with no link to the DAOs.
 */
package unnamed;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.velsavan.kamusinggrisoff.entity.English;
import com.velsavan.kamusinggrisoff.entity.Indonesia;
import com.velsavan.kamusinggrisoff.entity.IrregularVerb;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.DaoManager;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;

public class KamusDatabaseHelper extends OrmLiteSqliteOpenHelper {
    Context context;
    private Dao<English, Integer> englishDao = null;
    private RuntimeExceptionDao<English, Integer> englishRuntimeDao = null;
    private Dao<Indonesia, Integer> indonesiaDao = null;
    private RuntimeExceptionDao<Indonesia, Integer> indonesiaRuntimeDao = null;
    private Dao<IrregularVerb, Integer> irregularVerbDao = null;
    private RuntimeExceptionDao<IrregularVerb, Integer> irregularVerbRuntimeDao = null;

    public KamusDatabaseHelper(Context context) {
        super(context, "kamus.db", null, 1);
        this.context = context;
    }

    /**
     * Walks from the last index down, swapping each position i with i/2; for "abcd" the swaps
     * (1,3), (1,2), (0,1), (0,0) give "cadb". Every char is then integer-divided by length/2,
     * which is 2 for a length of 4, so the input needs at least two characters or the divisor
     * becomes zero. An empty string comes back empty.
     */
    public static String decodeText(String string) {
        char[] oldWord = string.toCharArray();
        for (int i = oldWord.length - 1; i >= 0; i--) {
            char tem = oldWord[i / 2];
            oldWord[i / 2] = oldWord[i];
            oldWord[i] = tem;
        }
        for (int i = 0; i < oldWord.length; i++) {
            oldWord[i] /= oldWord.length / 2;
        }
        String newWord = "";
        for (char ch : oldWord) {
            newWord += ch;
        }
        return newWord;
    }

    /**
     * Creates the DAO on the first call and caches it. If creation throws, the error is logged,
     * null is returned, and the next call tries again.
     */
    public Dao<English, Integer> getEnglishDao() {
        if (englishDao == null) {
            try {
                englishDao = DaoManager.createDao(connectionSource, English.class);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        return englishDao;
    }

    /**
     * Same lazy creation and caching as getEnglishDao; null after a failed creation.
     */
    public Dao<Indonesia, Integer> getIndonesiaDao() {
        if (indonesiaDao == null) {
            try {
                indonesiaDao = DaoManager.createDao(connectionSource, Indonesia.class);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        return indonesiaDao;
    }

    /**
     * Same lazy creation and caching; callers receive null if DAO creation failed.
     */
    public Dao<IrregularVerb, Integer> getIrregularVerbDao() {
        if (irregularVerbDao == null) {
            try {
                irregularVerbDao = DaoManager.createDao(connectionSource, IrregularVerb.class);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        return irregularVerbDao;
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase, ConnectionSource connectionSource) {
        try {
            TableUtils.createTableIfNotExists(connectionSource, English.class);
            TableUtils.createTableIfNotExists(connectionSource, Indonesia.class);
            TableUtils.createTableIfNotExists(connectionSource, IrregularVerb.class);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Repeats onCreate: nothing is dropped or migrated, so a version change only adds missing
     * tables.
     */
    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, ConnectionSource connectionSource, int oldVersion, int newVersion) {
        try {
            TableUtils.createTableIfNotExists(connectionSource, English.class);
            TableUtils.createTableIfNotExists(connectionSource, Indonesia.class);
            TableUtils.createTableIfNotExists(connectionSource, IrregularVerb.class);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }
}
