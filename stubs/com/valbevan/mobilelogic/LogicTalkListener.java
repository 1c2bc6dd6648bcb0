// Stand-in for the device SDK (native com.valbevan.mobilelogic, not served anywhere): two-way talk callbacks.
package com.valbevan.mobilelogic;

public interface LogicTalkListener {
	void onTalkResult(int handle, int error);

	void onTalkAudio(int handle, LOGIC_AFRAME_INFO info, byte[] data);
}
