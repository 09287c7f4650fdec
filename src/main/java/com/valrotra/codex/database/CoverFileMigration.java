/*
 * Declares an empty subclass of MigrationBase that adds no members.
 */
package com.valrotra.codex.database;

final class CoverFileMigration extends MigrationBase {
}
