/*
 * Shows the videos of itemVideoDataList as grid cells with an image and a title, and a tap opens
 * VideoPreviewActivity for that video. onCreateViewHolder inflates item_video, and ViewHolder
 * finds its two views once. onBindViewHolder then fills them for each position and sets the click.
 * The item count comes from that list alone.
 */
package com.welsabex.weightlossrecipes

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide

class RecyclerVideoAdapter(
    val context: Context,
    val activity: Activity,
    var itemVideoDataList: ArrayList<ItemVideoData>,
    var itemRecommendVideoDataList: ArrayList<ItemVideoData>
) : RecyclerView.Adapter<RecyclerVideoAdapter.ViewHolder>() {

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val storyimg: ImageView = view.findViewById(R.id.storyimg)
        val storytitle: TextView = view.findViewById(R.id.storytitle)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_video, parent, false))
    }

    override fun getItemCount(): Int {
        return itemVideoDataList.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = itemVideoDataList[position]
        Glide.with(context).load(item.storyimgurl).centerCrop().into(holder.storyimg)
        // The cell shows the title with tags stripped and entities decoded, while the intent below
        // carries it raw.
        holder.storytitle.text = HtmlContentCleaner().htmlcontentclearer(item.storytitle)
        // The listener is set again on every bind, so a recycled cell opens the item it now shows;
        // storydesc is not passed on.
        holder.itemView.setOnClickListener {
            val intent = Intent(activity, VideoPreviewActivity::class.java)
            intent.putExtra("storyurl", item.storyurl)
            intent.putExtra("storyimgurl", item.storyimgurl)
            intent.putExtra("auther", item.auther)
            intent.putExtra("autherimg", item.autherimg)
            intent.putExtra("storytitle", item.storytitle)
            activity.startActivity(intent)
        }
    }
}
