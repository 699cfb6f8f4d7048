/*
 * Holds a recording's file path under a fixed external-storage directory, its idle or recording
 * state, and shared status codes.
 */
package com.pelmetro.chinaindex.questionnaire.utils.recorder;

import android.os.Environment;

public class Recorder {
	public static final int STATE_IDLE = 100;
	public static final int STATE_RECORDING = 101;
	public static final int	STORAGE_ACCESS_ERROR = 1;
	public static final int INTERNAL_ERROR = 2;
	public static final int OUTPUT_FILEFORMAT = 3; 
	public static final int OCCUPY_RECORD_ERROR = 3;
	public static final int IN_CALL_RECORD_ERROR = 4;
	public static final int NO_PERMISSION_ERROR = 5;
	public static final int BITRATE_AMR = 16384;  
	public static final int QUALITY = 8000;
	public static final String SUFFIX = ".amr";
	/**
	 * Read once, when the class loads.
	 */
	public static final String SD_PATH = Environment.getExternalStorageDirectory().toString();
	public static final String VIDEO_DIR = SD_PATH + "/\u4e2d\u6307\u8c03\u67e52.0/YYD";
	private String mPath;
	private int mState = STATE_IDLE;
	/**
	 * Starts at -1, and this class has no setter for it.
	 */
	private long mMaxFileSize = -1;
	
	
	public Recorder(String fileName) {
		// fileName is appended as given, and no suffix is added.
		mPath = VIDEO_DIR + "/" + fileName;
	}
	
	public String getPath() {
		return mPath;
	}
	
	public long getMaxFileSize() {
		return mMaxFileSize;
	}
	
	public int getState() {
		return mState;
	}

	/**
	 * Accepts any int, so nothing limits it to STATE_IDLE or STATE_RECORDING.
	 */
	public void setState(int state) {
		mState = state;
	}
}
