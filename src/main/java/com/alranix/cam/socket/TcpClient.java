package com.alranix.cam.socket;

import android.util.Log;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.channels.NotYetConnectedException;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.channels.SocketChannel;
import java.nio.channels.spi.SelectorProvider;
import java.util.Iterator;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * Selector loop for one non-blocking connection. Any thread may call send(), but writes, reads and
 * all listener callbacks happen on the thread running run().
 */
public class TcpClient implements Runnable {

	private String host;

	private int port;

	private int idleTimeout;

	private SocketChannel channel = null;

	private Selector selector;

	private ByteBuffer readBuffer = ByteBuffer.allocate(1024*8);

	private boolean running;

	private LinkedBlockingQueue sendQueue = new LinkedBlockingQueue();

	private SocketCallback listener;

	public TcpClient(String host, int port) {
		this.host = host;
		this.port = port;
	}

	private void readChannel(SelectionKey key) {
		int numRead = 0;
		SocketChannel socketChannel = (SocketChannel) key.channel();
		// The read always starts at index 0. The listener gets the backing array itself, so it
		// must use the bytes before the next read overwrites them.
		readBuffer.clear();
		try {
			numRead = socketChannel.read(readBuffer);
		} catch (NotYetConnectedException e) {
			e.printStackTrace();
		} catch (IOException e1) {
			e1.printStackTrace();
			// a reset or broken link is closed like a stream the peer ended
			numRead = -1;
		}
		// -1 means the peer closed the stream or the read failed. Clearing running ends the loop after
		// this pass, and run() then reports onClosed.
		if (numRead == -1) {
			try {
				key.cancel();
				socketChannel.close();
				this.running = false;
			} catch (IOException e) {
				e.printStackTrace();
			}
		} else {
			// If the channel was not yet connected, numRead is still 0, so the listener can be called
			// with len 0.
			notifyData(readBuffer.array(), numRead);
			key.interestOps(SelectionKey.OP_READ);
		}
	}

	private void notifyData(byte[] data, int len) {
		if (listener != null) {
			listener.onData(data, len);
		}
	}

	/**
	 * Runs on the loop thread. While the channel is not connected, queued data is discarded rather
	 * than held.
	 */
	private void flushQueue() {
		if (channel.isConnected()) {
			while (!sendQueue.isEmpty()) {
				ByteBuffer buffer = ByteBuffer.wrap((byte[]) sendQueue.poll());
				try {
					while (buffer.hasRemaining()) {
						channel.write(buffer);
					}
				} catch (IOException e) {
					e.printStackTrace();
					// A failed write stops the loop and reports -3, once. Data still queued is
					// cleared.
					this.running = false;
					sendQueue.clear();
					// send failed
					notifyError(-3);
					break;
				}
			}
		} else {
			sendQueue.clear();
		}
	}

	private void notifyError(int type) {
		if (listener != null) {
			listener.onError(type);
		}
	}

	/**
	 * Completes the non-blocking connect started in openConnection.
	 */
	private void handleConnect(SelectionKey key) {
		SocketChannel socketChannel = (SocketChannel) key.channel();
		if (socketChannel.isConnectionPending()) {
			try {
				socketChannel.finishConnect();
			} catch (IOException e) {
				e.printStackTrace();
				// connect refused: end the loop, and run() reports onClosed
				this.running = false;
				return;
			}
			if (this.listener != null) {
				this.listener.onConnected();
			}
		}
	}

	private void openConnection() {
		try {
			channel = SocketChannel.open();
			channel.configureBlocking(false);
			selector = SelectorProvider.provider().openSelector();
			// Registration comes before connect so the first select() sees the connect completion.
			channel.register(selector, SelectionKey.OP_CONNECT | SelectionKey.OP_READ);
			channel.connect(new InetSocketAddress(host, port));
		} catch (IOException e) {
			e.printStackTrace();
			if (channel != null) {
				try {
					channel.close();
				} catch (IOException e1) {
					e1.printStackTrace();
				}
			}
			channel = null;
			this.running = false;
			// connect failed
			notifyError(-1);
		}
	}

	/**
	 * Only flags the loop to stop. The selector is woken only when data is queued; otherwise the
	 * loop ends when select() next returns.
	 */
	public void disconnect() {
		if (channel != null) {
			if (channel.isConnected()) {
				if (sendQueue.size() > 0) {
					selector.wakeup();
				}
			} else {
				try {
					channel.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		this.running = false;
	}

	public void setIdleTimeout(int timeout) {
		this.idleTimeout = timeout;
	}

	public void setListener(SocketCallback listener) {
		this.listener = listener;
	}

	/**
	 * Data is accepted only while running. The wakeup unblocks select() so flushQueue runs
	 * promptly. Before openConnection has made the selector, there is no select() to wake.
	 */
	public void send(byte[] data) {
		if (this.running) {
			sendQueue.offer(data);
			if (selector != null) {
				selector.wakeup();
			}
		}
	}

	@Override
	public void run() {
		// 设置线程优先级
		android.os.Process.setThreadPriority(-20);
		this.running = true;
		SelectionKey key;
		openConnection();
		Iterator it = null;
		// Idle timing is in whole seconds.
		long lastTime = System.currentTimeMillis() / 1000;
		long currentTime;
		Log.e("thread :", " start " + this.running);
		while (this.running) {
			try {
				selector.select();
			} catch (IOException e1) {
				e1.printStackTrace();
				// selector failed
				notifyError(-2);
			}
			currentTime = System.currentTimeMillis() / 1000;
			// select() has no timeout, so idle is checked only when the selector wakes. Example:
			// lastTime 100, idleTimeout 5, wake at 106 gives onIdle and lastTime becomes 106.
			if (currentTime > lastTime + idleTimeout) {
				if (this.listener != null) {
					this.listener.onIdle();
				}
			} else {
				// the reference time only moves on once the idle period has elapsed
				currentTime = lastTime;
			}
			flushQueue();
			it = selector.selectedKeys().iterator();
			while (it.hasNext()) {
				key = (SelectionKey) it.next();
				it.remove();
				if (key.isValid()) {
					if (key.isConnectable()) {
						handleConnect(key);
					} else if (key.isReadable()) {
						readChannel(key);
					} else if (key.isWritable()) {
						// pending writes are sent by flushQueue()
					}
				}
			}
			lastTime = currentTime;
		}
		Log.e("thread :", "end thread " + " queue size :" + sendQueue.size());
		// Queued data gets one last flush before the channel closes.
		if (channel != null) {
			flushQueue();
			try {
				channel.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		if (selector != null) {
			try {
				selector.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		sendQueue.clear();
		readBuffer.clear();
		channel = null;
		// onClosed is sent whenever the loop ends, including after a failed connect.
		if (this.listener != null) {
			this.listener.onClosed();
		}
	}
}
