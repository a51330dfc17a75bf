package com.talrono.judo3ds2.model

/**
 * Enumerates the 3DS SDK warnings.
 */
enum class WarningType(val id: String, val message: String, val severity: Severity) {

    /**
     * The device is jailbroken.
     */
    IS_ROOTED("SW01", "The device is jailbroken.", Severity.HIGH),
    /**
     * The integrity of the SDK has been tampered.
     */
    INTEGRITY_TAMPERED("SW02", "The integrity of the SDK has been tampered.", Severity.HIGH),
    /**
     * An emulator is being used to run the App.
     */
    IS_EMULATOR("SW03", "An emulator is being used to run the App.", Severity.HIGH),
    /**
     * A debugger is attached to the App.
     */
    DEBUGGER_ATTACHED("SW04", "A debugger is attached to the App.", Severity.MEDIUM),
    /**
     * The OS or the OS version is not supported.
     */
    OS_NOT_SUPPORTED("SW05", "The OS or the OS version is not supported.", Severity.HIGH)
}

fun WarningType.toWarning(): Warning = Warning(id, message, severity)
