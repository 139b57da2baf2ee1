/*
 * Drives a music card's views: cover images, song and artist text, and the play, pause, previous,
 * next, favourite and repeat-mode buttons, turning state read from a MusicWidget into view
 * changes. Setup has an order: the view setters, then init to load default strings and register
 * click handling, then initBitmap to build the default cover and attach the widget. The update
 * entry points (onUpdate, updateQueryData, the image updates and the clearing methods) read state
 * from the widget. They either animate changes or write them straight to the views, depending on
 * the mActive and mIsThisUp flags. Covers fetched through updateRunnable return through
 * UpdateHandler to checkAndUpdateAlbum, and clicks pass a shared 500 ms throttle before being
 * forwarded to the widget.
 */
package com.vivo.cardapk.musiccontrol;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.RemoteViews;
import android.widget.TextView;

import com.vivo.cardapk.utils.CardResUtil;
import com.vivo.cardapk.utils.DPUtil;
import com.vivo.cardapk.utils.LogUtils;

/**
 * Keeps state shared across the update methods: the cover currently shown, the target texts of
 * running name animations, and the last accepted click time. Every view reference arrives through
 * the setters rather than being looked up here.
 */
@RemoteViews.RemoteView
public class MusicControl implements View.OnClickListener {
    private static final String TAG = "IMusicCardApk";
    private static final int MESSAGE_ALBUM_IMAGE_UPDATE = 1;
    /**
     * Passed to dp2px and setImageViewByNightMode, while mMainContext is the one given to every
     * CardResUtil string and drawable lookup.
     */
    private Context mContext;
    private Context mMainContext;
    private ImageView mCd1;
    private ImageView mCd2;
    private TextView mSongName;
    private TextView mSingerName;
    private ImageView mPrevButton;
    private ImageView mPlayButton;
    private ImageView mPauseButton;
    private ImageView mNextButton;
    private ImageView mFavourBtnImage;
    private ImageView mShuffleBtnImage;
    private String defSongName;
    private String defSingerName;
    private String unKnownSingerName;

    /**
     * Scaled cover background used as the second argument to every shadeLayer call; defBitmap is
     * the same drawable shaded with it and serves as the fallback cover.
     */
    private Bitmap mixBitmap = null;
    private Bitmap defBitmap = null;
    /**
     * Cover currently shown; each image update compares against it with sameAs, so an identical
     * image does not restart the change animation.
     */
    private Bitmap mAlbumBitmap = null;
    /**
     * Cover edge in pixels, zero until init runs; initBitmap and checkAndUpdateAlbum size covers
     * to a cdWidth square.
     */
    private int cdWidth = 0;
    private MusicWidget mWidget;
    private static final long ANIMATOR_DELAY = 50;
    /**
     * Name and cover changes animate only while both mActive and mIsThisUp are true; otherwise the
     * new value is written straight to the view.
     */
    private boolean mActive = false;
    private boolean mIsThisUp = true;
    private AnimatorSet mSongNameAnimSet;
    /**
     * True while the outgoing song-name phase runs. animSongName holds the name being moved to, so
     * a repeated update for that name is skipped instead of restarting the animation. The artist
     * pair below works the same way.
     */
    private boolean mSongNameAnimRunning = false;
    private String animSongName = "";
    private AnimatorSet artistAnimSet;
    private boolean mArtistAnimRunning = false;
    private String animArtist = "";
    /**
     * Built with the default Handler constructor, so it binds to the Looper of the thread that
     * constructs MusicControl, and checkAndUpdateAlbum runs on that thread.
     */
    private UpdateHandler updateHandler = new UpdateHandler();
    /**
     * Posted by updateQueryData through postAsyncTask. It only reads the cover from the widget and
     * sends it to updateHandler instead of touching views itself; a null cover is still sent and
     * is then dropped by checkAndUpdateAlbum.
     */
    private Runnable updateRunnable = new Runnable() {
        @Override
        public void run() {
            if (mWidget != null) {
                Bitmap albumImage = mWidget.getAlbumImage();
                updateHandler.obtainMessage(
                        MESSAGE_ALBUM_IMAGE_UPDATE, albumImage)
                        .sendToTarget();
            }
        }
    };
    /**
     * Timestamps for clickDelay; last_click moves only when a click is accepted.
     */
    private long now_click = 0;
    private long last_click = 0;
    private RelativeLayout songContainer;

    /**
     * Only stores the two contexts; views, strings and bitmaps are filled in later by the setters,
     * init and initBitmap.
     */
    public MusicControl(Context remoteContext, Context selfContext){
        LogUtils.i(TAG, "create MusicControl");
        mContext = remoteContext;
        mMainContext = selfContext;
    }
    /**
     * Requires the text and button setters to have run, since it dereferences those views
     * directly. Default names are written only when the song name text equals an empty String, so
     * text already on screen is kept.
     */
    public void init(){
        LogUtils.i(TAG, "init");
        defSongName = CardResUtil.getString(mMainContext, "hiboard_card_def_song_name");
        defSingerName = CardResUtil.getString(mMainContext, "hiboard_card_def_singer_name");
        unKnownSingerName = CardResUtil.getString(mMainContext, "hiboard_card_unknown_artist");
        if("".equals(mSongName.getText())) {
            CardResUtil.setText(mSongName, defSongName);
            CardResUtil.setText(mSingerName, defSingerName);
        }
        // All six buttons share this object as listener; onClick tells them apart by view id.
        mNextButton.setOnClickListener(this);
        mPrevButton.setOnClickListener(this);
        mPauseButton.setOnClickListener(this);
        mPlayButton.setOnClickListener(this);
            mFavourBtnImage.setOnClickListener(this);
            mShuffleBtnImage.setOnClickListener(this);
        // Must run before initBitmap, which scales to this size; Bitmap.createScaledBitmap rejects
        // a zero width.
        cdWidth = DPUtil.dp2px(mContext, 40);
    }
    /**
     * Needs init first for cdWidth. The background drawable is loaded twice: one copy becomes
     * mixBitmap, the other is scaled and shaded with mixBitmap to make defBitmap, and both go to
     * the widget through setPictureData. mAlbumBitmap falls back to defBitmap only while no cover
     * is set, so a later call keeps the current cover. Only mCd1 is refreshed here.
     */
    public void initBitmap(MusicWidget widget){
        mWidget = widget;
        LogUtils.i(TAG, "initBitmap");
        Drawable drawable = CardResUtil.getDrawable(mMainContext, "album_cover_bg");
        mixBitmap = MusicUtils.drawableToBitmap(drawable);
        mixBitmap = Bitmap.createScaledBitmap(mixBitmap, cdWidth, cdWidth, false);
        drawable = CardResUtil.getDrawable(mMainContext, "album_cover_bg");
        defBitmap = MusicUtils.drawableToBitmap(drawable);
        defBitmap = Bitmap.createScaledBitmap(defBitmap, cdWidth, cdWidth, false);
        defBitmap = widget.shadeLayer(defBitmap, mixBitmap, cdWidth, cdWidth);
        widget.setPictureData(defBitmap, mixBitmap, cdWidth, cdWidth);
        if(mAlbumBitmap == null){
            mAlbumBitmap = defBitmap;
        }
        mCd1.setImageBitmap(mAlbumBitmap);
    }

    /**
     * 歌曲名称简单的动画效果
     */
    private void playSongNameAnimator(final String songName, long delay) {
        LogUtils.i(TAG, " playSongNameAnimator("+songName+", "+delay+")");
        ObjectAnimator translateXAnimator = ObjectAnimator.ofFloat(mSongName,
                View.TRANSLATION_X, 0.0f, 80f);
        ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(mSongName,
                View.ALPHA, 1.0f, 0.0f);
        mSongNameAnimSet = new AnimatorSet();
        mSongNameAnimSet.addListener(new Animator.AnimatorListener() {

            @Override
            public void onAnimationStart(Animator animation) {
                // Recorded so checkAndUpdateSongName can recognise an update for the name already
                // being animated in.
                mSongNameAnimRunning = true;
                animSongName = songName;
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Cleared before the text is set, so later updates compare against the view text
                // again.
                mSongNameAnimRunning = false;
                animSongName = "";
                mSongName.setText(songName);

                ObjectAnimator translateXAnimator = ObjectAnimator.ofFloat(
                        mSongName, View.TRANSLATION_X, -50f, 0f);
                ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(
                        mSongName, View.ALPHA, 0f, 1.0f);
                AnimatorSet animatorSet = new AnimatorSet();
                animatorSet.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        LogUtils.i(TAG, "onAnimationEnd now mSongName:text=" + mSongName.getText() + ";alpha =" + mSongName.getAlpha() + ";" + mSongName.getTranslationX());
                        // Pins the final values, so the view ends fully visible and in place
                        // however the incoming phase finished.
                        mSongName.setAlpha(1.0f);
                        mSongName.setTranslationX(0f);
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {

                    }
                });
                animatorSet.setDuration(400);
                animatorSet.playTogether(translateXAnimator, alphaAnimator);
                animatorSet.start();
            }
        });
        mSongNameAnimSet.setDuration(500);
        mSongNameAnimSet.setStartDelay(delay);
        mSongNameAnimSet.playTogether(translateXAnimator, alphaAnimator);
        mSongNameAnimSet.start();
    }

    /**
     * Same two-phase change as playSongNameAnimator for the artist view, except that the outgoing
     * slide is 50 px and artistUpdate passes no start delay.
     */
    private void playSingerAnimator(final String artist, long delay) {
        LogUtils.i(TAG, " playSingerAnimator("+artist+", "+delay+")");
        ObjectAnimator translateXAnimator = ObjectAnimator.ofFloat(
                mSingerName, View.TRANSLATION_X, 0.0f, 50f);
        ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(mSingerName,
                View.ALPHA, 1.0f, 0.0f);
        artistAnimSet = new AnimatorSet();
        artistAnimSet.addListener(new Animator.AnimatorListener() {

            @Override
            public void onAnimationStart(Animator animation) {
                mArtistAnimRunning = true;
                animArtist = artist;
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                mArtistAnimRunning = false;
                animArtist = "";
                mSingerName.setText(artist);
                ObjectAnimator translateXAnimator = ObjectAnimator.ofFloat(
                        mSingerName, View.TRANSLATION_X, -50f, 0f);
                ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(
                        mSingerName, View.ALPHA, 0f, 1.0f);
                AnimatorSet animatorSet = new AnimatorSet();
                animatorSet.addListener(new Animator.AnimatorListener() {

                    @Override
                    public void onAnimationStart(Animator animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        LogUtils.i(TAG, "onAnimationEnd now mSingerName:text=" + mSingerName.getText() + ";alpha =" + mSingerName.getAlpha() + ";" + mSingerName.getTranslationX());
                        mSingerName.setAlpha(1.0f);
                        mSingerName.setTranslationX(0f);
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {

                    }
                });
                animatorSet.setDuration(400);
                animatorSet.playTogether(translateXAnimator, alphaAnimator);
                animatorSet.start();
            }
        });
        artistAnimSet.setDuration(500);
        artistAnimSet.setStartDelay(delay);
        artistAnimSet.playTogether(translateXAnimator, alphaAnimator);
        artistAnimSet.start();
    }



    /**
     * With animation, mCd1 gets the new cover and fades from 0.4 to 1 while mCd2, still showing
     * what it held before, fades out over the same 500 ms. At the end mCd2 takes the new cover too
     * and both alphas return to 1, leaving the two views alike for the next change. Without
     * animation both views are set at once.
     */
    public void playAlbumChangeAnimator(boolean hasAnimator) {
        LogUtils.i(TAG, " playAlbumChangeAnimator..hasAnimator = "+hasAnimator);
        if(hasAnimator) {
            mCd1.setImageBitmap(mAlbumBitmap);
            ObjectAnimator alphAnimator1 = ObjectAnimator.ofFloat(mCd1, "alpha", 0.4f, 1f);
            alphAnimator1.setDuration(500);
            alphAnimator1.start();
            ObjectAnimator alphAnimator2 = ObjectAnimator.ofFloat(mCd2, "alpha", 1f, 0f);
            alphAnimator2.setDuration(500);
            alphAnimator2.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    mCd2.setImageBitmap(mAlbumBitmap);
                    mCd1.setAlpha(1f);
                    mCd2.setAlpha(1f);
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }
            });
            alphAnimator2.start();
        }else {
            mCd1.setImageBitmap(mAlbumBitmap);
            mCd2.setImageBitmap(mAlbumBitmap);
        }
    }

    @Override
    public void onClick(View v) {
        LogUtils.i(TAG, "onClick");
        int id = v.getId();
        if (id == mPrevButton.getId()) {
            if(!clickDelay()) {
                mWidget.prevSong();
            }
        } else if (id == mNextButton.getId()) {
            if(!clickDelay()) {
                mWidget.nextSong();
            }
        } else if (id == mFavourBtnImage.getId()) {
            if(!clickDelay()) {
                mWidget.favourSong();
            }
        } else if (id == mShuffleBtnImage.getId()) {
            if(!clickDelay()) {
                mWidget.shuffleBtnClick();
            }
        } else if (id == mPauseButton.getId() || id == mPlayButton.getId()) {
            // Only the play button on API 23 and later asks for storage read access, through the
            // launcher activity. requestPermissions returns at once, so playback below proceeds
            // whether or not access is granted, and the request is made even when the click is
            // then throttled.
            if (id == mPlayButton.getId() && DreamMusicConfig.getInstance().getSDKVersionNumber() >= Build.VERSION_CODES.M) {
                LogUtils.i(TAG, "sdkVersion>=23,we need check permission");
                Activity activity = MusicUtils.getLauncherActivity();
                if (activity != null) {
                    if (ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                        ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, MusicUtils.PERMISSION_STORAGE_WIDGET);
                    }
                } else {
                    LogUtils.i(TAG, "get launcher Activity failed!");
                }
            }

            if(!clickDelay()) {
                mWidget.startMusicService();
                mWidget.playPause();
            }
        }
    }
    /**
     * 桌面卡片服务主动更新
     */
    public void onUpdate(MusicInfo info) {
        // Names come from the widget, not from info; only the playing flag is taken from info.
        String songName = mWidget.getSongName();
        String artistName = mWidget.getArtistName();
        boolean isPlaying = info.isPlaying;
        LogUtils.i(TAG, "localUpdate.. songName: " + songName
                + ", artist: " + artistName + ", isPlaying: " + isPlaying);

        // Both raw placeholder values are shown as the localized unknown-artist string.
        if ("<unknown>".equals(artistName) || "Unknown".equals(artistName)) {
            artistName = CardResUtil.getString(mMainContext, "hiboard_card_unknown_artist");
        }
        checkAndUpdateSongName(songName);
        checkAndUpdateArtistName(artistName);
        updateButton(isPlaying);
            // Unlike updateQueryData, this path refreshes the favourite and repeat-mode buttons
            // but does not request a new cover.
            updateFavourState();
            updateRepeatModeState();
    }

    /**
     * A disabled favourite shows the normal icon at 0.3 alpha and takes no clicks; otherwise the
     * light icon marks a favoured song and the normal icon an unfavoured one, both opaque and
     * clickable.
     */
    public void updateFavourState() {
        boolean isFavourDisable = mWidget.isFavourDisable();
        boolean isFavour = mWidget.isFavour();
        LogUtils.i(TAG, "updateFavourState.. isFavourDisable: "
                + isFavourDisable + ", isFavour: " + isFavour);
        if (isFavourDisable) {
            CardResUtil.setImageViewByNightMode(mContext, mFavourBtnImage,
                    CardResUtil.getDrawable(mMainContext, "hiboard_music_like_normal"));
            mFavourBtnImage.setEnabled(false);
            mFavourBtnImage.setAlpha(0.3f);
        } else{
            if (isFavour) {
                // Removes any color filter left on the view, because this branch sets the light
                // drawable directly instead of through setImageViewByNightMode.
                mFavourBtnImage.clearColorFilter();
                mFavourBtnImage.setImageDrawable(CardResUtil.getDrawable(mMainContext, "hiboard_music_like_light"));
            } else{
                CardResUtil.setImageViewByNightMode(mContext, mFavourBtnImage, CardResUtil.getDrawable(mMainContext, "hiboard_music_like_normal"));
            }
            mFavourBtnImage.setEnabled(true);
            mFavourBtnImage.setAlpha(1f);
        }
    }

    /**
     * Same look as the disabled branch of updateFavourState without asking the widget; used by
     * resetValues.
     */
    private void resetFavourState() {
        CardResUtil.setImageViewByNightMode(mContext, mFavourBtnImage, CardResUtil.getDrawable(mMainContext, "hiboard_music_like_normal"));
        mFavourBtnImage.setEnabled(false);
        mFavourBtnImage.setAlpha(0.3f);
    }

    /**
     * Maps the widget's repeat mode to an icon: 1 single cycle, 2 random, 3 order, and any other
     * value, such as 0, the all-loop icon. When repeat mode is disabled the all-loop icon is shown
     * dimmed and the button stops taking clicks.
     */
    public void updateRepeatModeState() {
        LogUtils.i(TAG, "updateRepeatModeState.. isRepeatModeEnable: "
                + mWidget.isRepeatModeEnable()
                + ", repeatMode: " + mWidget.getRepeatMode());
        if (mWidget.isRepeatModeEnable()) {
            mShuffleBtnImage.setEnabled(true);
            mShuffleBtnImage.setAlpha(1f);
            int repeatMode = mWidget.getRepeatMode();
            Drawable drawable;
            switch (repeatMode) {
                case 1:
                    drawable = CardResUtil.getDrawable(mMainContext, "imusic_icon_playing_single_cycle");
                    break;
                case 2:
                    drawable = CardResUtil.getDrawable(mMainContext, "imusic_icon_playing_random");
                    break;
                case 3:
                    drawable = CardResUtil.getDrawable(mMainContext, "imusic_icon_playing_order");
                    break;
                default:
                    drawable = CardResUtil.getDrawable(mMainContext, "imusic_icon_playing_all_loop");
                    break;
            }
            CardResUtil.setImageViewByNightMode(mContext, mShuffleBtnImage, drawable);
        } else {
            CardResUtil.setImageViewByNightMode(mContext, mShuffleBtnImage,
                    CardResUtil.getDrawable(mMainContext, "imusic_icon_playing_all_loop"));
            mShuffleBtnImage.setEnabled(false);
            mShuffleBtnImage.setAlpha(0.3f);
        }
    }

    /**
     * Mirrors the disabled branch of updateRepeatModeState for resetValues.
     */
    private void resetRepeatModeState() {
        CardResUtil.setImageViewByNightMode(mContext, mShuffleBtnImage,
                CardResUtil.getDrawable(mMainContext, "imusic_icon_playing_all_loop"));
        mShuffleBtnImage.setEnabled(false);
        mShuffleBtnImage.setAlpha(0.3f);
    }
    /**
     * 更新歌曲名字
     */
    private void checkAndUpdateSongName(String songName) {
        if (songName == null || songName.isEmpty()) {
            songName = defSongName;
        }
        if (!"".equals(songName) && !mSongName.getText().toString().equals(
                songName) && !animSongName.equals(songName)) {
            songNameUpdate(songName);
        }
    }

    /**
     * 处理更新歌曲名称和动画
     */
    private void songNameUpdate(String songName) {
        if (mActive && mIsThisUp) {

            if (mSongNameAnimSet != null && mSongNameAnimRunning) {
                mSongNameAnimSet.cancel();
            }
            playSongNameAnimator(songName, ANIMATOR_DELAY);
        } else {
            mSongName.setText(songName);
        }
    }
    /**
     * 更新歌手名字
     */
    private void checkAndUpdateArtistName(String singerName) {
        if (singerName == null || singerName.isEmpty()) {
            singerName = defSingerName;
        }
        if (!"".equals(singerName)
                && !mSingerName.getText().toString().equals(singerName)
                && animArtist != null && !animArtist.equals(singerName)) {
            artistUpdate(singerName);
        }
    }

    /**
     * 更新Artist名字和动画
     */
    private void artistUpdate(String artist) {
        if (mActive && mIsThisUp) {

            if (artistAnimSet != null && mArtistAnimRunning) {
                artistAnimSet.cancel();
            }
            playSingerAnimator(artist, 0);
        } else {
            mSingerName.setText(artist);
        }
    }

    /**
     * 更新按钮状态
     */
    private void updateButton(boolean isPlaying) {
        if (isPlaying) {
            mPauseButton.setVisibility(View.VISIBLE);
            mPlayButton.setVisibility(View.GONE);
        } else {
            mPlayButton.setVisibility(View.VISIBLE);
            mPauseButton.setVisibility(View.GONE);
        }
    }

    /**
     * 如果封面改变的话，更新封面
     */
    private void checkAndUpdateAlbum(Bitmap bitmap) {
        if (bitmap == null) {
            return;
        }
        if (bitmap.getWidth() == cdWidth && bitmap.getHeight() == cdWidth) {
            bitmap = mWidget.shadeLayer(bitmap, mixBitmap, cdWidth, cdWidth);
        } else {
            bitmap = mWidget.scaleImage(bitmap, cdWidth, cdWidth);
            bitmap = mWidget.shadeLayer(bitmap, mixBitmap, cdWidth, cdWidth);
        }

        LogUtils.i(TAG, "compareImage: "+bitmap +", mAlbumBitmap: "+mAlbumBitmap);
        LogUtils.i(TAG, "isSame: "+bitmap.sameAs(mAlbumBitmap));
        if (!bitmap.sameAs(mAlbumBitmap)) {
            mAlbumBitmap = bitmap;
            if (mActive && mIsThisUp) {
                playAlbumChangeAnimator(true);
            }else {
                playAlbumChangeAnimator(false);
            }
        }
    }


    /**
     * 如果主动更新,更新的是本地信息
     */
    public void localImageUpdate(MusicInfo info) {
        boolean isEmpty = mWidget.isEmptyMusic();
        LogUtils.i(TAG, "localImageUpdate.. isEmpty: "+isEmpty);
        if (isEmpty) {
            return;
        }
        Bitmap bitmap = info.bitmap;
        if(bitmap == null){
            bitmap = defBitmap;
        }
        if (!bitmap.sameAs(mAlbumBitmap)) {
            mAlbumBitmap = bitmap;
            if (mActive && mIsThisUp) {
                playAlbumChangeAnimator(true);
            }else {
                playAlbumChangeAnimator(false);
            }
        }
    }

    /**
     * 在线音乐图片更新
     */
    public void onlineImageUpdate(MusicInfo info) {
        LogUtils.i(TAG, "onlineImageUpdate..");
        Bitmap bitmap = info.bitmap;
        if(bitmap == null){
            bitmap = defBitmap;
        }
        if(!bitmap.sameAs(mAlbumBitmap)) {
            mAlbumBitmap = bitmap;
            if (mActive && mIsThisUp) {
                playAlbumChangeAnimator(true);
            } else {
                playAlbumChangeAnimator(false);
            }
        }
    }

    /**
     * 音乐暂停和启动更新
     */
    public void playMusic(boolean isPlaying) {
        LogUtils.i(TAG, "playMusic("+isPlaying+")");
        updateButton(isPlaying);
    }

    /**
     * 清空音乐
     */
    public void emptyMusic(Bitmap albumBitmap) {
        LogUtils.i(TAG, "emptyMusic...isOnline = "+mWidget.isOnline());
        if (mWidget.isOnline()) {
            return;
        }
        resetValues();
    }

    /**
     * Shared by emptyMusic, storageState and forceClearMusic: shows the play button, the default
     * names and defBitmap in both cover views, and dims the favourite and repeat-mode buttons.
     * Running name animations are not cancelled here.
     */
    private void resetValues(){
        mPlayButton.setVisibility(View.VISIBLE);
        mPauseButton.setVisibility(View.GONE);

        CardResUtil.setText(mSongName, defSongName);
        CardResUtil.setText(mSingerName, defSingerName);

        mAlbumBitmap = defBitmap;
        mCd1.setImageBitmap(mAlbumBitmap);
        mCd2.setImageBitmap(mAlbumBitmap);

            resetFavourState();
            resetRepeatModeState();
    }
    /**
     * SD卡挂载和卸载操作
     */
    public void storageState() {
        LogUtils.i(TAG, "storageState..");
        if (mWidget.isOnline()) {
            LogUtils.i(TAG, "online music..");
            return;
        }
        resetValues();
    }

    /**
     * 清空音乐卡片
     */
    public void forceClearMusic() {
        LogUtils.i(TAG, "forceClearMusic..");
        if (mSongNameAnimSet != null && mSongNameAnimRunning) {
            mSongNameAnimSet.cancel();
        }

        if (artistAnimSet != null && mArtistAnimRunning) {
            artistAnimSet.cancel();
        }
        resetValues();
    }

    /**
     * 查询播放更新
     */
    public void updateQueryData(MusicInfo info) {
        LogUtils.i(TAG, "updateQueryData..");
        if(mWidget == null){
            return ;
        }
        String songName = mWidget.getSongName();
        String artistName = mWidget.getArtistName();
        boolean isPlaying = info.isPlaying;
        LogUtils.i(TAG,"songName: "+songName +" artistName: "+artistName);
        if ("<unknown>".equals(artistName) || "Unknown".equals(artistName)) {
            artistName = CardResUtil.getString(mMainContext,"hiboard_card_unknown_artist");
        }
        checkAndUpdateSongName(songName);
        checkAndUpdateArtistName(artistName);
        if(!"".equals(songName)) {
            mWidget.postAsyncTask(updateRunnable, true, 0);
        }
        updateButton(isPlaying);
    }

    /**
     * Receives covers sent by updateRunnable; any other message code is ignored.
     */
    class UpdateHandler extends Handler{
        @Override
        public void handleMessage(Message msg) {
            if (MESSAGE_ALBUM_IMAGE_UPDATE == msg.what) {
                Bitmap bitmap = (Bitmap) msg.obj;
                checkAndUpdateAlbum(bitmap);
            }
        }
    }

    /**
     * Both flags are read at each update, so a change affects only later updates, not animations
     * already running.
     */
    public void setIsThisUp(boolean isThisUp){
        mIsThisUp = isThisUp;
    }

    public void setActive(boolean active){
        mActive = active;
    }

    /**
     * Returns true when the click should be ignored. After a click accepted at 1000 ms, a click at
     * 1300 ms is rejected and leaves last_click at 1000, and one at 1600 ms is accepted. Math.abs
     * also rejects a click when the clock has moved back by less than 500 ms.
     */
    private boolean clickDelay(){
        final long MIN_CLICK_DELAY_TIME = 500;
        now_click = System.currentTimeMillis();
        if (Math.abs(now_click - last_click) < MIN_CLICK_DELAY_TIME) {
            return true;
        }
        last_click = now_click;
        return false;
    }

    /**
     * The text and button setters must run before init, and the cover setters before initBitmap,
     * since those methods dereference the views directly.
     */
    public void setmCd1(ImageView mCd1) {
        this.mCd1 = mCd1;
    }

    public void setmCd2(ImageView mCd2) {
        this.mCd2 = mCd2;
    }

    public void setmSongName(TextView mSongName) {
        this.mSongName = mSongName;
    }

    public void setmSingerName(TextView mSingerName) {
        this.mSingerName = mSingerName;
    }

    public void setmPrevButton(ImageView mPrevButton) {
        this.mPrevButton = mPrevButton;
    }

    public void setmPlayButton(ImageView mPlayButton) {
        this.mPlayButton = mPlayButton;
    }

    public void setmPauseButton(ImageView mPauseButton) {
        this.mPauseButton = mPauseButton;
    }

    public void setmNextButton(ImageView mNextButton) {
        this.mNextButton = mNextButton;
    }

    public void setFavourBtnImage(ImageView favourBtnImage) {
        mFavourBtnImage = favourBtnImage;
    }

    public void setShuffleBtnImage(ImageView shuffleBtnImage) {
        mShuffleBtnImage = shuffleBtnImage;
    }

    /**
     * True only when a widget is attached, favourites are enabled and the song is favoured.
     */
    public boolean isFavourState() {
        if(mWidget == null) return false;
        boolean isFavourDisable = mWidget.isFavourDisable();
        boolean isFavour = mWidget.isFavour();
        return !isFavourDisable && isFavour;
    }

    public void setSongContainer(RelativeLayout songContainer){
        this.songContainer = songContainer;
    }

}
