/*
 * Shared string keys between the card and the music app: action values that name which screen a
 * card tap opens, plus the extra names for the lock-screen flag and the item id.
 */
package com.vivo.cardapk.utils;

public class CardConstants {
    public static final String MUSIC_CARD_TYPE_LOCAL_SONG = "source=musiccard;localsong";
    public static final String MUSIC_CARD_TYPE_SONG = "source=musiccard;song";
    public static final String MUSIC_CARD_TYPE_RADAR_RECORD = "source=musiccard;radarrecord";
    public static final String MUSIC_CARD_TYPE_ONLINE_SONGLIST = "source=musiccard;songlistdetail";
    public static final String MUSIC_CARD_TYPE_ONLINE_RADIO = "source=musiccard;radio";
    public static final String MUSIC_CARD_TYPE_ONLINE_HOTLIST = "source=musiccard;hotlist";
    /**
     * Boolean extra that carries the launcher's fromLockScreen argument.
     */
    public static final String MUSIC_CARD_FROM_LOCK = "from_lock";
    public static final String HIBOARD_VALUE_ID = "hiboard_valueId";
}
