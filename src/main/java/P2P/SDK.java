/*
 * Static bridge to a native P2P library that logs in to a host[:port] server with retries and maps
 * each channel name plus stream mode to a numeric id. Per-id tables hold channel values, peers,
 * streams and levels, and per-key tables hold decoders and pending entries. closeChannel tears one
 * channel down by calling the native close functions and then clearing its table entries, and
 * closeAllChannels repeats that for each registered key. loginLock serializes login, channel
 * closing and shutdown, while dataLock guards the lookup tables.
 */
package P2P;

import android.os.Handler;

import com.valbevan.vssmobile.decoder.VideoDecoder;
import com.valbevan.vssmobile.utils.HandlerUtils;
import com.valbevan.vssmobile.utils.Task;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class SDK {
    private static int YSYE_CODE_LIVE = 1;
    private static int YSYE_CODE_TVT = 2;
    private static int NORM_CODE_LIVE = 3;
    private static int NORM_CODE_MP4 = 4;
    private static int NORM_CODE_PIC = 5;
    private static int NORM_CODE_HYBRID = 6;

    private static int AUDIO_ERR_CODE_START = 11;
    private static int AUDIO_ERR_CODE_FAILTODECODER = 12;
    private static int AUDIO_ERR_CODE_FAILTOSEND = 13;
    private static int AUDIO_ERR_CODE_FAILTOTALK = 14;
    private static int AUDIO_ERR_CODE_ABORTED = 15;
    private static int AUDIO_ERR_CODE_CODEC = 16;
    private static int AUDIO_ERR_CODE_UNKNOWN = 17;

    private static int LIVE_ERR_CODE_START = 21;
    private static int LIVE_ERR_CODE_INFO = 22;
    private static int LIVE_INFO_CODE_PLAYING = 23;
    private static int LIVE_INFO_CODE_EXIT = 24;

    /**
     * Gates the native UnInit call in shutdown.
     */
    private static boolean initialized = false;
    private static boolean loggedIn = false; //方法{Login}成功
    private static String serverHost = "cms.server.example"; //远程服务器,格式host[:port]
    /**
     * Held by begin_tryLogin for its whole retry loop, and by closeChannel and shutdown, so these
     * three never overlap.
     */
    private static Lock loginLock = new ReentrantLock();
    /**
     * Guards the id and channel tables; each method takes it only around its own map reads and
     * writes.
     */
    private static Lock dataLock = new ReentrantLock();
    private static int currentId = -1;
    private static String loginName = "";
    private static String loginPassword = "";
    private static String loginExtra = "";
    private static Handler mainHandler = null;
    private static Handler syncHandler = null;
    /**
     * Keyed by buildKey strings; releaseHandle casts each value to VideoDecoder.
     */
    private static Map<String, Object> releasableMap = new HashMap();//[可释放handle]
    private static Map<String, Object> objectMap = new HashMap();
    private static Map<String, Object> pendingMap = new HashMap();
    /**
     * nameToId and idToName form a two-way map between buildKey strings and ids, with ids stored
     * as decimal strings.
     */
    private static Map<String, String> nameToId = new HashMap();
    private static Map<String, String> idToName = new HashMap();
    /**
     * channelValues, remoteMap, portMap, peerMap, streamMap and levelMap are keyed by the id's
     * decimal string, not by the buildKey string.
     */
    private static Map<String, Object> channelValues = new HashMap();
    private static Map<String, Object> remoteMap = new HashMap();
    private static Map<String, Object> portMap = new HashMap();
    private static Map<String, Object> peerMap = new HashMap();
    private static Map<String, Object> streamMap = new HashMap();
    private static Map<String, String> levelMap = new HashMap();
    /**
     * Last id handed out by getOrCreateId; it is incremented before use, so the first id is 1.
     */
    private static int idCounter = 0;
    private static Handler timerHandler = null;
    /**
     * Checked on each login retry; closeAllChannels clears it so a retry loop still holding
     * loginLock exits and closing can proceed. Volatile so the loop sees a change made on another
     * thread.
     */
    private static volatile boolean running = true;
    private static Handler reportHandler = null;
    private static int retryCount = 0;
    private static boolean flagT = false;
    private static long lastTime = -1l;
    private static Handler uiHandler = null;
    private static Handler netHandler = null;
    private static Handler callbackHandler = null;
    private static Handler eventHandler = null;
    private static Lock listLock = new ReentrantLock();
    /**
     * Values must be Task objects; shutdown casts each one and stops those still running.
     */
    private static Map<String, Object> taskMap = new HashMap();//[后台任务]
    private static Lock taskLock = new ReentrantLock();
    public static boolean debugMode = false;
    public static int channelId = -1;
    public static boolean autoReconnect = false;
    public static int frameRate = 20;
    public static int bitRate = 80 * 1000 * 1000;
    public static int videoWidth = 352;
    public static int videoHeight = 288;
    public static int mediaModeA = 0;
    public static int mediaModeB = 0;
    public static boolean audioEnabled = true;
    public static long startTime = 0l;
    public static boolean videoEnabled = true;

    /**
     * Stores the new host and, if a non-blank login name is stored, calls begin_tryLogin with the
     * stored credentials; that call does nothing while loggedIn is true, so the new host is used
     * only by a login made after loggedIn is cleared.
     */
    public static void setServerHost(String serverHost) {
        P2P.SDK.serverHost = serverHost;
        if (loginName.trim().length() > 0) {
            begin_tryLogin(loginName, loginPassword, loginExtra);
        }
    }

    //登录失败时每200ms重试,直到成功或{running}为false
    private static boolean begin_tryLogin(String name, String password, String extra) {
        // The lock is held across every retry, so closeChannel and shutdown wait until the loop
        // ends.
        SDK.loginLock.lock();
        // Stays false when loggedIn is already true on entry or when running is cleared, so the
        // result reports only a login made by this call.
        boolean success = false;
        while(!loggedIn) {
            if(!running){
                break;
            }
            String host = "cms.server.example";
            String serverHost=SDK.serverHost;
            // "cms.server.example:9600" gives that host and port 9600, a value with no colon keeps
            // port 9511, and a bare ":" splits to an empty array and keeps the default host.
            String[] parts = serverHost.split(":");
            if(parts.length > 0) {
                host = parts[0];
            }
            int nHostPort=9511;
            if(parts.length > 1){
                nHostPort=HandlerUtils.toInt(parts[1],nHostPort);
            }
            // A native result of 0 counts as success; any other value sleeps 200 ms and tries
            // again.
            int nLoginResult = Login(host,nHostPort,3,name,password,extra);
            if(nLoginResult == 0) {
                success = true;
                loggedIn = true;
            } else {
                try {
                    Thread.sleep(200L);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                loggedIn = false;
            }
        }

        SDK.loginLock.unlock();
        return success;
    }

    /**
     * Only the password and extra data are stored here; the name comes from loginName, which
     * setServerHost checks before any retry.
     */
    public static void setLoginCredentials(String password,String extra) {
        loginPassword = password;
        loginExtra = extra;
    }

    /**
     * Under loginLock, logs out only if a login succeeded, calls UnInit only when initialized is
     * set, then stops each task in taskMap that reports running.
     */
    public static void shutdown() {
        loginLock.lock();
        if (loggedIn) {
            Logout();
            loggedIn = false;
        }

        if (initialized) {
            UnInit();
        }
        // Each value is cast to Task, so any other type stored in taskMap throws
        // ClassCastException here.
        for (Map.Entry<String, Object> taskEntry:SDK.taskMap.entrySet()) {
            Task task=(Task)taskEntry.getValue();
            if(task.isRunning()){
                task.stop();
            }
        }
        loginLock.unlock();
    }

    //键格式:{channelName_streamMode}
    private static String buildKey(String channelName,int streamMode){
        // For example, channel "cam1" with mode 3 gives "cam1_3".
        return channelName+"_"+streamMode;
    }
    /**
     * Splits on every underscore, so only names without "_" come back as exactly two parts, name
     * and mode.
     */
    public static String[] splitKey(String key){
        return key.split("_");
    }
    /**
     * Drops the id's entries from the remote, port, peer and stream maps; absent keys are skipped.
     */
    public static void removeSession(long value){
        dataLock.lock();
        if(remoteMap.containsKey(""+value)){
            remoteMap.remove(""+value);
        }
        if(portMap.containsKey(""+value)){
            portMap.remove(""+value);
        }
        if(peerMap.containsKey(""+value)){
            peerMap.remove(""+value);
        }
        if(streamMap.containsKey(""+value)){
            streamMap.remove(""+value);
        }
        dataLock.unlock();
    }

    //获取通道值(无则为0)
    public static long getChannelValue(long channelId){
        long value=0l;
        dataLock.lock();
        if(channelValues.containsKey(""+channelId)){
            // Stored values go through toString and HandlerUtils.toLong with 0 as second argument;
            // closeChannel treats a 0 result as no open channel and skips the native close calls.
            value=HandlerUtils.toLong(channelValues.get("" + channelId).toString(),0l);
        }
        dataLock.unlock();
        return value;
    }
    /**
     * Clears the channel value and the port and peer entries for an id; remote and stream entries
     * are left to removeSession.
     */
    public static void removeChannelValue(long value){
        dataLock.lock();
        if(channelValues.containsKey(""+value)){
            channelValues.remove(""+value);
        }
        if(portMap.containsKey(""+value)){
            portMap.remove(""+value);
        }
        if(peerMap.containsKey(""+value)){
            peerMap.remove(""+value);
        }
        dataLock.unlock();
    }
    /**
     * Removes the name-to-id mapping for channelName plus type via its buildKey string.
     */
    public static void removeChannel(String channelName,int type){
        String inner=buildKey(channelName,type);
        removeName(inner);
    }

    public static void removeName(String name){
        // For a name never registered this allocates a fresh id, so idCounter advances by one
        // before that mapping is removed again.
        long value=getOrCreateId(name);
        dataLock.lock();
        if(nameToId.containsKey(name)){
            nameToId.remove(name);
        }
        if(idToName.containsKey(""+value)){
            idToName.remove(""+value);
        }
        if(portMap.containsKey(""+value)){
            portMap.remove(""+value);
        }
        if(peerMap.containsKey(""+value)){
            peerMap.remove(""+value);
        }
        dataLock.unlock();
    }
    /**
     * Returns the id for a name, allocating the next counter value on first sight: with empty
     * tables "cam1_3" gets 1, "cam2_3" gets 2, and "cam1_3" again returns 1. A known name also
     * rewrites its reverse entry so idToName stays in step.
     */
    public static long getOrCreateId(String name){
        long result=-1;
        dataLock.lock();
        if(nameToId.containsKey(name)){
            result=HandlerUtils.toLong(nameToId.get(name),-1);
            idToName.put(""+result,name);
        }else{
            idCounter++;
            nameToId.put(name,""+idCounter);
            idToName.put(""+idCounter,name);
            result=idCounter;
        }
        dataLock.unlock();
        return result;
    }
    /**
     * Because it goes through getOrCreateId, asking for the id of an unknown channel registers it.
     */
    public static long getIdFor(String channelName,int streamMode){
        String inner=buildKey(channelName,streamMode);
        long value=getOrCreateId(inner);
        return value;
    }
    /**
     * Releases and forgets the decoder stored under the name_type key; a null entry is just
     * removed.
     */
    public static void releaseHandle(String channelName,int type){
        String inner=buildKey(channelName,type);
        dataLock.lock();
        if(releasableMap.containsKey(inner)){
            VideoDecoder decoderInfo=(VideoDecoder)releasableMap.get(inner);
            if(decoderInfo!=null){
                decoderInfo.release();
            }
            releasableMap.remove(inner);
        }
        dataLock.unlock();
    }

    /**
     * pendingMap is keyed by the name_type string, not by the id.
     */
    public static void removePending(String channelName,int type){
        String inner=buildKey(channelName,type);
        dataLock.lock();
        if(pendingMap.containsKey(inner)){
            pendingMap.remove(inner);
        }
        dataLock.unlock();
    }
    /**
     * Returns the level stored for an id, or 1 when none is stored; the string is parsed by toInt
     * with 1 as second argument.
     */
    public static int getLevel(long value){
        int result=1;
        if(levelMap.containsKey(""+value)){
            String level=levelMap.get(""+value);
            result=HandlerUtils.toInt(level,result);
        }
        return result;
    }
    public static void closeAllChannels(){
        // Clearing running first makes a login retry loop exit and release loginLock, which each
        // closeChannel call needs.
        running=false;
        // Keys are copied out under dataLock and closed afterwards, because closeChannel removes
        // entries from idToName and would otherwise change the map during iteration.
        List<String> channelNames=new ArrayList<String>();
        dataLock.lock();
        for(Map.Entry<String,String> entry:idToName.entrySet()){
            String channelName=entry.getValue();
            String sType=entry.getKey();
            channelNames.add(channelName);
        }
        dataLock.unlock();
        int nCount=channelNames.size();
        if(nCount>0){
            for(int i=0;i<nCount;i++){
                String identify=channelNames.get(i);
                String[] iA=splitKey(identify);
                // Only the first two pieces of the key are used, and a mode that does not parse
                // becomes 0.
                if(iA!=null&&iA.length>=2){
                    String channelName=iA[0];
                    String sType=iA[1];
                    int type=HandlerUtils.toInt(sType,0);
                    closeChannel(channelName,type);
                }
            }
        }
        // Restores running so later logins retry again.
        running=true;
    }
    /**
     * The id and channel value are read first because the later removals delete them; the native
     * channel close precedes the native close of the whole value, each followed by a 10 ms 10 ns
     * sleep, and only then are decoder, pending, channel value, name and session entries cleared.
     */
    public static void closeChannel(final String channelName,final int type){
        SDK.loginLock.lock();
        // For a channel never opened this registers a new id whose channel value is 0, so the
        // native calls are skipped.
        long value=getIdFor(channelName,type);
        long channelValue=getChannelValue(value);
        dataLock.lock();
        if(peerMap.containsKey(""+value)){
            peerMap.remove(""+value);
        }
        if(streamMap.containsKey(""+value)){
            streamMap.remove(""+value);
        }
        dataLock.unlock();

        if(channelValue!=0){
            try{
                P2PCloseChannel(channelValue,type,getLevel(value));
                Thread.sleep(10,10);
            }catch(InterruptedException ie){
                ie.printStackTrace();
            }
            try{
                P2PClose(channelValue);
                Thread.sleep(10,10);
            }catch(InterruptedException ie){
                ie.printStackTrace();
            }
        }
        releaseHandle(channelName,type);
        removePending(channelName,type);
        removePending(channelName,type);
        removeChannelValue(value);
        removeChannel(channelName,type);
        removeSession(value);
        SDK.loginLock.unlock();
    }
    /**
     * begin_tryLogin treats a 0 return as success and retries on anything else.
     */
    public native static int Login(String host, int port,
                                   int usernameLen, String loginId, String password, String userData);

    public native static int Logout();

    public native static void UnInit();


    public native static int P2PClose(long value);

    public native static int P2PCloseChannel(long value, int streamMode, int level);
}
