/*
 * Wraps a Context so that files, caches, external directories and databases go into a named
 * subdirectory of the usual locations, and shared preference names get a prefix. Both
 * openOrCreateDatabase overloads resolve their path through getDatabasePath, so databases land in
 * the redirected directory. Neither overload passes the mode argument on.
 */
package io.fabric.sdk.android;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.SharedPreferences;
import android.database.DatabaseErrorHandler;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;

/* Context that keeps files, caches and databases in a sub directory and prefixes preference names. */
class SubdirectoryContext extends ContextWrapper {
    private final String prefix;
    private final String subDirectory;

    public SubdirectoryContext(Context context, String prefix, String subDirectory) {
        super(context);
        this.prefix = prefix;
        this.subDirectory = subDirectory;
    }

    @Override
    public File getDatabasePath(String path) {
        // The subdirectory sits under the parent of the default database file, so "a.db" moves
        // from databases/a.db to databases/<subDirectory>/a.db.
        File parentDirFile = new File(super.getDatabasePath(path).getParentFile(), this.subDirectory);
        // Creates the directory so SQLite can create the file in it. The return value is ignored,
        // so an existing directory is fine.
        parentDirFile.mkdirs();
        return new File(parentDirFile, path);
    }

    @Override
    public SQLiteDatabase openOrCreateDatabase(String path, int mode, SQLiteDatabase.CursorFactory cursorFactory) {
        return SQLiteDatabase.openOrCreateDatabase(getDatabasePath(path), cursorFactory);
    }

    @Override
    public SQLiteDatabase openOrCreateDatabase(String path, int mode, SQLiteDatabase.CursorFactory cursorFactory, DatabaseErrorHandler errorHandler) {
        return SQLiteDatabase.openOrCreateDatabase(getDatabasePath(path).getPath(), cursorFactory, errorHandler);
    }

    @Override
    public File getCacheDir() {
        // Unlike getDatabasePath, the directory getters do not create the subdirectory, so callers
        // must make it before writing.
        return new File(super.getCacheDir(), this.subDirectory);
    }

    @Override
    public File getExternalCacheDir() {
        // If super returns null, new File(null, subDirectory) gives a relative path, not null.
        return new File(super.getExternalCacheDir(), this.subDirectory);
    }

    @Override
    public File getExternalFilesDir(String type) {
        return new File(super.getExternalFilesDir(type), this.subDirectory);
    }

    @Override
    public File getFilesDir() {
        return new File(super.getFilesDir(), this.subDirectory);
    }

    @Override
    public SharedPreferences getSharedPreferences(String name, int mode) {
        // Prefix and name are joined by a colon, so prefix "p" with name "settings" opens
        // "p:settings".
        return super.getSharedPreferences(this.prefix + ":" + name, mode);
    }
}
