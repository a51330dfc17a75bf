/*
 * Gathers Bluetooth details once, during construction, and records each one through setParameter
 * from RootDeviceParametersProvider. The init block gets the system BluetoothManager, then
 * branches on whether an adapter exists, whether the Bluetooth permission is granted, and the SDK
 * level reported by buildInfo. On every path each of the five parameter types gets either a value
 * or null with an unavailability reason.
 */
package com.talrono.judo3ds2.parameters.provider

import android.annotation.SuppressLint
import android.bluetooth.BluetoothManager
import android.bluetooth.BluetoothProfile
import android.content.Context
import android.os.Build
import com.talrono.judo3ds2.parameters.DeviceChecker
import com.talrono.judo3ds2.parameters.DeviceParameterType
import com.talrono.judo3ds2.parameters.DeviceParameterUnavailabilityReason

@SuppressLint("MissingPermission", "HardwareIds", "NewApi")
class BluetoothDeviceParametersProvider(
	context: Context,
	device: DeviceChecker,
	private val buildInfo: DeviceBuildInfo = DeviceBuildInfo(),
) : RootDeviceParametersProvider() {

	/**
	 * Android 12 (S) replaced the BLUETOOTH permission with BLUETOOTH_CONNECT, so the permission
	 * name checked follows buildInfo.sdkVersion; passing a different DeviceBuildInfo changes which
	 * one is checked.
	 */
	private fun isBluetoothPermissionGranted(device: DeviceChecker) =
		if (buildInfo.sdkVersion >= Build.VERSION_CODES.S) {
			device.isPermissionGranted("android.permission.BLUETOOTH_CONNECT")
		} else {
			device.isPermissionGranted("android.permission.BLUETOOTH")
		}

	init {
		val bluetoothManager =
			context.applicationContext.getSystemService(Context.BLUETOOTH_SERVICE) as? BluetoothManager
		// The adapter is null when the service is missing, is not a BluetoothManager, or the
		// device has no Bluetooth; that case falls through to the all-unsupported branch at the
		// end.
		val bluetoothAdapter = bluetoothManager?.adapter

		if (bluetoothAdapter != null) {
			if (isBluetoothPermissionGranted(device)) {
				setParameter(
					DeviceParameterType.BLUETOOTH_ADDRESS,
					bluetoothAdapter.address
				)
				setParameter(
					DeviceParameterType.BONDED_DEVICES,
					bluetoothAdapter.bondedDevices.toString()
				)
				// Device aliases are read only from API 30 (R) onward; a device whose alias is
				// null contributes its name instead.
				if (buildInfo.sdkVersion >= Build.VERSION_CODES.R) {
					setParameter(
						DeviceParameterType.BONDED_DEVICES_ALIAS,
						bluetoothAdapter.bondedDevices.map { it.alias ?: it.name }
					)
				} else {
					setParameter(
						DeviceParameterType.BONDED_DEVICES_ALIAS, null,
						DeviceParameterUnavailabilityReason.NOT_SUPPORTED_BY_PLATFORM_VERSION_OR_DEPRECATED
					)
				}
				// Address types are read only from API 35, and only for devices currently
				// connected over GATT, so with none connected the value is an empty list.
				if (buildInfo.sdkVersion >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
					setParameter(
						DeviceParameterType.ADDRESS_TYPE,
						bluetoothManager.getConnectedDevices(BluetoothProfile.GATT)
							.map { it.addressType.toString() }
					)
				} else {
					setParameter(
						DeviceParameterType.ADDRESS_TYPE, null,
						DeviceParameterUnavailabilityReason.NOT_SUPPORTED_BY_PLATFORM_VERSION_OR_DEPRECATED
					)
				}
			} else {
				setParameter(
					DeviceParameterType.BLUETOOTH_ADDRESS,
					null,
					DeviceParameterUnavailabilityReason.PROMPTING_USER_FOR_PERMISSION_NEEDED
				)
				setParameter(
					DeviceParameterType.BONDED_DEVICES,
					null,
					DeviceParameterUnavailabilityReason.PROMPTING_USER_FOR_PERMISSION_NEEDED
				)
				setParameter(
					DeviceParameterType.BONDED_DEVICES_ALIAS,
					null,
					DeviceParameterUnavailabilityReason.PROMPTING_USER_FOR_PERMISSION_NEEDED
				)
				setParameter(
					DeviceParameterType.ADDRESS_TYPE,
					null,
					DeviceParameterUnavailabilityReason.PROMPTING_USER_FOR_PERMISSION_NEEDED
				)
			}
			// Up to API 30, reading isEnabled is tied to the permission. From API 31 it is read
			// even without a grant, so on API 31 without BLUETOOTH_CONNECT the other four are
			// unavailable but this one still holds "true" or "false".
			if (buildInfo.sdkVersion <= Build.VERSION_CODES.R && !isBluetoothPermissionGranted(device)) {
				setParameter(
					DeviceParameterType.IS_BLUETOOTH_ENABLED, null,
					DeviceParameterUnavailabilityReason.PROMPTING_USER_FOR_PERMISSION_NEEDED
				)
			} else {
				setParameter(
					DeviceParameterType.IS_BLUETOOTH_ENABLED,
					bluetoothAdapter.isEnabled.toString()
				)
			}
		} else {
			// With no adapter, every parameter is marked unsupported rather than needing a
			// permission prompt.
			setParameter(
				DeviceParameterType.BLUETOOTH_ADDRESS,
				null,
				DeviceParameterUnavailabilityReason.NOT_SUPPORTED_BY_PLATFORM_VERSION_OR_DEPRECATED
			)
			setParameter(
				DeviceParameterType.BONDED_DEVICES,
				null,
				DeviceParameterUnavailabilityReason.NOT_SUPPORTED_BY_PLATFORM_VERSION_OR_DEPRECATED
			)
			setParameter(
				DeviceParameterType.BONDED_DEVICES_ALIAS,
				null,
				DeviceParameterUnavailabilityReason.NOT_SUPPORTED_BY_PLATFORM_VERSION_OR_DEPRECATED
			)
			setParameter(
				DeviceParameterType.ADDRESS_TYPE,
				null,
				DeviceParameterUnavailabilityReason.NOT_SUPPORTED_BY_PLATFORM_VERSION_OR_DEPRECATED
			)
			setParameter(
				DeviceParameterType.IS_BLUETOOTH_ENABLED,
				null,
				DeviceParameterUnavailabilityReason.NOT_SUPPORTED_BY_PLATFORM_VERSION_OR_DEPRECATED
			)
		}
	}
}
