/*
 * Drives the account screens end to end under Robolectric against an ApiServer started on the port
 * of the app's api_url. Each test registers a fresh phone number, then clicks through login,
 * password reset, profile edits, points history, the ad-free purchase or logout. Verification
 * codes reach the tests only through the "server" logger, whose records GATEWAY parses into SMS,
 * which code() reads after clicking send. The stored user is read back through AppUtils, and
 * next() follows each screen to the activity it launched. waitFor pumps the main looper while
 * background work completes.
 */
package com.drabedex.android.songgroup1.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Instrumentation;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.drabedex.android.songgroup1.ActivityStack;
import com.drabedex.android.songgroup1.BannerActivity;
import com.drabedex.android.songgroup1.LoginActivity;
import com.drabedex.android.songgroup1.MobileActivity;
import com.drabedex.android.songgroup1.R;
import com.drabedex.android.songgroup1.RegisterActivity;
import com.drabedex.android.songgroup1.ResetActivity;
import com.drabedex.android.songgroup1.UserActivity;
import com.drabedex.android.songgroup1.UserCoreListActivity;
import com.drabedex.android.songgroup1.UserUpdateActivity;
import com.drabedex.android.songgroup1.UserUpdateNiceNameActivity;
import com.drabedex.android.songgroup1.common.AppUtils;
import com.drabedex.android.songgroup1.domain.UserEntity;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.net.URI;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.function.Function;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import server.ApiServer;

/** The account screens against the server stand-in; SMS codes are read from the stand-in's log. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {
	/**
	 * Latest code per phone number, where a later SMS to the same number overwrites the earlier
	 * one; it is concurrent because log records may be published from a thread other than the
	 * test's.
	 */
	static final Map<String, String> SMS = new ConcurrentHashMap<>();
	static final Handler GATEWAY = new Handler() {
		@Override
		public void publish(LogRecord r) {
			// Only messages of the form "SMS to <digits>: code <digits>" are kept. For example,
			// "SMS to 13900001234: code 4821" stores 4821 under 13900001234, and any other record
			// is ignored.
			Matcher m = Pattern.compile("SMS to (\\d+): code (\\d+)").matcher(r.getMessage());
			if (m.find()) SMS.put(m.group(1), m.group(2));
		}

		@Override
		public void flush() {
		}

		@Override
		public void close() {
		}
	};
	/**
	 * Bumped on every newPhone call so that two numbers made within the same 10 ms still differ.
	 */
	static int serial;
	Context app;

	@Before
	public void server() throws Exception {
		app = RuntimeEnvironment.getApplication();
		// The handler is attached before the server starts, so no code the server logs during the
		// test is missed.
		Logger.getLogger("server").addHandler(GATEWAY);
		// The server listens on the port named in the api_url resource, so the app's requests
		// reach it without further setup.
		ApiServer.start(URI.create(app.getString(R.string.api_url)).getPort());
	}

	@After
	public void stop() {
		ActivityStack.finishAll();
		ApiServer.stop();
		// GATEWAY is static and the named logger is global, so without removal every test would
		// attach it once more.
		Logger.getLogger("server").removeHandler(GATEWAY);
	}

	/**
	 * Polls up to 400 times, each pass advancing the main looper 25 ms and sleeping 10 ms of real
	 * time so background threads can run. That gives about 4 s of real time and 10 s of looper
	 * time before the final assert fails.
	 */
	static void waitFor(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
			ShadowLooper.idleMainLooper(25, TimeUnit.MILLISECONDS);
			Thread.sleep(10);
		}
		assertTrue(done.getAsBoolean());
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Leaving the screen a moment (to read the SMS) and coming back: the countdown goes on. */
	static void awayAndBack(Activity a, int button) {
		Instrumentation host = InstrumentationRegistry.getInstrumentation();
		host.callActivityOnPause(a);
		// The label is read just after pausing and compared after resume. Two seconds pass while
		// paused and one after, so an unchanged label means the countdown stopped or restarted
		// across the pause.
		String left = text(a, button);
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
		host.callActivityOnResume(a);
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		assertNotEquals(left, text(a, button));
	}

	static void type(Activity a, int id, String s) {
		((EditText) a.findViewById(id)).setText(s);
	}

	UserEntity user() {
		return AppUtils.getUser(app);
	}

	/** A field of the stored user, null while none is stored (or while a task thread rewrites it). */
	String get(Function<UserEntity, String> field) {
		UserEntity u = user();
		return u == null ? null : field.apply(u);
	}

	String point() {
		return get(UserEntity::getPoint);
	}

	static <T extends Activity> T start(Class<T> c, Intent i) {
		return Robolectric.buildActivity(c, i).setup().get();
	}

	String newPhone() {
		// Builds "1390" plus seven digits taken from the time in 10 ms units plus serial, modulo
		// 10^7. For example, millis/10 = 170000001234567 with serial 3 gives 1234570, and so the
		// phone 13901234570.
		return String.format("1390%07d", (System.currentTimeMillis() / 10 + serial++) % 10000000);
	}

	String code(Activity a, int sendButton, String phone) throws InterruptedException {
		// Removing first makes waitFor see the code sent by this click, not one logged earlier for
		// the same phone.
		SMS.remove(phone);
		a.findViewById(sendButton).performClick();
		waitFor(() -> SMS.containsKey(phone));
		return SMS.get(phone);
	}

	/** Registers through RegisterActivity and returns the phone; the user ends logged in. */
	String signUp(RegisterActivity a, String phone) throws InterruptedException {
		// The code comes from clicking send, and the fixed password secret1 is the one the later
		// tests log in with.
		type(a, R.id.verifyEdit, code(a, R.id.sendCodeButton, phone));
		type(a, R.id.passwordEdit, "secret1");
		a.findViewById(R.id.registerButton).performClick();
		// Success finishes the screen and sets isLogin to 1, and next() then requires that the
		// profile-edit screen was the activity launched.
		waitFor(a::isFinishing);
		assertEquals(1, AppUtils.getInt(app, "isLogin"));
		next(a, UserUpdateActivity.class);
		return phone;
	}

	String signUp() throws InterruptedException {
		String phone = newPhone();
		return signUp(start(RegisterActivity.class, new Intent().putExtra("phoneNums", phone)), phone);
	}

	<T extends Activity> T next(Activity from, Class<T> c) {
		// getNextStartedActivity consumes the intent, so each launch is followed only once. The
		// activity is built from that same intent, so its extras reach the new screen.
		Intent i = shadowOf(from).getNextStartedActivity();
		assertEquals(c.getName(), i.getComponent().getClassName());
		return start(c, i);
	}

	@Test
	public void registerWithCodeFromTheStandIn() throws Exception {
		LoginActivity login = start(LoginActivity.class, new Intent());
		login.findViewById(R.id.reg_view).performClick();
		MobileActivity mobile = next(login, MobileActivity.class);
		String phone = newPhone();
		type(mobile, R.id.phoneEdit, phone);
		mobile.findViewById(R.id.nextButton).performClick();
		// The next screen starts only after the server answers the phone check, so the test waits
		// instead of reading the intent at once.
		waitFor(() -> shadowOf(mobile).peekNextStartedActivity() != null);
		RegisterActivity reg = next(mobile, RegisterActivity.class);
		assertEquals(phone, text(reg, R.id.account));

		code(reg, R.id.sendCodeButton, phone);
		View send = reg.findViewById(R.id.sendCodeButton);
		assertFalse(send.isEnabled());
		// Right after sending, the button is disabled; one second later its text shows a countdown
		// value in the twenties.
		ShadowLooper.idleMainLooper(1000, TimeUnit.MILLISECONDS);
		assertTrue(text(reg, R.id.sendCodeButton).matches("重新发送\\(2\\d\\)"));
		awayAndBack(reg, R.id.sendCodeButton);
		// Thirty more seconds of looper time run past the end of the countdown, so the button is
		// enabled again with its plain label.
		ShadowLooper.idleMainLooper(30, TimeUnit.SECONDS);
		assertTrue(send.isEnabled());
		assertEquals("重新发送", text(reg, R.id.sendCodeButton));

		// A two-digit code is refused on the device with a toast, and no user gets stored.
		type(reg, R.id.verifyEdit, "12");
		type(reg, R.id.passwordEdit, "secret1");
		reg.findViewById(R.id.registerButton).performClick();
		assertEquals("验证号输入有误!", ShadowToast.getTextOfLatestToast());
		assertNull(user());

		// The same screen then registers with the real code, and a new account starts with 700
		// points.
		signUp(reg, phone);
		assertEquals(phone, get(UserEntity::getMobile));
		assertEquals("700", point());
	}

	@Test
	public void loginAndWrongPasswordRefused() throws Exception {
		String phone = signUp();
		// Clearing the flag logs the user out locally while the account stays on the server.
		AppUtils.putInt(app, 0, "isLogin");
		LoginActivity login = start(LoginActivity.class, new Intent());
		type(login, R.id.input, phone);
		type(login, R.id.password_input, "wrong12");
		login.findViewById(R.id.action).performClick();
		// A wrong password shows a toast but keeps the screen open and the flag at 0.
		waitFor(() -> ShadowToast.getLatestToast() != null);
		assertFalse(login.isFinishing());
		assertEquals(0, AppUtils.getInt(app, "isLogin"));

		type(login, R.id.password_input, "secret1");
		login.findViewById(R.id.action).performClick();
		waitFor(login::isFinishing);
		assertEquals(1, AppUtils.getInt(app, "isLogin"));
		assertEquals(phone, get(UserEntity::getMobile));
		next(login, UserActivity.class);
	}

	@Test
	public void resetPassword() throws Exception {
		String phone = signUp();
		LoginActivity login = start(LoginActivity.class, new Intent());
		login.findViewById(R.id.forget_view).performClick();
		MobileActivity mobile = next(login, MobileActivity.class);
		// A number never registered is refused with a toast before any reset screen opens.
		type(mobile, R.id.phoneEdit, newPhone());
		mobile.findViewById(R.id.nextButton).performClick();
		waitFor(() -> "手机号码不存在".equals(ShadowToast.getTextOfLatestToast()));
		type(mobile, R.id.phoneEdit, phone);
		mobile.findViewById(R.id.nextButton).performClick();
		waitFor(() -> shadowOf(mobile).peekNextStartedActivity() != null);

		ResetActivity reset = next(mobile, ResetActivity.class);
		type(reset, R.id.edit_code, code(reset, R.id.btn_send_code, phone));
		awayAndBack(reset, R.id.btn_send_code);
		type(reset, R.id.edit_password, "secret2");
		reset.findViewById(R.id.btn_submit).performClick();
		waitFor(reset::isFinishing);

		// The earlier login screen is reused, and only the new password secret2 is tried.
		type(login, R.id.input, phone);
		type(login, R.id.password_input, "secret2");
		login.findViewById(R.id.action).performClick();
		waitFor(login::isFinishing);
	}

	@Test
	public void editSexBirthAndNicknameWithFirstTimePoints() throws Exception {
		signUp();
		UserUpdateActivity edit = start(UserUpdateActivity.class, new Intent());
		edit.findViewById(R.id.user_update_sex_row).performClick();
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		dialog.findViewById(R.id.dialog_sex_choose_boys).performClick();
		// Each first-time field earns 100 points: sex takes 700 to 800, birth 800 to 900 and
		// nickname 900 to 1000.
		waitFor(() -> "0".equals(get(UserEntity::getBaby_sex)) && "800".equals(point()));

		edit.findViewById(R.id.user_update_birth_row).performClick();
		dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		((DatePicker) dialog.findViewById(R.id.dialog_datepick_picker)).updateDate(2020, 2, 7);
		dialog.findViewById(R.id.dialog_datepick_button).performClick();
		waitFor(() -> "2020-3-7".equals(get(UserEntity::getBaby_birth)) && "900".equals(point()));

		edit.findViewById(R.id.user_update_nickname_row).performClick();
		UserUpdateNiceNameActivity nick = next(edit, UserUpdateNiceNameActivity.class);
		type(nick, R.id.user_update_nickname, "豆豆");
		nick.findViewById(R.id.titleAction).performClick();
		waitFor(() -> "豆豆".equals(get(UserEntity::getBaby_nikename)) && "1000".equals(point()));

		// A second change to a field already set earns nothing, so the points must stay at 1000.
		edit = start(UserUpdateActivity.class, new Intent());
		edit.findViewById(R.id.user_update_sex_row).performClick();
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).findViewById(R.id.dialog_sex_choose_girls)
				.performClick();
		waitFor(() -> "1".equals(get(UserEntity::getBaby_sex)));
		// Idling, sleeping and idling again gives any late points update time to land before the
		// points are checked as unchanged.
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		Thread.sleep(300);
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		assertEquals("1000", point());
		assertEquals("女", text(edit, R.id.user_update_sex_text));
	}

	@Test
	public void avatarUploadFromPickedImage() throws Exception {
		signUp();
		// With isReg at 1, the edit screen opens with a tip dialog offering an avatar upload.
		AppUtils.putInt(app, 1, "isReg");
		UserUpdateActivity edit = start(UserUpdateActivity.class, new Intent());
		// The tip's 去上传 opens the avatar choice of this screen.
		ShadowAlertDialog.getLatestDialog().findViewById(R.id.dialog_tip_done).performClick();
		// Confirming the tip launches no activity and shows this screen's avatar choice dialog
		// instead.
		assertNull(shadowOf(edit).getNextStartedActivity());
		assertNotNull(ShadowAlertDialog.getLatestDialog().findViewById(R.id.avatar_gallery));
		edit.findViewById(R.id.user_update_avatar_row).performClick();
		ShadowAlertDialog.getLatestDialog().findViewById(R.id.avatar_gallery).performClick();
		// The gallery pick goes out as ACTION_GET_CONTENT, and its result leads to a crop request
		// carrying the picked URI. The bitmap in the crop result's "data" extra is what gets
		// uploaded.
		Intent pick = shadowOf(edit).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
		Uri picked = Uri.parse("content://media/external/images/media/7");
		shadowOf(edit).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));
		Intent crop = shadowOf(edit).getNextStartedActivityForResult().intent;
		assertEquals(picked, crop.getData());
		Bitmap cropped = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
		shadowOf(edit).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", cropped));
		// The upload raises the points from the 700 of signup to 900.
		waitFor(() -> get(UserEntity::getAvater) != null && "900".equals(point()));
		assertEquals("上传头像成功", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void pointsHistory() throws Exception {
		signUp();
		UserCoreListActivity list = start(UserCoreListActivity.class, new Intent());
		ListView lv = list.findViewById(R.id.lv_content);
		// The list fills asynchronously, and a new account has exactly one record: the 700-point
		// signup bonus.
		waitFor(() -> lv.getAdapter().getCount() == 1);
		View row = lv.getAdapter().getView(0, null, lv);
		assertEquals("第一次注册送积分", ((TextView) row.findViewById(R.id.points_oper)).getText().toString());
		assertEquals("700", ((TextView) row.findViewById(R.id.points_value)).getText().toString());
	}

	@Test
	public void buyAdFreeDays() throws Exception {
		signUp();
		BannerActivity banner = start(BannerActivity.class, new Intent());
		assertEquals("当前积分：700", text(banner, R.id.points));
		// Eight days are refused, because at the 300 points that three days cost they would need
		// more than the 700 held; the toast shows and nothing changes.
		type(banner, R.id.input, "8");
		banner.findViewById(R.id.action).performClick();
		waitFor(() -> ShadowToast.getLatestToast() != null);
		assertEquals("当前积分：700", text(banner, R.id.points));
		assertNull(get(UserEntity::getVip_time));

		type(banner, R.id.input, "3");
		banner.findViewById(R.id.action).performClick();
		waitFor(() -> banner.findViewById(R.id.vip_time).getVisibility() == View.VISIBLE);
		assertEquals("当前积分：400", text(banner, R.id.points));
		// vip_time is in epoch seconds, three days (72 hours) ahead; accepting 70 to 72 allows for
		// time spent during the test.
		long hours = (Long.parseLong(get(UserEntity::getVip_time)) - System.currentTimeMillis() / 1000) / 3600;
		assertTrue(hours > 70 && hours <= 72);
	}

	@Test
	public void logout() throws Exception {
		signUp();
		UserActivity me = start(UserActivity.class, new Intent());
		assertEquals("700", text(me, R.id.points_text));
		me.findViewById(R.id.logout_layout).performClick();
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE)
				.performClick();
		// Idling runs the work posted by the dialog's confirm button before the checks.
		ShadowLooper.idleMainLooper();
		assertTrue(me.isFinishing());
		assertNull(user());
		assertEquals(0, AppUtils.getInt(app, "isLogin"));
	}
}
