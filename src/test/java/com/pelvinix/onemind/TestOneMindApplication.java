package com.pelvinix.onemind;

import androidx.core.content.FileProvider;

import com.parse.ParseTestReset;
import com.pelvinix.onemind.helpers.data.Constants;

import org.robolectric.TestLifecycleApplication;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Map;

/** The real Application, plus a reset of the process-wide state after each test. */
public class TestOneMindApplication extends OneMindApplication implements TestLifecycleApplication {

    @Override
    public void onCreate() {
        super.onCreate();
        // The start saves the guest in the background and then stores it as the current user: wait for that,
        // so it can't replace a user a test sets with ParseUser.become.
        File currentUser = new File(getDir("Parse", MODE_PRIVATE), "currentUser");
        long end = System.currentTimeMillis() + 10000;
        while (!currentUser.exists() && System.currentTimeMillis() < end) {
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    @Override
    public void beforeTest(Method method) {
    }

    @Override
    public void prepareTest(Object test) {
    }

    @Override
    public void afterTest(Method method) {
        ParseTestReset.reset();
        Constants.userAdminLevel = -1;
        Constants.mPhotoUri = null;
        Constants.mPhotoPath = null;
        // FileProvider keeps the paths of its first test's folders; each test has new ones
        try {
            Field cache = FileProvider.class.getDeclaredField("sCache");
            cache.setAccessible(true);
            ((Map<?, ?>) cache.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
