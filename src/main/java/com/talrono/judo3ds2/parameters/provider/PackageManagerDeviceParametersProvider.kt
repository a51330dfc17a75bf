/*
 * Collects device parameters from the package manager, display metrics, storage and locale APIs,
 * all inside the constructor, and records each one through setParameter inherited from
 * RootDeviceParametersProvider. Every value is stored as a string. When an API gives nothing or
 * throws, the parameter is still recorded, with a null value and an unavailability reason. The SDK
 * level from the injected DeviceBuildInfo, not Build directly, chooses between the pre-R and
 * R-or-later APIs for the installer name and the display metrics, so a different level can be
 * passed in.
 */
package com.talrono.judo3ds2.parameters.provider

import android.annotation.SuppressLint
import android.content.Context
import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import android.os.Build
import android.os.Environment
import android.os.StatFs
import android.util.DisplayMetrics
import android.util.TypedValue
import android.view.WindowManager
import com.talrono.judo3ds2.parameters.DeviceParameterType.*
import com.talrono.judo3ds2.parameters.DeviceParameterUnavailabilityReason
import com.talrono.judo3ds2.parameters.DeviceParameterUnavailabilityReason.*
import java.util.Locale

/**
 * NewApi is suppressed because the version guards below compare buildInfo.sdkVersion, which lint
 * does not recognise as an SDK check.
 */
@SuppressLint("NewApi")
class PackageManagerDeviceParametersProvider(
    context: Context,
    private val buildInfo: DeviceBuildInfo = DeviceBuildInfo(),
) : RootDeviceParametersProvider() {

    init {
        // Constructing the provider runs every query below, including a scan of all installed
        // applications.
        context.applicationContext.packageManager.apply {
            setParameter(IS_SAFE_MODE, isSafeMode.toString())

            // Only applications that are neither system apps nor updated system apps
            getInstalledApplications(PackageManager.GET_META_DATA).filterNot {
                (it.flags and (ApplicationInfo.FLAG_SYSTEM or ApplicationInfo.FLAG_UPDATED_SYSTEM_APP)) > 0
            }.map {
                it.packageName
            }.also {
                // An app is dropped when either system flag is set, because the masked value is
                // then non-zero. The remaining names are stored in List.toString form, e.g.
                // "[com.example.a, com.example.b]", or "[]" when every app carries a system flag.
                setParameter(GET_INSTALLED_APPLICATIONS, it.toString())
            }

            // Each way the installer lookup can fail is mapped to a reason. An installer that is
            // null or blank is also recorded as unavailable rather than as an empty string.
            try {
                // Resolving the app's own ApplicationInfo first means an unknown package surfaces
                // as NameNotFoundException before the installer query runs.
                val packageName = getApplicationInfo(context.packageName, 0).packageName
                // Below R the name comes from getInstallerPackageName. From R onward it is the
                // initiatingPackageName of getInstallSourceInfo, the package that started the
                // install.
                val installerPackageName = if (buildInfo.sdkVersion < Build.VERSION_CODES.R) {
                    context.packageManager.getInstallerPackageName(packageName)
                } else {
                    context.packageManager.getInstallSourceInfo(packageName).initiatingPackageName
                }
                if (installerPackageName.isNullOrBlank()) {
                    setParameter(
                        GET_INSTALLER_PACKAGE_NAME,
                        null,
                        VALUE_RETURNED_IS_NULL_OR_BLANK
                    )
                } else {
                    setParameter(GET_INSTALLER_PACKAGE_NAME, installerPackageName)
                }
            } catch (e: IllegalArgumentException) {
                setParameter(
                    GET_INSTALLER_PACKAGE_NAME,
                    null,
                    VALUE_RETURNED_IS_NULL_OR_BLANK
                )
            } catch (e: PackageManager.NameNotFoundException) {
                setParameter(
                    GET_INSTALLER_PACKAGE_NAME,
                    null,
                    VALUE_RETURNED_IS_NULL_OR_BLANK
                )
            } catch (e: UnsupportedOperationException) {
                // Only UnsupportedOperationException is reported as unsupported by the platform;
                // the other two exceptions are treated the same as a missing value.
                setParameter(
                    GET_INSTALLER_PACKAGE_NAME,
                    null,
                    NOT_SUPPORTED_BY_PLATFORM_VERSION_OR_DEPRECATED
                )
            }

            // Only the number of features is recorded, not their names.
            setParameter(
                GET_SYSTEM_AVAILABLE_FEATURES,
                systemAvailableFeatures.size.toString()
            )

            // Copied into a local val so the null check smart-casts, since this getter can return
            // null.
            val systemSharedLibraryNames = systemSharedLibraryNames
            if (systemSharedLibraryNames != null) {
                setParameter(
                    GET_SYSTEM_SHARED_LIBRARY_NAMES,
                    systemSharedLibraryNames.size.toString()
                )
            } else {
                setParameter(
                    GET_SYSTEM_SHARED_LIBRARY_NAMES,
                    null,
                    VALUE_RETURNED_IS_NULL_OR_BLANK
                )
            }

            setParameter(GET_EXTERNAL_STORAGE_STATE, Environment.getExternalStorageState())
            setParameter(
                GET_AVAILABLE_LOCALES,
                Locale.getAvailableLocales().size.toString()
            )

            // Below R the metrics come from the WindowManager's default display, and from R onward
            // from the context's resources. In both paths a missing source marks all five metric
            // parameters with the same reason.
            if (buildInfo.sdkVersion < Build.VERSION_CODES.R) {
                val windowManager = context.getSystemService(Context.WINDOW_SERVICE) as? WindowManager
                val display = windowManager?.defaultDisplay
                if (display == null) {
                    setParameters(
                        listOf(
                            DENSITY,
                            DENSITY_DPI,
                            SCALED_DENSITY,
                            XDPI,
                            YDPI
                        ),
                        NOT_SUPPORTED_BY_PLATFORM_VERSION_OR_DEPRECATED
                    )
                } else {
                    val displayMetrics = DisplayMetrics()
                    display.getMetrics(displayMetrics)

                    val scaledDensity = displayMetrics.scaledDensity.toString()
                    setParameter(DENSITY, displayMetrics.density.toString())
                    setParameter(DENSITY_DPI, displayMetrics.densityDpi.toString())
                    setParameter(SCALED_DENSITY, scaledDensity)
                    setParameter(XDPI, displayMetrics.xdpi.toString())
                    setParameter(YDPI, displayMetrics.ydpi.toString())
                }
            } else {
                val resources = context.resources
                val displayMetrics = resources?.displayMetrics
                if (displayMetrics == null) {
                    setParameters(
                        listOf(
                            DENSITY,
                            DENSITY_DPI,
                            SCALED_DENSITY,
                            XDPI,
                            YDPI
                        ),
                        DeviceParameterUnavailabilityReason.NOT_SUPPORTED_BY_PLATFORM_VERSION_OR_DEPRECATED
                    )
                } else {
                    // On R and later scaled density is derived by converting 1 sp to pixels, e.g.
                    // "2.75" on a density 2.75 screen at font scale 1.0.
                    val scaledDensity = TypedValue.applyDimension(
                        TypedValue.COMPLEX_UNIT_SP,
                        1f,
                        displayMetrics
                    ).toString()
                    setParameter(DENSITY, displayMetrics.density.toString())
                    setParameter(DENSITY_DPI, displayMetrics.densityDpi.toString())
                    setParameter(SCALED_DENSITY, scaledDensity)
                    setParameter(XDPI, displayMetrics.xdpi.toString())
                    setParameter(YDPI, displayMetrics.ydpi.toString())
                }
            }

            // StatFs is built only when the external files directory exists, and records that
            // volume's total size in bytes, not its free space.
            context.getExternalFilesDir(null)?.path?.let {
                setParameter(STAT_FS, StatFs(context.getExternalFilesDir(null)?.path).totalBytes.toString())
            } ?: setParameter(
                STAT_FS,
                null,
                VALUE_RETURNED_IS_NULL_OR_BLANK
            )
        }
    }
}
