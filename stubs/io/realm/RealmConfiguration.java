// Stand-in for Realm's RealmConfiguration (io.realm): names the in-memory store to open.
package io.realm;

import android.content.Context;

import java.io.File;

public class RealmConfiguration {

    private final String path;

    private RealmConfiguration(Builder builder) {
        this.path = new File(builder.directory, builder.name).getPath();
    }

    /** Where the app's Realm file would be: one store per app install and name. */
    public String getPath() {
        return path;
    }

    public static class Builder {

        private String name = "default.realm";
        private File directory;

        public Builder(Context context) {
            directory = context.getFilesDir();
        }

        public Builder name(String name) {
            this.name = name;
            return this;
        }

        // Nothing is kept on disk, so there is no schema to migrate or delete.
        public Builder schemaVersion(long schemaVersion) {
            return this;
        }

        public Builder deleteRealmIfMigrationNeeded() {
            return this;
        }

        public RealmConfiguration build() {
            return new RealmConfiguration(this);
        }
    }
}
