/*
 * Runs the steps that follow a successful login message. The message payload is parsed as JSON and
 * logged, and ALLOW_TO_BACKSTAGE is cleared when the stored game id matches one of three listed
 * ids. onLoginSuccess then marks LoginManager active, updates the login session, schedules
 * FloatingStatusTask after REGISTER_DELAYED milliseconds, moves the floating service to its
 * logged-in state and shows the stored user name. The user name is fetched only when the
 * isFirstShowBindPhone preference is not the string true.
 */
package com.sysaro.sdk.login;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.sysaro.sdk.log.Logger;
import com.sysaro.sdk.config.AccountStorage;
import com.sysaro.sdk.login2.LoginSession;
import com.sysaro.sdk.login2.RegisterManager;
import com.sysaro.sdk.suspendbox.FloatingService;
import com.sysaro.sdk.suspendbox.FloatingUserInfo;
import com.sysaro.sdk.utils.UserSpUtils;

import org.json.JSONObject;

public class BackstageControl {


    public static boolean INTO_BACKSTAGE  = false;
    public static int REGISTER_DELAYED=2000;
    public static boolean ALLOW_TO_BACKSTAGE=true;

    private static void registerSuccess(Context context){
        LoginSession.update(context,false);
        // new Handler() binds to the calling thread's looper, so this must run on a looper thread;
        // with the default 2000 the bind-phone message goes out two seconds later.
        new Handler().postDelayed(new FloatingStatusTask(),REGISTER_DELAYED);
    }

    public static  void onLoginSuccess(Context context, Message msg){
        parseBackstageControl(context,msg.obj);
        LoginManager.isActive = true;
        registerSuccess(context);
        FloatingService.postState(FloatingService.STATE_LOGGED_IN) ;
        String user= UserSpUtils.getUserName();
        FloatingUserInfo.getInstance().setUserName(user);

        String isBind = UserSpUtils.getString(context, "isFirstShowBindPhone");
        if(!isBind.equals("true")){
            RegisterManager.getInstance().fetchUserName(true);
        }
    }

    private static void parseBackstageControl(Context context,Object msg){
        try {
            // A payload that does not parse as a JSON object jumps to the catch, so the game id
            // check below is skipped.
            JSONObject data =new JSONObject(String.valueOf(msg));
            Logger.logDebug("BackstageControl="+data,true);
            String gameId = AccountStorage.getInstance(context).gameId;
            // backstage is disabled for these games
            if (gameId.equals("GAME_ID_1") || gameId.equals("GAME_ID_2") || gameId.equals("GAME_ID_3")) {
                ALLOW_TO_BACKSTAGE=false;
            }

        }catch (Exception e){
            Logger.logError("BackstageControl error,e="+e,false);
        }
    }
}
