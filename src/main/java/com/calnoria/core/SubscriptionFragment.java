/*
 * Builds a list with one block per authentication provider known to the user service. A logged-in
 * provider gets a header with the user's name, its products, an optional account link and a logout
 * row. Any other provider gets a header, a logged-out notice and a login row.
 * updateSubscriptionsContainer clears and rebuilds the whole list at view creation and after each
 * successful login or logout. Login runs from a login row through LoginDialogFragment back to
 * initiateLogin, which finds that row's LoginMachine by provider id. Logout runs through a
 * ConfirmationDialogFragment whose arguments carry the provider id back to
 * onConfirmationDialogResult.
 */
package com.calnoria.core;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.calnoria.core.dialog.ConfirmationDialogFragment;
import com.calnoria.core.dialog.LoginDialogFragment;
import com.calnoria.core.menu.SelectMenuItemOnCreationFragment;
import com.calnoria.sdk.security.UserAccessProvider;
import com.calnoria.sdk.security.model.ErrorType;
import com.calnoria.sdk.security.model.Product;
import com.calnoria.sdk.security.model.User;
import com.calnoria.sdk.security.model.UserLoginResponse;
import com.calnoria.sdk.security.model.UserLogoutResponse;
import com.calnoria.services.factories.ServiceFactory;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Subscription fragment displays information about
 * - If the user is logged in or not.
 * - The current subscription for the user
 *
 * And allows the user to:
 * - Login/logout
 * - Go to web page to manage your account
 */
public class SubscriptionFragment extends SelectMenuItemOnCreationFragment implements LoginDialogFragment.LoginDialogListener, ConfirmationDialogFragment.ConfirmationDialogListener
{

    public static final String ACTION_TAG = "subscription";
    /**
     * Key under which the logout dialog's arguments carry the provider id;
     * onConfirmationDialogResult reads the id back with this key.
     */
    public static final String LOGOUT_CONFIRMATION_DIALOG_AUTHENTICATION_PROVIDER_ID = "authenticationProviderId";
    /**
     * Request code given to the logout confirmation dialog; onConfirmationDialogResult acts only
     * on results with this code.
     */
    public static final int LOGOUT_CONFIRMATION_DIALOG_REQUEST_CODE = 0;
    private ViewGroup subscriptionList;
    /**
     * Maps each provider id to the controller of its login row. An entry is put when a login row
     * is built, is replaced when the list is rebuilt, and is looked up by initiateLogin.
     */
    private Map<String, LoginMachine> loginMachines = new HashMap<>();

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState)
    {
        // The root is inflated without attaching it to the container. The fields set by the
        // helpers below must exist before updateSubscriptionsContainer fills the list.
        ViewGroup rootView = (ViewGroup)inflater.inflate(R.layout.fragment_subscription, container, false);

        initMenuButton(rootView);

        initSubscriptionsContainer(rootView);

        initTopbarHeader(rootView);

        updateSubscriptionsContainer();
        return rootView;
    }

    private void initTopbarHeader(final ViewGroup rootView)
    {
        Bundle bundle = getArguments();
        TextView header = (TextView)rootView.findViewById(R.id.topbar_header);
        // The header text is read from the "headerText" argument, so the fragment expects its
        // arguments to be set before it is shown.
        header.setText(bundle.getString("headerText"));
    }

    private void initSubscriptionsContainer(final ViewGroup rootView)
    {
        subscriptionList = (ViewGroup)rootView.findViewById(R.id.fragment_subscription_subscriptionlist);
    }

    private void updateSubscriptionsContainer()
    {
        // Clearing first makes every call a full rebuild; without it, each login or logout would
        // append a second copy of every block.
        subscriptionList.removeAllViews();
        Set<String> authenticationProviders = ServiceFactory.getUserService().getAuthenticationProviders().keySet();
        // Counts logged-in providers. A count of zero after the loop, which includes the case of
        // no providers at all, adds the no-active-subscriptions view.
        int loggedInProviderCount = 0;
        for (String providerId : authenticationProviders)
        {
            boolean isLoggedIn = ServiceFactory.getUserService().isLoggedIn(providerId);
            if (isLoggedIn)
            {
                addViewsForProvider(providerId);
                loggedInProviderCount++;
            }
            else
            {
                // A logged-out provider always gets its header, notice and login row in this
                // order, and the login row also registers the provider's LoginMachine.
                addProviderHeaderViewNotLoggedIn(providerId);
                addNotLoggedInSubscriptionsView();
                addProviderLoginView(providerId);
            }
        }

        if (loggedInProviderCount == 0)
        {
            addNoActiveSubscriptionsView();
        }

        // One separator closes the list after all provider blocks.
        addSeperatorView();
    }

    private void addSeperatorView()
    {
        View seperatorView = new View(getActivity());
        // The height is 20 density-independent pixels converted to pixels; for example, a density
        // of 2.0 gives 40 pixels, and the cast drops any fraction.
        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int)(20 * getActivity().getResources().getDisplayMetrics().density));
        seperatorView.setLayoutParams(lp);
        subscriptionList.addView(seperatorView);
    }

    private void addNotLoggedInSubscriptionsView()
    {
        // Rows are inflated with a null parent, so the root layout attributes of the file are not
        // used as layout params; addView gives each row the list's default params.
        ViewGroup noSubscriptionsView = (ViewGroup)getActivity().getLayoutInflater().inflate(R.layout.subscription_provider_logged_out, null);
        subscriptionList.addView(noSubscriptionsView);
    }

    private void addNoActiveSubscriptionsView()
    {
        ViewGroup noSubscriptionsView = (ViewGroup)getActivity().getLayoutInflater().inflate(R.layout.subscription_provider_nosubscriptions, null);
        subscriptionList.addView(noSubscriptionsView);
    }

    private void addNoProductsView()
    {
        ViewGroup noProductsView = (ViewGroup)getActivity().getLayoutInflater().inflate(R.layout.subscription_provider_noproducts, null);
        subscriptionList.addView(noProductsView);
    }


    private void addViewsForProvider(String providerId)
    {
        // The user and the product list are fetched per provider. The header and logout helpers
        // handle a null user, while addProductsViews needs a non-null list.
        User user = ServiceFactory.getUserService().getUser(providerId);
        List<Product> products = ServiceFactory.getUserService().getUserAccess(providerId);

        // The order of these calls fixes the order of rows in the block: header, products, account
        // link, then logout.
        addProviderHeaderViewLoggedIn(providerId, user);
        addProductsViews(products);
        addAccountView(providerId);
        addLogoutButtonView(providerId, user);
    }

    private void addProviderLoginView(final String authenticationProviderId)
    {
        ViewGroup loginButton = (ViewGroup)getActivity().getLayoutInflater().inflate(R.layout.subscription_provider_login, null);
        TextView loginText = (TextView)loginButton.findViewById(R.id.provider_login_text);

        // Registering the controller here, before any click, lets initiateLogin find it for this
        // provider id; a later rebuild replaces the entry with one for the new row.
        loginMachines.put(authenticationProviderId, new LoginMachine(loginButton));
        loginText.setText(getString(R.string.subscription_login, authenticationProviderId));

        loginButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(final View v)
            {
                // The target fragment is set to this fragment, which implements
                // LoginDialogListener, so the dialog's result can reach initiateLogin.
                final LoginDialogFragment frag = LoginDialogFragment.newInstance(authenticationProviderId);
                frag.setTargetFragment(SubscriptionFragment.this, 0);
                frag.show(getActivity().getSupportFragmentManager(), LoginDialogFragment.fragmentTag);
            }
        });

        subscriptionList.addView(loginButton);
    }

    private void addAccountView(String providerId)
    {
        UserAccessProvider userAccessProvider = ServiceFactory.getUserService().getUserAccessProvider(providerId);
        final String accountLink = userAccessProvider.getAccountLinkUrl();
        // No account row is added when the link is null, empty or only whitespace.
        if(accountLink == null || accountLink.trim().equals("")){
            return;
        }

        String accountTitle = userAccessProvider.getAccountLinkTitle();

        ViewGroup accountView = (ViewGroup)getActivity().getLayoutInflater().inflate(R.layout.subscription_provider_account, null);

        TextView textView = (TextView)accountView.findViewById(R.id.subscription_account_text);
        textView.setText(accountTitle);

        accountView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(final View v)
            {
                // The stored link is opened in an external browser with the hosting activity as
                // context.
                ActionManager.startExternalBrowser(accountLink, getActivity());
            }
        });

        subscriptionList.addView(accountView);
    }

    private void addProductsViews(List<Product> products)
    {
        // An empty list gets the no-products view instead of product rows.
        if (products.size() > 0)
        {
            for (Product product : products)
            {
                ViewGroup productView;

                // Products are compared by reference with the first element, so the first row gets
                // its own layout; for example, with three products only the first uses
                // subscription_provider_product_first.
                if (product == products.get(0))
                {
                    productView = (ViewGroup)getActivity().getLayoutInflater().inflate(R.layout.subscription_provider_product_first, null);
                }
                else
                {
                    productView = (ViewGroup)getActivity().getLayoutInflater().inflate(R.layout.subscription_provider_product, null);
                }

                TextView textView = (TextView)productView.findViewById(R.id.subscription_product_text);
                textView.setText(product.getTitle());

                subscriptionList.addView(productView);
            }
        }
        else
        {
            addNoProductsView();
        }
    }

    private void addLogoutButtonView(final String authenticationProviderId, User user)
    {
        ViewGroup logoutView = (ViewGroup)getActivity().getLayoutInflater().inflate(R.layout.subscription_provider_logout, null);
        TextView textView = (TextView)logoutView.findViewById(R.id.subscription_logout_text);
        // With a user, the logout text includes the full name in upper case; with a null user, the
        // plain string is used.
        if (user != null)
        {
            textView.setText(getString(R.string.subscription_logout, user.getFullName().toUpperCase()));
        }
        else
        {
            textView.setText(getString(R.string.subscription_logout));
        }

        logoutView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(final View v)
            {
                // Show the confirmation dialog for logging out, then logout.
                String title = getString(R.string.logout_confirmation_title);
                String message = getString(R.string.logout_confirmation_message);
                ConfirmationDialogFragment confirmationDialogFragment = ConfirmationDialogFragment.newInstance(title, message);

                // The provider id is stored in the dialog's own arguments bundle so that it can
                // come back in onConfirmationDialogResult without any field in this fragment.
                Bundle arguments = confirmationDialogFragment.getArguments();
                arguments.putString(LOGOUT_CONFIRMATION_DIALOG_AUTHENTICATION_PROVIDER_ID, authenticationProviderId);
                confirmationDialogFragment.setTargetFragment(SubscriptionFragment.this, LOGOUT_CONFIRMATION_DIALOG_REQUEST_CODE);

                confirmationDialogFragment.show(getActivity().getSupportFragmentManager(), "confirmation");
            }
        });

        subscriptionList.addView(logoutView);
    }

    private void addProviderHeaderViewLoggedIn(String authenticationProviderId, User user)
    {
        if (user != null)
        {
            // A null user gives the header an empty name.
            addProviderHeaderView(authenticationProviderId, user.getFullName());
        }
        else
        {
            addProviderHeaderView(authenticationProviderId, "");
        }
    }

    private void addProviderHeaderViewNotLoggedIn(String authenticationProviderId)
    {
        // Logged-out headers show the provider id formatted into the logged-out string instead of
        // a user name.
        String name = getResources().getString(R.string.subscription_provider_header_logged_out, authenticationProviderId);
        addProviderHeaderView(authenticationProviderId, name);
    }

    private void addProviderHeaderView(String authenticationProviderId, String name)
    {
        ViewGroup providerHeader = (ViewGroup)getActivity().getLayoutInflater().inflate(R.layout.subscription_provider_header, null);

        TextView nameView = (TextView)providerHeader.findViewById(R.id.provider_header_name);
        nameView.setText(name);

        // A resource id of 0 means the provider has no icon, and the image view keeps whatever its
        // layout sets.
        int iconResourceId = ServiceFactory.getUserService().getSubscriptionPageIconResourceId(authenticationProviderId);
        ImageView iconView = (ImageView)providerHeader.findViewById(R.id.provider_header_icon);
        if (iconResourceId != 0)
        {
            iconView.setImageResource(iconResourceId);
        }

        subscriptionList.addView(providerHeader);
    }

    private void initMenuButton(final ViewGroup rootView)
    {
        View menuButton = rootView.findViewById(R.id.topbar_menu_button);
        menuButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(final View view)
            {
                // The menu is toggled by a local broadcast with the TOGGLE_MENU_INTENT action, so
                // this fragment needs no reference to the menu's owner.
                Intent intent = new Intent("TOGGLE_MENU_INTENT");
                LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
            }
        });
    }

    @Override
    public void initiateLogin(final String username, final String password, String authenticationProviderId)
    {
        // Only providers whose login row exists in the current list have a machine; for any other
        // id the login is logged and dropped.
        LoginMachine loginMachine = loginMachines.get(authenticationProviderId);
        if (loginMachine != null)
        {
            // Progress is shown before the service call, so the row reflects the pending login
            // until a callback arrives.
            loginMachine.showLoginButtonLoggingInProgress();
            loginMachine.login(username, password, authenticationProviderId);
        }
        else
        {
            Log.w("SubscriptionFragment", "does not have loginMachine for " + authenticationProviderId);
        }
    }

    @Override
    public void onConfirmationDialogResult(Bundle arguments, int reqCode, boolean isConfirmed)
    {
        // Both the logout request code and a confirmed answer are required; a cancelled dialog
        // does nothing.
        if (reqCode == LOGOUT_CONFIRMATION_DIALOG_REQUEST_CODE && isConfirmed)
        {
            String authenticationProviderToLogout = arguments.getString(LOGOUT_CONFIRMATION_DIALOG_AUTHENTICATION_PROVIDER_ID);
            logout(authenticationProviderToLogout);
        }
    }

    private void logout(final String authenticationProviderId)
    {
        // The outcome arrives through the UserLogoutResponse callbacks rather than as a return
        // value.
        ServiceFactory.getUserService().logout(authenticationProviderId, new UserLogoutResponse()
        {
            @Override
            public void onLogoutSuccess()
            {
                // An answer that comes after the screen was left has no list to redraw.
                if (!isAdded())
                {
                    return;
                }
                updateSubscriptionsContainer();
            }

            // A failed logout leaves the list as it is.
            @Override
            public void onLogoutFailed(final ErrorType errorType, final String message)
            {

            }
        });
    }

    /**
     * Holds the views of one login row so the login callbacks can switch it between its normal and
     * in-progress states.
     */
    private class LoginMachine
    {
        TextView logInText;
        View stateLoader;
        ImageView state;

        public LoginMachine(ViewGroup loginButton)
        {
            this.logInText = (TextView)loginButton.findViewById(R.id.provider_login_text);
            this.state = (ImageView)loginButton.findViewById(R.id.provider_login_state);
            this.stateLoader = loginButton.findViewById(R.id.provider_login_state_progress);
        }

        private void showLoginButtonLoggingInProgress()
        {
            logInText.setText(getString(R.string.subscription_login_signing_in));
            // INVISIBLE keeps the arrow's space, so the row does not shift while the progress view
            // is shown in its place.
            state.setVisibility(View.INVISIBLE);
            stateLoader.setVisibility(View.VISIBLE);
        }

        private void login(final String username, final String password, final String authenticationProviderId)
        {

            // Success rebuilds the whole list, which replaces this row with the provider's
            // logged-in block.
            ServiceFactory.getUserService().login(authenticationProviderId, username, password, new UserLoginResponse()
            {
                @Override
                public void onLoginSuccess(User user)
                {
                    Log.i("SubscriptionFragment", "User logged inn successfully");
                    // An answer that comes after the screen was left has nothing to show.
                    if (!isAdded())
                    {
                        return;
                    }
                    updateSubscriptionsContainer();
                }

                @Override
                public void onLoginFailed(ErrorType errorType, String errorMessage)
                {
                    // The resources, row views and fragment manager used below need the fragment
                    // to be attached, so a failure that arrives late is ignored.
                    if (!isAdded())
                    {
                        return;
                    }
                    // The row is restored before the dialog reopens with the username and the
                    // error text, so the user can retry from there.
                    showLoginButton();
                    String errorReply = getErrorText(errorType, username);
                    showErrorLogginInDialog(errorReply);
                    Log.w("SubscriptionFragment", "User login failed : " + errorReply + " with provider " + authenticationProviderId);
                }

                private void showLoginButton()
                {
                    logInText.setText(getString(R.string.subscription_login, authenticationProviderId));
                    // Resets the arrow icon and swaps the visibilities back, which reverses
                    // showLoginButtonLoggingInProgress.
                    state.setImageDrawable(getResources().getDrawable(R.drawable.icon_arrow_right));
                    state.setVisibility(View.VISIBLE);
                    stateLoader.setVisibility(View.INVISIBLE);
                }

                private void showErrorLogginInDialog(String errorReply)
                {
                    final LoginDialogFragment frag = LoginDialogFragment.newInstanceWhenLoginFailed(authenticationProviderId, username, errorReply);
                    frag.setTargetFragment(SubscriptionFragment.this, 0);
                    frag.show(getActivity().getSupportFragmentManager(), LoginDialogFragment.fragmentTag);
                }

                private String getErrorText(ErrorType errorType, String username)
                {
                    String errorReply;
                    // Credential and network errors map directly to their texts. Any other error
                    // type shows the credentials text when the username is null or empty, and the
                    // technical text otherwise.
                    if (errorType == ErrorType.CREDENTIALS)
                    {
                        errorReply = getResources().getString(R.string.paywall_login_failed_credentials);
                    }
                    else if (errorType == ErrorType.NETWORK)
                    {
                        errorReply = getResources().getString(R.string.paywall_login_failed_network);
                    }
                    else if (username == null || username.equals(""))
                    {
                        errorReply = getResources().getString(R.string.paywall_login_failed_credentials);
                    }
                    else
                    {
                        errorReply = getResources().getString(R.string.paywall_login_failed_technical);
                    }
                    return errorReply;
                }
            });
        }
    }
}
