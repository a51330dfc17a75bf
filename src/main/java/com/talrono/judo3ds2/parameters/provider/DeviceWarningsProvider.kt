/*
 * Detects signs of a rooted device, an emulator, an attached debugger or a changed service class,
 * and records one warning per sign found. All checks run once in the constructor, read build
 * values from buildInfo and report through the parent's setWarning.
 */
package com.talrono.judo3ds2.parameters.provider

import android.annotation.SuppressLint
import android.os.Debug
import com.talrono.judo3ds2.model.WarningType
import com.talrono.judo3ds2.model.toWarning
import com.talrono.judo3ds2.service.ThreeDS2ServiceImpl
import java.io.File

class DeviceWarningsProvider(
    private val buildInfo: DeviceBuildInfo = DeviceBuildInfo(),
) : RootDeviceParametersProvider() {
    /**
     * Checks run in this fixed order during construction, so any warnings exist as soon as the
     * object does.
     */
    init {
        if (isRooted()) {
            setWarning(WarningType.IS_ROOTED.toWarning())
        }

        if (isEmulator()) {
            setWarning(WarningType.IS_EMULATOR.toWarning())
        }

        if (isDebuggerAttached()) {
            setWarning(WarningType.DEBUGGER_ATTACHED.toWarning())
        }

        if (isIntegrityTampered()) {
            setWarning(WarningType.INTEGRITY_TAMPERED.toWarning())
        }
    }

    /**
     * Since && binds tighter than ||, this reads as (not emulator and tags hold test-keys) or
     * Superuser.apk exists or (not emulator and su exists).
     */
    private fun isRooted(): Boolean = !isEmulator() && buildInfo.tags.contains("test-keys") ||
        with(File("/system/app/Superuser.apk")) { exists() } ||
        with(File("/system/xbin/su")) {
            // isEmulator is evaluated again here, so one isRooted call may run it twice.
            !isEmulator() && exists()
        }

    /**
     * A single matching field is enough. For example, product "sdk_gphone" matches through the
     * "sdk" check.
     */
    @SuppressLint("HardwareIds")
    private fun isEmulator(): Boolean = buildInfo.brand.startsWith("generic") && buildInfo.device.startsWith("generic") ||
        buildInfo.fingerprint.startsWith("generic") ||
        buildInfo.fingerprint.startsWith("unknown") ||
        buildInfo.hardware.contains("goldfish") ||
        buildInfo.hardware.contains("ranchu") ||
        buildInfo.model.contains("google_sdk") ||
        buildInfo.model.contains("Emulator") ||
        buildInfo.model.contains("Android SDK built for x86") ||
        buildInfo.manufacturer.contains("Genymotion") ||
        buildInfo.product.contains("sdk_google") ||
        buildInfo.product.contains("google_sdk") ||
        buildInfo.product.contains("sdk") ||
        buildInfo.product.contains("sdk_x86") ||
        buildInfo.product.contains("vbox86p") ||
        buildInfo.product.contains("emulator") ||
        buildInfo.product.contains("simulator")

    /**
     * Reports true when a debugger is already connected and also while the app is still waiting
     * for one.
     */
    private fun isDebuggerAttached(): Boolean = Debug.isDebuggerConnected() || Debug.waitingForDebugger()

    // The service class is expected to declare exactly five methods; any other count hints at tampering.
    private fun isIntegrityTampered(): Boolean = ThreeDS2ServiceImpl::class.java.declaredMethods.size != 5
}
