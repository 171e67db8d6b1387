package com.cyvolio.xmservice.client.util;

import static org.junit.Assert.assertEquals;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;

/**
 * A host whose way out leaves from an interface with no hardware address: a hosts file points the host name
 * and MacUtil's www.portal.example at 127.0.0.1, where a socket listens on port 80, and the loopback interface
 * has no hardware address.
 */
public class XMServiceNoHardwareAddressTest {
	@Test
	public void callGoesOnWithoutHardwareAddress() throws Exception {
		// Linux only, since the host name is read from /proc.
		String hostName = new String(Files.readAllBytes(Paths.get("/proc/sys/kernel/hostname")), "UTF-8").trim();
		File hosts = File.createTempFile("hosts", ".txt");
		hosts.deleteOnExit();
		Files.write(hosts.toPath(), ("127.0.0.1 localhost " + hostName + " www.portal.example\n").getBytes("UTF-8"));
		// The JDK reads this property only when InetAddress sets up its name service. No name
		// lookup may happen in this JVM before this line.
		System.setProperty("jdk.net.hosts.file", hosts.getPath());
		// Binding port 80 needs the right to use a low port. The socket never accepts or answers;
		// connections just wait in its backlog.
		ServerSocket portal = new ServerSocket(80, 50, InetAddress.getLoopbackAddress());
		HttpServer master = TestServers.start(XMServiceClient.getMaterServerUrlFromConfig());
		try {
			XMServiceClient client = new XMServiceClient(XMServiceClient.getMaterServerUrlFromConfig());
			// The call has to succeed even though no hardware address can be found.
			assertEquals("59830069105983", client.queryUseridByAccount("4773", "1002", "YOUR_SECRET_KEY"));
		} finally {
			master.stop(0);
			portal.close();
		}
	}
}
