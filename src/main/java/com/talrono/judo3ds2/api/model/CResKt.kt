package com.talrono.judo3ds2.api.model

/**
 * Bounds for checking CRes fields. The *_MAX_LENGTH values cap field lengths. ACS_UI_TYPE_MIN and
 * ACS_UI_TYPE_MAX form a range rather than lengths.
 */
private const val ACS_UI_TYPE_MIN = 6
private const val ACS_UI_TYPE_MAX = 99
private const val TRANSACTION_STATUS_MAX_LENGTH = 1
private const val CHALLENGE_INFO_LABEL_MAX_LENGTH = 45
private const val CHALLENGE_INFO_HEADER_MAX_LENGTH = 45
private const val OOB_CONTINUE_LABEL_MAX_LENGTH = 45
private const val WHITELISTING_INFO_TEXT_MAX_LENGTH = 64
private const val RESEND_INFORMATION_LABEL_MAX_LENGTH = 45
private const val CHALLENGE_INFO_TEXT_INDICATOR_MAX_LENGTH = 1
private const val MESSAGE_TYPE_MAX_LENGTH = 4
private const val SDK_TRANS_ID_MAX_LENGTH = 36
private const val THREE_DS_SERVER_TRANS_ID_MAX_LENGTH = 36
private const val MESSAGE_VERSION_MAX_LENGTH = 8
private const val ACS_COUNTER_ATO_S_MAX_LENGTH = 3
private const val CHALLENGE_INFO_TEXT_MAX_LENGTH = 350
private const val SUBMIT_AUTHENTICATION_LABEL_MAX_LENGTH = 45
private const val MESSAGE_EXTENSION_MAX_SIZE = 10
