/*
 * Builds signed request tickets, sends them off the main thread and checks the signature on the
 * reply. Each ticket derives cert as the MD5 of APP_KEY, APP_SECRET and, when set, the uid. toJson
 * wraps the Bundle parameters with the platform and SDK version and signs that JSON with cert.
 * sendTicket posts the ticket under the "ticket" field, recomputes the reply signature from cert
 * and the raw ticket_sdata text, code and msg, and reports the outcome through
 * ITicketRequestListener. Every listener call arrives on the worker thread, so UI work must be
 * passed back to the main thread.
 */
package com.common.rsa;

import android.os.Bundle;
import android.util.Log;

import com.common.log.StarGameLog;
import com.common.parameter.JaldaNixVersion;
import com.jaldanix.android.JaldaNixUtil;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;
import java.util.Iterator;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class JaldaNixTicket {
    
    /**
     * MD5 of APP_KEY + APP_SECRET, with the uid appended when it is non-empty. It is rebuilt on
     * construction and on each setUid, and both the request and reply signatures depend on it.
     */
    public String cert;
    private final static String TAG = "JaldaNixTicket";
    private String uid = "";
    private Bundle params;
    private int code;
    private String message;
    private String sData;
    private String sign;
    
    private final static String APP_KEY = "YOUR_APP_KEY";
    private final static String APP_SECRET = "YOUR_APP_SECRET";
    
    public JaldaNixTicket(){
        generateCert();
    }
    
    public void setUid(String uid){
        this.uid = uid;
        // Recomputed here so the signature matches the new uid; a null or empty uid gives the same
        // cert as no uid.
        generateCert();
    }
    
    private void generateCert(){
        String encodeStr = APP_KEY+APP_SECRET;
        if(uid != null && !uid.equals("")){
            encodeStr = encodeStr + uid;
        }
        this.cert = JaldaNixUtil.md5(encodeStr);
    }
    
    public void setParams(Bundle params){
        this.params = params;
    }
    
    public void setCode(int code){
        this.code = code;
    }
    
    public int getCode(){
        return this.code;
    }
    
    public void setMessage(String message){
        this.message = message;
    }
    
    public String getMessage(){
        return this.message;
    }
    
    public void setSData(String sData){
        this.sData = sData;
    }
    
    public String getSData(){
        return this.sData;
    }
    
    public void setSign(String sign){
        this.sign = sign;
    }
    
    public String getSign(){
        return this.sign;
    }
    
    private JSONObject paramToJsonData(Bundle params) {

        JSONObject json = new JSONObject();
        if (params != null) {
        	Set<String> keys = params.keySet();
            Iterator<String> keys_it = keys.iterator();
            while(keys_it.hasNext()){
                String key = keys_it.next();
                try {
                    // A value JSONObject rejects is logged and left out, while the other keys are
                    // still copied; a null Bundle gives an empty data object.
                    json.put(key, params.get(key));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        JSONObject jsonData = new JSONObject();
        try {
            jsonData.put("data", json);
            jsonData.put("plat", "android");
            jsonData.put("sdk_version", JaldaNixVersion.SDK_VERSION);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonData;
    }
    
    public String toJson(){
        JSONObject json = new JSONObject();
        JSONObject jsonData = paramToJsonData(this.params);
        try {
            json.put("uid", uid);
            json.put("app_key", APP_KEY);
            // The sign is the MD5 of cert followed by the string form of the object placed under
            // ticket_sdata.
            json.put("ticket_sign", JaldaNixUtil.md5(cert+jsonData.toString()));
            json.put("ticket_sdata", jsonData);
            return json.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
          return json.toString();
    }
    
    // The signature covers the raw text of "ticket_sdata" exactly as sent by the server
    public static String extractTicketSdata(String responseStr){
        String prefixStr = "\"ticket_sdata\":";
        String suffixStr = ",\"ticket_sign\":";
        // Start is just past the colon of the first "ticket_sdata" key, and end is the comma
        // before "ticket_sign", so that key must be followed directly by ,"ticket_sign": with no
        // spacing. Example:
        // {"ticket":{"code":0,"msg":"ok","ticket_sdata":{"a":1},"ticket_sign":"x"}} yields
        // {"a":1}.
        int start = responseStr.indexOf(prefixStr) + prefixStr.length();
        int end = responseStr.indexOf(suffixStr);
        String sData = responseStr.substring(start, end);
        Log.i(TAG, "extractTicketSdata:" + sData);
        return sData;
    }

    /*********************************ASYNC METHOD*****************************************/
    public interface ITicketRequestListener {

        public void onComplete(JaldaNixTicket ticket);

        public void onIOException(IOException e);

        public void onFileNotFoundException(FileNotFoundException e);

        public void onMalformedURLException(MalformedURLException e);

        public void onJSONException(JSONException e);
    }

    public static void sendTicket(final String requestUrl, final Bundle parameters, final String method,
            final ITicketRequestListener listener) {

        // requestUrl must not be null; an empty URL is only logged, and no listener method is
        // called.
        if (requestUrl.equals("")) {
        	StarGameLog.e("Async request url is empty.");
            return;
        }
        new Thread() {
            @Override
            public void run() {
                try {

                    JaldaNixTicket ticketObj = new JaldaNixTicket();
                    if(parameters != null){
                        
                        String uid = parameters.getString("uid");
                        if(uid != null && !uid.equals("")){
                            ticketObj.setUid(uid);
                        }
                    }
                    
                    ticketObj.setParams(parameters);
                    
                    Bundle params = new Bundle();
                    // The whole signed ticket travels as one JSON string under the "ticket"
                    // parameter.
                    params.putString("ticket", ticketObj.toJson());
                     String resp = JaldaNixUtil.openUrl(requestUrl,method,params,"");
                     
                     Log.i(TAG,"sendTicket Response:" + resp);
                     
                     JSONObject obj = new JSONObject(resp);
                     JSONObject ticketJsonObj = obj.getJSONObject("ticket");
                     int code = ticketJsonObj.getInt("code");
                     String msg = ticketJsonObj.getString("msg");
                     // sData is the parsed value written out again by JSONObject. The signature
                     // check uses the raw text from extractTicketSdata instead, because rewriting
                     // can change spacing or key order.
                     String sData = ticketJsonObj.getString("ticket_sdata");
                     String sign = ticketJsonObj.getString("ticket_sign");
                     
                     String ticketSdata = extractTicketSdata(resp);
                     // code is appended as decimal text, so code 0 and msg ok hash cert + {"a":1}
                     // + 0 + ok.
                     String myTicketSign = JaldaNixUtil.md5(ticketObj.cert + ticketSdata + code + msg);
                     
                     if(sign.equals(myTicketSign)){
                    	 StarGameLog.i("验证签名成功");
                     }else{
                         // On a mismatch the ticket still goes to onComplete, but with code -1 and
                         // a failure message, so callers must check getCode.
                         code = -1;
                         msg = "验证签名失败";
                    	 StarGameLog.i("验证签名失败");
                     }
                     ticketObj.setCode(code);
                     ticketObj.setMessage(msg);
                     ticketObj.setSData(sData);
                     ticketObj.setSign(sign);
    
                    listener.onComplete(ticketObj);
                } catch (FileNotFoundException e) {
                    StarGameLog.e("onFileNotFoundException:" + e.getMessage());
                    listener.onFileNotFoundException(e);
                } catch (MalformedURLException e) {
                    
                    StarGameLog.e("MalformedURLException:" + e.getMessage());
                    listener.onMalformedURLException(e);
                } catch (IOException e) {
                    // Reached only for IOExceptions other than the two subclasses caught above,
                    // which Java requires to be caught first.
                    StarGameLog.e("IOException:" + e.getMessage());
                    listener.onIOException(e);
                } catch (JSONException e) {
                    StarGameLog.e("JSONException:" + e.getMessage());
                    // Also reached when the reply lacks ticket, code, msg, ticket_sdata or
                    // ticket_sign, in which case onComplete is not called.
                    listener.onJSONException(e);
                }
            }
        }.start();
    }
    /*********************************ASYNC METHOD EOF*****************************************/

}
