// Stand-in for the native SIP stack com.calmevik.dorrerel.sua.Pjsua (a pjsua front): no SIP and no RTP.
// Registration, calls and messages go as tab-separated text lines over one TCP connection to the SIP peer
// stand-in (stubs/server .../sip/SipPeer) at the "host:port" the app picked. Lines, app -> peer:
//   REGISTER uid token phone | UNREGISTER | CALL callId to hdrJson | ANSWER callId code | BYE callId
//   MESSAGE msgId to base64Body hdrJson
// peer -> app:
//   REG code | STATE callId state | INCOMING callId from displayName | STATUS msgId to status scode
//   MESSAGE from to base64Body timeSec
// Results come back through the app's pjsuaCallBack on the connection's reader thread; the call audio is
// routed with MyAudioMng as the native stack does (no voice is carried).
package com.calmevik.dorrerel.sua;

import android.app.Application;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.ToneGenerator;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class Pjsua {
	public static boolean speakerOnFlag = false;
	static boolean micMute = false;
	static int networkType = 0;

	private Application ctx;
	private pjsuaCallBack cb;
	private final ExecutorService sender = Executors.newSingleThreadExecutor(new ThreadFactory() {
		public Thread newThread(Runnable r) {
			Thread t = new Thread(r, "pjsua-send");
			t.setDaemon(true);
			return t;
		}
	});
	private Link link;
	private boolean registered;
	private String uid, token, server, phone;
	private String callId, incomingId;
	private boolean inCall;
	private int seq;
	private final Map<String, String> pending = new HashMap<String, String>();
	private MediaPlayer player;
	private ToneGenerator tone;

	public boolean Init(Application ctx, pjsuaCallBack cb, String userAgent, StringBuilder deviceInfo, int logLevel,
			boolean fileDebug) {
		this.ctx = ctx;
		this.cb = cb;
		MyAudioMng.Init(ctx);
		return true;
	}

	public synchronized void Uninit() {
		userDelQuietly();
		cb = null;
	}

	/** 0 sent, -2 bad arguments, -3 not initialised; the result comes as onRegisterStateNotify. */
	public synchronized int userLogin(String userid, String pwd, String hostPort, String phoneNum) {
		if (cb == null) {
			return -3;
		}
		final int port;
		try {
			port = Integer.parseInt(hostPort.substring(hostPort.lastIndexOf(':') + 1).trim());
		} catch (RuntimeException e) {
			return -2;
		}
		if (empty(userid) || empty(pwd) || hostPort.indexOf(':') < 1 || port < 0 || port > 65535) {
			return -2;
		}
		userDelQuietly();
		uid = userid;
		token = pwd;
		server = hostPort;
		phone = phoneNum == null ? "" : phoneNum;
		final Link l = new Link();
		link = l;
		final String host = hostPort.substring(0, hostPort.lastIndexOf(':'));
		final String reg = line("REGISTER", uid, token, phone);
		sender.execute(new Runnable() {
			public void run() {
				try {
					// The stand-in reaches only this machine; any other server counts as unreachable.
					InetAddress address = InetAddress.getByName(host);
					if (!address.isLoopbackAddress()) {
						throw new IOException("not loopback: " + host);
					}
					l.socket.connect(new InetSocketAddress(address, port), 5000);
					l.out = new OutputStreamWriter(l.socket.getOutputStream(), "UTF-8");
					l.out.write(reg);
					l.out.flush();
					l.start();
				} catch (IOException e) {
					if (!l.closed) {
						l.close();
						cb.onRegisterStateNotify(408);
					}
				}
			}
		});
		return 0;
	}

	public synchronized int userLogout() {
		if (cb == null) {
			return -3;
		}
		send("UNREGISTER");
		userDelQuietly();
		return 0;
	}

	/** Drops the registration without a callback. */
	public synchronized int userDelQuietly() {
		if (link != null) {
			link.close();
		}
		link = null;
		registered = false;
		callId = null;
		incomingId = null;
		return 0;
	}

	public synchronized boolean isUserRegistered() {
		return registered;
	}

	public synchronized boolean isEngagedInCall() {
		return inCall;
	}

	public int makeCall(String userId) {
		return makeCall2(userId, "");
	}

	/** 0 when the call went out; the call states follow through onCallStateNotify. */
	public synchronized int makeCall2(String userId, String hdrJson) {
		if (!registered || empty(userId) || callId != null) {
			return -1;
		}
		callId = "c" + (++seq) + "-" + uid;
		send(line("CALL", callId, userId, hdrJson == null ? "" : hdrJson));
		return 0;
	}

	/** 200 accepts the incoming call, 486 rejects it, 0 does nothing. */
	public synchronized int answerCall(int code) {
		if (code == 0 || incomingId == null) {
			return 0;
		}
		send(line("ANSWER", incomingId, String.valueOf(code)));
		if (code == 200) {
			callId = incomingId;
		}
		incomingId = null;
		return 0;
	}

	public synchronized int endCall() {
		String id = callId != null ? callId : incomingId;
		if (id != null) {
			send(line("BYE", id));
		}
		callId = null;
		incomingId = null;
		endAudio();
		return 0;
	}

	public void pauseCall() {
	}

	public void resumeCall() {
	}

	/** Sends a SIP MESSAGE; its delivery comes as onMessageStatus with the same body. */
	public synchronized int sendMessageEx(String body, String receiverId, String hdrJson) {
		if (link == null || empty(receiverId)) {
			return -1;
		}
		String id = "m" + (++seq) + "-" + uid;
		pending.put(id, body);
		send(line("MESSAGE", id, receiverId, body, hdrJson == null ? "" : hdrJson));
		return 0;
	}

	public synchronized void playCallNoticeSound(int rawResId, boolean loop) {
		stopAllCallNoticeSound();
		player = MediaPlayer.create(ctx, rawResId);
		if (player != null) {
			player.setLooping(loop);
			player.start();
		}
	}

	/** Named notices ("no_connect") are a short failure tone. */
	public synchronized void playCallNoticeSound(String name, boolean loop) {
		stopAllCallNoticeSound();
		tone = new ToneGenerator(AudioManager.STREAM_VOICE_CALL, 80);
		tone.startTone(ToneGenerator.TONE_SUP_ERROR, 1000);
	}

	public synchronized void stopAllCallNoticeSound() {
		if (player != null) {
			player.release();
			player = null;
		}
		if (tone != null) {
			tone.release();
			tone = null;
		}
	}

	/** A new network: register again with the last user. */
	public synchronized void onIPChanged(int netType) {
		networkType = netType;
		if (netType != 0 && link != null) {
			userLogin(uid, token, server, phone);
		}
	}

	public void checkNetworkConnections(int netType) {
		networkType = netType;
	}

	public void appDidEnterBackgroudNotify() {
	}

	public void appDidEnterForegroudNotify(int netType) {
		networkType = netType;
	}

	public void ReSetSoundParam() {
	}

	public void setRecordParam() {
	}

	public void setPlayParam() {
	}

	public static void setNetworkType(int type) {
		networkType = type;
	}

	public static void setSpeakerOn(boolean on) {
		MyAudioMng.setSpeakerOn(on);
	}

	public static void setMicMute(boolean mute) {
		micMute = mute;
		if (MyAudioMng.m_am != null) {
			MyAudioMng.m_am.setMicrophoneMute(mute);
		}
	}

	private void send(final String text) {
		final Link l = link;
		if (l == null) {
			return;
		}
		sender.execute(new Runnable() {
			public void run() {
				try {
					if (l.out != null && !l.closed) {
						l.out.write(text.endsWith("\n") ? text : text + "\n");
						l.out.flush();
					}
				} catch (IOException e) {
					l.close();
				}
			}
		});
	}

	private void endAudio() {
		if (inCall) {
			inCall = false;
			MyAudioMng.resetAudioMode();
		}
	}

	/** One line from the peer; runs on the reader thread of the current connection. */
	private void onLine(Link l, String[] f) {
		pjsuaCallBack back;
		synchronized (this) {
			if (l != link || cb == null) {
				return;
			}
			back = cb;
		}
		String cmd = f[0];
		if ("REG".equals(cmd)) {
			int code = Integer.parseInt(f[1]);
			synchronized (this) {
				registered = code == 200;
			}
			back.onRegisterStateNotify(code);
		} else if ("STATE".equals(cmd)) {
			int state = Integer.parseInt(f[2]);
			synchronized (this) {
				if (!f[1].equals(callId)) {
					return;
				}
				if (state == 9) {
					inCall = true;
					MyAudioMng.setAudioMode(AudioManager.MODE_IN_CALL);
				} else if (state == 3 || state == 4 || state == 5 || state == 6 || state == 8 || state == 10
						|| state == 11) {
					callId = null;
					endAudio();
				}
			}
			back.onCallStateNotify(state, "");
		} else if ("INCOMING".equals(cmd)) {
			synchronized (this) {
				incomingId = f[1];
			}
			back.onIncomingCallNotify(f[2], f.length > 3 ? f[3] : "", f[1], f[2], "");
		} else if ("STATUS".equals(cmd)) {
			String body;
			synchronized (this) {
				body = pending.remove(f[1]);
			}
			back.onMessageStatus(f[1], f[2], body, Integer.parseInt(f[3]), Integer.parseInt(f[4]));
		} else if ("MESSAGE".equals(cmd)) {
			back.onMessageRecieved(f[1], f[2], f[3], f[4]);
		}
	}

	/** The connection ended without userDelQuietly: the registration is lost. */
	private void onClosed(Link l) {
		pjsuaCallBack back;
		synchronized (this) {
			if (l != link || !registered || cb == null) {
				return;
			}
			registered = false;
			back = cb;
		}
		back.onRegisterStateNotify(503);
	}

	private static String line(String... fields) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < fields.length; i++) {
			if (i > 0) {
				sb.append('\t');
			}
			sb.append(fields[i].replace('\t', ' ').replace('\n', ' '));
		}
		return sb.append('\n').toString();
	}

	private static boolean empty(String s) {
		return s == null || s.length() == 0;
	}

	private class Link extends Thread {
		final Socket socket = new Socket();
		Writer out;
		volatile boolean closed;

		Link() {
			setDaemon(true);
		}

		void close() {
			closed = true;
			try {
				socket.close();
			} catch (IOException e) {
			}
		}

		@Override
		public void run() {
			try {
				BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), "UTF-8"));
				String s;
				while ((s = in.readLine()) != null) {
					onLine(this, s.split("\t", -1));
				}
			} catch (IOException e) {
			}
			if (!closed) {
				close();
				onClosed(this);
			}
		}
	}
}
