/*
 * Part of the stand-in for the app's community API (below secure_api_host_url, the same /api/
 * prefix as the content API, no api key): the users of users.json and the favoured sports and
 * outdoor qualifications of platform.json. Logins (tokens), new users, password changes, activation
 * and reset links, profile changes, new conditions and comments and deletions are kept in memory.
 * Every answer is a JSON object with the "status" of community/CommunityMessage ("OK", "ERROR",
 * "INVALID_TOKEN", "LOGIN_FAILED" ...), with HTTP status 200; the trees are answered bare.
 */
package standin;

import static standin.StandInServer.array;
import static standin.StandInServer.string;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeParseException;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

final class Community {

	private static final String OK = "OK";
	private static final String ERROR = "ERROR";
	private static final String INVALID_TOKEN = "INVALID_TOKEN";
	private static final String INVALID_DATA = "INVALID_DATA";
	private static final Set<String> ROOTS = Set.of("community", "user", "platform", "condition", "tour");
	private static final List<String> PROFILE_FIELDS = List.of("id", "username", "email", "firstName", "lastName", "about",
			"newsletter", "favouredSports", "outdoorQualifications", "profileImageId");
	private static final String LINK = "http://localhost:" + StandInServer.API_PORT + "/api/community/";

	private final StandInServer mServer;
	private final SecureRandom mRandom = new SecureRandom();
	/** the users of users.json as changed since; null until read */
	private List<JsonObject> mUsers;
	private final Map<String, Integer> mTokens = new HashMap<>();
	private final Map<String, Integer> mActivationHashes = new HashMap<>();
	private final Map<String, Integer> mResetHashes = new HashMap<>();
	private final List<JsonObject> mConditions = new ArrayList<>();
	private final Set<String> mDeleted = new HashSet<>();
	private final List<String> mMails = new ArrayList<>();

	Community(StandInServer server) {
		mServer = server;
	}

	/** Whether the path below /api/ is one of the community's. */
	static boolean serves(String[] p) {
		return p.length > 0 && ROOTS.contains(p[0]);
	}

	synchronized void reset() {
		mUsers = null;
		mTokens.clear();
		mActivationHashes.clear();
		mResetHashes.clear();
		mConditions.clear();
		mDeleted.clear();
		mMails.clear();
	}

	synchronized List<String> mails() {
		return new ArrayList<>(mMails);
	}

	synchronized Set<String> profileImageIds() {
		Set<String> ids = new HashSet<>();
		for (JsonObject user : users()) {
			if (string(user, "profileImageId") != null) {
				ids.add(string(user, "profileImageId"));
			}
		}
		return ids;
	}

	synchronized JsonObject answer(String method, String[] p, Map<String, String> q, JsonObject body) throws StandInServer.Failure {
		String route = String.join("/", p);
		switch (route) {
		case "community/login":
			expect(method, "POST");
			return login(body);
		case "community/logout":
			expect(method, "POST");
			mTokens.remove(Objects.toString(string(body, "token"), ""));
			return status(OK);
		case "community/register":
			expect(method, "POST");
			return register(body);
		case "community/resendactivationemail":
			expect(method, "POST");
			return resendActivation(body);
		case "community/activate": // the link of the activation mail
			expect(method, "GET");
			Integer activated = mActivationHashes.remove(q.getOrDefault("hash", ""));
			if (activated == null) {
				return status("INVALID_HASH");
			}
			user(activated).addProperty("activated", true);
			return status(OK);
		case "community/resetpasswordmail":
			expect(method, "POST");
			return resetMail(body);
		case "community/changepassword":
			expect(method, "POST");
			Integer reset = mResetHashes.get(q.getOrDefault("hash", ""));
			if (reset == null) {
				return status("INVALID_HASH");
			}
			String changed = setPassword(user(reset), body, false);
			if (changed.equals(OK)) {
				mResetHashes.remove(q.get("hash"));
			}
			return status(changed);
		case "platform/data/favouredSports":
		case "platform/data/outdoorQualifications":
			expect(method, "GET");
			return tree(p[2], q.get("lang"));
		case "condition":
			expect(method, "PUT");
			return createCondition(tokenUser(q), body);
		default:
			break;
		}
		if (p.length == 2 && (p[0].equals("condition") || p[0].equals("tour"))) {
			expect(method, "DELETE");
			return deleteOwn(tokenUser(q), p[0].equals("tour") ? "tours" : "conditions", p[1]);
		}
		// user/{id}, user/{id}/{changepassword|profileimage|tours|comments|conditions},
		// user/{id}/community/{objectId}/comment
		String part = !p[0].equals("user") || p.length < 2 ? null : p.length == 2 ? "profile" : p.length == 3 ? p[2]
				: p.length == 5 && p[2].equals("community") && p[4].equals("comment") ? "comment" : null;
		switch (part != null ? part : "") {
		case "profile" -> expect(method, method.equals("PUT") ? "PUT" : "GET");
		case "changepassword" -> expect(method, "POST");
		case "profileimage" -> expect(method, "DELETE");
		case "comment" -> expect(method, "PUT");
		case "tours", "comments", "conditions" -> expect(method, "GET");
		default -> throw new StandInServer.Failure(404, "unknown path");
		}
		JsonObject user = tokenUser(q);
		if (user == null || !p[1].equals(user.get("id").getAsString())) {
			return status(INVALID_TOKEN);
		}
		switch (part) {
		case "profile":
			return method.equals("PUT") ? updateProfile(user, body) : profile(user);
		case "changepassword":
			return status(setPassword(user, body, true));
		case "profileimage":
			user.remove("profileImageId");
			return profile(user);
		case "comment":
			return comment(user, p[3], body);
		case "comments":
			return comments(user);
		default: // tours, conditions
			JsonObject ids = status(OK);
			ids.add("ids", existing(user, part));
			return ids;
		}
	}

	// ---- users

	private JsonObject login(JsonObject body) {
		JsonObject user = byName(string(body, "username"));
		if (user == null || string(body, "password") == null || !string(body, "password").equals(string(user, "password"))) {
			return status("LOGIN_FAILED");
		} else if (!user.has("activated") || !user.get("activated").getAsBoolean()) {
			return status("USER_NOT_ACTIVATED");
		}
		String token = hash();
		mTokens.put(token, user.get("id").getAsInt());
		JsonObject answer = status(OK);
		answer.addProperty("token", token);
		answer.addProperty("userId", user.get("id").getAsInt());
		return answer;
	}

	/** {"username", "email", "password", optional "passwordRepeat", "firstName", "lastName", "newsletter", "recaptcha"} */
	private JsonObject register(JsonObject body) {
		String name = string(body, "username");
		String email = string(body, "email");
		String password = string(body, "password");
		if (body.has("recaptcha") && blank(string(body, "recaptcha"))) {
			return status("INVALID_CAPTCHA");
		} else if (blank(name) || name.trim().length() < 3 || email == null || !email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")
				|| blank(password) || password.length() < 6 || (body.has("passwordRepeat") && !password.equals(string(body, "passwordRepeat")))) {
			return status(INVALID_DATA);
		} else if (byName(name) != null) {
			return status("USER_EXISTS");
		} else if (byName(email) != null) {
			return status("EMAIL_EXISTS");
		}
		JsonObject user = new JsonObject();
		user.addProperty("id", users().stream().mapToInt(u -> u.get("id").getAsInt()).max().orElse(0) + 1);
		user.addProperty("username", name.trim());
		user.addProperty("password", password);
		user.addProperty("email", email);
		user.addProperty("activated", false);
		for (String field : new String[] { "firstName", "lastName" }) {
			if (string(body, field) != null) {
				user.addProperty(field, string(body, field));
			}
		}
		user.addProperty("newsletter", body.has("newsletter") && body.get("newsletter").isJsonPrimitive() && body.get("newsletter").getAsBoolean());
		for (String list : new String[] { "tours", "conditions", "comments" }) {
			user.add(list, new JsonArray());
		}
		users().add(user);
		mailActivation(user);
		return status(OK);
	}

	/** {"email"} */
	private JsonObject resendActivation(JsonObject body) {
		JsonObject user = byEmail(string(body, "email"));
		if (user == null) {
			return status("UNKNOWN_EMAIL");
		} else if (user.get("activated").getAsBoolean()) {
			return status("ALREADY_ACTIVATED");
		}
		mailActivation(user);
		return status(OK);
	}

	private void mailActivation(JsonObject user) {
		String hash = hash();
		mActivationHashes.put(hash, user.get("id").getAsInt());
		mMails.add("An: " + string(user, "email") + "\nBetreff: Aktivierung Ihres Benutzerkontos\n" + LINK + "activate?hash=" + hash);
	}

	/** {"email", "recaptcha"} */
	private JsonObject resetMail(JsonObject body) {
		JsonObject user = byEmail(string(body, "email"));
		if (body.has("recaptcha") && blank(string(body, "recaptcha"))) {
			return status("INVALID_CAPTCHA");
		} else if (user == null) {
			return status("UNKNOWN_EMAIL");
		}
		String hash = hash();
		mResetHashes.put(hash, user.get("id").getAsInt());
		mMails.add("An: " + string(user, "email") + "\nBetreff: Passwort zurücksetzen\n" + LINK + "changepassword?hash=" + hash);
		return status(OK);
	}

	/** {"oldPassword" (with the token only), "newPassword", "newPasswordRepeat"} */
	private static String setPassword(JsonObject user, JsonObject body, boolean withOldPassword) {
		String password = string(body, "newPassword");
		if (withOldPassword && !Objects.equals(string(body, "oldPassword"), string(user, "password"))) {
			return "WRONG_PASSWORD";
		} else if (password != null && !password.equals(string(body, "newPasswordRepeat"))) {
			return "PASSWORD_MISMATCH";
		} else if (blank(password) || password.length() < 6) {
			return ERROR;
		}
		user.addProperty("password", password);
		return OK;
	}

	/** {"status": "OK", "user": {the profile fields, "toursCount", "commentsCount", "conditionsCount"}} */
	private JsonObject profile(JsonObject user) {
		JsonObject details = new JsonObject();
		for (String field : PROFILE_FIELDS) {
			if (user.has(field)) {
				details.add(field, user.get(field).deepCopy());
			}
		}
		details.addProperty("toursCount", existing(user, "tours").size());
		details.addProperty("commentsCount", own(user, "comments").size());
		details.addProperty("conditionsCount", existing(user, "conditions").size());
		JsonObject answer = status(OK);
		answer.add("user", details);
		return answer;
	}

	/** {"newsletter"} or {"firstName", "lastName", "about", "favouredSports": [ids], "outdoorQualifications": [ids]} */
	private JsonObject updateProfile(JsonObject user, JsonObject body) {
		JsonObject changed = user.deepCopy();
		for (Map.Entry<String, JsonElement> field : body.entrySet()) {
			JsonElement value = field.getValue();
			switch (field.getKey()) {
			case "firstName", "lastName", "about" -> {
				if (!value.isJsonPrimitive()) {
					return status(INVALID_DATA);
				}
				changed.add(field.getKey(), value);
			}
			case "newsletter" -> {
				if (!value.isJsonPrimitive() || !value.getAsJsonPrimitive().isBoolean()) {
					return status(INVALID_DATA);
				}
				changed.add(field.getKey(), value);
			}
			case "favouredSports", "outdoorQualifications" -> {
				Set<String> known = new HashSet<>();
				treeIds(mServer.readObject("platform.json") != null ? mServer.readObject("platform.json").getAsJsonObject(field.getKey()) : null, known);
				if (!value.isJsonArray()) {
					return status(INVALID_DATA);
				}
				for (JsonElement id : value.getAsJsonArray()) {
					if (!id.isJsonPrimitive() || !known.contains(id.getAsString())) {
						return status(INVALID_DATA);
					}
				}
				changed.add(field.getKey(), value);
			}
			default -> {
				// other fields are not the profile's
			}
			}
		}
		for (Map.Entry<String, JsonElement> field : changed.entrySet()) {
			user.add(field.getKey(), field.getValue());
		}
		return profile(user);
	}

	private JsonObject tokenUser(Map<String, String> q) {
		Integer id = mTokens.get(q.getOrDefault("token", ""));
		return id != null ? user(id) : null;
	}

	private JsonObject user(int id) {
		for (JsonObject user : users()) {
			if (user.get("id").getAsInt() == id) {
				return user;
			}
		}
		return null;
	}

	/** the user of that user name or e-mail address (any case) */
	private JsonObject byName(String name) {
		for (JsonObject user : users()) {
			if (name != null && (name.trim().equalsIgnoreCase(string(user, "username")) || name.trim().equalsIgnoreCase(string(user, "email")))) {
				return user;
			}
		}
		return null;
	}

	private JsonObject byEmail(String email) {
		JsonObject user = byName(email);
		return user != null && email.trim().equalsIgnoreCase(string(user, "email")) ? user : null;
	}

	private List<JsonObject> users() {
		if (mUsers == null) {
			mUsers = new ArrayList<>();
			for (JsonElement user : array(mServer.readObject("users.json"), "users")) {
				mUsers.add(user.getAsJsonObject());
			}
		}
		return mUsers;
	}

	// ---- platform data

	/** the tree as community/Property reads it: {"id", "text" (in the language, else German), "children"} */
	private JsonObject tree(String name, String lang) {
		JsonObject platform = mServer.readObject("platform.json");
		JsonObject tree = platform != null && platform.has(name) ? platform.getAsJsonObject(name) : null;
		return tree != null ? node(tree, "en".equals(lang) ? "en" : "de") : new JsonObject();
	}

	private static JsonObject node(JsonObject source, String lang) {
		JsonObject node = new JsonObject();
		node.add("id", source.get("id"));
		node.addProperty("text", string(source, lang) != null ? string(source, lang) : string(source, "de"));
		if (source.has("children")) {
			JsonArray children = new JsonArray();
			for (JsonElement child : source.getAsJsonArray("children")) {
				children.add(node(child.getAsJsonObject(), lang));
			}
			node.add("children", children);
		}
		return node;
	}

	private static void treeIds(JsonObject node, Set<String> ids) {
		for (JsonElement child : array(node, "children")) {
			ids.add(string(child.getAsJsonObject(), "id"));
			treeIds(child.getAsJsonObject(), ids);
		}
	}

	// ---- own content

	/**
	 * {"title", "text", "latitude", "longitude", "date": "yyyy-MM-dd", "relatedObjectId"}: a new
	 * condition of the first condition category, placed at the related object when it has no
	 * place of its own.
	 */
	private JsonObject createCondition(JsonObject user, JsonObject body) {
		if (user == null) {
			return status(INVALID_TOKEN);
		} else if (blank(string(body, "title"))) {
			return status("NO_TITLE");
		}
		Map<String, JsonObject> objects = mServer.objects();
		String relatedId = string(body, "relatedObjectId");
		JsonObject related = relatedId != null ? objects.get(relatedId) : null;
		JsonObject place = body.has("latitude") && body.has("longitude") ? body : related;
		if (relatedId != null && related == null) {
			return status(ERROR);
		} else if (place == null || !place.has("latitude") || !place.has("longitude")) {
			return status("NO_LOCATION");
		}
		double lat = place.get("latitude").getAsDouble();
		double lng = place.get("longitude").getAsDouble();
		LocalDate date = StandInServer.date(string(body, "date"));
		if (Math.abs(lat) > 90 || Math.abs(lng) > 180) {
			return status(INVALID_DATA);
		}
		JsonObject category = firstLeaf(array(mServer.readObject("categories-condition.json"), "category"));
		long id = 1;
		for (String known : objects.keySet()) {
			id = known.matches("\\d{1,15}") ? Math.max(id, Long.parseLong(known) + 1) : id;
		}
		for (String deleted : mDeleted) {
			id = deleted.matches("\\d{1,15}") ? Math.max(id, Long.parseLong(deleted) + 1) : id;
		}
		String name = (string(user, "firstName") != null ? string(user, "firstName") + " " + Objects.toString(string(user, "lastName"), "")
				: string(user, "username")).trim();

		JsonObject condition = new JsonObject();
		condition.addProperty("id", String.valueOf(id));
		condition.addProperty("type", "condition");
		condition.addProperty("categoryid", category != null ? string(category, "id") : null);
		condition.addProperty("iconName", category != null ? string(category, "iconName") : null);
		condition.addProperty("title", string(body, "title"));
		JsonArray regions = new JsonArray();
		StandInServer.regionsAt(array(mServer.readObject("regions.json"), "region"), lat, lng, regions);
		condition.add("regions", regions);
		condition.addProperty("latitude", lat);
		condition.addProperty("longitude", lng);
		condition.addProperty("dayOfInspection", (date != null ? date : LocalDate.now()) + "T00:00:00");
		condition.addProperty("lastModified", LocalDateTime.now().truncatedTo(ChronoUnit.SECONDS).toString());
		if (string(body, "text") != null) {
			condition.addProperty("shortText", string(body, "text"));
		}
		if (string(body, "weatherDescription") != null) {
			condition.addProperty("weatherDescription", string(body, "weatherDescription"));
		}
		if (related != null) {
			JsonArray relatedObjects = new JsonArray();
			relatedObjects.add(summary(related, "id", "type", "title", "categoryid", "imageid", "iconName", "latitude", "longitude",
					"length", "time", "ranking"));
			condition.add("relatedObjects", relatedObjects);
		}
		JsonObject author = new JsonObject();
		author.add("id", user.get("id"));
		author.addProperty("name", name);
		JsonObject meta = new JsonObject();
		meta.addProperty("author", name);
		meta.add("authorFull", author);
		condition.add("meta", meta);

		mConditions.add(condition);
		own(user, "conditions").add(String.valueOf(id));
		JsonObject answer = status(OK);
		answer.addProperty("id", String.valueOf(id));
		return answer;
	}

	/** {"title", "text"} about the object of the path */
	private JsonObject comment(JsonObject user, String objectId, JsonObject body) {
		if (blank(string(body, "text"))) {
			return status("MISSING_DATA");
		} else if (!mServer.objects().containsKey(objectId)) {
			return status(ERROR);
		}
		int number = 1;
		for (JsonObject u : users()) {
			for (JsonElement c : own(u, "comments")) {
				String id = string(c.getAsJsonObject(), "id");
				number = id != null && id.matches("c\\d{1,9}") ? Math.max(number, Integer.parseInt(id.substring(1)) + 1) : number;
			}
		}
		JsonObject comment = new JsonObject();
		comment.addProperty("id", "c" + number);
		comment.addProperty("relatedObjectId", objectId);
		if (string(body, "title") != null) {
			comment.addProperty("title", string(body, "title"));
		}
		comment.addProperty("text", string(body, "text"));
		comment.addProperty("date", LocalDate.now().toString());
		own(user, "comments").add(comment);
		JsonObject answer = status(OK);
		answer.addProperty("id", "c" + number);
		return answer;
	}

	/**
	 * {"status": "OK", "comments": [OBJECT of the type comment: its title, the text as longText,
	 * the place and category of the object it is about, "comment": {"relatedObject": {...}}]}
	 */
	private JsonObject comments(JsonObject user) {
		Map<String, JsonObject> objects = mServer.objects();
		JsonArray comments = new JsonArray();
		for (JsonElement e : own(user, "comments")) {
			JsonObject c = e.getAsJsonObject();
			JsonObject related = objects.get(string(c, "relatedObjectId"));
			JsonObject item = new JsonObject();
			item.addProperty("id", string(c, "id"));
			item.addProperty("type", "comment");
			item.addProperty("title", string(c, "title") != null ? string(c, "title") : related != null ? string(related, "title") : "");
			item.addProperty("longText", string(c, "text"));
			item.addProperty("lastModified", string(c, "date"));
			if (related != null) {
				summary(related, "categoryid", "iconName", "imageid", "latitude", "longitude").entrySet().forEach(f -> item.add(f.getKey(), f.getValue()));
			}
			JsonObject comment = new JsonObject();
			comment.add("relatedObject", related != null ? summary(related, "id", "type", "title", "categoryid", "imageid", "iconName",
					"latitude", "longitude") : StandInServer.wrap("id", new JsonPrimitive(string(c, "relatedObjectId"))));
			item.add("comment", comment);
			comments.add(item);
		}
		JsonObject answer = status(OK);
		answer.add("comments", comments);
		return answer;
	}

	private JsonObject deleteOwn(JsonObject user, String list, String id) {
		if (user == null) {
			return status(INVALID_TOKEN);
		} else if (!own(user, list).contains(new JsonPrimitive(id))) {
			return status(ERROR);
		}
		own(user, list).remove(new JsonPrimitive(id));
		mConditions.removeIf(c -> id.equals(string(c, "id")));
		mDeleted.add(id);
		return status(OK);
	}

	/** the user's list of that name, made when missing */
	private static JsonArray own(JsonObject user, String list) {
		if (!user.has(list) || !user.get(list).isJsonArray()) {
			user.add(list, new JsonArray());
		}
		return user.getAsJsonArray(list);
	}

	/** the ids of the user's list that name objects */
	private JsonArray existing(JsonObject user, String list) {
		Set<String> objects = mServer.objects().keySet();
		JsonArray ids = new JsonArray();
		for (JsonElement id : own(user, list)) {
			if (objects.contains(id.getAsString())) {
				ids.add(id.getAsString());
			}
		}
		return ids;
	}

	/**
	 * The community's changes to the objects: the new conditions added, the deleted objects left
	 * out, and the conditions of each object (conditionIds, conditions) brought up to date.
	 */
	synchronized void apply(Map<String, JsonObject> byId) {
		for (JsonObject condition : mConditions) {
			byId.put(string(condition, "id"), condition.deepCopy());
		}
		byId.keySet().removeAll(mDeleted);
		for (JsonObject o : byId.values()) {
			for (String list : new String[] { "conditionIds", "conditions" }) {
				if (o.has(list) && o.get(list).isJsonArray()) {
					o.getAsJsonArray(list).asList().removeIf(e -> mDeleted.contains(e.isJsonObject() ? string(e.getAsJsonObject(), "id") : e.getAsString()));
				}
			}
		}
		for (JsonObject condition : mConditions) {
			for (JsonElement r : array(condition, "relatedObjects")) {
				JsonObject related = byId.get(string(r.getAsJsonObject(), "id"));
				if (related != null) {
					own(related, "conditionIds").add(string(condition, "id"));
					own(related, "conditions").add(summary(condition, "id", "type", "title", "categoryid", "imageid", "iconName",
							"latitude", "longitude", "dayOfInspection", "riskDescription", "weatherDescription"));
				}
			}
		}
	}

	private static JsonObject summary(JsonObject o, String... fields) {
		JsonObject summary = new JsonObject();
		for (String field : fields) {
			if (o.has(field) && !o.get(field).isJsonNull()) {
				summary.add(field, o.get(field).deepCopy());
			}
		}
		return summary;
	}

	private static JsonObject firstLeaf(JsonArray categories) {
		if (categories.isEmpty()) {
			return null;
		}
		JsonArray children = array(categories.get(0).getAsJsonObject(), "category");
		return children.isEmpty() ? categories.get(0).getAsJsonObject() : firstLeaf(children);
	}

	// ---- helpers

	private static void expect(String method, String expected) throws StandInServer.Failure {
		if (!method.equals(expected) && !(method.equals("HEAD") && expected.equals("GET"))) {
			throw new StandInServer.Failure(405, "only " + expected);
		}
	}

	private String hash() {
		StringBuilder hash = new StringBuilder();
		for (int i = 0; i < 16; i++) {
			hash.append(String.format(Locale.ROOT, "%02x", mRandom.nextInt(256)));
		}
		return hash.toString();
	}

	private static boolean blank(String s) {
		return s == null || s.isBlank();
	}

	private static JsonObject status(String status) {
		JsonObject o = new JsonObject();
		o.addProperty("status", status);
		return o;
	}
}
