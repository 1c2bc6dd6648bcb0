/*
 * Shows the local album as a list of folders, each with a collapsible thumbnail grid, plus a
 * full-screen Gallery for browsing, deleting, sharing or saving single images. All three adapters
 * read their data from the AlbumManager singleton on every call, so after AlbumManager changes a
 * notifyDataSetChanged is enough to refresh them. currentPath and selectedIndex are written by
 * grid taps and by Gallery selection, and the bottom-menu actions then act on currentPath. Choice
 * mode instead collects tapped paths into selectedPaths for a batch delete. onCreate builds the
 * views first, then queues adapter creation, then registers refreshHandler so AlbumManager can
 * request redraws.
 */
package com.valbevan.vssmobile.media;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.Image;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.valbevan.anniview.R;
import com.valbevan.vssmobile.BaseActivity;
import com.valbevan.vssmobile.common.ToastUtils;
import com.valbevan.vssmobile.media.loader.ImageLoader;
import com.valbevan.vssmobile.media.loader.ImageLoader.ImageLoaderQueueType;
import com.valbevan.vssmobile.utils.BitmapLoader;
import com.valbevan.vssmobile.utils.HandlerUtils;
import com.valbevan.vssmobile.utils.Logger;
import com.valbevan.vssmobile.utils.MediaPlayer;
import com.valbevan.vssmobile.view.DeviceUINavigationBar;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

@SuppressLint("ResourceAsColor")
public class LocalAlbumActivity extends BaseActivity {

	boolean galleryShown = false;
	/**
	 * Position last reported by the Gallery, or -1 when nothing is selected; after a single delete
	 * it picks which file becomes current.
	 */
	int selectedIndex = -1;
	View galleryView = null;
	Gallery gallery = null;
	GalleryAdapter galleryAdapter = null;
	ListView listView = null;
	FolderListAdapter folderAdapter = null;
	ImageButton deleteButton = null;
	ImageButton shareButton = null;
	ImageButton saveButton = null;
	private DeviceUINavigationBar navigationBar = null;
	private List<String> selectedPaths = new ArrayList<String>();
	private LinearLayout deleteBar;
	/**
	 * When true, grid taps toggle selection instead of opening an item, and every grid cell shows
	 * its check icon.
	 */
	private boolean choiceMode;
	LinearLayout bottomMenu;

	/**
	 * Path that the delete, share and save buttons act on; it is set by grid taps and by Gallery
	 * selection.
	 */
	String currentPath = null;
	List<String> allPaths = new ArrayList<String>();

	private Context context;
	private Dialog loadingDialog = null;
	private int screenWidth = 0;
	private int screenHeight = 0;
	/**
	 * Result codes compared against resultCode, not requestCode, in onActivityResult.
	 */
	private final int resultPlayback = 1;
	private final int resultChanged = 2;
	/**
	 * Gallery index to reselect after a single delete; -1 means leave the Gallery once the delete
	 * is done.
	 */
	private int pendingSelection = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.activity_localalbum);

		// 初始化ShareSDK
		ShareSDK.initSDK(context);

		// Views must exist before loadAlbums, because loadHandler attaches the adapters to gallery
		// and listView.
		initViews();

		// 加载相册图片
		loadAlbums();

		// 注册刷新
		AlbumManager.getInstance(context).setRefreshHandler(refreshHandler);
	}

	/**
	 * 初始化界面控件
	 */
	private void initViews() {
		// 初始化控件
		navigationBar = (DeviceUINavigationBar) findViewById(R.id.navigation_localalbum);
		gallery = (Gallery) findViewById(R.id.localalbum_gallery);
		listView = (ListView) findViewById(R.id.localalbum_listview);
		galleryView = (View) findViewById(R.id.localalbum_gallery_view);
		deleteButton = (ImageButton) findViewById(R.id.localalbum_deleteitem);
		shareButton = (ImageButton) findViewById(R.id.localalbum_share);
		saveButton = (ImageButton) findViewById(R.id.localalbum_savetosystem);

		bottomMenu = (LinearLayout) findViewById(R.id.localalbum_buttom_meun);
		deleteBar = (LinearLayout) findViewById(R.id.localalbum_delete);

		gallery.setOnItemSelectedListener(new GallerySelectionListener());
		deleteButton.setOnClickListener(new BottomMenuClickListener());
		shareButton.setOnClickListener(new BottomMenuClickListener());
		saveButton.setOnClickListener(new BottomMenuClickListener());
		deleteBar.setOnClickListener(new BottomMenuClickListener());

		// The batch-delete bar stays hidden until choice mode is switched on from the navigation
		// bar.
		deleteBar.setVisibility(View.GONE);
		navigationBar.getBtn_left().setOnClickListener(new NavBarClickListener());
		navigationBar.getBtn_right().setOnClickListener(new NavBarClickListener());

		// 默认只显示FolderList列表
		hideGallery();

		// Screen width sets the size of the grid cells in ImageGridAdapter.
		WindowManager wm = this.getWindowManager();
		screenWidth = wm.getDefaultDisplay().getWidth();
		screenHeight = wm.getDefaultDisplay().getHeight();

	}

	/**
	 * 隐藏Gallery
	 */
	private void hideGallery() {
		listView.setVisibility(View.VISIBLE);
		galleryView.setVisibility(View.GONE);
		bottomMenu.setVisibility(View.GONE);
	}

	/**
	 * 加载相册图片
	 */
	private void loadAlbums() {
		// Adapter creation happens in loadHandler when this message is handled, rather than inline
		// here.
		HandlerUtils.sendMessage(loadHandler, 0);
	}

	private Handler loadHandler = new Handler() {
		public void handleMessage(Message msg) {

			// Neither adapter copies any data, since both query AlbumManager on demand, so
			// recreating them simply rebinds the views to the current album state.
			galleryAdapter = new GalleryAdapter(context);
			gallery.setAdapter(galleryAdapter);

			folderAdapter = new FolderListAdapter(context);
			listView.setAdapter(folderAdapter);

			// 关闭Loadding对话框
			if (loadingDialog != null && loadingDialog.isShowing()) {
				loadingDialog.dismiss();
			}
		}
	};

	/**
	 * Back is routed to exitGalleryOrFinish, so it first closes the Gallery and only finishes the
	 * activity from the folder list.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = false;
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			exitGalleryOrFinish();
			handled = true;
		} else {
			handled = super.onKeyDown(keyCode, event);
		}

		return handled;
	}

	/**
	 * Gallery visibility decides the mode; when leaving the Gallery the right nav button comes
	 * back, because opening the Gallery made it invisible.
	 */
	public void exitGalleryOrFinish() {
		if (galleryView.getVisibility() == View.GONE) {
			finish();
		} else {
			folderAdapter.notifyDataSetChanged();
			galleryAdapter.notifyDataSetChanged();
			hideGallery();
			navigationBar.getBtn_right().setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// resultPlayback expects data carrying the image path under "img", and that item is
		// removed through deleteVideo; resultChanged reloads everything from AlbumManager.
		switch (resultCode) {
		case resultPlayback:
			String deletedItem = data.getStringExtra("img");
			// 从文件和集合中删除
			AlbumManager manager = AlbumManager.getInstance(context);
			manager.deleteVideo(deletedItem);
			manager.refreshFolders();
			// 刷新
			folderAdapter.notifyDataSetChanged();
			galleryAdapter.notifyDataSetChanged();
			break;
		case resultChanged:
			// 重载相册和文件
			AlbumManager.getInstance(context).reload();
			folderAdapter.notifyDataSetChanged();
			galleryAdapter.notifyDataSetChanged();
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	};

	/**
	 * AlbumManager posts here to request a redraw; the null checks cover messages that arrive
	 * before loadHandler has created the adapters.
	 */
	public Handler refreshHandler = new Handler() {
		public void handleMessage(Message msg) {
			Logger.i("dev_20180125", "通知刷新");
			if (folderAdapter != null) {
				folderAdapter.notifyDataSetChanged();
				
				Logger.i("dev_20180125", "通知刷新-1");
			}

			if (galleryAdapter != null) {
				galleryAdapter.notifyDataSetChanged();
				
				Logger.i("dev_20180125", "通知刷新-2");

			}
		}
	};

	/**
	 * 分享图片文件(默认显示图片)
	 */
	@SuppressLint("SdCardPath")
	public static void shareImage(Context context, String text, String imgPath) {
		OnekeyShare oks = new OnekeyShare();
		oks.S();
		// 设置分享的文本与图片
		oks.setText(text);
		oks.setTitle(text);
		String sharedFilePath = imgPath;
		// A null or blank path falls through to a text-only share; for a non-blank path, the sheet
		// opens only if the final file exists.
		if (imgPath != null && imgPath.trim().length() > 0) {
			if (imgPath.indexOf(".png") != -1) {
				String[] imgStr = imgPath.split("/");
				// 将PNG转为JPEG临时文件
				sharedFilePath = "/" + imgStr[1] + "/" + imgStr[2] + "/" + imgStr[3] + "/" + imgStr[4] + "/temp/temp.jpeg";
				// 如果存在PNG
				if (new File(imgPath).exists()) {
					Bitmap logoBitMap = BitmapFactory.decodeFile(imgPath);
					File imgFile = new File(sharedFilePath);
					try {
						// If the temp directory is missing, this throws and the exception is
						// caught; mkdirs then creates the directory, and FileOutputStream creates
						// the file.
						imgFile.createNewFile();
					} catch (IOException e) {
						e.printStackTrace();
					}
					if (!imgFile.exists()) {
						imgFile.getParentFile().mkdirs();
					}
					FileOutputStream outStream = null;
					try {
						outStream = new FileOutputStream(imgFile);
						if (outStream != null) {
							// 判断如果bitMap参数不为空，则调用bitMap.compress()方法进行转换
							if (logoBitMap != null) {
								logoBitMap.compress(Bitmap.CompressFormat.JPEG, 100, outStream);
							}
							outStream.flush();
							outStream.close();
						}
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				}
			}
			// When the PNG source was missing, no JPEG was written, so the temp file may not exist
			// and no share sheet opens.
			File image = new File(sharedFilePath);
			if (image != null && image.exists() && image.isFile()) {
				oks.setImagePath(sharedFilePath);
				// 启动分享操作
				oks.show(context);
			}
		} else {
			oks.show(context);
		}
	}

	/**
	 * Gallery项选择监听
	 */
	class GallerySelectionListener implements AdapterView.OnItemSelectedListener {

		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
			// Every Gallery swipe updates the path the bottom menu acts on.
			currentPath = parent.getItemAtPosition(position).toString();
			selectedIndex = position;
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {
			// Android reports no selection when, for example, the Gallery becomes empty, so the
			// view falls back to the folder list.
			currentPath = null;
			selectedIndex = -1;
			galleryShown = false;
			hideGallery();
			galleryAdapter.notifyDataSetChanged();
			folderAdapter.notifyDataSetChanged();
		}

	}

	/**
	 * 文件夹列表项单击监听
	 */
	class FolderItemClickListener implements AdapterView.OnItemClickListener {
		private String folderName = "";
		private List<String> paths;

		FolderItemClickListener(String folderName, List<String> paths) {
			this.folderName = folderName;
			this.paths = paths;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View item, int position, long rowid) {
			// paths is the same list the folder's grid adapter shows, so position maps straight to
			// its path.
			currentPath = paths.get(position);
			if (choiceMode == false) {
				String obj = parent.getItemAtPosition(position).toString();
				// 跳转播放页
				if (new File(currentPath).exists()) {
					// 如果有视频连接，则跳转到播放界面
					String videoPath = AlbumManager.getInstance(context).getVideoPath(currentPath);
					// An image with a non-blank video path opens the player with request code 1,
					// and its outcome returns through onActivityResult.
					if (videoPath.trim().length() > 0) {
						Intent intent = new Intent(LocalAlbumActivity.this, MediaPlayer.class);
						intent.putExtra("videoPath", videoPath);
						intent.putExtra("imgPath", currentPath);
						startActivityForResult(intent, 1);
					} else {
						// 单击后计算item在Galllery项中的偏移索引
						int indexOfPath = galleryAdapter.indexOfPath(currentPath);
						if (indexOfPath != -1) {
							// 检查选定项后是否还存在更多项
							if (AlbumManager.getInstance(context).getImageList().size() > indexOfPath + 1) {
								// pendingSelection is set only when at least one image follows the
								// tapped one; after a delete, that next image slides into the same
								// index, for example index 2 of 5 still exists among the remaining
								// 4; tapping the last image leaves the previous value unchanged.
								pendingSelection = indexOfPath;
							}
							// 显示相册
							galleryView.setVisibility(View.VISIBLE);
							bottomMenu.setVisibility(View.VISIBLE);
							listView.setVisibility(View.GONE);
							navigationBar.getBtn_right().setVisibility(View.INVISIBLE);
							deleteBar.setVisibility(View.GONE);
							galleryShown = true;
							// 调用后将激活Gallery_SelectedItem事件
							gallery.setSelection(indexOfPath, true);
						}
					}
				} else {
					ToastUtils.show(LocalAlbumActivity.this, R.string.alertMsg47);
				}
			} else {
				// The tag is the ViewHolder that ImageGridAdapter stored on the cell; a second tap
				// on a path undoes the first, keeping selectedPaths and selectedFolders in step.
				ViewHolder viewhold = (ViewHolder) item.getTag();
				if (selectedPaths.contains(currentPath)) {
					selectedPaths.remove(currentPath);
					viewhold.checkIcon.setImageResource(R.drawable.check);
					selectedFolders.remove(currentPath);
				} else {
					selectedPaths.add(currentPath);
					selectedFolders.put(currentPath, folderName);
					viewhold.checkIcon.setImageResource(R.drawable.check_c);
				}
				item.refreshDrawableState();
			}
		}

	}

	/**
	 * 文件夹列表适配器
	 */
	class FolderListAdapter extends BaseAdapter {
		Context context;
		HashMap<String, View> folderViews = new HashMap<String, View>();
		HashMap<String, ImageGridAdapter> gridAdapters = new HashMap<String, ImageGridAdapter>();

		FolderListAdapter(Context context) {
			this.context = context;
		}

		@Override
		public int getCount() {
			return AlbumManager.getInstance(this.context).getFolderNames().size();
		}

		@Override
		public Object getItem(int position) {
			return AlbumManager.getInstance(this.context).getFolderNames().get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * 加载相册内容，填充到View的相应GridView中
		 * 
		 * @param v
		 *            父控件，即ViewItem
		 * @param folderName
		 *            文件夹名称
		 */
		public void loadGridForFolder(View v, String folderName, TextView titleView) {
			// Each folder row holds its own GridView of thumbnails.
			GridView gallery = (GridView) v.findViewById(R.id.localalbum_gv);
			// 加载相册的路径列表
			List<String> paths = new ArrayList<String>();
			// The folder map stores each folder's files as one ";"-separated string, so
			// "a.jpg;b.jpg" becomes two paths, and a missing or blank entry gives an empty grid.
			if (AlbumManager.getInstance(this.context).getFolderMap().containsKey(folderName)) {
				String directoys = AlbumManager.getInstance(this.context).getFolderMap().get(folderName);
				if (directoys.trim().length() > 0) {
					String[] pathArray = directoys.split(";");
					if (pathArray.length > 0) {
						for (String p : pathArray) {
							paths.add(p);
						}
					}
				}
			}

			// 绑定列表数据
			if (this.gridAdapters.containsKey(folderName)) {
				ImageGridAdapter adapter = this.gridAdapters.get(folderName);
				adapter.setPaths(paths);
				gallery.setAdapter(adapter);
			} else {
				ImageGridAdapter adapter = new ImageGridAdapter(this.context, folderName, paths);
				this.gridAdapters.put(folderName, adapter);
				gallery.setAdapter(adapter);
			}

			// 为gallery绑定监听器，单击事件显示到Gallery视图
			gallery.setOnItemClickListener(new FolderItemClickListener(folderName, paths));

			// 单击标题使其关联Gallery展开或折叠
			titleView.setTag(R.string.tag_second, gallery);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final String folderName = (String) AlbumManager.getInstance(this.context).getFolderNames().get(position);
			ViewHolder viewhold = null;

			if (convertView == null) {
				viewhold = new ViewHolder();
				convertView = LayoutInflater.from(this.context).inflate(R.layout.locaalbum_listitem_layout, null);
			} else {
				viewhold = (ViewHolder) convertView.getTag();
			}
			// ========加载一行数据========
			// 加载行标题
			TextView titleView = (TextView) convertView.findViewById(R.id.localalbum_listite_title);
			titleView.setVisibility(View.VISIBLE);
			titleView.setText(folderName);
			// 加载行Grid
			loadGridForFolder(convertView, folderName, titleView);
			// 保存状态来描述是收缩的还是展开的
			titleView.setTag(R.string.tag_first, true);
			titleView.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					boolean bCurrentExpand = Boolean.parseBoolean(v.getTag(R.string.tag_first).toString());
					// =============================
					boolean bNextExpand = !bCurrentExpand;
					Object obj = v.getTag(R.string.tag_second);
					if (obj != null) {
						GridView gv = (GridView) obj;
						gv.setVisibility(bNextExpand ? View.VISIBLE : View.GONE);
						v.setTag(R.string.tag_first, bNextExpand);
					}
				}
			});

			// 保存行对象
			folderViews.put(folderName, convertView);

			return convertView;
		}

	}

	/**
	 * Thumbnail grid for one folder, with cells sized to a third of the screen width and loaded
	 * through an ImageLoader.
	 */
	class ImageGridAdapter extends BaseAdapter {
		Context context;
		List<String> paths = null;
		String folderName;
		HashMap<String, Image> imageCache = new HashMap<String, Image>();
		private ImageLoader imageLoader;

		ImageGridAdapter(Context context, String folderName, List<String> paths) {
			this.context = context;
			this.folderName = folderName;
			this.paths = paths;
			imageLoader = ImageLoader.getInstance(3, ImageLoaderQueueType.FIFO);
		}

		public void setPaths(List<String> paths) {
			this.paths = paths;
		}

		@Override
		public int getCount() {
			return this.paths.size();
		}

		@Override
		public Object getItem(int idx) {
			return this.paths.get(idx);
		}

		@Override
		public long getItemId(int idx) {
			return idx;
		}

		@Override
		public View getView(int idx, View v, ViewGroup v1) {
			ViewHolder viewhold = null;
			if (v == null) {
				String path = this.paths.get(idx);
				v = LayoutInflater.from(this.context).inflate(R.layout.locaalbum_item_layout, null);
				viewhold = new ViewHolder();
				viewhold.image = (ImageView) v.findViewById(R.id.iv_message_item_layout_iv);
				RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) viewhold.image.getLayoutParams();
				layoutParams.width = screenWidth / 3;
				// Integer division runs before the multiply: at a width of 1080, a cell is 360
				// wide and (360-2)/4*3 = 89*3 = 267 high.
				layoutParams.height = (screenWidth / 3 - 2) / 4 * 3;
				viewhold.image.setLayoutParams(layoutParams);
				viewhold.image.setScaleType(ImageView.ScaleType.FIT_XY);
				viewhold.tagIcon = (ImageView) v.findViewById(R.id.iv_message_item_layout_ivtag);
				viewhold.checkIcon = (ImageView) v.findViewById(R.id.iv_message_item_layout_check);
				// Paths containing "VCT_" show the tag overlay on the thumbnail.
				if (path.indexOf("VCT_") != -1) {
					viewhold.tagIcon.setVisibility(View.VISIBLE);
				} else {
					viewhold.tagIcon.setVisibility(View.GONE);
				}
				// 把ViewHolder对象缓存到View中
				v.setTag(viewhold);
				// 把Image标签设置为当前图片路径
				viewhold.image.setTag(path);

				// 使用自己的ImageLoader
				imageLoader.loadImage(path, viewhold.image);
			} else {
				// On a recycled view the image, its tag and the overlay follow the path at the
				// current position.
				viewhold = (ViewHolder) v.getTag();

				String path = this.paths.get(idx);
				viewhold.image.setTag(path);
				imageLoader.loadImage(path, viewhold.image);
				if (path.indexOf("VCT_") != -1) {
					viewhold.tagIcon.setVisibility(View.VISIBLE);
				} else {
					viewhold.tagIcon.setVisibility(View.GONE);
				}
			}

			// In choice mode every cell shows the check icon; INVISIBLE rather than GONE keeps the
			// cell layout the same in both modes.
			if (choiceMode == true) {
				viewhold.checkIcon.setVisibility(View.VISIBLE);
			} else {
				viewhold.checkIcon.setVisibility(View.INVISIBLE);
			}
			return v;
		}
	}

	private class ViewHolder {
		ImageView image;
		ImageView tagIcon;
		ImageView checkIcon;
	}

	/**
	 * 表示相册Gallery的适配器
	 */
	class GalleryAdapter extends BaseAdapter {
		Context context;

		GalleryAdapter(Context context) {
			this.context = context;
		}

		/**
		 * Returns the path's position in AlbumManager's image list, or -1 when the path is absent.
		 */
		public int indexOfPath(String path) {
			int idx = -1;
			if (AlbumManager.getInstance(this.context).getImageList().contains(path)) {
				idx = AlbumManager.getInstance(this.context).getImageList().indexOf(path);
			}
			return idx;
		}

		@SuppressWarnings("deprecation")
		public ImageView createImageView(int idx) {
			String item = AlbumManager.getInstance(this.context).getImageList().get(idx);
			ImageView iv = new ImageView(this.context);
			iv.setBackgroundColor(Color.rgb(0xf0, 0xf0, 0xf0));
			iv.setScaleType(ImageView.ScaleType.FIT_CENTER);
			iv.setLayoutParams(new Gallery.LayoutParams(Gallery.LayoutParams.FILL_PARENT, Gallery.LayoutParams.FILL_PARENT));
			try {
				Bitmap bm = BitmapLoader.load(item, LocalAlbumActivity.this);
				iv.setImageBitmap(bm);
				return iv;
			} catch (Exception ex) {
				System.out.println(ex.toString());
				return iv;
			}
		}

		@Override
		public int getCount() {
			return AlbumManager.getInstance(this.context).getImageList().size();
		}

		@Override
		public Object getItem(int idx) {
			return AlbumManager.getInstance(this.context).getImageList().get(idx);
		}

		@Override
		public long getItemId(int idx) {
			return idx;
		}

		@Override
		public View getView(int idx, View v, ViewGroup p) {
			return this.createImageView(idx);
		}
	}

	private class NavBarClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// The button's tag selects the action: 1 goes back, 2 toggles choice mode, and a
			// missing tag maps to -1, which does nothing.
			switch (HandlerUtils.getInt(v.getTag(), -1)) {
			case 1:
				exitGalleryOrFinish();
				break;
			case 2:
				// Selections are cleared whenever choice mode is entered or left.
				selectedPaths.clear();
				if (choiceMode == false) {
					choiceMode = true;
					deleteBar.setVisibility(View.VISIBLE);
					navigationBar.getBtn_right().setImageResource(R.drawable.cancelchoice);
				} else {
					choiceMode = false;
					deleteBar.setVisibility(View.GONE);
					navigationBar.getBtn_right().setImageResource(R.drawable.choice);
				}
				navigationBar.getBtn_right().refreshDrawableState();
				// Redraws the grids so the check icons appear or disappear at once.
				galleryAdapter.notifyDataSetChanged();
				folderAdapter.notifyDataSetChanged();
				break;
			}
		}
	}

	class BottomMenuClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.localalbum_deleteitem:
				AlertDialog.Builder adDel = new AlertDialog.Builder(LocalAlbumActivity.this);
				adDel.setTitle(R.string.alertTitle);
				adDel.setMessage(R.string.alertMsg45);
				adDel.setPositiveButton(R.string.alertOK, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The dialog runs after the click, so it deletes whatever currentPath
						// holds at confirm time.
						String locatePath = currentPath;
						AlbumManager.getInstance(context).deleteImage(locatePath);
						// 删除后，设置下一个要选择的项
						if (AlbumManager.getInstance(context).getFileList().size() == 1) {
							selectedIndex = 0;
							currentPath = AlbumManager.getInstance(context).getFileList().get(selectedIndex);
						} else if (selectedIndex < AlbumManager.getInstance(context).getFileList().size()) {
							currentPath = AlbumManager.getInstance(context).getFileList().get(selectedIndex);
						}

						galleryAdapter.notifyDataSetChanged();
						folderAdapter.notifyDataSetChanged();
						// 刷新文件夹路径
						AlbumManager.getInstance(context).refreshFolders();
						// For example, with pendingSelection 3 and three images left, index 3 no
						// longer exists, so the Gallery is closed instead.
						if (AlbumManager.getInstance(context).getImageList().size() <= pendingSelection) {
							// 超出范围则清除
							pendingSelection = -1;
						}
						if (pendingSelection != -1) {
							// 保证有一项选中
							String nextCurrentVal = AlbumManager.getInstance(context).getImageList().get(pendingSelection);
							if (!nextCurrentVal.equals("")) {
								currentPath = nextCurrentVal;
							}
							gallery.setSelection(pendingSelection, true); // 仍在当前项
						} else {
							// 已无可选项，退出Galelry
							exitGalleryOrFinish();
						}
					}
				});
				adDel.setNegativeButton(R.string.alertCancel, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				});
				adDel.show();
				break;
			case R.id.localalbum_share:
				try {
					shareImage(LocalAlbumActivity.this, getResources().getString(R.string.weixin_share_title), currentPath);
				} catch (Resources.NotFoundException ex) {
					ex.printStackTrace();
				}
				break;
			case R.id.localalbum_savetosystem:
				String path = LocalAlbumActivity.this.currentPath;
				try {
					MediaPlayer.saveToGallery(LocalAlbumActivity.this, path);
				} catch (IOException ex) {
					ex.printStackTrace();
					Toast.makeText(LocalAlbumActivity.this, R.string.toast_save_failed, Toast.LENGTH_SHORT).show();
				}
				break;
			case R.id.localalbum_delete:
				if (selectedPaths.size() > 0) {
					for (int i = 0; i < selectedPaths.size(); i++) {
						// Choosing by file-name stem length, a stem longer than 14 characters goes
						// to deleteVideo and any shorter stem to deleteImage.
						String fileName = HandlerUtils.getFileName(selectedPaths.get(i));
						String pathLength = fileName.split("\\.")[0];
						if (pathLength.length() > 14) {
							AlbumManager.getInstance(context).deleteVideo(selectedPaths.get(i));
						} else {
							AlbumManager.getInstance(context).deleteImage(selectedPaths.get(i));
						}
					}
				}
				// Folders are rebuilt and the selection cleared even when nothing was selected.
				AlbumManager.getInstance(context).refreshFolders();
				selectedPaths.clear();
				galleryAdapter.notifyDataSetChanged();
				folderAdapter.notifyDataSetChanged();
				break;

			}
		}
	}

	// 选中项路径与其所属文件夹
	private HashMap<String, String> selectedFolders = new HashMap<String, String>();
}
