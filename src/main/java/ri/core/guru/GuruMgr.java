package ri.core.guru;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.swing.SwingUtilities;

import ri.core.guru.sm.GuruSystemMessage;
import ri.core.riri.RiriApp;

/**
 * A connection to a Guru at host:port, one text line at a time. GET is answered VAL or ERR;
 * TOP, EXIT, USER and MSG arrive unasked and go to the registered app on the event thread.
 */
public class GuruMgr {
	private static final String CLOSED = "ERR connection closed";
	private final PrintWriter _out;
	private final BlockingQueue<String> _answers = new LinkedBlockingQueue<String>();
	private volatile boolean _closed = false;
	private volatile RiriApp _app = null;

	GuruMgr(String hostPort) throws IOException {
		int i = hostPort.lastIndexOf(':');
		Socket socket = new Socket(hostPort.substring(0, i).trim(), Integer.parseInt(hostPort.substring(i + 1).trim()));
		_out = new PrintWriter(new OutputStreamWriter(socket.getOutputStream(), StandardCharsets.UTF_8), true);
		final BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
		Thread reader = new Thread("Guru " + hostPort) {
			@Override
			public void run() {
				readLines(in);
			}
		};
		reader.setDaemon(true);
		reader.start();
	}

	private void readLines(BufferedReader in) {
		try {
			String line;
			while ((line = in.readLine()) != null) {
				if (line.startsWith("VAL ") || line.startsWith("ERR")) {
					_answers.add(line);
				} else {
					dispatch(line);
				}
			}
		} catch (IOException e) {
		}
		_closed = true;
		_answers.add(CLOSED);
	}

	private void dispatch(final String line) {
		final RiriApp app = _app;
		if (app == null) {
			return;
		}
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				if (line.equals("TOP")) {
					app.ririZorderTop();
				} else if (line.equals("EXIT")) {
					app.ririExitApplication();
				} else if (line.startsWith("USER ")) {
					app.ririUserChanged(line.substring(5));
				} else if (line.startsWith("MSG ")) {
					app.receiveGuruSystemMessage(new GuruSystemMessage(line.substring(4)));
				}
			}
		});
	}

	/**
	 * Asks the Guru for an attribute.
	 * @throws IOException when the Guru answers ERR, or doesn't answer, or the connection is closed
	 */
	public synchronized GuruAttribute attributeQuery(String name) throws IOException {
		if (_closed) {
			throw new IOException(CLOSED);
		}
		_answers.clear();
		_out.println("GET " + name);
		String answer;
		try {
			answer = _answers.poll(5, TimeUnit.SECONDS);
		} catch (InterruptedException e) {
			throw new IOException(e);
		}
		if (answer == null) {
			throw new IOException("No answer from Guru");
		}
		if (!answer.startsWith("VAL ")) {
			throw new IOException(answer);
		}
		return new GuruAttribute(answer.substring(4));
	}

	void registerRiriApp(RiriApp app, String appName) {
		_app = app;
		_out.println("REGISTER " + appName);
	}

	/** Ends the app's registration with the Guru. */
	public void unregisterRiriApp(RiriApp app) {
		_app = null;
		_out.println("UNREGISTER");
	}
}
