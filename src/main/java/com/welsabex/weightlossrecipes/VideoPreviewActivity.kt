/*
 * Plays one YouTube video passed in through the launching intent, shows its channel and title, and
 * offers bookmarking, sharing, reporting and, for one channel name, a subscribe link. onCreate
 * picks the theme, reads the intent extras and turns away videos or channels found in the stored
 * blocked lists. It then sets up the player and the report dialog. onResume clears the
 * related-video list and calls contentLoader. contentLoader refreshes the bookmark icon, binds the
 * share and subscribe buttons and, for other channels, fills the grid from a cached response
 * before fetching a fresh one.
 */
package com.welsabex.weightlossrecipes

import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.RadioGroup
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.snackbar.Snackbar
import com.google.firebase.analytics.FirebaseAnalytics
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.YouTubePlayer
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.listeners.AbstractYouTubePlayerListener
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.views.YouTubePlayerView

import java.io.IOException
import java.net.MalformedURLException
import java.net.URL
import java.util.concurrent.Executors

import org.json.JSONArray
import org.json.JSONObject

class VideoPreviewActivity : AppCompatActivity() {
    lateinit var channelname: TextView
    lateinit var backbtn: ImageView
    lateinit var channelimg: ImageView
    lateinit var storybookmark: ImageView
    lateinit var storyshare: ImageView
    lateinit var report: ImageView
    lateinit var storytitleTextView: TextView
    /**
     * Holds the "storyurl" extra as received. The blocked lists and the share text use this full
     * value, while storyurl holds only the id.
     */
    lateinit var youtubeurl: String
    lateinit var db: DatabaseHandler
    lateinit var toolbar: Toolbar
    lateinit var appBar: AppBarLayout
    /**
     * Video id cut from youtubeurl; it keys the player, the bookmark rows and the bookmark count.
     */
    lateinit var storyurl: String
    lateinit var parentLayout: View
    lateinit var argStoryimgurl: String
    lateinit var argAuther: String
    lateinit var argAutherimg: String
    lateinit var argStorytitle: String
    private lateinit var gridLayoutManager: GridLayoutManager
    lateinit var recyclervideos: RecyclerView
    private lateinit var adapter: RecyclerVideoAdapter
    /**
     * Related videos parsed by jsonProcess. It only grows, so onResume clears it before each
     * reload.
     */
    var itemVideoDataList = ArrayList<ItemVideoData>()
    /**
     * Passed to the adapter alongside itemVideoDataList; nothing in this class adds to it.
     */
    var itemRecommendVideoDataList = ArrayList<ItemVideoData>()
    /**
     * 0 means AppTheme and 1 means DarkTheme; it is set by the theme choice and read right after
     * to call setTheme.
     */
    var themeflag = 0
    lateinit var foodbookoriginalsheading: TextView
    lateinit var subscribe: ImageView
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // A theme_selection of 0 follows the system night mode, 1 forces the light style and 2 the
        // dark one. The chosen style id is also written under "theme" with a synchronous commit.
        val preftheme = getSharedPreferences("pref", Context.MODE_PRIVATE)
        val selectedTheme = preftheme.getInt("theme_selection",0)
        preftheme.getInt("premiumuser",0)
        val editor2 = getSharedPreferences("pref", Context.MODE_PRIVATE).edit()
        when(selectedTheme){
            0->{
                // An undefined night mode is handled as light, so a selection of 0 ends with
                // themeflag 0 or 1.
                when (this.resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK) {
                    Configuration.UI_MODE_NIGHT_NO -> {
                        editor2.putInt("theme", R.style.AppTheme)
                        editor2.commit()
                        themeflag = 0
                    }
                    Configuration.UI_MODE_NIGHT_YES -> {
                        editor2.putInt("theme", R.style.DarkTheme)
                        editor2.commit()
                        themeflag = 1
                    }
                    Configuration.UI_MODE_NIGHT_UNDEFINED -> {
                        editor2.putInt("theme", R.style.AppTheme)
                        editor2.commit()
                        themeflag = 0
                    }
                }
            }
            1->{
                editor2.putInt("theme", R.style.AppTheme)
                editor2.commit()
                themeflag = 0
            }
            2->{
                editor2.putInt("theme", R.style.DarkTheme)
                editor2.commit()
                themeflag = 1
            }
        }

        // setTheme must run before setContentView, otherwise the views are inflated with the
        // manifest theme instead.
        when(themeflag){
            0->{
                setTheme(R.style.AppTheme)
            }
            1->{
                setTheme(R.style.DarkTheme)
            }
        }

        setContentView(R.layout.activity_video_preview)
        parentLayout = findViewById(android.R.id.content)
        db = DatabaseHandler(this)
        appBar = findViewById(R.id.appBar)
        toolbar = findViewById(R.id.toolbar)
        backbtn = findViewById(R.id.backbtn)
        channelimg = findViewById(R.id.channelimg)
        channelname = findViewById(R.id.channelname)
        storybookmark = findViewById(R.id.storybookmark)
        storyshare = findViewById(R.id.storyshare)
        report = findViewById(R.id.report)
        storytitleTextView = findViewById(R.id.storytitle)
        recyclervideos = findViewById(R.id.recyclervideos)
        foodbookoriginalsheading = findViewById(R.id.foodbookoriginalsheading)
        subscribe = findViewById(R.id.subscribe)
        val getdata = intent

        // A missing extra turns into the text "null" through toString, so every arg field is
        // non-null. For example, a missing autherimg becomes "null" and is not hidden by the empty
        // check below. For the id, a url with no '=' gives lastIndexOf -1, so the whole string is
        // kept: a bare abc123 stays abc123.
        youtubeurl = getdata.getStringExtra("storyurl").toString()

        // the video id is whatever follows the last '=' of the url
        storyurl = youtubeurl.substring(youtubeurl.lastIndexOf("=") + 1)
        argStoryimgurl = getdata.getStringExtra("storyimgurl").toString()
        argAuther  = getdata.getStringExtra("auther").toString()
        argAutherimg  = getdata.getStringExtra("autherimg").toString()
        argStorytitle  = getdata.getStringExtra("storytitle").toString()

        // blocked lists are stored as "|"-separated entries
        val blockedListVideo = preftheme.getString("blockedListVideo","")
        val blockedListChannel = preftheme.getString("blockedListChannel","")

        // Entries are matched with a '|' on each side, so only whole entries hit. With "|u1|u2|"
        // stored, u2 matches "|u2|" but a bare u is not found. With the empty default nothing
        // matches.
        if(blockedListVideo!!.contains("|$youtubeurl|")||blockedListChannel!!.contains("|$argAuther|")){
            Toast.makeText(this,getString(R.string.blocked_content),Toast.LENGTH_SHORT).show()
            startActivity(Intent(this, HomeActivity::class.java))
            // finishAffinity does not end onCreate, so return before the player is set up for a
            // blocked video.
            finishAffinity()
            return
        }


        toolbar.title = argStorytitle

        // Adding the view as a lifecycle observer lets the player follow the activity's lifecycle
        // events. The video starts from second 0 once the player reports ready.
        val youTubePlayerView = findViewById<YouTubePlayerView>(R.id.playerview)
        lifecycle.addObserver(youTubePlayerView)

        youTubePlayerView.addYouTubePlayerListener(object : AbstractYouTubePlayerListener() {
            override fun onReady(youTubePlayer: YouTubePlayer) {
                youTubePlayer.loadVideo(storyurl, 0F)
            }
        })

        backbtn.setOnClickListener {
            this.finish()
        }

        // An empty image url hides the channel image, but Glide is still asked to load into it.
        if(argAutherimg==""){
            channelimg.visibility = View.GONE
        }
        Glide.with(applicationContext).load(argAutherimg).centerCrop().into(channelimg)
        val htmlContentCleaner = HtmlContentCleaner()
        // Name and title pass through HtmlContentCleaner before display, while the raw values go
        // to the bookmark table and the blocked lists.
        channelname.text = htmlContentCleaner.htmlcontentclearer(argAuther)
        storytitleTextView.text = htmlContentCleaner.htmlcontentclearer(argStorytitle)


        report.setOnClickListener {
            val inflater = LayoutInflater.from(this)
            val builder = AlertDialog.Builder(this)
            val view1 = inflater.inflate(R.layout.dialogbox_report_video, null)
            val radioGroup = view1.findViewById<RadioGroup>(R.id.radioGroup1)
            builder.setView(view1)
            builder.setTitle(this.getString(R.string.report))
            // radio0 blocks only this video url, and radio1 blocks the video and its channel name.
            // With nothing checked the id is -1, no branch runs and the dialog just closes.
            builder.setPositiveButton(this.getString(R.string.report)) { dialogInterface, int ->
                val selectedRadioButtonId = radioGroup.checkedRadioButtonId

                when(selectedRadioButtonId){
                    R.id.radio0->{

                        val prefBlocked = getSharedPreferences("pref", Context.MODE_PRIVATE)

                        // The "|" default gives a new list its leading separator. After the first
                        // report the value is "|url|", the form the check in onCreate searches
                        // for.
                        var blockedList = prefBlocked.getString("blockedListVideo","|")
                        blockedList += "$youtubeurl|"

                        var editor = prefBlocked.edit()
                        editor.putString("blockedListVideo",blockedList)
                        editor.commit()
                        // After saving, the app returns to HomeActivity and drops this task's
                        // activities, as the blocked path in onCreate does.
                        startActivity(Intent(this, HomeActivity::class.java))
                        finishAffinity()
                    }
                    R.id.radio1->{

                        val prefBlocked = getSharedPreferences("pref", Context.MODE_PRIVATE)
                        var blockedListVideo = prefBlocked.getString("blockedListVideo","|")
                        blockedListVideo += "$youtubeurl|"
                        var blockedListChannel = prefBlocked.getString("blockedListChannel","|")
                        blockedListChannel += "$argAuther|"

                        var editor = prefBlocked.edit()
                        editor.putString("blockedListVideo",blockedListVideo)
                        editor.putString("blockedListChannel",blockedListChannel)
                        editor.commit()
                        startActivity(Intent(this, HomeActivity::class.java))
                        finishAffinity()
                    }
                }
            }
            builder.show()
        }



        // Any exception from analytics is dropped, so logging never stops the screen from opening.
        try {
            val firebaseAnalytics = FirebaseAnalytics.getInstance(this)
            val bundle = Bundle()
            bundle.putString(FirebaseAnalytics.Param.SCREEN_CLASS, "VideoPreviewActivity")
            firebaseAnalytics.logEvent(getString(R.string.appname)+"_Video_Preview_Activity", bundle)
        } catch (e: Exception) {
        }



    }

    fun contentLoader(){
        // Runs on every onResume, so the icon reflects bookmarks changed elsewhere; the click
        // listeners are rebound each time.
        var bookmarkcount = db.getVideoBookmarksCount(storyurl)
        if(bookmarkcount > 0){
            storybookmark.setImageResource(R.drawable.faverg)
        }else{
            storybookmark.setImageResource(R.drawable.ic_bookmark_border_black_24dp)
        }

        // bookmarkcount is captured by the listener and flipped between 0 and 1. Each tap then
        // toggles between delete and add without querying the database again.
        storybookmark.setOnClickListener{
            if (bookmarkcount > 0){
                db.deleteVideoBookmark(storyurl)
                storybookmark.setImageResource(R.drawable.ic_bookmark_border_black_24dp)
                bookmarkcount = 0
                Snackbar.make(parentLayout,
                    getString(R.string.removed_bookmark), Snackbar.LENGTH_SHORT).show()
            }else {
                // Bookmarks are keyed by the video id, with an empty final argument.
                db.addVideoBookmark(storyurl,argStoryimgurl
                    , argAuther, argAutherimg,
                    argStorytitle, "")
                storybookmark.setImageResource(R.drawable.faverg)
                bookmarkcount = 1
                val snackbar = Snackbar.make(parentLayout,
                    getString(R.string.video_bookmarked), Snackbar.LENGTH_SHORT)
                    .setAction(getString(R.string.favviewall)) {
                        startActivity(Intent(this, VideosBookmarkedActivity::class.java))
                    }
                snackbar.show()
            }
        }
        storyshare.setOnClickListener {
            // Ids passed without a youtube.com host are expanded to a full watch URL. Only the
            // shared text gets it: youtubeurl stays as given, which the blocked lists hold.
            var shareurl = youtubeurl
            if (!youtubeurl.contains("youtube.com")){
                shareurl = "https://www.youtube.com/watch?v=" + youtubeurl
            }

            val sendIntent: Intent = Intent().apply {
                action = Intent.ACTION_SEND
                putExtra(Intent.EXTRA_TEXT, getString(R.string.video_share)+ shareurl)
                type = "text/plain"
            }
            val shareIntent = Intent.createChooser(sendIntent, getString(R.string.share_via))
            startActivity(shareIntent)
        }

        subscribe.setOnClickListener{
            val subscribeurl = Uri.parse("https://www.youtube.com/channel/example-channel")
            // setPackage limits the intent to the YouTube app. If that app is not installed,
            // startActivity throws and the catch opens the same url with any viewer.
            try {
                val youtubeAppIntent = Intent(Intent.ACTION_VIEW).setPackage("com.google.android.youtube")
                youtubeAppIntent.data = subscribeurl
                startActivity(youtubeAppIntent)
            }
            catch (e: Exception){
                // YouTube app not available, open in any viewer
                val youtubeURLViewIntent = Intent(Intent.ACTION_VIEW, subscribeurl)
                startActivity(youtubeURLViewIntent)
            }
        }




        // The subscribe button is shown only for this exact channel name. For every other channel
        // the related grid and its heading are shown instead.
        if(argAuther=="Food Book Originals"){
            subscribe.visibility = View.VISIBLE
            recyclervideos.visibility = View.GONE
            foodbookoriginalsheading.visibility = View.GONE
        }else{
            subscribe.visibility = View.GONE
            recyclervideos.visibility = View.VISIBLE
            foodbookoriginalsheading.visibility = View.VISIBLE
        }


        if(argAuther!="Food Book Originals"){

            val urlvideos = "https://content.example/videos/originals.php"
            // Works cache first: a stored response is parsed and shown at once, then
            // loadFromServer fetches a new copy that only updates the cache.
            if (db.responseCountOfflinestore(urlvideos)  > 0) {

                jsonProcess(db.getResponseOfflinestore(urlvideos))
                showResult()
            }
            loadFromServer(urlvideos)
        }

    }

    private fun loadFromServer(urlarg: String) {
        var result: String = ""
        val url: URL? = try {
            URL(urlarg)
        } catch (e: MalformedURLException) {
            null
        }
        // A new single-thread executor is created on every call, and onResume calls this each time
        // the screen returns; shutdown lets its thread end once the read has run.
        val executor = Executors.newSingleThreadExecutor()
        val handler = Handler(Looper.getMainLooper())
        executor.execute {
            try {
                // A malformed url leaves url null, so the chain yields the text "null", and a read
                // error leaves result empty. Neither contains "data", so both are ignored below.
                result = url?.readBytes()?.toString(Charsets.UTF_8).toString()
            } catch (e: IOException) {
            }
            handler.post {
                // Runs on the main thread through the handler, since jsonProcess and showResult
                // touch the views.
                if (result.contains("\"data\"")) {
                    val responseCount = db.responseCountOfflinestore(urlarg)
                    if (responseCount > 0) {
                        // A changed response is only stored here, not shown. The grid keeps the
                        // cached list until the next onResume reloads it.
                        if (result != db.getResponseOfflinestore(urlarg)) {
                            db.updateResponseOfflinestore(urlarg, result)
                        }
                    } else if (responseCount == 0) {
                        // With no cache yet, the first good response is shown and then stored, so
                        // the next visit takes the cache-first path.
                        jsonProcess(result)
                        showResult()
                        db.addOfflinestore(urlarg, result)
                    }
                }
            }
        }
        executor.shutdown()
    }

    fun jsonProcess(data: String) {

        try {
            // Expects an object whose "data" array holds objects with six string fields. A missing
            // key or non-string value throws and ends the loop, keeping the items already added.
            // For example, if the third item lacks "storydesc", the first two stay in the list.
            val obj = JSONObject(data)
            val array: JSONArray = obj.get("data") as JSONArray

            for (i in 0..array.length() - 1) {
                val storyobject = array.get(i) as JSONObject
                val storyurl: String = storyobject.get("storyurl") as String
                val storyimgurl: String = storyobject.get("storyimgurl") as String
                val storytitle: String = storyobject.get("storytitle") as String
                val storydesc: String = storyobject.get("storydesc") as String
                val auther: String = storyobject.get("auther") as String
                val autherimg: String = storyobject.get("autherimg") as String

                itemVideoDataList.add(
                    ItemVideoData(
                        storyurl,
                        storyimgurl,
                        storytitle,
                        storydesc,
                        auther,
                        autherimg
                    )
                )
            }
        } catch (e: Exception) {
        }
    }
    fun showResult() {
        // The span count comes from an integer resource, so it can differ per screen
        // configuration. A new adapter is built on each call over the current lists.
        gridLayoutManager = GridLayoutManager(this, resources.getInteger(R.integer.grid_screen_size_finder))
        recyclervideos.layoutManager = gridLayoutManager
        adapter = RecyclerVideoAdapter(this,this,itemVideoDataList,itemRecommendVideoDataList)
        recyclervideos.adapter = adapter
    }

    override fun onResume() {
        super.onResume()
        // jsonProcess appends, so without this clear each return to the screen would duplicate the
        // related videos.
        itemVideoDataList.clear()
        contentLoader()
    }

}
