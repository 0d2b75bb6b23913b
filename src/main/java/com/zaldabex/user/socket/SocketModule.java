/*
 * Bridges native Android features to React Native JavaScript under the module name "Socket":
 * starting and stopping SocketService, posting events on the default EventBus, place, address,
 * direction and distance lookups through AwsUtils, a phone-number hint picker, Play Store in-app
 * updates, a SHA-512 payment signature and notifications that bring MainActivity forward. Most
 * lookups share one path: call AwsUtils, cast the response to Gson's LinkedTreeMap, read its
 * "data" map and resolve the promise with a WritableMap. The phone picker spans two calls linked
 * by phoneCallback and request code 120.
 */
package com.zaldabex.user.socket;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.core.app.TaskStackBuilder;

import com.facebook.react.bridge.ActivityEventListener;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.BaseActivityEventListener;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.credentials.Credential;
import com.google.android.gms.auth.api.credentials.HintRequest;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.install.InstallState;
import com.google.android.play.core.install.InstallStateUpdatedListener;
import com.google.android.play.core.install.model.AppUpdateType;
import com.google.android.play.core.install.model.InstallStatus;
import com.google.android.play.core.install.model.UpdateAvailability;
import com.google.android.play.core.tasks.OnSuccessListener;
import com.google.android.play.core.tasks.Task;
import com.google.gson.Gson;
import com.google.gson.internal.LinkedTreeMap;
import com.zaldabex.user.MainActivity;
import com.zaldabex.user.PaymentUtils;
import com.zaldabex.user.R;
import com.zaldabex.user.lambda.AwsUtils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import javax.annotation.Nullable;

import org.greenrobot.eventbus.EventBus;

public class SocketModule extends ReactContextBaseJavaModule {
  public static final String REACT_CLASS = "Socket";
  /**
   * Static, so every instance and the static helpers share the context of the most recently built
   * module; emitDeviceEvent and sendNotification need a module to have been constructed first.
   */
  private static ReactApplicationContext reactContext;
  private  AwsUtils awsUtils;
  /**
   * Pending promise of the phone hint picker. requestPhoneNumbers sets it and
   * mActivityEventListener settles it. A second request replaces it, so only the latest caller is
   * answered.
   */
  private Promise phoneCallback;


  public SocketModule(ReactApplicationContext context) {
    super(context);
    reactContext = context;
    awsUtils = new AwsUtils(context);

    // Without this registration the hint picker's result under request code 120 would never reach
    // phoneCallback.
    reactContext.addActivityEventListener(mActivityEventListener);
  }


  /**
   * Read once by React Native and exposed to JavaScript as constants on the module object.
   */
  public Map<String, Object> getConstants() {
    final Map<String, Object> constants = new HashMap<>();
    constants.put("EXAMPLE_CONSTANT", "example");

    return constants;
  }

  @ReactMethod
  public void setDataDogLogger() {
  }

  @ReactMethod
  public void exampleMethod() {
  }

  @ReactMethod
  public void requestPhoneNumbers(Promise promise) {
    // Stored before the picker launches because the answer arrives later in onActivityResult, not
    // from this call.
    phoneCallback = promise;

    GoogleApiClient mGoogleApiClient = new GoogleApiClient.Builder(reactContext)
      .addApi(Auth.CREDENTIALS_API)
      .build();


    // Asks only for phone-number identifiers, so the credential id read back later is the chosen
    // phone number.
    HintRequest hintRequest = new HintRequest.Builder().setPhoneNumberIdentifierSupported(true).build();

    PendingIntent intent = Auth.CredentialsApi.getHintPickerIntent(mGoogleApiClient, hintRequest);
    try {
      if (reactContext.getCurrentActivity() != null) {
        // Request code 120 must match the value checked in mActivityEventListener, or the result
        // is dropped.
        Objects.requireNonNull(reactContext.getCurrentActivity()).startIntentSenderForResult(intent.getIntentSender(), 120, null, 0, 0, 0);
      } else {
        // phoneCallback still holds this promise, but it is settled here because no result will
        // ever arrive.
        promise.reject("NO_ACTIVITY", "There is no activity to show the phone number picker");
      }

    } catch (IntentSender.SendIntentException e) {
      promise.reject(e);
    }

  }

  @ReactMethod
  public void startService(String socketUrl) {
    Intent serviceIntent = new Intent(reactContext, SocketService.class);
    serviceIntent.putExtra("socketUrl", socketUrl);
    // A service that is already running is left alone, so a new socketUrl is not delivered to it
    // by this call.
    if (!isMyServiceRunning(reactContext, SocketService.class)) {
      // From Android O the platform requires background-started services to go through
      // startForegroundService, after which the service must call startForeground promptly.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
        reactContext.startForegroundService(serviceIntent);
      } else {
        reactContext.startService(serviceIntent);
      }
    }

  }

  @ReactMethod
  public void stopService() {
    Intent serviceIntent = new Intent(reactContext, SocketService.class);
    reactContext.stopService(serviceIntent);
  }

  @ReactMethod
  public void getAddress(double lat, double lng, Promise promise) {
    new GetAddressTask(reactContext, lat, lng, promise).execute();
  }

  @ReactMethod
  public void getAddressFromlatlong(double lat, double lng,String language, Promise promise) {
    try {
      // The promise is settled inside the callback. The outer catch only rejects if issuing the
      // request throws.
      awsUtils.requestReversedGeocodeAWS(lat, lng, language, new AwsUtils.onLambdaResult() {
        @Override
        public void onResult(Object responseJson) {
          if (responseJson != null) {


            LinkedTreeMap mapJson = ((LinkedTreeMap) responseJson);

            LinkedTreeMap data = (LinkedTreeMap) mapJson.get("data");
            Log.d("Result", data.toString());
            WritableMap map = Arguments.createMap();
            try {
              // If "address" is missing the exception is swallowed and the map resolves with no
              // address key at all.
              map.putString("address", data.get("address").toString());
            } catch (Exception e) {
            }
            promise.resolve(map);
          } else {

            // A null response still resolves, with address "", so JavaScript never sees a
            // rejection for an empty lookup.
            WritableMap map = Arguments.createMap();
            map.putString("address", "");
            promise.resolve(map);

          }
        }
      });

    } catch (Exception e) {
      e.printStackTrace();
      promise.reject(e);
    }
  }

  @ReactMethod
  public void getDirections(Double src_lat, Double src_lng, Double dest_lat, Double dest_lng, String mode,Boolean useOSM,ReadableArray stops, Promise promise) {

    // Any null coordinate skips the request and resolves the plain string "[]" rather than a map.
    if (src_lat != null && src_lng != null && dest_lat != null && dest_lng != null) {
      Log.d("Params", src_lat+","+src_lng+","+dest_lat+","+dest_lng);
      // Both branches parse the reply the same way; only the AwsUtils request differs. The stops
      // array is passed as a Java list.
      if (useOSM) {
        awsUtils.requestOsDirectionsAWS(src_lat, src_lng, dest_lat, dest_lng, mode,stops.toArrayList(), new AwsUtils.onLambdaResult() {
          @Override
          public void onResult(Object responseJson) {
            if (responseJson != null) {
              LinkedTreeMap mapJson = ((LinkedTreeMap) responseJson);
              LinkedTreeMap data = (LinkedTreeMap) mapJson.get("data");
              Log.d("Result", data.toString());
              WritableMap map = Arguments.createMap();
              // The path is re-serialised to a JSON string with Gson, so JavaScript must parse
              // "path" itself.
              map.putString("path", new Gson().toJson(data.get("path")));
              try {
                // Distance and duration are optional. If either is missing or not numeric the
                // catch leaves them out and the map holds only what was set before the failure.
                map.putDouble("distance", Double.parseDouble(data.get("distance").toString()));
                map.putDouble("duration", Double.parseDouble(data.get("duration").toString()));
              } catch (Exception ignored) {
              }
              promise.resolve(map);
            } else {
              // A null response resolves a map whose path is the JSON string "[]", matching the
              // shape of a success.
              WritableMap map = Arguments.createMap();
              map.putString("path", "[]");
              promise.resolve(map);
            }
          }
        });
      } else {
        awsUtils.requestDirectionsAWS(src_lat, src_lng, dest_lat, dest_lng, mode,stops.toArrayList(), new AwsUtils.onLambdaResult() {
          @Override
          public void onResult(Object responseJson) {
            if (responseJson != null) {
              LinkedTreeMap mapJson = ((LinkedTreeMap) responseJson);
              LinkedTreeMap data = (LinkedTreeMap) mapJson.get("data");
              Log.d("Result", data.toString());
              WritableMap map = Arguments.createMap();
              map.putString("path", new Gson().toJson(data.get("path")));
              try {
                map.putDouble("distance", Double.parseDouble(data.get("distance").toString()));
                map.putDouble("duration", Double.parseDouble(data.get("duration").toString()));
              } catch (Exception ignored) {
              }
              promise.resolve(map);
            } else {
              WritableMap map = Arguments.createMap();
              map.putString("path", "[]");
              promise.resolve(map);
            }

          }
        });
      }
    } else {
      // Resolves the bare string "[]" here, unlike the callback branches, which resolve a map.
      promise.resolve("[]");
    }

  }

  @ReactMethod
  public void getPlaces(double latitude, double longitude, String language_code, String sessionToken, String query, Promise promise) {
    awsUtils.requestPlacesAWS(latitude, longitude, language_code, sessionToken, query, new AwsUtils.onLambdaResult() {
      @Override
      public void onResult(Object responseJson) {
        if (responseJson != null) {
          LinkedTreeMap mapJson = ((LinkedTreeMap) responseJson);
          // Both "places" and "provider" must be present in data; places is returned as a JSON
          // string, provider as its toString.
          LinkedTreeMap data = (LinkedTreeMap) mapJson.get("data");
          Log.d("Result", data.get("places").toString());
          WritableMap map = Arguments.createMap();
          map.putString("places", new Gson().toJson(data.get("places")));
          map.putString("provider", data.get("provider").toString());
          promise.resolve(map);
        } else {
          // A null response resolves the plain string "[]" instead of a map.
          promise.resolve("[]");
        }

      }
    });
  }

  @ReactMethod
  public void getDistance(Double src_lat, Double src_lng, Double dest_lat, Double dest_lng, String mode,Boolean useOsm,Promise promise) {
    // The reply's distance and duration are renamed to estimated_distance and estimated_time for
    // JavaScript.
    if (src_lat != null && src_lng != null && dest_lat != null && dest_lng != null) {
      Log.d("Params", src_lat+","+src_lng+","+dest_lat+","+dest_lng);
      if (useOsm) {
        awsUtils.requestOSDistanceAWS(src_lat, src_lng, dest_lat, dest_lng, mode, new AwsUtils.onLambdaResult() {
          @Override
          public void onResult(Object responseJson) {
            if (responseJson != null) {
              LinkedTreeMap mapJson = ((LinkedTreeMap) responseJson);
              LinkedTreeMap data = (LinkedTreeMap) mapJson.get("data");

              WritableMap map = Arguments.createMap();
              // Gson parses JSON numbers as Double, so toString yields text such as "1523.0" that
              // parseDouble reads back; a missing key fails here with no catch.
              map.putDouble("estimated_distance", Double.parseDouble(data.get("distance").toString()));
              map.putDouble("estimated_time", Double.parseDouble(data.get("duration").toString()));

              promise.resolve(map);
            } else {
              // A null response resolves the string "{}", while null coordinates below resolve an
              // empty map.
              promise.resolve("{}");
            }

          }
        });
      } else {
        awsUtils.requestDistanceAWS(src_lat, src_lng, dest_lat, dest_lng, mode, new AwsUtils.onLambdaResult() {
          @Override
          public void onResult(Object responseJson) {
            if (responseJson != null) {
              LinkedTreeMap mapJson = ((LinkedTreeMap) responseJson);
              LinkedTreeMap data = (LinkedTreeMap) mapJson.get("data");

              WritableMap map = Arguments.createMap();
              map.putDouble("estimated_distance", Double.parseDouble(data.get("distance").toString()));
              map.putDouble("estimated_time", Double.parseDouble(data.get("duration").toString()));

              promise.resolve(map);
            } else {
              promise.resolve("{}");
            }

          }
        });
      }
    } else {
      promise.resolve(Arguments.createMap());
    }


  }

  @ReactMethod
  public void getPlaceDetail(String placeID, String country, String languageCode, String sessionToken, Promise promise) {
    awsUtils.requestGeocodeAWS(placeID, country, languageCode, sessionToken, new AwsUtils.onLambdaResult() {
      @Override
      public void onResult(Object responseJson) {
        if (responseJson != null) {
          LinkedTreeMap mapJson = ((LinkedTreeMap) responseJson);
          LinkedTreeMap data = (LinkedTreeMap) mapJson.get("data");

          WritableMap map = Arguments.createMap();
          // latitude and longitude are required in data; each is read through toString and parsed
          // back to a double.
          map.putDouble("latitude", Double.parseDouble(data.get("latitude").toString()));
          map.putDouble("longitude", Double.parseDouble(data.get("longitude").toString()));

          promise.resolve(map);
        } else {
          promise.resolve("{}");
        }
      }
    });
  }


  @ReactMethod
  public void openNativePaymentGateway(ReadableMap params, Promise promise) {
    // The promise is handed to PaymentUtils; this method never settles it itself.
    // getCurrentActivity may be null when no activity is in front.
    PaymentUtils paymentUtils = new PaymentUtils(getCurrentActivity(), reactContext, params, promise);
    paymentUtils.makePayment();
  }

  @ReactMethod
  public void generateSHA512Signature(ReadableMap params, Promise promise) {
    MessageDigest md;
    try {
      md = MessageDigest.getInstance("SHA-512");

      // Fields are joined with no separator in this fixed order; the receiver must hash the same
      // order, since changing it changes the digest.
      String message = params.getString("merchant_transaction_password") + params.getString("amount") + params.getString("merchant_acc_no") + params.getString("transactionId") + params.getString("response_type") + params.getString("return_url") + params.getString("transaction_type") + params.getString("description");
      // getBytes uses the platform default charset; SHA-512 always yields 64 bytes, so the result
      // is 128 hex characters.
      byte[] digest = md.digest(message.getBytes());
      StringBuilder hexString = new StringBuilder();

      for (byte aDigest : digest) {
        // Adding 0x100 forces three hex digits and substring(1) drops the leading 1, giving two
        // zero-padded digits: byte 0x0a becomes 266, "10a", then "0a"; byte -1 becomes 511, "1ff",
        // then "ff".
        hexString.append(Integer.toString((aDigest & 0xff) + 0x100, 16).substring(1));
      }
      promise.resolve(hexString.toString());
    } catch (NoSuchAlgorithmException e) {
      e.printStackTrace();
      // A missing algorithm resolves an empty string rather than rejecting, so callers must test
      // for "".
      promise.resolve("");

    }
  }

  @ReactMethod
  public void emit(String eventName, ReadableArray readableArray) {
    // The JS array becomes an Object[] inside an Event so any subscriber on the default EventBus
    // receives the name and arguments.
    EventBus.getDefault().post(new Event(eventName, readableArray.toArrayList().toArray(new Object[readableArray.size()])));
  }

  @ReactMethod
  public void isSocketConnected() {
    // Posts a marker event with no payload; nothing is returned to JavaScript from this call.
    EventBus.getDefault().post(new EventCheckIsSocketConnected());
  }

  @ReactMethod
  public void dataDogLog(String text, ReadableMap map, int type) {
    Utils.sendDataDogLog(text, map.toHashMap(), type);
  }

  @ReactMethod
  public void setDefaultAttribute(String key, String value) {
    Utils.setDefaultAttribute(key, value);
  }

  @ReactMethod
  public void checkForPlayStoreUpdate(Promise promise) {

    // Each call creates its own manager and listener, so the listener below is tied to this one
    // update check.
    AppUpdateManager appUpdateManager = AppUpdateManagerFactory.create(reactContext);
    InstallStateUpdatedListener listener = new
      InstallStateUpdatedListener() {
        @Override
        public void onStateUpdate(InstallState state) {
          // Fires after a flexible download completes and asks the user to install through the
          // dialog.
          if (state.installStatus() == InstallStatus.DOWNLOADED) {
            showAlertForUpdate(appUpdateManager, this);
          }
        }
      };

    Task<AppUpdateInfo> appUpdateInfoTask = appUpdateManager.getAppUpdateInfo();
    Log.d("Socket", "Checking for updates");
    appUpdateInfoTask.addOnSuccessListener(new OnSuccessListener<AppUpdateInfo>() {
        @Override
        public void onSuccess(AppUpdateInfo appUpdateInfo) {
          // The promise resolves first with the raw UpdateAvailability code, before any update
          // flow starts, so JavaScript does not wait for the download.
          promise.resolve(appUpdateInfo.updateAvailability());
          if (appUpdateInfo.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE) {
            Log.d("Socket", "Update available");
            try {
              // Flexible is preferred when allowed, otherwise immediate. Request code 101 differs
              // from 120, so mActivityEventListener ignores this flow's result.
              appUpdateManager.startUpdateFlowForResult(
                appUpdateInfo,
                appUpdateInfo.isUpdateTypeAllowed(AppUpdateType.FLEXIBLE) ? AppUpdateType.FLEXIBLE : AppUpdateType.IMMEDIATE,
                SocketModule.reactContext.getCurrentActivity(),
                101);
            } catch (IntentSender.SendIntentException e) {
              e.printStackTrace();
            }
            // Registered only after the flow starts, so download progress from this flow reaches
            // the listener above.
            appUpdateManager.registerListener(listener);
          } else if (appUpdateInfo.installStatus() == InstallStatus.DOWNLOADED) {
            // An update already downloaded in an earlier session goes straight to the install
            // prompt.
            showAlertForUpdate(appUpdateManager, listener);
          }
        }
      })
      .addOnFailureListener(e -> {
        e.printStackTrace();
        Log.d("Socket", "Update Error");
        promise.reject(e);
      });
  }

  private void showAlertForUpdate(AppUpdateManager appUpdateManager, InstallStateUpdatedListener listener) {

    // AlertDialog needs a live activity window; if none is available the prompt is skipped and the
    // update stays pending.
    if (reactContext != null && reactContext.getCurrentActivity() != null
      && !reactContext.getCurrentActivity().isFinishing()
      && !reactContext.getCurrentActivity().isDestroyed()) {
      AlertDialog.Builder dialog = new AlertDialog.Builder(SocketModule.reactContext.getCurrentActivity());
      dialog.setTitle("Install Now");
      // Not cancelable, so the only way to dismiss it is Install.
      dialog.setCancelable(false);
      dialog.setMessage(reactContext.getString(R.string.app_name) + " just downloaded an update");

      dialog.setPositiveButton("Install", new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
          appUpdateManager.completeUpdate();
          // Unregistered once the install is requested, since no further state changes need
          // handling.
          appUpdateManager.unregisterListener(listener);
        }
      });
      dialog.show();
    }
  }

  @Override
  public String getName() {
    return REACT_CLASS;
  }

  /**
   * Sends the event to JavaScript listeners through the static context.
   */
  static void emitDeviceEvent(String eventName, @Nullable WritableMap eventData) {
    reactContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class).emit(eventName, eventData);

  }

  /**
   * Matches by fully qualified class name against every entry the ActivityManager reports.
   */
  public boolean isMyServiceRunning(Context context, Class<?> serviceClass) {
    ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
    for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
      if (serviceClass.getName().equals(service.service.getClassName())) {
        return true;
      }
    }
    return false;
  }

  @ReactMethod
  public void openApp() {
    Intent activityIntent = new Intent(reactContext, MainActivity.class);
    activityIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    // A notification is always posted first, so the user can still reach the app if the direct
    // start does not show it.
    sendNotification(activityIntent);
    // From Android Q background activity starts are restricted; without overlay permission a
    // full-screen-intent notification is used instead of startActivity.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && !Settings.canDrawOverlays(reactContext)) {
      launchStartIntentForAndroidQAndLater(reactContext, activityIntent);
    } else {
      reactContext.startActivity(activityIntent);
    }
  }


  public void launchStartIntentForAndroidQAndLater(Context context, Intent startIntent) {
    // Same channel id as sendNotification, so both notifications share one high-importance channel
    // created on first use.
    String NOTIFICATION_CHANNEL_ID = context.getString(R.string.app_name) + "_trip";

    // Differs from the 456 used by sendNotification, so the two notifications can be shown side by
    // side.
    int notificationId = 564;
    NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

    if (notificationManager != null) {
      NotificationChannel mChannel = notificationManager.getNotificationChannel(NOTIFICATION_CHANNEL_ID);
      if (mChannel == null) {
        mChannel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, context.getString(R.string.app_name), NotificationManager.IMPORTANCE_HIGH);
        notificationManager.createNotificationChannel(mChannel);
      }

      NotificationCompat.Builder notification = new NotificationCompat.Builder(context, NOTIFICATION_CHANNEL_ID);
      notification.setSmallIcon(R.mipmap.ic_notification_icon)
        .setContentTitle(context.getString(R.string.app_name))
        .setContentText(context.getString(R.string.app_name))
        .setPriority(NotificationCompat.PRIORITY_HIGH)
        .setCategory(NotificationCompat.CATEGORY_CALL)
        .setFullScreenIntent(
          PendingIntent.getActivity(
            context,
            0,
            startIntent,
            (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) ?
              PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE :
              PendingIntent.FLAG_CANCEL_CURRENT), true)
        .setAutoCancel(true)
        .setOngoing(false);

      notificationManager.notify(notificationId, notification.build());
    }
  }

  public static void sendNotification(Intent intent) {

    // TaskStackBuilder wraps the intent with its back stack so tapping the notification opens the
    // app with normal back navigation.
    TaskStackBuilder stackBuilder = TaskStackBuilder.create(reactContext);
    NotificationManager notificationManager = (NotificationManager) reactContext.getSystemService(Context.NOTIFICATION_SERVICE);

    PendingIntent resultPendingIntent = null;

    // Creates an PendingIntent for the Intent
    if (intent != null) {
      stackBuilder.addNextIntent(intent);
      // Gets a PendingIntent containing the entire back stack
      resultPendingIntent = stackBuilder.getPendingIntent(0, Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_ONE_SHOT
        | PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE : PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_CANCEL_CURRENT);
    } else {
      // With no intent, an empty Intent keeps a content intent present, so tapping the
      // notification only dismisses it.
      resultPendingIntent = PendingIntent.getActivity(reactContext, 0, new Intent(), Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE : PendingIntent.FLAG_CANCEL_CURRENT);
    }

    String NOTIFICATION_CHANNEL_ID = reactContext.getString(R.string.app_name) + "_trip";

    NotificationChannel notificationChannel = notificationManager.getNotificationChannel(NOTIFICATION_CHANNEL_ID);

    if (notificationChannel == null) {
      notificationChannel = new NotificationChannel(NOTIFICATION_CHANNEL_ID,
        reactContext.getString(R.string.app_name),
        NotificationManager.IMPORTANCE_HIGH);

      notificationManager.createNotificationChannel(notificationChannel);
    }

    NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(reactContext, NOTIFICATION_CHANNEL_ID);

    notificationBuilder.setSmallIcon(R.mipmap.ic_notification_icon)
      .setContentTitle(reactContext.getString(R.string.app_name))
      .setContentText(reactContext.getString(R.string.app_name))
      .setContentIntent(resultPendingIntent)
      .setAutoCancel(true)
      .setOngoing(false);

    // Post a notification to be shown in the status bar, stream, etc.
    if (notificationManager != null) {
      // Fixed id 456, so each call replaces the previous notification rather than stacking a new
      // one.
      notificationManager.notify(456, notificationBuilder.build());
    }

  }

  @ReactMethod
  public void compress(String url, Promise promise) {
    Log.d("Socket", "imageUrl" + url);
    promise.resolve(url);
  }
  private ActivityEventListener mActivityEventListener = new BaseActivityEventListener() {
    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
      super.onActivityResult(activity, requestCode, resultCode, data);

      // 120 is the request code of the phone number hint picker
      if (requestCode == 120 && resultCode == Activity.RESULT_OK) {
        Credential credential = data.getParcelableExtra(Credential.EXTRA_KEY);
        WritableMap phNo = Arguments.createMap();
        // A RESULT_OK reply is expected to carry a credential whose id is the picked phone number.
        String phoneNo = Objects.requireNonNull(credential).getId();
        phNo.putString("phone_number", phoneNo);
        if (phoneCallback != null) {
          phoneCallback.resolve(phNo);
        }

      } else if (requestCode == 120 && phoneCallback != null) {
        phoneCallback.reject("PICKER_DISMISSED", "No phone number was picked");
      }

    }
  };
}
