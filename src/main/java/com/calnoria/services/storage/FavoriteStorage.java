/*
 * Stores favorite issues, each a pubId and issueId with a date and title, in a SQLite "favorites"
 * table reached through FavoriteDBHelper, and keeps an in-memory copy as both a date-ordered list
 * and a map keyed by pubId_issueId. Every write clears that copy and opens and closes a writable
 * database; the next listFavoritesOrderedByDate or isFavorite refills it with one query ordered by
 * date descending. All public methods lock dbHelper, so reads and writes run one at a time and
 * share the database field.
 */
package com.calnoria.services.storage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.calnoria.services.model.Favorite;
import com.calnoria.services.storage.helpers.FavoriteDBHelper;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FavoriteStorage {
    /**
     * The cursor below reads columns by index, so this order must match getLong(0) for date and
     * getString(1..3).
     */
    private String[] allColumns = {"date", "pubId", "issueId", "title"};
    private final FavoriteCache favoriteCache = new FavoriteCache();
    private final FavoriteDBHelper dbHelper;
    private SQLiteDatabase database;

    public FavoriteStorage(Context context) {
        dbHelper = new FavoriteDBHelper(context);
    }

    public void addFavorite(String pubId, String issueId) {
        synchronized (dbHelper) {
            database = dbHelper.getWritableDatabase();

            // Clearing before the insert makes the next read reload from the table.
            favoriteCache.clear();
            ContentValues values = new ContentValues();

            values.put("date", new Date().getTime());
            values.put("pubId", pubId);
            values.put("issueId", issueId);
            values.put("title", "");

            // Nothing here checks for an existing row with the same pair; when the cache is
            // refilled, the list keeps every row while the map keeps the last one read for a key.
            database.insert("favorites", null, values);
            database.close();
        }
    }

    public void removeFavorite(String pubId, String issueId) {
        synchronized (dbHelper) {
            database = dbHelper.getWritableDatabase();

            favoriteCache.clear();

            // String.valueOf(null) yields the text "null", so a null id matches rows stored with
            // that text.
            database.delete("favorites", "pubId = ? AND issueId = ?",
                    new String[]{String.valueOf(pubId), String.valueOf(issueId)});
            database.close();
        }
    }

    public List<Favorite> listFavoritesOrderedByDate() {
        synchronized (dbHelper) {
            if (favoriteCache.isCleared()) {
                synchronized (favoriteCache) {
                    favoriteCache.init();

                    database = dbHelper.getReadableDatabase();

                    Cursor cursor = database.query("favorites",
                            allColumns, null, null, null, null, "date DESC");

                    // On an empty table moveToFirst fails, isAfterLast is true and the loop is
                    // skipped, leaving an empty but initialized cache.
                    cursor.moveToFirst();
                    while (!cursor.isAfterLast()) {
                        Favorite favourite = new Favorite(new Date(cursor.getLong(0)), cursor.getString(1), cursor.getString(2), cursor.getString(3));
                        favoriteCache.add(favourite);
                        cursor.moveToNext();
                    }

                    cursor.close();
                    // Closing the helper also closes the database opened just above.
                    dbHelper.close();
                }
            }

            // The cache's own list instance is returned, so changes made by a caller alter cached
            // results until the next write.
            return favoriteCache.getAll();
        }
    }

    public boolean isFavorite(String pubId, String issueId) {
        synchronized (dbHelper) {
            if (favoriteCache.isCleared()) {
                // Java monitors are reentrant, so this nested call can take the dbHelper lock
                // again.
                listFavoritesOrderedByDate();
            }

            return favoriteCache.has(pubId, issueId);
        }
    }

    public void updateTitle(String pubId, String issueId, String title) {
        synchronized (dbHelper) {
            database = dbHelper.getWritableDatabase();

            favoriteCache.clear();

            ContentValues args = new ContentValues();
            args.put("title", title);

            database.update("favorites", args, "pubId = ? AND issueId = ?",
                    new String[]{String.valueOf(pubId), String.valueOf(issueId)});

            database.close();
        }
    }

    /**
     * Deletes all rows and drops the in-memory cache.
     */
    public void clear() {
        synchronized (dbHelper) {
            database = dbHelper.getWritableDatabase();
            favoriteCache.clear();
            database.delete("favorites", null, null);
            database.close();
        }
    }

    private class FavoriteCache {
        private List<Favorite> cachedFavorites;
        private Map<String, Favorite> cachedFavoritesMap;

        /**
         * Holds the loaded favorites; both fields are null until the first read after a write, and
         * reads call init before adding.
         */
        public boolean isCleared() {
            return cachedFavorites == null || cachedFavoritesMap == null;
        }

        public void clear() {
            cachedFavorites = null;
            cachedFavoritesMap = null;
        }

        public Favorite get(String pubId, String issueId) {
            String key = createMapKey(pubId, issueId);
            return cachedFavoritesMap.get(key);
        }

        public List<Favorite> getAll() {
            return cachedFavorites;
        }

        public void add(Favorite favourite) {
            String key = createMapKey(favourite.getPubId(), favourite.getIssueId());

            cachedFavorites.add(favourite);
            cachedFavoritesMap.put(key, favourite);
        }

        /**
         * After clear both fields are null, so init always starts from empty collections.
         */
        public void init() {
            if (cachedFavorites == null) {
                cachedFavorites = new ArrayList<Favorite>();
            }
            if (cachedFavoritesMap == null) {
                cachedFavoritesMap = new HashMap<String, Favorite>();
            }
        }

        private String createMapKey(String pubId, String issueId) {
            // For pubId "p1" and issueId "7" the key is "p1_7".
            return pubId + "_" + issueId;
        }

        public boolean has(String pubId, String issueId) {
            String key = createMapKey(pubId, issueId);
            return cachedFavoritesMap.containsKey(key);
        }
    }
}
