import java.io.IOException;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Image;

/** Tab showing user modifieable options. */
public final class SettingsTab
        extends PageDisplay {
    // *************************************************************************
    // DISPLAY DATA
    /** User status message. */
    public Item messageField;
    /** Profile field. */
    public Item profileField;
    /** Is the user visible. */
    public Item visibleToggle;
    /** Is the user inviteable. */
    public Item inviteToggle;
    /** Metric units. */
    public Item metricToggle;
    /** Main pane. */
    public ActionMenu mainList;
    /** Advanced options. */
    public ActionMenu advancedList;
    /** The pane in use. */
    public ActionMenu activeList;
    /** Save button. */
    public TextItem saveItem;

    /** The advanced option that controls the map size. */
    public TextField mapSizeField;
    /** The advanced option that controls the map scale. */
    public TextField mapScaleField;
    /** The advanced option that determines how far from the user to look for favorites. */
    public TextField favoritesRangeField;
    /** The distance the user must move to trigger a favorites update. */
    public TextField favoritesDistanceField;
    /** The rate at which the My People service is queried. */
    public TextField peopleRefreshField;
    /** The rate at which the GPS position is queried. */
    public TextField gpsRefreshField;
    /** Configuration flags, often controlled by support staff. */
    public TextField maintenanceFlagsField;
    /** User configurable country code for addresses. */
    public TextField countryCodeField;
    /** Controls whether GPS triggered scans are suspended. */
    public MenuItem gpsScanToggle;
    /** Controls whether a sound is made for refreshed scans. */
    public MenuItem soundToggle;

    /** True when GPS triggered scans are suspended. */
    public boolean gpsScanEnabled;
    /** Indicates whether a sound is made for refreshed scans. */
    public boolean soundEnabled;

    /** Check mark image used for toggles. */
    public Image checkImage;
    /** X mark image used for toggles. */
    public Image crossImage;

    /** True until the settings have been loaded on first show. */
    public boolean firstShow = true;

    // *************************************************************************
    // INIT

    /**
     * Constructs a new SettingsTab.
     * @param host The group of pages this tab belongs to
     * @param parent The parent of this tab
     */
    public SettingsTab(MainViewBase host, PageDisplay parent) {
        super(host, parent);
        buildUi();
    }

    /**
     * Builds the user interface for this tab. No data is filled in.
     */
    private void buildUi() {
        try {
            // A load failure is only logged; the image fields stay null and the toggles are then
            // given null images.
            crossImage = Image.createImage("/directions_x.png");
            checkImage = Image.createImage("/directions_check.png");
        } catch (IOException ex) {
            System.err.println("SettingsTab: error constructing image");
        }
        // These items belong to the MainView settings. Confirm and cancel below commit or revert
        // those settings.
        messageField = MainView.messageSetting.getItem();
        profileField = MainView.profileSetting.getItem();
        visibleToggle = MainView.visibleSetting.labelItem;
        inviteToggle = MainView.inviteSetting.labelItem;
        metricToggle = MainView.metricSetting.labelItem;

        // Every editable item gets back and help, so help is reachable from any field.
        messageField.addCommand(Commands.backCommand);
        messageField.addCommand(Commands.needHelpCommand);
        profileField.addCommand(Commands.backCommand);
        profileField.addCommand(Commands.needHelpCommand);
        visibleToggle.addCommand(Commands.backCommand);
        visibleToggle.addCommand(Commands.needHelpCommand);
        inviteToggle.addCommand(Commands.backCommand);
        inviteToggle.addCommand(Commands.needHelpCommand);
        metricToggle.addCommand(Commands.backCommand);
        metricToggle.addCommand(Commands.needHelpCommand);

        saveItem = new TextItem(null, "Save", Strings.buttonStyle);
        saveItem.setDefaultCommand(Commands.saveCommand);
        saveItem.addCommand(Commands.backCommand);

        // One title item serves as the header of both lists.
        TextItem titleItem = new TextItem("", "Settings", Strings.titleStyle);

        // Main menu
        mainList = new ActionMenu();
        mainList.owner = this;
        addCrumbs(mainList, minIndex, this);
        mainList.addHeader(titleItem, false);
        mainList.addItem(metricToggle);
        mainList.addItem(messageField);
        mainList.addItem(profileField);
        mainList.addItem(visibleToggle);
        mainList.addItem(inviteToggle);

        // Advanced menu
        advancedList = new ActionMenu();
        advancedList.owner = this;
        addCrumbs(advancedList, minIndex, this);
        advancedList.addHeader(titleItem, false);

        mapSizeField = new TextField("Map size:", null, 5, 5, Strings.inputStyle);
        mapScaleField = new TextField("Map scale:", null, 10, 5, Strings.inputStyle);
        favoritesRangeField = new TextField("Range (miles) to look for favorites:", null, 10, 5, Strings.inputStyle);
        favoritesDistanceField = new TextField("Minimum distance change (miles) to trigger favorites update:", null, 10, 5, Strings.inputStyle);
        peopleRefreshField = new TextField("Minutes between People refresh:", null, 10, 2);
        gpsRefreshField = new TextField("Minutes between GPS refresh:", null, 10, 2);
        maintenanceFlagsField = new TextField("Maintenance Flags (normally 0):", null, 10, 2);
        countryCodeField = new TextField("Default Country Code:", null, 2, 0);
        gpsScanToggle = new MenuItem("Suspend GPS triggered scans to avoid screen interruptions", null);

        // metricToggle is in both lists, so the fallback pendingPage in onShow is always in the
        // active list.
        advancedList.addItem(metricToggle);

        favoritesRangeField.addCommand(Commands.backCommand);
        favoritesRangeField.addCommand(Commands.needHelpCommand);
        // The same field instances are added to both lists, so both pages show and edit the same
        // values.
        mainList.addItem(favoritesRangeField);
        advancedList.addItem(favoritesRangeField);
        favoritesDistanceField.addCommand(Commands.backCommand);
        favoritesDistanceField.addCommand(Commands.needHelpCommand);
        mainList.addItem(favoritesDistanceField);
        advancedList.addItem(favoritesDistanceField);

        peopleRefreshField.addCommand(Commands.backCommand);
        peopleRefreshField.addCommand(Commands.needHelpCommand);
        // peopleRefreshField is added only to the main list.
        mainList.addItem(peopleRefreshField);

        gpsRefreshField.addCommand(Commands.backCommand);
        gpsRefreshField.addCommand(Commands.needHelpCommand);
        mainList.addItem(gpsRefreshField);
        advancedList.addItem(gpsRefreshField);

        countryCodeField.addCommand(Commands.backCommand);
        countryCodeField.addCommand(Commands.needHelpCommand);
        mainList.addItem(countryCodeField);
        advancedList.addItem(countryCodeField);

        maintenanceFlagsField.addCommand(Commands.backCommand);
        maintenanceFlagsField.addCommand(Commands.needHelpCommand);
        mainList.addItem(maintenanceFlagsField);
        advancedList.addItem(maintenanceFlagsField);

        gpsScanToggle = new MenuItem("Suspend GPS triggered scans to avoid screen interruptions", null);
        gpsScanToggle.addCommand(Commands.setCommand);
        gpsScanToggle.addCommand(Commands.resetCommand);
        gpsScanToggle.addCommand(Commands.backCommand);
        gpsScanToggle.addCommand(Commands.needHelpCommand);

        mainList.addItem(gpsScanToggle);
        advancedList.addItem(gpsScanToggle);
        // gpsScanEnabled is stored inverted: true means automatic scans are off (autoScanSetting
        // false).
        gpsScanEnabled = !MainView.autoScanSetting.getValue();
        updateGpsToggle();

        // The sound toggle's image and default command are first set by loadSettings on the first
        // show.
        soundEnabled = MainView.alertSoundSetting.getValue();
        soundToggle = new MenuItem("Sound on for alerts", null);
        soundToggle.addCommand(Commands.setCommand);
        soundToggle.addCommand(Commands.resetCommand);
        soundToggle.addCommand(Commands.backCommand);
        soundToggle.addCommand(Commands.needHelpCommand);
        mainList.addItem(soundToggle);
        advancedList.addItem(soundToggle);

        mainList.addItem(saveItem);
        advancedList.addItem(saveItem);

        // After building, the advanced list is the active one; setAdvancedPage ignores its
        // argument.
        setAdvancedPage(false);
    } // end of buildUI()

    // *************************************************************************
    // INTERNAL METHODS

    /**
     * Gets the user's options and loads them into the GUI widgets.
     */
    private void loadSettings() {
        // This runs on the first show and again on cancel, and it overwrites any unsaved field
        // edits.
        gpsScanEnabled = !MainView.autoScanSetting.getValue();
        updateGpsToggle();
        soundEnabled = MainView.alertSoundSetting.getValue();
        updateSoundToggle();
        favoritesRangeField.setString(Float.toString(MainView.favoritesRangeSetting.getValue()));
        favoritesDistanceField.setString(Float.toString(MainView.favoritesDistanceSetting.getValue()));
        // Refresh settings are stored in seconds and shown in whole minutes; integer division
        // truncates, e.g. 90 shows as "1", and confirming stores 60.
        peopleRefreshField.setString(Integer.toString(MainView.peopleRefreshSetting.getValue() / 60));
        gpsRefreshField.setString(Integer.toString(MainView.gpsRefreshSetting.getValue() / 60));
        maintenanceFlagsField.setString(Integer.toString(MainView.maintenanceFlagsSetting.getValue()));
        countryCodeField.setString(MainView.countryCodeSetting.value);
    } // end of loadSettings()


    // *************************************************************************
    // LISTENERS

    /** {@inheritDoc} */
    public final void commandAction2(Command command, Item item) {
        // Any command on an item of the active list makes it the pending page, so help and onShow
        // return to it.
        if (activeList.contains(item)) {
            pendingPage = item;
        }

        // Anything but back or save on an item of the active list
        if ((Commands.backCommand != command && command != Commands.saveCommand) || !activeList.contains(item)) {
            // Help is handled entirely here and returns without passing the command to the
            // superclass.
            if (Commands.needHelpCommand == command) {
                showHelp(item);
                setPendingPage(item);
                return;
            }

            super.commandAction2(command, item);

            // Fields that fail to parse are stored as 0, e.g. a people refresh of "abc" stores 0
            // seconds.
            if (command == Commands.confirmCommand) {
                // Set the new values from the fields
                MainView.messageSetting.commit();
                MainView.profileSetting.commit();
                MainView.favoritesRangeSetting.setValue(parseFloatField(favoritesRangeField));
                MainView.favoritesDistanceSetting.setValue(parseFloatField(favoritesDistanceField));
                MainView.peopleRefreshSetting.setValue(60 * parseIntField(peopleRefreshField));
                MainView.gpsRefreshSetting.setValue(60 * parseIntField(gpsRefreshField));
                MainView.maintenanceFlagsSetting.setValue(parseIntField(maintenanceFlagsField));
                MainView.countryCodeSetting.setValue(countryCodeField.text);
                // Stored inverted; see gpsScanEnabled.
                MainView.autoScanSetting.setValue(!gpsScanEnabled);
                MainView.alertSoundSetting.setValue(soundEnabled);

                // The message is shown before the update request is sent, and the page is left
                // afterwards.
                ScreenHost.showMessage("Updating settings...");
                ScreenHost.setVisible(true);
                requestQueue.sendUpdateInfo();
                goBack();
            } else if (command == Commands.cancelCommand) {
                // We have to undo any changes.
                MainView.messageSetting.revert();
                MainView.profileSetting.revert();
                MainView.visibleSetting.revert();
                MainView.inviteSetting.revert();
                MainView.metricSetting.revert();
                loadSettings();
                // The page is left before the previous page is refreshed.
                goBack();
                previousPage.refresh();
            } else if (command == Commands.setCommand || command == Commands.resetCommand || command == Commands.clearCommand) {
                // Set turns the flag on; reset and clear turn it off. Only the local flag changes;
                // it is stored on confirm.
                if (gpsScanToggle == item) {
                    if (command == Commands.setCommand) {
                        gpsScanEnabled = true;
                    }
                    if (command == Commands.resetCommand || command == Commands.clearCommand) {
                        gpsScanEnabled = false;
                    }
                    updateGpsToggle();
                } else if (soundToggle == item) {
                    if (command == Commands.setCommand) {
                        soundEnabled = true;
                    }
                    if (command == Commands.resetCommand || command == Commands.clearCommand) {
                        soundEnabled = false;
                    }
                    updateSoundToggle();
                } else {
                    // These toggles change their setting immediately through onCommand; cancel
                    // reverts them.
                    ToggleOption toggle = null;
                    if (item == visibleToggle) {
                        toggle = MainView.visibleSetting;
                        toggle.onCommand(command);
                    } else if (item == inviteToggle) {
                        toggle = MainView.inviteSetting;
                        toggle.onCommand(command);
                    } else if (item == metricToggle) {
                        toggle = MainView.metricSetting;
                        toggle.onCommand(command);
                    }
                } // find the element in question
                // The item must belong to a form. Set and reset are removed from that form's
                // commands after handling.
                FormCanvas screen = item.getForm();
                screen.removeCommand(Commands.setCommand);
                screen.removeCommand(Commands.resetCommand);
                refresh();
            } // end of setting option element
        }
        else {
            // Message, profile, visible and invite changes count only when the main list is
            // active. && binds tighter than ||, so each nonSharedChange && ... pair below is one
            // condition.
            boolean nonSharedChange = false;

            if (activeList == mainList) {
                nonSharedChange = true;
            }

            // Ask for confirmation if anything differs from the stored settings
            if (nonSharedChange && MainView.messageSetting.isChanged()
                    || nonSharedChange && MainView.profileSetting.isChanged()
                    || MainView.favoritesRangeSetting.getValue() != parseFloatField(favoritesRangeField)
                    || MainView.favoritesDistanceSetting.getValue() != parseFloatField(favoritesDistanceField)
                    || MainView.peopleRefreshSetting.getValue() != 60 * parseIntField(peopleRefreshField)
                    || MainView.gpsRefreshSetting.getValue() != 60 * parseIntField(gpsRefreshField)
                    || MainView.maintenanceFlagsSetting.getValue() != parseIntField(maintenanceFlagsField)
                    || MainView.metricSetting.isChanged()
                    || !MainView.countryCodeSetting.value.equals(countryCodeField.text)
                    || MainView.autoScanSetting.getValue() != !gpsScanEnabled
                    || MainView.alertSoundSetting.getValue() != soundEnabled
                    || nonSharedChange && MainView.visibleSetting.isChanged()
                    || nonSharedChange && MainView.inviteSetting.isChanged()) {
                // Shown whenever a field differs from the stored value. A field that does not
                // parse reads as 0, so it also counts as a change against a nonzero stored value.
                setupButtons(command, item, "To save your changes, select 'Confirm' on the menu below.", true, true);
            } else {
                Command cmd = command;
                // Save with nothing changed behaves as back.
                if (command == Commands.saveCommand) {
                    cmd = Commands.backCommand;
                }
                super.commandAction2(cmd, item);
            }
        }
    }

    /**
     * Used to show the help screen for the user.
     * @param item The item for which help is needed
     */
    private void showHelp(Item item) {
        String msg;
        // Items are matched by identity; for any item not listed below, nothing is shown.
        if (mapSizeField == item) {
            msg = "The Map Size controls the size of the display.  Set to 1, each map will just fill your cell phone screen.  If you use a larger Map Size, you will be able to pan around the map using your navigation keys.  However, the larger map takes more memory. You may encounter error messages and take more time downloading maps.";
        } else if (mapScaleField == item) {
            msg = "This is a scaling factor used internally for testing.  It should be 10000 for normal use.";
        } else if (favoritesRangeField == item) {
            msg = "The range tells the application how far away to look for items on your alert list. In a crowded area, use a small value to improve response time.  When you are in a rural area, you might want to increase the value. ";
        } else if (favoritesDistanceField == item) {
            msg = "This setting controls how far you must change your position to trigger an automatic rescan of the alerts shown on the 'My Radar' screen. It is most useful for GPS, to save battery life and reduce data transfers. \n\nUse a wider mileage if driving, a smaller range if you are walking.";
        } else if (peopleRefreshField == item) {
            msg = "This value (in minutes) determines how often My People information is automatically updated.  We start you off at 10 minutes.  If you expect your friends to be moving around more frequently, you can set this value lower.";
        } else if (gpsRefreshField == item) {
            msg = "This value (in minutes) determines how often the application gets another GPS update.  We start you off at 10 minutes, but you can update more frequently if you are moving around quickly (perhaps in a car).\n\nNote: Use less frequent GPS updates if battery life is a concern.";
        } else if (countryCodeField == item) {
            msg = "This two character country code will appear as the default for entering addresses.";
        } else if (maintenanceFlagsField == item) {
            msg = "Leave this at 0 unless instructed by an Brightpath support specialist.";
        } else if (gpsScanToggle == item) {
            msg = "A green check means you choose to 'Refresh Alerts' manually to scan for your favorites.  A red X means the application will scan automatically as your location changes, using your GPS more heavily.";
        } else if (soundToggle == item) {
            msg = "Turns the sound alert for refreshed scans on or off.";
        } else if (messageField == item) {
            msg = "Enter a message here that your friends can see.";
        } else if (profileField == item) {
            String[] args = new String[1];
            args[0] = "Pubmate";
            // The profile help text comes from message template 0 with a single argument.
            msg = MessageTemplates.format(0, args);
        } else if (visibleToggle == item) {
            msg = "A green check means your friends can see where you have located yourself.  A red X makes you invisible.";
        } else if (inviteToggle == item) {
            msg = "If you turn this option off, no one can invite you using your Pubmate user ID.  (They can still send you e-mail invitations.)";
        } else if (metricToggle == item) {
            msg = "A green check will give distance results in metric (km).  A red check will leave them in English (miles).";
        } else {
            return;
        }
        showMessage(msg);
    } // end of showHelp()

    // *************************************************************************
    // TAB IMPLEMENTATION

    /** {@inheritDoc} */
    public final void onShow(MainView.Form form, int index) {
        // Settings are loaded only on the first show, so edits in progress survive later shows;
        // cancel reloads them explicitly.
        if (firstShow) {
            loadSettings();
            firstShow = false;
        }

        // Falls back to metricToggle, which is in both lists.
        if (pendingPage == null || !activeList.contains(pendingPage)) {
            pendingPage = metricToggle;
        }
        activeList.show(form, index);
        restore();
    }

    /** {@inheritDoc} */
    public final boolean ownsPage(Item item) {
        // Before a list is active, the tab owns no items.
        if (activeList == null) {
            return false;
        }
        return activeList.contains(item);
    }

    // *************************************************************************
    // INTERNAL METHODS

    /**
     * Makes the advanced page the active page; the argument is not used.
     * @param visible
     */
    public final void setAdvancedPage(boolean visible) {
        activeList = advancedList;
    }

    /**
     * Sets the GPS scan toggle to the current state
     */
    private void updateGpsToggle() {
        // When on, the check image is shown and reset becomes the default command, so the default
        // action flips the state.
        if (gpsScanEnabled) {
            gpsScanToggle.setDefaultCommand(Commands.resetCommand);
            gpsScanToggle.setImage(checkImage);
        } else {
            gpsScanToggle.setDefaultCommand(Commands.setCommand);
            gpsScanToggle.setImage(crossImage);
        }
    }

    /**
     * Sets the sound toggles to the current state.
     */
    private void updateSoundToggle() {
        if (soundEnabled) {
            soundToggle.setDefaultCommand(Commands.resetCommand);
            soundToggle.setImage(checkImage);
        } else {
            soundToggle.setDefaultCommand(Commands.setCommand);
            soundToggle.setImage(crossImage);
        }
    }

    /**
     * Gets the value in a text field that is supposed to be an int.
     * @param field The field to get the int from
     * @return 0 unless the field parses successfully
     */
    private static int parseIntField(TextField field) {
        int val;
        try {
            // Catching Throwable also turns a null or empty text into 0.
            val = Integer.parseInt(field.getText());
        } catch (Throwable ex) {
            val = 0;
        }
        return val;
    }

    /**
     * Gets the value in a text field that is supposed to be a float.
     * @param field The field to get the float from
     * @return 0 unless the field parses successfully
     */
    private static float parseFloatField(TextField field) {
        float val;
        try {
            // Any text that fails to parse, including null or empty text, gives 0.
            val = Float.parseFloat(field.getText());
        } catch (Throwable ex) {
            val = 0;
        }
        return val;
    }

    /**
     * Shows a particular help message.
     * @param msg The message the help command gets
     */
    private void showMessage(String msg) {
        // The text is set before the superclass shows the help screen.
        showText(msg);
        super.showHelp();
    }

    /** {@inheritDoc} */
    public final void showHelp() {
        // Help follows the pending page; if that page is not a known item, nothing is shown.
        showHelp(pendingPage);
    }
}
