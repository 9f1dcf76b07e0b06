// Stand-in for the unavailable Umeng feedback screen: a plain form keeping sent texts in memory.
package com.umeng.fb.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FeedbackFragment extends Fragment {
	static final Map<String, List<String>> conversations = new HashMap<String, List<String>>();
	TextView sentText;

	public static FeedbackFragment newInstance(String conversationId) {
		FeedbackFragment fragment = new FeedbackFragment();
		Bundle args = new Bundle();
		args.putString("conversation_id", conversationId);
		fragment.setArguments(args);
		return fragment;
	}

	List<String> messages() {
		String id = String.valueOf(getArguments().getString("conversation_id"));
		if (!conversations.containsKey(id)) {
			conversations.put(id, new ArrayList<String>());
		}
		return conversations.get(id);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		LinearLayout form = new LinearLayout(getActivity());
		form.setOrientation(LinearLayout.VERTICAL);
		sentText = new TextView(getActivity());
		final EditText input = new EditText(getActivity());
		input.setHint("请输入您的意见");
		Button send = new Button(getActivity());
		send.setText("提交");
		send.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String text = input.getText().toString().trim();
				if (text.length() > 0) {
					messages().add(text);
					input.setText("");
					refresh();
				}
			}
		});
		form.addView(sentText);
		form.addView(input);
		form.addView(send);
		refresh();
		return form;
	}

	public void refresh() {
		if (sentText != null) {
			StringBuilder text = new StringBuilder();
			for (String message : messages()) {
				text.append(message).append('\n');
			}
			sentText.setText(text);
		}
	}
}
