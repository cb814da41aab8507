/*
 * Runs one Bluetooth LE GATT connection as a bound Android service and routes its traffic between
 * the device and two managers: GaiaUpgradeManager for firmware upgrade and LightStickManager for
 * light-stick commands. After connecting, onConnectionStateChange starts service discovery.
 * onServicesDiscovered then picks one GAIA variant and one light-stick variant, caches their
 * characteristics and either reads a data endpoint to trigger pairing or subscribes to the
 * response endpoint. Notifications and reads are dispatched by characteristic UUID to the GAIA
 * manager, the RWCPManager or the light-stick manager. Their callbacks become Handler messages
 * through sendMessageToListener, and during RWCP transfers upload progress is queued and released
 * as segments are acknowledged.
 */
package com.brirafen.itzy.gaiaotau.services;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;

import androidx.annotation.IntDef;

import com.brirafen.itzy.Helper.GeneralHelper;
import com.brirafen.itzy.Stadium.StadiumActivity;
import com.brirafen.itzy.gaiaotau.Utils;
import com.brirafen.itzy.gaiaotau.gaia.GaiaUpgradeManager;
import com.brirafen.itzy.gaiaotau.gaia.LightStickManager;
import com.brirafen.itzy.gaiaotau.receivers.BondStateReceiver;
import com.brirafen.itzy.gaiaotau.rwcp.RWCPManager;
import com.qualcomm.libraries.ble.BLEService;
import com.qualcomm.libraries.ble.BLEUtils;
import com.qualcomm.libraries.ble.Characteristics;
import com.qualcomm.libraries.ble.Services;
import com.qualcomm.libraries.vmupgrade.UpgradeError;
import com.qualcomm.libraries.vmupgrade.UploadProgress;

import java.io.File;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;
import java.util.UUID;

/**
 * This helper service extends the {@link BLEService} to provide specific logic to handle the firmware update over the air and the
 * {@link RWCPManager}. It also holds the definitions for different service and characteristic UUIDs.
 */

public class OtauBleService extends BLEService implements GaiaUpgradeManager.GaiaManagerListener, LightStickManager.LightStickManagerListener, BondStateReceiver.BondStateListener, RWCPManager.RWCPListener
{
	/* General Debug */
	private final String TAG = "OtauBleService";
	/**
	 * Passed to showDebugLogs on this service and on the RWCPManager in onBind, so changing it
	 * switches debug logging for both at once.
	 */
	private final static boolean DEBUG = false;

	/* State */
	private final List<Handler> mAppListeners = new ArrayList<>();

	/* GAIA UUIDs */
	private static final UUID GAIA_1010_SERVICE_UUID = Services.getStringServiceUUID("CSR 1010 GAIA");
	/**
	 * These GAIA 1010 UUIDs are looked up by name in the BLE library's Characteristics tables. The
	 * command endpoint is the one sendGAIAPacket writes to. The response endpoint is the one whose
	 * notifications go to GaiaUpgradeManager. The data endpoint is read to trigger pairing and
	 * carries RWCP segments.
	 */
	private static final UUID GAIA_1010_CHARACTERISTIC_COMMAND_UUID = Characteristics.getCharacteristicUUID("CSR GAIA 1010 Command Endpoint"); // Write
	private static final UUID GAIA_1010_CHARACTERISTIC_RESPONSE_UUID = Characteristics.getCharacteristicUUID("CSR GAIA 1010 Response Endpoint"); // Notify
	private static final UUID GAIA_1010_CHARACTERISTIC_DATA_ENDPOINT_UUID = Characteristics.getCharacteristicUUID("CSR GAIA 1010 Data Endpoint");

	/**
	 * The 1020 variant is treated as supported only when its service holds all three endpoints
	 * with the property bits checked in onServicesDiscovered: notify on response, write on
	 * command, read on data.
	 */
	private static final UUID GAIA_1020_SERVICE_UUID = Services.getStringServiceUUID("CSR 1020 GAIA");
	private static final UUID GAIA_1020_CHARACTERISTIC_RESPONSE_UUID = Characteristics.getCharacteristicUUID("CSR GAIA 1020 Response Endpoint"); // Notify via Response Create Channel
	private static final UUID GAIA_1020_CHARACTERISTIC_COMMAND_UUID = Characteristics.getCharacteristicUUID("CSR GAIA 1020 Command Endpoint"); // Write, Write Without Response
	private static final UUID GAIA_1020_CHARACTERISTIC_DATA_ENDPOINT_UUID = Characteristics.getCharacteristicUUID("CSR GAIA 1020 Data Endpoint"); // Notify via Response Create Channel, WWR, RWCP

	/**
	 * For this variant, finding the service alone marks it supported. The endpoints below are only
	 * cached when their property bits match.
	 */
	private static final UUID GAIA_BAND_SERVICE_UUID = Services.getStringServiceUUID("NORDIC BAND GAIA");
	private static final UUID GAIA_BAND_CHARACTERISTIC_RESPONSE_UUID = Characteristics.getCharacteristicUUID("CSR GAIA BAND Response Endpoint"); // Notify via Response Create Channel
	private static final UUID GAIA_BAND_CHARACTERISTIC_COMMAND_UUID = Characteristics.getCharacteristicUUID("CSR GAIA BAND Command Endpoint"); // Write, Write Without Response
	private static final UUID GAIA_BAND_CHARACTERISTIC_DATA_ENDPOINT_UUID = Characteristics.getCharacteristicUUID("CSR GAIA BAND Data Endpoint"); // Notify via Response Create Channel, WWR, RWCP


	/* Light Stick UUIDs */
	private static final UUID LIGHT_STICK_1010_SERVICE_UUID = Services.getStringServiceUUID("Light Stick 1010 Service");
	/**
	 * For the 1010 and 1020 light sticks, replies arrive on the command endpoint.
	 * onServicesDiscovered subscribes to it, and onReceivedCharacteristicChanged and
	 * onCharacteristicRead route its values to LightStickManager.
	 */
	private static final UUID LIGHT_STICK_1010_CHARACTERISTIC_RESPONSE_UUID = Characteristics.getCharacteristicUUID("Light Stick 1010 Response Endpoint"); // Notify via Response Create Channel
	private static final UUID LIGHT_STICK_1010_CHARACTERISTIC_COMMAND_UUID = Characteristics.getCharacteristicUUID("Light Stick 1010 Command Endpoint"); // Write, Write Without Response
	private static final UUID LIGHT_STICK_1010_CHARACTERISTIC_DATA_ENDPOINT_UUID = Characteristics.getCharacteristicUUID("Light Stick 1010 Data Endpoint"); // Notify via Response Create Channel, WWR, RWCP

	private static final UUID LIGHT_STICK_1020_SERVICE_UUID = Services.getStringServiceUUID("Light Stick 1020 Service");
	private static final UUID LIGHT_STICK_1020_CHARACTERISTIC_RESPONSE_UUID = Characteristics.getCharacteristicUUID("Light Stick 1020 Response Endpoint"); // Notify via Response Create Channel
	private static final UUID LIGHT_STICK_1020_CHARACTERISTIC_COMMAND_UUID = Characteristics.getCharacteristicUUID("Light Stick 1020 Command Endpoint"); // Write, Write Without Response
	private static final UUID LIGHT_STICK_1020_CHARACTERISTIC_DATA_ENDPOINT_UUID = Characteristics.getCharacteristicUUID("Light Stick 1020 Data Endpoint"); // Notify via Response Create Channel, WWR, RWCP

	/**
	 * For this variant, changes on the response endpoint, not the command endpoint, are routed to
	 * LightStickManager. Its data endpoint is matched during discovery without any property check.
	 */
	private static final UUID LIGHT_STICK_NORDIC_SERVICE_UUID = Services.getStringServiceUUID("Light Stick Nordic Service");
	private static final UUID LIGHT_STICK_NORDIC_CHARACTERISTIC_RESPONSE_UUID = Characteristics.getCharacteristicUUID("Light Stick Band Response Endpoint"); // Notify via Response Create Channel
	private static final UUID LIGHT_STICK_NORDIC_CHARACTERISTIC_COMMAND_UUID = Characteristics.getCharacteristicUUID("Light Stick Band Command Endpoint"); // Write, Write Without Response
	private static final UUID LIGHT_STICK_NORDIC_CHARACTERISTIC_DATA_ENDPOINT_UUID = Characteristics.getCharacteristicUUID("Light Stick Band Data Endpoint"); // Notify via Response Create Channel, WWR, RWCP

	/* Services & Characteristic */
	private final IBinder mBinder = new LocalBinder();
	/**
	 * Filled in onDescriptorWrite with the UUID of every characteristic whose descriptor write
	 * completed, whatever its status. unregisterNotifications uses it to turn those notifications
	 * off before disconnecting, and resetDeviceInformation empties it.
	 */
	private final ArrayList<UUID> mNotifiedCharacteristics = new ArrayList<>();

	/* Managers */
	private final GaiaUpgradeManager mGaiaManager = new GaiaUpgradeManager(this);
	/**
	 * Both managers are created with this service, which implements their listener interfaces.
	 * Packets they build leave through this service's send methods, and their events come back
	 * through its callback methods.
	 */
	private final LightStickManager mLightStickManager = new LightStickManager(this, this);
	/**
	 * Reports bond changes to onBondStateChange. It is registered in onBind and unregistered in
	 * onUnbind, so it is active only while a client is bound.
	 */
	private final BondStateReceiver mBondStateReceiver = new BondStateReceiver(this);

	/* Characteristics */
	private BluetoothGattCharacteristic mCharacteristicGaiaCommand;
	/**
	 * The GAIA data endpoint is written without response by sendRWCPSegment, and its notifications
	 * are toggled by onRWCPEnabled. It is null before discovery and again after
	 * resetDeviceInformation.
	 */
	private BluetoothGattCharacteristic mCharacteristicGaiaData;
	/**
	 * Written by sendLightStickPacket. It is set by whichever light-stick service discovery meets
	 * last, and resetDeviceInformation does not clear it.
	 */
	private BluetoothGattCharacteristic mCharacteristicLightStickCommand;
	private BluetoothGattCharacteristic mCharacteristicLightStickData;
	private BluetoothGattCharacteristic mCharacteristicLightStickResponse;

	/* Device Supports */
	private int mIsGaia1010Supported = Support.DO_NOT_KNOW;
	/**
	 * GAIA support flags start at DO_NOT_KNOW. onServicesDiscovered sets them to SUPPORTED or
	 * NOT_SUPPORTED, and resetDeviceInformation returns the 1010 and 1020 flags to DO_NOT_KNOW on
	 * disconnect.
	 */
	private int mIsGaia1020Supported = Support.DO_NOT_KNOW;
	private int mIsNordicSupported = Support.DO_NOT_KNOW;
	/**
	 * Set only from GaiaUpgradeManager's onUpgradeSupported callback, not from discovery.
	 */
	private int mIsUpgradeSupported = Support.DO_NOT_KNOW;

	/* RWCP */
	private boolean mIsRWCPSupported = true;
	/**
	 * Carries upgrade data when RWCP mode is on. sendGAIAPacket hands it packets, it writes
	 * segments through sendRWCPSegment, and it reports back through onTransferProgress,
	 * onTransferFinished and onTransferFailed.
	 */
	private final RWCPManager mRWCPManager = new RWCPManager(this);
	/**
	 * While RWCP is enabled, onUploadProgress stores progress reports here instead of sending
	 * them. onTransferProgress releases them in arrival order, one per acknowledged segment, so
	 * listeners see progress only once the device confirms it.
	 */
	private final Queue<UploadProgress> mProgressQueue = new LinkedList<>();
	/**
	 * Zero means no RWCP packet has been sent yet. The first RWCP send in sendGAIAPacket stamps
	 * the wall-clock time, and onTransferProgress subtracts it to attach elapsed milliseconds.
	 * startUpgrade resets it.
	 */
	private long mTransferStartTime = 0L;

	/* LightStick Supports */
	private int mIsLightStick1010Supported = Support.DO_NOT_KNOW;
	/**
	 * Light-stick flags are set in onServicesDiscovered and pick one ready routine.
	 * resetDeviceInformation leaves them unchanged, so they keep their last discovered values
	 * until the next discovery.
	 */
	private int mIsLightStick1020Supported = Support.DO_NOT_KNOW;
	private int mIsLightStickBandSupported = Support.DO_NOT_KNOW;


	/**
	 * Add the {@link Handler} to the list of receivers from the {@link OtauBleService}.
	 * @param handler See {@link Handler}
	 */
	public synchronized void addHandler(Handler handler)
	{
		// The contains check keeps each Handler in the list once, so it never receives a message
		// twice. Being synchronized with sendMessageToListener keeps the list from changing while
		// a broadcast loops over it.
		if (!mAppListeners.contains(handler))
		{
			mAppListeners.add(handler);
		}
	}

	/**
	 * Remove the {@link Handler} from the list of receivers from the {@link OtauBleService}.
	 * @param handler See {@link Handler}
	 */
	public synchronized void removeHandler(Handler handler)
	{
		// Removing a Handler that was never added does nothing. After removal, messages already
		// queued on that Handler are still delivered.
		if (mAppListeners.contains(handler))
		{
			mAppListeners.remove(handler);
		}
	}

	/**
	 * Used to get the resume point.
	 * @return resume point value.
	 */
	public int getResumePoint()
	{
		return mGaiaManager.getResumePoint();
	}

	/**
	 * Used to abort the upgrade.
	 */
	public void abortUpgrade()
	{
		// Abort acts only while connected. When disconnected, neither the RWCP transfer nor the
		// progress queue is touched here, because resetDeviceInformation has already cleared them
		// on disconnect.
		if (getConnectionState() == BluetoothProfile.STATE_CONNECTED)
		{
			if (mRWCPManager.isInProgress())
			{
				// The RWCP transfer is cancelled before GAIA is told to abort, so no more data
				// segments go out under an upgrade that is being stopped.
				mRWCPManager.cancelTransfer();
			}

			// Dropping queued progress keeps later acknowledgements from releasing reports that
			// belong to the aborted upload.
			mProgressQueue.clear();
			mGaiaManager.abortUpgrade();
		}
	}

	/**
	 * Used to send the commit confirmation value from the application.
	 * @param request Request received from the callback
	 * @param value True to confirm, False otherwise.
	 */
	public void sendConfirmation(int request, boolean value)
	{
		// Also called by askConfirmationFor to confirm automatically when no Handler is registered
		// to answer.
		mGaiaManager.sendConfirmation(request, value);
	}

	/**
	 * Used to clear the service information and disconnect from the device.
	 */
	public void disconnectDevice()
	{
		// Listeners receive DISCONNECTING before either branch runs, so the final DISCONNECTED
		// always follows it.
		sendMessageToListener(MessageType.CONNECTION_STATE_HAS_CHANGED, BluetoothProfile.STATE_DISCONNECTING);
		// When already disconnected, no GATT callback will arrive. State is reset and DISCONNECTED
		// is sent here, which makes a second call, such as onUnbind followed by onDestroy,
		// harmless.
		if (getConnectionState() == BluetoothProfile.STATE_DISCONNECTED)
		{
			resetDeviceInformation();
			sendMessageToListener(MessageType.CONNECTION_STATE_HAS_CHANGED, BluetoothProfile.STATE_DISCONNECTED);
		}
		else
		{
			// Notifications are switched off using the recorded UUIDs before the link drops. The
			// DISCONNECTED message then comes from onConnectionStateChange once the stack reports
			// it.
			unregisterNotifications();
			disconnectFromDevice();
		}
	}

	/**
	 * Used to get the current update state.
	 * @return true if an update is in progress, false otherwise.
	 */
	public boolean isUpdating()
	{
		// Checked in onServicesDiscovered to skip support messages during an upgrade, and in
		// onConnectionStateChange and reconnectToDevice to decide on reconnecting and on high
		// connection priority.
		return mGaiaManager.isUpdating();
	}

	/**
	 * Used to return whether the GAIA 1010 service is supported.
	 * @return state of GAIA 1010 support. See {@link Support} flags
	 */
	public int isGaia1010Supported()
	{
		return mIsGaia1010Supported;
	}

	/**
	 * Used to return whether the GAIA 1020 service is supported.
	 * @return state of GAIA 1020 support. See {@link Support} flags
	 */
	public int isGaia1020Supported()
	{
		return mIsGaia1020Supported;
	}

	/**
	 * Used to know if the {@link OtauBleService} has discovered the characteristics to perform a VM upgrade.
	 * @return state of the VM upgrade support. See {@link Support} flags
	 */
	public int isUpgradeSupported()
	{
		return mIsUpgradeSupported;
	}

	/**
	 * Used to start a firmware update from a given file by the {@link GaiaUpgradeManager}.
	 * @param file File to upload
	 */
	public void startUpgrade(File file)
	{
		// The GATT object exists only after a connection attempt. Without one the upgrade still
		// starts, just without raising connection priority.
		if (getBluetoothGatt() != null)
		{
			getBluetoothGatt().requestConnectionPriority(BluetoothGatt.CONNECTION_PRIORITY_HIGH);
		}

		// The progress queue and start time are reset after the manager starts. The first RWCP
		// packet of this upgrade then sets a fresh start time.
		mGaiaManager.startUpgrade(file);
		mProgressQueue.clear();
		mTransferStartTime = 0L;
	}

	/**
	 * Used to get the current bond state for the device connected to.
	 * @return Bond State value. See {@link BluetoothDevice}
	 */
	public int getBondState()
	{
		final BluetoothDevice device = getDevice();
		// With no device yet, this reports BOND_NONE instead of failing, so callers can query it
		// at any time.
		return device != null ? device.getBondState() : BluetoothDevice.BOND_NONE;
	}

	/**
	 * Used to get the current connection state. See {@link BluetoothProfile}.
	 * @return Connection State value. See {@link BluetoothProfile}
	 */
	@Override
	public int getConnectionState()
	{
		return super.getConnectionState();
	}

	/**
	 * Used to get the {@link BluetoothDevice} reference.
	 * @return Corresponding {@link BluetoothDevice} reference.
	 */
	@Override
	public BluetoothDevice getDevice()
	{
		return super.getDevice();
	}

	/**
	 * Used to modify the packet size.
	 * @param enable true to enable the maximum MTU, false otherwise.
	 * @return true if the request has been set, false otherwise
	 */
	public boolean enableMaximumMTU(boolean enable)
	{
		// 23 is the default BLE ATT MTU and 256 the requested larger one. The granted value
		// arrives in onMTUChanged, which sets the GAIA packet limit to mtu - 3. For example, a
		// granted 256 gives 253-byte payloads.
		int mtu = enable ? 256 : 23;

		// The result says only whether the request was issued. The size actually granted comes
		// later through onMTUChanged as MTU_UPDATED or MTU_SUPPORTED.
		return requestMTUSize(mtu);
	}

	/**
	 * Used to enable the RWCP protocol.
	 * @param enable true to enable, false otherwise.
	 * @return true if the value has been set, false otherwise.
	 */
	public boolean enableRWCP(boolean enable)
	{
		// Disabling is always allowed. Enabling is refused only after RWCP has been found
		// unsupported, by discovery, a failed descriptor write or onRWCPNotSupported.
		if (!mIsRWCPSupported && enable)
		{
			Log.w(TAG, "Request to enable or disable RWCP received but the feature is not supported.");
			return false;
		}

		// True means the mode was passed to GaiaUpgradeManager, not that RWCP is active. The real
		// outcome arrives later through onRWCPEnabled and the RWCP_ENABLED message.
		mGaiaManager.setRWCPMode(enable);
		return true;
	}



	/**
	 * Each bind initializes the base BLE service, applies the debug setting and starts listening
	 * for bond changes. It returns a LocalBinder whose getService gives in-process clients this
	 * instance directly.
	 */
	@Override
	public IBinder onBind(Intent intent) {
		Log.i(TAG, "Service bound");
		initialize();
		showDebugLogs(DEBUG);
		mRWCPManager.showDebugLogs(DEBUG);
		// The receiver must be in place before any connection, so bonding that starts from the
		// pairing read in a ready routine reaches onBondStateChange.
		registerBondReceiver();
		return mBinder;
	}

	/**
	 * Unbinding undoes onBind: the bond receiver goes first, then the device is disconnected.
	 * Android throws IllegalArgumentException when unregistering a receiver that was never
	 * registered, so this relies on onBind having run.
	 */
	@Override
	public boolean onUnbind(Intent intent) {
		Log.i(TAG, "Service unbound");
		unregisterBondReceiver();
		disconnectDevice();
		return super.onUnbind(intent);
	}

	@Override
	public void onDestroy() {
		// Disconnects again in case the service is destroyed without an unbind. When already
		// disconnected, disconnectDevice only resets state and notifies.
		disconnectDevice();
		Log.i(TAG, "service destroyed");
		super.onDestroy();
	}

	@Override
	public void onUpgradeError(UpgradeError error) {
		// Listeners get the UpgradeError object as message obj before RWCP is cancelled. The
		// progress queue is cleared only when an RWCP transfer was running.
		sendMessageToListener(MessageType.UPGRADE_ERROR, error);

		/* In case of error, cancel the RWCP protocol and clear the queue */
		if (mRWCPManager.isInProgress()) {
			mRWCPManager.cancelTransfer();
			mProgressQueue.clear();
		}
	}

	/**
	 * In RWCP mode a report describes data handed to RWCPManager, not data the device has
	 * confirmed. It is queued until onTransferProgress sees acknowledgements; in plain mode it
	 * goes to listeners at once.
	 */
	@Override
	public void onUploadProgress(UploadProgress progress) {
		if (mGaiaManager.isRWCPEnabled()) {
			mProgressQueue.add(progress);
		} else {
			sendMessageToListener(MessageType.UPGRADE_UPLOAD_PROGRESS, progress);
		}
	}

	/**
	 * A packet takes the RWCP path only when RWCP mode is on and isAckReq is set. That path always
	 * returns true, because RWCPManager sends asynchronously. All other packets are written with
	 * response to the cached GAIA command characteristic.
	 */
	@Override
	public boolean sendGAIAPacket(byte[] data, boolean isAckReq) {
		if (mGaiaManager.isRWCPEnabled() && isAckReq) {
			// Only the first RWCP packet of an upgrade sets the start time. Later packets keep it,
			// so elapsed time covers the whole transfer.
			if (mTransferStartTime <= 0) {
				mTransferStartTime = System.currentTimeMillis();
			}

			mRWCPManager.sendData(data);
			return true;
		}

		final boolean value = requestWriteCharacteristic(mCharacteristicGaiaCommand, data);
		if (!value) {
			Log.w(TAG, "Attempt to send GAIA packet on COMMAND characteristic FAILED: " + Utils.getStringFromBytes(data));
		}

		return value;
	}

	/**
	 * isAckReq is ignored: every light-stick packet is written with response to the command
	 * characteristic. Each byte is logged as two upper-case hex digits and a space, so {0x0A,
	 * 0xFF} logs as "0A FF ".
	 */
	@Override
	public boolean sendLightStickPacket(byte[] data, boolean isAckReq) {
		// Just send. No requirements
		StringBuilder sb = new StringBuilder(data.length);
		for (byte datum : data) {
			sb.append(String.format("%02X ", datum));
		}

		Log.e("OtauBle > send", String.valueOf(sb));

		final boolean value = requestWriteCharacteristic(mCharacteristicLightStickCommand, data);
		if (!value) {
			Log.w(TAG, "Attempt to send LightStick packet on COMMAND characteristic FAILED: " + Utils.getStringFromBytes(data));
		}

		return value;
	}

	/**
	 * Replies are dispatched on their second byte. Null or one-byte packets are dropped silently.
	 * The full array, not just the command byte, becomes the message obj, and a second byte that
	 * matches no branch sends nothing.
	 */
	@Override
	public void onReceiveLightStickPacket(byte[] data) {
		// The command byte is the second one of the packet
		if (data != null  && data.length > 1) {

			// %02X on a Java byte prints its unsigned value, so a negative byte such as 0xB2
			// becomes "B2", not a sign-extended string. This is what lets the string comparisons
			// below match.
			StringBuilder sb = new StringBuilder(data.length);
			for (byte datum : data) {
				sb.append(String.format("%02X ", datum));
			}

			Log.e("OtauBle > receive", String.valueOf(sb));

			// Splitting "5A C3 01 " on spaces gives ["5A","C3","01"], because trailing empty
			// strings are dropped. command[1] is "C3", so the GetSeatC3 branch fires. The length
			// check above guarantees index 1 exists.
			String[] command = sb.toString().split(" ");
			// equalsIgnoreCase lets these lower-case literals match the upper-case hex produced by
			// %02X.
			if (command[1].equalsIgnoreCase("b2")) { // battery
				sendMessageToListener(MessageType.LightStickControlCommand_BatteryB2, data);
			} else if (command[1].equalsIgnoreCase("16")) { // battery
				sendMessageToListener(MessageType.LightStickControlCommand_Battery16, data);
			} else if (command[1].equalsIgnoreCase("b4")) { // firmware
				sendMessageToListener(MessageType.LightStickControlCommand_FirmwareB4, data);
			} else if (command[1].equalsIgnoreCase("18")) { // firmware
				sendMessageToListener(MessageType.LightStickControlCommand_Firmware18, data);
			} else if (command[1].equalsIgnoreCase("b7")) { // firmware & seat
				sendMessageToListener(MessageType.LightStickControlCommand_FirmwareB7, data);
			} else if (command[1].equalsIgnoreCase("21")) { // firmware & seat
				sendMessageToListener(MessageType.LightStickControlCommand_Firmware21, data);
			} else if (command[1].equalsIgnoreCase("c1")) { // set seat
				sendMessageToListener(MessageType.LightStickControlCommand_SetSeatC1, data);
			} else if (command[1].equalsIgnoreCase("c3")) { // get seat
				sendMessageToListener(MessageType.LightStickControlCommand_GetSeatC3, data);
			} else if (command[1].equalsIgnoreCase("c5")) { // set control
				sendMessageToListener(MessageType.LightStickControlCommand_SetControlC5, data);
			} else if (command[1].equalsIgnoreCase("c6")) { // get control
				sendMessageToListener(MessageType.LightStickControlCommand_GetControlC6, data);
			} else if (command[1].equalsIgnoreCase("c7")) { // set control
				sendMessageToListener(MessageType.LightStickControlCommand_SetControlC7, data);
			} else if (command[1].equalsIgnoreCase("c8")) { // get control
				sendMessageToListener(MessageType.LightStickControlCommand_GetControlC8, data);
			} else if (command[1].equalsIgnoreCase("c9")) { // set control
				sendMessageToListener(MessageType.LightStickControlCommand_SetControlC9, data);
			} else if (command[1].equalsIgnoreCase("ca")) { // get control
				sendMessageToListener(MessageType.LightStickControlCommand_GetControlCA, data);
			} else if (command[1].equalsIgnoreCase("ad")) { // pincode
				sendMessageToListener(MessageType.LightStickControlCommand_PincodeAD, data);
			} else if (command[1].equalsIgnoreCase("a5")) { // pincode
				sendMessageToListener(MessageType.LightStickControlCommand_TurnOnColorForPinCodeA5, data);
			} else if (command[1].equalsIgnoreCase("15")) { // pincode
				sendMessageToListener(MessageType.LightStickControlCommand_TurnOnColorForPinCode15, data);
			} else if (command[1].equalsIgnoreCase("e7")) { // set control
				sendMessageToListener(MessageType.LightStickControlCommand_SetControlE7, data);
			} else if (command[1].equalsIgnoreCase("e8")) { // set control
				sendMessageToListener(MessageType.LightStickControlCommand_SetControlE8, data);
			} else if (command[1].equalsIgnoreCase("e9")) { // set control
				sendMessageToListener(MessageType.LightStickControlCommand_SetControlE9, data);
			} else if (command[1].equalsIgnoreCase("ea")) { // set control
				sendMessageToListener(MessageType.LightStickControlCommand_SetControlEA, data);
			} else if (command[1].equalsIgnoreCase("eb")) { // set control
				sendMessageToListener(MessageType.LightStickControlCommand_SetControlEB, data);
			} else if (command[1].equalsIgnoreCase("ec")) { // set control
				sendMessageToListener(MessageType.LightStickControlCommand_SetControlEC, data);
			} else if (command[1].equalsIgnoreCase("ed")) { // set control
				sendMessageToListener(MessageType.LightStickControlCommand_SetControlED, data);
			} else if (command[1].equalsIgnoreCase("ee")) { // set control
				sendMessageToListener(MessageType.LightStickControlCommand_SetControlEE, data);
			} else if (command[1].equalsIgnoreCase("ef")) { // set control
				sendMessageToListener(MessageType.LightStickControlCommand_SetControlEF, data);
			} else if (command[1].equalsIgnoreCase("a1")) { // 설정값저장
				sendMessageToListener(MessageType.LightStickControlCommand_SetSavePacketA1, data);
			} else if (command[1].equalsIgnoreCase("a3")) { // 설정값저장
				sendMessageToListener(MessageType.LightStickControlCommand_SetSavePacketA3, data);
			}  else if (command[1].equalsIgnoreCase("aa")) { // 프로토콜호출
				sendMessageToListener(MessageType.LightStickControlCommand_SetLoadPacketAA, data);
			}  else if (command[1].equalsIgnoreCase("ac")) { // 문자열호출
				sendMessageToListener(MessageType.LightStickControlCommand_SetPlayPacketAC, data);
			}  else if (command[1].equalsIgnoreCase("a0")) { // 접속여부
				sendMessageToListener(MessageType.LightStickControlCommand_ActivationCheckA0, data);
			}


		}
	}

	@Override
	public void onResumePointChanged(int resumePoint) {
		// The new resume point is passed as an Integer obj, and getResumePoint reads the same
		// value back from the manager on demand.
		sendMessageToListener(MessageType.UPGRADE_STEP_HAS_CHANGED, resumePoint);
	}

	@Override
	public void onUpgradeFinish() {
		sendMessageToListener(MessageType.UPGRADE_FINISHED);
	}

	@Override
	public void askConfirmationFor(int request) {
		// With no Handler registered there is nobody to answer, so the request is confirmed with
		// true at once and the upgrade does not wait forever.
		final boolean value = sendMessageToListener(MessageType.UPGRADE_REQUEST_CONFIRMATION, request);
		if (!value) {
			sendConfirmation(request, true);
		}
	}

	@Override
	public void onUpgradeSupported(boolean isSupported) {
		// The flag is stored for isUpgradeSupported, and listeners get 1 or 0 as an Integer obj
		// rather than a Boolean.
		mIsUpgradeSupported = isSupported ? Support.SUPPORTED : Support.NOT_SUPPORTED;
		sendMessageToListener(MessageType.UPGRADE_SUPPORT, isSupported ? 1 : 0);
	}

	@Override
	public void onRWCPEnabled(boolean enabled) {
		// Turns notifications on the GAIA data endpoint on or off. The completion comes back
		// through onDescriptorWrite, which reports RWCP_ENABLED or, on failure, marks RWCP
		// unsupported.
		requestCharacteristicNotification(mCharacteristicGaiaData, enabled);
	}

	@Override
	public void onRWCPNotSupported() {
		// Once false, enableRWCP(true) is refused until discovery on a later connection sets the
		// flag again.
		mIsRWCPSupported = false;
		sendMessageToListener(MessageType.RWCP_SUPPORTED, false);
	}

	@Override
	public boolean sendRWCPSegment(byte[] segment) {
		// Segments go out as write-without-response on the data endpoint, which needs the
		// WRITE_NO_RESPONSE property checked during discovery. A false result is logged and
		// returned to RWCPManager.
		final boolean value = requestWriteNoResponseCharacteristic(mCharacteristicGaiaData, segment);

		if (!value) {
			Log.w(TAG, "Attempt to send RWCP segment on DATA ENDPOINT characteristic FAILED: " + Utils.getStringFromBytes(segment));
		}

		return value;
	}

	@Override
	public void onTransferFailed() {
		// abortUpgrade acts only while connected, but TRANSFER_FAILED is sent to listeners either
		// way.
		abortUpgrade();
		sendMessageToListener(MessageType.TRANSFER_FAILED);
	}

	@Override
	public void onTransferFinished() {
		// Any progress still queued when the transfer finishes is discarded rather than reported.
		mGaiaManager.onTransferFinished();
		mProgressQueue.clear();
	}

	@Override
	public void onTransferProgress(int acknowledged) {
		UploadProgress progress = null;

		// Up to acknowledged entries are polled, and only the last one polled is reported. With
		// acknowledged = 3 and five queued entries, three are removed, the third is sent and two
		// remain. With acknowledged = 0 or an empty queue, nothing is sent.
		while (acknowledged-- > 0 && !mProgressQueue.isEmpty()) {
			progress = mProgressQueue.poll();
		}

		if (progress != null) {
			// Elapsed time is measured from the first RWCP packet of the upgrade and stored on the
			// report through setTime, in milliseconds.
			final long duration = System.currentTimeMillis() - mTransferStartTime;
			progress.setTime(duration);

			sendMessageToListener(MessageType.UPGRADE_UPLOAD_PROGRESS, progress);
		}
	}

	public boolean connectWithAddress(String address) {
		// The remote device is built from the address through the system Bluetooth adapter.
		// Android's getRemoteDevice throws IllegalArgumentException for a malformed address.
		BluetoothManager btMgr = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
		BluetoothAdapter btAdapter = btMgr.getAdapter();

		final BluetoothDevice device = btAdapter.getRemoteDevice(address);

		if (device == null) {
			Log.d("mymy", "Device not found. device == null");
			return false;
		}

		return connectToDevice(device);
	}

	@Override
	public boolean connectToDevice(BluetoothDevice device) {
		// CONNECTING is announced only when the base class accepted the request. CONNECTED follows
		// later from onConnectionStateChange.
		final boolean value = super.connectToDevice(device);

		if (value) {
			sendMessageToListener(MessageType.CONNECTION_STATE_HAS_CHANGED, BluetoothProfile.STATE_CONNECTING);
		}

		return value;
	}

	@Override
	public void onBondStateChange(BluetoothDevice device, int bondState) {
		final BluetoothDevice mine = getDevice();

		// Bond events for other devices are ignored. Matching is by address, because the
		// broadcast's device object need not be the same instance as the connected one.
		if (device != null && mine != null && device.getAddress().equals(mine.getAddress())) {
			Log.i(TAG, "ACTION_BOND_STATE_CHANGED for " + device.getAddress() + " with bond state " + BLEUtils.getBondStateName(bondState));
			sendMessageToListener(MessageType.DEVICE_BOND_STATE_HAS_CHANGED, bondState);

			// This is the second way into the GAIA link after a pairing read. The response
			// endpoint subscribed is 1010 if supported, else 1020 if supported, else the band
			// endpoint, even when no band service was found.
			if (bondState == BluetoothDevice.BOND_BONDED) {
				/* Once bonded, subscribe to the GAIA response endpoint of the device's service */
				requestCharacteristicNotification(mIsGaia1010Supported == Support.SUPPORTED ? GAIA_1010_CHARACTERISTIC_RESPONSE_UUID
						: mIsGaia1020Supported == Support.SUPPORTED ? GAIA_1020_CHARACTERISTIC_RESPONSE_UUID : GAIA_BAND_CHARACTERISTIC_RESPONSE_UUID, true);
			}
		}
	}

	@Override
	protected void onConnectionStateChange(BluetoothGatt gatt, int status, int newState)
	{
		Log.i(TAG, "onConnectionStateChange: " + BLEUtils.getGattStatusName(status, true));

		// Discovery starts only on a successful connect. A CONNECTED state with an error status,
		// or any other transition, falls through without action.
		if (status == BluetoothGatt.GATT_SUCCESS && newState == BluetoothProfile.STATE_CONNECTED)
		{
			sendMessageToListener(MessageType.CONNECTION_STATE_HAS_CHANGED, BluetoothProfile.STATE_CONNECTED);
			Log.i(TAG, "Attempting to start service discovery: " + gatt.discoverServices());
		}
		else if (newState == BluetoothProfile.STATE_DISCONNECTED)
		{
			// Reset runs before the message, so listeners that query support flags while handling
			// DISCONNECTED already see DO_NOT_KNOW. Any non-success status that ends in
			// DISCONNECTED takes this path too.
			resetDeviceInformation();
			sendMessageToListener(MessageType.CONNECTION_STATE_HAS_CHANGED, BluetoothProfile.STATE_DISCONNECTED);

			// A reconnect is attempted only if GaiaUpgradeManager still reports an update in
			// progress after its reset in resetDeviceInformation.
			if (isUpdating()) {
				reconnectToDevice();
			}

			if (mRWCPManager.isInProgress()) {
				mRWCPManager.cancelTransfer();
				mProgressQueue.clear();
			}
		}
	}

	@Override
	protected void onServicesDiscovered(BluetoothGatt gatt, int status)
	{
		// On a failed discovery status nothing changes, and no support or not-supported message is
		// sent.
		if (status == BluetoothGatt.GATT_SUCCESS)
		{
			// Found-flags are local, so each discovery judges support only from the services now
			// reported and never from a previous connection.
			boolean isMainDeviceGaia1010Supported = false;
			boolean isGaia1010CommandEndpoint = false;
			boolean isGaia1020MainDeviceSupported = false;
			boolean isGaia1020CommandEndpoint = false;
			boolean isGaia1020DataEndpoint = false;
			boolean isGaia1020ResponseEndpoint = false;
			boolean isNordicServiceSupported = false;

			boolean isMainDeviceLightStick1010Supported = false;
			boolean isLightStick1010CommandEndpoint = false;
			boolean isMainDeviceLightStick1020Supported = false;
			boolean isLightStick1020CommandEndpoint = false;
			boolean isMainDeviceLightStickBandSupported = false;
			boolean isLightStickBandCommandEndpoint = false;


			for (BluetoothGattService service : gatt.getServices())
			{
				Log.d(TAG, service.getUuid().toString());

				// The 1010 GAIA service has no property checks. A command endpoint alone makes it
				// supported, and its response characteristic is cached in the light-stick response
				// field.
				if (service.getUuid().equals(GAIA_1010_SERVICE_UUID))
				{
					isMainDeviceGaia1010Supported = true;

					for (BluetoothGattCharacteristic characteristic : service.getCharacteristics())
					{
						final UUID identifier = characteristic.getUuid();

						if (identifier.equals(GAIA_1010_CHARACTERISTIC_COMMAND_UUID))
						{
							isGaia1010CommandEndpoint = true;
							mCharacteristicGaiaCommand = characteristic;
						}
						else if (identifier.equals(GAIA_1010_CHARACTERISTIC_RESPONSE_UUID))
						{
							mCharacteristicLightStickResponse = characteristic;
						}
						else if (identifier.equals(GAIA_1010_CHARACTERISTIC_DATA_ENDPOINT_UUID))
						{
							mCharacteristicGaiaData = characteristic;
						}
					}
				}
				else if (service.getUuid().equals(GAIA_1020_SERVICE_UUID))
				{
					isGaia1020MainDeviceSupported = true;

					for (BluetoothGattCharacteristic characteristic : service.getCharacteristics())
					{
						final UUID identifier = characteristic.getUuid();

						// Each endpoint counts only if it has the right property bit: notify for
						// response, write for command, read for data. A data endpoint without READ
						// is not cached at all.
						if (identifier.equals(GAIA_1020_CHARACTERISTIC_RESPONSE_UUID) && (characteristic.getProperties() & BluetoothGattCharacteristic.PROPERTY_NOTIFY) > 0)
						{
							isGaia1020ResponseEndpoint = true;
						}
						else if (identifier.equals(GAIA_1020_CHARACTERISTIC_COMMAND_UUID) && (characteristic.getProperties() & BluetoothGattCharacteristic.PROPERTY_WRITE) > 0)
						{
							isGaia1020CommandEndpoint = true;
							mCharacteristicGaiaCommand = characteristic;
						}
						else if (identifier.equals(GAIA_1020_CHARACTERISTIC_DATA_ENDPOINT_UUID) && (characteristic.getProperties() & BluetoothGattCharacteristic.PROPERTY_READ) > 0)
						{
							isGaia1020DataEndpoint = true;

							// RWCP needs the data endpoint to accept write-without-response and to
							// notify. A data endpoint with only READ|NOTIFY gives false, so
							// RWCP_SUPPORTED false is sent and enableRWCP(true) is refused. Each
							// data endpoint found overwrites mIsRWCPSupported, so the last one in
							// service order decides.
							final boolean isSupported = (characteristic.getProperties() & BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE) > 0 &&
									(characteristic.getProperties() & BluetoothGattCharacteristic.PROPERTY_NOTIFY) > 0;

							mIsRWCPSupported = isSupported;
							sendMessageToListener(MessageType.RWCP_SUPPORTED, isSupported);
							mCharacteristicGaiaData = characteristic;
						}
					}
				}
				else if (service.getUuid().equals(GAIA_BAND_SERVICE_UUID)) {
					isNordicServiceSupported = true;

					for (BluetoothGattCharacteristic characteristic : service.getCharacteristics())
					{
						final UUID identifier = characteristic.getUuid();

						if (identifier.equals(GAIA_BAND_CHARACTERISTIC_RESPONSE_UUID) && (characteristic.getProperties() & BluetoothGattCharacteristic.PROPERTY_NOTIFY) > 0)
						{
							// The response endpoint is skipped here on purpose. It is subscribed
							// by UUID later in the ready routine or after bonding, so no reference
							// is kept.
							continue;
						}
						else if (identifier.equals(GAIA_BAND_CHARACTERISTIC_COMMAND_UUID) && (characteristic.getProperties() & BluetoothGattCharacteristic.PROPERTY_WRITE) > 0)
						{
							mCharacteristicGaiaCommand = characteristic;
						}
						else if (identifier.equals(GAIA_BAND_CHARACTERISTIC_DATA_ENDPOINT_UUID) && (characteristic.getProperties() & BluetoothGattCharacteristic.PROPERTY_READ) > 0)
						{

							final boolean isSupported = (characteristic.getProperties() & BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE) > 0 &&
									(characteristic.getProperties() & BluetoothGattCharacteristic.PROPERTY_NOTIFY) > 0;

							mIsRWCPSupported = isSupported;
							sendMessageToListener(MessageType.RWCP_SUPPORTED, isSupported);
							mCharacteristicGaiaData = characteristic;
						}
					}
				}
				else if (service.getUuid().equals(LIGHT_STICK_1020_SERVICE_UUID))
				{
					// A light stick counts as supported only when its command endpoint has the
					// write property. Its data endpoint, if readable, also updates
					// mIsRWCPSupported and sends RWCP_SUPPORTED.
					isMainDeviceLightStick1020Supported = true;

					for (BluetoothGattCharacteristic characteristic : service.getCharacteristics())
					{
						final UUID identifier = characteristic.getUuid();

						if (identifier.equals(LIGHT_STICK_1020_CHARACTERISTIC_RESPONSE_UUID) && (characteristic.getProperties() & BluetoothGattCharacteristic.PROPERTY_NOTIFY) > 0)
						{
							continue;
						}
						else if (identifier.equals(LIGHT_STICK_1020_CHARACTERISTIC_COMMAND_UUID) && (characteristic.getProperties() & BluetoothGattCharacteristic.PROPERTY_WRITE) > 0)
						{
							isLightStick1020CommandEndpoint = true;
							mCharacteristicLightStickCommand = characteristic;
						}
						else if (identifier.equals(LIGHT_STICK_1020_CHARACTERISTIC_DATA_ENDPOINT_UUID) && (characteristic.getProperties() & BluetoothGattCharacteristic.PROPERTY_READ) > 0)
						{
							final boolean isSupported = (characteristic.getProperties() & BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE) > 0 &&
									(characteristic.getProperties() & BluetoothGattCharacteristic.PROPERTY_NOTIFY) > 0;

							mIsRWCPSupported = isSupported;
							sendMessageToListener(MessageType.RWCP_SUPPORTED, isSupported);
							mCharacteristicLightStickData = characteristic;
						}
					}
				}
				else if (service.getUuid().equals(LIGHT_STICK_1010_SERVICE_UUID))
				{
					isMainDeviceLightStick1010Supported = true;

					for (BluetoothGattCharacteristic characteristic : service.getCharacteristics())
					{
						final UUID identifier = characteristic.getUuid();

						if (identifier.equals(LIGHT_STICK_1010_CHARACTERISTIC_RESPONSE_UUID) && (characteristic.getProperties() & BluetoothGattCharacteristic.PROPERTY_NOTIFY) > 0)
						{
							continue;
						}
						else if (identifier.equals(LIGHT_STICK_1010_CHARACTERISTIC_COMMAND_UUID) && (characteristic.getProperties() & BluetoothGattCharacteristic.PROPERTY_WRITE) > 0)
						{
							isLightStick1010CommandEndpoint = true;
							mCharacteristicLightStickCommand = characteristic;
						}
						else if (identifier.equals(LIGHT_STICK_1010_CHARACTERISTIC_DATA_ENDPOINT_UUID) && (characteristic.getProperties() & BluetoothGattCharacteristic.PROPERTY_READ) > 0)
						{
							final boolean isSupported = (characteristic.getProperties() & BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE) > 0 &&
									(characteristic.getProperties() & BluetoothGattCharacteristic.PROPERTY_NOTIFY) > 0;

							mIsRWCPSupported = isSupported;
							sendMessageToListener(MessageType.RWCP_SUPPORTED, isSupported);
							mCharacteristicLightStickData = characteristic;
						}
					}
				}
				else if (service.getUuid().equals(LIGHT_STICK_NORDIC_SERVICE_UUID))
				{
					isMainDeviceLightStickBandSupported = true;

					for (BluetoothGattCharacteristic characteristic : service.getCharacteristics())
					{
						final UUID identifier = characteristic.getUuid();

						// For this variant the command endpoint is checked first. Unlike the other
						// light-stick services, its data endpoint below is accepted without the
						// READ property.
						if (identifier.equals(LIGHT_STICK_NORDIC_CHARACTERISTIC_COMMAND_UUID) && (characteristic.getProperties() & BluetoothGattCharacteristic.PROPERTY_WRITE) > 0)
						{
							isLightStickBandCommandEndpoint = true;
							mCharacteristicLightStickCommand = characteristic;
						}
						else if (identifier.equals(LIGHT_STICK_NORDIC_CHARACTERISTIC_RESPONSE_UUID) && (characteristic.getProperties() & BluetoothGattCharacteristic.PROPERTY_NOTIFY) > 0)
						{
							continue;
						}
						else if (identifier.equals(LIGHT_STICK_NORDIC_CHARACTERISTIC_DATA_ENDPOINT_UUID))
						{
							final boolean isSupported = (characteristic.getProperties() & BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE) > 0 &&
									(characteristic.getProperties() & BluetoothGattCharacteristic.PROPERTY_NOTIFY) > 0;

							mIsRWCPSupported = isSupported;
							sendMessageToListener(MessageType.RWCP_SUPPORTED, isSupported);
							mCharacteristicLightStickData = characteristic;
						}
					}
				}

			}


			// `a && b ? X : Y` parses as `(a && b) ? X : Y`, so every listed condition must hold
			// for SUPPORTED. The band flag needs only the service.
			mIsGaia1010Supported = isMainDeviceGaia1010Supported && isGaia1010CommandEndpoint ? Support.SUPPORTED : Support.NOT_SUPPORTED;
			mIsGaia1020Supported = isGaia1020MainDeviceSupported && isGaia1020CommandEndpoint && isGaia1020DataEndpoint && isGaia1020ResponseEndpoint ? Support.SUPPORTED : Support.NOT_SUPPORTED;
			mIsNordicSupported = isNordicServiceSupported ? Support.SUPPORTED : Support.NOT_SUPPORTED;

			// Exactly one GAIA ready routine runs, chosen in the order 1010, 1020, band. During an
			// update, as after the reconnect in onConnectionStateChange, GAIA_SUPPORT is skipped
			// but the ready routine still runs so the GAIA link is rebuilt.
			if (mIsGaia1010Supported == Support.SUPPORTED)
			{
				if (!isUpdating()) {
					sendMessageToListener(MessageType.GAIA_SUPPORT, mIsGaia1010Supported);
				}
				onGAIA1010ServiceReady();
			}
			else if (mIsGaia1020Supported == Support.SUPPORTED)
			{
				if (!isUpdating()) {
					sendMessageToListener(MessageType.GAIA_SUPPORT, mIsGaia1020Supported);
				}
				onGAIA1020ServiceReady();

			}
			else if (mIsNordicSupported == Support.SUPPORTED)
			{
				if (!isUpdating()) {
					sendMessageToListener(MessageType.GAIA_SUPPORT, mIsNordicSupported);
				}
				onNordicServiceReady();

			} else
			{
				// This branch is reached only when the 1020 flag was just set to NOT_SUPPORTED, so
				// the message obj is always NOT_SUPPORTED (0).
				sendMessageToListener(MessageType.SERVICE_NOT_SUPPORT, mIsGaia1020Supported);
				onNotSupportedService();

				Log.w(TAG, "NOT SUPPORT SERVICE Connected Device");
			}

			// Light-stick selection is separate from the GAIA choice above. One device can
			// therefore run both a GAIA ready routine and a light-stick ready routine, again in
			// the order 1010, 1020, band.
			mIsLightStick1010Supported = isMainDeviceLightStick1010Supported && isLightStick1010CommandEndpoint ? Support.SUPPORTED : Support.NOT_SUPPORTED;
			mIsLightStick1020Supported = isMainDeviceLightStick1020Supported && isLightStick1020CommandEndpoint ? Support.SUPPORTED : Support.NOT_SUPPORTED;
			mIsLightStickBandSupported = isMainDeviceLightStickBandSupported && isLightStickBandCommandEndpoint ? Support.SUPPORTED : Support.NOT_SUPPORTED;

			if (mIsLightStick1010Supported == Support.SUPPORTED)
			{
				if (!isUpdating()) {
					sendMessageToListener(MessageType.LIGHTSTICK_1010_SUPPORT, mIsLightStick1010Supported);
				}
				onLightStick1010ServiceReady();
			}
			else if (mIsLightStick1020Supported == Support.SUPPORTED)
			{
				if (!isUpdating()) {
					sendMessageToListener(MessageType.LIGHTSTICK_1020_SUPPORT, mIsLightStick1020Supported);
				}
				onLightStick1020ServiceReady();
			}
			else if (mIsLightStickBandSupported == Support.SUPPORTED)
			{
				if (!isUpdating()) {
					sendMessageToListener(MessageType.LIGHTSTICK_BAND_SUPPORT, mIsLightStickBandSupported);
				}
				onLightStickBandServiceReady();
			} else {
				// Unlike the GAIA not-supported message, this one carries a Boolean false as obj.
				sendMessageToListener(MessageType.LIGHTSTICK_NOT_SUPPORT, false);
				onNotSupportedLightStickService();
			}
		}
	}


	@Override
	protected void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
		if (characteristic == null) {
			return;
		}

		final UUID identifier = characteristic.getUuid();

		// A successful read of a GAIA data endpoint means the pairing read in a ready routine went
		// through, so the response endpoint is subscribed now. A failed read matches no branch and
		// is only logged, and the subscription then waits for onBondStateChange to report BONDED.
		if (identifier.equals(GAIA_1010_CHARACTERISTIC_DATA_ENDPOINT_UUID) && status == BluetoothGatt.GATT_SUCCESS) {
			Log.i(TAG, "Successful read characteristic to induce pairing: no need to bond device.");
			requestCharacteristicNotification(GAIA_1010_CHARACTERISTIC_RESPONSE_UUID, true);
		} else if(identifier.equals(GAIA_1020_CHARACTERISTIC_DATA_ENDPOINT_UUID)  && status == BluetoothGatt.GATT_SUCCESS) {
			Log.i(TAG, "Successful read characteristic to induce pairing: no need to bond device.");
			requestCharacteristicNotification(GAIA_1020_CHARACTERISTIC_RESPONSE_UUID, true);
		} else if(identifier.equals(GAIA_BAND_CHARACTERISTIC_DATA_ENDPOINT_UUID)  && status == BluetoothGatt.GATT_SUCCESS) {
			Log.i(TAG, "Successful read characteristic to induce pairing: no need to bond device.");
			requestCharacteristicNotification(GAIA_BAND_CHARACTERISTIC_RESPONSE_UUID, true);
		} else if (identifier.equals(LIGHT_STICK_1010_CHARACTERISTIC_COMMAND_UUID) ||
				identifier.equals(LIGHT_STICK_1020_CHARACTERISTIC_COMMAND_UUID) ||
				identifier.equals(LIGHT_STICK_NORDIC_CHARACTERISTIC_COMMAND_UUID)) {
			final byte[] data = characteristic.getValue();

			if (data != null) {
				mLightStickManager.onReceiveLightStickPacket(data);
				Log.i(TAG, "Received notification over characteristic1 : " + characteristic.getUuid());
			}
		} else {
			Log.i(TAG, "Received reading over characteristic: " + characteristic.getUuid());
		}
	}

	@Override
	protected void onReceivedCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
		if (characteristic == null) {
			return;
		}

		final UUID identifier = characteristic.getUuid();

		// Response-endpoint notifications carry GAIA packets, data-endpoint notifications carry
		// RWCP acknowledgements and control segments, and light-stick values go to
		// LightStickManager. Characteristics matching none of these are ignored.
		if (identifier.equals(GAIA_1010_CHARACTERISTIC_RESPONSE_UUID) ||
				identifier.equals(GAIA_1020_CHARACTERISTIC_RESPONSE_UUID)||
				identifier.equals(GAIA_BAND_CHARACTERISTIC_RESPONSE_UUID) ) {
			final byte[] data = characteristic.getValue();

			if (data != null) {
				mGaiaManager.onReceiveGAIAPacket(data);
			}
		} else if (identifier.equals(GAIA_1010_CHARACTERISTIC_DATA_ENDPOINT_UUID) ||
				identifier.equals(GAIA_1020_CHARACTERISTIC_DATA_ENDPOINT_UUID) ||
				identifier.equals(GAIA_BAND_CHARACTERISTIC_DATA_ENDPOINT_UUID)) {
			final byte[] data = characteristic.getValue();

			if (data != null) {
				mRWCPManager.onReceiveRWCPSegment(data);
			}
		} else if (identifier.equals(LIGHT_STICK_1010_CHARACTERISTIC_COMMAND_UUID) ||
				identifier.equals(LIGHT_STICK_1020_CHARACTERISTIC_COMMAND_UUID) ||
				identifier.equals(LIGHT_STICK_NORDIC_CHARACTERISTIC_RESPONSE_UUID)) {
			final byte[] data = characteristic.getValue();

			if (data != null) {
				mLightStickManager.onReceiveLightStickPacket(data);
				Log.i(TAG, "Received notification over characteristic2 : " + characteristic.getUuid());
			}
		}
	}

	@Override
	protected void onDescriptorRead(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {

	}

	@Override
	protected void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
		// Every completed descriptor write is recorded, whether it succeeded and whether it
		// enabled or disabled notifications, so unregisterNotifications later covers it.
		final UUID identifier = descriptor.getCharacteristic().getUuid();
		mNotifiedCharacteristics.add(identifier);

		// Completing the response-endpoint subscription is what tells GaiaUpgradeManager the GAIA
		// link is ready. The RWCP status query follows only while RWCP is still considered
		// supported.
		if (identifier.equals(GAIA_1010_CHARACTERISTIC_RESPONSE_UUID) ||
				identifier.equals(GAIA_1020_CHARACTERISTIC_RESPONSE_UUID) ||
				identifier.equals(GAIA_BAND_CHARACTERISTIC_RESPONSE_UUID) ) {
			mGaiaManager.onGAIAConnectionReady();

			if (mIsRWCPSupported) {
				mGaiaManager.getRWCPStatus();
			}
		} else if (identifier.equals(GAIA_1010_CHARACTERISTIC_DATA_ENDPOINT_UUID) ||
				identifier.equals(GAIA_1020_CHARACTERISTIC_DATA_ENDPOINT_UUID) ||
				identifier.equals(GAIA_BAND_CHARACTERISTIC_DATA_ENDPOINT_UUID)) {
			if (status == BluetoothGatt.GATT_SUCCESS) {
				// RWCP_ENABLED carries true only when the written descriptor value equals
				// ENABLE_NOTIFICATION_VALUE. A successful disable therefore reports false.
				sendMessageToListener(MessageType.RWCP_ENABLED, Arrays.equals(descriptor.getValue(), BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE));
			} else {
				// A failed descriptor write on the data endpoint means RWCP cannot run. The flag,
				// the manager and the listeners are all told it is unsupported.
				mIsRWCPSupported = false;
				mGaiaManager.onRWCPNotSupported();
				sendMessageToListener(MessageType.RWCP_SUPPORTED, false);
			}
		}
	}

	@Override
	protected void onMTUChanged(BluetoothGatt gatt, int mtu, int status) {
		if (status == BluetoothGatt.GATT_SUCCESS) {
			Log.i(TAG, "MTU size had been updated to " + mtu);
			sendMessageToListener(MessageType.MTU_UPDATED, mtu);
		} else {
			Log.w(TAG, "MTU request failed, mtu size is: " + mtu);
			sendMessageToListener(MessageType.MTU_SUPPORTED, false);
		}

		// Applied on success and on failure alike: the 3 subtracted bytes are the ATT header
		// (1-byte opcode plus 2-byte handle). A granted MTU of 256 gives 253, and the default 23
		// gives 20.
		mGaiaManager.setPacketMaximumSize(mtu - 3);
	}

	@Override
	protected void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {

		if (characteristic != null) {
			final UUID identifier = characteristic.getUuid();

			// Completed writes on the 1010 and 1020 light-stick command endpoints are only logged.
			// Replies still arrive through notifications or reads.
			if (identifier.equals(LIGHT_STICK_1010_CHARACTERISTIC_COMMAND_UUID) ||
					identifier.equals(LIGHT_STICK_1020_CHARACTERISTIC_COMMAND_UUID)) {

				final byte[] data = characteristic.getValue();

				if (data != null) {
					Log.i(TAG, "Received notification over characteristic3 : " + characteristic.getUuid());
				}
			}
		}
	}

	@Override
	protected void onRemoteRssiRead(BluetoothGatt gatt, int rssi, int status) {

	}

	@Override
	public boolean reconnectToDevice() {
		// High connection priority is requested again on every reconnect that happens during an
		// upgrade, because the priority set in startUpgrade belonged to the old connection.
		boolean isReconnecting = super.reconnectToDevice();

		if (isUpdating()) {
			getBluetoothGatt().requestConnectionPriority(BluetoothGatt.CONNECTION_PRIORITY_HIGH);
		}

		return isReconnecting;
	}

	@Override
	public void onVMUpgradeDisconnected() {

	}




	/***********************************************************************************************
	 *
	 * SERVICES & CHARACTERISTIC HANDLING
	 *
	 **********************************************************************************************/

	private void resetDeviceInformation()
	{
		// Clears per-connection GAIA state: GAIA and upgrade flags return to DO_NOT_KNOW, the
		// upgrade manager is reset, RWCP is cancelled, and the GAIA characteristics, progress
		// queue and notification list are emptied. Light-stick flags, light-stick characteristics
		// and the band GAIA flag are left as they were.
		mIsGaia1010Supported = Support.DO_NOT_KNOW;
		mIsGaia1020Supported = Support.DO_NOT_KNOW;
		mIsUpgradeSupported = Support.DO_NOT_KNOW;

		mGaiaManager.reset();
		mRWCPManager.cancelTransfer();

		mCharacteristicGaiaCommand = null;
		mCharacteristicGaiaData = null;

		mProgressQueue.clear();
		mNotifiedCharacteristics.clear();
	}

	/**
	 * Used to explicitly call back the {@link BluetoothGattCharacteristic} corresponding
	 * to the GAIA RESPONSE ENDPOINT CHANNEL which has been discovered.
	 *
	 * This implementation is required to provide unified service start point and to call only
	 * once the ready state for the GAIA layer (using {@link GaiaUpgradeManager#onGAIAConnectionReady()}.
	 * This is resumed in the {@link #onServicesDiscovered(android.bluetooth.BluetoothGatt, int)} method.
	 */
	private void onGAIA1010ServiceReady()
	{
		final BluetoothDevice device = getDevice();

		// Without a connected device there is nothing to pair or subscribe, and the model name is
		// not updated either.
		if (device == null)
		{
			return;
		}

		// A device that is not yet bonded is read first so Android can start pairing. Subscription
		// then follows from onCharacteristicRead on success or from onBondStateChange once bonded.
		// A bonded device is subscribed at once, and onDescriptorWrite then reports the GAIA link
		// ready.
		if (device.getBondState() != BluetoothDevice.BOND_BONDED)
		{
			/*
			 * We induce a reading to let Android handle the bonding process before notifying on RESPONSE endpoint
			 */
			requestReadCharacteristicForPairing(GAIA_1010_CHARACTERISTIC_DATA_ENDPOINT_UUID);
		}
		else
		{
			Log.i(TAG, "Device already bonded " + device.getAddress());
			requestCharacteristicNotification(GAIA_1010_CHARACTERISTIC_RESPONSE_UUID, true);
		}

		// Records the connected model in the shared GeneralHelper instance for other parts of the
		// app. The value is written only when a device is present.
		GeneralHelper.getInstance(this).connectedModelName = GeneralHelper.DeviceModelName.LIGHT_STICK_1010;
	}

	private void onGAIA1020ServiceReady()
	{
		final BluetoothDevice device = getDevice();

		if (device == null)
		{
			return;
		}

		// Same pairing-or-subscribe choice as the 1010 routine, using the 1020 endpoints.
		if (device.getBondState() != BluetoothDevice.BOND_BONDED)
		{
			/*
			 * We induce a reading to let Android handle the bonding process before notifying on RESPONSE endpoint
			 */
			requestReadCharacteristicForPairing(GAIA_1020_CHARACTERISTIC_DATA_ENDPOINT_UUID);
		}
		else
		{
			Log.i(TAG, "Device already bonded " + device.getAddress());
			requestCharacteristicNotification(GAIA_1020_CHARACTERISTIC_RESPONSE_UUID, true);
		}

		GeneralHelper.getInstance(this).connectedModelName = GeneralHelper.DeviceModelName.LIGHT_STICK_1020;
	}

	private void onNordicServiceReady()
	{
		final BluetoothDevice device = getDevice();

		if (device == null)
		{
			return;
		}

		// Same pairing-or-subscribe choice, using the band endpoints.
		if (device.getBondState() != BluetoothDevice.BOND_BONDED)
		{
			/*
			 * We induce a reading to let Android handle the bonding process before notifying on RESPONSE endpoint
			 */
			requestReadCharacteristicForPairing(GAIA_BAND_CHARACTERISTIC_DATA_ENDPOINT_UUID);
		}
		else
		{
			Log.i(TAG, "Device already bonded " + device.getAddress());
			requestCharacteristicNotification(GAIA_BAND_CHARACTERISTIC_RESPONSE_UUID, true);
		}
		GeneralHelper.getInstance(this).connectedModelName = GeneralHelper.DeviceModelName.LIGHT_STICK_NORDIC;
	}

	private void onNotSupportedService() {
		Log.i(TAG,"onNotSupportedService");
	}

	private void onLightStick1010ServiceReady()
	{
		final BluetoothDevice device = getDevice();

		if (device == null)
		{
			return;
		}

		// Follows the same pairing-or-subscribe pattern as the GAIA routines, using the
		// light-stick endpoints.
		if (device.getBondState() != BluetoothDevice.BOND_BONDED)
		{
			/*
			 * We induce a reading to let Android handle the bonding process before notifying on RESPONSE endpoint
			 */
			requestReadCharacteristicForPairing(LIGHT_STICK_1010_CHARACTERISTIC_DATA_ENDPOINT_UUID);
		}
		else
		{
			Log.i(TAG, "Device already bonded " + device.getAddress());
			requestCharacteristicNotification(LIGHT_STICK_1010_CHARACTERISTIC_RESPONSE_UUID, true);
		}
		// The command endpoint is subscribed in both branches, because replies from this light
		// stick arrive as notifications on it.
		requestCharacteristicNotification(LIGHT_STICK_1010_CHARACTERISTIC_COMMAND_UUID, true);

		// A battery request goes out as soon as the service is ready. Its reply is dispatched as
		// LightStickControlCommand_Battery16 by onReceiveLightStickPacket.
		requestBattery16();
	}


	private void onLightStick1020ServiceReady()
	{
		final BluetoothDevice device = getDevice();

		if (device == null)
		{
			return;
		}

		if (device.getBondState() != BluetoothDevice.BOND_BONDED)
		{
			/*
			 * We induce a reading to let Android handle the bonding process before notifying on RESPONSE endpoint
			 */
			requestReadCharacteristicForPairing(LIGHT_STICK_1020_CHARACTERISTIC_DATA_ENDPOINT_UUID);
		}
		else
		{
			Log.i(TAG, "Device already bonded " + device.getAddress());
			requestCharacteristicNotification(LIGHT_STICK_1020_CHARACTERISTIC_RESPONSE_UUID, true);
		}

		// Subscribes to the command endpoint, where this light stick sends its replies.
		requestCharacteristicNotification(LIGHT_STICK_1020_CHARACTERISTIC_COMMAND_UUID, true);

		requestBattery16();
	}

	private void onLightStickBandServiceReady()
	{
		final BluetoothDevice device = getDevice();

		if (device == null)
		{
			return;
		}

		if (device.getBondState() != BluetoothDevice.BOND_BONDED)
		{
			/*
			 * We induce a reading to let Android handle the bonding process before notifying on RESPONSE endpoint
			 */
			requestReadCharacteristicForPairing(LIGHT_STICK_NORDIC_CHARACTERISTIC_DATA_ENDPOINT_UUID);
		}
		else
		{
			Log.i(TAG, "Device already bonded " + device.getAddress());
			requestCharacteristicNotification(LIGHT_STICK_NORDIC_CHARACTERISTIC_RESPONSE_UUID, true);
		}

		requestCharacteristicNotification(LIGHT_STICK_NORDIC_CHARACTERISTIC_RESPONSE_UUID, true);

		// This variant asks for the firmware version instead of battery. The reply is dispatched
		// as LightStickControlCommand_Firmware18.
		requestFirmwareVersion18();
	}

	private void onNotSupportedLightStickService() {
		Log.i(TAG,"NotSupportedLightStickService");
	}

	/**
	 * These public request methods pass straight through to LightStickManager. The service adds no
	 * connection or support checks, so a request made before a light-stick command characteristic
	 * is discovered still reaches the manager unchanged.
	 */
	public void requestLedOn() {
		mLightStickManager.requestLedOn();
	}

	public void requestLedOnNew() {
		mLightStickManager.requestLedOnNew();
	}

	public void requestLedOff() {
		mLightStickManager.requestLedOff();
	}

	public void requestLedOffNew() {
		mLightStickManager.requestLedOffNew();
	}

	public void requestParty(int index) {
		mLightStickManager.requestParty(index);
	}

	public void requestPartyNew(int index) {
		mLightStickManager.requestPartyNew(index);
	}

	public void requestTherapy(int index) {
		mLightStickManager.requestTherapy(index);
	}

	public void requestTherapyNew(int index) {
		mLightStickManager.requestTherapyNew(index);
	}

	public void requestImagePacket(byte[] imageData) {
		mLightStickManager.requestImagePacket(imageData);
	}

	/**
	 * The image bytes and slot index are passed together. A stored packet's reply is dispatched as
	 * SetSavePacketA1 or SetSavePacketA3, and loading and playing reply as SetLoadPacketAA and
	 * SetPlayPacketAC.
	 */
	public void requestSaveImagePacket(byte[] data, int index) {
		mLightStickManager.requestSaveImagePacket(data,index);
	}

	public void requestLoadPacket(int index) {
		mLightStickManager.requestLoadPacket(index);
	}

	public void requestPlayPacket(String szPlay) {
		mLightStickManager.requestPlayPacket(szPlay);
	}

	public void requestTwoColor(int index) {
		mLightStickManager.requestTwoColor(index);
	}

	public void requestTwoColorNew(int index) {
		mLightStickManager.requestTwoColorNew(index);
	}

	public void requestCandle(int index) {
		mLightStickManager.requestCandle(index);
	}

	public void requestCandleNew(int index) {
		mLightStickManager.requestCandleNew(index);
	}

	public void requestRainbow(int index) {
		mLightStickManager.requestRainbow(index);
	}

	public void requestRainbowNew(int index) {
		mLightStickManager.requestRainbowNew(index);
	}

	public void requestRainbow1() {
	}

	public void requestRainbow2() {
	}

	public void requestRotationNew(int color,  int mode) {
		mLightStickManager.requestRotationNew(color,mode);
	}

	public void requestDay6Rotation(int color, int speed, int mode) {
		mLightStickManager.requestDay6Rotation(color, speed, mode);
	}

	public void requestBatteryB2() {
		mLightStickManager.requestBatteryB2();
	}

	public void requestBattery16() {
		mLightStickManager.requestBattery16();
	}

	public void requestInitDeviceB3() {
		mLightStickManager.requestInitDeviceB3();
	}

	public void requestInitDevice17() {
		mLightStickManager.requestInitDevice17();
	}

	public void requestFirmwareVersionB4() {
		mLightStickManager.requestFirmwareVersionB4();
	}

	public void requestFirmwareVersion18() {
		mLightStickManager.requestFirmwareVersion18();
	}

	public void requestFirmwareVersionAndSeatB7() {
		mLightStickManager.requestFirmwareVersionAndSeatB7();
	}

	public void requestFirmwareVersionAndSeat21() {
		mLightStickManager.requestFirmwareVersionAndSeat21();
	}

	/**
	 * Replies to these colour requests are dispatched as TurnOnColorForPinCodeA5 and
	 * TurnOnColorForPinCode15 respectively.
	 */
	public void requestSetColorA5(int color) { mLightStickManager.requestSetColorA5(color);	}
	public void requestSetColor15(int color) {
		mLightStickManager.requestSetColor15(color);
	}

	public void requestColor(int color) {
		mLightStickManager.requestColor(color);
	}

	public void requestAuth(int s1, int s2, int s3, int a1, int a2, int a3, int a4) { mLightStickManager.requestAuth(s1,s2,s3,a1,a2,a3,a4);	}


	public void requestColorNew(int color) {
		mLightStickManager.requestColorNew(color);
	}

	public void requestBrightness(int brightness) {
		mLightStickManager.requestBrightness(brightness);
	}

	public void requestTwiceColor() {
		mLightStickManager.requestTwiceColor();
	}

	public void requestBrightnessNew(int brightness) {
		mLightStickManager.requestBrightnessNew(brightness);
	}

	public void requestRegisterDeviceAD() {
		mLightStickManager.requestRegisterDeviceAD();
	}

	public void requestLightStickSetPauseRF(int msPause) { mLightStickManager.requestLightStickSetPauseRF(msPause); }

	/**
	 * Replies in this group are dispatched as PincodeAD.
	 */
	public void requestRegisterDeviceConfirmAD(int nSeat, int enable) { mLightStickManager.requestRegisterDeviceConfirmAD(nSeat,enable);	}

	public void setSeatData(int seat, int enable, int color) { mLightStickManager.setSeatData(seat,enable,color);}

	public void requestC3() { mLightStickManager.requestC3(); }
	public void requestC6() { mLightStickManager.requestC6(); }
	public void requestC8() { mLightStickManager.requestC8(); }
	public void requestCA() { mLightStickManager.requestCA(); }

	/**
	 * Two overload families exist: one takes a whole StadiumActivity.ConcertAllData, the other a
	 * seat number with a data string. Their replies are dispatched as SetControlC5, SetControlC7
	 * and SetControlC9.
	 */
	public void requestC5(StadiumActivity.ConcertAllData d) { mLightStickManager.requestC5(d); }
	public void requestC7(StadiumActivity.ConcertAllData d) { mLightStickManager.requestC7(d); }
	public void requestC9(StadiumActivity.ConcertAllData d) { mLightStickManager.requestC9(d); }

	public void requestC5(int seat, String data) { mLightStickManager.requestC5(seat,data); }
	public void requestC7(int seat, String data) { mLightStickManager.requestC7(seat,data); }
	public void requestC9(int seat, String data) { mLightStickManager.requestC9(seat,data); }

	public void requestZeroC5(StadiumActivity.ConcertAllData d) { mLightStickManager.requestZeroC5(d); }
	public void requestZeroC7(StadiumActivity.ConcertAllData d) { mLightStickManager.requestZeroC7(d); }
	public void requestZeroC9(StadiumActivity.ConcertAllData d) { mLightStickManager.requestZeroC9(d); }

	public void requestToothBrush1() { mLightStickManager.requestToothBrush1(); }
	public void requestToothBrush2(int c) { mLightStickManager.requestToothBrush2(c); }
	public void requestToothBrush3() { mLightStickManager.requestToothBrush3(); }
	public void requestToothBrush4() { mLightStickManager.requestToothBrush4(); }
	public void requestToothBrush5() { mLightStickManager.requestToothBrush5(); }
	public void requestToothBrush6() { mLightStickManager.requestToothBrush6(); }
	public void requestToothBrush7() { mLightStickManager.requestToothBrush7(); }
	public void requestToothBrush8() { mLightStickManager.requestToothBrush8(); }
	public void requestToothBrush9() { mLightStickManager.requestToothBrush9(); }
	public void requestToothBrush10() { mLightStickManager.requestToothBrush10(); }
	public void requestToothBrush11() { mLightStickManager.requestToothBrush11(); }
	public void requestToothBrush12() { mLightStickManager.requestToothBrush12(); }

	/**
	 * Each text request carries a string and a measurement value. Replies are dispatched as
	 * SetControlE7 through SetControlEF, matching the method's letters.
	 */
	public void requestE7(String szText, int measurement) { mLightStickManager.requestE7(szText, measurement); }
	public void requestE8(String szText, int measurement) { mLightStickManager.requestE8(szText, measurement); }
	public void requestE9(String szText, int measurement) { mLightStickManager.requestE9(szText, measurement); }
	public void requestEA(String szText, int measurement) { mLightStickManager.requestEA(szText, measurement); }
	public void requestEB(String szText, int measurement) { mLightStickManager.requestEB(szText, measurement); }
	public void requestEC(String szText, int measurement) { mLightStickManager.requestEC(szText, measurement); }
	public void requestED(String szText, int measurement) { mLightStickManager.requestED(szText, measurement); }
	public void requestEE(String szText, int measurement) { mLightStickManager.requestEE(szText, measurement); }
	public void requestEF() { mLightStickManager.requestEF(); }

	public void requestRGB(int r, int g, int b) { mLightStickManager.requestRGB(r,g,b); }
	public void requestRGBNew(int r, int g, int b) { mLightStickManager.requestRGBNew(r,g,b); }
	public void requestRGBSM(int red, int green, int blue, int delay, int type) { mLightStickManager.requestRGBSM(red,green,blue,delay,type); }
	public void requestE1(int r, int g, int b, int c) { mLightStickManager.requestE1(r,g,b,c); }
	public void requestE2(int r, int g, int b, int c) { mLightStickManager.requestE2(r,g,b,c); }
	public void requestE3(int r, int g, int b, int c) { mLightStickManager.requestE3(r,g,b,c); }
	public void requestE4(int r, int g, int b, int c) { mLightStickManager.requestE4(r,g,b,c); }
	public void requestE5(int index) { mLightStickManager.requestE5(index); }
	public void requestE6(int r, int g, int b, int method) { mLightStickManager.requestE6(r,g,b,method); }

	public void requestChangeDfuMode(String mac) { mLightStickManager.requestChangeDfuMode(mac); }

	private void registerBondReceiver()
	{
		// Pairing requests and bond-state changes are both delivered to BondStateReceiver, which
		// reports to onBondStateChange for this service.
		final IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
		filter.addAction(BluetoothDevice.ACTION_PAIRING_REQUEST);
		registerReceiver(mBondStateReceiver, filter);
	}

	private void unregisterBondReceiver()
	{
		// Must pair with registerBondReceiver, because Android throws IllegalArgumentException for
		// a receiver that is not registered.
		unregisterReceiver(mBondStateReceiver);
	}

	/**
	 * Used to disable all the notified characteristic
	 */
	private void unregisterNotifications()
	{
		// The list is not cleared here. It is emptied only by resetDeviceInformation once the
		// disconnect completes.
		for (int i = 0; i < mNotifiedCharacteristics.size(); i++)
		{
			requestCharacteristicNotification(mNotifiedCharacteristics.get(i), false);
		}
	}

	/**
	 * Used to send a message to the registered {@link android.os.Handler}.
	 * @param type Type of the message. See {@link MessageType} for available values
	 * @return true if at least one listener is registered, false otherwise.
	 */
	private synchronized boolean sendMessageToListener(int type)
	{
		// Each Handler gets its own Message, because one Message cannot be queued on several
		// targets. obtainMessage stores the type in what.
		if (!mAppListeners.isEmpty())
		{
			for (int i = 0; i < mAppListeners.size(); i++)
			{
				final Message message = mAppListeners.get(i).obtainMessage(type);
				message.sendToTarget();
			}
		}

		// The boolean return is what askConfirmationFor uses to decide whether to confirm on its
		// own.
		return !mAppListeners.isEmpty();
	}

	/**
	 * Used to send a message with additional data to the registered {@link android.os.Handler}.
	 * @param type      Type of the message. See {@link MessageType} for available values
	 * @param content   {@link Object} Additional data linked to the type.
	 * @return true if at least one listener is registered, false otherwise.
	 */
	private synchronized boolean sendMessageToListener(int type, Object content)
	{
		if (!mAppListeners.isEmpty())
		{
			for (int i = 0; i < mAppListeners.size(); i++)
			{
				// content becomes msg.obj, with primitives boxed: MTU_UPDATED carries Integer 253,
				// RWCP_SUPPORTED carries a Boolean, and light-stick replies carry the raw byte[].
				// Handlers must cast obj according to what.
				final Message message = mAppListeners.get(i).obtainMessage(type, content);
				message.sendToTarget();
			}
		}

		return !mAppListeners.isEmpty();
	}

	public class LocalBinder extends Binder
	{
		public OtauBleService getService()
		{
			// Returns the service instance itself, so callers in the same process can call its
			// public methods directly through the binder.
			return OtauBleService.this;
		}
	}

	/***********************************************************************************************
	 *
	 * INTERFACES
	 *
	 **********************************************************************************************/

	@IntDef
	({
			// Source-only IntDef: lint checks values passed where Support is expected, but nothing
			// is enforced at run time.
			Support.NOT_SUPPORTED,
			Support.SUPPORTED,
			Support.DO_NOT_KNOW
	})
	@Retention(RetentionPolicy.SOURCE)
	public @interface Support
	{
		// DO_NOT_KNOW is the value before discovery and after reset. GAIA_SUPPORT and the
		// LIGHTSTICK_*_SUPPORT messages always carry SUPPORTED (1).
		int NOT_SUPPORTED = 0;
		int SUPPORTED = 1;
		int DO_NOT_KNOW = 2;
	}

	@IntDef
	({
			// As with Support, this only guides lint. Handlers receive these as Message.what
			// values.
			MessageType.CONNECTION_STATE_HAS_CHANGED,
			MessageType.GAIA_SUPPORT,
			MessageType.UPGRADE_FINISHED,
			MessageType.UPGRADE_REQUEST_CONFIRMATION,
			MessageType.UPGRADE_STEP_HAS_CHANGED,
			MessageType.UPGRADE_ERROR,
			MessageType.UPGRADE_UPLOAD_PROGRESS,
			MessageType.UPGRADE_SUPPORT,
			MessageType.DEVICE_BOND_STATE_HAS_CHANGED,
			MessageType.RWCP_SUPPORTED,
			MessageType.MTU_SUPPORTED,
			MessageType.TRANSFER_FAILED,
			MessageType.RWCP_ENABLED,
			MessageType.MTU_UPDATED,
			MessageType.SERVICE_NOT_SUPPORT,
			MessageType.LIGHTSTICK_1010_SUPPORT,
			MessageType.LIGHTSTICK_1020_SUPPORT,
			MessageType.LIGHTSTICK_BAND_SUPPORT,
			MessageType.LIGHTSTICK_NOT_SUPPORT,
			MessageType.LightStickControlCommand_LightOn,
			MessageType.LightStickControlCommand_LightOff,
			MessageType.LightStickControlCommand_Brightness,
			MessageType.LightStickControlCommand_ColorEffect,
			MessageType.LightStickControlCommand_Battery16,
			MessageType.LightStickControlCommand_Battery_Response17,
			MessageType.LightStickControlCommand_Firmware18,
			MessageType.LightStickControlCommand_TurnOnColorForPinCode15,
			MessageType.LightStickControlCommand_TurnOnColorForPinCodeA5,
			MessageType.LightStickControlCommand_FirmwareB4,
			MessageType.LightStickControlCommand_Battery_ResponseB3,
			MessageType.LightStickControlCommand_BatteryB2,
			MessageType.LightStickControlCommand_Firmware21,
			MessageType.LightStickControlCommand_FirmwareB7,
			MessageType.LightStickControlCommand_SetSeatC1,
			MessageType.LightStickControlCommand_DelSeatC2,
			MessageType.LightStickControlCommand_GetSeatC3,
			MessageType.LightStickControlCommand_SetControlC5,
			MessageType.LightStickControlCommand_SetControlC7,
			MessageType.LightStickControlCommand_SetControlC9,
			MessageType.LightStickControlCommand_DelControlCB,
			MessageType.LightStickControlCommand_GetControlC6,
			MessageType.LightStickControlCommand_GetControlC8,
			MessageType.LightStickControlCommand_GetControlCA,
			MessageType.LightStickControlCommand_GetControlCC,
			MessageType.RWCP_SUPPORTED,
			MessageType.LightStickControlCommand_SetControlE7,
			MessageType.LightStickControlCommand_SetControlE8,
			MessageType.LightStickControlCommand_SetControlE9,
			MessageType.LightStickControlCommand_SetControlEA,
			MessageType.LightStickControlCommand_SetControlEB,
			MessageType.LightStickControlCommand_SetControlEC,
			MessageType.LightStickControlCommand_SetControlED,
			MessageType.LightStickControlCommand_SetControlEE,
			MessageType.LightStickControlCommand_SetControlEF,
			MessageType.LightStickControlCommand_SetSavePacketA1,
			MessageType.LightStickControlCommand_SetSavePacketA3,
			MessageType.LightStickControlCommand_SetLoadPacketAA,
			MessageType.LightStickControlCommand_SetPlayPacketAC,
			MessageType.LightStickControlCommand_PincodeAD,
			MessageType.LightStickControlCommand_ActivationCheckA0,

	})
	@Retention(RetentionPolicy.SOURCE)
	public @interface MessageType
	{
		// The service events use small values from 0 to 22, while the light-stick reply types
		// below start at 0xFF11, so the two ranges never collide in Message.what.
		int CONNECTION_STATE_HAS_CHANGED = 0;       // There is a change in the connection state
		int GAIA_SUPPORT = 1;                       // A GAIA service is supported
		int UPGRADE_SUPPORT = 2;                    // The service supports firmware update over the air
		int UPGRADE_FINISHED = 3;                   // The firmware update is finished
		int UPGRADE_REQUEST_CONFIRMATION = 4;       // A confirmation is received and should be handle properly.
		int UPGRADE_STEP_HAS_CHANGED = 5;           // The upgrade step is changed
		int UPGRADE_ERROR = 6;                      // An error happened during the update
		int UPGRADE_UPLOAD_PROGRESS = 7;            // The progression of the upload
		int DEVICE_BOND_STATE_HAS_CHANGED = 8;      // The bond state for the device has changed
		int RWCP_SUPPORTED = 9;                     // The ability of the service to upgrade using RWCP
		int RWCP_ENABLED = 10;                      // An update of the RWCP configuration
		int TRANSFER_FAILED = 11;                   // The transfer has failed
		int MTU_SUPPORTED = 12;                     // The MTU request has failed
		int MTU_UPDATED = 13;                       // The new MTU value
		int ACTION_BATTERY_RESIDUAL = 14;
		int ACTION_REQUEST_AD_PIN_REG = 15;          // 스티커에부착된 코드를 입력받는 요구가 발생
		int ACTION_REQUEST_B7_FIRMWARE_VERSION = 16;    // 펌웨어 버젼을 요청
		int ACTION_FIRMWARE_VERSION = 17;

		int SERVICE_NOT_SUPPORT = 18;
		int LIGHTSTICK_1010_SUPPORT = 19;
		int LIGHTSTICK_1020_SUPPORT = 20;
		int LIGHTSTICK_NOT_SUPPORT = 21;
		int LIGHTSTICK_BAND_SUPPORT = 22;

		// Each light-stick value is 0xFF00 plus the command byte it stands for. The byte 0xC3
		// pairs with 0xFFC3, for example, although onReceiveLightStickPacket picks each constant
		// by explicit comparison and not by arithmetic.
		int LightStickControlCommand_LightOn = 0xFF11;
		int LightStickControlCommand_LightOff = 0xFF12;
		int LightStickControlCommand_Brightness = 0xFF13;
		int LightStickControlCommand_ColorEffect = 0xFF14;
		int LightStickControlCommand_Battery16 = 0xFF16;
		int LightStickControlCommand_BatteryB2 = 0xFFB2;

		int LightStickControlCommand_Battery_Response17 = 0xFF17;
		int LightStickControlCommand_Battery_ResponseB3 = 0xFFB3;

		int LightStickControlCommand_Firmware18 = 0xFF18;
		int LightStickControlCommand_FirmwareB4 = 0xFFB4;
		int LightStickControlCommand_Firmware21 = 0xFF21;
		int LightStickControlCommand_FirmwareB7 = 0xFFB7;

		int LightStickControlCommand_TurnOnColorForPinCode15 = 0xFF15;
		int LightStickControlCommand_TurnOnColorForPinCodeA5 = 0xFFA5;

		int LightStickControlCommand_SetSeatC1 = 0xFFC1;
		int LightStickControlCommand_DelSeatC2 = 0xFFC2;
		int LightStickControlCommand_GetSeatC3 = 0xFFC3;

		int LightStickControlCommand_SetControlC5 = 0xFFC5; //개별조명설정
		int LightStickControlCommand_SetControlC7 = 0xFFC7; //콘서트조명설정
		int LightStickControlCommand_SetControlC9 = 0xFFC9; //부가조명설정
		int LightStickControlCommand_DelControlCB = 0xFFCB;

		int LightStickControlCommand_GetControlC6 = 0xFFC6;
		int LightStickControlCommand_GetControlC8 = 0xFFC8;
		int LightStickControlCommand_GetControlCA = 0xFFCA;
		int LightStickControlCommand_GetControlCC = 0xFFCC;

		int LightStickControlCommand_SetControlE7 = 0xFFE7;
		int LightStickControlCommand_SetControlE8 = 0xFFE8;
		int LightStickControlCommand_SetControlE9 = 0xFFE9;
		int LightStickControlCommand_SetControlEA = 0xFFEA;
		int LightStickControlCommand_SetControlEB = 0xFFEB;
		int LightStickControlCommand_SetControlEC = 0xFFEC;
		int LightStickControlCommand_SetControlED = 0xFFED;
		int LightStickControlCommand_SetControlEE = 0xFFEE;
		int LightStickControlCommand_SetControlEF = 0xFFEF;

		int LightStickControlCommand_SetSavePacketA1 = 0xFFA1;
		int LightStickControlCommand_SetSavePacketA3 = 0xFFA3;

		int LightStickControlCommand_SetLoadPacketAA = 0xFFAA;
		int LightStickControlCommand_SetPlayPacketAC = 0xFFAC;
		int LightStickControlCommand_PincodeAD = 0xFFAD;
		int LightStickControlCommand_ActivationCheckA0 = 0xFFA0;
	}
}
