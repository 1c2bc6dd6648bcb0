package com.valbevan.vssmobile.utils;

import com.valbevan.vssmobile.common.ProductType;

/**
 * The build's environment: which product this build is.
 */
public class AppEnv {
	public static ProductType productType = ProductType.VSS_Laveiew_Mobile;
}
