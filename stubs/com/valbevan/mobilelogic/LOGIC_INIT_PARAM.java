// Stand-in for the device SDK (native com.valbevan.mobilelogic, not served anywhere): the SDK start-up parameters.
package com.valbevan.mobilelogic;

public class LOGIC_INIT_PARAM {
}
