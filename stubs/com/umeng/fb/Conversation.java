// Stands in for the Umeng feedback conversation (com.umeng.fb Conversation): the user's replies, kept in SharedPreferences.
package com.umeng.fb;

import android.content.SharedPreferences;

import timber.log.Timber;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;

public final class Conversation {
    private final SharedPreferences prefs;
    private final String id;
    private final List<String> replies = new ArrayList<>();

    Conversation(SharedPreferences prefs, String id) {
        this.prefs = prefs;
        this.id = id;
        try {
            JSONArray saved = new JSONArray(prefs.getString(key(), "[]"));
            for (int i = 0; i < saved.length(); i++) {
                replies.add(saved.getString(i));
            }
        } catch (JSONException e) {
            Timber.e(e, e.toString());
        }
    }

    private String key() {
        return "conversation." + id;
    }

    /** getId */
    public String b() {
        return id;
    }

    /** The reply texts, oldest first. */
    public List<String> getReplies() {
        return replies;
    }

    /** Adds a reply of the user; sync() keeps it. */
    public void addUserReply(String text) {
        replies.add(text);
    }

    /** Sends the conversation: this stand-in saves it on the device. */
    public void sync() {
        prefs.edit().putString(key(), new JSONArray(replies).toString()).apply();
        Timber.d("feedback conversation %s synced, %s replies", id, replies.size());
    }
}
