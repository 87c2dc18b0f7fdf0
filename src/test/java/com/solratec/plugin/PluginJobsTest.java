package com.solratec.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.accounts.AccountManager;
import android.app.Activity;
import android.os.Looper;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.ProductDetails;
import com.appsflyer.AppsFlyerLib;
import com.facebook.FacebookSdk;
import com.solratec.listener.IZSListener;
import com.solratec.listener.IZSOpenListenter;
import com.solratec.listener.IZSRewardVideoListener;
import com.solratec.opencore.ZSOpenCore;
import com.solratec.plugin.advert.ZSAdReq;
import com.solratec.zscommon.ZSDataCache;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** Jobs 9, 12, 14, 15 and the plugin side of logins 9 and 10, called the way the game's activity and the SDK call the plugins. */
@RunWith(RobolectricTestRunner.class)
public class PluginJobsTest {
    private static final String VIDEO_SHOWN = "{\"plugin\":\"maxpartner\",\"code\":\"unit-TTRewardVideoAd\",\"type\":\"TTRewardVideoAd\",\"hasLoad\":true}";
    private final List<String> got = new ArrayList<>();
    private Activity activity;

    @Before
    public void start() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_WIFI_STATE,
                Manifest.permission.CHANGE_WIFI_STATE, Manifest.permission.ACCESS_NETWORK_STATE, Manifest.permission.INTERNET);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        ZSOpenCore.getInstance().initOpenCore(activity, plain());
        // The SDK hands the activity to the plugins once a process; each test's Application made new ones.
        ZSPlugin.getInstance().initActivity(activity);
        ZSDataCache.getInstance().setLoginOpenId("u42");
        ZSDataCache.getInstance().setLoginStatus(true);
        shadowOf(Looper.getMainLooper()).idle();
        got.clear();
    }

    @After
    public void stop() {
        ZSDataCache.getInstance().setLoginStatus(false);
        BillingClient.products.clear();
    }

    private Object call(String plugin, String method, Object... args) {
        Object result = ZSOpenCore.getInstance().callFunction(plugin, method, args);
        shadowOf(Looper.getMainLooper()).idle();
        return result;
    }

    private IZSOpenListenter open() {
        return new IZSOpenListenter() {
            @Override
            public void onSuccess(String msg) {
                got.add(msg);
            }

            @Override
            public void onFailed(int code) {
                got.add("failed " + code);
            }
        };
    }

    private IZSListener plain() {
        return new IZSListener() {
            @Override
            public void onSuccess() {
                got.add("success");
            }

            @Override
            public void onFailed(int code) {
                got.add("failed " + code);
            }
        };
    }

    /** The sign-in or share dialog the plugin opened answers as the user does; the activity hands the result on. */
    private void answer(int resultCode, String account) {
        ShadowActivity.IntentForResult opened = shadowOf(activity).getNextStartedActivityForResult();
        ZSOpenCore.getInstance().onActivityResult(activity, opened.requestCode, resultCode,
                opened.intent.putExtra(AccountManager.KEY_ACCOUNT_NAME, account));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The placement the ad server gives ZSPluginAdvert, handed to the ad network as a load. */
    private ZSAdReq ad(String type) {
        ZSAdReq req = new ZSAdReq();
        req.setADType(type);
        req.setIdentity("maxpartner");
        req.setAdvertisePlaceCode("unit-" + type);
        req.setActivity(activity);
        req.setCallback(open());
        req.setOnLoad(true);
        return req;
    }

    @Test
    public void enabledPluginsAreCreatedAtStart() {
        for (String type : new String[]{"advert", "maxpartner", "googleplay", "googlelogin", "facebook", "appsflyer"}) {
            assertTrue(type, ZSOpenCore.getInstance().isSupportPlugin(type));
        }
    }

    @Test
    public void googlePriceListListsWhatTheStoreOffers() {
        BillingClient.products.put("gem1", new ProductDetails("gem1", "Gem", "0.99"));
        call("googleplay", "querySkuDetailsAsync", List.of("gem1", "gem2"), open());
        call("googleplay", "querySkuDetailsAsync", List.of("gem2"), open());
        assertEquals(List.of("[{\"productId\":\"gem1\",\"name\":\"Gem\",\"price\":\"0.99\"}]", "failed 2050105"), got);
    }

    @Test
    public void googlePlayPayEndsUnpaid() {
        BillingClient.products.put("gem1", new ProductDetails("gem1", "Gem", "0.99"));
        call("googleplay", "pay", "order1", "gem1", open());
        call("googleplay", "pay", "order2", "gem2", open());
        ZSDataCache.getInstance().setLoginStatus(false);
        call("googleplay", "pay", "order3", "gem1", open());
        assertEquals(List.of("failed 2050004", "failed 2050105", "failed 2050020"), got);
    }

    @Test
    public void facebookLoginGivesTheTokenAndInfo() {
        call("facebook", "requestFBInfo", "id,name", open());
        call("facebook", "login", "public_profile", open());
        answer(Activity.RESULT_OK, "Ada Lovelace");
        String token = (String) call("facebook", "getToken");
        call("facebook", "requestFBInfo", "name,first_name", open());
        call("facebook", "logout");
        call("facebook", "login", "public_profile", open());
        answer(Activity.RESULT_CANCELED, null);
        assertEquals(List.of("failed 2050200", token, "{\"name\":\"Ada Lovelace\",\"first_name\":\"Ada\"}", "failed 2050203"), got);
    }

    @Test
    public void facebookSharesAndSwitches() throws Exception {
        File video = File.createTempFile("clip", ".mp4");
        call("facebook", "share", "https://example.com/game", plain());
        answer(Activity.RESULT_OK, null);
        call("facebook", "shareVideo", video.getPath(), plain());
        answer(Activity.RESULT_CANCELED, null);
        call("facebook", "shareVideo", video.getPath() + ".gone", plain());
        call("facebook", "setAdvertiserIDCollectionEnabled", false);
        call("facebook", "setAutoLogAppEventsEnabled", false);
        assertEquals(List.of("success", "failed 2050011", "failed 2050010"), got);
        assertFalse(FacebookSdk.getAdvertiserIDCollectionEnabled() || FacebookSdk.getAutoLogAppEventsEnabled());
    }

    @Test
    public void googleLoginGivesTheIdToken() {
        call("googlelogin", "login", open());
        answer(Activity.RESULT_CANCELED, null);
        call("googlelogin", "login", open());
        answer(Activity.RESULT_OK, "ada@example.com");
        String token = (String) call("googlelogin", "getToken");
        assertNotNull(token);
        assertEquals(List.of("failed 2050045", token), got);
    }

    @Test
    public void appsFlyerEventsCarryTheCustomerUserId() throws Exception {
        call("appsflyer", "setCustomerUserId", "p42");
        call("appsflyer", "logEvent", "af_purchase", Map.of("af_revenue", "1.99"));
        List<String> events = AppsFlyerLib.getInstance().events;
        JSONObject event = new JSONObject(events.get(events.size() - 1));
        assertEquals("af_purchase", event.getString("eventName"));
        assertEquals("1.99", event.getJSONObject("eventValue").getString("af_revenue"));
        assertEquals("p42", event.getString("customerUserId"));
    }

    @Test
    public void rewardVideoShowsCompletesRewardsAndCloses() {
        call("maxpartner", "loadAd", ad("TTRewardVideoAd"));
        call("advert", "showVideo", "gold", 5, activity, open(), new IZSRewardVideoListener() {
            @Override
            public void onComplete() {
                got.add("complete");
            }

            @Override
            public void onClose() {
                got.add("close");
            }

            @Override
            public void onReward() {
                got.add("reward");
            }
        });
        assertEquals(List.of(VIDEO_SHOWN, "complete", "reward", "close"), got);
    }

    @Test
    public void interactionAdShowsWhileBannersAndLoggedOutUsersAreRefused() {
        call("maxpartner", "loadAd", ad("InteractionExpressAd"));
        call("advert", "showInteraction", activity, open());
        call("maxpartner", "show", ad("BannerExpressAd"));
        ZSDataCache.getInstance().setLoginStatus(false);
        call("maxpartner", "show", ad("TTRewardVideoAd"));
        assertEquals(List.of(VIDEO_SHOWN.replace("TTRewardVideoAd", "InteractionExpressAd"), "failed 2050012", "failed 2050020"), got);
    }
}
