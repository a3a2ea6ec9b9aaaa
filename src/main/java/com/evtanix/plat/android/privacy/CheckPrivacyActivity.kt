/*
 * Shows a title and a web page named by the launching intent, with a back button that closes the
 * activity.
 */
package com.evtanix.plat.android.privacy

import android.app.Activity
import android.os.Bundle
import android.widget.TextView
import com.common.library.SuperImageView
import com.evtanix.android.component.Browser
import com.evtanix.android.futures.R
import unnamed.IntentUtils

class CheckPrivacyActivity: Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_privacy_check)
        // Missing title or url extras fall back to empty strings rather than null.
        val title: String = IntentUtils.getStringExtra(intent, "title") ?: ""
        val url: String = IntentUtils.getStringExtra(intent, "url")?:""
        // The !! asserts the layout provides these views; a missing id throws during creation.
        val titleTextView = findViewById<TextView>(R.id.top_textview_title)!!
        titleTextView.setText(title)
        val broPrivacy = findViewById<Browser>(R.id.browserPrivacy)!!
        broPrivacy.safeLoadUrl(url)

        val back = findViewById<SuperImageView>(R.id.top_left_button)!!
        back.setOnClickListener {
            finish()
        }
    }

}
