package com.talrono.judo3ds2.ui.challenge.html

interface HtmlChallengeView {
    /**
     * @param query the form data of the ACS page, as a URL query string
     */
    fun onSubmit(query: String)
}
