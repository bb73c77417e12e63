package com.welsabex.weightlossrecipes

import android.text.Html

class HtmlContentCleaner {
    // The text with its HTML tags removed and its entities decoded.
    fun htmlcontentclearer(html: String): String {
        // trim drops the newlines that fromHtml leaves after block tags such as <p>.
        return Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY).toString().trim()
    }
}
