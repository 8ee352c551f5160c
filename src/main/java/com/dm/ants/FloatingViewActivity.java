/*
 * Runs the main screen: it starts and stops a system overlay of ants, edits the ant settings kept
 * in the "ANTS" preferences, and shows the rate, exit and recommendation dialogs. onCreate
 * restores the ant count, action, speed, transparency and overlay state. It also counts launches
 * and starts a background fetch of a recommended app's info and icon. The start button toggles
 * viewState, adds or removes the static overlayView through WindowManager, and saves the new
 * state. The settings button builds a dialog whose listener objects get this activity and the
 * dialog's views, and saveState writes the four settings back. The back key opens an exit dialog
 * showing the latest accepted icon.
 */
package com.dm.ants;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.dm.ant.R;
import com.dm.appinfo.AppInfoTask;
import com.google.ads.AdRequest;
import com.google.ads.AdView;

import java.util.ArrayList;
import java.util.Random;

/***
 * 
 * 悬浮窗主Activity
 * 
 **/
public class FloatingViewActivity extends Activity implements View.OnClickListener {

	/********************************* 定义控件、常量、变量 ******************************************/

	int[] actionSelectionIcons = new int[] {
			R.drawable.ant_action_selection1, R.drawable.ant_action_selection2,
			R.drawable.ant_action_selection3, R.drawable.ant_action_selection4 };

	/**
	 * Icon for each ant action, indexed by antsAction just like actionSelectionIcons, so
	 * antsAction must stay within 0 to 3 or opening the settings dialog throws
	 * ArrayIndexOutOfBoundsException.
	 */
	int[] actionIcons = new int[] { R.drawable.ant_action_attack,
			R.drawable.ant_action_avoid, R.drawable.ant_action_stroll,
			R.drawable.ant_action_follow };

	/**
	 * Background for each speed, indexed by antsSpeed. It has five entries, matching the five
	 * speed buttons wired in onClick, so antsSpeed must stay within 0 to 4.
	 */
	int[] speedSelectionIcons = new int[] { R.drawable.ant_speed_selection1,
			R.drawable.ant_speed_selection2, R.drawable.ant_speed_selection3,
			R.drawable.ant_speed_selection4, R.drawable.ant_speed_selection5 };

	int[] speedIcons = new int[] { R.drawable.ant_speed_very_slow,
			R.drawable.ant_speed_slow, R.drawable.ant_speed_normal,
			R.drawable.ant_speed_fast, R.drawable.ant_speed_very_fast };

	/**
	 * Set in onCreate and used by saveState, onClick and initAppInfo, so none of these may run
	 * before onCreate.
	 */
	SharedPreferences prefs = null;

	/**
	 * One editor shared by every write in the activity; each putInt takes effect only at the next
	 * commit.
	 */
	SharedPreferences.Editor prefsEditor = null;

	/**
	 * 设置对话框
	 */
	Dialog settingsDialog;

	/**
	 * 开始按钮
	 */
	private ImageButton startButton;

	/**
	 * 设置按钮
	 */
	private ImageButton settingsButton;

	/***
	 * 字体
	 */
	private final String fontPath = "fonts/HotCoffeeFont.ttf";

	/**
	 * 悬浮窗口
	 */
	static AntSurfaceView overlayView = null;

	int antsNum; //蚂蚁数量

	int antsAction; //蚂蚁反应

	int antsSpeed; //蚂蚁移动速度索引

	int antsTransparent;//蚂蚁透明度

	private Typeface typeface = null;

	private final String infoUrlPrefix = "http://www.apps.example/gamepopularize/typelist/info";

	private final String iconUrlPrefix = "http://www.apps.example/gamepopularize/typelist/icon";

	private final String xmlSuffix = ".xml";

	private final String pngSuffix = ".png";

	final String downloadedMessage = "You have downloaded this game !";

	private ArrayList<String> urls = new ArrayList<String>();

	private String gamePackage = "com.dm.DragonTreasure";

	private Bitmap recommendIcon, exitIcon;

	Bitmap downloadedIcon;

	/**
	 * Created on the thread that builds the activity; it runs refreshTask two seconds after each
	 * fetch starts.
	 */
	Handler handler = new Handler();

	/**
	 * The values of viewState: the overlay is hidden or shown.
	 */
	private final int stateIdle = 0;

	private final int stateRunning = 1;

	/**
	 * Replaced by a new task on each fetchAppInfo call; initAppInfo reads the id and icon from the
	 * latest one.
	 */
	AppInfoTask infoTask;

	private StringBuilder urlBuilder;// URL

	/**
	 * Posted by fetchAppInfo and cancelled by initAppInfo through removeCallbacks.
	 */
	AppInfoPollTask refreshTask;

	String currentAppId;// ID

	String exitAppId;

	/**
	 * 0 for the first fetch; initAppInfo picks an index from 1 to 10 for a second one.
	 */
	int appIndex;

	private AdView adView;

	private int lunchTimes;

	private boolean hasRated;

	/**
	 * Mirrors the "viewState" preference: onClick flips it and onCreate restores it to choose the
	 * start or stop image.
	 */
	private int viewState;

	SoundManager soundManager = null;

	/*************************************** 相关函数 *************************************************/

	final void fetchAppInfo(int typeIndex) {
		// Rebuilds both URLs in the reused list and builder. Index 3, for example, gives
		// infoUrlPrefix + "3.xml" and iconUrlPrefix + "3.png". The info URL goes at position 0 and
		// the icon URL at 1, the order AppInfoTask reads them in.
		urls.clear();
		urlBuilder.delete(0, urlBuilder.length());
		urlBuilder.append(infoUrlPrefix);
		urlBuilder.append(typeIndex);
		urlBuilder.append(xmlSuffix);
		urls.add(urlBuilder.toString());
		urlBuilder.delete(0, urlBuilder.length());
		urlBuilder.append(iconUrlPrefix);
		urlBuilder.append(typeIndex);
		urlBuilder.append(pngSuffix);
		urls.add(urlBuilder.toString());

		Log.e("", urls.get(0));
		Log.e("", urls.get(1));
		// A fresh task each time, because an AsyncTask instance can be executed only once.
		infoTask = new AppInfoTask();
		Log.e("", " .................. execute urls");
		// The list is wrapped in a one-element array because the task reads its varargs as
		// ArrayList[].
		infoTask.execute(new ArrayList[] { urls });
		// Schedules refreshTask two seconds later; initAppInfo cancels any run still pending.
		handler.postDelayed(refreshTask, 2000);
	}// end fetchAppInfo

	/**
	 * 使用下载到的推荐信息；若该应用已记录，则改为请求另一条随机推荐
	 */
	void initAppInfo() {
		// Drops any pending refreshTask run before acting on the latest task's result.
		handler.removeCallbacks(refreshTask);
		Log.e("", ".....initAppInfo");
		// If the downloaded id is already a preference key, this result is not used. When it was
		// the first fetch (appIndex 0), a random index from 1 to 10 is fetched instead; otherwise
		// the current recommendation stays.
		if (prefs.contains(infoTask.getId())) {
			if (appIndex == 0) {
				appIndex = new Random().nextInt(10) + 1;
				fetchAppInfo(appIndex);
			}
		} else {
			// Otherwise the new id and icon become the recommendation that the back-key exit
			// dialog shows next.
			currentAppId = infoTask.getId();
			downloadedIcon = infoTask.getIcon();
		}
	}// end initAppInfo

	/**
	 * Persists the four ant settings under the same keys onCreate reads; commit writes them
	 * synchronously.
	 */
	protected final void saveState() {
		Log.e("", "write data ........................");
		prefsEditor.putInt("antsNum", this.antsNum);
		prefsEditor.putInt("antsAction", this.antsAction);
		prefsEditor.putInt("antsSpeed", this.antsSpeed);
		prefsEditor.putInt("antsTransparent", this.antsTransparent);
		prefsEditor.commit();
	}

	public final int getAntsNum() {
		return this.antsNum;
	}

	public final int getAntsAction() {
		return this.antsAction;
	}

	public final int getAntsSpeed() {
		return this.antsSpeed;
	}

	public final int getAntsTransparent() {
		return this.antsTransparent;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.start:
			soundManager.play("click");

			// The value is saved below so onCreate can restore the button image.
			if (this.viewState == stateIdle) {
				startButton.setImageResource(R.drawable.btn_stop);
				this.viewState = stateRunning;

				final WindowManager winManager = (WindowManager) getApplicationContext()
						.getSystemService(Context.WINDOW_SERVICE);

				WindowManager.LayoutParams winParams = new WindowManager.LayoutParams();

				// A system overlay window is drawn above other apps, not inside this activity.
				winParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_OVERLAY;

				// The window takes no key focus and lets touches outside its bounds pass to
				// whatever lies beneath. WATCH_OUTSIDE_TOUCH still reports those outside touches
				// to the view.
				winParams.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
						| WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
						| WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH;

				winParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
				winParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
				winParams.format = android.graphics.PixelFormat.TRANSLUCENT;
				// Anchored at the top-left corner with zero offsets, so the view's coordinates
				// start at that corner.
				winParams.gravity = Gravity.TOP | Gravity.LEFT;
				winParams.y = 0;
				winParams.x = 0;

				// Kept in the static field so the stop branch can find it; each start builds a new
				// view.
				overlayView = new AntSurfaceView(
						FloatingViewActivity.this, winManager);

				overlayView.setBackgroundColor(Color.TRANSPARENT);
				winManager.addView(overlayView, winParams);

			}// end if(this.viewState==stateIdle)
			else {
				startButton.setImageResource(R.drawable.btn_start);
				viewState = stateIdle;

				final WindowManager winManager = (WindowManager) getApplicationContext()
						.getSystemService(Context.WINDOW_SERVICE);

				// Any failure here, including a null overlayView, is only logged. viewState has
				// already been set to stateIdle.
				try {
					// Stops the view, frees its ant bitmaps, then detaches the window, in that
					// order, before dropping the reference.
					overlayView.stop();
					overlayView.recycleBitmaps();
					winManager.removeView(overlayView);
					overlayView = null;
				}// end try{}
				catch (Exception e) {
					e.printStackTrace();
				}

			}// end else

			// Saved on every toggle so that onCreate shows the matching button image next time.
			prefsEditor.putInt("viewState", this.viewState);
			prefsEditor.commit();

			break;

		case R.id.settings:
			soundManager.play("click");
			// A second tap while the dialog is open does nothing, so at most one settings dialog
			// is shown at a time.
			if (this.settingsDialog != null && this.settingsDialog.isShowing())
				return;

			// The typeface is loaded from assets again each time the dialog opens.
			this.typeface = Typeface.createFromAsset(this.getAssets(), fontPath);

			this.settingsDialog = new Dialog(this, R.style.myDialogTheme);
			LayoutInflater inflater = (LayoutInflater) this
					.getSystemService(LAYOUT_INFLATER_SERVICE);
			View settingsView = inflater.inflate(R.layout.settings, null);

			this.settingsDialog.setContentView(settingsView);
			// ActivityDismissListener gets this activity and runs however the dialog is closed.
			this.settingsDialog
					.setOnDismissListener(new ActivityDismissListener(this));

			/***
			 * 蚂蚁数量（影像）
			 */
			TextView antNumMin = (TextView) settingsView
					.findViewById(R.id.antNum_min);
			antNumMin.setTypeface(typeface);
			antNumMin.setTextSize(15);
			antNumMin.setTextColor(Color.rgb(255, 155, 33));
			TextView antNumMax = (TextView) settingsView
					.findViewById(R.id.antNum_max);
			antNumMax.setTypeface(typeface);
			antNumMax.setTextSize(15);
			antNumMax.setTextColor(Color.rgb(255, 155, 33));

			TextView antNum = (TextView) settingsView.findViewById(R.id.antNum);
			antNum.setTypeface(typeface);
			antNum.setTextSize(25);
			antNum.setTextColor(Color.rgb(255, 155, 33));
			antNum.setText("x" + antsNum);

			SeekBar seekBar = (SeekBar) settingsView
					.findViewById(R.id.antNum_seekBar);
			// The bar is offset by one from the count, so the default of 15 ants puts the bar at
			// 14.
			seekBar.setProgress(this.antsNum - 1);

			seekBar.setOnSeekBarChangeListener(new CountSeekListener(this,
					antNum));

			/***
			 * 触碰后蚂蚁反应（影像）
			 */
			LinearLayout linearLayout = (LinearLayout) settingsView
					.findViewById(R.id.type_antAction);
			// Marks the stored action choice; antsAction indexes both icon arrays directly, and
			// the speed block below does the same with antsSpeed.
			linearLayout.setBackgroundResource(actionSelectionIcons[antsAction]);
			ImageView antActionImg = (ImageView) settingsView
					.findViewById(R.id.des_antAction);
			antActionImg.setImageResource(actionIcons[antsAction]);

			ImageButton antActionImg1 = (ImageButton) settingsView
					.findViewById(R.id.type_antAction1);

			antActionImg1.setOnClickListener(new AntActionZeroListener(this,
					antActionImg, linearLayout));

			ImageButton antActionImg2 = (ImageButton) settingsView
					.findViewById(R.id.type_antAction2);
			antActionImg2.setOnClickListener(new AntActionOneListener(this,
					antActionImg, linearLayout));

			ImageButton antActionImg3 = (ImageButton) settingsView
					.findViewById(R.id.type_antAction3);
			antActionImg3.setOnClickListener(new AntActionTwoListener(this,
					antActionImg, linearLayout));

			ImageButton antActionImg4 = (ImageButton) settingsView
					.findViewById(R.id.type_antAction4);
			antActionImg4.setOnClickListener(new AntActionThreeListener(this,
					antActionImg, linearLayout));

			/***
			 * 蚂蚁速度（影像）
			 */
			LinearLayout antSpeedlinear = (LinearLayout) settingsView
					.findViewById(R.id.type_antSpeed);
			antSpeedlinear
					.setBackgroundResource(speedSelectionIcons[antsSpeed]);
			ImageView antSpeedImg = (ImageView) settingsView
					.findViewById(R.id.des_antSpeed);
			antSpeedImg.setImageResource(speedIcons[antsSpeed]);
			ImageButton antSpeedImg1 = (ImageButton) settingsView
					.findViewById(R.id.type_antSpeed1);

			antSpeedImg1.setOnClickListener(new AntSpeedZeroListener(this,
					antSpeedImg, antSpeedlinear));

			ImageButton antSpeedImg2 = (ImageButton) settingsView
					.findViewById(R.id.type_antSpeed2);
			antSpeedImg2.setOnClickListener(new AntSpeedOneListener(this,
					antSpeedImg, antSpeedlinear));

			ImageButton antSpeedImg3 = (ImageButton) settingsView
					.findViewById(R.id.type_antSpeed3);
			antSpeedImg3.setOnClickListener(new AntSpeedTwoListener(this,
					antSpeedImg, antSpeedlinear));

			ImageButton antSpeedImg4 = (ImageButton) settingsView
					.findViewById(R.id.type_antSpeed4);
			antSpeedImg4.setOnClickListener(new AntSpeedThreeListener(this,
					antSpeedImg, antSpeedlinear));

			ImageButton antSpeedImg5 = (ImageButton) settingsView
					.findViewById(R.id.type_antSpeed5);
			antSpeedImg5.setOnClickListener(new AntSpeedFourListener(this,
					antSpeedImg, antSpeedlinear));

			/***
			 * 蚂蚁透明度（影像）
			 */
			TextView transparetMin = (TextView) settingsView
					.findViewById(R.id.antTransparet_min);
			transparetMin.setTypeface(typeface);
			transparetMin.setTextSize(15);
			transparetMin.setTextColor(Color.rgb(255, 155, 33));
			TextView transparetMax = (TextView) settingsView
					.findViewById(R.id.antTransparet_max);
			transparetMax.setTextSize(15);
			transparetMax.setTypeface(typeface);
			transparetMax.setTextColor(Color.rgb(255, 155, 33));

			TextView transparetVal = (TextView) settingsView
					.findViewById(R.id.antTransparet);
			transparetVal.setTextSize(25);
			transparetVal.setTypeface(typeface);
			transparetVal.setTextColor(Color.rgb(255, 155, 33));
			// Shows alpha as an integer percentage of 255: 255 shows 100%, and 128 shows 50%
			// because 12800 / 255 truncates to 50.
			transparetVal.setText("x" + this.antsTransparent * 100 / 255 + "%");

			ImageView transparetImg = (ImageView) settingsView
					.findViewById(R.id.antImage_transparet);
			// The preview image is drawn with the stored alpha so the user sees the current
			// transparency.
			transparetImg.setAlpha(antsTransparent);

			SeekBar alphaBar = (SeekBar) settingsView
					.findViewById(R.id.antTransparet_seekBar);
			// AlphaSeekListener reads progress p as alpha 51 + p, so the bar gets alpha - 51.
			alphaBar.setProgress(this.antsTransparent - 51);

			alphaBar.setOnSeekBarChangeListener(new AlphaSeekListener(this,
					transparetVal, transparetImg));

			// 确认按钮
			ImageButton imageButton = (ImageButton) settingsView
					.findViewById(R.id.settings_sure);

			imageButton.setOnClickListener(new SettingsOkListener(this));

			this.settingsDialog.show();

			break;
		}
	}// end onClick(){}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.setContentView(R.layout.main);
		this.adView = (AdView) this.findViewById(R.id.adView);

		this.soundManager = new SoundManager(this);

		this.soundManager.addSound("click");
		this.soundManager.loadSounds();

		// 获得sp
		this.prefs = getSharedPreferences("ANTS", Activity.MODE_PRIVATE);
		// One editor is kept for the activity's whole life and reused by every write.
		this.prefsEditor = this.prefs.edit();
		// Defaults when a key is absent: 15 ants, action 3, speed 2 and full alpha 255.
		this.antsNum = this.prefs.getInt("antsNum", 15);
		this.antsAction = this.prefs.getInt("antsAction", 3);
		this.antsSpeed = this.prefs.getInt("antsSpeed", 2);
		this.antsTransparent = this.prefs.getInt("antsTransparent", 255);
		// 开始按钮
		this.startButton = (ImageButton) findViewById(R.id.start);
		this.startButton.setOnClickListener(this);

		this.settingsButton = (ImageButton) findViewById(R.id.settings);
		this.settingsButton.setOnClickListener(this);

		// 运行次数
		this.lunchTimes = this.prefs.getInt("lunchTimes", 1);
		// 是否评价
		this.hasRated = this.prefs.getBoolean("hasRate", false);
		// 桌面悬浮状态
		this.viewState = this.prefs.getInt("viewState", stateIdle);

		// lunchTimes starts at 1 and counts up to 3: the first launch stores 2 and the second
		// stores 3. From the third launch on, the rate dialog appears on every launch until the
		// "hasRate" flag is true.
		if (this.lunchTimes < 3) {
			this.lunchTimes++;
			this.prefsEditor.putInt("lunchTimes", this.lunchTimes);
			this.prefsEditor.commit();
		} else if (!this.hasRated) {
			// 提示评价
			Dialog rateDialog = new Dialog(FloatingViewActivity.this,
					R.style.myDialogTheme);
			LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
			View rateView = inflater.inflate(R.layout.ratelayout, null);
			rateDialog.setContentView(rateView);
			ImageButton remindButton = (ImageButton) rateView
					.findViewById(R.id.remind_later);
			remindButton.setOnClickListener(new DismissDialogListener(this,
					rateDialog));
			ImageButton rateButton = (ImageButton) rateView
					.findViewById(R.id.rate);
			rateButton.setOnClickListener(new RateClickListener(this,
					rateDialog));

			rateDialog.show();
		}// end else if(!this.hasRated){}

		// Only the button image is restored here; the overlay itself is not created again.
		if (viewState == stateIdle) {
			startButton.setImageResource(R.drawable.btn_start);
		} else {
			startButton.setImageResource(R.drawable.btn_stop);
		}

		/**
		 * task
		 */
		Log.e("", "initTask.............");

		// Until initAppInfo accepts a download, the exit dialog shows the bundled icon and the
		// gamePackage id.
		this.recommendIcon = BitmapFactory.decodeResource(getResources(),
				R.drawable.recommend_icon);
		this.downloadedIcon = this.recommendIcon;
		this.exitIcon = this.recommendIcon;
		this.currentAppId = this.gamePackage;
		this.exitAppId = this.gamePackage;
		this.appIndex = 0;
		this.urlBuilder = new StringBuilder();
		this.refreshTask = new AppInfoPollTask(this);
		// The first fetch always uses index 0.
		this.fetchAppInfo(this.appIndex);

	}// end onCreate(Bundle savedInstanceState){}

	@Override
	protected void onDestroy() {
		Log.e("", "destroy ....");
		// downloadedIcon and exitIcon can hold the same Bitmap as recommendIcon. The isRecycled
		// checks stop a Bitmap reached through two fields from being recycled twice.
		if (this.recommendIcon != null && !this.recommendIcon.isRecycled()) {
			this.recommendIcon.recycle();
			this.recommendIcon = null;
		}
		if (this.downloadedIcon != null && !this.downloadedIcon.isRecycled()) {
			this.downloadedIcon.recycle();
			this.downloadedIcon = null;
		}
		if (this.exitIcon != null && !this.exitIcon.isRecycled()) {
			this.exitIcon.recycle();
			this.exitIcon = null;
		}

		if (this.soundManager != null) {
			soundManager.release();
			soundManager = null;
		}

		this.adView.destroy();
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the back key on ACTION_DOWN is handled here; every other key goes to the default
		// handling at the end.
		if (event.getAction() == KeyEvent.ACTION_DOWN) {
			switch (keyCode) {
			case KeyEvent.KEYCODE_BACK:
				Dialog exitDialog = new Dialog(FloatingViewActivity.this,
						R.style.myDialogTheme);
				LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
				View exitView = inflater.inflate(R.layout.exitlayout, null);
				exitDialog.setContentView(exitView);

				// Takes a snapshot of the current recommendation, so the dialog keeps the icon and
				// id it opened with even if a later download changes currentAppId or
				// downloadedIcon.
				this.exitAppId = this.currentAppId;
				this.exitIcon = this.downloadedIcon;

				ImageView recommendIconImg = (ImageView) exitView
						.findViewById(R.id.recommendIcon);
				recommendIconImg.setImageBitmap(this.exitIcon);

				ImageButton exitButton = (ImageButton) exitView
						.findViewById(R.id.exit);
				exitButton.setOnClickListener(new DismissAndFinishListener(
						this, exitDialog));

				ImageButton downloadButton = (ImageButton) exitView
						.findViewById(R.id.download);
				downloadButton.setOnClickListener(new DownloadClickListener(
						this, exitDialog));

				ImageButton cancelButton = (ImageButton) exitView
						.findViewById(R.id.cancel);
				cancelButton.setOnClickListener(new CancelClickListener(this,
						exitDialog));

				exitDialog.show();

				// Returning true consumes the back press, so the default back handling does not
				// close the activity.
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onResume() {
		// Sends a new ad request on every resume, including the first one after onCreate.
		this.adView.loadAd(new AdRequest());
		super.onResume();
	}// end onResume(){}
}// end class
