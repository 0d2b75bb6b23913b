package com.zaldabex.user;

import android.app.Activity;

/** The app's activity: the notifications and openApp open it. */
public class MainActivity extends Activity {
}
