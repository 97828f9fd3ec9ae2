/*
 * Shows a username/password login dialog for one authentication provider and hands the entered
 * credentials to a LoginDialogListener. The factory methods put the provider id into the
 * arguments, and after a failed attempt also the previous username and an error message. onCreate
 * resolves the listener (target fragment first, then activity, otherwise a ClassCastException) and
 * reads those values back. onCreateView inflates the layout, styles it for the provider and shows
 * either the normal header or the error state. It then prefills the username, opens the keyboard
 * and wires the buttons and field watchers. The login button is enabled only while both fields are
 * non-empty.
 */
package com.calnoria.core.dialog;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.calnoria.core.R;
import com.calnoria.services.factories.ServiceFactory;

/**
 * A class with dialog for UserName/login
 */
public class LoginDialogFragment extends DialogFragment {
    public static String fragmentTag = "login_dialog";
    private static String AUTH_PROVIDER_ID_ARG_KEY = "AUTH_PROVIDER_ID_ARG_KEY";
    private static String AUTH_USERNAME_ARG_KEY = "AUTH_USERNAME_ARG_KEY ";
    private static String AUTH_ERROR_MESSAGE_ARG_KEY = "AUTH_ERROR_MESSAGE_ARG_KEY ";

    private EditText usernameField;
    private EditText passwordField;
    private TextView loginHeader;
    private View loginButton;
    private View cancelButton;
    private TextView loginErrorHeader;
    private TextView loginErrorMessage;

    private String authenticationProviderId;
    private String storedUserName;
    /**
     * Set in onCreate and not null afterwards, because initiateListener throws instead of leaving
     * it null.
     */
    private LoginDialogListener loginDialogListener;
    /**
     * Null means a first attempt; any non-null value switches the view to the error header and
     * message.
     */
    private String errorMessage;

    public static LoginDialogFragment newInstance(String authProviderId) {
        Bundle args = createArgumentBundle(authProviderId);
        return createLoginDialogFragment(args);
    }

    /**
     * Re-shows the dialog after a failed attempt, prefilling the username and displaying the given
     * error text.
     */
    public static LoginDialogFragment newInstanceWhenLoginFailed(String authProviderId, String username, String errorMessage) {
        Bundle args = createArgumentBundle(authProviderId, username, errorMessage);
        return createLoginDialogFragment(args);
    }

    private ViewGroup inflateUI(LayoutInflater inflater, ViewGroup container) {
        return (ViewGroup) inflater.inflate(R.layout.login_dialog_layout, container, false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initiateListener();
        // The empty-string defaults cover newInstance, which stores only the provider id.
        // errorMessage defaults to null so that onCreateView shows the normal header.
        authenticationProviderId = getArguments().getString(AUTH_PROVIDER_ID_ARG_KEY, "");
        storedUserName = getArguments().getString(AUTH_USERNAME_ARG_KEY, "");
        errorMessage = getArguments().getString(AUTH_ERROR_MESSAGE_ARG_KEY, null);
        // This call runs after the one made in createLoginDialogFragment and replaces it with a
        // no-title style before the dialog is built.
        setStyle(DialogFragment.STYLE_NO_TITLE, android.R.style.Theme_Holo_Light_Dialog_NoActionBar);
    }

    /**
     * Called from onCreate, so a host that implements neither interface fails as soon as the
     * fragment is created.
     */
    protected void initiateListener() {
        loginDialogListener = getListenerFromTargetFrament();
        if (loginDialogListener == null) {
            loginDialogListener = getListenerFromActivity();
        }
        if (loginDialogListener == null) {
            throw new ClassCastException("Calling fragment/activity must implement LoginDialogListener");
        }
    }

    LoginDialogListener getListenerFromTargetFrament() {
        LoginDialogListener targetFragment;
        try {
            // A null target fragment casts to null without an exception, so the caller falls back
            // to the activity. A target of another type is logged and treated as absent.
            targetFragment = (LoginDialogListener) getTargetFragment();
        } catch (NullPointerException exception) {
            Log.w(LoginDialogFragment.class.getSimpleName(), "Calling fragment must call LoginDialogListener.setTargetFragment");
            targetFragment = null;
        } catch (ClassCastException exception) {
            Log.e(LoginDialogFragment.class.getSimpleName(), "Calling fragment must implement LoginDialogListener");
            targetFragment = null;
        }
        return targetFragment;
    }

    LoginDialogListener getListenerFromActivity() {
        LoginDialogListener listener = null;
        try {
            listener = (LoginDialogListener) getActivity();
        } catch (NullPointerException exception) {
        } catch (ClassCastException exception) {
            Log.e(LoginDialogFragment.class.getSimpleName(), "Calling activity must implement LoginDialogListener");
            listener = null;
        }
        return listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup uiRoot = inflateUI(inflater, container);

        // Views must be found before every later step, since each of them reads the fields set
        // here.
        findViews(uiRoot);
        styleViews();

        // Exactly one of the two header states is shown, chosen by whether an error message was
        // passed in.
        if (errorMessage != null) {
            showErrorMessage(errorMessage);
        } else {
            showLoginHeader();
        }

        // The prefill runs before the text watchers are attached, so it does not itself change the
        // login button's enabled state.
        publishStoredUsername();
        popKeyboard();
        setupButtonActions();
        monitorUserNameField();
        monitorPasswordField();
        return uiRoot;
    }

    private void monitorPasswordField() {
        passwordField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Re-evaluated on every edit. For example, with username "ann", typing a first
                // password character enables the button, and clearing the password disables it
                // again.
                boolean isLoginButtonDisabled = editable.toString().equals("") || usernameField.getText().toString().equals("");
                loginButton.setEnabled(!isLoginButtonDisabled);
            }
        });

        passwordField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean isEnterHit = false;
                // Only the IME Done action submits. Returning true marks the action as consumed,
                // while any other action returns false and keeps its default handling.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    LoginDialogFragment.this.login();
                    isEnterHit = true;
                }
                return isEnterHit;
            }
        });
    }

    private void monitorUserNameField() {
        usernameField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                boolean isLoginButtonDisabled = editable.toString().equals("") || passwordField.getText().toString().equals("");
                loginButton.setEnabled(!isLoginButtonDisabled);
            }
        });
    }

    private void showLoginHeader() {
        loginHeader.setVisibility(View.VISIBLE);
        loginErrorHeader.setVisibility(View.GONE);
        loginErrorMessage.setVisibility(View.GONE);
    }

    private void showErrorMessage(String errorMessage) {
        loginErrorMessage.setText(errorMessage);
        loginHeader.setVisibility(View.GONE);
        loginErrorHeader.setVisibility(View.VISIBLE);
        loginErrorMessage.setVisibility(View.VISIBLE);
    }

    private void popKeyboard() {
        usernameField.requestFocus();
        // Asks the dialog window to show the soft keyboard when it appears, with focus already
        // placed on the username field.
        getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
    }

    private void publishStoredUsername() {
        usernameField.setText(storedUserName);
    }

    private void styleViews() {
        // The icon id comes from the user service for this provider and is drawn in the right-hand
        // slot of the header. The provider id also fills the placeholder in both field hints.
        int iconResourceId = ServiceFactory.getUserService().getSubscriptionPageIconResourceId(authenticationProviderId);
        loginHeader.setCompoundDrawablesWithIntrinsicBounds(0, 0, iconResourceId, 0);
        usernameField.setHint(getResources().getString(R.string.login_dialog_hint_user, authenticationProviderId));
        passwordField.setHint(getResources().getString(R.string.login_dialog_hint_password, authenticationProviderId));
    }

    private void findViews(ViewGroup v) {
        usernameField = (EditText) v.findViewById(R.id.username_field);
        passwordField = (EditText) v.findViewById(R.id.password_field);
        loginHeader = (TextView) v.findViewById(R.id.login_header);
        loginButton = v.findViewById(R.id.login_button);
        cancelButton = v.findViewById(R.id.cancel_button);
        loginErrorHeader = (TextView) v.findViewById(R.id.login_header_error);
        loginErrorMessage = (TextView) v.findViewById(R.id.login_sub_error);
    }

    private void setupButtonActions() {
        loginButton.setOnClickListener(getLoginClickAction());
        cancelButton.setOnClickListener(onClickDismissDialog());
    }

    private View.OnClickListener onClickDismissDialog() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideKeyboard();
                dismiss();
            }
        };
    }

    private View.OnClickListener getLoginClickAction() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideKeyboard();
                login();
            }
        };
    }

    /**
     * The listener is non-null after onCreate, so this calls initiateLogin and then dismisses at
     * once, without waiting for the login outcome.
     */
    private void login() {
        String username = getEmail();
        String password = getPassword();

        if (loginDialogListener != null) {
            loginDialogListener.initiateLogin(username, password, authenticationProviderId);
            dismiss();
        }
    }

    private String getEmail() {
        // Every space character is removed, not just leading and trailing ones; "a b " becomes
        // "ab".
        return usernameField.getText().toString().replace(" ", "");
    }

    private String getPassword() {
        return passwordField.getText().toString();
    }

    protected void hideKeyboard() {
        // Uses the username field's window token, which is the dialog window that both fields
        // share.
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(usernameField.getWindowToken(), 0);
    }

    private static LoginDialogFragment createLoginDialogFragment(Bundle args) {
        LoginDialogFragment frag = new LoginDialogFragment();
        frag.setArguments(args);
        frag.setStyle(DialogFragment.STYLE_NORMAL, android.R.style.Theme_Holo_Light_Dialog_NoActionBar);
        return frag;
    }

    private static Bundle createArgumentBundle(String authProviderId) {
        Bundle args = new Bundle();
        args.putString(AUTH_PROVIDER_ID_ARG_KEY, authProviderId);
        return args;
    }

    private static Bundle createArgumentBundle(String authProviderId, String username, String errorMessage) {
        // Builds on the single-argument bundle, so the provider id key is set the same way by both
        // factories.
        Bundle args = createArgumentBundle(authProviderId);
        args.putString(AUTH_USERNAME_ARG_KEY, username);
        args.putString(AUTH_ERROR_MESSAGE_ARG_KEY, errorMessage);
        return args;
    }

    public interface LoginDialogListener {
        /**
         * Receives the username with spaces stripped, the password as typed, and the provider id
         * from the arguments.
         */
        void initiateLogin(String userName, String password, String authenticationProviderId);
    }
}
