/*
 * Part of the stand-in server: a plain stand-in for Twitter, a sign-in service that cannot be had
 * here (api.twitter.com, which stubs/server/hosts maps to this machine). OAuth 1.0a as signpost and
 * twitter4j call it, without checking signatures: a request token for the callback, an authorize
 * page whose link returns to that callback with a verifier, the access token for the verifier, the
 * account of an access token and status updates (form or multipart with an image) with an access
 * token, whose texts it keeps.
 */
package standin;

import com.google.gson.JsonPrimitive;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class TwitterApi {

	private static final Pattern OAUTH_PARAM = Pattern.compile("(\\w+)=\"([^\"]*)\"");
	private static final String USER = "{\"id\":4711,\"id_str\":\"4711\",\"name\":\"Stand-in\",\"screen_name\":\"standin\","
			+ "\"created_at\":\"Thu Jan 01 10:00:00 +0000 2026\"}";

	private final SecureRandom mRandom = new SecureRandom();
	/** request token to its callback */
	private final Map<String, String> mCallbacks = new HashMap<>();
	/** request token to the verifier of its authorize page */
	private final Map<String, String> mVerifiers = new HashMap<>();
	private final Set<String> mAccessTokens = new HashSet<>();
	private final List<String> mStatuses = new ArrayList<>();

	/** Whether the path is one of Twitter's. */
	static boolean serves(String[] p) {
		return p.length > 1 && (p[0].equals("oauth") || p[0].equals("1.1"));
	}

	static String type(String[] p) {
		return p[1].equals("authorize") ? "text/html; charset=utf-8" : p[0].equals("oauth") ? "text/plain; charset=utf-8"
				: "application/json; charset=utf-8";
	}

	synchronized List<String> statuses() {
		return new ArrayList<>(mStatuses);
	}

	synchronized String answer(String method, String[] p, Map<String, String> q, String authorization, String contentType, byte[] body)
			throws StandInServer.Failure {
		Map<String, String> oauth = new HashMap<>();
		Matcher m = OAUTH_PARAM.matcher(authorization != null ? authorization : "");
		while (m.find()) {
			oauth.put(m.group(1), URLDecoder.decode(m.group(2), StandardCharsets.UTF_8));
		}
		String token = oauth.getOrDefault("oauth_token", "");
		switch (String.join("/", p)) {
		case "oauth/request_token":
			String requestToken = random();
			mCallbacks.put(requestToken, oauth.getOrDefault("oauth_callback", "oob"));
			return "oauth_token=" + requestToken + "&oauth_token_secret=" + random() + "&oauth_callback_confirmed=true";
		case "oauth/authorize":
			String callback = mCallbacks.get(q.getOrDefault("oauth_token", ""));
			if (callback == null) {
				throw new StandInServer.Failure(404, "unknown request token");
			}
			String verifier = random();
			mVerifiers.put(q.get("oauth_token"), verifier);
			String back = callback + (callback.contains("?") ? "&amp;" : "?");
			return "<!DOCTYPE html>\n<html lang=\"de\"><head><meta charset=\"utf-8\"><title>Twitter</title></head>\n<body>"
					+ "<p>Stand-in sign-in: allow the app to use your account?</p>\n<p><a href=\"" + back + "oauth_token="
					+ q.get("oauth_token") + "&amp;oauth_verifier=" + verifier + "\">Autorisieren</a> <a href=\"" + back + "denied="
					+ q.get("oauth_token") + "\">Abbrechen</a></p></body></html>\n";
		case "oauth/access_token":
			String expected = mVerifiers.remove(token);
			if (expected == null || !expected.equals(oauth.get("oauth_verifier"))) {
				throw new StandInServer.Failure(401, "not authorized");
			}
			mCallbacks.remove(token);
			String accessToken = random();
			mAccessTokens.add(accessToken);
			return "oauth_token=" + accessToken + "&oauth_token_secret=" + random() + "&user_id=4711&screen_name=standin";
		default:
			if (!mAccessTokens.contains(token)) {
				throw new StandInServer.Failure(401, "invalid or expired token");
			}
		}
		switch (String.join("/", p)) {
		case "1.1/account/verify_credentials.json":
			// Every access token gets the same fixed account in this stub, unlike Twitter, which
			// returns the account the token belongs to.
			return USER;
		case "1.1/statuses/update.json", "1.1/statuses/update_with_media.json":
			String text = contentType != null && contentType.startsWith("multipart/") ? part(body, contentType, "status")
					: StandInServer.parseQuery(new String(body, StandardCharsets.UTF_8)).get("status");
			if (!"POST".equals(method) || text == null) {
				throw new StandInServer.Failure(400, "POST with a status expected");
			}
			mStatuses.add(text);
			// Status ids here count the kept texts from 1, unlike Twitter, whose status ids are
			// large snowflake numbers not counted from 1.
			return "{\"id\":" + mStatuses.size() + ",\"id_str\":\"" + mStatuses.size() + "\",\"text\":" + new JsonPrimitive(text)
					+ ",\"created_at\":\"Thu Jan 01 10:00:00 +0000 2026\",\"user\":" + USER + "}";
		default:
			throw new StandInServer.Failure(404, "unknown path");
		}
	}

	/** The text of the named part of a multipart/form-data body, null for none. */
	private static String part(byte[] body, String contentType, String name) {
		String boundary = "--" + contentType.replaceAll(".*boundary=\"?([^\";]+).*", "$1");
		// ISO-8859-1 keeps each byte as one char
		for (String part : new String(body, StandardCharsets.ISO_8859_1).split(Pattern.quote(boundary))) {
			int start = part.indexOf("\r\n\r\n");
			if (start > 0 && part.substring(0, start).contains("name=\"" + name + "\"")) {
				String value = part.substring(start + 4).replaceAll("\r\n$", "");
				return new String(value.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
			}
		}
		return null;
	}

	private String random() {
		return Long.toHexString(mRandom.nextLong() & Long.MAX_VALUE);
	}
}
