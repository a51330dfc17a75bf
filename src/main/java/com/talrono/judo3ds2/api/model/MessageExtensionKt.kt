@file:JvmName("MessageExtensionKt")

package com.talrono.judo3ds2.api.model

const val NAME_MAX_LENGTH = 64

const val ID_MAX_LENGTH = 64

/**
 * Five characters is the length of "false", the longest text a Boolean flag can produce.
 */
const val CRITICALITY_INDICATOR_MAX_LENGTH = 5

const val DATA_MAX_LENGTH = 8070

/**
 * Message extension names recognized by the SDK
 */
val RECOGNIZED_MESSAGE_EXTENSIONS = listOf("EXT1", "EXT2")
