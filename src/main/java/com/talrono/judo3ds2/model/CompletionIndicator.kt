/*
 * Maps challenge completion to the one-letter wire codes "Y" and "N". toString returns that code,
 * so string templates and concatenation emit the wire form instead of the enum name.
 */
package com.talrono.judo3ds2.model

enum class CompletionIndicator
/**
 * Constructor for a specific enum value.
 * @param value The wire representation of the enum value.
 */
(
        /**
         * A wire representation of the enum value.
         */
        val value: String) {
    /**
     * The challenge was completed.
     */
    COMPLETE("Y"),

    /**
     * The challenge wasn't completed.
     */
    INCOMPLETE("N");

    /**
     * Returns the wire representation of the enum.
     * @return The wire representation of the enum.
     */
    override fun toString(): String {
        return value
    }
}
