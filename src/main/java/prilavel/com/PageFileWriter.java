/*
 * Writes one page of text to a timestamped UTF-16 file in a folder on the device's file system.
 * save uses the stored base path, or finds or creates one through ensureFolder and canOpen when
 * none is stored. It then makes sure the base folder and Settings.bookFolder exist and calls
 * writePage; 0 means success and -1 failure. Every method reuses the one connection field,
 * opening, closing and reassigning it in turn. setPageData must supply the text and page number
 * before save.
 */
package prilavel.com;

import java.io.DataOutputStream;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.TimeZone;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.io.file.FileSystemRegistry;

public final class PageFileWriter {

	private MBook book;
	private int page;
	private String content;

	private FileConnection connection = null;

	public PageFileWriter(MBook book) {
		this.book = book;
	}

	public final void setPageData(String text, int pageNo) {
		content = text;
		page = pageNo;
	}

	public final byte save() {
		try {
			// ensureFolder runs only when no path is stored yet. Once it succeeds the path is
			// persisted, so later saves skip the search.
			if ((Settings.savePath.length() != 0) || ensureFolder()) {
				connection = null;
				connection = (FileConnection) Connector.open(Settings.savePath,
						Connector.READ_WRITE);

				// A missing base folder means the book folder cannot exist either, so both are
				// created before writing.
				if (!connection.exists()) {
					connection.mkdir();
					connection.close();

					connection = (FileConnection) Connector
							.open(new StringBuffer().append(Settings.savePath)
									.append("/").append(Settings.bookFolder)
									.append("/").toString(), Connector.READ_WRITE);
					connection.mkdir();
					connection.close();

					return writePage();
				}

				connection = (FileConnection) Connector
						.open(new StringBuffer().append(Settings.savePath)
								.append("/").append(Settings.bookFolder)
								.append("/").toString(), Connector.READ_WRITE);
				if (!connection.exists()) {
					connection.mkdir();
				}
				connection.close();

				return writePage();

			}
		} catch (Exception e) {
			e.printStackTrace();
			try {
				connection.close();
			} catch (Exception e1) {
				e1.printStackTrace();
			}
		}

		return -1;
	}

	private boolean ensureFolder() {
		boolean ok = true;
		String path = "";

		Enumeration listRoots = FileSystemRegistry.listRoots();
		while (listRoots.hasMoreElements()) {
			String next = (String) listRoots.nextElement();
			if (next.charAt(next.length() - 1) == '/') {
				path = next;
			}
		}

		try {
			String rootPath = new StringBuffer().append("file://localhost/")
					.append(path).toString();
			String savePath;

			// The model string is lowercased and stored back. The first vendor name tested tries
			// "other" before "others"; every other model tries them the other way round.
			Settings.phoneModel = Settings.phoneModel.toLowerCase();
			if (Settings.phoneModel.indexOf("sonyericsson") != -1) {
				savePath = new StringBuffer().append(rootPath).append("other")
						.toString();
				if (!canOpen(savePath)) {
					savePath = new StringBuffer().append(rootPath)
							.append("others").toString();
				}
			} else if (Settings.phoneModel.indexOf("nokia") != -1) {
				savePath = new StringBuffer().append(rootPath).append("others")
						.toString();
				if (!canOpen(savePath)) {
					savePath = new StringBuffer().append(rootPath)
							.append("other").toString();
				}
			} else {
				savePath = new StringBuffer().append(rootPath).append("others")
						.toString();
				if (!canOpen(savePath)) {
					savePath = new StringBuffer().append(rootPath)
							.append("other").toString();
				}
			}

			// When neither folder exists, "others" is created and used.
			if (!canOpen(savePath)) {
				connection = (FileConnection) Connector.open(
						new StringBuffer().append(rootPath).append("others")
								.toString(), Connector.READ_WRITE);
				savePath = new StringBuffer().append(rootPath).append("others")
						.toString();

				connection.mkdir();
				connection.close();
				connection = null;
			}

			Settings.savePath = savePath;
			book.SaveData();
		} catch (Exception e) {
			e.printStackTrace();
			ok = false;
			try {
				connection.close();
			} catch (Exception e1) {
				e1.printStackTrace();
			}
		}
		return ok;
	}

	/**
	 * Opens the path read-only and reports whether it exists; any exception counts as absent. The
	 * connection is closed and cleared either way.
	 */
	private boolean canOpen(String savePath) {
		boolean isAccessAllowed = false;
		try {
			connection = (FileConnection) Connector.open(savePath, Connector.READ);
			if ((connection != null) && (connection.exists()))
				isAccessAllowed = true;
			else
				isAccessAllowed = false;
		} catch (Exception e) {
			e.printStackTrace();
			isAccessAllowed = false;
		}

		try {
			connection.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		connection = null;
		return isAccessAllowed;
	}

	/**
	 * Prepends zeros until the text is two characters long: 7 gives "07", and 12 stays "12".
	 */
	private static String padNumber(int value, int width) {
		String result = Integer.toString(value);
		int length = result.length();
		for (int i = length; i < 2; i++) {
			result = new StringBuffer().append("0").append(result).toString();
		}

		return result;
	}

	private byte writePage() {
		DataOutputStream out = null;
		try {
			TimeZone zone = TimeZone.getTimeZone("GMT+3:30");
			Calendar cal = Calendar.getInstance();
			cal.setTimeZone(zone);
			cal.setTime(new Date());

			int year = cal.get(Calendar.YEAR);
			int month = cal.get(Calendar.MONTH) + 1;
			int day = cal.get(Calendar.DAY_OF_MONTH);

			// HOUR runs 0–11, so adding 12 for PM gives a 24-hour value: 3 PM becomes 15, and 12
			// PM (HOUR 0) becomes 12.
			int hour = cal.get(Calendar.HOUR);
			int minute = cal.get(Calendar.MINUTE);
			int second = cal.get(Calendar.SECOND);

			int amPm = cal.get(Calendar.AM_PM);
			if (amPm == Calendar.PM) {
				hour += 12;
			}

			if (minute >= 60) {
				minute -= 60;
				hour++;
			}
			if (hour >= 24)
				hour -= 24;

			// The file name pattern is Page<page>_YYYYMMDD-HHMMSS.txt under the book folder. An
			// existing file of that name is deleted and recreated.
			String date = new StringBuffer().append(year)
					.append(padNumber(month, 2)).append(padNumber(day, 2))
					.append("-").append(padNumber(hour, 2))
					.append(padNumber(minute, 2)).append(padNumber(second, 2))
					.toString();

			connection = (FileConnection) Connector.open(
					new StringBuffer().append(Settings.savePath).append("/")
							.append(Settings.bookFolder).append("/")
							.append("Page").append(page).append("_")
							.append(date).append(".txt").toString(), Connector.READ_WRITE);

			if (connection.exists())
				connection.delete();

			connection.create();

			// 0xFEFF byte order mark, then UTF-16 text
			out = connection.openDataOutputStream();
			out.writeShort(-257);
			// writeChars writes each char as two bytes, high byte first, which matches the order
			// mark.
			out.writeChars(content);
			out.close();

			connection.close();
			return 0;
		} catch (Exception e) {
			e.printStackTrace();
			try {
				connection.close();
				if (out != null)
					out.close();
			} catch (Exception e1) {
				e1.printStackTrace();
			}
		}
		return -1;
	}

}
