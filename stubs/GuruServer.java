/*
 * Stand-in for the Guru server, which is another program and can't be had here.
 * Start: java stubs/GuruServer.java [port]   (port 50010 by default; loopback only)
 * Answers "GET GuruTime" with the seconds since 1-Jan-1990 GMT from this machine's clock and ERR
 * for any other name; keeps the apps that REGISTER and prints each REGISTER and UNREGISTER.
 * Commands typed on standard input go to every registered app: top, exit, user CID, msg TEXT.
 */
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class GuruServer {
	/** 1-Jan-1990 GMT in Java milliseconds */
	private static final long EPOCH_MILLIS = 631152000000L;
	/** Registered apps: connection to app name */
	private static final Map<PrintWriter, String> _registered = new ConcurrentHashMap<PrintWriter, String>();

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 50010;
		ServerSocket server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
		System.out.println("Guru stand-in listening on localhost:" + port);
		Thread console = new Thread() {
			@Override
			public void run() {
				readConsole();
			}
		};
		console.setDaemon(true);
		console.start();
		while (true) {
			final Socket socket = server.accept();
			new Thread() {
				@Override
				public void run() {
					serve(socket);
				}
			}.start();
		}
	}

	private static void serve(Socket socket) {
		PrintWriter out = null;
		try {
			out = new PrintWriter(new OutputStreamWriter(socket.getOutputStream(), StandardCharsets.UTF_8), true);
			BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
			String line;
			while ((line = in.readLine()) != null) {
				if (line.equals("GET GuruTime")) {
					out.println("VAL " + (System.currentTimeMillis() - EPOCH_MILLIS) / 1000);
				} else if (line.startsWith("GET ")) {
					out.println("ERR unknown attribute " + line.substring(4));
				} else if (line.startsWith("REGISTER ")) {
					_registered.put(out, line.substring(9));
					System.out.println(line);
				} else if (line.equals("UNREGISTER") && _registered.containsKey(out)) {
					System.out.println("UNREGISTER " + _registered.remove(out));
				}
			}
		} catch (IOException e) {
		}
		if (out != null) {
			_registered.remove(out);
		}
	}

	private static void readConsole() {
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		try {
			String line;
			while ((line = in.readLine()) != null) {
				String[] cmd = line.trim().split(" ", 2);
				String msg;
				if (cmd[0].equals("top") || cmd[0].equals("exit")) {
					msg = cmd[0].toUpperCase();
				} else if ((cmd[0].equals("user") || cmd[0].equals("msg")) && cmd.length == 2) {
					msg = cmd[0].toUpperCase() + " " + cmd[1];
				} else {
					System.out.println("Commands: top, exit, user CID, msg TEXT");
					continue;
				}
				for (PrintWriter out : _registered.keySet()) {
					out.println(msg);
				}
				System.out.println("Sent " + msg + " to " + _registered.size() + " app(s)");
			}
		} catch (IOException e) {
		}
	}
}
