/*
 * Records the phone-binding status that a query made through RegisterManager returns. Failure
 * "4011" stores the account as bound. A success either calls DebugUtils.dispatch or stores it as
 * unbound, depending on rememberPhone. Other failures are only logged.
 */
package com.sysaro.sdk.login2;

import com.sysaro.sdk.login.LoginManager;
import com.sysaro.sdk.log.Logger;
import com.sysaro.sdk.utils.DebugUtils;
import com.sysaro.sdk.utils.HttpClient;
import com.sysaro.sdk.utils.UserSpUtils;

import org.json.JSONObject;

class BindStatusQueryCallback implements HttpClient.Callback {

  final RegisterManager parent;

  /**
   * Chooses between the two success paths in onSuccess.
   */
  final boolean rememberPhone;

  BindStatusQueryCallback(RegisterManager parent, boolean rememberPhone) {
    this.parent = parent;
    this.rememberPhone = rememberPhone;
  }

  @Override
  public void onFailure(String code, String msg) {
    // Runs for every failure code, before the switch, whenever LoginManager.isActive is set.
    if (LoginManager.isActive) {
      DebugUtils.dispatch(4, 0, 0, null);
    }
    switch (code){
      case "4011":
        Logger.logInfo("当前账号已绑定手机号", true);
        // The placeholder phone "0" is stored with bound = true, since the reply carries no
        // number.
        UserSpUtils.saveBindPhone(parent.context, "0", true);
        break;
      default:
        Logger.logError("查询绑定手机号错误，code=" + code
            + "     ,msg=" + msg, true);
        break;
    }
  }

  @Override
  public void onSuccess(JSONObject json) {
    if(rememberPhone) {
      DebugUtils.dispatch(3, 0, 0, null);
    } else {
      // The same placeholder "0" is stored, with bound = false.
      UserSpUtils.saveBindPhone(parent.context, "0", false);
    }
  }
}
