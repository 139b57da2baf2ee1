/*
 * Mutable holder of playback state, set and read through public fields; position and the ids start
 * at -1, and the arrays and bitmap start at null until a caller fills them.
 */
package com.vivo.cardapk.musiccontrol;

import android.graphics.Bitmap;

public class MusicInfo {
    public int position = -1;
    public boolean isPlaying = false;
    public boolean isOnline = false;
    public boolean isRadio = false;

    public int repeatMode;
    public String songNameCurr = "";
    public String artistNameCurr = "";
    public String[] songNameArray = null;
    public String[] artistNameArray = null;

    public long albumIDCurr = -1;
    public long songIDCurr = -1;
    public long[] albumIDArray = null;
    public long[] songIDArray = null;
    public Bitmap bitmap = null;
    /**
     * Separate from songIDArray and songNameArray; nothing here ties their lengths together.
     */
    public long[] allSongId = null;
    public String[] allSongName = null;
    public boolean isUnknownAlbum = false;
    public boolean isFavourDisable = false;
    public boolean isFavour = false;
    public boolean repeatModeEnable = false;
}
