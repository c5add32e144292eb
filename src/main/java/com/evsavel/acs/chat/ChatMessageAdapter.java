package com.evsavel.acs.chat;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jalvirex.mobile.account_cjcl.R;

import java.util.List;

/**
 * Shows the chat lines of the video screen, title over content.
 */
public class ChatMessageAdapter extends BaseAdapter {
    private final Context context;
    private final List<Object> messages;

    public ChatMessageAdapter(Context context, List<Object> messages) {
        this.context = context;
        this.messages = messages;
    }

    @Override
    public int getCount() {
        return messages.size();
    }

    @Override
    public Object getItem(int position) {
        return messages.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        if (view == null) view = LayoutInflater.from(context).inflate(R.layout.acs_chat_item, parent, false);
        ChatMessage message = (ChatMessage) messages.get(position);
        ((TextView) view.findViewById(R.id.acs_chat_title)).setText(message.getTitle());
        ((TextView) view.findViewById(R.id.acs_chat_content)).setText(message.getContent());
        return view;
    }
}
