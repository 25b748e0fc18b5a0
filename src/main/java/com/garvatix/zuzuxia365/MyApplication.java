/*
 * Process-wide state shared by all screens: the logged-in account, an ApiClient built from its
 * token and the device id, an image loader, a ServiceProvider and the default settings. At startup
 * it restores a saved account younger than seven days and starts the push, chat and sharing SDKs.
 * While the had_init_region flag is unset, it also imports a bundled region list into the
 * database. That import runs on a background thread and reports back through regionHandler, which
 * stores the outcome and closes the database helper.
 */
package com.garvatix.zuzuxia365;

import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.multidex.MultiDex;
import android.text.TextUtils;

import cn.jpush.android.api.JPushInterface;

import com.garvatix.zuzuxia365.database.RegionDomainDao;
import com.garvatix.zuzuxia365.database.RegionDomainWarp;
import com.garvatix.zuzuxia365.database.UpgradeHelperUtil;
import com.garvatix.zuzuxia365.entity.AccountEntity;
import com.garvatix.zuzuxia365.entity.DefaultSettingEntity;
import com.garvatix.zuzuxia365.util.ApiClient;
import com.garvatix.zuzuxia365.util.DeviceUtils;
import com.garvatix.zuzuxia365.util.PrefsUtil;
import com.garvatix.zuzuxia365.util.ServiceProvider;
import com.garvatix.zuzuxia365.widget.imageloader.glide.GlideImageLoader;
import com.google.gson.Gson;
import com.orhanobut.logger.AndroidLogAdapter;
import com.orhanobut.logger.Logger;
import com.umeng.socialize.Config;
import com.umeng.socialize.PlatformConfig;

import io.rong.imkit.RongIM;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;

public class MyApplication extends Application {

    private ServiceProvider appHelper;

    private GlideImageLoader imageLoader;

    private AccountEntity.Account account;

    private UpgradeHelperUtil upgradeHelper;
    private RegionDomainDao regionDomainDao;

    private ApiClient apiClient;

    private DefaultSettingEntity.DefaultSetting defaultSetting;

    /**
     * Created with the constructing thread's looper, so handleMessage runs there and not on the
     * import thread. A what of 1 stores true; the task's -1 stores false, so the import runs again
     * on the next launch. The helper and DAO are only set when onCreate started an import.
     */
    private Handler regionHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                PrefsUtil.put(MyApplication.this, "had_init_region", true);
            } else {
                PrefsUtil.put(MyApplication.this, "had_init_region", false);
            }
            if (upgradeHelper != null) {
                upgradeHelper.close();
                regionDomainDao = null;
            }
        }
    };

    /**
     * Registers the sharing-platform app keys on PlatformConfig while the application object is
     * built, before onCreate runs.
     */
    public MyApplication() {
        {
            PlatformConfig.setWeixin("YOUR_WEIXIN_APP_ID", "YOUR_WEIXIN_APP_SECRET");
        }
        {
            PlatformConfig.setQQZone("YOUR_QQ_APP_ID", "YOUR_QQ_APP_KEY");
        }
        {
            PlatformConfig.setSinaWeibo("YOUR_WEIBO_APP_KEY", "YOUR_WEIBO_APP_SECRET", "https://api.weibo.com/oauth2/default.html");
        }
    }

    public AccountEntity.Account getAccount() {
        return account;
    }

    /**
     * A non-null account is saved and login_time is set to now, which starts the seven-day window
     * checked in onCreate. Null deletes both keys, so the next launch starts logged out.
     */
    public void setAccount(AccountEntity.Account account) {
        if (account != null) {
            account.saveToSharePre(this);
            PrefsUtil.put(this, "login_time", System.currentTimeMillis());
        } else {
            PrefsUtil.remove(this, "account_info");
            PrefsUtil.remove(this, "login_time");
        }
        this.account = account;
    }

    /**
     * Yields an empty string instead of null when there is no account or its token is empty;
     * getRcloudToken follows the same rule.
     */
    public String getToken() {
        return account != null && !TextUtils.isEmpty(account.getToken()) ? account.getToken() : "";
    }

    public String getRcloudToken() {
        return account != null && !TextUtils.isEmpty(account.getRcloud_token()) ? account.getRcloud_token() : "";
    }

    /**
     * Falls back to the stored diy_device_id when the device UUID is empty. Named apart from
     * Context.getDeviceId(), which returns an int since API 34.
     */
    public String getAppDeviceId() {
        return !TextUtils.isEmpty(DeviceUtils.getDeviceUuid(this))
                ? DeviceUtils.getDeviceUuid(this)
                : PrefsUtil.getString(this, "diy_device_id");
    }


    public GlideImageLoader getImageLoader() {
        return imageLoader;
    }

    public ServiceProvider getAppHelper() {
        return appHelper;
    }

    public ApiClient getApiClient() {
        return apiClient;
    }

    /**
     * Replaces the client that getApiClient returns, which stays null until this first runs. The
     * token is read only here, so after setAccount this must run again for requests to carry the
     * new token.
     */
    public ApiClient createApiClient() {
        if (apiClient != null) {
            apiClient = null;
        }
        apiClient = new ApiClient(this, getToken(), getAppDeviceId());
        return apiClient;
    }

    public DefaultSettingEntity.DefaultSetting getDefaultSetting() {
        return defaultSetting;
    }

    public void setDefaultSetting(DefaultSettingEntity.DefaultSetting defaultSetting) {
        this.defaultSetting = defaultSetting;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        //初始化日志logger
        Logger.t("HTTP");
        // This adapter answers false for every priority and tag, so messages routed through it are
        // not printed.
        Logger.addLogAdapter(new AndroidLogAdapter() {

            @Override
            public boolean isLoggable(int priority, String tag) {
                return false;
            }
        });

        appHelper = new ServiceProvider(this);

        imageLoader = new GlideImageLoader();

        String str = PrefsUtil.getString(this, "account_info");
        long first = PrefsUtil.getLong(this, "login_time");
        // 登录信息有效期为7天
        if (!TextUtils.isEmpty(str) && System.currentTimeMillis() - first < 604800000L) {
            account = new Gson().fromJson(str, AccountEntity.Account.class);
        }

        // The DAO must be set before the thread starts, because importRegionData reports failure
        // when regionDomainDao is null.
        if (!PrefsUtil.getBoolean(this, "had_init_region")) {
            upgradeHelper = UpgradeHelperUtil.getInstance(this);
            regionDomainDao = upgradeHelper.getDao(RegionDomainDao.class);
            new Thread(new RegionImportTask()).start();
        }

        //友盟分享
        Config.DEBUG = false;

        //融云初始化
        RongIM.init(this);
        //极光推送
        JPushInterface.setDebugMode(false);
        JPushInterface.init(this);
    }

    @Override
    public void onTerminate() {
        super.onTerminate();

        if (appHelper != null) {
            appHelper = null;
        }

        if (imageLoader != null) {
            imageLoader = null;
        }

        if (account != null) {
            account = null;
        }

        if (upgradeHelper != null) {
            upgradeHelper = null;
        }
    }

    /**
     * On an IO error the trace is printed and an empty string is returned, which parseRegionWarp
     * turns into null.
     */
    private String readRegionJson() {
        String json = "";
        try {
            InputStream is = getResources().getAssets().open("z_region.json");
            int size = is.available();
            byte[] buffer = new byte[size];
            is.read(buffer);
            json = new String(buffer, "utf-8");
            is.close();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return json;
    }

    private RegionDomainWarp parseRegionWarp(String json) {
        RegionDomainWarp warp = null;
        if (!TextUtils.isEmpty(json)) {
            warp = new Gson().fromJson(json, RegionDomainWarp.class);
        }
        return warp;
    }

    /**
     * True only after the parsed records are written in one transaction that replaces rows with
     * existing keys. A missing file, empty JSON or null DAO gives false.
     */
    private boolean importRegionData() {
        boolean result = false;
        RegionDomainWarp warp = parseRegionWarp(readRegionJson());
        if (warp != null && regionDomainDao != null) {
            regionDomainDao.insertOrReplaceInTx(warp.getRECORDS(), false);
            result = true;
        }
        return result;
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Runs before onCreate, so classes kept in secondary dex files can load during startup.
        MultiDex.install(this);
    }

    /**
     * Started on a new thread by onCreate; it sends 1 or -1 to regionHandler, which does the
     * bookkeeping.
     */
    private class RegionImportTask implements Runnable {

        @Override
        public void run() {
            if (importRegionData()) {
                regionHandler.obtainMessage(1).sendToTarget();
            } else {
                regionHandler.obtainMessage(-1).sendToTarget();
            }
        }
    }

}
