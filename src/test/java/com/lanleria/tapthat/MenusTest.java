/*
 * Walks the app outside of play, from a fresh boot or from the main menu: the splash and its
 * network check, the main menu's images, version and music, the sound and music toggles and their
 * saved settings, help, credits, high scores, exit confirmation, the tutorial on the first new
 * game only, which music plays where, settings kept across restarts and the licence text. Images
 * are compared by the resource id their drawable was created from, read through Robolectric's
 * shadow.
 */
package com.lanleria.tapthat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanleria.tapthat.base.R;
import com.lanleria.tapthat.base.common.EulaUtil;
import com.lanleria.tapthat.base.common.TAContext;
import com.lanleria.tapthat.base.domain.GameSettings;
import com.lanleria.tapthat.base.engine.GameEngine;
import com.lanleria.tapthat.base.game.GameActivity;
import com.lanleria.tapthat.base.game.ModeSelectionActivity;
import com.lanleria.tapthat.base.game.TutorialActivity;
import com.lanleria.tapthat.base.main.CreditsActivity;
import com.lanleria.tapthat.base.main.HelpActivity;
import com.lanleria.tapthat.base.main.MainActivity;
import com.lanleria.tapthat.base.main.SplashActivity;
import com.lanleria.tapthat.launch.Device;
import com.scoreloop.client.android.ui.LeaderboardsScreenActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Collections;

/** Everything around the game: start, menu, settings, help, credits, scores, exit, new game. */
public class MenusTest extends OnDevice {

	/**
	 * Resource id behind the ImageView's drawable, as recorded by its shadow.
	 */
	private static int image(Activity activity, int id) {
		return shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	@Test
	public void startShowsSplashChecksNetworkThenOpensMainMenu() {
		// Boots from scratch instead of menu() so the splash is seen first.
		device = Device.boot();
		assertTrue(device.top() instanceof SplashActivity);
		assertEquals("com.lanleria.tapthat.fruits", TAContext.packageName);
		device.waitMs(500);
		// After 500 ms the network check has answered offline and a toast says so, while the
		// splash is still on top.
		assertFalse(TAContext.isOnLine);
		assertTrue(device.describe().contains("toast: " + device.top().getString(R.string.main_offline_alert)));
		assertTrue(device.top() instanceof SplashActivity);
		// About 3.3 s after boot the main menu has replaced the splash.
		device.waitMs(2800);
		assertTrue(device.top() instanceof MainActivity);
		device.back();
		device.dialog("yes");
		// Exiting leaves nothing on top, so the splash was not kept under the menu.
		assertNull("the splash is gone from under the menu", device.top());
	}

	@Test
	public void mainMenuShowsTitleVersionIconsAndPlaysMenuMusic() {
		Activity main = menu().top();
		assertEquals(R.drawable.title_text, image(main, R.id.mainTitleImage));
		assertEquals("V1.0", text(main, R.id.mainLabelVersion));
		// Both toggles start on.
		assertEquals(R.drawable.sound_on, image(main, R.id.mainBtnToggleSound));
		assertEquals(R.drawable.music_on, image(main, R.id.mainBtnToggleMusic));
		assertEquals(Collections.singletonList(R.raw.main), device.playing());
	}

	@Test
	public void toggleMusicSavesSettingSwapsIconAndStopsOrStartsMusic() {
		Activity main = menu().top();
		device.click("mainBtnToggleMusic");
		// A toggle writes its setting at once, as loading the settings fresh shows.
		assertFalse(GameSettings.load(main).isMusicOn);
		assertEquals(R.drawable.music_off, image(main, R.id.mainBtnToggleMusic));
		// Music off stops the menu music; turning it on starts it again.
		assertTrue(device.playing().isEmpty());
		device.click("mainBtnToggleMusic");
		assertTrue(GameSettings.load(main).isMusicOn);
		assertEquals(R.drawable.music_on, image(main, R.id.mainBtnToggleMusic));
		assertEquals(Collections.singletonList(R.raw.main), device.playing());
	}

	@Test
	public void toggleSoundSavesSettingSwapsIconAndSilencesTheGame() throws Exception {
		Activity main = menu().top();
		device.click("mainBtnToggleSound");
		assertFalse(GameSettings.load(main).isSoundOn);
		assertEquals(R.drawable.sound_off, image(main, R.id.mainBtnToggleSound));
		GameEngine engine = game("modeselTimeButton");
		// With sound off the engine has neither a sound manager nor a sounds stack.
		assertNull(field(engine, "soundManager"));
		assertNull(field(engine, "soundsStack"));
	}

	@Test
	public void helpShowsPicturesAndLabelsAndBackKeepsMusic() {
		menu().click("mainHelp");
		Activity help = device.top();
		assertTrue(help instanceof HelpActivity);
		// Help images come from the resource ids TAContext holds.
		assertEquals(TAContext.helpImgTap, image(help, R.id.helpImgTap));
		assertEquals(TAContext.helpImgShake, image(help, R.id.helpImgShake));
		assertEquals(TAContext.helpImgSpecialItems, image(help, R.id.helpImgSpecialItems));
		assertEquals(TAContext.helpImgHelpers, image(help, R.id.helpImgHelpers));
		assertEquals(help.getString(R.string.help_label4), text(help, R.id.helpLabel4));
		// Opened from the menu, help hides its play button; the tutorial shows it.
		assertEquals(View.GONE, help.findViewById(R.id.helpPlayButton).getVisibility());
		assertEquals(Collections.singletonList(R.raw.main), device.playing());
		device.back();
		assertTrue(device.top() instanceof MainActivity);
		// Going to help and back neither restarts nor changes the menu music.
		assertEquals(Collections.singletonList(R.raw.main), device.playing());
	}

	@Test
	public void creditsLinksOpenTheBrowser() {
		menu().click("mainCredits");
		assertTrue(device.top() instanceof CreditsActivity);
		assertTrue(device.describe().contains(device.top().getString(R.string.credits_label1)));
		// Both credits links leave the app with a VIEW intent for the browser.
		device.click("creditsWww");
		assertTrue(device.describe().contains("left the app: android.intent.action.VIEW http://www.sample-developer.example"));
		device.click("creditsTwitter");
		assertTrue(device.describe().contains("left the app: android.intent.action.VIEW https://twitter.com/"));
	}

	@Test
	public void highScoresOpenTheOfflineLeaderboardWhenOffline() {
		TAContext.isOnLine = false;
		menu().click("mainHighScores");
		assertTrue(device.top() instanceof LeaderboardsScreenActivity);
		// Offline, the leaderboard opens with the extra leaderboard set to 3; online it gets no
		// such extra.
		assertEquals(3, device.top().getIntent().getIntExtra("leaderboard", 0));
		device.back();
		TAContext.isOnLine = true;
		device.click("mainHighScores");
		assertFalse(device.top().getIntent().hasExtra("leaderboard"));
	}

	@Test
	public void backOnMainMenuAsksBeforeExiting() {
		menu().back();
		assertTrue(device.describe().contains("Do you really want to exit? [Yes] [No]"));
		// No keeps the menu; cancel still exits, as does yes.
		device.dialog("no");
		assertTrue(device.top() instanceof MainActivity);
		device.back();
		device.dialog("cancel");
		assertNull(device.top());
		menu().back();
		device.dialog("yes");
		assertNull(device.top());
	}

	@Test
	public void newGameShowsTutorialOnlyTheFirstTime() throws Exception {
		menu().click("mainNewGame");
		assertTrue(device.top() instanceof ModeSelectionActivity);
		device.click("modeselStoryButton");
		// The first new game shows the tutorial and marks it shown in the saved settings.
		assertTrue(device.top() instanceof TutorialActivity);
		assertTrue(GameSettings.load(device.top()).isTutorialShown);
		assertTrue(device.top().findViewById(R.id.helpPlayButton).isShown());
		device.click("helpPlayButton");
		assertTrue(device.top() instanceof GameActivity);
		// Story starts mode 1 and extreme mode 2.
		assertEquals(1, device.top().getIntent().getIntExtra(GameActivity.EXTRA_GAME_MODE, -1));
		device.back();
		device.menu("gamemenuExitGame");
		device.dialog("yes");
		assertTrue(device.top() instanceof MainActivity);
		device.click("mainNewGame");
		// The second new game skips the tutorial and starts the game at once.
		device.click("modeselExtremeButton");
		assertTrue(device.top() instanceof GameActivity);
		assertEquals(2, device.top().getIntent().getIntExtra(GameActivity.EXTRA_GAME_MODE, -1));
	}

	@Test
	public void musicGoesOnThroughMenusEachModeHasItsOwnAndPausesWhenLeaving() throws Exception {
		// Leaving stops the menu music and coming back resumes it.
		menu().leave();
		assertTrue(device.playing().isEmpty());
		device.comeBack();
		assertEquals(Collections.singletonList(R.raw.main), device.playing());
		device.click("mainNewGame");
		assertEquals(Collections.singletonList(R.raw.main), device.playing());
		device.click("modeselTimeButton");
		assertTrue(device.top() instanceof TutorialActivity);
		// Mode selection and the tutorial keep the menu music playing.
		assertEquals(Collections.singletonList(R.raw.main), device.playing());
		game("modeselTimeButton");
		assertEquals(Collections.singletonList(R.raw.timetrial), device.playing());
		// Story and extreme are each reached by exiting the previous game, and each plays its raw
		// music named storymode or extreme.
		for (String[] mode : new String[][] {{"modeselStoryButton", "storymode"}, {"modeselExtremeButton", "extreme"}}) {
			device.back();
			device.menu("gamemenuExitGame");
			device.dialog("yes");
			game(mode[0]);
			// Looks the raw music up by name in the app's package.
			int music = device.top().getResources().getIdentifier(mode[1], "raw", TAContext.packageName);
			assertEquals(Collections.singletonList(music), device.playing());
		}
		device.leave();
		assertTrue(device.playing().isEmpty());
	}

	@Test
	public void settingsLastAcrossStarts() {
		menu().click("mainBtnToggleMusic");
		device.click("mainBtnToggleSound");
		device.click("mainNewGame");
		device.click("modeselTimeButton");
		// Closing the app and reopening the menu reloads the saved settings, including the
		// tutorial flag set by the earlier mode pick.
		device.close();
		Activity main = menu().top();
		assertFalse(TAContext.settings.isMusicOn);
		assertFalse(TAContext.settings.isSoundOn);
		assertTrue(TAContext.settings.isTutorialShown);
		assertEquals(R.drawable.music_off, image(main, R.id.mainBtnToggleMusic));
		assertTrue(device.playing().isEmpty());
	}

	@Test
	public void eulaMessageIsBuiltFromItsStringsAndAcceptanceIsStored() {
		android.content.Context context = RuntimeEnvironment.getApplication();
		// No acceptance is stored until setEulaValue is called.
		assertFalse(EulaUtil.getEulaValue(context));
		EulaUtil.setEulaValue(context);
		assertTrue(EulaUtil.getEulaValue(context));
		String message = EulaUtil.getEulaMessage(context);
		assertTrue(message.startsWith(context.getString(R.string.eula_message_date) + "\n\n"));
		for (int i = 1; i <= 4; i++) {
			// Item strings are found by name, eula_message_item1 to eula_message_item4.
			int item = context.getResources().getIdentifier("eula_message_item" + i, "string", TAContext.packageName);
			assertTrue(message.contains(i + ". " + context.getString(item) + "\n\n"));
		}
		assertTrue(message.endsWith(context.getString(R.string.eula_message_copyright)));
		assertTrue(Arrays.asList(message.split("\n\n")).contains(context.getString(R.string.eula_message_footer)));
	}
}
