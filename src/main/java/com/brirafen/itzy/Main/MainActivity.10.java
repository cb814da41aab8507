package com.brirafen.itzy.Main;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothProfile;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import com.brirafen.itzy.Common.CustomViews.TextEntryListener;
import com.brirafen.itzy.Common.Utility.Logger;
import com.brirafen.itzy.Connect.ConnectionManager;
import com.brirafen.itzy.Helper.APIClient;
import com.brirafen.itzy.Helper.AnimationHelper;
import com.brirafen.itzy.Helper.CustomJavaScriptListener;
import com.brirafen.itzy.Helper.DownloadHelper;
import com.brirafen.itzy.Helper.GeneralHelper;
import com.brirafen.itzy.R;
import com.brirafen.itzy.gaiaotau.activities.ModelActivity;
import java.security.SecureRandom;

public class MainActivity extends ModelActivity implements
		CustomJavaScriptListener, TextEntryListener {

	private boolean mIsDoingAppVersionCheck = false;

	private String mNewSeatFileVersion;

	boolean isOpenControlView = false;

	boolean isConnected = false;
	boolean isConnectedFully = false;
	private boolean isStartedBleService = false;

	Toast mToast;

	private boolean isDownloadEnd = false;
	private boolean isTwoSecond = false;
	private boolean isDownloadFail = false;

	private class FirmwareInfo {
		private String name;
		private String path;
	}

	private class DownloadConcertSeatsTask extends AsyncTask<Object, Integer, Long> {

		@Override
		protected Long doInBackground(Object... args) {
			long result = -1L;

			try {
				isDownloadFail = false;
				String jsonString;

				Logger.d("MainActivity", "DownloadConcertSeatsTask : use seat link");
				jsonString = DownloadHelper.getInstance(MainActivity.this)
						.fetchDataFromUrl(APIClient.getConcertSeatUrlLink());

				// An empty response counts as a failure but is still passed to doDownload.
				if (jsonString.equalsIgnoreCase("")) {
					isDownloadFail = true;
					result = -1L;
				} else
					result = 0L;
				DownloadHelper.getInstance(MainActivity.this).doDownload(
						jsonString, "seat.json");

			} catch (Exception e) {
				result = -1L;
				isDownloadFail = true;
				e.printStackTrace();
			} finally {
				// Any result other than 0 forces the failure flag, including paths that set it
				// nowhere else.
				if (result != 0)
					isDownloadFail = true;
			}

			return result;
		}

		@Override
		protected void onProgressUpdate(Integer... progress) {
		}

		@Override
		protected void onPostExecute(Long result) {
			isDownloadEnd = true;

			// The download view is hidden here only if isTwoSecond was already set when the task
			// finished.
			if (isTwoSecond) {
				LinearLayout downloadView = (LinearLayout) findViewById(R.id.downloadView);
				downloadView.setVisibility(View.GONE);

				if (isDownloadFail) {
					showAlertView(
							getString(R.string.kSTRING_ALERT_TITLE),
							getString(R.string.kSTRING_INFO_DATA_DOWNLOAD_FAILED),
							MainActivity.this);
				}
			}

			// The seat file version is stored only after a successful download. getControlData
			// runs in either case.
			if (!isDownloadFail) {
				GeneralHelper.getInstance(MainActivity.this).setSeatFileVersion(
						mNewSeatFileVersion);
				Logger.d("MainActivity",
						"setControlDataZero C5_STATE_NEW_JSON_SEAT ");
				getControlData();
			} else {
				Logger.d("MainActivity", "getControlData 11 ");
				getControlData();
			}
		}
	}

	/**
	 * Returns false for a null or empty array. The comparison ignores case, and a null element
	 * throws.
	 */
	public boolean allElementsEqualTo(String[] array, String value) {
		if (array == null || array.length == 0)
			return false;
		for (String str : array) {
			if (!str.equalsIgnoreCase(value))
				return false;
		}
		return true;
	}

	private void checkActivation() {
		// Placeholder values; the device authentication tables go here.
		int table1[][] = new int[10][10];

		int table2[][] = new int[10][10];

		SecureRandom r = new SecureRandom();
		int index0 = r.nextInt(10);
		int index1 = r.nextInt(10);
		int index2 = r.nextInt(10);
		int index3 = r.nextInt(10);
        int index4 = r.nextInt(254) + 1; // 0x01 ~ 0xFE
        int index5 = r.nextInt(3) + 1; // 1 ~ 3

		// The two leading entries are fixed; only the six random values vary, and they are passed
		// to requestAuth in the same order.
		int[] index = {-1,-96,index0,index1,index2,index3,index4,index5} ;// -96 = 0xA0

		// Both table lookups are combined modulo 256. index5 (1 to 3) then selects adding, taking
		// the absolute difference with, or multiplying by index4.
		int final_result = uInt8Sum(table1[index[2]][index[3]], table2[index[4]][index[5]]);
		if (index[7] == 1)
			final_result = (byte) (uInt8Sum(final_result, index[6]) & 0xFF);
		else if (index[7] == 2)
		{
			if (final_result < index[6])
				final_result = (byte) (index[6] - final_result);
			else
				final_result = (byte) (final_result - index[6]);
		}
		else if (index[7] == 3)
			final_result = (byte) (uInt8Multi(final_result, index[6]) & 0xFF);
		else if (index[7] == 4)
		{
			if (final_result < index[6])
				final_result = (byte) (index[6] / final_result);
			else
				final_result = (byte) (final_result / index[6]);

		}

		// The same value is both saved locally and sent, so the two always agree.
		GeneralHelper.getInstance(MainActivity.this).setActivationDeviceSetting(final_result);
		mService.requestAuth(index0, index1, index2, index3, index4, index5, final_result);
	}

	/**
	 * Only the low byte of each argument counts. For example, 200 + 100 = 300 gives 44.
	 */
	private int uInt8Sum(int t1, int t2) {
		int v1 = t1 & 0xFF;
		int v2 = t2 & 0xFF;
		int sum = (v1 + v2) % 256;
		return sum;
	}

	/**
	 * Only the low byte of each argument counts. For example, 16 * 20 = 320 gives 64.
	 */
	public int uInt8Multi(int t1, int t2) {
		int v1 = t1 & 0xFF;
		int v2 = t2 & 0xFF;
		int sum = (v1 * v2) % 256;
		return sum;
	}

	@Override
	protected void onServiceConnected() {
		isStartedBleService = true;
	}

	@Override
	protected void onServiceDisconnected() {
		isStartedBleService = false;
		Logger.d("MainActivity", "MainActivity onServiceDisconnected ");
	}

	@SuppressLint("ShowToast")
	private void onConnectionStateHasChanged(int connectionState) {
		// The raw state is stored first. The disconnected and connected cases then replace it with
		// 0 or 1, while connecting keeps the raw value.
		ConnectionManager.getInstance().setConnectionState(connectionState);
		
		if (connectionState == BluetoothProfile.STATE_DISCONNECTED) {
			// disconnected
			ConnectionManager.getInstance().setConnectionState(0L);
			isConnected = false;
			// isConnectedFully is cleared only here. A new connection sets isConnected alone.
			isConnectedFully = false;
			updateLeftListView();

			// The pending toast is cancelled so older messages do not queue behind the alert.
			if (mToast != null) {
				mToast.cancel();
			}
			
			GeneralHelper.getInstance(this).setDeviceFirmwareVersion(" ");

			closeControlView(true);
			refreshBottomTitle();
			showAlertView(getString(R.string.kSTRING_ALERT_TITLE),
					getString(R.string.kSTRING_DISCONNECTED_DEVICE), this);

		}

		else if (connectionState == BluetoothProfile.STATE_CONNECTING) {
			if (mToast != null)
				mToast.cancel();

			mToast = Toast.makeText(this, R.string.kSTRING_NOW_CONNECTING,
					Toast.LENGTH_SHORT);
			mToast.show();
		} else if (connectionState == BluetoothProfile.STATE_CONNECTED) {
			// connected
			ConnectionManager.getInstance().setConnectionState(1L);
			isConnected = true;
			updateLeftListView();

			if (mToast != null)
				mToast.cancel();

			mToast = Toast.makeText(this,
					getString(R.string.kSTRING_NOW_CONNECTED),
					Toast.LENGTH_SHORT);
			mToast.show();
		}

	}

	private void registBLEService() {

	}

	public void checkFinished() {
	}

	public class UpdateCheckHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {

			// Codes other than 0 to 3 are ignored. Only code 1 clears the version-check flag.
			switch (msg.what) {
			case 0:
				prcessRegistBLEandRefreshUI();
				break;
			case 1: // app update needed
				mIsDoingAppVersionCheck = false;
				showAppUpdateDialog();
				break;
			case 2: // firmware update needed
				Logger.d("MainActivity", "11111RESULT_NEED_FIRMWARE_UPDATE1111");
				showFirmwareUpdateDialog(msg.obj);
				break;

			case 3: // factory firmware update needed
				Logger.d("MainActivity", "11111RESULT_NEED_FACTORY_FIRMWARE_UPDATE1111");
				showFirmwareInitializeUpdateDialog(msg.obj);
				break;
			}
		}
	}

	private final class openControlViewAnimationListener implements
			Animation.AnimationListener {

		@Override
		public void onAnimationStart(Animation animation) {
		}

		@Override
		public void onAnimationRepeat(Animation animation) {
		}

		/**
		 * The title height is read after the first animation ends, so it reflects the laid-out
		 * size. Opening and closing mirror each other over 250 ms.
		 */
		@Override
		public void onAnimationEnd(Animation animation) {

			RelativeLayout top = (RelativeLayout) findViewById(R.id.control_top_layout);
			ImageButton btnOpenCloseControlView = (ImageButton) findViewById(R.id.control_open_button);
			TextView controlViewTitle = (TextView) findViewById(R.id.main_controltitleview);
			ImageView dimView = (ImageView) findViewById(R.id.main_dim_view);

			if (isOpenControlView == true) {
				int viewHeight = controlViewTitle.getHeight();

				AnimationHelper.getInstance().moveAnimation(top, 0, 0, 0,
						viewHeight, 250);
				AnimationHelper.getInstance().rotateAnimation(
						btnOpenCloseControlView, 0.0f, 180.0f, 250);
				AnimationHelper.getInstance().alphaAnimation(controlViewTitle,
						false, 250);
				AnimationHelper.getInstance().alphaAnimation(
						findViewById(R.id.control_mask_imageview), false, 250);
				AnimationHelper.getInstance().alphaAnimation(dimView, true, 250);
			} else {
				int viewHeight = controlViewTitle.getHeight();

				AnimationHelper.getInstance().moveAnimation(top, 0, 0,
						viewHeight, 0, 250);
				AnimationHelper.getInstance().rotateAnimation(
						btnOpenCloseControlView, 180.0f, 0.0f, 250);
				AnimationHelper.getInstance().alphaAnimation(controlViewTitle,
						true, 250);
				AnimationHelper.getInstance().alphaAnimation(
						findViewById(R.id.control_mask_imageview), true, 250);
				AnimationHelper.getInstance().alphaAnimation(dimView, false,
						250);
			}
		}
	}

}
