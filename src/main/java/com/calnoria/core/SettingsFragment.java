/*
 * Builds the settings screen: switches for offline availability and push, rate and share buttons,
 * and buttons that delete the cache and files folders. Switch changes are written straight to the
 * favourite service or the push preference. Each delete button asks for confirmation, deletes when
 * the dialog's positive button is clicked, then recounts the folder size. Size counts run as
 * observables delivered on the main thread, and each folder keeps one Subscription that is
 * cancelled before a new count and in onDestroyView. The menu button broadcasts TOGGLE_MENU_INTENT
 * for MainActivity.
 */
package com.calnoria.core;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Html;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calnoria.core.common.utils.ShareHelper;
import com.calnoria.core.common.views.ToggleSwitch;
import com.calnoria.core.gcm.GcmIntentService;
import com.calnoria.core.menu.SelectMenuItemOnCreationFragment;
import com.calnoria.services.factories.ServiceFactory;
import com.calnoria.services.utils.FileHelper;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.subscriptions.Subscriptions;

public class SettingsFragment extends SelectMenuItemOnCreationFragment {

	/**
	 * Matches the "settings" action name that MainActivity maps to this fragment.
	 */
	public static final String ACTION_TAG = "settings";

	ToggleSwitch availableOfflineSwitch;
	private TextView deleteCacheButton;
	private TextView deleteDataButton;
	private View deleteCacheProgress;
	private View deleteDataProgress;
	/**
	 * Both start as empty subscriptions, so the first unsubscribe in an update method has
	 * something to cancel without a null check.
	 */
	private Subscription deleteDataSubscription = Subscriptions.empty();
	private Subscription deleteCacheSubscription = Subscriptions.empty();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.fragment_settings, container, false);

		initMenuButton(rootView);

		initTopbarHeader(rootView);

		initOfflineAvailableSwitch(rootView);

		initPushSwitch(rootView);

        initRateButton(rootView);

        initShareButton(rootView);

		initDeleteCacheButton(rootView);

		initDeleteDataButton(rootView);

		return rootView;
	}

	private final DialogInterface.OnClickListener deleteCacheDialogClickListener = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			// Deletion runs on the main thread inside the click callback, and the size is
			// recounted afterwards.
			FileHelper.deleteRecursive(getActivity().getCacheDir());

			updateCacheFolderSize();
		}
	};

	private final DialogInterface.OnClickListener deleteDataDialogClickListener = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			FileHelper.deleteRecursive(getActivity().getFilesDir(), ServiceFactory.getConfigStorage().createForPathConfiguration());
			// Clearing the files folder also turns offline availability off, both in the service
			// and on the switch, so that the two stay in step.
			ServiceFactory.getFavouriteService().setAvailableOffline(false);
			availableOfflineSwitch.setChecked(false);

			updateDataFolderSize();
		}
	};

	private void initDeleteCacheButton(ViewGroup rootView) {
		deleteCacheButton = (TextView) rootView.findViewById(R.id.settings_delete_cache);
		deleteCacheProgress = rootView.findViewById(R.id.settings_delete_cache_progress);
		updateCacheFolderSize();
		deleteCacheButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				android.app.AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
				builder.setTitle(getActivity().getString(R.string.settings_delete_cache_dialog_title)).setMessage(getActivity().getString(R.string.settings_delete_cache_dialog_message))
						.setPositiveButton(getActivity().getString(R.string.dialog_confirmation_positive), deleteCacheDialogClickListener)
						.setNegativeButton(getActivity().getString(R.string.dialog_confirmation_negative), null).show();
			}
		});
	}

	private void initDeleteDataButton(ViewGroup rootView) {
		deleteDataButton = (TextView) rootView.findViewById(R.id.settings_delete_data);
		deleteDataProgress = rootView.findViewById(R.id.settings_delete_data_progress);
		updateDataFolderSize();
		deleteDataButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				android.app.AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
				builder.setTitle(getActivity().getString(R.string.settings_delete_data_dialog_title)).setMessage(getActivity().getString(R.string.settings_delete_data_dialog_message))
						.setPositiveButton(getActivity().getString(R.string.dialog_confirmation_positive), deleteDataDialogClickListener)
						.setNegativeButton(getActivity().getString(R.string.dialog_confirmation_negative), null).show();
			}
		});
	}

	private void initOfflineAvailableSwitch(ViewGroup rootView) {
		availableOfflineSwitch = (ToggleSwitch) rootView.findViewById(R.id.available_offline_switch);
		// Starts from the value stored in the service, and each toggle is saved at once.
		availableOfflineSwitch.setChecked(ServiceFactory.getFavouriteService().isAvailableOffline());
		availableOfflineSwitch.setCheckedChangedListener(new ToggleSwitch.OnCheckedChangedListener() {

			@Override
			public void onCheckedChanged(boolean isChecked) {
				ServiceFactory.getFavouriteService().setAvailableOffline(isChecked);

			}
		});
	}

    private void initShareButton(ViewGroup root) {
        final View shareButton = root.findViewById(R.id.share);
        shareButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // The text is HTML made of the download string, the app name and a Google Play
                // link. The same Spanned is passed three times to ShareHelper, and the shared
                // callback does nothing.
                Spanned textBody = Html.fromHtml(getActivity().getString(R.string.settings_download_app)+" "+getApplicationName(getActivity())+": <a href="+getGooglePlayString()+">Google Play</a> ");
                ShareHelper shareHelp = new ShareHelper(getActivity(),getApplicationName(getActivity()), textBody, textBody ,textBody,new ShareHelper.OnSharedListener() {
                    @Override
                    public void onShared(String recipient) {
                    }
                });
                shareHelp.share();
            }
        });
    }

    private void initRateButton(ViewGroup roots) {
        final View rateApp = roots.findViewById(R.id.rate);
        rateApp.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Tries the market URL prefix plus the package name first. If no app can open it,
                // it falls back to the web URL from getGooglePlayString.
                Uri uri = Uri.parse(getActivity().getString(R.string.settings_googlemarket_url_prefix) + getActivity().getPackageName());
                Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                try {
                    startActivity(goToMarket);
                } catch (ActivityNotFoundException e) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri
                            .parse(getGooglePlayString())));
                }

            }
        });
    }

    public static String getApplicationName(Context context) {
        // Resolves the application label through its string resource id.
        int stringId = context.getApplicationInfo().labelRes;
        return context.getString(stringId);
    }

    private String getGooglePlayString() {
        return getActivity().getString(R.string.settings_googleplay_url_prefix) + getActivity().getPackageName();
    }

    private void initPushSwitch(ViewGroup rootView) {
		ToggleSwitch pushSwitch = (ToggleSwitch) rootView.findViewById(R.id.push_switch);
		pushSwitch.setChecked(GcmIntentService.isPushEndabled(getActivity()));
		pushSwitch.setCheckedChangedListener(getCheckedListener());
	}

	private void initTopbarHeader(ViewGroup rootView) {
		Bundle bundle = getArguments();
		TextView header = (TextView) rootView.findViewById(R.id.topbar_header);
		// Expects arguments holding "headerText". MainActivity's getCreateFragment always sets
		// arguments, copying keys from its "params" bundle.
		header.setText(bundle.getString("headerText"));
	}

	private void initMenuButton(ViewGroup rootView) {
		View menuButton = rootView.findViewById(R.id.topbar_menu_button);
		menuButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent toggleNavigation = new Intent(MainActivity.TOGGLE_MENU_INTENT);
				LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(toggleNavigation);

			}
		});
	}

	/**
	 * Saves the push preference on each change. The switch's starting value comes from the same
	 * preference.
	 */
	public ToggleSwitch.OnCheckedChangedListener getCheckedListener() {
		return new ToggleSwitch.OnCheckedChangedListener() {

			@Override
			public void onCheckedChanged(boolean isChecked) {
				GcmIntentService.savePushEndabled(getActivity(), isChecked);
			}
		};

	}

	private void updateCacheFolderSize() {
		// Shows a calculating label and a spinner until the count arrives.
		deleteCacheButton.setText(getResources().getString(R.string.settings_delete_cache) + " " + getResources().getString(R.string.settings_delete_calculating));
		deleteCacheProgress.setVisibility(View.VISIBLE);

		// A new calculation replaces the field, and the earlier subscription is cancelled first.
		// Only the latest one is ended in onDestroyView.
		deleteCacheSubscription.unsubscribe();
		deleteCacheSubscription = FileHelper.createCalculateFolderSizeObservable(getActivity().getCacheDir()).observeOn(AndroidSchedulers.mainThread())
				.subscribe(new Action1<Float>() {
					@Override
					public void call(Float megabytes) {
						// Rounds to whole megabytes; for example, 12.6 becomes "  (13MB)".
						// Formatting uses the default locale.
						deleteCacheButton.setText(getResources().getString(R.string.settings_delete_cache) + String.format("  (%.0fMB)", megabytes));
						deleteCacheProgress.setVisibility(View.GONE);
					}
				});
	}

	private void updateDataFolderSize() {
		deleteDataButton.setText(getResources().getString(R.string.settings_delete_data) + " " + getResources().getString(R.string.settings_delete_calculating));
		deleteDataProgress.setVisibility(View.VISIBLE);

		// Cancels any running count so that an older, slower result cannot overwrite a newer one.
		deleteDataSubscription.unsubscribe();
		deleteDataSubscription = FileHelper.createCalculateFolderSizeObservable(getActivity().getFilesDir()).observeOn(AndroidSchedulers.mainThread())
				.subscribe(new Action1<Float>() {
					@Override
					public void call(Float megabytes) {
						deleteDataButton.setText(getResources().getString(R.string.settings_delete_data) + String.format("  (%.0fMB)", megabytes));
						deleteDataProgress.setVisibility(View.GONE);
					}
				});
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Ends the latest counts so that their callbacks do not touch the views of a destroyed
		// layout.
		deleteCacheSubscription.unsubscribe();
		deleteDataSubscription.unsubscribe();
	}
}
