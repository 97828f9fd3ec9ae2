/*
 * Hosts a WebView that loads a URL taken from the fragment arguments, under a header title, with
 * an optional bottom navigation bar and an error panel. onAttach reads the "navigation" argument
 * before onCreateView runs. That one flag decides whether back presses are routed into the WebView
 * history and whether the bottom bar is shown. onCreateView has to look up the views before it
 * loads the URL or applies settings, because every later step uses those fields. The WebViewClient
 * keeps http and https links inside the view, passes "event:" links to WebViewEventManager with
 * this fragment as the context, and sends other schemes to external apps.
 */
package com.calnoria.core;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.calnoria.core.common.utils.NetworkUtils;
import com.calnoria.core.common.utils.ShareHelper;
import com.calnoria.core.menu.SelectMenuItemOnCreationFragment;
import com.calnoria.core.pagescroller.WebViewNativeBridge;
import com.calnoria.services.factories.ServiceFactory;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class WebPageFragment extends SelectMenuItemOnCreationFragment implements
		WebViewEventManager.WebViewContext {

	public static final String ACTION_TAG = "webpage";
	private final NetworkUtils networkUtils = new NetworkUtils();
	private ImageButton forward;
	private ImageButton back;
	private ImageButton refresh;
	/**
	 * Set in onAttach from the "navigation" argument. initBottomBar and onDetach read it later, so
	 * its value at attach time governs bar visibility and listener removal alike.
	 */
	private boolean enableNavigation = false;

	private View.OnClickListener share = new View.OnClickListener()
	{
		@Override
		public void onClick(View view) {
			// Html.fromHtml turns the formatted HTML into plain text. The first paragraph is
			// filled with an empty string, so only the current URL carries content in the text
			// body.
			String textBody = Html.fromHtml(String.format("<p> %s </p><br /><p> %s </p>", "", webView.getUrl())).toString();
			String twitterBody = webView.getTitle() + ": " + webView.getUrl();
			String facebookBody = webView.getUrl();
			// The listener ignores which medium was chosen, so a completed share triggers nothing
			// further.
			final ShareHelper shareHelp= new ShareHelper(getActivity(), webView.getTitle(), textBody, twitterBody, facebookBody,
				new ShareHelper.OnSharedListener()
				{
						@Override
						public void onShared(String shareMedium)
						{
					}
				});
			shareHelp.share();
		}
	};

	private View.OnClickListener forwardClick = new View.OnClickListener()
	{
		@Override
		public void onClick(View v) {
			if (webView.canGoForward()){
				webView.goForward();
			}
		}
	};
	private View.OnClickListener backClick = new View.OnClickListener()
	{
		@Override
		public void onClick(View v) {
			if (webView.canGoBack()){
				webView.goBack();
			}
		}
	};
	private View.OnClickListener refreshClick = new View.OnClickListener()
	{
		@Override
		public void onClick(View v) {
			webView.reload();
		}
	};

	private WebView webView;
	private ProgressBar progressBar;
	private View rootView;

	private View errorView;

	/**
	 * Runs on each progress update, keeping the back and forward buttons' enabled state in step
	 * with the WebView history while pages load.
	 */
	private WebChromeClient chromeClient = new WebChromeClient() {
		@Override
		public void onProgressChanged(WebView view, int progress) {
			setEnabledStateToNavButtons();
		}
	};

	// broadcast send from networkManager to detect network changed
	private BroadcastReceiver mConnReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// The extra defaults to false when absent, so a broadcast without it counts as
			// connected and reloads the page.
			boolean noConnectivity = intent.getBooleanExtra(
					ConnectivityManager.EXTRA_NO_CONNECTIVITY, false);
			boolean isConnected = !noConnectivity;
			if (isConnected) {
				webView.reload();
			}
		}
	};

	/**
	 * Registered with MainActivity only when navigation is enabled. Returning true consumes the
	 * back press after stepping back in history; false lets the activity handle it. The null check
	 * covers a back press between onAttach and onCreateView, when webView is not yet assigned.
	 */
	MainActivity.BackPressedListener activityBackPressed = new MainActivity.BackPressedListener() {
		@Override
		public boolean onBackPressed() {
			if(webView != null && webView.canGoBack()) {
				webView.goBack();
				return true;
			}
			return false;
		}
	};
	/**
	 * Attached to the error panel's refresh button by both error views.
	 */
	private final View.OnClickListener reloadClick = new View.OnClickListener() {
		@Override
		public void onClick(final View v) {
			webView.reload();
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// attachToRoot is false because the fragment framework adds the returned view to the
		// container itself.
		rootView = inflater.inflate(R.layout.fragment_webpage, container, false);

		//set click listener on the menu toggle button
		View toggleButton = rootView.findViewById(R.id.topbar_menu_button);
		toggleButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				// Broadcast locally by action name; after sending it, the soft keyboard is hidden.
				Intent intent = new Intent("TOGGLE_MENU_INTENT");
				LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
				hideSoftKeyboard();
			}
		});

		//set header text
		TextView textViewHeader = (TextView)rootView.findViewById(R.id.topbar_header);
		// Requires non-null arguments, since getString is called directly on getArguments().
		textViewHeader.setText(this.getArguments().getString("headerText"));

		Map<String, String> headers = new HashMap<>();
		// Serializes the whole device-info map into one JSON header value, for example
		// {"os":"android"}. When the map is null, no header is added.
		addMapToHeaders("ivy-device-info", headers,ServiceFactory.getDeviceInfo().getMap());
		// Must come before loadUrl, which dereferences webView assigned here.
		findViewsById();
		// The extra headers go only with this initial request.
		webView.loadUrl(this.getArguments().getString("url"),headers);
		initWebViewSettings();
		initBottomBar();
		return rootView;
	}

	private void addMapToHeaders(String headerName, Map<String, String> headers, Map<String, String> map) {
		if (map != null){
			headers.put(headerName, (new JSONObject(map)).toString());
		}
	}

	/**
	 * With navigation disabled, the bar is hidden and none of its buttons get listeners.
	 */
	private void initBottomBar() {
		if(enableNavigation){
			initOnclickListseners();
		} else {
			rootView.findViewById(R.id.bottomBar).setVisibility(View.GONE);
		}
	}

	private void initOnclickListseners() {
		forward.setOnClickListener(forwardClick);
		back.setOnClickListener(backClick);
		refresh.setOnClickListener(refreshClick);
		rootView.findViewById(R.id.share).setOnClickListener(share);
	}

	/**
	 * The buttons exist even when the bar is hidden, so this runs safely in either mode.
	 */
	private void setEnabledStateToNavButtons(){
		if (webView.canGoBack()){
			back.setEnabled(true);
		} else {
			back.setEnabled(false);
		}
		if (webView.canGoForward()){
			forward.setEnabled(true);
		} else {
			forward.setEnabled(false);
		}
	}

	/**
	 * Calling equalsIgnoreCase on the literal makes a missing argument (null) yield false. "TRUE"
	 * enables navigation, while "yes" does not.
	 */
	private boolean isNavigationEnabled() {
		String navigationParam = this.getArguments().getString("navigation");
		return "true".equalsIgnoreCase(navigationParam);
	}

	private void initWebViewSettings() {
		// JavaScript must be on for the javascript: URLs that WebViewEventManager loads to deliver
		// bridge callbacks.
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setAppCacheEnabled(true);

		webView.getSettings().setSupportZoom(true);
		webView.getSettings().setBuiltInZoomControls(true);
		// Keeps pinch zoom but hides the on-screen zoom buttons.
		webView.getSettings().setDisplayZoomControls(false);

		webView.getSettings().setUseWideViewPort(true);

		// An initial scale of 100 means 100 percent.
		webView.setInitialScale(100);
		webView.setWebViewClient(getWebViewClient());
		webView.setWebChromeClient(createWebChromeClient());
		//to update the enabled state of the navigation buttons
		webView.setWebChromeClient(chromeClient);
	}

	/**
	 * Unregistering here pairs with registration in onResume, so the receiver is active only while
	 * the fragment is resumed.
	 */
	@Override
	public void onPause() {
		super.onPause();
		webView.onPause();
		networkUtils.stopListeningForNetworkChanges(getActivity(),
				mConnReceiver);

	}

	private void hideSoftKeyboard() {
		InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
		// The window token comes from the focused view, so without focus there is nothing to hide.
		if (getActivity().getCurrentFocus()!=null) {
			inputMethodManager.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 0);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		webView.onResume();
		networkUtils.startListeningForNetworkChanges(getActivity(),
				mConnReceiver);
	}

	private WebChromeClient createWebChromeClient() {
		return new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				super.onProgressChanged(view, newProgress);
				// Hides the bar once progress passes 90; at 90 exactly it stays visible, at 91 it
				// goes.
				if (newProgress > 90) {
					progressBar.setVisibility(View.GONE);
				}
			}
		};
	}

	private void findViewsById() {
		webView = (WebView) rootView.findViewById(R.id.webView);
		progressBar = (ProgressBar) rootView.findViewById(R.id.progressBar);

		errorView = rootView.findViewById(R.id.error_layout);

		forward = (ImageButton) rootView.findViewById(R.id.browse_forward);

		back = (ImageButton) rootView.findViewById(R.id.browse_back);

		refresh = (ImageButton) rootView.findViewById(R.id.refresh);
	}

	private WebViewClient getWebViewClient() {
		return new WebViewClient() {

			// Handler for ANY links click on page !!!
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Returning false lets the WebView load the URL itself; true marks it as handled
				// here.
				boolean shouldOverrideUrl = false;
				if (url.startsWith("http:") || url.startsWith("https:")) {
					shouldOverrideUrl = false;
				} else if (url.startsWith("event:")) {
					WebViewEventManager.handleEventUrl(WebPageFragment.this, view, url);
					shouldOverrideUrl = true;
				} else if(WebViewNativeBridge.isOpenSharing(url)) {
					// A sharing URL opens the share sheet and is then also offered to external
					// apps as a view intent.
					share.onClick(view);
					shouldOverrideUrl = startExternalSchemeIntent(url);
				} else {
					shouldOverrideUrl = startExternalSchemeIntent(url);
				}

				return shouldOverrideUrl;
			}

			private boolean startExternalSchemeIntent(String url){
				try{
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
					startActivity(intent);
				}catch (Exception e){
					//if no app per url is found i want to just stay in web view
				}
				// Returns true even when no activity matched, so the WebView never tries to load a
				// non-web scheme itself.
				return true;
			}


			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				// Steps back off the failing page before the error panel replaces the WebView.
				view.goBack();
				if(isNetworkError(errorCode)){
					showNoNetworkView();
				} else {
					showErrorView();
				}

			}

			// Connect, host-lookup and timeout failures get the no-network text; every other error
			// code gets the general text.
			private boolean isNetworkError(int errorCode) {
				return errorCode == WebViewClient.ERROR_CONNECT ||
						errorCode == WebViewClient.ERROR_HOST_LOOKUP ||
						errorCode == WebViewClient.ERROR_TIMEOUT;
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				// Page-start callbacks that arrive while the fragment is detached are ignored.
				if(getActivity() != null){
					// Checking connectivity at page start shows the no-network panel before any
					// load error arrives.
					if(!NetworkUtils.isOnline(getActivity().getApplicationContext())){
						showNoNetworkView();
					} else {
						setupForPageLoad();
					}
				}


			}

			// The header and description views are found through the activity, not through
			// errorView.
			private void showNoNetworkView() {
				progressBar.setVisibility(View.GONE);
				errorView.setVisibility(View.VISIBLE);
				webView.setVisibility(View.GONE);
				((TextView)getActivity().findViewById(R.id.error_layout_header)).setText(R.string.error_view_main);
				((TextView)getActivity().findViewById(R.id.error_layout_description)).setText(R.string.error_view_sub);
				errorView.findViewById(R.id.error_layout_refresh_button).setOnClickListener(reloadClick);
			}
			private void showErrorView() {
				progressBar.setVisibility(View.GONE);
				errorView.setVisibility(View.VISIBLE);
				webView.setVisibility(View.GONE);
				((TextView)getActivity().findViewById(R.id.error_layout_header)).setText(R.string.error_view_main_general);
				((TextView)getActivity().findViewById(R.id.error_layout_description)).setText(R.string.error_view_sub_general);
				errorView.findViewById(R.id.error_layout_refresh_button).setOnClickListener(reloadClick);
			}

			// Reverses either error state, so a reload from the refresh button shows the WebView
			// again.
			private void setupForPageLoad() {
				progressBar.setVisibility(View.VISIBLE);
				errorView.setVisibility(View.GONE);
				webView.setVisibility(View.VISIBLE);
			}

			@Override
			public void
			onPageFinished(WebView view, String url) {
				// Hides the progress bar when a page finishes, however far it had got.
				progressBar.setVisibility(View.GONE);
			}
		};
	}

	/**
	 * Only MainActivity accepts back-press listeners; any other host activity leaves the WebView
	 * history out of back handling.
	 */
	private void addBackpressedListenerToActivity() {
		if(getActivity() instanceof MainActivity){
			((MainActivity)getActivity()).addBackpressedListener(activityBackPressed);
		}
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The arguments are read here, before onCreateView, so initBottomBar already sees the
		// final flag.
		enableNavigation = isNavigationEnabled();
		if(enableNavigation){
			addBackpressedListenerToActivity();
		}
	}

	@Override
	public void onDetach() {
		super.onDetach();
		// Removal uses the same flag as registration, so only a listener that was actually added
		// gets removed.
		if(enableNavigation){
			removeBackpressedListenerToActivity();
		}
	}

	private void removeBackpressedListenerToActivity() {
		if(getActivity() instanceof MainActivity){
			((MainActivity)getActivity()).removeBackpressedListener(activityBackPressed);
		}
	}

	/**
	 * An empty map, so a getRefererInfo bridge request answers the page with {}.
	 */
	@Override
	public Map<String, String> getRefererInfo() {
		return new HashMap<String, String>();
	}
}
