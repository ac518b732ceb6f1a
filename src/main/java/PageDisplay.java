/*
 * Runs one page of the interface inside a MainViewBase host, with text, confirmation (nav),
 * help-list and pop-up menu forms, and links to earlier pages through previousPage to form a back
 * chain and breadcrumbs. Displayable commands arrive through commandAction and item commands
 * through commandAction2. commandAction2 drops repeats of the same command within 700 ms, tracked
 * in static fields shared by all pages, and then dispatchCommand routes by command and by the form
 * that holds the item. setupButtons switches the nav form between Yes/No and OK/Cancel. onShow is
 * an empty hook for overriding.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;

public class PageDisplay implements CommandHandler,
                                    CommandListener {
    /**
     * The first constructor replaces this; the second keeps the default.
     */
    public long flags = 513L;
    
    public MainView mainView;
    public RequestQueueThread requestQueue;
      
    public PageDisplay previousPage;

    public ActionMenu textForm;
    public ActionMenu navForm;
    public ActionMenu listForm;
    public ActionMenu crumbForm;
    public ActionMenu menuForm;
    public TextItem textItem;
    public TextItem navItem;
    public TextItem blankItem;
    public TextItem helpLabelItem;
    public String text = "";
    public String crumbTitle;
    public String savedTitle;
    /**
     * restore focuses pendingPage when set, otherwise pendingIndex when it is above -1;
     * setPendingPage sets the item and clears the index.
     */
    public Item pendingPage;
    public int pendingIndex;
    public boolean showingHelp = false;
    public boolean pendingClose = false;
    public CommandHandler owner;
    public ObjectList menuCommands = null;

    public int menuIndex;
    public MainViewBase viewHost;

    public PageDisplay(MainViewBase viewIn, int flagsIn) {
        viewHost = viewIn;
        mainView = viewHost.mainView;
        menuIndex = viewHost.menuIndex;
        requestQueue = mainView.requestQueue;
        flags = flagsIn;
        initForms("");
    }

    /**
     * Links this page after previous, so back, crumbs and returnToCrumb can walk the chain; owner
     * is this page itself.
     */
    public PageDisplay(MainViewBase viewIn, PageDisplay previous) {
        viewHost = viewIn;
        mainView = viewHost.mainView;
        menuIndex = viewHost.menuIndex;
        requestQueue = mainView.requestQueue;
        owner = this;
        previousPage = previous;
        initForms("");
    }

    public static final Command dontShowAgainCommand = 
        new Command("Don't show again", Command.ITEM, 2);

    public static final Command []commands = new Command[]
       {Commands.EXIT,
        Commands.BACK,
        Commands.NEXT_ITEM,
        Commands.PREVIOUS_ITEM,
        Commands.HELP,
        Commands.SELECT,
        Commands.YES,
        Commands.NO,
        dontShowAgainCommand,
        Commands.HOME
        };
    
    /**
     * menuForm and crumbForm are not created here; buildMenu and addCrumbs create them later. The
     * logo goes into a static field, falls back to a blank 100x16 image and ignores a second
     * failure.
     */
    public final void initForms(final String prompt) {
        textItem = new TextItem(null, prompt, Strings.promptStyle);
        textForm = new ActionMenu();
        textForm.owner = this;
        textItem.addCommand(Commands.SELECT);
        textItem.addCommand(dontShowAgainCommand);
        textForm.append(textItem);

        navItem = new TextItem(null, "");
        navForm = new ActionMenu(0L);
        navForm.owner = this;
        navItem.setDefaultCommand(Commands.YES);
        navItem.addCommand(Commands.NO);
        navForm.append(navItem);
        try {
            logoImage = Image.createImage("/home_logo.png");
        } catch (Exception ex) {
            try {
                logoImage = Image.createImage(100,16);
            } catch (Exception error) {}
        }
        listForm = new ActionMenu(false);
        listForm.owner = this;
        helpLabelItem = new TextItem(null, "Help", Strings.headerStyle);
        blankItem = new TextItem(null, null);
    }

    /**
     * Forms that are null are skipped, so a page without them owns nothing.
     */
    public boolean ownsPage(final Item it) {
        boolean ret = false;
        if (null != textForm) {
            ret = textForm.contains(it);
        }
        if (null != navForm) {
            ret = ret || navForm.contains(it);
        }
        return ret;
    }

    public void onShow(MainView.Form form, int id) {
        // to be overriden
    }

    public final void restore() {
        viewHost.currentPage = this;
        showingHelp = false;
        if (null != pendingPage) {
            mainView.form.setFocus(pendingPage);
        } else if (pendingIndex > -1) {
            mainView.form.setFocusIndex(pendingIndex);
        }
    }

    public final void refresh() {
        showPage(mainView.form, menuIndex);
    }

    /**
     * Registers as listener and current page even when the ids differ; content and title are only
     * drawn when the form id matches.
     */
    public final void showPage(MainView.Form form, int id) {
        form.setCommandListener(this);
        viewHost.currentPage = this;
        if (form.getId() == id) {
            if (showingHelp) {
                showHelpPage(false);
            } else {
                onShow(form, id);
            }
            viewHost.setTitle(text);
        }
    }

    /**
     * True only for items in crumbForm whose index lies above minIndex and at most maxIndex, the
     * limit recorded by addCrumbsRecursive.
     */
    public final boolean isMenuItem(final Item it) {
        int ix = 0;
        boolean ret = false;
        if (null != crumbForm && crumbForm.contains(it)) {
            ix = crumbForm.indexOf(it);
            if (ix > minIndex && ix <= maxIndex) {
                ret = true;
            }
        }
        return ret;
    }

    public static Command lastCommand;
    public static long lastCommandTime;
    public boolean handled = false;
    public boolean consumed = false;
    /**
     * A repeat also moves lastCommandTime forward, so clicks at 0, 500 and 1100 ms are all treated
     * as repeats, since each gap is under 700.
     */
    public final boolean isRepeatClick(final Command command,
                                       final Item item) {
        long now = System.currentTimeMillis();
        handled = false;
        consumed = false;
        if (null != lastCommand && command == lastCommand) {
            if (now - lastCommandTime < 700) {
                handled = true;
                lastCommandTime = now;
                return handled;
            }
        }
        lastCommand = command;
        lastCommandTime = now;
        return handled;
    }

    public void commandAction2(Command c, Item item) {
        if (isRepeatClick(c, item)) {
            return;
        }
        dispatchCommand(c, item);
    }

    /**
     * The first matching branch wins. The nav check comes before the help and close states, so a
     * confirmation is answered even while help is showing.
     */
    public final void dispatchCommand(final Command command, final Item item) {
        // Exit asks for confirmation with blankItem as the confirm item, which the nav branch
        // below recognises as "exit the application".
        if (Commands.EXIT.equals(command)) {
            MainView.prepareExit();
            setupButtons(Commands.EXIT, blankItem, "\nPlease confirm you want to exit the application.", false, true);
        }
        else if (Commands.HOME == command) {
            mainView.showMainMenu();
            consumed = true;
        } else if (isMenuItem(item) && Commands.OPEN.equals(command)) {
            returnToCrumb(crumbForm.indexOf(item) - minIndex);
            consumed = true;
        } else if (null != navForm && navForm.contains(item)) {
            if (command == confirmCommand) {
                if (confirmItem == blankItem) {
                    mainView.exitApplication();
                } else {
                    commandAction2(Commands.YES, confirmItem);
                }
            } else if (command == cancelCommand) {
                // With showBack the cancel is forwarded as NO; otherwise the page is simply
                // redrawn.
                if (showBack) {
                    commandAction2(Commands.NO, confirmItem);
                } else {
                    showPage(mainView.form, menuIndex);
                }                
            }
        } else if (showingHelp) {
            onShow(mainView.form, menuIndex);
            viewHost.setTitle(text);
        } else if (pendingClose) {
            onShow(mainView.form, menuIndex);
            viewHost.setTitle(text);
            pendingClose = false;
        } else if (Commands.HELP == command) {
            showHelp();
        } else if (Commands.BACK == command &&
                   (null == menuForm ||
                    !menuForm.contains(item))) {
            if (null != previousPage) {
                previousPage.refresh();
            } else {
                if (null == previousPage) {
                    mainView.showMainMenu();
                }
            }
        } else if (null != menuForm &&
                   menuForm.contains(item) &&
                   (Commands.BACK == command ||
                    Commands.CLOSE_MENU == command)) {
            refresh();
        }
    }

    /**
     * EXIT goes straight to the main view; while help is showing, any other command restores the
     * saved title and redraws the content.
     */
    public void commandAction(Command c, Displayable d) {
        if (Commands.EXIT.equals(c)) {
            mainView.commandAction(c, d);
        } else if (showingHelp) {
            viewHost.setTitle(savedTitle);
            onShow(mainView.form, menuIndex);
        }
        else if (Commands.PREVIOUS_PAGE == c) {
            if (null != previousPage) {
                previousPage.refresh();
            }
        } else if (Commands.HELP == c) {
            showHelp();
        }
    }

    public final void showText(String text) {
        listForm.clear();
        listForm.add(helpLabelItem, false);
        buildPage(text, listForm);
    }

    public static Item buildPage(final String pageText, ActionMenu menu) {
        return buildText(pageText, menu);
    }

    /**
     * Tokens are read as tag/text pairs, so an odd count would index past the end. Only "" and
     * "<b>" create items; the result is the first pair's item, given SELECT and BACK, or null when
     * that pair's tag is neither.
     */
    public static Item buildText(final String pageText,
                                 ActionMenu menu) {
        TextItem ret = null, tempItem = null;
        // tokens come in pairs: a tag followed by its text
        String[] tokens = TextParser.tokenize(pageText);
        for (int i = 0; i < tokens.length; i += 2) {
            if (tokens[i].equals("")) {
                tempItem = new TextItem(
                    null, tokens[i+1], Strings.bodyStyle);
            } else if (tokens[i].equals("<b>")) {
                tempItem = new TextItem(
                    null, tokens[i+1], Strings.boldStyle);
            }
            if (null != tempItem) {
                if (0 == i) {
                    tempItem.setDefaultCommand(Commands.SELECT);
                    tempItem.addCommand(Commands.BACK);
                    ret = tempItem;
                }
                menu.add(tempItem, false);
            }
        }
        return ret;
    }

    public void showHelp() {
        showHelpPage(true);
    }

    /**
     * save=true records the current title before retitling; showPage passes false so the original
     * saved title survives a redraw.
     */
    public final void showHelpPage(boolean save) {
        if (save) {
            savedTitle = mainView.form.getTitle();
            viewHost.setTitle("Help");
        }
        showingHelp = true;
        listForm.show(mainView.form,
                         menuIndex);
    }

    public boolean showBack = false;
    public Command confirmCommand;
    public Command cancelCommand;
    public Item confirmItem;
    /**
     * Removes the other command pair before adding the chosen one, so the nav item carries only
     * Yes/No or only OK/Cancel.
     */
    public final void setupButtons(Command commandA, Item item, String prompt,
                                   boolean back, boolean confirm) {
        // second parameter is page to go back to if back command given
        this.showBack = back;
        confirmItem = item;
        if (confirm) {
            confirmCommand = Commands.YES;
            cancelCommand = Commands.NO;
            navItem.removeCommand(Commands.OK);
            navItem.removeCommand(Commands.CANCEL);
        } else {
            confirmCommand = Commands.OK;
            cancelCommand = Commands.CANCEL;
            navItem.removeCommand(Commands.YES);
            navItem.removeCommand(Commands.NO);
        }
        navItem.setDefaultCommand(confirmCommand);
        navItem.addCommand(cancelCommand);
        navItem.setText(prompt);
        mainView.selectTab(menuIndex);
        navForm.show(mainView.form, menuIndex);
    }

    public final void setPendingPage(final Item item) {
        pendingPage = item;
        pendingIndex = -1;
    }

    public void goBack() {
        if (null != previousPage) {
            RequestQueueThread.log("PageDisplay.goBack showing previous page.");
            previousPage.refresh();
        } else {
            RequestQueueThread.log("PageDisplay.goBack restoring menu.");
            mainView.showMainMenu();
        }
    }
                        
    public int minIndex = -1000;
    public int maxIndex = minIndex;
    /**
     * Records crumbForm so isMenuItem and dispatchCommand can recognise the crumb items.
     */
    public final int addCrumbs(ActionMenu menu, int index,
                               PageDisplay exclude) {
        crumbForm = menu;
        return addCrumbsRecursive(menu, index, exclude);
    }

    /**
     * Each page recurses with index+1, inserts its own crumb at its index, and stores the root's
     * final index as maxIndex. A chain C to B to A called on C with 0 puts Main Menu at 3, A at 2,
     * B at 1 and C at 0, and every page's maxIndex becomes 3. An excluded page still uses its
     * index but adds no crumb.
     */
    public final int addCrumbsRecursive(ActionMenu menu, int index,
                                        PageDisplay exclude) {
        int ret = index;
        if (null != previousPage) {
            // recurse back to the first member
            ret = previousPage.addCrumbsRecursive(menu, index + 1,
                                                  exclude);
        }
        else {
            // last item
            ret = index + 1;
            MenuItem mainMenu = new MenuItem("Main Menu", null,
                                             Strings.crumbStyle);
            mainMenu.setDefaultCommand(Commands.OPEN);
            mainMenu.addCommand(Commands.BACK);
            menu.insert(mainMenu, true, ret);
        }
        // The page text becomes the crumb title the first time one is needed.
        if (null == crumbTitle || crumbTitle.length() == 0) {
            crumbTitle = this.text;
        }
        MenuItem temp = new MenuItem(crumbTitle,
                                     null,
                                     Strings.crumbStyle);
        if (this != exclude) {
            temp.setDefaultCommand(Commands.OPEN);
            temp.addCommand(Commands.BACK);
            menu.insert(temp, true, index);
        }
        ret = maxIndex = ret;
        return maxIndex;
    }

    /**
     * index counts steps back along the chain: 0 redraws this page, each step hands index-1 to
     * previousPage, and stepping past the root shows the main menu.
     */
    public final void returnToCrumb(int index) {
        if (0 == index) {
            refresh();
        } else if (null != previousPage) {
            previousPage.returnToCrumb(index - 1);
        } else {
            RequestQueueThread.log("PageDisplay.returnToCrumb restoring menu.");
            mainView.showMainMenu();
        }
    }

    public static Image logoImage;

    /**
     * Must run before showMenuForm, which needs menuForm. Each Command becomes an item labelled
     * and triggered by that command, and the last item sends CLOSE_MENU, which dispatchCommand
     * answers with refresh.
     */
    public final void buildMenu(final ObjectList menuItems) {
        menuForm = new ActionMenu(2L);
        menuForm.owner = this;
        for (int i = 0; i < menuItems.count; ++i) {
            Command next = (Command)menuItems.get(i);
            TextItem item = new TextItem(null, next.getLabel());
            item.setDefaultCommand(next);
            menuForm.append(item);
        }
        TextItem item = new TextItem(null, "Close this Menu");
        item.setDefaultCommand(Commands.CLOSE_MENU);
        menuForm.append(item);
    }
    
    public final void showMenuForm() {
        menuForm.show(mainView.form, menuIndex);
    }

    /**
     * lastCommandTime is static, so this shifts the repeat window for every page.
     */
    public final void setLastCommandTime(long time) {
        lastCommandTime = time;
    }
}
