/*
 * Tests bridge calls that leave the WebView. A phone call must first get the CALL_PHONE
 * permission, and sharing sends text to one messaging package or shows a toast when that package
 * is missing. The current position goes to the page along with a reverse-geocoded address.
 * Robolectric shadows supply the permissions, the installed activities, the last known location
 * and the geocoder.
 */
package com.zenladex.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class PositionCallShareTest extends AppTestBase {

    /** A geocoder that knows one place. */
    @Implements(Geocoder.class)
    public static class CityHallGeocoder {
        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            Address address = new Address(Locale.KOREA);
            // Exact match on 37.5665; any other latitude gets "?".
            address.setAddressLine(0, latitude == 37.5665 ? "서울특별시 중구 세종대로 110" : "?");
            return List.of(address);
        }
    }

    @Test
    public void callAsksForThePermissionFirst() {
        start(true);
        // Without the permission the bridge must request CALL_PHONE and must not dial.
        bridge.go2Call("01012345678");
        assertEquals(Arrays.asList(Manifest.permission.CALL_PHONE), Arrays.asList(shadowOf(activity).getLastRequestedPermission().requestedPermissions));
        // Drains every started activity and checks that none is a dial.
        for (Intent started; (started = shadowOf(activity).getNextStartedActivity()) != null; )
            assertNotEquals(Intent.ACTION_DIAL, started.getAction());

        shadowOf(app).grantPermissions(Manifest.permission.CALL_PHONE);
        bridge.go2Call("01012345678");
        Intent call = shadowOf(activity).getNextStartedActivity();
        // With the permission granted, ACTION_DIAL carries a tel: Uri with the number as given.
        assertEquals(Intent.ACTION_DIAL, call.getAction());
        assertEquals("tel:01012345678", call.getDataString());
    }

    @Test
    public void shareGoesToKakaoTalkOrToastsWithoutIt() throws Exception {
        start(true);
        bridge.bridge_share("핫스푼 분식", "https://www.service.example/shop/7", "서울 중구", "4.5", 12, "0212345678");
        // No app accepts the share yet, so the failure toast must appear.
        assertEquals("공유가 실패되었습니다.", ShadowToast.getTextOfLatestToast());

        ComponentName kakaoTalk = new ComponentName("com.kakao.talk", "com.kakao.talk.Share");
        IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataType("text/plain");
        // Adds an activity in that package that accepts text/plain ACTION_SEND, so the share can
        // resolve.
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(kakaoTalk);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(kakaoTalk, filter);
        bridge.bridge_share("핫스푼 분식", "https://www.service.example/shop/7", "서울 중구", "4.5", 12, "0212345678");
        Intent sent = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.kakao.talk", sent.getPackage());
        String text = sent.getStringExtra(Intent.EXTRA_TEXT);
        // Every argument must appear in the text; the count 12 appears as "12".
        for (String value : List.of("핫스푼 분식", "https://www.service.example/shop/7", "서울 중구", "4.5", "12", "0212345678"))
            assertTrue(text, text.contains(value));
        // The link must be the last line.
        assertTrue(text, text.endsWith("\nhttps://www.service.example/shop/7"));
    }

    @Test
    @Config(shadows = CityHallGeocoder.class)
    public void positionGoesToThePageWithItsAddress() {
        start(true);
        bridge.bridge_get_pos();
        // With no location known, the page gets 0.0 for both coordinates and an empty address.
        assertEquals(List.of("setCurPosition('0.0','0.0','');"), js());

        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Location location = new Location(LocationManager.NETWORK_PROVIDER);
        location.setLatitude(37.5665);
        location.setLongitude(126.978);
        // Only the network provider has a fix, so GpsInfo uses it after GPS gives null.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, location);
        bridge.bridge_get_pos();
        // The coordinates print as Java doubles, and the address comes from CityHallGeocoder.
        assertEquals(List.of("setCurPosition('37.5665','126.978','서울특별시 중구 세종대로 110');"), js());
    }
}
