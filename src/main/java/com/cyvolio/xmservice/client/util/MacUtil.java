/*
 * Returns the local machine's MAC address as uppercase hex with no separators, or an empty string
 * if none is found or an I/O error occurs. It first asks the interface bound to the local host's
 * address; if that gives no hardware address, it opens a TCP connection to a fixed external host
 * to learn which local IP the system uses for outbound traffic, then scans every interface for
 * that IP.
 */
package com.cyvolio.xmservice.client.util;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.InterfaceAddress;
import java.net.MalformedURLException;
import java.net.NetworkInterface;
import java.net.Socket;
import java.net.SocketException;
import java.net.URL;
import java.util.Enumeration;
import java.util.List;

public class MacUtil 
{

	
	/**
	 * 获取本机网卡mac地址（十六进制字符串）
	 * 
	 * @return
	 */
	public static String getLocalMAC() {
		char[] hexs ={ '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F' };  
		String mac="";
		try
		{
			NetworkInterface nwi = NetworkInterface.getByInetAddress(InetAddress
					.getLocalHost());
			
			byte[] arr=null;
			if(nwi!=null){
				arr=nwi.getHardwareAddress();
			}
			if(arr==null){//取不到时，用外连socket的本地ip查找对应网卡
				URL u = new URL("http://www.portal.example:80");
				String host=u.getHost();
				int port=u.getPort();
				Socket socket=new Socket();  
				socket.connect(new InetSocketAddress(host, port)); 
				String ip=socket.getLocalAddress().getHostAddress();
				socket.close();
				Enumeration<NetworkInterface> em=NetworkInterface.getNetworkInterfaces();
				while(em.hasMoreElements()&&arr==null){
					NetworkInterface ni=em.nextElement();
					List<InterfaceAddress> ips=ni.getInterfaceAddresses();
					for(InterfaceAddress iadd:ips){
						if(ip.equals(iadd.getAddress().getHostAddress())){
							arr=ni.getHardwareAddress();
							break;
						}
					}
				}
			}
			if(arr!=null) for(byte b:arr){
				// The byte is sign-extended to int before the shift, so both nibbles need the 0xF
				// mask: b = (byte)0xAB becomes 0xFFFFFFAB, the high nibble gives 'A' and the low
				// nibble 'B', appending "AB".
				mac=mac+hexs[(b>>>4) & 0xF];  
				mac=mac+hexs[b & 0xF];  
				
			}
			
		}
        catch (SocketException e)
		{
			e.printStackTrace();
		}
		catch (MalformedURLException e)
		{
			e.printStackTrace();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
        return mac;
	}
	
	public static void main(String[] args)
	{
		System.out.println(0x31);  
	}
	
}
