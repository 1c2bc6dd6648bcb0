// Stand-in for the device SDK (native com.valbevan.mobilelogic, not served anywhere): remote desktop (multi-preview) callbacks.
package com.valbevan.mobilelogic;

public interface LogicMultiPreviewListener {
	void onMultiPreviewDecoderYUV(int handle, LOGIC_VFRAME_INFO info, byte[] y, byte[] u, byte[] v);

	void onMultiPreviewVideo(int handle, LOGIC_VFRAME_INFO info, byte[] data);
}
