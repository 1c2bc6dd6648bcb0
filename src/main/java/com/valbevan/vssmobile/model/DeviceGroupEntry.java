package com.valbevan.vssmobile.model;

/**
 * A device favourite folder (row of favordevlist). It has the same id and name as a channel
 * favourite folder, FavorNameInfo.
 */
public class DeviceGroupEntry extends FavorNameInfo {
}
