/*
 * Tests the nearby map screen under Robolectric, with a GPS fix simulated before the activity is
 * built so the map starts with a location. The category buttons fill the map with markers, and the
 * tests wait for an exact count. tapMarker clicks a child view of the MapView and waits for the
 * info window, which leads to route buttons or a details page. lines() reads the map's private
 * route lines by reflection.
 */
package com.quanofen.saomabijia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MyLocationConfiguration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

/** Nearby map (SuperMarketActivity). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SuperMarketActivityTest {
    /**
     * Each test gets a fresh activity with its map view and map from setUp.
     */
    private SuperMarketActivity activity;
    private MapView mapView;
    private BaiduMap map;

    private LocationManager manager;
    /**
     * The one fix used for every test, kept so a later test can send it again.
     */
    private Location fix;

    @Before
    public void setUp() throws Exception {
        fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(39.9087);
        fix.setLongitude(116.3975);
        // An accuracy of 20 metres.
        fix.setAccuracy(20);
        manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        // Sent before the activity is built, so it is there when the screen asks for the location.
        shadowOf(manager).simulateLocation(fix);
        // App.mCity is static, so it is cleared before each activity is built.
        App.mCity = null;
        activity = Robolectric.buildActivity(SuperMarketActivity.class).setup().get();
        mapView = (MapView) activity.findViewById(R.id.bmapView);
        map = mapView.getMap();
    }

    private int lines() {
        // The map's private "lines" list holds one entry for each drawn route.
        return ReflectionHelpers.<List<?>>getField(map, "lines").size();
    }

    private void tapMarker(int index) throws Exception {
        // Clicking the MapView child at index opens that marker's info window.
        mapView.getChildAt(index).performClick();
        Screens.waitFor(() -> map.getInfoWindowView() != null);
    }

    @Test
    public void categoryShowsNearbyMarkersAndAMarkerLeadsToRoutes() throws Exception {
        // The map's location equals the simulated fix to within 1e-6 degrees.
        assertEquals(39.9087, map.getLocationData().latitude, 1e-6);
        activity.findViewById(R.id.btn_cs).performClick();
        // btn_cs yields five markers; btn_cg below yields three.
        Screens.waitFor(() -> map.getMarkers().size() == 5);

        tapMarker(0);
        assertEquals("京客隆超市(前门店)", ((TextView) map.getInfoWindowView().findViewById(R.id.tv_poiname)).getText().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_route).getVisibility());
        Screens.save(activity, "map");

        for (int route : new int[]{R.id.tv_jiache, R.id.tv_gongjiao, R.id.tv_buxing}) {
            activity.findViewById(route).performClick();
            // The count returns to 1 after each route type, so each route replaces the one before.
            Screens.waitFor(() -> lines() == 1);
        }
        Screens.save(activity, "map_route");

        // Tapping the info window hides the route bar again.
        map.getInfoWindowView().performClick();
        assertEquals(View.GONE, activity.findViewById(R.id.ll_route).getVisibility());
    }

    @Test
    public void aFixThatComesAfterOpeningReachesTheMap() throws Exception {
        // Clearing the last known fix means the new screen opens with no location, so a category
        // tap only shows a toast.
        shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, null);
        SuperMarketActivity later = Robolectric.buildActivity(SuperMarketActivity.class).setup().get();
        final BaiduMap laterMap = ((MapView) later.findViewById(R.id.bmapView)).getMap();
        later.findViewById(R.id.btn_cs).performClick();
        assertEquals("未获取到位置", ShadowToast.getTextOfLatestToast());

        shadowOf(manager).simulateLocation(fix);
        // The fix sent later reaches the map, and the next category search then works.
        Screens.waitFor(() -> laterMap.getLocationData() != null);
        later.findViewById(R.id.btn_cs).performClick();
        Screens.waitFor(() -> laterMap.getMarkers().size() == 5);
    }

    @Test
    public void restaurantDetailsOpenTheDetailPage() throws Exception {
        activity.findViewById(R.id.btn_cg).performClick();
        Screens.waitFor(() -> map.getMarkers().size() == 3);
        tapMarker(0);
        TextView details = (TextView) activity.findViewById(R.id.tv_xxinfo);
        assertEquals(View.VISIBLE, details.getVisibility());
        details.performClick();
        Screens.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent page = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
        // The details URL ends with the tapped place's uid.
        assertTrue(page.getStringExtra("url").endsWith("uid=poi-bj-006"));
    }

    @Test
    public void keywordSearchInTheCityWithANextPage() throws Exception {
        View searchButton = activity.findViewById(R.id.searchkey);
        // Called directly with the view; with an empty box it only shows a toast.
        activity.searchButtonProcess(searchButton);
        assertEquals("请输入要搜索的内容", ShadowToast.getTextOfLatestToast());

        ((EditText) activity.findViewById(R.id.searchkey)).setText("店");
        activity.searchButtonProcess(searchButton);
        // The first page holds ten markers; the next page holds only one, the place checked below.
        Screens.waitFor(() -> map.getMarkers().size() == 10);
        activity.goToNextPage(null);
        Screens.waitFor(() -> map.getMarkers().size() == 1);
        tapMarker(0);
        assertEquals("物美超市(望京店)", ((TextView) map.getInfoWindowView().findViewById(R.id.tv_poiname)).getText().toString());
    }

    @Test
    public void locateButtonCyclesTheMode() {
        View locate = activity.findViewById(R.id.btn_location);
        locate.performClick();
        // Each tap moves the mode from NORMAL to FOLLOWING, then to COMPASS, then back to NORMAL;
        // the location data is still present afterwards.
        assertEquals(MyLocationConfiguration.LocationMode.FOLLOWING, map.getLocationConfigeration().locationMode);
        assertEquals("跟随", ShadowToast.getTextOfLatestToast());
        locate.performClick();
        assertEquals(MyLocationConfiguration.LocationMode.COMPASS, map.getLocationConfigeration().locationMode);
        locate.performClick();
        assertEquals(MyLocationConfiguration.LocationMode.NORMAL, map.getLocationConfigeration().locationMode);
        assertNotNull(map.getLocationData());
    }
}
