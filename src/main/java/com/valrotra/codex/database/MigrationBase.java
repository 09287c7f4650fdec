package com.valrotra.codex.database;

import com.valrotra.common.StringUtils;
import com.valrotra.codex.utils.FileStorage;

import java.io.File;

/**
 * Helpers shared by the schema migrations.
 */
abstract class MigrationBase {

    /**
     * Tidies an old text value: trimmed, with runs of whitespace turned into one space.
     */
    static String normalize(String value) {
        return StringUtils.normalize(value);
    }

    /**
     * Moves an old cover file into the cover directory, keeping its name, and returns its path
     * there. A file that is already there, or missing, is left alone.
     */
    static String resolveCoverPath(String oldPath) {
        File oldFile = new File(oldPath);
        File newFile = new File(new FileStorage(null).getCoversDirectory(), oldFile.getName());
        if (oldFile.isFile() && !newFile.exists()) {
            newFile.getParentFile().mkdirs();
            oldFile.renameTo(newFile);
        }
        return newFile.getPath();
    }
}
