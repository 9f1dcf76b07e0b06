/*
 * Lets the user spend points to remove ads, and shows the current points and the ad expiry. Three
 * callbacks chain through onResult. A successful points change (task id 15) reloads the points
 * list (16). The first ad-removal entry in that list gives a new expiry, which is sent as a user
 * update (11). A successful update stores the returned user and shows its expiry. The task fields
 * hold the latest task of each kind so onResult can read its result.
 */
package com.drabedex.android.songgroup1;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.drabedex.android.songgroup1.common.AppUtils;
import com.drabedex.android.songgroup1.task.AddPointTask;
import com.drabedex.android.songgroup1.task.PointsListTask;
import com.drabedex.android.songgroup1.task.ResultCallback;
import com.drabedex.android.songgroup1.task.UpdateUserTask;
import com.drabedex.android.songgroup1.domain.Points;
import com.drabedex.android.songgroup1.domain.UserEntity;
import com.drabedex.android.songgroup1.response.UpdateUserResponse;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class BannerActivity extends BaseActivity implements ResultCallback {
	Context context;
	TextView titleView,pointsView,vipTimeView;
	EditText inputView;
	ImageView logoView;
	Button actionButton;
	List<Points> pointsList;
	UserEntity user;
	InputMethodManager inputMethodManager;
	int points=0;
	PointsListTask pointsListTask;
	AddPointTask pointsChangeTask;
	UpdateUserTask updateUserTask;
	int pendingCount=0;
	@Override
	protected void findViews() {
		titleView = (TextView)findViewById(R.id.title);
		logoView = (ImageView)findViewById(R.id.set_logo);
		pointsView = (TextView)findViewById(R.id.points);
		vipTimeView=(TextView)findViewById(R.id.vip_time);
		inputView = (EditText)findViewById(R.id.input);
		actionButton = (Button)findViewById(R.id.action);
		
	}
	/**
	 * Single callback for all three tasks: errCode is the id passed to the task's constructor and
	 * retcode is the outcome, where 1 means success and 7 shows the illegal-words message. Any
	 * exception inside a branch is caught, and the callback ends quietly.
	 */
	@Override
	public void onResult(int errCode, int retcode) {
		
		// points change
		if(errCode == 15){
			try {
				if(retcode==1){
					this.points = Integer.parseInt(pointsChangeTask.getResult().getData().getPoint());
					pointsView.setText("当前积分："+points);	
					loadPointsList();
					
				}else if(retcode==7){
					Toast.makeText(context, R.string.illegal_words, Toast.LENGTH_LONG).show();
				}else{
					String err="操作失败，积分不足!";
					try {
						// The fixed "not enough points" text is kept when the server message can't
						// be read.
						err=pointsChangeTask.getResult().getMsg();
					} catch (Exception e) {}
					Toast.makeText(context, err, Toast.LENGTH_SHORT).show();
				}
				
			} catch (Exception e) {}
		}
		// points list
		else if(errCode == 16){
			try {
				if(retcode==1){
					List<Points> pointList=pointsListTask.getResult();
					// Cleared first, so a null or empty result leaves the list empty instead of
					// holding the previous load.
					pointsList.clear();
					if(pointList!=null && pointList.size()> 0){
						pointsList.addAll(pointList);
					}
					List<Points> pointRem=new ArrayList<Points>();
					// Only entries whose oper text contains the ad-removal marker are collected.
					// The loop variable and the local below shadow the points field, so the stored
					// total is not touched here. If no entry matches, get(0) throws and the catch
					// ends the callback with no update.
					for (Points points : pointsList) {
						if(points.getOper().contains("去广告")){
							pointRem.add(points);
						}
					}
					Points points=pointRem.get(0);;
					// Removing the marker and the day character leaves the day count. For example,
					// oper "去广告30天" gives "30", so days = 30*24*60*60 = 2592000, and vipTimes is
					// update_time plus 2592000.
					String day=points.getOper().replace("去广告", "").replace("天", "");
					int days=Integer.parseInt(day)*24*60*60;
					long vipTimes=Integer.parseInt(points.getUpdate_time())+days;
					String vip_timeStr=vipTimes+"";
					long vip_time=AppUtils.parseTime(vip_timeStr);
					// The update is sent only when AppUtils.parseTime returns a positive value.
					if(vip_time>0){
						updateVipTime(""+vip_time);
					}
				}
			} catch (Exception e) {}
		}
		// user update
		else if(errCode==11){
			if(retcode==1){
				try {
					UserEntity user=updateUserTask.getResult().getData().getUser();
					UpdateUserResponse vo=updateUserTask.getResult();
					// Besides a task result of 1, success here also needs the response retcode
					// string to equal "0".
					if(vo!=null && vo.getRetcode().equals("0")){
						Gson gson=new GsonBuilder().create();
						vipTimeView.setVisibility(View.VISIBLE);
						vipTimeView.setText("广告到期时间："+AppUtils.formatDate(user.getVip_time()));
						
						try {
							AppUtils.saveUser(context, gson, user);
						} catch (IOException e) {
							e.printStackTrace();
						}
						
					}
				} catch (Exception e) {}
				
			}
		}
		
	}
	void updateVipTime(String time){
		// Only the fourth argument carries the new expiry; the first three are passed as empty
		// strings.
		updateUserTask=new UpdateUserTask(this, context, 11);
		updateUserTask.setShowProgress(true);
		updateUserTask.execute("", "", "", time);
	}
	void changePoints(String amount,String oper){
		pointsChangeTask=new AddPointTask(this, context, 15);
		pointsChangeTask.setShowProgress(true);
		// The task receives oper before amount, which is the reverse of this method's parameter
		// order.
		pointsChangeTask.execute(oper,amount);
	}
	@Override
	protected void initViews() {
		inputMethodManager = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
		logoView.setVisibility(View.VISIBLE);
		titleView.setVisibility(View.VISIBLE);
		titleView.setText("去广告");
		// The total starts at 0 and is replaced only when the stored user has a non-empty point
		// string. With no stored user, the points and expiry views keep their layout state.
		user=AppUtils.getUser(context);
		if(user!=null){
			if(user.getPoint() != null && user.getPoint().length()>0){
				points = Integer.parseInt(user.getPoint());
			}
			pointsView.setText("当前积分："+points);
			if(user.getVip_time() != null && user.getVip_time().length()>0){
				vipTimeView.setVisibility(View.VISIBLE);
				vipTimeView.setText("广告到期时间："+AppUtils.formatDate(user.getVip_time()));
			}else{
				vipTimeView.setVisibility(View.GONE);
			}
			
		}
		// Created during onCreate, because the points-list branch of onResult clears and refills
		// it.
		pointsList=new ArrayList<Points>();
	}
	@Override
	protected void bindListeners() {
		logoView.setOnClickListener(new BannerBackClickListener(this));
		actionButton.setOnClickListener(new BannerActionClickListener(this));
		
	}
	void loadPointsList(){
		pointsListTask=new PointsListTask(this, context, 16);
		pointsListTask.setShowProgress(true);
		pointsListTask.execute();
	}
	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.banner_layout);
		context=this;
		findViews();
		initViews();
		bindListeners();
	}

}
