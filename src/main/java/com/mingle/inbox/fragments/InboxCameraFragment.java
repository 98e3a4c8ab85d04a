/*
 * Embeds the camera preview from the parent CameraFragment inside its own layout and turns one
 * record button into a tap-for-photo, hold-for-video control. A touch down schedules a runnable
 * one second ahead: if the finger lifts first, a picture is taken; otherwise recording starts with
 * a ten-second progress animation that stops recording when it runs out. Each output URI request
 * makes a fresh random file name in the file cache, and the capture callbacks reuse that name to
 * hand the file to the hosting InboxCameraActivity for editing or preview. The touch handler, the
 * long-press runnable and the animator listener coordinate through the longPressFired and
 * recordingAnimationCancelled flags.
 */
package com.mingle.inbox.fragments;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.commonsware.cwac.cam2.AbstractCameraActivity;
import com.commonsware.cwac.cam2.CameraEngine;
import com.mingle.global.utils.ScreenUtil;
import com.mingle.inbox.activities.InboxCameraActivity;
import com.mingle.inbox.utils.InboxUtils;
import com.mingle.justsayhi.R;
import com.mingle.justsayhi.fragments.CameraFragment;
import com.mingle.justsayhi.widgets.RecordCircularProgressButton;

import java.io.File;

public class InboxCameraFragment extends CameraFragment implements
    View.OnTouchListener {
  private static final String TAG = "RecordVideoFragment";
  /**
   * Argument key for the front-camera flag; written by newInboxCameraFragment and read back in
   * getCameraFacing.
   */
  private static final String KEY_USE_FFC= "com.mingle.justsayhi.camera.USE_FFC";
  String videoName;
  String photoName;
  boolean isUsingFrontCamera = false;
  RecordCircularProgressButton btnRecord;
  Handler handlerDuration;
  ValueAnimator recordingAnimator;
  private View topPadding;
  private View bottomPadding;
  /**
   * The animator runs from 0 to MAX_PROGRESS over MAX_DURATION milliseconds, so the ring advances
   * about 10 units per second and a recording lasts at most ten seconds.
   */
  static final private int MAX_PROGRESS = 100;
  static final private int MAX_DURATION = 10000;
  private Handler handlerRecordVideo;
  /**
   * Reset on every ACTION_DOWN and set when the long-press runnable runs, so ACTION_UP can tell a
   * quick tap from a hold that already tried to record.
   */
  private boolean longPressFired;
  /**
   * Needed because ValueAnimator also calls onAnimationEnd after cancel(); the flag stops that end
   * callback from calling stopRecording a second time after the touch handler already did.
   */
  private boolean recordingAnimationCancelled;

  /**
   * Stores the facing choice in the fragment arguments, which getCameraFacing reads; a fragment
   * built without this factory has no arguments there.
   */
  public static InboxCameraFragment newInboxCameraFragment(boolean usingFFC) {
    InboxCameraFragment fragment = new InboxCameraFragment();
    Bundle args = new Bundle();
    args.putBoolean(KEY_USE_FFC, usingFFC);
    fragment.setArguments(args);
    return fragment;
  }

  /**
   * The host activity must be an InboxCameraActivity; the full path is built from
   * InboxUtils.cacheDir() plus the name.
   */
  private void openVideoPreview(String videoName) {
    InboxCameraActivity inboxCameraActivity = (InboxCameraActivity) getActivity();
    inboxCameraActivity.openVideoPreview(videoName, InboxUtils.cacheDir() + videoName);
  }

  @Override
  public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    updatePadding();
  }

  /**
   * Sizes the top and bottom spacer views to the status bar and navigation bar heights; a spacer
   * missing from the layout is skipped. getView() must already exist, which is why this runs from
   * onViewCreated.
   */
  protected void updatePadding() {
    topPadding = getView().findViewById(R.id.padding_top);
    bottomPadding = getView().findViewById(R.id.padding_bottom);
    if (topPadding != null) {
      ViewGroup.LayoutParams layoutParams = topPadding.getLayoutParams();
      layoutParams.height = ScreenUtil.getStatusBarHeight();
      topPadding.setLayoutParams(layoutParams);
    }
    if(bottomPadding!=null)
    {
      ViewGroup.LayoutParams layoutParams = bottomPadding.getLayoutParams();
      layoutParams.height = ScreenUtil.getNavigationBarHeight();
      bottomPadding.setLayoutParams(layoutParams);
    }
  }
  
  public void onCreate(Bundle state) {
    super.onCreate(state);
  
    setHasOptionsMenu(true);
  }
  
  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // The view from the parent class is the camera preview; it is nested inside this fragment's
    // own layout in the R.id.camera container.
    View cameraView=super.onCreateView(inflater, container, savedInstanceState);
    View results = inflater.inflate(R.layout.inbox_camera_fragment, container, false);

    ViewGroup previewContainer = (ViewGroup) results.findViewById(R.id.camera);
    previewContainer.addView(cameraView);

    // isRecording is inherited state, cleared here so a new view starts in photo mode.
    isRecording = false;

    handlerRecordVideo = new Handler();
      
    btnRecord = (RecordCircularProgressButton)results.findViewById(R.id.btnRecord);
    Handler handler = new Handler();
    // The touch listener is attached only after one second, so touches on the button before then
    // reach no handler in this class.
    handler.postDelayed(new Runnable() {
      @Override
      public void run() {
        btnRecord.setOnTouchListener(InboxCameraFragment.this);
      }
    }, 1000);
    btnRecord.setProgress(0);
    handlerDuration = new Handler();
    return (results);
  }
  
  @Override
  protected AbstractCameraActivity.Facing getCameraFacing() {
    // Re-read from the arguments on each call, which keeps isUsingFrontCamera in step with the
    // facing that is returned.
    isUsingFrontCamera = getArguments().getBoolean(KEY_USE_FFC);
    return  isUsingFrontCamera ? AbstractCameraActivity.Facing.FRONT : AbstractCameraActivity.Facing.BACK;
  }
  
  private void generateNewPhotoName() {
    String generatedName = InboxUtils.generateRandomName() + ".jpg";
    this.photoName = generatedName;
  }
  
  @Override
  protected Uri getPhotoOutputUri() {
    // A new name is generated on every request, so each capture writes its own file; photoName is
    // read again in onPictureTaken to rebuild the same path.
    generateNewPhotoName();
    Uri uri=null;
    File pictureFile = new File(InboxUtils.getFileCache(getActivity()) + "/" + photoName);
    
    try {
      uri = Uri.fromFile(pictureFile);
    }
    catch (Exception e) {
      e.printStackTrace();
    }
    return(uri);
  }
  
  void takeSimplePicture() {
    // The button is enabled again in onPictureTaken, or here when the capture throws.
    btnRecord.setEnabled(false);

    try {
      // The capture result arrives later through onPictureTaken, not from this call.
      takePicture();
    }
    catch (Exception e) {
      btnRecord.setEnabled(true);
      Log.e(TAG, "Exception trying to take picture: " + e);
    }
  }
  
  @Override
  protected void onPictureTaken(CameraEngine.PictureTakenEvent event) {
    if (event.exception == null) {
      btnRecord.setEnabled(true);
      // Rebuilds the path written by getPhotoOutputUri from the same photoName, then passes it to
      // the host activity's editor.
      String imageFilePath = InboxUtils.getFileCache(getActivity()) + "/" + photoName;
      InboxCameraActivity act = (InboxCameraActivity ) getActivity();
      act.openAviaryEditor(imageFilePath);
    }
    else {
      btnRecord.setEnabled(true);
      Log.e(TAG, "Exception trying to take picture: " + event.exception);
    }
  }
  
  /**
   * Runs one second after ACTION_DOWN unless ACTION_UP or ACTION_CANCEL removes it first; it marks
   * the press as long even when a recording is already running.
   */
  private Runnable longPressRunable= new Runnable() {
    @Override
    public void run() {
      longPressFired = true;
      if (!isRecording) {
        beginRecording();
        startAnimationRecording();
      }
    }
  };
  
  private void startAnimationRecording() {
    recordingAnimationCancelled = false;
    recordingAnimator = ValueAnimator.ofFloat(0, MAX_PROGRESS);
    recordingAnimator.setDuration(MAX_DURATION);
    recordingAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
      @Override
      public void onAnimationUpdate(ValueAnimator animation) {
        float value = (Float) animation.getAnimatedValue();
        // Clamps to MAX_PROGRESS, and values of 100 are never drawn: for example 99.7 is cast to
        // 99 and shown, while the final 100 is skipped and onAnimationEnd resets the ring to 0.
        int intValue = (int) value > MAX_PROGRESS ? MAX_PROGRESS : (int) value;
        if (intValue < MAX_PROGRESS) btnRecord.setProgress(intValue);
      }
    });
    recordingAnimator.addListener(new Animator.AnimatorListener() {
      @Override
      public void onAnimationStart(Animator animation) {
      }
      
      @Override
      public void onAnimationEnd(Animator animation) {
        btnRecord.setProgress(0);
        // Only a natural end after the full ten seconds stops recording here; a cancel has already
        // set the flag, so its end callback does nothing more.
        if (!recordingAnimationCancelled) endRecording();
      }
      
      @Override
      public void onAnimationCancel(Animator animation) {
        recordingAnimationCancelled = true;
      }
      
      @Override
      public void onAnimationRepeat(Animator animation) {
      }
    });
    recordingAnimator.start();
  }
  
  private void stopAnimationRecording() {
    // cancel() fires onAnimationCancel and then onAnimationEnd, which leaves the stopping of the
    // recording to the caller.
    recordingAnimator.cancel();
    btnRecord.setProgress(0);
  }
  
  private void generateNewVideoName() {
    String generatedName = InboxUtils.generateRandomName() + ".mp4";
    this.videoName = generatedName;
  }
  
  @Override
  protected Uri getVideoOutputUri() {
    // Same scheme as the photo URI: a fresh name per recording, kept in videoName for
    // onVideoTaken.
    generateNewVideoName();
    Uri uri = null;
    File pictureFile = new File(InboxUtils.getFileCache(getActivity()) + "/" + videoName);
    try {
      uri = Uri.fromFile(pictureFile);
    }
    catch (Exception e) {
      e.printStackTrace();
    }
    return (uri);
  }
  
  private void beginRecording() {
    try {
      // Failures are only logged; this method does not change isRecording.
      record();
    }
    catch (Exception e) {
      Log.e(TAG, "Exception trying to record: " + e);
    }
  }
  
  private void endRecording() {
    try {stopRecording();}
    catch (Exception e) {Log.e(TAG, "Exception trying to stop recording: " + e);}
  }
  
  @Override
  protected void onVideoTaken(CameraEngine.VideoTakenEvent event) {
    if (event.exception == null) {
      // Uses the videoName produced by the most recent getVideoOutputUri call.
      openVideoPreview(videoName);
    }
    else {
      Log.e(TAG, "Exception trying to record: " + event.exception);
    }
  }
  
  @Override
  public boolean onTouch(View v, MotionEvent event) {
    if (v != btnRecord) {
      return false;
    }
    switch (event.getAction()) {
      case MotionEvent.ACTION_UP:
        // Lifting during a recording cancels the animation and stops the recording directly; the
        // cancel flag keeps the animator from stopping it again.
        if (isRecording) {
          stopAnimationRecording();
          endRecording();
        }
        else {
          // Not recording: drop any pending long press and take a photo only for a short tap. A
          // lift at 400 ms takes a picture; a lift at 1200 ms after the runnable ran while
          // isRecording stayed false takes nothing.
          handlerRecordVideo.removeCallbacks(longPressRunable);
          if (!longPressFired) takeSimplePicture();
        }
        break;
      
      case MotionEvent.ACTION_CANCEL:
        // Only a pending long press is removed; a recording that has started keeps going until the
        // animation finishes.
        handlerRecordVideo.removeCallbacks(longPressRunable);
        break;
      
      case MotionEvent.ACTION_DOWN:
        longPressFired = false;
        handlerRecordVideo.postDelayed(longPressRunable, 1000);
        break;
    }
    // Returning false leaves the event unconsumed, so the button's own touch handling still runs.
    return (false);
  }
  
}
