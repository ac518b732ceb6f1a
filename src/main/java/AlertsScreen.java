////
//// AlertsScreen: this class contains the account pages
////
public final class AlertsScreen extends MainViewBase {

   // constructor
   public AlertsScreen(MainView owner, int index, int flags) {
      // Field initializers, accountPage included, run only after this call returns. The base
      // constructor therefore sees accountPage as null, while the tabs created below receive the
      // page that already exists.
      super(owner, index, flags);

      // create the login screen
      loginTab = new LoginScreen(this, accountPage);
      
      // create the other account tabs
      historyTab = new HistoryTab(this, accountPage);
      aboutTab = new AboutTab(this, accountPage);
      settingsTab = new SettingsTab(this, accountPage);
      
      // set the main screen to the new screen
      startPage = accountPage;
   }

    ////
    //// refresh the pages when shown
    ////
   public final void onShow() {
      // update the list every time we show
      refreshAll();
   }

    ////
    //// synchronize the items
    ////
   public final void refreshAll() {
      // clear the page
      accountPage.reset();
   }

    ////
    //// show the appropriate tab
    ////
   public final void updateSettingsTab() {
      // The advanced settings page is shown only when the request queue is not in test mode.
      settingsTab.setAdvancedPage(!RequestQueueThread.isTestMode());
   }
   
    ////
    //// data (the pages)
    ////
   public LoginScreen loginTab;
   public HistoryTab historyTab;
   public AboutTab aboutTab;
   public SettingsTab settingsTab;

   // data (extra)
   public PersonalPageScreen accountPage = new PersonalPageScreen(this, null);
}
