package com.valrotra.codex.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;

/**
 * Provides centralized access to preferences.
 */
public final class Preferences {
    /**
     * The application context.
     */
    private final Context context;

    /**
     * The default preferences access.
     */
    private final SharedPreferences defaultPreferences;

    /**
     * The internal preferences access.
     */
    private final SharedPreferences internalPreferences;

    /**
     * Constructs a new instance.
     *
     * @param context The application context.
     */
    public Preferences(final Context context) {
        this.context = context;
        defaultPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        // Internal flags live in their own file, apart from the user settings in the default
        // preferences; mode 0 keeps the file private to the app.
        internalPreferences = context.getSharedPreferences("internal_preferences", Context.MODE_PRIVATE);
    }

    /**
     * Stores the current version code if it differs from the last one run.
     *
     * @return {@code true} if the version has changed; {@code false} otherwise.
     */
    public final boolean hasVersionChanged() {
        // If the package lookup fails the version stays 0, the same as the default for a key never
        // stored, so a failed lookup on a first run reports no change.
        int currentVersion = 0;

        try {
            final PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            currentVersion = packageInfo.versionCode;
        } catch (final PackageManager.NameNotFoundException e) {}

        final int lastVersion = internalPreferences.getInt("lastVersionRun", 0);

        if (currentVersion != lastVersion) {
            // Storing the new version means a second call returns false; only the first call after
            // a version change sees true.
            final SharedPreferences.Editor editor = internalPreferences.edit();
            editor.putInt("lastVersionRun", currentVersion);
            // commit() writes synchronously, so the stored version is on disk before the caller
            // acts on the result.
            editor.commit();
        }

        return currentVersion != lastVersion;
    }

    /**
     * @return {@code true} if the database is initialized; {@code false} otherwise.
     */
    public final boolean isDatabaseInitialized() {
        return internalPreferences.getBoolean("databaseInitialized", false);
    }

    /**
     * Saves the database initialized flag and the shared preferences.
     */
    public final void setDatabaseInitialized() {
        final SharedPreferences.Editor editor = internalPreferences.edit();
        editor.putBoolean("databaseInitialized", true);
        editor.commit();
    }

    /**
     * @return {@code true} if the user has accepted the licence agreement; {@code false} otherwise.
     */
    public final boolean isLicenceAccepted() {
        return internalPreferences.getBoolean("acceptedLicenceAgreement", false);
    }

    /**
     * Saves that the licence has been accepted and the shared preferences.
     */
    public final void setLicenceAccepted() {
        final SharedPreferences.Editor editor = internalPreferences.edit();
        editor.putBoolean("acceptedLicenceAgreement", true);
        editor.commit();
    }

    /**
     * @return {@code true} if GPS location is enabled; {@code false} otherwise.
     */
    public final boolean isGpsLocationEnabled() {
        return defaultPreferences.getBoolean("gpsLocation", true);
    }

    /**
     * @return {@code true} if SMS sending is disabled; {@code false} otherwise.
     */
    public final boolean isSmsSendingDisabled() {
        return defaultPreferences.getBoolean("disableSmsSending", false);
    }

    /**
     * @return {@code true} if SMS processing is disabled; {@code false} otherwise.
     */
    public final boolean isSmsProcessingDisabled() {
        return defaultPreferences.getBoolean("disableSmsProcessing", false);
    }

    /**
     * @return {@code true} if photos should be edited; {@code false} otherwise.
     */
    public final boolean isEditPhoto() {
        return defaultPreferences.getBoolean("editPhoto", true);
    }

    /**
     * @return {@code true} if the author's first name should be used; {@code false} otherwise.
     */
    public final boolean isUseFirstName() {
        return defaultPreferences.getBoolean("useFirstName", true);
    }

    /**
     * @return The date format.
     */
    public final String getDateFormat() {
        return defaultPreferences.getString("dateFormat", "dd/MM/yyyy");
    }

    /**
     * @return The time format.
     */
    public final String getTimeFormat() {
        return defaultPreferences.getString("timeFormat", "HH:mm");
    }

    /**
     * @return The coordinate format for displaying longitude and latitude.
     */
    public final CoordinateFormat getCoordinateFormat() {
        // The default is used twice: when the key is absent, and when the stored text is empty or
        // unknown, so a bad saved value never throws to callers.
        CoordinateFormat coordinateFormat = CoordinateFormat.DECIMAL_SIGN;
        final String value = defaultPreferences.getString("coordinateFormat", CoordinateFormat.DECIMAL_SIGN.getValue());
        try {
            coordinateFormat = CoordinateFormat.fromValue(value);
        } catch (final Exception e) {
            coordinateFormat = CoordinateFormat.DECIMAL_SIGN;
        }
        return coordinateFormat;
    }

    /**
     * @return The fill mode for book categories.
     */
    public final FillMode getBookFillCategories() {
        // Same fallback pattern; FULL is both the missing-key default and the answer for an
        // unparsable value.
        FillMode fillMode = FillMode.FULL;
        final String value = defaultPreferences.getString("bookFillCategories", FillMode.FULL.getValue());
        try {
            fillMode = FillMode.fromValue(value);
        } catch (final Exception e) {
            fillMode = FillMode.FULL;
        }

        return fillMode;
    }

    /**
     * @return The word capitalization mode.
     */
    public final CapitalizationMode getWordCapitalization() {
        // Unknown or empty stored text yields NONE rather than an exception.
        CapitalizationMode capitalizationMode = CapitalizationMode.NONE;
        final String value = defaultPreferences.getString("wordCapitalization", CapitalizationMode.NONE.getValue());
        try {
            capitalizationMode = CapitalizationMode.fromValue(value);
        } catch (final Exception e) {
            capitalizationMode = CapitalizationMode.NONE;
        }

        return capitalizationMode;
    }
}
