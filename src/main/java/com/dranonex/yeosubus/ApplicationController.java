/*
 * Keeps the application context in a static field from onCreate onward; getAppContext returns null
 * if it is called before onCreate has run.
 */
package com.dranonex.yeosubus;

import android.app.Application;
import android.content.Context;

// 어디서나 쓸 수 있는 애플리케이션 컨텍스트를 보관
public class ApplicationController extends Application {
    private static Context mAppContext;

    @Override
    public void onCreate() {
        super.onCreate();
        mAppContext = getApplicationContext();
    }

    public static Context getAppContext() {
        return mAppContext;
    }
}
