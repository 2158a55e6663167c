/*
 * Application subclass that publishes itself as a process-wide instance in onCreate and creates
 * one PrefMgr lazily on first request.
 */
package com.zenladex.user;

import android.app.Application;

import com.google.firebase.FirebaseApp;
import com.zenladex.user.pref.PrefMgr;

public class PhillifeApp extends Application {
    private static PhillifeApp m_instance = null;
    private PrefMgr m_prefMgr = null;

    public static PhillifeApp getInstance() {
        return m_instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // getInstance returns null until this line has run.
        m_instance = this;
        // FirebaseInitProvider is not merged into the manifest, so the app starts Firebase itself.
        FirebaseApp.initializeApp(this);
    }

    public PrefMgr getPreference() {
        // Created on the first call and reused on every later one.
        if (m_prefMgr == null)
            m_prefMgr = new PrefMgr();
        return m_prefMgr;
    }
}
