package com.valrotra.codex.location;

import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

/**
 * GPS location listener. Returns the coordinates retrieved from GPS or marks the fact that
 * GPS is not enabled.
 */
final class GpsListener implements LocationListener {

	/**
	 * The location requester.
	 */
	final LocationRequester requester;

	/**
	 * Initializes a new instance of the {@code GpsListener} class.
	 * 
	 * @param req The location requester.
	 */
	GpsListener(LocationRequester req) {
		requester = req;
	}

	/**
	 * One-shot listener: it unregisters and marks the requester idle before calling back, so the
	 * callback may call start() again without getting IllegalStateException.
	 */
	@Override
	public final void onLocationChanged(final Location location) {
		// Stops requests to avoid a continous notification to the listener
		requester.locationManager.removeUpdates(requester.gpsListener);
		// Ready for another request
		requester.idle = true;
		
		if (location != null) {
			// The Coordinate constructor throws IllegalArgumentException for out-of-range values.
			requester.coordinate = new Coordinate(location.getLatitude(), location.getLongitude());
			requester.callback.onLocation(requester.coordinate, LocationManager.GPS_PROVIDER);
		} else {
			requester.callback.onUnavailable(LocationManager.GPS_PROVIDER);
		}
	}

	@Override
	public final void onProviderDisabled(final String provider) {
		// Neither unregisters nor resets idle; the requester stays busy until stop() is called.
		requester.callback.onUnavailable(LocationManager.GPS_PROVIDER);
	}

	@Override
	public final void onProviderEnabled(final String provider) {}

	@Override
	public final void onStatusChanged(final String provider, final int status, final Bundle extras) {}
}
