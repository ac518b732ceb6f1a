import javax.microedition.lcdui.Command;

public final class RouteDirectionsPage extends PageDisplay implements ResultListener {
  private ActionMenu routeList;

  public RouteDirectionsPage(MainViewBase mc, PageDisplay parent_) {
    super(mc, parent_);
    initView();
  }

  private void initView() {
    routeList = new ActionMenu();
    routeList.defaultCommand = Commands.backCommand;
    routeList.clear();
    routeList.owner = this;
    showText("This shows directions to get from your start point to your end point.  You may have to scroll down to get the screen moving.");
  }

  public final void commandAction2(Command c, Item i) {
    super.commandAction2(c, i);
  }

  public final void onShow(MainView.Form form, int index) {
    routeList.show(form, index);
    restore();
  }

  private Location endLocation;

  /**
   * Must come before setStartLocation, which sends the request at once using this end point.
   */
  public final void setEndLocation(Location end) {
    endLocation = end;
  }

  public final void setStartLocation(Location start) {
    requestQueue.sendDirections(this, start, endLocation, true);
  }

  public final void onResult(ServerRequest request) {
    String serviceUrl = request.getBaseUrl();
    if (serviceUrl.startsWith("ROUTEINFO"))
      showRouteInfo(request);
  }

  private void showRouteInfo(ServerRequest request) {
    ScreenHost.setVisible(false);
    super.text = "";
    mainView.show(mainView.form);
    routeList.clear();
    addCrumbs(routeList, minIndex, this);
    // The list is emptied before parsing, so the page is rebuilt from scratch for each reply.
    crumbForm = routeList;

    String distText = null;
    String units = null;
    String timeText = null;

    int descLines = 0;
    DataMap info = null;
    DataList segments = null;
    DelimitedReader reader = null;

    if (request.jsonMode) {
      try {
        info = request.jsonResponse;
        double distance = info.getDouble("distance");
        distance = TextParser.round(distance, 2);
        distText = Double.toString(distance);

        units = info.getString("units");

        double time = info.getDouble("time");
        time = TextParser.round(time, 2);
        timeText = Double.toString(time);

        segments = info.getList("segments");

        descLines = segments.size();
      } catch (Throwable e) {
        RequestQueueThread.appendLog("RouteDirectionsPage.showRouteInfo JSON(1) exception: " + e.getMessage());
        // A failure in the summary fields stops here, before the page is shown.
        return;
      }
    } else {
      reader = request.reader;
      double distance = reader.nextDouble();
      distance = TextParser.round(distance, 2);
      distText = Double.toString(distance);

      units = reader.nextString();

      double time = reader.nextDouble();
      time = TextParser.round(time, 2);
      timeText = Double.toString(time);

      // In the delimited format the step count precedes five fields per step.
      descLines = reader.nextInt();
    }

    if ("miles".equals(units)) {
      units = "mi";
    }

    String text = "Total Distance: " + distText + " " + units;

    TextItem distItem = new TextItem(null, text, Strings.summaryStyle);
    // Focus starts on the distance summary.
    pendingPage = distItem;

    text = "Total Time: " + timeText + " min.";
    TextItem timeItem = new TextItem(null, text, Strings.summaryStyle);
    routeList.append(distItem);
    routeList.append(timeItem);

    // Steps are numbered from 1; the JSON list index is i - 1.
    for (int i = 1; i <= descLines; i++) {
      String desc = "";
      String segDist = "";

      if (segments != null) {
        try {
          DataMap segment = segments.getMap(i - 1);
          desc = segment.getString("seg_desc");
          segDist = segment.getString("seg_dist");
        } catch (Throwable e) {
          // A bad step is logged and shown with empty text and distance.
          RequestQueueThread.appendLog("RouteDirectionsPage.showRouteInfo JSON(2) exception: " + e.getMessage());
        }
      } else {
        desc = reader.nextString();
        segDist = reader.nextString();
        //The remaining three fields of a segment are skipped
        reader.nextString();
        reader.nextString();
        reader.nextString();
      }

      // Leading newlines are removed so each step starts with its text.
      while (desc.startsWith("\n")) {
        desc = desc.substring(1);
      }

      text = i + ": " + desc;
      // Every step but the last shows its distance, e.g. "2: Turn left (0.5 mi).".
      if (i != descLines) {
        text = text + " (" + segDist + " " + units + ").";
      } else {
        text = text + ".";
      }

      TextItem descItem = new MenuItem(text, null, Strings.stepStyle);
      routeList.append(descItem);
    }

    showPage(mainView.form, menuIndex);
    mainView.refreshScreen();
  }

  public final boolean ownsPage(Item i) {
    if (routeList != null) {
      // True when either the route list or the base class holds the item.
      if ((!routeList.contains(i)) && (!super.ownsPage(i))) {
        return false;
      }
      return true;
    }

    return super.ownsPage(i);
  }
}
