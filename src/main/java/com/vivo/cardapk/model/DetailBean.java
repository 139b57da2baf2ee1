/*
 * Holds the card details that DataRequest builds from the server reply, one string per entry,
 * through plain getters and setters.
 */
package com.vivo.cardapk.model;

/**
 * Every field starts null and stays null when the reply has no matching entry, so each getter can
 * return null.
 */
public class DetailBean {
    private String date;
    private String songListDescription;
    private String songListAlbumImg;
    private String radioImage;
    private String radioText;
    private String hotSongImage;
    private String hotSongText;
    /**
     * Comes from the valueId of the songlist description entry, not from its value, and is set in
     * the same step as songListDescription.
     */
    private String songListId;
    /**
     * Comes from the valueId of the radio text entry and is set in the same step as radioText.
     */
    private String radioId;

    public DetailBean() {
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getSongListDescription() {
        return songListDescription;
    }

    public void setSongListDescription(String songListDescription) {
        this.songListDescription = songListDescription;
    }

    public String getSongListAlbumImg() {
        return songListAlbumImg;
    }

    public void setSongListAlbumImg(String songListAlbumImg) {
        this.songListAlbumImg = songListAlbumImg;
    }

    public String getRadioImage() {
        return radioImage;
    }

    public void setRadioImage(String radioImage) {
        this.radioImage = radioImage;
    }

    public String getRadioText() {
        return radioText;
    }

    public void setRadioText(String radioText) {
        this.radioText = radioText;
    }

    public String getHotSongImage() {
        return hotSongImage;
    }

    public void setHotSongImage(String hotSongImage) {
        this.hotSongImage = hotSongImage;
    }

    public String getHotSongText() {
        return hotSongText;
    }

    public void setHotSongText(String hotSongText) {
        this.hotSongText = hotSongText;
    }

    public String getSongListId() {
        return songListId;
    }

    public void setSongListId(String songListId) {
        this.songListId = songListId;
    }

    public String getRadioId() {
        return radioId;
    }

    public void setRadioId(String radioId) {
        this.radioId = radioId;
    }
}
