/**
 * A group of pages shown as one tab of the main view.
 */
public class MainViewBase {
	public MainView mainView;
	public int menuIndex;
	public PageDisplay currentPage;
	public PageDisplay startPage;

	public MainViewBase(MainView mv, int index, int flags) {
		mainView = mv;
		menuIndex = index;
	}

	public void setTitle(String title) {
		mainView.form.setTitle(title);
	}

	public void onShow() {
		// On the first show the start page is used. A group with neither page set can't be shown.
		if (currentPage == null) { currentPage = startPage; }
		currentPage.refresh();
	}
}
