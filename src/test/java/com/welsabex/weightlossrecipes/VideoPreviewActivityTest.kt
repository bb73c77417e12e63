/*
 * Runs VideoPreviewActivity under Robolectric with chosen extras and checks its theme, player
 * video id, blocking, reporting, bookmarks, sharing, subscribing, related videos and back button.
 * Tests put state into the "pref" preferences or the DatabaseHandler tables before open(). After
 * clicks they read those stores, the toast, dialogs and started intents. Robolectric gives each
 * test a fresh application, so the stores start empty; loops within one test clear pref
 * themselves. idle() runs work posted to the main looper before an assert.
 */
package com.welsabex.weightlossrecipes

import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.net.ConnectivityManager
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.RadioGroup
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView

import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.YouTubePlayerBridge

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class VideoPreviewActivityTest {
    private val app = RuntimeEnvironment.getApplication()
    private val pref = app.getSharedPreferences("pref", Context.MODE_PRIVATE)
    private val watch = "https://www.youtube.com/watch?v=abc"

    /**
     * The default extras carry &amp; so tests can see which views decode entities and which keep
     * them raw; setup() takes the activity through create, start and resume.
     */
    private fun open(storyurl: String = watch, auther: String = "Green &amp; Kitchen", autherimg: String = "https://content.example/a.png") =
        Robolectric.buildActivity(VideoPreviewActivity::class.java, Intent(app, VideoPreviewActivity::class.java)
            .putExtra("storyurl", storyurl).putExtra("storyimgurl", "https://content.example/i.png").putExtra("auther", auther)
            .putExtra("autherimg", autherimg).putExtra("storytitle", "Oats &amp; Berries")).setup().get()

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()
    /**
     * Takes the next started intent off the application's queue, or returns null when none is
     * left, so each started activity is read once.
     */
    private fun started() = shadowOf(app).nextStartedActivity
    /**
     * Searches depth-first for the first WebView at or below view, and returns null if there is
     * none.
     */
    private fun webView(view: View): WebView? = view as? WebView
        ?: (0 until ((view as? ViewGroup)?.childCount ?: 0)).firstNotNullOfOrNull { webView((view as ViewGroup).getChildAt(it)) }
    /**
     * Idling first lets the grid lay out its cells; before that, getChildAt(0) has nothing to
     * return.
     */
    private fun tapFirst(grid: RecyclerView) {
        idle()
        grid.getChildAt(0).performClick()
    }

    @Test
    fun openAppliesThemeAndShowsExtras() {
        // theme_selection 1 must become AppTheme and 2 must become DarkTheme, written back under
        // "theme" and applied to the activity.
        for ((selection, style) in listOf(1 to R.style.AppTheme, 2 to R.style.DarkTheme)) {
            pref.edit().putInt("theme_selection", selection).commit()
            val activity = open(autherimg = "")
            assertEquals(style, pref.getInt("theme", 0))
            assertEquals(style, shadowOf(activity).callGetThemeResId())
            // The toolbar keeps the raw title, while the story title and channel name are decoded;
            // an empty autherimg hides channelimg.
            assertEquals("Oats &amp; Berries", activity.toolbar.title)
            assertEquals("Oats & Berries", activity.storytitleTextView.text.toString())
            assertEquals("Green & Kitchen", activity.channelname.text.toString())
            assertEquals(View.GONE, activity.channelimg.visibility)
        }
        // Selection 0 follows the system: under the night qualifier the stored style is DarkTheme,
        // and the default non-empty autherimg shows channelimg.
        RuntimeEnvironment.setQualifiers("+night")
        pref.edit().putInt("theme_selection", 0).commit()
        assertEquals(View.VISIBLE, open().channelimg.visibility)
        assertEquals(R.style.DarkTheme, pref.getInt("theme", 0))
    }

    @Test
    fun readyPlayerLoadsIdAfterLastEquals() {
        // In watch?v=abc&t=x=vid42 the id is the text after the last '=', so vid42 is expected,
        // not abc.
        val web = webView(open("https://www.youtube.com/watch?v=abc&t=x=vid42").findViewById(R.id.playerview))!!
        // the device's part: the network comes up, and the player loads its page
        val connectivity = app.getSystemService(ConnectivityManager::class.java)
        // Tells every registered network callback that the network is up, as the device would,
        // before the player loads its page.
        shadowOf(connectivity).networkCallbacks.forEach { it.onAvailable(connectivity.activeNetwork!!) }
        idle()
        val bridge = shadowOf(web).getJavascriptInterface("YouTubePlayerBridge") as YouTubePlayerBridge
        // Calls the page's script bridge in the order the page would, API ready and then player
        // ready, which must trigger loadVideo with the id.
        bridge.sendYouTubeIFrameAPIReady()
        bridge.sendReady()
        idle()
        assertTrue(shadowOf(web).lastLoadedUrl, shadowOf(web).lastLoadedUrl.contains("loadVideo('vid42'"))
    }

    @Test
    fun blockedVideoOrChannelGoesHome() {
        // Entries sit between '|' and must match whole, so neither the longer url ending in abcd
        // nor the bare word Green blocks this video.
        pref.edit().putString("blockedListVideo", "|$watch" + "d|").putString("blockedListChannel", "|Green|").commit()
        assertFalse(open().isFinishing)
        assertNull(started())
        // The channel entry is the raw auther with &amp;. A match in either list must finish the
        // activity, toast blocked_content and start HomeActivity.
        for (list in listOf("blockedListVideo" to "|x|$watch|", "blockedListChannel" to "|x|Green &amp; Kitchen|")) {
            pref.edit().clear().putString(list.first, list.second).commit()
            assertTrue(open().isFinishing)
            assertEquals(app.getString(R.string.blocked_content), ShadowToast.getTextOfLatestToast())
            assertEquals(HomeActivity::class.java.name, started().component!!.className)
        }
    }

    @Test
    fun reportBlocksByReason() {
        // check(-1) clears the selection. With no reason nothing is stored or started; radio0
        // blocks the video, and radio1 blocks the video and its channel.
        for (reason in listOf(-1, R.id.radio0, R.id.radio1)) {
            pref.edit().clear().commit()
            open().report.performClick()
            val dialog = ShadowDialog.getLatestDialog() as AlertDialog
            dialog.findViewById<RadioGroup>(R.id.radioGroup1)!!.check(reason)
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
            idle()
            assertEquals(if (reason == -1) null else "|$watch|", pref.getString("blockedListVideo", null))
            assertEquals(if (reason == R.id.radio1) "|Green &amp; Kitchen|" else null, pref.getString("blockedListChannel", null))
            assertEquals(if (reason == -1) null else HomeActivity::class.java.name, started()?.component?.className)
        }
    }

    @Test
    fun bookmarkTogglesAndViewAllListsBookmarks() {
        // A second video is bookmarked first, and the last click below re-adds this one, so the
        // bookmarks screen ends with two rows.
        open("https://www.youtube.com/watch?v=other").storybookmark.performClick()
        val activity = open()
        val snackbarText = { idle(); activity.findViewById<TextView>(com.google.android.material.R.id.snackbar_text).text.toString() }
        activity.storybookmark.performClick()
        assertEquals(R.drawable.faverg, shadowOf(activity.storybookmark.drawable).createdFromResId)
        assertEquals(app.getString(R.string.video_bookmarked), snackbarText())
        activity.findViewById<View>(com.google.android.material.R.id.snackbar_action).performClick()
        assertEquals(VideosBookmarkedActivity::class.java.name, started().component!!.className)
        activity.storybookmark.performClick()
        assertEquals(R.drawable.ic_bookmark_border_black_24dp, shadowOf(activity.storybookmark.drawable).createdFromResId)
        assertEquals(app.getString(R.string.removed_bookmark), snackbarText())
        activity.storybookmark.performClick()

        val grid = Robolectric.buildActivity(VideosBookmarkedActivity::class.java).setup().get().recyclervideos
        assertEquals(2, grid.adapter!!.itemCount)
        tapFirst(grid)
        // The first cell is expected to be the earlier bookmark, stored as the id "other" rather
        // than the full watch url.
        assertEquals("other", started().getStringExtra("storyurl"))
    }

    @Test
    fun shareExpandsAnIdToTheWatchUrl() {
        // A bare id and the full watch url must both share as video_share followed by the watch
        // url; the started intent is a chooser wrapping the send intent.
        for (storyurl in listOf("abc", watch)) {
            open(storyurl).storyshare.performClick()
            val send = started().getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
            assertEquals(app.getString(R.string.video_share) + watch, send.getStringExtra(Intent.EXTRA_TEXT))
        }
    }

    @Test
    fun subscribeOpensTheChannelInTheAppOrAnyViewer() {
        // For the Food Book Originals channel the subscribe button shows, and the related grid and
        // its heading are hidden.
        val activity = open(auther = "Food Book Originals")
        assertEquals(View.VISIBLE, activity.subscribe.visibility)
        assertEquals(View.GONE, activity.recyclervideos.visibility)
        assertEquals(View.GONE, activity.foodbookoriginalsheading.visibility)
        activity.subscribe.performClick()
        val inApp = started()
        assertEquals("com.google.android.youtube", inApp.`package`)
        // From here, starting an intent that no activity resolves throws. So the YouTube-package
        // intent fails, and the expected retry is a plain ACTION_VIEW of the same uri, which the
        // added viewer resolves.
        shadowOf(app).checkActivities(true)
        val viewer = ResolveInfo()
        viewer.activityInfo = ActivityInfo()
        viewer.activityInfo.packageName = "viewer"
        viewer.activityInfo.name = "viewer.Main"
        shadowOf(app.packageManager).addResolveInfoForIntent(Intent(Intent.ACTION_VIEW, inApp.data), viewer)
        activity.subscribe.performClick()
        val anyViewer = started()
        assertEquals(inApp.data, anyViewer.data)
        assertNull(anyViewer.`package`)
    }

    @Test
    fun relatedVideosShowEveryStoredVideo() {
        // Builds {"data":[...]} with three videos and stores it as the cached response for the
        // originals url, where the activity reads related videos.
        val videos = (1..3).joinToString(",", "{\"data\":[", "]}") {
            "{\"storyurl\":\"v$it\",\"storyimgurl\":\"i$it\",\"storytitle\":\"t$it\",\"storydesc\":\"\",\"auther\":\"a$it\",\"autherimg\":\"m$it\"}"
        }
        DatabaseHandler(app).addOfflinestore("https://content.example/videos/originals.php", videos)
        // Food Book Originals gets no related adapter, while any other channel lists all three
        // stored videos and passes the tapped one's fields on as extras.
        assertNull(open(auther = "Food Book Originals").recyclervideos.adapter)
        val grid = open().recyclervideos
        assertEquals(3, grid.adapter!!.itemCount)
        tapFirst(grid)
        val preview = started()
        assertEquals(listOf("v1", "i1", "a1", "m1", "t1"),
            listOf("storyurl", "storyimgurl", "auther", "autherimg", "storytitle").map { preview.getStringExtra(it) })
    }

    @Test
    fun backFinishes() {
        val activity = open()
        activity.backbtn.performClick()
        assertTrue(activity.isFinishing)
    }
}
