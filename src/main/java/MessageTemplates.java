/**
 * Message texts with numbered place holders {0}, {1}, ...
 */
public final class MessageTemplates {
	private static final String[] templates = {
		"Enter a short profile here. Other {0} users see it when they look you up.",
		"Application version: {0}\nBuild: {2}, {1}\nDevice ID: {3}",
		"<b>{0}</b>Select \"I'm @\" to set your location, \"Find Places\" to search near it, \"My Radar\" for the alerts on your favorites, \"My Account\" to log in, or \"Settings\" and \"About\"."
	};

	private MessageTemplates() {}

	public static String format(int id, String[] args) {
		String s = templates[id];
		StringBuffer sb = new StringBuffer();
		int start;
		// Each pass copies the text before the next brace, then the argument whose index sits
		// between the braces; template 1 with a, b, c, d gives "Build: c, b". Every brace needs a
		// closing brace and an index inside args.
		while ((start = s.indexOf('{')) > -1) {
			int end = s.indexOf('}', start);
			sb.append(s.substring(0, start)).append(args[Integer.parseInt(s.substring(start + 1, end))]);
			s = s.substring(end + 1);
		}
		return sb.append(s).toString();
	}
}
