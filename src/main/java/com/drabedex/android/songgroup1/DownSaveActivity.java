/*
 * Lists the download storage locations passed in as a serializable "savelist" extra. The entity's
 * items are copied into saveList, which backs DownSaveAdapter. Item taps go to
 * DownSaveItemClickListener, which is given this activity.
 */
package com.drabedex.android.songgroup1;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.drabedex.android.songgroup1.adapter.DownSaveAdapter;
import com.drabedex.android.songgroup1.domain.DownListEntity;
import com.drabedex.android.songgroup1.domain.DownSave;

import java.util.ArrayList;
import java.util.List;

public class DownSaveActivity extends BaseActivity{
	Context context;
	ImageView backView;
	ListView listView;
	TextView titleView;
	List<DownSave> saveList;
	DownSaveAdapter adapter;
	DownListEntity listEntity;
	@Override
	protected void findViews() {
		titleView=(TextView)findViewById(R.id.title);
		backView=(ImageView)findViewById(R.id.set_logo);
		listView=(ListView)findViewById(R.id.list_view);
	}

	@Override
	protected void initViews() {
		// The screen needs this extra: a missing entity or a null list makes the lines below throw
		// during onCreate.
		listEntity=(DownListEntity)getIntent().getSerializableExtra("savelist");
		backView.setVisibility(View.VISIBLE);
		titleView.setVisibility(View.VISIBLE);
		titleView.setText("下载存储位置");
		// saveList is a separate list holding the entity's items, and it is the list the adapter
		// displays.
		saveList=new ArrayList<DownSave>();
		saveList.clear();
		saveList.addAll(listEntity.getSavelist());
		adapter=new DownSaveAdapter(context, saveList);
		listView.setAdapter(adapter);
	}

	@Override
	protected void bindListeners() {
		backView.setOnClickListener(new BackClickListener(this));
		listView.setOnItemClickListener(new DownSaveItemClickListener(this));
		
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.downsave_layout);
		// context is set before the hooks because initViews passes it to the adapter.
		context=this;
		findViews();
		initViews();
		bindListeners();
	}

}
