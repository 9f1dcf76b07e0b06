package com.drabedex.android.songgroup1.task;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.net.Uri;
import android.os.Looper;

import com.drabedex.android.songgroup1.R;
import com.drabedex.android.songgroup1.common.AppUtils;
import com.drabedex.android.songgroup1.domain.SongEntity;
import com.drabedex.android.songgroup1.domain.UserEntity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import server.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class TaskTest implements ResultCallback {
	final List<String> serverLog = new ArrayList<>();
	final Handler logHandler = new Handler() {
		@Override
		public void publish(LogRecord record) {
			serverLog.add(record.getMessage());
		}

		@Override
		public void flush() {
		}

		@Override
		public void close() {
		}
	};
	Activity activity;
	String apiUrl;
	Integer result;

	@Override
	public void onResult(int taskId, int result) {
		this.result = result;
	}

	@Before
	public void startServer() throws Exception {
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		apiUrl = activity.getString(R.string.api_url);
		Logger.getLogger("server").addHandler(logHandler);
		ApiServer.start(Uri.parse(apiUrl).getPort());
	}

	@After
	public void stopServer() {
		ApiServer.stop();
		Logger.getLogger("server").removeHandler(logHandler);
	}

	int run(ApiTask<?> task, Object... params) throws InterruptedException {
		result = null;
		task.execute(params);
		for (int i = 0; i < 400 && result == null; i++) {
			Thread.sleep(25);
			shadowOf(Looper.getMainLooper()).idle();
		}
		return result;
	}

	/** The code the stand-in wrote to its log, as the SMS gateway would have sent it. */
	String smsCode(String phone) {
		String code = null;
		for (String line : serverLog) {
			if (line.startsWith("SMS to " + phone + ": code ")) {
				code = line.substring(line.lastIndexOf(' ') + 1);
			}
		}
		return code;
	}

	void register(String phone, String password) throws Exception {
		assertEquals(1, run(new SendCodeTask(this, activity, 6), phone));
		assertEquals(1, run(new RegisterTask(this, activity, 7), phone, smsCode(phone), password));
	}

	@Test
	public void registerResetAndLogin() throws Exception {
		String phone = "13800138001";
		assertEquals(1, run(new PhoneCheckTask(this, activity, 13), phone));
		assertEquals(1, run(new SendCodeTask(this, activity, 6), phone));
		RegisterTask wrongCode = new RegisterTask(this, activity, 7);
		assertEquals(2, run(wrongCode, phone, "0000", "secret1"));
		assertEquals("验证码错误", wrongCode.getResult().getMsg());
		assertEquals(1, run(new RegisterTask(this, activity, 7), phone, smsCode(phone), "secret1"));
		assertEquals(phone, AppUtils.getUser(activity).getMobile());
		PhoneCheckTask used = new PhoneCheckTask(this, activity, 13);
		assertEquals(2, run(used, phone));
		assertEquals("该手机号已注册", used.getResult().getMsg());

		assertEquals(1, run(new SendCodeTask(this, activity, 6), phone));
		assertEquals(1, run(new ResetPasswordTask(this, activity, 14), phone, smsCode(phone), "secret2"));
		LoginTask oldPassword = new LoginTask(this, activity, 9);
		assertEquals(2, run(oldPassword, phone, "secret1"));
		assertEquals("手机号或者密码错误", oldPassword.getResult().getMsg());
		LoginTask login = new LoginTask(this, activity, 9);
		login.setShowProgress(true);
		assertEquals(1, run(login, phone, "secret2"));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertNotNull(AppUtils.getUser(activity).getLast_login());
	}

	@Test
	public void profileAvatarAndPoints() throws Exception {
		register("13800138002", "secret1");
		assertEquals(1, run(new UpdateUserTask(this, activity, 11), "豆豆", "2020-3-7", "1", ""));
		assertEquals(1, run(new UpdateUserTask(this, activity, 11), "", "", "", "1900000000"));
		UserEntity user = AppUtils.getUser(activity);
		assertEquals("豆豆", user.getBaby_nikename());
		assertEquals("2020-3-7", user.getBaby_birth());
		assertEquals("1", user.getBaby_sex());
		assertEquals("1900000000", user.getVip_time());

		byte[] image = {(byte) 0x89, 'P', 'N', 'G', 1, 2, 3};
		File file = new File(activity.getCacheDir(), "temp.png");
		FileOutputStream out = new FileOutputStream(file);
		out.write(image);
		out.close();
		assertEquals(1, run(new AvatarUploadTask(this, activity, 10), file));
		String avatar = AppUtils.getUser(activity).getAvater();
		assertTrue(avatar.startsWith(apiUrl));
		assertArrayEquals(image, read(new URL(avatar).openStream()));

		AddPointTask add = new AddPointTask(this, activity, 15);
		assertEquals(1, run(add, "第一次注册送积分", "700"));
		assertEquals("700", add.getResult().getData().getPoint());
		AddPointTask spend = new AddPointTask(this, activity, 15);
		assertEquals(2, run(spend, "去广告8天", "-800"));
		assertEquals("操作失败，积分不足!", spend.getResult().getMsg());
		PointsListTask list = new PointsListTask(this, activity, 16);
		assertEquals(1, run(list));
		assertEquals(1, list.getResult().size());
		assertEquals("第一次注册送积分", list.getResult().get(0).getOper());
	}

	@Test
	public void appListThenServerDown() throws Exception {
		AppListTask apps = new AppListTask(this, activity, 2);
		assertEquals(1, run(apps));
		List<SongEntity> list = apps.getResult().getContents().get(0).getCat_contents();
		assertTrue(list.get(0).getPlayurl().startsWith(apiUrl));
		ApiServer.stop();
		assertEquals(7, run(new LoginTask(this, activity, 9), "13800138003", "secret1"));
	}

	static byte[] read(InputStream in) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (int b; (b = in.read()) >= 0;) {
			out.write(b);
		}
		in.close();
		return out.toByteArray();
	}
}
