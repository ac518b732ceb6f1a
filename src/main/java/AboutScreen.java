/*
 * Builds an About page whose menu holds breadcrumbs, a title header, a body text item and a Terms
 * and Conditions link, and routes commands and item ownership through that menu. A separate help
 * panel is created up front with disclaimer text, and selecting the link refreshes that panel.
 * Showing the page fills the form from the menu before calling restore.
 */
import javax.microedition.lcdui.Command;

public final class AboutScreen extends PageDisplay
{
	public SearchScreen helpPanel;
	public TextItem aboutItem;
	public TextItem termsItem;
	public ActionMenu menu;

	public AboutScreen(MainViewBase viewHost, PageDisplay returnPage)
	{
		super(viewHost, returnPage);
		initContents();
	}

	private void initContents()
	{
		crumbTitle = "About";

		StringBuffer text = new StringBuffer("Enjoy the easiest, most powerful people & places spotter!\n\n");
		text.append("NOTES:  ");
		text.append("This application is powered by Northwind Apps, which is solely responsible for application service.   ");
		text.append("Contact us at support@northwind.example.\n\n");
		text.append("Application version: 3.1.16\n\nUS Patent 7,071,842");
		aboutItem = new TextItem(null, text.toString(), Strings.bodyStyle);
		aboutItem.setSecondaryCommand(Commands.backCommand);

		termsItem = new TextItem(null, "Terms and Conditions", Strings.linkStyle);
		termsItem.setDefaultCommand(Commands.selectCommand);
		termsItem.setSecondaryCommand(Commands.backCommand);

		menu = new ActionMenu();
		menu.owner = this;
		addCrumbs(menu, minIndex, this);

		TextItem curPageItem = new TextItem(null, "About ", Strings.titleStyle);
		menu.addHeader(curPageItem, false);

		pendingPage = aboutItem;
		menu.addItem(aboutItem);
		menu.addItem(termsItem);

		// The help panel gets this page as its return page and is filled once here, so a later
		// select only needs to refresh it.
		helpPanel = new SearchScreen(viewHost, this);
		helpPanel.showSearch("This application is intended for reference only. You assume total risk and responsbility. " +
			"While the application is FREE to use and share, your wireless network may charge for data usage.\n\n");
	}

	public final void commandAction2(Command command, Item item)
	{
		// Base handling runs first for every command; only a select on the terms link adds the
		// refresh.
		super.commandAction2(command, item);

		if (termsItem == item && Commands.selectCommand == command)
		{
			helpPanel.refresh();
		}
	}

	public final void onShow(MainView.Form form, int index)
	{
		menu.show(form, index);

		restore();
	}

	public final boolean ownsPage(Item item)
	{
		boolean match = super.ownsPage(item);
		// The field is unset until initContents assigns it, so the base result alone is returned
		// before then.
		if (menu != null)
		{
			match = match || menu.contains(item);
		}
		return match;
	}
}
