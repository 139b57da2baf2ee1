/*
 * Setters a view implements to show the date text and the radio and playlist images and text.
 */
package com.vivo.cardapk;

public interface IMainView {
    void setDateViewText(String text);

    void setRadioImage(String url);

    void setRadioViewText(String text);

    void setPlayListImage(String url);

    void setPlayListDescripViewText(String text);
}
