/*
 * Stores video bookmarks and cached server responses in two SQLite tables of weightlossrecipes.db,
 * both created by onCreate the first time the helper opens the file. Every method opens
 * readableDatabase or writableDatabase itself and binds its arguments as query parameters. For the
 * cache, a caller checks responseCountOfflinestore first, then reads with getResponseOfflinestore,
 * or picks updateResponseOfflinestore for a known url and addOfflinestore for a new one.
 */
package com.welsabex.weightlossrecipes

import android.content.ContentValues
import android.content.Context
import android.database.DatabaseUtils
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper

class DatabaseHandler(context: Context) : SQLiteOpenHelper(context, "weightlossrecipes.db", null, 1) {
    override fun onCreate(db: SQLiteDatabase) {
        // videobookmarks has no key, so bookmarking one storyurl twice stores two rows; the count
        // then reports 2 and deleteVideoBookmark removes both.
        db.execSQL("CREATE TABLE videobookmarks (storyurl TEXT, storyimgurl TEXT, auther TEXT, autherimg TEXT, storytitle TEXT, storydesc TEXT)")
        db.execSQL("CREATE TABLE offlinestore (url TEXT PRIMARY KEY, response TEXT)")
    }

    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
    }

    fun getVideoBookmarksCount(storyurl: String): Int {
        return DatabaseUtils.queryNumEntries(readableDatabase, "videobookmarks", "storyurl = ?", arrayOf(storyurl)).toInt()
    }

    fun addVideoBookmark(storyurl: String, storyimgurl: String, auther: String, autherimg: String, storytitle: String, storydesc: String) {
        val values = ContentValues()
        values.put("storyurl", storyurl)
        values.put("storyimgurl", storyimgurl)
        values.put("auther", auther)
        values.put("autherimg", autherimg)
        values.put("storytitle", storytitle)
        values.put("storydesc", storydesc)
        writableDatabase.insert("videobookmarks", null, values)
    }

    fun deleteVideoBookmark(storyurl: String) {
        writableDatabase.delete("videobookmarks", "storyurl = ?", arrayOf(storyurl))
    }

    fun getVideoBookmarks(): ArrayList<ItemVideoData> {
        val list = ArrayList<ItemVideoData>()
        // Columns are selected in ItemVideoData's constructor order, not the table's, so auther is
        // index 4; the use block closes the cursor even if reading throws.
        readableDatabase.rawQuery("SELECT storyurl, storyimgurl, storytitle, storydesc, auther, autherimg FROM videobookmarks", null).use {
            while (it.moveToNext()) {
                list.add(ItemVideoData(it.getString(0), it.getString(1), it.getString(2), it.getString(3), it.getString(4), it.getString(5)))
            }
        }
        return list
    }

    fun responseCountOfflinestore(url: String): Int {
        return DatabaseUtils.queryNumEntries(readableDatabase, "offlinestore", "url = ?", arrayOf(url)).toInt()
    }

    fun getResponseOfflinestore(url: String): String {
        // stringForQuery throws SQLiteDoneException when no row matches, so call it only after
        // responseCountOfflinestore returned more than 0.
        return DatabaseUtils.stringForQuery(readableDatabase, "SELECT response FROM offlinestore WHERE url = ?", arrayOf(url))
    }

    fun updateResponseOfflinestore(url: String, response: String) {
        val values = ContentValues()
        values.put("response", response)
        writableDatabase.update("offlinestore", values, "url = ?", arrayOf(url))
    }

    fun addOfflinestore(url: String, response: String) {
        val values = ContentValues()
        values.put("url", url)
        values.put("response", response)
        // For a url already stored, insert fails on the primary key and returns -1, and the old
        // response stays in place.
        writableDatabase.insert("offlinestore", null, values)
    }
}
