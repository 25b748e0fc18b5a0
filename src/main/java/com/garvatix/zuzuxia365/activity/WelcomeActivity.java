/*
 * Shows the welcome layout while it settles on a device id and a chat token, connects the RongIM
 * client, and then opens MainActivity. The token comes from the application object, else from
 * preferences; only when both are empty does requestToken fetch one from the server with the
 * device id. The device id is picked after the permission step, either from the application or
 * DeviceUtils, or as a fresh encrypted timestamp saved under diy_device_id. A server error code, a
 * fetch error and all three connection callbacks end in goMain, which waits two seconds and then
 * switches to MainActivity unless the activity is already destroyed.
 */
package com.garvatix.zuzuxia365.activity;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;

import com.garvatix.zuzuxia365.MyApplication;
import com.garvatix.zuzuxia365.R;
import com.garvatix.zuzuxia365.api.RongYunApi;
import com.garvatix.zuzuxia365.entity.RongYunEntity;
import com.garvatix.zuzuxia365.util.CryptoUtil;
import com.garvatix.zuzuxia365.util.DeviceUtils;
import com.garvatix.zuzuxia365.util.PrefsUtil;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;

import java.util.List;

import org.reactivestreams.Subscriber;
import org.reactivestreams.Subscription;

import pub.devrel.easypermissions.EasyPermissions;

public class WelcomeActivity extends BaseActivity implements EasyPermissions.PermissionCallbacks {

    /**
     * rongToken is the token in use: set from the application, preferences or server, and cleared
     * when RongIM rejects it. deviceId is sent to the server only when no token exists.
     */
    private String rongToken, deviceId;

    /**
     * Set in onDestroy and read by goMain, so no switch to MainActivity is scheduled after
     * destruction.
     */
    boolean destroyed = false;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The application's in-memory token wins; the stored preference is read only when that one
        // is null or empty.
        if (!TextUtils.isEmpty(((MyApplication) getApplication()).getRcloudToken())) {
            rongToken = ((MyApplication) getApplication()).getRcloudToken();
        } else {
            rongToken = PrefsUtil.getString(this, "rongyun_token");
        }
        // Logs only whether a token exists, never its value.
        Log.d("toMain", "rongyun_token: " + (TextUtils.isEmpty(rongToken) ? "empty" : "present"));
        String[] perms = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE, Manifest.permission.CALL_PHONE};
        // All four permissions must be held. If any is missing, a request with code 0 is made, and
        // the flow resumes in onPermissionsGranted or onPermissionsDenied.
        if (!EasyPermissions.hasPermissions(this, perms)) {
            EasyPermissions.requestPermissions(this, "请开启APP对SD卡和定位和设备ID的使用", 0, perms);
        } else {
            deviceId = ((MyApplication) getApplication()).getAppDeviceId();
            if (TextUtils.isEmpty(deviceId)) {
                // Fallback id: the current time in milliseconds as text, passed through
                // CryptoUtil.encrypt and kept under diy_device_id.
                deviceId = CryptoUtil.encrypt(System.currentTimeMillis() + "");
                PrefsUtil.put(this, "diy_device_id", deviceId);
            }
            requestToken();
        }

    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_welcome;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        Log.d("toMain", "onRequestPermissionsResult: ");
        // EasyPermissions sorts the results and calls back onPermissionsGranted and/or
        // onPermissionsDenied on this activity.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        Log.d("toMain", "onPermissionsGranted: ");
        // Here the id comes from DeviceUtils, not from the application object as in onCreate; the
        // same timestamp fallback covers an empty result.
        deviceId = DeviceUtils.getDeviceId(this);
        Log.d("toMain", "deviceId: " + deviceId);
        if (TextUtils.isEmpty(deviceId)) {
            deviceId = CryptoUtil.encrypt(System.currentTimeMillis() + "");
            PrefsUtil.put(this, "diy_device_id", deviceId);
        }
        requestToken();
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        Log.d("toMain", "onPermissionsDenied: ");
        // When some were granted, onPermissionsGranted has run first and already set the id and
        // asked for the token, so the denied rest adds nothing.
        if (deviceId != null) {
            return;
        }
        // Otherwise a denial creates a new time-based id and stores it, whatever was stored before.
        deviceId = CryptoUtil.encrypt(System.currentTimeMillis() + "");
        PrefsUtil.put(this, "diy_device_id", deviceId);
        requestToken();
    }


    private void connectRongIM(String token) {
        // Each callback moves to the UI thread before it changes fields or calls goMain, because
        // goMain builds its Handler on the calling thread.
        RongIM.connect(token, new RongIMClient.ConnectCallback() {
            @Override
            public void onSuccess(String userId) {
                handleSuccess(userId);
            }

            @Override
            public void onTokenIncorrect() {
                Log.d("WelcomeActivity", "--onTokenIncorrect");
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A rejected token is dropped where it came from: the application's
                        // account is cleared when it held a token, otherwise the stored preference
                        // is removed. The app still moves on.
                        rongToken = "";
                        if (!TextUtils.isEmpty(((MyApplication) getApplication()).getRcloudToken())) {
                            ((MyApplication) getApplication()).setAccount(null);
                        } else {
                            PrefsUtil.remove(WelcomeActivity.this, "rongyun_token");
                        }
                        goMain();
                    }
                });
            }

            public void handleSuccess(String userId) {
                Log.d("WelcomeActivity", "--onSuccess" + userId);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The token is written only when none is stored, so a server or
                        // application token is saved once and an existing stored one is kept.
                        if (TextUtils.isEmpty(PrefsUtil.getString(WelcomeActivity.this, "rongyun_token"))) {
                            PrefsUtil.put(WelcomeActivity.this, "rongyun_token", rongToken);
                        }
                        goMain();
                    }
                });
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
                Log.d("WelcomeActivity", "--errorCode" + errorCode);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A connection error is not retried; the app proceeds to MainActivity
                        // without chat.
                        goMain();
                    }
                });
            }
        });
    }

    private void goMain() {
        if (!destroyed) {
            // The Handler binds to the calling thread's looper, which on every path here is the
            // main thread.
            Handler handler = new Handler();
            // The 2000 ms delay keeps the welcome screen visible; destroyed is checked only when
            // this is scheduled.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    startActivity(new Intent(WelcomeActivity.this, MainActivity.class));
                    //关闭WelcomeActivity
                    finish();
                }
            }, 2000);
        }
    }

    @Override
    protected void onDestroy() {
        destroyed = true;
        super.onDestroy();
    }

    private void requestToken() {
        // A known token skips the network call and connects at once.
        if (!TextUtils.isEmpty(rongToken)) {
            connectRongIM(rongToken);
        } else {
            // The request runs on a new thread and results are delivered on the main thread.
            apiFactory.create(RongYunApi.class).getRongYunToken(deviceId)
                    .subscribeOn(Schedulers.newThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Subscriber<RongYunEntity>() {
                        @Override
                        public void onSubscribe(Subscription s) {
                            // Unbounded demand, so the response arrives without further request
                            // calls.
                            s.request(Long.MAX_VALUE);
                        }

                        @Override
                        public void onNext(RongYunEntity rongYunEntity) {
                            handleEntity(rongYunEntity);
                        }

                        public void handleEntity(RongYunEntity rongYunEntity) {
                            // Code 0 is success: the returned token goes into rongToken, where
                            // handleSuccess can persist it, and is used to connect. Any other code
                            // skips the chat connection.
                            if (rongYunEntity.getCode() == 0) {
                                rongToken = rongYunEntity.getData().getToken();

                                connectRongIM(rongToken);
                            } else
                                goMain();
                            Log.d("toMain", "getCode: " + rongYunEntity.getCode());
                            Log.d("toMain", "getMsg: " + rongYunEntity.getMsg());
                            Log.d("toMain", "rongyun_token: " + (TextUtils.isEmpty(rongToken) ? "empty" : "present"));
                        }

                        @Override
                        public void onError(Throwable t) {
                            t.printStackTrace();
                            Log.d("toMain", "t: " + t.toString());
                            // A network failure also leads to MainActivity, without a token.
                            goMain();
                        }

                        @Override
                        public void onComplete() {

                        }
                    });
        }
    }
}
