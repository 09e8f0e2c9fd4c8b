/*
 * Builds JavaScript call strings and runs them through the Cocos2d-x JavaScript bridge. Each
 * evaluation is queued with runOnGLThread, so the script runs on the GL thread and not on the
 * caller's thread. Values pass through escapeJsString before they are wrapped in single quotes,
 * but keys and function names go in as given. postSylelorSDK keeps a static flag that all of its
 * calls share.
 */
package com.sylelor.activity;

import org.cocos2dx.lib.Cocos2dxHelper;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;

public class GSJSNativeMethod {

  public static void postNotificationMessage(final String key){
    
    Cocos2dxHelper.runOnGLThread(new Runnable(){
      public void run() {
        // The second argument is an empty string literal, so the listener gets the key with no
        // value.
        String s = "JSDataProcess.notifyMessage('"+key+"','');";
        Cocos2dxJavascriptJavaBridge.evalString(s);
      }
    });
  }
  
  public static void postNotificationMessageWithValue(final String key,final String value){

    Cocos2dxHelper.runOnGLThread(new Runnable(){
      
      @Override
      public void run() {
        String s = "JSDataProcess.notifyMessage('"+key+"','"+escapeJsString(value)+"');";
        Cocos2dxJavascriptJavaBridge.evalString(s);
      }

    });
  }
  
  /**
   * No code shown sets this back to false, so only the first postSylelorSDK call in the process is
   * skipped.
   */
  private static boolean isRunJS;

  /**
   * The first call only sets the flag and returns false, and nothing is evaluated. Every later
   * call queues SylelorSDK.<key>() and returns true.
   */
  public static boolean postSylelorSDK(final String key){
    
    if(!isRunJS){
      isRunJS = true;
      return false;
    }
    
    Cocos2dxHelper.runOnGLThread(new Runnable(){
      
      public void run() {
        String s = "SylelorSDK."+key+"();";
        Cocos2dxJavascriptJavaBridge.evalString(s);
      }
    });
    
    return true;
  }
  
  public static void postSylelorSDKWithValue(final String key,final String value){
    
    Cocos2dxHelper.runOnGLThread(new Runnable(){
      
      @Override
      public void run() {
        String s = "SylelorSDK."+key+"('"+escapeJsString(value)+"');";
        Cocos2dxJavascriptJavaBridge.evalString(s);
      }

    });
  }
  
  public static void postSchemeWithValue(final String func ,final String value){
    Cocos2dxHelper.runOnGLThread(new Runnable(){
      @Override
      public void run() {
        String s = "JSScheme."+func+"('"+escapeJsString(value)+"');";
        Cocos2dxJavascriptJavaBridge.evalString(s);
      }
    });
  }

  // Escapes a value for use inside a single-quoted JavaScript string literal.
  private static String escapeJsString(String value){
    // A null value stays null, and string concatenation then writes the text null between the
    // quotes.
    if(value == null){
      return null;
    }
    // Backslashes are doubled first, so the backslashes added later for quotes and line breaks are
    // not doubled again. For example, it's becomes it\'s and a newline becomes \n.
    return value.replace("\\", "\\\\")
        .replace("'", "\\'")
        .replace("\n", "\\n")
        .replace("\r", "\\r");
  }
}
