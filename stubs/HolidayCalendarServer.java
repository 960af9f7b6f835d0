/*
 * Stands in for the iCal server of school holidays (www.schulferien.org) that the holiday import of
 * HolidayFragment reads: it answers GET .../Ferien_<State>_<year>.ics, asked in proxy form (the full URL in the
 * request line), with a calendar of that state's holidays that begin in that year.
 *
 * Plain Java, no Android:  java stubs/HolidayCalendarServer.java <port> <holidays file>
 * Port 0 takes a free port; the first line printed names the port. Point the app's JVM at the server with
 * -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=<port>; the app's URL stays as it is.
 *
 * The holidays file (UTF-8, read anew for each request) holds one holiday a line:
 *   <State>;<name of two or more words>;<first day yyyyMMdd>;<last day yyyyMMdd>
 *   e.g. Bayern;Herbstferien Bayern 2015;20151102;20151106
 * State names as in the file names: Bayern, Nordrhein_Westfalen, Baden_Wuerttemberg, ...
 * Each holiday becomes a VEVENT laid out as the importer reads it: counted from BEGIN:VEVENT, lines 1 to 3 are
 * UID, DTSTAMP and TRANSP, line 4 SUMMARY, line 5 DTSTART;VALUE=DATE, line 6 DTEND;VALUE=DATE, the day after the
 * last day (iCal's end is exclusive). Other paths get 404.
 */

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.Date;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class HolidayCalendarServer
{
	private static final Pattern FILE = Pattern.compile("Ferien_(.+)_(\\d{4})\\.ics");

	public static void main(String[] args) throws IOException
	{
		if (args.length != 2)
		{
			System.err.println("usage: java stubs/HolidayCalendarServer.java <port> <holidays file>");
			System.exit(2);
		}
		File holidays = new File(args[1]);
		ServerSocket server = new ServerSocket(Integer.parseInt(args[0]));
		System.out.println("HolidayCalendarServer listening on port " + server.getLocalPort());
		System.out.flush();
		while (true)
		{
			Socket socket = server.accept();
			try
			{
				answer(socket, holidays);
			}
			catch (IOException e)
			{
				System.err.println(e);
			}
			finally
			{
				socket.close();
			}
		}
	}

	private static void answer(Socket socket, File holidays) throws IOException
	{
		BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.ISO_8859_1));
		String requestLine = in.readLine();
		String header = requestLine;
		while (header != null && header.length() > 0)
			header = in.readLine();
		System.out.println(requestLine);

		String[] parts = requestLine == null ? new String[0] : requestLine.split(" ");
		String target = parts.length > 1 ? parts[1] : "";
		Matcher m = FILE.matcher(target.substring(target.lastIndexOf('/') + 1));
		OutputStream out = socket.getOutputStream();
		if (parts.length < 2 || !parts[0].equals("GET") || !m.matches())
		{
			out.write("HTTP/1.1 404 Not Found\r\nContent-Length: 0\r\nConnection: close\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
			out.flush();
			return;
		}
		byte[] body = calendar(holidays, m.group(1), m.group(2)).getBytes(StandardCharsets.UTF_8);
		out.write(("HTTP/1.1 200 OK\r\nContent-Type: text/calendar; charset=utf-8\r\nContent-Length: " + body.length
				+ "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
		out.write(body);
		out.flush();
	}

	/** The calendar of the state's holidays whose first day falls in the year. */
	private static String calendar(File holidays, String state, String year) throws IOException
	{
		SimpleDateFormat stampFormat = new SimpleDateFormat("yyyyMMdd'T'HHmmss'Z'");
		stampFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
		String stamp = stampFormat.format(new Date());
		StringBuilder ics = new StringBuilder("BEGIN:VCALENDAR\r\nVERSION:2.0\r\nPRODID:-//HolidayCalendarServer//stand-in//DE\r\n");
		int n = 0;
		for (String line : Files.readAllLines(holidays.toPath(), StandardCharsets.UTF_8))
		{
			String[] f = line.split(";");
			if (f.length != 4 || !f[0].trim().equals(state) || !f[2].trim().startsWith(year))
				continue;
			LocalDate first = LocalDate.parse(f[2].trim(), DateTimeFormatter.BASIC_ISO_DATE);
			LocalDate end = LocalDate.parse(f[3].trim(), DateTimeFormatter.BASIC_ISO_DATE).plusDays(1);
			ics.append("BEGIN:VEVENT\r\n")
					.append("UID:Ferien_").append(state).append('_').append(year).append('_').append(++n).append("\r\n")
					.append("DTSTAMP:").append(stamp).append("\r\n")
					.append("TRANSP:TRANSPARENT\r\n")
					.append("SUMMARY:").append(f[1].trim()).append("\r\n")
					.append("DTSTART;VALUE=DATE:").append(first.format(DateTimeFormatter.BASIC_ISO_DATE)).append("\r\n")
					.append("DTEND;VALUE=DATE:").append(end.format(DateTimeFormatter.BASIC_ISO_DATE)).append("\r\n")
					.append("END:VEVENT\r\n");
		}
		return ics.append("END:VCALENDAR\r\n").toString();
	}
}
