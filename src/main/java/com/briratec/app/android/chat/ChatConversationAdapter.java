/*
 * Backs a chat list by holding ChatMessage rows in the order they are added. Each row is drawn as
 * a speech balloon whose colour and side depend on whether the viewing user sent it. Rows come
 * either from server JSON or from the fields of a locally sent message. Adding a row does not
 * notify the view, so callers must call notifyDataSetChanged afterwards; clear notifies on its
 * own. The nested ChatMessage can also turn a message back into a JSON object.
 */
package com.briratec.app.android.chat;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.briratec.app.android.R;
import com.briratec.app.util.DateUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChatConversationAdapter extends BaseAdapter {

	/**
	 * Id of the viewing user; a message whose sender equals it counts as the viewer's own.
	 */
	private final long userId;

	private ArrayList<ChatMessage> chatMessages = new ArrayList<ChatMessage>();

	public ChatConversationAdapter(long userId) {
		this.userId = userId;
	}

	@Override
	public int getCount() {
		return chatMessages.size();
	}

	@Override
	public ChatMessage getItem(int position) {
		return chatMessages.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup container) {
		Context context = container.getContext();

		if (convertView == null) {
			// The container's context is cast to Activity, so the list must be hosted with an
			// Activity context.
			LayoutInflater inflater = ((Activity) context).getLayoutInflater();

			convertView = inflater.inflate(R.layout.chat_conversation_entry, container, false);
		}

		LinearLayout lLayout = (LinearLayout) convertView.findViewById(R.id.container);
		final ChatMessage chatMessage = getItem(position);

		// Fresh layout params are built on every bind, so a recycled row never keeps the alignment
		// rule of the other side along with the new one.
		final RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

		// Messages from anyone else get the green balloon on the right with a 200-pixel left
		// margin. The viewer's own messages sit on the left in blue, with the margin on the right.
		if (chatMessage.getSender() != userId) {
			lLayout.setBackgroundResource(R.drawable.chat_balloon_green);
			lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			lp.setMargins(200, 0, 0, 0);
		} else {
			lLayout.setBackgroundResource(R.drawable.chat_balloon_blue);
			lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			lp.setMargins(0, 0, 200, 0);
		}

		lLayout.setLayoutParams(lp);

		TextView textView = (TextView) convertView.findViewById(R.id.message);
		textView.setText(chatMessage.getText());

		TextView dateView = (TextView) convertView.findViewById(R.id.date);
		String time = DateUtil.chatTimeStringFromTimeStamp(chatMessage.getTimeCount());
		dateView.setText(time);

		TextView stepCountView = (TextView) convertView.findViewById(R.id.steps);
		stepCountView.setText(String.valueOf(chatMessage.getSenderSteps()));

		return convertView;
	}

	@Override
	public boolean isEnabled(int position) {
		// No row can be selected or clicked.
		return false;
	}

	public void addChatMessage(long senderId, long userId, long timeStampMillis, String message,
							   long senderSteps) {

		// Steps are narrowed to int. The row appears only after the caller calls
		// notifyDataSetChanged.
		chatMessages.add(new ChatMessage(timeStampMillis, (int) senderSteps, message, senderId));
	}

	public void addChatMessage(JSONObject json) throws JSONException {
		chatMessages.add(new ChatMessage(json));
	}

	public void clear() {
		// Replaces the list instead of emptying it in place, then redraws the now empty view.
		chatMessages = new ArrayList<ChatMessage>();
		notifyDataSetChanged();
	}

	public class ChatMessage {

		private final long[] targetUserIds = null;
		private final long timeCount;
		private int senderSteps;
		private long chatThreadId;
		private long messageId;
		private String text;
		private long sender;

		public ChatMessage(long timeCounter, int senderSteps, String text, long sender) {
			this.timeCount = timeCounter;
			this.senderSteps = senderSteps;
			this.text = text;
			this.sender = sender;
		}

		public ChatMessage(JSONObject json) throws JSONException {
			// The server time is in seconds and is stored in milliseconds, so 1500 becomes
			// 1500000. A missing time_count gives 0, while each of the other keys throws
			// JSONException when it is missing.
			timeCount = json.optLong("time_count") * 1000L;
			senderSteps = json.getInt("sender_steps");
			messageId = json.getLong("message_id");
			chatThreadId = json.getLong("chat_thread");
			text = json.getString("text");
			sender = json.getLong("sender");
		}

		public long getTimeCount() {
			return timeCount;
		}

		public int getSenderSteps() {
			return senderSteps;
		}

		public long getMessageId() {
			return messageId;
		}

		public long getChatThreadId() {
			return chatThreadId;
		}

		public String getText() {
			return text;
		}

		public long getSender() {
			return sender;
		}

		public JSONObject toJSON() throws JSONException {
			final JSONObject outerJsonObject = new JSONObject();

			final JSONObject jsonObject = new JSONObject();

			// With no target users the message is addressed to chatThreadId; otherwise the target
			// ids are listed under users instead of a thread.
			if (targetUserIds == null) {
				jsonObject.put("create", true);
				jsonObject.put("chat_thread", chatThreadId);
				jsonObject.put("text", text);
				jsonObject.put("sender_steps", senderSteps);
			} else {

				jsonObject.put("create", false);

				final JSONArray userIdArray = new JSONArray();
				for (long tUserId : targetUserIds) {
					userIdArray.put(tUserId);
				}
				jsonObject.put("users", userIdArray);

				jsonObject.put("text", text);
				jsonObject.put("sender_steps", senderSteps);
			}

			// Both shapes are wrapped under a single cheer key.
			outerJsonObject.put("cheer", jsonObject);

			return outerJsonObject;
		}
	}
}
