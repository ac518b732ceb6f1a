/*
 * Lists the places of Location type 1 and makes the one selected the current location. The list is
 * rebuilt on each onShow from Location.countByType(1), each row tagged with its position i, so
 * commandAction2 can fetch the same entry with getLocation(i, 1). A selection updates the location
 * and returns to the main menu.
 */
import javax.microedition.lcdui.Command;

/** The places viewed; selecting one makes it my location. */
public final class HistoryTab extends PageDisplay {
    public ActionMenu historyList;

    public HistoryTab(MainViewBase host, PageDisplay previous) {
        super(host, previous);
        crumbTitle = "History";
        showText("This screen lists the places you have viewed. Select one to make it your location.");
    }

    public final void commandAction2(Command c, Item item) {
        super.commandAction2(c, item);
        if (handled || consumed) { return; }
        // The header was added with id -1, so selecting it does nothing.
        int i = historyList.indexOf(item);
        if (Commands.selectCommand == c && i > -1) {
            mainView.updateLocation(Location.getLocation(i, 1), false);
            mainView.showMainMenu();
        }
    }

    public final void onShow(MainView.Form form, int index) {
        historyList = new ActionMenu();
        historyList.owner = this;
        addCrumbs(historyList, minIndex, this);
        pendingPage = new TextItem(null, "Places viewed:", Strings.titleStyle);
        historyList.addItem(pendingPage);
        for (int i = 0; i < Location.countByType(1); i++) {
            MenuItem row = new MenuItem(Location.getLocation(i, 1).name, null, Strings.itemStyle);
            row.setDefaultCommand(Commands.selectCommand);
            row.addCommand(Commands.backCommand);
            historyList.add(row, false, i);
            // pendingPage ends on the first place, or stays on the header when the list is empty.
            if (i == 0) { pendingPage = row; }
        }
        historyList.show(form, index);
        restore();
    }

    public final boolean ownsPage(Item item) {
        return super.ownsPage(item) || historyList != null && historyList.contains(item);
    }
}
