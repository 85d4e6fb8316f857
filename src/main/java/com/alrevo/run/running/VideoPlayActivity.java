/*
 * Plays a list of cached videos passed in through the intent, one item at a time, moving a single
 * player view between a portrait page layout and a landscape full-screen container. onCreate reads
 * the list, start index and media type, then runs initViews, initListeners and loadCurrentVideo in
 * that order, and loadCurrentVideo hands the player a path built from the cache directory, media
 * type and item url. onPrepared seeks to seekPosition and starts playback once the seek completes.
 * A Handler loop refreshes the progress bars and remaining time every 100 ms, and a delayed
 * message hides the full-screen bars after 5 seconds. isPaused is the single play state:
 * togglePlayPause flips it, and refreshPlayState applies it to the icons, the center control and
 * the player.
 */
package com.alrevo.run.running;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewCompat;
import android.text.format.DateFormat;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alrevo.run.R;
import com.alrevo.run.base.BaseActivity;
import com.alrevo.run.model.RespRunTeaching;
import com.alrevo.run.util.AppConstants;
import com.alrevo.run.util.StatusBarUtil;
import com.alrevo.run.widget.FullVideoView;
import com.alrevo.run.widget.MessageDialog;
import com.alrevo.run.widget.WMVideoView;

import java.util.ArrayList;

public class VideoPlayActivity extends BaseActivity implements MediaPlayer.OnCompletionListener,
    MediaPlayer.OnErrorListener, MediaPlayer.OnPreparedListener, Handler.Callback, View.OnClickListener {
  /**
   * 通过intent传递视频列表
   * 进入页面的时候通过index来确定当前播放的视频
   * 然后播放后可以自由切换上一个。下一个
   */
  private ImageView zoomButton;  //退出全屏
  private RelativeLayout fullScreenLayout; //全屏播放的控制条布局
  private RelativeLayout topBox;
  private LinearLayout bottomBox;
  private ImageView topBackButton;
  private TextView topTitleView;
  private ProgressBar bottomProgressBar;
  private ImageView bottomPauseButton;
  private TextView bottomIndexView;
  private TextView bottomCountView;
  private TextView bottomDurationView;
  /**
   * Heights of the top and bottom overlay bars, captured in onWindowFocusChanged; hideControls
   * slides each bar away by its height minus one pixel.
   */
  private int topBarHeight;
  private int bottomBarHeight;
  private TextView centerNoticeView;
  /**
   * Messages run on the main thread. MSG_TYPE_RESUMEPROGRESS calls updateProgress, which posts
   * itself again every 100 ms. That loop keeps going until refreshPlayState or onDestroy removes
   * the message.
   */
  @Override public boolean handleMessage(Message msg) {
    switch (msg.what) {
      case MSG_TYPE_RESUMEPROGRESS:
        updateProgress();
        break;
      case MSG_TYPE_HIDECONTROLS:
        hideControls();
        break;
      default:
        break;
    }
    return true;
  }
  /**
   * Binds the overlay views inside wmVideoView and the page views of the activity layout. It ends
   * with refreshPlayState, which starts or pauses the player and may schedule the progress loop,
   * so videoItems must already be non-null when it runs.
   */
  private void initViews() {
    wmVideoView = (WMVideoView) findViewById(R.id.wm_video_view);//获取VideoView
    wmVideoView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
        FrameLayout.LayoutParams.MATCH_PARENT));
    videoView = (FullVideoView) wmVideoView.findViewById(R.id.video_view);
    centerControl = (LinearLayout) wmVideoView.findViewById(R.id.view_wm_player_center_control);
    bottomBox = (LinearLayout) wmVideoView.findViewById(R.id.app_video_bottom_box);
    topBox = (RelativeLayout) wmVideoView.findViewById(R.id.app_video_top_box);
    progressBar = (ProgressBar) wmVideoView.findViewById(R.id.video_progress);
    centerPlayButton = (ImageView) wmVideoView.findViewById(R.id.view_wm_player_center_play);
    centerNoticeView = (TextView) wmVideoView.findViewById(R.id.view_wm_player_center_notice);
    bottomProgressBar = (ProgressBar) wmVideoView.findViewById(R.id.video_bottom_pb);
    bottomPauseButton = (ImageView) wmVideoView.findViewById(R.id.video_bottom_pause);
    bottomIndexView = (TextView) wmVideoView.findViewById(R.id.video_bottom_index);
    bottomCountView = (TextView) wmVideoView.findViewById(R.id.video_bottom_count);
    bottomDurationView = (TextView) wmVideoView.findViewById(R.id.video_bottom_duration);
    topBackButton = (ImageView) wmVideoView.findViewById(R.id.video_top_back);
    topTitleView = (TextView) wmVideoView.findViewById(R.id.video_top_title);
    fullScreenContainer = (FrameLayout) findViewById(R.id.full_screen);
    titleView = (TextView) findViewById(R.id.video_title);
    durationView = (TextView) findViewById(R.id.video_duration);
    indexView = (TextView) findViewById(R.id.video_index);
    countView = (TextView) findViewById(R.id.video_count);
    pauseButton = (ImageView) findViewById(R.id.video_pause);
    nextButton = (ImageView) findViewById(R.id.video_next);
    closeButton = (ImageView) findViewById(R.id.video_close);
    fullScreenLayout = (RelativeLayout) findViewById(R.id.full_screen_layout);
    zoomButton = (ImageView) findViewById(R.id.video_zoom);
    unfoldButton = (ImageView) findViewById(R.id.video_unfold);
    prevButton = (ImageView) findViewById(R.id.video_pre);
    fullScreenNextButton = (ImageView) findViewById(R.id.full_screen_next);
    fullScreenPrevButton = (ImageView) findViewById(R.id.full_screen_pre);
    // Shown after the index label, e.g. "/5" for a list of five items.
    countView.setText("/" + videoItems.size());
    bottomCountView.setText("/" + videoItems.size());
    refreshPlayState();
  }
  /**
   * Registers listeners on fields that initViews has just bound, so it must run after it.
   */
  private void initListeners() {
    gestureDetector = new GestureDetector(this, new GestureListener());
    videoView.setOnPreparedListener(this);
    videoView.setOnCompletionListener(this);
    videoView.setOnErrorListener(this);
    pauseButton.setOnClickListener(this);
    nextButton.setOnClickListener(this);
    bottomPauseButton.setOnClickListener(this);
    centerPlayButton.setOnClickListener(this);
    zoomButton.setOnClickListener(this);
    unfoldButton.setOnClickListener(this);
    topBackButton.setOnClickListener(this);
    prevButton.setOnClickListener(this);
    fullScreenPrevButton.setOnClickListener(this);
    fullScreenNextButton.setOnClickListener(this);
    closeButton.setOnClickListener(this);
  }
  /**
   * Samples the position into currentPosition and copies it to seekPosition only when it is
   * non-zero, so a reading of 0 never overwrites a saved resume point. Posting itself again 100 ms
   * later is what keeps the loop running.
   */
  private void updateProgress() {
    currentPosition = videoView.getCurrentPosition();
    if (currentPosition != 0) {
      seekPosition = currentPosition;
    }
    refreshProgress();
    progressBar.setProgress(currentPosition);
    bottomProgressBar.setProgress(currentPosition);
    handler.sendEmptyMessageDelayed(MSG_TYPE_RESUMEPROGRESS, 100);
  }
  /**
   * Remaining time is duration minus position, shown as minutes:seconds with minutes wrapped at
   * 60. Example: duration 125000 ms at position 20000 ms leaves 105000 ms, and 105000 / 60000 % 60
   * = 1 with 105000 / 1000 % 60 = 45 gives 01:45. Both bars get the duration as their max before
   * their progress is set.
   */
  private void refreshProgress() {
    currentPosition = videoView.getCurrentPosition();
    int duration = videoView.getDuration();
    progressBar.setMax(duration);
    bottomProgressBar.setMax(duration);
    CharSequence inc = String.format("%02d:%02d", (duration - currentPosition) / 60000 % 60,
        (duration - currentPosition) / 1000 % 60);
    durationView.setText(inc);
    bottomDurationView.setText(inc);
    progressBar.setProgress(currentPosition);
    bottomProgressBar.setProgress(currentPosition);
  }
  /**
   * Seeks to seekPosition (0 for a newly selected item) and starts only once the seek completes,
   * so playback begins at the resume point. If isPaused is set, the player is started, the
   * progress loop begun, and the player paused again, so the paused state is kept.
   */
  @Override public void onPrepared(MediaPlayer mp) {
    videoView.seekTo(seekPosition);
    mp.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {
      @Override public void onSeekComplete(MediaPlayer mediaPlayer) {
        refreshProgress();
        videoView.start();
        updateProgress();
        if (isPaused) { //恢复暂停状态
          videoView.pause();
          if (inFullScreen) {
            centerControl.setVisibility(View.VISIBLE);
          } else {
            centerControl.setVisibility(View.GONE);
          }
        }
      }
    });
    // Runs as soon as seekTo is issued, before the seek completes, applying the current isPaused
    // state to the icons and the player.
    refreshPlayState();
  }
  @Override protected void onResume() {
    super.onResume();
    refreshPlayState();
  }
  /**
   * Pauses only when the video is actually playing and records isPaused, so the refreshPlayState
   * call in onResume keeps it paused rather than starting it.
   */
  @Override protected void onStop() {
    super.onStop();
    if (videoView != null && videoView.isPlaying()) { //切后台后暂停
      videoView.pause();
      isPaused = true;
    }
  }
  /**
   * Returning true marks the error as handled, so MediaPlayer does not go on to call onCompletion.
   * The dialog's only button closes the activity.
   */
  @Override public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
    showSingleButtonDialog("当前视频无法播放，点击确定退出", "确定", new View.OnClickListener() {
      @Override public void onClick(View view) {
        dialog.dismiss();
        finish();
      }
    });
    return true;
  }
  /**
   * Portrait puts the player back into the page layout, and any other orientation moves it into
   * the full-screen container. Without a player view, only the full-screen flag and container are
   * cleared.
   */
  @Override public void onConfigurationChanged(Configuration newConfig) {
    super.onConfigurationChanged(newConfig);
    if (videoView != null) {
      if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
        exitFullScreen();
        StatusBarUtil.INSTANCE.setLightStatusBarMode(this);
      } else {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
          findViewById(2131364479).setPadding(0, 0, 0, 0);
        }
        enterFullScreen();
      }
    } else {
      inFullScreen = false;
      fullScreenContainer.setVisibility(View.GONE);
    }
  }
  /**
   * Moves wmVideoView into fullScreenContainer after removing everything from its current parent,
   * since a view can have only one parent. If it has no parent, the method stops after the
   * orientation request and inFullScreen stays as it was.
   */
  private void enterFullScreen() {
    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
    ViewGroup parent = (ViewGroup) wmVideoView.getParent();
    if (parent == null) return;
    parent.removeAllViews();
    fullScreenContainer.addView(wmVideoView);
    fullScreenLayout.setVisibility(View.VISIBLE);
    getWindow().getDecorView().setSystemUiVisibility(7687);//设置全屏
    inFullScreen = true;
    updateLayoutForScreen();
  }
  /**
   * Reverses enterFullScreen: hides the overlay bars if they are shown, empties the full-screen
   * container and makes wmVideoView the only child of video_container. Any remaining parent is
   * detached first, because adding a view that still has a parent throws.
   */
  private void exitFullScreen() {
    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    if (!controlsHidden) {
      hideControls();
    }
    fullScreenLayout.setVisibility(View.GONE);
    fullScreenContainer.removeAllViews();
    FrameLayout parent = (FrameLayout) findViewById(R.id.video_container);
    if (parent != null) {
      parent.removeAllViews();
    }
    ViewGroup videoViewParent = (ViewGroup) wmVideoView.getParent();
    if (videoViewParent != null) {
      videoViewParent.removeView(wmVideoView);
    }
    parent.addView(wmVideoView);
    getWindow().getDecorView().setSystemUiVisibility(1792);//取消全屏
    inFullScreen = false;
    updateLayoutForScreen();
  }
  /**
   * In full screen, back only leaves full screen. Otherwise a press more than 2000 ms after the
   * last recorded one only shows a toast and records the time. A second press within 2000 ms
   * finishes the activity, or asks for confirmation when canGoBack is false.
   */
  @Override public void onBackPressed() {
    if (inFullScreen) {
      exitFullScreen();
    } else {
      if (System.currentTimeMillis() - lastBackPressTime > 2000) {
        Toast.makeText(this, "再次点击退出程序", Toast.LENGTH_LONG).show();
        lastBackPressTime = System.currentTimeMillis();
      } else {
        if (canGoBack) {
          finish();
        } else {
          showExitDialog();
        }
      }
    }
  }
  /**
   * Removes pending progress ticks so updateProgress is not run again after the player is
   * suspended.
   */
  @Override protected void onDestroy() {
    super.onDestroy();
    if (videoView != null) {
      videoView.suspend();
    }
    handler.removeMessages(MSG_TYPE_RESUMEPROGRESS);
  }
  /**
   * Sets the previous and next buttons from videoIndex before loading. Example with 3 items: index
   * 0 hides previous, index 2 hides next, and index 1 shows both. An index outside the list
   * returns before setVideoPath, leaving the current video in place.
   */
  private void loadCurrentVideo() {
    prevButton.setEnabled(true);
    fullScreenPrevButton.setEnabled(true);
    if (videoItems == null || videoItems.size() == 0 || videoIndex <= 0) {
      prevButton.setEnabled(false);
      fullScreenPrevButton.setEnabled(false);
    }
    prevButton.setVisibility(videoIndex <= 0 ? View.GONE : View.VISIBLE);
    fullScreenPrevButton.setVisibility(videoIndex <= 0 ? View.GONE : View.VISIBLE);
    nextButton.setEnabled(true);
    fullScreenNextButton.setEnabled(true);
    if (videoItems == null || videoItems.size() == 0 || videoIndex > videoItems.size() - 1) {
      nextButton.setEnabled(false);
      fullScreenNextButton.setEnabled(false);
    }
    nextButton.setVisibility(videoIndex >= videoItems.size() - 1 ? View.GONE : View.VISIBLE);
    fullScreenNextButton.setVisibility(videoIndex >= videoItems.size() - 1 ? View.GONE : View.VISIBLE);
    if (videoItems == null
        || videoItems.size() == 0
        || videoIndex < 0
        || videoIndex >= videoItems.size()) {
      return;
    }
    RespRunTeaching.DataBean.ListBean videoInfo = videoItems.get(videoIndex);
    titleView.setText(videoInfo.name);
    topTitleView.setText(videoInfo.name);
    indexView.setText(videoInfo.index + "");
    bottomIndexView.setText(videoInfo.index + "");
    // No separator is added between the cache directory, the media type (such as /warm_end/) and
    // the item url.
    String videoPath =
        AppConstants.CACHE_DIR + mediaType + videoInfo.url;
    videoView.setVideoPath(videoPath);
    videoView.requestFocus();
  }

  /**
   * Resetting seekPosition to 0 makes the next onPrepared start the new item from the beginning;
   * the index is not range-checked here, and loadCurrentVideo returns early if it falls outside
   * the list.
   */
  private void playNext() {
    seekPosition = 0;
    videoIndex++;
    loadCurrentVideo();
  }

  private void playPrevious() {
    seekPosition = 0;
    videoIndex--;
    loadCurrentVideo();
  }
  /**
   * By the time the window gains focus the bars have been laid out, so their heights are real here
   * rather than 0. The bars are hidden on every focus gain, including after a dialog closes.
   */
  @Override public void onWindowFocusChanged(boolean hasFocus) {
    super.onWindowFocusChanged(hasFocus);
    if (hasFocus) {
      topBarHeight = topBox.getHeight();
      bottomBarHeight = bottomBox.getHeight();
      hideControls();
    }
  }
  /**
   * After the last item, openRecordInfo may start the record screen before the activity finishes;
   * otherwise the next item plays from its start.
   */
  @Override public void onCompletion(MediaPlayer mp) {
    if (videoIndex == videoItems.size() - 1) {
      openRecordInfo();
      finish();
    } else {
      seekPosition = 0;
      playNext();
    }
  }
  /**
   * Starts RunRecordInfoActivity with the track uuid only for the /warm_end/ media type when
   * canGoBack is false. red_extra and red_code are forwarded only if the launching intent carries
   * both.
   */
  private void openRecordInfo() {
    if (MEDIATYPE_WARM_END.equals(mediaType) && !canGoBack) {

      Intent recordIntent =
          new Intent(this, RunRecordInfoActivity.class).putExtra("track_uuid", trackUuid);
      if (getIntent().hasExtra("red_extra") && getIntent().hasExtra("red_code")) {
        recordIntent.putExtra("red_extra", getIntent().getStringExtra("red_extra"));
        recordIntent.putExtra("red_code", getIntent().getStringExtra("red_code"));
      }

      startActivity(recordIntent);
    }
  }
  /**
   * Single taps toggle the overlay bars only in full screen; in the portrait layout they are
   * ignored.
   */
  private void onSingleTap() {
    if (!inFullScreen) return;
    if (controlsHidden) {
      showControls();
    } else {
      hideControls();
    }
  }
  /**
   * Enables the overlay controls in full screen and the page controls in portrait, disabling the
   * other set each time, and shows the page progress bar only in portrait.
   */
  private void updateLayoutForScreen() {
    if (inFullScreen) {
      pauseButton.setEnabled(false);
      nextButton.setEnabled(false);
      unfoldButton.setEnabled(false);
      progressBar.setVisibility(View.GONE);
      prevButton.setEnabled(false);
      closeButton.setEnabled(false);

      zoomButton.setEnabled(true);
      bottomPauseButton.setEnabled(true);
      topBackButton.setEnabled(true);
      fullScreenNextButton.setEnabled(true);
      fullScreenPrevButton.setEnabled(true);
    } else {
      closeButton.setEnabled(true);
      pauseButton.setEnabled(true);
      nextButton.setEnabled(true);
      prevButton.setEnabled(true);
      unfoldButton.setEnabled(true);
      progressBar.setVisibility(View.VISIBLE);
      fullScreenNextButton.setEnabled(false);
      fullScreenPrevButton.setEnabled(false);

      zoomButton.setEnabled(false);
      bottomPauseButton.setEnabled(false);
      topBackButton.setEnabled(false);
    }
  }
  /**
   * Slides the top bar up and the bottom bar down by their heights less one pixel, and cancels any
   * pending auto-hide.
   */
  private void hideControls() {  //隐藏全屏播放界面控制相关
    ViewCompat.animate(topBox).translationY(-topBarHeight + 1);
    ViewCompat.animate(bottomBox).translationY(bottomBarHeight - 1);
    controlsHidden = true;
    handler.removeMessages(MSG_TYPE_HIDECONTROLS);
  }
  /**
   * Brings both bars back to within one pixel of their resting positions and schedules an
   * auto-hide 5000 ms later, unless they are hidden sooner.
   */
  private void showControls() { //展示全屏播放界面控制相关
    ViewCompat.animate(topBox).translationY(-1);
    ViewCompat.animate(bottomBox).translationY(1);
    controlsHidden = false;
    handler.sendEmptyMessageDelayed(MSG_TYPE_HIDECONTROLS, 5000);
  }
  /**
   * Every touch on the activity goes to the gesture detector, which turns confirmed single taps
   * into onSingleTap.
   */
  public @Override boolean onTouchEvent(MotionEvent event) {
    gestureDetector.onTouchEvent(event);
    return true;
  }
  /**
   * Page and overlay versions of the same action share one case. After toggling, the center play
   * case hides the center control, overriding whatever refreshPlayState chose.
   */
  @Override public void onClick(View view) {
    switch (view.getId()) {
      case R.id.video_bottom_pause:
      case R.id.video_pause: //暂停播放
        togglePlayPause();
        break;
      case R.id.view_wm_player_center_play: //暂停播放
        togglePlayPause();
        centerControl.setVisibility(View.GONE);
        break;
      case R.id.video_pre:
      case R.id.full_screen_pre: //上一个
        playPrevious();
        break;
      case R.id.video_zoom:
      case R.id.video_top_back: //退出全屏
        exitFullScreen();
        break;
      case R.id.video_close: //退出播放
        if (canGoBack) {
          finish();
        } else {
          showExitDialog();
        }
        break;
      case R.id.video_next:
      case R.id.full_screen_next: //下一个
        playNext();
        break;
      case R.id.video_unfold://进入全屏
        enterFullScreen();
        break;
      default:
        break;
    }
  }
  /**
   * Pauses playback while the dialog is open and records whether it was playing, so "continue"
   * resumes only a video that this dialog paused. Confirming may open the record screen and then
   * finishes.
   */
  private void showExitDialog() {
    wasPlayingBeforeDialog = false;
    if (videoView != null && videoView.isPlaying()) {
      togglePlayPause();
      wasPlayingBeforeDialog = true;
    }
    showTwoButtonDialog(exitMessage, exitConfirmText, continueText, new View.OnClickListener() {
          @Override public void onClick(View v) {
            dialog.dismiss();
            openRecordInfo();
            finish();
          }
        },
        new View.OnClickListener() {
          @Override public void onClick(View view) {
            if (videoView != null && wasPlayingBeforeDialog) {
              togglePlayPause();
            }
            dialog.dismiss();
          }
        });
  }
  private void togglePlayPause() {  //暂停播放逻辑
    isPaused = !isPaused;
    refreshPlayState();
  }
  /**
   * Pausing removes pending progress ticks; playing schedules one tick 100 ms later, which
   * restarts the updateProgress loop. The center control is visible only when paused in full
   * screen.
   */
  private void refreshPlayState() {
    pauseButton.setImageResource(isPaused ? R.drawable.play_stop_icon : R.drawable.playing_btn);
    bottomPauseButton.setImageResource(
        isPaused ? R.drawable.play_stop_small_icon : R.drawable.playing_small_icon);
    if (inFullScreen) {
      centerControl.setVisibility(isPaused ? View.VISIBLE : View.GONE);
    } else {
      centerControl.setVisibility(View.GONE);
    }
    if (isPaused) {
      videoView.pause();
      handler.removeMessages(MSG_TYPE_RESUMEPROGRESS);
    } else {
      videoView.start();
      handler.sendEmptyMessageDelayed(MSG_TYPE_RESUMEPROGRESS,100);
    }
  }
  /**
   * Each call replaces dialogBuilder and dialog, so listeners that dismiss through the dialog
   * field act on the dialog shown most recently.
   */
  private void showTwoButtonDialog(String message, String positiveText, String negativeText,
      View.OnClickListener positiveListener, View.OnClickListener negativeListener) {
    dialogBuilder = new MessageDialog.Builder(this);
    dialog = dialogBuilder.setMessage(message)
        .setPositiveButton(positiveText, positiveListener)
        .setNegativeButton(negativeText, negativeListener)
        .buildTwoButtonDialog();
    dialog.show();
  }
  private void showSingleButtonDialog(String message, String singleText,
      View.OnClickListener singleListener) {
    dialogBuilder = new MessageDialog.Builder(this);
    dialog = dialogBuilder.setMessage(message)
        .setSingleButton(singleText, singleListener)
        .buildSingleButtonDialog();
    dialog.show();
  }
  /**
   * Handler message codes: the first drives the progress loop and the second hides the full-screen
   * bars.
   */
  private static final int MSG_TYPE_RESUMEPROGRESS = 1;
  private static final int MSG_TYPE_HIDECONTROLS = 2;
  /**
   * A media type equal to this value switches the exit texts in onCreate and allows openRecordInfo
   * to start the record screen.
   */
  private static final String MEDIATYPE_WARM_END = "/warm_end/";
  /**
   * Created while the activity is constructed on the main thread, so handleMessage also runs on
   * the main thread.
   */
  private Handler handler = new Handler(this);
  /**
   * Starts at 0, so the first back press always shows the toast.
   */
  private long lastBackPressTime = 0;
  /**
   * Default exit dialog texts; onCreate replaces all three when the media type is /warm_end/.
   */
  private String exitMessage = "跑前热身有助于预防肌肉拉伤、唤醒机体，对即将到来的运动做好全面准备。您确定要放弃跑前热身运动吗？";
  private String exitConfirmText = "去跑步";
  private String continueText = "继续热身";

  private String trackUuid = "";
  /**
   * The intent supplies media_type, video_index (default 0), an optional track_uuid, the
   * serialized video_items list and video_can_back (default false). A missing media type or an
   * empty list shows an error dialog, but setup still continues, with an empty list substituted
   * for null so later size() calls do not throw.
   */
  @Override protected void onCreate(Bundle bundle) {
    super.onCreate(bundle);
    setContentView(R.layout.activity_video_play);
    //获取视频相关信息
    mediaType = getIntent().getStringExtra("media_type");
    videoIndex = getIntent().getIntExtra("video_index", 0); //选择的是第几个视频
    if (getIntent().hasExtra("track_uuid")) {
      trackUuid = getIntent().getStringExtra("track_uuid");
    }

    videoItems = (ArrayList<RespRunTeaching.DataBean.ListBean>) getIntent().getSerializableExtra("video_items");
    canGoBack = getIntent().getBooleanExtra("video_can_back", false);

    if (mediaType == null || videoItems == null || videoItems.size() == 0) {
      showSingleButtonDialog("视频资源错误,点击确认退出该界面", "确定", new View.OnClickListener() {
        @Override public void onClick(View view) {
          openRecordInfo();
          finish();
        }
      });
      if (videoItems == null) {
        videoItems = new ArrayList<RespRunTeaching.DataBean.ListBean>();
      }
    }
    if (MEDIATYPE_WARM_END.equals(mediaType)) {
      exitMessage = "跑后拉伸有助于缓解肌肉疲劳，减少运动损伤喔！您确定要放弃跑后拉伸运动吗？";
      exitConfirmText = "不拉伸了";
      continueText = "继续拉伸";
    }
    initViews();
    initListeners();
    loadCurrentVideo();

    StatusBarUtil.INSTANCE.setLightStatusBarMode(this);
  }
  /**
   * When true, close and a double back press finish directly; when false, they show the exit
   * confirmation.
   */
  private boolean canGoBack;
  private boolean wasPlayingBeforeDialog;
  private FullVideoView videoView;
  private FrameLayout fullScreenContainer;
  private TextView titleView;
  private TextView durationView;
  private TextView indexView;
  private TextView countView;
  private ImageView pauseButton;
  private ImageView nextButton;
  private ImageView closeButton;
  private ImageView unfoldButton;
  private ImageView prevButton;
  private ImageView fullScreenNextButton;
  private ImageView fullScreenPrevButton;
  private ArrayList<RespRunTeaching.DataBean.ListBean> videoItems;
  private int videoIndex; //videoInfo的下标
  private String mediaType; //视屏类型
  private ImageView centerPlayButton;
  private LinearLayout centerControl;
  /**
   * controlsHidden tracks whether the overlay bars are hidden, inFullScreen decides which control
   * set is active, and isPaused is the requested play state that refreshPlayState applies.
   */
  private boolean controlsHidden;
  private boolean inFullScreen; //是否在全屏播放
  private boolean isPaused;
  private ProgressBar progressBar; //播放进度
  private int currentPosition; //播放位置
  private GestureDetector gestureDetector;
  private MessageDialog.Builder dialogBuilder;
  private MessageDialog dialog;
  private WMVideoView wmVideoView;
  /**
   * Position in ms that onPrepared seeks to; updateProgress refreshes it from non-zero samples,
   * and it is reset to 0 when switching items.
   */
  private int seekPosition;
  /**
   * Only confirmed single taps act, so a double tap does not toggle the bars twice; double tap and
   * long press add no behaviour.
   */
  class GestureListener extends GestureDetector.SimpleOnGestureListener {
    @Override public boolean onSingleTapConfirmed(MotionEvent e) {
      onSingleTap();
      return super.onSingleTapConfirmed(e);
    }
    @Override public boolean onDoubleTap(MotionEvent e) {
      return super.onDoubleTap(e);
    }
    @Override public void onLongPress(MotionEvent e) {
    }
  }
}
