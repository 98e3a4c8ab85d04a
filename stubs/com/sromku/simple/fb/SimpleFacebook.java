// Stand-in for Simple Facebook: sign-in answers a signed-in test account at once; albums, photos and
// the profile are read over HTTP from the graph host and parsed from its JSON.
package com.sromku.simple.fb;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.sromku.simple.fb.actions.GraphRequest;
import com.sromku.simple.fb.entities.Album;
import com.sromku.simple.fb.entities.Photo;
import com.sromku.simple.fb.entities.Profile;
import com.sromku.simple.fb.listeners.OnAlbumsListener;
import com.sromku.simple.fb.listeners.OnLoginListener;
import com.sromku.simple.fb.listeners.OnPhotosListener;
import com.sromku.simple.fb.listeners.OnProfileListener;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SimpleFacebook {
    public static final String TEST_ACCESS_TOKEN = "test-account-token";
    private static final String GRAPH = "https://graph.facebook.com/";
    private static SimpleFacebookConfiguration configuration =
            new SimpleFacebookConfiguration.Builder().build();

    public static void setConfiguration(SimpleFacebookConfiguration config) {
        configuration = config;
    }

    public static SimpleFacebook getInstance(Activity activity) {
        // A new object on each call, unlike Simple Facebook's shared instance; sign-in state lives
        // in statics here.
        return new SimpleFacebook();
    }

    public boolean isLogin() {
        return AccessToken.getCurrentAccessToken() != null;
    }

    public void login(OnLoginListener listener) {
        AccessToken.setCurrentAccessToken(new AccessToken(TEST_ACCESS_TOKEN));
        listener.onLogin(TEST_ACCESS_TOKEN, configuration.permissions, Collections.<Permission>emptyList());
    }

    /**
     * Does nothing here, as no sign-in screen opens; Simple Facebook passes the result on to the
     * Facebook SDK to finish sign-in.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void getAlbums(OnAlbumsListener listener) {
        new GraphRequest<List<Album>>(listener) {
            @Override
            protected List<Album> parse(JSONObject json) throws JSONException {
                JSONArray data = json.getJSONArray("data");
                List<Album> albums = new ArrayList<Album>();
                for (int i = 0; i < data.length(); i++) {
                    albums.add(new Album(data.getJSONObject(i)));
                }
                return albums;
            }
        }.execute(GRAPH + "me/albums?fields=id,name&access_token=" + token());
    }

    public void getPhotos(String albumId, OnPhotosListener listener) {
        String fields = configuration.allImagesInAlbum ? "id,images" : "id";
        new GraphRequest<List<Photo>>(listener) {
            @Override
            protected List<Photo> parse(JSONObject json) throws JSONException {
                JSONArray data = json.getJSONArray("data");
                List<Photo> photos = new ArrayList<Photo>();
                for (int i = 0; i < data.length(); i++) {
                    photos.add(new Photo(data.getJSONObject(i)));
                }
                return photos;
            }
        }.execute(GRAPH + albumId + "/photos?fields=" + fields + "&access_token=" + token());
    }

    public void getProfile(Profile.Properties properties, OnProfileListener listener) {
        new GraphRequest<Profile>(listener) {
            @Override
            protected Profile parse(JSONObject json) {
                return new Profile(json);
            }
        }.execute(GRAPH + "me?fields=" + properties.fields() + "&access_token=" + token());
    }

    private static String token() {
        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        return accessToken == null ? "" : accessToken.getToken();
    }
}
