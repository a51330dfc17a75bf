/*
 * Holds a parsed challenge response and checks it against the challenge that started it. The
 * Parcelable data class carries every response field as received. validate is the single entry
 * point and calls the private checks in a fixed order. It throws ValidationException or
 * ProtocolErrorException on the first failure and returns nothing on success. Checks on
 * identifiers, counter, extensions, type and version always run; the completion indicator then
 * chooses between UI checks picked by acsUiType and a check of transStatus, with file-level
 * constants setting the length, size and reserved-range limits.
 */
package com.talrono.judo3ds2.api.model

import android.os.Parcelable
import com.talrono.judo3ds2.exception.ProtocolErrorException
import com.talrono.judo3ds2.exception.ValidationException
import com.talrono.judo3ds2.model.CompletionIndicator
import com.talrono.judo3ds2.ui.challenge.model.ChallengeExtra
import com.talrono.judo3ds2.isAtLeast
import com.talrono.judo3ds2.validateACSHTML
import com.talrono.judo3ds2.validateIsEqualTo
import com.talrono.judo3ds2.validateListSize
import com.talrono.judo3ds2.validateNullOrEmpty
import com.talrono.judo3ds2.validateNullOrEmptyList
import com.talrono.judo3ds2.validateOptionalString
import com.talrono.judo3ds2.validateOptionalStringJsonNull
import com.talrono.judo3ds2.validateStringLength
import com.talrono.judo3ds2.validateStringWithoutNumbers
import com.talrono.judo3ds2.validateUUID
import kotlinx.parcelize.Parcelize
import org.json.JSONObject

@Parcelize
data class CRes(
    val threeDSServerTransID: String,
    val acsTransID: String,
    val messageType: String,
    val messageVersion: String,
    val acsUiType: String?,
    val challengeCompletionInd: String,
    val sdkTransID: String,
    val acsCounterAtoS: String,
    val messageExtension: List<MessageExtension>?,
    val issuerImage: AcsImage?,
    val psImage: AcsImage?,
    val challengeInfoHeader: String?,
    val challengeInfoText: String?,
    val challengeInfoTextIndicator: String?,
    val challengeAddInfo: String?,
    val challengeInfoLabel: String?,
    val submitAuthenticationLabel: String?,
    val resendInformationLabel: String?,
    val whyInfoLabel: String?,
    val whyInfoText: String?,
    val expandInfoLabel: String?,
    val expandInfoText: String?,
    val challengeSelectInfo: List<Map<String, String>>?,
    val transStatus: String,
    val whitelistingInfoText: String?,
    val acsHTML: String,
    val acsHTMLRefresh: String?,
    val oobContinueLabel: String?,
    val oobAppURL: String?,
    val oobAppLabel: String?,
) : Parcelable {

    /**
     * Runs the checks for this response and throws on the first one that fails. cResPayloadJson is
     * only read by validateOptionalStringJsonNull for challengeInfoTextIndicator; leaving it null
     * skips that one check.
     */
    fun validate(challengeExtra: ChallengeExtra, cResPayloadJson: JSONObject? = null) {
        val propertyName = "challengeCompletionInd"
        // The indicator is checked first because it decides which later checks apply. An empty
        // value fails with code 201. A non-empty one must match a CompletionIndicator by constant
        // name or by toString, or it fails with code 203.
        if (challengeCompletionInd.isNotEmpty()) {
            try {
                CompletionIndicator.valueOf(challengeCompletionInd)
            } catch (e: Exception) {
                try {
                    // Fallback match on toString. first throws NoSuchElementException when nothing
                    // matches, and the surrounding catch turns that into the 203 error.
                    CompletionIndicator.values().first { it.toString() == challengeCompletionInd }
                } catch (e: Exception) {
                    throw ValidationException(
                        "203",
                        "$propertyName - is in invalid format",
                        "Data element not in the required format or value is invalid as defined in Table A.1"
                    )
                }
            }
        } else {
            throw ValidationException("201", "The field $propertyName shall be present")
        }

        // The identifiers must equal the ones held in challengeExtra, so a response for another
        // transaction fails here before any UI field is read.
        validateAcsTransID(challengeExtra.challengeParameters.acsTransactionID)
        validateThreeDSServerTransID(challengeExtra.challengeParameters.threeDSServerTransactionID)
        validateAcsCounterAtoS()
        validateSdkTransID(challengeExtra.sdkTransactionId)
        validateMessageExtension()
        // Unlike the other checks, a wrong messageType raises ProtocolErrorException with code
        // 101.
        validateMessageType()
        validateMessageVersion(challengeExtra.messageVersion)

        // Compared against INCOMPLETE.value, not the constant name. Any other indicator skips the
        // UI checks and only requires transStatus.
        if (challengeCompletionInd == CompletionIndicator.INCOMPLETE.value) {
            validateChallengeInfoTextIndicator(cResPayloadJson)
            validateWhitelistingInfoText()
            validateAcsUiType()
            // An acsUiType that passes validateAcsUiType but matches none of these branches gets
            // no further UI checks.
            when (acsUiType) {
                AcsUiType.TEXT.value -> {
                    validateNativeUIText()
                    validateResendInformationLabel()
                }
                AcsUiType.HTML.value -> {
                    validateNullOrEmpty(acsHTML, "acsHTML")
                    validateACSHTML(acsHTML, "acsHTML")
                    // acsHTMLRefresh is optional and gets the same HTML check only when it is
                    // sent.
                    if (acsHTMLRefresh != null) {
                        validateACSHTML(acsHTMLRefresh, "acsHTMLRefresh")
                    }
                }
                // Selection screens need the same text fields as the text screen, plus a non-empty
                // challengeSelectInfo list.
                AcsUiType.SINGLE_SELECT.value, AcsUiType.MULTI_SELECT.value -> {
                    validateNativeUIText()
                    validateNullOrEmptyList(challengeSelectInfo, "challengeSelectInfo")
                    validateResendInformationLabel()
                }
                AcsUiType.OOB.value -> {
                    validateOobContinueLabel()
                    validateChallengeInfoHeader()
                    // For OOB, challengeInfoText must be present only when
                    // messageVersion.isAtLeast(2, 2) holds; otherwise only its length is checked.
                    validateChallengeInfoText(required = messageVersion.isAtLeast(2, 2))
                }
            }
        } else {
            validateTransStatus()
        }
    }

    private fun validateAcsUiType() {
        // Numeric values 6 through 99 are rejected as reserved before the enum lookup. Example:
        // "7" parses to 7, falls in the range and fails with 203. A non-numeric or null value
        // gives null from toIntOrNull, which is never in the range, so it goes on to the lookup.
        val range = ACS_UI_TYPE_MIN..ACS_UI_TYPE_MAX
        if (acsUiType?.toIntOrNull() in range) {
            throw ValidationException(
                "203", "acsUiType field has a value listed as 'Reserved for EMVCo future use'",
                "Invalid acsUiType"
            )
        }
        val propertyName = "acsUiType"
        // Null or empty fails with 201. Otherwise the value must match an AcsUiType constant name
        // or its toString, or it fails with 203.
        if (!acsUiType.isNullOrEmpty()) {
            try {
                AcsUiType.valueOf(acsUiType)
            } catch (e: Exception) {
                try {
                    AcsUiType.values().first { it.toString() == acsUiType }
                } catch (e: Exception) {
                    throw ValidationException(
                        "203",
                        "$propertyName - is in invalid format",
                        "Data element not in the required format or value is invalid as defined in Table A.1"
                    )
                }
            }
        } else {
            throw ValidationException("201", "The field $propertyName shall be present")
        }
    }

    private fun validateTransStatus() {
        // transStatus must be non-empty and at most one character long.
        validateNullOrEmpty(transStatus, "transStatus")
        validateStringLength(transStatus, TRANSACTION_STATUS_MAX_LENGTH, "transStatus")
    }

    private fun validateChallengeInfoLabel() {
        validateNullOrEmpty(challengeInfoLabel, "challengeInfoLabel")
        validateStringLength(challengeInfoLabel, CHALLENGE_INFO_LABEL_MAX_LENGTH, "challengeInfoLabel")
    }

    private fun validateChallengeInfoHeader() {
        validateNullOrEmpty(challengeInfoHeader, "challengeInfoHeader")
        validateStringLength(challengeInfoHeader, CHALLENGE_INFO_HEADER_MAX_LENGTH, "challengeInfoHeader")
    }

    private fun validateOobContinueLabel() {
        validateNullOrEmpty(oobContinueLabel, "oobContinueLabel")
        validateStringLength(oobContinueLabel, OOB_CONTINUE_LABEL_MAX_LENGTH, "oobContinueLabel")
    }

    private fun validateWhitelistingInfoText() {
        // Checked by validateStringWithoutNumbers, then capped at 64 characters.
        validateStringWithoutNumbers(whitelistingInfoText, "whitelistingInfoText")
        validateStringLength(whitelistingInfoText, WHITELISTING_INFO_TEXT_MAX_LENGTH, "whitelistingInfoText")
    }

    private fun validateResendInformationLabel() {
        validateOptionalString(resendInformationLabel, "resendInformationLabel")
        validateStringLength(resendInformationLabel, RESEND_INFORMATION_LABEL_MAX_LENGTH, "resendInformationLabel")
    }

    private fun validateChallengeInfoTextIndicator(cResPayloadJson: JSONObject?) {
        // The raw JSON check runs only when the payload object was passed to validate; the field
        // itself is then checked as optional, with a length of at most one.
        cResPayloadJson?.validateOptionalStringJsonNull("challengeInfoTextIndicator")
        validateOptionalString(challengeInfoTextIndicator, "challengeInfoTextIndicator")
        validateStringLength(challengeInfoTextIndicator, CHALLENGE_INFO_TEXT_INDICATOR_MAX_LENGTH, "challengeInfoTextIndicator")
    }

    private fun validateMessageVersion(expectedVersion: String) {
        validateNullOrEmpty(messageVersion, "messageVersion")
        validateStringLength(messageVersion, MESSAGE_VERSION_MAX_LENGTH, "messageVersion")
        // The version must equal the one stored in challengeExtra. A mismatch is reported with
        // code 203 and an explicit message.
        validateIsEqualTo(
            messageVersion, expectedVersion, "messageVersion", "203",
            "Message Version Number does not match the value set by the 3DS Server in the AReq message."
        )
    }

    private fun validateMessageType() {
        validateNullOrEmpty(messageType, "messageType")
        if (messageType != "CRes") {
            throw ProtocolErrorException(
                messageType, messageVersion, "101",
                "messageType receive is $messageType", "Message is not CRes"
            )
        }
        validateStringLength(messageType, MESSAGE_TYPE_MAX_LENGTH, "messageType")
    }

    private fun validateSdkTransID(sdkTransaction: String) {
        validateNullOrEmpty(sdkTransID, "sdkTransID")
        validateStringLength(sdkTransID, SDK_TRANS_ID_MAX_LENGTH, "sdkTransID")
        // After the presence and 36-character checks, the ID must equal the SDK transaction ID
        // stored in challengeExtra.
        validateIsEqualTo(sdkTransID, sdkTransaction, "sdkTransID")
    }

    private fun validateMessageExtension() {
        // The list may hold at most 10 entries. Each entry then runs its own validate, in list
        // order.
        validateListSize(messageExtension, MESSAGE_EXTENSION_MAX_SIZE, "messageExtension")
        messageExtension?.forEach { it.validate() }
    }

    private fun validateAcsCounterAtoS() {
        validateNullOrEmpty(acsCounterAtoS, "acsCounterAtoS")
        validateStringLength(acsCounterAtoS, ACS_COUNTER_ATO_S_MAX_LENGTH, "acsCounterAtoS")
    }

    private fun validateAcsTransID(challengeAcsTrans: String?) {
        validateNullOrEmpty(acsTransID, "acsTransID")
        // acsTransID gets a UUID format check in place of the length check used for the other IDs.
        validateUUID(acsTransID)
        validateIsEqualTo(acsTransID, challengeAcsTrans, "acsTransID")
    }

    private fun validateThreeDSServerTransID(challengeTransID: String?) {
        validateNullOrEmpty(threeDSServerTransID, "threeDSServerTransID")
        validateStringLength(threeDSServerTransID, THREE_DS_SERVER_TRANS_ID_MAX_LENGTH, "threeDSServerTransID")
        validateIsEqualTo(threeDSServerTransID, challengeTransID, "threeDSServerTransID")
    }

    /**
     * Shared by the text and select branches. The submit label, header, label and text are all
     * required and length-capped.
     */
    private fun validateNativeUIText() {
        validateSubmitAuthenticationLabel()
        validateChallengeInfoHeader()
        validateChallengeInfoLabel()
        validateChallengeInfoText()
    }

    /**
     * required, which defaults to true, makes a missing or empty text fail. Passing false leaves
     * only the 350-character limit.
     */
    private fun validateChallengeInfoText(required: Boolean = true) {
        if (required) {
            validateNullOrEmpty(challengeInfoText, "challengeInfoText")
        }

        validateStringLength(challengeInfoText, CHALLENGE_INFO_TEXT_MAX_LENGTH, "challengeInfoText")
    }

    private fun validateSubmitAuthenticationLabel() {
        validateNullOrEmpty(submitAuthenticationLabel, "submitAuthenticationLabel")
        validateStringLength(submitAuthenticationLabel, SUBMIT_AUTHENTICATION_LABEL_MAX_LENGTH, "submitAuthenticationLabel")
    }
}

/**
 * Inclusive bounds of the numeric acsUiType values rejected as reserved.
 */
private const val ACS_UI_TYPE_MIN = 6
private const val ACS_UI_TYPE_MAX = 99
/**
 * Maximum lengths, in characters, passed to validateStringLength for each field.
 */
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
/**
 * Maximum number of entries allowed in messageExtension.
 */
private const val MESSAGE_EXTENSION_MAX_SIZE = 10
