package com.pelvinix.onemind;

import com.parse.ParseTestReset;
import com.pelvinix.onemind.helpers.data.Constants;

import org.robolectric.TestLifecycleApplication;

import java.lang.reflect.Method;

/** The real Application, plus a reset of the process-wide state after each test. */
public class TestOneMindApplication extends OneMindApplication implements TestLifecycleApplication {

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
    }
}
