/*
 * Records a progress funnel as one timestamp per node, persists it as a JSON string in
 * SharedPreferences, and posts it to a server on background threads. onStartSession must come
 * first: it opens both preference files, loads the stored user id, and, if the stored JSON parses,
 * sends it and keeps it as the live Data, or else starts empty and resets the stored string.
 * logEvent adds nodes and rewrites the stored string, and onEndSession sends a copy of Data.
 * GSFunnelSendRunnable posts a form body with device id, user id, memory size, package, version
 * and the nodes JSON.
 */
package com.sylelor;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Locale;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

public class GSFunnel {
    private static final boolean DEBUG = false;
    private static void Log(int logPriority, String msg){
        if(!DEBUG){return;}
    }
    /**
     * Only supplies the rand query value, which ranges from 0 to 9999.
     */
    private final static Random RAND = new Random();

    private final static String PREFS_NAME = "GSFunnel";

    /**
     * The sender appends "rand=" directly, so any URL set here must end in a character after which
     * a query parameter can follow.
     */
    private static String FUNNEL_URL = "http://www.studio.example/strike/strike_funnel.php?";
    private static SharedPreferences sp;
    /**
     * Sent as the mem field; stays 0 until setMemorySize is called.
     */
    private static int MemSize;
    /**
     * Maps a node number, as a string, to epoch seconds; it is null until onStartSession runs.
     */
    private static JSONObject Data;

    private static final String PREFS_ID_NAME = "GSFunnel_UserID";
    private static String UserId;
    private static SharedPreferences sp_userID;

    public static void setFunnelURL(String url){
        // Sender threads read this when they run, so a change also affects sends that have not
        // started yet.
        FUNNEL_URL = url;
    }

    public static void onStartSession(Context context, final String UUID){
        Log(Log.DEBUG,"onStartSession");

        sp = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        sp_userID = context.getSharedPreferences(PREFS_ID_NAME, Context.MODE_PRIVATE);

        String packageName = context.getPackageName();
        String version = getVersion(context);
        String stored = sp.getString(PREFS_NAME, null);
        UserId = sp_userID.getString(PREFS_ID_NAME,"");

        try{
            // A missing or unparsable stored value throws here and goes to the catch. Parsing
            // twice gives the thread its own object, so later logEvent changes to Data do not
            // alter what is sent.
            final JSONObject record = new JSONObject(stored);
            new Thread(new GSFunnelSendRunnable(new JSONObject(stored),packageName,version,UUID,UserId)).start();
            Data = record;
        }
        catch(Exception e){
             // Starts an empty funnel and overwrites the unusable stored value.
             Data = new JSONObject();
             sp.edit()
                .putString(PREFS_NAME, "")
                .commit();
        }
    }
    public static void onEndSession(Context context, final String UUID){
        Log(Log.DEBUG,"onEndSession");
        try{
            // The toString round-trip gives the thread a snapshot. Any exception, including a null
            // Data before onStartSession, is swallowed and nothing is sent.
            final JSONObject snapshot = new JSONObject(Data.toString());
            String packageName = context.getPackageName();
            String version = getVersion(context);
            Thread sender = new Thread(new GSFunnelSendRunnable(snapshot,packageName,version,UUID,UserId));
            sender.start();
        }
        catch(Exception e){}
    }
    public static void setUserId(String userId){
        try{
            // The id is set in memory before the write, so if sp_userID is still null the
            // exception is swallowed but the new id is still sent by later sessions.
            UserId = userId;
            sp_userID.edit()
                    .putString(PREFS_ID_NAME, UserId)
                    .commit();
        }
        catch(Exception e){}
    }
    public static void setMemorySize(int size){
        MemSize = size;
    }
    public static void logEvent(int node){
        try{
            String n = Integer.toString(node);
            // Only the first timestamp for each node is kept; for example, a second logEvent(5)
            // leaves the existing "5" entry unchanged.
            if(Data.has(n))return;
            long t = System.currentTimeMillis()/1000;
            Data.put(n,t);
            Log(Log.DEBUG,"Record node #"+n+", timestamp = "+t);
            // The whole JSON is rewritten on each new node; before onStartSession Data is null and
            // the event is lost silently.
            String str = Data.toString();
            sp.edit()
                    .putString(PREFS_NAME, str)
                    .commit();
        }
        catch(Exception e){
        }
    }
    private static String getVersion(Context context) {
        // Stays "1.0" only when the package lookup fails.
        String version = "1.0";
        String packageName = context.getPackageName();
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(packageName, 0);
            version = packageInfo.versionName;
        }
        catch (PackageManager.NameNotFoundException e) { }
        return version;
    }

    private static class GSFunnelSendRunnable implements Runnable{
        private JSONObject mData;
        private String mPackageName, mVersion, mUUID, mUserId;
        public GSFunnelSendRunnable(JSONObject data, String packageName, String version, String UUID, String userId)  throws JSONException {
            mData = data;
            mPackageName = packageName;
            mVersion = version;
            mUUID = UUID;
            // A null user id is sent as an empty field.
            mUserId = (userId==null)?"":userId;
        }
        @Override
        public void run(){
            try{
                Log(Log.DEBUG,"Sending funnel to server...");
                // An empty funnel makes no request.
                if(mData.length() > 0){
                    // For example, the URL gains rand=42 when nextInt returns 42.
                    String url = String.format(Locale.ENGLISH, "%srand=%d", FUNNEL_URL, RAND.nextInt(10000));
                    String post = String.format(Locale.ENGLISH, "machineID=%s&userID=%s&mem=%d&bundleID=%s&version=%s&node=%s",
							mUUID, mUserId,MemSize, mPackageName, mVersion, mData.toString());
                    Log(Log.DEBUG,String.format("Post=%s",post));
                    URL endpoint = new URL(url);
                    HttpURLConnection connection = (HttpURLConnection)endpoint.openConnection();
                    connection.setDoOutput(true);
                    connection.setDoInput(true);
                    connection.setConnectTimeout(1000*10);
                    connection.setReadTimeout(1000*10);
                    connection.setUseCaches(false);
                    connection.setRequestMethod("POST");
                    OutputStream os = connection.getOutputStream();
                    os.write(post.getBytes());
                    os.flush();
                    os.close();
                    // The response code is only logged, and nothing clears the stored string, so
                    // the same nodes are sent again at the next session start.
                    int res = connection.getResponseCode();
                    if(res == 200){
                        Log(Log.DEBUG,"Sending funnel to server complete");
                    }
                    else{
                        Log(Log.DEBUG,"Sending funnel to server failed, code = "+res);
                    }
                    connection.disconnect();
                }
            }
            catch(Exception e){
                Log(Log.ERROR,"Error while sending funnel to server " + e.toString());
            }
        }
    }
}
