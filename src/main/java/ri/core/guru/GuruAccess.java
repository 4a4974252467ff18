package ri.core.guru;

import java.io.IOException;

import ri.core.riri.RiriApp;

/** Opens connections to Guru servers and keeps the one that the app is registered on. */
public class GuruAccess {
	/** The local Guru, first in GuruTimenow's list */
	private static final String LOCAL_GURU = "localhost:50010";
	private static GuruMgr _instance = null;

	/** The local Guru that hookupAndRegister registered with, or null */
	public static GuruMgr instance() {
		return _instance;
	}

	/**
	 * A new connection to the Guru at host:port.
	 * @throws IOException when it can't connect
	 */
	public static GuruMgr instance(String hostPort) throws IOException {
		return new GuruMgr(hostPort);
	}

	/**
	 * Connects to the local Guru and registers app with it under appName.
	 * @param flag false at every call
	 * @return the connection, kept for instance(); null when no local Guru answers
	 */
	public static GuruMgr hookupAndRegister(RiriApp app, String appName, boolean flag) {
		try {
			GuruMgr mgr = new GuruMgr(LOCAL_GURU);
			mgr.registerRiriApp(app, appName);
			_instance = mgr;
			return mgr;
		} catch (IOException e) {
			return null;
		}
	}
}
