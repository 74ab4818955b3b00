/*
 * Wraps one DatagramSocket for sending datagrams to a host and port and for receiving them. The
 * socket comes either from create, which binds it and applies SOCKET_TIMEOUT, or from setSocket.
 * Replies are read by sendSync, which waits for the next datagram, or by a background thread
 * started with startReceive that hands each datagram to the listener and reports timeouts and the
 * end of its loop as events. close stops that thread and closes the socket; a static slot lets one
 * instance be shared through setTmpUDP and getTmpUDP.
 */
package com.module;

import android.content.Context;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

public class UDP {
	
	int serial_num =0;

	public static final int EVENT_STOP_RECEIVE = 1;
	public static final int EVENT_SOCKE_TIMEOUT = 2;
	/**
	 * Read timeout in milliseconds applied by create; while idle, the receive thread raises
	 * EVENT_SOCKE_TIMEOUT each time it expires, e.g. every 3000 ms.
	 */
	public int SOCKET_TIMEOUT = 3000;
	DatagramSocket BCsocket = null;
	public boolean isRunning = false;
	volatile boolean isReceiving = false;
	Thread recv;
	Thread receiveThread;
	Context mContext;
	String mIp;
	static UDP tmpUDP;

	public int getPort(){	
		if(BCsocket == null){
			return -1;
		}
		else{
			return BCsocket.getLocalPort();
		}
	}

	public UDP(Context context) {
		this.mContext = context;
	}

	public UDP(Context context, int soTimeout) {
		this.mContext = context;
		SOCKET_TIMEOUT = soTimeout;
	}
	
	OnUdpReceiveListener mUdpListener;

	public interface OnUdpReceiveListener {
		public void onReceive(byte[] key);
		public void onEvent(int event);
	}

	public void setUDPListener(OnUdpReceiveListener listener) {
		this.mUdpListener = listener;
	}

	public static void setTmpUDP(UDP udp) {
		tmpUDP = udp;
	}

	public static UDP getTmpUDP() {
		return tmpUDP;
	}

	/**
	 * Does nothing before a socket exists, and a later create resets the timeout to
	 * SOCKET_TIMEOUT.
	 */
	public void setSocketTimeout(int TimeOutMs) throws SocketException {
		if (BCsocket != null)
			BCsocket.setSoTimeout(TimeOutMs);
	}

	public boolean isConnect() {
		return isRunning;
	}

	/**
	 * The given socket is used as is, without applying SOCKET_TIMEOUT.
	 */
	public void setSocket(DatagramSocket socket) {
		BCsocket = socket;
		isRunning = true;
	}

	/**
	 * An existing open socket is reused, and the port argument is then ignored; only the timeout
	 * and flags are reapplied. One that close() has closed is replaced.
	 */
	public boolean create(int port) {
		try {
			if (BCsocket == null || BCsocket.isClosed())
				BCsocket = new DatagramSocket(port);
			BCsocket.setSoTimeout(SOCKET_TIMEOUT);
			isRunning = true;
			isReceiving = false;
			return true;
		} catch (SocketException e) {
			e.printStackTrace();
			return false;
		}
	}

	public boolean create() {
		try {
			if (BCsocket == null || BCsocket.isClosed())
				BCsocket = new DatagramSocket();
			BCsocket.setSoTimeout(SOCKET_TIMEOUT);
			isRunning = true;
			isReceiving = false;
			return true;
		} catch (SocketException e) {

			e.printStackTrace();
			return false;
		}
	}

	/**
	 * Returns silently without a socket; the host name is resolved on every call.
	 */
	public void send(String ip, int port, byte[] bArray) throws UnknownHostException, IOException {

		if (BCsocket == null)
			return;
		DatagramPacket p = new DatagramPacket(bArray, bArray.length,
				InetAddress.getByName(ip), port);
		BCsocket.send(p);
		
	}

	/**
	 * Returns the next datagram from any sender, not only the addressed host. It throws
	 * SocketTimeoutException when nothing arrives within the timeout, and competes with the
	 * receive thread for datagrams while that thread runs.
	 */
	public byte[] sendSync(String ip, int port, byte[] bArray) throws UnknownHostException, IOException {

		if (BCsocket == null)
			return null;
		DatagramPacket p = new DatagramPacket(bArray, bArray.length, InetAddress.getByName(ip), port);
		BCsocket.send(p);
		byte recv_Buff[] = new byte[10240];
		DatagramPacket packet = new DatagramPacket(recv_Buff,recv_Buff.length);
		BCsocket.receive(packet);
		byte tmp[] = packet.getData();
		// The copy keeps only the received length, so the result is exactly the datagram's size.
		byte data[] = new byte[packet.getLength()];
		System.arraycopy(tmp, 0, data, 0, packet.getLength());
		return data;

	}

	public void close() {
		stopRecv();
		isRunning = false;
		if (BCsocket != null) {
			// Closing also makes a receive blocked on this socket throw, so the receive thread can
			// leave its loop.
			BCsocket.close();
		}	
	}
	
	public void stopReceive() {
		stopRecv();
	}

	public void startReceive() {
		if (isReceiving) {
			return;
		}
		startRecv();
	}
	/**
	 * Clearing the flag ends the loop once the receive in progress returns or times out, so the
	 * thread may run up to SOCKET_TIMEOUT longer.
	 */
	private void stopRecv() {
		if (isReceiving) {
			isReceiving = false;
			receiveThread.interrupt();
			receiveThread = null;
		}}

	private void startRecv() {
		isReceiving = true;
		receiveThread = new Thread(){
			@Override
			public void run() {
				// The buffer is reused, but each datagram is copied to a new array, so the
				// listener may keep it.
				byte recv_Buff[] = new byte[1536];

				while (isReceiving) {
					try {
						// Ends the thread without sending the stop event.
						if(BCsocket == null)
							return ;
					final DatagramPacket packet = new DatagramPacket(recv_Buff,
							recv_Buff.length);

					BCsocket.receive(packet);
					byte tmp[] = packet.getData();
					byte data[] = new byte[packet.getLength()];
					System.arraycopy(tmp, 0, data, 0, packet.getLength());

					if (mUdpListener != null) {

						mUdpListener.onReceive(data);
					}
					} catch(SocketTimeoutException e){
						if (mUdpListener != null) {
							mUdpListener.onEvent(EVENT_SOCKE_TIMEOUT);
						}
					} catch(OutOfMemoryError e){
						recv = null;
						recv_Buff = null;
					} catch (IOException e) {
					}
				}
				// Runs on the receive thread once the loop ends.
				if (mUdpListener != null) {
					mUdpListener.onEvent(EVENT_STOP_RECEIVE);
				}
			}
		};
		receiveThread.setName("HBListenThread");
		receiveThread.start();
	}

	private boolean WaitForThreadStop(Thread mThread)
	{
		if(mThread==null) return true;
		mThread.interrupt();
		for(int i=0;i<2;i++)
		{
			if(!mThread.isAlive()) return true;
			else
			{
				try{Thread.sleep(20);} catch (InterruptedException e){e.printStackTrace();}
			}
		}
		if(mThread.isAlive())
		{
			try
			{
				mThread.stop();
				return true;
			}
			catch(Exception e){return false;}
		}
		return false;
	}

}
