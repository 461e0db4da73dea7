/*
 * Deletes rows of taged_messages whose id is in a comma-separated list, removes the same ids as
 * keys from the JSON map stored under tag_and_message_map, and then writes that map back. A lazily
 * built singleton keeps the database manager and the key-value store, both created from the
 * context held when the instance is first made.
 */
package com.syvotec.woreply.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.syvotec.woreply.utils.JsonUtils;

import java.util.Map;

public class TaggedMessageDao {

	private static TaggedMessageDao instance;
	private static DbManager dbHelper;
	private static KeyValueStore keyValueStore;
	private static Context context;

	private TaggedMessageDao() {
		dbHelper = DbManager.getInstance(context);
		keyValueStore = KeyValueStore.getInstance(context);
	}

	/**
	 * Returns null until a non-null context is passed; a later context replaces the stored one but
	 * does not rebuild the helpers.
	 */
	public static TaggedMessageDao getInstance(Context ctx) {

		if (ctx != null) {
			context = ctx;
			if (instance == null) {
				instance = new TaggedMessageDao();
			}
		}

		return instance;
	}

	public void removeTaggedMessages(String ids) {
		if (ids == null || ids.trim().length() == 0) {
			return;
		}
		SQLiteDatabase database = dbHelper.getWritableDb();

		try {
			// bind each id as a parameter instead of concatenating it into the SQL
			String[] idArgs = ids.split(",");
			StringBuilder placeholders = new StringBuilder();
			// Example: " 3, 7" becomes args {"3","7"} and placeholders "?,?", so each id is bound
			// rather than spliced into the SQL.
			for (int i = 0; i < idArgs.length; i++) {
				idArgs[i] = idArgs[i].trim();
				placeholders.append(i == 0 ? "?" : ",?");
			}
			database.delete("taged_messages", " id in ("
					+ placeholders + ") ", idArgs);
			// 更新tag_and_message_map
			String tag_and_message_map = keyValueStore
					.getValue("tag_and_message_map");
			if (tag_and_message_map != null) {
				Map map = JsonUtils
						.parseStringListMap(tag_and_message_map);
				if (map != null && map.size() > 0) {
					String[] splitted = idArgs;
					for (String s : splitted) {
						map.remove(s);
					}
				}
				keyValueStore.putValue("tag_and_message_map",JsonUtils.toJsonStringListMap(map));
			}

		} catch (Exception ex) {

		} finally {
			dbHelper.release();
		}
	}
}
