package com.talrono.judo3ds2.ui.challenge.html.components

import android.graphics.Bitmap
import android.view.View
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import com.talrono.judo3ds2.ui.challenge.html.HtmlChallengeView
import java.net.URL

/**
 * Passes challenge results found in WebView URLs on to challengeView.onSubmit.
 */
class ChallengeWebViewClient(
    private val challengeView: HtmlChallengeView
) : WebViewClient() {

    // Navigation is never handed to the WebView; a query string is submitted as the challenge result.
    override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
        val queryParameters = request?.url?.query

        if (!queryParameters.isNullOrEmpty()) {
            challengeView.onSubmit(queryParameters)
        }

        return true
    }

    override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
        super.onPageStarted(view, url, favicon)

        try {
            // URL throws for a null url or an unknown protocol, which sends control to the catch.
            val queryParameters = URL(url).query

            if (!queryParameters.isNullOrEmpty()) {
                // Hidden so the page that carries the result is not shown while it is submitted.
                view?.visibility = View.INVISIBLE
                challengeView.onSubmit(queryParameters)
            }
        } catch (t: Exception) {
            // The URL could not be parsed, so capture the form data through script instead.
            view?.loadUrl(FORM_CAPTURE_FUNCTION)
        }
    }
}
