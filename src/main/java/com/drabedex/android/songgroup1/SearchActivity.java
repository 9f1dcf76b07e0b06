/*
 * Searches locally stored songs by title and shows the matches in a list. onSearchClick runs
 * checkKeyword and, for a non-empty keyword, hides the keyboard and calls searchSongs. searchSongs
 * refills the same songs list the adapter was built on and then notifies the adapter, so that list
 * instance must be kept.
 */
package com.drabedex.android.songgroup1;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.drabedex.android.songgroup1.adapter.SearchResultAdapter;
import com.drabedex.android.songgroup1.db.FileDao;
import com.drabedex.android.songgroup1.domain.SongEntity;

import java.util.ArrayList;
import java.util.List;

public class SearchActivity extends BaseActivity {
	ListView resultList;
	EditText searchEdit;
	ImageView searchButton;

	InputMethodManager inputMethodManager;
	SearchResultAdapter adapter;
	List<SongEntity> songs;
	Context context;

	String keyword;

	@Override
	protected void findViews() {
		// In this layout the search button is the view with id imgv_back.
		searchButton = (ImageView) findViewById(R.id.imgv_back);
		searchEdit = (EditText) findViewById(R.id.edit_search);
		resultList = (ListView) findViewById(R.id.lv_content);
	}

	void onSearchClick(View v) {
		// checkKeyword returns true when the keyword is empty, so the search runs only when it
		// returns false.
		if (!checkKeyword()) {
			inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
			searchSongs();
		}
	}

	@Override
	protected void initViews() {
		searchButton.setVisibility(View.VISIBLE);
		inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		songs = new ArrayList<SongEntity>();
		adapter = new SearchResultAdapter(context, songs);
		resultList.setAdapter(adapter);

	}

	@Override
	protected void bindListeners() {
		searchButton.setOnClickListener(new SearchClickListener(this));
		searchEdit.setOnEditorActionListener(new SearchEditorActionListener(this));
	}

	void searchSongs() {
		// single quotes are doubled so the keyword stays inside the SQL literal
		List<SongEntity> results = FileDao.querySongs(context,
				"states = 0 and title like '%" + keyword.replace("'", "''") + "%'");
		// Because the list is cleared first, a search with no results empties both the list and
		// the search field.
		songs.clear();
		 
		if (results != null && results.size() > 0) {
			songs.addAll(results);
		} else {
			searchEdit.setText("");
			Toast.makeText(context, "没有相关数据！", Toast.LENGTH_SHORT).show();
		}
		adapter.notifyDataSetChanged();
	}

	/**
	 * Stores the raw, untrimmed field text in keyword for searchSongs. On empty input it shows a
	 * toast, focuses the field and returns true; a keyword made only of spaces passes.
	 */
	boolean checkKeyword() {
		boolean flag = false;
		keyword = searchEdit.getText().toString();
		if (keyword.length() == 0) {
			Toast.makeText(context, "关键字不能为空", Toast.LENGTH_SHORT).show();
			searchEdit.setFocusable(true);
			searchEdit.requestFocus();
			flag = true;
		}
		return flag;
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search);
		context = this;
		findViews();
		initViews();
		bindListeners();
	}
}
