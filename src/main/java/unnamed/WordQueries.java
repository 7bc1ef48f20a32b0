/*
 * Static lookups for dictionary entries in two languages. One kind finds an exact match on the
 * word column through the database helper's DAOs. The other finds the nearest entry by Levenshtein
 * edit distance within a collection the caller supplies.
 */
package unnamed;

import com.velsavan.kamusinggrisoff.entity.English;
import com.velsavan.kamusinggrisoff.entity.Indonesia;

import org.apache.commons.text.similarity.LevenshteinDistance;

import java.sql.SQLException;
import java.util.Collection;
import java.util.List;

public class WordQueries {
    public static Indonesia findClosestIndonesia(Collection<Indonesia> from, String word) {
        // Starting at MAX_VALUE guarantees the first entry is taken; the strict less-than keeps
        // the earliest entry on ties, and an empty collection returns null. For "buku", "buka" and
        // "buk" both score 1, so whichever comes first wins.
        int closestDistance = Integer.MAX_VALUE;
        Indonesia closestIndonesia = null;

        for (Indonesia indonesia : from) {
            // The default instance has no threshold, so every entry's full edit distance is
            // computed.
            int distance = LevenshteinDistance.getDefaultInstance().apply(indonesia.getWord(), word);

            if (distance < closestDistance) {
                closestDistance = distance;
                closestIndonesia = indonesia;
            }
        }

        return closestIndonesia;
    }

    public static Indonesia findIndonesiaByWord(KamusDatabaseHelper databaseHelper, String word) {
        try {
            List<Indonesia> results = databaseHelper.getIndonesiaDao().queryForEq("word", word);
            // When several rows share the word, only the first returned is used; an SQLException
            // is printed and then gives null, the same result as no match.
            if (results.size() > 0) {
                return results.get(0);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }

        return null;
    }

    public static English findClosestEnglish(Collection<English> from, String word) {
        // Same search as findClosestIndonesia: the first entry with the smallest distance wins,
        // and an empty collection gives null.
        int closestDistance = Integer.MAX_VALUE;
        English closestEnglish = null;

        for (English english : from) {
            int distance = LevenshteinDistance.getDefaultInstance().apply(english.getWord(), word);

            if (distance < closestDistance) {
                closestDistance = distance;
                closestEnglish = english;
            }
        }

        return closestEnglish;
    }

    public static English findEnglishByWord(KamusDatabaseHelper databaseHelper, String word) {
        try {
            // Exact, case-as-stored match on the word column; no row and an SQL error both end in
            // null.
            List<English> results = databaseHelper.getEnglishDao().queryForEq("word", word);
            if (results.size() > 0) {
                return results.get(0);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }

        return null;
    }
}
