// Stand-in for RxPermissions: com.tbruyelle.rxpermissions2.RxPermissions, answers each permission with the grant
// state Android holds for the app (ContextCompat.checkSelfPermission), on subscription.
package com.tbruyelle.rxpermissions2;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.Observable;

public class RxPermissions {

    private final FragmentActivity activity;
    private final Fragment fragment;

    public RxPermissions(FragmentActivity activity) {
        this.activity = activity;
        this.fragment = null;
    }

    /** The fragment's activity is looked up when a request is made, since it may not be attached yet. */
    public RxPermissions(Fragment fragment) {
        this.activity = null;
        this.fragment = fragment;
    }

    /** Emits once: true when every permission is granted. */
    public Observable<Boolean> request(final String... permissions) {
        return requestEachCombined(permissions).map(permission -> permission.granted);
    }

    /** Emits one Permission for each permission asked for, in order. */
    public Observable<Permission> requestEach(final String... permissions) {
        return Observable.defer(() -> Observable.fromIterable(check(permissions)));
    }

    /** Emits one Permission for all: granted only when every one is granted. */
    public Observable<Permission> requestEachCombined(final String... permissions) {
        return Observable.defer(() -> {
            List<Permission> each = check(permissions);
            List<String> names = new ArrayList<>();
            boolean granted = true;
            boolean rationale = false;
            for (Permission p : each) {
                names.add(p.name);
                granted &= p.granted;
                rationale |= p.shouldShowRequestPermissionRationale;
            }
            return Observable.just(new Permission(TextUtils.join(", ", names), granted, rationale));
        });
    }

    private List<Permission> check(String... permissions) {
        Activity host = activity != null ? activity : fragment.getActivity();
        if (host == null) {
            throw new IllegalStateException("RxPermissions: the fragment is not attached to an activity");
        }
        List<Permission> result = new ArrayList<>();
        for (String name : permissions) {
            boolean granted = ContextCompat.checkSelfPermission(host, name) == PackageManager.PERMISSION_GRANTED;
            boolean rationale = !granted && ActivityCompat.shouldShowRequestPermissionRationale(host, name);
            result.add(new Permission(name, granted, rationale));
        }
        return result;
    }
}
