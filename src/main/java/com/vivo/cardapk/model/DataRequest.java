/*
 * Fetches card details for a device identifier over HTTPS on a new thread and turns the JSON reply
 * into a DetailBean. requestInfo starts the thread, which takes one of two paths: the failure path
 * for a missing or empty reply, or the success path, which parses the body with Gson, maps each
 * entry by its id onto a bean field and hands the bean to the listener. Every listener call
 * happens on that background thread, not on the caller's thread. A null listener is allowed; the
 * outcome is then only logged.
 */
package com.vivo.cardapk.model;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;
import com.vivo.cardapk.presenter.DetailDataRequestListener;
import com.vivo.cardapk.utils.LogUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DataRequest {

    private static final String TAG = "IMusicCardApk";
    private static final String SONGLIST_DATE_TXT = "songlist_date_txt";
    private static final String SONGLIST_DESCRIPTION_TXT = "songlist_description_txt";
    private static final String SONGLIST_ALBUM_IMG = "songlist_album_img";
    private static final String RADIO_IMAGE = "radio_image";
    private static final String RADIO_TEXT = "radio_text";
    private static final String HOT_SONG_IMAGE = "hot_song_image";
    private static final String HOT_SONG_TEXT = "hot_song_text";

    /**
     * Returns at once with no result; each call starts its own thread, and the outcome arrives
     * only through the listener.
     */
    public static void requestInfo(String imei, DetailDataRequestListener listener) {
        String url = "https://music.example/card/v2/detail.do";
        Map<String, String> params = new HashMap<>();
        params.put("imei", imei);
        new Thread(new Runnable() {
            @Override
            public void run() {
                String response = HttpRequest.httpsRequest(url, params);
                // A null or empty reply counts as failure, and no parse is attempted.
                if (response == null || response.isEmpty()){
                    doOnRequestFail(listener);
                } else {
                    doOnRequestSuccess(response, listener);
                }
            }
        }).start();
    }

    private static void doOnRequestFail(DetailDataRequestListener listener) {
        if (listener != null) {
            listener.onFail();
        }
        LogUtils.e(TAG, "onResponse fail");
    }

    private static void doOnRequestSuccess(String response, DetailDataRequestListener listener) {
        LogUtils.i(TAG, "onResponse success");
        Gson gson = new GsonBuilder().create();
        // Gson returns null for an empty or whitespace-only body; a body that is not the expected
        // JSON is a failure too.
        DetailNetResultBean detailNetResultBean;
        try {
            detailNetResultBean = gson.fromJson(response, DetailNetResultBean.class);
        } catch (JsonParseException e) {
            detailNetResultBean = null;
        }
        if (detailNetResultBean == null) {
            if (listener != null) {
                listener.onFail();
            }
        } else {
            // Only logs the reply code; a bean is built whatever the code is, as long as the data
            // list is non-empty.
            LogUtils.e(TAG, "getCode = " + detailNetResultBean.getCode());
            List<ValueBean> valueBeans = detailNetResultBean.getData();
            if (valueBeans == null || valueBeans.isEmpty()) {
                if (listener != null) {
                    listener.onFail();
                }
            } else {
                DetailBean detailBean = new DetailBean();
                // Entries with an unmatched id are skipped, fields with no entry stay null, and a
                // repeated id overwrites the earlier one. For example, two radio_text entries
                // leave the second entry's value and valueId in the bean.
                for (ValueBean valueBean : valueBeans) {
                    switch (valueBean.getId()) {
                        case SONGLIST_DATE_TXT:
                            detailBean.setDate(valueBean.getValue());
                            break;
                        case SONGLIST_DESCRIPTION_TXT:
                            detailBean.setSongListDescription(valueBean.getValue());
                            detailBean.setSongListId(valueBean.getValueId());
                            break;
                        case SONGLIST_ALBUM_IMG:
                            detailBean.setSongListAlbumImg(valueBean.getValue());
                            break;
                        case RADIO_IMAGE:
                            detailBean.setRadioImage(valueBean.getValue());
                            break;
                        case RADIO_TEXT:
                            detailBean.setRadioText(valueBean.getValue());
                            detailBean.setRadioId(valueBean.getValueId());
                            break;
                        case HOT_SONG_IMAGE:
                            detailBean.setHotSongImage(valueBean.getValue());
                            break;
                        case HOT_SONG_TEXT:
                            detailBean.setHotSongText(valueBean.getValue());
                            break;
                    }
                }
                if (listener != null) {
                    listener.onResponse(detailBean);
                }
            }
        }
    }
}
