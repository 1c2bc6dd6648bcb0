/*
 * Turns a device list into an expandable list whose rows are channel numbers counted from 1. Row
 * checks are never stored in the views: each bind asks isSelected against the shared list, so
 * recycled rows always show the current choice.
 */
package com.valbevan.vssmobile.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckedTextView;
import android.widget.TextView;

import com.valbevan.anniview.R;
import com.valbevan.vssmobile.model.ChannelInfo;
import com.valbevan.vssmobile.model.DeviceConfig;
import com.valbevan.vssmobile.utils.HandlerUtils;

import java.util.List;

/**
 * The channel picker's list: one group per device, one checkable row per channel. A row is
 * checked while its channel is in the selected list, which the picker changes and then notifies.
 * Mode 0 (cloud) tells devices apart by uuid, the others by device id. A device keeps its channel
 * count in port.
 */
public class ChannelListAdapter extends BaseExpandableListAdapter {

	private final List<DeviceConfig> devices;
	private final List<ChannelInfo> selected;
	private final int mode;
	private final LayoutInflater inflater;
	private final Context context;

	/**
	 * The lists are kept by reference, not copied, so changes the caller makes to them show on the
	 * next redraw.
	 */
	public ChannelListAdapter(List<DeviceConfig> devices, Context context, List<ChannelInfo> selected, int mode) {
		this.devices = devices;
		this.context = context;
		this.selected = selected;
		this.mode = mode;
		this.inflater = LayoutInflater.from(context);
	}

	@Override
	public int getGroupCount() {
		// A null device list gives no groups, so the methods that index devices are not reached
		// for it.
		return devices == null ? 0 : devices.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// The count is the device's port read through HandlerUtils.toInt with 0 as its default,
		// and Math.max turns a negative count into 0, so such a device shows an empty group. For
		// example, port "4" gives rows 1 to 4.
		return Math.max(0, HandlerUtils.toInt(devices.get(groupPosition).getPort(), 0));
	}

	@Override
	public Object getGroup(int groupPosition) {
		return devices.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		// The child is the channel number counted from 1, the same number the row label and
		// isSelected use.
		return childPosition + 1;
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(android.R.layout.simple_expandable_list_item_1, parent, false);
		}
		// The group is titled with the device's mac field.
		DeviceConfig device = devices.get(groupPosition);
		((TextView) convertView.findViewById(android.R.id.text1)).setText(device.getMac());
		return convertView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(android.R.layout.simple_list_item_multiple_choice, parent, false);
		}
		CheckedTextView row = (CheckedTextView) convertView.findViewById(android.R.id.text1);
		row.setText(context.getString(R.string.home_chn) + " " + (childPosition + 1));
		row.setChecked(isSelected(devices.get(groupPosition), childPosition + 1));
		return convertView;
	}

	/**
	 * Walks the whole selection for each bound row.
	 */
	private boolean isSelected(DeviceConfig device, int channelNo) {
		for (ChannelInfo channel : selected) {
			DeviceConfig d = channel.getDevice();
			// Entries without a device never match. For example, in mode 0 an entry for channel 2
			// with uuid "A" checks row 2 of the group whose uuid is "A", in any other mode the
			// device ids are compared instead.
			if (d != null && channel.getChannelNo() == channelNo
					&& (mode == 0 ? String.valueOf(d.getUuid()).equals(device.getUuid())
							: String.valueOf(d.getDeviceId()).equals(device.getDeviceId()))) {
				return true;
			}
		}
		return false;
	}
}
