// Stands in for RxPermissions (com.tbruyelle.rxpermissions2), which is not served: asks Android for
// runtime permissions through a headless fragment and emits the user's answer on an Observable.
package com.tbruyelle.rxpermissions2;

import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;

public class RxPermissions {

    private static final String TAG = "RxPermissions";
    private static final int REQUEST_CODE = 42;

    private final Activity activity;

    /**
     * The activity must be a FragmentActivity for request to ask; isGranted works with any.
     */
    public RxPermissions(Activity activity) {
        this.activity = activity;
    }

    public boolean isGranted(String permission) {
        return ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Emits true at once when all are granted; otherwise asks, then emits true only if the user
     * granted all of them. Completes after the one answer.
     */
    public Observable<Boolean> request(final String... permissions) {
        return Observable.create(emitter -> {
            boolean all = true;
            for (String permission : permissions) {
                all &= isGranted(permission);
            }
            if (all) {
                emitter.onNext(true);
                emitter.onComplete();
                return;
            }
            FragmentManager fm = ((FragmentActivity) activity).getSupportFragmentManager();
            PermissionsFragment fragment = (PermissionsFragment) fm.findFragmentByTag(TAG);
            if (fragment == null) {
                fragment = new PermissionsFragment();
                fm.beginTransaction().add(fragment, TAG).commitNow();
            }
            fragment.emitter = emitter;
            fragment.requestPermissions(permissions, REQUEST_CODE);
        });
    }

    /**
     * Headless fragment that receives the answer through onRequestPermissionsResult.
     */
    public static class PermissionsFragment extends Fragment {
        ObservableEmitter<Boolean> emitter;

        @Override
        public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
            if (requestCode != REQUEST_CODE || emitter == null) {
                return;
            }
            boolean granted = grantResults.length > 0;
            for (int result : grantResults) {
                granted &= result == PackageManager.PERMISSION_GRANTED;
            }
            ObservableEmitter<Boolean> e = emitter;
            emitter = null;
            e.onNext(granted);
            e.onComplete();
        }
    }
}
