// Stand-in for the Instagram helper's signed-in user.
package com.steelkiwi.instagramhelper.model;

public class InstagramUser {
    private final Data data;

    public InstagramUser(String username) {
        data = new Data(username);
    }

    public Data getData() {
        return data;
    }

    public static class Data {
        private final String username;

        Data(String username) {
            this.username = username;
        }

        public String getUsername() {
            return username;
        }
    }
}
