package com.valrotra.codex.location;

import android.content.Context;

/**
 * Callback interface used to notify when a new coordinate is retrieved.
 */
public interface LocationCallback {

	/**
	 * Gets the current context.
	 * 
	 * @return The current context.
	 */
	Context getContext();

	/**
	 * Gets the new coordinate.
	 * 
	 * @param coordinate The geographical coordinate.
	 * @param provider The location provider used to retrieve the coordinate.
	 */
	void onLocation(Coordinate coordinate, String provider);

	/**
	 * Method invoked when location is not enabled.
	 * 
	 * @param provider The provider that cannot be used.
	 */
	void onUnavailable(String provider);
}
