import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

/**
 * Stands in for the desktop sync peer: the PC program that the app's sync screen
 * (SyncPreferenceActivity) connects to. Both sides talk on port 1122, one text line per
 * connection, UTF-8.
 *
 * <pre>
 * java stubs/SyncPeer.java listen
 *     listens on port 1122 and prints every line it receives: the phone's "IP..." line, then the
 *     data (the ttbl XML), and the data again after each edit made in the app. Stop it (Ctrl-C)
 *     before the phone's SyncService starts listening on the same port of the same machine.
 * java stubs/SyncPeer.java send HOST [COMMAND ...]
 *     sends each COMMAND (or, without any, each line typed on standard input) to the phone's
 *     SyncService at HOST:1122, one connection per line. HOST is the phone's address
 *     (127.0.0.1 when the app runs on this machine).
 * </pre>
 *
 * Commands (fields joined by "_"; "æſðđ" stands for an empty comment or teacher list):
 * getTimetableData; &lt;createHomework&gt;_dueMillis_text_subjectIndex; &lt;deleteHomework&gt;_position;
 * &lt;editHomework&gt;_position_dueMillis_text_subjectIndex; &lt;createSubject&gt;_name_short_teachers("A;B;")_color;
 * &lt;editSubject&gt;_position_name_short_teachers_color; &lt;deleteSubject&gt;_index;
 * &lt;createExam&gt;_subjectIndex_dateMillis_comment_type; &lt;editExam&gt;_position_subjectIndex_dateMillis_comment;
 * &lt;deleteExam&gt;_position; &lt;deleteLesson&gt;_position; &lt;createExamType&gt;_type.
 */
public class SyncPeer
{
	private static final int PORT = 1122;

	public static void main(String[] args) throws IOException
	{
		if (args.length == 1 && args[0].equals("listen"))
		{
			listen();
		}
		else if (args.length >= 2 && args[0].equals("send"))
		{
			if (args.length == 2)
			{
				BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
				String line;
				while ((line = in.readLine()) != null)
				{
					send(args[1], line);
				}
			}
			for (int i = 2; i < args.length; i++)
			{
				send(args[1], args[i]);
			}
		}
		else
		{
			System.err.println("usage: java stubs/SyncPeer.java listen | send HOST [COMMAND ...]");
			System.exit(2);
		}
	}

	/** Each connection is read on a thread of its own, to its end. */
	private static void listen() throws IOException
	{
		ServerSocket server = new ServerSocket(PORT);
		System.out.println("listening on port " + PORT);
		while (true)
		{
			final Socket socket = server.accept();
			new Thread(new Runnable()
			{
				@Override
				public void run()
				{
					try
					{
						BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
						String line;
						while ((line = in.readLine()) != null)
						{
							System.out.println(line);
						}
						socket.close();
					}
					catch (IOException e)
					{
						System.err.println(e);
					}
				}
			}).start();
		}
	}

	private static void send(String host, String command) throws IOException
	{
		Socket socket = new Socket(host, PORT);
		PrintWriter out = new PrintWriter(new OutputStreamWriter(socket.getOutputStream(), StandardCharsets.UTF_8));
		out.println(command);
		out.flush();
		socket.close();
		System.out.println("sent " + command);
	}
}
