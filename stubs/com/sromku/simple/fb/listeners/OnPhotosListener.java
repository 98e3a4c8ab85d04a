// Stand-in for Simple Facebook's listener of photos read from the graph host, a page at a time.
package com.sromku.simple.fb.listeners;

import com.sromku.simple.fb.entities.Photo;

import java.util.List;

public abstract class OnPhotosListener extends OnActionListener<List<Photo>> {
}
