/*
 * Builds a login form with user ID, password, the shared auto-login item and a Login button, all
 * tied to one loginCommand. commandAction2 sends that command to submitLogin and the footer's
 * commands to MainView.autoLogin. submitLogin stores the credentials on mainView, then queues the
 * request only when both are non-empty.
 */
import javax.microedition.lcdui.Command;

public final class LoginScreen extends PageDisplay {

	public TextField userIdField;
	public TextField passwordField;
	public Item footer;
	public TextItem loginButton;
	public ActionMenu form;
	public Command loginCommand;
	public LoginScreen(MainViewBase vb, PageDisplay p2) {
		super(vb, p2);
		initUi();
	}	
	private void initUi() {
		String userId = RequestQueueThread.getSavedUserId();
		String password = RequestQueueThread.getSavedPassword();
		// Test mode replaces the saved credentials with fixed test values.
		if (RequestQueueThread.isTestMode()) {
			userId = "Default"; // for testing
			password = "Default";
		}
		userIdField = new TextField("User ID:", userId, 20, 0);
		// password | sensitive input
		passwordField = new TextField("Password:", password, 20, 327680);

		loginCommand = new Command("Login", Command.ITEM, 3);
		// The footer is the auto-login object's shared label item, so its commands are handled
		// there, not here.
		footer = MainView.autoLogin.labelItem;

		userIdField.addMenuCommand(loginCommand);
		passwordField.addMenuCommand(loginCommand);
		loginButton = new TextItem(null, "Login", Strings.loginButtonText);
		loginButton.setMainCommand(loginCommand);
	
		form = new ActionMenu(true);
		
		form.owner = this; 
		form.clear();
		// Crumbs are added first so they appear above the fields.
		addCrumbs(form, minIndex, this);
		form.add(userIdField);
		form.add(passwordField);
		form.add(footer);
		form.add(loginButton);
		flags = 1L;
		showText(
			"Use this screen to login with your Sipfinder user ID and password.  \n\n" +
			"Note: User IDs and passwords are case-sensitive (capitalization matters!). \n\n" +
			"The automatic login checkbox allows login as your ID when you start up. ");
		crumbTitle = "Log In";
	}
	
	
	/**
	 * Handles commands of the login screen.
	 *
	 * @param c the button command
	 * @param item the button item
	 */
	public final void commandAction2(Command c, Item item) {
		super.commandAction2(c, item);
		// The previous page is refreshed only when a request was actually queued.
		if (c.equals(loginCommand)) {
			if (submitLogin())
				previousPage.refresh();
		} else if (item == footer) {
			MainView.autoLogin.onCommand(c);
		}		
		// After any command, Set and Reset are removed from the item's form.
		FormCanvas fc = item.getForm();
		fc.removeCommand(Commands.setCommand);
		fc.removeCommand(Commands.resetCommand);
	}

	
	/**
	 * Sends the login request to the server.
	 *
	 * @return true if the server was contacted; false if validation failed
	 */
	private boolean submitLogin() {
		String userId = userIdField.getText();
		String password = passwordField.getText();

		if (userId.equals("Default")) {
			userId = "YOUR_TEST_USER_ID"; // for testing only
			password = "YOUR_TEST_PASSWORD";
		}

		// Credentials are stored on mainView before validation, so even empty values overwrite the
		// previous ones.
		mainView.userId = userId;
		mainView.password = password;

		if ("".equals(userId) || "".equals(password)) {
			return false;
		}

		ScreenHost.showMessage("Logging in...");
		ScreenHost.setVisible(true);
	
		// send the server request
		requestQueue.sendLogin(userId, password, true);
		
		return true;
	}

	public final void onShow(MainView.Form handler, int index) {
		form.show(handler, index);
		restore();
	}
	
	public final boolean ownsPage(Item acceptEvent) {
		// Returns false until initUi has built the form.
		if (form == null) return false;
		return form.contains(acceptEvent);
	}
}
