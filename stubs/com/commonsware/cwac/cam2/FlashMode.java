// Stand-in for cwac-cam2's flash modes.
package com.commonsware.cwac.cam2;

public enum FlashMode {
    OFF
}
