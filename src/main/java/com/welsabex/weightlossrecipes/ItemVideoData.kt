/*
 * One video's six text fields, in the order getVideoBookmarks passes them.
 */
package com.welsabex.weightlossrecipes

class ItemVideoData(
    val storyurl: String,
    val storyimgurl: String,
    val storytitle: String,
    val storydesc: String,
    val auther: String,
    val autherimg: String
)
