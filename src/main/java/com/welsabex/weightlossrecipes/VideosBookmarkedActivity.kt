/*
 * Shows every row of videobookmarks in a grid whose column count comes from the
 * grid_screen_size_finder integer resource. onResume rebuilds the adapter from a new query, so a
 * bookmark removed in a preview opened from here is gone when the user returns.
 */
package com.welsabex.weightlossrecipes

import android.content.Context
import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

// Lists the bookmarked videos; refreshed each time the screen returns.
class VideosBookmarkedActivity : AppCompatActivity() {
    lateinit var recyclervideos: RecyclerView
    lateinit var db: DatabaseHandler
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The stored style must be applied before setContentView inflates the layout.
        setTheme(getSharedPreferences("pref", Context.MODE_PRIVATE).getInt("theme", R.style.AppTheme))
        setContentView(R.layout.activity_videos_bookmarked)
        db = DatabaseHandler(this)
        recyclervideos = findViewById(R.id.recyclervideos)
        recyclervideos.layoutManager = GridLayoutManager(this, resources.getInteger(R.integer.grid_screen_size_finder))
    }

    override fun onResume() {
        super.onResume()
        recyclervideos.adapter = RecyclerVideoAdapter(this, this, db.getVideoBookmarks(), ArrayList())
    }
}
