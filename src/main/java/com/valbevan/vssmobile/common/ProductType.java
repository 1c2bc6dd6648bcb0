package com.valbevan.vssmobile.common;

/**
 * The product a build is for. The cloud features (RemoteApi, cloud account, push) belong to the
 * two Laview products; VSS_Base is the plain local-only app.
 */
public enum ProductType {
	VSS_Laveiew_Mobile,
	VSS_Laview_Patrol,
	VSS_Base
}
