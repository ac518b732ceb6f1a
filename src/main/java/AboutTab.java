import javax.microedition.lcdui.Command;

/** About tab. Used to describe the application, provided version info, etc. */
public final class AboutTab
        extends PageDisplay {
    // *************************************************************************
    // DISPLAY DATA

    /** Main pane. */
    public ActionMenu itemList;
    /** Paragraph about the application. */
    public TextItem infoText;

    // *************************************************************************
    // INIT

    /**
     * Constructs a new AboutTab.
     * @param host The group of pages this tab belongs to
     * @param parent The parent of this tab
     */
    public AboutTab(MainViewBase host, PageDisplay parent) {
        super(host, parent);
        buildLayout();
    }

    /**
     * Builds the user interface for this tab and fills in the info text.
     */
    private void buildLayout() {
        itemList = new ActionMenu();
        // Starts with empty text; setInfoText fills it in before the item is added to the list.
        infoText = new TextItem(null, "", Strings.aboutTextStyle);
        setInfoText();
        infoText.addCommand(Commands.backCommand);
        infoText.addCommand(Commands.needHelpCommand);
        itemList.owner = this;
        itemList.addItem(infoText);
        showText("This screen contains information that will be helpful if you need application support or are trying to decide if you need to upgrade.");
        flags = 1L;
    }

    // *************************************************************************
    // LISTENERS

    /** {@inheritDoc} */
    public final void commandAction2(Command command, Item item) {
        super.commandAction2(command, item);
    }

    /**
     * Called when the tab is about to come to the front of the viewing stack.
     * @param form The form the tab is drawn into
     * @param index The index of the group on display
     */
    public final void onShow(MainView.Form form, int index) {
        // The text is rebuilt on every show so that the newest-version note and error info follow
        // the current MainView state.
        setInfoText();
        itemList.show(form, index);
        restore();
    }

    /** {@inheritDoc} */
    public final boolean ownsPage(Item item) {
        // The tab also claims every item held in its own list, in addition to what the superclass
        // owns.
        boolean result = super.ownsPage(item);
        if (itemList != null) {
            result = result || itemList.contains(item);
        }
        return result;
    }

    // *************************************************************************
    // INTERNAL METHODS

    private void setInfoText() {
        String appVersion = "3.1.16";
        String buildTimestamp = "1-October-2010 09:43";
        String buildName = "Nokia_Series40DP2_en_DRK_jv";
        String deviceId = MainView.getDeviceKey();
        String[] args = new String[4];
        args[0] = appVersion;
        args[1] = buildTimestamp;
        args[2] = buildName;
        args[3] = deviceId;
        StringBuffer sb = new StringBuffer();
        // The argument order (version, build timestamp, build name, device key) must match the
        // placeholders of message template 1.
        sb.append(MessageTemplates.format(1, args));
        if (MainView.isNewVersionAvailable()) {
            String versionMsg = MainView.getNewestVersion();
            sb.append("\n\nNewest Version: " + versionMsg+ "");
        }
        sb.append("\nThis application is powered by Brightpath Inc., which is solely responsible for application service.  ");
        sb.append("\n\nPatent 7,071,842");
        // errorInfo must be non-null here; the section is added only when it holds text.
        if (MainView.errorInfo.length() > 0) {
            sb.append("\nError Info: \n" + MainView.errorInfo);
        }
        infoText.setText(sb.toString());
    } // end of setInfoText()

} // end of main class
