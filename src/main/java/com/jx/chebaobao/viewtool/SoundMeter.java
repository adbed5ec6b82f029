/*
 * Wraps one MediaRecorder that records the microphone as AMR-NB into a 3GP file. start creates and
 * starts a recorder, stop releases it, and getAmplitude reads its level in between.
 */
package com.jx.chebaobao.viewtool;

import android.media.MediaRecorder;

import java.io.IOException;

/**
 * 录音：start 开始录到 path/name，stop 结束，getAmplitude 取音量
 */
public class SoundMeter {
	private MediaRecorder mRecorder;

	public void start(String path, String name) {
		// A second start while a recording runs is ignored.
		if (mRecorder != null) {
			return;
		}
		mRecorder = new MediaRecorder();
		// MediaRecorder requires these setters in this order, with the output format set before
		// the encoder.
		mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
		mRecorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
		mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
		mRecorder.setOutputFile(path + "/" + name);
		try {
			mRecorder.prepare();
			mRecorder.start();
		} catch (IOException e) {
			e.printStackTrace();
			mRecorder.release();
			// Clearing the field after a failed prepare lets a later start try again.
			mRecorder = null;
		}
	}

	/**
	 * 录音太短时 MediaRecorder.stop() 会抛异常（调用者捕获），录音机仍会释放
	 */
	public void stop() {
		if (mRecorder != null) {
			try {
				mRecorder.stop();
			} finally {
				mRecorder.release();
				mRecorder = null;
			}
		}
	}

	/**
	 * 上次调用以来的最大音量，0 到约 12（32767 / 2700），未录音时为 0
	 */
	public double getAmplitude() {
		if (mRecorder == null) {
			return 0;
		}
		// Example: a peak of 13500 gives 5.0.
		return mRecorder.getMaxAmplitude() / 2700.0;
	}
}
