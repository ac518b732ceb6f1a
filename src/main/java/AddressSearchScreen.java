/*
 * Shows the candidate addresses carried by a server error and hands the chosen one to a callback.
 * showError parses the exception into the addresses array and builds addressList, tagging each row
 * with its array index. onShow then puts that list on the form, so showError must have run before
 * the screen is shown. When a row's select command arrives, indexOf turns the row back into its
 * index, the callback receives that Location and the screen goes back.
 */
import javax.microedition.lcdui.Command;

/** Lists the addresses the server offers for an ambiguous one; the one selected goes to the callback. */
public final class AddressSearchScreen extends PageDisplay {
    public LocationCallback callback;
    public ActionMenu addressList;
    public Location[] addresses;

    public AddressSearchScreen(MainViewBase host, PageDisplay previous, LocationCallback cb) {
        super(host, previous);
        callback = cb;
        crumbTitle = "Addresses";
        showText("The address you entered matches several places. Select the one you meant.");
    }

    /** Lists the candidates of a BAD_ADDRESS error. */
    public final void showError(ServiceException e) {
        addresses = ServerRequest.parseAddresses(e);
        addressList = new ActionMenu();
        addressList.owner = this;
        addCrumbs(addressList, minIndex, this);
        pendingPage = new TextItem(null, "Did you mean:", Strings.titleStyle);
        addressList.addItem(pendingPage);
        for (int i = 0; i < addresses.length; i++) {
            MenuItem row = new MenuItem(addresses[i].name, null, Strings.itemStyle);
            row.setDefaultCommand(Commands.selectCommand);
            row.addCommand(Commands.backCommand);
            // The id is the array index, so commandAction2 can map the row back to its address;
            // the header keeps id -1, so selecting it does nothing.
            addressList.add(row, false, i);
            if (i == 0) { pendingPage = row; }
        }
    }

    public final void commandAction2(Command c, Item item) {
        super.commandAction2(c, item);
        // Commands the base class has already dealt with stop here.
        if (handled || consumed) { return; }
        int i = addressList.indexOf(item);
        if (Commands.selectCommand == c && i > -1) {
            callback.accept(addresses[i]);
            goBack();
        }
    }

    public final void onShow(MainView.Form form, int index) {
        addressList.show(form, index);
        restore();
    }

    public final boolean ownsPage(Item item) {
        return super.ownsPage(item) || addressList != null && addressList.contains(item);
    }
}
