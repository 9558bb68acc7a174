/*
 * Runs one chat conversation: it shows the messages of an existing thread or starts a thread with
 * one target user, and sends what the user types. onActivityCreated reads the user, the thread id
 * and either the thread or the target id from the arguments, then builds a
 * ChatConversationAdapter. For each other participant known as a friend it loads that friend's
 * portrait, and in a two-person thread it also sets up canned messages. Sending goes through
 * SocialManager, which is asked for the existing-thread or the new-user call depending on whether
 * chatThreadId is positive. conversationUpdated rebuilds the list from SocialManager's stored
 * messages and records the thread id.
 */
package com.briratec.app.android.chat;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.crashlytics.android.Crashlytics;
import com.briratec.app.android.R;
import com.briratec.app.android.BriratecMainActivity;
import com.briratec.app.android.fragments.UpdatableFragment;
import com.briratec.app.android.ui.transformations.CropCircleTransformation;
import com.briratec.app.manager.ProfilePhotoLibrary;
import com.briratec.app.manager.SocialManager;
import com.briratec.app.model.User;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChatConversationFragment extends ListFragment implements UpdatableFragment {

	public static final String INTENT_CHAT_THREAD = "chat_thread";
	public static final String INTENT_NEW_CHAT_TARGET_ID = "new_chat_target_id";
	public static final String INTENT_CHAT_THREAD_ID = "chat_thread_id";

	public static final String FRAGMENT_TAG = "fragment_CHAT_CONV";

	private static final int MAX_CANNED_MESSAGES = 6;

	/**
	 * Filled by loadCannedMessages from section-0 lines of the asset file. Needed lines are always
	 * offered, and optional lines are sampled to make up the rest.
	 */
	private final ArrayList<String> neededMessages = new ArrayList<String>();
	private final ArrayList<String> optionalMessages = new ArrayList<String>();
	private ChatConversationAdapter mAdapter;
	private long newChatTargetId;
	private long chatThreadId;
	private User me;
	private Bundle arguments;
	private EditText editText;
	private View view;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Kept as a field, so setNewArguments can merge later bundles into the same object that
		// onActivityCreated reads.
		arguments = getArguments();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.chat_conversation_layout, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		me = (User) arguments.getSerializable("user");
		chatThreadId = arguments.getLong(INTENT_CHAT_THREAD_ID);

		ChatThreadsAdapter.ChatThread chatThread;
		// A positive id means an existing thread, whose messages are requested from SocialManager.
		// Otherwise a new thread made of the user and the target is built locally.
		if (chatThreadId > 0) {
			chatThread = (ChatThreadsAdapter.ChatThread) arguments.getSerializable(INTENT_CHAT_THREAD);

			SocialManager.getInstance(getActivity()).loadChatMessages(chatThreadId);
		} else {
			newChatTargetId = arguments.getLong(INTENT_NEW_CHAT_TARGET_ID);
			chatThread = new ChatThreadsAdapter.ChatThread(me.getBriratecUserId(), newChatTargetId);
		}

		view = getView().findViewById(R.id.send);
		// The send button starts dimmed and turns fully opaque once the field holds text. It stays
		// clickable either way, so onClick checks for empty text itself.
		view.setAlpha(0.51f);

		editText = (EditText) getView().findViewById(R.id.new_message);
		editText.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (s.length() == 0) {
					view.setAlpha(0.51f);
				} else {
					view.setAlpha(1.0f);
				}
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		// Must follow the lookup of the send button above, because setListeners attaches its
		// handler to that view.
		setListeners();

		mAdapter = new ChatConversationAdapter(me.getBriratecUserId());

		setListAdapter(mAdapter);

		for (long userId : chatThread.getUserIds()) {
			final User friend = SocialManager.getInstance(getActivity()).getFriend(userId);

			if (friend != null) {
				// Each participant other than the user who is found as a friend gets fresh steps
				// and has its portrait loaded into the activity's portrait button; with several
				// such participants, the last load wins.
				if (userId != me.getBriratecUserId()) {
					friend.setSteps(SocialManager.getInstance(getActivity()).getSteps(userId));

					ImageView image = (ImageView) getActivity().findViewById(BriratecMainActivity.RightButton.PORTRAIT.getViewId());

					String url = ProfilePhotoLibrary.getInstance().getProfilePhotoUrl(friend.getBriratecUserId());

					Glide.with(this).load(url).diskCacheStrategy(DiskCacheStrategy.ALL)
							.centerCrop().dontAnimate()
							.placeholder(R.drawable.friends_default_photo)
							.bitmapTransform(new CropCircleTransformation(getActivity()))
							.into(image);

					// Canned messages are set up only for a thread of exactly two users.
					if (chatThread.getUserIds().length == 2) {
						setUpCannedMessages(friend);
					}
				}
			}
		}
	}

	@Override
	public void setNewArguments(Bundle newArguments) {
		if (arguments != null && newArguments != null) {
			// New keys are merged over the stored bundle, and a null bundle is ignored.
			arguments.putAll(newArguments);
		} else if (newArguments != null) {
			arguments = newArguments;
		}
	}

	private void setListeners() {
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Editable messageText = editText.getText();

				if (messageText != null && messageText.length() > 0) {
					String message = messageText.toString();

					try {
						sendMessage(message);

						// The field is cleared only when sending did not throw, so after a failed
						// send the text stays in the field.
						editText.setText("");
					} catch (JSONException jsonException) {
						Log.e(FRAGMENT_TAG, jsonException.getMessage(), jsonException);
					}
				}

				// The keyboard is hidden and focus dropped even when nothing was sent.
				InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);

				imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
				editText.clearFocus();
			}
		});

	}

	private void sendMessage(String message) throws JSONException {
		// A positive thread id sends to that thread; otherwise the message goes to
		// newChatTargetId, which onActivityCreated sets only for a new chat.
		if (chatThreadId > 0) {
			SocialManager.getInstance(getActivity()).sendMessageToExistingThread(chatThreadId,
					message);
		} else {
			SocialManager.getInstance(getActivity()).sendMessageToNewUser(newChatTargetId,
					message);
		}
	}

	public void conversationUpdated(long chatThreadId) {
		// Once the id is stored, later sends go to this thread instead of the new-user path.
		this.chatThreadId = chatThreadId;

		final JSONArray messageBoardArray = SocialManager.getInstance(getActivity()).getChatMessages(this.chatThreadId);
		if (mAdapter != null) {
			mAdapter.clear();

			if (messageBoardArray != null) {
				// Entries are added from the last array index to the first, so the array's last
				// element becomes the top row. A malformed entry is logged and skipped without
				// stopping the rest.
				for (int i = messageBoardArray.length() - 1; i >= 0; --i) {
					try {
						final JSONObject rawMessage = messageBoardArray.getJSONObject(i);

						mAdapter.addChatMessage(rawMessage);
					} catch (JSONException e) {
						Log.e(FRAGMENT_TAG, "problem updating conversation", e);

						Crashlytics.getInstance().core.logException(e);
					}
				}

				mAdapter.notifyDataSetChanged();

				// Scrolling to the last row needs the fragment's list view, so it is skipped while
				// the fragment is not attached.
				if (isAdded()) {
					getListView().setSelection(mAdapter.getCount() - 1);
				}
			}
		}
	}

	private void setUpCannedMessages(final User friend) {
		View cannedMessageViews = getView().findViewById(R.id.canned_messages);

		Locale locale = Locale.getDefault();

		// Canned messages are loaded only when the default locale's language starts with en;
		// otherwise the canned-message view is hidden.
		if (locale.getLanguage().startsWith("en")) {
			loadCannedMessages(friend);

			cannedMessageViews.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					String header = String.format(getResources().getString(R.string.dear_first_name), friend.getFirstName());
					final CannedMessagesDialog cannedMessagesDialog = CannedMessagesDialog.newInstance(header, obtainCannedMessages());
					cannedMessagesDialog.setOnClickCannedMessageListener(new CannedMessagesDialog.OnClickCannedMessageListener() {
						@Override
						public void onClick(String message) {
							try {
								sendMessage(message);

								// Besides being sent, the text is added to the adapter straight
								// away with the current time and the user's steps.
								addMessageToConversation(message, friend.getBriratecUserId());
							} catch (JSONException jsonException) {
								Log.e(FRAGMENT_TAG, jsonException.getMessage(), jsonException);
							}

							cannedMessagesDialog.dismiss();
						}
					});

					cannedMessagesDialog.show(getFragmentManager());
				}
			});
		} else {
			cannedMessageViews.setVisibility(View.GONE);
		}
	}

	private void loadCannedMessages(User friend) {
		// A milestone rounds steps plus 2000 down to whole thousands, which lands 1001 to 2000
		// steps ahead. For example, 4300 becomes 6000 and 5000 becomes 7000.
		int nextMyStepMilestone = ((me.getSteps() + 2000) / 1000) * 1000;
		int nextFriendStepMilestone = ((friend.getSteps() + 2000) / 1000) * 1000;
		try {
			InputStream is = getActivity().getAssets().open("defaultmessages.txt");
			BufferedReader br = new BufferedReader(new InputStreamReader(is));
			String line = br.readLine(); //burn the first line

			while ((line = br.readLine()) != null) {
				// Each line reads flag|message|section, where a flag above zero marks a needed
				// message and only section 0 is kept. Only IOException is caught, so a line with
				// fewer than three fields or a non-numeric number throws out of this method.
				String[] items = line.split("\\|");
				boolean needed = Integer.valueOf(items[0]) > 0;
				String message = items[1];
				int forSection = Integer.valueOf(items[2]);

				final String PLACEHOLDER_FIRSTNAME = "\\[FRIEND_FIRSTNAME\\]";
				// replaceAll takes the token as a regular expression, hence the escaped brackets,
				// and replaces every occurrence in the line.
				message = message.replaceAll(PLACEHOLDER_FIRSTNAME,
						friend.getFirstName());

				final String PLACEHOLDER_STEPS = "\\[FRIEND_STEPS\\]";
				message = message.replaceAll(PLACEHOLDER_STEPS,
						String.valueOf(friend.getSteps()));

				final String PLACEHOLDER_NEXT1K = "\\[NEXT1K\\]";
				message = message.replaceAll(PLACEHOLDER_NEXT1K,
						String.valueOf(nextMyStepMilestone));

				final String PLACEHOLDER_FRIEND_NEXT1K = "\\[FRIEND_NEXT1K\\]";
				message = message.replaceAll(PLACEHOLDER_FRIEND_NEXT1K,
						String.valueOf(nextFriendStepMilestone));

				if (needed) {
					if (forSection == 0) {
						neededMessages.add(message);
					}
				} else {
					if (forSection == 0) {
						optionalMessages.add(message);
					}
				}
			}
		} catch (IOException e) {
			Log.e(FRAGMENT_TAG, e.getMessage(), e);
		}
	}

	private List<String> obtainCannedMessages() {

		List<String> cannedMessages = new ArrayList<String>();

		final ArrayList<String> optionals = (ArrayList) optionalMessages.clone();

		// The result always has six entries. Needed messages come first in file order, then
		// distinct optional ones drawn at random from a copy, which leaves the stored list whole
		// for the next dialog. For example, 2 needed and 10 optional messages give those 2 plus 4
		// random optional ones. Too few optional messages to fill the gap makes nextInt throw.
		for (int i = 0; i < MAX_CANNED_MESSAGES; ++i) {
			String cannedMessage;
			if (i < neededMessages.size()) {
				cannedMessage = neededMessages.get(i);
			} else {
				Random random = new Random();
				int index = random.nextInt(optionals.size());
				cannedMessage = optionals.remove(index);
			}
			cannedMessages.add(cannedMessage);
		}

		return cannedMessages;
	}

	private void addMessageToConversation(String message, long friendId) {
		mAdapter.addChatMessage(me.getBriratecUserId(), friendId, System.currentTimeMillis(),
				message, me.getSteps());
		mAdapter.notifyDataSetChanged();

		// Selects the last row so the newly added message comes into view.
		getListView().setSelection(mAdapter.getCount() - 1);
	}
}
