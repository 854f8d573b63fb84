/* Stand-in for RxPermissions (com.tbruyelle.rxpermissions2), which is not served. TODO(skeleton) */
package com.tbruyelle.rxpermissions2;

import android.support.v4.app.FragmentActivity;

import io.reactivex.Observable;

public class RxPermissions {

    public RxPermissions(FragmentActivity activity) {
    }

    public Observable<Boolean> request(String... permissions) {
        return Observable.just(true);
    }
}
