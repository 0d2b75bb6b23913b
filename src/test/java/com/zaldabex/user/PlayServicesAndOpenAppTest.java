/*
 * Drives the socket module's phone-number picker, Play in-app update check and openApp through a
 * Robolectric MainActivity and Android shadows. setUp resets the shared FakeAppUpdateManager
 * before building JsHost, so no update state carries over from an earlier test. It then sets the
 * activity as current, which these calls need. Activity results reach the module only through
 * js.context.onActivityResult, with the request code the module used.
 */
package com.zaldabex.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.facebook.react.bridge.ReadableMap;
import com.google.android.gms.auth.api.credentials.Credential;
import com.google.android.play.core.appupdate.FakeAppUpdateManager;
import com.google.android.play.core.install.model.AppUpdateType;
import com.google.android.play.core.install.model.UpdateAvailability;
import com.zaldabex.user.JsHost.JsPromise;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSettings;

@RunWith(RobolectricTestRunner.class)
public class PlayServicesAndOpenAppTest {
  private JsHost js;
  private Activity activity;

  @Before
  public void setUp() {
    FakeAppUpdateManager.reset();
    js = new JsHost();
    activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    js.context.setCurrentActivity(activity);
  }

  @Test
  public void requestPhoneNumbersResolvesThePickedNumber() {
    JsPromise promise = new JsPromise();
    js.socket.requestPhoneNumbers(promise);
    // The picker is launched as an intent-sender request with code 120, which is the code the
    // results below must carry.
    assertEquals(120, shadowOf(activity).getLastIntentSenderRequest().requestCode);

    Intent data = new Intent().putExtra(Credential.EXTRA_KEY, new Credential.Builder("+971500000001").build());
    // A cancelled result rejects the first promise with an exception; the built data is not
    // delivered here.
    js.context.onActivityResult(activity, 120, Activity.RESULT_CANCELED, null);
    assertTrue(promise.value instanceof Exception);
    // A fresh request with a fresh promise is needed, because the first promise has already
    // settled.
    promise = new JsPromise();
    js.socket.requestPhoneNumbers(promise);
    // The phone_number resolved is the id of the Credential placed under EXTRA_KEY.
    js.context.onActivityResult(activity, 120, Activity.RESULT_OK, data);
    assertEquals("+971500000001", ((ReadableMap) promise.value).getString("phone_number"));
  }

  @Test
  public void checkForPlayStoreUpdateWithoutAnUpdateStartsNoFlow() {
    JsPromise promise = new JsPromise();
    js.socket.checkForPlayStoreUpdate(promise);
    assertEquals(UpdateAvailability.UPDATE_NOT_AVAILABLE, JsHost.await(promise));
    // Without an update, no flow is started and no install listener is left registered.
    assertNull(FakeAppUpdateManager.store().getStartedUpdateType());
    assertTrue(FakeAppUpdateManager.store().getListeners().isEmpty());
  }

  @Test
  public void anAvailableUpdateFlowsToTheInstallDialog() {
    FakeAppUpdateManager store = FakeAppUpdateManager.store();
    store.setUpdateAvailable();
    JsPromise promise = new JsPromise();
    js.socket.checkForPlayStoreUpdate(promise);
    assertEquals(UpdateAvailability.UPDATE_AVAILABLE, JsHost.await(promise));
    // An available update starts the flexible flow and registers one install listener.
    assertEquals(Integer.valueOf(AppUpdateType.FLEXIBLE), store.getStartedUpdateType());
    assertEquals(1, store.getListeners().size());

    // Marking the download done calls the listener with DOWNLOADED, and the module answers with
    // the "Install Now" dialog.
    store.downloadCompletes();
    AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
    assertEquals("Install Now", shadowOf(dialog).getTitle().toString());
    dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    // Idling the main looper runs the work posted by the click. completeUpdate succeeds only
    // because the status is DOWNLOADED, and the listener has been removed by then.
    shadowOf(Looper.getMainLooper()).idle();
    assertTrue(store.isUpdateCompleted());
    assertTrue(store.getListeners().isEmpty());
  }

  @Test
  public void openAppNotifiesAndOpensMainActivityByFullScreenIntentOrDirectly() {
    NotificationManager notifications = (NotificationManager) js.app.getSystemService(Context.NOTIFICATION_SERVICE);
    // Without overlay permission, openApp posts notification 456 titled with the app name and
    // notification 564, whose full-screen intent targets MainActivity, and starts no activity
    // directly.
    ShadowSettings.setCanDrawOverlays(false);
    js.socket.openApp();
    assertEquals(js.app.getString(R.string.app_name), shadowOf(notifications).getNotification(456).extras.getString(Notification.EXTRA_TITLE));
    Notification fullScreen = shadowOf(notifications).getNotification(564);
    assertEquals(MainActivity.class.getName(), shadowOf(fullScreen.fullScreenIntent).getSavedIntent().getComponent().getClassName());
    assertNull(shadowOf(js.app).getNextStartedActivity());

    ShadowSettings.setCanDrawOverlays(true);
    js.socket.openApp();
    // With overlay permission, MainActivity is started directly.
    assertEquals(MainActivity.class.getName(), shadowOf(js.app).getNextStartedActivity().getComponent().getClassName());
  }
}
