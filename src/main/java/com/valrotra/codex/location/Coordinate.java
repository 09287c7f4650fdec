package com.valrotra.codex.location;

import android.os.Parcel;
import android.os.Parcelable;

import com.valrotra.codex.settings.CoordinateFormat;

import java.io.Serializable;
import java.text.MessageFormat;

/**
 * Class representing a geographical coordinate (latitude/longitude) identifying a longitude and a latitude.
 */
public class Coordinate implements Parcelable, Serializable, Comparable {

	/**
	 * Latitude in degrees from -90° to +90°.
	 */
	private double latitude;

	/**
	 * Longitude in degrees from -180° to +180°.
	 */
	private double longitude;

	/**
	 * Formats a given coordinate using the specified format.
	 * 
	 * @param coordFormat The coordinate format.
	 * @param positive The direction representation of the value; this parameter is used only when the format is configured to print direction for the coordinate.
	 * @param value The coordinate value.
	 * @return The coordinate formatted accord to the specified format.
	 */
	private static String formatCoordinate(
		final CoordinateFormat coordFormat, final String positive, final double value
	) {
		// Unknown or null formats fall through to the empty string, because each check calls
		// equals on the constant rather than on the argument.
		if (CoordinateFormat.DECIMAL_DIRECTION.equals(coordFormat)) {
			// Decimal coordinate format followed by direction
			return MessageFormat.format("{0} {1,number,#.######}", positive, Double.valueOf(Math.abs(value)));
		} else if (CoordinateFormat.DECIMAL_SIGN.equals(coordFormat)) {
			// Decimal coordinate format with sign
			return MessageFormat.format("{0,number,#.######}", Double.valueOf(value));
		} else if (CoordinateFormat.DMS_DIRECTION.equals(coordFormat)) {
			// DMS coordinate format with direction
			return MessageFormat.format("{0} {1}", positive, formatDms(Math.abs(value)));
		} else if (CoordinateFormat.DMS_SIGN.equals(coordFormat)) {
			// DMS coordinate format with sign, which only the degrees carry
			return (value < 0 ? "-" : "") + formatDms(Math.abs(value));
		}

		// Callers get an empty string, not an exception, for a null or unhandled format.
		return "";
	}

	/**
	 * Formats a coordinate in DMS (degrees/minutes/seconds).
	 * 
	 * @param value The coordinate value in decimal.
	 * @return The formatted coordinate in DMS.
	 */
	private static String formatDms(final double value) {
		// Casts truncate toward zero, e.g. 12.5125 gives deg 12, min 30.75, minutes 30, sec 45.
		int deg = (int) value;
		double min = (value - deg) * 60;
		int minutes = (int) min;
		double sec = (min - minutes) * 60;

		// In MessageFormat a doubled single quote prints one apostrophe; a lone quote would start
		// a quoted literal.
		return MessageFormat.format("{0}° {1}'' {2,number,#.####}\"", Integer.valueOf(deg), Integer.valueOf(minutes), Double.valueOf(sec));
	}

	/**
	 * Parcelable creator.
	 */
	public static final Parcelable.Creator CREATOR = new CoordinateCreator();

	/**
	 * Initializes a new instance of the {@code Coordinate} class.
	 * 
	 * @param latitude The latitude.
	 * @param longitude The longitude.
	 */
	public Coordinate(final double latitude, final double longitude) {
		// Ensures latitude is within decimal range [-90.0°; 90.0°]
		if (!(latitude >= -90.0 && latitude <= 90.0)) {
			// The range test is negated rather than inverted so NaN, which fails every comparison,
			// is also rejected.
			throw new IllegalArgumentException(MessageFormat.format("The value ({0}) is not a valid latitude", Double.valueOf(latitude)));
		}

		this.latitude = latitude;

		// Ensures longitude is within decimal range [-180.0°; 180.0°]
		if (!(longitude >= -180.0 && longitude <= 180.0)) {
			throw new IllegalArgumentException(MessageFormat.format("The value ({0}) is not a valid longitude", Double.valueOf(longitude)));
		}

		this.longitude = longitude;
	}

	/**
	 * Initializes a new instance of the {@code Coordinate} class.
	 * 
	 * @param parcel The parcel to initialize this instance with.
	 */
	public Coordinate(final Parcel parcel) {
		// No range check here; the read order must stay latitude then longitude to match
		// writeToParcel.
		latitude = parcel.readDouble();
		longitude = parcel.readDouble();
	}

	/**
	 * Gets the latitude in degrees from -90° to +90°.
	 * 
	 * @return The latitude.
	 */
	public final double getLatitude() {
		return latitude;
	}

	/**
	 * Gets the {@linkplain Coordinate#latitude latitude} as formatted coordinate.
	 * 
	 * @param coordFormat The coordinate format.
	 * @return The latitude formatted using the specified format.
	 */
	public final String formatLatitude(final CoordinateFormat coordFormat) {
		// Only strictly positive values get "N", so 0.0 prints as "S"; direction formats print the
		// absolute value.
		return formatCoordinate(coordFormat, latitude > 0.0 ? "N" : "S", latitude);
	}

	/**
	 * Gets the longitude in degrees from -180° to +180°.
	 * 
	 * @return The longitude.
	 */
	public final double getLongitude() {
		return longitude;
	}

	/**
	 * Gets the {@linkplain Coordinate#longitude longitude} as formatted coordinate.
	 * 
	 * @param coordFormat The coordinate format.
	 * @return The longitude formatted using the specified format.
	 */
	public final String formatLongitude(final CoordinateFormat coordFormat) {
		// As with latitude, 0.0 gets "W" because only values above zero count as east.
		return formatCoordinate(coordFormat, longitude > 0.0 ? "E" : "W", longitude);
	}

	@Override
	public int compareTo(final Object o) {
		// Orders by latitude only, so equal latitudes with different longitudes compare as 0 while
		// equals returns false. A non-Coordinate argument throws ClassCastException.
		Coordinate other = (Coordinate) o;
		return Double.valueOf(latitude).compareTo(Double.valueOf(other.latitude));
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Compares another object to this Coordinate. The result is
	 * true if and only if the argument is a Coordinate instance with the same latitude and longitude
	 * as this object.
	 * 
	 * @param object The object to compare this Coordinate against.
	 * @return true if the given object represents a Coordinate equivalent to this object,
	 *         false otherwise.
	 */
	@Override
	public boolean equals(final Object object) {
		// Comparing bits makes 0.0 and -0.0 unequal and NaN equal to NaN, matching what hashCode
		// hashes.
		if (this == object) {
			// They are the same object
			return true;
		} else if (object == null) {
			// They are different because one is null
			return false;
		} else if (!(object instanceof Coordinate)) {
			// They are different because object is not a Coordinate instance
			return false;
		} else {
			// Check equality
			Coordinate p = (Coordinate) object;

			// Compares the double values by their bits
			if (Double.doubleToLongBits(latitude) != Double.doubleToLongBits(p.latitude)) {
				// They are different because the latitudes are different
				return false;
			} else if (Double.doubleToLongBits(longitude) != Double.doubleToLongBits(p.longitude)) {
				// They are different because the longitudes are different
				return false;
			}
		}

		return true;
	}

	/**
	 * Generates the hash code for this object.
	 * 
	 * @return This object's hash code.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;

		// Hashes the bits of the double values
		long latitudeBits = Double.doubleToLongBits(latitude);
		// Each 64-bit pattern is folded into 32 bits by XOR of its halves, the same as
		// Double.hashCode.
		long ongitudeBits = Double.doubleToLongBits(longitude);

		// Latitude is mixed in before longitude, so swapped values generally hash differently.
		result = prime * result + (int) (latitudeBits ^ (latitudeBits >>> 32));
		result = prime * result + (int) (ongitudeBits ^ (ongitudeBits >>> 32));

		return result;
	}

	@Override
	public String toString() {
		// "%.6s" cuts the text of each double to 6 characters, not 6 decimals: 45.1234567 gives
		// "45.123", -122.41 gives "-122.4".
		return String.format("(%.6s; %.6s)", Double.valueOf(latitude), Double.valueOf(longitude));
	}

	@Override
	public void writeToParcel(final Parcel parcel, final int flags) {
		// Write order must match the read order in Coordinate(Parcel).
		parcel.writeDouble(latitude);
		parcel.writeDouble(longitude);
	}
}
