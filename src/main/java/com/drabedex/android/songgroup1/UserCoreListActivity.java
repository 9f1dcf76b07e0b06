/*
 * Shows the user's points history in a list and links to the rules screen. initViews creates the
 * points list and adapter and then starts PointsListTask with id 16, so the list exists before any
 * result arrives. The task reports through onResult, which copies the result into that same list
 * and refreshes the adapter. The rules link is the toolbar view with id save_icon, which
 * bindListeners labels.
 */
package com.drabedex.android.songgroup1;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.drabedex.android.songgroup1.adapter.PointsAdapter;
import com.drabedex.android.songgroup1.task.PointsListTask;
import com.drabedex.android.songgroup1.task.ResultCallback;
import com.drabedex.android.songgroup1.domain.Points;

import java.util.ArrayList;
import java.util.List;

public class UserCoreListActivity extends BaseActivity implements
        OnClickListener, ResultCallback {
	Context context;
	ImageView backButton;
    TextView titleText, ruleText;
    ListView pointsList;
    PointsAdapter adapter;
    List<Points> points;
    PointsListTask pointsTask;

    @Override
    protected void findViews() {
        backButton=(ImageView)findViewById(R.id.imgv_back);
        titleText=(TextView)findViewById(R.id.toolbar_title);
        ruleText=(TextView)findViewById(R.id.save_icon);
        pointsList=(ListView)findViewById(R.id.lv_content);
    }

    /**
     * Ignores taskId and reads pointsTask, the task most recently started. On success the list is
     * cleared first, so a null or empty result shows an empty list. On failure the rows already
     * shown stay.
     */
    @Override
    public void onResult(int taskId, int resultType) {
        // result 1 means success, 7 means a network error
        if(resultType==1){
        	List<Points> records=pointsTask.getResult();
        	points.clear();
            if(records!=null&&records.size()>0){
                points.addAll(records);
            }
            adapter.notifyDataSetChanged();
        }else if(resultType==7){
            Toast.makeText(context, R.string.network_error, Toast.LENGTH_LONG).show();
        }else{
            Toast.makeText(context, "连接失败...", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void initViews() {
        backButton.setVisibility(View.VISIBLE);
        titleText.setVisibility(View.VISIBLE);
        titleText.setText("我的积分");
        
        points=new ArrayList<Points>();
        adapter=new PointsAdapter(context, points);
        pointsList.setAdapter(adapter);
        
        // The request starts before onCreate calls bindListeners, so it can already be running
        // when the back and rules listeners are attached.
        loadPoints();
    }

    @Override
    protected void bindListeners() {
        backButton.setOnClickListener(this);
        ruleText.setOnClickListener(this);
        ruleText.setText("规则");
    }

    /**
     * Each call creates a new task with id 16 and replaces pointsTask, which onResult reads.
     */
    void loadPoints() {
        pointsTask=new PointsListTask(this,context,16);
        pointsTask.setShowProgress(true);
        pointsTask.execute();
    }

    @Override
    public void onClick(View v) {
        if(v.getId()==R.id.imgv_back){
            finish();
        }else if(v.getId()==R.id.save_icon){
            Intent intent=new Intent(context,RuleActivity.class);
            startActivity(intent);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_coredetail);
        context = this;
        findViews();
        initViews();
        bindListeners();
    }
}
