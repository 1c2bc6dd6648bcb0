/*
 * Shows a settings screen for one device, passed in as the intent extra "SettingDeviceInfo", as a
 * list of twelve fixed rows. SettingsAdapter picks a layout for each position: section headers, a
 * channel picker, stream and audio pickers, a push row and four alarm rows, each spinner fed by
 * one of three small adapters. ChannelAdapter sizes its list from the device's port value, so
 * deviceInfo has to be loaded in onCreate before the list asks for rows. Both navigation buttons
 * share NavClickListener, which closes the screen when the pressed button's tag converts to 1.
 */
package com.valbevan.vssmobile.home;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.valbevan.anniview.R;
import com.valbevan.vssmobile.BaseActivity;
import com.valbevan.vssmobile.model.DeviceConfig;
import com.valbevan.vssmobile.utils.HandlerUtils;
import com.valbevan.vssmobile.view.DeviceUINavigationBar;

public class DeviceSettingActivity extends BaseActivity 
{
	private DeviceUINavigationBar navigationBar = null;
	private ListView settingListView = null;
	/**
	 * Set once in onCreate and read by ChannelAdapter.getCount each time a channel spinner is
	 * built.
	 */
	private DeviceConfig deviceInfo = null;



    @Override
    protected void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        
        // Android requires requestWindowFeature to run before setContentView; reversing the two
        // calls throws a runtime exception.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        
        this.setContentView(R.layout.activity_devicesetting);
        
       	/* 获取传递过来的设备信息 */
        deviceInfo = (DeviceConfig)this.getIntent().getExtras().get("SettingDeviceInfo");
       
		/* 获取Navigation显示栏控件 */
		this.navigationBar = (DeviceUINavigationBar)this.findViewById(R.id.navigation_devicesetting);
		this.settingListView = (ListView)this.findViewById(R.id.home_setting_listview);
		
		/* 设置Navigation按键监听 */
		this.navigationBar.getBtn_left().setOnClickListener(new NavClickListener());
	   	// Both buttons get the same kind of listener; onClick tells them apart by the view's tag,
	   	// not by its id.
	   	this.navigationBar.getBtn_right().setOnClickListener(new NavClickListener());
	   	
	   	// The adapter is attached only after deviceInfo is read, because building the channel rows
	   	// calls deviceInfo.getPort().
	   	this.settingListView.setAdapter(new SettingsAdapter());
    }
    
    /**
     * Serves a fixed list whose row type depends only on position; each call inflates a new view
     * rather than reusing convertView, so every row keeps its own spinner and adapter.
     */
    private class SettingsAdapter extends BaseAdapter
    {
		@Override
		public int getCount() 
		{
			// Must match the cases 0 to 11 in getView; a position outside that range falls through
			// the switch and returns the convertView that was passed in.
			return 12;
		}

		@Override
		public Object getItem(int position) 
		{
			return 1;
		}

		@Override
		public long getItemId(int position) 
		{
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) 
		{
			switch(position)
			{
				case 0:
					// Rows 0, 4 and 6 use the same section-header layout and differ only in the
					// title string.
					convertView = LayoutInflater.from(DeviceSettingActivity.this).inflate(R.layout.layout_deviceset_section_cell, null);
					((TextView)convertView.findViewById(R.id.deviceset_section_text)).setText(R.string.deviceset_section1);
					break;
				case 1:
					// Row 1 is the channel picker of the first section; its spinner lists channel
					// numbers from ChannelAdapter.
					convertView = LayoutInflater.from(DeviceSettingActivity.this).inflate(R.layout.layout_deviceset_channel_cell, null);
					Spinner channelSpinner = (Spinner)convertView.findViewById(R.id.deviceset_channels_spinner);
					channelSpinner.setAdapter(new ChannelAdapter());
					channelSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() 
					{
						@Override
						public void onItemSelected(AdapterView<?> parent, View view, int position, long id) 
						{
							((TextView)view.findViewById(R.id.spinner_cell_text)).getText().toString();
						}

						@Override
						public void onNothingSelected(AdapterView<?> parent) 
						{}
					});
					break;
				case 2:
					convertView = LayoutInflater.from(DeviceSettingActivity.this).inflate(R.layout.layout_deviceset_stream_cell, null);
					Spinner streamSpinner = (Spinner)convertView.findViewById(R.id.deviceset_stream_spinner);
					streamSpinner.setAdapter(new StreamAdapter());
					break;
				case 3:
					// Row 3 offers the two-entry on/off choice from AudioAdapter.
					convertView = LayoutInflater.from(DeviceSettingActivity.this).inflate(R.layout.layout_deviceset_audio_cell, null);
					Spinner audioSpinner = (Spinner)convertView.findViewById(R.id.deviceset_audio_spinner);
					audioSpinner.setAdapter(new AudioAdapter());
					break;
				case 4:
					convertView = LayoutInflater.from(DeviceSettingActivity.this).inflate(R.layout.layout_deviceset_section_cell, null);
					((TextView)convertView.findViewById(R.id.deviceset_section_text)).setText(R.string.deviceset_section2);
					break;
				case 5:
					// The push row reuses AudioAdapter, so its choices are the same on/off pair.
					convertView = LayoutInflater.from(DeviceSettingActivity.this).inflate(R.layout.layout_deviceset_push_cell, null);
					Spinner pushSpinner = (Spinner)convertView.findViewById(R.id.deviceset_push_spinner);
					pushSpinner.setAdapter(new AudioAdapter());
					break;
				case 6:
					convertView = LayoutInflater.from(DeviceSettingActivity.this).inflate(R.layout.layout_deviceset_section_cell, null);
					((TextView)convertView.findViewById(R.id.deviceset_section_text)).setText(R.string.deviceset_section3);
					break;
				case 7:
					// Row 7 reuses the channel cell layout and spinner id of row 1, but sits under
					// the third section header.
					convertView = LayoutInflater.from(DeviceSettingActivity.this).inflate(R.layout.layout_deviceset_channel_cell, null);
					Spinner alarmChannelSpinner = (Spinner)convertView.findViewById(R.id.deviceset_channels_spinner);
					alarmChannelSpinner.setAdapter(new ChannelAdapter());
					break;
				case 8:
					// Rows 8 to 11 share one alarm layout and differ only in label string; each
					// spinner gets its own on/off AudioAdapter.
					convertView = LayoutInflater.from(DeviceSettingActivity.this).inflate(R.layout.layout_deviceset_alarm_cell, null);
					((TextView)convertView.findViewById(R.id.deviceset_alarm_text)).setText(R.string.deviceset_alarm1);
					Spinner alarm1Spinner = (Spinner)convertView.findViewById(R.id.deviceset_alarm_spinner);
					alarm1Spinner.setAdapter(new AudioAdapter());
					break;
				case 9:
					convertView = LayoutInflater.from(DeviceSettingActivity.this).inflate(R.layout.layout_deviceset_alarm_cell, null);
					((TextView)convertView.findViewById(R.id.deviceset_alarm_text)).setText(R.string.deviceset_alarm2);
					Spinner alarm2Spinner = (Spinner)convertView.findViewById(R.id.deviceset_alarm_spinner);
					alarm2Spinner.setAdapter(new AudioAdapter());
					break;
				case 10:
					convertView = LayoutInflater.from(DeviceSettingActivity.this).inflate(R.layout.layout_deviceset_alarm_cell, null);
					((TextView)convertView.findViewById(R.id.deviceset_alarm_text)).setText(R.string.deviceset_alarm3);
					Spinner alarm3Spinner = (Spinner)convertView.findViewById(R.id.deviceset_alarm_spinner);
					alarm3Spinner.setAdapter(new AudioAdapter());
					break;
				case 11:
					convertView = LayoutInflater.from(DeviceSettingActivity.this).inflate(R.layout.layout_deviceset_alarm_cell, null);
					((TextView)convertView.findViewById(R.id.deviceset_alarm_text)).setText(R.string.deviceset_alarm4);
					Spinner alarm4Spinner = (Spinner)convertView.findViewById(R.id.deviceset_alarm_spinner);
					alarm4Spinner.setAdapter(new AudioAdapter());
					break;
			}
			
			return convertView;
		}
    	
    }
    
    /**
     * Lists channel numbers counting from 1, with as many entries as the device's port value
     * gives.
     */
    private class ChannelAdapter extends BaseAdapter
    {
		@Override
		public int getCount() 
		{
			// The port value is converted by HandlerUtils.toInt with 0 as the second argument; if
			// it converts to 4, the spinner shows "1" to "4".
			return HandlerUtils.toInt((Object)deviceInfo.getPort(), 0);
		}

		@Override
		public Object getItem(int position) 
		{
			return 0;
		}

		@Override
		public long getItemId(int position)
		{
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) 
		{
			convertView = LayoutInflater.from(DeviceSettingActivity.this).inflate(R.layout.layout_spinner_cell, null);
			
			if(convertView != null)
			{
				TextView spinnerText = (TextView)convertView.findViewById(R.id.spinner_cell_text);
				// Positions are zero-based, so position 0 is labelled "1".
				spinnerText.setText(""+(position+1));
			}
			
			return convertView;
		}
    }
    
    /**
     * Offers two fixed entries: position 0 is the main stream, any other position the substream.
     */
    private class StreamAdapter extends BaseAdapter
    {
		@Override
		public int getCount() 
		{
			return 2;
		}

		@Override
		public Object getItem(int position) 
		{
			return 0;
		}

		@Override
		public long getItemId(int position) 
		{
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) 
		{
			convertView = LayoutInflater.from(DeviceSettingActivity.this).inflate(R.layout.layout_spinner_cell, null);
			
			if(convertView != null)
			{
				TextView spinnerText = (TextView)convertView.findViewById(R.id.spinner_cell_text);
				if(position == 0)
				{
					spinnerText.setText(R.string.deviceset_mainstream);
				}
				else
				{
					spinnerText.setText(R.string.deviceset_substream);
				}
			}
			
			return convertView;
		}
    }
    
    /**
     * Offers two fixed entries, on at position 0 and off otherwise; shared by the audio, push and
     * alarm rows.
     */
    private class AudioAdapter extends BaseAdapter
    {
		@Override
		public int getCount() 
		{
			return 2;
		}

		@Override
		public Object getItem(int position) 
		{
			return 0;
		}

		@Override
		public long getItemId(int position)
		{
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) 
		{
			convertView = LayoutInflater.from(DeviceSettingActivity.this).inflate(R.layout.layout_spinner_cell, null);
			
			if(convertView != null)
			{
				TextView spinnerText = (TextView)convertView.findViewById(R.id.spinner_cell_text);
				if(position == 0)
				{
					spinnerText.setText(R.string.deviceset_on);
				}
				else
				{
					spinnerText.setText(R.string.deviceset_off);
				}
			}
			
			return convertView;
		}
    }
 	
 	private class NavClickListener implements View.OnClickListener
 	{
		@Override
 		public void onClick(View v) 
 		{
 			// The tag is converted with 0 as the second argument; only a value of 1 is handled,
 			// and any other value leaves the screen open.
 			int tagInt = HandlerUtils.toInt(v.getTag(),0);
 			switch(tagInt)
 			{
 				case 1:
 					DeviceSettingActivity.this.finish();
 					break;
 			}
 		}
 	}
}
