/*
 * Shows a spinner while preparing app-wide state: preferences, locale, the server session,
 * analytics, app config and map server settings. After 3000 ms it opens LoginView and finishes
 * itself. The session is always set up, but the remaining setup runs only when the phone state
 * permission is granted. Analytics is held in static fields so that getTracker can build one
 * shared Tracker lazily.
 */
package com.jalrolix.function.view;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;

import com.github.ybq.android.spinkit.SpinKitView;
import com.github.ybq.android.spinkit.style.FadingCircle;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.jalrolix.common.config.AppConfig;
import com.jalrolix.common.global.GlobalInfo;
import com.jalrolix.common.global.ServerConfig;
import com.jalrolix.common.http.ApiClient;
import com.jalrolix.common.view.LoginView;
import com.jalrolix.dms.lite.R;
import com.jalrolix.function.dto.view.Language;
import com.jalrolix.function.dto.view.ServerInfo;
import com.jalrolix.function.util.DateUtils;
import com.jalrolix.maps.tile.MapConfig;
import com.jalrolix.utils.DebugLog;

public class SplashActivity extends Activity {
    /**
     * Delay in milliseconds before the login screen replaces this one.
     */
    private final int splashDelayMillis = 3000;
    private static Tracker tracker;
    public static volatile GoogleAnalytics googleAnalytics;
    private SpinKitView spinKitView;
    /**
     * Starts true and keeps that value when the permission check returns early. Otherwise it
     * follows the debuggable flag, or becomes false if the check throws.
     */
    public boolean debugBuild = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        GlobalInfo.getInstance().getPreferences();
        GlobalInfo.getInstance().getRightTimePreferences();
        DateUtils.applyLocale(this);
        // The theme is set before super.onCreate and setContentView, so the layout inflates with
        // it.
        setTheme(R.style.Theme_AppCompat_NoActionBar);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        spinKitView = (SpinKitView) findViewById(R.id.spin_kit);
        FadingCircle style = new FadingCircle();
        spinKitView.setIndeterminateDrawable(style);

        initSession();

        initPreferencesAndServices();


        // make splash with delay
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {

                Intent mainIntent = new Intent(SplashActivity.this,
                        LoginView.class);
                SplashActivity.this.startActivity(mainIntent);
                SplashActivity.this.finish();
            }
        }, splashDelayMillis);
    }


    @Override
    protected void onResume() {
        // The locale is applied again on each resume, before super.onResume runs.
        DateUtils.applyLocale(this);
        super.onResume();
    }

    private void initSession() {
        // Takes the server from ServerConfig, applies it and points ApiClient at its URL, so later
        // requests go to that server.
        ServerInfo serverInfo = ServerConfig.getRelServer();
        ServerConfig.applyServer(serverInfo);
        ApiClient.getInstance().setBaseUrl(serverInfo.getServerUrl());
    }


    private void initPreferencesAndServices() {
        try {
            // the rest of the setup is skipped without the phone state permission
            if (android.support.v4.app.ActivityCompat.checkSelfPermission(this,
                    Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                return;
            }
            debugBuild = (getPackageManager().getPackageInfo(getPackageName(), 0).applicationInfo.flags
                    & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        } catch (Exception ex) {
            DebugLog.logStackTrace(ex);
            debugBuild = false;
        }
        // clear the shared preferences when a user id is stored
        SharedPreferences prefs = getSharedPreferences("com.jalrolix.dms", MODE_PRIVATE);
        int id = prefs.getInt("com.jalrolix.dms.id", 0);

        // A stored user id greater than 0 triggers a full wipe of the "com.jalrolix.dms"
        // preferences.
        if (id > 0) {
            prefs.edit().clear().commit();
        }

        Language language = DateUtils.getCurrentLanguage();
        if (language != null) {
            GlobalInfo.getInstance().setLanguage(language.getCode());
        }

        setGoogleAnalytics(GoogleAnalytics.getInstance(this));
        AppConfig.applyConfig(DateUtils.readConfig(this));

        // The map service is reached on the host of the app's server setting.
        android.net.Uri mapServer = android.net.Uri.parse(ServerConfig.getSynchronizerBase());
        MapConfig.configure(mapServer.getScheme(), mapServer.getHost(), mapServer.getPort() > 0 ? mapServer.getPort()
                : ("https".equalsIgnoreCase(mapServer.getScheme()) ? 443 : 80));

    }

    public static GoogleAnalytics getGoogleAnalytics() {
        return googleAnalytics;
    }

    public static void setGoogleAnalytics(GoogleAnalytics googleAnalyticsD) {
        googleAnalytics = googleAnalyticsD;
    }

    /**
     * Synchronized so that concurrent callers build only one Tracker. It is created from the
     * instance stored by setGoogleAnalytics.
     */
    synchronized static public Tracker getTracker() {
        if (tracker == null) {
            tracker = googleAnalytics.newTracker(R.xml.global_tracker);
        }
        return tracker;
    }
}
