/*
 * Shows an ACS-supplied HTML challenge in a WebView and sends the submitted form to the presenter.
 * The Base64 HTML from cRes is decoded and loaded once the view exists. A JavaScript bridge named
 * judoFormCapture calls onSubmit with the captured query. On later resumes, non-blank refresh HTML
 * replaces the page.
 */
package com.talrono.judo3ds2.ui.challenge.html

import android.annotation.SuppressLint
import android.content.pm.ApplicationInfo
import android.os.Bundle
import android.util.Base64
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import com.talrono.judo3ds2.api.model.CRes
import com.talrono.judo3ds2.databinding.HtmlChallengeFragmentBinding
import com.talrono.judo3ds2.ui.challenge.base.BaseChallengeFragment
import com.talrono.judo3ds2.ui.challenge.html.components.ChallengeWebViewClient
import com.talrono.judo3ds2.ui.challenge.html.components.FormCaptureJavascriptInterface

internal class HtmlChallengeFragment :
    BaseChallengeFragment(),
    HtmlChallengeView {

    private var _binding: HtmlChallengeFragmentBinding? = null
    /**
     * Valid only between onCreateView and onDestroyView, and throws outside that window.
     */
    private val binding get() = _binding!!
    private var isInForeground: Boolean = false

    override fun onResume() {
        super.onResume()
        cRes.acsHTMLRefresh?.let { acsHTMLRefresh ->
            if (isInForeground && acsHTMLRefresh.isNotBlank()) {
                loadHTMLData(acsHTMLRefresh)
            }
        }

        isInForeground = true
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        super.onCreateView(inflater, container, savedInstanceState)
        _binding = HtmlChallengeFragmentBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }

    @SuppressLint("SetJavaScriptEnabled")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        if (requireContext().applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE != 0) {
            WebView.setWebContentsDebuggingEnabled(true)
        }
        super.onViewCreated(view, savedInstanceState)
        binding.challengeWebView.apply {
            with(settings) {
                // With network loads blocked, the page runs only from the supplied markup.
                // JavaScript is needed for the form-capture bridge.
                blockNetworkLoads = true
                domStorageEnabled = true
                javaScriptEnabled = true
            }
            addJavascriptInterface(
                FormCaptureJavascriptInterface(::onSubmit),
                "judoFormCapture"
            )

            webViewClient = ChallengeWebViewClient(this@HtmlChallengeFragment)
        }

        loadHTMLData(cRes.acsHTML)
    }

    private fun loadHTMLData(acsHTML: String) {
        try {
            // The HTML is URL-safe Base64. A malformed string makes decode throw, and the error
            // goes to presenter.submitError instead of a page load.
            val acsHtmlData = Base64.decode(acsHTML, Base64.URL_SAFE).toString(Charsets.UTF_8)
            binding.challengeWebView.loadDataWithBaseURL(
                null,
                acsHtmlData,
                "text/html",
                "UTF-8",
                null
            )
        } catch (e: Exception) {
            presenter.submitError(e)
        }
    }

    /**
     * Nothing to populate, because the whole challenge UI comes from the loaded HTML.
     */
    override fun populateViews(cRes: CRes) {}

    override fun onSubmit(query: String) {
        presenter.submitChallengeRequest(query, true)
    }
}
