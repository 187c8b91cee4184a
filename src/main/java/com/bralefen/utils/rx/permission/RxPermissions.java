package com.bralefen.utils.rx.permission;

import android.content.pm.PackageManager;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;

/**
 * Asks the system for runtime permissions from an activity and hands the answers on as an
 * Observable. A headless fragment added to the activity receives the system's result.
 */
public class RxPermissions {

    private static final String TAG = "RxPermissions";
    private static final int REQUEST_CODE = 42;

    private final FragmentActivity activity;

    public RxPermissions(FragmentActivity activity) {
        this.activity = activity;
    }

    /** One Permission for all of them together: granted only when every one is. */
    public Observable<Permission> request(final String... permissions) {
        return requestEach(permissions).toList().map(list -> {
            boolean granted = true;
            StringBuilder names = new StringBuilder();
            for (Permission p : list) {
                granted &= p.granted;
                names.append(names.length() > 0 ? ", " : "").append(p.name);
            }
            return new Permission(names.toString(), granted);
        }).toObservable();
    }

    /** One Permission for each of them, in the order given. */
    public Observable<Permission> requestEach(final String... permissions) {
        List<String> missing = new ArrayList<String>();
        for (String permission : permissions) {
            if (!isGranted(permission)) {
                missing.add(permission);
            }
        }
        if (missing.isEmpty() || Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            List<Permission> all = new ArrayList<Permission>();
            for (String permission : permissions) {
                all.add(new Permission(permission, true));
            }
            return Observable.fromIterable(all);
        }
        final RequestFragment fragment = fragment();
        return fragment.subject.take(1).flatMap(result -> {
            List<Permission> all = new ArrayList<Permission>();
            for (String permission : permissions) {
                all.add(new Permission(permission, isGranted(permission)));
            }
            return Observable.fromIterable(all);
        }).doOnSubscribe(d -> fragment.requestPermissions(missing.toArray(new String[0]), REQUEST_CODE));
    }

    public boolean isGranted(String permission) {
        return ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED;
    }

    private RequestFragment fragment() {
        FragmentManager manager = activity.getSupportFragmentManager();
        RequestFragment fragment = (RequestFragment) manager.findFragmentByTag(TAG);
        if (fragment == null) {
            fragment = new RequestFragment();
            manager.beginTransaction().add(fragment, TAG).commitNow();
        }
        return fragment;
    }

    public static class RequestFragment extends Fragment {
        final PublishSubject<Boolean> subject = PublishSubject.create();

        public RequestFragment() {
            setRetainInstance(true);
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
            if (requestCode == REQUEST_CODE) {
                subject.onNext(true);
            }
        }
    }
}
