/*
 * Decides, using counters and flags in the app-private "tutorial_pref" preferences, whether the
 * favouriting tutorial and a later confirmation should be shown. Each of the two displays has a
 * "show" flag and a "done" flag, and it counts as pending only while show is set and done is not.
 * updateIfShouldDisplayTutorial raises the show flag at launch, and the setHasDisplayed methods
 * clear it and set done. Listeners added through registerListener are told whenever a show flag
 * changes. All state lives in the preferences, and each write is committed synchronously.
 */
package com.calnoria.core.issuegroup.favtutorial;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;

import com.calnoria.core.CoreApplication;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class TutorialLogic {
	
	public static final String TUTORIAL_PREF_FILE = "tutorial_pref";
	public static final String LUNCH_COUNT_KEY = "lunch_count";
	public static final String SHOW_TUTORIAL_KEY = "show_tutorial";
	public static final String TUTORIAL_DONE_KEY = "tutorial_done";
	public static final String SHOW_TUTORIAL_CONFIRMATION_KEY = "SHOW_TUTORIAL_CONFIRMATION_KEY";
	public static final String SHOW_TUTORIAL_CONFIRMATION_DONE_KEY = "SHOW_TUTORIAL_CONFIRMATION_DONE_KEY";
	
	/**
	 * Weak references let registered listeners be garbage collected without unregistering, and
	 * cleared entries are skipped when notifying.
	 */
	private static List<WeakReference<ShouldShowTutorialChangeListener>> shouldShowTutorialChangeListerns = new ArrayList();
	/**
	 * Keeps the most recently created preference listener strongly referenced from this class.
	 */
	private static SharedPreferences.OnSharedPreferenceChangeListener listener;
	
	// ***** Public methods ******** //
	
	public static void updateIfShouldDisplayTutorial() {
		// The counter is incremented before the checks, so the first launch sees 1.
		int launchCount = increaseLaunchCount();
		// Equal install and update times mark a never-updated install. There the tutorial waits
		// for launch 2 (launch 1 gives 1 < 2). After an update it is flagged on the first launch,
		// unless done.
		if (areWeFromFreshInstall()) {
			if (launchCount >= 2 && !getShp().getBoolean(TUTORIAL_DONE_KEY, false)) {
				setShowTutorial();
			}
		} else {
			if (!getShp().getBoolean(TUTORIAL_DONE_KEY, false)) {
				setShowTutorial();
			}
		}
	}
	
	public interface ShouldShowTutorialChangeListener {
		public void onShouldShowTutorial();
		public void onShouldHideTutorial();
	}
	
	public static void registerListener(ShouldShowTutorialChangeListener changeListener) {
		shouldShowTutorialChangeListerns.add(new WeakReference(changeListener));
		// Each registration creates and registers a fresh preference change listener.
		updatePreferenceListener();
	}
	
	public static boolean shouldDisplayTutorial() {
		return getShp().getBoolean(SHOW_TUTORIAL_KEY, false) 
				&& !getShp().getBoolean(TUTORIAL_DONE_KEY, false);
	}
	/**
	 * Marks the tutorial finished. It requests the confirmation only when asked to and it was
	 * never shown: with true and no confirmation done, the confirmation key becomes true.
	 */
	public static void setHasDisplayedTutorial(boolean showConfirmationInfo) {
		// The two keys are committed separately, and this first commit alone fires the change
		// listener with the tutorial now hidden.
		getShp().edit().putBoolean(SHOW_TUTORIAL_KEY, false).commit();
		getShp().edit().putBoolean(TUTORIAL_DONE_KEY, true).commit();
		
		boolean confirmationDone = getShp().getBoolean(SHOW_TUTORIAL_CONFIRMATION_DONE_KEY, false);
		
		getShp().edit()
				.putBoolean(SHOW_TUTORIAL_CONFIRMATION_KEY, showConfirmationInfo && !confirmationDone)
				.commit();
	}
	
	public static void setHasDisplayedTutorialConfirmation() {
		getShp().edit().putBoolean(SHOW_TUTORIAL_CONFIRMATION_KEY, false).commit();
		getShp().edit().putBoolean(SHOW_TUTORIAL_CONFIRMATION_DONE_KEY, true).commit();
	}

	public static boolean shouldDisplayTutorialConfirmation() {
		return getShp().getBoolean(SHOW_TUTORIAL_CONFIRMATION_KEY, false) 
				&& !getShp().getBoolean(SHOW_TUTORIAL_CONFIRMATION_DONE_KEY, false);
	}

	// ********** Private methods *********** //
	
	private static boolean areWeFromFreshInstall() {
		boolean fromFreshInstall = false;
		
		PackageManager packMan = CoreApplication.getAppContext().getPackageManager();
		String packName = CoreApplication.getAppContext().getPackageName();

		try {
			// If the package cannot be found, the exception leaves fromFreshInstall false, so the
			// launch is treated like one after an update.
			long firstInstallTime = packMan.getPackageInfo(packName, 0).firstInstallTime;
			long lastUpdateTime = packMan.getPackageInfo(packName, 0).lastUpdateTime;

			if (firstInstallTime == lastUpdateTime) {
				fromFreshInstall = true;
			}
			
		} catch (android.content.pm.PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		return fromFreshInstall;
	}

	private static int increaseLaunchCount() {
		int launchCount = getShp().getInt(LUNCH_COUNT_KEY, 0);
		launchCount++;
		getShp().edit().putInt(LUNCH_COUNT_KEY, launchCount).commit();
		return launchCount;
	}
	private static void setShowTutorial() {
		getShp().edit().putBoolean(SHOW_TUTORIAL_KEY, true).commit();
	}
	/**
	 * The preferences are looked up from the application context on every call, and no instance is
	 * cached here.
	 */
	private static SharedPreferences getShp() {
		return CoreApplication.getAppContext().getSharedPreferences(TUTORIAL_PREF_FILE, Context.MODE_PRIVATE);
	}

	private static void updatePreferenceListener () {
		listener = new SharedPreferences.OnSharedPreferenceChangeListener() {
		  @Override
		  public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
		    // A confirmation-key change also notifies, but it passes the tutorial's state, not the
		    // confirmation's.
		    if (key.equals(SHOW_TUTORIAL_KEY) || key.equals(SHOW_TUTORIAL_CONFIRMATION_KEY)) {
				boolean shouldDisplay = shouldDisplayTutorial();
				notifyShowTutorialChangedListeners(shouldDisplay);
			}
		  }	
		};
		getShp().registerOnSharedPreferenceChangeListener(listener);
	}
	
	/**
	 * Entries whose referent was collected are skipped but stay in the list.
	 */
	private static void notifyShowTutorialChangedListeners(boolean shouldDisplay) {
		for (WeakReference<ShouldShowTutorialChangeListener> weakListener : shouldShowTutorialChangeListerns) {
			ShouldShowTutorialChangeListener theListener = weakListener.get();
			if (theListener != null) {
				if (shouldDisplay) {
					theListener.onShouldShowTutorial();
				} else {
					theListener.onShouldHideTutorial();
				}
			}
		}
	}

	
}
