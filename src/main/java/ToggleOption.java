/*
 * A two-state setting shown as a MenuItem: setCommand turns it on, resetCommand turns it off, and
 * each change updates the image and swaps the command. checked is the working value and
 * savedChecked the committed one; commit copies it forward and revert restores it, and both clear
 * dirty.
 */
import java.io.IOException;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Image;

public final class ToggleOption
  extends SettingItem
{
  public boolean checked, savedChecked;
  
  public String onLabel, offLabel;
  
  public MenuItem labelItem;
  
  public static Image checkedImage, uncheckedImage;
  
  /**
   * dirty is set only on a real change and stays set even if a later command restores
   * savedChecked, until commit or revert.
   */
  private void applyChecked (boolean checked)
  {
    if (checked != this.checked) this.dirty = true;
    this.checked = checked;
    refreshImage();
  }
  
  private void refreshImage()
  {
    // labelItem is null after the no-argument constructor, so there is nothing to update.
    if (this.labelItem == null) return;
    if (this.checked)
    {
      this.labelItem.removeCommand (Commands.setCommand);
      this.labelItem.addCommand (Commands.resetCommand);
      this.labelItem.setImage (checkedImage);
    }
    else
    {
      this.labelItem.removeCommand (Commands.resetCommand);
      this.labelItem.addCommand (Commands.setCommand);
      this.labelItem.setImage (uncheckedImage);
    }
  }
  
  public final void onCommand (Command command)
  {
    if (command == Commands.setCommand)
      applyChecked (true);
    else if (command == Commands.resetCommand)
      applyChecked (false);
    else return;
  }
  
  public final Item getItem()
  {
    return this.labelItem;
  }
  
  public final void revert()
  {
    this.checked = this.savedChecked;
    refreshImage();
    this.dirty = false;
  }
  
  public final void commit()
  {
    this.savedChecked = this.checked;
    this.dirty = false;
  }
  
  public final String getValue()
  {
    if (this.checked)
    {
      return this.onLabel;
    }
    else
    {
      return this.offLabel;
    }
  }
  
  public final void refresh()
  {
  }
  
  public final boolean isChanged()
  {
    return this.dirty;
  }
  
  public final void register (String label, String id)
  {
    super.register (label, id);
    // The static images are loaded once for all options; if loading fails, checkedImage stays null
    // and the next register call retries.
    if (checkedImage == null)
    {
      try
      {
        uncheckedImage =
          Image.createImage ("/directions_x.png");
        checkedImage =
          Image.createImage ("/directions_check.png");
      }
      catch (IOException e)
      {
        System.err.println ("ToggleOption: error constructing image");
      }
    }
    this.checked = false;
    this.savedChecked = false;
  }
  
  /**
   * Unlike applyChecked, this stores the value as committed and clears dirty, so it does not count
   * as a user change.
   */
  public final void setChecked (boolean checked)
  {
    this.checked = checked;
    this.savedChecked = this.checked;
    this.dirty = false;
    refreshImage();
  }
  
  public ToggleOption()
  {
  }
  
  public ToggleOption (String label, String id,
                       String labelText, String onLabel, String offLabel)
  {
    super (label, id, labelText, 1, 0);
    this.onLabel = onLabel;
    this.offLabel = offLabel;
    // uncheckedImage is still null until some register call has loaded it, and the item gets no
    // command until refreshImage runs.
    this.labelItem = new MenuItem (labelText, uncheckedImage);
  }
}
