package com.talbemex.dms.imported.resolver;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;

import com.talbemex.dms.internal.resolver.TalbemexResolver;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Locale;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *  The DeviceInfo class collects information about the Device and Application
 *  that is required by the Product Resolver and Resolver Metrics
 */
public class DeviceInfo {
  /**
   * Used as the encoding key for the device id only when the package name is null or empty.
   */
  private static final String DEVICEID_HASHKEY = "649091556682846";
  private static final String Device_Id_File = "device.id";

  private final Context mContext;

  private String mAppName = null;
  private String mAppVersion = null;
  private String mSdkVersion = null;

  /**
   * Constructor
   * @param context App Context
   */
  public DeviceInfo(Context context) {
    mContext = context;
  }

  /**
   * Resets name and version to "Unknown" on every call, so a failed lookup never leaves values
   * from an earlier call. Until this runs, all three getters return null.
   */
  public void getAppInfo() {
    String versionName;
    mAppName = "Unknown";
    mAppVersion = "Unknown";
    try {
      String packageName = mContext.getPackageName();
      PackageManager manager = mContext.getPackageManager();
      if (packageName != null && manager != null) {
        PackageInfo info = manager.getPackageInfo(packageName, 0);
        versionName = info.versionName;
        if (versionName != null){
          mAppVersion = versionName;
        }

        ApplicationInfo appInfo = manager.getApplicationInfo(packageName, 0);
        if (appInfo != null) {
          mAppName = manager.getApplicationLabel(appInfo).toString();
        }
      }

    } catch (PackageManager.NameNotFoundException e) {
      e.printStackTrace();
    }

    // The SDK version is assigned only here, so getSdkVersion() depends on getAppInfo() having run
    // first.
    mSdkVersion = "2.11";
  }

  /**
   * Get the app name
   * @return The app name
   */
  public String getAppName() {
    return mAppName;
  }

  /**
   * Get the app version
   * @return The app version
   */
  public String getAppVersion() {
    return mAppVersion;
  }

  /**
   * Get the SDK version
   * @return The SDK version
   */
  public String getSdkVersion() {
    return mSdkVersion;
  }


  /**
   * Returns the id stored in the app's private "device.id" file, or creates and stores a random
   * UUID. The result is never null. If the write fails, a new id is made on the next call.
   */
  private String getDeviceId(){
    String deviceId = null;

    File deviceIdFile = mContext.getFileStreamPath(Device_Id_File);

    FileReader fileReader;
    try {
      fileReader = new FileReader(deviceIdFile);
      char[] chars = new char[(int) deviceIdFile.length()];
      int n = fileReader.read(chars);
      // A short read discards the stored id and a new one is generated. UUID text is ASCII, so its
      // char count equals the file's byte length.
      if (n == deviceIdFile.length()){
        deviceId = new String(chars, 0, n);
      }
      fileReader.close();
    } catch (IOException e) {
      //ignore... we'll create a new one.
    }

    if (deviceId == null){
      deviceId = UUID.randomUUID().toString();
      FileWriter fileWriter = null;
      try {
        fileWriter = new FileWriter(deviceIdFile, false);
        fileWriter.write(deviceId);
        fileWriter.close();
      } catch (IOException e) {
        //Ignore. Not essential to save.
        if (fileWriter != null) {
          try {
            fileWriter.close();
          } catch (IOException ignored) {
            // Nothing more to do.
          }
        }
      }
    }

    return deviceId;
  }

  /**
   *  Populates a JSON Object with Device Info
   * @param isMetricsInfo Whether or not this device info is being sent to metrics
   * @return The JSON Object populated with Device Info
   */
  public JSONObject buildDeviceInfo(boolean isMetricsInfo) {
    JSONObject jObj = new JSONObject();
    Resources resources = mContext.getResources();
    // Must run before the getters and mAppName/mAppVersion are read below.
    this.getAppInfo();  // Get App Name, App Version, and SDK Version

    String appId = mContext.getPackageName();
    if (appId == null || appId.isEmpty()){
      appId = DEVICEID_HASHKEY;
    }

    String id = getDeviceId();
    if (id == null) {
      id = "None";
    } else {
      // The stored UUID is not sent as is. Only its TalbemexEncoder SHA256 form, keyed by appId,
      // goes into the JSON, so the same device gives different identifiers to different packages.
      id = TalbemexEncoder.encodeString(id, appId, TalbemexEncoder.ALGORITHM_TYPE.SHA256);
    }

    Configuration config = resources.getConfiguration();
    Locale deviceLocale = config.locale;


    String manufacturer;
    String modelName;
    String systemName;

    manufacturer = Build.MANUFACTURER;
    if (manufacturer == null) {
      manufacturer = "None";
    }

    modelName = Build.MODEL;
    if (modelName == null) {
      modelName = "None";
    }

    systemName = "Android";

    String systemVersion = Integer.toString(Build.VERSION.SDK_INT);

    try {
      jObj.put("DeviceIdentifier", id);
      jObj.put("SystemName", systemName);
      jObj.put("SystemVersion", systemVersion);
      jObj.put("Manufacturer", manufacturer);
      jObj.put("Model", modelName);

      // Metrics payloads carry SDK, app id and user fields. Resolver payloads carry empty location
      // fields and the locale instead.
      if (isMetricsInfo) {
          jObj.put("MobileSDKVersion", getSdkVersion());
        jObj.put("AppId", appId);

        String userName = TalbemexResolver.getUser();
        // Falls back to the app label when no resolver user is set or it is empty.
        if (userName != null && !userName.equals("")) {
          jObj.put("ResolverSDKUser", userName);
        } else {
          jObj.put("ResolverSDKUser", getAppName());
        }
      } else {
        jObj.put("Latitude", "");
        jObj.put("Longitude", "");
        jObj.put("Language", deviceLocale);
      }

      jObj.put("AppName", mAppName);
      jObj.put("AppVersion", mAppVersion);

    } catch (JSONException e) {
      e.printStackTrace();
    }

    return jObj;
  }
}
