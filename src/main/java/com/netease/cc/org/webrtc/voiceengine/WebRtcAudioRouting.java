/*
 * Picks and applies the Android audio output route for the voice engine from wired and Bluetooth
 * headset presence, recording state, two normal-mode flags and the phone call state. init starts a
 * dedicated looper thread that builds the handler, registers the headset and Bluetooth receivers,
 * the Bluetooth profile listener and the phone state listener, and then applies a first route.
 * After that, receivers, listeners and the public setters post events through sendEvent, so
 * onEvent runs one event at a time on that thread, updates the shared flags and calls
 * updateCurrentRouting. Routing sets the speakerphone, the audio mode, the WebRtcAudioTrack stream
 * type, the record communication mode and Bluetooth SCO. dispose undoes the registrations and
 * stops the thread.
 */
package com.netease.cc.org.webrtc.voiceengine;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.os.Build;
import android.os.Looper;
import android.os.Message;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.netease.cc.org.webrtc.Logging;

import java.lang.ref.WeakReference;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Set;

public class WebRtcAudioRouting {
  public static final String TAG = "AudioRoute";

  /**
   * Called from doSetAudioOutputRouting only when the WebRtcAudioTrack stream type actually
   * changed, so playback can be rebuilt on the new stream.
   */
  public interface AudioRoutingCallback {
    void resetPlayback();
  }

  /**
   * updateCurrentRouting only ever chooses SPEAKERPHONE, HEADSET or HEADSETBLUETOOTH; DEFAULT is
   * the value of mCurrentRouting before the first route is applied.
   */
  public static final int AUDIO_ROUTE_HEADSET = 0;
  public static final int AUDIO_ROUTE_EARPIECE = 1;
  public static final int AUDIO_ROUTE_HEADSETNOMIC = 2;
  public static final int AUDIO_ROUTE_SPEAKERPHONE = 3;
  public static final int AUDIO_ROUTE_LOUDSPEAKER = 4;
  public static final int AUDIO_ROUTE_HEADSETBLUETOOTH = 5;
  public static final int AUDIO_ROUTE_DEFAULT = -1;

  /**
   * Event codes travel as Message.what through sendEvent; arg1 carries ON/OFF, or the raw call
   * state for EVENT_CALL_STATE_CHANGED.
   */
  private static final int EVENT_HEADSET_PLUGIN = 1;
  private static final int EVENT_BLUETOOTH_PLUGIN = 2;
  private static final int EVENT_BLUETOOTH_SCO_CHANGED = 3;
  private static final int EVENT_CALL_STATE_CHANGED = 4;
  private static final int EVENT_RECORD_STATE_CHANGED = 5;
  private static final int EVENT_ENABLE_NORMAL_MODE_CHANGED = 6;
  private static final int EVENT_FORCE_NORMAL_MODE_CHANGED = 7;

  /**
   * ON and OFF encode booleans in message arg1 and are also the two values mBtScoState holds.
   */
  private static final int OFF = 0;
  private static final int ON = 1;

  /**
   * This is a non-static inner class, so each instance is tied to an enclosing routing object;
   * setAudioRecord creates the one that turns record changes into events.
   */
  public abstract class RecordStateListener {
    public abstract void onRecordStateChanged(boolean recording);
  }

  /**
   * When this is false, updateCurrentRouting returns before touching audio, but onEvent keeps
   * updating the flags; re-enabling does not reroute by itself, and the next event does.
   */
  private boolean mRoutingEnabled = true;
  private boolean mRecording = false;
  /**
   * These two are static, so every routing instance shares them; they are changed only inside
   * onEvent on the routing thread, and the public setters just compare and post.
   */
  private static boolean mNormalModeEnabled = true;
  private static boolean mForceNormalMode = false;

  private BluetoothHeadset mBTHeadset;
  private BTHeadsetBroadcastReceiver mBTHeadsetReceiver;
  private CCHeadsetReceiver ccHeadsetReceiver;
  private BluetoothAdapter mBTAdapter;
  private BluetoothProfile.ServiceListener mBTHeadsetListener;
  private PhoneStateListener mPhoneStateListener;

  private boolean mIsHeadSetRegistered = false;
  private boolean mIsBTHeadSetRegistered = false;
  private boolean mIsBTHeadsetPlugged = false;
  /**
   * Set by SCO broadcasts, reset to OFF on a call state change or whenever normal mode is applied;
   * startBtSco skips its work while this is ON.
   */
  private int mBtScoState = OFF;
  private boolean mIsWiredHeadsetPlugged = false;

  /**
   * Last route applied; stays DEFAULT until doSetAudioOutputRouting first completes without an
   * exception, and is only logged.
   */
  private int mCurrentRouting = AUDIO_ROUTE_DEFAULT;
  /**
   * Held weakly so this object does not keep the context alive; every method that needs it returns
   * early once it has been collected.
   */
  private WeakReference<Context> mContext;
  private AudioRoutingThread mThread;
  private EventHandler mEventHandler;
  private AudioRoutingCallback mRoutingCallback = null;

  private final AudioManager audioManager;
  private WebRtcAudioRecord mAudioRecord = null;

  /**
   * The context must be non-null here, since AudioManager is fetched from it right away.
   */
  WebRtcAudioRouting(Context context) {
    this.mContext = new WeakReference<>(context);
    this.audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
  }

  public void setRoutingCallback(AudioRoutingCallback callback) {
    mRoutingCallback = callback;
  }

  /**
   * Returns before any receiver or listener exists; setup runs asynchronously on the new thread.
   */
  public void init() {
    mThread = new AudioRoutingThread();
    mThread.start();
  }

  /**
   * The handler is built first so that receivers registered in the next steps can already post;
   * the final routing call uses the headset states read during those init steps.
   */
  private boolean innerInit() {
    mEventHandler = new EventHandler();

    initHeadSet();
    initBluetooth();
    initPhoneStateListener();

    updateCurrentRouting();
    return true;
  }

  /**
   * Each receiver is unregistered only if it was marked registered, and its flag is cleared even
   * when unregistering throws. If the context was already collected, the receiver and listener
   * references are dropped without unregistering. Quitting the thread comes last.
   */
  public void dispose() {
    Logging.d(TAG, "AudioRouting dispose");

    if (mBTAdapter != null) {
      if (mBTHeadset != null) {
        mBTAdapter.closeProfileProxy(BluetoothProfile.HEADSET, mBTHeadset);
        mBTHeadset = null;
      }
      mBTAdapter = null;
    }

    if (mBTHeadsetListener != null) {
      mBTHeadsetListener = null;
    }

    Context context = mContext.get();
    if (context != null) {
      if (ccHeadsetReceiver != null && mIsHeadSetRegistered) {
        try {
          context.unregisterReceiver(ccHeadsetReceiver);
        } catch (Exception e) {
          Logging.d(TAG, "unable to unregisterReceiver ccHeadsetReceiver" + e.getMessage());
        }
        mIsHeadSetRegistered = false;
      }
      if (mBTHeadsetReceiver != null && mIsBTHeadSetRegistered) {
        try {
          context.unregisterReceiver(mBTHeadsetReceiver);
        } catch (Exception e) {
          Logging.d(TAG, "unable to unregisterReceiver mBTHeadsetReceiver" + e.getMessage());
        }
        mIsBTHeadSetRegistered = false;
      }
      if (mPhoneStateListener != null) {
        try {
          ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).listen(mPhoneStateListener, PhoneStateListener.LISTEN_NONE);
        } catch (Exception e) {
          Logging.d(TAG, "unable to stop listening phone state " + e.getMessage());
        }
        mPhoneStateListener = null;
      }
    }

    ccHeadsetReceiver = null;
    mBTHeadsetReceiver = null;
    if (mThread != null) {
      mThread.joinThread();
    }
  }

  /**
   * Safe to call from any thread in the sense that the message is queued, so onEvent runs on the
   * routing thread; arg2 is always 0.
   */
  public void sendEvent(int what, int arg1) {
    if (mEventHandler != null) {
      Message msg = mEventHandler.obtainMessage(what, arg1, 0);
      mEventHandler.sendMessage(msg);
    }
  }

  /**
   * Example: EVENT_HEADSET_PLUGIN with arg1 1 sets the wired flag and reroutes, giving HEADSET
   * unless a Bluetooth headset is also plugged. SCO changes return early and only record the
   * state. Every other known code, and also any unknown code, ends in updateCurrentRouting.
   */
  public void onEvent(int what, int arg1) {
    Logging.d(TAG, "onEvent: [" + what + "], extra arg: " + arg1);

    if (what == EVENT_HEADSET_PLUGIN) {
      mIsWiredHeadsetPlugged = (arg1 == ON);
    } else if (what == EVENT_BLUETOOTH_PLUGIN) {
      mIsBTHeadsetPlugged = (arg1 == ON);
    } else if (what == EVENT_BLUETOOTH_SCO_CHANGED) {
      mBtScoState = arg1;
      return;
    } else if (what == EVENT_CALL_STATE_CHANGED) {
      // Any call state change, including the return to idle, forgets the SCO state so a later
      // startBtSco is not skipped.
      mBtScoState = OFF;
    } else if (what == EVENT_RECORD_STATE_CHANGED) {
      mRecording = (arg1 == ON);
    } else if (what == EVENT_ENABLE_NORMAL_MODE_CHANGED) {
      mNormalModeEnabled = (arg1 == ON);
    } else if (what == EVENT_FORCE_NORMAL_MODE_CHANGED) {
      mForceNormalMode = (arg1 == ON);
      if (mAudioRecord != null) {
        // The force flag is also passed on to the recorder, so capture follows the same
        // normal-mode decision.
        mAudioRecord.setForceInNormalMode(mForceNormalMode);
      }
    }

    updateCurrentRouting();
  }

  protected boolean hasPermission(Context context, String permission) {
    return context.checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
  }

  /**
   * Sets up Bluetooth headset tracking in steps: profile listener, permission check, receiver,
   * default adapter and profile proxy, initial connection state, then the broadcast registration.
   * The proxy arrives later through onServiceConnected, so mBTHeadset may still be null when the
   * first route is applied.
   */
  void initBluetooth() {
    Context context = mContext.get();
    if (context == null) {
      return;
    }

    // Below Honeycomb a missing permission ends setup before the listener exists; on newer
    // releases the listener is created first and the permission is checked after it.
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
      if (context.checkCallingOrSelfPermission(android.Manifest.permission.BLUETOOTH) != PackageManager.PERMISSION_GRANTED) {
        Logging.d(TAG, "do not support BT monitoring on this device");
        return;
      }
    }

    if (mBTHeadsetListener != null) {
      Logging.d(TAG, "Bluetooth service Listener already been initialized");
    } else {
      try {
        mBTHeadsetListener = new BluetoothProfile.ServiceListener() {
          @Override
          public void onServiceConnected(int profile, BluetoothProfile proxy) {
            Logging.d(TAG, "onServiceConnected " + profile + " =? headset(" + BluetoothProfile.HEADSET + ")");
            if (profile == BluetoothProfile.HEADSET) {
              // This proxy is what startBtSco and stopBtSco call connectAudio and disconnectAudio
              // on by reflection, and what dispose closes.
              mBTHeadset = (BluetoothHeadset) proxy;
            }
          }

          @Override
          public void onServiceDisconnected(int profile) {
            Logging.d(TAG, "onServiceDisconnected " + profile + " =? headset(" + BluetoothProfile.HEADSET + ")");
            if (profile == BluetoothProfile.HEADSET) {
              mBTHeadset = null;
            }
          }
        };
      } catch (Exception e) {
        Logging.d(TAG, "initialize failed: unable to create BluetoothProfile.ServiceListener, err=" + e.getMessage());
      }
    }

    if (!hasPermission(context, android.Manifest.permission.BLUETOOTH)) {
      Logging.w(TAG, "lacks BLUETOOTH permission");
      return;
    }

    try {
      mBTHeadsetReceiver = new BTHeadsetBroadcastReceiver();
    } catch (Exception e) {
      Logging.d(TAG, "unable to create BluetoothHeadsetBroadcastReceiver, err:" + e.getMessage());
    }

    // getDefaultAdapter returns null on devices without Bluetooth; then no proxy is requested and
    // the receiver is never registered.
    mBTAdapter = BluetoothAdapter.getDefaultAdapter();
    if (mBTAdapter != null && mBTHeadsetListener != null) {
      mBTAdapter.getProfileProxy(context, mBTHeadsetListener, BluetoothProfile.HEADSET);
    } else {
      Logging.d(TAG, "initialize: failed to get bluetooth adapter!!");
      return;
    }
    // A headset that was connected before init sends no connection broadcast, so its state is read
    // here directly.
    if (BluetoothProfile.STATE_CONNECTED == mBTAdapter.getProfileConnectionState(BluetoothProfile.HEADSET)) {
      mIsBTHeadsetPlugged = true;
    }
    Logging.d(TAG, "BT headset setup: BTHeadsetPlugged = " + mIsBTHeadsetPlugged);

    IntentFilter btFilter = new IntentFilter(BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED);
    btFilter.addAction(BluetoothHeadset.ACTION_AUDIO_STATE_CHANGED);
    btFilter.addAction(AudioManager.ACTION_SCO_AUDIO_STATE_UPDATED);
    btFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
    try {
      context.registerReceiver(mBTHeadsetReceiver, btFilter);
    } catch (Exception e) {
      Logging.d(TAG, "registerReceiver mBTHeadsetReceiver error: " + e);
    }
    mIsBTHeadSetRegistered = true;
  }

  /**
   * Lets phone calls both reroute audio and flag the track and recorder as busy while any call is
   * ringing or active.
   */
  private void initPhoneStateListener() {
    Context context = mContext.get();
    if (context == null) {
      return;
    }

    TelephonyManager phoneMgr = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    mPhoneStateListener = new PhoneStateListener() {
      @Override
      public void onCallStateChanged(int state, String incomingNumber) {
        Logging.d(TAG, "onCallStateChanged " + state);
        // While the call is not idle, updateCurrentRouting returns without changes; the event for
        // the return to idle is what restores the route.
        sendEvent(EVENT_CALL_STATE_CHANGED, state);
        WebRtcAudioTrack.setPthoneState(state != TelephonyManager.CALL_STATE_IDLE);
        WebRtcAudioRecord.setPthoneState(state != TelephonyManager.CALL_STATE_IDLE);
        super.onCallStateChanged(state, incomingNumber);
      }
    };

    try {
      phoneMgr.listen(mPhoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
    } catch (Exception e) {
      Logging.d(TAG, "listen phone state error " + e);
    }
  }

  /**
   * Registers for wired headset plug broadcasts; the receiver object is reused if one already
   * exists.
   */
  private void initHeadSet() {
    if (ccHeadsetReceiver == null) {
      ccHeadsetReceiver = new CCHeadsetReceiver();
    }

    Context context = mContext.get();
    if (context != null) {
      try {
        context.registerReceiver(ccHeadsetReceiver, new IntentFilter(Intent.ACTION_HEADSET_PLUG));
      } catch (Exception e) {
        Logging.d(TAG, "registerReceiver ccHeadsetReceiver error: " + e);
      }
      mIsHeadSetRegistered = true;
    }
    // Read directly so the first route is right even before any plug broadcast arrives.
    mIsWiredHeadsetPlugged = audioManager.isWiredHeadsetOn();
  }

  /**
   * Owns the looper that every routing decision runs on, keeping all flag changes and AudioManager
   * calls on this one thread.
   */
  private class AudioRoutingThread extends Thread {
    private volatile Looper mLooper;
    @Override
    public void run() {
      Looper.prepare();
      // innerInit runs after Looper.prepare so EventHandler binds to this thread's looper. Until it
      // runs, mEventHandler is null and sendEvent silently drops events.
      innerInit();
      // Published after innerInit and marked volatile, so joinThread sees it from the disposing
      // thread, and only once init has finished.
      mLooper = Looper.myLooper();
      Looper.loop();
      Logging.d(TAG, "AudioRoutingThread exit");
    }

    public void joinThread() {
      // Quit and join are retried until the thread is gone, because an interrupt can end join
      // early and a thread still in innerInit has no looper to quit yet.
      while(isAlive()) {
        try {
          if (mLooper != null) {
            mLooper.quit();
          }
          join(10);
        } catch (InterruptedException e) {}
      }
    }
  }

  /**
   * Built inside innerInit on the routing thread, so the no-argument Handler binds to that
   * thread's looper.
   */
  private class EventHandler extends android.os.Handler {
    @Override
    public void handleMessage(Message msg) {
      if (msg != null) {
        onEvent(msg.what, msg.arg1);
      }
    }
  }

  /**
   * Maps connection changes and adapter on/off to plug events, and SCO audio changes to SCO
   * events.
   */
  private class BTHeadsetBroadcastReceiver extends BroadcastReceiver {
    public void onReceive(Context context, Intent intent) {
      String action = intent.getAction();
      BluetoothDevice device;

      if (action.equals(BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED)) {
        // A missing extra yields -99, which falls to the default case and is ignored.
        int state = intent.getIntExtra(BluetoothHeadset.EXTRA_STATE, -99);

        device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
        switch (state) {
          case BluetoothHeadset.STATE_CONNECTED:
          {
            // Only a device whose class advertises audio or telephony service counts as a plugged
            // headset, while the disconnect of any device counts as an unplug.
            if (device != null && (device.getBluetoothClass().hasService(BluetoothClass.Service.AUDIO) || device
                    .getBluetoothClass().hasService(BluetoothClass.Service.TELEPHONY))) {
              Logging.d(TAG, "EVENT_BLUETOOTH_PLUGIN, ON ");
              sendEvent(EVENT_BLUETOOTH_PLUGIN, ON);
            }
          }
          break;
          case BluetoothHeadset.STATE_DISCONNECTED:
          {
            Logging.d(TAG, "EVENT_BLUETOOTH_PLUGIN, OFF");
            sendEvent(EVENT_BLUETOOTH_PLUGIN, OFF);
          }
          break;
          default:
          break;
        }
      }else if (action.equals(AudioManager.ACTION_SCO_AUDIO_STATE_UPDATED)) {
        int state = intent.getIntExtra(AudioManager.EXTRA_SCO_AUDIO_STATE, -99);
        Logging.d(TAG, "BT ACTION_SCO_AUDIO_STATE_UPDATED prev " + intent.getIntExtra(AudioManager.EXTRA_SCO_AUDIO_PREVIOUS_STATE, -99)
            + ", new " + state);
        switch (state) {
          case AudioManager.SCO_AUDIO_STATE_CONNECTED: {
            // Reports ON only if some bonded device has audio or telephony service; the loop stops
            // at the first match, so at most one event is sent.
            if (mBTAdapter == null) {
              break;
            }
            Set<BluetoothDevice> bluetoothDevices = mBTAdapter.getBondedDevices();
            for (BluetoothDevice bd : bluetoothDevices) {
              if (bd.getBluetoothClass().hasService(BluetoothClass.Service.AUDIO) ||
                  bd.getBluetoothClass().hasService(BluetoothClass.Service.TELEPHONY)) {
                Logging.d(TAG, "EVENT_BLUETOOTH_SCO_CHANGED, ON");
                sendEvent(EVENT_BLUETOOTH_SCO_CHANGED, ON);
                break;
              }
            }
          }
          break;
          case AudioManager.SCO_AUDIO_STATE_DISCONNECTED: {
            Logging.d(TAG, "EVENT_BLUETOOTH_SCO_CHANGED, OFF");
            sendEvent(EVENT_BLUETOOTH_SCO_CHANGED, OFF);
          }
          break;
        }
      } else if (action.equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {
        int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -99);
        switch (state) {
          // The adapter turning on counts as a Bluetooth headset being plugged in only if a headset
          // is connected. One that connects later is reported by its connection broadcast.
          case BluetoothAdapter.STATE_ON: {
            if (mBTAdapter != null && BluetoothProfile.STATE_CONNECTED == mBTAdapter.getProfileConnectionState(BluetoothProfile.HEADSET)) {
              Logging.d(TAG, "EVENT_BLUETOOTH_PLUGIN, ON");
              sendEvent(EVENT_BLUETOOTH_PLUGIN, ON);
            }
          }
          break;

          case BluetoothAdapter.STATE_OFF: {
            Logging.d(TAG, "EVENT_BLUETOOTH_PLUGIN, OFF");
            sendEvent(EVENT_BLUETOOTH_PLUGIN, OFF);
          }
          break;
        }
      }
    }
  }

  /**
   * The "state" extra is 1 for plugged and 0 for unplugged; a missing extra defaults to 0 and
   * counts as unplugged, and any other value is ignored.
   */
  class CCHeadsetReceiver extends BroadcastReceiver {

    public void onReceive(Context context, Intent intent) {
      switch (intent.getAction()) {
        case Intent.ACTION_HEADSET_PLUG:
          int state = intent.getIntExtra("state", 0);
          if (state == 1) {
            Logging.d(TAG, "EVENT_HEADSET_PLUGIN, ON");
            sendEvent(EVENT_HEADSET_PLUGIN, ON);
          } else if (state == 0) {
            Logging.d(TAG, "EVENT_HEADSET_PLUGIN, OFF");
            sendEvent(EVENT_HEADSET_PLUGIN, OFF);
          }
          break;
      }
    }
  }

  /**
   * Priority is Bluetooth, then wired, then speaker; for example, with both Bluetooth and wired
   * plugged the target is HEADSETBLUETOOTH. Nothing is changed while routing is disabled, the
   * context is gone or a call is not idle.
   */
  private void updateCurrentRouting() {
    if (!mRoutingEnabled) {
      Logging.d(TAG, "mRoutingEnabled false");
      return;
    }

    int targetRouting = AUDIO_ROUTE_SPEAKERPHONE;
    if (mIsBTHeadsetPlugged) {
      targetRouting = AUDIO_ROUTE_HEADSETBLUETOOTH;
    } else if (mIsWiredHeadsetPlugged) {
      targetRouting = AUDIO_ROUTE_HEADSET;
    }

    Context context = mContext.get();
    if (context == null) {
      return;
    }
    TelephonyManager tm = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
    int callState = tm.getCallState();

    Logging.d(TAG, "updateCurrentRouting, current routing " + mCurrentRouting + " target routing " + targetRouting
            + ", call state " + callState + ", mRecording " + mRecording + ", mNormalModeEnabled " + mNormalModeEnabled
            + ", mForceNormalMode " + mForceNormalMode);

    if (callState != TelephonyManager.CALL_STATE_IDLE) {
      // Do no change during call
      return;
    }
    doSetAudioOutputRouting(targetRouting);

    Logging.d(TAG, "updateCurrentRouting done, new routing " + mCurrentRouting + ", speaker on " + audioManager.isSpeakerphoneOn()
      + ", mode " + audioManager.getMode());
  }
  /**
   * Mode is normal when normal mode is enabled and either not recording or on a wired headset,
   * otherwise in-communication, and forcing overrides both. Example: recording on the speaker with
   * normal mode enabled gives (!true || false) = false, so in-communication mode with the
   * voice-call stream. Not recording on the speaker gives normal mode with the music stream.
   */
  private void doSetAudioOutputRouting(int targetRouting) {
    try {
      audioManager.setSpeakerphoneOn(targetRouting == AUDIO_ROUTE_SPEAKERPHONE);

      int routingMode;
      int streamType;

      if (mNormalModeEnabled && (!mRecording || targetRouting == AUDIO_ROUTE_HEADSET)) {
        routingMode = AudioManager.MODE_NORMAL;
      } else {
        routingMode = AudioManager.MODE_IN_COMMUNICATION;
      }
      if (mForceNormalMode) {
        routingMode = AudioManager.MODE_NORMAL;
      }

      if (mRecording && targetRouting == AUDIO_ROUTE_SPEAKERPHONE) {
        streamType = AudioManager.STREAM_VOICE_CALL;
      } else {
        streamType = AudioManager.STREAM_MUSIC;
      }

      Logging.d(TAG,
              "current mode " + audioManager.getMode() + ", set to " + routingMode);

      audioManager.setMode(routingMode);

      // The mode is read back and set a second time if the first call did not take.
      if (routingMode != audioManager.getMode()) {
        audioManager.setMode(routingMode);
      }

      Logging.d(TAG, "set mode finish, current mode " + audioManager.getMode());

      Logging.d(TAG, "current stream type " + WebRtcAudioTrack.getStreamType() + ", set to " + streamType);

      if(WebRtcAudioTrack.getStreamType() != streamType) {
        WebRtcAudioTrack.setStreamType(streamType);

        if (mRoutingCallback != null) {
          Logging.d(TAG, "reset playback");
          mRoutingCallback.resetPlayback();
        }
      }

      // Capture uses communication mode on every route except the wired headset.
      if (mAudioRecord != null) {
        boolean recordInCommunicationMode = targetRouting != AUDIO_ROUTE_HEADSET;
        mAudioRecord.setRecordInCommunicationMode(recordInCommunicationMode);
        Logging.d(TAG, "set record to communication ? " + recordInCommunicationMode);
      }

      // With normal mode the Bluetooth branch below always stops SCO, so the remembered state is
      // cleared to let a later start run in full.
      if (routingMode == AudioManager.MODE_NORMAL) {
        mBtScoState = OFF;
      }
      boolean enableBT = (targetRouting == AUDIO_ROUTE_HEADSETBLUETOOTH && routingMode == AudioManager.MODE_IN_COMMUNICATION);
      if (enableBT) {
        startBtSco();
      } else {
        stopBtSco();
      }

      // Reached only if no step above threw; after an exception the previous value stays.
      mCurrentRouting = targetRouting;
    } catch (Exception e) {
      Logging.e(TAG, "set audio output routing failed:" + e);
    }
  }

  /**
   * Switches to MODE_IN_CALL while enabling SCO and then restores the mode read just before, which
   * is the mode doSetAudioOutputRouting has just set. Reflection failures are only printed.
   * mBtScoState is not set here; it becomes ON only through the SCO broadcast.
   */
  private void startBtSco() {
    Logging.d(TAG, "startBtSco, current state " + mBtScoState);
    // ON means SCO was already reported connected.
    if (mBtScoState == ON) {
      return;
    }

    int routingMode = audioManager.getMode();
    audioManager.setMode(AudioManager.MODE_IN_CALL);
    audioManager.setBluetoothScoOn(true);

    audioManager.startBluetoothSco();

    if (mBTHeadset != null) {
      try {
        Class cls = mBTHeadset.getClass();
        Method method = cls.getMethod("connectAudio");
        method.invoke(mBTHeadset);
      } catch (NoSuchMethodException e) {
        e.printStackTrace();
      } catch (IllegalAccessException e) {
        e.printStackTrace();
      } catch (InvocationTargetException e) {
        e.printStackTrace();
      }
    }
    audioManager.setMode(routingMode);
  }

  /**
   * Runs on every reroute that does not enable Bluetooth, whatever mBtScoState holds.
   */
  private void stopBtSco() {
    Logging.d(TAG, "stopBtSco, current state " + mBtScoState);
    audioManager.setBluetoothScoOn(false);
    audioManager.stopBluetoothSco();
    if (mBTHeadset != null) {
      try {
        Class cls = mBTHeadset.getClass();
        Method method = cls.getMethod("disconnectAudio");
        method.invoke(mBTHeadset);
      } catch (NoSuchMethodException e) {
        e.printStackTrace();
      } catch (IllegalAccessException e) {
        e.printStackTrace();
      } catch (InvocationTargetException e) {
        e.printStackTrace();
      }
    }
  }

  /**
   * Compares against the shared static on the caller's thread and posts only on a change; before
   * init has built the handler the event is dropped.
   */
  public void enableNormalAudioMode(boolean isEnabled) {
    boolean normalModeEnabledChanged = (mNormalModeEnabled != isEnabled);
    if (normalModeEnabledChanged) {
      sendEvent(EVENT_ENABLE_NORMAL_MODE_CHANGED, (isEnabled ? ON : OFF));
    }
  }

  public void forceNormalAudioMode(boolean isEnabled) {
    boolean forceNormalModeChanged = (mForceNormalMode != isEnabled);
    if (forceNormalModeChanged) {
      sendEvent(EVENT_FORCE_NORMAL_MODE_CHANGED, (isEnabled ? ON : OFF));
    }
  }

  /**
   * Written directly from the caller's thread, not through an event, and takes effect at the next
   * updateCurrentRouting.
   */
  public void disableAudioRouting(boolean disable) {
    mRoutingEnabled = !disable;
  }

  /**
   * The listener forwards each recording start or stop as an event, so the route is recomputed on
   * the routing thread.
   */
  public void setAudioRecord(WebRtcAudioRecord audioRecord) {
    mAudioRecord = audioRecord;
    if (mAudioRecord != null) {
      mAudioRecord.setRecordStateListener(new RecordStateListener() {
        @Override
        public void onRecordStateChanged(boolean isRecording) {
          Logging.d(TAG, "onRecordStateChanged " + isRecording);

          sendEvent(EVENT_RECORD_STATE_CHANGED, (isRecording ? ON : OFF));
        }
      });
    }
  }
}
