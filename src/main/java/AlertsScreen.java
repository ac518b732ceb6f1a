////
//// AlertsScreen: this class contains the alert pages
////
public final class AlertsScreen extends MainViewBase {

   // constructor
   public AlertsScreen(MainView owner, int index, int flags) {
      super(owner, index, flags);

      // create the items screen
      itemsTab = new LoginScreen(this, viewModel);
      
      // create the alert tabs
      historyTab = new HistoryTab(this, viewModel);
      searchTab = new AboutTab(this, viewModel);
      emptyStateView = new SettingsTab(this, viewModel);
      
      // set the main screen to the new screen
      startPage = viewModel;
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
      viewModel.reset();
   }

    ////
    //// show the appropriate tab
    ////
   public final void updateEmptyState() {
      emptyStateView.setAdvancedPage(!RequestQueueThread.isTestMode());
   }
   
    ////
    //// data (the pages)
    ////
   public LoginScreen itemsTab;
   public HistoryTab historyTab;
   public AboutTab searchTab;
   public SettingsTab emptyStateView;

   // data (extra)
   public PersonalPageScreen viewModel = new PersonalPageScreen(this, null);
}
