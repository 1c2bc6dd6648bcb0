/*
 * Shows the play-history records of one source type as a list in which the user can tick up to 16
 * channels, then either save them to favorites list 1 or open RealPlayerActivity with them.
 * refresh deletes history records whose device id parses to 0, then loadHistoryList re-reads the
 * database, clears the selection and attaches a new adapter. The sourceType field selects which
 * history and favorites lists are used and which thumbnail path is built. The constructor
 * registers the instance with AppContext, and the play button refreshes the list by fetching it
 * back from there.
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
import com.valbevan.vssmobile.common.AppContext;
import com.valbevan.vssmobile.database.DeviceInfoDbManager;
import com.valbevan.vssmobile.database.FavoriteDbManager;
import com.valbevan.vssmobile.database.HistoryDbManager;
import com.valbevan.vssmobile.database.P2PDeviceDb;
import com.valbevan.vssmobile.device.DeviceManager;
import com.valbevan.vssmobile.media.ThumbnailStorage;
import com.valbevan.vssmobile.model.ChannelInfo;
import com.valbevan.vssmobile.model.ChannelRecord;
import com.valbevan.vssmobile.model.DeviceConfig;
import com.valbevan.vssmobile.model.HistoryRecord;
import com.valbevan.vssmobile.playview.RealPlayerActivity;
import com.valbevan.vssmobile.utils.AppSettings;
import com.valbevan.vssmobile.utils.BitmapLoader;
import com.valbevan.vssmobile.utils.ConfigStore;
import com.valbevan.vssmobile.utils.HandlerUtils;

import java.io.File;
import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 *  @Application   历史记录列表界面
 */
public class HistoryLayout extends FrameLayout
{
	private Context context = null;
	private ButtonClickListener clickListener = null;
	private View rootView = null;
	private LinearLayout bottomLayoutLeft = null;
	private LinearLayout bottomLayoutRight = null;
	private ListView historyListView = null;
	/**
	 * Replaced by a new adapter on every load.
	 */
	private HistoryAdapter historyAdapter = null;
	/**
	 * Row positions in the adapter and in ItemClickListener index straight into this list, so both
	 * must see the same list object.
	 */
	private List<HistoryRecord> historyRecords = null;
	private List<ChannelInfo> selectedChannels = null;		/* 选中的channel列表  */
	private int sourceType;
	private AppSettings prefs = null;
	private P2PDeviceDb dataStore = null;
	
	@SuppressLint("InflateParams")
	public HistoryLayout(Context context, AttributeSet attrs, int sourceType)
	{
		super(context, attrs);
		
		this.sourceType = sourceType;
		
		this.context = context;
		
		// Inflated without a parent and then added as this frame's only child.
		rootView = LayoutInflater.from(context).inflate(R.layout.layout_home_historylist, null);
		
		prefs = AppSettings.getInstance(this.context);
		dataStore = P2PDeviceDb.getInstance(this.context);
		
		this.addView(rootView);
	
		// Must run before refresh, because loadHistoryList sets the adapter on historyListView,
		// which initViews looks up.
		this.initViews();
				
		this.refresh(sourceType);
		
		// The play button reaches the list again through
		// AppContext.getInstance().getHistoryLayout().
		AppContext.getInstance().setHistoryLayout(this);
	}
	
	
	//初始化控件
	private void initViews() 
	{
		clickListener = new ButtonClickListener();
		selectedChannels = new ArrayList<ChannelInfo>();
		// Both bottom buttons share one listener, which tells them apart by view id.
		bottomLayoutLeft = (LinearLayout)rootView.findViewById(R.id.home_historylist_bottomlayout01);
		bottomLayoutRight = (LinearLayout)rootView.findViewById(R.id.home_historylist_bottomlayout03);
		historyListView = (ListView)rootView.findViewById(R.id.home_historylist_listview);
		
		bottomLayoutLeft.setOnClickListener(clickListener);
		bottomLayoutRight.setOnClickListener(clickListener);
	}
	
	/**
	 * 	@Tag 刷新
	 *  @param sourceType 选择标记
	 */
	public void refresh(int sourceType)
	{
		// Stored first, so that loadHistoryList and the later favorite and history calls use the
		// new type.
		this.sourceType = sourceType;
		
		/* 初始化存放选中的channel的Array */
		selectedChannels = new ArrayList<ChannelInfo>();
		
		/* 在刷新的时候要重新加载一次db中的数据 */
		List<HistoryRecord> newHistoryRecords = HistoryDbManager.queryListByType(sourceType);
		
		/* 去除设备ID为0的记录 */
		for(int i=0;i<newHistoryRecords.size();i++)
		{
			HistoryRecord tempHistoryRecord = newHistoryRecords.get(i);
			DeviceConfig deviceConfig = DeviceInfoDbManager.findDeviceById(tempHistoryRecord.getDeviceId());
			if(deviceConfig != null)
			{
				// Deletions go to the database, not to the list being looped over, so the index
				// stays valid; the re-query in loadHistoryList then leaves out the deleted rows.
				// Example: a device id of "0" parses to 0 and its record is deleted; a non-numeric
				// id gives -1 and the record is kept, as is any record whose device is not found.
				int deviceKeepMode = HandlerUtils.parseInt(deviceConfig.getDeviceId(), -1);
				if(deviceKeepMode == 0)
				{
					HistoryDbManager.deleteByDevChn(sourceType, tempHistoryRecord);
				}
			}
		}
		
		/* 只保留设备ID不为0的Device */
		List<ChannelInfo> newSelectedChannels = new ArrayList<ChannelInfo>();
		for(ChannelInfo channelInfo : selectedChannels)
		{
			DeviceConfig deviceConfig = DeviceInfoDbManager.findDeviceById(HandlerUtils.parseInt(channelInfo.getDevice().getDeviceId(),0));
			if(deviceConfig != null)
			{
				int deviceKeepMode = HandlerUtils.parseInt(deviceConfig.getDeviceId(), -1);
				if(deviceKeepMode != 0)
				{
					newSelectedChannels.add(channelInfo);
				}
			}
		}
		selectedChannels = newSelectedChannels;
		// loadHistoryList clears the selection again, so every refresh leaves no channel ticked.
		this.loadHistoryList();
	}
	
	private void loadHistoryList()
	{
		/* 初始化存放选中的channel的Array */
		selectedChannels = new ArrayList<ChannelInfo>();
		
		// The list loads the source type last passed to refresh, and the field also drives the
		// thumbnail path in getView and the favorite and history calls.
		
		historyRecords = new ArrayList<HistoryRecord>();
		/* 将历史记录加载到内存中来 */
		historyRecords = HistoryDbManager.queryListByType(sourceType);
		
		historyAdapter = new HistoryAdapter();
		historyListView.setAdapter(historyAdapter);
		// The listener is set again on each load, so item clicks always work on the list just
		// loaded.
		historyListView.setOnItemClickListener(new ItemClickListener());
		historyAdapter.notifyDataSetChanged();
	}
	
	/**
	 *  @Tag 将选中的channel录入到收藏夹记录中
	 *  @param channelInfos channel列表
	 */
	private void saveSelectedChannels(List<ChannelInfo> channelInfos)
	{
		/* 循环将选中的channel录入到收藏夹记录中 */
		for(ChannelInfo channelInfo : channelInfos)
		{
			// Integer.valueOf throws NumberFormatException when the device id string is not a
			// number, unlike the parseInt helper with a default used elsewhere here.
			int deviceId = Integer.valueOf(channelInfo.getDevice().getDeviceId());
			String deviceUUID = channelInfo.getDevice().getUuid();
			int channelNo = channelInfo.getChannelNo();
			// Every channel saved in this call gets the stream type currently set in ConfigStore.
			int streamType = ConfigStore.getInstance(context).getStreamType();
			boolean isExist = false;
			// The favorites are read again for each channel, so a channel saved earlier in the
			// loop is already seen. A favorite counts as a duplicate when its record type equals
			// the device id and the channel matches: a stored (5, 2) skips saving device "5",
			// channel 2.
			List<ChannelRecord> recordList = FavoriteDbManager.queryFavoritesByFavId(sourceType, 1);
			for(ChannelRecord channelRecord : recordList)
			{
				if(channelRecord.getRecordType() == deviceId && channelRecord.getChannelNo() == channelNo)
				{
					isExist = true;
				}
			}
			if(!isExist)
			{
				FavoriteDbManager.saveFavorite(sourceType, 1, deviceId, channelNo, streamType, deviceUUID);
			}
		}
		
		// Shown once after the loop, whether or not anything new was saved.
		Toast.makeText(context, R.string.alertMsg30, Toast.LENGTH_SHORT).show();
	}
	
	/**
	 *  @Tag 记录历史记录
	 */
	void recordHistory(List<ChannelInfo> channelInfos, int sourceType)
	{
		String timeStr = "";
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date date = new Date(System.currentTimeMillis());
		// One timestamp is shared by every record in the call. In this pattern the first 11
		// characters are the date and a space, so the substring(11) in getView leaves HH:mm:ss.
		timeStr = formatter.format(date);
		for(ChannelInfo channelInfo : channelInfos)
		{
			HistoryRecord historyRecord = new HistoryRecord();
			if(channelInfo.getDevice() == null)
			{
				// break ends the whole loop at the first channel without a device, so channels
				// after it are not recorded either.
				break;
			}
			// A non-numeric device id is stored as -1.
			historyRecord.setDeviceId(HandlerUtils.parseInt(channelInfo.getDevice().getDeviceId(), -1));
			historyRecord.setChannelNo(channelInfo.getChannelNo());
			historyRecord.setTime(timeStr);
			historyRecord.setUuid(channelInfo.getDevice().getUuid());
			HistoryDbManager.insertRecord(sourceType, historyRecord);
		}
	}
	
	class ItemClickListener implements AdapterView.OnItemClickListener
	{
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id)
		{			
			// position is the row index, which matches historyRecords because the adapter serves
			// that list in order.
			int masterId = historyRecords.get(position).getDeviceId();
			int channelNo = historyRecords.get(position).getChannelNo();
			historyRecords.get(position).getUuid();
			
			ChannelInfo channelInfo = new ChannelInfo();
			// the device as DeviceManager holds it, with the handle live view plays it by
			DeviceConfig deviceConfig = DeviceManager.getInstance().getDeviceById("" + masterId);
			// If DeviceManager has no such device, the click changes nothing and the row is not
			// redrawn.
			if(deviceConfig != null)
			{
				channelInfo.setDevice(deviceConfig);
				channelInfo.setChannelNo(channelNo);
				
				boolean selectFlag = false;
				int removeIndex = -1;
				// A channel matches when both the device id string and the channel number are
				// equal; a match is removed, which toggles the tick off.
				for(int i=0;i<selectedChannels.size();i++)
				{
					ChannelInfo tempChannelInfo = selectedChannels.get(i);
					if(tempChannelInfo != null && tempChannelInfo.getDevice() != null && tempChannelInfo.getDevice().getDeviceId().equals(channelInfo.getDevice().getDeviceId()))
					{
						if(channelInfo.getChannelNo() == tempChannelInfo.getChannelNo())
						{
							selectFlag = true;
							removeIndex = i;
						}
					}
				}
				
				if(selectFlag)
				{
					selectedChannels.remove(removeIndex);
				}
				else
				{
					// The cap applies only when adding: with 16 ticked, a new click shows a
					// warning and adds nothing, while clicking a ticked row still removes it.
					if(selectedChannels.size() >= 16)
					{
						Toast.makeText(context, R.string.alertMsg23, Toast.LENGTH_SHORT).show();
					}
					else
					{
						selectedChannels.add(channelInfo);
					}
				}
				
				// Redraws the rows so that getView shows the new tick state.
				historyAdapter.notifyDataSetChanged();
			}
		}
	}
	
	
	class ButtonClickListener implements View.OnClickListener
	{
		@Override
		public void onClick(View v)
		{
			switch(v.getId())
			{
				case R.id.home_historylist_bottomlayout01:		// 加入显示列表
					
					if(selectedChannels.size() > 0)
					{
						saveSelectedChannels(selectedChannels);
					}
					else
					{
						Toast.makeText(context, R.string.home_select_chn, Toast.LENGTH_SHORT).show();
					}
					break;
					
				case R.id.home_historylist_bottomlayout03:		// 多画面显示
					if(selectedChannels.size() > 0)
					{
						Intent intent = new Intent();
						intent.setClass(context, RealPlayerActivity.class);
						// The cast works because ArrayList implements Serializable.
						intent.putExtra("RealPlayer_devices", (Serializable)selectedChannels);
						context.startActivity(intent);
						// History is written after the player is started, and the refresh that
						// follows reloads the list, clears the selection and shows the new
						// records.
						recordHistory(selectedChannels, sourceType);
						AppContext.getInstance().getHistoryLayout().refresh(sourceType);		/* 通知历史记录列表刷新 */
					}
					else
					{
						Toast.makeText(context, R.string.home_select_chn, Toast.LENGTH_SHORT).show();
					}
					break;
			}
		}
		
	}
	
	/**
	 * Builds each row from the history record at that position, ticking it if the same device and
	 * channel are in selectedChannels.
	 */
	private class HistoryAdapter extends BaseAdapter
	{
		@Override
		public int getCount() 
		{
			return historyRecords.size();
		}

		@Override
		public Object getItem(int position) 
		{
			return historyRecords.get(position);
		}

		@Override
		public long getItemId(int position) 
		{
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) 
		{
			// Each call inflates a new cell, so a row whose device is not found below is the bare
			// layout with no labels filled in.
			convertView = LayoutInflater.from(context).inflate(R.layout.layout_home_historylist_cell, null);
			
			/* 得到DeviceConfig-channel */
			int masterId = historyRecords.get(position).getDeviceId();
			int channelNo = historyRecords.get(position).getChannelNo();
			String timeStr = historyRecords.get(position).getTime();
			historyRecords.get(position).getUuid();
			
			/* 得到DeviceConfig */
			DeviceConfig deviceConfig = DeviceInfoDbManager.findDeviceById(masterId);
			if(deviceConfig != null)
			{
				/* 根据DeviceConfig-channel双条件创建ChannelInfo */
				ChannelInfo channelInfo = new ChannelInfo();
				channelInfo.setDevice(deviceConfig);
				channelInfo.setChannelNo(channelNo);
				
				boolean selectFlag = false;
				for(int i=0;i<selectedChannels.size();i++)
				{
					ChannelInfo tempChannelInfo = selectedChannels.get(i);
					if(tempChannelInfo != null && tempChannelInfo.getDevice() != null && channelInfo != null && channelInfo.getDevice() != null && tempChannelInfo.getDevice().getDeviceId().equals(channelInfo.getDevice().getDeviceId()))
					{
						if(channelInfo.getChannelNo() == tempChannelInfo.getChannelNo())
						{
							selectFlag = true;
						}
					}
				}
				
				ImageView mainImgView = (ImageView)convertView.findViewById(R.id.home_historylist_cell_img);
				// The default picture stays unless a thumbnail file exists at the path built
				// below.
				mainImgView.setImageResource(R.drawable.home_dev_pic);
				
				if(channelInfo != null && channelInfo.getDevice() != null)
				{
					String imageURL = "";
					// Source type 0 names thumbnails by device UUID and type 1 by numeric device
					// id; for any other type the path stays empty.
					if(sourceType == 0)
					{
						imageURL = ThumbnailStorage.buildNamedThumbnailPath(channelInfo.getDevice().getUuid(), channelInfo.getChannelNo());
					}
					else if(sourceType == 1)
					{
						imageURL = ThumbnailStorage.buildSizedThumbnailPath(HandlerUtils.parseInt(channelInfo.getDevice().getDeviceId(),-1), channelInfo.getChannelNo());
					}
					File file = new File(imageURL); 
					if(file.exists()) 	
					{
						mainImgView.setImageBitmap(BitmapLoader.loadBitmap(imageURL, (Activity)context));
					}
					
					TextView txtLabel = (TextView)convertView.findViewById(R.id.home_historylist_cell_txtlabel);
					TextView detailLabel = (TextView)convertView.findViewById(R.id.home_historylist_cell_detaillabel);
					TextView chnLabel = (TextView)convertView.findViewById(R.id.home_historylist_cell_chnlabel);
					TextView timeLabel = (TextView)convertView.findViewById(R.id.home_historylist_cell_timelabel);
					txtLabel.setText(deviceConfig.getMac());
					
					// The detail line depends on device type: 0 shows the model, 1 the UUID, 2 the
					// domain, and any other type leaves the layout's own text.
					if(deviceConfig.getDeviceType() == 0)
					{
						detailLabel.setText(deviceConfig.getModel());
					}
					else if(deviceConfig.getDeviceType() == 1)
					{
						detailLabel.setText(deviceConfig.getUuid());
					}
					else if(deviceConfig.getDeviceType() == 2)
					{
						detailLabel.setText(deviceConfig.getDomain());
					}
					chnLabel.setText(context.getString(R.string.home_chn) + " " + channelNo);
					// Relies on the time format from recordHistory; a stored time shorter than 11
					// characters makes substring throw StringIndexOutOfBoundsException.
					timeLabel.setText(timeStr.substring(11));
					
					ImageView selectImg = (ImageView)convertView.findViewById(R.id.home_historylist_cell_select_img);
					if(selectFlag)
					{
						selectImg.setImageResource(R.drawable.home_channel_checked);
					}
					else
					{
						selectImg.setImageResource(R.drawable.home_channel_unchecked);
					}
				}
			}
			
			
			return convertView;
		}
		
	}
}
