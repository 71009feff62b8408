/*
 * Requests a single runtime permission for the Unity layer. If the permission is not already held,
 * a view-less fragment is added to the current Unity activity. The fragment asks the system in
 * onStart, and in the result callback removes itself and reports granted, denied with rationale,
 * or denied through the bridge on the UI thread. The class can also open the app's system settings
 * page. UnityPlayer.currentActivity must be a FragmentActivity.
 */
package com.cydero.unity;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.unity3d.player.UnityPlayer;

public class PermissionManager {
    private static final String PERMISSION_NAME_ARG = "permissionName";
    private static final String TAG = PermissionManager.class.getCanonicalName();

    @TargetApi(23)
    public static void requestPermission(String permissionName){
        // If the permission is already held, nothing is reported to the bridge.
        if(!hasPermission(permissionName)){
            showPermissionFragment(permissionName, getUnityActivity());
        }
    }

    @TargetApi(23)
    private static void showPermissionFragment(String permissionName, FragmentActivity activity){
        FragmentManager fm = activity.getSupportFragmentManager();
        PermissionManagerFragment fragment = PermissionManagerFragment.newInstance(permissionName);
        // Container id 0 adds the fragment with no view in any layout; it exists only to receive
        // the permission callback.
        fm.beginTransaction().add(0, fragment).commit();
    }

    @TargetApi(23)
    public static class PermissionManagerFragment extends Fragment{

        public static PermissionManagerFragment newInstance(String permissionName) {
            PermissionManagerFragment fragment = new PermissionManagerFragment();
            Bundle args = new Bundle();
            args.putString(PERMISSION_NAME_ARG, permissionName);
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public void onStart() {
            super.onStart();
            // A missing name falls back to the empty default, so no request is made and the
            // fragment is never removed.
            String permission = getArguments().getString(PERMISSION_NAME_ARG, "");
            if(permission != null && !permission.isEmpty()){
                // Request code 0 is the only case handled in onRequestPermissionsResult.
                requestPermissions(new String[]{permission}, 0);
            }
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, final String[] permissions, int[] grantResults) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            // An answered request is done: the fragment goes, so no later onStart asks again.
            getParentFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
            switch (requestCode){
                case 0:
                    // An empty permissions array, as delivered when the request is interrupted,
                    // reports nothing to the bridge.
                    if(permissions != null && permissions.length > 0){
                        if(grantResults.length>0 && grantResults[0] == PackageManager.PERMISSION_GRANTED){
                            // Bridge callbacks are posted to the activity's UI thread rather than
                            // made directly from the fragment callback.
                            getUnityActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    CoreMessageBridge.getInstance().onPermissionGranted(permissions[0]);
                                }
                            });
                        }
                        else if(shouldShowRequestPermissionRationale(permissions[0])){
                            getUnityActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    CoreMessageBridge.getInstance().onPermissionDeniedShowRationale(permissions[0]);
                                }
                            });
                        }
                        else{
                            getUnityActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    CoreMessageBridge.getInstance().onPermissionDenied(permissions[0]);
                                }
                            });
                        }
                    }
            }
        }
    }

    /**
     * Opens the system app-details page for this package, and returns silently when there is no
     * current Unity activity.
     */
    public static void showAppInfo(){
        final FragmentActivity unityActivity = getUnityActivity();
        if(unityActivity == null){
            return;
        }

        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // The settings screen identifies the app by a URI of the form "package:<name>".
        intent.setData(Uri.parse("package:" + unityActivity.getPackageName()));
        // Opened as its own task, kept out of history and recents, so it does not stay behind the
        // game.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        unityActivity.startActivity(intent);
    }

    public static boolean hasPermission(String permissionName){
        // Below API 23, permissions are granted at install time, so every permission counts as
        // held.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            Log.d(TAG, "Api version lower than 23 permission granted at install time.");
            return true;
        }

        Context context = getUnityActivity().getApplicationContext();
        int res = context.checkCallingOrSelfPermission(permissionName);
        return (res == PackageManager.PERMISSION_GRANTED);
    }

    /**
     * Returns null when Unity has no current activity; any other activity type fails the cast.
     */
    private static FragmentActivity getUnityActivity(){
        return (FragmentActivity) UnityPlayer.currentActivity;
    }
}
