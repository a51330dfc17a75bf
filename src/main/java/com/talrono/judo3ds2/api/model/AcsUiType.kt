package com.talrono.judo3ds2.api.model

/**
 * The kind of challenge screen a CRes asks for. toString returns the wire value.
 */
enum class AcsUiType(val value: String) {
    TEXT("01"),
    SINGLE_SELECT("02"),
    MULTI_SELECT("03"),
    OOB("04"),
    HTML("05");

    override fun toString(): String = value
}
