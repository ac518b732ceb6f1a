/*
 * Builds the account page as a title plus four rows whose positions match the login, history,
 * about and settings pages of the account group, and opens the matching page when a row is
 * selected. It also takes the login or register answer: it stores the session key, which decides
 * isLoggedIn, and saves or clears the stored credentials by the auto-login setting.
 */
import javax.microedition.lcdui.Command;

/** The account page: log in, history, about, settings; keeps the session key of the login answer. */
public final class PersonalPageScreen extends PageDisplay {
    public ActionMenu accountMenu;
    public String sessionKey;

    public PersonalPageScreen(MainViewBase host, PageDisplay previous) {
        super(host, previous);
        crumbTitle = "My Account";
        showText("Log in, see the places you have viewed, read about the application or change your settings.");
        buildRows();
    }

    /** Rebuilds the page and shows it. */
    public final void reset() {
        buildRows();
        refresh();
    }

    private void buildRows() {
        String[] titles = {"Log In", "History", "About", "Settings"};
        accountMenu = new ActionMenu();
        accountMenu.owner = this;
        addCrumbs(accountMenu, minIndex, this);
        accountMenu.addItem(new TextItem(null, "My Account", Strings.titleStyle));
        for (int i = 0; i < titles.length; i++) {
            MenuItem row = new MenuItem(titles[i], null, Strings.itemStyle);
            row.setDefaultCommand(Commands.selectCommand);
            row.addCommand(Commands.backCommand);
            accountMenu.add(row, false, i);
            if (i == 0) { pendingPage = row; }
        }
    }

    public final void commandAction2(Command c, Item item) {
        super.commandAction2(c, item);
        if (handled || consumed) { return; }
        int i = accountMenu.indexOf(item);
        if (Commands.selectCommand == c && i > -1) {
            AlertsScreen tabs = mainView.alertsScreen;
            // Same order as the titles in buildRows, so the row index picks the page; the chosen
            // row becomes pendingPage before that page is refreshed.
            PageDisplay[] pages = {tabs.loginTab, tabs.historyTab, tabs.aboutTab, tabs.settingsTab};
            pendingPage = item;
            pages[i].refresh();
        }
    }

    /** The K_LOGIN / K_REGISTER answer: the session key. */
    public final void handleResponse(ServerRequest r) {
        try {
            // The key comes from the JSON field "session" or the next delimited value; if reading
            // fails the key keeps its old value, the error is only logged, and the radar refresh
            // below runs either way.
            sessionKey = r.jsonMode ? r.jsonResponse.getString("session") : r.reader.nextString();
            // With auto login off, empty strings replace the stored user ID and password.
            RequestQueueThread.setSavedUserId(MainView.autoLogin.checked ? mainView.userId : "");
            RequestQueueThread.setSavedPassword(MainView.autoLogin.checked ? mainView.password : "");
        } catch (Throwable t) {
            RequestQueueThread.log("PersonalPageScreen.handleResponse: " + t);
        }
        mainView.radarScreen.alertsPage.markRefresh();
    }

    public final String getSessionKey() {
        return sessionKey;
    }

    public final boolean isLoggedIn() {
        return sessionKey != null;
    }

    public final void onShow(MainView.Form form, int index) {
        accountMenu.show(form, index);
        restore();
    }

    public final boolean ownsPage(Item item) {
        return super.ownsPage(item) || accountMenu.contains(item);
    }
}
