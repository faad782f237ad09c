// Stands in for the Umeng feedback agent com.umeng.fb.a_2 (FeedbackAgent): conversations are kept on the device only.
package com.umeng.fb;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public final class a_2 {
    private static final String DEFAULT_ID = "default_conversation_id";

    private final SharedPreferences prefs;

    public a_2(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences("umeng_feedback", Context.MODE_PRIVATE);
    }

    /** getDefaultConversation: the device's conversation, made on first use */
    public Conversation b() {
        String id = prefs.getString(DEFAULT_ID, null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            prefs.edit().putString(DEFAULT_ID, id).apply();
        }
        return getConversationById(id);
    }

    /** The conversation with this id, with the replies saved so far (none for a new id). */
    public Conversation getConversationById(String id) {
        return new Conversation(prefs, id);
    }
}
