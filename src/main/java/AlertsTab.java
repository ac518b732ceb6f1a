import java.io.IOException;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Image;

////
//// AlertsTab
////  lets the user mark stored alerts for removal
////
public final class AlertsTab extends PageDisplay {

   // constructor
   public AlertsTab(MainViewBase owner, PageDisplay prev) {
      super(owner, prev);
      
      // initializer
      buildUi();
   }

    ////
    //// build function (constructor)
    ////
   private void buildUi()  {

      // If an image fails to load, the error is only printed and the icon stays null, so rows get
      // built with a null image.
      try {
         removeIcon = Image.createImage("/directions_x.png");
         blankIcon = Image.createImage("/directions_blank.png");
      } catch (IOException ioe) {
        System.err.println("AlertsTab: error constructing image");
      }

      // style flags of the page
      flags = 531L;

      hintLabel = new TextItem(null,
         "Click a search item to mark it for removal");

      itemList = new ActionMenu(flags);
      
      editTitle = new TextItem(null,
         "Edit Alerts", Strings.titleStyle);
      doneButton =  new TextItem(null,
         "Done", Strings.buttonStyle);
      // Done carries the back command, so pressing it reaches the confirmation check in
      // commandAction2.
      doneButton.addCommand(Commands.backCommand);

      this.showText(
         "To remove an alert, toggle its setting to a red X.  ");
   }

    ////
    //// handle the commands of the page
    ////
   public final void commandAction2(Command cmd, Item itm) {
      // remember that a confirm item was used
      if (itm == navItem) {
         // A confirm item was used, so the next onShow rebuilds the rows with the current marks
         // instead of resetting every entry to kept.
         confirmPending = true;
      }
      
      // call the base function
      super.commandAction2(cmd, itm);

      // actions
      if (cmd == Commands.backCommand && itemList.contains(itm)
            || consumed) {
         // Leaving with at least one entry marked asks Yes/No first, and returns before the
         // selection handling below.
         if (hasUnselected()) {
            setupButtons(cmd, itm,
               "Press \"Yes\" to remove all selected items. " +
               "Press \"No\" to keep them.",
               true, false);
            return;
         }
      } else if (itemList.contains(itm)) {
         // determine which item was selected
         int index = itemList.indexOf(itm);

         if (cmd == Commands.selectCommand && handled == false) {
            // toggle the checkbox on the MenuItem
            MenuItem mi = (MenuItem) itm;

            // A true mark means keep (blank icon) and false means remove (red X), so each select
            // flips both the mark and the icon.
            if (selected[index] == true) {
               selected[index] = false;
               mi.setImage(removeIcon);
            } else {
               selected[index] = true;
               mi.setImage(blankIcon);
            }
         } else if (cmd == Commands.confirmCommand) {
            // remove the unselected items
            boolean removed = false;
            // Removing from the highest index down keeps the lower indexes valid. With entries
            // 0..3 and entries 1 and 3 marked, removing 3 before 1 leaves entry 2 where it was.
            for (int i = selected.length - 1; i >= 0; i--) {
               if (selected[i] == false) {
                 RequestQueueThread.pendingParams.remove(i);
                  removed = true;
               }
            }

            // the marks no longer match the shorter list
            confirmPending = false;

            // alert that a change was made
            if (removed == true) {
               // The settings tab is refreshed only when at least one entry was actually removed.
               mainView.alertsScreen.settingsTab.refresh();
            }

            // pop the page off the list
            previousPage.refresh();
         } else if (cmd == Commands.cancelCommand) {
            // pop the page off the list
            previousPage.refresh();
         }
      }
   }

    ////
    //// overload the onShow
    ////
   public final void onShow(MainView.Form form, int index) {
      // A pending confirmation keeps the existing marks; any other show starts again with every
      // entry kept.
      if (confirmPending) {
         rebuildList();
         confirmPending = false;
      } else {
         resetSelection();
      }
      itemList.show(form, index);

      // update the list
      restore();
   }

    ////
    //// function to rebuild the selected, keep-arrays
    ////
   private void resetSelection() {
      // The marks must have at least as many slots as pendingParams, because rebuildList and
      // hasUnselected index them by list position.
      selected = new boolean[RequestQueueThread.pendingParams.size()];
      for (int i = 0; i < RequestQueueThread.pendingParams.size(); i++) {
         selected[i] = true;
      }

      // rebuild the UI list
      rebuildList();
   }
   
    ////
    //// the utility function to rebuild the list
    ////
   private void rebuildList() {
      // A fresh menu is built each time, so rows from an earlier show never pile up.
      super.text = "";
      itemList = new ActionMenu(flags);

      // let the list report to this page
      itemList.owner = this;
      addCrumbs(itemList, minIndex, this);
      itemList.addItem(editTitle, false);

      // add instructional row
      itemList.addItem(hintLabel, false);

      // add the elements to the list
      for (int i = 0; i < RequestQueueThread.pendingParams.size(); i++) {
         // add the element
         IndexedText t = (IndexedText) RequestQueueThread.pendingParams.get(i);
         String itemStr = t.text;
         MenuItem mi;
         
         // add checked or unchecked depending on item status
         if (selected[i] == true) {
            mi = new MenuItem(itemStr, blankIcon);
         } else {
            mi = new MenuItem(itemStr, removeIcon);
         }
         // setup the mi
         mi.addCommand(Commands.selectCommand);
         itemList.addItem(mi, true, i);
         if (i == 0) {
            // pendingPage points at the first alert row and is left unchanged when there are no
            // alerts.
            pendingPage = mi;
         }
      }

      // add the done button
      itemList.addItem(doneButton, false);
   }

   
    ////
    //// utility function to tell if anything is unselected
    ////
   private boolean hasUnselected() {
      int selectCount = 0;
      
      // count the number that are selected
      for (int i = 0; i < RequestQueueThread.pendingParams.size(); i++) {
         if (selected[i] == true) {
            selectCount++;
         }
      }
      
      // check the number
      if (selectCount < RequestQueueThread.pendingParams.size()) {
         // True when at least one entry is marked for removal; an empty list gives false.
         return true;
      }
      return false;
   }
   
    ////
    //// data
    ////

   // final data
   public TextItem doneButton;
   public TextItem editTitle;
   private TextItem hintLabel;
   public ActionMenu itemList;

   // status bits
   public boolean[] selected;
   public Image removeIcon;
   public Image blankIcon;

   // for pop
   public boolean confirmPending = false;
}
