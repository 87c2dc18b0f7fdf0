package com.solratec.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;

import com.solratec.zslog.ZSActionType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/** The signing, hashing and ID rules that login, pay and reports rest on. */
@RunWith(RobolectricTestRunner.class)
public class ZSUtilRulesTest {

    @Test
    public void rsaEncryptsTextLongerThanOneBlockSoThePrivateKeyRestoresIt() throws Exception {
        String publicKey = ZSMetaUtil.getMetaData(org.robolectric.RuntimeEnvironment.getApplication(), "ZSCORE_PLATFORMPUBLICKEY");
        String text = "amount=6.00&appId=&orderNO=" + "x".repeat(300);
        byte[] sealed = Base64.getDecoder().decode(RSAEncrypt.encrypt(text, publicKey));
        PrivateKey key = KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(Base64.getDecoder()
                .decode(Files.readString(Paths.get("stubs/host/platform_private_key.txt")).trim())));
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.DECRYPT_MODE, key);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int i = 0; i < sealed.length; i += 128) {
            out.write(cipher.doFinal(sealed, i, 128));
        }
        assertEquals(text, out.toString(StandardCharsets.UTF_8));
    }

    @Test
    public void hmacSignsTheSortedNonNullEntries() throws Exception {
        Map<String, Object> params = new HashMap<>();
        params.put("b", 2);
        params.put("a", "x");
        params.put("c", null);
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec("zssecret".getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
        StringBuilder hex = new StringBuilder();
        for (byte b : mac.doFinal("a=x&b=2".getBytes(StandardCharsets.UTF_8))) {
            hex.append(String.format("%02x", b));
        }
        assertEquals(hex.toString(), HmacSHA256Util.SignDesposit(params, "zssecret", ZSActionType.doLogin));
    }

    @Test
    public void md5IsLowerCaseHex() {
        assertEquals("e10adc3949ba59abbe56e057f20f883e", MD5Utils.getMD5Str("123456"));
    }

    @Test
    public void idCardNeedsItsCheckCharacterAndARealBirthDate() {
        assertEquals("1", IDCardUtil.IDCardValidate("11010519491231002x"));
        assertNotEquals("1", IDCardUtil.IDCardValidate("110105194912310021"));
        assertNotEquals("1", IDCardUtil.IDCardValidate("110105194902300020"));
        assertNotEquals("1", IDCardUtil.IDCardValidate("1101051949123100"));
    }

    @Test
    public void permissionsAreGrantedAtOnceOrAnsweredOnceFromTheResult() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        List<String> calls = new ArrayList<>();
        PermissionsUtil.IPermissionsCallback callback = new PermissionsUtil.IPermissionsCallback() {
            @Override
            public void onPermissionsGranted(int requestCode, String... permissions) {
                calls.add("granted " + requestCode + " " + String.join(",", permissions));
            }

            @Override
            public void onPermissionsDenied(int requestCode, String... permissions) {
                calls.add("denied " + requestCode + " " + String.join(",", permissions));
            }
        };
        String[] both = {Manifest.permission.INTERNET, Manifest.permission.READ_PHONE_STATE};
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.INTERNET);
        PermissionsUtil util = PermissionsUtil.with(activity).setCallBack(callback).requestCode(7).permissions(both).request();
        assertEquals(List.of(Manifest.permission.READ_PHONE_STATE),
                List.of(shadowOf(activity).getLastRequestedPermission().requestedPermissions));
        util.onRequestPermissionsResult(8, both, new int[]{0, 0});
        util.onRequestPermissionsResult(7, both, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED});
        util.onRequestPermissionsResult(7, both, new int[]{0, 0});
        assertEquals(List.of("denied 7 " + Manifest.permission.READ_PHONE_STATE), calls);
        shadowOf(activity.getApplication()).grantPermissions(both);
        PermissionsUtil.with(activity).setCallBack(callback).requestCode(9).permissions(both).request();
        assertEquals("granted 9 " + String.join(",", both), calls.get(1));
    }
}
