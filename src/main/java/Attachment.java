public final class Attachment {
	public String mimeType;
	public String url;

	/**
	 * Read an attachment record from the delimited stream:
	 * mimeType,url,name,size
	 */
	public static Attachment readAttachment(DelimitedReader dr) {
		// Fields arrive in the fixed order mimeType, url, name, size; running out before any of
		// them returns null, never a partial attachment.
		if (!dr.hasNext()) return null;
		String mimeType = dr.nextString();
		if (!dr.hasNext()) return null;
		String url = dr.nextString();
		if (!dr.hasNext()) return null;
		// name is read but not kept
		dr.nextString();
		if (!dr.hasNext()) return null;
		String size = dr.nextString();
		// size is only checked for being numeric
		try {
			// Non-numeric sizes and sizes beyond int range both drop the whole record, though the
			// value itself is never stored.
			Integer.parseInt(size);
		} catch (Exception e) {
			return null;
		}

		final Attachment a = new Attachment();
		a.mimeType = mimeType;
		a.url = url;

		// An empty url yields null even when all four fields were present.
		return a.url.length() > 0 ? a : null;
	}

	public static Attachment fromProperties(DataMap m) throws DataException {
		if (!m.has("mime_type")) return null;
		String mimeType = m.getString("mime_type");
		if (!m.has("url")) return null;
		String url = m.getString("url");
		if (!m.has("name")) return null;
		m.getString("name");
		if (!m.has("size")) return null;
		m.getInt("size");

		final Attachment a = new Attachment();
		a.mimeType = mimeType;
		a.url = url;

		return a.url.length() > 0 ? a : null;
	}

	public final String getMediaType() {
		// E.g. "application/pdf" -> "application", "text/plain" -> "text", "text" -> "text"
		final int slash = mimeType.indexOf("/");
		return slash < 0 ? mimeType : mimeType.substring(0, slash);
	}
}
