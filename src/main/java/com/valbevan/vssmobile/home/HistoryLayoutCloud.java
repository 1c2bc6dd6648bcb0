/*
 * Shows the stored play history for one device type as a list the user can tick, and from the
 * ticked channels either saves favorites or starts live play. The constructor inflates the layout,
 * wires the views, loads the history and registers the instance in AppContext so the play button
 * can reload it. Loading first deletes history rows whose device is gone, then rebuilds the
 * adapter from the database. The adapter and the item click handler share historyItems,
 * selectedItems and deviceType. Type 0 matches devices by uuid through P2PDeviceDb, and type 1
 * matches them by numeric id through DeviceInfoDbManager.
 */
package com.valbevan.vssmobile.home;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.valbevan.anniview.R;
import com.valbevan.vssmobile.database.FavoriteDbManager;
import com.valbevan.vssmobile.database.HistoryDbManager;
import com.valbevan.vssmobile.database.DeviceInfoDbManager;
import com.valbevan.vssmobile.database.P2PDeviceDb;
import com.valbevan.vssmobile.device.DeviceManager;
import com.valbevan.vssmobile.model.ChannelInfo;
import com.valbevan.vssmobile.model.ChannelRecord;
import com.valbevan.vssmobile.model.DeviceConfig;
import com.valbevan.vssmobile.model.HistoryRecord;
import com.valbevan.vssmobile.playview.RealPlayerActivity;
import com.valbevan.vssmobile.utils.AppSettings;
import com.valbevan.vssmobile.utils.ConfigStore;
import com.valbevan.vssmobile.utils.AppConfig;
import com.valbevan.vssmobile.utils.BitmapLoader;
import com.valbevan.vssmobile.common.AppContext;
import com.valbevan.vssmobile.media.ThumbnailStorage;

import java.io.File;
import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class HistoryLayoutCloud extends FrameLayout{
	
	private Context context = null;
	private ClickHandler clickListener = null;
    private View rootView = null;
    
    private AppSettings settings;
    private P2PDeviceDb deviceManager;
    
    private LinearLayout bottomLayoutOne = null;
    private LinearLayout bottomLayoutThree = null;
    
    private ListView listView = null;
    private HistoryAdapter adapter = null;
    private List<HistoryRecord> historyItems = null;
    /**
     * 0 or 1 as used below; it is overwritten from AppSettings on every bindAdapter, so it tracks
     * the current setting rather than the constructor argument.
     */
    private int deviceType;
    
    /**
     * Channels the user has ticked, at most 16. It is replaced by a new empty list on every load,
     * so each reload starts with nothing ticked.
     */
    private List<ChannelInfo> selectedItems = null;
    
    
 
	@SuppressLint("InflateParams") public HistoryLayoutCloud(Context context, AttributeSet attrs, int type) {
		super(context, attrs);
		
		this.deviceType = type;
		this.context = context;   
		
		this.settings = AppSettings.getInstance(this.context);
        this.deviceManager = P2PDeviceDb.getInstance(this.context);
        
		rootView = LayoutInflater.from(context).inflate(R.layout.layout_home_historylist, null);
		this.addView(rootView);
		
		// initViews must run before loadHistory, because bindAdapter sets the adapter on listView.
		this.initViews();
		this.loadHistory(type);

		// ClickHandler reloads the list through this registration after starting playback.
		AppContext.getInstance().setHistoryLayoutCloud(this);
		
	}
	
	private void initViews() {
		
		clickListener = new ClickHandler();
		selectedItems = new ArrayList<ChannelInfo>();
		
		bottomLayoutOne = (LinearLayout)rootView.findViewById(R.id.home_historylist_bottomlayout01);
		bottomLayoutThree = (LinearLayout)rootView.findViewById(R.id.home_historylist_bottomlayout03);
		listView = (ListView)rootView.findViewById(R.id.home_historylist_listview);
	
	    bottomLayoutOne.setOnClickListener(clickListener);
	    bottomLayoutThree.setOnClickListener(clickListener);
		
	}
	
	
	/**
	 * Prunes stale history rows from the database for the given type, then rebinds the list. The
	 * list is reread in bindAdapter, so rows deleted here do not show. Deleting during the loop is
	 * harmless because records is a list already read, not a live cursor.
	 */
	public void loadHistory(int type) {
		
		selectedItems = new ArrayList<ChannelInfo>();
		List<HistoryRecord> records = HistoryDbManager.queryListByType(type);
		
		// Any deletion sets AppConfig.uploadHistoryPending, so the changed history is uploaded later.
		if (type == 0) {
			
			// drop history entries whose device no longer exists
			for(int i=0; i<records.size(); i++) {
				
				HistoryRecord record = records.get(i);
				// A uuid that P2PDeviceDb no longer knows makes the row stale.
				DeviceConfig device = this.deviceManager.findDevice(record.getUuid());
				
				if (device == null) {
					HistoryDbManager.deleteByDevChn(type, record);
					AppConfig.uploadHistoryPending = true;
				}	
			}
			
			List<ChannelInfo> temp = new ArrayList<ChannelInfo>();
			for (ChannelInfo item : selectedItems) {
				DeviceConfig device = this.deviceManager.findDevice(item.getDevice().getUuid());
				if (device != null) temp.add(item);
			}
			
			selectedItems = temp;
			
		}else if(type == 1) {
			
			for(int i=0; i < records.size(); i++) {
				
				HistoryRecord record = records.get(i);
				DeviceConfig device = DeviceInfoDbManager.findDeviceById(record.getDevId());
				// A device that is not found and a device whose id parses to 0 both count as
				// stale. For example, getDeviceId() of "0" gives devId 0 and the row is deleted. A
				// non-numeric id makes Integer.valueOf throw.
				int devId = device == null ? 0 : Integer.valueOf(device.getDeviceId());
				
				if (devId == 0) {
					HistoryDbManager.deleteByDevChn(type, record);
					AppConfig.uploadHistoryPending = true;
				}
			}
			
			List<ChannelInfo> temp = new ArrayList<ChannelInfo>();
			for (ChannelInfo item : selectedItems) {
				DeviceConfig dev = DeviceInfoDbManager.findDeviceById(Integer.valueOf(item.getDevice().getDeviceId()));
			    if (dev != null &&  (Integer.valueOf(dev.getDeviceId()) != 0)) temp.add(item);
			}
			
			selectedItems = temp;
			
		}
		
		bindAdapter();

	}
	
	/**
	 * Clears the selection, reads history for the type held in AppSettings, and installs a new
	 * adapter and item click listener on each call.
	 */
	private void bindAdapter() {
		
		selectedItems = new ArrayList<ChannelInfo>();
		this.deviceType = this.settings.getCurrentType();
		historyItems = new ArrayList<HistoryRecord>();
		historyItems = HistoryDbManager.queryListByType(this.deviceType);
		
		adapter = new HistoryAdapter();
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new ItemClickHandler());

		adapter.notifyDataSetChanged();
		
	}
	

	/**
	 * Adds each ticked channel to favorites list 1 of the current type unless a matching entry is
	 * already there. The favorites are read again for every channel, so an entry saved earlier in
	 * the same loop is seen. One toast follows the loop, however many rows were actually written.
	 */
	private void saveSelectedChannels(List<ChannelInfo> selectedItems) {
		
		for (ChannelInfo item : selectedItems) {
			
			int devId = Integer.valueOf(item.getDevice().getDeviceId());
			String uuid = item.getDevice().getUuid();
			int chn = item.getChannelNo();
			int inteval = ConfigStore.getInstance(context).getInterval();
			
			// skip channels that are already in the favorites
			int stop = 0;
			List<ChannelRecord> records = FavoriteDbManager.queryFavoritesByFavId(this.deviceType, 1);
			for (ChannelRecord cur_record : records) {
				// An existing favorite blocks the save when its getRecordType() equals the device
				// id and its channel number matches.
				if (cur_record.getRecordType() == devId && cur_record.getChannelNo() == chn) {
					stop = 1;
				}
			}
			
			if (stop == 0) {
				FavoriteDbManager.saveFavorite(this.deviceType, 1, devId, chn, inteval, uuid);
			}
			
		}
		
		Toast.makeText(context, R.string.alertMsg30, Toast.LENGTH_SHORT).show();
		
	}
	
	
	
 // history layout listview adapter
	private class HistoryAdapter extends BaseAdapter{    
		
        @Override  
        public int getCount() {         
        	return historyItems.size();      
        }  
          
        @Override  
        public Object getItem(int position) {          
        	return historyItems.get(position);   
        }  
          
        @Override  
        public long getItemId(int position) { 
        	// Every row reports id 0. Clicks are resolved by position, not by id.
        	return 0;     
        }  
          
        @SuppressWarnings("deprecation")
		@Override  
        public View getView(int position, View convertView, ViewGroup parent) {
        	
        	// A new cell is inflated for every call and convertView is never reused. If the device
        	// lookup below fails, this blank template is returned as is.
        	View v = LayoutInflater.from(context).inflate(R.layout.layout_home_historylist_cell, null);   

        	int id = historyItems.get(position).getDevId();
        	int channelNor = historyItems.get(position).getChannelNo();
        	String time = historyItems.get(position).getTime();
        	String uuid = historyItems.get(position).getUuid();
        	
        	DeviceConfig device = null;
        	if (deviceType == 0) {
        		device = deviceManager.findDevice(uuid);  
        	}else if(deviceType == 1){
        		device = DeviceInfoDbManager.findDeviceById(id);
        	}
        	  
    		if (device != null) {
    			
    			ChannelInfo chnInfo = new ChannelInfo();
    			chnInfo.setDevice(device);
    			chnInfo.setChannelNo(channelNor);
    			
    			boolean contains = false;
    			
    			// Uses the same matching as ItemClickHandler, uuid for type 0 and device id for
    			// type 1, plus the channel number, so the icon shows whether the row is ticked.
    			for (int i = 0; i < selectedItems.size(); i++) {
    				ChannelInfo item = selectedItems.get(i);
    				if (item == null || item.getDevice() == null) {
                        continue;
                    }
    				
    				if (Integer.valueOf(deviceType) == 0) {
    					if ((item.getDevice().getUuid().equals(chnInfo.getDevice().getUuid())) && (chnInfo.getChannelNo() == item.getChannelNo())) {
    						contains = true;
    					}
    				}else if(Integer.valueOf(deviceType) == 1){
    					if ((item.getDevice().getDeviceId().equals(chnInfo.getDevice().getDeviceId())) && (chnInfo.getChannelNo() == item.getChannelNo())) {
    						contains = true;
    					}
    				}		
				}
    			
    			
    			ImageView thumb = (ImageView)v.findViewById(R.id.home_historylist_cell_img);
    			// The default picture stays unless a saved thumbnail file exists for this device
    			// and channel.
    			thumb.setImageResource(R.drawable.home_dev_pic);
    			
    			String thumbPath = "";
    			if (Integer.valueOf(deviceType) == 0) {
    				thumbPath = ThumbnailStorage.buildNamedThumbnailPath(chnInfo.getDevice().getUuid(), chnInfo.getChannelNo());
    			}else if(Integer.valueOf(deviceType) == 1){
    				thumbPath = ThumbnailStorage.buildSizedThumbnailPath(Integer.valueOf(chnInfo.getDevice().getDeviceId()), chnInfo.getChannelNo());
    			}
    			
    			File thumbFile = new File(thumbPath);
    			if(thumbFile.exists()){
    				// The cast assumes the view was built with an Activity context. Any other
    				// context throws ClassCastException here.
    				thumb.setImageBitmap(BitmapLoader.loadBitmap(thumbPath, (Activity)context));    			
    			}
			
    			TextView label = (TextView)v.findViewById(R.id.home_historylist_cell_txtlabel);
    			TextView detailLabel = (TextView)v.findViewById(R.id.home_historylist_cell_detaillabel);
    			TextView chnLabel = (TextView)v.findViewById(R.id.home_historylist_cell_chnlabel);
    			TextView timeLabel = (TextView)v.findViewById(R.id.home_historylist_cell_timelabel);
			
    			label.setText(device.getMac());
    			
    			// Types 0, 1 and 2 choose model, uuid or domain. Any other type leaves the
    			// template text.
    			if(device.getDeviceType() == 0){
    				detailLabel.setText(device.getModel());
    			}else if(device.getDeviceType() == 1){
    				detailLabel.setText(device.getUuid());
    			}else if(device.getDeviceType() == 2){
    				detailLabel.setText(device.getDomain());
    			}
    			
    			chnLabel.setText(context.getString(R.string.home_chn) + " " + channelNor);
    			// recordPlayHistory writes times as "yyyy-MM-dd HH:mm:ss". Its first 11 characters
    			// are the date and the space, so this keeps "HH:mm:ss". A stored string shorter
    			// than 11 characters would throw.
    			timeLabel.setText(time.substring(11));
    		
    			ImageView imgBtn = (ImageView)v.findViewById(R.id.home_historylist_cell_select_img);
    			
    			if (contains) {
    				imgBtn.setImageResource(R.drawable.home_channel_checked);
    			}else {
    				imgBtn.setImageResource(R.drawable.home_channel_unchecked);
    			}
    		
    		}
    		 
       	return v;
            
        }  
          
    }   
	
	/**
	 * Inserts one history row per channel. All rows share a single timestamp taken before the
	 * loop, so a batch started together sorts together. The upload flag is set for each inserted
	 * row.
	 */
	public static void recordPlayHistory(List<ChannelInfo> devices, int type) {
		
		String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis()));
		
		for (ChannelInfo item : devices) {
			
			HistoryRecord record = new HistoryRecord();
			// The device id must parse as an integer, or Integer.valueOf throws before the row is
			// inserted.
			record.setDevId(Integer.valueOf(item.getDevice().getDeviceId()));
			record.setChannelNo(item.getChannelNo());
			record.setTime(time);
			record.setUuid(item.getDevice().getUuid());
			record.setType(type);
			
			HistoryDbManager.insertRecord(type, record);
			AppConfig.uploadHistoryPending = true;
		}
		
	}
	
	
	//history list item click handler, toggles the channel selection
	class ItemClickHandler implements AdapterView.OnItemClickListener{
		
		/**
		 * Toggles the tapped channel in selectedItems. If the device cannot be found in
		 * DeviceManager, the tap is ignored.
		 */
		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
				long arg3) {
			
			int devid = historyItems.get(arg2).getDevId();
			int channelNor = historyItems.get(arg2).getChannelNo();
			String uuid = historyItems.get(arg2).getUuid();
			
			ChannelInfo chnInfo = new ChannelInfo();

			// The picked channels carry the devices as DeviceManager holds them, with the handle
			// (did) live view plays them by.
			DeviceConfig device = null;
			if(deviceType == 0) {
				device = DeviceManager.getInstance().getDeviceByUuid(uuid);
			}else {
				// Every type other than 0 is looked up by the device id as a string.
				device = DeviceManager.getInstance().getDeviceById("" + devid);
			}
			
			if(device != null) {
				
				chnInfo.setDevice(device);
				chnInfo.setChannelNo(channelNor);
			
				boolean contains = false;
				int temp = -1;
				
				for (int i = 0; i < selectedItems.size(); i++) {
				
					ChannelInfo item = selectedItems.get(i);
					if (item == null || item.getDevice() == null) {
	                    continue;
	                }
					
					if (deviceType == 0) {
						if ((item.getDevice().getUuid().equals(chnInfo.getDevice().getUuid())) && (chnInfo.getChannelNo() == item.getChannelNo())) {
							contains = true;
							// temp holds the index of the last match. The toggle logic adds a
							// channel only when it is absent, so at most one entry matches.
							temp = i;
						}
					}else if (deviceType == 1) {
						if ((item.getDevice().getDeviceId().equals(chnInfo.getDevice().getDeviceId())) && (chnInfo.getChannelNo() == item.getChannelNo())) {
							contains = true;
							temp = i;
						}
					}
				
				}

				if(contains) {
					selectedItems.remove(temp);
				}else {	
					// The cap is 16 channels. At 16, a tap on an unticked row only shows a toast
					// and the row stays unticked.
					if(selectedItems.size() >= 16) {
						Toast.makeText(context, R.string.alertMsg23, Toast.LENGTH_SHORT).show();
					}else {
						selectedItems.add(chnInfo);
					}	
				}
				
				adapter.notifyDataSetChanged();
											
			}
			
		}

	
	}
	

	//history layout bottom button click handler
	class ClickHandler implements View.OnClickListener {

		@Override
		public void onClick(View v) {

			// Both buttons need at least one ticked channel, and otherwise show the same prompt
			// toast.
			switch (v.getId()) {
			
			case R.id.home_historylist_bottomlayout01:
				if (selectedItems.size() > 0) {
					saveSelectedChannels(selectedItems);
				}else {
					Toast.makeText(context, R.string.home_select_chn, Toast.LENGTH_SHORT).show();
				}
				break;
				
			case R.id.home_historylist_bottomlayout03:
				if (selectedItems.size() > 0) {
					Intent intent = new Intent();
					intent.setClass(context, RealPlayerActivity.class);
					// The same list object is passed on. The reload below assigns a new list to
					// selectedItems rather than clearing this one, so the list handed to the
					// player keeps its contents.
					intent.putExtra("RealPlayer_devices", (Serializable) selectedItems);
					context.startActivity(intent);		
					
					// History is recorded from the selection before the reload replaces it, and
					// the reload then shows the new rows with nothing ticked.
					recordPlayHistory(selectedItems, deviceType);
					AppContext.getInstance().getHistoryLayoutCloud().loadHistory(deviceType);
				}else{
					Toast.makeText(context, R.string.home_select_chn, Toast.LENGTH_SHORT).show();
				}
				break;
				
				
			default:
				break;
			}

		}

	}
	
	
}
