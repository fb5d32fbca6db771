/*
 * Walks one launch of WelcomeActivity and prints each step: the first screen, the permission
 * request, each text shown after storage is allowed, the activity started afterwards and what is
 * in the OBB folder. A second launch then shows where the app goes once that folder is filled.
 * Nothing is asserted.
 */
package com.evrimex.assist;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app's start, with Robolectric as Android's host: mvn -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void start() throws Exception {
        ShadowEnvironment.addExternalDir("external");
        final Activity activity = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        System.out.println("screen: " + Screen.texts(activity));
        final List<String> shown = Screen.watch(activity);

        // getNextStartedActivity removes the intent it returns, so the call further down sees the
        // activity started after this request.
        System.out.println("permission dialog " + shadowOf(activity).getNextStartedActivity().getAction() + ": allow");
        String[] storage = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
        // Robolectric only records the request, so the grant is made on the shadow application and
        // the answer is passed to onRequestPermissionsResult by hand.
        shadowOf(activity.getApplication()).grantPermissions(storage);
        int granted = PackageManager.PERMISSION_GRANTED;
        activity.onRequestPermissionsResult(ComUtil.PERMISSION_CODE, storage, new int[]{granted, granted});
        // A one-element array lets the lambda advance the count, so each check prints only the
        // texts added since the last one.
        final int[] printed = {0};
        Screen.idleUntil(() -> {
            while (printed[0] < shown.size()) {
                System.out.println("screen text: " + shown.get(printed[0]++));
            }
            return activity.isFinishing();
        });
        System.out.println("started: " + shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        for (File file : activity.getObbDir().listFiles()) {
            System.out.println("OBB folder: " + file.getName() + ", " + file.length() + " bytes");
        }

        // This launch uses the same application and OBB folder as the first.
        Activity again = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        System.out.println("second launch started: "
                + shadowOf(again).getNextStartedActivity().getComponent().getClassName());
    }
}
