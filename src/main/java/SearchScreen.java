/*
 * A page that shows an ActionMenu. At construction it holds a placeholder item with a back
 * command; showSearch replaces it with breadcrumbs plus a page built from a prefix.
 */
import javax.microedition.lcdui.Command;

public final class SearchScreen extends PageDisplay
{
	public ActionMenu searchView;
	public TextItem menu;

	public SearchScreen(MainViewBase owner, PageDisplay previousPage)
	{
		super(owner, previousPage);
		
		this.initLayout();
	}

	private void initLayout()
	{
		this.menu = new TextItem(null, null);
		this.menu.addCommand(Commands.backCommand);

		this.searchView = new ActionMenu();
		this.searchView.owner = this;
		this.searchView.addItem(menu);
	}

	public final void commandAction2(Command cmd, Item item)
	{
		super.commandAction2(cmd, item);

		// The OK command goes back through the previous page when there is one, otherwise from
		// this page itself.
		if(cmd == Commands.okCommand)
		{
			if(this.previousPage != null )
				this.previousPage.goBack();
			else
				this.goBack();
		}
	}

	
	public final void showSearch(String prefix)
	{
		// A fresh menu is built on every call, so ownsPage then checks only the pages from the
		// latest search.
		this.searchView = new ActionMenu();
		addCrumbs(this.searchView, this.minIndex, this);
		
		this.searchView.owner = this;
		
		Item target = buildPage(prefix, this.searchView);
		this.setPendingPage(target);
		
	}
	
	public final void onShow(MainView.Form form, int index)
	{
		super.text = "";

		this.searchView.show(form, index);

		this.restore();
	}

	
	public final boolean ownsPage(Item page)
	{
		// A page counts as owned when the base class owns it or the current search menu contains
		// it.
		boolean result = super.ownsPage(page);
		if(this.searchView != null)
			result = result || this.searchView.contains(page);
		
		return result;
	}

}
