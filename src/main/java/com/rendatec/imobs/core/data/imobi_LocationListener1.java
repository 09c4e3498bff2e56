/*
 * Forwards Android location callbacks to one registered listener, turning a null location, or a
 * provider status of temporarily unavailable or out of service, into a zero-coordinate report, and
 * provider enable or disable into GPS status events. A timer started in the constructor checks
 * every minute and sends a dummy report once more than ten minutes have passed since the last real
 * fix. The last-fix time and timer task are static and shared by all instances. Exceptions thrown
 * by the listener are logged, not passed back.
 */
package com.rendatec.imobs.core.data;

import android.location.Location;
import android.location.LocationListener;
import android.location.LocationProvider;
import android.os.Bundle;
import android.util.Log;

import com.rendatec.imobs.core.Enums.GPSStatus;
import com.rendatec.imobs.core.Log.Logger;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

public class imobi_LocationListener1 implements LocationListener {

	onlocationChangeListener listener;
	private Timer timer;
	private static TimerTask timerTask;
	/**
	 * Set when the class loads, so dummy reports can begin about ten minutes later even if no fix
	 * ever arrives.
	 */
	private static Date lastUdate = new Date();
	private static boolean debug = true;

	public imobi_LocationListener1() {
		super();
		InitlizeTimer();
	}

	private void InitlizeTimer() {
		timer = new Timer();
		timerTask = new TimerTask() {

			@Override
			public void run() {
				// Report a dummy location when no update arrived for 10 minutes
				long diff = new Date().getTime() - lastUdate.getTime();
				// 600000 ms is 10 minutes; only a real fix resets lastUdate, so once stale the
				// check passes on every one-minute tick, at 11, 12, 13 minutes and so on.
				if (diff > 600000) {
					try {
						if (listener != null) {
							listener.onlocationChange(0, 0, 0.0f, 0, "dummy");
						}

					} catch (Exception e) {
						Logger.Log(e);
					}

				}
			}
		};
		// First check after 60 s, then every 60 s.
		timer.scheduleAtFixedRate(timerTask, 60000, 60000);
	}

	public void SetLocationChangeListener(onlocationChangeListener listener) {
		this.listener = listener;
	}

	@Override
	public void onLocationChanged(Location location) {

		try {
			if (listener != null) {
				if (location != null) {
					listener.onlocationChange(location.getLatitude(),
							location.getLongitude(), location.getAccuracy(),
							location.getTime(), location.getProvider());

					Date d = new Date();
					// Only a non-null location with a listener set resets the staleness clock.
					lastUdate = d;
					if (debug) {
						Date locTime = new Date(location.getTime());
						// hh is the 12-hour clock, and the pattern has no AM/PM marker.
						SimpleDateFormat sdf = new SimpleDateFormat(
								"yyyy-MM-dd hh:mm:ss");
						String lco = sdf.format(locTime);
						String cu = sdf.format(d);

						Log.d("GPS", "lat: " + location.getLatitude()
								+ ", long: " + location.getLongitude()
								+ ", Provider : " + location.getProvider()
								+ ", LocTime : " + lco + ", CurTime : " + cu);
					}
				} else {
					listener.onlocationChange(0.0, 0.0, 0.0f, 0, "");
				}
			}

		} catch (Exception e) {
			Logger.Log(e);
		}

	}

	@Override
	public void onProviderDisabled(String provider) {

		try {

			if (listener != null) {

				listener.GPSStatusChange(GPSStatus.NotAvailable);
			}
		} catch (Exception e) {
			Logger.Log(e);
		}

	}

	@Override
	public void onProviderEnabled(String provider) {
		try {
			if (listener != null) {
				listener.GPSStatusChange(GPSStatus.Availabe);
			}
		} catch (Exception e) {
			Logger.Log(e);
		}

	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {

		// An AVAILABLE status is ignored here.
		if (status == LocationProvider.TEMPORARILY_UNAVAILABLE
				|| status == LocationProvider.OUT_OF_SERVICE) {
			try {
				if (listener != null) {
					listener.onlocationChange(0.0, 0.0, 0.0f, 0, "");
				}

			} catch (Exception e) {
				Logger.Log(e);
			}
		}

	}

	public static interface onlocationChangeListener {
		void onlocationChange(double lat, double lag, float accuracy,
				long locationTime, String Source);

		// lat and lag 0.0 = no GPS or network connectivity
		void GPSStatusChange(GPSStatus status);
	}

}
