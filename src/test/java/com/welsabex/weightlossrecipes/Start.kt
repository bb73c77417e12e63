package com.welsabex.weightlossrecipes

import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.TextView

import java.time.Duration

import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast

// The start, not a test: ./start runs it and `mvn test` leaves it out. It does the host's part: opens
// VideoPreviewActivity with the extras given as -Dname=value, lets it load and prints what it shows.
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h2000dp")
class Start {
    @Test
    fun start() {
        val intent = Intent(RuntimeEnvironment.getApplication(), VideoPreviewActivity::class.java)
        for (name in listOf("storyurl", "storyimgurl", "auther", "autherimg", "storytitle")) {
            // A property that is not given leaves its extra unset, so the activity reads null for
            // it.
            System.getProperty(name)?.let { intent.putExtra(name, it) }
        }
        // setup() drives the activity through create, start and resume.
        val activity = Robolectric.buildActivity(VideoPreviewActivity::class.java, intent).setup().get()
        // This is the key under which the activity stores the fetched response in offlinestore.
        val urlvideos = "https://content.example/videos/originals.php"
        // up to ten seconds for the content server's answer, then a frame to lay out the grid, on a tall screen
        val looper = shadowOf(Looper.getMainLooper())
        // 100 rounds of 100 ms give ten seconds. The Food Book Originals channel fetches no
        // related videos, so the loop stops at once for it.
        for (i in 1..100) {
            looper.idle()
            if (activity.argAuther == "Food Book Originals" || activity.db.responseCountOfflinestore(urlvideos) > 0) break
            Thread.sleep(100)
        }
        // The extra frame lets the grid lay out the rows it just received.
        looper.idleFor(Duration.ofMillis(100))
        val grid = activity.recyclervideos
        // "hidden" covers both INVISIBLE and GONE.
        val shown = { view: View -> if (view.visibility == View.VISIBLE) "shown" else "hidden" }
        // childCount counts only laid-out rows, which is why the screen is made 2000dp tall.
        println("""
            |blocked toast: ${ShadowToast.getTextOfLatestToast()}, finishing: ${activity.isFinishing}
            |toolbar title: ${activity.toolbar.title}
            |story title: ${activity.storytitleTextView.text}
            |channel: ${activity.channelname.text} (image ${shown(activity.channelimg)}, subscribe ${shown(activity.subscribe)})
            |related videos (${shown(grid)}): ${(0 until grid.childCount).map { grid.getChildAt(it).findViewById<TextView>(R.id.storytitle).text }}
            |offline store holds the response: ${activity.db.responseCountOfflinestore(urlvideos) > 0}
        """.trimMargin())
    }
}
