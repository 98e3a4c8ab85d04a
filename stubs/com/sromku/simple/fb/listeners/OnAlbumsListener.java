// Stand-in for Simple Facebook's listener of albums read from the graph host, a page at a time.
package com.sromku.simple.fb.listeners;

import com.sromku.simple.fb.entities.Album;

import java.util.List;

public abstract class OnAlbumsListener extends OnActionListener<List<Album>> {
}
