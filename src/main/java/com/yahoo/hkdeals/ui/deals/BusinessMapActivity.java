/*
 * Shows a single map marker for a place whose coordinates and name arrive as string extras.
 * initData reads the extras. onCreate checks that the map classes can be loaded and sets up the
 * bar; when both coordinates are present, it asks the map fragment for its map asynchronously.
 * Once the map is ready, the code places an azure marker, centres and zooms to level 16, and wires
 * a button that re-centres on the marker. A static helper gives the great-circle distance in
 * kilometres as text.
 */
package com.yahoo.hkdeals.ui.deals;

import android.os.Bundle;
import android.view.View;

import cn.pelsanex.toolkit.Lg;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.yahoo.hkdeals.NActivity;
import com.yahoo.hkdeals.R;
import com.yahoo.hkdeals.utils.I13nUtil;

import java.text.DecimalFormat;

public class BusinessMapActivity extends NActivity {
	private SupportMapFragment mapFragment;
	private GoogleMap googleMap;
	private LatLng position;
	private String latitude, longitude, name;

	/**
	 * Keeps at most two decimals and drops trailing zeros; for example, 111.319 formats as
	 * "111.32".
	 */
	private static DecimalFormat distanceFormat = new DecimalFormat("###.##");

	/**
	 * Uses the haversine form: a and b are the latitude and longitude differences in radians, and
	 * s is the central angle, scaled by the radius to metres. Example: (0,0) to (0,1) gives an
	 * angle of about 0.0174533 rad, or about 111319.49 m. That becomes 111319 whole metres, then
	 * 111.319 km, returned as "111.32".
	 */
	public static String DistanceOfTwoPoints(double lat1, double lng1, double lat2, double lng2) {
		double radLat1 = toRadians(lat1);
		double radLat2 = toRadians(lat2);
		double a = radLat1 - radLat2;
		double b = toRadians(lng1) - toRadians(lng2);
		double s = 2 * Math.asin(Math.sqrt(Math.pow(Math.sin(a / 2), 2) + Math.cos(radLat1) * Math.cos(radLat2) * Math.pow(Math.sin(b / 2), 2)));
		s = s * 6378137.0;// 取WGS84標準參考橢球中的地球長半徑(單位:m)
		// Math.round returns a long, so dividing by the long 10000 keeps only whole metres.
		s = Math.round(s * 10000) / 10000;
		return distanceFormat.format(s / 1000);
	}

	private static double toRadians(double degrees) {
	    return (degrees * Math.PI / 180.0);
	}
	
	@Override
	protected void initComp() {
	}

	@Override
	protected void initData() {
		longitude = getIntent().getStringExtra("map_longitude");
		latitude = getIntent().getStringExtra("map_latitude");
		name = getIntent().getStringExtra("map_name");

	}

	@Override
	public boolean logScreen() {
		I13nUtil.logForAnalytics(new I13nUtil.I13nPayloadBuilder(964445232L).setEventName("dealsmap_view_classic")
				.setParam("screen_name", "item_deals_map").setParam("space_id", Long.valueOf(964445232L)).build());
		return true;
	}
	@Override
	protected void initListener() {

	}

	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			// Loading the map class by name shows whether the Google Play services maps library is
			// present. If it is not, the screen shows a message and closes before any layout is
			// set.
			Class.forName("com.google.android.gms.maps.GoogleMap");
		} catch (Exception e) {
			toast("您的手机没有安装 Google Play 服务");
			finish();
			return;
		}
		setContentView(R.layout.basic_demo);

		navigationBar.setLeftIcon(getResources().getDrawable(R.mipmap.ic_appbar_close_white), null, null, null, 24, 24);
		navigationBar.displayLeftButton();
		navigationBar.hiddenRightButton();
		if (null != name) {
			navigationBar.setTitle(name);
		}
		// Without both coordinate strings there is nothing to place, so the map is never
		// requested.
		if (latitude == null || longitude == null) {
			toast("經緯度錯誤");
			return;
		}
		mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.mapview);
		mapFragment.getMapAsync(new OnMapReadyCallback() {

			@Override
			public void onMapReady(final GoogleMap map) {
				googleMap = map;

				if (googleMap != null) {
					Lg.print("webber", "數據latitude:"+latitude);
					// The coordinates arrive as decimal strings and are parsed only here, once the
					// map is ready.
					position = new LatLng(Double.parseDouble(latitude), Double.parseDouble(longitude));
					MarkerOptions markerOptions = new MarkerOptions();
					markerOptions.icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_AZURE));
					googleMap.addMarker(markerOptions.position(position).title(name));
					googleMap.moveCamera(CameraUpdateFactory.newLatLng(position));
					// The camera first jumps to the marker, then animates the zoom to level 16.
					googleMap.animateCamera(CameraUpdateFactory.zoomTo(16));
					// The re-centre button is wired only after the map exists, so a click cannot
					// reach a null map.
					findViewById(R.id.map_currentview).setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							googleMap.animateCamera(CameraUpdateFactory.newLatLng(position));
						}
					});
				}

			}
		});
	}
}
