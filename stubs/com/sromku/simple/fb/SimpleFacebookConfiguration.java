// Stand-in for Simple Facebook's configuration: the permissions asked and whether all image sizes are read.
package com.sromku.simple.fb;

import java.util.Arrays;
import java.util.List;

public class SimpleFacebookConfiguration {
    final List<Permission> permissions;
    final boolean allImagesInAlbum;

    SimpleFacebookConfiguration(List<Permission> permissions, boolean allImagesInAlbum) {
        this.permissions = permissions;
        this.allImagesInAlbum = allImagesInAlbum;
    }

    public static class Builder {
        private Permission[] permissions = new Permission[0];
        private boolean allImagesInAlbum;

        /**
         * This and setNamespace discard their argument, which Simple Facebook's configuration
         * keeps.
         */
        public Builder setAppId(String appId) {
            return this;
        }

        public Builder setNamespace(String namespace) {
            return this;
        }

        public Builder setPermissions(Permission[] permissions) {
            this.permissions = permissions;
            return this;
        }

        public Builder useGetAllImagesInAlbum(boolean allImages) {
            this.allImagesInAlbum = allImages;
            return this;
        }

        public SimpleFacebookConfiguration build() {
            return new SimpleFacebookConfiguration(Arrays.asList(permissions), allImagesInAlbum);
        }
    }
}
