package com.vellerex.calculatorvault.services;

import android.app.admin.DeviceAdminReceiver;

/**
 * The device administrator behind uninstall protection: while it is active the system refuses to
 * uninstall the app until it is deactivated. Settings activates it (ConstantCode.
 * DPM_ACTIVATION_REQUEST_CODE) and removes it; its policies are in res/xml/device_admin.xml.
 */
public class AdminReceiver extends DeviceAdminReceiver {
}
