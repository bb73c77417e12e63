package com.welsabex.weightlossrecipes

import android.content.Context
import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity

// The launcher. Its screen's contents are not part of this code; it applies the style that
// VideoPreviewActivity stores under "theme".
class HomeActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Falls back to AppTheme until a style is stored. This runs before any layout is inflated,
        // so later views use it.
        setTheme(getSharedPreferences("pref", Context.MODE_PRIVATE).getInt("theme", R.style.AppTheme))
    }
}
