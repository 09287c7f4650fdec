package com.valrotra.codex.location;

import android.content.Context;
import android.location.LocationListener;
import android.location.LocationManager;

import com.valrotra.codex.utils.DeviceHelper;

/**
 * A {@code LocationRequester} instance requests the current coordinate to the specified {@link LocationCallback} object.
 * The request method used depends on the {@code provider} passed to the {@link #start(String)} method.
 */
public final class LocationRequester {

	/**
	 * The location manager; retrieved when the request is started.
	 */
	LocationManager locationManager;

	/**
	 * The callback used to notify a new coordinate.
	 */
	final LocationCallback callback;

	/**
	 * Last retrieved coordinate. May be null.
	 */
	Coordinate coordinate;

	/**
	 * Determines whether the request is in idle state; if true, a request can be executed.
	 */
	boolean idle = true;

	/**
	 * Location provider used by this location requester.
	 */
	private String provider;

	/**
	 * The GPS location listener. Returns the coordinates retrieved from GPS or marks the fact that
	 * the device does not support GPS.
	 */
	final LocationListener gpsListener;

	/**
	 * The wireless network location listener. Returns the coordinates retrieved from wireless network or marks the fact that
	 * the device does not support wireless network.
	 */
	final LocationListener networkListener;

	/**
	 * The network checker helper used to verify whether the device is currently connected to the network.
	 */
	private final DeviceHelper networkChecker;

	/**
	 * Initializes a new instance of the {@code LocationRequester} class.
	 * 
	 * @param callback Callback used to notify when a coordinate is received.
	 */
	public LocationRequester(final LocationCallback callback) {
		// Listeners are created once and reused, so stop() and the listeners remove the same
		// instances that start registered.
		this.gpsListener = new GpsListener(this);
		this.networkListener = new NetworkListener(this);
		this.callback = callback;
		// The callback must be non-null; its context is read here and again on every start.
		this.networkChecker = new DeviceHelper(callback.getContext());
	}

	/**
	 * Stops this request.
	 */
	public final void stop() {
		// Before the first start there is no manager, so stop only resets the idle flag.
		if (locationManager != null) {
			if (gpsListener != null) {
				locationManager.removeUpdates(gpsListener);
			}

			if (networkListener != null) {
				locationManager.removeUpdates(networkListener);
			}
		}

		idle = true;
	}

	/**
	 * Starts this request with the specified {@code provider}.
	 * 
	 * @param provider The provider to use to acquire the location.
	 * @return {@code true} if the request was started successfully, {@code false} otherwise.
	 */
	public final boolean start(final String provider) {
		// A second start while a request is active throws; call stop first.
		if (idle) {
			this.provider = provider;
			locationManager = (LocationManager) this.callback.getContext().getSystemService(Context.LOCATION_SERVICE);

			// The network path also needs DeviceHelper to report connectivity. Any other provider
			// name, or a disabled provider, registers nothing and leaves the requester idle.
			if (LocationManager.NETWORK_PROVIDER.equals(provider) && locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER) && networkChecker.isNetworkAvailable()) {
				// Requests position to the network
				locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0,
					networkListener);
				// Cleared again by the listener after its first fix, or by stop().
				idle = false;
			} else if (LocationManager.GPS_PROVIDER.equals(provider) && locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
				// Requests position to the GPS
				locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0,
					gpsListener);
				idle = false;
			}
		} else {
			// The request is not idle
			throw new IllegalStateException("Cannot start e request that did not ended");
		}

		// True only when a listener was actually registered.
		return !idle;
	}
}
