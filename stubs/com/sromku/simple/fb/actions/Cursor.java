// Stand-in for Simple Facebook's paging cursor: next() reads the next page into the same listener.
package com.sromku.simple.fb.actions;

public class Cursor<T> {
    private final GraphRequest<T> request;
    private final String nextUrl;

    Cursor(GraphRequest<T> request, String nextUrl) {
        this.request = request;
        this.nextUrl = nextUrl;
    }

    public void next() {
        request.execute(nextUrl);
    }
}
