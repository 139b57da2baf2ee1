/*
 * Drives the music card's main view. getDetailData limits how often the card's detail data is
 * requested, and the anonymous listener stores each response in detailBean and pushes its date,
 * song-list and radio fields into IMainView. The launch methods open screens of the music app. The
 * song-list and radio launches read the last received item id from detailBean, so their id extra
 * exists only after a response has arrived. Launch failures are caught and logged, so a missing
 * target does not crash the card.
 */
package com.vivo.cardapk.presenter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.vivo.cardapk.IMainView;
import com.vivo.cardapk.model.DataRequest;
import com.vivo.cardapk.model.DetailBean;
import com.vivo.cardapk.utils.CardConstants;
import com.vivo.cardapk.utils.ImeiUtils;
import com.vivo.cardapk.utils.LogUtils;

public class MainPresenter {
    private static final String TAG = "IMusicCardApk";
    /**
     * Minimum gap between refreshes: a request is sent only when more than this has passed since
     * lastUpdateMillis.
     */
    private static final long UPDATE_INTERVAL_TIME = 360000L;//6分钟

    /**
     * Last response from DataRequest, possibly null; the song-list and radio launch methods read
     * their id extra from it.
     */
    private DetailBean detailBean;

    private Context context;
    private IMainView iMainView;
    /**
     * Starts at 0, so the first getDetailData call passes the interval check for any realistic
     * clock value.
     */
    private long lastUpdateMillis;//上一次更新的毫秒时间

    /**
     * 数据请求回调
     */
    private DetailDataRequestListener detailDataRequestListener = new DetailDataRequestListener() {
        @Override
        public void onResponse(DetailBean detailInfoBean) {
            // Stored even when null, which leaves later launches without an id extra.
            MainPresenter.this.detailBean = detailInfoBean;
            if (iMainView != null && detailInfoBean != null) {
                // The timestamp moves only here, after a non-null bean reaches a live view; until
                // then every getDetailData call sends another request.
                lastUpdateMillis = System.currentTimeMillis();//赋值时更新最后更新毫秒时间
                iMainView.setDateViewText(detailInfoBean.getDate());
                iMainView.setPlayListDescripViewText(detailInfoBean.getSongListDescription());
                iMainView.setPlayListImage(detailInfoBean.getSongListAlbumImg());
                iMainView.setRadioViewText(detailInfoBean.getRadioText());
                iMainView.setRadioImage(detailInfoBean.getRadioImage());
            }
        }

        @Override
        public void onFail() {
            // Resetting to 0 lets the next getDetailData call retry at once instead of waiting out
            // the interval.
            lastUpdateMillis = 0;
        }
    };

    public MainPresenter(Context context, IMainView iMainView) {
        this.context = context;
        this.iMainView = iMainView;
    }

    /**
     * 请求主界面详情信息
     */
    public void getDetailData() {
        LogUtils.e(TAG, "getDetailData");
        long currMillis = System.currentTimeMillis();//获取当前毫秒时间
        // Example: a last update at 1,000,000 ms and a call at 1,200,000 give 200,000, which is
        // not above 360,000, so nothing is sent; a call at 1,400,000 gives 400,000 and sends a
        // request.
        if (currMillis - lastUpdateMillis > UPDATE_INTERVAL_TIME) {
            String imei = ImeiUtils.getImei(context);//获取设备唯一识别码
            DataRequest.requestInfo(imei, detailDataRequestListener);
        } else if (currMillis < lastUpdateMillis) {//解决由于修改时间，导致currMillis比lastUpdateMillis小
            lastUpdateMillis = currMillis;
        }
    }

    /**
     * 跳转到音乐App歌单详情界面
     *
     * @param fromLockScreen
     */
    public void startActivityToPlayList(boolean fromLockScreen) {
        try {
            Intent intent = new Intent();
            // Explicit component in the music app; the action string tells that activity which
            // card entry was tapped.
            intent.setClassName("com.android.bbkmusic",
                    "com.android.bbkmusic.WidgetToTrackActivity");
            intent.setAction(CardConstants.MUSIC_CARD_TYPE_ONLINE_SONGLIST);
            if (detailBean != null) {
                intent.putExtra(CardConstants.HIBOARD_VALUE_ID, detailBean.getSongListId());
            }
            intent.putExtra(CardConstants.MUSIC_CARD_FROM_LOCK, fromLockScreen);
            // Android requires NEW_TASK when the context is not an Activity; CLEAR_TOP with
            // SINGLE_TOP reuses an existing instance of the target instead of stacking a new one.
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP|Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP);
            context.startActivity(intent);
        } catch (Exception e) {
            LogUtils.e(TAG, "startActivityToPlayList fail", e);
        }
    }

    /**
     * 跳转到音乐App电台详情界面
     *
     * @param fromLockScreen
     */
    public void startActivityToRadio(boolean fromLockScreen) {
        try {
            Intent intent = new Intent();
            intent.setClassName("com.android.bbkmusic",
                    "com.android.bbkmusic.WidgetToTrackActivity");
            intent.setAction(CardConstants.MUSIC_CARD_TYPE_ONLINE_RADIO);
            // Uses the same extra key as the song list, but fills it with the radio id.
            if (detailBean != null) {
                intent.putExtra(CardConstants.HIBOARD_VALUE_ID, detailBean.getRadioId());
            }
            intent.putExtra(CardConstants.MUSIC_CARD_FROM_LOCK, fromLockScreen);
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP|Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP);
            context.startActivity(intent);
        } catch (Exception e) {
            LogUtils.e(TAG, "startActivityToPlayList fail", e);
        }
    }

    /**
     * 跳转到音乐App热歌榜界面
     *
     * @param fromLockScreen
     */
    public void startActivityToHotSong(boolean fromLockScreen) {
        try {
            Intent intent = new Intent();
            intent.setClassName("com.android.bbkmusic",
                    "com.android.bbkmusic.WidgetToTrackActivity");
            // The hot-list and local-song launches send no id extra, only the lock-screen flag.
            intent.setAction(CardConstants.MUSIC_CARD_TYPE_ONLINE_HOTLIST);
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP|Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra(CardConstants.MUSIC_CARD_FROM_LOCK, fromLockScreen);
            context.startActivity(intent);
        } catch (Exception e) {
            LogUtils.e(TAG, "startActivityToPlayList fail", e);
        }
    }

    /**
     * 跳转到音乐App全部歌曲界面
     *
     * @param fromLockScreen
     */
    public void startActivityToLocalSong(boolean fromLockScreen) {
        try {
            Intent intent = new Intent();
            intent.setClassName("com.android.bbkmusic",
                    "com.android.bbkmusic.WidgetToTrackActivity");
            intent.setAction(CardConstants.MUSIC_CARD_TYPE_LOCAL_SONG);
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP|Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra(CardConstants.MUSIC_CARD_FROM_LOCK, fromLockScreen);
            context.startActivity(intent);
        } catch (Exception e) {
            LogUtils.e(TAG, "startActivityToPlayList fail", e);
        }
    }

    /**
     * 跳转到小V识曲界面
     *
     * @param fromLockScreen
     */
    public void startActivityToRecognize(boolean fromLockScreen) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            // Implicit VIEW intent: the deep-link URI selects the handler, not a component name.
            intent.setData(Uri.parse("vivomusic://nodesign?from=deeplink&cmd=record&type=0&source=1"));
            // setFlags replaces any flags already set; CLEAR_TASK with NEW_TASK clears the target
            // task before the activity starts.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            context.startActivity(intent);
        } catch (Exception e) {
            LogUtils.e(TAG, "startActivityToPlayList fail", e);
        }
    }
}
