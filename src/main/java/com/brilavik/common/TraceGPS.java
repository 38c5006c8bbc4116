/*
 * Tracks the device location through static state. GetDeviceLocation registers one shared listener
 * for network and GPS updates, and each update overwrites the latitude and longitude strings and
 * starts a background geocoder lookup that stores the postal code. GpsTraceStop unregisters the
 * listener.
 */
package com.brilavik.common;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.util.Log;

import java.util.Locale;

public class TraceGPS {
	private static LocationManager mLocationManager = null;
	/**
	 * Decimal coordinates as text; both stay empty until the first update arrives.
	 */
	public static String m_strlatitude = "";
	public static String m_strlongitude = "";
	/**
	 * Postal code with hyphens removed, so "123-45" becomes "12345"; it keeps its previous value
	 * when a lookup fails or returns no code.
	 */
	public static String mUzipcode = "";

	private static boolean mDebug = false;
	private static Context mContext = null;
	
	private static LocationListener mListener = new LocationListener() {
		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
		}

		public void onProviderEnabled(String provider) {
		}

		public void onProviderDisabled(String provider) {
		}

		@Override
		public void onLocationChanged(Location location) {
			// Both branches store the coordinates; only a GPS fix also logs them, and only when
			// debug is on.
			if (location != null && location.getProvider().equals(LocationManager.GPS_PROVIDER)) {
				m_strlatitude = location.getLatitude() + "";
				m_strlongitude = location.getLongitude() + "";

				if(mDebug){
					Log.i("ADSDK", "get onLocationChanged() m_strlatitude : " 
							+ m_strlatitude + ", m_strlongitude : " + m_strlongitude);	
				}			
			} else {
				m_strlatitude = location.getLatitude() + "";
				m_strlongitude = location.getLongitude() + "";
			}

			try {
				getPostNumber(location.getLatitude(), location.getLongitude());					
			} catch (Exception e) {

			}
		}
	};
	

	 public static void GpsTraceStop() {
		if (mLocationManager != null) {
			mLocationManager.removeUpdates(mListener);
		}
	}

	 /**
	  * The arguments 1000 and 1 are the minimum time in milliseconds and the minimum distance in
	  * metres between updates. The manager is created once and reused, and calling this again
	  * registers the same listener again.
	  */
	 public static void GetDeviceLocation(Context context, boolean debug) {
		
		 mDebug = debug;
		 mContext = context;
		 
		if (mLocationManager == null) {
			mLocationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		}

		try {
			// 네트워크 위치는 인터넷/WIFI를 이용할 때 사용
			mLocationManager.requestLocationUpdates(
					mLocationManager.NETWORK_PROVIDER, 1000, 1, mListener);
			// GPS 위치 기능이 켜져있는경우
			mLocationManager.requestLocationUpdates(
					mLocationManager.GPS_PROVIDER, 1000, 1, mListener);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	 
	 /**
	  * Geocoder does network work, so each update starts a new thread. getFromLocation can return
	  * an empty list, in which case get(0) throws and the catch absorbs it.
	  */
	 private static void getPostNumber(final double lat, final double longi) {
			new Thread(new Runnable() {
				public void run() {
					Geocoder geoCoder = new Geocoder(mContext, Locale.getDefault());

					if (geoCoder != null) {
						try {
							Address address = geoCoder.getFromLocation(lat, longi,1).get(0);				
							if(address.getPostalCode() != null)
								mUzipcode = address.getPostalCode().replace("-", "");
						} catch (Exception e) {
							if(mDebug){
								Log.e("ADSDK", "get postnumber fail : "+ e.toString() );
							}
							
						}
					}
				}
			}).start();
		}

}
