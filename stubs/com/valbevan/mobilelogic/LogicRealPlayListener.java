// Stand-in for the device SDK (native com.valbevan.mobilelogic, not served anywhere): live stream callbacks.
package com.valbevan.mobilelogic;

public interface LogicRealPlayListener {
	void onRealPlayStateChange(int did, int ch, int stream, LOGIC_REALPLAY_STATE state);

	void onRealPlayVideo(int did, int ch, int stream, LOGIC_VFRAME_INFO info, byte[] data);

	void onRealPlayDecoderYUV(int did, int ch, int stream, LOGIC_VFRAME_INFO info, byte[] y, byte[] u, byte[] v);

	void onRealPlayAudio(int did, int ch, int stream, LOGIC_AFRAME_INFO info, byte[] data);
}
