package com.brirafen.itzy.Main;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.res.AssetManager;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.brirafen.itzy.Common.CustomViews.Left_ListView_Adapter;
import com.brirafen.itzy.Common.CustomViews.TextEntryListener;
import com.brirafen.itzy.Common.Utility.Logger;
import com.brirafen.itzy.Helper.AndroidBridge;
import com.brirafen.itzy.Helper.AnimationHelper;
import com.brirafen.itzy.Helper.CustomJavaScriptListener;
import com.brirafen.itzy.Helper.DownloadHelper;
import com.brirafen.itzy.Helper.GeneralHelper;
import com.brirafen.itzy.Helper.WebViewClientImpl;
import com.brirafen.itzy.Image.PacketTestActivity;
import com.brirafen.itzy.R;
import com.brirafen.itzy.Skin.SkinImage;
import com.brirafen.itzy.gaiaotau.activities.ModelActivity;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.install.InstallState;
import com.google.android.play.core.install.InstallStateUpdatedListener;
import com.google.android.play.core.install.model.AppUpdateType;
import com.google.android.play.core.install.model.InstallStatus;
import com.google.android.play.core.install.model.UpdateAvailability;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends ModelActivity implements CustomJavaScriptListener, TextEntryListener {

  float leftViewWidth;
  boolean isFirstLaunched;
  private InstallStateUpdatedListener installStateUpdatedListener;

  private RelativeLayout controlView;
  private RelativeLayout baseView;
  Context mContext;
  int isThirdLoad;
  private Left_ListView_Adapter leftListAdapter;
  private ListView leftListView;
  private WebView mWebView;

  boolean isPush;
  boolean isConnected;
  int colorValue;
  int brightnessValue;
  int skinIdx;

  private boolean fromMenu;
  private AppUpdateManager appUpdateManager;

  private View.OnTouchListener controlTouchListener;
  private View.OnTouchListener touchPosterListener;
  private View.OnTouchListener touchListener;

  /**
   * This only reads isConnected. Because it sets view text, it must be called on the UI thread.
   */
  public void refreshBottomTitle() {

    TextView title = findViewById(R.id.main_controltitleview);

    title.setText(isConnected ? getString(R.string.kSTRING_CONTROL_CONNECTED) : getString(R.string.kSTRING_CONTROL_DISCONNECTED));

  }

  private void checkInAppUpdateOnResume() {

    // The update check runs only when the stored setting equals exactly 1.
    if (GeneralHelper.getInstance(this).getAppUseInAppUpdateUpdate() == 1) {

      if (appUpdateManager != null) {

        appUpdateManager
                .getAppUpdateInfo()
                .addOnSuccessListener(new OnSuccessListener<AppUpdateInfo>() {
                  @Override
                  public void onSuccess(AppUpdateInfo appUpdateInfo) {
                    // An immediate update that was already started is resumed here, so leaving the
                    // app and coming back does not skip it. All update flows share request code
                    // 530.
                    if (appUpdateInfo.updateAvailability() == UpdateAvailability.DEVELOPER_TRIGGERED_UPDATE_IN_PROGRESS) {
                      try {
                        appUpdateManager.startUpdateFlowForResult(
                                appUpdateInfo,
                                AppUpdateType.IMMEDIATE,
                                // The current activity making the update request.
                                MainActivity.this,
                                // Include a request code to later monitor this update request.
                                530);
                      } catch (IntentSender.SendIntentException e) {
                        e.printStackTrace();
                      }
                    }
                  }
                });
      }
    }
  }

  /**
   * This creates appUpdateManager. checkNewAppVersionState dereferences it without a null check,
   * so it must run after this method.
   */
  private void checkInAppUpdate() {
    // 1. Instantiates an app update manager
    appUpdateManager = AppUpdateManagerFactory.create(this);
    Task<AppUpdateInfo> appUpdateInfoTask = appUpdateManager.getAppUpdateInfo();
    // listener that offers a restart once the update is downloaded
    installStateUpdatedListener = new InstallStateUpdatedListener() {
      @Override
      public void onStateUpdate(InstallState state) {
        if (state.installStatus() == InstallStatus.DOWNLOADED) {
          popupSnackbarForCompleteUpdateAndUnregister();
        }
      }
    };
    // 2. check update available
    appUpdateInfoTask.addOnSuccessListener((AppUpdateInfo appUpdateInfo) -> {
      if (appUpdateInfo.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE) {
        // Request the update.
        if (appUpdateInfo.isUpdateTypeAllowed(AppUpdateType.IMMEDIATE)) {
          Toast.makeText(this, "isUpdateTypeAllowed[IMMEDIATE]", Toast.LENGTH_LONG).show();
          startAppUpdateImmediate(appUpdateInfo);
        } else if (appUpdateInfo.isUpdateTypeAllowed(AppUpdateType.FLEXIBLE)) {
          Toast.makeText(this, "isUpdateTypeAllowed[FLEXIBLE]", Toast.LENGTH_LONG).show();
          startAppUpdateImmediate(appUpdateInfo);
        }
      } else {
        // Permissions are checked here only when no update is available. When an update flow
        // starts, this path does not request them.
        checkAppPermissions();
      }
    });
  }

  private void startAppUpdateImmediate(AppUpdateInfo appUpdateInfo) {
    try {
      appUpdateManager.startUpdateFlowForResult(appUpdateInfo, AppUpdateType.IMMEDIATE, this, 530);
    } catch (IntentSender.SendIntentException e) {
      e.printStackTrace();
    }
  }

  private void startAppUpdateFlexible(AppUpdateInfo appUpdateInfo) {
    try {
      appUpdateManager.startUpdateFlowForResult(appUpdateInfo, AppUpdateType.FLEXIBLE, this, 530);
    } catch (IntentSender.SendIntentException e) {
      e.printStackTrace();
      // The flow failed to start, so no download will follow and the listener is removed.
      unregisterInstallStateUpdListener();
    }
  }

  /* Displays the snackbar notification and call to action. */

  private void popupSnackbarForCompleteUpdateAndUnregister() {
    // LENGTH_INDEFINITE keeps the bar up until the action is tapped or it is dismissed. The
    // listener is removed right after showing it because the download has already finished.
    Snackbar snackbar = Snackbar.make(getWindow().getDecorView().findViewById(android.R.id.content), "An update has just been downloaded.", Snackbar.LENGTH_INDEFINITE);
    snackbar.setAction("RESTART", new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        // completeUpdate installs the downloaded update and restarts the app.
        appUpdateManager.completeUpdate();
      }
    });
    snackbar.show();
    unregisterInstallStateUpdListener();
  }

  /* Checks that the update is not stalled. */

  private void checkNewAppVersionState() {
    // The two checks are independent, so both can fire for the same info.
    appUpdateManager.getAppUpdateInfo().addOnSuccessListener(appUpdateInfo -> {
      //FLEXIBLE: If the update is downloaded but not installed, notify the user to complete the update.
      if (appUpdateInfo.installStatus() == InstallStatus.DOWNLOADED) {
        popupSnackbarForCompleteUpdateAndUnregister();
      }
      //IMMEDIATE: If the update is already started but not finished, resume the update.
      if (appUpdateInfo.updateAvailability() == UpdateAvailability.DEVELOPER_TRIGGERED_UPDATE_IN_PROGRESS) {
        startAppUpdateImmediate(appUpdateInfo);
      }
    });
  }

  private void unregisterInstallStateUpdListener() {
    // Either field can be null before checkInAppUpdate runs, and in that case this does nothing.
    if (appUpdateManager != null && installStateUpdatedListener != null) appUpdateManager.unregisterListener(installStateUpdatedListener);
  }

  private void showYoutubeBackground() {


    // This is posted to the UI thread so the method can be called from any thread before it
    // touches views.
    runOnUiThread(new Runnable() {
      @Override
      public void run() {

        String videoSkinDownload = GeneralHelper.getInstance(MainActivity.this).getVideoSkinDownload();
        ImageView imageViewVideo = (ImageView) findViewById(R.id.video_imageView);

        if (videoSkinDownload != "") {
          // 다운로드된 스킨 설정
          Glide.with(mContext).load(videoSkinDownload).skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE).into(imageViewVideo);

        } else {
          Glide.with(mContext).load(R.drawable.video_img).skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE).into(imageViewVideo);

        }
      }
    });
  }


  private void showMainBackground() {
    runOnUiThread(new Runnable() {
      @Override
      public void run() {
        String mainSkinDownload = GeneralHelper.getInstance(MainActivity.this).getMainSkinDownload();
        if (mainSkinDownload != "") {

          // 다운로드된 스킨 설정
          ImageView imageViewMain = (ImageView) findViewById(R.id.bg_imageview);
          Glide.with(mContext).load(mainSkinDownload).skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE).into(imageViewMain);

        } else {

          ImageView imageViewMain = (ImageView) findViewById(R.id.bg_imageview);
          Glide.with(mContext).load(R.drawable.bg_skin_image).skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE).into(imageViewMain);

        }
      }
    });


  }


  public void refreshSkin() {

    GeneralHelper helper = GeneralHelper.from(this);
    int getSkinIdx  = helper.getCurrentSkinIdx();
    boolean isChangeSkin = helper.getChangeSkin();

    // The first three calls always reload, because isThirdLoad counts each reload. After that a
    // call reloads only when the stored skin index differs from the last one applied or the change
    // flag is set. The flag is cleared on both paths, so one change request causes exactly one
    // reload.
    if (isThirdLoad >= 3 && skinIdx == getSkinIdx && !isChangeSkin) {
      helper.setChangeSkin(false);
      return;
    } else {
      isThirdLoad++;
      helper.setChangeSkin(false);

      skinIdx = getSkinIdx;
    }


    final ImageView img = (ImageView) findViewById(R.id.bg_imageview);
    final ImageButton btn = findViewById(R.id.main_navi_left_button);

    Logger.d("skinIdx", (skinIdx + ""));

    showYoutubeBackground();

    // A negative index skips member skins entirely and shows the main background, either the
    // downloaded one or the bundled default.
    if (skinIdx < 0) {
      showMainBackground();
      return;
    } else {
      //멤버 스킨은 다운로드 적용을 한다.
      showYoutubeBackground();

      JSONObject jsonObject = DownloadHelper.getInstance(this).loadSkinMetaData("members_skin_version.json");
      Boolean isDownloadedSkin = GeneralHelper.getInstance(this).getMemberSkinDownload();

      if (jsonObject != null && isDownloadedSkin) {

        // 다운로드 된 데이터에 현재 데이터가 있는지 확인
        // 있다면 다운로드된 데이터를 적용한다.
        int imageLength = 0;
        try {

          // If "images" is missing, imageLength stays 0, the loop is skipped, and the main
          // background is shown instead.
          imageLength = jsonObject.getJSONArray("images").length();
        } catch (JSONException e1) {
          e1.printStackTrace();
          showMainBackground();
        }

        for (int i = 0; i < imageLength; i++) {
          Logger.d("MainActivity","다운로드 확인 : "+i);
          try {
            JSONObject member = jsonObject.getJSONArray("images").getJSONObject(i).getJSONObject("member");
            String memberName = (String) member.get("name");
            // The "order" value must be stored as a JSON integer, since the cast accepts nothing
            // else.
            int memberOrder = (Integer) member.get("order");

            // The first entry whose order equals skinIdx wins and the method returns. If no entry
            // matches, bg_imageview keeps whatever it showed before.
            if (skinIdx == memberOrder) {
              String bgImage = jsonObject.getJSONArray("images").getJSONObject(i).getString("backgroundName");

              // When backgroundName is empty, the method still returns after a match and leaves
              // the background unchanged.
              if (bgImage != null && bgImage.length() > 0) {
                Glide.with(this).load("file://" + getFilesDir() + "/" + bgImage).skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE).into(img);
                Logger.d("MainActivity","load from local disk");
              }

              return;
            }
          } catch (JSONException e) {
            e.printStackTrace();
            // A bad entry shows the main background, but the loop continues, so a later matching
            // entry can still replace it.
            showMainBackground();
          }
        }
      } else {

        //다운로드된 파일이 없으면 기존 파일을 적용한다.
        AssetManager am = this.getAssets();

        // skinIdx is never negative here, so the conditional passes it through unchanged.
        SkinImage mainBackgroundImage = GeneralHelper.getInstance(this).getAssetFolderFile("background", ((skinIdx > 0)? skinIdx : 0));
        if (mainBackgroundImage != null) {
          try {
            InputStream is = am.open(mainBackgroundImage.filePath);
            Drawable d = Drawable.createFromStream(is, null);
            img.setImageDrawable(d);
          } catch (IOException e) {
            e.printStackTrace();
          }
        } else {
          showMainBackground();
        }
        Logger.d("MainActivity","load from resource");
      }
    }
  }

  /**
   * 메인 테마 설정. 다운로드 경로를 체크해서 있으면 다운로드된 배경화면을 적용하고 없다면 온보딩 기본 배경화면을 돌린다.
   */
  private void setMainSkinBackground() {
    // Any failure, including a metadata file without "backgroundName", falls back to the bundled
    // default drawable.
    try {
      JSONObject jsonObject = DownloadHelper.getInstance(this).loadSkinMetaData("main_skin_version.json");
      final ImageView imageView = (ImageView) findViewById(R.id.bg_imageview);
      if (jsonObject != null) {
        String fileName = jsonObject.getString("backgroundName");

        File file = new File(getFilesDir(), "main_skin_version.json");
        if (file.exists()) {
          Glide.with(mContext).load("file://" + mContext.getFilesDir().getPath() + "/" + fileName).skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE).into(imageView);
        } else {
          file.delete();

          int selectedIdx = GeneralHelper.from(this).getCurrentSkinIdx();
          // Indexes of 0 or below all map to asset index 0.
          SkinImage mainBackgroundImage = GeneralHelper.getInstance(this).getAssetFolderFile("background", ((selectedIdx > 0)? selectedIdx : 0));
          if (mainBackgroundImage != null) {
            AssetManager am = this.getAssets();
            try {
              InputStream is = am.open(mainBackgroundImage.filePath);
              Drawable d = Drawable.createFromStream(is, null);
              imageView.setImageDrawable(d);
            } catch (IOException e) {
              e.printStackTrace();
            }
          } else {
            imageView.setImageResource(R.drawable.bg_skin_image);
          }
        }
      } else {

        // json 파일 없을때
        int selectedIdx = GeneralHelper.from(this).getCurrentSkinIdx();
        SkinImage mainBackgroundImage = GeneralHelper.getInstance(this).getAssetFolderFile("background", ((selectedIdx > 0)? selectedIdx : 0));
        if (mainBackgroundImage != null) {
          AssetManager am = this.getAssets();
          try {
            InputStream is = am.open(mainBackgroundImage.filePath);
            Drawable d = Drawable.createFromStream(is, null);
            imageView.setImageDrawable(d);
          } catch (IOException e) {
            e.printStackTrace();
          }
        } else {
          imageView.setImageResource(R.drawable.bg_skin_image);
        }
      }
    } catch (Exception e) {
      final ImageView imageView = (ImageView) findViewById(R.id.bg_imageview);
      imageView.setImageResource(R.drawable.bg_skin_image);
      e.printStackTrace();
    }

  }


  public void updateLeftListView() {

    // The adapter is rebuilt so that rows depending on isConnected are redrawn. The item click
    // listener belongs to the ListView, so it survives the new adapter.
    runOnUiThread(new Runnable() {
      @Override
      public void run() {
        leftListAdapter = new Left_ListView_Adapter(getApplicationContext(), (isConnected));
        leftListView = (ListView) findViewById(R.id.left_listview);
        leftListView.setAdapter(leftListAdapter);
      }
    });


  }

  @Override
  public void onWindowFocusChanged(boolean b) {
    super.onWindowFocusChanged(b);
    // View sizes are zero until layout has run. The first window focus is used as the point where
    // measurements exist, and they are taken only once. Later size changes do not update them.
    if (isFirstLaunched == false) {
      isFirstLaunched = true;
      getRelativeLayoutInfo();
      checkHomeLightModeUI();
    }
  }

  private void getRelativeLayoutInfo() {

    // Control Layout y 값(높이) 설정
    RelativeLayout controlTopLayout = (RelativeLayout) findViewById(R.id.control_top_layout);
    // This places the control panel so that only its top strip shows at the bottom of the base
    // view. For example, 1920 - 200 gives y = 1720.
    controlView.setY((float) (baseView.getHeight() - controlTopLayout.getHeight()));

    RelativeLayout leftLayout = (RelativeLayout) findViewById(R.id.left_layout);
    // Cached once. This value is not refreshed when focus changes again.
    leftViewWidth = (float) leftLayout.getWidth();
    Logger.d("MainActivity", "leftviewWidth : " + leftViewWidth);
  }

  public void initListView() {

    leftListAdapter = new Left_ListView_Adapter(getApplicationContext(), (isConnected));
    leftListView = (ListView) findViewById(R.id.left_listview);
    leftListView.setAdapter(leftListAdapter);
    leftListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        // Positions follow the row order in Left_ListView_Adapter, so reordering its rows requires
        // changing this mapping. Row 0 disconnects when connected and starts the permission and
        // connect flow otherwise.
        if (i == 0) {
          if (isConnected) {

            AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this, R.style.AlertDialogTheme);
            builder.setMessage(getString(R.string.kSTRING_QUESTION_DISCONNECT))
                    .setCancelable(false)
                    .setPositiveButton(getString(R.string.kSTRING_ALERT_YES),
                            new DialogInterface.OnClickListener() {
                              public void onClick(DialogInterface dialog, int id) {
                                mService.disconnectDevice();
                                // The stored last device is cleared together with the disconnect.
                                GeneralHelper.from(MainActivity.this).setLastDevice(null);
                              }
                            })
                    .setNegativeButton(getString(R.string.kSTRING_ALERT_NO),
                            new DialogInterface.OnClickListener() {
                              public void onClick(DialogInterface dialog, int id) {
                              }
                            });
            AlertDialog alert = builder.create();
            alert.show();

          } else {
            fromMenu = true;
            checkPermission();
          }
        } else if (i == 1) {
          openSkinActivity();
        } else if (i == 2) {
          doBattery(GeneralHelper.BatteryCheckType.BatteryCheckType_Menu);
        } else if (i == 3) {
          doBattery(GeneralHelper.BatteryCheckType.BatteryCheckType_Menu_Place);
        } else if (i == 4) {
          doBattery(GeneralHelper.BatteryCheckType.BatteryCheckType_Menu_Firmware);
        } else if (i == 5) {
          openQnaActivity();
        } else if (i == 6) {
          openSettingsActivity();
        }
      }
    });

    leftListAdapter.notifyDataSetChanged();

  }

  private void showPacketTest() {

    Log.e("MainActivity", "cmd : 패킷을 보내보자");

    Intent intent = new Intent(this, PacketTestActivity.class);
    startActivity(intent);
  }

  public void initWebView() {

    final RelativeLayout posterLayout = (RelativeLayout) findViewById(R.id.poster_layout);
    posterLayout.setVisibility(View.GONE);

    mWebView = findViewById(R.id.webview);
    mWebView.setOnTouchListener(touchPosterListener);
    mWebView.getSettings().setJavaScriptEnabled(true);
    mWebView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);


    AndroidBridge androidBridge = new AndroidBridge(mWebView, this);
    androidBridge.setCustomJavascriptListener(this);

    // A scale of 1 together with overview mode and a wide viewport makes the page zoom out to fit
    // the screen width.
    mWebView.setInitialScale(1);
    mWebView.getSettings().setLoadWithOverviewMode(true);
    mWebView.getSettings().setUseWideViewPort(true);
    mWebView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
    mWebView.setScrollbarFadingEnabled(false);

    mWebView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.TEXT_AUTOSIZING);

    // The bridge is visible to page scripts as window.Android. It only works because JavaScript is
    // enabled above.
    mWebView.addJavascriptInterface(androidBridge, "Android");
    WebViewClientImpl webViewClient = new WebViewClientImpl(this);
    mWebView.setWebViewClient(webViewClient);
    mWebView.setWebChromeClient(new WebChromeClient() {
      /**
       * @param view    WebView 객체
       * @param url     javascript에서 호출한 alert 의 전체 URL이 담긴 String
       * @param message javascript에서 호출한 alert에서 정의한 Message String
       * @param result  alert를 Confirm하는 JsResult 객체
       * @return true   여기서 WebChromeClient 에서 기본으로 return하는 false를 true 로 바꿔서 변경 처리한다.
       */
      @Override
      public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {

        new AlertDialog.Builder(MainActivity.this, R.style.AlertDialogTheme)
                .setTitle(getString(R.string.kSTRING_ALERT_TITLE))
                .setMessage(message)
                .setPositiveButton(android.R.string.ok,
                        new DialogInterface.OnClickListener() {
                          public void onClick(DialogInterface dialog, int which) {
                            result.confirm(); // 웹뷰의 서버에 해당 알럿 창을 읽었다고 전달함 ( 필수 사항 )
                          }
                        })
                .setCancelable(false)
                .create()
                .show();
        // Returning true tells the WebView the app handles the alert. The page's script stays
        // blocked until result.confirm() runs, and the dialog cannot be cancelled, so OK is the
        // only way out and always confirms.
        return true;
      }

    });

  }

  public void initBaseView() {
    baseView = (RelativeLayout) findViewById(R.id.base_layout);
    baseView.setOnTouchListener(touchListener);

    ImageView dimView = (ImageView) findViewById(R.id.main_dim_view);
    AnimationHelper.getInstance().alphaAnimation(dimView, false, 0);

  }


  public void initControlView() {
    controlView = (RelativeLayout) findViewById(R.id.control_layout);
    controlView.setOnTouchListener(controlTouchListener);

    controlView.setVisibility(View.INVISIBLE);

    SeekBar colorSlider = (SeekBar) findViewById(R.id.control_color_slider);
    colorSlider.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
      //진행되고 있는 중-변경되고 있는 중
      @Override
      public void onProgressChanged(SeekBar seekBar, int progress, boolean b) {
        // A request is sent only when the value differs from the last one sent. The fromUser flag
        // is ignored, so setProgress called from code also sends a request. Because colorValue
        // starts at 0, an initial move to 0 sends nothing.
        if (seekBar != null && colorValue != progress) {
          colorValue = progress;
          // call api
          mService.requestColorNew(progress);
          Logger.d("MainActivity", "colorSlider > onProgressChanged : " + progress);
        }
      }

      @Override
      public void onStartTrackingTouch(SeekBar seekBar) {

      }

      //막 멈추고 난 후
      @Override
      public void onStopTrackingTouch(SeekBar seekBar) {

      }
    });

    SeekBar brightnessSlider = (SeekBar) findViewById(R.id.control_brightness_slider);
    brightnessSlider.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
      //진행되고 있는 중-변경되고 있는 중
      @Override
      public void onProgressChanged(SeekBar seekBar, int progress, boolean b) {
        // This follows the same rule as the color slider: only a changed value is sent, whether it
        // comes from the user or from code.
        if (seekBar != null && brightnessValue != progress) {
          brightnessValue = progress;
          // call api
          mService.requestBrightnessNew(progress);
          Logger.d("MainActivity", "colorSlider > onProgressChanged : " + progress);
        }
      }

      @Override
      public void onStartTrackingTouch(SeekBar seekBar) {

      }

      //막 멈추고 난 후
      @Override
      public void onStopTrackingTouch(SeekBar seekBar) {

      }
    });


    Switch pushSwitch = (Switch) findViewById(R.id.main_push_switch);
    pushSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
        isPush = b;
        Logger.d("MainActivity", "푸시 알림 : " + isPush);

        if (isPush) {

        } else {

        }
      }
    });

  }

}
