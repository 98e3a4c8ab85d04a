// Stand-in for Simple Facebook's listener of the signed-in profile read from the graph host.
package com.sromku.simple.fb.listeners;

import com.sromku.simple.fb.entities.Profile;

public abstract class OnProfileListener extends OnActionListener<Profile> {
}
