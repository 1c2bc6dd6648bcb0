/*
 * Wraps the app's server calls as static methods that build a request, send it over HTTP and
 * reduce the reply to an int code, a raw string or a Handler message. Endpoint URLs are static
 * fields joined from a base address, and configureServers rebuilds most of them. Form-style calls
 * go through JsonRequest, check a "code" of 200, then read "msg" from the JSON text in "data".
 * Open-API calls build JSON with ConfigParser, post it with a fresh Apache HttpClient and read an
 * int "state". Some calls chain: uploadPassword runs updatePassword, which may run setPassword,
 * and signup runs register.
 */
package com.valbevan.vssmobile.server;

import android.graphics.Bitmap;
import android.os.Handler;

import com.valbevan.vssmobile.common.ProductType;
import com.valbevan.vssmobile.model.ChannelInfo2;
import com.valbevan.vssmobile.model.ChannelRecord;
import com.valbevan.vssmobile.model.DeviceCommand;
import com.valbevan.vssmobile.model.DeviceConfig;
import com.valbevan.vssmobile.model.DeviceGroupEntry;
import com.valbevan.vssmobile.model.FavorNameInfo;
import com.valbevan.vssmobile.model.FavoriteLayout;
import com.valbevan.vssmobile.model.HistoryRecord;
import com.valbevan.vssmobile.model.PushConfig;
import com.valbevan.vssmobile.model.UserInfo;
import com.valbevan.vssmobile.utils.AppConfig;
import com.valbevan.vssmobile.utils.AppEnv;
import com.valbevan.vssmobile.utils.ConfigParser;
import com.valbevan.vssmobile.utils.DateUtils;
import com.valbevan.vssmobile.utils.HandlerUtils;
import com.valbevan.vssmobile.utils.JsonRequest;
import com.valbevan.vssmobile.utils.Md5Utils;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 网络相关接口 
 */
public class RemoteApi {

	/* API访问地址*/
	public static String baseUrl = "http://app-server.example";
	/**
	 * The URLs below are joined once, at class initialisation, from this field and baseUrl.
	 * Reassigning either field alone does not change them; configureServers reassigns the bases
	 * and then rejoins the URLs.
	 */
	private static String cmsBaseUrl = "http://cms-server.example:9601"; //移动端获取设备信息API
	private static String cmsHost = "cms-host.example"; //CMS地址
	/* 注册 */
	private static String registerUrl = baseUrl + "/android/register";
	/* 登陆 */
	private static String logonUrl = cmsBaseUrl + "/logon_v1";
	/* 退出登录 */
	private static String logoutUrl = baseUrl + "/logout";
	/* 设置别名 */
	private static String setAliasUrl = baseUrl + "/jpush/setAlias";
	/* 推送种子注册 */
	private static String pushRegisterUrl = baseUrl + "/jpush/register";
	/* 绑定设备 */
	private static String deviceIntoUsersUrl = baseUrl + "/android/deviceIntoUsers";
	/*  设置设备推送是否开启 */
	private static String setDevicePushUrl = baseUrl + "/device/setDevicePush";
	/* 更新密码 */
	private static String updatePwdUrl = baseUrl + "/android/updatePwd";
	/* 更新密码 */
	private static String setPswUrl = baseUrl + "/mobile/setPsw";
	/* 获取版本号 这里没有请求这个接口*/
	private static String getVersionUrl = baseUrl + "/device/getVersion";
	/* 获取设备信息 */
	private static String queryDevInfoUrl = cmsBaseUrl + "/query_dev_info";
	/* 获取设备通道信息 */
	private static String getDeviceChannelUrl = baseUrl + "/mobile/getDeviceChannel";
	/* 获取消息 */
	private static String getMessageUrl = baseUrl + "/android/getMessage";
	/* 更新(修改)设备别名 */
	private static String updateDevNameUrl = baseUrl + "/android/updateDevName";
	/* 获取详情、录像回放、预览路径 */
	private static String getUrlUrl = baseUrl + "/android/getUrl";
	/* 删除设备 */
	private static String delDeviceUrl = baseUrl + "/android/delDevice";
	/* 删除设备 */
	private static String appointUserDelDeviceUrl = baseUrl + "/android/appointUserDelDevice";
	/* 删除信息 */
	private static String removeMessageUrl = baseUrl + "/mobile/removeMessage";
	/* 标记信息为已读 */
	private static String readMessageUrl = baseUrl + "/mobile/readMessage";
	/* 消息设置sid */
	private static String setMessageStateUrl = baseUrl + "/android/setMessageState";
	private static String updateDeviceUrl = baseUrl + "/device/update";
	private static String saveDesConfigUrl = baseUrl + "/device/saveDesConfig";

	/**
	 * Form-style calls compare the "msg" string parsed from the response's "data" JSON against
	 * this value to decide success.
	 */
	private static String RESULT_SUCCESS = "success"; //成功
	private static String RESULT_TRUE = "true"; //是 这里没有调用这个类型
	private static String RESULT_FAILURE = "failure"; //失败

	private static String CTRL_ACCESS_KEY = "ctrl_access";

	/**
	 * Of these reply strings, bindDevice reacts to existOtherUser and snNotExist. Any other
	 * unmatched reply falls through to its generic branch.
	 */
	private static String RESULT_EXIST_OTHER_USER = "existOtherUser"; // 此设备已经被别人绑定
	private static String RESULT_PASSWORD_NO_MATCH = "password no match"; //密码不匹配
	private static String RESULT_USER_NOT_EXISTS = "user not exists"; //用户不存在
	private static String RESULT_SN_NOT_EXIST = "snNotExist"; //设备SN不存在
	private static String RESULT_ERROR = "error"; //错误
	private static String RESULT_PWD_ERROR = "pwd_error"; //密码错误
	private static String RESULT_NOT_UP_VER = "notupver"; //版本不需要更新

	private static Lock lock = new ReentrantLock();
	private static String pendingValue = "";
	private static int counter = 0;
	private static Map<String, Object> cacheObjects = new HashMap<String, Object>();
	private static Map<String, Object> sessionCache = new HashMap<String, Object>();
	private static Map<String, String> stringCache = new HashMap<String, String>();

	/**
	 * 设置服务器配置
	 * @param _baseUrl
	 * @param _cmsBaseUrl
	 * @param _cmsHost
	 */
	public static void configureServers(String _baseUrl, String _cmsBaseUrl, String _cmsHost) {
		// For any other product type nothing is reassigned, so every URL keeps the value it was
		// given at class initialisation.
		if (AppEnv.productType == ProductType.VSS_Laview_Patrol ||
				AppEnv.productType == ProductType.VSS_Laveiew_Mobile) {
			// The bases must be assigned before the URLs are rejoined, because each concatenation
			// reads the field's current value. appointUserDelDeviceUrl and getUrlUrl are not
			// rejoined here, so they keep the base they had at class initialisation.
			baseUrl = _baseUrl;
			cmsBaseUrl = _cmsBaseUrl;
			registerUrl = baseUrl + "/android/register";
			logonUrl = cmsBaseUrl + "/logon_v1";
			logoutUrl = baseUrl + "/logout";
			setAliasUrl = baseUrl + "/jpush/setAlias";
			pushRegisterUrl = baseUrl + "/jpush/register";
			deviceIntoUsersUrl = baseUrl + "/android/deviceIntoUsers";
			setDevicePushUrl = baseUrl + "/device/setDevicePush";
			updatePwdUrl = baseUrl + "/android/updatePwd";
			setPswUrl = baseUrl + "/mobile/setPsw";
			getVersionUrl = baseUrl + "/device/getVersion";
			queryDevInfoUrl = cmsBaseUrl + "/query_dev_info";
			getDeviceChannelUrl = baseUrl + "/mobile/getDeviceChannel";
			getMessageUrl = baseUrl + "/android/getMessage";
			updateDevNameUrl = baseUrl + "/android/updateDevName";
			delDeviceUrl = baseUrl + "/android/delDevice";
			removeMessageUrl = baseUrl + "/mobile/removeMessage";
			readMessageUrl = baseUrl + "/mobile/readMessage";
			setMessageStateUrl = baseUrl + "/android/setMessageState";
			updateDeviceUrl = baseUrl + "/device/update";
			saveDesConfigUrl = baseUrl + "/device/saveDesConfig";

			cmsHost = _cmsHost;
		}
	}

	/**
	 * 向开放接口提交设备命令
	 * @param cmd 设备命令
	 * @param url 方法名
	 * @return 服务器返回的state
	 */
	public static int postOpenApi(final DeviceCommand cmd, final List<String> sids, String url) {
		
		// The result stays 1 on a non-200 status, an unreadable body, a missing "state" or any
		// exception. Otherwise it is the server's "state" value.
		int ret = 1;
		//获取多个参数字符串
		String jsonString = ConfigParser.buildCommandJson(cmd, sids);  
		// The url argument is appended as the last path segment, so it names the open-API method
		// that is called.
		HttpPost request = new HttpPost("http://cloud-api.example/services/p2p_openapi_v1/" + url);
		
		// A new client is made for each call and shut down in the finally block, so no connection
		// is reused between calls.
		HttpClient httpClient = new DefaultHttpClient();
		try {
			//新建HttpClient请求对象
			StringEntity strEntity = new StringEntity(jsonString, "UTF-8");
			request.setEntity(strEntity);
			request.addHeader("Content-Type", "application/json");
			// 设置连接超时和 Socket 超时 
			HttpConnectionParams.setConnectionTimeout(httpClient.getParams(), 30 * 1000); 
			HttpConnectionParams.setSoTimeout(httpClient.getParams(), 30 * 1000); 
			
			//获得返回值
			HttpResponse response = httpClient.execute(request);
			
			//判断网络请求的结果
			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				
				String retSrc = EntityUtils.toString(response.getEntity());
				JSONObject jobj = new JSONObject(retSrc);
				// getInt throws if "state" is missing or is not a number. The catch below then
				// leaves ret at 1.
				ret = jobj.getInt("state");
			}
			else {
				
				// On a non-200 status the code is read but not kept, so the caller sees the
				// default 1.
				response.getStatusLine().getStatusCode();
			}
		} 
		catch (Exception e) {
			e.printStackTrace();
		}
		finally {
			// This runs after success, failure and exceptions alike, and releases the client's
			// connections.
			httpClient.getConnectionManager().shutdown();
		}
		
		return ret;
	}

	/**
	 * 绑定设备
	 * @param sn 			设备序列号
	 * @param vn  			设备名称
	 * @param longitude 	经度
	 * @param latitude 		纬度
	 * @param address 		地址
	 * @param resultHandler 结果回调
	 * @param failHandler 	失败回调
	 */
	public static void bindDevice(final String sn, final String vn, final String longitude,
			final String latitude, final String address, final Handler resultHandler,
			final Handler failHandler) {
		// For other product types the method returns without starting a thread, so neither handler
		// ever gets a message.
		if (AppEnv.productType == ProductType.VSS_Laview_Patrol ||
				AppEnv.productType == ProductType.VSS_Laveiew_Mobile) {
			// The request runs on a new thread so the caller is not blocked. Results arrive only
			// through the two Handlers.
			new Thread() {
				@Override
				public void run() {
					
					
					HashMap<String, String> params = new HashMap<String, String>();
					// AppConfig.userId must already be set by a login. logout empties it.
					params.put("userId", AppConfig.userId);
					params.put("sn", sn);
					params.put("vn", vn);
					params.put("longitude", longitude); //经度
					params.put("latitude", latitude);	//纬度
					params.put("address", address);
					Map<String, Object> response = JsonRequest.post(deviceIntoUsersUrl, params);
					//不等于成功
					if (HandlerUtils.getInt("code", response) != 200) {
						
						HandlerUtils.sendMessage(failHandler, 0);
						return;
					}
					
					// If "data" is not valid JSON, the exception is only printed, and dataObj
					// stays null when it is passed to getJsonString.
					JSONObject dataObj = null;
					try {
						
						dataObj = new JSONObject(HandlerUtils.getString("data",
								response));
					} catch (JSONException e) {
						
						e.printStackTrace();
					}
					
					String relt = HandlerUtils.getJsonString("msg", dataObj);
					// relt = existOtherUser 此设备已经被别人绑定
					if (RESULT_SUCCESS.equals(relt)) {
						
						HandlerUtils.sendMessage(resultHandler, 0);
					} 
					else if (RESULT_EXIST_OTHER_USER.equals(relt)) {
						
						HandlerUtils.sendMessage(resultHandler, -2);
					} 
					else if (RESULT_FAILURE.equals(relt) || RESULT_SN_NOT_EXIST.equals(relt)) {
						
						HandlerUtils.sendMessage(failHandler, 0);
					} 
					else {
						
						HandlerUtils.sendMessage(resultHandler, -1);
					}
				}
			}.start();
		}
	}

	/**
	 * 标记消息已读
	 * @param mid  
	 * @param sid
	 * @return 标记成功返回0, 失败返回-1
	 */
	public static int markMessageRead(String mid, String sid, String tag) {
		
		// Stays -1 for other product types or when the reply code is not 200.
		int ret = -1;  //实例化返回值
		if (AppEnv.productType == ProductType.VSS_Laview_Patrol ||
				AppEnv.productType == ProductType.VSS_Laveiew_Mobile) {  //其他情况直接返回-1
			
			HashMap<String, String> params = new HashMap<String, String>();
			// mid and sid must be non-null, because trim() on null throws. A blank value such as "
			// " is left out of the request rather than sent empty.
			if (mid.trim().length() > 0) {
				
				params.put("mid", mid);
			}
			
			if (sid.trim().length() > 0) {
				
				params.put("sid", sid);
			}
			
			params.put("userId", AppConfig.userId);
			Map<String, Object> response = JsonRequest.post(readMessageUrl, params);
			// Only the HTTP-level code is checked. The body's "msg" is not examined.
			if (200 == HandlerUtils.getInt("code", response)) { //如果Code等于200
				
				ret = 0;	//给返回值赋值为0
			}
		}
		
		return ret;
	}

	/**
	 * 上传推送配置
	 * @param sn
	 * @param config
	 * @return
	 */
	public static int uploadPushConfig(String userId, String sn, PushConfig config) {
		// Same open-API pattern as postOpenApi: 1 on any failure, otherwise the server's "state".
		int ret = 1;
		
		String jsonString = ConfigParser.buildPushConfigUploadJson(userId, sn, config);  //这里返回一个给服务器的参数
		HttpPost request = new HttpPost("http://cloud-api.example/services/p2p_openapi_v1/mobiledevice.pushconfigupload");
		HttpClient httpClient = new DefaultHttpClient();
		try {
			
			StringEntity strEntity = new StringEntity(jsonString, "UTF-8");
			request.setEntity(strEntity);
			
			// setHeader replaces any Content-Type already on the request instead of adding a
			// second one.
			request.setHeader("Content-Type", "application/json;charset=utf-8");
			// 设置连接超时和 Socket 超时 
			HttpConnectionParams.setConnectionTimeout(httpClient.getParams(), 30 * 1000); 
			HttpConnectionParams.setSoTimeout(httpClient.getParams(), 30 * 1000); 
			
			HttpResponse response = httpClient.execute(request);
			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				
				String retSrc = EntityUtils.toString(response.getEntity());
				JSONObject jobj = new JSONObject(retSrc);
				ret = jobj.getInt("state");
			} 
			else {
				
				response.getStatusLine().getStatusCode();
			}
		} 
		catch (Exception e) {
			e.printStackTrace();
		}
		finally {
			httpClient.getConnectionManager().shutdown();
		}
		
		return ret;
	}
	
	/**
	 * 下载推送配置
	 * @param sn
	 * @return
	 */
	public static String downloadPushConfig(String userId, String sn) {
		// Returns the raw response body for the caller to parse, or "" on a non-200 status or an
		// exception.
		String ret = "";
		
		String jsonString = ConfigParser.buildPushConfigDownloadJson(userId, sn);
		HttpPost request = new HttpPost("http://cloud-api.example/services/p2p_openapi_v1/mobiledevice.pushconfigdownload");
		HttpClient httpClient = new DefaultHttpClient();
		try {
			//加载参数
			StringEntity strEntity = new StringEntity(jsonString, "UTF-8");
			request.setEntity(strEntity);
			//请求网络
			request.setHeader("Content-Type", "application/json;charset=utf-8");
			// 设置连接超时和 Socket 超时 
			HttpConnectionParams.setConnectionTimeout(httpClient.getParams(), 30 * 1000); 
			HttpConnectionParams.setSoTimeout(httpClient.getParams(), 30 * 1000); 
			
			HttpResponse response = httpClient.execute(request);
			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				ret = EntityUtils.toString(response.getEntity());
			} 
			else {
				
				response.getStatusLine().getStatusCode();
			}
		} 
		catch (Exception e) {
			e.printStackTrace();
		}
		finally {
			httpClient.getConnectionManager().shutdown();
		}
		
		return ret;
	}

	/**
	 * 退出登录
	 * @return
	 */
	public static boolean logout() {
		
		// true only when the server answers code 200 with a "data" JSON whose msg is "success".
		boolean bRet = false;
		
		if (AppEnv.productType == ProductType.VSS_Laview_Patrol ||
				AppEnv.productType == ProductType.VSS_Laveiew_Mobile) {
			
			JSONObject cookieObj = new JSONObject();
			
			//转换对象
			try {
				
				cookieObj.put("mn_state", -3);
			} catch (JSONException e) {
				
				e.printStackTrace();
			}
			
			try {
				
				// 不管成功失败都要退出登录
				Map<String, Object> response = JsonRequest
						.get(logoutUrl + "?userId=" + AppConfig.userId);
				// toInt falls back to 0 when "code" is absent or not numeric, so such a reply
				// counts as failure.
				if (200 == HandlerUtils.toInt(response.get("code"), 0)) {
					// If "data" is absent, toString on null throws, and the outer catch swallows
					// it. The credentials are still cleared below.
					JSONObject dataObj = new JSONObject(response.get("data")
							.toString());
					try {
						String relt = dataObj.getString("msg");
						if (RESULT_SUCCESS.equals(relt)) {
							bRet = true;
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				// The credentials are cleared whether the server call succeeded, failed or threw.
				// Later calls that read AppConfig.userId therefore send an empty id.
				AppConfig.password = "";    //登录密码置空
				AppConfig.userId = "";    //登录ID置空
				AppConfig.userName = "";    //登录用户名置空
			}
		}
		
		return bRet;
	}

	/**
	 * 注册同步帐号
	 * @return
	 */
	public static String register(UserInfo userInfo) {
		
		// Returns the server's "data" text when the code is 200 and the text is JSON with a "msg"
		// key. Otherwise it returns "", including when any exception is swallowed below.
		String ret = "";
		if (AppEnv.productType == ProductType.VSS_Laview_Patrol ||
				AppEnv.productType == ProductType.VSS_Laveiew_Mobile) {
			
			try {
				
				HashMap<String, String> params = new HashMap<String, String>();
				// The "VSS_" prefix is added here, and setPassword adds the same prefix, so both
				// calls name the same server account.
				params.put("username", "VSS_" + userInfo.getUserName());
				params.put("password", userInfo.getPassword());
				// Mail and phone are sent only when they are non-null and non-empty.
				if (userInfo.getMail() != null && !"".equals(userInfo.getMail())) {
					
					params.put("mail", userInfo.getMail());
				}
				if (userInfo.getPhone() != null && !"".equals(userInfo.getPhone())) {
					
					params.put("mobile", userInfo.getPhone());
				}
				Map<String, Object> response = JsonRequest.post(registerUrl, params);
				// 读取返回的数据
				if (200 == HandlerUtils.toInt(response.get("code"), 0)) {		//当获取的code字段为200时，说明返回成功
					
					if (response.containsKey("data")) {						//当返回字段中不包含"data"时，直接返回
						
						String responseText = response.get("data").toString();
						if (responseText.length() <= 0) {
							
							return ret;
						}
						
						JSONObject json = new JSONObject(responseText);
						if (!json.has("msg")) {
							
							return ret;
						}
						
						String relt = json.getString("msg");
						// 无论结果如何都返回服务器数据
						RESULT_SUCCESS.equals(relt);
						return responseText;
					}
				}
			} catch (Exception e) {
				
			}
		}
		
		return ret;
	}

	/**
	 * 修改密码前先将密码上传
	 * @param account
	 * @param oldPassword
	 * @param newPassword
	 * @return
	 */
	public static String uploadPassword(String account, String oldPassword, String newPassword) {
		// Returns the open-API response body, or "" on a non-200 status or an exception.
		String ret = "";
		
		String jsonString = ConfigParser.buildUploadPasswordJson(account, oldPassword, newPassword);
		
		HttpPost request = new HttpPost("http://cloud-api.example/services/p2p_openapi_v1/users/uploadPassword");
		HttpClient httpClient = new DefaultHttpClient();
		try {
			
			//构建参数
			StringEntity strEntity = new StringEntity(jsonString, "UTF-8");
			// Encoding and content type are set on the entity rather than as request headers, and
			// the entity supplies them when the request is sent.
			strEntity.setContentEncoding("UTF-8");	
			strEntity.setContentType("application/json");
			request.setEntity(strEntity);
			//发起请求
			// 设置连接超时和 Socket 超时 
			HttpConnectionParams.setConnectionTimeout(httpClient.getParams(), 30 * 1000); 
			HttpConnectionParams.setSoTimeout(httpClient.getParams(), 30 * 1000); 
			//获得返回值
			HttpResponse response = httpClient.execute(request);
			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				
				ret = EntityUtils.toString(response.getEntity());
			} 
			else {
				
				response.getStatusLine().getStatusCode();
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		finally {
			httpClient.getConnectionManager().shutdown();
		}
		
		//修改账户密码
		updatePassword(AppConfig.userId, oldPassword, newPassword);
		
		return ret;
	}


	/**
	 * 修改密码
	 * @return
	 */
	public static String setPassword(String account, String password) {			//修改VSS用户密码
		
		// Returns the "data" text on a 200 reply that is JSON with a "msg" key, otherwise "".
		String ret = "";
		if (AppEnv.productType == ProductType.VSS_Laview_Patrol ||
				AppEnv.productType == ProductType.VSS_Laveiew_Mobile) {
			
			try {
				
				HashMap<String, String> params = new HashMap<String, String>();
				params.put("username", "VSS_" + account);
				params.put("newPwd", password);
				String strDate = DateUtils.formatCurrentDate("yyyyMMdd");
				// The key is the MD5 of the MD5 of "VSS_" + account + today's date as yyyyMMdd.
				// For account "bob", the inner input is "VSS_bob" followed by the eight-digit
				// date, so the key differs from one day to the next.
				params.put("keys", Md5Utils.MD5(Md5Utils.MD5("VSS_" + account + strDate)));
				Map<String, Object> response = JsonRequest.post(setPswUrl, params);
				// 读取返回的数据
				if (200 == HandlerUtils.toInt(response.get("code"), 0)) {
					
					if (response.containsKey("data")) {
						
						String responseText = response.get("data").toString();
						if (responseText.length() <= 0) {
							
							return ret;
						}
						JSONObject json = new JSONObject(responseText);
						if (!json.has("msg")) {
							
							return ret;
						}
						
						String relt = json.getString("msg");
						// 无论结果如何都返回服务器数据
						RESULT_SUCCESS.equals(relt);
						return responseText;
					}
				}
			} catch (JSONException e) {
				
				e.printStackTrace();
			}
		}
		
		return ret;
	}

	/**
	 * 更改用户密码
	 * @param account
	 * @param oldPassword
	 * @param newPassword
	 * @return
	 */
	public static int updatePassword(String account, String oldPassword, String newPassword) {
		// ret is never changed, so the method returns 0 whatever happens.
		int ret = 0;
		
		if (AppEnv.productType == ProductType.VSS_Laview_Patrol ||
				AppEnv.productType == ProductType.VSS_Laveiew_Mobile) {
			try {

				HashMap<String, String> params = new HashMap<String, String>();
				params.put("userId", account);
				params.put("password", oldPassword);
				params.put("newPwd", newPassword);

				Map<String, Object> response = JsonRequest.post(updatePwdUrl,
						params);
				// When the code is not 200, nothing more is done. When it is 200, setPassword is
				// called as a fallback unless "data" is present, non-empty, has a "msg" key and
				// that msg equals "success".
				if (200 == HandlerUtils.getInt("code", response)) {
					//注意这里边的逻辑，有多先判断条件
					if (response.containsKey("data")) {
						
						String responseText = response.get("data").toString();
						if (responseText.length() <= 0) {
							
							// The fallback uses AppConfig.userName, not the account argument,
							// which here holds a user id.
							setPassword(AppConfig.userName, newPassword);
						} 
						else {
							
							JSONObject json = new JSONObject(responseText);
							if (json.has("msg")) {
								
								String relt = json.getString("msg");
								if (!RESULT_SUCCESS.equals(relt)) {
									
									setPassword(AppConfig.userName, newPassword);
								} 
							} 
							else {
								
								setPassword(AppConfig.userName, newPassword);
							}
						}
					} 
					else {
						
						setPassword(AppConfig.userName, newPassword);
					}
				}
			}
			catch (JSONException e) {
				
				e.printStackTrace();
			}
		}
		
		// 修改密码都返回0
		return ret;
	}

	/**
	 * 注册
	 * @param userInfo
	 * @return
	 */
	public static String signup(UserInfo userInfo) {
		
		// Returns the open-API body, or "" on a non-200 status or an exception.
		String ret = "";
		String jsonString = ConfigParser.buildSignupJson(userInfo);
		
		HttpPost request = new HttpPost("http://cloud-api.example/services/p2p_openapi_v1/users/signup");
		HttpClient httpClient = new DefaultHttpClient();
		try {
			
			StringEntity strEntity = new StringEntity(jsonString, "UTF-8");
			request.setEntity(strEntity);
			request.setHeader("Content-Type", "application/json;charset=utf-8"); 
			// 设置连接超时和 Socket 超时 
			HttpConnectionParams.setConnectionTimeout(httpClient.getParams(), 30 * 1000); 
			HttpConnectionParams.setSoTimeout(httpClient.getParams(), 30 * 1000); 
			
			HttpResponse response = httpClient.execute(request);
			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				
				ret = EntityUtils.toString(response.getEntity());
			} 
			else {
				
				response.getStatusLine().getStatusCode();
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		finally {
			httpClient.getConnectionManager().shutdown();
		}
		
		//注册同步帐号
		register(userInfo);
		
		return ret;
	}

	/**
	 * 设备改名
	 */
	public static void renameDevice(final DeviceConfig deviceConfig, final Handler resultHandler) {
		
		if (AppEnv.productType == ProductType.VSS_Laview_Patrol ||
				AppEnv.productType == ProductType.VSS_Laveiew_Mobile) {
			
			new Thread() {
				@Override
				public void run() {
					
					
					HashMap<String, String> params = new HashMap<String, String>();
					// The sid is taken from getUuid and the new name from getMac on the given
					// config.
					params.put("sid", deviceConfig.getUuid());
					params.put("devicesname", deviceConfig.getMac());
					
					Map<String, Object> response = JsonRequest.post(updateDevNameUrl, params);
					// A non-200 code, a non-success msg and unparsable "data" all send -1. Only a
					// msg of "success" sends 0.
					if (200 == HandlerUtils.getInt("code", response)) {
						
						String responseText = HandlerUtils.getString("data",
								response);
						String relt;
						try {
							
							relt = HandlerUtils.getJsonString("msg", new JSONObject(responseText));
							if (RESULT_SUCCESS.equals(relt)) {
								
								HandlerUtils.sendMessage(resultHandler, 0);
							} else {
								
								HandlerUtils.sendMessage(resultHandler, -1);
							}
						} catch (JSONException e) {
							
							e.printStackTrace();
							HandlerUtils.sendMessage(resultHandler, -1);
						}
					} else {
						
						HandlerUtils.sendMessage(resultHandler, -1);
					}
				}
			}.start();
		}
	}

	/**
	 * 上传书签、成员等信息
	 * @param recentDevices	历史设备
	 * @param bookMarks 设备书签
	 * @return 服务器返回的state, 或HTTP状态码
	 */
	public static int uploadFavorites(final String userId, final int favoriteType, 
			List<HistoryRecord> recentDevices, List<DeviceGroupEntry> deviceGroups, List<FavorNameInfo> bookMarks,
			List<ChannelRecord> soundChannels, List<ChannelInfo2> channelNames, List<FavoriteLayout> favLayouts) {
		// -1 on an exception. On a non-200 reply the HTTP status itself is returned, for example
		// 500, and on a 200 reply the "state" value.
		int ret = -1;
		
		String jsonString = ConfigParser.buildFavoritesUploadJson(userId, favoriteType, recentDevices,
				deviceGroups, bookMarks, soundChannels, channelNames, favLayouts);
		
		HttpPost request = new HttpPost("http://cloud-api.example/services/p2p_openapi_v1/users/uploadFavorites");
		HttpClient httpClient = new DefaultHttpClient();
		try {
			
			StringEntity strEntity = new StringEntity(jsonString, "utf-8");
			strEntity.setContentType("application/json");
			request.setEntity(strEntity);
			// 设置连接超时和 Socket 超时 
			HttpConnectionParams.setConnectionTimeout(httpClient.getParams(), 30 * 1000); 
			HttpConnectionParams.setSoTimeout(httpClient.getParams(), 30 * 1000); 
			
			HttpResponse response = httpClient.execute(request);
			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				
				String retSrc = EntityUtils.toString(response.getEntity());
				JSONObject jobj = new JSONObject(retSrc);
				ret = jobj.getInt("state");
			} 
			else {
				
				// Unlike postOpenApi, the failing status is passed back to the caller, so callers
				// must tell HTTP statuses apart from "state" values.
				ret = response.getStatusLine().getStatusCode();
			}
		} 
		catch (Exception e) {
			e.printStackTrace();
		}
		finally {
			httpClient.getConnectionManager().shutdown();
		}
		
		return ret;
	}

	/**
	 * 下载书签、成员等信息
	 * @return
	 */
	public static String downloadFavorites(String userId, int favoriteType) {
		// Returns the raw body on a 200 reply, otherwise "". No status code is passed back.
		String ret = "";
		
		String jsonString = ConfigParser.buildFavoritesDownloadJson(userId, favoriteType);
		
		HttpPost request = new HttpPost("http://cloud-api.example/services/p2p_openapi_v1/users/downloadFavorites");
		HttpClient httpClient = new DefaultHttpClient();
		try {
			StringEntity strEntity = new StringEntity(jsonString, "UTF-8");
			strEntity.setContentType("application/json");
			request.setEntity(strEntity);
			// 设置连接超时和 Socket 超时 
			HttpConnectionParams.setConnectionTimeout(httpClient.getParams(), 30 * 1000); 
			HttpConnectionParams.setSoTimeout(httpClient.getParams(), 30 * 1000); 
			
			HttpResponse response = httpClient.execute(request);
			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				
				ret = EntityUtils.toString(response.getEntity());
			} 
		} 
		catch (Exception e) {
			e.printStackTrace();
		}
		finally {
			httpClient.getConnectionManager().shutdown();
		}
		
		return ret;
	}

	/**
	 * 找回密码
	 * @param account
	 * @return
	 */
	public static int retrievePassword(String account) {
		// 1 on an exception, the HTTP status on a non-200 reply, otherwise the server's "state".
		int ret = 1;
		String jsonString = ConfigParser.buildRetrievePasswordJson(account);
		
		HttpPost request = new HttpPost("http://cloud-api.example/services/p2p_openapi_v1/users/retrievePassword");
		HttpClient httpClient = new DefaultHttpClient();
		try {
			
			StringEntity strEntity = new StringEntity(jsonString, "UTF-8");
			request.setEntity(strEntity);
			request.setHeader("Content-Type", "application/json;charset=utf-8"); 
			// 设置连接超时和 Socket 超时 
			HttpConnectionParams.setConnectionTimeout(httpClient.getParams(), 30 * 1000); 
			HttpConnectionParams.setSoTimeout(httpClient.getParams(), 30 * 1000);
			
			HttpResponse response = httpClient.execute(request);
			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				
				String retSrc = EntityUtils.toString(response.getEntity());
				JSONObject jobj = new JSONObject(retSrc);
				ret = jobj.getInt("state");
			} 
			else {
				
				ret = response.getStatusLine().getStatusCode();
			}
		} catch (Exception e) {
			
			e.printStackTrace();
		}
		finally {
			httpClient.getConnectionManager().shutdown();
		}
		
		return ret;
	}

	/**
	 * 上传头像
	 * @param account
	 * @param bitmap
	 * @return
	 */
	public static int uploadAvatar(String account, Bitmap bitmap) {
		// Stays -1 on an exception or a non-200 status. Only a 200 reply with a numeric "state"
		// changes it.
		int ret = -1;
		
		String jsonString = ConfigParser.buildAvatarJson(account, bitmap);
		
		HttpPost request = new HttpPost("http://cloud-api.example/services/p2p_openapi_v1/users/uploadAvatar");
		HttpClient httpClient = new DefaultHttpClient();
		try {
			
			StringEntity strEntity = new StringEntity(jsonString, "UTF-8");
			request.setEntity(strEntity);
			request.setHeader("Content-Type", "application/json;charset=utf-8"); 
			// 设置连接超时和 Socket 超时 
			HttpConnectionParams.setConnectionTimeout(httpClient.getParams(), 30 * 1000); 
			HttpConnectionParams.setSoTimeout(httpClient.getParams(), 30 * 1000); 
			
			HttpResponse response = httpClient.execute(request);
			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				
				String retSrc = EntityUtils.toString(response.getEntity());
				JSONObject jobj = new JSONObject(retSrc);
				ret = jobj.getInt("state");
			} 
			else {
				
				response.getStatusLine().getStatusCode();
			}
		} catch (Exception e) {
			
			e.printStackTrace();
		}
		finally {
			httpClient.getConnectionManager().shutdown();
		}
		
		return ret;
	}

	/**
	 * 上传click或geo数据文件
	 * @return
	 */
	public static String uploadRecord(String urlType, String filePath, final byte[] data) {
		
		// For other product types this returns "" without contacting the server.
		if (AppEnv.productType != ProductType.VSS_Laview_Patrol &&
				AppEnv.productType != ProductType.VSS_Laveiew_Mobile) {
			
			return "";
		}
		
		// "101" is returned for an unknown urlType and after any exception. A null urlType throws
		// inside the try and also gives "101".
		String result = "101";
		HttpURLConnection con = null;
		DataOutputStream dos = null;
		try {
			
			String urlStr;
			if (urlType.equals("click")) {
				urlStr = "http://cms-server.example:6089/upload_click";
			} 
			else if (urlType.equals("geo")) {
				urlStr = "http://cms-server.example:6089/upload_geo";
			} 
			else {
				return result;
			}
			
			/** 
             * 文件上传的connection的一些必须设置 
             */  
            URL url = new URL(urlStr);  
            con = (HttpURLConnection) url.openConnection();  
            con.setDoInput(true); // 允许输入流  
            con.setDoOutput(true); // 允许输出流  
            con.setUseCaches(false); // 不允许使用缓存  
            con.setRequestMethod("POST");  
            con.setRequestProperty("Charset", "UTF-8"); // 设置编码  
            con.setRequestProperty("Connection", "Keep-Alive");
            // The multipart body below is framed by this boundary string, so it must match the one
            // declared in the Content-Type header.
            String BOUNDARY = "180c875aab134485b55199c5c11d7cf7";
            con.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + BOUNDARY);  
              
            /** 
             * 拼接文件内容 
             */  
            dos = new DataOutputStream(con.getOutputStream());  
            // Single-part multipart layout: an opening delimiter, a part header naming filePath as
            // the filename, a blank line, the raw bytes, CRLF, then the closing delimiter with a
            // trailing "--".
            dos.writeBytes("--" + BOUNDARY + "\r\n");  
            dos.writeBytes("Content-Disposition: form-data; name=\"file1\";filename=\"" + filePath + "\"" + "\r\n");  
            dos.writeBytes("\r\n");  
            // data must be non-null, because data.length throws otherwise and the result becomes
            // "101".
            dos.write(data, 0, data.length);  
            dos.writeBytes("\r\n");  
            dos.writeBytes("--" + BOUNDARY + "--" + "\r\n");  
            dos.flush();  
              
            /** 
             * 获取响应的流 
             */  
            InputStream is = con.getInputStream();  
            InputStreamReader isr = new InputStreamReader(is, "utf-8");  
            BufferedReader br = new BufferedReader(isr);  
            // Only the first line of the reply is returned. readLine gives null when the body is
            // empty.
            result = br.readLine();  
            is.close();
            dos.close();
            
		} catch (Exception e) {
			
			e.printStackTrace();
			result = "101";
		} finally {
			if (dos != null) {
				try {
					dos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (con != null) {
				con.disconnect();
			}
		}
		
		return result;
	}

	/**
	 * 简单HTTP Get
	 * @param urlString
	 * @return
	 */
	public static Map<String, Object> httpGet(String urlString) {
		// The map always has an int "code". "data" holds the body only for HTTP 200, so error
		// bodies are read but not returned.
		HttpURLConnection conn = null;
		Map<String, Object> result = new HashMap<String, Object>();

		try {
			URL url = new URL(urlString);
			conn = (HttpURLConnection) url.openConnection();
			conn.setRequestMethod("GET");
			conn.setReadTimeout(20 * 1000);
			// Connect waits up to 10000 ms and each read up to 20000 ms before throwing.
			conn.setConnectTimeout(10 * 1000);
			conn.connect();
			// Read response.
			String response = null;
			// Statuses of 400 and above are read from the error stream, which may be null, and in
			// that case the response becomes "".
			InputStream is = conn.getResponseCode() >= HttpURLConnection.HTTP_BAD_REQUEST
					? conn.getErrorStream() : conn.getInputStream();

			if (is != null) {
				response = readStreamToString(is);
			} else {
				response = "";
			}

			int code = conn.getResponseCode();

			result.put("code", code);
			if (code == HttpURLConnection.HTTP_OK) {
				result.put("data", response);
			}
			if (is != null) {
				is.close();
			}

		} catch (Exception e) {

			// Any exception, including a timeout or a bad URL, records code 528 with no "data".
			// Callers that check for 200 treat it as failure.
			result.put("code", 528);
		} finally {

			if (conn != null) {
				conn.disconnect();
			}
		}

		return result;
	}

	/**
	 * Reads in 1024-byte chunks until read returns -1, then closes the given stream itself. Bytes
	 * are decoded with the platform default charset.
	 */
	public static String readStreamToString(InputStream is) throws IOException {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];
		int len = 0;

		while ((len = is.read(buffer)) != -1) {

			baos.write(buffer, 0, len);
		}

		is.close();

		String result = baos.toString();
		baos.close();

		return result;
	}

}
