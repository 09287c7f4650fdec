package com.valrotra.codex.location;

import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

/**
 * Network location listener.
 */
final class NetworkListener implements LocationListener {
	/**
	 * The location requester.
	 */
	final LocationRequester requester;

	/**
	 * Initializes a new instance of the {@code NetworkListener} class.
	 * 
	 * @param req The location requester.
	 */
	NetworkListener(LocationRequester req) {
		requester = req;
	}

	/**
	 * Same one-shot pattern as GpsListener: idle is restored before the callback runs, so the
	 * callback may start a new request.
	 */
	@Override
	public final void onLocationChanged(final Location location) {
		// Stops requests to avoid a continous notification to the listener
		requester.locationManager.removeUpdates(requester.networkListener);
		// Ready for another request
		requester.idle = true;
		
		if (location != null) {
			// The Coordinate constructor throws IllegalArgumentException for out-of-range values.
			requester.coordinate = new Coordinate(location.getLatitude(), location.getLongitude());
			requester.callback.onLocation(requester.coordinate, LocationManager.NETWORK_PROVIDER);
		} else {
			requester.callback.onUnavailable(LocationManager.NETWORK_PROVIDER);
		}
	}

	@Override
	public final void onProviderDisabled(final String provider) {
		// Leaves the listener registered and the requester busy; only stop() resets it.
		requester.callback.onUnavailable(LocationManager.NETWORK_PROVIDER);
	}

	@Override
	public final void onProviderEnabled(final String provider) {}

	@Override
	public final void onStatusChanged(final String provider, final int status, final Bundle extras) {}
}
