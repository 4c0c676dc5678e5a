/*
 * Keeps one process-wide audio setup for calls in static fields and switches the Android audio
 * mode, speaker route, audio focus and Bluetooth SCO between call, speaker, ringtone and normal
 * states. InitAudioModes must run first, because every switch goes through m_am and the SCO
 * receiver is registered on m_Ctx. setSpeakerOn and setAudioMode pick a state, and each state
 * reads its mode and route from audioConfig and calls setMode. Each state then either toggles the
 * speakerphone or goes through setForceUseWrapper, and the in-call and speaker states finish by
 * pushing record and play parameters to Constants.m_pjSipHelper. resetAudioMode releases focus,
 * SCO and the pending receiver and returns to normal mode.
 */
package com.calmevik.dorrerel.sua;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.media.MediaRecorder;
import android.os.Build;
import android.util.Log;

import com.elvoria.control.tools.AppLogs;
import com.dorrerel.contants.Constants;
import com.dorrerel.entity.AudioConfig;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.regex.Pattern;

@SuppressWarnings("deprecation")
public class MyAudioMng {

    protected static final String TAG = "MyAudioMng";

    public static final boolean use8kinnerSampleRate = true;

    /**
     * Filled once by InitAudioModes and not replaced while it is non-null; the mode methods
     * dereference it without a check.
     */
    public static AudioManager m_am = null;
    /**
     * Application context, so the SCO receiver registered on it is not tied to a short-lived
     * component.
     */
    public static Context m_Ctx = null;
    /**
     * Holds the SCO receiver that is still waiting for a connected state, or null when none is
     * registered, so startBlueToothScoSurpport and resetAudioMode unregister it at most once.
     */
    public static BroadcastReceiver m_BroadcastReceiver = null;
    /**
     * Shared settings read by every mode switch for stream types, modes and routes; replacing it
     * affects the next switch, not the current state.
     */
    public static AudioConfig audioConfig=new AudioConfig();
    public static boolean IsAiliaoModel=false;
    public static boolean test_openFec=true;
    public static int test_pkgnum=2;
    public static int test_g729pkgnum=2;

    public static StringBuilder GetSystemInfo(){

    	

		// Joins manufacturer, product and model with "-p:" and "-m:" and drops hyphens inside the
		// values so the separators stay unambiguous; for example maker "Acme", product "x-1" and
		// model "Z 9" give "Acme-p:x1-m:Z 9". An empty product or model falls back to the board
		// name.
		StringBuilder sbSystem = new StringBuilder();

		{
			String manufString = Build.MANUFACTURER;
			sbSystem.append(manufString);
			String product = Build.PRODUCT;
			if (product == null || "".equals(product))
				product = Build.BOARD;
			sbSystem.append("-p:" + product.replace("-", ""));

			String model = Build.MODEL;
			if (model == null || "".equals(model))
				model = Build.BOARD;

			sbSystem.append("-m:" + model.replace("-", ""));

			String display = Build.DISPLAY;
			if (display == null || "".equals(display))
				display = Build.ID;
		}
		return sbSystem;
    }

    public static final int getNumCores() {
    	int cores = 1;
        try {

            class CpuFilter implements FileFilter {
                @Override
                public boolean accept(File pathname) {
                    // Only "cpu" followed by a single digit matches, so cpu0 to cpu7 count as 8,
                    // while entries such as cpufreq or cpu10 are not counted.
                    return Pattern.matches("cpu[0-9]", pathname.getName());
                }
            }

            File dir = new File("/sys/devices/system/cpu/");
            File[] files = dir.listFiles(new CpuFilter());
            // If the directory can't be listed, listFiles gives null and the exception that
            // follows lands in the catch, which falls back to the runtime's processor count.
            cores = files.length;
        } catch (Exception e) {
            cores = Runtime.getRuntime().availableProcessors();
        }
        return cores;
    }

    public static void Init(Context ctx) {

    	long initAudioModesStartTime = System.currentTimeMillis();
		MyAudioMng.InitAudioModes(ctx);
		long initAudioModesEndTime = System.currentTimeMillis();
		AppLogs.logWarningWithTag("VHua","==<<TIME COST REPORT>>== InitAudioModes cost " + (initAudioModesEndTime-initAudioModesStartTime) + " ms");

		
    }

    public static void InitAudioModes(Context ctx) {
        // Stores the application context even when an activity is passed, so the later receiver
        // registration outlives it.
        m_Ctx = ctx.getApplicationContext();
        if (m_am == null) {
            m_am = (AudioManager) ctx.getSystemService(Context.AUDIO_SERVICE);
        }

    }

    private static int getMaxCpuFreq() throws IOException {
        String result = "";
        InputStream in = null;

        try {
            Process process = new ProcessBuilder(
                    "/system/bin/cat",
                    "/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_max_freq")
                    .start();
            in = process.getInputStream();

            // Reads the sysfs value in 24-byte chunks and concatenates them; the trim below strips
            // surrounding whitespace, such as a trailing newline, before parsing.
            byte[] re = new byte[24];

            while (in.read(re) != -1) {
                result = result + new String(re);
            }
            in.close();
        } catch (IOException e) {
            e.printStackTrace();
            result = "N/A";
        }

        int ret = 0;

        // Empty output or a failed process start both yield 0 rather than an exception;
        // non-numeric text still throws NumberFormatException from parseInt.
        if(result.equals("") || result.equals("N/A")){
            ret = 0;
        }else {
            ret = Integer.parseInt(result.trim());
        }

        AppLogs.logWarningWithTag("VHua", "max cpu freq: " + ret);

        return ret;
    }

    public static void setAudioMode(int AudoManagerMode) {
        AppLogs.logWarningWithTag("VHua","setAudioMode: " + AudoManagerMode);

        if (AudoManagerMode == AudioManager.MODE_IN_CALL) {

            // Focus is requested for the speaker stream and then the in-call stream with the same
            // listener, so the single abandonAudioFocus in resetAudioMode releases it; a refusal
            // is only logged and the mode switch goes on.
            int audioFocusRet=m_am.requestAudioFocus(audioFocusChangeListener, audioConfig.getSpeakAudioPlayStreamType(),
                    AudioManager.AUDIOFOCUS_GAIN);
            if(audioFocusRet==AudioManager.AUDIOFOCUS_REQUEST_GRANTED){
                Log.i(TAG, "audioFocusRet: AUDIOFOCUS_REQUEST_GRANTED");
            }else{
                Log.i(TAG, "audioFocusRet: AUDIOFOCUS_REQUEST_FAILED");
            }

            audioFocusRet=m_am.requestAudioFocus(audioFocusChangeListener,audioConfig.getInsideAudioPlayStreamType(),
                    AudioManager.AUDIOFOCUS_GAIN);
            if(audioFocusRet==AudioManager.AUDIOFOCUS_REQUEST_GRANTED){
                Log.i(TAG, "audioFocusRet: AUDIOFOCUS_REQUEST_GRANTED");
            }else{
                Log.i(TAG, "audioFocusRet: AUDIOFOCUS_REQUEST_FAILED");
            }

            setIntoInCallMode();
            // Both stream types are raised to their maximum after the mode change; flags 0 means
            // no volume UI and no sound.
            m_am.setStreamVolume(audioConfig.getSpeakAudioPlayStreamType(),m_am.getStreamMaxVolume(audioConfig.getSpeakAudioPlayStreamType()), 0);
            m_am.setStreamVolume(audioConfig.getInsideAudioPlayStreamType(),m_am.getStreamMaxVolume(audioConfig.getInsideAudioPlayStreamType()), 0);
        } else if (AudoManagerMode == AudioManager.MODE_RINGTONE) {
            setIntoRingtoneMode();
        } else {
            setMode(AudoManagerMode);
        }
    }

    public static boolean CheckCanConvertAudioStream() {
		return true;
    }

    /**
     * Calls the hidden static AudioSystem.setForceUse through reflection with a null receiver;
     * returns false when the class or method can't be found or the call throws, and true
     * otherwise.
     */
    public static boolean setForceUseWrapper(int forWhat, int route) {
        boolean ret = true;
        Class<?> audioSystemClass = null;
        try {
            audioSystemClass = Class.forName("android.media.AudioSystem");
        } catch (ClassNotFoundException e1) {
            e1.printStackTrace();
            return false;
        }
        Method setForceUse = null;
        try {
            setForceUse = audioSystemClass.getMethod("setForceUse", int.class, int.class);
        } catch (SecurityException e) {
            e.printStackTrace();
            return false;
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
            return false;
        }
        try {
            setForceUse.invoke(null, forWhat, route);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            ret = false;
        } catch (IllegalAccessException e) {
            e.printStackTrace();
            ret = false;
        } catch (InvocationTargetException e) {
            e.printStackTrace();
            ret = false;
        }
        return ret;
    }
    
    public static void startBlueToothScoSurpport()
    {
    	// Runs only below API level 21, parsing the string SDK field; on newer levels the method
    	// does nothing.
    	if(Integer.parseInt(Build.VERSION.SDK)<21)
    	{
    		// Drops a receiver left over from an earlier call, so at most one waits for SCO.
    		if(m_BroadcastReceiver != null) m_Ctx.unregisterReceiver(m_BroadcastReceiver);
    		m_BroadcastReceiver = new BroadcastReceiver() {
    	        @Override
    	        public void onReceive(Context context, Intent intent) {
    	        	int state = intent.getIntExtra(AudioManager.EXTRA_SCO_AUDIO_STATE, -1);
                    AppLogs.logWarningWithTag("VHua","Audio SCO state: " + state);
    	            if (AudioManager.SCO_AUDIO_STATE_CONNECTED == state)
    	            {
    	                // On the first connected state the receiver removes itself and clears the
    	                // field, so later SCO broadcasts are ignored and resetAudioMode won't
    	                // unregister it a second time.
    	                m_Ctx.unregisterReceiver(this);
    	                m_BroadcastReceiver = null;

    	                m_am.setBluetoothScoOn(true);

    	                setForceUseWrapper(0, 4);

                        AppLogs.logWarningWithTag("VHua","setForceUseWrapper for bluetooth");
    	            }
    	        }
    	    };
    	    // Registered before startBluetoothSco so that the state broadcast following the start
    	    // can reach it.
    	    m_Ctx.registerReceiver(m_BroadcastReceiver, new IntentFilter(AudioManager.ACTION_SCO_AUDIO_STATE_CHANGED));
    	    
    	    m_am.startBluetoothSco();
    	}
    }
    
    public static boolean setIntoInCallMode()
    {
    	// Route 0 uses the plain speakerphone switch and any other value goes through the forced
    	// route; the method returns true whatever the reflective call reported.
    	setMode(audioConfig.getInsideAudioModeConfType());
    	if(0 == audioConfig.getInsideAudioRoute())
    	{
    		m_am.setSpeakerphoneOn(false);
    	}
    	else
    	{
    		setForceUseWrapper(0, 0);
    	}
    	// SCO setup and then the pjsip record and play parameters come after the mode and route
    	// are set, so the parameters are applied in the in-call state.
    	startBlueToothScoSurpport();

        Constants.m_pjSipHelper.setRecordParam();
        Constants.m_pjSipHelper.setPlayParam();

        AppLogs.logWarningWithTag("VHua","setIntoInCallMode mode=" + audioConfig.getInsideAudioModeConfType()
				+ ", route=" + audioConfig.getInsideAudioRoute());
    	
    	return true;
    }

    public static boolean setIntoSpeakMode()
    {


    	// Mirrors setIntoInCallMode with the speak settings, turning the speakerphone on for route
    	// 0; it starts no Bluetooth SCO.
    	setMode(audioConfig.getSpeakAudioModeConfType());
    	if(0 == audioConfig.getSpeakAudioRoute())
    	{
    		m_am.setSpeakerphoneOn(true);
    	}
    	else
    	{
    		setForceUseWrapper(0, 1);
    	}

        Constants.m_pjSipHelper.setRecordParam();
        Constants.m_pjSipHelper.setPlayParam();
    	return true;
    }
    
    public static void setMode(int mode)
    {
    	// Skips the AudioManager call when the mode is already current, so repeated switches don't
    	// reissue the same mode.
    	if(m_am.getMode() != mode)
    	{
    		m_am.setMode(mode);
    	}
    }
    
    public static void setIntoRingtoneMode()
    {
    	// On model "MI 2", compared without case, the current mode is kept instead of entering
    	// ringtone mode.
    	if (!android.os.Build.MODEL.equalsIgnoreCase("MI 2")) {
			setMode(AudioManager.MODE_RINGTONE);
        }
    }
    
    /**
     * Only logs focus changes and pauses or ducks nothing. This same instance must be passed to
     * abandonAudioFocus for the requests to be released.
     */
    private static AudioManager.OnAudioFocusChangeListener audioFocusChangeListener =new AudioManager.OnAudioFocusChangeListener() {
        @Override
        public void onAudioFocusChange(int i) {

            switch (i){
                case AudioManager.AUDIOFOCUS_LOSS :
                    Log.i(TAG, "onAudioFocusChange: AUDIOFOCUS_LOSS");
                    break;
                case AudioManager.AUDIOFOCUS_GAIN :
                    Log.i(TAG, "onAudioFocusChange: AUDIOFOCUS_GAIN");     
                    break;
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT :
                    Log.i(TAG, "onAudioFocusChange: AUDIOFOCUS_LOSS_TRANSIENT");      
                    break;
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK :
                    Log.i(TAG, "onAudioFocusChange: AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK");      
                    break;
                default:
                    Log.i(TAG, "onAudioFocusChange: "+ i);
                    break;
            }
        }
    };

    public static boolean setSpeakerOn(boolean SpeakOn)
    {
    	// The flag is stored before switching, and both branches always return true.
    	Pjsua.speakerOnFlag = SpeakOn;
        AppLogs.logWarningWithTag("VHua","setSpeakerOn called with SpeakOn = " + (SpeakOn?"ON":"OFF"));
        if(SpeakOn)
       	{
    		return setIntoSpeakMode();
       	}
    	else
    	{
    		return setIntoInCallMode();
    	}
    }
    
    public static void resetAudioMode()
    {
    	Pjsua.speakerOnFlag = false;
    	// Repeats setForceUseWrapper(0, 0) only for route 1; for other non-zero routes the forced
    	// route set by setIntoInCallMode is left as it is.
    	if(audioConfig.getInsideAudioRoute() == 1)
    	{
			setForceUseWrapper(0, 0);
    	}
        if (m_am != null) {
            AppLogs.logWarningWithTag("VHua","Reset audio mode to normal!");
            setMode(AudioManager.MODE_NORMAL);
        }
        // Focus, SCO and the pending receiver are released after the mode has returned to normal.
        m_am.abandonAudioFocus(audioFocusChangeListener);
        m_am.setBluetoothScoOn(false);
        m_am.stopBluetoothSco();
        if(m_BroadcastReceiver != null)
        {
        	m_Ctx.unregisterReceiver(m_BroadcastReceiver);
        	m_BroadcastReceiver = null;
        }
    }
    public static void setSoundParam() {
        
    }
    
    public static int getRecordSample()
    {
    	return audioConfig.audioRecordSampleRate;
    }
    
    public static int getPlaySample()
    {
    	return audioConfig.audioPlaySampleRate;
    }
    
    public static int getRecordSource()
    {
    	// Chooses the voice-communication recording source only when the in-call mode is
    	// MODE_IN_COMMUNICATION, and the default source otherwise.
    	if(audioConfig.getInsideAudioModeConfType() == AudioManager.MODE_IN_COMMUNICATION)
    	{
    		return MediaRecorder.AudioSource.VOICE_COMMUNICATION;
    	}
    	else
    	{
           return  MediaRecorder.AudioSource.DEFAULT;
    	}
    }

    /**
     * Both MediaRecorder listeners only log the what and extra codes.
     */
    static MediaRecorder.OnErrorListener recordlister=new MediaRecorder.OnErrorListener() {
        @Override
        public void onError(MediaRecorder mr, int what, int extra) {
            AppLogs.logWarningWithTag("VHua", "what="+what+"extra="+extra);
        }
    };

    static MediaRecorder.OnInfoListener infolister=new MediaRecorder.OnInfoListener() {
        @Override
        public void onInfo(MediaRecorder mr, int what, int extra) {
            AppLogs.logWarningWithTag("VHua", "what="+what+"extra="+extra);
        }
    };

}
