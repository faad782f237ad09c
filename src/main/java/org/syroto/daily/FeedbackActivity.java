package org.syroto.daily;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;

import com.umeng.fb.Conversation;

/**
 * Shows the messages of the "conversation_id" extra's feedback conversation; send adds the typed
 * message to it.
 */
public class FeedbackActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);
        final Conversation conversation = new com.umeng.fb.a_2(this)
                .getConversationById(getIntent().getStringExtra("conversation_id"));
        // The adapter shows the conversation's own list, so added replies appear after a notify.
        final ArrayAdapter<String> adapter = new ArrayAdapter<>(this,
                android.R.layout.simple_list_item_1, conversation.getReplies());
        ((ListView) findViewById(R.id.feedback_messages)).setAdapter(adapter);
        final EditText text = (EditText) findViewById(R.id.feedback_text);
        findViewById(R.id.feedback_send).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                conversation.addUserReply(text.getText().toString());
                conversation.sync();
                adapter.notifyDataSetChanged();
                text.setText("");
            }
        });
    }
}
