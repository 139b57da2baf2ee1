/*
 * Builds and runs a music card view that a host screen embeds: the host calls getView with its own
 * Context, which opens a package context of the main music app, inflates that app's card layout
 * and wires the clicks. MainPresenter feeds date, playlist and radio data back through the
 * IMainView setters. Attaching the root container to a window creates a MusicWidget whose
 * MusicCallback forwards each update to a MusicControl bound to the song views, and detaching
 * stops it. A click made while the keyguard is locked stores a pending flag and asks the host, by
 * reflection, to dismiss the keyguard; the host's onDismissResult then runs the stored action. The
 * host also reports lock and privacy state, which swap the card for a privacy panel;
 * initTitleView, onKeyguardLocked and onPrivacyChange use views that only getView sets up, so
 * getView must come first.
 */
package com.vivo.cardapk;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.KeyguardManager;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.XmlResourceParser;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.PathInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.vivo.cardapk.musiccontrol.MusicControl;
import com.vivo.cardapk.musiccontrol.MusicInfo;
import com.vivo.cardapk.musiccontrol.MusicWidget;
import com.vivo.cardapk.presenter.MainPresenter;
import com.vivo.cardapk.utils.CardResUtil;
import com.vivo.cardapk.utils.DPUtil;
import com.vivo.cardapk.utils.LogUtils;
import com.vivo.cardapk.utils.NightModeChangeListener;
import com.vivo.cardapk.utils.NightModeManager;
import com.vivo.cardapk.utils.PictureDownLoadFinishListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Calendar;

public class MainActivity extends Activity implements IMainView {
    private static final String TAG = "IMusicCardApk";
    /**
     * Package whose Context, layout, drawables, strings and assets the card uses, and whose track
     * activity startMusicSongPlayActivity opens by explicit component.
     */
    private static final String MAIN_APK_PACKAGE_NAME = "com.android.bbkmusic";
    private static final String HIBOARD_PACKAGE_NAME = "com.vivo.hiboard";
    /**
     * Boolean meta-data key read from the host package; when it is absent or false, mIsNewVersion
     * stays false, which selects the black expand icon and the 6 dp right margin.
     */
    private static final String HIBOARD_VERSION_KEY = "vivo.hiboard.new.version";
    /**
     * Pending-action codes held in mCurrentFlag while a keyguard dismissal is in flight;
     * onDismissResult maps each value from 1 to 8 back to the click that set it, and 0 means no
     * pending action.
     */
    private static final int FLAG_KEYGUARD_DISMISS_PLAYLIST = 1;
    private static final int FLAG_KEYGUARD_DISMISS_RADIO = 2;
    private static final int FLAG_KEYGUARD_DISMISS_HOT_SONG = 3;
    private static final int FLAG_KEYGUARD_DISMISS_LOCAL_SONG = 4;
    private static final int FLAG_KEYGUARD_DISMISS_RECOGNIZE = 5;
    private static final int FLAG_KEYGUARD_DISMISS_SONG = 6;
    private static final int FLAG_KEYGUARD_DISMISS_PRIVACY = 7;
    private static final int FLAG_KEYGUARD_DISMISS_PRIVACY_DESC = 8;
    /**
     * Root view inflated by initView and handed to the host; showPrivacySettingView posts through
     * it, so it must exist before lock or privacy callbacks arrive.
     */
    private View mRet;
    private Context mContext;
    /**
     * Package context of the main music app, created with CONTEXT_INCLUDE_CODE so its resources
     * and assets can be read; it stays null when either package lookup in initApk fails, which
     * makes initView throw and getView return null.
     */
    private Context mMainContext;
    private LinearLayout mRootContainer;
    private RelativeLayout mSongContainer;
    private LinearLayout mPlayListContainer;
    private RelativeLayout mRadioContainer;
    private RelativeLayout mHotSongContainer;
    private RelativeLayout mLocalSongContainer;
    private RelativeLayout mRecogSongContainer;
    private TextView mPlayListDescripText;
    private TextView mSongTitleText;
    private TextView mSongSingerText;
    private TextView mCalendarText;
    private TextView mRadioText;
    private ImageView mExpandBtn;
    private ImageView mPlayListIconImage;
    private ImageView mSongIconImage;
    private ImageView mSongIconImage1;
    private ImageView mPrevBtnImage;
    private ImageView mPlayBtnImage;
    private ImageView mPauseBtnImage;
    private ImageView mNextBtnImage;
    private ImageView mFavourBtnImage;
    private ImageView mShuffleBtnImage;
    private ImageView mRadioImage;
    private ImageView mHotImage;
    private ImageView mLocalImage;
    private ImageView mRecognizeImage;
    private RelativeLayout mSettingButton;
    private RelativeLayout mPrivacySetting;
    private TextView mPrivacySettingDesc;
    private Bitmap mRadioBitmapResult;
    private Bitmap mRadioDefaultBitmap;
    private Bitmap mLocalBitmap;
    private Bitmap mHotBitmap;
    private Bitmap mRecognizeBitmap;
    private MainPresenter mMainPresenter;
    private LinearLayout mHeaderLayout;
    /**
     * Card heights in pixels for the expanded and collapsed states, converted from 253 dp and 178
     * dp in initView and used as the end points of playFoldExpandAnim.
     */
    private int mExpandHeight;
    private int mCollapseHeight;
    private KeyguardManager mKeyguardManager;
    /**
     * Opaque objects handed over by the three-argument onMovingInHiBoard; callMethod builds a new
     * instance of the adapter's class around the listener to request a keyguard dismissal.
     */
    private Object mRequestDismissApi;
    private Object mRequestDismissListener;
    /**
     * Action to run once the keyguard is dismissed: one of the FLAG_KEYGUARD_DISMISS_ values, or 0
     * after a failed dismissal.
     */
    private int mCurrentFlag;
    private MusicControl mMusicControl;
    private Drawable mPlayListDefaultDrawable;
    private Drawable mSongDefaultDrawable;
    private Drawable mRadioDefaultDrawable;
    private MusicWidget mWidget;
    /**
     * Dims a pressed container to 30 % opacity and restores it on release or cancel. Returning
     * false leaves the event unconsumed, so the click listener set next to it still fires.
     */
    private View.OnTouchListener mTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            int action = event.getAction();
            switch (action) {
                case MotionEvent.ACTION_DOWN:
                    v.setAlpha(0.3f);
                    v.invalidate();
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    v.setAlpha(1.0f);
                    v.invalidate();
                    break;
                default:
                    break;
            }

            return false;
        }
    };
    /**
     * Latest lock and privacy states reported by the host; showPrivacySettingView combines them
     * with isDeviceSecure to choose between the privacy panel and the card.
     */
    private boolean mKeyguardLocked;
    private boolean mPrivacyFlag;
    /**
     * False means collapsed. The expand button passes the current value to playFoldExpandAnim and
     * only then flips it, so the first click expands.
     */
    private boolean mIsExpanded = false;
    /**
     * check if regist Broadcast
     */
    private boolean mIsRegister = false;

    /**
     * Music Control Callback.
     */
    private MusicWidget.MusicCallback mMusicCallback = new MusicWidget.MusicCallback() {
        // Each callback method forwards straight to mMusicControl, which initView creates before
        // the attach listener can build the MusicWidget that calls back here.
        @Override
        public void onUpdate(MusicInfo musicInfo) {
            mMusicControl.onUpdate(musicInfo);
        }

        @Override
        public void localImageUpdate(MusicInfo musicInfo) {
            mMusicControl.localImageUpdate(musicInfo);
        }

        @Override
        public void onlineImageUpdate(MusicInfo musicInfo) {
            mMusicControl.onlineImageUpdate(musicInfo);
        }

        @Override
        public void playMusic(boolean hasMusic) {
            mMusicControl.playMusic(hasMusic);
        }

        @Override
        public void emptyMusic(Bitmap bitmap) {
            mMusicControl.emptyMusic(bitmap);
        }

        @Override
        public void storageState() {
            mMusicControl.storageState();
        }

        @Override
        public void forceClearMusic() {
            mMusicControl.forceClearMusic();
        }

        @Override
        public void updateQueryData(MusicInfo info) {
            mMusicControl.updateQueryData(info);
        }

        @Override
        public void updateRepeatModeState() {
            mMusicControl.updateRepeatModeState();
        }

        @Override
        public void updateFavourState() {
            mMusicControl.updateFavourState();
        }
    };
    private boolean mIsNewVersion = false;
    /**
     * The refresh is posted to mRootContainer so that it runs on that view's UI thread. Hot, local
     * and recognize icons are recoloured from their cached bitmaps, while the radio image and the
     * control buttons reuse whatever drawable they show now, which keeps a downloaded radio image.
     */
    private NightModeChangeListener mNightModeChangeListener = new NightModeChangeListener() {
        @Override
        public void onNightModeChange() {
            mRootContainer.post(new Runnable() {
                @Override
                public void run() {
                    LogUtils.d(TAG, "onNightModeChange update");
                    CardResUtil.setImageViewByNightMode(mContext, mRadioImage, mRadioImage.getDrawable());
                    CardResUtil.setImageViewByNightMode(mContext, mHotImage, mHotBitmap);
                    CardResUtil.setImageViewByNightMode(mContext, mLocalImage, mLocalBitmap);
                    CardResUtil.setImageViewByNightMode(mContext, mRecognizeImage, mRecognizeBitmap);
                    CardResUtil.setImageViewByNightMode(mContext, mShuffleBtnImage, mShuffleBtnImage.getDrawable());
                    CardResUtil.setImageViewByNightMode(mContext, mPrevBtnImage, mPrevBtnImage.getDrawable());
                    CardResUtil.setImageViewByNightMode(mContext, mPlayBtnImage, mPlayBtnImage.getDrawable());
                    CardResUtil.setImageViewByNightMode(mContext, mPauseBtnImage, mPauseBtnImage.getDrawable());
                    CardResUtil.setImageViewByNightMode(mContext, mNextBtnImage, mNextBtnImage.getDrawable());
                    // The favour image is left untouched while MusicControl reports the favour
                    // state, so the icon shown for that state is not overwritten.
                    if (mMusicControl == null || !mMusicControl.isFavourState()) {
                        CardResUtil.setImageViewByNightMode(mContext, mFavourBtnImage, mFavourBtnImage.getDrawable());
                    }
                }
            });
        }
    };

    /**
     * Only calls super; the card is built through getView rather than through the activity
     * lifecycle.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @SuppressLint("ResourceType")
    public View getView(Context context) {
        LogUtils.i(TAG, "getView");
        View ret = null;
        // mContext must be set first, because initApk, initView and MainPresenter all read it.
        mContext = context;
        // Any exception from the setup chain is logged and ret stays null. For example, when
        // mMainContext could not be created, initView throws and the host receives null.
        try {

            //首先获取Context
            initApk();

            //获取获得过来的view
            ret = initView();

            //设置点击事件
            initClickMethod();

            //MainPrenter
            mMainPresenter = new MainPresenter(mContext, this);

            //获取推荐歌单的日历以及推荐歌单的文字
            mMainPresenter.getDetailData();

            //设置夜间模式变化监听
            NightModeManager.getInstance(mContext).setmNightModeChangeListener(mNightModeChangeListener);
        } catch (Exception e) {
            LogUtils.e(TAG, "inflate fail", e);
        }
        // Returns the same view that initView stored in mRet, or null on failure.
        return ret;
    }

    private void initApk() {
        // Only NameNotFoundException is caught. A missing host or main package therefore skips the
        // main context and the asset copy alike, and mMainContext stays null.
        try {
            //判断负一屏版本是否是新版
            PackageManager packageManager = mContext.getPackageManager();
            ApplicationInfo info = packageManager.getApplicationInfo(HIBOARD_PACKAGE_NAME, PackageManager.GET_META_DATA);
            // getApplicationInfo throws for a missing package rather than returning null, and
            // metaData is null when the package declares none; both cases keep the default false.
            if (info != null && info.metaData != null) {
                mIsNewVersion = info.metaData.getBoolean(HIBOARD_VERSION_KEY, false);
            }
            LogUtils.d(TAG, "initApk(): mIsNewVersion：" + mIsNewVersion);

            //获得主app的Context
            mMainContext = mContext.createPackageContext(MAIN_APK_PACKAGE_NAME, Context.CONTEXT_IGNORE_SECURITY | Context.CONTEXT_INCLUDE_CODE);
            LogUtils.i(TAG, "mainContext : " + (mMainContext == null ? "mainContext is null" : mMainContext.toString()));
            String apkSavedPath = CardResUtil.getApkSavedPath(mContext);
            String apkName = CardResUtil.getApkName(mContext);
            File apkSavedFile = new File(apkSavedPath);
            // The copy runs only when nothing exists at the target path; an existing file is kept
            // without any check of its contents.
            if (!apkSavedFile.exists()) {
                copyFromMainApkAssets(apkName, mMainContext, apkSavedPath);
            }
        } catch (PackageManager.NameNotFoundException e) {
            LogUtils.e(TAG, "NameNotFoundException : " + e.toString());
        }
    }

    /**
     * Inflates the main app's card layout with the host's LayoutInflater, so the created views are
     * bound to mContext while drawables, strings and assets come from mMainContext. It then caches
     * the views, applies night-mode images, loads the card icon asset, builds MusicControl around
     * the song views, and hooks attach and detach to start and stop music updates.
     */
    private View initView() {
        LogUtils.d(TAG, "initView : build time = 2020-11-25 21:19:10 build commit id = 2513b3d");
        // The id comes from mMainContext, so the XML parser below is opened through mMainContext's
        // resources, not the host's.
        int customLayoutId = CardResUtil.getResourceIdFromMainApk("layout", "hiboard_card_layout", mMainContext);
        //获取xml资源
        XmlResourceParser xrp = mMainContext.getResources().getXml(customLayoutId);
        LayoutInflater layoutInflater = LayoutInflater.from(mContext);
        // Inflating from a parser with a null root returns the layout's top view without any
        // layout params from a parent.
        mRet = layoutInflater.inflate(xrp, null);

        //初始化View
        CardResUtil.initImageView(mRet, mMainContext, mIsNewVersion ? "hiboard_icon_expand_btn_grey" : "hiboard_icon_expand_btn_black", "hiboard_myaccount");
        CardResUtil.initImageView(mRet, mMainContext, "icon_calendar_normal", "hiboard_calendar");
        CardResUtil.initImageView(mRet, mMainContext, "hiboard_playlist_pic_default", "hiboard_playlist_icon");
        CardResUtil.initImageView(mRet, mMainContext, "album_cover_bg", "hiboard_song_icon");
        CardResUtil.initImageView(mRet, mMainContext, "album_cover_bg", "hiboard_song_icon1");
        CardResUtil.initImageView(mRet, mMainContext, "hiboard_music_play_pre", "hiboard_song_left_btn");
        CardResUtil.initImageView(mRet, mMainContext, "hiboard_music_play_start", "hiboard_song_play_btn");
        CardResUtil.initImageView(mRet, mMainContext, "hiboard_music_play_pause", "hiboard_song_pause_btn");
        CardResUtil.initImageView(mRet, mMainContext, "hiboard_music_play_next", "hiboard_song_right_btn");
        CardResUtil.initImageView(mRet, mMainContext, "icon_radio_coffee", "hiboard_bottom_btn_radio");
        CardResUtil.initImageView(mRet, mMainContext, "hiboard_music_like_normal", "hiboard_song_favourite_btn");
        CardResUtil.initImageView(mRet, mMainContext, "imusic_icon_playing_all_loop", "hiboard_song_shuffle_btn");
        CardResUtil.initTextView(mRet, mMainContext, "hiboard_card_title", "hiboard_title");
        CardResUtil.initTextView(mRet, mMainContext, "hiboard_card_sub_title", "hiboard_sub_title");
        CardResUtil.initTextView(mRet, mMainContext, "hiboard_card_default_song_descrip", "hiboard_playlist_descrip");
        CardResUtil.initTextView(mRet, mMainContext, "hiboard_card_btn_radio_text", "hiboard_bottom_text_radio");
        CardResUtil.initTextView(mRet, mMainContext, "hiboard_card_btn_hot_rank_text", "hiboard_bottom_text_hot_song");
        CardResUtil.initTextView(mRet, mMainContext, "hiboard_card_btn_local_song_text", "hiboard_bottom_text_local_song");
        CardResUtil.initTextView(mRet, mMainContext, "hiboard_card_btn_recog_song_text", "hiboard_bottom_text_recog_song");
        CardResUtil.initTextView(mRet, mMainContext, "hiboard_privacy_description", "privacy_setting_description");
        CardResUtil.initTextView(mRet, mMainContext, "hiboard_privacy_setting_text", "text_setting");
        CardResUtil.initBackground(mRet, mMainContext, "hiboard_playlist_bg", "hiboard_playlist_container");

        // Views are looked up through CardResUtil by their names in the main app, because the
        // layout and its ids belong to that package.
        mHeaderLayout = (LinearLayout) CardResUtil.findView(mRet, mMainContext, "header");
        mCalendarText = (TextView) CardResUtil.findView(mRet, mMainContext, "hiboard_calendar_text");
        mPlayListDescripText = (TextView) CardResUtil.findView(mRet, mMainContext, "hiboard_playlist_descrip");
        mSongTitleText = (TextView) CardResUtil.findView(mRet, mMainContext, "hiboard_song_title");
        mSongSingerText = (TextView) CardResUtil.findView(mRet, mMainContext, "hiboard_song_singer");
        mRadioText = (TextView) CardResUtil.findView(mRet, mMainContext, "hiboard_bottom_text_radio");
        mExpandBtn = (ImageView) CardResUtil.findView(mRet, mMainContext, "hiboard_myaccount");
        mPlayListIconImage = (ImageView) CardResUtil.findView(mRet, mMainContext, "hiboard_playlist_icon");

        mSongIconImage = (ImageView) CardResUtil.findView(mRet, mMainContext, "hiboard_song_icon");
        mSongIconImage1 = (ImageView) CardResUtil.findView(mRet, mMainContext, "hiboard_song_icon1");
        mPrevBtnImage = (ImageView) CardResUtil.findView(mRet, mMainContext, "hiboard_song_left_btn");
        mPlayBtnImage = (ImageView) CardResUtil.findView(mRet, mMainContext, "hiboard_song_play_btn");
        mPauseBtnImage = (ImageView) CardResUtil.findView(mRet, mMainContext, "hiboard_song_pause_btn");
        mNextBtnImage = (ImageView) CardResUtil.findView(mRet, mMainContext, "hiboard_song_right_btn");
        // Initial play state: the play button shows and the pause button is hidden. MusicControl
        // receives both buttons below and switches them from then on.
        mPlayBtnImage.setVisibility(View.VISIBLE);
        mPauseBtnImage.setVisibility(View.GONE);

        mFavourBtnImage = (ImageView) CardResUtil.findView(mRet, mMainContext, "hiboard_song_favourite_btn");
        // Favourite and shuffle buttons start disabled and dimmed to 0.3 alpha.
        mFavourBtnImage.setEnabled(false);
        mFavourBtnImage.setAlpha(0.3f);

        mShuffleBtnImage = (ImageView) CardResUtil.findView(mRet, mMainContext, "hiboard_song_shuffle_btn");
        mShuffleBtnImage.setEnabled(false);
        mShuffleBtnImage.setAlpha(0.3f);

        mRadioImage = (ImageView) CardResUtil.findView(mRet, mMainContext, "hiboard_bottom_btn_radio");
        // The radio default bitmap is kept so that setRadioImage can fall back to it when a
        // download yields no bitmap.
        mRadioDefaultBitmap = CardResUtil.getBitmap(mMainContext, "icon_radio_coffee");

        mHotImage = (ImageView) CardResUtil.findView(mRet, mMainContext, "hiboard_bottom_btn_hot_song");
        // The hot, local and recognize bitmaps are cached for the night-mode listener, which
        // recolours these three from the bitmaps rather than from the views' current drawables.
        mHotBitmap = CardResUtil.getBitmap(mMainContext, "icon_hot_normal");

        mLocalImage = (ImageView) CardResUtil.findView(mRet, mMainContext, "hiboard_bottom_btn_local_song");
        mLocalBitmap = CardResUtil.getBitmap(mMainContext, "icon_localsongs_normal");

        mRecognizeImage = (ImageView) CardResUtil.findView(mRet, mMainContext, "hiboard_bottom_btn_recog_song");
        mRecognizeBitmap = CardResUtil.getBitmap(mMainContext, "icon_music_recognition_normal");

        //设置是否是夜间模式，
        CardResUtil.setNightMode(mRadioImage, 0);
        CardResUtil.setNightMode(mHotImage, 0);
        CardResUtil.setNightMode(mLocalImage, 0);
        CardResUtil.setNightMode(mRecognizeImage, 0);
        CardResUtil.setNightMode(mShuffleBtnImage, 0);
        CardResUtil.setNightMode(mPrevBtnImage, 0);
        CardResUtil.setNightMode(mPlayBtnImage, 0);
        CardResUtil.setNightMode(mPauseBtnImage, 0);
        CardResUtil.setNightMode(mNextBtnImage, 0);
        CardResUtil.setNightMode(mFavourBtnImage, 0);

        // Applies the current night mode once at build time; the listener repeats the same calls
        // on each change.
        CardResUtil.setImageViewByNightMode(mContext, mRadioImage, mRadioDefaultBitmap);
        CardResUtil.setImageViewByNightMode(mContext, mHotImage, mHotBitmap);
        CardResUtil.setImageViewByNightMode(mContext, mLocalImage, mLocalBitmap);
        CardResUtil.setImageViewByNightMode(mContext, mRecognizeImage, mRecognizeBitmap);
        CardResUtil.setImageViewByNightMode(mContext, mShuffleBtnImage, mShuffleBtnImage.getDrawable());
        //上一个
        CardResUtil.setImageViewByNightMode(mContext, mPrevBtnImage, mPrevBtnImage.getDrawable());
        //播放
        CardResUtil.setImageViewByNightMode(mContext, mPlayBtnImage, mPlayBtnImage.getDrawable());
        //暂停
        CardResUtil.setImageViewByNightMode(mContext, mPauseBtnImage, mPauseBtnImage.getDrawable());
        //下一个
        CardResUtil.setImageViewByNightMode(mContext, mNextBtnImage, mNextBtnImage.getDrawable());
        CardResUtil.setImageViewByNightMode(mContext, mFavourBtnImage, mFavourBtnImage.getDrawable());

        //隐私设置的描述
        mPrivacySettingDesc = (TextView) CardResUtil.findView(mRet, mMainContext, "privacy_setting_description");
        //隐私设置的界面
        mPrivacySetting = (RelativeLayout) CardResUtil.findView(mRet, mMainContext, "privacy_setting");
        //设置按钮
        mSettingButton = (RelativeLayout) CardResUtil.findView(mRet, mMainContext, "setting_button");

        // The card icon is a PNG asset of the main app. On an IOException the view keeps its
        // layout image, and the stream is closed in finally in either case.
        ImageView iconImage = (ImageView) CardResUtil.findView(mRet, mMainContext, "hiboard_icon");
        InputStream is = null;
        try {
            is = mMainContext.getAssets().open("card_icon.png");
            Bitmap bitmap = BitmapFactory.decodeStream(is);
            iconImage.setImageBitmap(bitmap);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        // mRootContainer is the view whose height the fold animation changes and whose attach
        // state drives music registration.
        mRootContainer = (LinearLayout) CardResUtil.findView(mRet, mMainContext, "hiboard_root_container");
        //推荐的歌的容器
        mSongContainer = (RelativeLayout) CardResUtil.findView(mRet, mMainContext, "hiboard_song_container");
        mPlayListContainer = (LinearLayout) CardResUtil.findView(mRet, mMainContext, "hiboard_playlist_container");
        mRadioContainer = (RelativeLayout) CardResUtil.findView(mRet, mMainContext, "hiboard_bottom_container_radio");
        mHotSongContainer = (RelativeLayout) CardResUtil.findView(mRet, mMainContext, "hiboard_bottom_container_hot_song");
        mLocalSongContainer = (RelativeLayout) CardResUtil.findView(mRet, mMainContext, "hiboard_bottom_container_local_song");
        mRecogSongContainer = (RelativeLayout) CardResUtil.findView(mRet, mMainContext, "hiboard_bottom_container_recog_song");

        //推荐歌单的默认图片
        mPlayListDefaultDrawable = CardResUtil.getDrawable(mMainContext, "hiboard_playlist_pic_default");
        //歌曲的默认封面
        mSongDefaultDrawable = CardResUtil.getDrawable(mMainContext, "album_cover_bg");
        //电台的默认图片
        mRadioDefaultDrawable = CardResUtil.getDrawable(mMainContext, "icon_radio_coffee");
        //日历
        int day = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
        // Shows today's day of month as plain text, for example the 7th gives "7", until
        // MainPresenter's data arrives through setDateViewText.
        CardResUtil.setText(mCalendarText, "" + day);

        //高是253.unit：dp
        mExpandHeight = DPUtil.dp2px(mContext, 253);
        //高是178
        mCollapseHeight = DPUtil.dp2px(mContext, 178);
        // MusicControl receives both cover views, the title, the singer, the transport, favour and
        // shuffle buttons, and the song container, so that the forwarded MusicCallback updates can
        // draw into them.
        mMusicControl = new MusicControl(mContext, mMainContext);
        mMusicControl.setmCd1(mSongIconImage);
        mMusicControl.setmCd2(mSongIconImage1);
        mMusicControl.setmSongName(mSongTitleText);
        mMusicControl.setmSingerName(mSongSingerText);
        mMusicControl.setmPrevButton(mPrevBtnImage);
        mMusicControl.setmPlayButton(mPlayBtnImage);
        mMusicControl.setmPauseButton(mPauseBtnImage);
        mMusicControl.setmNextButton(mNextBtnImage);
        mMusicControl.setFavourBtnImage(mFavourBtnImage);
        mMusicControl.setShuffleBtnImage(mShuffleBtnImage);
        mMusicControl.setSongContainer(mSongContainer);

        //这里是监听ViewAttach到窗口上和脱离窗口的监听
        mRootContainer.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            // The night observer is registered on every attach and unregistered on every detach,
            // whatever the state of mIsRegister.
            @Override
            public void onViewAttachedToWindow(View v) {
                LogUtils.d(TAG, "onViewAttachedToWindow");
                // mIsRegister stops a repeated attach from building a second MusicWidget while one
                // is live. Order matters: the widget registers its receiver and starts its
                // service, and only then is it handed to MusicControl.initBitmap after
                // MusicControl.init.
                if (!mIsRegister) {
                    //初始化一个音乐的Widget
                    mWidget = new MusicWidget(mMusicCallback, mContext);
                    //注册BroadcastReceiver
                    mWidget.registBroadCast();
                    //开启查询音乐的Service
                    mWidget.checkStartMusicService();
                    //音乐控制初始化
                    mMusicControl.init();
                    //初始化Bitmap
                    mMusicControl.initBitmap(mWidget);

                    mIsRegister = true;
                }
                //注册夜间模式变化的监听
                NightModeManager.getInstance(mContext).registerNightObserver();
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                LogUtils.d(TAG, "onViewDetachedFromWindow");
                // Stops the service and unregisters in one call, then clears mIsRegister so that
                // the next attach builds a fresh widget and reinitialises MusicControl.
                if (mIsRegister) {
                    //结束查询音乐的Service
                    mWidget.stopMusicServiceAndUnregistBroadCast();

                    mIsRegister = false;
                }
                //取消注册夜间模式的监听
                NightModeManager.getInstance(mContext).unRegisterNightObserver();
            }
        });
        return mRet;
    }

    /**
     * Refreshes the presenter's detail data each time the card moves in. Before getView has built
     * mMainPresenter this does nothing, and exceptions are only logged.
     */
    public void onMovingInHiBoard() {
        LogUtils.d(TAG, "initView : build time = 2020-11-25 21:19:10 build commit id = 2513b3d");
        LogUtils.i(TAG, "card apk onMovingInHiBoard");
        try {
            if (mMainPresenter != null) {
                mMainPresenter.getDetailData();
            }
        } catch (Exception e) {
            LogUtils.e(TAG, "Exception when onMovingOutHiBoard");
        }
    }

    public void onMovingOutHiBoard() {
        LogUtils.i(TAG, "card apk onMovingOutHiBoard");
    }

    /**
     * The visibility callbacks only log and change no state.
     */
    public void onCardVisible() {
        LogUtils.i(TAG, "card apk onCardVisible");
    }

    public void onCardInVisible() {
        LogUtils.i(TAG, "card apk onCardInVisible");
    }

    /**
     * Stores the host's lock state and re-evaluates which panel to show.
     */
    public void onKeyguardLocked(boolean isLocked) {
        LogUtils.i(TAG, "onKeyguardLocked mKeyguardLocked = " + isLocked);
        LogUtils.i(TAG, "showPrivacySettingView ");
        mKeyguardLocked = isLocked;
        showPrivacySettingView();
    }

    /**
     * A true flag keeps the normal card visible even on a locked, secure device.
     */
    public void onPrivacyChange(boolean flag) {
        LogUtils.i(TAG, "onPrivacyChange mPrivacyFlag = " + flag);
        mPrivacyFlag = flag;
        //根据隐私设置变化刷新界面
        LogUtils.i(TAG, "showPrivacySettingView ");
        showPrivacySettingView();
    }

    /**
     * Stores the dismissal objects before the refresh; requestDismissKeyGuard does nothing until
     * this overload has supplied a non-null adapter. reason is only logged.
     */
    public void onMovingInHiBoard(int reason, Object requestDismissAdapter, Object requestDismissListener) {
        LogUtils.i(TAG, "card apk onMovingInHiBoard new");
        LogUtils.i(TAG, "enterFlags = " + reason);
        mRequestDismissApi = requestDismissAdapter;
        mRequestDismissListener = requestDismissListener;
        onMovingInHiBoard();
    }

    /**
     * Moves the expand control into a group supplied by the host: a new ImageView built on
     * mMainContext replaces mExpandBtn, gets the same fold/expand toggle, and becomes the only
     * child of viewGroup, while the card's own header is hidden. Visibility changes and rotation
     * then act on this new button. It needs initView to have run, because mHeaderLayout,
     * mMainContext and the heights come from there; it returns true whenever it completes.
     */
    public boolean initTitleView(ViewGroup viewGroup) {
        //设置点击事件
        //设置是否显示折叠的事件
        mExpandBtn = new ImageView(mMainContext);
        mExpandBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                playFoldExpandAnim(mRootContainer, mCollapseHeight, mExpandHeight, mIsExpanded);
                mIsExpanded = !mIsExpanded;
            }
        });
        // Clears any click listener on the group, so that only the button reacts to taps.
        viewGroup.setOnClickListener(null);
        mExpandBtn.setScaleType(ImageView.ScaleType.CENTER_INSIDE);

        // 33 dp tall with wrap width, aligned right and centred vertically; the right margin is 12
        // dp when mIsNewVersion is true and 6 dp otherwise.
        RelativeLayout.LayoutParams ly = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, DPUtil.dp2px(mContext, 33));
        ly.addRule(RelativeLayout.CENTER_VERTICAL, mExpandBtn.getId());
        ly.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, mExpandBtn.getId());
        ly.rightMargin = DPUtil.dp2px(mContext, mIsNewVersion ? 12 : 6);
        viewGroup.removeAllViews();
        viewGroup.addView(mExpandBtn, ly);
        CardResUtil.setImage(mMainContext, mIsNewVersion ? "hiboard_icon_expand_btn_grey" : "hiboard_icon_expand_btn_black", mExpandBtn);
        mHeaderLayout.setVisibility(View.GONE);
        return true;
    }

    /**
     * The decision runs on mRet's UI thread and calls isDeviceSecure again there; the value read
     * before posting is only logged. The privacy panel replaces the card and the expand button
     * only when the device is locked, the device is secure and mPrivacyFlag is false. For example,
     * locked and secure with the flag true shows the card.
     */
    private void showPrivacySettingView() {
        boolean isDeviceSecure = isDeviceSecure();
        LogUtils.i(TAG, "mKeyguardLocked = " + mKeyguardLocked);
        LogUtils.i(TAG, "isDeviceSecure = " + isDeviceSecure);
        LogUtils.i(TAG, "mPrivacyFlag = " + mPrivacyFlag);
        mRet.post(new Runnable() {
            @Override
            public void run() {
                if (mKeyguardLocked && isDeviceSecure()
                        && !mPrivacyFlag) {
                    LogUtils.w(TAG, "set privacy visible");
                    mPrivacySetting.setVisibility(View.VISIBLE);
                    mRootContainer.setVisibility(View.GONE);
                    mExpandBtn.setVisibility(View.GONE);
                } else {
                    LogUtils.w(TAG, "set privacy gone");
                    mPrivacySetting.setVisibility(View.GONE);
                    mRootContainer.setVisibility(View.VISIBLE);
                    mExpandBtn.setVisibility(View.VISIBLE);
                }
            }
        });

    }

    public void onMovingOutHiBoard(int enterFlags) {
        LogUtils.i(TAG, "card apk onMovingOutHiBoard new");
        LogUtils.i(TAG, "enterFlags = " + enterFlags);
    }


    /**
     * Each IMainView setter returns quietly if its view is not built yet and otherwise posts the
     * change, so the presenter may call it from any thread.
     */
    @Override
    public void setDateViewText(final String textContent) {
        if (mCalendarText == null) {
            return;
        }
        mCalendarText.post(new Runnable() {
            @Override
            public void run() {
                CardResUtil.setText(mCalendarText, textContent);
            }
        });
    }

    @Override
    public void setPlayListDescripViewText(final String playListDescrip) {
        if (mPlayListDescripText == null) {
            return;
        }
        mPlayListDescripText.post(new Runnable() {
            @Override
            public void run() {
                CardResUtil.setText(mPlayListDescripText, playListDescrip);
            }
        });
    }

    @Override
    public void setPlayListImage(final String playListImageUrl) {
        if (mPlayListIconImage == null) {
            return;
        }
        mPlayListIconImage.post(new Runnable() {
            @Override
            public void run() {
                // mPlayListDefaultDrawable is passed as the fallback image for the URL load.
                CardResUtil.setRoundImageUrl(mMainContext, mPlayListIconImage, playListImageUrl, mPlayListDefaultDrawable);
            }
        });
    }

    @Override
    public void setRadioViewText(final String radioViewText) {
        if (mRadioText == null) {
            return;
        }
        mRadioText.post(new Runnable() {
            @Override
            public void run() {
                CardResUtil.setText(mRadioText, radioViewText);
            }
        });
    }

    @Override
    public void setRadioImage(final String radioImageUrl) {
        if (mRadioImage == null) {
            return;
        }
        mRadioImage.post(new Runnable() {
            @Override
            public void run() {
                CardResUtil.setImageUrl(mContext, mRadioImage, radioImageUrl, mRadioDefaultDrawable, new PictureDownLoadFinishListener() {
                    @Override
                    public void onPictureDownLoadFinish(Bitmap bitmap) {
                        // The downloaded result is cached and reapplied through the night-mode
                        // helper; a null bitmap falls back to mRadioDefaultBitmap.
                        mRadioBitmapResult = bitmap;
                        CardResUtil.setImageViewByNightMode(mContext, mRadioImage, (mRadioBitmapResult != null ? mRadioBitmapResult : mRadioDefaultBitmap));
                    }
                });

            }
        });
    }

    /**
     * Each container follows one pattern. When the keyguard is locked, it records its
     * FLAG_KEYGUARD_DISMISS_ code and asks the host to dismiss the keyguard, and onDismissResult
     * later repeats the action with true. When unlocked, it acts at once with false. Each view is
     * null-checked, so a view that was not found simply gets no listener.
     */
    private void initClickMethod() {
        if (mExpandBtn != null) {
            // This listener sits on the inflated expand button; initTitleView may later replace
            // mExpandBtn with a new button that carries the same toggle.
            mExpandBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    playFoldExpandAnim(mRootContainer, mCollapseHeight, mExpandHeight, mIsExpanded);
                    mIsExpanded = !mIsExpanded;
                }
            });
        }
        if (mPlayListContainer != null) {
            mPlayListContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (isKeyguardLocked()) {
                        mCurrentFlag = FLAG_KEYGUARD_DISMISS_PLAYLIST;
                        requestDismissKeyGuard();
                    } else {
                        mMainPresenter.startActivityToPlayList(false);
                    }
                }
            });
            // The touch listener only dims the view. It is set on the playlist container and the
            // four bottom containers, but not on the song, setting or privacy views.
            mPlayListContainer.setOnTouchListener(mTouchListener);
        }
        if (mRadioContainer != null) {
            mRadioContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (isKeyguardLocked()) {
                        mCurrentFlag = FLAG_KEYGUARD_DISMISS_RADIO;
                        requestDismissKeyGuard();
                    } else {
                        mMainPresenter.startActivityToRadio(false);
                    }
                }
            });
            mRadioContainer.setOnTouchListener(mTouchListener);
        }
        if (mHotSongContainer != null) {
            mHotSongContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (isKeyguardLocked()) {
                        mCurrentFlag = FLAG_KEYGUARD_DISMISS_HOT_SONG;
                        requestDismissKeyGuard();
                    } else {
                        mMainPresenter.startActivityToHotSong(false);
                    }
                }
            });
            mHotSongContainer.setOnTouchListener(mTouchListener);
        }
        if (mLocalSongContainer != null) {
            mLocalSongContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (isKeyguardLocked()) {
                        mCurrentFlag = FLAG_KEYGUARD_DISMISS_LOCAL_SONG;
                        requestDismissKeyGuard();
                    } else {
                        mMainPresenter.startActivityToLocalSong(false);
                    }
                }
            });
            mLocalSongContainer.setOnTouchListener(mTouchListener);
        }
        if (mRecogSongContainer != null) {
            mRecogSongContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (isKeyguardLocked()) {
                        mCurrentFlag = FLAG_KEYGUARD_DISMISS_RECOGNIZE;
                        requestDismissKeyGuard();
                    } else {
                        mMainPresenter.startActivityToRecognize(false);
                    }
                }
            });
            mRecogSongContainer.setOnTouchListener(mTouchListener);
        }
        if (mSettingButton != null) {
            mSettingButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (isKeyguardLocked()) {
                        //设置锁屏的标志
                        mCurrentFlag = FLAG_KEYGUARD_DISMISS_PRIVACY;
                        requestDismissKeyGuard();
                    } else {
                        startPrivacySettingActivity(false);
                    }
                }
            });
        }
        if (mSongContainer != null) {
            mSongContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (isKeyguardLocked()) {
                        mCurrentFlag = FLAG_KEYGUARD_DISMISS_SONG;
                        requestDismissKeyGuard();
                    } else {
                        startMusicSongPlayActivity(false);
                    }
                }
            });
        }
        // This text acts only while the device is locked: unlocking through it leads
        // onDismissResult to broadcast a return to the host screen. A click while unlocked is only
        // logged.
        if (mPrivacySettingDesc != null) {
            mPrivacySettingDesc.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (isKeyguardLocked()) {
                        //解锁后回到负一屏的标示
                        mCurrentFlag = FLAG_KEYGUARD_DISMISS_PRIVACY_DESC;
                        requestDismissKeyGuard();
                    } else {
                        LogUtils.e(TAG, "current screen is unlock, but show privacy setting view");
                    }
                }
            });
        }
        // The empty click listener makes the root clickable, so taps on blank card areas are
        // consumed here instead of reaching views behind the card.
        if (mRet != null) {
            mRet.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });
        }

    }

    /**
     * Streams the named asset out of the main app into path, creating missing parent directories
     * and the file first. Each read's actual length is written from the 524288-byte buffer, so the
     * last partial chunk is not padded. Any exception is logged and ends the copy; in and out are
     * closed in separate try blocks so that a failed close of one still closes the other.
     */
    private void copyFromMainApkAssets(String jarName, Context mainApkContext, String path) {
        InputStream in = null;
        OutputStream out = null;
        try {
            File tmpFile = new File(path);
            if (!tmpFile.getParentFile().exists()) {
                tmpFile.getParentFile().mkdirs();
            }
            if (!tmpFile.exists()) {
                tmpFile.createNewFile();
            }

            AssetManager assetManager = mainApkContext.getAssets();
            in = assetManager.open(jarName);
            out = new FileOutputStream(tmpFile);
            byte[] buffer = new byte[1024 * 512];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            out.flush();
        } catch (Exception e) {
            LogUtils.e(TAG, "copyFromMainApkAssets Exception : " + e.toString());
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    LogUtils.e(TAG, "copyFromMainApkAssets IOException : " + e.toString());
                }
            }
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    LogUtils.e(TAG, "copyFromMainApkAssets IOException : " + e.toString());
                }
            }
        }
    }

    //下拉展开和向上折叠
    public void playFoldExpandAnim(LinearLayout cardView, int foldHeightPx, int totalHeightPx, final boolean isExpanded) {
        // Animates cardView's layout height between the two pixel heights over 400 ms and turns
        // the expand button with it. isExpanded is the state before the click: true shrinks the
        // card from totalHeightPx to foldHeightPx while the button turns from 180 to 0 degrees,
        // and false grows it the other way. A null cardView logs and returns without animating.
        if (cardView == null) {
            LogUtils.e(TAG, "cardView is null ");
            return;
        }
        //实例化path
        final PathInterpolator pathInterpolator = new PathInterpolator(0.2f, 0f, 0.1f, 1f);
        // For example, with heights of 759 and 534 px the difference is 225 px. At an eased value
        // of 0.5, an expanding card is (int)(534 + 112.5) = 646 px tall and the button stands at
        // 90 degrees.
        final int differenceHeightPx = totalHeightPx - foldHeightPx;
        // The same LayoutParams object is changed on every frame, and requestLayout makes each new
        // height take effect.
        final ViewGroup.LayoutParams lp = cardView.getLayoutParams();

        ValueAnimator animator = ValueAnimator.ofFloat(0, 1);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (Float) animation.getAnimatedValue();
                // The linear 0..1 fraction is reshaped by a cubic Bezier curve with control points
                // (0.2, 0) and (0.1, 1); height and rotation both use this eased value.
                float bezierX = pathInterpolator.getInterpolation(value);
                //计算当前值
                //已展开时收起，未展开时展开
                int currentHeightPx = (int) (isExpanded ? (totalHeightPx - differenceHeightPx * bezierX)
                        : (foldHeightPx + differenceHeightPx * bezierX));
                lp.height = currentHeightPx;
                //随高度变化旋转角度
                int currentRotation = (int) (isExpanded ? (180 - 180 * bezierX) : 180 * bezierX);
                // Rotates whichever button mExpandBtn refers to now, which may be the one created
                // by initTitleView.
                mExpandBtn.setRotation(currentRotation);
                cardView.requestLayout();
            }
        });

        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                LogUtils.d(TAG, "playFoldExpandAnim onAnimationEnd appletcard: layout params height: " + lp.height);
                // A final requestLayout after the last frame makes sure the settled height is laid
                // out.
                cardView.requestLayout();
            }
        });
        animator.setDuration(400).start();
    }

    /**
     * Does nothing until the three-argument onMovingInHiBoard supplies an adapter. Reflection
     * failures are caught and logged, so a locked click then has no visible effect and
     * mCurrentFlag stays set.
     */
    public void requestDismissKeyGuard() {
        if (mRequestDismissApi != null) {
            try {
                callMethod(mRequestDismissApi, mRequestDismissListener, "requestDismissKeyguard");
            } catch (Exception e) {
                LogUtils.e(TAG, "requestDismissKeyguard error: " + e);
            }
        }
    }

    /**
     * Takes the runtime class of object and picks entry 1 of its declared constructors. It opens
     * that constructor with setAccessible and builds a new instance with listener as the single
     * argument. It then looks up a no-argument method by exact name among that class's own
     * declared methods and invokes it on the new instance, not on object, returning the result.
     * With fewer than two constructors this throws ArrayIndexOutOfBoundsException, and an absent
     * method throws NoSuchMethodException.
     */
    public Object callMethod(Object object, Object listener, String methodName) throws NoSuchMethodException, SecurityException, IllegalAccessException,
            IllegalArgumentException, InvocationTargetException, InstantiationException {
        Class<? extends Object> cls = object.getClass();
        LogUtils.d(TAG, "class: " + cls);
        Constructor<?> constructor = cls.getDeclaredConstructors()[1];
        constructor.setAccessible(true);
        Object obj = constructor.newInstance(listener);
        LogUtils.d(TAG, "object: " + obj);
        Method method = obj.getClass().getDeclaredMethod(methodName);
        LogUtils.d(TAG, "targetMethod: " + method);
        return method.invoke(obj);
    }

    /**
     * The host calls this after a dismissal request. Result 1 runs the action recorded in
     * mCurrentFlag with true; for example, a radio tap while locked sets 2 and then leads to
     * startActivityToRadio(true). Any other result clears the flag to 0, while a success leaves
     * the flag as it was.
     */
    public void onDismissResult(int result) {
        LogUtils.d(TAG, "onDismissResult result = " + result);
        if (result == 1) {
            if (FLAG_KEYGUARD_DISMISS_PLAYLIST == mCurrentFlag) {
                //跳转歌单
                mMainPresenter.startActivityToPlayList(true);
            } else if (FLAG_KEYGUARD_DISMISS_RADIO == mCurrentFlag) {
                mMainPresenter.startActivityToRadio(true);
            } else if (FLAG_KEYGUARD_DISMISS_HOT_SONG == mCurrentFlag) {
                mMainPresenter.startActivityToHotSong(true);
            } else if (FLAG_KEYGUARD_DISMISS_LOCAL_SONG == mCurrentFlag) {
                mMainPresenter.startActivityToLocalSong(true);
            } else if (FLAG_KEYGUARD_DISMISS_RECOGNIZE == mCurrentFlag) {
                mMainPresenter.startActivityToRecognize(true);
            } else if (FLAG_KEYGUARD_DISMISS_SONG == mCurrentFlag) {
                startMusicSongPlayActivity(true);
            } else if (FLAG_KEYGUARD_DISMISS_PRIVACY == mCurrentFlag) {
                startPrivacySettingActivity(true);
            } else if (FLAG_KEYGUARD_DISMISS_PRIVACY_DESC == mCurrentFlag) {
                // The privacy description path sends a broadcast instead of opening an activity.
                startLauncherHiboard();
            }
        } else {
            mCurrentFlag = 0;
        }
    }

    /**
     * The KeyguardManager is fetched lazily and cached, and it is shared with isKeyguardLocked.
     * mMainContext must be set before the first call.
     */
    private boolean isDeviceSecure() {
        if (mKeyguardManager == null) {
            mKeyguardManager = (KeyguardManager) mMainContext.getSystemService(Context.KEYGUARD_SERVICE);
        }
        return mKeyguardManager.isDeviceSecure();
    }

    /**
     * Shares the cached manager with isDeviceSecure, fetched from mMainContext; the click
     * listeners call this check, while the panel choice also uses isDeviceSecure.
     */
    private boolean isKeyguardLocked() {
        if (mKeyguardManager == null) {
            mKeyguardManager = (KeyguardManager) mMainContext.getSystemService(Context.KEYGUARD_SERVICE);
        }
        return mKeyguardManager.isKeyguardLocked();
    }

    /**
     * Starts the privacy activity by implicit action from mMainContext; FLAG_ACTIVITY_NEW_TASK is
     * needed because that package context is not an Activity. from_lock carries dismissFlag, so it
     * is true only when the call comes through onDismissResult. Only ActivityNotFoundException is
     * caught.
     */
    private void startPrivacySettingActivity(boolean dismissFlag) {
        try {
            Intent intent = new Intent("com.vivo.hiboard.keyguardprivacy.action");
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("cardType", 9);
            intent.putExtra("from_lock", dismissFlag);
            mMainContext.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            LogUtils.e(TAG, "can not start KeyguardPrivacyActivity", e);
        }
    }

    /**
     * 跳转到歌曲播放界面
     */
    public void startMusicSongPlayActivity(boolean dismissFlag) {
        // Opens the main app's track activity by explicit component with the MAIN action and the
        // LAUNCHER category; any failure, including a missing activity, is caught and logged.
        try {
            ComponentName componentName = new ComponentName(MAIN_APK_PACKAGE_NAME, "com.android.bbkmusic.WidgetToTrackActivity");
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.setComponent(componentName);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            mMainContext.startActivity(intent);
        } catch (Exception e) {
            LogUtils.e(TAG, "startMusicSongPlayActivity fail", e);
        }
    }

    /**
     * 发送广播回到负一屏
     */
    public void startLauncherHiboard() {
        // Sends an implicit broadcast that carries only an action, from the host context, so that
        // receivers of that action can bring the host screen back.
        try {
            Intent intent = new Intent();
            intent.setAction("action_move_to_launcher_hiboard");
            mContext.sendBroadcast(intent);
        } catch (Exception e) {
            LogUtils.e(TAG, "startMusicSongPlayActivity fail", e);
        }
    }

}
