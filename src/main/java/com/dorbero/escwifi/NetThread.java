/*
 * Carries the app's network traffic: one UDP socket that both sends commands and receives replies,
 * plus an HTTP client for GET requests. Callers post Messages to the Handler from getHandler; a
 * what below 1000 runs GetHttp with the reply going to the Handler in msg.obj, and any other what
 * sends the bundle's bytes to the url host over UDP. run loops forever reading datagrams from that
 * same socket, trims a prefix counted by Config.sendlens, maps the first byte to a code and posts
 * the data to Config.appHandler. GetHttp and GetUdp each start a new thread for their network
 * work.
 */
package com.dorbero.escwifi;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.CookieStore;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.BasicCookieStore;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.protocol.BasicHttpContext;
import org.json.JSONObject;

public class NetThread extends Thread {
    /**
     * Receive buffer size; DatagramSocket.receive cuts a longer datagram to this many bytes.
     */
    private int NUM_PACKET = 2500;
    /**
     * Set from each received packet; if receive throws, the value from the previous pass is used.
     */
    private int len = 0;
	private DatagramSocket udpSocket = null;
	DatagramPacket recpacket = null;
	byte[] data = new byte[NUM_PACKET];
	private Handler handler = null;
	DefaultHttpClient mHttpClient = new DefaultHttpClient();
	BasicHttpContext mHttpContext = new BasicHttpContext();
	CookieStore mCookieStore = new BasicCookieStore();
	
    public NetThread() {
    	try {
    		// Bound to an ephemeral local port; replies from the device come back to this socket
    		// and are read in run.
    		udpSocket = new DatagramSocket();
    		recpacket = new DatagramPacket(data, data.length);
    		// The no-argument Handler binds to the Looper of the thread that constructs NetThread,
    		// so messages are handled there, not in run, and that thread must have a Looper or the
    		// constructor throws.
    		handler= new Handler(){ 
    		    @Override 
    		    public void handleMessage(Message msg) {   
    		    	// Below 1000, what is an HTTP command number echoed back in the reply; 1000
    		    	// and above means a UDP send with no reply Handler.
    		    	if(msg.what < 1000){
    		    		GetHttp(msg.what,msg.getData().getString("msg"),msg.getData().getString("url"),(Handler) msg.obj);
    		    	}else {
    		    		GetUdp(msg.getData().getByteArray("msg"), msg.getData().getString("url"));
					}
    		    } 
    		};
		} catch (SocketException e) {
			e.printStackTrace();
		}
    	// Connect and read both time out after 5000 ms, so a silent server ends GetHttp with the
    	// response "null".
    	mHttpClient.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 5000);
    	mHttpClient.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, 5000);
    }
    public void run(){
    	while (true) {
			try {
				// The length is reset on each pass because receive shrinks it to the size of the
				// last datagram.
				recpacket.setLength(NUM_PACKET);
	    		udpSocket.receive(recpacket);
				// The first byte is not counted; a 20-byte datagram with Config.sendlens 3 gives
				// len 19-3=16, and bytes 4 to 19 are then moved to the front.
				len = recpacket.getLength()-1;
			} catch (Exception e) {
				e.printStackTrace();
			}
			len -= Config.sendlens;
			// A reply no longer than the skipped prefix is dropped, and sendlens is cleared on
			// both paths so it applies to one reply only.
			if (len <= 0 ) {
				Config.sendlens = 0;
				continue;
			}
			System.arraycopy(data, Config.sendlens+1, data, 0, len);
			Config.sendlens = 0;
			System.out.printf("rec len=%d\n", recpacket.getLength());
			for (int i = 0; i < recpacket.getLength(); i++) {
				System.out.printf("%02x ", data[i]);
			}
			System.out.printf("\n");
			Message msg = new Message();
			Bundle bundle = new Bundle();
			// the first byte of the reply selects the message code
			switch (data[0]) {
			case 15:
				msg.what = 1001;
				break;
			case 'A':
				msg.what = 1002;
				break;
			case 'Y':
				msg.what = 1003;
				break;
			case 'N':
				msg.what = 1004;
				break;

			// Any other first byte leaves what at 0, and the message is still sent.
			default:
				break;
			}
			int i;
			// Finds the sender's IP text in Config.devs; an unknown sender falls back to index 0.
			for (i = 0; i < Config.devs.size(); i++) {
				if(Config.devs.get(i).m_ip.equals(recpacket.getAddress().getHostAddress())){
					break;
				}
			}
			if (i==Config.devs.size()) {
				i=0;
			}
			bundle.putInt("id", i);
			// The whole 2500-byte buffer is copied, not just len bytes, so bytes after the reply
			// may hold data from earlier packets; the copy stops later receives from changing what
			// the handler reads.
			byte[] byteArr = new byte[data.length];
			System.arraycopy(data, 0, byteArr, 0, data.length);
			bundle.putByteArray("response", byteArr);
			msg.setData(bundle);
			Config.appHandler.sendMessage(msg);
    	}
    }

	public Handler getHandler() {
		return handler;
	}
	public void setHandler(Handler handler) {
		this.handler = handler;
	}
	public void GetUdp(byte[] sendByte,String url){

		System.out.printf("send url=%s len=%d\n", url, sendByte.length);
		for (int i=0; i < sendByte.length; i++) {
			System.out.printf("%02x ", sendByte[i]);
		}
		System.out.printf("\n");
		try {
			InetAddress host = InetAddress.getByName(url);
			// The destination port is fixed at 8888; getByName may do a DNS lookup on the calling
			// thread when url is a host name.
			final DatagramPacket finalPacket = new DatagramPacket(sendByte, sendByte.length, host, 8888);
			finalPacket.setAddress(host);
			// The send runs on its own thread so the Handler's thread never blocks on network I/O.
			final Thread t = new Thread(new Runnable() {
				public void run() {
					try {
						udpSocket.send(finalPacket);
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			});
			t.start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
    public void GetHttp(final int cmd,final String smsg,final String url,final Handler uihandler){
    	new Thread(new Runnable() {
			@Override
			public void run() {
				// The request URL is url with smsg appended directly, with no separator or
				// encoding.
				String murl = String.format("%s%s", url,smsg);
				System.out.printf("net thread murl=[%s]\n", murl);
		        String result="";
		    	int code=0;
		        InputStream is = null;
		        // The client holds a single connection, so the requests take turns.
		        synchronized (mHttpClient) {
		            try {
		                HttpGet httpGet = new HttpGet(murl);
		                HttpResponse httpResponse = mHttpClient.execute(httpGet);
		                // Only a 200 status is read; the body is joined line by line without
		                // newlines and parsed as JSON.
		                if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK){
		                    HttpEntity httpEntity = httpResponse.getEntity();
		                    is = httpEntity.getContent();   
		                    BufferedReader reader = new BufferedReader(new InputStreamReader(is));
		                    String line = "";
		                    while ((line = reader.readLine()) != null){
		                        result += line;
		                    }
		                Log.e("NetThread", "run\t210:result " + result);
		                JSONObject jsonObject = new JSONObject(result);
		                code = jsonObject.getInt("code");
		                // When the JSON code is 200 the response becomes its data string;
		                // otherwise the raw body is sent along with that code.
		                if (code == 200) {
		                	result =jsonObject.getString("data");
						}
		                } else if (httpResponse.getEntity() != null) {
		                    // a reply that is not read is consumed, so the client's connection is free again
		                    httpResponse.getEntity().consumeContent();
		                }
		            } catch (Exception e) {
		            	// Any failure, a timeout or a body that is not JSON included, reports
		            	// "null", and code keeps whatever was parsed before the failure, 0 if
		            	// nothing was.
		            	result = "null";
		            	e.printStackTrace();
		            }finally {
		                try{if(is!=null)is.close();}catch(Exception e){e.printStackTrace();}
		            }
		        }
				System.out.println(result);
				Message msg = new Message();
				Bundle bundle = new Bundle();
				// The reply echoes cmd as what; a non-200 HTTP status arrives as code 0 with an
				// empty response.
				msg.what = cmd;
				bundle.putInt("code", code);
				bundle.putString("response", result);

				msg.setData(bundle);
				uihandler.sendMessage(msg);
			}
		}).start();
    }
}
