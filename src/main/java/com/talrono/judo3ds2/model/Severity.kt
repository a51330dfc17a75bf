/*
 * Three severity levels, declared highest first, so HIGH has ordinal 0.
 */
package com.talrono.judo3ds2.model

enum class Severity {
    HIGH,
    MEDIUM,
    LOW
}
