/*
 * This is the receiving side of the prompt() bridge from ChapterWebViewClient.buildBridgeScript.
 * For legacy web views, a prompt that starts with the marker carries JSON with a method name and
 * arguments. The method is invoked by reflection on the bridge and answered with {"result":
 * value}. Other prompts, and every prompt when the web view is not legacy, return false for
 * default handling.
 */
package org.renvaren.app.android.scripture.fragment;

import android.text.TextUtils;
import android.util.Log;
import android.webkit.JsPromptResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class JsPromptClient extends WebChromeClient {
	final ChapterFragment chapter;
	private Object bridge;
	private String promptMarker;

	public JsPromptClient(ChapterFragment chapterFragment, Object bridge, String promptMarker) {
		this.chapter = chapterFragment;
		this.bridge = bridge;
		this.promptMarker = promptMarker;
	}

	@Override
	public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
		boolean handled = false;
		if (chapter.legacyWebView) {
			if (!TextUtils.isEmpty(message) && message.startsWith(promptMarker)) {
				handled = true;
				try {
					JSONObject data = new JSONObject(message.substring(promptMarker.length()));
					String name = data.getString("name");
					Method[] methods = bridge.getClass().getMethods();
					// The first public method with a matching name is used, so overloads are not
					// told apart and the sent len is not read.
					for (final Method method : methods) {
						if (method.getName().equals(name)) {
							JSONArray jsArgs = data.getJSONArray("args");
							// convert JSONArray 'args' to Object[] args
							Object[] locArgs = new Object[jsArgs.length()];
							for (int i = 0; i < jsArgs.length(); i++) {
								// The arguments arrive as strings because _gbFix converts them. A
								// method with other parameter types fails in invoke with
								// IllegalArgumentException, which is logged and rethrown.
								locArgs[i] = jsArgs.get(i);
							}
							// execute the method with the given arguments
							// 'args'; res holds the return value
							Object res = method.invoke(bridge, locArgs);

							// convert the return value 'res' to a JSONObject
							// 'ret'
							JSONObject ret = new JSONObject();
							ret.put("result", res);

							// send the return value back via JsPromptResult's
							// confirm
							result.confirm(ret.toString());

							// Returns true once the reply has been confirmed.
							return handled;
						}
					}

					// An unknown name ends here, and every failure in this block is rethrown as a
					// RuntimeException.
					throw new RuntimeException("shouldOverrideUrlLoading: Could not find method '" + name + "()'.");
				} catch (IllegalArgumentException iae) {
					Log.e("MyWebViewClient",
							"shouldOverrideUrlLoading: Please ensure your JSInterface methods only have String as parameters.");
					throw new RuntimeException(iae);
				} catch (IllegalAccessException iae) {
					throw new RuntimeException(iae);
				} catch (InvocationTargetException ite) {
					throw new RuntimeException(ite);
				} catch (JSONException je) {
					je.printStackTrace();
					throw new RuntimeException(je);
				}
			}
		}
		return handled;
	}
}
