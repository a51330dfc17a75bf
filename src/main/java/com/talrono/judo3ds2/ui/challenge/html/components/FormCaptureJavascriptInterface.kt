package com.talrono.judo3ds2.ui.challenge.html.components

import android.webkit.JavascriptInterface

/**
 * Loaded in the challenge page when it starts: every form the page submits is stopped and its
 * data is handed to [FormCaptureJavascriptInterface.submit] as a URL query string.
 */
const val FORM_CAPTURE_FUNCTION: String =
    "javascript:document.addEventListener('submit', function (event) {" +
        "event.preventDefault();" +
        "judoFormCapture.submit(new URLSearchParams(new FormData(event.target)).toString());" +
        "}, true);void(0);"

/**
 * Registered in the challenge page as "judoFormCapture".
 */
class FormCaptureJavascriptInterface(private val onSubmit: (String) -> Unit) {

    @JavascriptInterface
    fun submit(query: String) {
        onSubmit.invoke(query)
    }
}
