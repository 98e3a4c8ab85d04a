// Stand-in for the Instagram helper's media item: its images by resolution, parsed by Gson.
package com.steelkiwi.instagramhelper.model;

public class InstagramMediaRecentData {
    private Images images;

    public Images getImages() {
        return images;
    }

    public static class Images {
        private Image standard_resolution;

        public Image getStandard_resolution() {
            return standard_resolution;
        }
    }

    public static class Image {
        private String url;

        public String getUrl() {
            return url;
        }
    }
}
