package com.lanleria.tapthat.launch;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.MediaPlayer;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupMenu;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.SensorEventBuilder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The device and its user under Robolectric. It boots the app from its manifest and follows its
 * activities as Android would: a started activity is created and shown, a finished one goes and
 * the one beneath resumes with its result, an intent that leaves the app is printed. It gives the
 * app a game surface, an accelerometer, media playback and touches, and takes a user's actions.
 */
public class Device {

	private static final int STEP_MS = 10;

	private final Application app = RuntimeEnvironment.getApplication();
	private final List<Screen> stack = new ArrayList<>();
	private final StringBuilder events = new StringBuilder();
	private final Sensor accelerometer;
	private final List<MediaPlayer> players = Collections.synchronizedList(new ArrayList<MediaPlayer>());
	private final List<Integer> sounds = Collections.synchronizedList(new ArrayList<Integer>());
	private int toastCount;
	private boolean menuOpen;

	private static class Screen {
		ActivityController<? extends Activity> controller;
		int requestCode;
		boolean stopped;
	}

	public Device() {
		// the device's media decoder: every raw file plays for a minute
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
		SpeakerShadow.listener = sounds::add;
		accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		shadowOf(sensorManager()).addSensor(accelerometer);
		ShadowToast.reset();
	}

	/** Boots the app as its launcher icon does. */
	public static Device boot() {
		Device device = new Device();
		Application app = device.app;
		device.start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()), -1);
		device.settle();
		return device;
	}

	/** Opens one of the app's screens as the app itself would start it. */
	public Device open(Intent intent) {
		start(intent, -1);
		settle();
		return this;
	}

	public Activity top() {
		return stack.isEmpty() ? null : stack.get(stack.size() - 1).controller.get();
	}

	// ---- the user's actions

	/** Real time passes while the main looper runs. */
	public void waitMs(long ms) {
		long end = System.currentTimeMillis() + ms;
		do {
			try {
				Thread.sleep(STEP_MS);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
			shadowOf(getMainLooper()).idleFor(Duration.ofMillis(STEP_MS));
			settle();
		} while (System.currentTimeMillis() < end);
	}

	public void click(String idName) {
		View view = top().findViewById(app.getResources().getIdentifier(idName, "id", app.getPackageName()));
		if (view == null || !view.isShown() || !view.isEnabled()) {
			events.append("cannot click ").append(idName).append(": not on the screen\n");
			return;
		}
		view.performClick();
		settle();
	}

	public void back() {
		Dialog dialog = dialog();
		if (dialog != null) {
			dialog.onBackPressed();
		} else if (menuOpen) {
			top().closeOptionsMenu();
			menuOpen = false;
		} else {
			Activity activity = top();
			activity.onBackPressed();
			// a screen that stays, with no dialog, shows its options menu
			menuOpen = top() == activity && !activity.isFinishing() && dialog() == null
					&& optionsMenu(activity).size() > 0;
		}
		settle();
	}

	public void menu(String idName) {
		Activity activity = top();
		shadowOf(activity).clickMenuItem(app.getResources().getIdentifier(idName, "id", app.getPackageName()));
		activity.closeOptionsMenu();
		menuOpen = false;
		settle();
	}

	public void dialog(String answer) {
		Dialog dialog = dialog();
		if (dialog == null) {
			events.append("no dialog is shown\n");
			return;
		}
		if ("cancel".equals(answer)) {
			dialog.cancel();
		} else {
			((android.app.AlertDialog) dialog).getButton("yes".equals(answer)
					? android.app.AlertDialog.BUTTON_POSITIVE : android.app.AlertDialog.BUTTON_NEGATIVE).performClick();
		}
		settle();
	}

	/** A touch at screen pixels: down, then up. */
	public void tap(float x, float y) {
		long now = SystemClock.uptimeMillis();
		Activity activity = top();
		MotionEvent down = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0);
		activity.dispatchTouchEvent(down);
		MotionEvent up = MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0);
		activity.dispatchTouchEvent(up);
		down.recycle();
		up.recycle();
		settle();
	}

	/** A hard shake: the accelerometer reads far more than gravity for a moment. */
	public void shake() {
		shadowOf(sensorManager()).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
				.setSensor(accelerometer).setTimestamp(SystemClock.elapsedRealtimeNanos())
				.setValues(new float[] {40f, 40f, 9.81f}).build());
		settle();
	}

	/** The current screen as a PNG; on the game screen, its surface. */
	public Bitmap shot(File file) throws IOException {
		Bitmap bitmap;
		SurfaceView surface = find(top().getWindow().getDecorView(), SurfaceView.class);
		if (surface != null && GameSurfaceShadow.of(surface).isCreated()) {
			bitmap = GameSurfaceShadow.of(surface).copyFrame();
		} else {
			View root = top().getWindow().getDecorView();
			DisplayMetrics dm = app.getResources().getDisplayMetrics();
			bitmap = Bitmap.createBitmap(dm.widthPixels, dm.heightPixels, Bitmap.Config.ARGB_8888);
			root.draw(new Canvas(bitmap));
		}
		if (file != null) {
			try (FileOutputStream out = new FileOutputStream(file)) {
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			}
		}
		return bitmap;
	}

	/** Leaves every screen, as the system does when the app's process ends. */
	public void close() {
		while (!stack.isEmpty()) {
			top().finish();
			settle();
		}
	}

	/**
	 * The user goes to the home screen: the app's screen pauses and stops. Its window hides a
	 * moment after the pause, so a game drawing on its surface posts one more frame first.
	 */
	public void leave() {
		Screen screen = stack.get(stack.size() - 1);
		screen.controller.pause();
		settle();
		SurfaceView view = find(screen.controller.get().getWindow().getDecorView(), SurfaceView.class);
		if (view != null) {
			try {
				GameSurfaceShadow.of(view).awaitFrame(1000);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
		surface(screen.controller.get(), false);
		screen.controller.stop();
		screen.stopped = true;
		// stopping closes the options menu
		menuOpen = false;
		settle();
	}

	/** The user comes back to the app: its screen restarts and resumes, and its surface comes back. */
	public void comeBack() {
		show(stack.get(stack.size() - 1));
		settle();
	}

	// ---- what the user sees and hears

	/** The raw files that the speaker plays now. */
	public List<Integer> playing() {
		List<Integer> playing = new ArrayList<>();
		synchronized (players) {
			for (MediaPlayer player : players) {
				if (shadowOf(player).getState() == ShadowMediaPlayer.State.STARTED) {
					playing.add(shadowOf(player).getSourceResId());
				}
			}
		}
		return playing;
	}

	/** The screen, its visible texts, and what happened since the last look. */
	public String describe() {
		StringBuilder sb = new StringBuilder();
		Activity activity = top();
		if (activity == null) {
			sb.append("screen: none, the app has closed\n");
		} else {
			sb.append("screen: ").append(activity.getClass().getSimpleName()).append('\n');
			texts(activity.getWindow().getDecorView(), sb);
		}
		if (ShadowToast.shownToastCount() > toastCount) {
			toastCount = ShadowToast.shownToastCount();
			sb.append("toast: ").append(ShadowToast.getTextOfLatestToast()).append('\n');
		}
		if (menuOpen) {
			sb.append("menu:");
			Menu menu = optionsMenu(activity);
			for (int i = 0; i < menu.size(); i++) {
				sb.append(" [").append(menu.getItem(i).getTitle()).append(']');
			}
			sb.append('\n');
		}
		Dialog dialog = dialog();
		if (dialog != null) {
			sb.append("dialog:");
			if (dialog instanceof android.app.AlertDialog) {
				android.app.AlertDialog alert = (android.app.AlertDialog) dialog;
				CharSequence title = shadowOf(alert).getTitle();
				CharSequence message = shadowOf(alert).getMessage();
				if (title != null && title.length() > 0) sb.append(' ').append(title).append(':');
				if (message != null) sb.append(' ').append(message);
				for (int which : new int[] {android.app.AlertDialog.BUTTON_POSITIVE, android.app.AlertDialog.BUTTON_NEGATIVE}) {
					Button button = alert.getButton(which);
					if (button != null && button.isShown()) sb.append(" [").append(button.getText()).append(']');
				}
			}
			sb.append('\n');
		}
		sb.append(events);
		events.setLength(0);
		List<Integer> music = playing();
		if (!music.isEmpty()) sb.append("music:").append(names(music)).append('\n');
		synchronized (sounds) {
			if (!sounds.isEmpty()) sb.append("sounds:").append(names(sounds)).append('\n');
			sounds.clear();
		}
		return sb.toString();
	}

	private String names(List<Integer> raw) {
		StringBuilder sb = new StringBuilder();
		for (int resId : raw) sb.append(' ').append(app.getResources().getResourceEntryName(resId));
		return sb.toString();
	}

	/** The items of the screen's options menu, as the screen makes them. */
	private static Menu optionsMenu(Activity activity) {
		Menu menu = new PopupMenu(activity, activity.getWindow().getDecorView()).getMenu();
		activity.onCreateOptionsMenu(menu);
		return menu;
	}

	private void texts(View view, StringBuilder sb) {
		if (!view.isShown()) return;
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			sb.append(view instanceof Button ? "  [" : "  ").append(((TextView) view).getText())
					.append(view instanceof Button ? "]\n" : "\n");
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				texts(((ViewGroup) view).getChildAt(i), sb);
			}
		}
	}

	public Dialog dialog() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		return dialog != null && dialog.isShowing() ? dialog : null;
	}

	// ---- the system: activities come and go

	/** Runs the main looper and follows the activities until nothing changes. */
	public void settle() {
		boolean changed;
		do {
			shadowOf(getMainLooper()).idle();
			changed = false;
			IntentForResult started;
			while (top() != null && (started = shadowOf(top()).getNextStartedActivityForResult()) != null) {
				shadowOf(app).getNextStartedActivity();
				start(started.intent, started.requestCode);
				changed = true;
			}
			for (int i = stack.size() - 1; i >= 0; i--) {
				if (stack.get(i).controller.get().isFinishing()) {
					finish(i);
					changed = true;
					break;
				}
			}
		} while (changed);
	}

	private void start(Intent intent, int requestCode) {
		ComponentName component = intent.getComponent();
		if (component == null || !component.getPackageName().equals(app.getPackageName())) {
			events.append("left the app: ").append(intent.getAction()).append(' ').append(intent.getData()).append('\n');
			return;
		}
		Class<? extends Activity> type;
		try {
			type = Class.forName(component.getClassName()).asSubclass(Activity.class);
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
		Screen below = stack.isEmpty() ? null : stack.get(stack.size() - 1);
		if (below != null && !below.stopped) {
			below.controller.pause();
		}
		Screen screen = new Screen();
		screen.requestCode = requestCode;
		screen.controller = Robolectric.buildActivity(type, intent).create();
		stack.add(screen);
		if (screen.controller.get().isFinishing()) {
			return;
		}
		screen.controller.start().postCreate(null).resume().visible().windowFocusChanged(true);
		menuOpen = false;
		if (below != null && !below.stopped) {
			surface(below.controller.get(), false);
			below.controller.stop();
			below.stopped = true;
		}
		surface(screen.controller.get(), true);
	}

	private void finish(int index) {
		Screen screen = stack.remove(index);
		Activity activity = screen.controller.get();
		boolean wasTop = index == stack.size();
		if (!screen.stopped) {
			screen.controller.pause();
			surface(activity, false);
			screen.controller.stop();
		}
		screen.controller.destroy();
		if (wasTop && !stack.isEmpty()) {
			Screen beneath = stack.get(stack.size() - 1);
			if (screen.requestCode >= 0) {
				shadowOf(beneath.controller.get()).callOnActivityResult(screen.requestCode,
						shadowOf(activity).getResultCode(), shadowOf(activity).getResultIntent());
			}
			show(beneath);
		}
	}

	/** The screen beneath or left comes back to the front. */
	private void show(Screen screen) {
		if (screen.stopped) {
			screen.controller.restart();
			screen.stopped = false;
		}
		screen.controller.resume().windowFocusChanged(true);
		menuOpen = false;
		surface(screen.controller.get(), true);
	}

	/** The game's surface is created when its screen shows and destroyed when it goes. */
	private void surface(Activity activity, boolean shown) {
		SurfaceView view = find(activity.getWindow().getDecorView(), SurfaceView.class);
		if (view == null || activity.isFinishing() && shown) return;
		GameSurfaceShadow.GameSurface surface = GameSurfaceShadow.of(view);
		if (shown && !surface.isCreated()) {
			DisplayMetrics dm = app.getResources().getDisplayMetrics();
			surface.create(dm.widthPixels, dm.heightPixels);
		} else if (!shown && surface.isCreated()) {
			surface.destroy();
		}
	}

	private static <T extends View> T find(View view, Class<T> type) {
		if (type.isInstance(view)) return type.cast(view);
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				T found = find(((ViewGroup) view).getChildAt(i), type);
				if (found != null) return found;
			}
		}
		return null;
	}

	private SensorManager sensorManager() {
		return (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
	}
}
