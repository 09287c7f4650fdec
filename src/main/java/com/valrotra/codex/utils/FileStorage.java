package com.valrotra.codex.utils;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.IOException;
import java.util.regex.Pattern;

/**
 * The application's folder on shared storage and the cover files in it.
 */
public final class FileStorage {

    private final File directory;

    /**
     * The folder lies on shared storage, so the context may be null.
     */
    public FileStorage(Context context) {
        directory = new File(Environment.getExternalStorageDirectory(), "Codex");
    }

    private static File create(File folder) {
        folder.mkdirs();
        return folder;
    }

    public File getDirectory() {
        return create(directory);
    }

    /**
     * The folder of the cover files that the books name.
     */
    public File getCoversDirectory() {
        return create(new File(directory, "covers"));
    }

    /**
     * The temporary file the camera writes a new photo to.
     */
    public File getPhotoFile() {
        return new File(getDirectory(), "photo.jpg");
    }

    /**
     * The temporary file a downloaded cover is saved to until a book takes it.
     */
    public File getDownloadFile() {
        return new File(getCoversDirectory(), "download.tmp");
    }

    /**
     * Creates a new, uniquely named cover file; null when it cannot be created.
     */
    public File createImageFile() {
        try {
            return File.createTempFile("cover", ".jpg", getCoversDirectory());
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * True when the whole text matches the regular expression.
     */
    public static boolean matches(String regex, String text) {
        return text != null && Pattern.matches(regex, text);
    }
}
