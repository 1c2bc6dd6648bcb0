/*
 * Backs a list of alarm events, where each row shows device name, formatted time, channel, type
 * icon and unread and flag markers. Each row sits in a horizontal scroll view that can slide to
 * expose share, flag and delete buttons. getView binds a row and puts one tag map (device serial,
 * alarm time, position, media key, local picture name, holder) on the three buttons and the
 * content area, and the shared click listener reads that map back. Network and local-store work
 * runs on worker threads or an AsyncTask, while list changes go through the handler's message
 * codes. The last constructed adapter is kept in a static field for other screens.
 */
package com.valbevan.vssmobile.adapter;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.valbevan.anniview.R;
import com.valbevan.vssmobile.database.EventDbManager;
import com.valbevan.vssmobile.device.DeviceManager;
import com.valbevan.vssmobile.event.EventActivity;
import com.valbevan.vssmobile.event.EventImages;
import com.valbevan.vssmobile.model.ActionType;
import com.valbevan.vssmobile.model.AlarmEvent;
import com.valbevan.vssmobile.model.DeviceConfig;
import com.valbevan.vssmobile.push.EventDetailActivity;
import com.valbevan.vssmobile.s3.DynamoDBManager;
import com.valbevan.vssmobile.server.RemoteApi;
import com.valbevan.vssmobile.common.ToastUtils;
import com.valbevan.vssmobile.utils.AppConfig;
import com.valbevan.vssmobile.utils.Analytics;
import com.valbevan.vssmobile.utils.DateUtils;
import com.valbevan.vssmobile.utils.HandlerUtils;
import com.valbevan.vssmobile.utils.MyScrollView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class EventListAdapter extends BaseAdapter
{
	/**
	 * The caller's list is cast, not copied, so the caller and this adapter share and change the
	 * same instance.
	 */
	private ArrayList<AlarmEvent> items ;
	private Context context ;
	
	/**
	 * Message codes for the handler. None refreshes and may show the empty view, first hands the
	 * list to the activity, and second moves flagged events to the top. Third rebinds one row,
	 * fourth inserts an event at the top, and fifth closes the selected row.
	 */
	private final int codeNone = 0 ;
	private final int codeFirst = 1 ;
	private final int codeSecond = 2 ;
	private final int codeThird = 3 ;
	private final int codeFourth = 4 ;
	private final int codeFifth = 5 ;
	
	/**
	 * Width given to each row's content area, so the action buttons lie past it and show only when
	 * the row is scrolled.
	 */
	private int itemWidth ;

	/**
	 * Scroll view that last got a touch release; used to close that row when another row is
	 * released or tapped.
	 */
	public View selectedView ;
	
	/**
	 * Overwritten by every constructor call, so getInstance returns the most recently created
	 * adapter, or null before any exists.
	 */
	private static EventListAdapter instance ;
	
	/**
	 * Caches a row's child views and is stored as the row's tag, so recycled rows skip the
	 * lookups.
	 */
	static class ViewHolder
	{
		private ImageView unreadIcon ;
		private TextView deviceNameView ;
		private TextView channelView ;
		private TextView timeView ;
		private ImageView flagIcon ;
		private LinearLayout contentLayout ;
		private ImageView typeIcon ;
		
		public MyScrollView scrollView ;
		
		public View actionView ;
		public Button shareButton ;
		public Button flagButton ;
		public Button deleteButton ;
	}
	
	private EventDbManager database ;
	
	public EventListAdapter(Context context, List<AlarmEvent> items, int itemWidth)
	{
		this.context = context ;
		instance = this ;
		this.database = EventDbManager.getInstance(context) ;
		this.items = (ArrayList<AlarmEvent>) items ;
		this.itemWidth = itemWidth ;
	}
	
	public static EventListAdapter getInstance()
	{
		return instance ;
	}
	
	@Override
	public int getCount()
	{
		return this.items.size();
	}

	@Override
	public Object getItem(int position)
	{
		return this.items.get(position) ;
	}

	@Override
	public long getItemId(int position)
	{
		return position ;
	}

	/**
	 * Reuses convertView's holder when one is given; otherwise it inflates and wires a new row.
	 * Any exception while binding is printed, and the row is returned partly filled.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		AlarmEvent event = items.get(position) ;
		ViewHolder viewHolder = null ;
		
		if( convertView == null )
		{
			convertView = LayoutInflater.from(context).inflate(R.layout.item_list, null) ;
			viewHolder = new ViewHolder() ;
			
			viewHolder.scrollView = (MyScrollView) convertView.findViewById(R.id.hsv) ;
			
			viewHolder.actionView = convertView.findViewById(R.id.ll_action);
			viewHolder.shareButton = (Button) convertView.findViewById(R.id.button1) ;
			viewHolder.flagButton = (Button) convertView.findViewById(R.id.button2) ;
			viewHolder.deleteButton = (Button) convertView.findViewById(R.id.button3) ;
			
			viewHolder.unreadIcon = (ImageView) convertView.findViewById(R.id.layout_unread_message_cell_layout) ;
			viewHolder.deviceNameView = (TextView) convertView.findViewById(R.id.event_itme_device_name) ;
			viewHolder.channelView = (TextView) convertView.findViewById(R.id.event_item_channel) ;
			viewHolder.timeView = (TextView) convertView.findViewById(R.id.event_item_time) ;
			viewHolder.flagIcon = (ImageView) convertView.findViewById(R.id.layout_unflag_message_cell_layout1) ;
			viewHolder.typeIcon = (ImageView) convertView.findViewById(R.id.event_alarmtype) ;
			
			viewHolder.contentLayout = (LinearLayout) convertView.findViewById(R.id.ll_content);
			// Forcing the content to the list width is what pushes the action area out of view
			// until the row scrolls.
			viewHolder.contentLayout.getLayoutParams().width = itemWidth ;
			
			convertView.setTag(viewHolder) ;
		}
		else
		{
			viewHolder = (ViewHolder) convertView.getTag() ;
		}
		
		String deviceName = "";
		String alarmTime = "";
		String cmdType = "" ;
		String pic_local = "" ;
		
		try
		{
			deviceName = event.getDeviceName() ;
			alarmTime = event.getAlarmTime() ;
			
			viewHolder.deviceNameView.setText(deviceName);
			String dateFormat = DateUtils.formatTime(alarmTime) ;
			viewHolder.timeView.setText(dateFormat);
		
			bindItem(event, viewHolder) ;
			
			cmdType = event.getCmdType();
			int cmd = HandlerUtils.parseInt(cmdType, 0) ;
			setTypeIcon(cmd, viewHolder) ;
			
			// The local picture name is the media key plus the index of the last picture, with
			// colons made underscores. For example, key "a:b" with 3 pictures gives "a_b_2.jpeg".
			// A count of 0 or unparsable text gives the suffix -1.
			int number = HandlerUtils.parseInt(event.getPictureCount(), 0) ;
			String pic_temp = event.getMediaKey() + "_" + ( number - 1 );
			pic_local = pic_temp.replace(":", "_") + ".jpeg" ;
			
			// One map is shared by the three buttons and the content area. Position is stored as a
			// string and is the row's position at bind time.
			Map<String, Object> tag = new HashMap<String, Object>() ;
			tag.put("DeviceName", deviceName) ;
			tag.put("devicesn", event.getDeviceSn()) ;
			tag.put("alarmtime", event.getAlarmTime()) ;
			tag.put("position", String.valueOf(position)) ;
			tag.put("pic_local", pic_local) ;
			tag.put("mediakey", event.getMediaKey()) ;
			tag.put("p2pType", event.getP2pType() + "") ;
			tag.put("viewHolder", viewHolder) ;
			
			viewHolder.flagButton.setTag(tag) ;
			viewHolder.deleteButton.setTag(tag) ;
			viewHolder.shareButton.setTag(tag) ;
			viewHolder.contentLayout.setTag(tag);
			
			viewHolder.flagButton.setOnClickListener(clickListener) ;
			viewHolder.deleteButton.setOnClickListener(clickListener) ;
			viewHolder.shareButton.setOnClickListener(clickListener) ;
			viewHolder.contentLayout.setOnClickListener(clickListener);
			
			// A new listener is set on every bind; it finds the holder through the touched view's
			// tag.
			viewHolder.scrollView.setOnTouchListener(new ScrollTouchListener()) ;
		}
		catch(Exception e)
		{
			e.printStackTrace() ;
		}
		
		return convertView ;
	}
	
	/**
	 * The event goes through the handler instead of changing the list directly, so the insertion
	 * at index 0 and the refresh run on the handler's thread. Null is ignored.
	 */
	public void addItem(AlarmEvent event)
	{
		if( event != null )
		{
			Message msg = new Message() ;
			msg.obj = event ;
			msg.what = codeFourth ;
			handler.sendMessage(msg) ;
		}
	}
	
	public void resetScroll()
	{
		handler.sendEmptyMessage(codeFifth) ;
	}
	
	/**
	 * Maps a parsed command type to an icon, and several codes share one icon. Unparsable text
	 * parses to 0 and shows the first case's icon, while any unlisted code gets the unknown icon.
	 */
	private void setTypeIcon(int cmd, ViewHolder holder)
	{
		switch(cmd)
		{
			case 0:
				holder.typeIcon.setImageDrawable(this.context.getResources()
						.getDrawable(R.drawable.text_push));
				break;
			case 1:
				holder.typeIcon.setImageDrawable(this.context.getResources()
						.getDrawable(R.drawable.screen4));
				break;
			case 257:
			case 262:
			case 263:
				holder.typeIcon.setImageDrawable(this.context.getResources()
						.getDrawable(R.drawable.screen6));
				break;
			case 258:
				holder.typeIcon.setImageDrawable(this.context.getResources()
						.getDrawable(R.drawable.screen7));
				break;
			case 259:
				holder.typeIcon.setImageDrawable(this.context.getResources()
						.getDrawable(R.drawable.screen8));
				break;
			case 260:
			case 261:
				holder.typeIcon.setImageDrawable(this.context.getResources()
						.getDrawable(R.drawable.screen5));
				break;
			case 264:
			case 2304:
			case 2305:
			case 2306:
			case 2307:
			case 2308:
			case 2309:
				holder.typeIcon.setImageResource(R.drawable.sceen10) ;
				break;
			case 288:
				holder.typeIcon.setImageResource(R.drawable.sceen9) ;
				break;
			case 289:
			case 768:
			case 769:
			case 770:
			case 771:
			case 772:
			case 773:
			case 774:
			case 775:
			case 776:
			case 777:
			case 784:
			case 786:
				holder.typeIcon.setImageDrawable(this.context.getResources()
						.getDrawable(R.drawable.screen2));
				break;
			case 513:
				holder.typeIcon.setImageDrawable(this.context.getResources()
						.getDrawable(R.drawable.screen1));
				break;
			default:
				holder.typeIcon.setImageResource(R.drawable.unknown) ;
				break;
		}
	}
	
	/**
	 * A status of "0" means unread, and an alarm level of 100 or more means flagged.
	 */
	private void bindItem(AlarmEvent event, ViewHolder holder)
	{
		String cmdType = event.getCmdType();
		int cmd = HandlerUtils.parseInt(cmdType, 0);
		
		// set icon unread status or not
		if (event.getStatus().equals("0")) {
			// this message hasn't been read, unread flag icon display
			holder.unreadIcon.setVisibility(View.VISIBLE);
		} else {
			// this message has been read, unread flag icon disappeared
			holder.unreadIcon.setVisibility(View.INVISIBLE);
		}

		// set icon flag status or not
		if (HandlerUtils.parseInt(event.getAlarmLevel(), 0) < 100) {
			// this message has not been flagged
			holder.flagButton.setText(R.string.message_item_flag);
			holder.flagIcon.setVisibility(View.INVISIBLE);
		} else {
			// this message has been flagged
			// show the device's current name
			String uuid = event.getDeviceSn();
			// For flagged events, the device is looked up by serial. If it is still listed and its
			// name has changed, the row, the event and the stored record are all updated.
			DeviceConfig currDevice = DeviceManager.getInstance().getDeviceByUuid(uuid) ;
			// The current name is read with getMac. A device that is no longer found leaves the
			// row's name as stored.
			String currDeviceName = currDevice == null ? null : currDevice.getMac() ;
			if( currDeviceName != null && !currDeviceName.equals(event.getDeviceName()) )
			{
				holder.deviceNameView.setText(currDeviceName);
				event.setDeviceName(currDeviceName) ;
				// 并且要更新本地缓存里的
				database.updateEvent(event.getMediaKey() , "deviceName" , currDeviceName);
			}
			holder.flagButton.setText(R.string.message_item_flag_cancel);
			holder.flagIcon.setVisibility(View.VISIBLE);
			holder.flagIcon.setImageResource(R.drawable.event_cell_flag);
		}

		String channelStr = event.getChannel() ;
		String channel = "" ;
		// An empty or "-1" channel shows the free label. Otherwise the stored zero-based channel
		// is shown one-based, so "0" shows as 1.
		if( channelStr.equals("") || channelStr.equals("-1") )
		{
			channel = this.context.getString(R.string.event_channel_free) ;
		}
		else
			channel = "" + ( HandlerUtils.parseInt(event.getChannel(), 0 ) + 1 );
		
		holder.channelView.setText(channel);
		
		// For codes 260 and 261, the channel text is rebuilt from data.channelMask in the push
		// JSON, whose set bits name the channels.
		if (cmd == 260
				|| cmd == 261) 
		{
			String jPush = event.getPushContent() ;
		
			try
			{	
				JSONObject jObject = new JSONObject(jPush) ;
				String strData = jObject.getString("data") ;
				
				if( strData != null )
				{
					jObject = new JSONObject(strData) ;
					int dec = HandlerUtils.parseInt(jObject.getString("channelMask"), 0) ;
					// The binary text is reversed so that index i is bit i. For example, mask 5
					// gives "101": bits 0 and 2 are set, producing "1, 3". The last index is the
					// highest set bit, so no comma trails.
					String binary = Integer.toBinaryString(dec) ;
					StringBuffer sb = new StringBuffer() ;
					
					if( binary.length() > 0 )
					{
						StringBuffer reverseBinary = new StringBuffer(binary) ;
						binary = new String(reverseBinary.reverse().toString()) ;
						
						// list every channel whose bit is set, starting from 1
						for( int i = 0 ; i < binary.length() ; i++ )
						{
							if( !binary.substring(i, i + 1).equals("0") )
							{
								if( i == binary.length() - 1 )
									sb.append( i + 1 ) ;
								else
									sb.append( i + 1 + ", " ) ;
							}
						}
					}
					
					channel = new String(sb) ;
					
					// A mask of 0, or unparsable text, sets no bits, so the free label is shown.
					if( channel.equals("") )
					{
						channel = this.context.getString(R.string.event_channel_free) ;
					}
					
					holder.channelView.setText(channel);
				}
			}
			catch(Exception e)
			{
				// On any JSON failure, the channel text set above stays.
				e.printStackTrace() ;
			}
		}
	}
	
	// handle single view's onclick
	private View.OnClickListener clickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			// Every clickable view carries the map set in getView. pos is the row position at bind
			// time and indexes items directly.
			Map<String, Object> map = (Map<String, Object>) v.getTag() ;
			
			ViewHolder viewHolder = (ViewHolder) map.get("viewHolder") ;
			if( viewHolder == null )
				return ;
			
			String pic_local = (String) map.get("pic_local");
			String position = (String) map.get("position") ;
			final int pos = HandlerUtils.parseInt(position, 0) ;
			
			final String devicesn = (String) map.get("devicesn") ;
			final String alarmtime = (String) map.get("alarmtime") ;
			
			int ID = v.getId();
			switch (ID) {
			// Share closes the row and builds a remote path from the media key, the last picture
			// index and the picture suffix. For example, key "k" with 2 pictures gives "k_1" plus
			// the suffix. With no pictures the path stays empty. Both paths go to the share call.
			case R.id.button1:
			{
				if( viewHolder != null )
					viewHolder.scrollView.smoothScrollTo(0, 0) ;
				
				Analytics.track(ActionType.MEDIA_SHARE) ;
				
				String path = "" ;
				AlarmEvent alarmItem = items.get(pos);
				int pictureCount = HandlerUtils.toInt((Object)alarmItem.getPictureCount(), 0) ;
				if( pictureCount != 0 )
				{
					String imageKey = alarmItem.getMediaKey();
					int count = pictureCount -1 ;
					imageKey += "_" + count ;
					path = imageKey + alarmItem.getPictureSuffix() ;
				}
				
				String type = alarmItem.getCmdType() ;
				int cmd = HandlerUtils.parseInt(type, 0) ;
				type = AlarmEvent.getTypeName(context, cmd) ;
				String localPath = EventImages.resolvePath(pic_local) ;
				EventActivity.shareEvent(context, type, localPath, path) ;
				
				break ;
			}
			case R.id.button2:
			{
				if( viewHolder != null )
					viewHolder.scrollView.smoothScrollTo(0, 0);
				
				Analytics.track(ActionType.EVENT_SELECT) ;
				final AlarmEvent flagItem = items.get(pos);
				// Flag toggling runs on a worker thread. It adds or subtracts 100 from the alarm
				// level, remotely first and then locally; the list itself is changed on the UI
				// thread. When flagging, the item is inserted at 0 and its old entry, wherever it
				// now stands, is removed. When unflagging, the local record is deleted, and the
				// item is either handed back to the activity or dropped from the list before the
				// flagged events are re-sorted.
				new Thread(){
					public void run() {
						Message msg = new Message();
						msg.what = codeNone ;
						// A level of 100 or above is the flagged state, so toggling shifts by 100:
						// level 3 becomes 103 when flagged, and 103 goes back to 3 when unflagged.
						int alarmAlvel = HandlerUtils.toInt((Object)flagItem.getAlarmLevel(), 0) ;
						if (alarmAlvel < 100) {
							DynamoDBManager.updateAlarmLevel(devicesn, alarmtime,
									alarmAlvel + 100);
							flagItem.setAlarmLevel(alarmAlvel + 100 + "");
							handler.post(new Runnable() {
								public void run() {
									// For example, with the event at index 4, adding at 0 moves
									// the old copy to 5, and lastIndexOf removes that one.
									items.add(0, flagItem);
									items.remove(items.lastIndexOf(flagItem));
								}
							});
							database.saveEvent(flagItem);
						} else {
							DynamoDBManager.updateAlarmLevel(devicesn, alarmtime,
									alarmAlvel - 100);
							flagItem.setAlarmLevel(alarmAlvel - 100 + "");
							database.deleteEventsByKey(flagItem.getMediaKey());
							if (EventActivity.getInstance().containsEvent(flagItem.getMediaKey())) {
								handler.sendEmptyMessage(codeFirst);
							} else {
								handler.post(new Runnable() {
									public void run() {
										if (items.size() > 0){
											items.remove(flagItem);
										}
									}
								});
							}
						
							handler.sendEmptyMessage(codeSecond);
						}
						
						// Queued after the list changes posted above, so the empty-view check and
						// refresh see the updated list.
						handler.sendEmptyMessage(codeNone);
						
						Map<String, Object> map = new HashMap<String, Object>() ;
						map.put("alarmAlvel", HandlerUtils.parseInt(flagItem.getAlarmLevel(), 0)) ;
						map.put("viewHolder", viewHolder) ;
						msg.obj = map ;
						HandlerUtils.sendMessage(flagHandler, msg) ;
					}
				}.start();
				
				break ;
			}
			// Delete removes the cloud record, then the local record, off the UI thread behind a
			// progress dialog. The list and the cached picture change only afterwards, in
			// onPostExecute.
			case R.id.button3:
			{
				viewHolder.scrollView.smoothScrollTo(0, 0);	
			
				// delete this item from local database and the cloud database
				final String srcDevSn = (String) map.get("devicesn");
				final String date = (String) map.get("alarmtime");
				final Dialog dialog = ToastUtils.createProgressDialog(context, R.string.message_item_deleting);

				final String mediaKey = (String) map.get("mediakey");
				final AlarmEvent deleteItem = items.get(pos);
				String p2p = (String) map.get("p2pType");
				HandlerUtils.parseInt(p2p, 0) ;
				
				new AsyncTask<Void, Void, Void>() 
				{

					@Override
					protected void onPreExecute()
					{
						dialog.show() ;
					}

					@Override
					protected Void doInBackground(Void... params)
					{
						return deleteInBackground(params) ;
					}

					@Override
					protected void onPostExecute(Void result)
					{
						onDeleted(result) ;
					}
					
					protected Void deleteInBackground(Void... params)
					{
						// The cloud record is keyed by alarm time and device serial; the local one
						// by media key.
						DynamoDBManager.deleteItem(date, srcDevSn);
						database.deleteEventsByKey(mediaKey);
						return null ;
					}
					
					protected void onDeleted(Void result)
					{
						dialog.dismiss() ;
						Toast.makeText(context, R.string.toast_delete_success,
								Toast.LENGTH_SHORT).show();
											
						// The list may have changed since this row was bound, so the event itself
						// is removed, not what now stands at pos.
						items.remove(deleteItem) ;
							
						notifyDataSetChanged();
						
						// The row's cached picture file is deleted after the list update, if it
						// exists.
						String temp = EventImages.resolvePath(pic_local) ;
						File file = new File(temp) ;
						if( file.exists() )
							file.delete() ;
					}
					
				}.execute() ;
				
				break;
			}
			// A tap on the content first closes this row if it is open, or else the previously
			// selected row if that one is open. The detail screen opens only when neither is open.
			case R.id.ll_content:
			{
				if( viewHolder.scrollView.getScrollOffset() > 0 )
				{
					viewHolder.scrollView.smoothScrollTo(0, 0) ;
					return ;
				}
				else
				{
					if( selectedView != null && selectedView != v)
					{
						ViewHolder lastHolder = (ViewHolder) selectedView.getTag() ;
						if( lastHolder != null && lastHolder.scrollView.getScrollOffset() > 0 )
						{
							lastHolder.scrollView.smoothScrollTo(0, 0) ;
							return ;
						}
					}
					
					onItemOpen(pos, items) ;
				}
				break ;
			}
			default:
				break ;
			}
			
			// Runs after any click that did not return early. The threaded flag and delete work
			// refresh again when they finish.
			notifyDataSetInvalidated();
			notifyDataSetChanged();
		}
	} ;
	
	/**
	 * Bound to the thread that created the adapter, so every list change made here happens on that
	 * thread.
	 */
	private Handler handler = new Handler()
	{
		public void handleMessage(Message msg)
		{
			switch(msg.what)
			{
				case codeNone:
					// An empty list makes the activity show its empty view before the refresh.
					if (items.size() == 0)
					{
						EventActivity.getInstance().showEmptyView();
					}					
					notifyDataSetChanged() ;
					break ;
				case codeFirst:
					if (items.size() > 0){
						EventActivity.getInstance().updateEvents(items);
					}			
					notifyDataSetChanged() ;
					break ;
				case codeSecond:
				{
					// move flagged events to the top of the list
					ArrayList<AlarmEvent> list =(ArrayList<AlarmEvent>) items.clone() ;
					for( int i = 0 ; i < list.size() ; i++ )
					{
						AlarmEvent event = list.get(i) ;
						int current = HandlerUtils.toInt((Object)event.getAlarmLevel(), 0) ;
						if( current >= 100 )
						{
							items.remove(i) ;
							items.add(0, event) ;
						}
					}
					
					notifyDataSetChanged() ;
					break ;
				}
				case codeThird:
				{
					// Expects a map holding the event under "event" and the row holder under
					// "viewHolder".
					Map<String, Object> map = (Map<String, Object>) msg.obj ;
					AlarmEvent event = (AlarmEvent) map.get("event") ;
					ViewHolder holder = (ViewHolder) map.get("viewHolder") ;
					
					bindItem(event, holder) ;
					
					String cmdType = event.getCmdType() ;
					int cmd = HandlerUtils.parseInt(cmdType, 0) ;
					setTypeIcon(cmd, holder) ;
					
					break ;
				}
				case codeFourth:
				{
					AlarmEvent item = (AlarmEvent) msg.obj ;
					items.add(0, item) ;
					notifyDataSetChanged() ;
					break ;
				}
				case codeFifth:
				{
					// Closes the selected row only if it is scrolled open.
					if( selectedView != null )
					{
						ViewHolder holder = (ViewHolder) selectedView.getTag() ;
						if( holder != null && holder.scrollView.getScrollOffset() > 0 )
							holder.scrollView.smoothScrollTo(0, 0) ;
					}
					
					break ;
				}
				default:
					break ;
			}
		}
	} ;
	
	/**
	 * Marks an unread event read in memory at once, then updates the remote side and the local
	 * store on a worker thread. p2pType 1 uses the remote API. Any other type updates the cloud
	 * status and lowers the app-wide unread count. Read events skip straight to the detail screen.
	 */
	private void onItemOpen(int position, List<AlarmEvent> mAlarmItems)
	{
		AlarmEvent item = mAlarmItems.get(position) ;
		
		final String uuid = item.getDeviceSn();
		final String time = item.getAlarmTime();
		final int type = item.getP2pType() ;
		final String mediakey = item.getMediaKey();
		
		// mark an unread event as read
		if (item.getStatus().equals("0")) 
		{
			item.setStatus("1");
			
			new Thread()
			{
				public void run()
				{
					if (type == 1)
					{
						RemoteApi.markMessageRead(mediakey, "", AppConfig.serverToken);	
						database.updateEvent(mediakey, "status", "1");
					}
					else
					{
						DynamoDBManager.updateStatus(uuid, time);
						database.updateEvent(mediakey, "status", "1");
						AppConfig.unreadCount--;
					}
				}
				
			}.start() ;
		}
		
		// go detail info activity
		Intent intent = new Intent(context, EventDetailActivity.class);
		// Only the list position is passed to the detail screen.
		intent.putExtra("position", position);
		context.startActivity(intent);
		notifyDataSetChanged();
	}
	
	/**
	 * On release, snaps the row's scroll view shut or fully open depending on where it was left,
	 * and closes the previously selected row if it differs. Touches are ignored while the activity
	 * reports it is scrolling.
	 */
	private class ScrollTouchListener implements View.OnTouchListener
	{
		@Override
		public boolean onTouch(View v, MotionEvent event)
		{
			ViewHolder holder = (ViewHolder) v.getTag() ;
			if( holder == null )
				return false ;
			
			int width = holder.actionView.getWidth() ;

			if( EventActivity.getInstance().getIsScroll() )
				return false ;
			
			switch (event.getAction())
			{
				case MotionEvent.ACTION_DOWN : 
				{
					
					break ;
				}
				case MotionEvent.ACTION_UP : 
				{
				
					int sx = holder.scrollView.getScrollOffset() ;
					if (selectedView != v && selectedView != null)
					{
						ViewHolder lastHolder = (ViewHolder) selectedView.getTag() ;
						if (lastHolder.scrollView.getScrollOffset() > 0)
						{
							lastHolder.scrollView.smoothScrollTo(0, 0);
						}				
					}
					
					// whether the scroll view should restore to left edge.
					selectedView = v ;
					int scrollX = holder.scrollView.getScrollX() ;
					// The row snaps by a third of the action width. For example, with a 300 px
					// action area, a release at scrollX 99 snaps back to 0, and one at 100 or more
					// opens to 300.
					if (scrollX < width / 3)
					{
						if( scrollX < width / 3 )
						{
							if( sx != 0 )
								holder.scrollView.smoothScrollTo(0, 0) ;
							
							holder.scrollView.smoothScrollTo(0, 0) ;
						}
						
						holder.scrollView.smoothScrollTo(0, 0);				
					}
					else
					{
						holder.scrollView.smoothScrollTo(width, 0);						
					}					
					
					// Returning true consumes the release; other actions return false so the
					// scroll view still handles them.
					return true ;
				}
				default:
					break ;
			}
			
			return false ;
		}
	}
	
	/**
	 * Returns the live backing list, not a copy.
	 */
	public ArrayList<AlarmEvent> getItems()
	{
		return items ;
	}
	
	/**
	 * handle flag or unflag event.
	 */
	private Handler flagHandler = new Handler()
	{
		@SuppressWarnings("unchecked")
		public void handleMessage(Message msg)
		{
			// Only codeNone messages redraw the holder's flag button and icon. The level defaults
			// to "0" when the map lacks the "alarmlevel" key, and under 100 shows the flag action
			// with the icon hidden. Every message refreshes the list.
			if( msg.what == codeNone )
			{
				HashMap<String, Object> map = (HashMap<String, Object>) msg.obj ;
						
				ViewHolder holder = (ViewHolder) map.get("viewHolder") ;
				String alarmLevel = "0";
				if( map.containsKey("alarmlevel") )
					alarmLevel = (String) map.get("alarmlevel") ;
				
				if( holder != null )
				{
					if( HandlerUtils.toInt((Object)alarmLevel, 0) < 100 )
					{
						holder.flagButton.setText(R.string.message_item_flag);
						holder.flagIcon.setVisibility(View.INVISIBLE);
					}
					else
					{
						holder.flagButton.setText(R.string.message_item_flag_cancel);
						holder.flagIcon.setVisibility(View.VISIBLE);
						holder.flagIcon.setImageResource(R.drawable.event_cell_flag);
					}
				}	
			}
			
			notifyDataSetInvalidated();
			notifyDataSetChanged();
		}
	} ;
}
