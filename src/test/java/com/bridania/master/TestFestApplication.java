package com.bridania.master;

import com.bridania.master.modelcore.ModelCore;
import com.google.firebase.FirebaseApp;

import net.pelvevik.androidcolocator.CoLocator;

import org.robolectric.TestLifecycleApplication;

import java.lang.reflect.Method;

/**
 * Robolectric uses this in place of the manifest's FestApplication (its Test* naming rule). On a
 * device the application starts once per process; here it starts once per test in the same JVM, so
 * what the process would have dropped is dropped after each test.
 */
public class TestFestApplication extends FestApplication implements TestLifecycleApplication {

    @Override
    public void beforeTest(Method method) {
    }

    @Override
    public void prepareTest(Object test) {
    }

    @Override
    public void afterTest(Method method) {
        // A new application starts for every test in the same JVM, so Firebase instances, the
        // ModelCore cache and CoLocator are cleared here rather than left for the next test.
        FirebaseApp.clearInstancesForTest();
        ModelCore.purgeCache();
        CoLocator.stop();
    }
}
