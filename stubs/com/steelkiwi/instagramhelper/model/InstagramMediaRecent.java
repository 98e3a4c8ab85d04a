// Stand-in for the Instagram helper's recent-media answer, parsed by Gson from the Instagram host's JSON.
package com.steelkiwi.instagramhelper.model;

import java.util.List;

public class InstagramMediaRecent {
    private List<InstagramMediaRecentData> data;

    public List<InstagramMediaRecentData> getData() {
        return data;
    }
}
