/*
 * A page display that creates an ActionMenu in initialize, passes it to addCrumbs and the
 * location's showDetails, shows it in onShow, and also counts the menu's items as its own pages.
 */
import javax.microedition.lcdui.Command;

public final class NestedScreen
  extends PageDisplay implements CommandHandler
{
  public ActionMenu actionMenu;
  
  public final void onShow (MainView.Form form, int index)
  {
    this.actionMenu.show (form, index);
    restore();
  }
  
  public final boolean ownsPage (Item item)
  {
    boolean owns = super.ownsPage (item);
    // The null check lets ownsPage fall back to the parent's answer before initialize has created
    // the menu.
    if (this.actionMenu != null)
      owns = owns || this.actionMenu.contains (item);
    return owns;
  }
  
  public final void commandAction2 (Command command, Item item)
  {
    super.commandAction2 (command, item);
  }
  
  public final void initialize (Location location)
  {
    this.text = "";
    this.actionMenu = new ActionMenu();
    addCrumbs (this.actionMenu, this.minIndex, this);
    this.pendingPage =
      location.showDetails (this.actionMenu, this);
  }
  
  public NestedScreen (MainViewBase mainView, PageDisplay owner)
  {
    super (mainView, owner);
  }
}
