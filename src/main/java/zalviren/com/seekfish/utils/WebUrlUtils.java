/*
 * Signs a URL by appending token, timestamp and a signature over both as query parameters, through
 * a single enum instance.
 */
package zalviren.com.seekfish.utils;

import zalviren.com.seekfish.net.NetWorkManager;
import zalviren.com.seekfish.util.Settings;

import java.util.HashMap;
import java.util.Map;

public enum  WebUrlUtils {
    INSTANCE;
	/**
	 * 签名验证
	 * @param url
	 * @return
	 */
	public String pastUrl(String url){
		Map<String, String> params=new HashMap<>();
		String timestamp = System.currentTimeMillis() + "";
		params.put("timestamp", timestamp);
		// With no saved token, an empty token is sent and signed.
		String token = Settings.getString("current_user_token", "");
		params.put("token", token);
		String sign = NetWorkManager.getSign(NetWorkManager.getSignature(params, 0));
		params.put("sign", sign);
		return url+ "?token="+token+"&timestamp="+timestamp+"&sign="+sign;
	}

}
