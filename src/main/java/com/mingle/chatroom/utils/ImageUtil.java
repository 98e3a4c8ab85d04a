/*
 * Turns a relative image path into an absolute URL; anything already starting with "http" is
 * returned unchanged.
 */
package com.mingle.chatroom.utils;

public class ImageUtil {
    public static String fullUrl(String path){
        if(!path.startsWith("http")){
            return "http://images.example"+path;
        }
        return path;
    }
}
