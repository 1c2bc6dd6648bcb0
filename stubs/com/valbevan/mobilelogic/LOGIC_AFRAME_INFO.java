// Stand-in for the device SDK (native com.valbevan.mobilelogic, not served anywhere): an audio frame's description.
package com.valbevan.mobilelogic;

public class LOGIC_AFRAME_INFO {
}
