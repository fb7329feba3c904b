/*
 * Thread that opens one TCP connection with Apache MINA, sends a single text line and waits until
 * the session closes. Session events and replies go to the supplied handler. On any failure the
 * connector is disposed and the handler's exceptionCaught receives a bare Throwable. The
 * constructor sets every field that run needs, and run is meant to be started once as a thread.
 */
package app.common;

import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.util.concurrent.Executors;

import org.apache.mina.core.filterchain.DefaultIoFilterChainBuilder;
import org.apache.mina.core.future.ConnectFuture;
import org.apache.mina.core.service.IoHandlerAdapter;
import org.apache.mina.core.session.IoSession;
import org.apache.mina.filter.codec.ProtocolCodecFilter;
import org.apache.mina.filter.codec.textline.LineDelimiter;
import org.apache.mina.filter.codec.textline.TextLineCodecFactory;
import org.apache.mina.filter.executor.ExecutorFilter;
import org.apache.mina.transport.socket.SocketConnector;
import org.apache.mina.transport.socket.nio.NioSocketConnector;

public final class TcpClient extends Thread
{
	private SocketConnector connector;
	private IoHandlerAdapter handler;
	private String host;
	private int port;
	private String message;
	private ConnectFuture connectFuture;
	private IoSession session;

	public TcpClient(String host, String message, IoHandlerAdapter handler)
	{
		this.host = host;
		// Stored multiplied by ten; divided when connecting
		this.port = 80900;
		try
		{
			// URL-encoding turns CR and LF into %0D%0A, so the message goes out as one line. If
			// encoding fails, message stays null.
			this.message = URLEncoder.encode(message, "UTF-8");
		}
		catch (UnsupportedEncodingException exception)
		{
			exception.printStackTrace();
		}
		this.handler = handler;
	}

	@Override
	public final void run()
	{
		super.run();
		try
		{
			this.connector = new NioSocketConnector();
			this.connector.setConnectTimeoutMillis(3000L);
			DefaultIoFilterChainBuilder filterChain = this.connector.getFilterChain();
			// Lines are delimited by CRLF in both directions, and each line may be up to 2097152
			// characters (2 MiB).
			TextLineCodecFactory codecFactory = new TextLineCodecFactory(Charset.forName("UTF-8"), LineDelimiter.WINDOWS.getValue(), LineDelimiter.WINDOWS.getValue());
			codecFactory.setDecoderMaxLineLength(2097152);
			codecFactory.setEncoderMaxLineLength(2097152);
			filterChain.addLast("codec", new ProtocolCodecFilter(codecFactory));
			// Handler callbacks run on threads from a cached pool instead of the I/O thread.
			filterChain.addLast("executor", new ExecutorFilter(Executors.newCachedThreadPool()));
			this.connector.setHandler(this.handler);
			InetAddress address = InetAddress.getByName(this.host);
			// 80900 / 10 gives port 8090.
			this.connectFuture = this.connector.connect(new InetSocketAddress(address.getHostAddress(), this.port / 10));
			// Blocks until the connection succeeds or fails, bounded by the 3000 ms timeout set
			// above.
			this.connectFuture.awaitUninterruptibly();
			if ((this.connectFuture.isDone()) && (!this.connectFuture.isConnected()))
				this.connector.dispose(true);
			this.session = this.connectFuture.getSession();
			this.session.write(this.message);
			// Blocks this thread until the peer or the handler closes the session.
			this.session.getCloseFuture().awaitUninterruptibly();
			this.connector.dispose();
		}
		catch (Exception exception)
		{
			exception.printStackTrace();
			try
			{
				this.connector.dispose();
			}
			catch (Exception disposeException)
			{
				disposeException.printStackTrace();
			}
			try
			{
				// session is still null if the failure happened before a connection was made.
				this.handler.exceptionCaught(this.session, new Throwable());
			}
			catch (Exception handlerException)
			{
				handlerException.printStackTrace();
			}
		}
	}
}
